/*
 * Runnable that removes the callback from the service's stateListeners through
 * LiteVpnService.remove, reaching the service through impl when run.
 */
package vpn.control.ipc;

import vpn.service.LiteVpnService;

/**
 * Unregisters a listener of the VPN state.
 */
class RemoveStateListenerTask implements Runnable {
    private final VpnControlServiceImpl impl;
    private final VpnStateCallback callback;

    RemoveStateListenerTask(VpnControlServiceImpl impl, VpnStateCallback callback) {
        this.impl = impl;
        this.callback = callback;
    }

    @Override
    public void run() {
        LiteVpnService.remove(impl.vpnService.stateListeners, callback);
    }
}
