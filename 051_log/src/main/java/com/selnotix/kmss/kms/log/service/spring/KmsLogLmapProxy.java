/*
 * Records operation logs for calls made on a service. createLog chooses add, update or delete from
 * the called method's name, and each of these builds KmsLogApp records and saves them through the
 * passed log service. Every record starts from createLogApp, which stamps the current user and the
 * times. The record then gets the model name, client IP, mobile flag, method name, target id and
 * module key. Subjects come from the bean's dictionary-declared title fields via getProperty or,
 * for deletes by id, from a per-model handle supplied by kmsLogHandleFactory.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.handle.IKmsLogHandle;
import com.selnotix.kmss.kms.log.handle.KmsLogHandleFactory;
import com.selnotix.kmss.kms.log.model.KmsLogApp;
import com.selnotix.kmss.kms.log.model.KmsLogGenerateRule;
import com.selnotix.kmss.kms.log.service.IKmsLogAppService;
import com.selnotix.kmss.kms.log.service.IKmsLogCreateProxyService;
import com.selnotix.kmss.kms.log.util.RequestUtil;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.edition.interfaces.ISysEditionMainForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

public class KmsLogLmapProxy implements IKmsLogCreateProxyService {

	/**
	 * Title properties tried in this order; getProperty returns the value of the first one the
	 * model's data dictionary declares.
	 */
	private static final String[] fields = { "fdName", "fdSubject",
			"docSubject" };
	private static final String[] endTime = { "docEndTime" };

	/**
	 * Fetched from Spring on first use by getLogHandleFactory and reused for later calls.
	 */
	private KmsLogHandleFactory kmsLogHandleFactory = null;

	private KmsLogHandleFactory getLogHandleFactory() {
		if (kmsLogHandleFactory == null) {
			kmsLogHandleFactory = (KmsLogHandleFactory) SpringBeanUtil
					.getBean("kmsLogHandleFactory");
		}
		return kmsLogHandleFactory;
	}

	/**
	 * 日志添加入口
	 * 
	 * @param method
	 *            操作方法
	 * @param args
	 *            参数
	 * @param service
	 * @param rule
	 *            该值为空时不能处理，请检查相应的xml文件
	 * @throws Exception
	 */
	@Override
	public void createLog(Method method, Object[] args, Object service,
			KmsLogGenerateRule rule, IKmsLogAppService logAppService)
			throws Exception {
		// Calls on services that are not IBaseService produce no log, since the model name comes
		// from getModelName.
		if (service instanceof IBaseService) {
			IBaseService baseService = (IBaseService) service;
			String operateName = method.getName();
			// Three creation method names share one path; any other name falls through to the
			// update and delete tests.
			if (operateName.equals("add") || operateName.equals("addVersion")
					|| operateName.equals("addImport")) { // 增加
				add(method, args, baseService, rule, logAppService);
			} else if (operateName.equals("update")) { // 更新
				// Update is logged only for the two-argument call with an IExtendForm first and a
				// RequestContext second; other update signatures write nothing.
				if (args != null && args.length == 2 && args[1] != null
						&& args[1] instanceof RequestContext) {
					if (args[0] != null && args[0] instanceof IExtendForm) {
						update(method, args, baseService, rule, logAppService);
					}
				}
			} else if (operateName.indexOf("delete") > -1) {// 删除
				// Any method whose name contains "delete", such as deleteAll, lands here; the
				// argument shapes are sorted out inside delete.
				delete(method, args, baseService, rule, logAppService);
			}
		}
	}

	/**
	 * 
	 * @param method
	 *            方法
	 * @param args
	 *            参数值
	 * @param service
	 * @param rule
	 * @throws Exception
	 */
	private void add(Method method, Object[] args, IBaseService service,
			KmsLogGenerateRule rule, IKmsLogAppService logAppService)
			throws Exception {
		// Created before the type check, so when args[0] is neither a form nor a model the saved
		// record carries only the operator and time fields.
		KmsLogApp log = createLogApp();
		if (args[0] instanceof IExtendForm) {
			IExtendForm form = (IExtendForm) args[0];
			String modelName = service.getModelName();
			log.setModelName(service.getModelName());
			// Null when the dictionary declares none of the title fields or the getter fails.
			log.setFdSubject(getProperty(fields, modelName, form));
			log.setFdIp(RequestUtil.getRemoteAddr());
			log.setIsMobileAgent(RequestUtil.isMobileAgent());
			log.setFdOprateMethod(method.getName());
			log.setFdTargetId(form.getFdId());
			// The rule's module key wins; without one the model name stands in.
			log.setModuleKey(rule.getFdModuleKey() == null ? log.getModelName()
					: rule.getFdModuleKey());
			// Edition forms record the edition's model id as the parameter; other forms record
			// fdParentId, which stays null unless the model's dictionary declares that property.
			if(form instanceof ISysEditionMainForm){
				ISysEditionMainForm editionForm = (ISysEditionMainForm)form;
				log.setFdParam(editionForm.getEditionForm().getFdModelId());
			}else{
				String parentId[] = new String[] { "fdParentId" } ;
				log.setFdParam(getProperty(parentId, modelName, form));
			}
		} else if (args[0] instanceof IBaseModel) {
			IBaseModel model = (IBaseModel) args[0];
			String modelName = service.getModelName();
			log.setFdSubject(getProperty(fields, modelName, model));
			log.setModelName(modelName);
			log.setFdIp(RequestUtil.getRemoteAddr());
			log.setIsMobileAgent(RequestUtil.isMobileAgent());
			log.setFdOprateMethod(method.getName());
			log.setFdTargetId(model.getFdId());
			log.setModuleKey(rule.getFdModuleKey() == null ? log.getModelName()
					: rule.getFdModuleKey());
		}
		logAppService.add(log);
	}

	/**
	 * 
	 * @param method
	 *            方法
	 * @param args
	 *            参数值
	 * @param service
	 * @param rule
	 * @throws Exception
	 */
	public void delete(Method method, Object[] args, IBaseService service,
			KmsLogGenerateRule rule, IKmsLogAppService logAppService)
			throws Exception {
		// Every argument is examined, so a call carrying both an id array and a model logs each of
		// them.
		for (Object obj : args) {
			// Empty-string ids are skipped along with nulls.
			if (obj == null || "".equals(obj)) {
				continue;
			}
			if (obj instanceof String[]) {
				// One record per id: deleting ids {"a","b"} saves two logs, each with its own
				// subject lookup.
				for (String id : (String[]) obj) {
					KmsLogApp log = createLogApp();
					log.setModelName(service.getModelName());
					log.setFdOprateMethod(method.getName());
					log.setFdTargetId(id);
					log.setFdIp(RequestUtil.getRemoteAddr());
					log.setIsMobileAgent(RequestUtil.isMobileAgent());
					log.setModuleKey(rule.getFdModuleKey() == null ? log
							.getModelName() : rule.getFdModuleKey());

					// The subject comes from the log handle registered for this model, queried by
					// id rather than read from a loaded bean.
					String fdSubject = getSubjectInfo(service.getModelName(),
							id);

					log.setFdSubject(fdSubject);

					logAppService.add(log);
				}
			} else if (obj instanceof String) {
				String id = (String) obj;
				KmsLogApp log = createLogApp();
				log.setModelName(service.getModelName());
				log.setFdOprateMethod(method.getName());
				log.setFdTargetId(id);
				log.setFdIp(RequestUtil.getRemoteAddr());
				log.setIsMobileAgent(RequestUtil.isMobileAgent());
				log.setModuleKey(rule.getFdModuleKey() == null ? log
						.getModelName() : rule.getFdModuleKey());

				String fdSubject = getSubjectInfo(service.getModelName(), id);

				log.setFdSubject(fdSubject);

				logAppService.add(log);
			} else if (obj instanceof IBaseModel) {
				IBaseModel model = (IBaseModel) obj;
				KmsLogApp log = createLogApp();
				log.setModelName(service.getModelName());
				log.setFdOprateMethod(method.getName());
				log.setFdTargetId(model.getFdId());
				log.setFdIp(RequestUtil.getRemoteAddr());
				log.setIsMobileAgent(RequestUtil.isMobileAgent());
				log.setModuleKey(rule.getFdModuleKey() == null ? log
						.getModelName() : rule.getFdModuleKey());
				// A model argument already holds its fields, so the title is read from it
				// directly.
				log.setFdSubject(getProperty(fields, service.getModelName(),
						model));
				logAppService.add(log);
			}
		}
	}

	private String getSubjectInfo(String modelName, String fdTargetId)
			throws Exception {
		String fdSubject = "";
		// Resolves the handle by model name; its getFdSubject supplies the title for the given id.
		IKmsLogHandle kmsLogHandle = getLogHandleFactory()
				.getLogHandleByModel(modelName);
		fdSubject = kmsLogHandle.getFdSubject(fdTargetId);

		return fdSubject;
	}

	/**
	 * 
	 * @param method
	 * @param args
	 *            参数值
	 * @param service
	 * @throws Exception
	 */
	public void update(Method method, Object[] args, IBaseService service,
			KmsLogGenerateRule rule, IKmsLogAppService logAppService)
			throws Exception {
		// Same field mapping as add but without the fdParam step; a record is saved even when
		// args[0] matches neither type.
		KmsLogApp log = createLogApp();
		if (args[0] instanceof IExtendForm) {
			IExtendForm form = (IExtendForm) args[0];
			String modelName = service.getModelName();
			log.setFdSubject(getProperty(fields, modelName, form));
			log.setModelName(modelName);
			log.setFdIp(RequestUtil.getRemoteAddr());
			log.setIsMobileAgent(RequestUtil.isMobileAgent());
			log.setFdOprateMethod(method.getName());
			log.setFdTargetId(form.getFdId());
			log.setModuleKey(rule.getFdModuleKey() == null ? log.getModelName()
					: rule.getFdModuleKey());
		} else if (args[0] instanceof IBaseModel) {
			IBaseModel model = (IBaseModel) args[0];
			String modelName = service.getModelName();

			log.setFdSubject(getProperty(fields, modelName, model));
			log.setModelName(modelName);
			log.setFdIp(RequestUtil.getRemoteAddr());
			log.setIsMobileAgent(RequestUtil.isMobileAgent());
			log.setFdOprateMethod(method.getName());
			log.setFdTargetId(model.getFdId());
			log.setModuleKey(rule.getFdModuleKey() == null ? log.getModelName()
					: rule.getFdModuleKey());
		}
		logAppService.add(log);
	}

	/**
	 * 从表单中取字段值，取第一个值
	 * 
	 * @param fields
	 * @param form
	 * @return
	 */
	private String getProperty(String[] fields, String modelName, Object form) {
		try {
			// The data dictionary, not the bean class, decides which fields are looked up; a field
			// absent from the dictionary is skipped even if the bean has a getter.
			SysDictModel dictModel = SysDataDict.getInstance().getModel(
					modelName);
			Map<String, SysDictCommonProperty> propertyMap = dictModel
					.getPropertyMap();
			for (String field : fields) {
				if (propertyMap.get(field) != null) {
					// The loop stops at the first declared field even when its value is null, so
					// later fields are never tried. Example: with fdName and docSubject both
					// declared, fdName's value is returned.
					return (String) PropertyUtils.getSimpleProperty(form, field);
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		// Reached after a reflection failure is printed; other exceptions, such as a non-String
		// value failing the cast, propagate instead.
		return null;
	}

	/**
	 * 创建KmsLogApp
	 * 
	 * @return
	 */
	private KmsLogApp createLogApp() {
		KmsLogApp log = new KmsLogApp();
		SysOrgPerson user = UserUtil.getUser();
		// Operator id and name come from the person returned by UserUtil.getUser().
		log.setFdOperator(user.getFdId());
		log.setFdOperatorName(user.getFdName());
		// The department id is left unset for users without a parent organisation.
		if (user.getFdParent() != null) {
			log.setFdOperatorDepartId(user.getFdParent().getFdId());
		}
		// Two separate Date calls, so the creation and update stamps may differ by a millisecond.
		log.setFdCreateTime(new Date());
		log.setFdLastUpdateDate(new Date());
		return log;
	}

}
