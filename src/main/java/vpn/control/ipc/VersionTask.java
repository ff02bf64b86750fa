/*
 * Looks up the package's own versionName through the platform package manager.
 */
package vpn.control.ipc;

import java.util.concurrent.Callable;

/**
 * Gives the app's version name.
 */
class VersionTask implements Callable<String> {
    private final VpnControlServiceImpl impl;

    VersionTask(VpnControlServiceImpl impl) {
        this.impl = impl;
    }

    @Override
    public String call() throws Exception {
        return impl.vpnService.getPackageManager()
                .getPackageInfo(impl.vpnService.getPackageName(), 0).versionName;
    }
}
