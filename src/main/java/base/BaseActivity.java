/*
 * Hides the platform action bar for screens that draw their own top row; nothing here calls
 * setupScreen, so each screen must call it itself.
 */
package base;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Base of the app's own full screens.
 */
public class BaseActivity extends Activity {

    /**
     * The screen draws its own top row with a back control, so the action bar is hidden.
     */
    public void setupScreen() {
        ActionBar actionBar = getActionBar();
        // getActionBar returns null when the theme has no action bar, and then there is nothing to
        // hide.
        if (actionBar != null) {
            actionBar.hide();
        }
    }
}
