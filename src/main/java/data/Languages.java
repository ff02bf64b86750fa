/*
 * Two parallel arrays sorted by English name: names[i] and codes[i] must stay at the same index,
 * so names[8] "English" goes with codes[8] "en". Adding or removing a language means changing both
 * arrays at the same position.
 */
package data;

/**
 * The translator's languages: names and their two-letter codes, index for index.
 */
public class Languages {
    public static final String[] names = {
            "Afrikaans", "Arabic", "Bengali", "Catalan", "Chinese", "Czech", "Danish", "Dutch",
            "English", "Finnish", "French", "German", "Greek", "Hebrew", "Hindi", "Hungarian",
            "Indonesian", "Italian", "Japanese", "Korean", "Malay", "Norwegian", "Persian", "Polish",
            "Portuguese", "Romanian", "Russian", "Spanish", "Swedish", "Thai", "Turkish", "Ukrainian",
            "Urdu", "Vietnamese"};
    public static final String[] codes = {
            "af", "ar", "bn", "ca", "zh", "cs", "da", "nl",
            "en", "fi", "fr", "de", "el", "he", "hi", "hu",
            "id", "it", "ja", "ko", "ms", "no", "fa", "pl",
            "pt", "ro", "ru", "es", "sv", "th", "tr", "uk",
            "ur", "vi"};
}
