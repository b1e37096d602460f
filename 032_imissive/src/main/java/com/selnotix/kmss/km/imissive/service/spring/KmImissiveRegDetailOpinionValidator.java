/*
 * Checks whether the current user may see an outer detail record. The record is looked up by the
 * "fddetaiId" request parameter.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailListOuter;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListOuterService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 校验当前用户是否在分发对象中
 */
public class KmImissiveRegDetailOpinionValidator
		implements IAuthenticationValidator {
	

	private IKmImissiveRegDetailListOuterService kmImissiveRegDetailListOuterService;

	public void setKmImissiveRegDetailListOuterService(
			IKmImissiveRegDetailListOuterService kmImissiveRegDetailListOuterService) {
		this.kmImissiveRegDetailListOuterService = kmImissiveRegDetailListOuterService;
	}
	private Logger logger = LoggerFactory.getLogger(KmImissiveRegDetailOpinionValidator.class);
	

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {

		String fddetaiId = validatorContext.getParameter("fddetaiId");
		List<SysOrgElement> orgList = new ArrayList<>();
		// An admin passes before any lookup is made.
		if (UserUtil.getKMSSUser().isAdmin()) {
			// 管理员直接返回true
			return true;
		}
		KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter = (KmImissiveRegDetailListOuter) kmImissiveRegDetailListOuterService.findByPrimaryKey(fddetaiId,KmImissiveRegDetailListOuter.class, true);
		// A record that is not found denies access.
		if(kmImissiveRegDetailListOuter != null) {
			orgList= kmImissiveRegDetailListOuter.getFdOrg();
			// Each distribution target is checked in turn. Type 4 passes if the user is among its
			// persons, and type 8 passes if its id equals the user's id. All other types are
			// skipped.
			for(SysOrgElement org : orgList) {
				if (org.getFdOrgType().intValue() == 4) {
					List<SysOrgPerson> personList = org.getFdPersons();
					//判断是否包括当前人员
					if(personList.contains(UserUtil.getUser())) {
						return true;
					}
				}else if(org.getFdOrgType().intValue() == 8) {
					if(org.getFdId().equals(UserUtil.getUser().getFdId())) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
