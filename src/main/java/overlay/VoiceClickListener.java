/*
 * Click handler that reads the translation aloud. It returns early when the engine is null or the
 * text is blank. Otherwise it sets the locale from the code extracted from the target label and
 * speaks with QUEUE_FLUSH, which drops anything still queued.
 */
package overlay;

import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Toast;

import java.util.Locale;

import tellania.vpn.litevpn.translate.chathead.ChatHeadService;

/**
 * Speaks the translation in the target language, or says that the language is not supported.
 */
public class VoiceClickListener implements View.OnClickListener {
    public ChatHeadService service;

    public VoiceClickListener(ChatHeadService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        String text = service.translatedText.getText().toString();
        if (service.textToSpeech == null || text.trim().equals("")) return;
        int res = service.textToSpeech.setLanguage(new Locale(service.extractLanguageCode(service.targetLanguageText.getText().toString())));
        // Only these two results show the toast; any other result, such as available or country
        // available, goes on to speak.
        if (res == TextToSpeech.LANG_MISSING_DATA || res == TextToSpeech.LANG_NOT_SUPPORTED) {
            Toast.makeText(service, "This Language is not supported", Toast.LENGTH_SHORT).show();
        } else {
            service.textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }
}
