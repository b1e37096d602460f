/*
 * Grants access to attachment track data for a document whose id arrives as the validator
 * parameter "recid". The document is loaded as a sign document when the request's fdModelName
 * names KmImissiveSignMain, and as a send document otherwise. Administrators pass, as do users in
 * the document's all-readers list and the document's creator; a blank id refuses everyone,
 * administrators included.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imissive.model.KmImissiveMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysAttTrackValidator implements IAuthenticationValidator {
	/**
	 * Injected through its setter; used for every model name except the sign model.
	 */
	private IKmImissiveSendMainService kmImissiveSendMainService;

	public void setKmImissiveSendMainService(
			IKmImissiveSendMainService kmImissiveSendMainService) {
		this.kmImissiveSendMainService = kmImissiveSendMainService;
	}

	private Logger logger = LoggerFactory
			.getLogger(SysAttTrackValidator.class);

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		String fdSendId = validatorContext.getValidatorParaValue("recid");
		String fdModelName = validatorContext.getParameter("fdModelName");
		if (StringUtil.isNotNull(fdSendId)) {
			KmImissiveMain kmImissiveMain  = null;
			// The sign-document service is looked up by bean name on each call rather than
			// injected.
			if ("com.selnotix.kmss.km.imissive.model.KmImissiveSignMain".equals(fdModelName)){
				IBaseService service =(IBaseService)  SpringBeanUtil.getBean("kmImissiveSignMainService");
				kmImissiveMain = (KmImissiveMain) service.findByPrimaryKey(fdSendId);
			}else{
				kmImissiveMain = (KmImissiveMain) kmImissiveSendMainService.findByPrimaryKey(fdSendId);
			}
			
			// Reached only with a non-blank id and after the document load, so administrators
			// still depend on that id.
			if (UserUtil.getKMSSUser().isAdmin()) {
				return true;
			}
			// Either membership in the all-readers list or a creator id equal to the current
			// user's id grants access.
			if ((kmImissiveMain.getAuthAppRecAllReaders()
					.contains(UserUtil.getUser()))
					|| (kmImissiveMain.getDocCreator().getFdId()
							.equals(UserUtil.getUser().getFdId()))) {
				return true;
			}
		}
		return false;
	}
}
