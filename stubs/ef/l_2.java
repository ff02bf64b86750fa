// Stand-in for RxJava 2's trampoline scheduler under its obfuscated name.
package ef;

import io.reactivex.schedulers.Schedulers;

import se.g_2;

public class l_2 extends g_2 {
    public l_2() {
        super(Schedulers.trampoline());
    }
}
