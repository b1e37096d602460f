/*
 * Decides whether the current user may run the change-to-send action on a received document.
 * Administrators always pass. Anyone else passes only when the record named by the fdReceiveId
 * request parameter has workflow node additional info whose first entry holds a change2send key.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.km.imissive.forms.KmImissiveReceiveMainForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 登录验证者，判断其是否可以进行转发操作
 */
public class KmImissiveChange2SendValidator implements IAuthenticationValidator {
	/**
	 * Injected through the setter below and needed by validate for both the record lookup and the
	 * model-to-form conversion.
	 */
	private IKmImissiveReceiveMainService kmImissiveReceiveMainService;

	public void setKmImissiveReceiveMainService(IKmImissiveReceiveMainService kmImissiveReceiveMainService) {
		this.kmImissiveReceiveMainService = kmImissiveReceiveMainService;
	}

	private Logger logger = LoggerFactory.getLogger(KmImissiveChange2SendValidator.class);

	/**
	 * A non-admin request without a usable fdReceiveId is denied; the admin check still grants
	 * access even then.
	 */
	@Override
	public boolean validate(ValidatorRequestContext validatorContext) throws Exception {
		String fdReceiveId = validatorContext.getParameter("fdReceiveId");
		if (UserUtil.getKMSSUser().isAdmin()) {
			return true;
		}
		if (StringUtil.isNotNull(fdReceiveId)) {
			KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) kmImissiveReceiveMainService
					.findByPrimaryKey(fdReceiveId);
			KmImissiveReceiveMainForm kmImissiveReceiveMainForm = new KmImissiveReceiveMainForm();
			// The model is converted to a form because the node additional info is read from the
			// form's workflow business form.
			kmImissiveReceiveMainService.convertModelToForm(kmImissiveReceiveMainForm, kmImissiveReceiveMain,
					new RequestContext());
			Map<String, Map<String, String>> nodeAdditional = new HashMap<String, Map<String, String>>();
			nodeAdditional = kmImissiveReceiveMainForm.getSysWfBusinessForm().getAllNodeAdditionalInfo();
			// Only the values, each a map of extra settings, are used; the keys of the outer map
			// are never examined.
			Collection<Map<String, String>> nodeAdditionalVal = nodeAdditional.values();
			if (nodeAdditionalVal.isEmpty()) {
				return false;
			}
			// Only the first value is checked, in whatever order the returned map iterates; an
			// empty map denies access above.
			Map<String, String> nodeAdditionalMap = (Map<String, String>) nodeAdditionalVal.toArray()[0];
			// Only presence matters: any non-null change2send value grants access whatever its
			// text, while a missing key denies it.
			if (nodeAdditionalMap.get("change2send") != null) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

}
