package fi;

import android.view.View;

import data.DatabaseHelper;
import data.HistoryEntry;

import tellania.vpn.litevpn.translate.clipboard.popup_clipboard;

/**
 * The popup's favourite button: takes the shown word and translation out of Favourites.db when
 * they are there, else adds them, then updates the favourite state. Rows are written with the
 * empty positions that the popup's favourite check looks for.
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
        DatabaseHelper databaseHelper = new DatabaseHelper(popup, "Favourites.db");
        int removed = databaseHelper.getWritableDatabase().delete("words",
                "word = ? AND translation = ? AND sourcePosition = ? AND targetPosition = ? AND isDeleted = ?",
                new String[]{word, translation, "", "", "0"});
        if (removed == 0) databaseHelper.addEntry(new HistoryEntry(word, translation, "", ""));
        databaseHelper.close();
        popup.updateFavouriteState();
    }
}
