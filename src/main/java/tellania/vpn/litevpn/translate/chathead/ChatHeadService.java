/*
 * Runs as a foreground service that keeps three windows drawn over other apps through
 * WindowManager: a draggable head, a removal target at the bottom and a translation dialog.
 * onStartCommand posts the ongoing notification on every start but builds the windows only on the
 * first start. It then wires the dialog controls and the head to listener objects that receive
 * this service and work through its public fields. toggleDialog switches states using
 * isDialogShown and isExpanded, and a local "custom-event-name" broadcast refreshes the language
 * labels and toggles the dialog. onDestroy removes the windows and releases the receiver and the
 * speech engine.
 */
package tellania.vpn.litevpn.translate.chathead;

import android.app.NotificationChannel;
import android.app.NotificationManager;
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
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import data.DatabaseHelper;
import data.HistoryEntry;

import prefs.AppPreferences;

import overlay.CloseClickListener;
import overlay.TtsInitListener;
import overlay.ChangeButtonClickListener;
import overlay.VoiceClickListener;
import overlay.CopyClickListener;
import overlay.PasteClickListener;
import overlay.FavouriteClickListener;
import overlay.ChangeLanguagesClickListener;
import overlay.OverlayFrameLayout;
import overlay.LayoutTouchListener;
import overlay.HeadTouchListener;
import overlay.SnapAnimator;
import overlay.SourceLanguageClickListener;
import overlay.TargetLanguageClickListener;
import overlay.LanguageCache;

import g3.d_2;

import java.util.ArrayList;

import tellania.vpn.litevpn.R;

public class ChatHeadService extends Service {

  /**
   * Window type chosen in onStartCommand from the API level and reused for all three windows.
   */
  public int layoutType;
  public WindowManager windowManager;
  public Point screenSize = new Point();
  public RelativeLayout chatHeadView;
  public RelativeLayout removeView;
  public View dialogView;
  public WindowManager.LayoutParams dialogLayoutParams;
  public ImageButton changeLanguagesButton;
  public ProgressBar progressBar;
  public ImageView copyButton;
  public ImageView pasteButton;
  public ImageView favouriteButton;
  public ImageView changeButton;
  public ImageView voiceButton;
  public TextView translatedText;
  public TextView inputText;
  public TextView sourceLanguageText;
  public TextView targetLanguageText;
  public TextView cameraLanguageText;
  public TextToSpeech textToSpeech;
  public ImageView removeImage;
  public NotificationManager notificationManager;
  public int dialogHeight;

  /**
   * Tells whether the dialog window counts as attached. hideDialog clears it, and onDestroy
   * removes the dialog only while it is set.
   */
  public boolean isDialogShown = false;

  public AppPreferences preferences;
  public int lastAction = 0;
  public int touchStartX;
  public int touchStartY;
  public int touchOffsetX;
  public int touchOffsetY;
  /**
   * A single reusable animator; hideDialog cancels its pending posts before removing the dialog
   * window.
   */
  public DialogPositionAnimator dialogAnimator = new DialogPositionAnimator();
  public boolean isExpanded = false;
  public boolean isDragging = false;
  public int[] screenLocation = new int[2];
  /**
   * Keeps both labels in step with the saved languages after a selection screen broadcasts, then
   * calls toggleDialog, which hides the dialog if it is shown.
   */
  public BroadcastReceiver languageChangeReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      sourceLanguageText.setText(preferences.getSourceLanguage("Select").toString());
      targetLanguageText.setText(preferences.getTargetLanguage("Target").toString());
      ChatHeadService.toggleDialog(ChatHeadService.this);
    }
  };
  public Rect visibleRect = new Rect();

  // Damped oscillation: amplitude decays exponentially over time
  public static double computeOffset(ChatHeadService chatHeadService, long time, long amplitude) {
    // Worked example: at time 0 the result equals amplitude. At time 10 the factor is
    // exp(-0.85)·cos(0.08) ≈ 0.427·0.997 ≈ 0.426, so an amplitude of 100 gives about 42.6.
    double d = (double) time;
    return (Math.exp(d * -0.085d) * ((double) amplitude)) * Math.cos(d * 0.008d);
  }

  /**
   * Three outcomes. A shown dialog is hidden. Otherwise, an expanded but not shown state is hidden
   * and collapsed. Otherwise, the service marks itself expanded, starts a SnapAnimator from the
   * head window's current y and marks the dialog shown.
   */
  public static void toggleDialog(ChatHeadService chatHeadService) {
    if (chatHeadService.isDialogShown) {
      chatHeadService.hideDialog();
      return;
    }
    if (chatHeadService.isExpanded) {
      chatHeadService.hideDialog();
      chatHeadService.isExpanded = false;
      return;
    }
    chatHeadService.isExpanded = true;
    new SnapAnimator(chatHeadService, 300L, 5L, ((WindowManager.LayoutParams) chatHeadService.chatHeadView.getLayoutParams()).y).start();
    chatHeadService.isDialogShown = true;
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Returning null refuses binding, so clients have to start the service.
    Log.e("DemoUser", "ChatHeadService.onBind()");
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Log.e("DemoUser", "ChatHeadService.onCreate()");
    // Registered once per service instance here and unregistered in onDestroy, so the receiver
    // lives as long as the service.
    LocalBroadcastManager.getInstance(this).registerReceiver(this.languageChangeReceiver, new IntentFilter("custom-event-name"));
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    ArrayList<d_2> entries = LanguageCache.entries;
    Log.d("demotest", "ChatHeadService.onStartCommand() -> startId=" + startId);
    getApplicationContext();
    // Kept in a field so onDestroy can cancel all notifications.
    NotificationManager manager = this.notificationManager = (NotificationManager) getSystemService("notification");
    int sdkInt = Build.VERSION.SDK_INT;
    String channelId = "channel_01";
    if (sdkInt >= 26) {
      // Importance 1 is IMPORTANCE_MIN, which matches the minimum priority set on the builder for
      // releases without channels.
      NotificationChannel notificationChannel = new NotificationChannel(channelId, getString(R.string.app_name), 1);
      manager.createNotificationChannel(notificationChannel);
    }
    // The builder starts with no channel; the channel id is added below only on releases that have
    // channels.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, null);
    builder.setWhen(System.currentTimeMillis());
    builder.setSmallIcon(R.mipmap.ic_launcher);
    builder.setContentText("Runing in background");
    builder.setOngoing(true);
    builder.setPriority(NotificationCompat.PRIORITY_MIN);
    builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
    if (sdkInt >= 26) {
      builder.setChannelId(channelId);
    }
    // startForeground runs on every start command so the service stays in the foreground. Only the
    // first start (startId 1) goes on to build the overlays. Later starts return
    // START_NOT_STICKY so the windows are not added twice.
    startForeground(9083150, builder.build());
    if (startId != 1) {
      return START_NOT_STICKY;
    }
    this.windowManager = (WindowManager) getSystemService("window");
    LayoutInflater layoutInflater = (LayoutInflater) getSystemService("layout_inflater");
    if (layoutInflater != null) {
      this.removeView = (RelativeLayout) layoutInflater.inflate(R.layout.remove, null);
    }
    // API 26+ requires TYPE_APPLICATION_OVERLAY for overlays; older releases use TYPE_PHONE.
    this.layoutType = sdkInt >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        : WindowManager.LayoutParams.TYPE_PHONE;
    // The removal target is anchored at the bottom centre.
    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, layoutType,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
        PixelFormat.TRANSLUCENT);
    layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    this.removeImage = (ImageView) removeView.findViewById(R.id.remove_img);
    windowManager.addView(removeView, layoutParams);
    // The removal target is attached at once but hidden, so making it appear needs only a
    // visibility change, not another addView.
    removeView.setVisibility(View.INVISIBLE);
    if (layoutInflater != null) {
      this.chatHeadView = (RelativeLayout) layoutInflater.inflate(R.layout.chathead, null);
    }
    // Fills screenSize with the display size in pixels.
    windowManager.getDefaultDisplay().getSize(this.screenSize);
    // LAYOUT_NO_LIMITS lets the head be dragged past the screen edges. With top-left gravity, x
    // and y are measured from that corner.
    WindowManager.LayoutParams layoutParams2 = new WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, this.layoutType,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
        PixelFormat.TRANSLUCENT);
    layoutParams2.gravity = Gravity.TOP | Gravity.LEFT;
    // The head starts at the left edge, 100 pixels below the top.
    layoutParams2.x = 0;
    layoutParams2.y = 100;
    windowManager.addView(chatHeadView, layoutParams2);
    // The dialog uses NOT_TOUCH_MODAL instead of NOT_FOCUSABLE, so it can take focus while touches
    // outside still reach other windows. It sits centred at the top.
    this.dialogLayoutParams = new WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, this.layoutType,
        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
        PixelFormat.TRANSLUCENT);
    this.dialogLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    this.windowManager = (WindowManager) getApplicationContext().getSystemService("window");
    // inflate with a root attaches the layout to that root and returns the root. So dialogView is
    // this OverlayFrameLayout itself, and its LayoutTouchListener covers the whole dialog.
    FrameLayout overlayFrameLayout = new OverlayFrameLayout(this, this);
    overlayFrameLayout.setOnTouchListener(new LayoutTouchListener(this));
    if (layoutInflater != null) {
      this.dialogView = layoutInflater.inflate(R.layout.dialog, overlayFrameLayout);
    }

    // Preferences have to exist before the label texts below are read and before the broadcast
    // receiver can run.
    preferences = new AppPreferences(this);
    this.inputText = (TextView) dialogView.findViewById(R.id.textToTranslate);
    this.cameraLanguageText = (TextView) dialogView.findViewById(R.id.languageselectcamera);
    this.progressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar);
    inputText.setText("");
    this.favouriteButton = (ImageView) dialogView.findViewById(R.id.addToFavourites1);
    this.sourceLanguageText = (TextView) dialogView.findViewById(R.id.languages1);
    this.targetLanguageText = (TextView) dialogView.findViewById(R.id.languages2);
    sourceLanguageText.setOnClickListener(new SourceLanguageClickListener(this));
    targetLanguageText.setOnClickListener(new TargetLanguageClickListener(this));
    this.voiceButton = (ImageView) dialogView.findViewById(R.id.voicedialog);
    this.copyButton = (ImageView) dialogView.findViewById(R.id.copytext_dialog);
    this.pasteButton = (ImageView) dialogView.findViewById(R.id.pastetext_dialog);
    sourceLanguageText.setText(preferences.getSourceLanguage("Select").toString());
    targetLanguageText.setText(preferences.getTargetLanguage("Target").toString());
    // The camera label starts as a copy of the target label; the broadcast receiver does not
    // update it.
    cameraLanguageText.setText(targetLanguageText.getText().toString());
    this.translatedText = (TextView) dialogView.findViewById(R.id.translatedTextdialog);
    translatedText.setVerticalScrollBarEnabled(true);
    ImageView closeButton = (ImageView) dialogView.findViewById(R.id.close);
    closeButton.setOnClickListener(new CloseClickListener(this));
    // The speech engine is requested by package name. TtsInitListener receives the init status,
    // and onDestroy shuts the engine down.
    this.textToSpeech = new TextToSpeech(getApplicationContext(), new TtsInitListener(this), "com.google.android.tts");
    this.changeButton = (ImageView) dialogView.findViewById(R.id.btnchange);
    changeButton.setOnClickListener(new ChangeButtonClickListener(this));
    this.changeLanguagesButton = (ImageButton) dialogView.findViewById(R.id.changeLanguages);
    voiceButton.setOnClickListener(new VoiceClickListener(this));
    favouriteButton.setOnClickListener(new FavouriteClickListener(this));
    changeLanguagesButton.setOnClickListener(new ChangeLanguagesClickListener(this));
    copyButton.setOnClickListener(new CopyClickListener(this));
    pasteButton.setOnClickListener(new PasteClickListener(this));
    chatHeadView.setOnTouchListener(new HeadTouchListener(this));
    // The first start returns the base Service result rather than the START_NOT_STICKY of later
    // starts.
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Pending animator posts are removed before the view, so run() does not update a detached
   * window. Any exception, such as removing a view that is not attached, is swallowed, and
   * isDialogShown is cleared either way.
   */
  public void hideDialog() {
    try {
      DialogPositionAnimator dialogPositionAnimator = this.dialogAnimator;
      Handler handler = dialogPositionAnimator.handler;
      handler.removeCallbacks(dialogPositionAnimator);
      windowManager.removeView(dialogView);
    }
    catch (Exception e){
      // the dialog may not be attached to the window
    }
    isDialogShown = false;
  }

  // Moves the dialog towards (targetX, targetY) over 100 ms
  public class DialogPositionAnimator implements Runnable {
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * startTime, targetX and targetY have to be set before the runnable is posted, because run()
     * reads them on each frame.
     */
    public long startTime;
    public float targetX;
    public float targetY;

    public DialogPositionAnimator() {
    }

    @Override
    public void run() {
      // Progress is the elapsed fraction of 100 ms, capped at 1. Each frame moves from the current
      // position, not from the start, so most of the motion comes early. Moving x from 0 toward
      // 200, a frame at 50 ms gives 100, one at 75 ms gives 100 + 100·0.75 = 175, and any frame at
      // 100 ms or later lands exactly on 200. The int casts truncate.
      float min = Math.min(1.0f, ((float) (System.currentTimeMillis() - this.startTime)) / 100.0f);
      WindowManager.LayoutParams layoutParams = dialogLayoutParams;
      int x = layoutParams.x;
      int y = layoutParams.y;
      layoutParams.x = (int) (x + (targetX - x) * min);
      layoutParams.y = (int) (y + (targetY - y) * min);
      windowManager.updateViewLayout(dialogView, layoutParams);
      // Reposts itself on the main looper until the capped progress reaches 1.
      if (min < 1.0f) {
        this.handler.post(this);
      }
    }

  }

  /**
   * With non-empty input, shows the favourite button and picks the checked icon when the words
   * table in Favourites.db has at least one non-deleted row for this word and translation with
   * empty source and target positions. With empty input, hides the button and clears the
   * translation.
   */
  public void updateFavouriteIcon() {
    int iconRes;
    String word = String.valueOf(inputText.getText());

    boolean isFavourite = false;
    if (!word.equals("")) {
      favouriteButton.setVisibility(View.VISIBLE);

      DatabaseHelper favouritesDB = new DatabaseHelper(this, "Favourites.db");
      String translation = translatedText.getText().toString();
      sourceLanguageText.getText().toString();
      targetLanguageText.getText().toString();
      SQLiteDatabase db = favouritesDB.getReadableDatabase();
      String table = "words";
      String whereClause = "word = ? AND " +
              "translation = ? AND sourcePosition = ? AND targetPosition = ? AND isDeleted = ?";
      // The arguments bind in order to the five placeholders; both positions are matched as empty
      // strings and isDeleted as "0".
      String[] argsStr = new String[]{ word, translation, "", "", "0" };
      long query = DatabaseUtils.queryNumEntries(db, table, whereClause, argsStr);
      if (query != 0) {
        isFavourite = true;
      }
      if (isFavourite) {
        iconRes = R.drawable.ic_icon_check;
      } else {
        iconRes = R.drawable.ic_icon_uncheck;
      }
      favouriteButton.setImageResource(iconRes);
      // A new helper is opened and closed on every call.
      favouritesDB.close();
      return;
    }
    favouriteButton.setVisibility(View.INVISIBLE);
    translatedText.setText("");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    RelativeLayout headView = this.chatHeadView;
    // Each window is removed only if it was created, and the dialog only while isDialogShown says
    // it is attached.
    if (headView != null) {
      windowManager.removeView(headView);
    }
    RelativeLayout relativeLayout = this.removeView;
    if (relativeLayout != null) {
      windowManager.removeView(relativeLayout);
    }
    if (this.isDialogShown) {
      windowManager.removeView(dialogView);
    }
    NotificationManager notificationManager2 = this.notificationManager;
    if (notificationManager2 != null) {
      notificationManager2.cancelAll();
    }
    LocalBroadcastManager.getInstance(this).unregisterReceiver(languageChangeReceiver);
    if (textToSpeech != null) {
      textToSpeech.shutdown();
    }
  }

  public void saveHistory() {
    // Blank input, after trimming, saves nothing. The input is stored trimmed, while the
    // translation and both labels are stored as displayed.
    if (!String.valueOf(inputText.getText()).trim().equals("")) {
      DatabaseHelper helper = new DatabaseHelper(getApplicationContext(), "History.db");
      helper.addEntry(new HistoryEntry(inputText.getText().toString().trim(), translatedText.getText().toString(), sourceLanguageText.getText().toString(), targetLanguageText.getText().toString()));
      helper.close();
    }
  }

  public void copyTranslatedText() {
    // Empty translations are not copied. The clip gets a "=> " prefix, so "Hola" is copied as "=>
    // Hola".
    if (!translatedText.getText().toString().equals("")) {
      ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
      ClipData clip = ClipData.newPlainText("label", new StringBuilder("=> ").append(translatedText.getText().toString()).toString());
      clipboard.setPrimaryClip(clip);
      Toast.makeText(this, "Copied", Toast.LENGTH_SHORT).show();
    }
  }

  // Returns the code between the parentheses of "Name (code)"
  public String extractLanguageCode(String countryWithCode) {
    // The input must contain "(", or the [1] index throws. For "English (en)", splitting on "("
    // gives "en)" at index 1, splitting that on ")" gives "en", and any spaces are then removed.
    String langCode = countryWithCode.split("\\(")[1].split("\\)")[0];

    Log.d("check123",langCode);
    String fi = langCode.replace(" ","");
    return fi;
  }
}
