// Stand-in for RxJava 2's OpenHashSet under its obfuscated name: hands on to it.
package ff;

import io.reactivex.internal.util.OpenHashSet;

public class b<T> {
    public final OpenHashSet<T> set = new OpenHashSet<>();
}
