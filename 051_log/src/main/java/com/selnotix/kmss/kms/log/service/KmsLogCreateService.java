/*
 * Advice on service method calls that writes an operation log when the rule cache holds a
 * generation rule for the service class and method. At startup it registers itself with the shared
 * advice service; after that each intercepted call goes through invoke to createLog. A rule
 * without a service bean produces a KmsLogApp built from the current user, the request and a form
 * id, saved directly through the log service. A rule naming a bean delegates to that
 * IKmsLogCreateProxyService instead. Exceptions from saving or delegation are caught and logged
 * rather than reaching the intercepted call.
 */
package com.selnotix.kmss.kms.log.service;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.common.service.IKmsCommonAdviceService;
import com.selnotix.kmss.kms.common.service.KmsCommonAdviceService;
import com.selnotix.kmss.kms.log.cache.KmsLogTypeRulesCache;
import com.selnotix.kmss.kms.log.model.KmsLogApp;
import com.selnotix.kmss.kms.log.model.KmsLogGenerateRule;
import com.selnotix.kmss.kms.log.util.RequestUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.lang.reflect.Method;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * 日志生成代理类
 * 
 *
 */
public class KmsLogCreateService implements IKmsCommonAdviceService, InitializingBean {
	Log logger = LogFactory.getLog(this.getClass());
	private IKmsLogAppService kmsLogAppService = null;

	public void setKmsLogAppService(IKmsLogAppService kmsLogAppService) {
		this.kmsLogAppService = kmsLogAppService;
	}

	KmsCommonAdviceService kmsCommonAdviceService = null;

	public void setKmsCommonAdviceService(KmsCommonAdviceService kmsCommonAdviceService) {
		this.kmsCommonAdviceService = kmsCommonAdviceService;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Registration uses the injected advice service, so it waits until Spring has set all
		// properties.
		kmsCommonAdviceService.register(this);
	}

	@Override
	public void invoke(Object proxy, Method method, Object[] param, Object service) throws Throwable {
		createLog(method, param, service);
	}

	// 判断现在拦截的方法，是否需要处理
	private boolean validate(String className, String operate) {
		if (KmsLogTypeRulesCache.getLogType(className, operate) != null) {
			return true;
		}
		return false;
	}

	public void createLog(Method method, Object[] param, Object service) {
		String serviceStr = service.toString();
		// Expects toString in the default class@hash form; for example "com.x.FooService@1a2b"
		// gives "com.x.FooService".
		String className = service.toString().substring(0, serviceStr.indexOf("@"));
		if (!validate(className, method.getName())) {
			return;
		}
		// Non-null here because validate just found a rule for the same class and method.
		KmsLogGenerateRule rule = KmsLogTypeRulesCache.getLogType(className, method.getName());
		if (rule.getServicebean() == null) {
			String id = null;
			// If several arguments are forms, the last one's id wins; with none, the target id
			// stays null.
			for (Object obj : param) {
				if (obj != null && obj instanceof IExtendForm) {
					IExtendForm form = (IExtendForm) obj;
					id = form.getFdId();
				}
			}
			SysOrgPerson user = UserUtil.getUser();
			KmsLogApp log = new KmsLogApp();
			log.setFdOperator(user.getFdId());
			log.setFdOperatorName(user.getFdName());
			// Department id is set only when the user has a parent element.
			if(user.getFdParent()!=null){
				log.setFdOperatorDepartId(user.getFdParent().getFdId());
			}
			log.setFdIp(RequestUtil.getRemoteAddr());
			log.setIsMobileAgent(RequestUtil.isMobileAgent());
			log.setFdTargetId(id);
			// Model name is set only for IBaseService instances; other services leave it as it is.
			if (service instanceof IBaseService) {
				IBaseService baseService = (IBaseService) service;
				log.setModelName(baseService.getModelName());
			}
			log.setFdOprateMethod(method.getName());
			log.setFdCreateTime(new Date());
			log.setFdLastUpdateDate(new Date());
			// Module key falls back to the model name when the rule has none; a rule without a key
			// on a service whose model name is X gives X.
			log.setModuleKey(rule.getFdModuleKey() == null ? log.getModelName() : rule.getFdModuleKey());
			addLog(log);
		} else {
			try {
				// Bean name comes from the rule, so each rule can route to its own proxy
				// implementation.
				IKmsLogCreateProxyService porxyService = (IKmsLogCreateProxyService) SpringBeanUtil
						.getBean(rule.getServicebean());
				porxyService.createLog(method, param, service, rule, kmsLogAppService);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("KMS创建日志错误", e);
			}
		}
	}

	// 保存日志进行操作记录
	private void addLog(KmsLogApp log) {
		try {
			kmsLogAppService.add(log);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("KMS创建日志错误", e);
		}
	}
}
