/*
 * Decides access to a task record: the current user passes only when listed among the users the
 * task service reports for notification on that task.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.asset.model.KmAssetApplyTask;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyTaskService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

public class KmAssetApplyTaskValidator implements IAuthenticationValidator{
	
	private IKmAssetApplyTaskService kmAssetApplyTaskService;
	
	public void setKmAssetApplyTaskService(IKmAssetApplyTaskService kmAssetApplyTaskService) {
		this.kmAssetApplyTaskService = kmAssetApplyTaskService;
	}

	@Override
	public boolean validate(ValidatorRequestContext validatorContext) throws Exception {
		SysOrgElement user = UserUtil.getUser();
		IBaseModel recModel = validatorContext.getRecModel();
		List<SysOrgElement> org_per = new ArrayList<SysOrgElement>();
		// Any other record type leaves the list empty, which denies access.
		if(recModel!=null && recModel instanceof KmAssetApplyTask){
			KmAssetApplyTask task = (KmAssetApplyTask)recModel;
			org_per = kmAssetApplyTaskService.queryNotifyUsers(task);
		}
		if(!ArrayUtil.isEmpty(org_per)){
			// Membership uses SysOrgElement's equals against the current user from UserUtil; an
			// empty list returns false too.
			if(org_per.contains(user)){
				return true;
			}
			return false;
		}
		return false;
	}

}
