/*
 * Keeps a shared list of SearchDoctorEntity items in a reference-counted singleton. getInstance
 * creates it on first use and increments a caller count, and release decrements it. When the count
 * reaches zero the instance and its list are dropped, so the next getInstance starts empty.
 */
package com.elmelor.dyy.doctor.manager;

import android.content.Context;

import com.elmelor.dyy.doctor.bean.SearchDoctorEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchDoctorManager {

    private static SearchDoctorManager mInstance = null;

    private static int mRefCount = 0;

    private SearchDoctorEntity searchdoctor = null;

    private List<SearchDoctorEntity> searchdoctorEntities = null;


    public SearchDoctorManager() {
        searchdoctor = new SearchDoctorEntity();
        searchdoctorEntities = new ArrayList<SearchDoctorEntity>();

    }

    public void initialize(final Context context) {


    }

    public static synchronized SearchDoctorManager getInstance() {
        if (mInstance == null) {
            mInstance = new SearchDoctorManager();
        }
        mRefCount++;
        return mInstance;
    }

    public static void release() {
        mRefCount--;
        if (mRefCount == 0) {
            // Only an exact zero count clears the instance.
            mInstance = null;

        }
    }

    public List<SearchDoctorEntity> getsearchdoctor() {
        // Hands back the stored list itself, so caller changes are visible to all holders.
        return searchdoctorEntities;
    }

    public void removesearchdoctor() {

        searchdoctorEntities.clear();
    }
    /**
     * Appends each item, including repeats.
     */
    public void setsearchdoctor(SearchDoctorEntity item){
        searchdoctor=item;
        searchdoctorEntities.add(searchdoctor);
    }


}
