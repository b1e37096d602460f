/*
 * Logs bookmark actions. For a form call, it records the item named by the request's fdModelName
 * and fdModelId parameters rather than the form itself. The subject is read by loading that item
 * through the service bean named in its data dictionary entry. Calls whose first argument is not
 * an IExtendForm create no log.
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
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 创建日志的AOP代理
 * 
 * 功能：收藏
 * 
 */
public class KmsLogBookmarkProxy implements IKmsLogCreateProxyService {

	/**
	 * Unlike the other proxies, every declared field is read in turn and the last one present
	 * wins. For example, with fdName and docSubject both declared, docSubject's value is kept.
	 */
	private static final String[] fields = new String[] { "fdName",
			"fdSubject", "docSubject" };

	private String getDocSubjectInfo(String modelName, String fdId)
			throws Exception {
		// Stays empty when the model name has no dictionary entry.
		String docSubject = "";
		SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
		if (dictModel != null) {
			Map<String, SysDictCommonProperty> propertyMap = dictModel.getPropertyMap();
			String serviceInfo = dictModel.getServiceBean();
			// The service bean name comes from the dictionary, so any registered model can be
			// loaded without this class knowing its service.
			IBaseService baseService = (IBaseService) SpringBeanUtil
					.getBean(serviceInfo);
			IBaseModel model = baseService.findByPrimaryKey(fdId);

			for (String field : fields) {
				if (propertyMap.get(field) != null) {
					docSubject = (String) PropertyUtils.getSimpleProperty(
							model, field);
				}
			}

		}
		return docSubject;
	}

	@Override
	public void createLog(Method method, Object[] params, Object service,
			KmsLogGenerateRule rule, IKmsLogAppService kmsKmsLogAppService)
			throws Exception {
		KmsLogApp log = null;
		if (params[0] instanceof IExtendForm) {
			Date date = new Date();
			log = new KmsLogApp();
			SysOrgPerson user = UserUtil.getUser();
			log.setFdOperator(user.getFdId());
			log.setFdOperatorName(user.getFdName());
			if (user.getFdParent() != null)
				log.setFdOperatorDepartId(user.getFdParent().getFdId());
			log.setFdCreateTime(date);
			log.setFdLastUpdateDate(date);
			String fdModelName = null;
			String fdModelId = null;
			// Without a RequestContext as the second argument, both values stay null, and the log
			// is saved with a null model name and a null target.
			if (params[1] instanceof RequestContext) {
				RequestContext request = (RequestContext) params[1];
				fdModelName = request.getParameter("fdModelName");
				fdModelId = request.getParameter("fdModelId");
			}
			// The model name and the target id are both the bookmarked item's.
			log.setModelName(fdModelName);
			log
					.setFdSubject(getDocSubjectInfo(
							fdModelName, fdModelId));
			log.setFdIp(RequestUtil.getRemoteAddr());
			log.setIsMobileAgent(RequestUtil.isMobileAgent());
			log.setFdOprateMethod(method.getName());
			log.setFdTargetId(fdModelId);
			log.setModuleKey(rule.getFdModuleKey() == null ? log.getModelName()
					: rule.getFdModuleKey());
			// Saved through the service passed in by the caller; no other branch in this method
			// writes a log.
			kmsKmsLogAppService.add(log);
		}
	}

}
