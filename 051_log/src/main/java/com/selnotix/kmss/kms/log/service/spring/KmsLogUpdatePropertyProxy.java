/*
 * Writes one KmsLogApp entry per id when a batch operation's form lists its target ids, so one
 * call on the wrapped service yields as many log records as there are ids. createLog scans the
 * call's arguments for an IExtendDataForm and reads its comma-separated idList. It stamps every
 * entry with the same user, IP address, mobile flag, method name and timestamp. Each entry's
 * subject comes from getSubjectInfo, which loads the target record through the service that the
 * data dictionary registers for its model.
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
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 更新属性的代理类
 * 
 */
public class KmsLogUpdatePropertyProxy
        implements IKmsLogCreateProxyService {
	/**
	 * Candidate subject properties, read in this order; a later one that the model declares
	 * overwrites the value read before it.
	 */
	private static final String[] fields = {"fdName", "fdSubject",
			"docSubject" };
	@Override
    public void createLog(Method method, Object[] args, Object service,
            KmsLogGenerateRule rule, IKmsLogAppService logAppService)
            throws Exception {

		for (Object obj : args) {
			if (obj == null || "".equals(obj)) {
				continue;
			}
			if (obj instanceof IExtendDataForm) {
				// The wrapped service must be an IBaseService; its model name is both the logged
				// model and the model whose dictionary entry supplies the subject.
				IBaseService baseService = (IBaseService) service;
                IExtendDataForm form = (IExtendDataForm) obj;
                SysOrgPerson user = UserUtil.getUser();
                boolean isMobile = RequestUtil.isMobileAgent();
                String ip = RequestUtil.getRemoteAddr();
                Date date = new Date();
                // 当批量添加
                String idList = (String) PropertyUtils.getProperty(form,
                        "idList");
                // A form without ids ends the whole call, so arguments after it are not examined.
                if (StringUtil.isNull(idList)) {
					return;
				}
                // For example idList "a1,b2" gives two entries targeting a1 and b2; the split does
                // not trim, so surrounding spaces stay part of an id.
                String[] ids = idList.split(",");
                for (String id : ids) {
                    KmsLogApp log = new KmsLogApp();
                    log.setFdTargetId(id);
                    log.setModelName(baseService.getModelName());
                    log.setFdOperator(user.getFdId());
                    log.setFdOperatorName(user.getFdName());
                    if (user.getFdParent() != null) {
                        log.setFdOperatorDepartId(user.getFdParent().getFdId());
                    }
                    String fdSubject = getSubjectInfo(baseService.getModelName(),
                            id);
                    log.setFdSubject(fdSubject);
                    log.setFdIp(ip);
                    log.setIsMobileAgent(isMobile);
                    log.setFdOprateMethod(method.getName());
                    log.setFdCreateTime(date);
                    log.setFdLastUpdateDate(date);
					// Without a module key on the rule, the model name doubles as the module key.
					log.setModuleKey(rule.getFdModuleKey() == null
							? log.getModelName()
							: rule.getFdModuleKey());
                    logAppService.add(log);
				}
			}
		}
	}


	/**
	 * 通过模块id、字段和模块名称
	 * 
	 * @param modelName
	 * @param fdTargetId
	 * @return
	 * @throws Exception
	 */
    private String getSubjectInfo(String modelName, String fdTargetId)
			throws Exception {
		String docSubject = "";
		SysDictModel dictModel = SysDataDict.getInstance()
				.getModel(modelName);
		// A model absent from the data dictionary yields an empty subject rather than an error.
		if (dictModel == null) {
			return docSubject;
		}
		Map<String, SysDictCommonProperty> propertyMap = dictModel
				.getPropertyMap();
		String serviceInfo = dictModel.getServiceBean();
		IBaseService baseService = (IBaseService) SpringBeanUtil
				.getBean(serviceInfo);

		IBaseModel model = baseService.findByPrimaryKey(fdTargetId);
        // If the model declares both fdName and docSubject, the docSubject value is returned
        // because it is read last.
        for (String field : fields) {
            if (propertyMap.get(field) != null) {
                docSubject = (String) PropertyUtils.getSimpleProperty(model,
                        field);
            }
        }
		return docSubject;
	}

}
