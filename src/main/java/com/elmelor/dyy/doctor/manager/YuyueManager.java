/*
 * Keeps a shared list of YuyueEntity items in a reference-counted singleton. getInstance creates
 * it on first use and counts callers, and release uncounts them and drops the instance at zero.
 * Items are appended or cleared all at once.
 */
package com.elmelor.dyy.doctor.manager;

import android.content.Context;

import com.elmelor.dyy.doctor.bean.YuyueEntity;

import java.util.ArrayList;
import java.util.List;

public class YuyueManager {

    private static YuyueManager mInstance = null;

    private static int mRefCount = 0;

    private YuyueEntity yuyue = null;

    private List<YuyueEntity> yuyueEntities = null;


    public YuyueManager() {
        yuyue = new YuyueEntity();
        yuyueEntities = new ArrayList<YuyueEntity>();

    }

    public void initialize(final Context context) {


    }

    public static synchronized YuyueManager getInstance() {
        if (mInstance == null) {
            mInstance = new YuyueManager();
        }
        mRefCount++;
        return mInstance;
    }

    public static void release() {
        mRefCount--;
        if (mRefCount == 0) {
            // The list is discarded with the instance.
            mInstance = null;

        }
    }

    public List<YuyueEntity> getADDoctor() {
        // Returns the stored list itself rather than a copy.
        return yuyueEntities;
    }

    public void removeADDoctor() {

        yuyueEntities.clear();
    }
    /**
     * Appends in call order; an item added twice appears twice.
     */
    public void setADDoctor(YuyueEntity item){
        yuyue=item;
        yuyueEntities.add(yuyue);
    }


}
