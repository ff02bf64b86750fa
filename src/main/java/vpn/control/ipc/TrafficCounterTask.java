/*
 * Snapshots the last transport's byte counts on the control executor.
 */
package vpn.control.ipc;

import java.util.concurrent.Callable;

import vpn.transport.VpnTransport;

/**
 * Gives the bytes the last connection received and sent.
 */
class TrafficCounterTask implements Callable<TrafficCounter> {
    private final VpnControlServiceImpl impl;

    TrafficCounterTask(VpnControlServiceImpl impl) {
        this.impl = impl;
    }

    @Override
    public TrafficCounter call() {
        VpnTransport transport = impl.vpnService.transport;
        // Disconnect keeps the transport, so its counts stay readable afterwards. Before the first
        // connect, or after cleanup, this gives 0 and 0.
        return transport != null ? new TrafficCounter(transport.bytesRx, transport.bytesTx) : new TrafficCounter(0, 0);
    }
}
