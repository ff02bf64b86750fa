// Stand-in for an obfuscated library class that the chat head only uses as a list element type.
package g3;

public class d_2 {
}
