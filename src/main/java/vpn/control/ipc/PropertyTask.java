/*
 * Callable that reads one int from the service's options, using the key fixed at construction, at
 * the time it runs.
 */
package vpn.control.ipc;

import java.util.concurrent.Callable;

/**
 * Gives the int option of the last connect under the given key; 0 when it has none.
 */
class PropertyTask implements Callable<Integer> {
    private final VpnControlServiceImpl impl;
    private final String key;

    PropertyTask(VpnControlServiceImpl impl, String key) {
        this.impl = impl;
        this.key = key;
    }

    @Override
    public Integer call() {
        return impl.vpnService.options.getInt(key);
    }
}
