/*
 * A static list of g3.d_2 entries that starts empty and is shared across the whole process.
 */
package overlay;

import g3.d_2;

import java.util.ArrayList;

/**
 * Entries kept for the floating translator across its starts.
 */
public class LanguageCache {
    public static ArrayList<d_2> entries = new ArrayList<>();
}
