/*
 * Writes one KmsLogApp row when afterTrainPlanEnd runs; every other method writes nothing. The
 * plan id comes from the first argument, which is either a model or a scheduled job context whose
 * parameter holds the id. The plan is loaded through the service bean the data dictionary lists
 * for the plan model. Its subject and creator then fill the log.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.model.KmsLogApp;
import com.selnotix.kmss.kms.log.model.KmsLogGenerateRule;
import com.selnotix.kmss.kms.log.service.IKmsLogAppService;
import com.selnotix.kmss.kms.log.service.IKmsLogCreateProxyService;
import com.selnotix.kmss.kms.log.util.RequestUtil;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.lang.reflect.Method;
import java.util.Date;

import org.apache.commons.beanutils.PropertyUtils;

public class KmsLogTrainPlanProxy implements IKmsLogCreateProxyService {

	@Override
	public void createLog(Method method, Object[] args, Object service, KmsLogGenerateRule rule,
			IKmsLogAppService logAppService) throws Exception {
		String operateName = method.getName();
		if ("afterTrainPlanEnd".equals(operateName)) {
			KmsLogApp log = new KmsLogApp();
			String modelId = null;
			// If the first argument is neither a model nor a job context, modelId stays null and
			// the lookup below runs with a null key.
			if (args[0] instanceof IBaseModel) {
				modelId = ((IBaseModel) args[0]).getFdId();
			}
			if (args[0] instanceof SysQuartzJobContext) {
				modelId=((SysQuartzJobContext) args[0]).getParameter();
			}
			//获取培训计划标题
			SysDictModel dictModel=SysDataDict.getInstance().getModel("com.selnotix.kmss.kms.train.model.KmsTrainPlan");
			// The service bean name is read from the data dictionary entry for the plan model, not
			// fixed in this class.
			IBaseService baseService=(IBaseService) SpringBeanUtil.getBean(dictModel.getServiceBean());
			IBaseModel baseModel=baseService.findByPrimaryKey(modelId);
			// PropertyUtils calls the getter by property name, so the loaded plan must expose
			// docSubject and docCreator.
			String docSubject=(String) PropertyUtils.getSimpleProperty(baseModel, "docSubject");
			//获取创建人
			SysOrgPerson user = (SysOrgPerson) PropertyUtils.getSimpleProperty(baseModel, "docCreator");
			// The operator recorded is the plan's creator, not the current user. Without a creator
			// the operator fields stay empty, and the department is filled only when the creator
			// has a parent.
			if(user!=null){
				log.setFdOperator(user.getFdId());
				log.setFdOperatorName(user.getFdName());
				if(user.getFdParent()!=null){
					log.setFdOperatorDepartId(user.getFdParent().getFdId());
				}
			}
			log.setFdCreateTime(new Date());
			log.setFdLastUpdateDate(new Date());
			log.setFdTargetId(modelId);
			// The plan's class name is written to both the model name and the module key.
			log.setModelName("com.selnotix.kmss.kms.train.model.KmsTrainPlan");
			log.setModuleKey("com.selnotix.kmss.kms.train.model.KmsTrainPlan");
			log.setFdOprateMethod(operateName);
			log.setFdSubject(docSubject);
			// The IP address and mobile flag are taken from the current request through
			// RequestUtil.
			log.setFdIp(RequestUtil.getRemoteAddr());
			log.setIsMobileAgent(RequestUtil.isMobileAgent()) ;
			logAppService.add(log);
		}
	}
}
