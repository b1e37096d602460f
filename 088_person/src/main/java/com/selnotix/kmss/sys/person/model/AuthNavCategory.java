/*
 * Extends the navigation category with two lists of organisation elements that are kept in step
 * with other fields: the people allowed to maintain permissions, and the push targets. On
 * recalculateFields the parent first renumbers the links. Then authAllEditors is rebuilt from the
 * document creator plus authEditors, and fdPushElements is rewritten from fdPushType. The form
 * property map adds converters that turn both lists into id and name strings for the form.
 */
package com.selnotix.kmss.sys.person.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AuthNavCategory<Link extends BaseNavLink<?>> extends
		BaseNavCategory<Link> {
	/**
	 * Static, so one map is built on first use and shared by every instance of every subclass.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Parent entries are copied in first, and this class then adds its two list
			// converters.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Each element's fdId and fdName go to the form fields authEditorIds and
			// authEditorNames, and likewise for the push elements below.
			toFormPropertyMap.put("authEditors",
					new ModelConvertor_ModelListToString("authEditorIds:authEditorNames",
							"fdId:fdName"));
			toFormPropertyMap.put("fdPushElements",
					new ModelConvertor_ModelListToString("fdPushElementIds:fdPushElementNames",
							"fdId:fdName"));
		}
		return toFormPropertyMap;
	}

	/**
	 * During recalculation, values other than 1 and 2 leave fdPushElements as the caller set it.
	 */
	private String fdPushType = "1";// 推送范围类型 1-不推送 2-推送给所有人

	public String getFdPushType() {
		return fdPushType;
	}

	public void setFdPushType(String fdPushType) {
		this.fdPushType = fdPushType;
	}

	private List<SysOrgElement> fdPushElements = new ArrayList<SysOrgElement>();

	public List<SysOrgElement> getFdPushElements() {
		return fdPushElements;
	}

	public void setFdPushElements(List<SysOrgElement> fdPushElements) {
		this.fdPushElements = fdPushElements;
	}

	/************************* 权限可维护者 ************************/
	/**
	 * 权限可维护者
	 */
	protected List<SysOrgElement> authEditors = new ArrayList<SysOrgElement>();

	public List<SysOrgElement> getAuthEditors() {
		return authEditors;
	}

	public void setAuthEditors(List<SysOrgElement> authEditors) {
		this.authEditors = authEditors;
	}

	/************************ 权限可维护者和所有者 ************************/
	/**
	 * 权限可维护者及所有者
	 */
	public List<SysOrgElement> getAuthAllEditors() {
		return authAllEditors;
	}

	/**
	 * 权限可维护者及所有者
	 */
	protected List<SysOrgElement> authAllEditors = new ArrayList<SysOrgElement>();

	public void setAuthAllEditors(List<SysOrgElement> authAllEditors) {
		this.authAllEditors = authAllEditors;
	}

	@Override
	public void recalculateFields() {
		// The parent's link renumbering runs before the editor and push lists are rebuilt.
		super.recalculateFields();
		recalculateEditorField();
		recalculatePusherField();
	}

	protected void recalculateEditorField() {
		// The list is rebuilt from scratch each time, so entries put straight into authAllEditors
		// do not survive a recalculation.
		if (authAllEditors == null) {
			authAllEditors = new ArrayList<SysOrgElement>();
		} else {
			authAllEditors.clear();
		}
		// The creator goes in first, before authEditors is handed with this list to
		// ArrayUtil.concatTwoList. A null authEditors leaves only the creator.
		authAllEditors.add(getDocCreator());
		List<SysOrgElement> tmpList = getAuthEditors();
		if (tmpList != null) {
			ArrayUtil.concatTwoList(tmpList, authAllEditors);
		}
	}

	protected void recalculatePusherField() {
		if (fdPushElements == null) {
			fdPushElements = new ArrayList<SysOrgElement>();
		}
		// Type 1 empties the list. Type 2 replaces whatever was chosen with the single everyone
		// user from UserUtil. Any other value leaves the list untouched.
		if ("1".equals(fdPushType)) {
			fdPushElements.clear();
		} else if ("2".equals(fdPushType)) {
			fdPushElements.clear();
			fdPushElements.add(UserUtil.getEveryoneUser());
		}
	}
}
