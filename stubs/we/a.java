// Stand-in for RxJava 2's Action under its obfuscated name.
package we;

public interface a {
    void run() throws Exception;
}
