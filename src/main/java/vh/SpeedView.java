/*
 * Callback interface for each stage of a test: server loading, ping with jitter and loss,
 * download, upload, and failures.
 */
package vh;

import java.util.List;

import qh.SpeedResult;
import tellania.vpn.litevpn.data.model.Address;

/** The speed test screen, as its presenter and tasks report to it (on the main thread). */
public interface SpeedView {
    void onServersLoaded(List<Address> list);

    void onApiLoadFailed();

    void onPingResult(double ping, double jitter, double loss);

    void onDownloadComplete();

    void onUploadComplete();

    void onTestError();

    void onCompleteFailed(SpeedResult speedResult);
}
