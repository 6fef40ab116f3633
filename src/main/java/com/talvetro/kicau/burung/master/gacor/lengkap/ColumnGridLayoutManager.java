/*
 * A GridLayoutManager that, once attached, picks a column count so each cell's width comes as
 * close as possible to a preferred width, namely ThemeUtils' grid width divided by the requested
 * count. If the RecyclerView has no width yet, a one-shot global layout listener repeats the
 * calculation after layout. The view is held weakly and cleared on detach.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager
        extends GridLayoutManager {
    /**
     * A weak reference, so the layout manager does not keep a detached RecyclerView alive.
     */
    protected WeakReference<RecyclerView> recyclerViewRef =
            new WeakReference<RecyclerView>(null);
    /**
     * Mirrors the last value given to setSpanCount. The layout listener starts from it; an attach
     * starts again from the count given to the constructor.
     */
    protected int spanCount;
    /**
     * The constructor's count stays the starting point for every attach, even after setSpanCount
     * changes the grid.
     */
    private int requestedSpanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.requestedSpanCount = spanCount;
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerViewRef = new WeakReference<RecyclerView>(view);
        setSpanCount(computeSpanCount(requestedSpanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    /**
     * Tries counts upward from the requested one and keeps the closest cell width. Example: grid
     * width 1080 with 3 requested gives a preferred width of 360. For a 1440-wide view, 3 gives
     * 480 (diff 120), 4 gives 360 (diff 0), and 5 gives 288 (diff 72), which is worse than the
     * previous diff, so it stops and returns 4.
     */
    protected final int computeSpanCount(int requestedSpanCount) {
        final RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return requestedSpanCount;
        }
        final int recyclerViewWidth = recyclerView.getWidth();
        // A width of 0 means the view is not laid out yet, so the requested count is returned for
        // now and the listener fixes it later.
        if (recyclerViewWidth == 0) {
            ViewTreeObserver vto = recyclerView.getViewTreeObserver();
            final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener =
                    new SpanUpdateListener(recyclerView);
            vto.addOnGlobalLayoutListener(globalLayoutListener);
        } else {
            final Context context = recyclerView.getContext();
            int smallestDiff = Integer.MAX_VALUE;
            if (ThemeUtils.hasGridWidth(context)) {
                final int downloadedImageWidth =
                        ThemeUtils.getGridWidth(context)
                                / requestedSpanCount;
                int previousSpanCountDiff = Integer.MAX_VALUE;
                int spanCountWithSmallestDiff = requestedSpanCount;
                int spanCountOffset = 0;
                do {
                    // Try at most nine span counts starting from the requested one
                    if (spanCountOffset >= 9) {
                        break;
                    }
                    final int targetSpanCount = requestedSpanCount + spanCountOffset;
                    final int actualImageWidth = recyclerViewWidth
                            / targetSpanCount;
                    final int spanCountDiff = Math.abs(actualImageWidth - downloadedImageWidth);
                    if (spanCountDiff < smallestDiff) {
                        spanCountWithSmallestDiff = targetSpanCount;
                        smallestDiff = spanCountDiff;
                    } else if (spanCountDiff > previousSpanCountDiff) {
                        break;
                    }
                    ++spanCountOffset;
                    previousSpanCountDiff = spanCountDiff;
                } while (true);
                return spanCountWithSmallestDiff;
            } else {
                return requestedSpanCount;
            }
        }
        return requestedSpanCount;
    }

    protected final class SpanUpdateListener
            implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanUpdateListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        @SuppressWarnings("deprecation")
        public final void onGlobalLayout() {
            // The listener removes itself first so it runs once per registration; before Jelly
            // Bean only the older method name exists.
            final RecyclerView view = recyclerView;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            GridLayoutManager layoutManager =
                    (GridLayoutManager) recyclerView.getLayoutManager();
            // Starts from the last value given to setSpanCount, not requestedSpanCount. If the
            // width is still 0, computeSpanCount registers a new listener.
            final int initialSpanCount = spanCount;
            final int newSpanCount = computeSpanCount(initialSpanCount);
            layoutManager.setSpanCount(newSpanCount);
        }
    }
}
