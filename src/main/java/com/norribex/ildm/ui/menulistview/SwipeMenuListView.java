/*
 * Wraps the caller's adapter so that every row becomes a SwipeMenuLayout, and routes each touch
 * through one Swiper before the ListView sees it. The wrapper hands counts, ids, view types,
 * enabled state and data observers straight to the caller's adapter. Its getView gives the caller
 * the inner content of a recycled row and builds a menu only when it creates a new row.
 * dispatchTouchEvent passes the events the swiper leaves alone to the list and cancels the list's
 * own gesture when a swipe starts. It reports as handled every event the swiper claims.
 */
package com.norribex.ildm.ui.menulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows can be swiped left to show a menu built by the {@link SwipeMenuCreator}.
 * A tap on a menu item calls the {@link OnMenuItemClickListener}; when it returns false the
 * menu closes.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    /**
     * Read only when a new row is built, so setting a creator after rows exist changes only the
     * rows created later.
     */
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    /**
     * One Swiper per list, so at most one row is remembered as open.
     */
    private final SwipeMenuLayout.Swiper swiper = new SwipeMenuLayout.Swiper(this);

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        swiper.swipeListener = listener;
    }

    /** Closes the open menu, if any. */
    public void closeMenu() {
        swiper.close();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int r = swiper.handle(ev);
        if (r == SwipeMenuLayout.Swiper.PASS) {
            return super.dispatchTouchEvent(ev);
        }
        if (r == SwipeMenuLayout.Swiper.START) {
            // A copy of the current event with its action changed to ACTION_CANCEL makes the list
            // drop pressed states and pending clicks. The copy is recycled once it has been
            // dispatched.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
        // START and USED are both reported as handled without the list seeing the original event.
        return true;
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        // A null adapter is passed straight through, so clearing the list still works.
        super.setAdapter(adapter == null ? null : new BaseAdapter() {
            // One listener is shared by all rows. A missing listener, or a listener that returns
            // false, closes the open row; a return of true leaves it open.
            private final SwipeMenuLayout.OnItemClick click = new SwipeMenuLayout.OnItemClick() {
                @Override
                public void onItemClick(SwipeMenuLayout row, int index) {
                    if (menuItemClickListener == null || !menuItemClickListener
                            .onMenuItemClick(row.getPosition(), row.getMenu(), index)) {
                        closeMenu();
                    }
                }
            };

            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            // View types are forwarded unchanged, so a recycled row only ever gets content of the
            // same type back.
            @Override
            public int getViewTypeCount() {
                return adapter.getViewTypeCount();
            }

            @Override
            public int getItemViewType(int position) {
                return adapter.getItemViewType(position);
            }

            @Override
            public boolean isEnabled(int position) {
                return adapter.isEnabled(position);
            }

            // Observers register on the caller's adapter, so its notifyDataSetChanged reaches the
            // list directly.
            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
                adapter.registerDataSetObserver(observer);
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
                adapter.unregisterDataSetObserver(observer);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every view this adapter returns is a SwipeMenuLayout, so the cast holds. The
                // caller's adapter recycles the inner content instead of the row.
                SwipeMenuLayout row = (SwipeMenuLayout) convertView;
                View old = row == null ? null : row.getContentView();
                View content = adapter.getView(position, old, parent);
                if (row == null) {
                    SwipeMenu menu = new SwipeMenu(getContext());
                    if (menuCreator != null) {
                        menuCreator.create(menu);
                    }
                    row = new SwipeMenuLayout(content, menu, click);
                } else if (content != old) {
                    row.setContentView(content);
                }
                // Closed on every bind, so a recycled row never shows a menu that was opened on
                // other data.
                row.close();
                row.setPosition(position);
                return row;
            }
        });
    }
}
