/*
 * Closes the connection before asking the service to stop itself, so the transport is shut while
 * the service still runs.
 */
package vpn.control.ipc;

import vpn.service.LiteVpnService;

/**
 * Closes the connection and stops the VPN service.
 */
class StopTask implements Runnable {
    private final LiteVpnService vpnService;

    StopTask(LiteVpnService vpnService) {
        this.vpnService = vpnService;
    }

    @Override
    public void run() {
        vpnService.disconnect();
        vpnService.stopSelf();
    }
}
