/*
 * Parcelable pair naming the server and location that LiteVpnService.connect dials and records.
 */
package vpn.session;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A request to connect: the VPN server as "host:port" and the location it stands for.
 */
public class ConnectRequest implements Parcelable {
    public final String server;
    public final String location;

    public ConnectRequest(String server, String location) {
        this.server = server;
        this.location = location;
    }

    @Override
    public int describeContents() {
        // 0, since the object carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, server then location, must match the read order in createFromParcel.
        dest.writeString(server);
        dest.writeString(location);
    }

    public static final Creator<ConnectRequest> CREATOR = new Creator<ConnectRequest>() {
        @Override
        public ConnectRequest createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString becomes server and
            // the second location, mirroring writeToParcel.
            return new ConnectRequest(in.readString(), in.readString());
        }

        @Override
        public ConnectRequest[] newArray(int size) {
            return new ConnectRequest[size];
        }
    };
}
