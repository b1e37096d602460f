/*
 * Records a KmsLogApp entry when a tag update arrives as an HTTP request naming one of four
 * configured knowledge models. createLog looks through the call's arguments for an
 * HttpServletRequest and takes the model name from its fdModelName parameter and the record id
 * from fdModelId. If that model is listed in fdCfgModelName, it fills the entry with the current
 * user, client address, mobile flag, method name and time, then saves it. The subject comes from
 * getDocSubjectInfo, which fetches the record through the model's dictionary service bean and
 * keeps the highest-priority subject property that the model declares.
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
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 更新标签的代理类
 * 
 */
public class KmsLogUpdateTagsProxy implements IKmsLogCreateProxyService {
	private final String modelName = "com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge";

    /**
     * Comma-joined list of model class names whose tag updates are logged; membership is tested as
     * a substring match against this whole string.
     */
    private static final String fdCfgModelName = "com.selnotix.kmss.kms.kmaps.model.KmsKmapsMain,"
            + "com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge,"
            + "com.selnotix.kmss.kms.wiki.model.KmsWikiMain,"
            + "com.selnotix.kmss.kms.awiki.model.KmsAwikiMain";

	/**
	 * Subject properties in ascending priority: each one the model declares overwrites the value
	 * read before it.
	 */
	private static final String[] fields = {"fdName", "fdSubject", "docSubject" };
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.selnotix.kmss.kms.log.service.IKmsLogCreateProxyService#createLog(
	 * java.lang.reflect.Method, java.lang.Object[], java.lang.Object,
	 * com.selnotix.kmss.kms.log.model.KmsLogGenerateRule,
	 * com.selnotix.kmss.kms.log.service.IKmsLogAppService)
	 */
	@Override
    public void createLog(Method method, Object[] args, Object service,
            KmsLogGenerateRule rule, IKmsLogAppService logAppService)
            throws Exception {
        // A single entry is built up front and saved at most once, because the loop breaks after
        // the first matching request.
        KmsLogApp log = new KmsLogApp();
		service.toString();
		String docSubject = "";
        for (Object obj : args) {
            if (obj == null || "".equals(obj)) {
				continue;
			}
			if (obj instanceof HttpServletRequest) {
                HttpServletRequest requestInfo = (HttpServletRequest) obj;
				String modelName = requestInfo.getParameter("fdModelName");
                // StringUtils.contains returns false for a null parameter, so a request without
                // fdModelName is passed over and the loop moves on to the next argument.
                if (StringUtils.contains(fdCfgModelName, modelName)) {
                    SysOrgPerson user = UserUtil.getUser();
                    log.setFdOperator(user.getFdId());
                    log.setFdOperatorName(user.getFdName());
                    if (user.getFdParent() != null) {
                        log.setFdOperatorDepartId(user.getFdParent().getFdId());
                    }
                    log.setFdIp(RequestUtil.getRemoteAddr());
                    log.setIsMobileAgent(RequestUtil.isMobileAgent());
                    log.setFdOprateMethod(method.getName());
                    log.setFdCreateTime(new Date());
                    // Create and update times come from two separate Date objects, so they may
                    // differ slightly.
                    log.setFdLastUpdateDate(new Date());
                    String fdId = requestInfo.getParameter("fdModelId");
                    log.setFdTargetId(fdId);
                    // The request's model name also drives the subject lookup, so each configured
                    // model resolves through its own dictionary entry and service bean.
                    docSubject = getDocSubjectInfo(modelName, fdId);
                    log.setModelName(modelName);
                    log.setFdSubject(docSubject);
					log.setModuleKey(rule.getFdModuleKey() == null
							? log.getModelName()
							: rule.getFdModuleKey());
                    logAppService.add(log);
                    break;
				}
			}
		}

	}

	/**
	 * 通过模块id、字段和模块名称
	 * 
	 * @param modelName
	 * @param fdId
	 * @return
	 * @throws Exception
	 */
	private String getDocSubjectInfo(String modelName, String fdId)
			throws Exception {
		String docSubject = "";
		SysDictModel dictModel = SysDataDict.getInstance()
				.getModel(modelName);
		// An unknown model gives an empty subject instead of failing.
		if (dictModel == null) {
			return docSubject;
		}
		Map<String, SysDictCommonProperty> propertyMap = dictModel
				.getPropertyMap();
		String serviceInfo = dictModel.getServiceBean();
		IBaseService baseService = (IBaseService) SpringBeanUtil
				.getBean(serviceInfo);
		IBaseModel model = baseService.findByPrimaryKey(fdId);
        for (String field : fields) {
            if (propertyMap.get(field) != null) {
                docSubject = (String) PropertyUtils.getSimpleProperty(model,
                        field);
            }
        }
		return docSubject;
	}

}
