/*
 * Decides whether the current user may view a document identified by the validator's recid value
 * and model parameter. The model name is resolved through the data dictionary to its service bean,
 * which loads the record; missing identifiers or a missing record deny access. The checks then run
 * in order: a readable docStatus other than "30" denies, a matching docCreator allows, and finally
 * current or past handlers of the workflow process instance are allowed.
 */
package com.selnotix.kmss.km.imeeting.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 会议通知
 *
 */
public class KmImeetingNewsCirValidator implements IAuthenticationValidator{

	private ProcessExecuteService processExecuteService;

	/**
	 * Fetched by bean name from the Spring context on first use and cached, so no injection is
	 * needed.
	 */
	protected ProcessExecuteService getProcessExecuteService() {
		if (processExecuteService == null) {
			processExecuteService = (ProcessExecuteService) SpringBeanUtil
					.getBean("lbpmProcessExecuteServiceTarget");
		}
		return processExecuteService;
	}

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		String fdCurUserId = UserUtil.getKMSSUser().getUserId();
		String fdModelId = validatorContext.getValidatorParaValue("recid");
		String fdModelName = validatorContext.getValidatorPara("model");
		if(StringUtil.isNull(fdModelId) || StringUtil.isNull(fdModelName)){
			return false;
		}
		SysDictModel dictModel = SysDataDict.getInstance().getModel(fdModelName);
    	IBaseService baseServise = (IBaseService)SpringBeanUtil.getBean(dictModel.getServiceBean());
    	IBaseModel baseModel = baseServise.findByPrimaryKey(fdModelId, fdModelName, true);
		if (baseModel == null) {
			return false;
		}
		//草稿和驳回时不能查看
		if (PropertyUtils.isReadable(baseModel, "docStatus")) {
			// String.valueOf lets the comparison work whatever type the property holds; a null
			// status becomes "null" and is denied.
			String docStatus = String.valueOf(
					PropertyUtils.getProperty(baseModel, "docStatus"));
			if (!"30".equals(docStatus)) {
				return false;
			}
		}
		if (PropertyUtils.isReadable(baseModel, "docCreator")) {
			SysOrgPerson sysOrgPerson = (SysOrgPerson)PropertyUtils.getProperty(baseModel, "docCreator");
			if (fdCurUserId.equals(sysOrgPerson.getFdId())) {
				return true;
			}
		}

		// The process is loaded by the document id; a document with no process instance ends in
		// false.
		ProcessInstanceInfo processInstanceInfo = getProcessExecuteService().load(fdModelId);
		if (processInstanceInfo != null) {
			// 处理人或者曾经的处理人可以查看文档
			if(processInstanceInfo.isHandler()
				|| processInstanceInfo.isHistoryhandler()){
				return true;
			}
	    }

		return false;
	}

}
