/*
 * Shows every language from Languages as a searchable single-choice list and saves the confirmed
 * choice in the "language_prefs" shared preferences. The "selectedlang" intent extra picks the
 * key: "select" writes "Select", and any other value writes "Target". Confirming also sets
 * Translate_MainActivity.languageChanged, finishes the activity and sends the local
 * "custom-event-name" broadcast. Each keystroke in the search box swaps the adapter's items for a
 * case-insensitive match list built from the full languages field, which onCreate fills only after
 * the views are wired.
 */
package tellania.vpn.litevpn.translate.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import data.Languages;

import java.util.ArrayList;
import java.util.Iterator;

import prefs.AppPreferences;

import selection.LanguageAdapter;
import selection.LanguageItem;

import tellania.vpn.litevpn.R;
import tellania.vpn.litevpn.translate.Translate_MainActivity;

public class LanguageSelectionActivity_widget extends Activity {

  public LanguageAdapter adapter;


  public EditText searchEditText;
  public RecyclerView recyclerView;
  /**
   * Full, unfiltered list. Filtering reads it and never changes it, and onCreate replaces the
   * empty list set here with a filled one.
   */
  public ArrayList<LanguageItem> languages;
  public ImageView backButton;

  public LanguageSelectionActivity_widget() {

    languages = new ArrayList<>();


  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_single_selection);

   
    // Its boolean result is not used, but the call still requires the "selectedlang" extra to
    // exist, since calling equals on an absent extra throws NullPointerException.
    getIntent().getStringExtra("selectedlang").equals("select");


    searchEditText = findViewById(R.id.edit_text);
    recyclerView = findViewById(R.id.recyclerView);
    backButton = findViewById(R.id.backs);

    ImageView ok = findViewById(R.id.ok);
    ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Nothing is saved until the adapter reports a selected item; otherwise a short toast
        // appears and the activity stays open.
        if (adapter.getSelectedItem() == null) {
          Toast.makeText(LanguageSelectionActivity_widget.this, "No Selection", Toast.LENGTH_SHORT).show();

        }
        else {

          if (getIntent().getStringExtra("selectedlang").equals("select")) {
            // An AppPreferences instance is built before its static context field is read on the
            // following lines.
            new AppPreferences(LanguageSelectionActivity_widget.this);
            String selectedName = adapter.getSelectedItem().name;
            SharedPreferences.Editor editor = AppPreferences.context.getSharedPreferences("language_prefs", MODE_PRIVATE).edit();
            editor.putString("Select", selectedName);
            editor.apply();
            Translate_MainActivity.languageChanged = true;
            finish();

            // finish() does not stop this method, so the broadcast is still sent. ChatHeadService
            // and popup_clipboard register for "custom-event-name" and refresh their labels on
            // receipt.
            LocalBroadcastManager.getInstance(LanguageSelectionActivity_widget.this).sendBroadcast(new Intent("custom-event-name"));

        }
        else {

            // Same steps as the "select" branch but under the "Target" key; every extra value
            // other than "select" lands here.
            new AppPreferences(LanguageSelectionActivity_widget.this);
            String selectedName = adapter.getSelectedItem().name;
            SharedPreferences.Editor editor = AppPreferences.context.getSharedPreferences("language_prefs", MODE_PRIVATE).edit();
            editor.putString("Target", selectedName);
            editor.apply();
            Translate_MainActivity.languageChanged = true;
            finish();

            LocalBroadcastManager.getInstance(LanguageSelectionActivity_widget.this).sendBroadcast(new Intent("custom-event-name"));

        }
        }

      }
    });
    backButton.setOnClickListener(new View.OnClickListener() {


      @Override
      public void onClick(View v) {

        onBackPressed();
      }
    });

    // The list scrolls vertically in normal order.
    recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

    // The adapter starts on the constructor's empty list; its items are replaced at the end of
    // onCreate once the list is built.
    adapter = new LanguageAdapter(this, this.languages);

    recyclerView.setAdapter(adapter);


    searchEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
                                    int after) {
      }


      @Override
      public void onTextChanged(CharSequence cs, int start, int before,
                                int count) {

        ArrayList<LanguageItem> matches = new ArrayList<>();
        Iterator<LanguageItem> iterator = LanguageSelectionActivity_widget.this.languages.iterator();

        LanguageItem item;
        while(iterator.hasNext()) {
          item = iterator.next();
          // Case-insensitive substring match on the whole "Name (code)" text, so the code part is
          // searchable too, and an empty query keeps every item. For example, typing "EN"
          // lowercases to "en" and matches an item named "English (en)".
          if (item.name.toLowerCase().contains(cs.toString().toLowerCase())) {
            matches.add(item);
          }
        }

        adapter.items = matches;
        adapter.notifyDataSetChanged();
        LanguageSelectionActivity_widget.this.adapter.notifyDataSetChanged();

        LanguageSelectionActivity_widget.this.recyclerView.setAdapter(LanguageSelectionActivity_widget.this.adapter);
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });

    // The watcher above reads this field at each keystroke, so it filters this filled list rather
    // than the constructor's empty one.
    this.languages = new ArrayList<>();

    // Each entry is shown as "Name (code)"
    for(int i = 0; i < Languages.names.length; ++i) {
      LanguageItem language = new LanguageItem();
      language.name = Languages.names[i] + " (" + Languages.codes[i] + ")";
      this.languages.add(language);
    }

    // The full list stays visible until the first keystroke.
    adapter.items = languages;
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }
}
