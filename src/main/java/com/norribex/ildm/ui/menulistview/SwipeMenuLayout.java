/*
 * Builds one swipeable list row and the touch logic that drives it. The constructor turns each
 * SwipeMenuItem into a centred TextView inside a horizontal LinearLayout, which is placed just
 * past the row's right edge. Measuring gives the content the full width and gives the menu the
 * content's height, so scrolling the row's x from 0 up to the menu width slides the menu into
 * view. Swiper reads a list's touch events and picks one row per gesture on ACTION_DOWN. It judges
 * the gesture horizontal once movement passes the touch slop, and on release snaps the row open or
 * shut. It remembers the open row across gestures so that a later touch elsewhere can close it.
 */
package com.norribex.ildm.ui.menulistview;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One list row: the adapter's view, with the menu laid out right of it. Swiping scrolls the row
 * left by up to the menu's width, which uncovers the menu.
 */
public class SwipeMenuLayout extends ViewGroup {

    /** Called when menu item {@code index} of {@code row} is tapped. */
    public interface OnItemClick {
        void onItemClick(SwipeMenuLayout row, int index);
    }

    /**
     * The constructor adds it as child 0, ahead of menuView, and setContentView keeps it at index
     * 0.
     */
    private View contentView;
    private LinearLayout menuView;
    private SwipeMenu menu;
    /**
     * Adapter position of the data now bound, set on each bind. It is only handed to listeners and
     * plays no part in layout.
     */
    private int position;

    public SwipeMenuLayout(View content, SwipeMenu menu, final OnItemClick click) {
        super(content.getContext());
        this.menu = menu;
        menuView = new LinearLayout(getContext());
        // Each TextView's index is its item's index in getMenuItems, so a tap reports the same
        // index the menu creator used.
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setBackground(item.getBackground());
            tv.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
            // An item without a title shows only its icon above the text. A title size of 0 or
            // less keeps the TextView's default size.
            if (item.getTitle() != null) {
                tv.setText(item.getTitle());
                if (item.getTitleSize() > 0) {
                    tv.setTextSize(item.getTitleSize());
                }
                tv.setTextColor(item.getTitleColor());
            }
            // A final copy lets the anonymous listener capture this iteration's index rather than
            // the loop variable.
            final int index = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (click != null) {
                        click.onItemClick(SwipeMenuLayout.this, index);
                    }
                }
            });
            // Each item has its own fixed width and the full height, so the menu's measured width
            // is the sum of the item widths.
            menuView.addView(tv, new LinearLayout.LayoutParams(item.getWidth(),
                    LayoutParams.MATCH_PARENT));
        }
        contentView = content;
        addView(content);
        addView(menuView);
    }

    public View getContentView() {
        return contentView;
    }

    public void setContentView(View content) {
        // Re-adding at index 0 keeps the content before the menu in child order, as the
        // constructor set it.
        removeView(contentView);
        contentView = content;
        addView(content, 0);
    }

    public SwipeMenu getMenu() {
        return menu;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * This is valid only after a measure pass. Before that it is 0, which clamps swipe and open to
     * 0 and makes Swiper ignore moves on the row.
     */
    public int getMenuWidth() {
        return menuView.getMeasuredWidth();
    }

    public boolean isOpen() {
        // Counts as open as soon as any part of the menu shows, not only when it is fully open.
        return getScrollX() > 0;
    }

    /** Shows {@code x} px of the menu, clamped to 0..menu width. */
    public void swipe(int x) {
        // For a 240 px menu, swipe(300) scrolls to 240 and swipe(-20) scrolls to 0.
        scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
    }

    public void open() {
        scrollTo(getMenuWidth(), 0);
    }

    public void close() {
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec's size is taken whatever its mode. The content's height is left
        // unconstrained and then sets the height of both the row and the menu.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        contentView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int h = contentView.getMeasuredHeight();
        // An unspecified width lets the menu's LinearLayout add up its children's fixed widths.
        menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t;
        contentView.layout(0, 0, w, h);
        // With w = 1080 and a 240 px menu, the menu spans 1080..1320. At scrollX 240 the visible
        // window is 240..1320, so the menu fills the right edge.
        menuView.layout(w, 0, w + menuView.getMeasuredWidth(), h);
    }

    /**
     * Touch handling shared by the swipe lists: a horizontal drag on a row moves its menu in,
     * on release the menu opens if more than half of it shows. A touch on another row closes
     * the open menu and is used up by that.
     */
    public static class Swiper {
        /** The list handles the event as usual. */
        public static final int PASS = 0;
        /** A swipe has just begun: the list should cancel its own touch handling. */
        public static final int START = 1;
        /** Used by the swipe. */
        public static final int USED = 2;

        /**
         * The list whose children are hit-tested on ACTION_DOWN to find the touched row.
         */
        private final AbsListView list;
        /**
         * Pixels a finger must move before a gesture is judged horizontal or vertical.
         */
        private final int slop;
        private float downX, downY;
        /**
         * The row's scroll offset at touch-down, so that dragging an already open row continues
         * from its open offset.
         */
        private int startScroll;
        // 0 undecided, 1 horizontal swipe, 2 vertical or other, 3 gesture used to close a menu
        private int state;
        /**
         * touchRow is chosen anew for each gesture, while openRow outlives gestures until it is
         * closed.
         */
        private SwipeMenuLayout touchRow, openRow;
        public SwipeMenuListView.OnSwipeListener swipeListener;

        public Swiper(AbsListView list) {
            this.list = list;
            slop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
        }

        /**
         * This must see every event of a gesture, ACTION_DOWN first, because that event resets
         * state and picks touchRow. Events that return PASS are left to the list's usual handling.
         */
        public int handle(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    state = 0;
                    touchRow = null;
                    // pointToPosition gives an adapter position, so the first visible position is
                    // subtracted to get the child index.
                    int pos = list.pointToPosition((int) downX, (int) downY);
                    if (pos != AbsListView.INVALID_POSITION) {
                        View v = list.getChildAt(pos - list.getFirstVisiblePosition());
                        if (v instanceof SwipeMenuLayout) {
                            touchRow = (SwipeMenuLayout) v;
                        }
                    }
                    // a row rebound since it opened is already closed
                    if (openRow != null && openRow != touchRow && openRow.isOpen()) {
                        // State 3 reserves the rest of this gesture for the close: every later
                        // move and the release return USED, so the list neither scrolls nor
                        // clicks.
                        close();
                        state = 3;
                        return USED;
                    }
                    // With no row under the finger the offset is 0, but the MOVE branch then
                    // passes everything anyway.
                    startScroll = touchRow == null ? 0 : touchRow.getScrollX();
                    return PASS;
                case MotionEvent.ACTION_MOVE:
                    if (state == 3) {
                        return USED;
                    }
                    // Touches off any row, rows without a menu and gestures already judged
                    // vertical all leave the event to the list.
                    if (touchRow == null || touchRow.getMenuWidth() == 0 || state == 2) {
                        return PASS;
                    }
                    // dx is positive when the finger moves left, which scrolls the row further
                    // open.
                    float dx = downX - ev.getX();
                    if (state == 1) {
                        // With the row open at 240 and the finger moved 100 px right, dx is -100
                        // and the row swipes to 140.
                        touchRow.swipe((int) (startScroll + dx));
                        return USED;
                    }
                    // Vertical movement is tested first, so a drag that passes the slop on both
                    // axes in the same event counts as a scroll.
                    if (Math.abs(ev.getY() - downY) > slop) {
                        state = 2;
                    } else if (Math.abs(dx) > slop) {
                        state = 1;
                        if (swipeListener != null) {
                            swipeListener.onSwipeStart(touchRow.getPosition());
                        }
                        touchRow.swipe((int) (startScroll + dx));
                        return START;
                    }
                    return PASS;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    int was = state;
                    state = 0;
                    if (was == 3) {
                        return USED;
                    }
                    if (was != 1) {
                        return PASS;
                    }
                    // The row snaps open when more than half of the menu shows. With a 240 px
                    // menu, a scroll of 121 opens it and 120 closes it.
                    if (touchRow.getScrollX() > touchRow.getMenuWidth() / 2) {
                        touchRow.open();
                        // Remembered so that a later ACTION_DOWN on another row closes this one.
                        openRow = touchRow;
                    } else {
                        touchRow.close();
                        openRow = null;
                    }
                    if (swipeListener != null) {
                        swipeListener.onSwipeEnd(touchRow.getPosition());
                    }
                    return USED;
            }
            // Any other action, such as an extra pointer, is used up while a swipe or a close is
            // under way.
            return state == 1 || state == 3 ? USED : PASS;
        }

        public void close() {
            if (openRow != null) {
                openRow.close();
                openRow = null;
            }
        }
    }
}
