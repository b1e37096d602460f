/*
 * Builds and saves KmsLogApp entries by looking at the type of the first call argument rather than
 * at the method name, which makes it the generic path for IBaseService calls. createLog sends
 * forms, models, single ids and id arrays to the matching create*Log method. Each entry starts in
 * initLogApp, which sets the current user, one shared timestamp, the client IP and the mobile
 * flag. initCommonDataByName then fills the model name, subject, operation and module key, and the
 * type-specific method sets the target id. For bare ids, the subject comes from a log handle, with
 * a database lookup as fallback.
 */
package com.selnotix.kmss.kms.log.service.spring;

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
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmsLogBaseUtil implements IKmsLogCreateProxyService {

    private static Log logger = LogFactory.getLog(KmsLogBaseUtil.class);

    /**
     * Subject candidates, tried in order. Unlike the proxy's list, docSubject is preferred here
     * and fdOrderNumber is also considered.
     */
    public static final String[] FIELDS = new String[] { "docSubject", "fdOrderNumber", "fdName",
            "fdSubject" };

    private KmsLogHandleFactory kmsLogHandleFactory = null;

    /**
     * Resolved lazily from Spring on first use and cached in the field above.
     */
    private KmsLogHandleFactory getLogHandleFactory() {
        if (kmsLogHandleFactory == null) {
            kmsLogHandleFactory = (KmsLogHandleFactory) SpringBeanUtil
                    .getBean("kmsLogHandleFactory");
        }
        return kmsLogHandleFactory;
    }

    /**
     * 创建日志对象 
     * @return
     */
    private KmsLogApp initLogApp() {
        KmsLogApp log = new KmsLogApp();
        SysOrgPerson user = UserUtil.getUser();
        log.setFdOperator(user.getFdId());
        log.setFdOperatorName(user.getFdName());
        if (user.getFdParent() != null) {
            log.setFdOperatorDepartId(user.getFdParent().getFdId());
        }
        // One instant is shared by the create time and the last-update time, so both are identical
        // on a new entry.
        Date d = Calendar.getInstance().getTime();
        log.setFdCreateTime(d);
        log.setFdLastUpdateDate(d);
        log.setFdIp(RequestUtil.getRemoteAddr());
        log.setIsMobileAgent(RequestUtil.isMobileAgent());

        return log;
    }

    /**
     * 设置 业务模块，操作
     * @param log
     * @param service
     * @param method
     * @param obj
     * @param rule
     */
    private void initCommonData(KmsLogApp log, IBaseService service,
                     Method method, Object obj, KmsLogGenerateRule rule) {
        // Passing null keeps the intercepted method's own name as the recorded operation.
        initCommonDataByName(log, service, method, obj, rule, null);
    }

    private void initCommonDataByName(KmsLogApp log, IBaseService service,
            Method method, Object obj, KmsLogGenerateRule rule, String methodName) {
        String modelName = service.getModelName();
        log.setModelName(modelName);
        // When obj is null, as createIDLog passes it, getProperty returns an empty string, and
        // createIDLog later overwrites that subject.
        log.setFdSubject(getProperty(FIELDS, modelName, obj));
        // A blank override (null, empty or whitespace) falls back to method.getName().
        if (StringUtils.isBlank(methodName)) {
            methodName = method.getName();
        }
        log.setFdOprateMethod(methodName);
        log.setModuleKey(
                rule.getFdModuleKey() == null ? modelName : rule.getFdModuleKey());
    }

    /**
     * 保存IExtendForm日志
     * @param method 操作方法对象
     * @param form 表单对象
     * @param rule 日志规则
     * @param logAppService 保存日志的服务
     * @throws Exception
     */
    public void createIExtendFormLog(IBaseService service, Method method,
            IExtendForm form, KmsLogGenerateRule rule,
            IKmsLogAppService logAppService) throws Exception {
        if (form == null) return;
        KmsLogApp log = initLogApp();
        initCommonData(log, service, method, form, rule);
        log.setFdTargetId(form.getFdId());

        // Edition-managed forms record the edition's model id as fdParam. Other forms record their
        // fdParentId value, or an empty string if the dictionary declares no such field.
        if (form instanceof ISysEditionMainForm) {
            ISysEditionMainForm editionForm = (ISysEditionMainForm) form;
            log.setFdParam(editionForm.getEditionForm().getFdModelId());
        } else {
            String[] parentId = new String[] { "fdParentId" };
            log.setFdParam(getProperty(parentId, service.getModelName(), form));
        }
        logAppService.add(log);
    }

    /**
     * 保存IBaseModel日志
     * @param method 操作方法对象
     * @param base model对象
     * @param rule 日志规则
     * @param logAppService 保存日志的服务
     * @throws Exception
     */
    public void createIBaseModelLog(IBaseService service, Method method, IBaseModel base,
            KmsLogGenerateRule rule, IKmsLogAppService logAppService) throws Exception {
        createIBaseModelLogByName(service, method, base, rule, logAppService, null);
    }

    public void createIBaseModelLogByName(IBaseService service, Method method, IBaseModel base,
            KmsLogGenerateRule rule, IKmsLogAppService logAppService, String methodName) throws Exception {
        // A null model or a blank fdId produces no log.
        if (base == null || StringUtils.isBlank(base.getFdId())) return;
        KmsLogApp log = initLogApp();
        initCommonDataByName(log, service, method, base, rule, methodName);
        log.setFdTargetId(base.getFdId());
        logAppService.add(log);
    }

    /**
     * 保存单个ID日志
     * @param method method 操作方法对象
     * @param id     主键id  
     * @param rule   日志规则
     * @param logAppService  保存日志的服务
     * @throws Exception
     */
    public void createIDLog(IBaseService service, Method method, String id,
            KmsLogGenerateRule rule, IKmsLogAppService logAppService) throws Exception {
        // Blank ids are skipped silently, which lets createIDSLog pass arrays that contain null or
        // empty entries.
        if (StringUtils.isBlank(id)) return;

        KmsLogApp log = initLogApp();
        initCommonData(log, service, method, null, rule);
        log.setFdTargetId(id);
        String modelName = service.getModelName();
        // The subject lookup has two steps. The model's log handle is tried first. Only if it
        // yields a blank value is the record loaded through the service and read via FIELDS. If no
        // record is found, the subject stays blank.
        String fdSubject = getSubjectInfo(modelName, id);
        if (StringUtils.isBlank(fdSubject)) {
            IBaseModel m = service.findByPrimaryKey(id, modelName, true); 
            if (m != null) {
                fdSubject = getProperty(FIELDS, modelName, m);
            }
        }
        log.setFdSubject(fdSubject);
        logAppService.add(log);
    }

    /**
     * 保存多个ID日志
     * @param method method 操作方法对象
     * @param ids    主键ids 
     * @param rule   日志规则
     * @param logAppService  保存日志的服务
     * @throws Exception
     */
    public void createIDSLog(IBaseService service, Method method, String[] ids,
            KmsLogGenerateRule rule, IKmsLogAppService logAppService) throws Exception {
        // A null array is ignored. Each element goes through createIDLog, so {"a","","b"} gives
        // two entries.
        if (ids == null) return;

        for (String id : ids) {
            createIDLog(service, method, id, rule, logAppService);
        }
    }

    /**
     * 获取标题
     * @param modelName
     * @param fdTargetId
     * @return
     * @throws Exception
     */
    private String getSubjectInfo(String modelName, String fdTargetId) throws Exception {
        String fdSubject = "";
        IKmsLogHandle kmsLogHandle = getLogHandleFactory().getLogHandleByModel(modelName);
        fdSubject = kmsLogHandle.getFdSubject(fdTargetId);
        return fdSubject;
    }

    /**
     * 获取表单属性
     * @param field
     * @param modelName
     * @param form
     * @return
     */
    public static String getProperty(String field, String modelName, Object form) {
        // Wraps the single field name so that the array overload does the work.
        String[] fields = new String[] { field };
        return getProperty(fields, modelName, form);
    }

    public static String getProperty(String[] fields, String modelName, Object form) {
        // A null object yields an empty string, never null, unlike the proxy's private variant.
        if (form == null) return "";
        try {
            SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
            Map<String, SysDictCommonProperty> propertyMap = dictModel.getPropertyMap();
            for (String field : fields) {
                // The first declared field wins even if its value is empty or null.
                if (propertyMap.get(field) != null) {
                    Object prop = PropertyUtils.getSimpleProperty(form, field);
                    if (prop instanceof Boolean) {
                        //当返回布尔值时，需要转换成字符串
                        return String.valueOf(prop);
                    }
                    // A non-String, non-Boolean value fails this cast. The ClassCastException is
                    // caught by the generic handler below, logged, and turned into an empty
                    // string.
                    return (String) prop;
                }
            }
            // Reached when the model's dictionary declares none of the candidate fields.
            return "";
        } catch (IllegalAccessException e) {
            logger.error("KmsLogBaseUtil --> getProperty", e);
        } catch (InvocationTargetException e) {
            logger.error("KmsLogBaseUtil --> getProperty", e);
        } catch (NoSuchMethodException e) {
            logger.error("KmsLogBaseUtil --> getProperty", e);
        } catch(Exception e){
            logger.error("KmsLogBaseUtil --> getProperty", e);
        }

        // Any failure, reflective or otherwise, is caught and logged before reaching this line, so
        // this method does not propagate exceptions from the lookup.
        return "";
    }
    
    @Override
    public void createLog(Method method, Object[] params, Object service,
            KmsLogGenerateRule rule, IKmsLogAppService logAppService)
            throws Exception {
        // Only IBaseService targets are logged. params[0] alone decides the path, and any further
        // arguments are ignored.
        if (!(service instanceof IBaseService)) return;
        IBaseService baseService = (IBaseService) service;
        Object obj = params[0];
        if (obj == null) return;

        if (obj instanceof IExtendForm) {
            IExtendForm form = (IExtendForm) obj;
            createIExtendFormLog(baseService, method, form, rule, logAppService);
        } else if (obj instanceof IBaseModel) {
            IBaseModel model = (IBaseModel) obj;
            createIBaseModelLog(baseService, method, model, rule, logAppService);
        } else if (obj instanceof String[]) {
            String[] ids = (String[]) obj;
            createIDSLog(baseService, method, ids, rule, logAppService);
        } else if (obj instanceof String) {
            String id = (String) obj;
            createIDLog(baseService, method, id, rule, logAppService);
        } else {
            // Unsupported argument types are reported to the error log, and no entry is saved.
            logger.error("Unknown data type: " + obj);
        }

    }
}
