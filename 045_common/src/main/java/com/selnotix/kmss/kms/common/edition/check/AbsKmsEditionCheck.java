/*
 * Holds three configurable blocking rules and the URL parsing shared by edition checks; filter
 * reports true when any rule matches the request. The first rule matches path segments after the
 * module path, the second matches the page name, and the third matches a page together with
 * request parameter values. The rules read the current request and the sets and list injected
 * through the setters, and they keep no state of their own between calls. getModulePath,
 * getReqMethod and getPage are protected helpers that subclasses can use for their own decisions.
 */
package com.selnotix.kmss.kms.common.edition.check;

import com.selnotix.kmss.kms.common.edition.bean.KmsUrlFilterCheck;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 
 * 知识中心版本判断抽象类
 */
public abstract class AbsKmsEditionCheck {

	// 页面名称（URL最后一段，不含参数），开头不带"/"
	private Set<String> filterUrlSet = new HashSet<String>();

	// 模块路径之后的路径段，单段或相邻两段以"/"连接
	private Set<String> filterPathSet = new HashSet<String>();

	/**
	 * Null by default; filterUrlParam treats null and empty alike and then never matches.
	 */
	private List<KmsUrlFilterCheck> urlFilterChecks;

	/**
	 * 过滤校验
	 * 
	 * @param request
	 * @return
	 */
	protected boolean filter(HttpServletRequest request) {

		// The rules are tried in order and the first match returns true; the later rules run only
		// when the earlier ones fail.
		boolean filter = filterPath(request);
		if (filter) {
			return filter;
		}
		filter = filterUrlSet.contains(getPage(request));
		if (filter) {
			return filter;
		}
		filter = filterUrlParam(request);
		if (filter) {
			return filter;
		}
		return false;
	}

	private boolean filterPath(HttpServletRequest request) {
		if (CollectionUtils.isEmpty(filterPathSet)) {
			return false;
		}
		String uri = getUrl(request);
		int queryIndex = uri.indexOf('?');
		if (queryIndex > -1) {
			uri = uri.substring(0, queryIndex);
		}
		String[] paths = uri.split("/");
		if (paths.length < 3) {
			return false;
		}
		Set<String> currentPathStr = new HashSet<String>();
		String prePath = "";
		// Segments start after the module path; for "/kms/knowledge/a/b/c.do" the set is "a",
		// "a/b" and "b/c.do", the first segment alone and then each adjacent pair. An empty
		// segment from "//" makes the next segment appear alone.
		for (int j = 3; j < paths.length; j++) {
			if (StringUtils.isNotBlank(prePath)) {
				prePath = prePath + "/";
			}
			String currentPath = prePath + paths[j];
			currentPathStr.add(currentPath);
			prePath = paths[j];
		}

		// Blank configured entries are skipped, so they never match a URI.
		for (String pathStr : filterPathSet) {
			if (StringUtils.isBlank(pathStr)) {
				continue;
			}
			if (currentPathStr.contains(pathStr)) {
				return true;
			}
		}

		return false;
	}

	private boolean filterUrlParam(HttpServletRequest request) {
		if (CollectionUtils.isEmpty(urlFilterChecks)) {
			return false;
		}
		// Entries without a URL or parameters are skipped rather than treated as matching
		// everything.
		for (KmsUrlFilterCheck urlFilterCheck : urlFilterChecks) {
			if (urlFilterCheck == null) {
				continue;
			} else if (StringUtils.isBlank(urlFilterCheck.getUrl())) {
				continue;
			} else if (MapUtils.isEmpty(urlFilterCheck.getParamMap())) {
				continue;
			}
			if (this.filterUrlParam(request, urlFilterCheck)) {
				return true;
			}
		}
		return false;
	}

	private boolean filterUrlParam(HttpServletRequest request, KmsUrlFilterCheck urlFilterCheck) {
		String reqUrl = getPage(request);
		// The configured page name is compared exactly, so it must match the last URI segment,
		// such as "kmsDoc.do", with no leading "/".
		if (!urlFilterCheck.getUrl().equals(reqUrl.trim())) {
			return false;
		}

		Map<String, String> settingMap = urlFilterCheck.getParamMap();
		for (Map.Entry<String, String> entry : settingMap.entrySet()) {
			if (StringUtils.isBlank(entry.getKey())) {
				continue;
			} else if (StringUtils.isBlank(entry.getValue())) {
				continue;
			}
			String paramKey = entry.getKey();
			String setParamV = entry.getValue();
			// One matching parameter is enough: with method set to "add;edit", a request to that
			// page with method=edit is blocked.
			String reqV = request.getParameter(paramKey);
			reqV = StringUtils.trim(reqV);
			setParamV = StringUtils.trim(setParamV);
			boolean validatorRe = validatorSettingParamValues(reqV, setParamV);
			if (validatorRe) {
				return true;
			}
		}
		return false;
	}

	private boolean validatorSettingParamValues(String reqV, String setVs) {
		// A missing or blank request parameter never matches, so leaving the parameter out avoids
		// this rule.
		if (StringUtils.isBlank(reqV)) {
			return false;
		} else if (StringUtils.isBlank(setVs)) {
			return false;
		}

		String regex = ";";
		// commons-lang3 split drops empty tokens, so "add;;edit" gives "add" and "edit", and an
		// all-";" setting gives an empty array and no match.
		String[] values = StringUtils.split(setVs, regex);
		if (ArrayUtils.isEmpty(values)) {
			return false;
		}
		return ArrayUtils.contains(values, reqV);
	}

	/**
	 * 获取项目路径信息
	 *
	 * @param request
	 * @return
	 */
	protected String getContentPath(HttpServletRequest request) {
		return request.getContextPath();
	}

	/**
	 * 获取URL信息
	 *
	 * @param request
	 * @return
	 */
	protected String getUrl(HttpServletRequest request) {
		// Assumes the request URI begins with the context path, which holds for URIs the container
		// reports for this application.
		return request.getRequestURI().substring(
				getContentPath(request).length());
	}

	/**
	 * 获取模块名称
	 * 
	 * @param request
	 * @return
	 */
	protected String getModulePath(HttpServletRequest request) {
		String uri = getUrl(request);
		int queryIndex = uri.indexOf('?');
		if (queryIndex > -1) {
			uri = uri.substring(0, queryIndex);
		}
		String[] paths = uri.split("/");
		if (paths.length < 3) {
			return null;
		}
		// paths[0] is the empty string before the leading "/", so "/kms/knowledge/x.do" gives
		// "/kms/knowledge", the same key the filter uses.
		return new StringBuilder(paths[0]).append("/").append(paths[1]).append(
				"/").append(paths[2]).toString();
	}

	/**
	 * 获取method方法
	 * 
	 * @param request
	 * @return
	 */
	protected String getReqMethod(HttpServletRequest request) {
		return request.getParameter("method");
	}

	/**
	 * 获取当前页面
	 * 
	 * @param request
	 * @return
	 */
	protected String getPage(HttpServletRequest request) {
		String uri = getUrl(request);
		int queryIndex = uri.indexOf('?');
		if (queryIndex > -1) {
			uri = uri.substring(0, queryIndex);
		}
		// Returns the text after the last "/", so "/kms/knowledge/kmsDoc.do" gives "kmsDoc.do",
		// and a URI ending in "/" gives an empty string.
		int index = uri.lastIndexOf("/");
		if (-1 == index) {
			return uri;
		}
		return uri.substring(index + 1);
	}

	/**
	 * Returns the field itself rather than a copy, so changes made by callers affect later checks.
	 */
	public Set<String> getFilterUrlSet() {
		return filterUrlSet;
	}

	public void setFilterUrlSet(Set<String> filterUrlSet) {
		this.filterUrlSet = filterUrlSet;
	}

	public Set<String> getFilterPathSet() {
		return filterPathSet;
	}

	public void setFilterPathSet(Set<String> filterPathSet) {
		this.filterPathSet = filterPathSet;
	}

	public List<KmsUrlFilterCheck> getUrlFilterChecks() {
		return urlFilterChecks;
	}

	public void setUrlFilterChecks(List<KmsUrlFilterCheck> urlFilterChecks) {
		this.urlFilterChecks = urlFilterChecks;
	}

}
