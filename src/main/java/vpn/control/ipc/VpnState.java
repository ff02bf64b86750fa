/*
 * Three-step connection status that LiteVpnService moves through, readable back from a parcel by
 * CREATOR.
 */
package vpn.control.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of the VPN connection. It travels as its ordinal, so the order of the constants is part
 * of the wire format.
 */
public enum VpnState {
    IDLE,
    CONNECTING,
    CONNECTED;

    public static final Parcelable.Creator<VpnState> CREATOR = new Parcelable.Creator<VpnState>() {
        @Override
        public VpnState createFromParcel(Parcel in) {
            // Maps the written int back by ordinal; for example, 2 gives CONNECTED. A value
            // outside 0 to 2 throws ArrayIndexOutOfBoundsException.
            return values()[in.readInt()];
        }

        @Override
        public VpnState[] newArray(int size) {
            return new VpnState[size];
        }
    };
}
