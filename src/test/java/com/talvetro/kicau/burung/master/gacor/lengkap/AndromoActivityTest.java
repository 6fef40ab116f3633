/*
 * Robolectric tests of AndromoActivity's Up navigation through Child, whose parent names come from
 * a resource array. One test runs the full setup, taps Home, and checks that the started activity
 * is LauncherActivity and that the child is finishing. The other sets the parent names directly to
 * test each case of ParentChecker.isReachable.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.content.Intent;
import android.support.v7.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The base's rules that the players' Up rests on. */
@RunWith(RobolectricTestRunner.class)
public class AndromoActivityTest {

    /** A screen built as the players are: its parents come from activity_000_classes. */
    public static class Child extends AndromoActivity {
        /**
         * When set, replaces the resource array; null means read activity_000_classes.
         */
        String[] parents;

        @Override
        protected void setContentView() {
            setContentView(R.layout.audio_main);
        }

        @Override
        protected boolean isParentReachable() {
            return new ParentChecker().isReachable(this, "material");
        }

        @Override
        public String[] getParentClassNamesArray() {
            return parents != null ? parents : getResources().getStringArray(R.array.activity_000_classes);
        }
    }

    @Test
    public void upGoesToTheFirstParentClass() {
        Child child = Robolectric.setupActivity(Child.class);
        // After setup, the action bar must show the Up arrow.
        assertTrue((child.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // clickMenuItem returns true only when the activity handled the Home item.
        assertTrue(shadowOf(child).clickMenuItem(android.R.id.home));
        Intent up = shadowOf(child).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), up.getComponent().getClassName());
        assertTrue(child.isFinishing());
    }

    @Test
    public void parentIsReachableOnlyWhenTheFirstNameIsAnotherClass() {
        // get without setup only builds the activity, which is enough to read its parents field.
        Child child = Robolectric.buildActivity(Child.class).get();
        AndromoActivity.ParentChecker checker = new AndromoActivity.ParentChecker();

        child.parents = new String[] {LauncherActivity.class.getName(), Child.class.getName()};
        assertTrue(checker.isReachable(child, "material"));
        // An empty array gives no first name, so there is no parent.
        child.parents = new String[0];
        assertFalse(checker.isReachable(child, "material"));
        // A first name that is the activity's own class does not count as reachable.
        child.parents = new String[] {Child.class.getName()};
        assertFalse(checker.isReachable(child, "material"));
        // A name with no matching class is not reachable either.
        child.parents = new String[] {LauncherActivity.class.getName() + "Missing"};
        assertFalse(checker.isReachable(child, "material"));
    }
}
