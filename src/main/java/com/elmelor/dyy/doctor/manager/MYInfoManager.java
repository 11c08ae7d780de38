/*
 * Stores a shared list of MyInfoEntity items behind a reference-counted singleton. getInstance
 * creates it on first call and counts callers, and release uncounts them, dropping the instance at
 * zero. Items are appended, cleared together, or removed one by equality.
 */
package com.elmelor.dyy.doctor.manager;

import android.content.Context;

import com.elmelor.dyy.doctor.bean.MyInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class MYInfoManager {

    private static MYInfoManager mInstance = null;

    private static int mRefCount = 0;

    private MyInfoEntity mydoctor = null;

    private List<MyInfoEntity> mYDoctorEntities = null;


    public MYInfoManager() {
        mydoctor = new MyInfoEntity();
        mYDoctorEntities = new ArrayList<MyInfoEntity>();

    }

    public void initialize(final Context context) {


    }

    public static synchronized MYInfoManager getInstance() {
        if (mInstance == null) {
            mInstance = new MYInfoManager();
        }
        mRefCount++;
        return mInstance;
    }

    public static void release() {
        mRefCount--;
        if (mRefCount == 0) {
            // Clearing the instance discards all stored MyInfoEntity items.
            mInstance = null;

        }
    }

    public List<MyInfoEntity> getMYDoctor() {
        // Returns the live list, so caller changes are shared.
        return mYDoctorEntities;
    }

    public void removeMYDoctor() {

        mYDoctorEntities.clear();
    }
    /**
     * Removes the first element equal to item; if none is equal, the list is unchanged.
     */
    public void removeMYDoctor(MyInfoEntity item){

        mYDoctorEntities.remove(item);
    }
    /**
     * Appends in call order, keeping duplicates.
     */
    public void setMYDoctor(MyInfoEntity item){
        mydoctor=item;
        mYDoctorEntities.add(mydoctor);
    }


}
