/*
 * Writes one app log entry for each document moved by a category change. createLog looks through
 * the intercepted call's arguments for a CateChgForm and checks its model against the rule. It
 * then saves a KmsLogApp for each comma-separated id in the form. Each subject comes from
 * getDocSubjectInfo, which loads the document through the dictionary's service bean and reads a
 * title property by reflection.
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
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.simplecategory.forms.CateChgForm;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 分类迁移日志代理
 *
 */
public class KmsLogCateChangeProxy implements IKmsLogCreateProxyService {
	/**
	 * Candidate title properties in check order; a later one declared in the dictionary overrides
	 * an earlier one.
	 */
	private static final String[] fields = new String[]{"fdName","fdSubject","docSubject"};
	@Override
	public void createLog(Method method, Object[] args, Object service, KmsLogGenerateRule rule, IKmsLogAppService logAppService) throws Exception {
		for (Object obj : args) {
			if (obj != null && !"".equals(obj) && obj instanceof CateChgForm) {
				CateChgForm form = (CateChgForm) obj;
				// A substring test: the form's model name must appear in the rule's model name.
				// The first form that fails this ends the method, so later arguments are not
				// examined.
				if(rule.getFdModelName().contains(form.getModelName())){
					// Operator, IP, mobile flag and time are read once, so all entries from one
					// form share them.
					SysOrgPerson user = UserUtil.getUser();
					boolean isMobile = RequestUtil.isMobileAgent();
					String ip = RequestUtil.getRemoteAddr();
					Date date = new Date();
					// Example: fdIds "a,b" yields two entries, targeting a and b.
					for (String id : form.getFdIds().split(",")) {
						KmsLogApp log = new KmsLogApp();
						log.setFdTargetId(id);
						log.setModelName(form.getModelName());
						log.setFdOperator(user.getFdId());
						log.setFdOperatorName(user.getFdName());
						if (user.getFdParent() != null) {
							log.setFdOperatorDepartId(user.getFdParent().getFdId());
						}
						log.setFdIp(ip);
						log.setIsMobileAgent(isMobile);
						log.setFdOprateMethod(method.getName());
						log.setFdCreateTime(date);
						String docSubject = getDocSubjectInfo(form.getModelName(), id);
						log.setFdSubject(docSubject);
						log.setFdLastUpdateDate(date);
						log.setModuleKey(rule.getFdModuleKey() == null ? log.getModelName() : rule.getFdModuleKey());
						logAppService.add(log);
					}
				} else {
					return;
				}
			}
		}
	}
	
	/**
	 * Returns "" when the model has no dictionary entry or declares none of the fields. Otherwise
	 * it returns the value of the last declared one, e.g. docSubject over fdName.
	 */
	private String getDocSubjectInfo(String modelName, String fdId) throws Exception {
		String docSubject = "";
		SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
		if(dictModel != null){
			Map<String, SysDictCommonProperty> propertyMap = dictModel.getPropertyMap();
			String serviceInfo = dictModel.getServiceBean();
			IBaseService baseService = (IBaseService) SpringBeanUtil.getBean(serviceInfo);
			IBaseModel model = baseService.findByPrimaryKey(fdId);
			for (String field : fields) {
				if(propertyMap.get(field) != null){
					docSubject = (String) PropertyUtils.getSimpleProperty(model, field);
				}
			}
		}
		return docSubject;
	}
	
}
