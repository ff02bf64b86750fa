/*
 * Queued on the control executor, so it runs after any connect queued before it and sees that
 * connect's result.
 */
package vpn.control.ipc;

import vpn.callback.OptionalCallback;

/**
 * Starts a session under the given name on the open connection, reporting to the callback.
 */
class StartSessionTask implements Runnable {
    private final VpnControlServiceImpl impl;
    private final String name;
    private final OptionalCallback callback;

    StartSessionTask(VpnControlServiceImpl impl, String name, OptionalCallback callback, VpnCommandCallback commandCallback) {
        this.impl = impl;
        this.name = name;
        this.callback = callback;
    }

    @Override
    public void run() {
        // If the connect failed or was never made, the service sends "not connected" to the
        // callback and changes nothing else.
        impl.vpnService.startSession(name, callback);
    }
}
