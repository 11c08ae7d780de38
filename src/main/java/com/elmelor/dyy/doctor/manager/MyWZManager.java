/*
 * Keeps a shared list of WenzhangEntity items in a reference-counted singleton. getInstance builds
 * it once and counts callers, and release uncounts them and drops it at zero. Items are appended
 * one by one or cleared together.
 */
package com.elmelor.dyy.doctor.manager;

import android.content.Context;

import com.elmelor.dyy.doctor.bean.WenzhangEntity;

import java.util.ArrayList;
import java.util.List;

public class MyWZManager {

    private static MyWZManager mInstance = null;

    private static int mRefCount = 0;

    private WenzhangEntity wenzhang = null;

    private List<WenzhangEntity> wenzhangEntities = null;


    public MyWZManager() {
        wenzhang = new WenzhangEntity();
        wenzhangEntities = new ArrayList<WenzhangEntity>();

    }

    public void initialize(final Context context) {


    }

    public static synchronized MyWZManager getInstance() {
        if (mInstance == null) {
            mInstance = new MyWZManager();
        }
        mRefCount++;
        return mInstance;
    }

    public static void release() {
        mRefCount--;
        if (mRefCount == 0) {
            // Once dropped, a new getInstance yields an empty list.
            mInstance = null;

        }
    }

    public List<WenzhangEntity> getADDoctor() {
        // The stored list itself is returned, so caller edits are shared.
        return wenzhangEntities;
    }

    public void removeADDoctor() {

        wenzhangEntities.clear();
    }
    /**
     * Appends in call order; the same item can be listed more than once.
     */
    public void setADDoctor(WenzhangEntity item){
        wenzhang=item;
        wenzhangEntities.add(wenzhang);
    }


}
