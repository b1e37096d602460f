/*
 * Holds a module's permission settings: URL prefix, candidate roles, role type and an ordered list
 * of request definitions. loadAuthValidator strips the query from a URL, finds the first request
 * whose pattern matches, and has that request load the validator. combine merges another module
 * into this one, either by matching request paths as given or, with pathIncluded, by re-rooting
 * the other module's paths under its own request prefix. In both cases it then sorts the requests
 * and merges the role types.
 */
package com.selnotix.kmss.sys.config.design;

import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.util.RequestUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;

/**
 * <p>
 * 模块权限定义，用于初始化角色权限定义列表
 */
public class SysCfgModule implements Serializable{
	private static Logger logger = LoggerFactory.getLogger(SysCfgModule.class);
	/**
	 * 模块名称
	 */
	private String messageKey;
	/**
	 * 模块URL前缀
	 */
	private String urlPrefix;
	/**
	 * 待选角色
	 */
	private String roles;
	/**
	 * 待选区域管理角色
	 */
	private String areaRoles;
	/**
	 * 模块角色设置
	 */
	private SysCfgRoleType roleType = new SysCfgRoleType();
	/**
	 * 默认的授权器
	 * <p>
	 * 指定模块默认的授权器类名。
	 */
	private String defaultValidator;

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	public String getUrlPrefix() {
		return urlPrefix;
	}

	public void setUrlPrefix(String urlPrefix) {
		this.urlPrefix = urlPrefix;
	}

	public String getRoles() {
		return roles;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}

	public String getAreaRoles() {
		return areaRoles;
	}

	public void setAreaRoles(String areaRoles) {
		this.areaRoles = areaRoles;
	}

	public SysCfgRoleType getRoleType() {
		return roleType;
	}

	public void setRoleType(SysCfgRoleType roleType) {
		this.roleType = roleType;
	}

	public String getDefaultValidator() {
		return defaultValidator;
	}

	public void setDefaultValidator(String defaultValidator) {
		this.defaultValidator = defaultValidator;
	}

	/**
	 * A Vector whose order is the match order; the sort in combine resets that order.
	 */
	private List requests = new Vector();

	public List getRequests() {
		return requests;
	}

	public void addRequest(SysCfgRequest request) {
		requests.add(request);
	}
	/**
	 * The filters go to the shared SysConfigs registry, not into this module.
	 */
	public void addFilters(SysCfgFilters filters) {
		SysConfigs.addAuthfieldFilter(filters);
	}
	protected void loadAuthValidator(ValidatorRequestContext validatorContext) {
		String url = validatorContext.getRequestUrl();
		// Example: "/km/doc/view.do?id=1" becomes "/km/doc/view.do" before matching.
		int index = url.indexOf('?');
		if (index > -1) {
			url = url.substring(0, index);
		}
		SysCfgRequest request;
		// The first match wins, so the order after sorting decides which request applies when
		// patterns overlap.
		for (int i = 0; i < requests.size(); i++) {
			request = (SysCfgRequest) requests.get(i);
			if (this.isRequestMatchUri(request, url)) {
				if (logger.isDebugEnabled()) {
					logger.debug("找到匹配资源路径：" + request.getPath());
				}
				request.loadAuthValidator(validatorContext);
				return;
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("资源路径未定义");
		}

	}

	/**
	 * The pattern is the module prefix followed by the request path, matched with Ant-style
	 * wildcards by a new matcher on each call.
	 */
	private boolean isRequestMatchUri(SysCfgRequest request, String uri) {
		PathMatcher pathMatcher = new AntPathMatcher();
		// For a data URI when the prefix is not one, the prefix is rewritten: its first and last
		// characters are dropped and slashes become dashes. For example, "/km/doc/" becomes
		// "/data/km-doc/".
		if (RequestUtils.isDataUri(uri)) {

			if (!RequestUtils.isDataUri(urlPrefix)) {
				String prefix = urlPrefix;
				prefix = "/data/" + prefix.substring(1, prefix.length() - 1)
						.replace("/", "-") + "/";
				return pathMatcher.match(
						new StringBuilder(prefix)
								.append(request.getPath()).toString(), uri);
			}

		}
		return pathMatcher.match(new StringBuilder(this.urlPrefix).append(request.getPath()).toString(), uri);
	}


	protected void combine(SysCfgModule objModule) throws Exception{
		combine(objModule, false);
	}

	protected void combine(SysCfgModule objModule, boolean pathIncluded) throws Exception{
		List<SysCfgRequest> objRequests = null;
		if(pathIncluded) {
			// The part returned by getModulePath is cut from the other module's prefix, and the
			// remainder is put in front of each of its request paths.
			String modulePath = SysConfigs.getModulePath(objModule.getUrlPrefix(), 2);
			String reqPrefix = objModule.getUrlPrefix().replace(modulePath, "");
			// Works on a copy, so the other module's own list is left unchanged in this branch.
			objRequests = new Vector<SysCfgRequest>(objModule.getRequests());
			List<SysCfgRequest> addList = new Vector<SysCfgRequest>(1);
			for(SysCfgRequest objRequest : objRequests) {
				if(StringUtil.isNull(objRequest.getPath())) {
					logger.warn(objModule.getUrlPrefix() + "模块存在权限路径配置错误问题。");
					continue;
				}
				String realPath = reqPrefix + objRequest.getPath() ;
				boolean isCombin = false;
				ListIterator iterator = requests.listIterator();
				while(iterator.hasNext()) {
					SysCfgRequest request=(SysCfgRequest)iterator.next();
					if(StringUtil.isNull(request.getPath())) {
						logger.warn(getUrlPrefix() + "模块存在权限路径配置错误问题。");
						continue;
					}
					if(realPath.equals(request.getPath())){
						request.combine(objRequest);
						isCombin = true;
						break;
					}
				}
				// An unmatched request is rebuilt with the re-rooted path and collected in
				// addList. These are appended only after all matching is done.
				if(!isCombin) {
					SysCfgRequest newRequest = new SysCfgRequest();
					newRequest.combine(objRequest);
					newRequest.setPath(realPath);
					addList.add(newRequest);
				}
			}
			if(!addList.isEmpty()) {
				requests.addAll(addList);
			}
		} else {
			objRequests = objModule.getRequests();
			// Without pathIncluded, messageKey and defaultValidator are merged through SysConfigs,
			// and role strings are joined with ";".
			SysConfigs.combineProperty(objModule, this,"messageKey:defaultValidator");
			setRoles(StringUtil.linkString(getRoles(), ";", objModule.getRoles()));
			setAreaRoles(StringUtil.linkString(getAreaRoles(), ";", objModule.getAreaRoles()));
			for(int i=0;i<requests.size();i++){
				SysCfgRequest request= (SysCfgRequest) requests.get(i);
				if(StringUtil.isNull(request.getPath())) {
					logger.warn(getUrlPrefix() + "模块存在权限路径配置错误问题。");
					continue;
				}
				ListIterator iterator = objRequests.listIterator();
				while(iterator.hasNext()) {
					SysCfgRequest objRequest=(SysCfgRequest)iterator.next();
					if(StringUtil.isNull(objRequest.getPath())) {
						logger.warn(objModule.getUrlPrefix() + "模块存在权限路径配置错误问题。");
						continue;
					}
					if(request.getPath().equals(objRequest.getPath())){
						request.combine(objRequest);
						// Removing the matched entry means only unmatched requests are appended
						// below. This also removes it from the other module's live list.
						iterator.remove();
						break;
					}
				}
			}
			requests.addAll(objRequests);
		}
		// Requires SysCfgRequest to be Comparable; both branches sort before the role types are
		// merged.
		Collections.sort(requests);
		roleType.combine(objModule.getRoleType());
	}

}
