/*
 * Callable that calls the service's duration method when it runs and returns the result boxed as a
 * Long.
 */
package vpn.control.ipc;

import java.util.concurrent.Callable;

/**
 * Gives how long the connection has been up, in milliseconds; 0 when not connected.
 */
class DurationTask implements Callable<Long> {
    private final VpnControlServiceImpl impl;

    DurationTask(VpnControlServiceImpl impl) {
        this.impl = impl;
    }

    @Override
    public Long call() {
        return impl.vpnService.duration();
    }
}
