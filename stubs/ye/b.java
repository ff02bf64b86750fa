// Stand-in for RxJava 2's ObjectHelper under its obfuscated name: a(value, name) checks a
// positive number.
package ye;

import io.reactivex.internal.functions.ObjectHelper;

public final class b {
    public static int a(int value, String name) {
        return ObjectHelper.verifyPositive(value, name);
    }
}
