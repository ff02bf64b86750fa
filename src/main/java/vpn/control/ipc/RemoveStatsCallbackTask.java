/*
 * Runnable that removes the callback from the service's statsCallbacks through
 * LiteVpnService.remove, reaching the service through impl when run.
 */
package vpn.control.ipc;

import vpn.service.LiteVpnService;

/**
 * Unregisters a callback for the traffic counts.
 */
class RemoveStatsCallbackTask implements Runnable {
    private final VpnControlServiceImpl impl;
    private final VpnStatsCallback callback;

    RemoveStatsCallbackTask(VpnControlServiceImpl impl, VpnStatsCallback callback) {
        this.impl = impl;
        this.callback = callback;
    }

    @Override
    public void run() {
        LiteVpnService.remove(impl.vpnService.statsCallbacks, callback);
    }
}
