/*
 * Access check for supervision documents: it resolves the main document id from the request, loads
 * that document and grants access when the current user holds a role on it. For new documents the
 * unit's liaisons are admitted, unless the isBack validator parameter is "true". For other
 * documents the responsible person is admitted, and in both cases the sponsor is admitted. A
 * missing document, or no matching role, gives false.
 */
package com.selnotix.kmss.km.supervise.service.spring;

import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmSuperviseValidator implements IAuthenticationValidator {

	private Log logger = LogFactory.getLog(KmSuperviseValidator.class);

	private IKmSuperviseMainService kmSuperviseMainService ;

	public void setKmSuperviseMainService(
			IKmSuperviseMainService kmSuperviseMainService) {
		this.kmSuperviseMainService = kmSuperviseMainService;
	}

	public boolean validate(ValidatorRequestContext validatorContext) throws Exception {
		String fdMainId = validatorContext.getParameter("fdMainId");
		String fdId = validatorContext.getParameter("fdId");
		// 取得督办主文档ID
		if(StringUtil.isNull(fdMainId) && StringUtil.isNotNull(fdId)) {
			fdMainId = fdId;
		}

		// 取得当前所在督办框架文档
		KmSuperviseMain kmSuperviseMain = (KmSuperviseMain) kmSuperviseMainService.findByPrimaryKey(fdMainId,KmSuperviseMain.class, true);
		if (kmSuperviseMain != null) {
			String fdSponsorId= "";
			
			SysOrgPerson fdSponsor = kmSuperviseMain
					.getFdSponsor();
			if (fdSponsor != null) {
				fdSponsorId = fdSponsor.getFdId(); // 督办责任人ID
			}
			
			boolean isNew = kmSuperviseMain.getFdIsNew();
			if (isNew) {
				String isBack = validatorContext
						.getValidatorPara("isBack");
				// When isBack is "true", liaisons are not admitted and only the sponsor check
				// below can grant access.
				if (!"true".equals(isBack)) {
					KmImissiveUnit sysUnit = kmSuperviseMain
							.getFdSysUnit();
					if (sysUnit != null) {
						List<SysOrgElement> superviseLiaison = sysUnit
								.getFdSuperViseLiaison();
						if (superviseLiaison != null
								&& superviseLiaison.size() > 0) {
							// 当前用户是单位的督办联络员时放行
							if (superviseLiaison.contains(UserUtil.getUser())) {
								return  true;
							}
						}
					}
				}
			} else {
				String fdResponsibleId = kmSuperviseMain.getFdResponsible() != null
						? kmSuperviseMain.getFdResponsible().getFdId() : null;

				// 当前用户是督办负责人时放行
				if (UserUtil.getUser().getFdId().equals(fdResponsibleId)) {
					return  true;
				}
			}
			// 拥有督办责任人权限
			if (UserUtil.getUser().getFdId().equals(fdSponsorId)) {
				return  true;
			}
		}
		return  false;
	}


}
