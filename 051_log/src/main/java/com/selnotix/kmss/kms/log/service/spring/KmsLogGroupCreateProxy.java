/*
 * Writes one log record for an update call on a base service and credits it to the person in the
 * target's docCreatorId, not to the current user. The first argument may be a form or a model; a
 * model is first converted to a form so the creator id can be read the same way. The subject is
 * the first of fdName, fdSubject or docSubject that the data dictionary declares for the model.
 * Other method names, other argument types and an empty creator id write no record.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.model.KmsLogApp;
import com.selnotix.kmss.kms.log.model.KmsLogGenerateRule;
import com.selnotix.kmss.kms.log.service.IKmsLogAppService;
import com.selnotix.kmss.kms.log.service.IKmsLogCreateProxyService;
import com.selnotix.kmss.kms.log.util.RequestUtil;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

public class KmsLogGroupCreateProxy implements IKmsLogCreateProxyService  {
	/**
	 * Candidate subject properties, in order of preference.
	 */
	private static final String[] fields = {"fdName","fdSubject","docSubject"};
	/**
	 * Looked up once, when the proxy is constructed.
	 */
	private ISysOrgPersonService sysOrgPersonService = (ISysOrgPersonService)SpringBeanUtil.getBean("sysOrgPersonService");
	@Override
	public void createLog(Method method, Object[] params, Object service,
			KmsLogGenerateRule rule, IKmsLogAppService logAppService)
			throws Exception {
		String operateName = method.getName();
		String fdPersonId = "";
		if("update".equals(operateName)){
			KmsLogApp log = new KmsLogApp();
			// For any other argument type fdPersonId stays empty and nothing is saved.
			if(params[0] instanceof IExtendForm){
				IExtendForm form = (IExtendForm)params[0];
				String modelName = ((IBaseService)service).getModelName();
				log.setFdSubject(getProperty(fields,modelName,form));
				log.setModelName(modelName);
				log.setFdIp(RequestUtil.getRemoteAddr());
				log.setIsMobileAgent(RequestUtil.isMobileAgent());
				log.setFdOprateMethod(method.getName());
				log.setFdTargetId(form.getFdId());
				// Falls back to the model name when the rule has no module key.
				log.setModuleKey(rule.getFdModuleKey()==null?log.getModelName():rule.getFdModuleKey());
				// docCreatorId must be a readable String property of the form.
				fdPersonId = (String)PropertyUtils.getSimpleProperty(form, "docCreatorId");
			}else if(params[0] instanceof IBaseModel){
				IBaseModel model = (IBaseModel)params[0];
				String modelName = ((IBaseService)service).getModelName();
				log.setFdSubject(getProperty(fields,modelName,model));
				log.setModelName(modelName);
				log.setFdIp(RequestUtil.getRemoteAddr());
				log.setIsMobileAgent(RequestUtil.isMobileAgent());
				log.setFdOprateMethod(method.getName());
				log.setFdTargetId(model.getFdId());
				log.setModuleKey(rule.getFdModuleKey()==null?log.getModelName():rule.getFdModuleKey());
				// The model is turned into a form with a fresh RequestContext only to read
				// docCreatorId.
				IExtendForm form = ((IBaseService)service).convertModelToForm(null,model, new RequestContext());
				fdPersonId = (String)PropertyUtils.getSimpleProperty(form, "docCreatorId");
			}
			if(StringUtil.isNotNull(fdPersonId)){
				// The creator id must resolve to a stored person, whose department is set only
				// when the person has a parent.
				SysOrgPerson user = (SysOrgPerson) sysOrgPersonService.findByPrimaryKey(fdPersonId);
				log.setFdOperator(user.getFdId());
				log.setFdOperatorName(user.getFdName());
				if(user.getFdParent() != null)
					log.setFdOperatorDepartId(user.getFdParent().getFdId());
				log.setFdCreateTime(new Date());
				log.setFdLastUpdateDate(new Date());
				logAppService.add(log);
			}
		}
	}
	/**
	 * Returns the value of the first field the dictionary declares, even if that value is null.
	 * E.g. a model declaring fdSubject and docSubject gives fdSubject's value. Reflection errors
	 * are printed and give null.
	 */
	private String getProperty(String[] fields,String modelName,Object form){
		try {
			SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
			Map<String, SysDictCommonProperty> propertyMap = dictModel.getPropertyMap();
			for (String field : fields) {
				if (propertyMap.get(field) != null) {
					return (String)PropertyUtils.getSimpleProperty(
							form, field);
				}
			}
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return null;

	}
}
