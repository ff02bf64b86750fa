// Stand-in for androidx.core's ContextCompat under its obfuscated name: b(context, id) looks up
// a colour through it.
package h0;

import android.content.Context;

import androidx.core.content.ContextCompat;

public final class a {
    public static int b(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}
