/*
 * Holds one shared list of ChatEntity items behind a reference-counted singleton. getInstance
 * creates it and counts callers, and release uncounts them. When the count reaches zero the
 * instance is dropped and a fresh, empty list is built on the next getInstance. Items are
 * appended, cleared in one step, or removed by position.
 */
package com.elmelor.dyy.doctor.manager;

import android.content.Context;

import com.elmelor.dyy.doctor.bean.ChatEntity;

import java.util.ArrayList;
import java.util.List;

public class ChatManager {

    private static ChatManager mInstance = null;

    private static int mRefCount = 0;

    private ChatEntity chat = null;

    private List<ChatEntity> chatEntities = null;


    public ChatManager() {
        chat = new ChatEntity();
        chatEntities = new ArrayList<ChatEntity>();

    }

    public void initialize(final Context context) {


    }

    public static synchronized ChatManager getInstance() {
        if (mInstance == null) {
            mInstance = new ChatManager();
        }
        mRefCount++;
        return mInstance;
    }

    public static void release() {
        mRefCount--;
        if (mRefCount == 0) {
            // Dropping the instance discards every stored chat item.
            mInstance = null;

        }
    }

    public List<ChatEntity> getADDoctor() {
        // The live list is handed out, so caller changes affect every other holder.
        return chatEntities;
    }

    public void removeADDoctor() {

        chatEntities.clear();
    }

    /**
     * Takes a position, not an item: later elements shift down by one, and an index outside 0 to
     * size-1 throws IndexOutOfBoundsException.
     */
    public void removeADDoctor(final int index) {

        chatEntities.remove(index);
    }

    /**
     * Appends at the end with no duplicate check.
     */
    public void setADDoctor(ChatEntity item) {
        chat = item;
        chatEntities.add(chat);
    }



}
