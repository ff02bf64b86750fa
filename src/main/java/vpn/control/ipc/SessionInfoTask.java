/*
 * Reads the current session on the control executor, which is the thread that writes it, so the
 * answer reflects every task queued before it.
 */
package vpn.control.ipc;

import java.util.concurrent.Callable;

import vpn.session.SessionInfo;

/**
 * Gives the running session, or null when not connected.
 */
class SessionInfoTask implements Callable<SessionInfo> {
    private final VpnControlServiceImpl impl;

    SessionInfoTask(VpnControlServiceImpl impl) {
        this.impl = impl;
    }

    @Override
    public SessionInfo call() {
        return impl.vpnService.sessionInfo;
    }
}
