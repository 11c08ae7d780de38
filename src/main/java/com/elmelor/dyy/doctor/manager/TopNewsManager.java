/*
 * Keeps a shared list of TopNewEntity items in a reference-counted singleton, separate from
 * NewsManager's list. getInstance creates it and counts callers, and release uncounts them and
 * drops it at zero.
 */
package com.elmelor.dyy.doctor.manager;

import android.content.Context;

import com.elmelor.dyy.doctor.bean.TopNewEntity;

import java.util.ArrayList;
import java.util.List;

public class TopNewsManager {

    private static TopNewsManager mInstance = null;

    private static int mRefCount = 0;

    private TopNewEntity newitem = null;

    private List<TopNewEntity> newEntities= null;



    public TopNewsManager() {

        newitem = new TopNewEntity();
        newEntities = new ArrayList<TopNewEntity>();

    }

    public void initialize(final Context context) {


    }

    public static synchronized TopNewsManager getInstance() {
        if (mInstance == null) {
            mInstance = new TopNewsManager();
        }
        mRefCount++;
        return mInstance;
    }

    public static void release() {
        mRefCount--;
        if (mRefCount == 0) {
            // Dropping the instance discards all stored TopNewEntity items.
            mInstance = null;

        }
    }

    public List<TopNewEntity> getNew() {
        // Callers receive the stored list itself, so their edits are shared.
        return newEntities;
    }

    public void removeNews() {

        newEntities.clear();
    }
    /**
     * Appends with no duplicate check, in call order.
     */
    public void setNew(TopNewEntity item){
        newitem=item;

        newEntities.add(newitem);
    }


}
