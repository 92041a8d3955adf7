// Stand-in for the obfuscated entry point of the crash-reporting SDK, which can't be had here:
// starting it with its kits does nothing.
package a.a.a.a;

import android.content.Context;

public final class e {
    private e() {
    }

    public static void a(Context context, Object... kits) {
    }
}
