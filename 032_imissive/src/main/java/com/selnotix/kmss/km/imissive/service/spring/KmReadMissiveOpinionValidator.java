/*
 * Decides whether the current user may read the opinion for a received item. Administrators pass.
 * Others pass only if they appear among the distribution orgs of the internal detail-list record
 * loaded by fdReceiveId. The org matching is the same as in KmImissiveSignValidator, but here
 * there is no external-list branch and no empty-id check.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmReadMissiveOpinionValidator implements IAuthenticationValidator{

	private IKmImissiveRegDetailListService kmImissiveRegDetailListService;

	public void setKmImissiveRegDetailListService(IKmImissiveRegDetailListService kmImissiveRegDetailListService) {
		this.kmImissiveRegDetailListService = kmImissiveRegDetailListService;
	}

	private Logger logger = LoggerFactory.getLogger(KmReadMissiveOpinionValidator.class);
	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		String fdReceiveId = validatorContext.getParameter("fdReceiveId");
		if(UserUtil.getKMSSUser().isAdmin()){
			return true;
		}else{
			// The fdReceiveId parameter is used as the primary key of a detail-list record.
			KmImissiveRegDetailList kmImissiveRegDetailList = (KmImissiveRegDetailList) kmImissiveRegDetailListService.findByPrimaryKey(fdReceiveId);
			//收文分发单位
			List<SysOrgElement> orgList = kmImissiveRegDetailList.getFdOrg();
			// The loop returns true at the first org that matches the user; if none matches, it
			// returns false.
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
					if(org.getFdId().equals(UserUtil.getUser().getFdId())){
						return true;
					}
				}
			}
			return false;
		}
	}
}
