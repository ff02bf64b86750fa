package ph;

import java.util.List;

import retrofit2.http.GET;
import tellania.vpn.litevpn.data.model.Address;
import zg.d_2;

/** The speed test's server-list API. */
public interface SpeedTestApi {
    @GET("servers?engine=js")
    d_2<List<Address>> getServers();
}
