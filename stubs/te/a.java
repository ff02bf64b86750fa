// Stand-in for RxAndroid's AndroidSchedulers under its obfuscated name: a_4 is the main-thread
// scheduler, an RxJava 2 executor scheduler posting to the main looper.
package te;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.schedulers.Schedulers;

import se.g_2;

public final class a {
    public static final g_2 a_4 = new g_2(Schedulers.from(r -> new Handler(Looper.getMainLooper()).post(r)));
}
