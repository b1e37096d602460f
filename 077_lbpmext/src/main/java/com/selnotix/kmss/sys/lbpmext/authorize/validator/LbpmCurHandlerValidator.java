/*
 * Grants access only when the target record is a workflow-backed model and the current user is a
 * handler of its process. An optional list of allowed request methods is checked first. Attachment
 * URLs are resolved to the record that owns the attachment.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.validator;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainModelAdapter;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LbpmCurHandlerValidator implements IAuthenticationValidator {
	private Log logger = LogFactory.getLog(LbpmCurHandlerValidator.class);
	private ProcessExecuteService lbpmProcessExecuteService;
	public void setLbpmProcessExecuteService(
			ProcessExecuteService lbpmProcessExecuteService) {
		this.lbpmProcessExecuteService = lbpmProcessExecuteService;
	}
	/**
	 * Returns false when the method is not listed, no record is found, or the record is not an
	 * ISysLbpmMainModelAdapter.
	 */
	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		IBaseModel recModel = validatorContext.getRecModel();
		
		String method = validatorContext.getValidatorPara("method");
		if(StringUtil.isNotNull(method)){
			// The allowed list is split on ";", "," or "|". An absent or empty list allows any
			// request method.
			String[] methods = method.split("[\\;|\\,]");
	        if (!ArrayUtil.convertArrayToList(methods).contains(validatorContext.getParameter("method"))){
	            return false;
	        }
		}
		// For attachment requests, fdId names the attachment, and its owning model's record
		// replaces recModel. If no attachment is found, the original record stays.
		if(validatorContext.getRequestUrl().indexOf("sys_att_main/sysAttMain.")>=0){
			IBaseService baseService = (IBaseService) SpringBeanUtil.getBean("KmssBaseService");
			SysAttMain attMain = (SysAttMain)baseService.findByPrimaryKey(validatorContext.getParameter("fdId"), SysAttMain.class, true);
			if(attMain!=null){
				recModel = baseService.findByPrimaryKey(attMain.getFdModelId(), attMain.getFdModelName(), true);
			}
		}
		if(recModel!=null && recModel instanceof ISysLbpmMainModelAdapter){
			return lbpmProcessExecuteService.load(recModel.getFdId()).isHandler();
		}
		return false;
	}

}
