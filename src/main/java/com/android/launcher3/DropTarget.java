/*
 * Carries the payload of a drag, an app or folder item, to whatever accepts the drop.
 */
package com.android.launcher3;

public interface DropTarget {
    /** What is dropped: an AppInfo or a FolderInfo. */
    class DragObject {
        public Object dragInfo;
    }
}
