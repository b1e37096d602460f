/*
 * Grants access to an attachment track record named by the validator parameter "recid" by
 * resolving the document it belongs to and applying a reader-or-creator rule. The track record
 * gives its main document's model name and id; the service bean is chosen from that model name and
 * the document is loaded through it. Administrators pass once the id is non-blank; a blank id
 * refuses everyone.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imissive.model.KmImissiveAttTrack;
import com.selnotix.kmss.km.imissive.model.KmImissiveMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveAttTrackService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysAttTrackValidator2 implements IAuthenticationValidator {
	/**
	 * Injected through its setter; loads the track record that names the owning document.
	 */
	private IKmImissiveAttTrackService kmImissiveAttTrackService;

	public void setKmImissiveAttTrackService(
			IKmImissiveAttTrackService kmImissiveAttTrackService) {
		this.kmImissiveAttTrackService = kmImissiveAttTrackService;
	}

	private Logger logger = LoggerFactory
			.getLogger(SysAttTrackValidator2.class);

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		String fdId = validatorContext.getValidatorParaValue("recid");
		if (StringUtil.isNotNull(fdId)) {
			KmImissiveAttTrack kmImissiveAttTrack = (KmImissiveAttTrack) kmImissiveAttTrackService
					.findByPrimaryKey(fdId);
			// The send-document service is the default; it is switched only when the track names
			// the sign model.
			String beanName="kmImissiveSendMainService";
			String fdMainName = kmImissiveAttTrack.getFdMainName();
			// A track with no main model name is treated as belonging to a send document.
			if(StringUtil.isNull(fdMainName)){
				fdMainName="com.selnotix.kmss.km.imissive.model.KmImissiveSendMain";
			}
			if ("com.selnotix.kmss.km.imissive.model.KmImissiveSignMain".equals(fdMainName)){
				beanName="kmImissiveSignMainService";
			}
			// The chosen service is looked up by bean name on each call.
			IBaseService service =(IBaseService)  SpringBeanUtil.getBean(beanName);
			KmImissiveMain kmImissiveMain = (KmImissiveMain) service
					.findByPrimaryKey(kmImissiveAttTrack.getFdMainId());
			// Reached only after both the track record and its document are loaded.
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
