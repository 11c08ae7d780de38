package com.elmelor.dyy.doctor.manager;

import android.content.Context;

import com.elmelor.dyy.doctor.bean.DingdanDetailEntity;

import java.util.ArrayList;
import java.util.List;

public class DingdanDetailManager {

    private static DingdanDetailManager mInstance = null;

    private static int mRefCount = 0;

    private DingdanDetailEntity addocor = null;

    private List<DingdanDetailEntity> aDDoctorEntities = null;


    public DingdanDetailManager() {
        addocor = new DingdanDetailEntity();
        aDDoctorEntities = new ArrayList<DingdanDetailEntity>();

    }

    public void initialize(final Context context) {


    }

    /**
     * First call creates the instance, and every call raises the count that release lowers.
     */
    public static synchronized DingdanDetailManager getInstance() {
        if (mInstance == null) {
            mInstance = new DingdanDetailManager();
        }
        mRefCount++;
        return mInstance;
    }

    /**
     * Unsynchronized; the instance is dropped only when the count returns to exactly zero.
     */
    public static void release() {
        mRefCount--;
        if (mRefCount == 0) {
            mInstance = null;

        }
    }

    /**
     * Returns the live list; callers see and make changes directly.
     */
    public List<DingdanDetailEntity> getADDoctor() {
        return aDDoctorEntities;
    }

    public void removeADDoctor() {

        aDDoctorEntities.clear();
    }
    /**
     * Appends without checking for duplicates.
     */
    public void setADDoctor(DingdanDetailEntity item){
        addocor=item;
        aDDoctorEntities.add(addocor);
    }


}
