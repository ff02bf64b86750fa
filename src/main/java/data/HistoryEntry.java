/*
 * Plain value holder for one words row; DatabaseHelper.addEntry copies its fields into the
 * matching columns, with source and target going into sourcePosition and targetPosition.
 */
package data;

/**
 * One row of the translator's "words" table: the word, its translation, and the source and target
 * language labels.
 */
public class HistoryEntry {
    public String word;
    public String translation;
    public String source;
    public String target;

    public HistoryEntry(String word, String translation, String source, String target) {
        this.word = word;
        this.translation = translation;
        this.source = source;
        this.target = target;
    }
}
