/*
 * Runnable that adds the callback to the event reporter's callbacks through LiteVpnService.add,
 * resolving the service through impl only when run.
 */
package vpn.control.ipc;

import vpn.service.LiteVpnService;

/**
 * Registers a callback with the event reporter.
 */
class AddStatusCallbackTask implements Runnable {
    private final VpnControlServiceImpl impl;
    private final VpnStatusCallback callback;

    AddStatusCallbackTask(VpnControlServiceImpl impl, VpnStatusCallback callback) {
        this.impl = impl;
        this.callback = callback;
    }

    @Override
    public void run() {
        LiteVpnService.add(impl.vpnService.eventReporter.callbacks, callback);
    }
}
