/*
 * Runnable that adds the callback to the service's statsCallbacks through LiteVpnService.add,
 * reaching the service through impl only when it runs.
 */
package vpn.control.ipc;

import vpn.service.LiteVpnService;

/**
 * Registers a callback for the traffic counts.
 */
class AddStatsCallbackTask implements Runnable {
    private final VpnControlServiceImpl impl;
    private final VpnStatsCallback callback;

    AddStatsCallbackTask(VpnControlServiceImpl impl, VpnStatsCallback callback) {
        this.impl = impl;
        this.callback = callback;
    }

    @Override
    public void run() {
        LiteVpnService.add(impl.vpnService.statsCallbacks, callback);
    }
}
