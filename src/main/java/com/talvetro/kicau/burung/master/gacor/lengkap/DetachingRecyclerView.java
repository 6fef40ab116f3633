package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that releases its adapter when the view itself
 * is detached from the window.
 */

public class DetachingRecyclerView extends RecyclerView {


    /**
     * Each constructor only forwards to the matching RecyclerView constructor, so the view
     * inflates from layout XML like a plain RecyclerView.
     */
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing true drops the views already bound. The adapter must be set again if this view
        // is reattached.
        swapAdapter(null, true);
    }
}
