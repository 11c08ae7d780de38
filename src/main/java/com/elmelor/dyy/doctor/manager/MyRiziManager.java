/*
 * Keeps a shared list of RiziEntity items in a reference-counted singleton. getInstance creates it
 * on first use and counts callers, and release uncounts them, dropping it at zero so the next
 * getInstance starts empty.
 */
package com.elmelor.dyy.doctor.manager;

import android.content.Context;

import com.elmelor.dyy.doctor.bean.RiziEntity;

import java.util.ArrayList;
import java.util.List;

public class MyRiziManager {

    private static MyRiziManager mInstance = null;

    private static int mRefCount = 0;

    private RiziEntity rizi = null;

    private List<RiziEntity> riziEntities = null;


    public MyRiziManager() {
        rizi = new RiziEntity();
        riziEntities = new ArrayList<RiziEntity>();

    }

    public void initialize(final Context context) {


    }

    public static synchronized MyRiziManager getInstance() {
        if (mInstance == null) {
            mInstance = new MyRiziManager();
        }
        mRefCount++;
        return mInstance;
    }

    public static void release() {
        mRefCount--;
        if (mRefCount == 0) {
            // The RiziEntity list is discarded along with the instance.
            mInstance = null;

        }
    }

    public List<RiziEntity> getADDoctor() {
        // Callers get the live list, not a copy.
        return riziEntities;
    }

    public void removeADDoctor() {

        riziEntities.clear();
    }
    /**
     * Adds to the end in call order, with no duplicate check.
     */
    public void setADDoctor(RiziEntity item){
        rizi=item;
        riziEntities.add(rizi);
    }


}
