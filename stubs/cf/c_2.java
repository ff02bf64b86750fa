// Stand-in for RxJava 2's observeOn observer under its obfuscated name (RxJava keeps the class
// package-private): delivers each signal to the downstream observer on the worker (RxJava's
// worker keeps their order).
package cf;

import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class c_2<T> implements Observer<T> {
    final Observer<? super T> downstream;
    final Scheduler.Worker worker;

    /**
     * delayError and bufferSize are ignored here, and each signal is scheduled at once; RxJava's
     * observer queues items in a buffer of that size and uses delayError to decide whether an
     * error may overtake queued items.
     */
    public c_2(Observer<? super T> downstream, Scheduler.Worker worker, boolean delayError, int bufferSize) {
        this.downstream = downstream;
        this.worker = worker;
    }

    @Override public void onSubscribe(Disposable d) {
        downstream.onSubscribe(new CompositeDisposable(d, worker));
    }

    @Override public void onNext(final T t) {
        worker.schedule(new Runnable() {
            @Override public void run() {
                downstream.onNext(t);
            }
        });
    }

    @Override public void onError(final Throwable e) {
        worker.schedule(new Runnable() {
            @Override public void run() {
                downstream.onError(e);
            }
        });
    }

    @Override public void onComplete() {
        worker.schedule(new Runnable() {
            @Override public void run() {
                downstream.onComplete();
            }
        });
    }
}
