// Stand-in for RxJava 2's Scheduler under its obfuscated name: hands on to io.reactivex.Scheduler.
package se;

import io.reactivex.Scheduler;

public class g_2 {
    public final Scheduler s;

    public g_2(Scheduler s) {
        this.s = s;
    }

    /** Makes a worker. */
    public b a() {
        return new b(s.createWorker());
    }

    /** RxJava 2's Scheduler.Worker. */
    public static class b {
        public final Scheduler.Worker w;

        b(Scheduler.Worker w) {
            this.w = w;
        }
    }
}
