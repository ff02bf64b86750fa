/*
 * Immutable snapshot of two byte counts, built by TrafficCounterTask from the transport.
 */
package vpn.control.ipc;

/**
 * Bytes received from and sent to the VPN server.
 */
public class TrafficCounter {
    public final long bytesRx;
    public final long bytesTx;

    public TrafficCounter(long bytesRx, long bytesTx) {
        this.bytesRx = bytesRx;
        this.bytesTx = bytesTx;
    }
}
