/*
 * Lays out home-screen pages one view width apart and scrolls to one page at a time. Two parallel
 * lists map each page view to its screen id by index. The last page is the extra empty one until
 * commitExtraEmptyScreen gives it a stored id and appends a fresh one. Drops are written through
 * ModelWriter before their views are added. One touch routine serves both intercept and touch
 * callbacks, and it feeds either page snapping or the overlay's scroll callbacks.
 */
package com.android.launcher3;

import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The home screen pages, side by side, one shown at a time. A horizontal drag to the right on the
 * first page drives the launcher overlay; elsewhere a swipe changes page.
 */
public class Workspace extends ViewGroup implements Launcher.LauncherOverlayCallbacks {
    /** The id of the empty page kept last, until something is dropped on it. */
    public static final long EXTRA_EMPTY_SCREEN_ID = -201;

    private final Launcher mLauncher;
    /** The pages in order, each with its screen id at the same index of mScreenOrder. */
    final ArrayList<CellLayout> mWorkspaceScreens = new ArrayList<>();
    /**
     * Screen ids, kept the same length and order as mWorkspaceScreens. Every add, clear or replace
     * must change both lists.
     */
    private final ArrayList<Long> mScreenOrder = new ArrayList<>();
    private int mCurrentPage;
    boolean mOverlayShown;
    private Launcher.LauncherOverlay mLauncherOverlay;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * mDragging turns true once a move passes the slop mostly sideways. mScrollingOverlay is set
     * when that drag goes to the overlay instead of the pages.
     */
    private boolean mDragging;
    private boolean mScrollingOverlay;

    public Workspace(Launcher launcher) {
        super(launcher);
        mLauncher = launcher;
        mTouchSlop = ViewConfiguration.get(launcher).getScaledTouchSlop();
    }

    void setLauncherOverlay(Launcher.LauncherOverlay overlay) {
        mLauncherOverlay = overlay;
    }

    /**
     * Only the end points change mOverlayShown: 1 sets it and 0 clears it, while values in between
     * leave it as it was.
     */
    @Override
    public void onScrollChanged(float progress) {
        if (progress == 1f) {
            mOverlayShown = true;
        } else if (progress == 0f) {
            mOverlayShown = false;
        }
    }

    void removeAllWorkspaceScreens() {
        removeAllViews();
        mWorkspaceScreens.clear();
        mScreenOrder.clear();
    }

    CellLayout insertNewWorkspaceScreen(long screenId) {
        // Every page is a 4 by 5 grid, and long presses on it go to the launcher.
        CellLayout page = new CellLayout(mLauncher, 4, 5);
        page.setOnLongClickListener(mLauncher);
        // The page is appended to both lists, so a new page is always last.
        mWorkspaceScreens.add(page);
        mScreenOrder.add(screenId);
        addView(page);
        return page;
    }

    void addExtraEmptyScreen() {
        insertNewWorkspaceScreen(EXTRA_EMPTY_SCREEN_ID);
    }

    /** Writes the extra empty page as a new screen, adds a new empty page after it and returns its id. */
    public long commitExtraEmptyScreen() {
        long screenId = mLauncher.getModelWriter().addScreen();
        // The empty page keeps its view and its position, and only its id changes. An extra empty
        // page must exist, because otherwise indexOf gives -1 and set throws.
        mScreenOrder.set(mScreenOrder.indexOf(EXTRA_EMPTY_SCREEN_ID), screenId);
        addExtraEmptyScreen();
        return screenId;
    }

    CellLayout getScreenWithId(long screenId) {
        int index = mScreenOrder.indexOf(screenId);
        return index < 0 ? null : mWorkspaceScreens.get(index);
    }

    /** Returns the page's screen id, or -1 for a layout that is not a page. */
    public long getIdForScreen(CellLayout layout) {
        int index = mWorkspaceScreens.indexOf(layout);
        return index < 0 ? -1 : mScreenOrder.get(index);
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    void snapToPage(int page) {
        // Clamps to the pages present. With 3 pages, 5 becomes 2 and -1 becomes 0; with no pages,
        // min gives -1 and max lifts it to 0.
        mCurrentPage = Math.max(0, Math.min(getChildCount() - 1, page));
        scrollTo(mCurrentPage * getWidth(), 0);
    }

    /**
     * Places the dropped app or folder in the cell of the layout under the point, given in
     * launcher coordinates, or the nearest free cell, writes it and shows it there.
     */
    public void onDropExternal(int[] touchXY, CellLayout layout, DropTarget.DragObject dragObject, boolean external) {
        ItemInfo info = dragObject.dragInfo instanceof AppInfo
                ? ((AppInfo) dragObject.dragInfo).makeShortcut() : (ItemInfo) dragObject.dragInfo;
        int[] offset = mLauncher.getLocationInDragLayer(layout);
        // Converts the point into the layout's own coordinates: a drop at (300, 900) over a layout
        // whose origin is at (0, 600) looks near (300, 300). A null cell means the grid is full,
        // and nothing is written or shown.
        int[] cell = layout.findVacantCellNear(touchXY[0] - offset[0], touchXY[1] - offset[1]);
        if (cell == null) {
            return;
        }
        // Hotseat items are stored with the hotseat container and their x cell as screen id. Page
        // items are stored with the desktop container and the page's screen id.
        boolean hotseat = layout == mLauncher.getHotseat().getLayout();
        mLauncher.getModelWriter().addOrMoveItemInDatabase(info,
                hotseat ? LauncherSettings.Favorites.CONTAINER_HOTSEAT : LauncherSettings.Favorites.CONTAINER_DESKTOP,
                hotseat ? cell[0] : getIdForScreen(layout), cell[0], cell[1]);
        // The view is made after the write, so the item already holds its id and placement.
        layout.addViewToCellLayout(mLauncher.createItemView(info));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        CellLayout.measureChildrenExactly(this, width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Page i starts i widths to the right: with a width of 1080, page 2's left edge is
            // 2160 plus the left padding.
            int left = i * getWidth() + getPaddingLeft();
            getChildAt(i).layout(left, getPaddingTop(), left + getChildAt(i).getMeasuredWidth(),
                    getPaddingTop() + getChildAt(i).getMeasuredHeight());
        }
        // Scrolls again after layout, because a change in width moves where the current page sits.
        snapToPage(mCurrentPage);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns true once a sideways drag starts, which takes the rest of the gesture away from
        // the pages.
        return handleTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        // Always consumes the event, so later events of the gesture keep arriving here.
        return true;
    }

    /** Follows a horizontal drag; returns true while one is under way. */
    private boolean handleTouch(MotionEvent ev) {
        // Computed before the switch. On ACTION_DOWN it uses the previous gesture's start and is
        // never read.
        float dx = ev.getX() - mDownX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                mScrollingOverlay = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // With a slop of 16, dx 20 and dy 10 start a drag, while dx 20 and dy 25 do not.
                if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    mScrollingOverlay = mCurrentPage == 0 && dx > 0 && mLauncherOverlay != null;
                    if (mScrollingOverlay) {
                        mLauncherOverlay.onScrollInteractionBegin();
                    }
                }
                if (mScrollingOverlay) {
                    // Progress is dx over the width, clamped to 0..1: 270 pixels on a 1080-wide
                    // workspace gives 0.25.
                    mLauncherOverlay.onScrollChange(Math.min(1f, Math.max(0f, dx / getWidth())),
                            getLayoutDirection() == LAYOUT_DIRECTION_RTL);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mScrollingOverlay) {
                    mLauncherOverlay.onScrollInteractionEnd();
                } else if (mDragging) {
                    // A leftward drag (negative dx) moves one page forward and a rightward drag
                    // moves one back. snapToPage clamps at the ends.
                    snapToPage(mCurrentPage + (dx < 0 ? 1 : -1));
                }
                // Both flags are reset, so the return below reports no drag once the gesture ends.
                mScrollingOverlay = false;
                mDragging = false;
                break;
        }
        return mDragging;
    }
}
