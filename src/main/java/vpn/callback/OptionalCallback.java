/*
 * Two-method result listener. EMPTY ignores both outcomes, so code holding it can report results
 * without null checks.
 */
package vpn.callback;

/**
 * Outcome of a command run by the VPN service: exactly one of complete or error is called.
 */
public interface OptionalCallback {
    /** A callback that does nothing, for callers that passed none. */
    OptionalCallback EMPTY = new OptionalCallback() {
        @Override
        public void complete() {
        }

        @Override
        public void error(String message) {
        }
    };

    void complete();

    void error(String message);
}
