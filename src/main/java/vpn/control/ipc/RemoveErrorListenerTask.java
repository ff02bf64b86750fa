/*
 * Runnable that removes the callback from the service's errorListeners through
 * LiteVpnService.remove, reaching the service through impl when run.
 */
package vpn.control.ipc;

import vpn.service.LiteVpnService;

/**
 * Unregisters a listener of connection errors.
 */
class RemoveErrorListenerTask implements Runnable {
    private final VpnControlServiceImpl impl;
    private final VpnErrorCallback callback;

    RemoveErrorListenerTask(VpnControlServiceImpl impl, VpnErrorCallback callback) {
        this.impl = impl;
        this.callback = callback;
    }

    @Override
    public void run() {
        LiteVpnService.remove(impl.vpnService.errorListeners, callback);
    }
}
