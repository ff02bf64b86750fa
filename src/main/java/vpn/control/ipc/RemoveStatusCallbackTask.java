/*
 * Runnable that removes the callback from the event reporter's callbacks through
 * LiteVpnService.remove, reaching the service through impl when run.
 */
package vpn.control.ipc;

import vpn.service.LiteVpnService;

/**
 * Unregisters a callback from the event reporter.
 */
class RemoveStatusCallbackTask implements Runnable {
    private final VpnControlServiceImpl impl;
    private final VpnStatusCallback callback;

    RemoveStatusCallbackTask(VpnControlServiceImpl impl, VpnStatusCallback callback) {
        this.impl = impl;
        this.callback = callback;
    }

    @Override
    public void run() {
        LiteVpnService.remove(impl.vpnService.eventReporter.callbacks, callback);
    }
}
