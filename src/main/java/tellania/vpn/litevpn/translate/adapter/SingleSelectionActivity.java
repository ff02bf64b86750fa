/*
 * Shows every language from Languages as a searchable single-choice list, stores the confirmed
 * choice in the "language_prefs" shared preferences, then opens Translate_MainActivity. The
 * "selectedlang" intent extra decides both the static isSelectMode flag and the preference key:
 * "select" writes "Select", "default" writes "default", and anything else writes "Target". Search
 * text flows from the TextWatcher into filterLanguages, which replaces the adapter's items with
 * matches taken from the full languages list.
 */
package tellania.vpn.litevpn.translate.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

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

public class SingleSelectionActivity extends Activity {
  /**
   * Static, so it outlives this activity and is shared by every instance; it is set only in
   * onCreate.
   */
  public static boolean isSelectMode;
  public LanguageAdapter adapter;
  public EditText searchEditText;
  public RecyclerView recyclerView;
  public ArrayList<LanguageItem> languages = new ArrayList<>();
  public ImageView backButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_single_selection);

    // When the extra is "default", neither branch runs, so isSelectMode keeps whatever an earlier
    // launch left. An absent extra throws NullPointerException here.
    if (getIntent().getStringExtra("selectedlang").equals("select")) {
      isSelectMode = true;
    }
    else if (!getIntent().getStringExtra("selectedlang").equals("default")) {

      isSelectMode = false;
    }


    searchEditText = findViewById(R.id.edit_text);
    recyclerView = findViewById(R.id.recyclerView);
    backButton = findViewById(R.id.backs);

    ImageView ok = findViewById(R.id.ok);
    ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Focus is cleared and the soft keyboard is toggled before saving. Any exception from the
        // input service is only printed, so saving still goes ahead.
        searchEditText.clearFocus();
        try {
          (
                  (InputMethodManager) SingleSelectionActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE))
                  .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        } catch (Exception e) {
          e.printStackTrace();
        }
        // With no selected item the click does nothing at all, not even a message.
        if (adapter.getSelectedItem() != null) {
          if (getIntent().getStringExtra("selectedlang").equals("select")) {
            new AppPreferences(SingleSelectionActivity.this);
            String selectedName = adapter.getSelectedItem().name;
            SharedPreferences.Editor editor = AppPreferences.context.getSharedPreferences("language_prefs", MODE_PRIVATE).edit();
            editor.putString("Select", selectedName);
            editor.apply();
            // The main activity is started without finishing this one, so this screen stays on the
            // back stack.
            startActivity(new Intent(SingleSelectionActivity.this, Translate_MainActivity.class));

          } else if (getIntent().getStringExtra("selectedlang").equals("default")) {
            new AppPreferences(SingleSelectionActivity.this);
            String selectedName = adapter.getSelectedItem().name;
            SharedPreferences.Editor editor = AppPreferences.context.getSharedPreferences("language_prefs", MODE_PRIVATE).edit();
            editor.putString("default", selectedName);
            editor.apply();
            startActivity(new Intent(SingleSelectionActivity.this, Translate_MainActivity.class));

          } else {

            // Reached for every extra value other than "select" and "default", the same case in
            // which isSelectMode became false.
            new AppPreferences(SingleSelectionActivity.this);
            String selectedName = adapter.getSelectedItem().name;
            SharedPreferences.Editor editor = AppPreferences.context.getSharedPreferences("language_prefs", MODE_PRIVATE).edit();
            editor.putString("Target", selectedName);
            editor.apply();
            startActivity(new Intent(SingleSelectionActivity.this, Translate_MainActivity.class));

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
    recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    // Built over the initial empty list; the full list is assigned to items at the end of
    // onCreate.
    adapter = new LanguageAdapter(this, languages);
    recyclerView.setAdapter(adapter);

    searchEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

        // filterLanguages has already notified the adapter; this handler notifies it and
        // re-attaches it once more on each keystroke.
        filterLanguages(s.toString());
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    // Replaces the field, so filterLanguages reads this filled list rather than the one the
    // adapter was built with.
    this.languages = new ArrayList<>();
    // Each entry is shown as "Name (code)"
    for (int i = 0; i < Languages.names.length; i++) {
      LanguageItem lang = new LanguageItem();
      lang.name = Languages.names[i] + " (" + Languages.codes[i] + ")";
      languages.add(lang);
    }

    adapter.items = languages;
    adapter.notifyDataSetChanged();

  }

  /**
   * Builds a fresh list of entries whose lowercased name contains the lowercased query. The
   * languages field is left untouched, so every later query searches the full set. An empty query
   * keeps every entry, and "(de" would keep an entry named "German (de)" because the code is part
   * of the name.
   */
  public void filterLanguages(String query) {
    ArrayList<LanguageItem> filteredList = new ArrayList<>();
    Iterator<LanguageItem> it = this.languages.iterator();
    while (it.hasNext()) {
      LanguageItem language = it.next();
      if (language.name.toLowerCase().contains(query.toLowerCase())) {
        filteredList.add(language);
      }
    }
    adapter.items = filteredList;
    adapter.notifyDataSetChanged();
  }


  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }
}
