/*
 * Stand-in for the layout manager of the carousel widget library (com.gtomato.android.ui), which no
 * registry here serves. Written from this project's callers: a horizontal list whose start and end
 * padding let every item, the first and the last included, sit in the middle of the view.
 */
package com.gtomato.android.ui.manager;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.gtomato.android.ui.widget.CarouselView;

public class CarouselLayoutManager extends LinearLayoutManager {

    private CarouselView.DrawOrder drawOrder = CarouselView.DrawOrder.FirstBack;
    private int sidePadding = 0;
    private int itemWidth = 0;
    private int extraVisibleChilds = 0;

    public CarouselLayoutManager(Context context) {
        super(context, RecyclerView.HORIZONTAL, false);
    }

    /** FirstBack, the only order the callers ask for, is the list's own drawing order. */
    public void setDrawOrder(CarouselView.DrawOrder drawOrder) {
        this.drawOrder = drawOrder;
    }

    public void setExtraVisibleChilds(int count) {
        extraVisibleChilds = count;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() > 0 && !state.isPreLayout()) {
            // Items share one width: the first one, measured, gives the padding that centres them.
            View probe = recycler.getViewForPosition(0);
            measureChildWithMargins(probe, 0, 0);
            itemWidth = getDecoratedMeasuredWidth(probe);
            sidePadding = Math.max(0, (getWidth() - itemWidth) / 2);
            recycler.recycleView(probe);
        }
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public int getPaddingLeft() {
        return sidePadding;
    }

    @Override
    public int getPaddingRight() {
        return sidePadding;
    }

    @Override
    protected void calculateExtraLayoutSpace(@NonNull RecyclerView.State state, @NonNull int[] extraLayoutSpace) {
        super.calculateExtraLayoutSpace(state, extraLayoutSpace);
        int extra = extraVisibleChilds * itemWidth;
        extraLayoutSpace[0] = Math.max(extraLayoutSpace[0], extra);
        extraLayoutSpace[1] = Math.max(extraLayoutSpace[1], extra);
    }

    /** Scrolls until the item at position stands in the middle. */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    /** Adapter position of the item nearest the middle, or NO_POSITION with no items laid out. */
    public int getCenterPosition() {
        int middle = getWidth() / 2;
        int best = RecyclerView.NO_POSITION;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((getDecoratedLeft(child) + getDecoratedRight(child)) / 2 - middle);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = getPosition(child);
            }
        }
        return best;
    }
}
