// Stand-in for RxJava 2's LambdaObserver under its obfuscated name: hands on to it, and is also
// a disposable (b() disposes).
package af;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.observers.LambdaObserver;

public class b<T> implements Observer<T>, ue.b {
    final LambdaObserver<T> observer;

    public b(we.b onNext, we.b onError, we.a onComplete, we.b onSubscribe) {
        observer = new LambdaObserver<>(onNext::a, onError::a, onComplete::run, onSubscribe::a);
    }

    @Override public void onSubscribe(Disposable d) {
        observer.onSubscribe(d);
    }

    @Override public void onNext(T t) {
        observer.onNext(t);
    }

    @Override public void onError(Throwable e) {
        observer.onError(e);
    }

    @Override public void onComplete() {
        observer.onComplete();
    }

    @Override public void b() {
        observer.dispose();
    }
}
