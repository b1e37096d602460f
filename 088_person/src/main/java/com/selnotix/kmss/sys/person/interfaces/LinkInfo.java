package com.selnotix.kmss.sys.person.interfaces;

import com.selnotix.kmss.sys.cluster.interfaces.ClusterDiscover;
import com.selnotix.kmss.sys.cluster.model.SysClusterGroup;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

/**
 * A link registered by a module's person extension (links element) or loaded from another
 * sub-system of a multi-system cluster.
 */
public class LinkInfo {

	// 链接类型，见LinkType
	private String type;

	// 排序号，小的在前
	private int order;

	// 链接ID
	private String id;

	// 链接地址
	private String url;

	// 用于权限校验的地址
	private String authUrl;

	// 显示名称的资源键
	private String msgKey;

	// 图标
	private String icon;

	// 图片
	private String img;

	// 打开方式
	private String target;

	// 展示类型
	private String showType;

	// 来源子系统的key，本系统注册的链接为null
	private String server;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAuthUrl() {
		return authUrl;
	}

	public void setAuthUrl(String authUrl) {
		this.authUrl = authUrl;
	}

	public String getMsgKey() {
		return msgKey;
	}

	public void setMsgKey(String msgKey) {
		this.msgKey = msgKey;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	/**
	 * The display name: the text of msgKey, or msgKey itself when it has no text.
	 */
	public String getName() {
		String name = ResourceUtil.getString(msgKey);
		return StringUtil.isNull(name) ? msgKey : name;
	}

	/**
	 * Links of several sub-systems are shown when multi-system is enabled.
	 */
	public static boolean isMultiServer() {
		return ClusterDiscover.getInstance().isMultiSystemEnabled();
	}

	/**
	 * The key of this sub-system, null without multi-system.
	 */
	public static String getCurrentServerGroupKey() {
		return ClusterDiscover.getInstance().getLocalGroupKey();
	}

	/**
	 * The key of the master (center) sub-system, null when there is none.
	 */
	public static String getCenterServerGroupKey() {
		SysClusterGroup group = ClusterDiscover.getInstance().getMasterGroup();
		return group == null ? null : group.getFdKey();
	}

	/**
	 * The base URL of the sub-system with this key, without a trailing "/"; null when unknown.
	 */
	public static String getServerUrlByKey(String key) {
		SysClusterGroup group = ClusterDiscover.getInstance().getGroup(key);
		if (group == null) {
			return null;
		}
		String url = group.getFdUrl();
		if (url != null && url.endsWith("/")) {
			return url.substring(0, url.length() - 1);
		}
		return url;
	}
}
