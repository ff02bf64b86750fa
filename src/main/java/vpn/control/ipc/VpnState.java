package vpn.control.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of the VPN connection. It travels as its ordinal, so the order of the constants is part
 * of the wire format.
 */
public enum VpnState implements Parcelable {
    IDLE,
    CONNECTING,
    CONNECTED;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<VpnState> CREATOR = new Creator<VpnState>() {
        @Override
        public VpnState createFromParcel(Parcel in) {
            return values()[in.readInt()];
        }

        @Override
        public VpnState[] newArray(int size) {
            return new VpnState[size];
        }
    };
}
