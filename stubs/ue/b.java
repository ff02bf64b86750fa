// Stand-in for RxJava 2's Disposable under its obfuscated name: b() disposes.
package ue;

public interface b {
    void b();
}
