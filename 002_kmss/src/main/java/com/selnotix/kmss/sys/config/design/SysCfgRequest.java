/*
 * Holds the validator settings for one request path and picks the validator for an incoming
 * request. loadAuthValidator first adds the path's validator parameters to the context. It then
 * tries the SysCfgQuery rules in list order and takes the first match. With no match it falls back
 * to defaultValidator and, for data URIs, copies the last URL segment into the 'method' parameter.
 * combine merges another definition into this one and re-sorts the rules by position, which fixes
 * the order in which they are tried.
 */
package com.selnotix.kmss.sys.config.design;

import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.util.RequestUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysCfgRequest implements Comparable,Serializable {

	private static Logger logger = LoggerFactory.getLogger(SysCfgRequest.class);

	private String path;

	private String validatorParameter;

	private String defaultValidator;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getValidatorParameter() {
		return validatorParameter;
	}

	public void setValidatorParameter(String validatorParameter) {
		this.validatorParameter = validatorParameter;
	}

	public String getDefaultValidator() {
		return defaultValidator;
	}

	public void setDefaultValidator(String defaultValidator) {
		this.defaultValidator = defaultValidator;
	}

	/**
	 * Rules are tried in this order; combine keeps it sorted so 'top' rules come first and
	 * 'bottom' rules last.
	 */
	private List querys = new ArrayList();

	public List getQuerys() {
		return querys;
	}

	public void addQuery(SysCfgQuery query) {
		querys.add(query);
	}

	private String position;

	public String getPosition() {
		if (position == null) {
			position = "default";
		}
		return position;
	}

	/**
	 * 加载认证校验器
	 * 
	 * @param validatorContext
	 */
	protected void loadAuthValidator(ValidatorRequestContext validatorContext) {
		if (!StringUtil.isNull(this.validatorParameter)) {
			if (logger.isDebugEnabled()) {
				logger.debug("加载默认参数：" + this.validatorParameter);
			}
			validatorContext.addValidatorParas(this.validatorParameter);
		}
		// The first matching rule wins and returns at once, so rule order decides the outcome.
		for (int i = 0; i < this.querys.size(); i++) {
			SysCfgQuery query = (SysCfgQuery) this.querys.get(i);
			// 判断请求的Query信息是否满足规则
			if (query.match(validatorContext)) {
				if (logger.isDebugEnabled()) {
					logger.debug("找到匹配资源请求："+query.getQueryString());
				}
				validatorContext.setValidator(query.getValidator());
				return;
			}
		}
		if(logger.isDebugEnabled()){
			logger.debug("资源请求未定义");
		}
		// With no matching rule and no default, the context's validator is left as it was.
		if (StringUtil.isNull(this.defaultValidator)) {
			return;
		}
		if(logger.isDebugEnabled()){
			logger.debug("使用资源路径的默认校验器");
		}
		validatorContext.setValidator(this.defaultValidator);
		setMethodIfDataUri(validatorContext);
	}

	/**
	 * 数据URI请求时，将URL最后一段作为method参数放入请求
	 * @param validatorContext
	 */
	protected void setMethodIfDataUri(ValidatorRequestContext validatorContext){
		String requestUrl = validatorContext.getRequestUrl();
		if(RequestUtils.isDataUri(requestUrl)){
			//将URL中的method取出并放入request中 以便其他方法解析
			String url1 = validatorContext.getRequestUrl();
			int i = url1.indexOf('?');
			if(i>-1){
				url1 = url1.substring(0,i);
			}
			// A URL ending in '/' yields an empty method.
			String method = url1.substring(url1.lastIndexOf("/")+1 );
			if(StringUtil.isNull(method)){
				method="";
			}
			validatorContext.setParameter("method", method);
		}
	}
	protected void combine(SysCfgRequest objRequest) throws Exception {
		SysConfigs.combineProperty(objRequest, this,
				"validatorParameter:defaultValidator:position");
		this.querys.addAll(objRequest.getQuerys());
		// Collections.sort is stable, so rules with equal positions keep their order, with
		// existing rules ahead of the appended ones.
		Collections.sort(this.querys);
	}

	@Override
	public int compareTo(Object obj) {
		String pos1 = this.getPosition();
		String pos2 = ((SysCfgRequest) obj).getPosition();
		if (pos1.equals(pos2)) {
			return 0;
		}
		// Ordering is the same as in SysCfgQuery: 'top' comes before any other position and
		// 'bottom' after it.
		if ("top".equals(pos1) || "bottom".equals(pos2)) {
			return -1;
		} else {
			return 1;
		}

	}
}
