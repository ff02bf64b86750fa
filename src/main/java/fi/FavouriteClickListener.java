/*
 * Toggles the clipboard popup's current word and translation in Favourites.db through
 * DatabaseHelper.toggleFavourite, then asks the popup to refresh its favourite display.
 */
package fi;

import android.view.View;

import data.DatabaseHelper;

import tellania.vpn.litevpn.translate.clipboard.popup_clipboard;

/**
 * The popup's favourite button: takes the shown word and translation out of Favourites.db when
 * they are there, else adds them, then updates the favourite state.
 */
public class FavouriteClickListener implements View.OnClickListener {
    public popup_clipboard popup;

    public FavouriteClickListener(popup_clipboard popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        String word = String.valueOf(popup.inputText.getText());
        String translation = popup.outputText.getText().toString();
        // A helper is opened for each click and closed once the toggle is written, before the
        // popup refreshes.
        DatabaseHelper databaseHelper = new DatabaseHelper(popup, "Favourites.db");
        databaseHelper.toggleFavourite(word, translation);
        databaseHelper.close();
        popup.updateFavouriteState();
    }
}
