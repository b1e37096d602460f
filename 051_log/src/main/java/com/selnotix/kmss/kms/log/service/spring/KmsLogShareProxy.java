/*
 * Writes an application log entry when a service records a share. createLog filters on the called
 * method. addLog reads the model name from the request context and takes the subject either from a
 * document base or, through the data dictionary, from a generic model. createLogApp fills the
 * operator and time fields from the current user. Entries are saved through the log app service
 * passed in, and no state is kept on this class.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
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
import com.selnotix.kmss.sys.doc.model.SysDocBaseInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

public class KmsLogShareProxy implements IKmsLogCreateProxyService {

    /**
     * Candidate subject properties, which getProperty tries in this order.
     */
    private static final String[] fields = { "fdName", "fdSubject",
	    "docSubject" };

    @Override
    public void createLog(Method method, Object[] arg, Object service,
	    KmsLogGenerateRule rule, IKmsLogAppService logAppService)
	    throws Exception {
	if (service instanceof IBaseService) {
	    IBaseService baseService = (IBaseService) service;
	    String operateName = method.getName();
	    // Only addShareRecord is logged; any other method on the service is ignored.
	    if (operateName.equals("addShareRecord")) {
		addLog(method, arg, baseService, rule, logAppService);
	    }

	}

    }

    private void addLog(Method method, Object[] arg, IBaseService service,
	    KmsLogGenerateRule rule, IKmsLogAppService logAppService)
	    throws Exception {
	String fdModelName = null;
	// Expects the shared model at index 0 and a RequestContext at index 2. A call with fewer than
	// three arguments throws ArrayIndexOutOfBoundsException here.
	if (arg[2] instanceof RequestContext) {
	    RequestContext request = (RequestContext) arg[2];
	    fdModelName = request
		    .getParameter("fdModelName");
	}
	// A document base takes its subject straight from docSubject, and this branch applies only
	// when the request names a model.
	if (arg[0] instanceof SysDocBaseInfo && StringUtil.isNotNull(fdModelName)) {
	    SysDocBaseInfo docbase = (SysDocBaseInfo) arg[0];
	    KmsLogApp log = createLogApp();
	    log.setModelName(fdModelName);
	    log.setFdSubject(docbase.getDocSubject());
	    log.setFdOprateMethod(method.getName());
	    log.setFdTargetId(docbase.getFdId());
	    log.setFdIp(RequestUtil.getRemoteAddr());
	    log.setIsMobileAgent(RequestUtil.isMobileAgent());
	    // The rule's module key is used when set; otherwise the model name serves as the module
	    // key.
	    log.setModuleKey(rule.getFdModuleKey() == null ? log.getModelName()
		    : rule.getFdModuleKey());
	    logAppService.add(log);
	} else if (arg[0] instanceof IBaseModel) {
	    KmsLogApp log = createLogApp();
	    IBaseModel model = (IBaseModel) arg[0];
	    // The subject is the first of the fields that the dictionary declares for this model, and
	    // it may be null.
	    log.setFdSubject(getProperty(fields, fdModelName, model));
	    log.setModelName(fdModelName);
	    log.setFdIp(RequestUtil.getRemoteAddr());
	    log.setIsMobileAgent(RequestUtil.isMobileAgent());
	    log.setFdOprateMethod(method.getName());
	    log.setFdTargetId(model.getFdId());
	    log.setModuleKey(rule.getFdModuleKey() == null ? log.getModelName()
		    : rule.getFdModuleKey());
	    logAppService.add(log);
	}

    }

    /**
     * 获取property属性
     * 
     * @param fields
     */
    private String getProperty(String[] fields, String modelName, Object form) {
	try {
	    SysDictModel dictModel = SysDataDict.getInstance()
		    .getModel(modelName);
	    if (dictModel == null) {
		return null;
	    }
	    Map<String, SysDictCommonProperty> propertyMap = dictModel.getPropertyMap();
	    // The first declared field decides the result even if its value is null, and later fields
	    // are not tried.
	    for (String field : fields) {
		if (propertyMap.get(field) != null) {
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
	// Reflection failures are printed and yield null, the same result as a model that declares
	// none of the fields.
	return null;

    }

    /**
     * 创建KmsLogApp对象
     */
    private KmsLogApp createLogApp() {
	KmsLogApp log = new KmsLogApp();
	SysOrgPerson user = UserUtil.getUser();
	log.setFdOperator(user.getFdId());
	log.setFdOperatorName(user.getFdName());
	// The department id is set only when the user has a parent element.
	if (user.getFdParent() != null)
	    log.setFdOperatorDepartId(user.getFdParent().getFdId());
	// These are two separate Date objects, so the two times can differ by a few milliseconds.
	log.setFdCreateTime(new Date());
	log.setFdLastUpdateDate(new Date());
	return log;
    }

}
