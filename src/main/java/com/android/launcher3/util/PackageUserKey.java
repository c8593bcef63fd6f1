/*
 * A map key made of a package, an optional activity and a user, with equality over all three.
 */
package com.android.launcher3.util;

import android.os.UserHandle;

import java.util.Objects;

/**
 * A package of a user, optionally narrowed to one of its activities.
 */
public class PackageUserKey {
    /**
     * The fields are public and feed hashCode. A key whose fields change while it sits in a hash
     * map gets a new hash, so such a key must stay unchanged while stored.
     */
    public String mPackageName;
    public String mActivityName;
    public UserHandle mUser;

    public PackageUserKey(String packageName, String activityName, UserHandle user) {
        mPackageName = packageName;
        mActivityName = activityName;
        mUser = user;
    }

    public void setActivityName(String activityName) {
        mActivityName = activityName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PackageUserKey)) {
            return false;
        }
        PackageUserKey other = (PackageUserKey) o;
        // The activity may be null on either side, but the package and user must not be null on
        // this key.
        return mPackageName.equals(other.mPackageName) && Objects.equals(mActivityName, other.mActivityName)
                && mUser.equals(other.mUser);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mPackageName, mActivityName, mUser);
    }
}
