/*
 * Stores a shared list of MYDoctorEntity items behind a reference-counted singleton. getInstance
 * creates it and counts callers, and release uncounts them, discarding the instance when the count
 * reaches zero. Items are appended one at a time and removed either all together or by matching a
 * single item.
 */
package com.elmelor.dyy.doctor.manager;

import android.content.Context;

import com.elmelor.dyy.doctor.bean.MYDoctorEntity;

import java.util.ArrayList;
import java.util.List;

public class MYDoctorManager {

    private static MYDoctorManager mInstance = null;

    private static int mRefCount = 0;

    private MYDoctorEntity mydoctor = null;

    private List<MYDoctorEntity> mYDoctorEntities = null;


    public MYDoctorManager() {
        mydoctor = new MYDoctorEntity();
        mYDoctorEntities = new ArrayList<MYDoctorEntity>();

    }

    public void initialize(final Context context) {


    }

    public static synchronized MYDoctorManager getInstance() {
        if (mInstance == null) {
            mInstance = new MYDoctorManager();
        }
        mRefCount++;
        return mInstance;
    }

    public static void release() {
        mRefCount--;
        if (mRefCount == 0) {
            // The stored list goes away with the instance; a later getInstance starts empty.
            mInstance = null;

        }
    }

    public List<MYDoctorEntity> getMYDoctor() {
        // Hands out the list itself, not a copy.
        return mYDoctorEntities;
    }

    public void removeMYDoctor() {

        mYDoctorEntities.clear();
    }
    /**
     * Removes only the first element equal to item under its equals method, and does nothing if
     * none matches.
     */
    public void removeMYDoctor(MYDoctorEntity item){

        mYDoctorEntities.remove(item);
    }
    /**
     * No duplicate check, so a repeated item is listed again.
     */
    public void setMYDoctor(MYDoctorEntity item){
        mydoctor=item;
        mYDoctorEntities.add(mydoctor);
    }


}
