/*
 * Builds a chat message record from a binary socket packet. The packet has a big-endian length at
 * offset 81, then a data block starting at offset 83. The first 18 bytes of that block hold
 * fixed-width numeric fields. These are followed by length-prefixed UTF-8 strings in a fixed
 * order. Parsing stops at the first string whose prefix or body would overrun the block, so later
 * fields keep their defaults.
 */
package com.elmelor.dyy.doctor.socket.dbmaster;

import android.util.Log;

import com.elmelor.dyy.doctor.socket.datatype.socketDataConv;

import java.io.Serializable;

public class SingleContext implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Values for isme, which says whether the message was sent by the local user.
	 */
	public static final int IS_ME_NO = 0;
	public static final int IS_ME_YES = 1;
	public static final int STATUE_SUECCES = 0;
	/**
	 * Values for sendStatue, tracking outgoing delivery.
	 */
	public static final int STATUE_SEND_ING = 1;
	public static final int STATUE_FAIL = 2;
	public long _id;
	public long uid;
	public String stime;
	public long tid;
	public String tname;
	public String tlogo;
	public String thumb;
	public String msg;
    public long communityId;
    public String communityName;
    public String communityIconUrl;
	public int msgType;
	public String sound_time;
	public int isme = IS_ME_NO;
	public int sendStatue = STATUE_SUECCES;
    public int state;


	public SingleContext() {
	}

	public SingleContext(byte[] p) {

		byte[] charbyte;

		// 101 bytes reach the end of communityId at offsets 97 to 100, the last fixed field read.
		if (p == null || p.length < 101) {
			return;
		}
		short data_len = socketDataConv.byte2short(p, 81);// data_len
		// A negative length or a block running past the packet aborts parsing and leaves every
		// field at its default.
		if (data_len < 0 || 83 + data_len > p.length) {
			return;
		}
		charbyte = new byte[data_len];
		socketDataConv.arrcpy(charbyte, p, 0, 83, data_len);

		// The fixed fields at offsets 83 to 100 are the first 18 bytes of the data block, which is
		// why string parsing starts at index 18 of charbyte.
		tid = socketDataConv.byte2int(p, 83);// target_id
		msgType = socketDataConv.byte2short(p, 87);// msgType
		_id = socketDataConv.byte2int(p, 89);// _id
		long pTime = socketDataConv.byte2int(p, 93);// p_time
		Log.d("msgtime", "时间："+pTime+"== "+p[93]+" = "+p[94]+" = "+p[95]+" = "+p[96]);
		// Converts seconds to milliseconds in a long, so 1500000000 becomes the string
		// "1500000000000".
		pTime *= 1000;
		stime = String.valueOf(pTime);
        communityId = socketDataConv.byte2int(p, 97);
		int i = 18;
		if (!hasField(charbyte, i)) {
			return;
		}
		short tname_len = socketDataConv.byte2short(charbyte, i);
		byte[] cname = new byte[tname_len];
		// The literal 20 equals i + 2 only because i is still 18 here.
		socketDataConv.arrcpy(cname,charbyte, 0, 20, tname_len);
		tname = socketDataConv.byte2string(cname, 0, tname_len);

		// Skips the 2-byte prefix and the payload; for example, a 6-byte name moves i from 18 to
		// 26.
		i += 2 + tname_len;
		if (!hasField(charbyte, i)) {
			return;
		}
		short msg_len = socketDataConv.byte2short(charbyte, i);
		byte[] cmsg = new byte[msg_len];
		socketDataConv.arrcpy(cmsg,charbyte, 0, i+2, msg_len);
		msg = socketDataConv.byte2string(cmsg, 0, msg_len);

		i += 2 + msg_len;
		if (!hasField(charbyte, i)) {
			return;
		}
		short tlogo_len = socketDataConv.byte2short(charbyte, i);
		byte[] clogo = new byte[tlogo_len];
		socketDataConv.arrcpy(clogo, charbyte, 0, i+2, tlogo_len);
		tlogo = socketDataConv.byte2string(clogo, 0, tlogo_len);

		i += 2 + tlogo_len;
		if (!hasField(charbyte, i)) {
			return;
		}
		short thumb_len = socketDataConv.byte2short(charbyte, i);
		byte[] cthumb = new byte[thumb_len];
		socketDataConv.arrcpy(cthumb, charbyte, 0, i+2, thumb_len);
		thumb = socketDataConv.byte2string(cthumb, 0, thumb_len);

		i += 2 + thumb_len;
		if (!hasField(charbyte, i)) {
			return;
		}
		short community_len = socketDataConv.byte2short(charbyte, i);
		byte[] ccommunityName = new byte[community_len];
		socketDataConv.arrcpy(ccommunityName, charbyte, 0, i+2, community_len);
        communityName = socketDataConv.byte2string(ccommunityName, 0, community_len);

        i += 2 + community_len;
        if (!hasField(charbyte, i)) {
            return;
        }
        short communityIconUrl_len = socketDataConv.byte2short(charbyte, i);
        byte[] ccommunityIconUrl = new byte[communityIconUrl_len];
        socketDataConv.arrcpy(ccommunityIconUrl, charbyte, 0, i + 2, communityIconUrl_len);
        communityIconUrl = socketDataConv.byte2string(ccommunityIconUrl, 0, communityIconUrl_len);
	}

	/**
	 * True when the 2-byte length prefix at offset fits, the length is non-negative, and the body
	 * fits. With b.length 30, offset 26 and length 3, the check gives 26 + 2 + 3 = 31 > 30, so it
	 * returns false.
	 */
	private static boolean hasField(byte[] b, int offset) {
		if (offset < 0 || offset + 2 > b.length) {
			return false;
		}
		short len = socketDataConv.byte2short(b, offset);
		return len >= 0 && offset + 2 + len <= b.length;
	}
}
