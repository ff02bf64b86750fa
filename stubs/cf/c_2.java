// Stand-in for RxJava 2's observeOn observer under its obfuscated name: delivers each signal to
// the downstream observer on the worker (RxJava's worker keeps their order).
package cf;

import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import se.g_2;

public class c_2<T> implements Observer<T> {
    final Observer<? super T> downstream;
    final Scheduler.Worker worker;

    public c_2(Observer<? super T> downstream, g_2.b worker, boolean delayError, int bufferSize) {
        this.downstream = downstream;
        this.worker = worker.w;
    }

    @Override public void onSubscribe(Disposable d) {
        downstream.onSubscribe(new CompositeDisposable(d, worker));
    }

    @Override public void onNext(T t) {
        worker.schedule(() -> downstream.onNext(t));
    }

    @Override public void onError(Throwable e) {
        worker.schedule(() -> downstream.onError(e));
    }

    @Override public void onComplete() {
        worker.schedule(downstream::onComplete);
    }
}
