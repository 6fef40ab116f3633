package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest {

    /**
     * Its comment's example: grid width 600 and request 3 at a width of 1,000 give 5 columns, on
     * each attach.
     */
    @Test
    @Config(qualifiers = "w1000dp-h800dp-mdpi")
    public void gridPicksTheSpanCountClosestToTheGridWidth() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView recycler = new DetachingRecyclerView(activity);
        ColumnGridLayoutManager layoutManager = new ColumnGridLayoutManager(activity, 3);
        recycler.setLayoutManager(layoutManager);
        activity.setContentView(recycler);
        recycler.measure(1000 | 0x40000000, 800 | 0x40000000);
        recycler.layout(0, 0, 1000, 800);
        recycler.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(1000, recycler.getWidth());
        assertEquals(5, layoutManager.getSpanCount());

        // Attached again, it starts from the request, not from the count it chose.
        activity.setContentView(new View(activity));
        activity.setContentView(recycler);
        assertEquals(5, layoutManager.getSpanCount());
    }
}
