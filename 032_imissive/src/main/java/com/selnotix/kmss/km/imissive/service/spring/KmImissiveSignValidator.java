/*
 * Decides whether the current user may act on one distribution-detail record. Administrators pass
 * at once. Other users pass only when a detail id is supplied and they appear among the record's
 * distribution orgs. The isOuter parameter chooses whether the external or the internal
 * detail-list service loads the record. Both paths feed the same org list into one matching loop.
 * Both services must be set through their setters before validate is called.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailListOuter;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListOuterService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmImissiveSignValidator implements IAuthenticationValidator{

	private IKmImissiveRegDetailListService kmImissiveRegDetailListService;

	public void setKmImissiveRegDetailListService(IKmImissiveRegDetailListService kmImissiveRegDetailListService) {
		this.kmImissiveRegDetailListService = kmImissiveRegDetailListService;
	}
	public void setKmImissiveRegDetailListOuterService(IKmImissiveRegDetailListOuterService kmImissiveRegDetailListOuterService) {
		this.kmImissiveRegDetailListOuterService = kmImissiveRegDetailListOuterService;
	}

	private IKmImissiveRegDetailListOuterService kmImissiveRegDetailListOuterService;

	private Logger logger = LoggerFactory.getLogger(KmImissiveSignValidator.class);
	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		//分发明细Id
		String fddetaiId = validatorContext.getParameter("fddetaiId");
		//外部分发判断
		String isOuter = validatorContext.getParameter("isOuter");
		// The admin check comes first, so an administrator passes even when no fddetaiId is sent.
		if(UserUtil.getKMSSUser().isAdmin()){
			return true;
		}else{
			if (StringUtil.isNotNull(fddetaiId)){
				//收文分发单位
				List<SysOrgElement> orgList = new ArrayList<SysOrgElement>();
				// Only the exact string "true" selects the external list; any other value,
				// including a missing parameter, uses the internal list.
				if("true".equals(isOuter)){//外部分发
					KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter = (KmImissiveRegDetailListOuter) kmImissiveRegDetailListOuterService.findByPrimaryKey(fddetaiId);
					orgList = kmImissiveRegDetailListOuter.getFdOrg();
				}else{//内部分发
					KmImissiveRegDetailList kmImissiveRegDetailList = (KmImissiveRegDetailList) kmImissiveRegDetailListService.findByPrimaryKey(fddetaiId);
					orgList = kmImissiveRegDetailList.getFdOrg();
				}
				// The loop returns at the first matching org. An empty list, or one with no match,
				// reaches the false below.
				for(SysOrgElement org:orgList){
					//岗位的查找岗位下人员
					if(org.getFdOrgType()==4){
						//岗位人员
						List<SysOrgPerson> personList = org.getFdPersons();
						//当前人员
						if(personList.contains(UserUtil.getUser())){
							return true;
						}
					}
					//人员的需要看是否本人
					if(org.getFdOrgType()==8){
						// This branch compares ids, while the type 4 branch relies on
						// List.contains and therefore on the person's equals.
						if(org.getFdId().equals(UserUtil.getUser().getFdId())){
							return true;
						}
					}
				}
				return false;
			}else {
				return false;
			}
		}
	}
}
