/*
 * Toggles the floating dialog's current word and translation in Favourites.db through
 * DatabaseHelper.toggleFavourite, then asks the service to refresh the favourite icon.
 */
package overlay;

import android.view.View;

import data.DatabaseHelper;

import tellania.vpn.litevpn.translate.chathead.ChatHeadService;

/**
 * Takes the shown word and translation out of Favourites.db when they are there, else adds them,
 * then updates the favourite icon.
 */
public class FavouriteClickListener implements View.OnClickListener {
    public ChatHeadService service;

    public FavouriteClickListener(ChatHeadService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        String word = String.valueOf(service.inputText.getText());
        String translation = service.translatedText.getText().toString();
        // The service serves as the Context for the database, and the helper is closed once the
        // toggle is written, before the icon is refreshed.
        DatabaseHelper databaseHelper = new DatabaseHelper(service, "Favourites.db");
        databaseHelper.toggleFavourite(word, translation);
        databaseHelper.close();
        service.updateFavouriteIcon();
    }
}
