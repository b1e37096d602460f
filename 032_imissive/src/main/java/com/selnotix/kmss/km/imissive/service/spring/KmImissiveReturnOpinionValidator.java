/*
 * Grants access to a return-opinion request when the current user is an administrator, or appears
 * among the organisation elements of the registration detail row named by the fddetaiId parameter.
 * The isOuter parameter chooses between the outer and the normal detail-row service. Both kinds of
 * row expose a getFdOrg list, which is then scanned for the user.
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
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 退文意见处理人权限校验
 */
public class KmImissiveReturnOpinionValidator implements IAuthenticationValidator {
	
	/**
	 * Loads normal detail rows, used when isOuter is anything other than "true".
	 */
	private IKmImissiveRegDetailListService kmImissiveRegDetailListService;
	private IKmImissiveRegDetailListOuterService kmImissiveRegDetailListOuterService;
	
	public void setKmImissiveRegDetailListService(IKmImissiveRegDetailListService kmImissiveRegDetailListService) {
		this.kmImissiveRegDetailListService = kmImissiveRegDetailListService;
	}
	
	public void setKmImissiveRegDetailListOuterService(IKmImissiveRegDetailListOuterService kmImissiveRegDetailListOuterService) {
		this.kmImissiveRegDetailListOuterService = kmImissiveRegDetailListOuterService;
	}

	private Logger logger = LoggerFactory.getLogger(KmImissiveReturnOpinionValidator.class);

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		String fddetaiId=validatorContext.getParameter("fddetaiId");
		String isOuter=validatorContext.getParameter("isOuter");
		List<SysOrgElement> orgList =new ArrayList<SysOrgElement>();
		// Administrators pass before any row is looked up.
		if(UserUtil.getKMSSUser().isAdmin()) {
			return true;
		} else {
			// Only the exact string "true" selects the outer row; a missing parameter selects the
			// normal row.
			if("true".equals(isOuter)){
				KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter=(KmImissiveRegDetailListOuter)kmImissiveRegDetailListOuterService.findByPrimaryKey(fddetaiId, KmImissiveRegDetailListOuter.class, true);
				orgList=kmImissiveRegDetailListOuter.getFdOrg();
			}
			else{
				KmImissiveRegDetailList kmImissiveRegDetailList=(KmImissiveRegDetailList) kmImissiveRegDetailListService.findByPrimaryKey(fddetaiId, KmImissiveRegDetailList.class, true);
				orgList=kmImissiveRegDetailList.getFdOrg();
			}
			if(orgList.size()>0){
				// A post (type 4) matches when its person list contains the current user object,
				// and a person (type 8) matches by comparing ids; elements of other types are
				// skipped.
				for(SysOrgElement org:orgList){
					//岗位
					if(org.getFdOrgType()==4){
						List<SysOrgPerson> personList = org.getFdPersons();
						if (personList.contains(UserUtil.getUser())) {
							return true;
						}
					}
					//人员
					else if (org.getFdOrgType()==8) {
						if (org.getFdId().equals(UserUtil.getUser().getFdId())) {
							return true;
						}
					}
				}
			}else{
				// An empty organisation list denies access.
				return false;
			}
		}
		// Reached when no element in a non-empty list matched.
		return false;
	}



}
