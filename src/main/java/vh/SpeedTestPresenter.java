/*
 * Presenter that holds its host activity and the server list, which ServersCallback fills and
 * passes to the view.
 */
package vh;

import java.util.List;

import ih.BasePresenter;
import tellania.vpn.litevpn.data.model.Address;
import uh.SpeedTestHost;

/** The speed test screen's presenter: its view, host, and the servers loaded. */
public class SpeedTestPresenter extends BasePresenter<SpeedView> {
    public SpeedTestHost host;
    public List<Address> servers;
}
