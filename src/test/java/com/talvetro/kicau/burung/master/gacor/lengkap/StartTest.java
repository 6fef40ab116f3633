/*
 * Checks the launcher against the package's declared activities. Every activity other than
 * LauncherActivity, taken from the PackageManager, must match the launcher RecyclerView's adapter
 * row by row and in the same order, by count, by title and by the activity each row's click
 * starts.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The launch intent opens the launcher, which lists every other activity that the package
     * declares, each by its <X>_activity_title string, and a tap starts that activity.
     */
    @Test
    public void launcherListsThePlayersAndOpensTheTappedOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        List<String> players = new ArrayList<String>();
        // Without GET_ACTIVITIES the returned PackageInfo has no activities array; the order kept
        // here is the order in which the adapter's positions are compared.
        for (ActivityInfo info : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (!info.name.equals(LauncherActivity.class.getName())) {
                players.add(info.name);
            }
        }
        assertTrue(players.contains(Audioplayer_1582184191_a180e1ce6f.class.getName()));

        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so the recycler and its
        // adapter exist before they are read.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        RecyclerView recycler = (RecyclerView) launcher.findViewById(R.id.recycler);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        assertEquals(players.size(), adapter.getItemCount());
        for (int i = 0; i < players.size(); i++) {
            String name = players.get(i);
            // For Audioplayer_1582184191_a180e1ce6f the lookup is the string named
            // Audioplayer_1582184191_a180e1ce6f_activity_title; a missing one gives id 0, and
            // getString then throws.
            int title = app.getResources().getIdentifier(
                    name.substring(name.lastIndexOf('.') + 1) + "_activity_title", "string", app.getPackageName());
            RecyclerView.ViewHolder row = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            assertEquals(app.getString(title), ((TextView) row.itemView).getText().toString());

            row.itemView.performClick();
            // getNextStartedActivity takes the intent off the shadow's queue, so each pass sees
            // only the start caused by its own click.
            assertEquals(name, shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
