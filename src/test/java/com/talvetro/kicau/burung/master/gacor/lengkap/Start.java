/*
 * Starts the activity named by the app's launch intent through Robolectric's full setup. It then
 * prints the activity's title and the text of each row in its R.id.recycler list.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (mvn -q test -Dtest=Start): runs the app as its host does, opening
 * the activity that the launch intent names, and prints what its screen lists.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package's launcher entry, so this class holds no
        // reference to the activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> start =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start, launch).setup().get();

        System.out.println(activity.getTitle());
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Rows are created and bound directly through the adapter rather than by layout, so
            // rows off the screen are printed too. Each row view must be a TextView for the cast
            // to hold.
            RecyclerView.ViewHolder row = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            System.out.println("  " + ((TextView) row.itemView).getText());
        }
        // An empty list prints a note instead of nothing.
        if (adapter.getItemCount() == 0) {
            System.out.println("  (no players in the build)");
        }
    }
}
