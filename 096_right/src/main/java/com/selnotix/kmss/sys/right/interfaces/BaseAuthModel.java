/*
 * Base persistent model for documents with rights: it holds the reader and editor lists, the RBP
 * and change flags, the document status and the authorization area. recalculateFields rebuilds
 * authAllEditors first and authAllReaders second from the status and those lists, because the
 * reader set includes the editor set. getAuthReaderFlag decides whether the document is open to
 * everyone, using hasAuthReaders. hasAuthReaders avoids loading a lazy reader bag by asking
 * AuthUtils and caching the answer in the transient info map. getToFormPropertyMap maps the lists
 * and area back to the string fields of BaseAuthForm.
 */
package com.selnotix.kmss.sys.right.interfaces;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.common.model.IDocStatusModel;
import com.selnotix.kmss.common.model.ILastModifiedTimeModel;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaModel;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.collection.internal.PersistentBag;

public abstract class BaseAuthModel extends BaseCreateInfoModel implements
		IBaseAuthModel, IDocStatusModel, ILastModifiedTimeModel,
		ISysAuthAreaModel {

	/**
	 * Only the first digit of the status is tested elsewhere: '1' means pending submission and a
	 * digit of '3' or higher means published. The exact value "10" is also excluded from the
	 * RBP-false reader rule.
	 */
	protected String docStatus = "10";

	// 非持久化的实例信息（缓存的查询结果等）
	private transient Map<String, Object> transientInfoMap;

	/**
	 * The map is created on first use and holds per-instance cached answers such as
	 * "has##authReaders". Being transient, it is skipped by Java serialization.
	 */
	public Map<String, Object> getTransientInfoMap() {
		if (transientInfoMap == null) {
			transientInfoMap = new java.util.HashMap<String, Object>();
		}
		return transientInfoMap;
	}

	protected List authReaders = new ArrayList();

	@Override
	public List getAuthReaders() {
		return authReaders;
	}

	@Override
	public void setAuthReaders(List authReaders) {
		this.authReaders = authReaders;
	}

	/**
	 * RBP defaults to true. When it is false, readers apply before publication for any status
	 * other than "10".
	 */
	protected Boolean authRBPFlag = new Boolean(true);

	@Override
	public Boolean getAuthRBPFlag() {
		return authRBPFlag;
	}

	@Override
	public void setAuthRBPFlag(Boolean authRBPFlag) {
		this.authRBPFlag = authRBPFlag;
	}

	protected Boolean authChangeReaderFlag = new Boolean(false);

	@Override
	public Boolean getAuthChangeReaderFlag() {
		return authChangeReaderFlag;
	}

	@Override
	public void setAuthChangeReaderFlag(Boolean authChangeReaderFlag) {
		this.authChangeReaderFlag = authChangeReaderFlag;
	}

	protected List authEditors = new ArrayList();

	@Override
	public List getAuthEditors() {
		return authEditors;
	}

	@Override
	public void setAuthEditors(List authEditors) {
		this.authEditors = authEditors;
	}

	protected Boolean authChangeEditorFlag = new Boolean(false);

	@Override
	public Boolean getAuthChangeEditorFlag() {
		return authChangeEditorFlag;
	}

	@Override
	public void setAuthChangeEditorFlag(Boolean authChangeEditorFlag) {
		this.authChangeEditorFlag = authChangeEditorFlag;
	}

	protected List authOtherReaders = new ArrayList();

	@Override
	public List getAuthOtherReaders() {
		return authOtherReaders;
	}

	@Override
	public void setAuthOtherReaders(List authOtherReaders) {
		this.authOtherReaders = authOtherReaders;
	}

	protected List authOtherEditors = new ArrayList();

	@Override
	public List getAuthOtherEditors() {
		return authOtherEditors;
	}

	@Override
	public void setAuthOtherEditors(List authOtherEditors) {
		this.authOtherEditors = authOtherEditors;
	}

	/**
	 * 预留的用于查询的集合
	 */
	protected List authAllReaders = new ArrayList();

	@Override
	public List getAuthAllReaders() {
		return authAllReaders;
	}

	public void setAuthAllReaders(List authAllReaders) {
		this.authAllReaders = authAllReaders;
	}

	/**
	 * 预留的用于查询的集合
	 */
	protected List authAllEditors = new ArrayList();

	protected Boolean authReaderFlag;

	protected Boolean authEditorFlag;

	/**
	 * 预留的用于查询的集合
	 */
	@Override
	public List getAuthAllEditors() {
		return authAllEditors;
	}

	public void setAuthAllEditors(List authAllEditors) {
		this.authAllEditors = authAllEditors;
	}

	@Override
	public Boolean getAuthReaderFlag() {
		String tmpStatus = getDocStatus();
		try {
			// The flag is TRUE when there are no readers and either the status digit is 3 or
			// higher, or RBP is false and the status is not "10". For example, "30" with no
			// readers gives TRUE. "20" with RBP false and no readers gives TRUE, and "20" with RBP
			// true gives FALSE.
			if ((StringUtil.isNotNull(tmpStatus) && tmpStatus.charAt(0) >= '3' && !hasAuthReaders())
					|| (getAuthRBPFlag() != null && !getAuthRBPFlag()
					&& !hasAuthReaders() && !"10"
					.equals(tmpStatus))) {
				authReaderFlag = Boolean.TRUE;
			} else {
				authReaderFlag = Boolean.FALSE;
			}
		} catch(Exception e){
			// The fallback tests the same rule against the reader list itself, which loads a lazy
			// bag.
			if ((StringUtil.isNotNull(tmpStatus) && tmpStatus.charAt(0) >= '3' && ArrayUtil
					.isEmpty(getAuthReaders()))
					|| (getAuthRBPFlag() != null && !getAuthRBPFlag()
					&& ArrayUtil.isEmpty(getAuthReaders()) && !"10"
					.equals(tmpStatus))) {
				authReaderFlag = Boolean.TRUE;
			} else {
				authReaderFlag = Boolean.FALSE;
			}
		}
		return authReaderFlag;
	}

	/**
	 * The value passed in is ignored; getAuthReaderFlag recomputes the flag on every call.
	 */
	public void setAuthReaderFlag(Boolean authReaderFlag) {
	}

	public Boolean getAuthEditorFlag() {
		return authReaderFlag;
	}

	public void setAuthEditorFlag(Boolean authEditorFlag) {
	}

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	@Override
	public void recalculateFields() {
		// The editor set must be rebuilt before the reader set, because recalculateReaderField
		// appends authAllEditors to the readers.
		super.recalculateFields();
		// authAllEditors：待提交状态时加入文档创建者，再加入authOtherEditors；
		// 已发布状态时再加入authEditors.
		recalculateEditorField();
		// authAllReaders：无可阅读者且已发布时为“Everyone”；
		// 否则为文档创建者+authOtherReaders+authReaders+authAllEditors.
		recalculateReaderField();
		// 设置最后修订时间
		setFdLastModifiedTime(new Date());
	}

	/**
	 * 对authAllEditors的重新计算
	 */
	protected void recalculateEditorField() {
		List tmpList;
		// An existing list is cleared in place rather than replaced, so the same collection object
		// is kept.
		if (this.authAllEditors == null)
			this.authAllEditors = new ArrayList();
		else
			this.authAllEditors.clear();
		String tmpStatus = getDocStatus();
		// For example, status "10" gives the creator plus the other editors. Status "30" gives the
		// other editors plus authEditors, without the creator. Status "20" gives only the other
		// editors.
		if (StringUtil.isNotNull(tmpStatus) && tmpStatus.charAt(0) == '1') { // 待提交
			authAllEditors.add(getDocCreator());
		}
		tmpList = getAuthOtherEditors();
		if (tmpList != null)
			ArrayUtil.concatTwoList(tmpList, authAllEditors);
		if (StringUtil.isNotNull(tmpStatus)
				&& (tmpStatus.charAt(0) >= '3')) { // 已发布
			tmpList = getAuthEditors();
			if (tmpList != null)
				ArrayUtil.concatTwoList(tmpList, authAllEditors);
		}
	}

	/**
	 * 对authAllReaders的重新计算
	 */
	protected void recalculateReaderField() {
		List tmpList;
		if (this.authAllReaders == null)
			this.authAllReaders = new ArrayList();
		else
			// 重新加载之前必须清除原有的数据
			this.authAllReaders.clear();
		// When the flag is TRUE, the Everyone user is the only reader and the other lists are not
		// added.
		if (getAuthReaderFlag()) {
			authAllReaders.add(UserUtil.getEveryoneUser());
		} else {
			authAllReaders.add(getDocCreator());
			tmpList = getAuthOtherReaders();
			if (tmpList != null)
				ArrayUtil.concatTwoList(tmpList, authAllReaders);
			// 将authReaders加入到 authAllReaders
			String tmpStatus = getDocStatus();
			// 文档状态不低于3，或AuthRBPFlag为false且不是草稿状态时才加入
			if ((StringUtil.isNotNull(tmpStatus) && tmpStatus.charAt(0) >= '3')
					|| getAuthRBPFlag() != null && !getAuthRBPFlag()
							&& !"10".equals(tmpStatus)) {
				tmpList = getAuthReaders();
				if (tmpList != null)
					ArrayUtil.concatTwoList(tmpList, authAllReaders);
			}
			// 将authAllEditors也加入到读者中
			ArrayUtil.concatTwoList(authAllEditors, authAllReaders);
		}
	}

	private ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Each list is turned into two colon-paired strings, ids into authReaderIds or
		// authEditorIds and names into the matching Names field, using each element's fdId and
		// deptLevelNames.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("authArea.fdId", "authAreaId");
			toFormPropertyMap.put("authArea.fdName", "authAreaName");
			toFormPropertyMap.put("authReaders",
					new ModelConvertor_ModelListToString(
							"authReaderIds:authReaderNames",
							"fdId:deptLevelNames"));
			toFormPropertyMap.put("authEditors",
					new ModelConvertor_ModelListToString(
							"authEditorIds:authEditorNames",
							"fdId:deptLevelNames"));
		}
		return toFormPropertyMap;
	}

	/**
	 * 最后修订时间
	 */
	protected Date fdLastModifiedTime = new Date();

	public Date getFdLastModifiedTime() {
		return fdLastModifiedTime;
	}

	public void setFdLastModifiedTime(Date fdLastModifiedTime) {
		this.fdLastModifiedTime = fdLastModifiedTime;
	}

	protected SysAuthArea authArea;

	/**
	 * 权限区域
	 */
	@Override
	public SysAuthArea getAuthArea() {
		return authArea;
	}

	@Override
	public void setAuthArea(SysAuthArea authArea) {
		this.authArea = authArea;
	}

	protected boolean hasAuthReaders() {
		boolean authReadersInitialized = false;
		// Any list that is not a Hibernate PersistentBag, such as the default ArrayList, counts as
		// loaded. A PersistentBag counts as loaded only once it has been initialized.
		if (authReaders instanceof PersistentBag) {
			authReadersInitialized = PersistentBag.class.cast(authReaders)
					.wasInitialized();
		} else {
			authReadersInitialized = true;
		}
		// 已加载，还原原始ArrayUtil.isEmpty(getAuthReaders())方式。
		if (authReadersInitialized) {
			if (ArrayUtil.isEmpty(getAuthReaders())) {
				return Boolean.FALSE;
			} else {
				return Boolean.TRUE;
			}
		}
		// 未加载时查询数据库，结果缓存在transientInfoMap中
		try {
			Map<String, Object> transientInfoMap = getTransientInfoMap();
			// The cached string "true" or "false" is reused on later calls while the bag stays
			// uninitialized, so the database is queried at most once for this answer.
			if (transientInfoMap.containsKey("has##authReaders")) {
				return Boolean
						.parseBoolean(transientInfoMap.get("has##authReaders")
								.toString());
			}
			boolean hasAuthReaders = AuthUtils.hasAuthReaders(
					getFdId(), ModelUtil.getModelClassName(this));
			if (hasAuthReaders) {
				transientInfoMap.put("has##authReaders", "true");
				return Boolean.TRUE;
			} else {
				transientInfoMap.put("has##authReaders", "false");
				return Boolean.FALSE;
			}
		} catch (Exception e) {
			// If the query fails, for example because the dictionary does not match, the answer
			// falls back to checking the list itself, which initializes the bag.
			if (ArrayUtil.isEmpty(getAuthReaders())) {
				return Boolean.FALSE;
			} else {
				return Boolean.TRUE;
			}
		}
	}
}
