/*
 * Plain holder whose name the adapter writes into each row's text.
 */
package selection;

/**
 * One row of the language pickers, shown as "Name (code)".
 */
public class LanguageItem {
    public String name;
}
