/*
 * Core URL access check. checkAuthentication(URL, method) checks module index URLs through their
 * nav and main targets. Any other URL becomes a ValidatorRequestContext holding the URL, its query
 * parameters and the method. The context form passes admins and applies an auth-code token check.
 * It then loads the validator settings and requires the module or default validator, and then the
 * page validator, to pass. Validator expressions are split into bracket groups by
 * getValidatorExpressionList and evaluated by runValidator as ORs of ANDs, where each name is a
 * Spring bean.
 */
package com.selnotix.kmss.sys.authentication.intercept;

import com.alibaba.fastjson.JSON;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authentication.sysDatamng.IAuthSysDatamngAuthCodeService;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.util.RequestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 权限校验核心实现
 * 
 */
public class AuthenticationValidateCoreImp implements ApplicationContextAware,
		SysAuthConstant, IAuthenticationValidateCore {
	private static final Logger logger = LoggerFactory
			.getLogger(AuthenticationValidateCoreImp.class);
	private ApplicationContext applicationContext;

	private IBaseService baseService;

	private String defaultValidator;

	/**
	 * 检查权限 一处对request中的url进行权限封装
	 */
	@Override
	public boolean checkAuthentication(String URL, String method) {
		// A module index URL with no query passes. Otherwise each non-empty nav and main target
		// must pass its own check.
		int index = URL.indexOf('?');
		if (URL.startsWith("/moduleindex")) {// 系统首页
			// 没有任何参数视为有权访问
			if (index == -1) {
				return true;
			}
			String query = URL.substring(index + 1);
			String nav = StringUtil.getParameter(query, "nav");
			if (StringUtil.isNotNull(nav)) {
				if (!checkAuthentication(nav, method)) {
					return false;
				}
			}
			String main = StringUtil.getParameter(query, "main");
			if (StringUtil.isNotNull(main)) {
				if (!checkAuthentication(main, method)) {
					return false;
				}
			}
			return true;
		}

		ValidatorRequestContext validatorContext = new ValidatorRequestContext();
		// 还原原始URI
		URL = RequestUtils.recoverOriginUri(URL);
		index = URL.indexOf('?');
		validatorContext.setRequestUrl(URL);
		if (index > -1) {
			validatorContext.setParameterMap(StringUtil.getParameterMap(
					URL.substring(index + 1), "&"));
		}
		validatorContext.setMethod(method);
		try {
			return checkAuthentication(validatorContext);
		} catch (Exception e) {
			// Checked exceptions from validators are rethrown as KmssRuntimeException.
			throw new KmssRuntimeException(e);
		}
	}

	@Override
	public boolean checkAuthentication(ValidatorRequestContext validatorContext) {
		KMSSUser user = UserUtil.getKMSSUser();

		if (user.isAdmin()) {// 管理员始终可以访问
			if (logger.isDebugEnabled()) {
				logger.debug("当前用户为管理员，不作权限过滤");
			}
			return true;
		}

		// 授权码校验
		if (getAuthSysDatamngAuthCodeService() != null) {
			// A token result of 1 passes and -1 denies. Any other value goes on to the configured
			// validators.
			int checkResult = getAuthSysDatamngAuthCodeService().checkToken(validatorContext);
			if (checkResult == 1) {
				// 如有权限直接返回权限校验通过
				return true;
			} else if (checkResult == -1) {
				return false;
			}
		}

		try {
			if (logger.isDebugEnabled()) {
				logger.debug("=====开始校验权限："+ validatorContext.getRequestUrl());
			}
			// The base service and user are placed in the context so that validators can use them.
			validatorContext.setBaseService(baseService);
			validatorContext.setUser(user);

			// 加载校验器设置
			SysConfigs.getInstance().loadAuthValidator(validatorContext);
			// A page validator of "true" passes at once, and the module and default validators are
			// skipped.
			if ("true".equals(validatorContext.getValidator())) {
				return true;
			}
			// A module validator replaces the default one. If that first stage fails, access is
			// denied before the page validator runs.
			if (StringUtil.isNull(validatorContext.getModuleValidator())) {
				// 执行默认校验器
				if (!excuteValidator(validatorContext,
						defaultValidator)) {
					return false;
				}
			} else {
				// 执行模块校验器
				if (!excuteValidator(validatorContext,
						validatorContext.getModuleValidator())) {
					return false;
				}
			}
			// The page validator must also pass. If none is configured, the first stage alone
			// decides.
			if (StringUtil.isNotNull(validatorContext.getValidator())) {
				return excuteValidator(validatorContext,
						validatorContext.getValidator());
			}
			return true;
		} catch (Exception e) {
			logger.error("执行校验：“" + validatorContext.getValidator()
					+ "”发生错误", e);
			throw new KmssRuntimeException(e);
		}
	}

	/**
	 * 执行权限校验
	 * 
	 * @param validatorContext
	 * @param validator
	 * @return
	 * @throws Exception
	 */
	@Override
	public boolean excuteValidator(ValidatorRequestContext validatorContext,
			String validator) throws Exception {
		// Element 0 of the list holds the top-level expression. Later elements are bracket groups
		// referred to as "{n}".
		List vList = getValidatorExpressionList(validator);
		boolean result = runValidator(vList.get(0).toString(),
				validatorContext, vList);
		if (logger.isDebugEnabled()) {
			logger.debug("=====执行校验：“" + validator + "”" + (result ? "通过" : "失败"));
		}
		if ((!result) && (logger.isDebugEnabled())) {
			logger.debug("请求无权限：" + validatorContext.getRequestUrl() + "，moduleValidator="
					+ validatorContext.getModuleValidator() + ", validator="
					+ validatorContext.getValidator() + ", validatorParaMap="
					+ JSON.toJSONString(validatorContext.getValidatorParaMap()));
		}
		return result;
	}

	/**
	 * Each bracketed group becomes its own entry and is replaced by "{n}" in its parent. For
	 * example, "a & [b | c]" gives "a & {1}" and "b | c". Inner groups close first, so they get
	 * lower indexes than outer ones.
	 */
	private List getValidatorExpressionList(String validatorExpression) {
		List rtnList = new ArrayList();
		List lvList = new ArrayList();
		int lv = 0;
		StringBuffer s = new StringBuffer();
		rtnList.add(s);
		lvList.add(s);
		for (int i = 0; i < validatorExpression.length(); i++) {
			char c = validatorExpression.charAt(i);
			switch (c) {
			case '[':
				lv++;
				// A fresh buffer replaces any earlier group at the same depth, so sibling groups
				// do not run together. Closed groups stay referenced from rtnList.
				if (lvList.size() > lv) {
					lvList.set(lv, new StringBuffer());
				} else {
					lvList.add(new StringBuffer());
				}
				break;
			case ']':
				rtnList.add(lvList.get(lv));
				lv--;
				((StringBuffer) lvList.get(lv))
						.append("{" + (rtnList.size() - 1) + "}");
				break;
			default:
				((StringBuffer) lvList.get(lv)).append(c);
			}
		}
		return rtnList;
	}

	private boolean runValidator(String validatorExpression,
			ValidatorRequestContext validatorContext, List vList)
			throws Exception {
		// The expression is split on "|" and then each part on "&", so "&" binds tighter. "a & b |
		// c" means (a and b) or c.
		String[] serviceOr = validatorExpression.trim()
				.split("\\s*\\|\\s*");
		for (int i = 0; i < serviceOr.length; ++i) {
			String[] serviceAnd = serviceOr[i].split("\\s*&\\s*");
			int j;
			for (j = 0; j < serviceAnd.length; ++j) {
				boolean result;
				if ("true".equals(serviceAnd[j])) {
					result = true;
				} else if ("false".equals(serviceAnd[j])) {
					result = false;
				} else {
					// A "{n}" term is evaluated recursively from the group stored at index n.
					if (serviceAnd[j].startsWith("{")) {
						int index = Integer.parseInt(serviceAnd[j].substring(1,
								serviceAnd[j].length() - 1));
						result = runValidator(vList.get(index).toString(),
								validatorContext, vList);
					} else {
						// The parameter map is copied so that parameters added by "bean(args)"
						// affect only this call. The old map is restored afterwards.
						Map oldParaMap = validatorContext.getValidatorParaMap();
						Map newParaMap = new HashMap();
						newParaMap.putAll(oldParaMap);
						validatorContext.setValidatorParaMap(newParaMap);

						String beanName = serviceAnd[j];
						// For "bean(args)", the text between the first "(" and the last character
						// goes to addValidatorParas, and the bean name is the part before "(".
						int index = beanName.indexOf('(');
						if (index > -1) {
							validatorContext.addValidatorParas(beanName
									.substring(index + 1, beanName.length() - 1));
							beanName = beanName.substring(0, index);
						}
						result = ((IAuthenticationValidator) this.applicationContext
								.getBean(beanName)).validate(validatorContext);
						// The record model is cleared after each bean, so a later validator in the
						// expression does not reuse it.
						validatorContext.setRecModel(null);

						validatorContext.setValidatorParaMap(oldParaMap);
						if (logger.isDebugEnabled()) {
							logger.debug(serviceAnd[j] + "校验"
									+ (result ? "通过" : "失败"));
						}
					}
				}

				if (!result) {
					break;
				}
			}

			// j reaches the array length only when no term broke the loop. In that case this AND
			// chain passed and the OR succeeds.
			if (j == serviceAnd.length) {
				return true;
			}
		}
		return false;
	}

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}

	public void setBaseService(IBaseService baseService) {
		this.baseService = baseService;
	}

	public void setDefaultValidator(String defaultValidator) {
		this.defaultValidator = defaultValidator;
	}
	
	
	private IAuthSysDatamngAuthCodeService authSysDatamngAuthCodeService;

	private boolean isInitSysDatamng = false;

	private IAuthSysDatamngAuthCodeService getAuthSysDatamngAuthCodeService() {
		// The bean lookup is tried only once. A failed lookup leaves the service null, so the
		// auth-code check is skipped from then on.
		if (!isInitSysDatamng && authSysDatamngAuthCodeService == null) {
			try {
				authSysDatamngAuthCodeService = (IAuthSysDatamngAuthCodeService) SpringBeanUtil.getBean("sysDatamngAuthService");
			} catch (Exception e) {
			} finally {
				isInitSysDatamng = true;
			}
		}
		return authSysDatamngAuthCodeService;
	}
}
