/*
 * Runs a connect with no session name, no options and an empty callback, so only the service's
 * state and error listeners learn the result.
 */
package vpn.control.ipc;

import vpn.callback.OptionalCallback;
import vpn.config.StartParams;

/**
 * Starts the VPN with the given parameters: connects to their server, the caller waiting until
 * it is done. Listeners hear the outcome.
 */
class StartTask implements Runnable {
    private final VpnControlServiceImpl impl;
    private final StartParams startParams;

    StartTask(VpnControlServiceImpl impl, StartParams startParams) {
        this.impl = impl;
        this.startParams = startParams;
    }

    @Override
    public void run() {
        // A null startParams gives a null request, which the service rejects with an error before
        // touching the current connection.
        impl.vpnService.connect(null, startParams != null ? startParams.request : null, null, OptionalCallback.EMPTY);
    }
}
