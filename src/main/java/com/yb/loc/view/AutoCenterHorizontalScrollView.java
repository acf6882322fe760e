/*
 * A horizontal scroller whose single child is a LinearLayout of tab views created by a
 * TabProvider. The selection is held in currentIndex. Both select and setCurrentIndex rebind every
 * tab with its selected flag and scroll that tab's centre to the view's centre. Only select
 * notifies the listener, and only when the index changed. A tap calls select directly. A drag sets
 * dragged, and while it is set each scroll change re-posts settle, which picks the tab nearest the
 * centre. Padding of half the width on both sides lets the end tabs reach the centre.
 */
package com.yb.loc.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs that keeps the selected tab in the middle. Tapping a tab, or scrolling and letting
 * go, selects the tab nearest the middle and tells the listener.
 */
public class AutoCenterHorizontalScrollView extends HorizontalScrollView {

    /**
     * getCount fixes how many holders setAdapter creates. bindTab runs for every tab on each
     * selection, and indexSelect is true for exactly one position while currentIndex is in range.
     */
    public interface TabProvider {
        int getCount();

        RecyclerView.ViewHolder createViewHolder(int position);

        void bindTab(RecyclerView.ViewHolder holder, int position, boolean indexSelect);
    }

    public interface OnSelectChangeListener {
        void onSelectChange(int item);
    }

    private final LinearLayout container;
    /**
     * One holder per tab, in tab order, so a list index is also the tab's position.
     */
    private final List<RecyclerView.ViewHolder> holders = new ArrayList<>();
    private TabProvider provider;
    private OnSelectChangeListener listener;
    private int currentIndex;
    /**
     * Set by the first ACTION_MOVE and cleared when settle runs. While it is set, layout passes do
     * not snap back to the selected tab, and scroll changes schedule a settle.
     */
    private boolean dragged;

    /**
     * Picks the tab whose centre is closest to the viewport's centre. On a tie the lower index
     * wins, since only a strictly smaller distance replaces it. For example, scrollX 100 and width
     * 400 give a centre of 300; tabs centred at 260 and 350 are 40 and 50 away, so the first is
     * chosen.
     */
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            dragged = false;
            int nearest = 0;
            int centre = getScrollX() + getWidth() / 2;
            for (int i = 1; i < holders.size(); i++) {
                if (Math.abs(tabCentre(i) - centre) < Math.abs(tabCentre(nearest) - centre)) {
                    nearest = i;
                }
            }
            select(nearest);
        }
    };

    public AutoCenterHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER_VERTICAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces all tabs but keeps currentIndex. If the old index is at or beyond the new count, no
     * tab is bound as selected.
     */
    public void setAdapter(TabProvider provider) {
        this.provider = provider;
        container.removeAllViews();
        holders.clear();
        for (int i = 0; i < provider.getCount(); i++) {
            // Copied into a final variable so each click listener selects its own position.
            final int index = i;
            RecyclerView.ViewHolder holder = provider.createViewHolder(i);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            holders.add(holder);
            container.addView(holder.itemView);
        }
        refresh();
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        this.listener = listener;
    }

    /** Selects a tab without telling the listener. */
    public void setCurrentIndex(int index) {
        // Jumps without animation. Before the first layout the tab positions are still 0, but
        // onLayout centres the tab again once laid out.
        currentIndex = index;
        refresh();
        centre(false);
    }

    private void select(int index) {
        // changed is computed before currentIndex is overwritten. Tapping the selected tab again
        // re-centres it but does not notify.
        boolean changed = index != currentIndex;
        currentIndex = index;
        refresh();
        centre(true);
        if (changed && null != listener) {
            listener.onSelectChange(index);
        }
    }

    private void refresh() {
        for (int i = 0; i < holders.size(); i++) {
            provider.bindTab(holders.get(i), i, i == currentIndex);
        }
    }

    private int tabCentre(int index) {
        View tab = holders.get(index).itemView;
        return tab.getLeft() + tab.getWidth() / 2;
    }

    private void centre(boolean smooth) {
        if (currentIndex < 0 || currentIndex >= holders.size()) {
            return;
        }
        // This is the scroll offset that puts the tab's centre at the view's centre: a tab centred
        // at 700 in a 400-wide view gives 500. HorizontalScrollView clamps the offset to its
        // scroll range.
        int x = tabCentre(currentIndex) - getWidth() / 2;
        if (smooth) {
            smoothScrollTo(x, 0);
        } else {
            scrollTo(x, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Half a screen of room on each side lets the first and the last tab reach the middle. It
        // is set before the row is measured, so that the row's width (the scroll range) holds it.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        container.setPadding(w / 2, 0, w / 2, 0);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // After a drag, layouts leave the scroll where the finger left it until settle clears the
        // flag.
        if (!dragged) {
            centre(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only a move counts as a drag. A tap reaches the tab's click listener without ever
        // scheduling a settle.
        if (MotionEvent.ACTION_MOVE == ev.getActionMasked()) {
            dragged = true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // A scroll that the user started settles on the nearest tab once it stops.
        if (dragged) {
            // Removing the pending run first means settle fires once, 150 ms after the last scroll
            // step, including the steps of a fling that follows the drag.
            removeCallbacks(settle);
            postDelayed(settle, 150);
        }
    }
}
