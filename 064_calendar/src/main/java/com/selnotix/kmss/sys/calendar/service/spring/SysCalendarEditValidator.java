/*
 * Decides edit access to one calendar entry. The entry whose id arrives as the recid validator
 * parameter is loaded through the injected main service. The check passes only when the current
 * user's id equals the fdId of one of that entry's editors.
 */
package com.selnotix.kmss.sys.calendar.service.spring;

import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.calendar.model.SysCalendarMain;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarMainService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

public class SysCalendarEditValidator implements IAuthenticationValidator {
	
	/**
	 * Set by the setter below; it must be injected before validate runs.
	 */
	private ISysCalendarMainService sysCalendarMainService = null;
	
	public void setSysCalendarMainService(
			ISysCalendarMainService sysCalendarMainService) {
		this.sysCalendarMainService = sysCalendarMainService;
	}

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		String fdId = 
			validatorContext.getValidatorParaValue("recid");//日程ID
		String userId = UserUtil.getUser().getFdId();//当前用户ID
		// A missing recid, or an entry whose editor list is null or empty, denies access.
		if(StringUtil.isNotNull(fdId)){
			SysCalendarMain calendarMainModel = (SysCalendarMain)sysCalendarMainService
				.findByPrimaryKey(fdId);
			List<SysOrgElement> authAllEditors = 
				calendarMainModel.getAuthAllEditors();//日程可编辑者
			if(authAllEditors != null && !authAllEditors.isEmpty()){
				// The scan returns true on the first matching editor id.
				for (int i = 0; i < authAllEditors.size(); i++) {
					if(userId.equals(authAllEditors.get(i).getFdId())){
						return true;
					}
				}
				return false;
			}
		}
		return false;
	}

}
