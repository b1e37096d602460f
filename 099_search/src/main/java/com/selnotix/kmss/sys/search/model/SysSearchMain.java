/*
 * Persistent model of a saved search: name, category, stored condition and display settings,
 * template restriction, sort options, reader list, creator and an optional custom result URL.
 * Several getters fill defaults: auth enabled becomes true, use-result-URL becomes false, and the
 * template property name becomes an empty string. The form property map is built once and shared
 * by all instances. recalculateFields drops the result URL unless it is enabled. When the ECO
 * switch is on and no readers are set, it also gives an external creator's parent organisation
 * read access.
 */
package com.selnotix.kmss.sys.search.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.util.SysOrgEcoUtil;
import com.selnotix.kmss.sys.search.forms.SysSearchMainForm;
import com.selnotix.kmss.sys.search.util.SysSearchPlugin;
import com.selnotix.kmss.sys.search.util.SysSearchPluginUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SysSearchMain extends BaseModel implements InterceptFieldEnabled {
	private String fdName;
	private SysSearchCate fdCategory;
	protected Long fdOrder;
	private String fdCondition;
	private String fdDisplay;
	private String fdParemNames;
	private String fdParameters;
	private String fdTemplateId;
	private String fdTemplateName;
	private String fdTemplateModelName;
	private String fdTemplateFullName;
	private String fdOrderBy;
	private String fdOrderType;
	private String fdKey;
	private String fdModelName;

	public String getFdName() {
		// The name passes through SysLangUtil, so the value returned can differ from the raw
		// field.
		return SysLangUtil.getPropValue(this,"fdName",fdName);
	}
	public void setFdName(String fdName) {
		this.fdName = fdName;
		// The raw field and SysLangUtil are both updated so the two stay in step.
		SysLangUtil.setPropValue(this,"fdName",fdName);
	}

	/**
	 * The public category accessors delegate to the Hbm accessors, so both pairs read and write
	 * the same field.
	 */
	public SysSearchCate getFdCategory() {
		return getHbmCategory();
	}

	public void setFdCategory(SysSearchCate fdCategory) {
		setHbmCategory(fdCategory);
	}
	public SysSearchCate getHbmCategory() {
		return fdCategory;
	}

	public void setHbmCategory(SysSearchCate fdCategory) {
		this.fdCategory = fdCategory;
	}
	public Long getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Long fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdCondition() {
		return fdCondition;
	}

	public void setFdCondition(String fdCondition) {
		this.fdCondition = fdCondition;
	}

	public String getFdDisplay() {
		return fdDisplay;
	}

	public void setFdDisplay(String fdDisplay) {
		this.fdDisplay = fdDisplay;
	}

	public String getFdParemNames() {
		return fdParemNames;
	}

	public void setFdParemNames(String fdParemNames) {
		this.fdParemNames = fdParemNames;
	}

	public String getFdParameters() {
		// fdParameters goes through the lazy-field hooks, so its value may be loaded only when
		// first read.
		return (String) readLazyField("fdParameters", fdParameters);
	}

	public void setFdParameters(String fdParameters) {
		// writeLazyField receives the old and new values and its result is what gets stored.
		this.fdParameters = (String) writeLazyField("fdParameters",
				this.fdParameters, fdParameters);
	}

	public String getFdTemplateModelName() {
		return fdTemplateModelName;
	}

	public void setFdTemplateModelName(String fdTemplateModelName) {
		this.fdTemplateModelName = fdTemplateModelName;
	}
	public String getFdTemplateFullName() {
		return fdTemplateFullName;
	}
	public void setFdTemplateFullName(String fdTemplateFullName) {
		this.fdTemplateFullName = fdTemplateFullName;	
	}
	public String getFdTemplateId() {
		return fdTemplateId;
	}
	public void setFdTemplateId(String fdTemplateId) {
		this.fdTemplateId = fdTemplateId;	
	}

	public String getFdTemplateName() {
		return fdTemplateName;
	}

	public void setFdTemplateName(String fdTemplateName) {
		this.fdTemplateName = fdTemplateName;
	}
	public String getFdOrderBy() {
		return fdOrderBy;
	}

	public void setFdOrderBy(String fdOrderBy) {
		this.fdOrderBy = fdOrderBy;
	}

	public String getFdOrderType() {
		return fdOrderType;
	}

	public void setFdOrderType(String fdOrderType) {
		this.fdOrderType = fdOrderType;
	}
	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}
	public String getFdModelName() {
		return fdModelName;
	}
	
	//查看机制
	private List authSearchReaders = new ArrayList();
	
	public List getAuthSearchReaders() {
		return authSearchReaders;
	}
	public void setAuthSearchReaders(List authSearchReaders) {
		this.authSearchReaders = authSearchReaders;
	}
	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}
	/**
	 * A new instance gets the current time as its creation time; the DAO add overwrites it on
	 * insert.
	 */
	private Date fdCreateTime = new Date();
	private SysOrgPerson fdCreator;
	public Date getFdCreateTime() {
		return fdCreateTime;
	}
	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}
	public SysOrgPerson getFdCreator() {
		return fdCreator;
	}

	public void setFdCreator(SysOrgPerson fdCreator) {
		this.fdCreator = fdCreator;
	}
	public Class<SysSearchMainForm> getFormClass() {
		return SysSearchMainForm.class;
	}

	/**
	 * The map is static and volatile, so it is shared by every instance and a completed map is
	 * visible to all threads.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap = null;

	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Two threads may both see null and each build the map; each builds identical content, so
		// whichever write lands last gives the same mapping.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.put("fdCategory.fdId", "fdCategoryId");
			map.put("fdCategory.fdName", "fdCategoryName");
			map.put("fdCreator.fdName", "fdCreatorName");
			// The reader list is turned into two form strings: the element ids go into
			// authSearchReaderIds and the deptLevelNames values go into authSearchReaderNames.
			map
					.put(
							"authSearchReaders",
							new ModelConvertor_ModelListToString(
									"authSearchReaderIds:authSearchReaderNames",
									"fdId:deptLevelNames"));
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
	
	/**
	 * 限制模板的模块属性名
	 */
	private String templatePropertyName;
	public String getTemplatePropertyName(){
		// The plugin is looked up only while the field is null; a missing name is stored as an
		// empty string so the lookup is not repeated.
		if(templatePropertyName==null){
			SysSearchPlugin plugin = SysSearchPluginUtil.getDictPlugin(this);
			templatePropertyName = plugin.getTemplatePropertyName();
			if(templatePropertyName==null){
				templatePropertyName = "";
			}
		}
		return templatePropertyName;
	}
	
	/**
	 * A template restriction applies only when both a template id and a template property name are
	 * non-empty; for example, an id with an empty property name returns false.
	 */
	public boolean isNeedLimitTemplate(){
		if(StringUtil.isNotNull(getFdTemplateId())
				&& StringUtil.isNotNull(getTemplatePropertyName())){
			return true;
		}
		return false;
	}
	/**
	 * 跳转URL
	 */
	private String fdResultUrl;
	public String getFdResultUrl() {
		return fdResultUrl;
	}
	public void setFdResultUrl(String fdResultUrl) {
		this.fdResultUrl = fdResultUrl;
	}
	
	private Boolean fdUseResultUrl;
	public Boolean getFdUseResultUrl() {
		// A null value is stored as FALSE, so later reads and saves see an explicit false.
		if (fdUseResultUrl == null) {
			fdUseResultUrl = Boolean.FALSE;
		}
		return fdUseResultUrl;
	}

	public void setFdUseResultUrl(Boolean fdUseResultUrl) {
		this.fdUseResultUrl = fdUseResultUrl;
	}
	
	@Override
	public void recalculateFields() {
		super.recalculateFields();
		// 是否需要自定义跳转
		if (!Boolean.TRUE.equals(fdUseResultUrl)) {
			this.fdResultUrl = null;
		}
		// The reader is added only when the list is empty, so readers that were set explicitly are
		// never changed.
		if (SysOrgEcoUtil.IS_ENABLED_ECO
				&& authSearchReaders.isEmpty()) {
			// If no creator is set yet, the current user is used in its place.
			SysOrgPerson creator = getFdCreator() == null ? UserUtil
					.getUser() : getFdCreator();
			if (SysOrgEcoUtil.isExternal(creator)) {
				// 添加外部机构组织者可见
				SysOrgElement parent = creator.getFdParent();
				// An external creator without a parent organisation adds no reader.
				if (parent != null) {
					authSearchReaders.add(parent);
				}
			}
		}
	}
	//权限开关，默认开启
	private Boolean fdAuthEnabled;
	public Boolean getFdAuthEnabled() {
		// A null value defaults to TRUE and is stored, so permission checking is on unless it is
		// turned off explicitly.
		if (fdAuthEnabled == null) {
			fdAuthEnabled = Boolean.TRUE;
		}
		return fdAuthEnabled;
	}

	public void setFdAuthEnabled(Boolean fdAuthEnabled) {
		this.fdAuthEnabled = fdAuthEnabled;
	}
	
}
