/*
 * Decides whether the current user may use the convert-to-receive outgoing step for a receive
 * document. Administrators always pass. For anyone else, fdReceiveId is required. The document is
 * loaded and converted to its form to reach the workflow's per-node extra attributes, and the
 * check passes only when the first node's attributes hold a change2receive entry.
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
 * 是否允许转收文外发验证
 * 
 */
public class KmImissiveChange2ReceiveValidator implements IAuthenticationValidator {

	private IKmImissiveReceiveMainService kmImissiveReceiveMainService;

	public void setKmImissiveReceiveMainService(
			IKmImissiveReceiveMainService kmImissiveReceiveMainService) {
		this.kmImissiveReceiveMainService = kmImissiveReceiveMainService;
	}

	private Logger logger = LoggerFactory
			.getLogger(KmImissiveChange2ReceiveValidator.class);

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		String fdReceiveId = validatorContext.getParameter("fdReceiveId");
		// The admin check runs before the id check, so an admin passes even when no fdReceiveId is
		// given.
		if(UserUtil.getKMSSUser().isAdmin())
			return true;
		if (StringUtil.isNotNull(fdReceiveId)) {
			KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain)kmImissiveReceiveMainService.findByPrimaryKey(fdReceiveId);
			KmImissiveReceiveMainForm kmImissiveReceiveMainForm = new KmImissiveReceiveMainForm();
			// The model is converted with an empty RequestContext only to reach the workflow
			// business form's node attributes.
			kmImissiveReceiveMainService.convertModelToForm(kmImissiveReceiveMainForm, kmImissiveReceiveMain, new RequestContext());
			Map<String, Map<String, String>> nodeAdditional = new HashMap<>();
			//获得当前收文在每个节点上的附加属性
			nodeAdditional = kmImissiveReceiveMainForm.getSysWfBusinessForm().getAllNodeAdditionalInfo();
			Collection<Map<String, String>> nodeAdditionalVal = nodeAdditional
					.values();
			// No node attributes means no node can carry change2receive, so access is denied.
			if (nodeAdditionalVal.isEmpty()) {
				return false;
			}
			// Only the first map is checked, in the iteration order of the map returned above; a
			// change2receive key on any later node is not seen.
			Map<String, String> nodeAdditionalMap = (Map<String, String>) nodeAdditionalVal
					.toArray()[0];
			//判断收文流程中是否存在转收文外发节点
			if (nodeAdditionalMap.get("change2receive") != null) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}
}
