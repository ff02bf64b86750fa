/*
 * Handles the floating dialog's translate button and also receives the TranslationTask result for
 * it, reading the languages and text from ChatHeadService's views. onClick takes one of four
 * outcomes. Only the online path starts a request: it hides the button and shows the spinner until
 * onTranslated or onError restores them on the main thread.
 */
package overlay;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import ci.TranslationTask;

import tellania.vpn.litevpn.translate.chathead.ChatHeadService;

/**
 * The dialog's translate button, as the clipboard popup's: the same language copies the input
 * across; a fallback label with no language code shows "No Selection"; else, online, a
 * TranslationTask brings the translation back to the dialog, and offline a "Network Error" toast
 * leaves the button usable.
 */
public class ChangeButtonClickListener implements View.OnClickListener, TranslationTask.Callback {
    public ChatHeadService service;

    public ChangeButtonClickListener(ChatHeadService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        String text = service.inputText.getText().toString();
        // An empty input does nothing, not even a toast.
        if (text.equals("")) return;
        String source = service.sourceLanguageText.getText().toString();
        String target = service.targetLanguageText.getText().toString();
        if (source.equals(target)) {
            // The same language needs no request: the input goes through onTranslated as the
            // translation, so it is shown, saved to history and checked as a favourite, just like
            // a real result.
            onTranslated(text);
            return;
        }
        if (!source.contains("(") || !target.contains("(")) {
            // The "Select" and "Target" fallbacks carry no language code to translate with.
            Toast.makeText(service.getApplicationContext(), "No Selection", Toast.LENGTH_SHORT).show();
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) service.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as offline.
        boolean status = activeNetwork != null && activeNetwork.isConnected();
        if (status) {
            TranslationTask translationTask = new TranslationTask(service.extractLanguageCode(source), service.extractLanguageCode(target), text);
            // The listener is its own callback, so the result comes back to the same service.
            translationTask.callback = this;
            translationTask.execute();
        } else {
            Toast.makeText(service.getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
        }
        // Online, the spinner replaces the button until a callback restores it; offline, the
        // spinner is hidden and the button stays so the user can try again.
        service.progressBar.setVisibility(status ? View.VISIBLE : View.GONE);
        service.changeButton.setVisibility(status ? View.GONE : View.VISIBLE);
        // Sends the Done editor action to the input, as pressing Done on the keyboard would.
        service.inputText.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Override
    public void onTranslated(String translation) {
        service.translatedText.setText(translation);
        service.progressBar.setVisibility(View.GONE);
        service.changeButton.setVisibility(View.VISIBLE);
        service.updateFavouriteIcon();
        service.saveHistory();
    }

    @Override
    public void onError(String message) {
        Toast.makeText(service.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        service.progressBar.setVisibility(View.GONE);
        service.changeButton.setVisibility(View.VISIBLE);
    }
}
