package com.pelvivo.supermeterbox.ui.swipeitemlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

import com.norribex.ildm.ui.menulistview.SwipeMenuLayout;

/**
 * An ExpandableListView whose child rows (built by {@link MyAdapter} as SwipeMenuLayouts) can
 * be swiped left to uncover their delete button. Group rows do not swipe.
 */
public class SwipeExpandableListView extends ExpandableListView {

    private final SwipeMenuLayout.Swiper swiper = new SwipeMenuLayout.Swiper(this);

    public SwipeExpandableListView(Context context) {
        super(context);
    }

    public SwipeExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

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
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
        return true;
    }
}
