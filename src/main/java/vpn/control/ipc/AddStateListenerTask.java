/*
 * Runnable that adds the callback to the service's stateListeners through LiteVpnService.add,
 * reaching the service through impl only when run.
 */
package vpn.control.ipc;

import vpn.service.LiteVpnService;

/**
 * Registers a listener of the VPN state.
 */
class AddStateListenerTask implements Runnable {
    private final VpnControlServiceImpl impl;
    private final VpnStateCallback callback;

    AddStateListenerTask(VpnControlServiceImpl impl, VpnStateCallback callback) {
        this.impl = impl;
        this.callback = callback;
    }

    @Override
    public void run() {
        LiteVpnService.add(impl.vpnService.stateListeners, callback);
    }
}
