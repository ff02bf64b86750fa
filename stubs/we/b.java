// Stand-in for RxJava 2's Consumer under its obfuscated name: a(value) accepts a value.
package we;

public interface b {
    void a(Object value) throws Exception;
}
