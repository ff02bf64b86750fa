/*
 * Retrofit interface with a single GET, resolved against the client's base URL, that returns the
 * server list.
 */
package ph;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import tellania.vpn.litevpn.data.model.Address;

/** The speed test's server-list API. */
public interface SpeedTestApi {
    @GET("servers?engine=js")
    Call<List<Address>> getServers();
}
