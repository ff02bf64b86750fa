/*
 * Receives TranslationTask results for the clipboard popup on the main thread and updates the
 * popup's views.
 */
package fi;

import android.view.View;
import android.widget.Toast;

import ci.TranslationTask;

import tellania.vpn.litevpn.translate.clipboard.popup_clipboard;

/**
 * Brings a translation back to the clipboard popup, as its same-language path shows one: the
 * output, the spinner hidden, the translate button back, the favourite state and the history. An
 * error shows its message and gives the button back.
 */
public class TranslationCallback implements TranslationTask.Callback {
    public popup_clipboard popup;

    public TranslationCallback(popup_clipboard popup) {
        this.popup = popup;
    }

    @Override
    public void onTranslated(String translation) {
        popup.outputText.setText(translation);
        popup.progressBar.setVisibility(View.GONE);
        popup.changeButton.setVisibility(View.VISIBLE);
        popup.updateFavouriteState();
        popup.saveHistory();
    }

    @Override
    public void onError(String message) {
        // An error leaves the output text as it was and saves no history; it only shows the
        // message and restores the button.
        Toast.makeText(popup.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        popup.progressBar.setVisibility(View.GONE);
        popup.changeButton.setVisibility(View.VISIBLE);
    }
}
