/*
 * Records application log entries (KmsLogApp) for calls made on IBaseService beans, and chooses by
 * the called method's name how to read the target and subject from the call arguments. Add-style
 * and update calls read the subject from a form or model through the data dictionary. Delete-style
 * calls resolve each subject by id through a log handle. Any other method name is handed to the
 * KmsLogBaseUtil bean. Each entry starts in createLogApp, which stamps the current user and time,
 * and is saved through the IKmsLogAppService passed in by the caller.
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
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

public class KmsLogBaseProxy implements IKmsLogCreateProxyService {

	/**
	 * Candidate subject properties, tried in this order. The first one the model's data dictionary
	 * declares is used, even if its value is null.
	 */
	private static final String[] fields = new String[] { "fdName",
			"fdSubject", "docSubject" };

	/**
	 * Filled from the Spring context on the first call of getLogHandleFactory, then reused for
	 * later calls.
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
	 * Resolved lazily like the factory above; it receives every method name that none of the
	 * branches in createLog handle.
	 */
	private KmsLogBaseUtil kmsLogBaseUtil = null;

	private KmsLogBaseUtil getKmsLogBaseUtil() {
		if (kmsLogBaseUtil == null) {
			kmsLogBaseUtil = (KmsLogBaseUtil) SpringBeanUtil
					.getBean("kmsLogBaseUtil");
		}
		return kmsLogBaseUtil;
	}

	@Override
	public void createLog(Method method, Object[] params, Object service,
                          KmsLogGenerateRule rule, IKmsLogAppService logAppService)
			throws Exception {
		// Calls on anything that is not an IBaseService produce no log at all.
		if (service instanceof IBaseService) {
			IBaseService baseService = (IBaseService) service;
			String operateName = method.getName();
			// These are exact name matches, so addImportKemData is not caught here and reaches its
			// own branch below.
			if (operateName.equals("add") || operateName.equals("addVersion")
					|| operateName.equals("addImport")) {
				add(method, params, baseService, rule, logAppService);
			} else if (operateName.equals("update")) {
				// An update is logged only for the two-argument (form, RequestContext) shape. Any
				// other update call falls through with no log and is not passed on to
				// KmsLogBaseUtil.
				if (params != null && params.length == 2
						&& params[1] != null
						&& params[1] instanceof RequestContext) {
					if (params[0] != null && params[0] instanceof IExtendForm) {
						update(method, params, baseService, rule, logAppService);
					}
				}
			} else if (operateName.indexOf("delete") > -1) {
				delete(method, params, baseService, rule, logAppService);
			}else if("addImportKemData".equals(operateName)){
			    // The first argument is taken as a list of models, and each element is logged as
			    // if add had been called with that model alone.
			    List<IBaseModel> kemList = (List<IBaseModel>) params[0];
                if (kemList!=null && !kemList.isEmpty() ){
                    // One array is reused for every element. This works because add reads only
                    // index 0 and does not keep the array.
                    Object[] singleArg = new Object[1];
                    for (IBaseModel iBaseModel : kemList){
                        singleArg[0] = iBaseModel;
                        add(method, singleArg, baseService, rule, logAppService);
                    }
                }
            }else {
			    // Every other method name goes to the generic dispatcher, which inspects the type
			    // of params[0] instead of the method name.
			    getKmsLogBaseUtil().createLog(method,params,baseService,rule,logAppService);
            }
		}
	}

	/**
	 * Builds one log from params[0]. A form also records fdParam: the edition's model id, or else
	 * the form's fdParentId. A model records no fdParam. If params[0] is neither, the entry is
	 * still saved with only the operator and time fields from createLogApp.
	 */
	private void add(Method method, Object[] params, IBaseService service,
                     KmsLogGenerateRule rule, IKmsLogAppService logAppService)
			throws Exception {
		KmsLogApp log = createLogApp();
		if (params[0] instanceof IExtendForm) {
			IExtendForm form = (IExtendForm) params[0];
			String modelName = service.getModelName();
			log.setModelName(service.getModelName());
			log.setFdSubject(getProperty(fields, modelName, form));
			log.setFdIp(RequestUtil.getRemoteAddr());
			log.setIsMobileAgent(RequestUtil.isMobileAgent());
			log.setFdOprateMethod(method.getName());
			log.setFdTargetId(form.getFdId());
			// Example: a rule whose fdModuleKey is null, on a service with model name X, gives
			// moduleKey X. A non-null key always takes precedence.
			log.setModuleKey(rule.getFdModuleKey() == null ? log.getModelName()
					: rule.getFdModuleKey());
			if (form instanceof ISysEditionMainForm) {
				ISysEditionMainForm editionForm = (ISysEditionMainForm) form;
				log.setFdParam(editionForm.getEditionForm().getFdModelId());
			} else {
				String[] parentId = new String[] { "fdParentId" };
				log.setFdParam(getProperty(parentId, modelName, form));
			}
		} else if (params[0] instanceof IBaseModel) {
			IBaseModel model = (IBaseModel) params[0];
			String modelName = service.getModelName();
			log.setFdSubject(getProperty(KmsLogBaseProxy.fields, modelName,
					model));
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
	 * Each argument is inspected on its own. A String[] yields one log per id, a String yields one
	 * log, and a model yields one log. Nulls, empty strings and other types are skipped. For
	 * example, params {["a","b"], null} give two entries.
	 */
	public void delete(Method method, Object[] params, IBaseService service,
                       KmsLogGenerateRule rule, IKmsLogAppService logAppService)
			throws Exception {
		for (Object obj : params) {
			if (obj != null && !"".equals(obj)) {
				if (obj instanceof String[]) {
					String[] ids = (String[]) obj;
					for (String id : ids) {
						KmsLogApp log = createLogApp();
						log.setModelName(service.getModelName());
						log.setFdOprateMethod(method.getName());
						log.setFdTargetId(id);
						log.setFdIp(RequestUtil.getRemoteAddr());
						log.setIsMobileAgent(RequestUtil.isMobileAgent());
						log.setModuleKey(
								rule.getFdModuleKey() == null ? log
										.getModelName() : rule.getFdModuleKey());
						// A bare id carries no subject, so the subject is looked up through the
						// handle registered for this model name.
						String fdSubject = getSubjectInfo(
								service.getModelName(), id);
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
					String fdSubject = getSubjectInfo(service.getModelName(),
							id);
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
					log.setFdSubject(getProperty(KmsLogBaseProxy.fields,
							service.getModelName(), model));
					logAppService.add(log);
				}
			}
		}
	}

	/**
	 * Delegates to the IKmsLogHandle that the factory returns for the model name. The initial
	 * empty string is replaced by whatever the handle returns.
	 */
	private String getSubjectInfo(String modelName, String fdTargetId)
			throws Exception {
		String fdSubject = "";
		IKmsLogHandle kmsLogHandle = getLogHandleFactory().getLogHandleByModel(
				modelName);
		fdSubject = kmsLogHandle.getFdSubject(fdTargetId);
		return fdSubject;
	}

	/**
	 * Uses the same field mapping as add, but without fdParam. createLog calls it only with an
	 * IExtendForm first argument, so the model branch is reached only by direct callers.
	 */
	public void update(Method method, Object[] params, IBaseService service,
                       KmsLogGenerateRule rule, IKmsLogAppService logAppService)
			throws Exception {
		KmsLogApp log = createLogApp();
		if (params[0] instanceof IExtendForm) {
			IExtendForm form = (IExtendForm) params[0];
			String modelName = service.getModelName();
			log.setFdSubject(getProperty(fields, modelName, form));
			log.setModelName(modelName);
			log.setFdIp(RequestUtil.getRemoteAddr());
			log.setIsMobileAgent(RequestUtil.isMobileAgent());
			log.setFdOprateMethod(method.getName());
			log.setFdTargetId(form.getFdId());
			log.setModuleKey(rule.getFdModuleKey() == null ? log.getModelName()
					: rule.getFdModuleKey());
		} else if (params[0] instanceof IBaseModel) {
			IBaseModel model = (IBaseModel) params[0];
			String modelName = service.getModelName();
			log.setFdSubject(getProperty(KmsLogBaseProxy.fields, modelName,
					model));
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
	 * 获取表单属性
	 * 
	 * @param fields
	 * @param modelName
	 * @param form
	 * @return
	 */
	private String getProperty(String[] fields, String modelName, Object form) {
		// Returns the value of the first dictionary-declared field, cast to String. Reflection
		// failures are printed and yield null instead of propagating.
		try {
			SysDictModel dictModel = SysDataDict.getInstance().getModel(
					modelName);
			Map<String, SysDictCommonProperty> propertyMap = dictModel
					.getPropertyMap();
			for (String field : fields) {
				if (propertyMap.get(field) != null) {
					return (String) PropertyUtils.getSimpleProperty(form, field);
				}
			}
			// 帖子回复没有主题字段时，取所属帖子的主题
			if (modelName
					.equals("com.selnotix.kmss.sns.topic.model.SnsTopicReply"))
				return (String) PropertyUtils.getSimpleProperty(form,
						"fdTopicName");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		// Null is also returned when none of the fields are declared and the model is not the
		// topic-reply type.
		return null;

	}

	/**
	 * Stamps the operator id and name. When the person has a parent org element, its id is
	 * recorded as the department. The create and last-update times come from two separate Date
	 * calls, so they can differ slightly.
	 */
	private KmsLogApp createLogApp() {
		KmsLogApp log = new KmsLogApp();
		SysOrgPerson user = UserUtil.getUser();
		log.setFdOperator(user.getFdId());
		log.setFdOperatorName(user.getFdName());
		if(user.getFdParent() != null)
			log.setFdOperatorDepartId(user.getFdParent().getFdId());
		log.setFdCreateTime(new Date());
		log.setFdLastUpdateDate(new Date());
		return log;
	}
}
