/*
 * Form for one relation entry. Its fdType code selects the model class and the extra form-to-model
 * converter. getFdType reads as "2" when the type is unset, so a freshly reset form behaves as an
 * advanced-search entry. getToModelPropertyMap builds one converter map after each reset and
 * caches it, adding at most one converter chosen by type: creator id for "1", condition rows for
 * "2" and "3", static news rows for "4" and "5", text rows for "6", main data rows for "7" and
 * person ids for "8". reset restores every field, puts in new empty row lists and drops the cached
 * map.
 */
package com.selnotix.kmss.sys.relation.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.relation.constant.SysRelationConstant;
import com.selnotix.kmss.sys.relation.model.SysRelationEntry;
import com.selnotix.kmss.sys.relation.model.SysRelationFtsearch;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Implements the constant interface so that codes such as ENTRY_ADVANCEDSEARCH can be used without
 * qualification.
 */
public class SysRelationEntryForm extends ExtendForm implements SysRelationConstant {
	private static final long serialVersionUID = -8658138573126339018L;

	private String fdType;
	
	/**
	 * StringUtil.isNull decides whether the type is unset. After reset, fdType is null, so this
	 * returns "2"; getModelClass then gives SysRelationEntry and the condition-row converter is
	 * chosen. The type checks in getModelClass and getToModelPropertyMap go through this getter,
	 * not the raw field.
	 */
	public String getFdType() {
		if(StringUtil.isNull(fdType)) {
			return ENTRY_ADVANCEDSEARCH;
		}
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	} 
	
	private String fdModuleModelName = null;
	public String getFdModuleName() {
		return fdModuleName;
	}

	public void setFdModuleName(String fdModuleName) {
		this.fdModuleName = fdModuleName;
	}

	private String fdModuleName = null;

	/**
	 * 排序方式 (0代表升序 后台查询默认为：asc;1代表降序 后台查询默认为：desc)
	 */
	private String fdOrderBy = null;

	/**
	 * 排序字段名称
	 */
	private String fdOrderByName = null;

	/**
	 * 分页显示
	 */
	private String fdPageSize = null;

	/**
	 * 加载方式 为Expand代表加载表单扩展属性 为Property代表加载原生MVC属性
	 */
	private String fdRelationProperty = null;
	/**
	 * @return 模块模型名
	 */
	public String getFdModuleModelName() {
		return fdModuleModelName;
	}

	/**
	 * @param 模块模型名
	 */
	public void setFdModuleModelName(String fdModuleModelName) {
		this.fdModuleModelName = fdModuleModelName;
	}

	/**
	 * @return 排序方式 (0代表升序 后台查询默认为：asc;1代表降序 后台查询默认为：desc)
	 */
	public String getFdOrderBy() {
		return fdOrderBy;
	}

	/**
	 * @param 排序方式
	 *            (0代表升序 后台查询默认为：asc;1代表降序 后台查询默认为：desc)
	 */
	public void setFdOrderBy(String fdOrderBy) {
		this.fdOrderBy = fdOrderBy;
	}

	/**
	 * @return 排序字段名称
	 */
	public String getFdOrderByName() {
		return fdOrderByName;
	}

	/**
	 * @param 排序字段名称
	 */
	public void setFdOrderByName(String fdOrderByName) {
		this.fdOrderByName = fdOrderByName;
	}

	/**
	 * @return 分页显示
	 */
	public String getFdPageSize() {
		return fdPageSize;
	}

	/**
	 * @param 分页显示
	 */
	public void setFdPageSize(String fdPageSize) {
		this.fdPageSize = fdPageSize;
	}

	/**
	 * @return 加载方式 为Expand代表加载表单扩展属性 为Property代表加载原生MVC属性
	 */
	public String getFdRelationProperty() {
		return fdRelationProperty;
	}

	/**
	 * @param 加载方式
	 *            为Expand代表加载表单扩展属性 为Property代表加载原生MVC属性
	 */
	public void setFdRelationProperty(String fdRelationProperty) {
		this.fdRelationProperty = fdRelationProperty;
	}

	/**
	 * reset sets this to an empty string rather than null, unlike most other fields.
	 */
	private String fdParameter;

	public String getFdParameter() {
		return fdParameter;
	}

	public void setFdParameter(String fdParameter) {
		this.fdParameter = fdParameter;
	}

	/**
	 * Condition rows typed as SysRelationConditionForm. They become the model's
	 * fdRelationConditions only when the type is "2" or "3"; for other types this form adds no
	 * converter for them.
	 */
	private AutoArrayList sysRelationConditionFormList = new AutoArrayList(
			SysRelationConditionForm.class);

	public AutoArrayList getSysRelationConditionFormList() {
		return sysRelationConditionFormList;
	}

	public void setSysRelationConditionFormList(
			AutoArrayList sysRelationConditionFormList) {
		this.sysRelationConditionFormList = sysRelationConditionFormList;
	}

	/**
	 * Held as a string here. On add and update, SysRelationMainDaoImp overwrites each entry's
	 * model fdIndex with the entry's list position, so for entries saved through a main record the
	 * bound value does not last.
	 */
	private String fdIndex;

	public String getFdIndex() {
		return this.fdIndex;
	}

	public void setFdIndex(String fdIndex) {
		this.fdIndex = fdIndex;
	}

	/**
	 * reset sets this to "?" rather than null, so a form that has not been bound reports that
	 * placeholder.
	 */
	private String fdResultCount;

	public String getFdResultCount() {
		return this.fdResultCount;
	}

	public void setFdResultCount(String fdResultCount) {
		this.fdResultCount = fdResultCount;
	}

	private String fdKeyWord;

	public String getFdKeyWord() {
		return fdKeyWord;
	}

	public void setFdKeyWord(String fdKeyWord) {
		this.fdKeyWord = fdKeyWord;
	}
	/**
	 * This id is converted, to the model's docCreator as a SysOrgPerson, only for type "1";
	 * docCreatorName has no converter entry here.
	 */
	private String docCreatorId;

	public String getDocCreatorId() {
		return this.docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}
	private String docCreatorName;

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	private String fdFromCreateTime;

	public String getFdFromCreateTime() {
		return this.fdFromCreateTime;
	}

	public void setFdFromCreateTime(String fdFromCreateTime) {
		this.fdFromCreateTime = fdFromCreateTime;
	}

	private String fdToCreateTime;

	public String getFdToCreateTime() {
		return this.fdToCreateTime;
	}

	public void setFdToCreateTime(String fdToCreateTime) {
		this.fdToCreateTime = fdToCreateTime;
	}

	private String fdSearchScope;

	public String getFdSearchScope() {
		return fdSearchScope;
	}

	public void setFdSearchScope(String fdSearchScope) {
		this.fdSearchScope = fdSearchScope;
	}
	private String docStatus;

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	private String fdOtherUrl;

	public String getFdOtherUrl() {
		return fdOtherUrl;
	}

	public void setFdOtherUrl(String fdOtherUrl) {
		this.fdOtherUrl = fdOtherUrl;
	}

	/**
	 * Cached derived copy of fdOtherUrl, filled by its getter.
	 */
	private String otherUrlNoPattern = null;

	/**
	 * Recomputed on each call while fdOtherUrl is set: "a\r\nb" becomes "a<br>b". Only the CR LF
	 * pair is replaced, so a lone LF stays. When StringUtil.isNotNull rejects fdOtherUrl, the last
	 * computed value is returned; reset clears that value to null.
	 */
	public String getOtherUrlNoPattern() {
		if (StringUtil.isNotNull(fdOtherUrl)) {
			otherUrlNoPattern = fdOtherUrl.replaceAll("\r\n", "<br>");
		}
		return otherUrlNoPattern;
	}
	
	/**
	 * Static news rows, mapped to the model's fdRelationStaticNews for types "4" and "5".
	 */
	private AutoArrayList sysRelationStaticNewFormList = new AutoArrayList(
			SysRelationStaticNewForm.class);

	public AutoArrayList getSysRelationStaticNewFormList() {
		return sysRelationStaticNewFormList;
	}

	public void setSysRelationStaticNewFormList(
			AutoArrayList sysRelationStaticNewFormList) {
		this.sysRelationStaticNewFormList = sysRelationStaticNewFormList;
	}
	
	// 自定义文本关联
		private AutoArrayList sysRelationTextFormList = new AutoArrayList(
				SysRelationTextForm.class);

		// 主文档数据关联
		private AutoArrayList sysRelationMainDataFormList = new AutoArrayList(
				SysRelationMainDataForm.class);

		
	/**
	 * Main data rows, mapped to the model's fdRelationMainDatas only for type "7".
	 */
	public AutoArrayList getSysRelationMainDataFormList() {
			return sysRelationMainDataFormList;
		}

		public void setSysRelationMainDataFormList(
				AutoArrayList sysRelationMainDataFormList) {
			this.sysRelationMainDataFormList = sysRelationMainDataFormList;
		}
		
		/**
		 * Text rows, mapped to the model's fdRelationTexts only for type "6".
		 */
		public AutoArrayList getSysRelationTextFormList() {
			return sysRelationTextFormList;
		}

		public void setSysRelationTextFormList(
				AutoArrayList sysRelationTextFormList) {
			this.sysRelationTextFormList = sysRelationTextFormList;
		}
		
	/**
	 * For type "8", the ids in this string are converted to the model's fdRelationPersons as
	 * SysOrgElement objects; fdPersonNames has no converter entry here.
	 */
	private String fdPersonIds = null;
	
	public String getFdPersonIds() {
		return fdPersonIds;
	}

	public void setFdPersonIds(String fdPersonIds) {
		this.fdPersonIds = fdPersonIds;
	}
	private String fdPersonNames = null;

	public String getFdPersonNames() {
		return fdPersonNames;
	}

	public void setFdPersonNames(String fdPersonNames) {
		this.fdPersonNames = fdPersonNames;
	}

	
	
	/**
	 * The chart fields have no branch in getToModelPropertyMap. Type "9" adds no converter and
	 * gets SysRelationEntry from getModelClass's fallback.
	 */
	private String fdChartId=null;
	private String fdChartName=null;
	private String fdChartType=null;
	private String fdDynamicData=null;
	private String fdCCType=null;
	
	
	
	public String getFdCCType() {
		return fdCCType;
	}

	public void setFdCCType(String fdCCType) {
		this.fdCCType = fdCCType;
	}

	public String getFdChartType() {
		return fdChartType;
	}

	public void setFdChartType(String fdChartType) {
		this.fdChartType = fdChartType;
	}

	public String getFdChartId() {
		return fdChartId;
	}

	public void setFdChartId(String fdChartId) {
		this.fdChartId = fdChartId;
	}

	public String getFdChartName() {
		return fdChartName;
	}

	public void setFdChartName(String fdChartName) {
		this.fdChartName = fdChartName;
	}

	public String getFdDynamicData() {
		return fdDynamicData;
	}

	public void setFdDynamicData(String fdDynamicData) {
		this.fdDynamicData = fdDynamicData;
	}

	/**
	 * Each row list is replaced with a new empty AutoArrayList rather than kept, so rows bound in
	 * an earlier request do not carry over. Nulling formToModelPropertyMap lets the next
	 * getToModelPropertyMap call build converters for the new fdType; without this, the map built
	 * for the previous type would be reused.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdType= null;
		this.fdModuleModelName = null;
		this.fdModuleName = null;
		this.fdOrderBy = null;
		this.fdOrderByName = null;
		this.fdPageSize = null;
		this.fdRelationProperty = null;
		this.fdParameter = "";

		this.sysRelationConditionFormList = new AutoArrayList(
				SysRelationConditionForm.class);
		this.fdIndex = null;
		this.fdResultCount = "?";

		this.fdKeyWord = null;
		this.docCreatorId = null;
		this.docCreatorName = null;
		this.fdFromCreateTime = null;
		this.fdToCreateTime = null;
		this.fdSearchScope = null;
		this.fdOtherUrl = null;
		this.otherUrlNoPattern = null;
		this.docStatus = null;
		this.fdDiffusionAuth = null;
		this.fdIsTemplate = null;

		this.fdPersonIds = null;
		this.fdPersonNames = null;
		this.fdChartId=null;
		this.fdChartName=null;
		this.fdCCType=null;
		this.fdChartType=null;
		this.fdDynamicData=null;

		// 静态新闻关联
		this.sysRelationStaticNewFormList = new AutoArrayList(
				SysRelationStaticNewForm.class);

		// 自定义文本关联
		this.sysRelationTextFormList = new AutoArrayList(
				SysRelationTextForm.class);

		// 主文档数据关联
		this.sysRelationMainDataFormList = new AutoArrayList(
				SysRelationMainDataForm.class);
		this.formToModelPropertyMap = null;
		super.reset(mapping, request);
	}

	private FormToModelPropertyMap formToModelPropertyMap;

	@SuppressWarnings("unchecked")
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built on the first call after a reset. The fdType seen then decides which converter is added, and
		// later type changes before the next reset do not rebuild it.
		if (formToModelPropertyMap == null) {
			// Entries are put into the map returned by the inherited method, so the base mappings
			// stay and one type-specific converter is added on top of them.
			formToModelPropertyMap = super.getToModelPropertyMap();
			// The branches are tested in order and at most one matches; an unknown code such as
			// "9" adds nothing.
			if(SysRelationConstant.ENTRY_FTSEARCH.equals(getFdType())){
				formToModelPropertyMap.put("docCreatorId",
						new FormConvertor_IDToModel("docCreator",SysOrgPerson.class));
			}else if (SysRelationConstant.ENTRY_ADVANCEDSEARCH.equals(getFdType()) ||
					SysRelationConstant.ENTRY_EXTENDSEARCH.equals(getFdType())) {
				// Types "2" and "3" share the condition-row converter, which turns
				// sysRelationConditionFormList into the model's fdRelationConditions.
				formToModelPropertyMap.put("sysRelationConditionFormList",
						new FormConvertor_FormListToModelList(
								"fdRelationConditions", "sysRelationEntry"));
			} else if (SysRelationConstant.ENTRY_STATICPAGE.equals(getFdType())||
					SysRelationConstant.ENTRY_DOCPAGE.equals(getFdType()) ) {
				// The static page and document page types share one converter for static news
				// rows.
				formToModelPropertyMap.put("sysRelationStaticNewFormList",
						new FormConvertor_FormListToModelList(
								"fdRelationStaticNews", "sysRelationEntry"));
			} else if (SysRelationConstant.ENTRY_TEXT.equals(getFdType())) {
				formToModelPropertyMap.put("sysRelationTextFormList",
						new FormConvertor_FormListToModelList(
								"fdRelationTexts", "sysRelationEntry"));
			} else if (SysRelationConstant.ENTRY_MAIN_DATA.equals(getFdType())) {
				formToModelPropertyMap.put("sysRelationMainDataFormList",
						new FormConvertor_FormListToModelList(
								"fdRelationMainDatas", "sysRelationEntry"));
			} else if (SysRelationConstant.ENTRY_PERSON.equals(getFdType())) {
				// An ids converter rather than a row-list converter: the form holds a string of
				// ids and the model receives SysOrgElement objects in fdRelationPersons.
				formToModelPropertyMap.put("fdPersonIds",
						new FormConvertor_IDsToModelList(
								"fdRelationPersons", SysOrgElement.class));
			}
		}

		return formToModelPropertyMap;
	}


	/**
	 * Only "1" yields SysRelationFtsearch. Every other code yields SysRelationEntry, including an
	 * unset type, which reads as "2".
	 */
	public Class<?> getModelClass() {
		if(SysRelationConstant.ENTRY_FTSEARCH.equals(getFdType())){
			return SysRelationFtsearch.class;
		} 
		else if (SysRelationConstant.ENTRY_ADVANCEDSEARCH.equals(getFdType())||
				SysRelationConstant.ENTRY_EXTENDSEARCH.equals(getFdType())) {
			return SysRelationEntry.class;
		} else if (SysRelationConstant.ENTRY_STATICPAGE.equals(getFdType())) {
			return SysRelationEntry.class;
		}
		return SysRelationEntry.class;
	}
	/**
	 * fdDiffusionAuth and fdIsTemplate are protected, so subclasses can set them directly. reset
	 * sets both to null, and neither has a converter entry in this class.
	 */
	protected String fdDiffusionAuth;
    public String getFdDiffusionAuth() {
        return fdDiffusionAuth;
    }
    public void setFdDiffusionAuth(String fdDiffusionAuth) {
        this.fdDiffusionAuth = fdDiffusionAuth;
    }

    protected String fdIsTemplate;

    public String getFdIsTemplate() {
        return fdIsTemplate;
    }

    public void setFdIsTemplate(String fdIsTemplate) {
        this.fdIsTemplate = fdIsTemplate;
    }
}
