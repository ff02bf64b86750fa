/*
 * Thin wrapper over two shared preference files: "app_prefs" for general boolean settings and
 * "language_prefs" for the chosen languages. The application context is kept in a static field, so
 * the static saveLanguages can write without being passed a context.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences: the speed test's settings and counters, and the translator's chosen
 * languages ("Select" and "Target" in "language_prefs", written by the language pickers).
 */
public class AppPreferences {
    /**
     * Written by every constructor call, and saveLanguages reads it, so at least one instance must
     * have been made before saving.
     */
    public static Context context;
    public SharedPreferences sharedPreferences;

    public AppPreferences(Context context) {
        // Keeps the application context rather than the caller's, so no activity is held by the
        // static field.
        AppPreferences.context = context.getApplicationContext();
        sharedPreferences = AppPreferences.context.getSharedPreferences("app_prefs", 0);
    }

    public static AppPreferences get(Context context) {
        return new AppPreferences(context);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public String getSourceLanguage(String defaultValue) {
        return context.getSharedPreferences("language_prefs", 0).getString("Select", defaultValue);
    }

    public String getTargetLanguage(String defaultValue) {
        return context.getSharedPreferences("language_prefs", 0).getString("Target", defaultValue);
    }

    /** Stores the translator's source ("Select") and target languages. */
    public static void saveLanguages(String source, String target) {
        context.getSharedPreferences("language_prefs", 0).edit().putString("Select", source).putString("Target", target).apply();
    }
}
