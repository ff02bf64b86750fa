/*
 * Shows the copied text in a floating overlay window and lets the user translate, speak, copy and
 * favourite it. onStartCommand calls showPopup only on the first start; showPopup sets up the
 * overlay parameters and inflates the layout, then setupViews fills the input from the
 * "copiedLink" extra, reads both language labels from AppPreferences and wires the buttons before
 * the view is added. A local "custom-event-name" broadcast refreshes the labels later.
 * Translation, favourites and history all read the same public view fields, and onDestroy removes
 * the window, unregisters the receiver and shuts down text-to-speech.
 */
package tellania.vpn.litevpn.translate.clipboard;

import data.DatabaseHelper;
import data.HistoryEntry;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import prefs.AppPreferences;

import ci.TranslationTask;

import fi.FavouriteClickListener;
import fi.LanguageClickListener;
import fi.TranslationCallback;

import java.util.Locale;

import tellania.vpn.litevpn.R;
import tellania.vpn.litevpn.translate.adapter.LanguageSelectionActivity_widget;

public class popup_clipboard extends Service {
    /**
     * Every view field stays null until setupViews looks it up in dialogView, so setupViews must
     * run after showPopup has inflated the layout.
     */
    public ImageView favouriteButton;
    public ImageView speakButton, copyButton, changeButton;
    public ImageButton languageButton;
    public TextView languageLabel;
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;
    public int windowType;
    public View dialogView;
    public TextView sourceLanguageView;
    public TextView targetLanguageView, inputText, outputText;
    public ProgressBar progressBar;
    public TextToSpeech textToSpeech;
    public AppPreferences preferences;

    /** Shows a language picked in LanguageSelectionActivity_widget, which sends "custom-event-name". */
    public BroadcastReceiver languageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The labels are re-read from preferences rather than from the broadcast intent, so
            // the receiver ignores the intent's contents.
            sourceLanguageView.setText(preferences.getSourceLanguage("Select").toString());
            targetLanguageView.setText(preferences.getTargetLanguage("Target").toString());
            languageLabel.setText(targetLanguageView.getText().toString());
        }
    };

    /**
     * Needs dialogView already inflated; each call registers languageChangeReceiver again, and
     * only onDestroy unregisters it.
     */
    public void setupViews(Intent intent) {
        preferences = new AppPreferences(this);
        inputText = dialogView.findViewById(R.id.textToTranslate);
        languageLabel = dialogView.findViewById(R.id.languageselectcamera);
        progressBar = dialogView.findViewById(R.id.progressBar);
        inputText.setText(intent.getStringExtra("copiedLink"));
        favouriteButton = dialogView.findViewById(R.id.addToFavourites1);
        sourceLanguageView = dialogView.findViewById(R.id.languages1);
        targetLanguageView = dialogView.findViewById(R.id.languages2);
        sourceLanguageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "selectedlang" extra tells the picker which side to set, "select" for the
                // source here and "target" below; FLAG_ACTIVITY_NEW_TASK is required to start an
                // activity from a service context.
                startActivity(new Intent(popup_clipboard.this, LanguageSelectionActivity_widget.class).putExtra("selectedlang", "select").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            }
        });
        targetLanguageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(popup_clipboard.this, LanguageSelectionActivity_widget.class).putExtra("selectedlang", "target").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            }
        });
        speakButton = dialogView.findViewById(R.id.voicedialog);
        copyButton = dialogView.findViewById(R.id.copytext_dialog);
        (dialogView.findViewById(R.id.pastetext_dialog)).setVisibility(View.GONE);
        sourceLanguageView.setText(preferences.getSourceLanguage("Select").toString());
        targetLanguageView.setText(preferences.getTargetLanguage("Target").toString());
        languageLabel.setText(targetLanguageView.getText().toString());
        LocalBroadcastManager.getInstance(this).registerReceiver(languageChangeReceiver, new IntentFilter("custom-event-name"));
        outputText = dialogView.findViewById(R.id.translatedTextdialog);
        outputText.setVerticalScrollBarEnabled(true);
        // Close only clears both texts; the window stays until Back stops the service.
        dialogView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputText.setText("");
                outputText.setText("");
            }
        });
        // The engine package is fixed to com.google.android.tts and the init status is ignored;
        // the speak handler checks the result of setLanguage before speaking.
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
            }
        }, "com.google.android.tts");
        changeButton = dialogView.findViewById(R.id.btnchange);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only exactly empty input does nothing; whitespace-only text still goes on.
                if (!(inputText.getText().toString().equals(""))) {
                    // Equal labels, for example both "English (en)", copy the input to the output
                    // without a network call, then refresh the favourite icon and record history.
                    if (sourceLanguageView.getText().toString().equals(targetLanguageView.getText().toString())) {
                        outputText.setText(inputText.getText().toString());
                        progressBar.setVisibility(View.GONE);
                        changeButton.setVisibility(View.VISIBLE);
                        updateFavouriteState();
                        saveHistory();
                    } else if (!sourceLanguageView.getText().toString().contains("(") || !targetLanguageView.getText().toString().contains("(")) {
                        // The "Select" and "Target" fallbacks carry no language code to translate with.
                        Toast.makeText(getApplicationContext(), "No Selection", Toast.LENGTH_SHORT).show();
                    } else {
                        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                        boolean status = activeNetwork != null && activeNetwork.isConnected();
                        if (status) {
                            String enteredText = inputText.getText().toString();
                            // Both labels contain "(...)" here, so extractLanguageCode finds
                            // a code in each.
                            TranslationTask translationTask = new TranslationTask(extractLanguageCode((sourceLanguageView.getText()).toString()), extractLanguageCode((targetLanguageView.getText()).toString()),enteredText);
                            translationTask.callback = new TranslationCallback(popup_clipboard.this);
                            translationTask.execute();
                        } else {
                            Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
                        }
                        // The spinner is shown and the button hidden only while a translation runs;
                        // offline, the spinner stays hidden and the button stays usable.
                        progressBar.setVisibility(status ? View.VISIBLE : View.GONE);
                        changeButton.setVisibility(status ? View.GONE : View.VISIBLE);
                        inputText.onEditorAction(EditorInfo.IME_ACTION_DONE);
                    }
                }
            }
        });
        languageButton = dialogView.findViewById(R.id.changeLanguages);
        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textToSpeech != null && !(outputText.getText().toString().trim().equals(""))) {
                    // A label such as "Spanish (es)" gives Locale "es"; setLanguage returns
                    // LANG_MISSING_DATA or LANG_NOT_SUPPORTED when the engine cannot speak it, and
                    // QUEUE_FLUSH drops any speech still queued.
                    int res = textToSpeech.setLanguage(new Locale(extractLanguageCode((targetLanguageView.getText()).toString())));
                    if (res == TextToSpeech.LANG_MISSING_DATA || res == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Toast.makeText(popup_clipboard.this, "This Language is not supported", Toast.LENGTH_SHORT).show();
                    } else
                        textToSpeech.speak(outputText.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        });
        favouriteButton.setOnClickListener(new FavouriteClickListener(this));
        languageButton.setOnClickListener(new LanguageClickListener(this));
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getApplicationContext();
                if (!(outputText.getText().toString().equals(""))) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
                    // The "=> " prefix keeps clipboardservice from reopening the popup
                    ClipData clip = ClipData.newPlainText("label", "=> " + outputText.getText().toString());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Shows a check icon when Favourites.db has a matching row in "words" for this exact input and
     * output, otherwise an unchecked icon; empty input instead hides the button (INVISIBLE keeps
     * its layout space) and clears the output.
     */
    public void updateFavouriteState() {
        String enteredText = String.valueOf(inputText.getText());
        if (!enteredText.equals("")) {
            favouriteButton.setVisibility(View.VISIBLE);
            DatabaseHelper databaseHelper = new DatabaseHelper(this, "Favourites.db");
            String translatedText = outputText.getText().toString();
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            // Positions are matched as empty strings and isDeleted as "0", so only rows saved with
            // those values count.
            long count = DatabaseUtils.queryNumEntries(db, "words", "word = ? AND translation = ? AND sourcePosition = ? AND targetPosition = ? AND isDeleted = ?", new String[]{enteredText, translatedText, "", "", "0"});
            if (count != 0)
                favouriteButton.setImageResource(R.drawable.ic_icon_check);
            else
                favouriteButton.setImageResource(R.drawable.ic_icon_uncheck);
            // The helper is closed after each check, so every call opens the database again.
            databaseHelper.close();
        } else {
            favouriteButton.setVisibility(View.INVISIBLE);
            outputText.setText("");
        }
    }
    /**
     * Adds a row to History.db only when the input has non-whitespace text; the input is stored
     * trimmed, the output as shown, and the languages as full labels such as "English (en)".
     */
    public void saveHistory() {
        String enteredText = String.valueOf(inputText.getText());
        if (!enteredText.trim().equals("")) {
            DatabaseHelper databaseHelper = new DatabaseHelper(this.getApplicationContext(), "History.db");
            databaseHelper.addEntry(new HistoryEntry(inputText.getText().toString().trim(), outputText.getText().toString(), sourceLanguageView.getText().toString(), targetLanguageView.getText().toString()));
            databaseHelper.close();
        }
    }

    /**
     * Builds a full-width, content-height overlay near the top of the screen, inflates the dialog
     * layout into a FrameLayout that handles Back, then runs setupViews and adds the view.
     */
    public final void showPopup(Intent intent) {
        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater Inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int LAYOUT_FLAG;
        // TYPE_APPLICATION_OVERLAY is the overlay type for Android O and later; older releases use
        // TYPE_PHONE.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }
        windowType = LAYOUT_FLAG;
        // Flags 0 leaves the window focusable, so key events such as Back can reach dialogView.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, windowType, 0, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // With TOP gravity, y moves the window 250 pixels down from the top edge.
        layoutParams.y = 250;
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // With a non-null root, inflate attaches the layout to this FrameLayout and returns it, so
        // dialogView is the FrameLayout and its dispatchKeyEvent sees the keys.
        dialogView = Inflater.inflate(R.layout.dialog, new FrameLayout(this) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_BACK:
                            // Back on key down stops the service, and onDestroy then removes the
                            // window.
                            stopService(new Intent(popup_clipboard.this, popup_clipboard.class));
                            return true;
                    }
                }
                return super.dispatchKeyEvent(event);
            }
        });
        // Failures in setupViews or addView are printed, and the service stops without a window.
        try {
            setupViews(intent);
            windowManager.addView(dialogView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            dialogView = null;
            stopSelf();
        }
    }

    // Returns the text between the parentheses of a language label, without spaces
    public String extractLanguageCode(String label) {
        // Example: "Chinese ( zh )" splits at "(" into "Chinese " and " zh )", then at ")" to " zh
        // ", and loses its spaces to give "zh". A label with no "(" has no element 1 and throws
        // ArrayIndexOutOfBoundsException.
        String code = label.split("\\(")[1].split("\\)")[0];
        Log.d("check123", code);
        return code.replace(" ", "");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.e("Tobin", "ChatHeadService.onBind()");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dialogView is non-null only once showPopup has added it to the window.
        if (dialogView != null) windowManager.removeView(dialogView);
        // Pairs with the registration in setupViews.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(languageChangeReceiver);
        // Releases the speech engine created in setupViews.
        if (textToSpeech != null) textToSpeech.shutdown();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Only the first start shows the popup; later starts while it runs show nothing, which
            // is why clipboardservice stops this service before each start.
            if (startId == 1) {
                showPopup(intent);
                return super.onStartCommand(intent, flags, startId);
            } else return START_NOT_STICKY;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flags;
    }
}
