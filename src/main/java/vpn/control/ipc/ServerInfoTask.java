/*
 * Reads the service's last server on the control executor and never returns null: before any
 * connect, or after cleanup, it returns an empty ServerInfo.
 */
package vpn.control.ipc;

import java.util.concurrent.Callable;

/**
 * Gives the server of the last connection; its fields are null when there is none.
 */
class ServerInfoTask implements Callable<ServerInfo> {
    private final VpnControlServiceImpl impl;

    ServerInfoTask(VpnControlServiceImpl impl) {
        this.impl = impl;
    }

    @Override
    public ServerInfo call() {
        ServerInfo serverInfo = impl.vpnService.serverInfo;
        return serverInfo != null ? serverInfo : new ServerInfo(null, null);
    }
}
