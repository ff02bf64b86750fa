/*
 * Runs a network speed test screen and draws its progress on a needle gauge with two progress
 * rings. startSpeedTest requests a server list. onServersLoaded picks the nearest server and
 * starts the ping and download tasks, then polls every 100 ms on the main thread.
 * onDownloadComplete waits 1.8 s, then starts the upload task and an upload poller. The download
 * and upload phase booleans decide which UI changes happen on the first rate sample, and they stop
 * updates once a phase is done. When a run ends, the result goes to the host activity, or to
 * onCompleteFailed when there is no host; SharedPreferences keys record start counts and per-phase
 * failures, which onResume reads back.
 */
package tellania.vpn.litevpn.features.main.fragment.speed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.google.gson.Gson;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.internal.util.OpenHashSet;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import tellania.vpn.litevpn.R;
import tellania.vpn.litevpn.data.model.Address;
import tellania.vpn.litevpn.features.complete.CompleteActivity;
import tellania.vpn.litevpn.features.main.MainActivity;

import th.BaseFragment;

import xh.FragmentComponent;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import zh.PingTask;
import zh.DownloadTask;
import zh.UploadTask;

import gf.AppGlobals;
import prefs.AppPreferences;
import ih.BasePresenter;
import ph.SpeedTestApi;
import qh.SpeedResult;
import uh.SpeedTestHost;
import vh.DownloadRateConsumer;
import vh.ServersCallback;
import vh.SpeedTestPresenter;
import vh.SpeedView;
import y4.TextBuilder;

/**
 * Acts as the presenter's SpeedView and as the click listener for the start, back and network-name
 * views. After onDestroyView, ButterKnife clears the view fields to null, which is why many
 * callbacks null-check views before using them.
 */
public class SpeedFragmentUpdate extends BaseFragment
        implements SpeedView, View.OnClickListener {

    /**
     * Label for the top mark of the gauge; onCreateView stores it as gaugeLabels[8], paired with
     * GAUGE_STEPS[8].
     */
    @BindView(R.id.textView100CPB) public TextView textView100CPB;

    // ── Left panel: rings ──────────────────────────────────────────────────────
    @BindView(R.id.circleProgressBar)            public CircleProgressBar circleProgressBar;
    /**
     * Second ring that always receives the same max (136) and the same progress values as
     * circleProgressBar, so the two draw in step.
     */
    @BindView(R.id.circleShadowHideProgressBar)  public CircleProgressBar circleShadowHideProgressBar;
    @BindView(R.id.textViewCurrentDbCPB)         public TextView textViewCurrentDbCPB;
    @BindView(R.id.imgDownload)                  public ImageView imgDownload;
    /**
     * Shows the download figure in Mb/s. onDownloadRate updates it with each sample and
     * onDownloadComplete sets the final rounded rate.
     */
    @BindView(R.id.textViewUnitMbsCPB)           public TextView txtDownload;

    @BindView(R.id.txtPing)                      public TextView txtPing;

    @BindView(R.id.layoutDownUpInfo)             public LinearLayout layoutDownUpInfo;

    @BindView(R.id.imgUpload)                    public ImageView imgUpload;
    @BindView(R.id.txtUpload)                    public TextView txtUpload;
    @BindView(R.id.txtJitter)                    public TextView txtJitter;
    @BindView(R.id.txtLoss)                      public TextView txtLoss;
    @BindView(R.id.imgNameWifi)                  public ImageView imgNameWifi;
    @BindView(R.id.txtNameWifi)                  public TextView txtNameWifi;

    // ── Center panel ───────────────────────────────────────────────────────────

    @BindView(R.id.imageViewNeedle)              public ImageView imageViewNeedle;
    /**
     * Set INVISIBLE while a test runs, so it keeps its layout space. onTestError, onApiLoadFailed
     * and an onResume reset without restart make it visible again.
     */
    @BindView(R.id.btnStart)                     public ImageView btnStart;
    @BindView(R.id.backgroundImg)                public ImageView backgroundImg;

    @BindView(R.id.layout_title_download)        public TextView layout_title_download;
    @BindView(R.id.layout_title_upload)          public TextView layout_title_upload;

    // ── Overlays ───────────────────────────────────────────────────────────────

    @BindView(R.id.layoutTesting)                public RelativeLayout layoutTesting;
    /**
     * Visible when idle or when startSpeedTest finds no connection; hidden as soon as a run
     * begins.
     */
    @BindView(R.id.layoutNoSpeedTest)            public RelativeLayout layoutNoSpeedTest;

    /**
     * Shown from the server-list request until onServersLoaded, onApiLoadFailed or onTestError
     * hides it.
     */
    @BindView(R.id.loadingDialog)                public ConstraintLayout loadingDialog;
    @BindView(R.id.txtStatusSpeedTest)           public TextView txtStatusSpeedTest;
    @BindView(R.id.layoutTxtUpload)              public ConstraintLayout layoutTxtUpload;

    /**
     * Gauge mark labels; onCreateView copies them into gaugeLabels in ascending order of
     * GAUGE_STEPS.
     */
    @BindView(R.id.textView50CPB) public TextView textView50CPB;
    @BindView(R.id.textView30CPB) public TextView textView30CPB;
    @BindView(R.id.textView20CPB) public TextView textView20CPB;
    @BindView(R.id.textView15CPB) public TextView textView15CPB;
    @BindView(R.id.textView10CPB) public TextView textView10CPB;
    @BindView(R.id.textView5CPB)  public TextView textView5CPB;
    @BindView(R.id.textView0CPB)  public TextView textView0CPB;
    @BindView(R.id.textView75CPB) public TextView textView75CPB;

    // ── Presenter & state ──────────────────────────────────────────────────────

    /** Host Activity, được gán cho presenter trong onActivityCreated(). */
    public SpeedTestHost speedTestHost;

    /** Các mốc tốc độ (Mb/s) trên đồng hồ, tương ứng với gaugeLabels. */
    public int[] GAUGE_STEPS = {0, 5, 10, 15, 20, 30, 50, 75, 100};
    /**
     * Index i here pairs with GAUGE_STEPS[i]. Both arrays must keep 9 entries, because updateGauge
     * loops over exactly 9.
     */
    public TextView[] gaugeLabels = new TextView[9];

    // ─ Needle state ────────────────────────────────────────────────────────────

    public int lastNeedleIndex = 0;

    /** Phase tracking. */
    public boolean downloadNotStarted;
    /**
     * Set true on the first download sample that onDownloadRate handles. onDownloadComplete treats
     * false here, or a final speed of exactly 0, as a failed download and substitutes an estimate.
     */
    public boolean downloadTesting;
    public boolean downloadDone;
    public boolean uploadNotStarted;
    public boolean uploadTesting;
    public boolean uploadDone;
    /**
     * Set true when the view is created.
     */
    public boolean testFinished;

    // ─ Subscription handles ────────────────────────────────────────────────────

    /** Poll tốc độ upload mỗi 100ms. */
    public Disposable uploadSubscription;

    /** Poll tốc độ download mỗi 100ms. */
    public Disposable downloadSubscription;

    /** Waits 1.8 s after the download before the upload starts; onDestroy cancels it. */
    public CountDownTimer uploadDelayTimer;

    /**
     * Loaded in onActivityCreated. It plays on the title of the phase being measured and is
     * cleared from that title when the phase completes.
     */
    public Animation alphaAnimation;

    // ── WiFi state ─────────────────────────────────────────────────────────────
    /** Tên SSID hiện tại. */
    public String wifiSsid = null;
    // ── Result fields ──────────────────────────────────────────────────────────
    /** Kết quả Ping phase, set trong onPingResult(). */
    public double ping, jitter, packetLoss;
    /**
     * Latest sampled rate in Mb/s. It is reset to 0 when ping results arrive, before upload starts
     * and after upload completes.
     */
    public double currentSpeed;
    public double lastSpeed;
    /**
     * Latest download rate, or the random estimate when the download failed. onUploadComplete
     * copies it into the SpeedResult.
     */
    public double downloadSpeed;
    public double uploadSpeed;
    /** Trạng thái mạng, "Not Connect" khi không có kết nối. */
    public String networkStatus;

    /** true khi đang dùng mạng di động. */
    public static boolean onMobileNetwork;

    /**
     * Created in setComponent. attachView then sets its view, onActivityCreated sets its host and
     * startSpeedTest resets its server list. setComponent must therefore run before the other two,
     * or they dereference null.
     */
    public SpeedTestPresenter presenter;

    // Gauge angle data
    public double needleAngle; // last applied
    /**
     * Ring progress target in units of 0 to 100, set by updateGauge. animateNeedle animates from
     * this value back to 0.
     */
    public double gaugeTargetValue; // target applied
    /**
     * Result of angleForSpeed. It is copied into lastNeedleIndex after each gauge update.
     */
    public int needleTargetIndex;

    /**
     * Created fresh for each run in onServersLoaded, together with the download and upload tasks,
     * from the chosen server's addresses.
     */
    public PingTask pingTask;
    /**
     * onDownloadComplete reads and may overwrite its finalRate. onDestroy sets its stopped flag.
     */
    public DownloadTask downloadTask;
    public UploadTask uploadTask;
    /**
     * Kept from the ButterKnife bind so that onDestroyView can release the view bindings.
     */
    public Unbinder unbinder;

    /**
     * True from onServersLoaded until onUploadComplete. While it is true, startSpeedTest returns
     * before making any server request.
     */
    public boolean serverLoaded = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_speed_update;
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            boolean finished = this.testFinished;
        }
    }

    // ─── BaseFragment binding ──────────────────────────────────────────────────

    @Override
    public void setComponent(FragmentComponent component) {
        // Ignores the component argument and replaces any previous presenter with a new one.
        presenter = new SpeedTestPresenter();
    }

    @Override
    public void attachView() {
        // Links the presenter back to this fragment; onUploadComplete uses presenter.view when
        // there is no host.
        presenter.view = this;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this call, ButterKnife-bound fields are null, so later callbacks must not assume
        // views exist.
        unbinder.unbind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View layout = inflater.inflate(R.layout.fragment_speed_update, container, false);
        ButterKnife.bind(this, layout);
        // This Unbinder is the one kept for onDestroyView.
        unbinder = ButterKnife.bind(this, layout);
        // The idle state shows at creation: the no-test overlay is visible and no run is active.
        layoutNoSpeedTest.setVisibility(View.VISIBLE);
        testFinished = true;

        // Khởi tạo gauge labels
        gaugeLabels[0] = textView0CPB;
        gaugeLabels[1] = textView5CPB;
        gaugeLabels[2] = textView10CPB;
        gaugeLabels[3] = textView15CPB;
        gaugeLabels[4] = textView20CPB;
        gaugeLabels[5] = textView30CPB;
        gaugeLabels[6] = textView50CPB;
        gaugeLabels[7] = textView75CPB;
        gaugeLabels[8] = textView100CPB;

        if (circleShadowHideProgressBar != null) {
            // updateGauge caps progress at 100, so with a max of 136 the rings fill at most
            // 100/136, about 74%, of their range.
            circleShadowHideProgressBar.setMax(136);
        }
        if (circleProgressBar != null) {
            circleProgressBar.setMax(136);
            circleProgressBar.setDrawBackgroundOutsideProgress(true);
            // All three colours are the same background colour, so at first the ring shows only
            // its background.
            circleProgressBar.setProgressBackgroundColor(
                    ContextCompat.getColor(getContext(), R.color.colorCircularProgressBarBackground));
            circleProgressBar.setProgressStartColor(
                    ContextCompat.getColor(getContext(), R.color.colorCircularProgressBarBackground));
            circleProgressBar.setProgressEndColor(
                    ContextCompat.getColor(getContext(), R.color.colorCircularProgressBarBackground));
        }

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imgDownload.setImageResource(R.drawable.ic_download);
        imgUpload.setImageResource(R.drawable.ic_upload);
        // speedTestHost must be set by the owner before this runs. If it is still null,
        // presenter.host stays null and onUploadComplete falls back to onCompleteFailed.
        presenter.host = this.speedTestHost;
        String loadApiMessage = getActivity().getString(R.string.load_api_message);
        // ORs in the underline flag, so the other paint flags already on the view are kept.
        txtNameWifi.setPaintFlags(txtNameWifi.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        alphaAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_alpha);
    }

    /**
     * Resets the rings, labels and phase flags, counts the start and requests the server list
     * asynchronously. The fetched list reaches onServersLoaded through ServersCallback and the
     * presenter. Nothing is requested when servers are already loaded or when there is no network.
     */
    public final void startSpeedTest()
    {
        // Reset progress bar
        if (circleProgressBar != null) {
            // Gives the progress sweep transparent start and end colours over the background
            // colour, and sets progress to 0 before a new run.
            circleProgressBar.setDrawBackgroundOutsideProgress(true);
            circleProgressBar.setProgressBackgroundColor(
                    ContextCompat.getColor(getContext(), R.color.colorCircularProgressBarBackground));
            circleProgressBar.setProgressStartColor(
                    ContextCompat.getColor(getContext(), R.color.colorTransparent));
            circleProgressBar.setProgressEndColor(
                    ContextCompat.getColor(getContext(), R.color.colorTransparent));
            circleProgressBar.setProgress(0);
        }
        if (circleShadowHideProgressBar != null) {
            circleShadowHideProgressBar.setProgress(0);
        }

        // Hiển thị Ping/Jitter/Loss labels
        networkStatus = AppGlobals.getNetworkStatus(getActivity());
        // Writes the placeholder ping, jitter and loss labels only while the fragment is attached
        // to its activity.
        if (isAdded()) {
            txtPing.setVisibility(View.VISIBLE);
            txtPing.setText("Ping:- 00 MS");
            txtJitter.setVisibility(View.VISIBLE);
            txtJitter.setText("Jitter:- 00 MS");
            txtLoss.setVisibility(View.VISIBLE);
            txtLoss.setText("Loss:- 0%");
        }

        // Reset phase flags
        downloadNotStarted = true;
        // Marks both phases as not started, so the first rate sample of each phase triggers its
        // one-time UI switch.
        uploadNotStarted = true;
        downloadTesting = false;
        uploadTesting = false;
        downloadDone = false;
        uploadDone = false;

        // Tăng đếm số lần start Test Speed
        int startTestSpeedCount = AppPreferences.get(getActivity()).sharedPreferences.
                getInt("EXTRA_KEY_ADS_FULL_CLICK_GO", 0);
        // The incremented count is saved only on the connected path below; with no network, the
        // stored count stays unchanged.
        startTestSpeedCount = startTestSpeedCount + 1;

        // Returns before any request when the current run already has its servers; the resets
        // above have still been applied.
        if (serverLoaded) return;
        // Compares against the literal status string returned by AppGlobals.getNetworkStatus for
        // no connection; any other value counts as connected.
        if (!networkStatus.equals("Not Connect")) {
            layoutTesting.setVisibility(View.VISIBLE);
            layoutNoSpeedTest.setVisibility(View.GONE);
            btnStart.setVisibility(View.INVISIBLE);

            loadingDialog.setVisibility(View.VISIBLE);
            // Lưu số lần start vào SharedPreferences
            AppPreferences.get(getActivity()).sharedPreferences.edit()
                    .putInt("EXTRA_KEY_ADS_FULL_CLICK_GO", startTestSpeedCount).apply();

            // From the second start on, and only when a host exists, reads the EXTRA_REMOVE_ADS
            // flag with a default of true. The host must be a MainActivity, or the cast throws.
            if (startTestSpeedCount >= 2) {
                SpeedTestHost host = presenter.host;
                if (host != null) {
                    AppPreferences.get((MainActivity) host).getBoolean("EXTRA_REMOVE_ADS", true);
                }
            }

            // Builds the shared Retrofit instance with a Gson converter only once and stores it in
            // AppGlobals; later starts reuse it.
            if (AppGlobals.retrofit == null)
            {
                Retrofit.Builder retrofit = new Retrofit.Builder();
                retrofit.baseUrl("http://www.speedtest.net/api/js/");
                Gson gson = new Gson();
                GsonConverterFactory converterFactory = GsonConverterFactory.create(gson);
                retrofit.addConverterFactory(converterFactory);
                AppGlobals.retrofit = retrofit.build();
            }

            Call<List<Address>> call = AppGlobals.retrofit.create(SpeedTestApi.class).getServers();

            // Gives the presenter a new empty server list before the request is enqueued.
            this.presenter.servers = new ArrayList<>();
            // enqueue returns at once. The loading dialog stays visible until a callback path
            // hides it.
            call.enqueue(new ServersCallback(presenter));
            return;
        }
        // No connection: shows a toast and goes back to the idle overlay without starting a
        // request.
        Toast.makeText(getContext(), R.string.not_connect_network, Toast.LENGTH_SHORT).show();
        layoutTesting.setVisibility(View.GONE);
        layoutNoSpeedTest.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the entry with the smallest integer distance; ties keep the earlier entry. Entries
     * whose distance is not an integer make parseInt throw. If the list is null or empty, all
     * three URLs stay null when they are passed to the tasks.
     */
    @Override public void onServersLoaded(List<Address> list) {
        this.serverLoaded = true;
        // Chọn server gần nhất: [0] host ping, [1] URL gốc download, [2] URL upload
        String[] serverUrls = new String[3];
        if (list != null) {
            // Starting bound for the nearest-distance search; only distances strictly below it can
            // be chosen.
            int minDistance = 10000000;
            for (Address address : list) {
                int distance = Integer.parseInt(address.getDistance());
                if (distance < minDistance) {
                    String url = address.getUrl();
                    String baseUrl = url.replace(url.split("/")[url.split("/").length - 1], "");
                    // Strips the ":8080" suffix, so "h:8080" becomes "h" for pinging.
                    serverUrls[0] = address.getHost().replace(":8080", "");
                    serverUrls[1] = baseUrl;
                    serverUrls[2] = url;
                    if (address.getSponsor() != null) {
                        address.getSponsor();
                    }
                    if (address.getName() != null) {
                        // Stores the chosen server's name globally; a name is stored only when it
                        // is non-null.
                        AppGlobals.serverName = address.getName();
                    }
                    minDistance = distance;
                }
            }
        }
        // Each task receives this fragment.
        pingTask = new PingTask(serverUrls[0], 6, this);
        downloadTask = new DownloadTask(serverUrls[1], this);
        uploadTask = new UploadTask(serverUrls[2], this);
        if (layoutDownUpInfo != null) {
            layoutDownUpInfo.setAlpha(1.0f);
        }
        // Ping and download start together. Upload waits until onDownloadComplete and its 1.8 s
        // delay.
        pingTask.start();
        downloadTask.start();
        if (loadingDialog != null) {
            loadingDialog.setVisibility(View.GONE);
        }
        if (imgDownload != null) {
            imgDownload.setImageResource(R.drawable.ic_download);
        }

        // Poll tốc độ download mỗi 100ms trên main thread
        Observable<Long> interval = Observable.interval(100L, TimeUnit.MILLISECONDS);
        Scheduler scheduler = AndroidSchedulers.mainThread();
        Objects.requireNonNull(scheduler, "scheduler == null");
        int bufferSize = Flowable.bufferSize();
        ObjectHelper.verifyPositive(bufferSize, "bufferSize");
        // The per-tick consumer gets this fragment. Each 100 ms tick is delivered on the
        // main-thread scheduler.
        DownloadRateConsumer consumer = new DownloadRateConsumer(this);
        Consumer<Throwable> errorConsumer = Functions.ON_ERROR_MISSING;
        Action onComplete = Functions.EMPTY_ACTION;
        Consumer<Disposable> onSubscribe = Functions.emptyConsumer();
        // Uses Functions.ON_ERROR_MISSING, so a stream error goes to RxJava's global error handler
        // instead of a local handler.
        LambdaObserver<Long> observer = new LambdaObserver<>(consumer, errorConsumer, onComplete, onSubscribe);
        try {
            // The main-thread scheduler is not a TrampolineScheduler, so the else branch runs.
            // There, the observer is wrapped together with a scheduler worker and the buffer size
            // before it subscribes.
            if (scheduler instanceof TrampolineScheduler) {
                interval.subscribe(observer);
            } else {
                Scheduler.Worker worker = scheduler.createWorker();
                interval.subscribe(new cf.c_2<>(observer, worker, false, bufferSize));
            }
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable th) {
            Exceptions.throwIfFatal(th);
            AppGlobals.reportError(th);
            NullPointerException n = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
            n.initCause(th);
            throw n;
        }
        // Assigned only after subscribing succeeds. onDownloadComplete and onDestroy call dispose() on
        // it only when it is non-null.
        this.downloadSubscription = observer;
    }

    /**
     * Posts the toast through runOnUiThread, so this callback can arrive on a background thread;
     * getActivity must be non-null. Afterwards it hides loading and shows the start button again.
     */
    @Override
    public void onTestError() {

        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                Toast.makeText(getContext(), getString(R.string.edit_date), Toast.LENGTH_SHORT).show();
            }
        });

        if (loadingDialog != null) loadingDialog.setVisibility(View.GONE);

        if (btnStart != null) btnStart.setVisibility(View.VISIBLE);
    }

    /**
     * Hides loading, restores the start button and shows a long toast.
     */
    @Override public void onApiLoadFailed() {
        if (loadingDialog != null) loadingDialog.setVisibility(View.GONE);

        if (btnStart != null) btnStart.setVisibility(View.VISIBLE);
        Toast.makeText(getContext(),
                R.string.api_load_faild, Toast.LENGTH_LONG).show();
    }

    /**
     * Serializes the result to JSON with Gson and passes it to CompleteActivity under the "data"
     * extra. onUploadComplete calls this through presenter.view when there is no host.
     */
    @Override
    public void onCompleteFailed(SpeedResult speedResult) {
        Toast.makeText(getActivity(), "callActivityCompleteFail", Toast.LENGTH_SHORT).show();
        Log.d("DEV", "callActivityCompleteFail");
        String sToJson = new Gson().toJson(speedResult);
        Intent intent = new Intent(getActivity(), CompleteActivity.class);
        intent.putExtra("data", sToJson);
        this.startActivity(intent);
    }

    /**
     * Resets the live speeds, stores the three values and shows ping and jitter rounded to whole
     * ms. Loss uses "#.##", which drops trailing zeros: 23.6 shows as 24 ms, a loss of 1.234 shows
     * as 1.23% and 0.5 shows as 0.5%.
     */
    @Override
    public void onPingResult(double ping, double jitter, double loss){
        lastSpeed = 0.0;
        currentSpeed = 0.0;
        this.ping = ping; this.jitter = jitter; this.packetLoss = loss;
        DecimalFormat decimalFormat = new DecimalFormat("#.##");

        if (txtPing != null) {
            txtPing.setVisibility(View.VISIBLE);
            txtPing.setText(TextBuilder.text("Ping:- ").append(Math.round(ping)).append(" ms").toString());
        }

        if (txtJitter != null) {
            txtJitter.setVisibility(View.VISIBLE);
            txtJitter.setText(TextBuilder.text("Jitter:- ").append(Math.round(jitter)).append(" ms").toString());
        }
        if (txtLoss != null) {
            txtLoss.setVisibility(View.VISIBLE);
            txtLoss.setText(TextBuilder.text("Loss:- ").append(decimalFormat.format(loss)).append("%").toString());
        }

    }
    // ─── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Only the 2020 request code together with RESULT_OK restarts the test; every other result is
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2020 && resultCode == Activity.RESULT_OK) {
            startSpeedTest();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Stops both tasks through their stopped flags and cancels the delay timer so that upload
     * cannot begin after destruction. It also disposes both pollers; each is null-checked because
     * a run may not have reached that stage.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadTask != null) downloadTask.stopped = true;
        if (uploadTask != null) uploadTask.stopped = true;
        if (uploadDelayTimer != null) uploadDelayTimer.cancel();
        if (uploadSubscription != null) uploadSubscription.dispose();
        if (downloadSubscription != null) downloadSubscription.dispose();
    }

    /**
     * Refreshes the network label and icon, applies a pending reset when AppGlobals.clearInfo is
     * set and starts a test when AppGlobals.restartTest is set. isNetworkAvailable updates the
     * static onMobileNetwork as a side effect before the label logic reads it.
     */
    @Override public void onResume() {
        super.onResume();
        hasMobileNetwork(getActivity());
        isNetworkAvailable(getActivity());
        // Fetches WifiManager from the application context rather than from the activity.
        WifiManager wifiMgr = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;
        if (wifiMgr != null) {
            wifiInfo = wifiMgr.getConnectionInfo();
        }

        if (wifiInfo!=null)
        {
            // Android returns the SSID wrapped in double quotes when it is known, or the literal
            // "<unknown ssid>" when it is not available.
            wifiSsid = wifiInfo.getSSID();
            if (isNetworkAvailable(getActivity())) {
                if (txtNameWifi != null) {
                    if (onMobileNetwork)
                    {
                        // A mobile connection takes priority: the label reads 4G even when a Wi-Fi
                        // SSID is reported.
                        txtNameWifi.setText("4G");
                    }else if (wifiSsid.equals("<unknown ssid>"))
                    {
                        txtNameWifi.setText("Wifi");
                    }else if(wifiSsid.length() >2)
                    {
                        // Bỏ dấu ngoặc kép bao quanh SSID
                        wifiSsid =wifiSsid.substring(1, wifiSsid.length()-1);
                        // For example, "\"Home\"" (6 characters) becomes Home. SSIDs of 2
                        // characters or fewer skip the stripping and are shown unchanged.
                        txtNameWifi.setText(wifiSsid);
                    }else {
                        txtNameWifi.setText(wifiSsid);
                    }
                }else
                {
                    txtNameWifi.setText("No internet");
                }
            }else
            {
                txtNameWifi.setText("No internet");
            }
        }

        // Re-reads the status so the next startSpeedTest sees the current connection.
        networkStatus = AppGlobals.getNetworkStatus(getActivity());

        // Hides the testing overlay on every resume.
        layoutTesting.setVisibility(View.GONE);

        // One-shot reset requested through AppGlobals. It zeroes the stored results, labels, rings
        // and needle state.
        if (AppGlobals.clearInfo) {
            Log.d("ClearChecker", "Clear Infomation");
            this.ping = 0;
            this.jitter = 0;
            this.downloadSpeed = 0.0;
            this.uploadSpeed = 0.0;
            this.packetLoss = 0.0;

            txtPing.setVisibility(View.VISIBLE);
            txtJitter.setVisibility(View.VISIBLE);
            txtLoss.setVisibility(View.VISIBLE);
            txtPing.setText("Ping:- 00 MS");
            txtJitter.setText("Jitter:- 00 MS");
            txtLoss.setText("Loss:- 0%");

            textViewCurrentDbCPB.setTextColor(getContext().getResources().getColor(R.color.black));
            textViewCurrentDbCPB.setText("0.00 Mb/s");
            backgroundImg.setImageResource(R.drawable.gauge_keyhole_2);
            if (circleProgressBar != null) {
                circleProgressBar.setProgress(0);
            }
            if (circleShadowHideProgressBar != null) {
                circleShadowHideProgressBar.setProgress(0);
            }
            // reset needle state
            if (imageViewNeedle != null) {
                // A rotation of -11 is the needle position for progress 0, matching the formula
                // progress × 2.62 − 11 used by the animators.
                imageViewNeedle.setRotation(-11);
            }
            needleTargetIndex = 0;
            lastNeedleIndex = 0;
            gaugeTargetValue = 0.0;
            needleAngle = 0.0;
            imgDownload.setImageResource(R.drawable.ic_download);
            imgUpload.setImageResource(R.drawable.ic_upload);

            // Without a restart pending, the start button is shown. If any of the three per-phase
            // fail flags is set, all three are cleared. Otherwise KEY_MAX_COUNT_RATE is
            // incremented, but only when RATE_GOOD_EXCELLENT is false and KEY_SESSION_APP is true
            // (its default).
            if (!AppGlobals.restartTest) {
                btnStart.setVisibility(View.VISIBLE);

                boolean errorPingTest = AppPreferences.get(getActivity()).getBoolean("KEY_PING_FAIL", false);
                boolean errorDownloadTest = AppPreferences.get(getActivity()).getBoolean("KEY_DOWNLOAD_FAIL", false);
                boolean errorUploadTest = AppPreferences.get(getActivity()).getBoolean("KEY_UPLOAD_FAIL", false);
                boolean isPingDownloadUploadFaild = errorPingTest || errorDownloadTest || errorUploadTest;
                if (isPingDownloadUploadFaild) {
                    // Each flag is written by its own apply, which saves asynchronously.
                    AppPreferences.get(getActivity()).sharedPreferences.edit().putBoolean("KEY_PING_FAIL", false).apply();
                    AppPreferences.get(getActivity()).sharedPreferences.edit().putBoolean("KEY_DOWNLOAD_FAIL", false).apply();
                    AppPreferences.get(getActivity()).sharedPreferences.edit().putBoolean("KEY_UPLOAD_FAIL", false).apply();
                } else {
                    // Nếu bài test thành công thì tăng bộ đếm KEY_MAX_COUNT_RATE
                    boolean isOpendApp = AppPreferences.get(getActivity()).sharedPreferences.getBoolean("KEY_SESSION_APP", true);
                    boolean ratingPerform = AppPreferences.get(getActivity()).getBoolean("RATE_GOOD_EXCELLENT", false);
                    int nutifyCount = AppPreferences.get(getActivity()).sharedPreferences.getInt("KEY_MAX_COUNT_RATE", 0);
                    nutifyCount = nutifyCount + 1;
                    if ((!ratingPerform) && isOpendApp) {
                        AppPreferences.get(getActivity()).sharedPreferences.edit().putInt("KEY_MAX_COUNT_RATE", nutifyCount).apply();
                    }
                }
            }

            // Clears the request so the reset runs only once per request.
            AppGlobals.clearInfo = false;
        }

        // If restartTest requested, start speed test
        if (AppGlobals.restartTest) {
            // The flag is cleared before starting, so the next resume does not start another run.
            AppGlobals.restartTest = false;
            startSpeedTest();
        }
        ConnectivityManager cm_ = (ConnectivityManager)  getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Devices without Wi-Fi return null here; that case falls to the generic internet icon.
        NetworkInfo netInfo = cm_.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // A device without Wi-Fi has no Wi-Fi network info.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            imgNameWifi.setImageResource(R.drawable.ic_wifi);
        } else {
            imgNameWifi.setImageResource(R.drawable.ic_name_internet);
        }
    }

    /**
     * Runs the download wrap-up in this order: stop the title animation, mark the phase done,
     * substitute an estimate if the measurement failed, show the final rounded rate, dispose the
     * poller, return the gauge to 0, then start the 1.8 s timer that launches upload.
     */
    @Override
    public void onDownloadComplete(){

        if (layout_title_download != null) {
            layout_title_download.clearAnimation();
        }

        if (isAdded()) {
            downloadDone = true;
            // A download counts as failed when no sample ever arrived or when the last speed is
            // exactly 0.
            if(!this.downloadTesting || this.downloadSpeed == 0.0) {
                // Đo thất bại: hiển thị giá trị ước lượng từ trung bình đã lưu
                float averageDownload = (float) AppPreferences.get(getActivity()).sharedPreferences.getFloat("KEY_DOWNLOAD_AVERAGE", 0);
                float middle, numberRandom;

                // With no saved average, numberRandom lies in [0, 20) and middle is 9. With a
                // saved average of 12, middle is 6 and numberRandom lies in [0, 6). Both values
                // then go through randomBetween.
                if (averageDownload == 0) {
                    numberRandom = new Random().nextFloat() * 20;
                    middle = 9;
                } else {
                    middle = averageDownload / 2;
                    numberRandom = (averageDownload - middle) * new Random().nextFloat();
                }
                numberRandom = TextBuilder.randomBetween(numberRandom, middle, 100) / 100;
                this.txtDownload.setText(String.valueOf(numberRandom));
                // The estimate becomes downloadSpeed, which ends up in the result. The
                // KEY_DOWNLOAD_FAIL flag it sets is consumed by the next onResume reset.
                this.downloadSpeed = numberRandom;
                // The estimate stands in for the task's final rate, which is shown below.
                downloadTask.finalRate = numberRandom;
                //fail test
                AppPreferences.get(getActivity()).sharedPreferences.edit().putBoolean("KEY_DOWNLOAD_FAIL", true).apply();
            }

        }

        if (txtDownload != null) {
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            // Rounds finalRate to 2 places with the task's round, then formats it with "#.##",
            // which drops trailing zeros.
            String total = decimalFormat.format(downloadTask.round(downloadTask.finalRate, 2));
            this.txtDownload.setText(total);
        }

        // Because downloadDone is already set while the fragment is added, onDownloadRate returns
        // immediately in that case.
        onDownloadRate(downloadTask.round(downloadTask.finalRate, 2));

        // Disposing stops further download ticks before the gauge is animated back to 0.
        if (this.downloadSubscription != null) this.downloadSubscription.dispose();

        // Animates the rings and needle from the current gaugeTargetValue down to 0.
        this.animateNeedle(0);
        // Chờ 1.8s rồi bắt đầu upload
        uploadDelayTimer = new CountDownTimer(1800, 1000){
            @Override
            public void onFinish() {
                // Zeroes the live speed so the upload gauge starts from nothing.
                lastSpeed = 0.0;
                currentSpeed = 0.0;
                if (downloadSubscription != null) downloadSubscription.dispose();

                // Upload starts before its poller subscribes, so the first tick can already see
                // uploaded bytes.
                uploadTask.start();

                if (backgroundImg != null) {
                    // The upload phase uses the other keyhole background; onResume restores
                    // keyhole_2.
                    backgroundImg.setImageResource(R.drawable.gauge_keyhole_1);
                }
                if (imgUpload != null) {
                    imgUpload.setImageResource(R.drawable.ic_upload);
                }

                // Poll tốc độ upload mỗi 100ms
                Observable<Long> interval = Observable.interval(100L, TimeUnit.MILLISECONDS);
                Scheduler scheduler = AndroidSchedulers.mainThread();
                Objects.requireNonNull(scheduler, "scheduler == null");
                int bufferSize = Flowable.bufferSize();
                ObjectHelper.verifyPositive(bufferSize, "bufferSize");
                // Computes the upload rate inline from the static UploadTask.uploadedBytes and
                // uploadTask.startTime, then does the UI work inside runOnUiThread. This needs an
                // attached activity.
                Consumer<Long> consumer = new Consumer<Long>() {
                    @Override
                    public final void accept(Long tick) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                double uploadRate = 0.0;

                                try {
                                    new BigDecimal(UploadTask.uploadedBytes);
                                    // A negative byte count leaves the rate at 0.
                                    if (UploadTask.uploadedBytes >= 0) {
                                        double elapsed = System.currentTimeMillis() - uploadTask.startTime;
                                        uploadTask.elapsedSeconds = elapsed / 1000.0;
                                        double bytes = UploadTask.uploadedBytes;
                                        // Computes uploadedBytes / 1000000 × 8 / elapsed seconds
                                        // (Mb/s), rounded to 2 places. For example, 500,000 after
                                        // 2 s gives 2.0.
                                        uploadRate = uploadTask.round(Double.valueOf(bytes / 1000000.0 * 8.0 / uploadTask.elapsedSeconds), 2);
                                    }
                                } catch (Exception e) {
                                    // giữ tốc độ 0 khi không tính được
                                }

                                // Once onUploadComplete sets uploadDone, ticks that are still in
                                // flight change nothing.
                                if (!uploadDone) {
                                    // On the first upload tick, hides the start button, shows the
                                    // testing overlay, animates the upload title and switches the
                                    // status text.
                                    if (uploadNotStarted) {
                                        hideStartButton();
                                        layoutTesting.setVisibility(View.VISIBLE);
                                        layout_title_upload.startAnimation(alphaAnimation);
                                        uploadNotStarted = false;
                                        txtStatusSpeedTest.setText("Upload testing...");
                                        uploadTesting = true;
                                    }
                                    uploadSpeed = uploadRate;
                                    lastSpeed = uploadRate;
                                    currentSpeed = uploadRate;
                                    DecimalFormat decimalFormat = new DecimalFormat("#.##");
                                    String total = String.valueOf(decimalFormat.format(currentSpeed));
                                    // View updates happen only while the fragment is attached. The
                                    // speed fields above are updated either way.
                                    if (isAdded()) {
                                        txtUpload.setText(total);
                                        // Pink marks upload readings; onDownloadRate uses blue for
                                        // download.
                                        textViewCurrentDbCPB.setTextColor(getContext().getResources().getColor(R.color.s_pink));
                                        updateGauge(currentSpeed);
                                    }
                                }
                            }
                        });
                    }
                };
                // Same subscription pattern as the download poller, including its error handling
                // and NullPointerException wrapping.
                Consumer<Throwable> errorConsumer = Functions.ON_ERROR_MISSING;
                Action onComplete = Functions.EMPTY_ACTION;
                Consumer<Disposable> onSubscribe = Functions.emptyConsumer();
                LambdaObserver<Long> observer = new LambdaObserver<>(consumer, errorConsumer, onComplete, onSubscribe);
                try {
                    if (scheduler instanceof TrampolineScheduler) {
                        interval.subscribe(observer);
                    } else {
                        Scheduler.Worker worker = scheduler.createWorker();
                        interval.subscribe(new cf.c_2<>(observer, worker, false, bufferSize));
                    }
                } catch (NullPointerException e) {
                    throw e;
                } catch (Throwable th) {
                    Exceptions.throwIfFatal(th);
                    AppGlobals.reportError(th);
                    NullPointerException n = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
                    n.initCause(th);
                    throw n;
                }
                // Assigned only after subscribing succeeds. onUploadComplete and onDestroy dispose
                // it only when it is non-null.
                uploadSubscription = observer;
            }

            @Override public void onTick(long millisUntilFinished) {
            }
        }.start();
    }

    /**
     * Clears the presenter's view link. Unless S is already set, it reads R inside a synchronized
     * block, checking S again there and setting R to null, so only one caller takes the set. It
     * then passes that set to e after the lock is released.
     */
    @Override public void releasePresenter() {
        BasePresenter basePresenter = presenter;
        basePresenter.view = null;
        if (!basePresenter.disposables.S) {
            ue.a disposables = basePresenter.disposables;
            if (!disposables.S) {
                OpenHashSet<Disposable> resources;
                synchronized (disposables) {
                    if (disposables.S) return;
                    resources = disposables.R;
                    disposables.R = null;
                }
                disposables.e(resources);
            }
        }
    }

    /**
     * Dispatches by view id: the start view begins a run, the network name opens the system Wi-Fi
     * settings screen and the back icon forwards to the activity's back handling.
     */
    @Override
    @OnClick({R.id.btn_start, R.id.ic_back, R.id.layout_network_name})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                startSpeedTest();
                break;
            case R.id.layout_network_name:
                Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(i);
                break;
            case R.id.ic_back:
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Mirrors onDownloadComplete, with an estimate midpoint of 8 instead of 9. It then frees the
     * run for the next start and hands a SpeedResult with ping, download and upload to the host,
     * or to onCompleteFailed when there is no host.
     */
    @Override public void onUploadComplete()  {
        if (layout_title_upload != null) {
            layout_title_upload.clearAnimation();
        }
        uploadDone = true;
        // An upload counts as failed when no tick ever set uploadTesting or when the final speed
        // is exactly 0; the estimate then replaces uploadSpeed and finalRate.
        if (!this.uploadTesting || this.uploadSpeed == 0.0) {
            // Đo thất bại: hiển thị giá trị ước lượng từ trung bình đã lưu
            float averageUpload = (float) AppPreferences.get(getActivity()).sharedPreferences.getFloat("KEY_UPLOAD_AVERAGE", 0);
            float middle, numberRandom;

            if (averageUpload == 0) {
                numberRandom = new Random().nextFloat() * 20;
                middle = 8;
            } else {
                middle = averageUpload / 2;
                numberRandom = (averageUpload - middle) * new Random().nextFloat();
            }
            numberRandom = TextBuilder.randomBetween(numberRandom, middle, 100) / 100;
            this.txtUpload.setText(String.valueOf(numberRandom));
            this.uploadSpeed = numberRandom;
            // The estimate stands in for the task's final rate, which is shown below.
            uploadTask.finalRate = numberRandom;
            //fail test
            AppPreferences.get(getActivity()).sharedPreferences.edit().putBoolean("KEY_UPLOAD_FAIL", true).apply();
        }

        // The final text is written only when layoutTxtUpload is non-null, that is, while the view
        // is still bound.
        if (layoutTxtUpload != null) {
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            txtUpload.setText(decimalFormat.format(uploadTask.round(uploadTask.finalRate, 2)));
        }

        if (uploadSubscription != null) uploadSubscription.dispose();
        // Resetting this lets the next startSpeedTest request a fresh server list.
        serverLoaded = false;

        if (presenter != null) {
            // Replaces the platform's unknown-SSID marker with the plain label "Wifi".
            if ("<unknown ssid>".equals(wifiSsid)) {
                wifiSsid = "Wifi";
            }
            new SimpleDateFormat("MMM d", Locale.ENGLISH).format(Calendar.getInstance().getTime());
            SpeedResult speedResult = new SpeedResult();
            speedResult.ping = ping;
            speedResult.download = downloadSpeed;
            speedResult.upload = uploadSpeed;
            SpeedTestHost host = presenter.host;
            if (host != null) {
                // The host must be a MainActivity. It receives the result, jitter and loss and is
                // marked done. It shows the result immediately only when readyToShowResult is
                // already set.
                MainActivity activity = (MainActivity) host;
                activity.speedResult = speedResult;
                activity.jitter = jitter;
                activity.packetLoss = packetLoss;
                System.currentTimeMillis();
                AppPreferences.get(activity).sharedPreferences.getInt("EXTRA_KEY_ADS_FULL_CLICK_GO", 0);
                activity.speedTestDone = true;
                if (activity.waitingForResult) {
                    activity.waitingForResult = false;
                }
                if (activity.readyToShowResult) {
                    activity.showSpeedResult();
                }
            } else {
                // presenter.view is this fragment after attachView, so this opens CompleteActivity
                // with the JSON result.
                presenter.view.onCompleteFailed(speedResult);
            }
            // After a completed run, with the fragment attached, the live speeds are zeroed and
            // the gauge returns to 0.
            if (isAdded()) {
                lastSpeed = 0.0;
                currentSpeed = 0.0;
                animateNeedle(0);
            }
        }
    }

    /**
     * The argument only feeds angleForSpeed for needleTargetIndex; every caller in this class
     * passes 0. The visible effect is the 1200 ms animation of the rings and needle from
     * gaugeTargetValue down to 0, which runs only while the fragment is attached.
     */
    public final void animateNeedle(int targetAngle) {
        needleTargetIndex = angleForSpeed(targetAngle);
        RotateAnimation anim = new RotateAnimation(lastNeedleIndex, needleTargetIndex, Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF , 0.5f );
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        anim.setInterpolator(interpolator);
        anim.setDuration(1200);
        if (isAdded()) {
            // Đưa kim và vòng tiến trình về 0
            ValueAnimator angleAnimator =  ValueAnimator.ofInt((int) gaugeTargetValue , 0);
            angleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override public void onAnimationUpdate(ValueAnimator animation) {

                    int currentAngle = (Integer) animation.getAnimatedValue();
                    if (circleProgressBar != null) {
                        circleProgressBar.setProgress(currentAngle);
                    }
                    if (circleShadowHideProgressBar != null) {
                        circleShadowHideProgressBar.setProgress(currentAngle);
                    }
                    if (imageViewNeedle != null) {
                        // Maps progress to degrees: progress 0 gives -11°, progress 50 gives 120°
                        // and progress 100 gives 251°.
                        imageViewNeedle.setRotation((float) ((currentAngle * 2.62) - 11));
                    }
                }
            });
            angleAnimator.setDuration(1200 );
            angleAnimator.start();
        }
        lastNeedleIndex = needleTargetIndex;

    }

    /**
     * Piecewise-linear mapping, truncated to int. 0.5 gives 15, 1 gives 30, 5 gives 60, 10 gives
     * 90, 20 gives 120, 30 gives 150, 40 gives 165, 50 gives 180, 75 gives 210 and 100 or more
     * gives 240. Negative speeds fall into the first branch and give negative values.
     */
    public final int angleForSpeed(float speed) {
        if (speed <=1) {
            return (int) (speed * 30);
        }
        if (speed <= 10) {
            return ((int) (speed * 6) + 30);
        }
        if (speed <= 30) {
            return  ((int) (((speed - 10) * 3)) + 90);
        }
        if (speed <= 50) {
            double s = (speed - 30);
            return (int) (s * 1.5) + 150;
        }
        // Checked only after the ≤50 branches; speeds between 50 and 100 fall through to the last
        // segment.
        if (speed >100)
        {
            return 240;
        }

        double d = (speed - 50);
        return (int) (d * 1.2) + 180 ;
    }

    /**
     * Ignored once downloadDone is set. The first accepted call starts the title animation and
     * status text, shows the testing overlay and sets downloadTesting; every call then stores the
     * rate and redraws the gauge.
     */
    public void onDownloadRate(double rate) {
        if (downloadDone) return;
        Log.d("DownloadChecker", "download rate is " + rate );
        if (this.downloadNotStarted) {
            layout_title_download.startAnimation(alphaAnimation);
            this.downloadNotStarted = false;
            txtStatusSpeedTest.setText("Download testing...");
            layoutTesting.setVisibility(View.VISIBLE);
            hideStartButton();
            this.downloadTesting = true;
        }

        // All three speed fields receive the same sampled rate.
        downloadSpeed = rate;
        lastSpeed = rate;
        currentSpeed = rate;
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        String total = String.valueOf(decimalFormat.format(currentSpeed));
        if(txtDownload!= null)txtDownload.setText(total);

        // Blue marks download readings on the central value.
        textViewCurrentDbCPB.setTextColor(getContext().getResources().getColor(R.color.s_blue));

        updateGauge(currentSpeed);
    }

    public final void hideStartButton() {
        if (btnStart != null) {
            btnStart.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Converts Mb/s into ring progress, with 12.5 units between neighbouring marks, so
     * GAUGE_STEPS[i] sits at progress i × 12.5. For example, 7 gives 17.5, 25 gives 4.5 × 12.5 =
     * 56.25, 60 gives 80, 100 gives 100 and anything above 100 stays 100. NaN fails every
     * comparison and gives 0; a negative speed gives negative progress.
     */
    public final void updateGauge(double speed) {
        float value = (float) speed;
        needleTargetIndex = angleForSpeed(value);

        // Mỗi đoạn giữa hai mốc trên đồng hồ ứng với 12.5 đơn vị tiến trình
        double angle;
        if (value <= 20) angle = (double) (value / 5) * 12.5;
        else if (value <= 30) angle = (double) ((value - 20) / 10 + 4) * 12.5;
        else if (value <= 50) angle = (double) ((value - 30) / 20 + 5) * 12.5;
        else if (value <= 75) angle = (double) ((value - 50) / 25 + 6) * 12.5;
        else if (value <= 100) angle = (double) ((value - 75) / 25 + 7) * 12.5;
        else if (value > 100) angle = 100;
        else angle = 0;

        gaugeTargetValue = angle;

        // The animation starts from needleAngle, the previous call's target truncated to int, not
        // from wherever an earlier animation currently is.
        int start = (int) needleAngle;
        int end = (int) gaugeTargetValue;

        ValueAnimator angleAnimator = ValueAnimator.ofInt(start, end);
        angleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                int currentAngle = (Integer) animation.getAnimatedValue();
                if (circleProgressBar != null) {
                    circleProgressBar.setProgress(currentAngle);
                }
                if (circleShadowHideProgressBar != null) {
                    circleShadowHideProgressBar.setProgress(currentAngle );
                }
                if (imageViewNeedle != null) {
                    imageViewNeedle.setRotation((float) ((currentAngle * 2.62 )-11));
                }
            }
        });
        // Each update is an 800 ms decelerating animation, while samples arrive every 100 ms.
        angleAnimator.setDuration(800);
        angleAnimator.setInterpolator(new DecelerateInterpolator() );
        angleAnimator.start();

        // Cập nhật text speed
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        String total = String.valueOf(decimalFormat.format(speed));

        // The text shows the raw speed with at most two decimals, for example "12.3 Mb/s".
        textViewCurrentDbCPB.setText(total + " Mb/s");
        for(int i=0;i<9;i++){
            if(GAUGE_STEPS[i] < speed){
                gaugeLabels[i].setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            }else{
                gaugeLabels[i].setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            }
        }

        // Stores this call's targets as the starting point for the next update.
        lastNeedleIndex = needleTargetIndex;

        needleAngle = gaugeTargetValue;
    }

    // ─── Internal helpers ─────────────────────────────────────────────────────

    public static boolean hasMobileNetwork(Context context) {
        // Devices without a mobile radio return null here, which makes the result false.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mWifi != null && mWifi.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Also sets the static onMobileNetwork. On API 29 and above, an active Wi-Fi or Ethernet
     * transport returns true and clears it, and cellular returns true and sets it. Other
     * transports fall through to the generic check without touching the flag. Below API 29 the
     * flag comes from hasMobileNetwork. A null context returns false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                if (Build.VERSION.SDK_INT >= 29) {
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                    // No active network, or no capabilities for it, returns false without updating
                    // onMobileNetwork.
                    if (networkCapabilities == null) {
                        return false;
                    }
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        Log.i("TAG", "isNetworkAvailable: TRANSPORT_WIFI");
                        onMobileNetwork = false;
                        return true;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        Log.i("TAG", "isNetworkAvailable: TRANSPORT_ETHERNET");
                        onMobileNetwork = false;
                        return true;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        onMobileNetwork = true;
                        Log.i("TAG", "isNetworkAvailable: TRANSPORT_3G_4G_5G");
                        return true;
                    }
                } else {
                    onMobileNetwork = hasMobileNetwork(context);
                }
                // Fallback for both API paths: true only when the active network info reports
                // connected.
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }
}
