/*
 * Holds the current user's UserInfoEntity in a reference-counted singleton. getInstance creates it
 * and counts callers, and release uncounts them and drops it at zero. AllMsgManager.setMsg reads
 * the id from here.
 */
package com.elmelor.dyy.doctor.manager;

import android.content.Context;

import com.elmelor.dyy.doctor.bean.UserInfoEntity;

public class UserManager {
    private static UserManager mInstance = null;

    private static int mRefCount = 0;

    /**
     * Starts as an empty entity rather than null, and is replaced wholesale by setUserInfo.
     */
    private UserInfoEntity userInfo = null;

    public UserManager() {
        userInfo = new UserInfoEntity();

    }

    public void initialize(final Context context) {


    }

    public static synchronized UserManager getInstance() {
        if (mInstance == null) {
            mInstance = new UserManager();
        }
        mRefCount++;
        return mInstance;
    }

    public static void release() {
        mRefCount--;
        if (mRefCount == 0) {
            // A fresh getInstance after this returns a new empty UserInfoEntity, not the one set
            // before.
            mInstance = null;

        }
    }

    public UserInfoEntity getUserInfo() {
        // Returns the same object that is stored, so changes made to it are shared.
        return userInfo;
    }

    public void setUserInfo(UserInfoEntity userInfo) {
        this.userInfo = userInfo;
    }

}
