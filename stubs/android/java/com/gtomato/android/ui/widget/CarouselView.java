/*
 * Stand-in for the carousel widget of the carousel library (com.gtomato.android.ui), which no
 * registry here serves. Written from this project's callers: a horizontal list that centres its
 * items, settles on the one in the middle after each scroll and reports it through
 * OnItemSelectedListener (once per new item) and OnScrollListener; a transformer sees every
 * child's distance from the middle. With infinite on, scrolling to a position past either end
 * wraps around to the other end.
 */
package com.gtomato.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.gtomato.android.ui.manager.CarouselLayoutManager;

public class CarouselView extends RecyclerView {

    public enum DrawOrder { FirstBack }

    public interface ViewTransformer {
        void onAttach(CarouselLayoutManager layoutManager);

        /** position: the child's distance from the middle, in item widths (negative to the left). */
        void transform(View view, float position);
    }

    public abstract static class OnScrollListener {
        public void onScrolled(CarouselView carouselView, int position, int adapterPosition, float offset) {
        }

        public void onScrollEnd(CarouselView carouselView) {
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(CarouselView carouselView, int position, int adapterPosition, RecyclerView.Adapter adapter);

        void onItemDeselected(CarouselView carouselView, int position, int adapterPosition, RecyclerView.Adapter adapter);
    }

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private ViewTransformer transformer;
    private OnScrollListener scrollListener;
    private OnItemSelectedListener selectedListener;
    private boolean enableFling = true;
    private boolean infinite = false;
    private int selectedPosition = NO_POSITION;
    private boolean settlePending = false;

    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            settlePending = false;
            reportSelection();
        }
    };

    public CarouselView(@NonNull Context context) {
        this(context, null);
    }

    public CarouselView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new CarouselLayoutManager(context));
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                applyTransformer();
                if (scrollListener != null) {
                    int position = getCurrentPosition();
                    View child = position == NO_POSITION ? null : getLayoutManager().findViewByPosition(position);
                    scrollListener.onScrolled(CarouselView.this, position, position, child == null ? 0f : offsetOf(child));
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState != SCROLL_STATE_IDLE) return;
                reportSelection();
                if (scrollListener != null) scrollListener.onScrollEnd(CarouselView.this);
            }
        });
    }

    @Override
    public CarouselLayoutManager getLayoutManager() {
        return (CarouselLayoutManager) super.getLayoutManager();
    }

    public void setEnableFling(boolean enable) {
        enableFling = enable;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return enableFling && super.fling(velocityX, velocityY);
    }

    /** With alignment on, a scroll always comes to rest with one item in the middle. */
    public void setScrollingAlignToViews(boolean align) {
        snapHelper.attachToRecyclerView(align ? this : null);
    }

    public void setExtraVisibleChilds(int count) {
        getLayoutManager().setExtraVisibleChilds(count);
        requestLayout();
    }

    public void setInfinite(boolean infinite) {
        this.infinite = infinite;
    }

    public void setTransformer(ViewTransformer transformer) {
        this.transformer = transformer;
        if (transformer != null) transformer.onAttach(getLayoutManager());
        applyTransformer();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        selectedListener = listener;
    }

    /** The item in the middle, or the last one reported while nothing is laid out. */
    public int getCurrentPosition() {
        int position = getLayoutManager().getCenterPosition();
        return position == NO_POSITION ? selectedPosition : position;
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // A new adapter reports its first settled item again.
        selectedPosition = NO_POSITION;
        super.setAdapter(adapter);
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(wrap(position));
    }

    @Override
    public void smoothScrollToPosition(int position) {
        super.smoothScrollToPosition(wrap(position));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyTransformer();
        // Reported after the layout pass, so listeners may change this and other views.
        if (!settlePending && getScrollState() == SCROLL_STATE_IDLE) {
            settlePending = true;
            post(settle);
        }
    }

    private int wrap(int position) {
        int count = getAdapter() == null ? 0 : getAdapter().getItemCount();
        if (!infinite || count == 0) return position;
        return ((position % count) + count) % count;
    }

    private float offsetOf(View child) {
        CarouselLayoutManager lm = getLayoutManager();
        int width = lm.getDecoratedMeasuredWidth(child);
        if (width == 0) return 0f;
        float centre = (lm.getDecoratedLeft(child) + lm.getDecoratedRight(child)) / 2f;
        return (centre - getWidth() / 2f) / width;
    }

    private void applyTransformer() {
        if (transformer == null) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            transformer.transform(child, offsetOf(child));
        }
    }

    private void reportSelection() {
        Adapter adapter = getAdapter();
        int position = getLayoutManager().getCenterPosition();
        if (adapter == null || position == NO_POSITION || position == selectedPosition) return;
        int previous = selectedPosition;
        selectedPosition = position;
        if (selectedListener == null) return;
        if (previous != NO_POSITION && previous < adapter.getItemCount())
            selectedListener.onItemDeselected(this, previous, previous, adapter);
        selectedListener.onItemSelected(this, position, position, adapter);
    }
}
