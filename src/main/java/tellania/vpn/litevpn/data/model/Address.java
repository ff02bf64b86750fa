/*
 * Fields are private with getters only, so values come only from deserialization, and distance is
 * kept as the string it arrives as.
 */
package tellania.vpn.litevpn.data.model;

/** A speed test server, as the server-list API sends it. */
public class Address {
    private String url;
    private String host;
    private String name;
    private String sponsor;
    private String distance;

    public String getUrl() {
        return url;
    }

    public String getHost() {
        return host;
    }

    public String getName() {
        return name;
    }

    public String getSponsor() {
        return sponsor;
    }

    public String getDistance() {
        return distance;
    }
}
