/*
 * Parcelable record of the session, sent back to clients by SessionInfoTask and rebuilt by
 * startSession with a new name.
 */
package vpn.session;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The running session: its name and the server and location it is connected to.
 */
public class SessionInfo implements Parcelable {
    public final String name;
    public final String server;
    public final String location;

    public SessionInfo(String name, String server, String location) {
        this.name = name;
        this.server = server;
        this.location = location;
    }

    @Override
    public int describeContents() {
        // 0, since no file descriptors are inside.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, name, server, location, must match the reads in createFromParcel.
        dest.writeString(name);
        dest.writeString(server);
        dest.writeString(location);
    }

    public static final Creator<SessionInfo> CREATOR = new Creator<SessionInfo>() {
        @Override
        public SessionInfo createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the three readString calls fill name,
            // server and location in the order they were written.
            return new SessionInfo(in.readString(), in.readString(), in.readString());
        }

        @Override
        public SessionInfo[] newArray(int size) {
            return new SessionInfo[size];
        }
    };
}
