/*
 * Holds the current user for the whole process. UserInfo.createUserInfo stores each newly built
 * user here through setCurrentUserInfo, and other code reads it back with getCurrentUserInfo. A
 * volatile field makes the latest set visible across threads.
 */
package com.synono.sdk.openapi.base.open.helper;

import com.synono.sdk.openapi.base.open.model.UserInfo;

public class UserHelper {

    public volatile static UserHelper helper;

    private volatile UserInfo mCurrentUserInfo;

    public static UserHelper getInstance() {
        if (helper == null) {
            synchronized (UserHelper.class) {
                // Re-checked under the lock so a racing thread cannot build a second helper.
                if (helper == null) {
                    helper = new UserHelper();
                }
            }
        }
        return helper;
    }

    /**
     * The logged-in user, or null when nobody is logged in.
     */
    public UserInfo getCurrentUserInfo() {
        return mCurrentUserInfo;
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        mCurrentUserInfo = userInfo;
    }
}
