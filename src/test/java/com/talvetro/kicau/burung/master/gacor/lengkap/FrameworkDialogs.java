package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Leaves an activity's managed dialogs to the framework's own code, as on a device: onPrepareDialog
 * before every show, and the dialogs saved and shown again when the activity is recreated.
 * Robolectric's activity shadow keeps them to itself, prepares each only once and restores none.
 * src/test/resources/robolectric.properties installs it for every test.
 */
@Implements(Activity.class)
public class FrameworkDialogs extends ShadowActivity {

    @ForType(Activity.class)
    interface Framework {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }

    private Framework framework() {
        return reflector(Framework.class, realActivity);
    }

    @Implementation
    @Override
    protected void showDialog(int id) {
        framework().showDialog(id, null);
    }

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        return framework().showDialog(id, args);
    }

    @Implementation
    @Override
    protected void dismissDialog(int id) {
        framework().dismissDialog(id);
    }

    @Implementation
    @Override
    protected void removeDialog(int id) {
        framework().removeDialog(id);
    }
}
