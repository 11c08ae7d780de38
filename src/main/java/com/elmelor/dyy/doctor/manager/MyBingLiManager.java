/*
 * Keeps a shared list of BingliEntity items in a reference-counted singleton. getInstance makes it
 * and counts callers, and release uncounts them and drops the instance at zero. The list can be
 * appended to or cleared all at once.
 */
package com.elmelor.dyy.doctor.manager;

import android.content.Context;

import com.elmelor.dyy.doctor.bean.BingliEntity;

import java.util.ArrayList;
import java.util.List;

public class MyBingLiManager {

    private static MyBingLiManager mInstance = null;

    private static int mRefCount = 0;

    private BingliEntity bingli = null;

    private List<BingliEntity> bingliEntities = null;


    public MyBingLiManager() {
        bingli = new BingliEntity();
        bingliEntities = new ArrayList<BingliEntity>();

    }

    public void initialize(final Context context) {


    }

    public static synchronized MyBingLiManager getInstance() {
        if (mInstance == null) {
            mInstance = new MyBingLiManager();
        }
        mRefCount++;
        return mInstance;
    }

    public static void release() {
        mRefCount--;
        if (mRefCount == 0) {
            // Only an exact zero count drops the instance, and its list with it.
            mInstance = null;

        }
    }

    public List<BingliEntity> getADDoctor() {
        // Returns the stored list itself, so edits made through it are shared.
        return bingliEntities;
    }

    public void removeADDoctor() {

        bingliEntities.clear();
    }
    /**
     * Appends the item; duplicates are kept.
     */
    public void setADDoctor(BingliEntity item){
        bingli=item;
        bingliEntities.add(bingli);
    }


}
