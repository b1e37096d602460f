/*
 * Describes one menu entry of the back-office profile pages: display texts, URLs, a grouping type,
 * a sort order, and two visibility filters. matchUserType tests a user type against the userType
 * bit mask. compareTo orders entries by order, so a sorted list puts unordered entries last.
 */
package com.selnotix.kmss.sys.config.design;

import java.io.Serializable;

/**
 * 后台配置（profile）菜单项：按type（有subType时按subType）分组，按order排序
 */
public class SysCfgProfileConfig implements Serializable,
		Comparable<SysCfgProfileConfig> {

	private String key;

	private String messageKey;

	private String description;

	private String type;

	private String subType;

	private String url;

	private String urlPrefix;

	private String icon;

	private String homePageUrl;

	private Integer order;

	/**
	 * true：仅在启用三员管理时显示；false：仅在未启用时显示；空：都显示
	 */
	private Boolean onlyTripartite;

	/**
	 * 启用三员管理时可见的用户类型（用户类型位的组合，空为所有用户）
	 */
	private String userType;

	/**
	 * @param type 当前用户的三员类型（见TripartiteAdminUtil.USER_TYPE_*）
	 */
	public boolean matchUserType(int type) {
		// A null or blank mask lets every user type through. A non-numeric mask makes parseInt
		// throw NumberFormatException.
		if (userType == null || userType.trim().length() == 0) {
			return true;
		}
		int mask = Integer.parseInt(userType.trim());
		// Type 0 matches only a mask of 0; any other type matches when it shares a bit with the
		// mask. Example: mask "3" with type 2 gives 3 & 2 = 2, a match, while type 4 gives 0, no
		// match.
		return type == 0 ? mask == 0 : (mask & type) != 0;
	}

	@Override
	public int compareTo(SysCfgProfileConfig other) {
		// A null order counts as Integer.MAX_VALUE, so it sorts after every set order and ties
		// with an explicit MAX_VALUE. For example, order 5 compared with null gives -1.
		int o1 = order == null ? Integer.MAX_VALUE : order;
		int o2 = other.order == null ? Integer.MAX_VALUE : other.order;
		return o1 < o2 ? -1 : (o1 == o2 ? 0 : 1);
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrlPrefix() {
		return urlPrefix;
	}

	public void setUrlPrefix(String urlPrefix) {
		this.urlPrefix = urlPrefix;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getHomePageUrl() {
		return homePageUrl;
	}

	public void setHomePageUrl(String homePageUrl) {
		this.homePageUrl = homePageUrl;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public Boolean getOnlyTripartite() {
		return onlyTripartite;
	}

	public void setOnlyTripartite(Boolean onlyTripartite) {
		this.onlyTripartite = onlyTripartite;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

}
