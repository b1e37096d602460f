/*
 * Form for one CfgLink entry that combines stored values with a link definition looked up from the
 * registered setting links. The link id may carry a server key prefix, which getLinkInfo splits
 * off before searching four setting link types. Name and url come from that definition when one is
 * found and fall back to the form's own fields. Order and target are computed from it only while
 * unset and then cached in their fields.
 */
package com.selnotix.kmss.sys.person.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.person.interfaces.LinkInfo;
import com.selnotix.kmss.sys.person.interfaces.LinkType;
import com.selnotix.kmss.sys.person.model.SysPersonCfgLink;
import com.selnotix.kmss.sys.person.service.plugin.LinksHelp;

public class SysPersonCfgLinkForm extends ExtendForm {

	private String fdLinkId;

	private String fdOrder;

	private String fdType;
	
	private String fdName;
	
	private String fdUrl;

	public String getFdLinkId() {
		return fdLinkId;
	}

	public void setFdLinkId(String fdLinkId) {
		this.fdLinkId = fdLinkId;
	}

	public String getFdOrder() {
		LinkInfo linkInfo = getLinkInfo();
		// The order is filled once from the definition, and later calls return the cached string.
		// Example: an order of 3 gives "3".
		if(fdOrder == null && linkInfo != null) {
			fdOrder = String.valueOf(linkInfo.getOrder());
		}
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	/**
	 * The looked-up definition takes precedence over fdName, so fdName shows only for links that
	 * have no definition.
	 */
	public String getName() {
		LinkInfo linkInfo = getLinkInfo();
		if(linkInfo==null){
			return getFdName();
		}
		return linkInfo.getName();
	}
	
	/**
	 * The looked-up definition takes precedence over fdUrl, which is used only when no definition
	 * is found.
	 */
	public String getUrl() {
		LinkInfo linkInfo = getLinkInfo();
		if(linkInfo==null){
			return getFdUrl();
		}
		return linkInfo.getUrl();
	}
	public String getFdType() {
		return fdType;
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

	/**
	 * New forms default to status 1.
	 */
	private Integer fdStatus = 1;
	public Integer getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(Integer fdStatus) {
		this.fdStatus = fdStatus;
	}

	/**
	 * The lookup is rebuilt on every call, and a null fdLinkId throws NullPointerException at the
	 * indexOf call.
	 */
	public LinkInfo getLinkInfo() {
		LinkInfo linkInfo = null;
		String xid = this.fdLinkId;
		String server = LinkInfo.getCurrentServerGroupKey();
		if (xid.indexOf("://") > 0) {
			server = xid.substring(0, xid.indexOf("://"));
			xid = xid.substring(xid.indexOf("://") + "://".length());
		}
		linkInfo = LinksHelp.findLinkByIdFromTypes(xid, server,
				LinkType.SETTING_INFO, LinkType.SETTING_HOME, LinkType.SETTING,
				LinkType.SETTING_LBPM);
		return linkInfo;
	}
	
	private String fdTarget;
	public String getFdTarget() {
		if(fdTarget==null){
			// When a definition exists, the lookup runs twice. With none, the target defaults to
			// "_self".
			fdTarget = getLinkInfo()==null?"_self":getLinkInfo().getTarget();
		}
		return fdTarget;
	}

	public void setFdTarget(String fdTarget) {
		this.fdTarget = fdTarget;
	}

	public Class<?> getModelClass() {
		return SysPersonCfgLink.class;
	}
}
