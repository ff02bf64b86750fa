package overlay;

import android.view.View;

import data.DatabaseHelper;
import data.HistoryEntry;

import tellania.vpn.litevpn.translate.chathead.ChatHeadService;

/**
 * Takes the shown word and translation out of Favourites.db when they are there, else adds them,
 * then updates the favourite icon. Rows get the empty positions that updateFavouriteIcon looks for.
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
        DatabaseHelper databaseHelper = new DatabaseHelper(service, "Favourites.db");
        int removed = databaseHelper.getWritableDatabase().delete("words",
                "word = ? AND translation = ? AND sourcePosition = ? AND targetPosition = ? AND isDeleted = ?",
                new String[]{word, translation, "", "", "0"});
        if (removed == 0) databaseHelper.addEntry(new HistoryEntry(word, translation, "", ""));
        databaseHelper.close();
        service.updateFavouriteIcon();
    }
}
