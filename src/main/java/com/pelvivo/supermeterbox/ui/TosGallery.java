/*
 * Lays out every adapter item in one row or column on each layout pass, each sized like the first,
 * and moves the strip by scrolling the view itself, so an offset of index times item size centres
 * that item. A drag moves the offset directly. On release a fling is run by the Scroller and the
 * mSettle runnable, which calls settle each animation frame until the strip snaps and the
 * selection is recorded. Layout and the data observer keep mSelected in range, and layout
 * re-applies it only while no touch or animation is running.
 */
package com.pelvivo.supermeterbox.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Scroller;
import android.widget.SpinnerAdapter;

/**
 * A strip of adapter items with the selected one kept in the middle. A drag or fling moves the
 * strip; when it comes to rest it snaps to the nearest item, selects it and calls the
 * OnEndFlingListener. setSelection moves the strip without calling the listener. Items run across,
 * or down when a subclass sets mVertical.
 */
public class TosGallery extends AdapterView<SpinnerAdapter> {

	public interface OnEndFlingListener {
		void onEndFling(TosGallery v);
	}

	protected boolean mVertical;
	private SpinnerAdapter mAdapter;
	private int mSelected;
	/**
	 * Pixel size along the scroll axis, taken from item 0; it is zero until a layout has measured
	 * an item.
	 */
	private int mItemSize;
	private OnEndFlingListener mEndFlingListener;
	private Scroller mScroller;
	private VelocityTracker mVelocity;
	/**
	 * Positions along the scroll axis: where the finger went down, for the slop test, and where it
	 * was at the last handled move.
	 */
	private float mDownPos, mLastPos;
	private boolean mTouching, mDragging;
	private int mTouchSlop, mMinFling, mMaxFling;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			int count = mAdapter.getCount();
			// A shrinking data set pulls the selection back to the last item, or to 0 when empty,
			// before relayout; for example, selected 7 with 5 items becomes 4.
			if (mSelected >= count) {
				mSelected = Math.max(count - 1, 0);
			}
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final Runnable mSettle = new Runnable() {
		@Override
		public void run() {
			settle();
		}
	};

	public TosGallery(Context context) {
		this(context, null);
	}

	public TosGallery(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TosGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity();
		mMaxFling = vc.getScaledMaximumFlingVelocity();
	}

	public void setOnEndFlingListener(OnEndFlingListener listener) {
		mEndFlingListener = listener;
	}

	@Override
	public SpinnerAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mSelected = 0;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return mSelected < getChildCount() ? getChildAt(mSelected) : null;
	}

	@Override
	public int getSelectedItemPosition() {
		return mSelected;
	}

	@Override
	public void setSelection(int position) {
		mSelected = position;
		// Stops a running fling or snap so it cannot overwrite the new position or call the
		// listener afterwards. Before the first layout mItemSize is 0 and this scrolls to 0;
		// onLayout then scrolls to the selection.
		mScroller.forceFinished(true);
		removeCallbacks(mSettle);
		scrollToPos(clamp(position * mItemSize));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		int w = r - l, h = b - t;
		// Old children are handed back by index as convert views, then all are removed and every
		// adapter item is rebuilt, so child index equals adapter position, which getSelectedView
		// relies on.
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
			// Across the scroll axis the child fills the view; along it a positive layout size is
			// measured exactly and anything else is unspecified, letting the child choose.
			child.measure(mVertical ? exactly(w) : spec(lp.width), mVertical ? spec(lp.height) : exactly(h));
			if (i == 0) {
				mItemSize = mVertical ? child.getMeasuredHeight() : child.getMeasuredWidth();
			}
			// Item 0 is centred at offset 0; for example, height 200 and item size 40 put item 0
			// at 80 and item 2 at 160, so scrolling to 80 centres item 2.
			int start = ((mVertical ? h : w) - mItemSize) / 2 + i * mItemSize;
			if (mVertical) {
				child.layout(0, start, w, start + mItemSize);
			} else {
				child.layout(start, 0, start + mItemSize, h);
			}
		}
		// Skipped while a finger is down or the scroller runs, so a layout pass during a drag or
		// fling does not make the strip jump.
		if (!mTouching && mScroller.isFinished()) {
			scrollToPos(clamp(mSelected * mItemSize));
		}
	}

	private static int exactly(int size) {
		return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
	}

	private static int spec(int lpSize) {
		return lpSize > 0 ? exactly(lpSize) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	private int pos() {
		return mVertical ? getScrollY() : getScrollX();
	}

	private void scrollToPos(int p) {
		if (mVertical) {
			scrollTo(0, p);
		} else {
			scrollTo(p, 0);
		}
	}

	private int clamp(int p) {
		// The largest offset centres the last item; with no items it is 0.
		int max = mAdapter == null ? 0 : Math.max(0, (mAdapter.getCount() - 1) * mItemSize);
		return Math.max(0, Math.min(p, max));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Until an item has been measured there is nothing to scroll, and returning false lets the
		// touch go elsewhere.
		if (mAdapter == null || mItemSize == 0) {
			return false;
		}
		if (mVelocity == null) {
			mVelocity = VelocityTracker.obtain();
		}
		mVelocity.addMovement(ev);
		float p = mVertical ? ev.getY() : ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			removeCallbacks(mSettle);
			mDownPos = mLastPos = p;
			mTouching = true;
			mDragging = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(p - mDownPos) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				// Content follows the finger: a finger moving from 100 to 90 adds 10 to the
				// offset, clamped to the item range.
				scrollToPos(clamp(pos() + (int) (mLastPos - p)));
				mLastPos = p;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouching = false;
			mVelocity.computeCurrentVelocity(1000, mMaxFling);
			float v = mVertical ? mVelocity.getYVelocity() : mVelocity.getXVelocity();
			mVelocity.recycle();
			mVelocity = null;
			// A press that never passed the slop ends here, with no snap and no listener call.
			if (!mDragging) {
				break;
			}
			mDragging = false;
			if (Math.abs(v) > mMinFling) {
				int max = clamp(Integer.MAX_VALUE);
				if (mVertical) {
					// The velocity is negated because the offset grows opposite to finger motion;
					// the fling is bounded to the range that clamp allows.
					mScroller.fling(0, pos(), 0, (int) -v, 0, 0, 0, max);
				} else {
					mScroller.fling(pos(), 0, (int) -v, 0, 0, max, 0, 0);
				}
				postOnAnimation(mSettle);
			} else {
				settle();
			}
			break;
		}
		return true;
	}

	/**
	 * Runs the fling, then snaps to the nearest item; once the strip rests there the item is
	 * selected and the listener is told.
	 */
	private void settle() {
		if (mScroller.computeScrollOffset()) {
			scrollToPos(mVertical ? mScroller.getCurrY() : mScroller.getCurrX());
			postOnAnimation(mSettle);
			return;
		}
		// Rounds to the nearest item; for example, size 40 and offset 70 give 1.75, so index 2 and
		// target 80, reached by a 10-pixel scroll over 200 ms before settle runs again.
		int index = Math.round(pos() / (float) mItemSize);
		int target = clamp(index * mItemSize);
		if (pos() != target) {
			int d = target - pos();
			mScroller.startScroll(mVertical ? 0 : pos(), mVertical ? pos() : 0, mVertical ? 0 : d, mVertical ? d : 0, 200);
			postOnAnimation(mSettle);
			return;
		}
		index = target / mItemSize;
		// The click sounds only when the selection changes, but the listener is called on every
		// settle, even one that lands on the same item.
		if (index != mSelected) {
			playSoundEffect(SoundEffectConstants.CLICK);
		}
		mSelected = index;
		if (mEndFlingListener != null) {
			mEndFlingListener.onEndFling(this);
		}
	}
}
