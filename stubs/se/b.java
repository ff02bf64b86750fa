// Stand-in for RxJava 2's Flowable under its obfuscated name: a is the default buffer size.
package se;

import io.reactivex.Flowable;

public final class b {
    public static final int a = Flowable.bufferSize();
}
