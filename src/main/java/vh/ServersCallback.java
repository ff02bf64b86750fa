/*
 * Retrofit callback for the server list. A successful response with a body adds the servers to the
 * presenter's list and passes that list to the view. An error status, a null body or a network
 * failure tells the view the load failed.
 */
package vh;

import java.util.List;

import gf.AppGlobals;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import tellania.vpn.litevpn.data.model.Address;

/** Takes the server list: hands it to the presenter's view, or reports onApiLoadFailed. */
public class ServersCallback implements Callback<List<Address>> {
    private final SpeedTestPresenter presenter;

    public ServersCallback(SpeedTestPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResponse(Call<List<Address>> call, Response<List<Address>> response) {
        // If the view was detached before the reply arrived, nothing is delivered.
        if (presenter.view == null) return;
        if (response.isSuccessful() && response.body() != null) {
            // Appends to the existing list rather than replacing it.
            presenter.servers.addAll(response.body());
            presenter.view.onServersLoaded(presenter.servers);
        } else {
            presenter.view.onApiLoadFailed();
        }
    }

    @Override
    public void onFailure(Call<List<Address>> call, Throwable t) {
        // The error is reported even when no view is attached.
        AppGlobals.reportError(t);
        if (presenter.view != null) presenter.view.onApiLoadFailed();
    }
}
