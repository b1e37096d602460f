package com.selnotix.kmss.sys.attachment.integrate.wps.service.spring;

import com.selnotix.kmss.sys.attachment.integrate.wps.model.ThirdWpsOfficeToken;
import com.selnotix.kmss.sys.attachment.integrate.wps.service.IThirdWpsOfficeTokenService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

public class ThirdWpsOfficeTokenServiceImp extends ExtendDataServiceImp
		implements IThirdWpsOfficeTokenService {

	/**
	 * Failures from add are rethrown as unchecked exceptions, so callers can tell whether the record
	 * was stored.
	 */
	@Override
	public void addData(ThirdWpsOfficeToken thirdWpsOfficeToken) {
		try {
			add(thirdWpsOfficeToken);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
