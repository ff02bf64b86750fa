/*
 * Click handler that removes the overlay dialog, marks the head collapsed, and starts the widget
 * language picker. The "selectedlang" extra tells the picker which language to edit.
 */
package overlay;

import android.content.Intent;
import android.view.View;

import tellania.vpn.litevpn.translate.adapter.LanguageSelectionActivity_widget;
import tellania.vpn.litevpn.translate.chathead.ChatHeadService;

/**
 * Hides the dialog and opens the picker for the source language ("select"). The picker's
 * "custom-event-name" broadcast then refreshes the labels and opens the dialog again.
 */
public class SourceLanguageClickListener implements View.OnClickListener {
    public ChatHeadService service;
    /**
     * Sent as "selectedlang": the public constructor uses "select", and subclasses pass their own
     * value.
     */
    public String which;

    public SourceLanguageClickListener(ChatHeadService service) {
        this(service, "select");
    }

    protected SourceLanguageClickListener(ChatHeadService service, String which) {
        this.service = service;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        service.hideDialog();
        service.isExpanded = false;
        // FLAG_ACTIVITY_NEW_TASK is required because a service, not an activity, starts this
        // screen.
        service.startActivity(new Intent(service, LanguageSelectionActivity_widget.class)
                .putExtra("selectedlang", which).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
