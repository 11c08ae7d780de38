/*
 * Keeps a shared list of SickEntity items in a reference-counted singleton. getInstance creates it
 * and counts callers, and release uncounts them, dropping the instance and its list at zero. Items
 * are appended singly or cleared together.
 */
package com.elmelor.dyy.doctor.manager;

import android.content.Context;

import com.elmelor.dyy.doctor.bean.SickEntity;

import java.util.ArrayList;
import java.util.List;

public class SicksManager {

    private static SicksManager mInstance = null;

    private static int mRefCount = 0;

    private SickEntity sickitem = null;

    private List<SickEntity> sickEntities= null;



    public SicksManager() {

        sickitem = new SickEntity();
        sickEntities = new ArrayList<SickEntity>();

    }

    public void initialize(final Context context) {


    }

    public static synchronized SicksManager getInstance() {
        if (mInstance == null) {
            mInstance = new SicksManager();
        }
        mRefCount++;
        return mInstance;
    }

    public static void release() {
        mRefCount--;
        if (mRefCount == 0) {
            // The next getInstance after this builds a manager with an empty list.
            mInstance = null;

        }
    }

    public List<SickEntity> getSick() {
        // Returns the live list, not a copy.
        return sickEntities;
    }

    public void removeSicks() {

        sickEntities.clear();
    }
    /**
     * Appends in call order; duplicates are kept.
     */
    public void setSick(SickEntity item){
        sickitem=item;

        sickEntities.add(sickitem);
    }


}
