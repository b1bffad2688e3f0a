// Plain stand-in for the injected class botX.OoOo (not available anywhere): its result is ignored by the app, it does nothing here.
package botX;

import android.app.Activity;

public class OoOo {
    public static void get(Activity activity) {
    }
}
