/*
 * Same picker flow as its parent, but it sends "target" instead of "select" as the "selectedlang"
 * extra.
 */
package overlay;

import tellania.vpn.litevpn.translate.chathead.ChatHeadService;

/**
 * Hides the dialog and opens the picker for the target language.
 */
public class TargetLanguageClickListener extends SourceLanguageClickListener {

    public TargetLanguageClickListener(ChatHeadService service) {
        super(service, "target");
    }
}
