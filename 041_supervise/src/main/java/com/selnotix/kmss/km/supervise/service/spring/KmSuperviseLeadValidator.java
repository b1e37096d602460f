/*
 * Grants access only when the current user is a lead of the supervise record named in the request.
 * The id is read from fdMainId, falling back to fdId when fdMainId is empty.
 */
package com.selnotix.kmss.km.supervise.service.spring;

import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmSuperviseLeadValidator implements IAuthenticationValidator {
	private Log logger = LogFactory.getLog(KmSuperviseLeadValidator.class);
	private IKmSuperviseMainService kmSuperviseMainService;

	public void setKmSuperviseMainService(
			IKmSuperviseMainService kmSuperviseMainService) {
		this.kmSuperviseMainService = kmSuperviseMainService;
	}

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		String fdMainId = validatorContext.getParameter("fdMainId");
		String fdId = validatorContext.getParameter("fdId");
		if(StringUtil.isNull(fdMainId) && StringUtil.isNotNull(fdId)){
			fdMainId = fdId;
		}
		KmSuperviseMain kmSuperviseMain = (KmSuperviseMain) kmSuperviseMainService.findByPrimaryKey(fdMainId,KmSuperviseMain.class,true);
		// The check fails when no record is found for the id.
		if(kmSuperviseMain!=null){
			//跟确定督办领导的类型有关,如果是领导集合,只需判断是否包含就ok
			if(kmSuperviseMain.getFdIsNew()){
				List<SysOrgElement> fdLeads = kmSuperviseMain.getFdLeads();
				if(fdLeads!=null && fdLeads.size() > 0){
					if(fdLeads.contains(UserUtil.getUser())){
						return true;
					}
				}	
			}else{
				// getFdLead must not be null here, since its id is read directly.
				String fdLeadId = kmSuperviseMain.getFdLead().getFdId();
				if(fdLeadId!=null && fdLeadId.equals(UserUtil.getUser().getFdId())){
					return true;
				}
			}
		}
		return false;
	}

}
