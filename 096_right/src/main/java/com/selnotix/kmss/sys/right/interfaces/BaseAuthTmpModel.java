/*
 * Base of rights template models. It holds the template's own users and maintainers, the temporary
 * readers and editors copied onto documents, extra lists added by other modules, flags, the area
 * and the creator. recalculateFields rebuilds the query lists authAllEditors and authAllReaders
 * and the everyone-may-use flag from the other fields, so it has to run after those fields change
 * and before the lists are queried. getToFormPropertyMap builds, once per instance, the mapping
 * that turns these person lists into id and name form fields.
 */
package com.selnotix.kmss.sys.right.interfaces;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaModel;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;

import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 权限模版模型基类：模板自身的可阅读者、可编辑者，以及复制到文档的临时可阅读者、临时可编辑者，
 * 对应表单基类BaseAuthTmpForm。
 */
public abstract class BaseAuthTmpModel extends BaseModel implements
		IBaseAuthTmpModel, ISysAuthAreaModel {

	// 临时可阅读者（复制到文档）
	protected List authTmpReaders = new ArrayList();

	@Override
	public List getAuthTmpReaders() {
		return authTmpReaders;
	}

	@Override
	public void setAuthTmpReaders(List authTmpReaders) {
		// Replaces the list object itself. The getter returns the live list, so callers that edit
		// it change the model directly; the same holds for every list setter here.
		this.authTmpReaders = authTmpReaders;
	}

	// 临时可编辑者（复制到文档）
	protected List authTmpEditors = new ArrayList();

	@Override
	public List getAuthTmpEditors() {
		return authTmpEditors;
	}

	@Override
	public void setAuthTmpEditors(List authTmpEditors) {
		this.authTmpEditors = authTmpEditors;
	}

	// 模板可使用者
	protected List authReaders = new ArrayList();

	@Override
	public List getAuthReaders() {
		return authReaders;
	}

	@Override
	public void setAuthReaders(List authReaders) {
		this.authReaders = authReaders;
	}

	// 模板可维护者
	protected List authEditors = new ArrayList();

	@Override
	public List getAuthEditors() {
		return authEditors;
	}

	@Override
	public void setAuthEditors(List authEditors) {
		this.authEditors = authEditors;
	}

	/**
	 * Starts false, but the getter returns the field as it is, so a null set here reads back as
	 * null. That differs from the later flags, whose getters turn null into false.
	 */
	protected Boolean authRBPFlag = Boolean.FALSE;

	@Override
	public Boolean getAuthRBPFlag() {
		return authRBPFlag;
	}

	@Override
	public void setAuthRBPFlag(Boolean authRBPFlag) {
		this.authRBPFlag = authRBPFlag;
	}

	/**
	 * Same null behaviour as authRBPFlag: no mapping to false in the getter.
	 */
	protected Boolean authChangeReaderFlag = Boolean.FALSE;

	@Override
	public Boolean getAuthChangeReaderFlag() {
		return authChangeReaderFlag;
	}

	@Override
	public void setAuthChangeReaderFlag(Boolean authChangeReaderFlag) {
		this.authChangeReaderFlag = authChangeReaderFlag;
	}

	protected Boolean authChangeEditorFlag = Boolean.FALSE;

	@Override
	public Boolean getAuthChangeEditorFlag() {
		return authChangeEditorFlag;
	}

	@Override
	public void setAuthChangeEditorFlag(Boolean authChangeEditorFlag) {
		this.authChangeEditorFlag = authChangeEditorFlag;
	}

	// 所属场所
	protected SysAuthArea authArea;

	@Override
	public SysAuthArea getAuthArea() {
		return authArea;
	}

	@Override
	public void setAuthArea(SysAuthArea authArea) {
		this.authArea = authArea;
	}

	// 创建者，始终可维护
	protected SysOrgPerson docCreator;

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	// 其它模块追加的可使用者、可维护者
	protected Date docCreateTime;

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * Readers added by other modules. recalculateFields merges them into authAllReaders after
	 * authReaders.
	 */
	protected List authOtherReaders = new ArrayList();

	public List getAuthOtherReaders() {
		return authOtherReaders;
	}

	public void setAuthOtherReaders(List authOtherReaders) {
		this.authOtherReaders = authOtherReaders;
	}

	/**
	 * Merged into authAllEditors after the creator and authEditors.
	 */
	protected List authOtherEditors = new ArrayList();

	public List getAuthOtherEditors() {
		return authOtherEditors;
	}

	public void setAuthOtherEditors(List authOtherEditors) {
		this.authOtherEditors = authOtherEditors;
	}

	// 供查询使用的所有可使用者、所有可维护者，由recalculateFields计算
	protected List authAllReaders = new ArrayList();

	/**
	 * Rebuilt by recalculateFields; anything set here is overwritten on the next recalculation.
	 */
	public List getAuthAllReaders() {
		return authAllReaders;
	}

	public void setAuthAllReaders(List authAllReaders) {
		this.authAllReaders = authAllReaders;
	}

	protected List authAllEditors = new ArrayList();

	public List getAuthAllEditors() {
		return authAllEditors;
	}

	public void setAuthAllEditors(List authAllEditors) {
		this.authAllEditors = authAllEditors;
	}

	// 没有设置可使用者时，是否不让任何人使用（否则所有人可使用）
	protected Boolean authNotReaderFlag = Boolean.FALSE;

	public Boolean getAuthNotReaderFlag() {
		// A null field reads as false, so recalculateFields treats an unset flag like an explicit
		// false.
		return authNotReaderFlag == null ? Boolean.FALSE : authNotReaderFlag;
	}

	public void setAuthNotReaderFlag(Boolean authNotReaderFlag) {
		this.authNotReaderFlag = authNotReaderFlag;
	}

	// 所有人可使用的标记，由recalculateFields计算
	protected Boolean authReaderFlag = Boolean.FALSE;

	public Boolean getAuthReaderFlag() {
		// A null field reads as false; recalculateFields writes this value, so setting it by hand
		// lasts only until the next recalculation.
		return authReaderFlag == null ? Boolean.FALSE : authReaderFlag;
	}

	public void setAuthReaderFlag(Boolean authReaderFlag) {
		this.authReaderFlag = authReaderFlag;
	}

	// 所有人可维护的标记
	protected Boolean authEditorFlag = Boolean.FALSE;

	public Boolean getAuthEditorFlag() {
		// A null field reads as false. recalculateFields neither reads nor writes this flag.
		return authEditorFlag == null ? Boolean.FALSE : authEditorFlag;
	}

	public void setAuthEditorFlag(Boolean authEditorFlag) {
		this.authEditorFlag = authEditorFlag;
	}

	/**
	 * authAllEditors：创建者、可维护者、其它可维护者；
	 * authAllReaders：没有任何可使用者且未设置“不让任何人使用”时为空（所有人可使用，authReaderFlag为true），
	 * 否则为可使用者、其它可使用者加上所有可维护者。
	 */
	@Override
	public void recalculateFields() {
		// The base recalculation runs first, then the rights lists are rebuilt.
		super.recalculateFields();
		// An existing list object is cleared and reused; only a null field gets a new list. The
		// same pattern is used for authAllReaders below.
		if (authAllEditors == null) {
			authAllEditors = new ArrayList();
		} else {
			authAllEditors.clear();
		}
		// The creator is added before the two editor lists are merged in, so even a template with
		// no maintainers gets its creator in authAllEditors.
		if (getDocCreator() != null) {
			authAllEditors.add(getDocCreator());
		}
		ArrayUtil.concatTwoList(getAuthEditors(), authAllEditors);
		ArrayUtil.concatTwoList(getAuthOtherEditors(), authAllEditors);

		if (authAllReaders == null) {
			authAllReaders = new ArrayList();
		} else {
			authAllReaders.clear();
		}
		// True only when both reader lists are empty. For example, empty authReaders with
		// authOtherReaders [X] gives false.
		boolean noReader = ArrayUtil.isEmpty(getAuthReaders())
				&& ArrayUtil.isEmpty(getAuthOtherReaders());
		// Traced: both lists empty and authNotReaderFlag unset gives true, and authAllReaders
		// stays empty, meaning everyone may use. Both lists empty with authNotReaderFlag true
		// gives false, so authAllReaders gets only the editors: the creator and maintainers.
		authReaderFlag = Boolean.valueOf(noReader && !getAuthNotReaderFlag());
		if (!authReaderFlag) {
			ArrayUtil.concatTwoList(getAuthReaders(), authAllReaders);
			ArrayUtil.concatTwoList(getAuthOtherReaders(), authAllReaders);
			// Editors are merged in last, so every maintainer is also a user.
			ArrayUtil.concatTwoList(authAllEditors, authAllReaders);
		}
	}

	/**
	 * Built on the first call to getToFormPropertyMap and kept for the life of this instance.
	 */
	private ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * 与BaseAuthTmpForm的getToModelPropertyMap相对应：人员列表转为id与名称两个表单字段
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Starts from the base mappings, so the entries below add to them.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Each person list becomes two form fields. For example, authTmpReaders fills
			// authTmpReaderIds from each element's fdId and authTmpReaderNames from its
			// deptLevelNames.
			toFormPropertyMap.put("authTmpReaders",
					new ModelConvertor_ModelListToString(
							"authTmpReaderIds:authTmpReaderNames",
							"fdId:deptLevelNames"));
			toFormPropertyMap.put("authTmpEditors",
					new ModelConvertor_ModelListToString(
							"authTmpEditorIds:authTmpEditorNames",
							"fdId:deptLevelNames"));
			toFormPropertyMap.put("authReaders",
					new ModelConvertor_ModelListToString(
							"authReaderIds:authReaderNames",
							"fdId:deptLevelNames"));
			toFormPropertyMap.put("authEditors",
					new ModelConvertor_ModelListToString(
							"authEditorIds:authEditorNames",
							"fdId:deptLevelNames"));
			// Single references map by path to one form field each; for example, docCreator.fdName
			// goes to docCreatorName.
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("authArea.fdId", "authAreaId");
			toFormPropertyMap.put("authArea.fdName", "authAreaName");
		}
		return toFormPropertyMap;
	}
}
