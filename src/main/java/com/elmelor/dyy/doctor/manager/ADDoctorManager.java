/*
 * Holds one shared, in-memory list of ADDoctorEntity items behind a reference-counted singleton.
 * getInstance creates the manager on first use and counts each caller, and release uncounts one.
 * When the count reaches zero the instance is dropped, so the next getInstance starts again with
 * an empty list.
 */
package com.elmelor.dyy.doctor.manager;

import android.content.Context;

import com.elmelor.dyy.doctor.bean.ADDoctorEntity;

import java.util.ArrayList;
import java.util.List;

public class ADDoctorManager {

    private static ADDoctorManager mInstance = null;

    private static int mRefCount = 0;

    /**
     * Replaced by each item passed to setADDoctor; until then it is a freshly constructed entity.
     */
    private ADDoctorEntity addocor = null;

    private List<ADDoctorEntity> aDDoctorEntities = null;


    public ADDoctorManager() {
        addocor = new ADDoctorEntity();
        aDDoctorEntities = new ArrayList<ADDoctorEntity>();

    }

    public void initialize(final Context context) {


    }

    public static synchronized ADDoctorManager getInstance() {
        if (mInstance == null) {
            mInstance = new ADDoctorManager();
        }
        mRefCount++;
        return mInstance;
    }

    public static void release() {
        mRefCount--;
        // The instance is cleared only when the count lands exactly on zero, and its list goes
        // with it.
        if (mRefCount == 0) {
            mInstance = null;

        }
    }

    public List<ADDoctorEntity> getADDoctor() {
        // Returns the stored list itself, so a caller's edits are seen by every other holder of
        // this manager.
        return aDDoctorEntities;
    }

    public void removeADDoctor() {

        aDDoctorEntities.clear();
    }
    /**
     * Appends with no duplicate check, so adding the same item twice lists it twice.
     */
    public void setADDoctor(ADDoctorEntity item){
        addocor=item;
        aDDoctorEntities.add(addocor);
    }


}
