/*
 * Text-to-speech init callback: on any status but SUCCESS it nulls the service's engine, and the
 * voice click handler checks for that null before speaking.
 */
package overlay;

import android.speech.tts.TextToSpeech;

import tellania.vpn.litevpn.translate.chathead.ChatHeadService;

/**
 * Drops the text-to-speech engine when it fails to start, so the speak button does nothing.
 */
public class TtsInitListener implements TextToSpeech.OnInitListener {
    public ChatHeadService service;

    public TtsInitListener(ChatHeadService service) {
        this.service = service;
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) service.textToSpeech = null;
    }
}
