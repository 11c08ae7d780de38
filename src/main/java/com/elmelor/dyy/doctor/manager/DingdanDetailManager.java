/*
 * Keeps a shared list of DingdanEntity items in a reference-counted singleton. getInstance makes
 * it on first use and counts callers, and release uncounts them and drops it at zero. This list is
 * separate from the one in DingdanManager, since each class has its own static instance.
 */
package com.elmelor.dyy.doctor.manager;

import android.content.Context;

import com.elmelor.dyy.doctor.bean.DingdanEntity;

import java.util.ArrayList;
import java.util.List;

public class DingdanDetailManager {

    private static DingdanDetailManager mInstance = null;

    private static int mRefCount = 0;

    private DingdanEntity dingdan = null;

    private List<DingdanEntity> dingdanEntities = null;


    public DingdanDetailManager() {
        dingdan = new DingdanEntity();
        dingdanEntities = new ArrayList<DingdanEntity>();

    }

    public void initialize(final Context context) {


    }

    public static synchronized DingdanDetailManager getInstance() {
        if (mInstance == null) {
            mInstance = new DingdanDetailManager();
        }
        mRefCount++;
        return mInstance;
    }

    public static void release() {
        mRefCount--;
        if (mRefCount == 0) {
            // Reached only when the count is exactly zero; the list is discarded with the
            // instance.
            mInstance = null;

        }
    }

    public List<DingdanEntity> getADDoctor() {
        // Returns the stored list itself rather than a copy.
        return dingdanEntities;
    }

    public void removeADDoctor() {

        dingdanEntities.clear();
    }
    /**
     * Appends each call's item, keeping duplicates and the call order.
     */
    public void setADDoctor(DingdanEntity item){
        dingdan=item;
        dingdanEntities.add(dingdan);
    }


}
