package com.selnotix.kmss.km.imeeting.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 会议辅助设备 of a meeting room.
 */
public class KmImeetingEquipment extends BaseModel {

	@Override
	public Class getFormClass() {
		return null;
	}
}
