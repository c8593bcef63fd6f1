/*
 * Lays out item views in an equal grid of countX by countY cells, placing each child at the cell
 * stored in its tag, which must be an ItemInfo. onMeasure sizes every child to exactly one cell,
 * and onLayout positions it from the item's cellX and cellY, so adding a view never changes its
 * item. A press records where it went down and posts a long click after the timeout; moving past
 * the touch slop or any other action cancels it. The long-click listener reads mDownX and mDownY
 * to learn where the press was. findVacantCellNear maps a point to the nearest free cell.
 */
package com.android.launcher3;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A grid of cells holding item views, each at the cell of the ItemInfo in its tag: a workspace
 * page or the hotseat. A press held for the long-press timeout is a long click.
 */
public class CellLayout extends ViewGroup {
    private final int mCountX;
    private final int mCountY;
    private final int mTouchSlop;
    /**
     * Read when each press goes down, so setLongPressTimeout affects only later presses.
     */
    private int mLongPressTimeout = ViewConfiguration.getLongPressTimeout();
    /** Where the last press went down, in this layout's coordinates. */
    int mDownX;
    int mDownY;
    /**
     * Kept in a field so removeCallbacks can cancel the same runnable that was posted.
     */
    private final Runnable mLongPress = this::performLongClick;

    public CellLayout(Context context, int countX, int countY) {
        super(context);
        mCountX = countX;
        mCountY = countY;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLongPressTimeout(int longPressTimeout) {
        mLongPressTimeout = longPressTimeout;
    }

    /** Adds a view whose tag is its ItemInfo, at the item's cell. */
    public void addViewToCellLayout(View child) {
        addView(child);
    }

    private int cellWidth() {
        // Integer division of the width inside the padding. The floor of 1 keeps callers that
        // divide by the cell width from dividing by zero before the first layout, when the width
        // is 0.
        return Math.max(1, (getWidth() - getPaddingLeft() - getPaddingRight()) / mCountX);
    }

    private int cellHeight() {
        // Same as cellWidth, over the height and row count.
        return Math.max(1, (getHeight() - getPaddingTop() - getPaddingBottom()) / mCountY);
    }

    private boolean isOccupied(int cellX, int cellY) {
        // Linear scan of the children's tags, so every call costs one pass over the children.
        for (int i = 0; i < getChildCount(); i++) {
            ItemInfo info = (ItemInfo) getChildAt(i).getTag();
            if (info.cellX == cellX && info.cellY == cellY) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the cell under the point, given in this layout's coordinates, or the nearest vacant
     * cell when that one is taken; null when every cell is taken.
     */
    int[] findVacantCellNear(int x, int y) {
        // Clamped so that a point in the padding or past the edge maps to the border cell.
        // Example: 5 columns of 100 px with no padding, x = 730 gives 7, clamped to 4.
        int pointX = Math.min(mCountX - 1, Math.max(0, (x - getPaddingLeft()) / cellWidth()));
        int pointY = Math.min(mCountY - 1, Math.max(0, (y - getPaddingTop()) / cellHeight()));
        int[] best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int cellY = 0; cellY < mCountY; cellY++) {
            for (int cellX = 0; cellX < mCountX; cellX++) {
                // Squared distance is enough for comparison. The strict less-than keeps the first
                // cell in row-major order among ties.
                int distance = (cellX - pointX) * (cellX - pointX) + (cellY - pointY) * (cellY - pointY);
                // Distance is tested first, so the child scan runs only for cells closer than the
                // best so far.
                if (distance < bestDistance && !isOccupied(cellX, cellY)) {
                    best = new int[] {cellX, cellY};
                    bestDistance = distance;
                }
            }
        }
        return best;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Same cell size as cellWidth and cellHeight, but taken from the measured size and without
        // the floor of 1.
        int width = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / mCountX;
        int height = (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / mCountY;
        measureChildrenExactly(this, width, height);
    }

    /** Measures every child of the group at exactly the given size. */
    static void measureChildrenExactly(ViewGroup group, int width, int height) {
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo info = (ItemInfo) child.getTag();
            int left = getPaddingLeft() + info.cellX * cellWidth();
            int top = getPaddingTop() + info.cellY * cellHeight();
            // Each item spans one cell, and the child keeps the exact cell size it was measured
            // at.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) ev.getX();
                mDownY = (int) ev.getY();
                postDelayed(mLongPress, mLongPressTimeout);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger strays more than the slop from the down point, the press no
                // longer counts as a long press.
                if (Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mTouchSlop) {
                    removeCallbacks(mLongPress);
                }
                break;
            default:
                // Up, cancel and any other action end the press, so a release before the timeout
                // never becomes a long click.
                removeCallbacks(mLongPress);
        }
        // Returning true for the down keeps the following move and up events coming to this view.
        return true;
    }
}
