/*
 * Keeps a shared list of DingdanEntity items in a reference-counted singleton. getInstance creates
 * it once and counts callers, and release uncounts them, dropping the instance and its list at
 * zero. Items can only be appended or cleared all at once.
 */
package com.elmelor.dyy.doctor.manager;

import android.content.Context;

import com.elmelor.dyy.doctor.bean.DingdanEntity;

import java.util.ArrayList;
import java.util.List;

public class DingdanManager {

    private static DingdanManager mInstance = null;

    private static int mRefCount = 0;

    private DingdanEntity dingdan = null;

    private List<DingdanEntity> dingdanEntities = null;


    public DingdanManager() {
        dingdan = new DingdanEntity();
        dingdanEntities = new ArrayList<DingdanEntity>();

    }

    public void initialize(final Context context) {


    }

    public static synchronized DingdanManager getInstance() {
        if (mInstance == null) {
            mInstance = new DingdanManager();
        }
        mRefCount++;
        return mInstance;
    }

    public static void release() {
        mRefCount--;
        if (mRefCount == 0) {
            // After this, the next getInstance builds a new manager with an empty list.
            mInstance = null;

        }
    }

    public List<DingdanEntity> getADDoctor() {
        // Callers receive the live list, so their edits are visible to all users of the manager.
        return dingdanEntities;
    }

    public void removeADDoctor() {

        dingdanEntities.clear();
    }
    /**
     * Appends in call order; an item added twice appears twice.
     */
    public void setADDoctor(DingdanEntity item){
        dingdan=item;
        dingdanEntities.add(dingdan);
    }


}
