/*
 * Parcelable wrapper for a ConnectRequest. The request is flattened to two strings, server then
 * location, and rebuilt from them in the same order.
 */
package vpn.config;

import android.os.Parcel;
import android.os.Parcelable;

import vpn.session.ConnectRequest;

/**
 * What the service starts with: the connection to open.
 */
public class StartParams implements Parcelable {
    public final ConnectRequest request;

    public StartParams(ConnectRequest request) {
        this.request = request;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in createFromParcel; swapping either side
        // exchanges server and location.
        dest.writeString(request.server);
        dest.writeString(request.location);
    }

    public static final Creator<StartParams> CREATOR = new Creator<StartParams>() {
        @Override
        public StartParams createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first string read becomes the server
            // and the second the location.
            return new StartParams(new ConnectRequest(in.readString(), in.readString()));
        }

        @Override
        public StartParams[] newArray(int size) {
            return new StartParams[size];
        }
    };
}
