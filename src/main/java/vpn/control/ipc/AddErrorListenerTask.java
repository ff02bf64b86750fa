/*
 * Runnable that adds the callback to the service's errorListeners through LiteVpnService.add,
 * reaching the service through impl only when it runs.
 */
package vpn.control.ipc;

import vpn.service.LiteVpnService;

/**
 * Registers a listener of connection errors.
 */
class AddErrorListenerTask implements Runnable {
    private final VpnControlServiceImpl impl;
    private final VpnErrorCallback callback;

    AddErrorListenerTask(VpnControlServiceImpl impl, VpnErrorCallback callback) {
        this.impl = impl;
        this.callback = callback;
    }

    @Override
    public void run() {
        LiteVpnService.add(impl.vpnService.errorListeners, callback);
    }
}
