package com.elmelor.dyy.doctor.atv;

import com.elmelor.dyy.doctor.bean.BingliEntity;
import com.elmelor.dyy.doctor.manager.MyBingLiManager;

/**
 * 病历详情：shows the medical history record at the "position" extra of MyBingLiManager, with its
 * pictures, as RiziDetailAct shows a log.
 */
public class BingLiDetailAct extends RiziDetailAct {

	@Override
	protected void showEntry(int position) {
		// The record is read by the same position from getADDoctor's list, so that list must still
		// hold the tapped rows.
		BingliEntity entity = MyBingLiManager.getInstance().getADDoctor().get(position);
		show("病历详情", entity.getTitle(), entity.getContent(), entity.getTime(), entity.getPic_list());
	}
}
