// Stand-in for RxJava 2's CompositeDisposable under its obfuscated name: S tells it is disposed,
// R holds its disposables, e(set) disposes a set.
package ue;

public class a {
    public volatile boolean S;
    public ff.b<b> R;

    public void e(ff.b<b> set) {
        if (set == null) return;
        for (Object o : set.set.keys()) {
            if (o instanceof b) ((b) o).b();
        }
    }
}
