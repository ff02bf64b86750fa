// Stand-in for an obfuscated library class: the language pickers' base activity. A plain Activity
// is all that its subclasses use of it.
package i;

import android.app.Activity;

public class i_2 extends Activity {
}
