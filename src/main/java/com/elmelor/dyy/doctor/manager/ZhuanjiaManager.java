/*
 * Keeps a shared list of ZhuanjiaEntity items in a reference-counted singleton. getInstance
 * creates it and counts callers, and release uncounts them, dropping the instance when the count
 * reaches zero so the next call starts with an empty list.
 */
package com.elmelor.dyy.doctor.manager;

import android.content.Context;

import com.elmelor.dyy.doctor.bean.ZhuanjiaEntity;

import java.util.ArrayList;
import java.util.List;

public class ZhuanjiaManager {

    private static ZhuanjiaManager mInstance = null;

    private static int mRefCount = 0;

    private ZhuanjiaEntity zhuanjia = null;

    private List<ZhuanjiaEntity> zhuanjiaEntities = null;


    public ZhuanjiaManager() {
        zhuanjia = new ZhuanjiaEntity();
        zhuanjiaEntities = new ArrayList<ZhuanjiaEntity>();

    }

    public void initialize(final Context context) {


    }

    public static synchronized ZhuanjiaManager getInstance() {
        if (mInstance == null) {
            mInstance = new ZhuanjiaManager();
        }
        mRefCount++;
        return mInstance;
    }

    public static void release() {
        mRefCount--;
        if (mRefCount == 0) {
            // All stored ZhuanjiaEntity items go with the dropped instance.
            mInstance = null;

        }
    }

    public List<ZhuanjiaEntity> getADDoctor() {
        // Hands out the live list, so caller edits are shared by all holders.
        return zhuanjiaEntities;
    }

    public void removeADDoctor() {

        zhuanjiaEntities.clear();
    }
    /**
     * Appends each item with no duplicate check.
     */
    public void setADDoctor(ZhuanjiaEntity item){
        zhuanjia=item;
        zhuanjiaEntities.add(zhuanjia);
    }


}
