/*
 * Pairs a component with a user so the pair can serve as a hash key, as AllAppsStore uses it.
 */
package com.android.launcher3.util;

import android.content.ComponentName;
import android.os.UserHandle;

import java.util.Objects;

/**
 * An activity of a user; keys are equal when both parts are.
 */
public class ComponentKey {
    public final ComponentName componentName;
    public final UserHandle user;

    public ComponentKey(ComponentName componentName, UserHandle user) {
        this.componentName = componentName;
        this.user = user;
    }

    @Override
    public boolean equals(Object o) {
        // Both fields must be non-null on this key, because equals is called on them.
        return o instanceof ComponentKey && ((ComponentKey) o).componentName.equals(componentName)
                && ((ComponentKey) o).user.equals(user);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal keys land in the same bucket.
        return Objects.hash(componentName, user);
    }
}
