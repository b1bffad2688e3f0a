/*
 * Builds one themed inflater and inflates seven binding classes with it, asserting one field from
 * each. Any failure while a binding looks up or casts its views during inflate makes the single
 * test fail.
 */
package com.obvibex.app.databinding;

import static org.junit.Assert.assertNotNull;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.obvibex.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each binding class finds in its layout every view it binds, with the type it casts to. */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
    @Test
    public void eachBindingInflatesItsLayout() {
        // AppTheme wraps the application context so that theme attributes used by the layouts can
        // resolve while inflating. The same inflater serves every binding below.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        assertNotNull(ActivityAboutUsBinding.inflate(inflater).text);
        assertNotNull(ActivityBoostBinding.inflate(inflater).topAppBar);
        assertNotNull(ActivityBypassListBinding.inflate(inflater).tvBypassApps);
        assertNotNull(ActivityCheckServersBinding.inflate(inflater).checkServerText);
        assertNotNull(ActivityConnectedBinding.inflate(inflater).topAppBar);
        assertNotNull(ActivityMainBinding.inflate(inflater).Navigate);
        assertNotNull(ActivityServerlistBinding.inflate(inflater).swipeServer);
    }
}
