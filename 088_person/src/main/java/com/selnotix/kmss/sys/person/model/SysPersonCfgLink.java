/*
 * Represents one entry of the personal settings menu. It is either tied to a registered setting
 * link through fdLinkId or stands alone with its own name and URL. getLinkInfo resolves and caches
 * the registered link, and order, type and target fall back to it when not set locally.
 * getForwardUrl builds the address to open, wrapping it in the settings iframe page when the
 * target is an iframe or the link lives on another server.
 */
package com.selnotix.kmss.sys.person.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.person.forms.SysPersonCfgLinkForm;
import com.selnotix.kmss.sys.person.interfaces.LinkInfo;
import com.selnotix.kmss.sys.person.interfaces.LinkType;
import com.selnotix.kmss.sys.person.service.plugin.LinksHelp;
import com.selnotix.kmss.sys.portal.util.PortalUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

public class SysPersonCfgLink extends BaseModel {
	public SysPersonCfgLink() {
	}

	public SysPersonCfgLink(LinkInfo linkInfo) {
		if (LinkInfo.isMultiServer()) {
			fdLinkId = new StringBuilder(String.valueOf(linkInfo.getServer())).append("://").append(linkInfo.getId()).toString();
		} else {
			fdLinkId = linkInfo.getId();
		}
		this.linkInfo = linkInfo;
	}

	private String fdLinkId;
	private Integer fdOrder;

	public String getFdLinkId() {
		return fdLinkId;
	}

	public void setFdLinkId(String fdLinkId) {
		this.fdLinkId = fdLinkId;
	}

	public Integer getFdOrder() {
		// Filled from the registered link on the first call and kept; this needs getLinkInfo to
		// resolve when no order was set.
		if (fdOrder == null) {
			fdOrder = this.getLinkInfo().getOrder();
		}
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	private String fdType;
	private String fdName;
	private String fdUrl;

	public String getFdType() {
		// Not cached, so a link without its own type reflects the registered link on each call.
		// With no fdLinkId, null is returned.
		if (this.fdType == null && fdLinkId != null) {
			return this.getLinkInfo().getType();
		}
		return this.fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	private LinkInfo linkInfo;

	public LinkInfo getLinkInfo() {
		if (linkInfo != null) {
			return linkInfo;
		}
		// fdLinkId 的格式为 server://id 或 id
		if (this.fdLinkId == null) {
			return null;
		} else {
			String xid = this.fdLinkId;
			String server = LinkInfo.getCurrentServerGroupKey();
			if (xid.indexOf("://") > 0) {
				server = xid.substring(0, xid.indexOf("://"));
				xid = xid.substring(xid.indexOf("://") + "://".length());
			}
			// Only the four setting link types are searched, so links of any other type never
			// resolve here.
			LinkInfo xinfo = LinksHelp.findLinkByIdFromTypes(xid, server,
					LinkType.SETTING_INFO, LinkType.SETTING_HOME, LinkType.SETTING, LinkType.SETTING_LBPM);
			// The result is cached only when the lookup succeeds, so a failed lookup is retried on
			// the next call.
			if (linkInfo == null && xinfo != null) {
				linkInfo = xinfo;
			}
			return xinfo;
		}
	}

	/**
	 * 状态
	 */
	private Integer fdStatus = 1;

	public Integer getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(Integer fdStatus) {
		this.fdStatus = fdStatus;
	}

	private String fdTarget;

	public String getFdTarget() {
		if (fdTarget == null) {
			// Resolved once and stored; a link with no registered entry defaults to "_self".
			fdTarget = this.getLinkInfo() == null ? "_self" : this.getLinkInfo().getTarget();
		}
		return fdTarget;
	}

	public void setFdTarget(String fdTarget) {
		this.fdTarget = fdTarget;
	}

	public Class<?> getFormClass() {
		return SysPersonCfgLinkForm.class;
	}

	public String getForwardUrl(String contextPath, HttpServletRequest request) {
		// A resolved registered link wins over the locally stored URL and target.
		String url = this.getLinkInfo() != null ? this.getLinkInfo().getUrl() : this.getFdUrl();
		String target = this.getLinkInfo() != null ? this.getLinkInfo().getTarget() : this.getFdTarget();
		// 链接属于其他服务器时，拼接该服务器地址并以 iframe 方式打开
		if (this.getLinkInfo() != null && this.getLinkInfo().getServer() != null
				&& !this.getLinkInfo().getServer().equals(LinkInfo.getCurrentServerGroupKey())) {
			target = "iframe";
			url = new StringBuilder(String.valueOf(LinkInfo.getServerUrlByKey(this.getLinkInfo().getServer()))).append(url).toString();
		}
		if ("iframe".equalsIgnoreCase(target)) {
			try {
				// The query separator depends on whether the url already has "?": "/a.do" becomes
				// "/a.do?iframe=true&LUIID=mainIframe", while "/a.do?x=1" gets
				// "&iframe=true&LUIID=mainIframe".
				url = new StringBuilder(String.valueOf(url)).append(url.indexOf("?") > -1 ? "&" : "?").append("iframe=true&LUIID=mainIframe")
						.toString();
				if (request != null) {
					url = PortalUtil.formatUrl(request, url);
				}
				// The whole url is encoded as the url parameter of cfg_iframe.jsp, with
				// contextPath placed before it unless the url starts with http: or https:. Without
				// a request, "/a.do" with contextPath "/ctx" gives
				// "/sys/person/cfg_iframe.jsp?url=/ctx%2Fa.do%3Fiframe%3Dtrue%26LUIID%3DmainIframe".
				url = new StringBuilder("/sys/person/cfg_iframe.jsp?url=")
						.append(url.startsWith("http:") || url.startsWith("https:") ? "" : contextPath)
						.append(URLEncoder.encode(url, "UTF-8")).toString();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// On an encoding error the url is wrapped unencoded and without the context path.
				url = new StringBuilder("/sys/person/cfg_iframe.jsp?url=").append(url).toString();
			}
		}
		return url;
	}

	/**
	 * Passes a null request, so PortalUtil.formatUrl is skipped.
	 */
	public String getForwardUrl(String contextPath) {
		return getForwardUrl(contextPath, null);
	}
}
