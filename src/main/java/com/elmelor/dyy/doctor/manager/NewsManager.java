/*
 * Keeps a shared list of NewEntity items in a reference-counted singleton. getInstance creates it
 * and counts callers, and release uncounts them and discards it at zero. The list grows by
 * appending and is emptied in one step.
 */
package com.elmelor.dyy.doctor.manager;

import android.content.Context;

import com.elmelor.dyy.doctor.bean.NewEntity;

import java.util.ArrayList;
import java.util.List;

public class NewsManager {

    private static NewsManager mInstance = null;

    private static int mRefCount = 0;

    private NewEntity newitem = null;

    private List<NewEntity> newEntities= null;



    public NewsManager() {

        newitem = new NewEntity();
        newEntities = new ArrayList<NewEntity>();

    }

    public void initialize(final Context context) {


    }

    public static synchronized NewsManager getInstance() {
        if (mInstance == null) {
            mInstance = new NewsManager();
        }
        mRefCount++;
        return mInstance;
    }

    public static void release() {
        mRefCount--;
        if (mRefCount == 0) {
            // All stored NewEntity items go with the dropped instance.
            mInstance = null;

        }
    }

    public List<NewEntity> getNew() {
        // Returns the live list, not a copy.
        return newEntities;
    }

    public void removeNews() {

        newEntities.clear();
    }
    /**
     * Appends with no duplicate check, preserving call order.
     */
    public void setNew(NewEntity item){
        newitem=item;

        newEntities.add(newitem);
    }


}
