/*
 * Runnable that holds the service itself and calls its cleanup only when the task is run.
 */
package vpn.control.ipc;

import vpn.service.LiteVpnService;

/**
 * Closes the connection and forgets its server and byte counts.
 */
class CleanupTask implements Runnable {
    private final LiteVpnService vpnService;

    CleanupTask(LiteVpnService vpnService) {
        this.vpnService = vpnService;
    }

    @Override
    public void run() {
        vpnService.cleanup();
    }
}
