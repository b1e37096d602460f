package com.selnotix.kmss.sys.attachment.integrate.wps.service;

import com.selnotix.kmss.sys.attachment.integrate.wps.model.ThirdWpsOfficeToken;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

public interface IThirdWpsOfficeTokenService extends IExtendDataService {

	/**
	 * Persists a token record. The shown implementation rethrows any failure as an unchecked exception.
	 */
	public void addData(ThirdWpsOfficeToken thirdWpsOfficeToken);
}
