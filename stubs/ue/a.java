// Stand-in for RxJava 2's CompositeDisposable under its obfuscated name (RxJava keeps these
// members package-private): S tells it is disposed, R holds its disposables, e(set) disposes a set.
package ue;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.util.OpenHashSet;

public class a {
    public volatile boolean S;
    public OpenHashSet<Disposable> R;

    public void e(OpenHashSet<Disposable> set) {
        if (set == null) return;
        for (Object o : set.keys()) {
            // A dispose that throws ends the loop here; RxJava disposes the rest, then rethrows.
            if (o instanceof Disposable) ((Disposable) o).dispose();
        }
    }
}
