// Stand-in for RxJava 2's Exceptions under its obfuscated name: o(t) rethrows fatal errors.
package bd;

import io.reactivex.exceptions.Exceptions;

public final class c_2 {
    public static void o(Throwable t) {
        Exceptions.throwIfFatal(t);
    }
}
