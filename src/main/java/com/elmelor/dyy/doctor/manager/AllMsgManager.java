/*
 * Builds a list with one message per conversation partner, keyed by the other side's user id.
 * setMsg reads the current user's id from UserManager to decide which id in a message belongs to
 * the other side. msgMap remembers the partners already taken across calls, and peoList keeps them
 * in first-seen order.
 */
package com.elmelor.dyy.doctor.manager;

import android.content.Context;

import com.elmelor.dyy.doctor.bean.MsgEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllMsgManager {
    private static AllMsgManager mInstance = null;

    private static int mRefCount = 0;
    private List<MsgEntity> peoList = null;
    /**
     * Maps a partner id to the first message kept for that partner; it persists between setMsg
     * calls, so later batches skip partners already seen.
     */
    private Map<Long, MsgEntity> msgMap = null; //保存已有的ID;
    private Map<Long, MsgEntity> optMap = null;
    public AllMsgManager() {
        peoList = new ArrayList<MsgEntity>();
        msgMap = new HashMap<>();
        optMap = new HashMap<>();

    }

    public void initialize(final Context context) {


    }

    public static synchronized AllMsgManager getInstance() {
        if (mInstance == null) {
            mInstance = new AllMsgManager();
        }
        mRefCount++;
        return mInstance;
    }

    public static void release() {
        mRefCount--;
        if (mRefCount == 0) {
            mInstance = null;

        }
    }

    public void setMsg(List<MsgEntity> msgList) {
        // Example with own id "7" and messages (user 7 to 3), (user 3 to 7), (user 5 to 7): the
        // first is keyed 3 and kept, the second is keyed 3 and skipped, the third is keyed 5 and
        // kept, leaving two entries.
        for (int i = 0; i < msgList.size(); i++) {
            MsgEntity message = msgList.get(i);
               String id= UserManager.getInstance().getUserInfo().getId();
            // The numeric user id is turned into a decimal string so it can be compared with the
            // String id held by UserManager.
            if(Long.toString(message.getUser_id()).equals(id))  //User_id是自己，判断从另一个To_user_id是否获取过了
            {
                if (!msgMap.containsKey(message.getTo_user_id())) {
                    peoList.add(message);
                    msgMap.put(message.getTo_user_id(), message);
                }

            }else {
                if (!msgMap.containsKey(message.getUser_id())) {  //User_id是别人，判断这个ID是否获取过
                    peoList.add(message);
                    msgMap.put(message.getUser_id(), message);
                }
            }
        }
    }

    public List<MsgEntity> getPeoList() {
        return peoList;
    }

    public void setPeoList(List<MsgEntity> peoList) {
        // Replaces the list that setMsg appends to; msgMap is not changed, so ids already in it
        // still block those partners.
        this.peoList = peoList;
    }

    public Map<Long, MsgEntity> getMsgMap() {
        return msgMap;
    }

    public void setMsgMap(Map<Long, MsgEntity> msgMap) {
        this.msgMap = msgMap;
    }

    public Map<Long, MsgEntity> getOptMap() {
        return optMap;
    }

    public void setOptMap(Map<Long, MsgEntity> optMap) {
        this.optMap = optMap;
    }
}
