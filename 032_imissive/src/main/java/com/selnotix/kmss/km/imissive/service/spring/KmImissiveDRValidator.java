/*
 * Decides whether the current user may access the registration of a receive or send document,
 * named by the fdMainId request parameter. Administrators pass at once. The id is looked up as a
 * receive document first, and only when none exists as a send document. The model found is
 * converted to its form so that the workflow node additional info can be read. A node marked
 * "distribute" or "report" grants access; otherwise the user must be one of the secretaries of the
 * document's receive unit or send-to unit.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.km.imissive.forms.KmImissiveReceiveMainForm;
import com.selnotix.kmss.km.imissive.forms.KmImissiveSendMainForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.util.UserUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// 收文（发文）登记中登记人和收文单位（发文主送单位）秘书权限验证器
public class KmImissiveDRValidator implements IAuthenticationValidator{
	
	
	/**
	 * Queried first for every fdMainId; set through its setter.
	 */
	private IKmImissiveReceiveMainService kmImissiveReceiveMainService;
	
	/**
	 * Used to look up a send document only when fdMainId matches no receive document.
	 */
	private IKmImissiveSendMainService kmImissiveSendMainService;
	

	public void setKmImissiveReceiveMainService(
			IKmImissiveReceiveMainService kmImissiveReceiveMainService) {
		this.kmImissiveReceiveMainService = kmImissiveReceiveMainService;
	}

	public void setKmImissiveSendMainService(
			IKmImissiveSendMainService kmImissiveSendMainService) {
		this.kmImissiveSendMainService = kmImissiveSendMainService;
	}

	private Logger logger = LoggerFactory.getLogger(KmImissiveDRValidator.class);
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		
		// Checked before any lookup, so administrators skip both database reads.
		if(UserUtil.getKMSSUser().isAdmin()){ //如果是系统管理员，不再走校验
			return true;
		}
		
		String fdMainId = validatorContext.getParameter("fdMainId");
		KmImissiveUnit fdUnit = null;
		KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) kmImissiveReceiveMainService.findByPrimaryKey(
				fdMainId, KmImissiveReceiveMain.class,true);
		// This empty map is replaced in whichever branch finds a document; if neither finds one it
		// stays unused.
		Map<String, Map<String, String>> nodeAdditional = new HashMap<String, Map<String, String>>();
		// When both lookups return null, fdUnit stays null and the method ends with false.
		if (kmImissiveReceiveMain == null) {
			// 不是收文时按发文处理
			KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) kmImissiveSendMainService
					.findByPrimaryKey(fdMainId, KmImissiveSendMain.class, true);
			if (kmImissiveSendMain != null) {
				KmImissiveSendMainForm kmImissiveSendMainForm = null;
				kmImissiveSendMainForm = (KmImissiveSendMainForm) kmImissiveSendMainService
						.convertModelToForm(kmImissiveSendMainForm,
								kmImissiveSendMain, new RequestContext(
										validatorContext.getRequest()));
				nodeAdditional = kmImissiveSendMainForm.getSysWfBusinessForm()
						.getAllNodeAdditionalInfo();
				// 判断所在节点权限
				Collection<Map<String, String>> nodeAdditionalVal = nodeAdditional
						.values();
				if (!nodeAdditionalVal.isEmpty()) {
					// Only the first value is examined; with several nodes, which one comes first
					// depends on the iteration order of the map returned by
					// getAllNodeAdditionalInfo.
					Map<String, String> nodeAdditionalMap = (Map<String, String>) nodeAdditionalVal
							.toArray()[0];
					// Either key with any non-null value grants access before the unit is checked
					// at all.
					if (nodeAdditionalMap.get("distribute") != null
							|| nodeAdditionalMap.get("report") != null) {
						return true;
					}
				}
				// Without a send-to unit there are no secretaries to match, so access is refused.
				if(kmImissiveSendMain.getFdSendtoUnit() == null){
					return false;
				}
				fdUnit = kmImissiveSendMain.getFdSendtoUnit();
			}
		} else {
			KmImissiveReceiveMainForm kmImissiveReceiveMainForm = null;
			kmImissiveReceiveMainForm = (KmImissiveReceiveMainForm) kmImissiveSendMainService
					.convertModelToForm(kmImissiveReceiveMainForm,
							kmImissiveReceiveMain, new RequestContext(
									validatorContext.getRequest()));
			nodeAdditional = kmImissiveReceiveMainForm.getSysWfBusinessForm()
					.getAllNodeAdditionalInfo();
			// 判断所在节点权限
			Collection<Map<String, String>> nodeAdditionalVal = nodeAdditional
					.values();
			if (!nodeAdditionalVal.isEmpty()) {
				Map<String, String> nodeAdditionalMap = (Map<String, String>) nodeAdditionalVal
						.toArray()[0];
				if (nodeAdditionalMap.get("distribute") != null
						|| nodeAdditionalMap.get("report") != null) {
					return true;
				}
			}
			// Same rule as the send branch: no receive unit means no secretaries, so access is
			// refused.
			if(kmImissiveReceiveMain.getFdReceiveUnit() == null){
				return false;
			}
			fdUnit = kmImissiveReceiveMain.getFdReceiveUnit();
		}
		//判断当前登录人是否是所属主送单位(收文所属部门)的秘书
		if(fdUnit != null){
			List<SysOrgElement> orgList = fdUnit.getFdSecretary();
			for(SysOrgElement org:orgList){
				// A secretary element of type 4 matches when the current user is among its
				// persons; type 8 matches on an id equal to the user's. Other types never match.
				if(org.getFdOrgType().intValue() == 4){
					List<SysOrgPerson> personList = org.getFdPersons();
					// contains depends on how the person objects define equals.
					if(personList.contains(UserUtil.getUser())){
						return true;
					}
				}
				if(org.getFdOrgType().intValue() == 8){
					if(org.getFdId().equals(UserUtil.getUser().getFdId())){
						return true;
					}
				}
			}
		}
		// Reached when no node flag applies and no secretary entry matches the current user.
		return false;
	}
	
	
}
