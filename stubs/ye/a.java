// Stand-in for RxJava 2's Functions under its obfuscated name: b the empty action, c the empty
// consumer, d the missing-error consumer; each hands on to RxJava's own.
package ye;

import io.reactivex.internal.functions.Functions;

public final class a {
    public static final we.a b = Functions.EMPTY_ACTION::run;
    public static final we.b c = Functions.emptyConsumer()::accept;
    public static final we.b d = t -> Functions.ON_ERROR_MISSING.accept((Throwable) t);
}
