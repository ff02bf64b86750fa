/*
 * Rx consumer driven by a timer stream. It ignores the tick value and reads the fragment's
 * download task rate on each tick.
 */
package vh;

import io.reactivex.functions.Consumer;
import tellania.vpn.litevpn.features.main.fragment.speed.SpeedFragmentUpdate;

/** On each poll tick, gives the fragment the current download rate, on the main thread. */
public class DownloadRateConsumer implements Consumer<Long> {
    private final SpeedFragmentUpdate fragment;

    public DownloadRateConsumer(SpeedFragmentUpdate fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Long tick) {
        // Once the fragment is detached it has no activity to post to, so the tick is dropped.
        if (fragment.getActivity() == null) return;
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.onDownloadRate(fragment.downloadTask.rate());
            }
        });
    }
}
