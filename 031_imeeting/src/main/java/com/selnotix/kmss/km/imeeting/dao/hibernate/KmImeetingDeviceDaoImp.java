/*
 * Fills in the creator and creation time of a device record before passing the insert on to
 * BaseDaoImp. Any value the caller has already set is kept, and all other operations come from the
 * base class unchanged.
 */
package com.selnotix.kmss.km.imeeting.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.imeeting.dao.IKmImeetingDeviceDao;
import com.selnotix.kmss.km.imeeting.model.KmImeetingDevice;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmImeetingDeviceDaoImp extends BaseDaoImp implements
		IKmImeetingDeviceDao
{
	
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmImeetingDevice kmImeetingDevice = (KmImeetingDevice)modelObj;
		// Only null fields are filled in, so a preset creator or timestamp, such as one copied
		// from imported data, survives the insert.
		if (kmImeetingDevice.getDocCreator() == null) {
			kmImeetingDevice.setDocCreator(UserUtil.getUser());
		}
		if (kmImeetingDevice.getDocCreateTime() == null) {
			kmImeetingDevice.setDocCreateTime(new Date());
		}
		return super.add(modelObj);
	}
}
