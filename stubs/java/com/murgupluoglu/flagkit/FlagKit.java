// Plain stand-in for FlagKit's FlagKit object (the library is not served here): finds the app's own "flag_<code>" drawable.
package com.murgupluoglu.flagkit;

import android.content.Context;

import java.util.Locale;

public final class FlagKit {
    public static final FlagKit INSTANCE = new FlagKit();

    private FlagKit() {
    }

    /** Resource id of drawable "flag_" + lower-case code, or 0 when there is none or the code is null. */
    public int getResId(Context context, String countryCode) {
        if (countryCode == null) return 0;
        return context.getResources().getIdentifier("flag_" + countryCode.toLowerCase(Locale.ROOT), "drawable", context.getPackageName());
    }
}
