/*
 * Callable that returns the service's connections field, read when the task runs rather than when
 * it is made.
 */
package vpn.control.ipc;

import java.util.concurrent.Callable;

/**
 * Gives how many connections the service has made.
 */
class CountTask implements Callable<Integer> {
    private final VpnControlServiceImpl impl;

    CountTask(VpnControlServiceImpl impl) {
        this.impl = impl;
    }

    @Override
    public Integer call() {
        return impl.vpnService.connections;
    }
}
