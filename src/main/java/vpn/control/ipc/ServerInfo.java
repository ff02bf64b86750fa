/*
 * Parcelable pair of server and location strings, written and read back in that order. Parcel's
 * writeString and readString carry null, so the not-connected state survives the transfer.
 */
package vpn.control.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The VPN server in use: its "host:port" and location, both null while not connected.
 */
public class ServerInfo implements Parcelable {
    public final String server;
    public final String location;

    public ServerInfo(String server, String location) {
        this.server = server;
        this.location = location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(server);
        dest.writeString(location);
    }

    public static final Creator<ServerInfo> CREATOR = new Creator<ServerInfo>() {
        @Override
        public ServerInfo createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the first string read becomes server and
            // the second location.
            return new ServerInfo(in.readString(), in.readString());
        }

        @Override
        public ServerInfo[] newArray(int size) {
            return new ServerInfo[size];
        }
    };
}
