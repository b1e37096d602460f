/*
 * Decides whether a request satisfies one configured rule, which supplies the validator name used
 * on a match, and orders rules by position. match() is the entry point. It rejects a rule that has
 * no validator and accepts an empty or '*' query string. It sends data URIs to
 * dataQueryStringMatch. Otherwise every '&' segment's named parameter must equal one of that
 * segment's '|' alternatives.
 */
package com.selnotix.kmss.sys.config.design;

import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.util.RequestUtils;

import java.io.Serializable;

/**
 * 处理url参数形式的校验器
 * 例如：method=edit
 * 
 * 
 */
public class SysCfgQuery implements Comparable,Serializable{

	/**
	 * Rule text is segments joined by '&', each 'name=A|B' where '*' accepts any value; for
	 * example 'method=edit|view&fdId=*' matches method=view with any fdId.
	 */
	private String queryString;

	private String validator;

	private String position;

	public String getQueryString() {
		return queryString;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	public String getValidator() {
		return validator;
	}

	public void setValidator(String validator) {
		this.validator = validator;
	}

	public String getPosition() {
		// A missing position is stored as 'default', so compareTo never compares null.
		if (position == null) {
			position = "default";
		}
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	//当请求URL满足RequestUtils.isDataUri时 校验的时候需要特殊处理
	// queryString 是如下这种方式 用|分割
	// param1=A|B&param2=*|C
	// 不含=的片段与URL最后一段（method）比较
	private boolean dataQueryStringMatch(
			ValidatorRequestContext validatorContext) {
		// 校验param1 的值是否是 A 或 B，都不是则判定为不匹配
		String[] queryParaArr = queryString.split("&");
		// The query part is cut off so the last path segment is the method; for example
		// '/data/doc/list?x=1' gives 'list'.
		String requestUrl = validatorContext.getRequestUrl();
		int queryStart = requestUrl.indexOf('?');
		if (queryStart >= 0) {
			requestUrl = requestUrl.substring(0, queryStart);
		}
		String method = requestUrl.substring(requestUrl.lastIndexOf("/") + 1);

		for (int i = 0; i < queryParaArr.length; i++) {
			int j = queryParaArr[i].indexOf('=');
			
			// A segment with '=' after its first character tests a request parameter; one without
			// '=', or starting with it, is compared with the method instead.
			if(j>0){
				String requestValue = queryParaArr[i].substring(0, j);
				requestValue = validatorContext.getParameter(requestValue);

				if (requestValue == null) {// 取不到参数值，认为不匹配
					return false;
				}

				String[] paraValue = queryParaArr[i].substring(j + 1).split(
						"\\|");
				for (j = 0; j < paraValue.length; j++) {
					if (paraValue[j].equals("*")
							|| paraValue[j].equals(requestValue)) {
						break;
					}
				}
				// j reaches the array length only when no alternative broke out of the loop, so a
				// single failing segment fails the whole rule.
				if (j == paraValue.length) {
					return false;
				}
			}else {
				
				String[] paraValues = queryParaArr[i].split(
				"\\|");
				int k=0;
				for (k = 0; k < paraValues.length; k++) {
					if (paraValues[k].equals("*")
							|| paraValues[k].equals(method)) {
						break;
					}
				}
				if(k==paraValues.length){
					return false;
				}
				
			}
			
			
		}
		return true;
	}

	protected boolean match(ValidatorRequestContext validatorContext) {
		// A rule without a validator never matches, so the caller moves on to its next rule.
		if (StringUtil.isNull(validator)) {
			return false;
		}
		if ((!StringUtil.isNull(queryString)) && (!"*".equals(queryString))) {
			String[] queryParaArr = queryString.split("&");
			
			// Data URIs carry the method in the path, so they use the path-aware matcher instead
			// of the loop below.
			if(RequestUtils.isDataUri(validatorContext.getRequestUrl())){
				return dataQueryStringMatch(validatorContext);
			}
			
			for (int i = 0; i < queryParaArr.length; i++) {
				int j = queryParaArr[i].indexOf('=');
				String requestValue = queryParaArr[i].substring(0, j);
				requestValue = validatorContext.getParameter(requestValue);
				if (requestValue == null) {// 取不到参数值，认为不匹配
					return false;
				}
				String[] paraValue = queryParaArr[i].substring(j + 1).split(
						"\\|");
				// 确保参数值匹配
				for (j = 0; j < paraValue.length; j++) {
					if (paraValue[j].equals("*")
							|| paraValue[j].equals(requestValue)) {
						break;
					}
				}
				if (j == paraValue.length) {
					return false;
				}
			}
			return true;
		}
		return true;
	}

	@Override
	public int compareTo(Object obj) {
		String pos1 = this.getPosition();
		String pos2 = ((SysCfgQuery) obj).getPosition();
		if (pos1.equals(pos2)) {
			return 0;
		}
		// 'top' sorts before any other position and 'bottom' after it; for example 'default'
		// against 'bottom' gives -1, and equal positions give 0.
		if ("top".equals(pos1) || "bottom".equals(pos2)) {
			return -1;
		} else {
			return 1;
		}
	}
}
