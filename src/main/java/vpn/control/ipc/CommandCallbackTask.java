/*
 * Runnable that, when given a callback, wraps it in impl's CallbackAdapter and completes it; a
 * null callback is skipped.
 */
package vpn.control.ipc;

/**
 * Completes the callback once every task queued before it has run.
 */
class CommandCallbackTask implements Runnable {
    private final VpnControlServiceImpl impl;
    private final VpnCommandCallback callback;

    CommandCallbackTask(VpnControlServiceImpl impl, VpnCommandCallback callback) {
        this.impl = impl;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback != null) {
            impl.new CallbackAdapter(callback).complete();
        }
    }
}
