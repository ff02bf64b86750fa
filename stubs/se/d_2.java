// Stand-in for RxJava 2's Observable under its obfuscated name: hands on to io.reactivex.Observable.
package se;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.concurrent.TimeUnit;

public class d_2<T> {
    public final Observable<T> o;

    public d_2(Observable<T> o) {
        this.o = o;
    }

    /** An interval: 0, 1, 2, ... one each period. */
    public static d_2<Long> a(long period, TimeUnit unit) {
        return new d_2<>(Observable.interval(period, unit));
    }

    /** Subscribes the observer. */
    public void b(Observer<? super T> observer) {
        o.subscribe(observer);
    }
}
