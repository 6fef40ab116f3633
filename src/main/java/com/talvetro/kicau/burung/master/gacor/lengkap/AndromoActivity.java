package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * The base of the app's screens: it sets the content view, puts the layout's toolbar up as the
 * action bar, and sends Up to the parent class that getParentClassNamesArray() names.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Tells whether an activity's parent screen can be reached: its first parent class name is a
     * class of this app other than the activity's own. The style tag is not used.
     */
    public static class ParentChecker {

        public boolean isReachable(AndromoActivity activity, String uiStyle) {
            String[] names = activity.getParentClassNamesArray();
            if (names.length == 0 || names[0].equals(activity.getClass().getName())) {
                return false;
            }
            try {
                Class.forName(names[0]);
                return true;
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
    }

    /** Sets this screen's layout; onCreate calls it before the toolbar is looked up. */
    protected abstract void setContentView();

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isParentReachable() {
        return false;
    }

    /** The class names of this screen's parents; Up goes to the first. */
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected String getActivityTitleForAnalytics() {
        return null;
    }

    protected String getActivityTypeForAnalytics() {
        return null;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /** Colours taken from the toolbar; -1 means none. Nothing calls it here. */
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
    }

    /** A later chance to load the screen's ad. Nothing calls it here. */
    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (isToolbarEnabled() && toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    /** Ends a subclass's onCreateOptionsMenu; true shows the menu. The flag is not used. */
    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean flag) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            Intent up = new Intent().setClassName(this, getParentClassNamesArray()[0]);
            startActivity(up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
