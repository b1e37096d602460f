/*
 * Persistent model of a custom main-data definition. It holds a subject, a category, a key, string
 * and numeric orders, creator and last-alteror with their times, and text flags for cascade, old
 * version and paging, all starting as "false". It also holds an optional parent definition it
 * cascades from, lazily loaded extended data, and its list of value entries. getToFormPropertyMap
 * tells the form conversion for SysFormMainDataCustomForm how to flatten the related objects,
 * convert the child list, and format both timestamps.
 */
package com.selnotix.kmss.sys.xform.maindata.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.xform.maindata.forms.SysFormMainDataCustomForm;

import java.util.Date;
import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 自定义主数据
 */
public class SysFormMainDataCustom extends BaseModel implements IDocSubjectModel,InterceptFieldEnabled {

	private static final long serialVersionUID = 1L;

	// 标题
	protected String docSubject;
	// 自定义主数据分类
	protected SysFormJdbcDataSetCategory docCategory;
	// 显示顺序
	protected String fdOrder;
	// 显示顺序(新版本作用)
	protected Long fdNewOrder;

	/**
	 * This numeric order is stored beside the string fdOrder. Neither getter falls back to the
	 * other, so each may be set or null on its own.
	 */
	public Long getFdNewOrder() {
		return fdNewOrder;
	}

	public void setFdNewOrder(Long fdNewOrder) {
		this.fdNewOrder = fdNewOrder;
	}

	// 唯一标识
	protected String fdKey = null;
	// 创建人员
	protected SysOrgPerson docCreator;
	// 创建时间
	protected Date docCreateTime;
	// 最后更新人
	private SysOrgPerson docAlteror;
	// 最后更新时间
	private Date docAlterTime;
	// 级联
	private String isCascade = "false";
	// 兼容旧数据
	private String isOldVersion = "false";
	// 级联自定义主数据
	private SysFormMainDataCustom cascadeCustom;
	// 扩展内容
	private String fdExtendData;
	// 自定义主数据列表
	private List<SysFormMainDataCustomList> sysFormMainDataCustomList;
	// 是否分页
	private String isPage = "false";

	/**
	 * isPage, isCascade and isOldVersion are strings, not booleans. The setters store any text
	 * unchanged, so a value other than "true" or "false" is kept as given.
	 */
	public String getIsPage() {
		return isPage;
	}

	public void setIsPage(String isPage) {
		this.isPage = isPage;
	}

	/**
	 * Returns the list field itself, so changes made through it change this model's entries
	 * directly.
	 */
	public List<SysFormMainDataCustomList> getSysFormMainDataCustomList() {
		return sysFormMainDataCustomList;
	}

	public void setSysFormMainDataCustomList(List<SysFormMainDataCustomList> sysFormMainDataCustomList) {
		this.sysFormMainDataCustomList = sysFormMainDataCustomList;
	}

	public String getIsOldVersion() {
		return isOldVersion;
	}

	public void setIsOldVersion(String isOldVersion) {
		this.isOldVersion = isOldVersion;
	}

	/**
	 * Like fdData in the data-set model, this field is read and written through the base class's
	 * lazy-field helpers, keyed by "fdExtendData".
	 */
	public String getFdExtendData() {
		return (String) readLazyField("fdExtendData", this.fdExtendData);
	}

	public void setFdExtendData(String fdExtendData) {
		this.fdExtendData = (String) writeLazyField("fdExtendData", this.fdExtendData, fdExtendData);
	}

	public SysFormJdbcDataSetCategory getDocCategory() {
		return docCategory;
	}

	public void setDocCategory(SysFormJdbcDataSetCategory docCategory) {
		this.docCategory = docCategory;
	}

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public SysOrgPerson getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgPerson docAlteror) {
		this.docAlteror = docAlteror;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public String getIsCascade() {
		return isCascade;
	}

	public void setIsCascade(String isCascade) {
		this.isCascade = isCascade;
	}

	/**
	 * The parent is another SysFormMainDataCustom. The property map exposes its id, subject and
	 * extended data as the form fields cascadeCustomId, cascadeCustomSubject and
	 * cascadeCustomExtendData.
	 */
	public SysFormMainDataCustom getCascadeCustom() {
		return cascadeCustom;
	}

	public void setCascadeCustom(SysFormMainDataCustom cascadeCustom) {
		this.cascadeCustom = cascadeCustom;
	}

	@Override
	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public Class getFormClass() {
		return SysFormMainDataCustomForm.class;
	}

	/**
	 * Static, not volatile, and touched only inside the synchronized block below.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * The map is built once and shared by all instances. It is built and read under a class lock.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The field is not volatile, so the lock is what makes the fully built map visible to
		// other threads. Without it, one thread could see the map assigned but not yet filled,
		// because it is filled after assignment.
		synchronized (SysFormMainDataCustom.class) {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The base class's entries go in first, and the puts below add to them. A put with the
			// same key as a base entry would replace it.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCategory.fdId", "docCategoryId");
			toFormPropertyMap.put("docCategory.fdName", "docCategoryName");
			toFormPropertyMap.put("cascadeCustom.fdId", "cascadeCustomId");
			toFormPropertyMap.put("cascadeCustom.docSubject", "cascadeCustomSubject");
			toFormPropertyMap.put("cascadeCustom.fdExtendData", "cascadeCustomExtendData");
			// For this property a convertor object is given instead of a target field name, so the
			// child list is not mapped as a plain path.
			toFormPropertyMap.put("sysFormMainDataCustomList", new ModelConvertor_ModelListToFormList("sysFormMainDataCustomList"));
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			// Both timestamps use ModelConvertor_Common with the "datetime" type, instead of the
			// plain name-to-name mapping used for creator and alteror names.
			toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
			toFormPropertyMap.put("docAlterTime", new ModelConvertor_Common("docAlterTime").setDateTimeType("datetime"));
		}
		return toFormPropertyMap;
		}
	}
}
