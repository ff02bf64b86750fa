/*
 * Runnable that holds the service itself and calls its disconnect only when the task is run.
 */
package vpn.control.ipc;

import vpn.service.LiteVpnService;

/**
 * Closes the connection; the state returns to IDLE.
 */
class DisconnectTask implements Runnable {
    private final LiteVpnService vpnService;

    DisconnectTask(LiteVpnService vpnService) {
        this.vpnService = vpnService;
    }

    @Override
    public void run() {
        vpnService.disconnect();
    }
}
