/*
 * Plain holder: the constructor sets only context, leaving message null, cancelable false and
 * dialog null until the showing screen fills them in.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * The loading dialog's settings; the screen that shows it builds the dialog from them.
 */
public class LoadingDialog {

    public Context context;
    public String message;
    public boolean cancelable;
    public Dialog dialog;

    public LoadingDialog(Context context) {
        this.context = context;
    }
}
