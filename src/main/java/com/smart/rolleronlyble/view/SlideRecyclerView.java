/*
 * Touch handling runs in two stages. onInterceptTouchEvent, on the down event, records where the
 * finger started and finds the row under it and that row's menu width, or slides back an open row
 * and uses up the gesture. A sideways move past the touch slop then claims the gesture.
 * onTouchEvent drags the row's scrollX between 0 and the menu width, and on release
 * smoothScrollRow snaps it open or shut through one shared Scroller, which computeScroll applies
 * frame by frame. At most one row is left open, and adapter changes shut it at once.
 */
package com.smart.rolleronlyble.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.aliyun.iot.demo.R;

/**
 * RecyclerView whose rows slide left to show their right menu (the row's llRightMenu, else its
 * last child, laid out past the row's right edge) and slide back. The row is scrolled, so taps on
 * the shown menu reach its own click listeners.
 */
public class SlideRecyclerView extends RecyclerView {

    /**
     * This is the minimum distance a finger must move before the move counts as a slide.
     */
    private final int mTouchSlop;
    /**
     * One Scroller serves every row. It only ever moves mOpenRow, so smoothScrollRow snaps any
     * other open row shut before reusing it.
     */
    private final Scroller mScroller;
    // The row being dragged, and the row left open or moving
    private ViewGroup mTouchRow;
    private ViewGroup mOpenRow;
    /**
     * A value of 0 means the touched row cannot slide, since isSlideStart requires a positive
     * width. It is measured again on each down event.
     */
    private int mMenuWidth;
    /**
     * mDownX is reset when a slide starts, so the row follows the finger from that point instead
     * of jumping by the slop distance.
     */
    private float mDownX, mDownY;
    /**
     * This lets a drag start from an open row: a row open at 120 that is dragged 50 px right ends
     * at 70.
     */
    private int mStartScrollX;
    private boolean mIsSlide;
    /**
     * This is set when a down event closed a menu. onTouchEvent then swallows the rest of that
     * gesture until up or cancel.
     */
    private boolean mIsClosing;

    /**
     * Rows can be rebound to other items while they are scrolled, so these two notifications snap
     * the open row shut with no animation. Insert and remove notifications are not overridden.
     */
    private final AdapterDataObserver mDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            closeMenuAtOnce();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            closeMenuAtOnce();
        }
    };

    public SlideRecyclerView(Context context) {
        this(context, null);
    }

    public SlideRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // Unregistering first means changes in the old adapter no longer close menus in this view.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(mDataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mDataObserver);
        }
    }

    /**
     * Looks for llRightMenu first, then falls back to the last child. For a row with no children
     * it returns null.
     */
    private View getMenuView(ViewGroup row) {
        View menu = row.findViewById(R.id.llRightMenu);
        if (menu == null && row.getChildCount() > 0) {
            menu = row.getChildAt(row.getChildCount() - 1);
        }
        return menu;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsSlide = false;
                mIsClosing = false;
                mDownX = x;
                mDownY = y;
                // findChildViewUnder returns an item view directly under the RecyclerView. Item
                // views that are not ViewGroups cannot slide, so mTouchRow is left null for them.
                View child = findChildViewUnder(x, y);
                mTouchRow = child instanceof ViewGroup ? (ViewGroup) child : null;
                // A touch outside the open row's shown menu slides it back and is used up
                if (mOpenRow != null && mOpenRow.getScrollX() != 0) {
                    // The shown menu sits between the row's right edge minus scrollX and the right
                    // edge. For a row whose right edge is 1080 with scrollX 200, only x > 880
                    // counts as a touch on the menu.
                    boolean onOpenMenu = mTouchRow == mOpenRow
                            && x > mOpenRow.getRight() - mOpenRow.getScrollX();
                    if (!onOpenMenu) {
                        closeMenu();
                        mTouchRow = null;
                        mIsClosing = true;
                        // Claiming the down event sends the rest of the gesture to onTouchEvent,
                        // where mIsClosing swallows it.
                        return true;
                    }
                }
                mMenuWidth = 0;
                if (mTouchRow != null) {
                    View menu = getMenuView(mTouchRow);
                    // A hidden or gone menu leaves the width at 0, so that row does not slide.
                    if (menu != null && menu.getVisibility() == View.VISIBLE) {
                        mMenuWidth = menu.getWidth();
                    }
                    // Stopping the animation keeps computeScroll from moving the row any further.
                    // A drag that grabs a row mid-animation then starts from wherever the row was
                    // last drawn.
                    if (!mScroller.isFinished()) {
                        mScroller.abortAnimation();
                    }
                    mStartScrollX = mTouchRow.getScrollX();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the gesture from the row's children, which the framework
                // sends ACTION_CANCEL.
                if (!mIsSlide && isSlideStart(e)) {
                    mIsSlide = true;
                    mDownX = x;
                    return true;
                }
                break;
        }
        // Once a slide is under way, every later event keeps being intercepted.
        return mIsSlide || super.onInterceptTouchEvent(e);
    }

    // A sideways move past the touch slop on a row that has a shown menu
    private boolean isSlideStart(MotionEvent e) {
        float dx = e.getX() - mDownX;
        float dy = e.getY() - mDownY;
        return mTouchRow != null && mMenuWidth > 0
                && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (mIsClosing) {
            // the rest of the gesture that slid a menu back
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mIsClosing = false;
            }
            return true;
        }
        // Rows that take no touch leave the gesture to this view without asking onInterceptTouchEvent
        if (!mIsSlide && action == MotionEvent.ACTION_MOVE && isSlideStart(e)) {
            mIsSlide = true;
            mDownX = e.getX();
        }
        if (!mIsSlide) {
            return super.onTouchEvent(e);
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Example: a start of 0, down at 500 and now at 420 gives 80. With a menu 150
                // wide, the clamp keeps the result within 0..150.
                int scrollX = mStartScrollX + (int) (mDownX - e.getX());
                scrollX = Math.max(0, Math.min(mMenuWidth, scrollX));
                mTouchRow.scrollTo(scrollX, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsSlide = false;
                // The row snaps to whichever end is nearer. With a width of 150, a release at 80
                // (> 75) opens the row, while a release at 70 closes it.
                if (mTouchRow.getScrollX() > mMenuWidth / 2) {
                    smoothScrollRow(mTouchRow, mMenuWidth);
                } else {
                    smoothScrollRow(mTouchRow, 0);
                }
                break;
        }
        return true;
    }

    /**
     * Any other open row is snapped shut at once. This row becomes mOpenRow even when it is
     * closing to 0, and the animation runs over 200 ms.
     */
    private void smoothScrollRow(ViewGroup row, int toX) {
        if (mOpenRow != null && mOpenRow != row) {
            mOpenRow.scrollTo(0, 0);
        }
        mOpenRow = row;
        int fromX = row.getScrollX();
        mScroller.startScroll(fromX, 0, toX - fromX, 0, 200);
        // The redraw leads to computeScroll, which drives the animation.
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame moves the row to the Scroller's position and requests another frame until
        // computeScrollOffset reports the animation is done.
        if (mOpenRow != null && mScroller.computeScrollOffset()) {
            mOpenRow.scrollTo(mScroller.getCurrX(), 0);
            invalidate();
        }
    }

    // Slides the open row back
    private void closeMenu() {
        if (mOpenRow != null && mOpenRow.getScrollX() != 0) {
            smoothScrollRow(mOpenRow, 0);
        }
    }

    /**
     * Unlike closeMenu, this jumps the row to 0 with no animation and forgets it.
     */
    private void closeMenuAtOnce() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        if (mOpenRow != null) {
            mOpenRow.scrollTo(0, 0);
            mOpenRow = null;
        }
    }
}
