// Stand-in for the Pgyer crash-report SDK (not served by any registry): only the member this app
// calls. It reports nothing; JalnolixApp's own handler writes the crash log.
package com.pgyersdk.crash;

import android.content.Context;

public class PgyCrashManager {

    private PgyCrashManager() {
    }

    /** The real SDK hooks its crash reporter here; the stand-in has nothing to hook. */
    public static void register(Context context) {
    }
}
