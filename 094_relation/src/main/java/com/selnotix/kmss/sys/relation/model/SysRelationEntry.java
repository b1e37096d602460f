/*
 * Persistent model of one relation entry inside a SysRelationMain. It holds the target module,
 * ordering, page size, search scope and extra parameters. It owns lists of conditions,
 * SysRelationStaticNew, SysRelationText, SysRelationMainData and persons, plus optional chart
 * settings. getToFormPropertyMap tells model-to-form conversion which form property each child
 * list becomes. Several getters replace null with a default: fdType reads as 2 without storing it,
 * while fdDiffusionAuth and fdIsTemplate store false into the field on first read.
 */
package com.selnotix.kmss.sys.relation.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.relation.forms.SysRelationEntryForm;

import java.util.ArrayList;
import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class SysRelationEntry extends BaseModel implements
        InterceptFieldEnabled {
    private static final long serialVersionUID = 3787649915764229222L;
    protected Integer fdType;    
    protected String fdModuleModelName; // 模块对应的模型名称
    protected String fdModuleName;
    protected String fdOrderBy; 
    protected String fdOrderByName; 
    /**
     * Defaults to 10 on a new instance; unlike fdType there is no getter fallback, so setting null
     * reads back as null.
     */
    protected Long fdPageSize = 10L;    
    protected String fdRelationProperty;
    protected String fdParameter;
    
	public String getFdParameter() {
		// Both accessors go through BaseModel's readLazyField and writeLazyField with the literal
		// name "fdParameter" instead of touching the field directly; keep them paired and keep the
		// name equal to the field.
		return (String) readLazyField("fdParameter", this.fdParameter);
	}
	public void setFdParameter(String fdParameter) {
		this.fdParameter = (String) writeLazyField("fdParameter", this.fdParameter, fdParameter);
	}
    protected SysRelationMain sysRelationMain = null; // 所属关联主体
    protected Integer fdIndex;
    
    public Integer getFdIndex() {
		return fdIndex;
	}
	public void setFdIndex(Integer fdIndex) {
		this.fdIndex = fdIndex;
	}
	public Integer getFdType() {
        // A null type reads as 2, parsed by Integer.valueOf("2") on each call. The field itself
        // stays null, unlike fdDiffusionAuth and fdIsTemplate, whose getters store their default.
        if(fdType==null){
            return Integer.valueOf("2");
        }
        return fdType;
    }
    public void setFdType(Integer fdType) {
        this.fdType = fdType;
    }
    public String getFdModuleModelName() {
        return fdModuleModelName;
    }
    public void setFdModuleModelName(String fdModuleModelName) {
        this.fdModuleModelName = fdModuleModelName;
    }
    public String getFdModuleName() {
        return fdModuleName;
    }
    public void setFdModuleName(String fdModuleName) {
        this.fdModuleName = fdModuleName;
    }
    public String getFdOrderBy() {
        return fdOrderBy;
    }
    public void setFdOrderBy(String fdOrderBy) {
        this.fdOrderBy = fdOrderBy;
    }
    public String getFdOrderByName() {
        return fdOrderByName;
    }
    public void setFdOrderByName(String fdOrderByName) {
        this.fdOrderByName = fdOrderByName;
    }
    public Long getFdPageSize() {
        return fdPageSize;
    }
    public void setFdPageSize(Long fdPageSize) {
        this.fdPageSize = fdPageSize;
    }
    public String getFdRelationProperty() {
        return fdRelationProperty;
    }
    public void setFdRelationProperty(String fdRelationProperty) {
        this.fdRelationProperty = fdRelationProperty;
    }
	public SysRelationMain getSysRelationMain() {
		return sysRelationMain;
	}
	public void setSysRelationMain(SysRelationMain sysRelationMain) {
		this.sysRelationMain = sysRelationMain;
	}
	
	/**
	 * Each child list starts empty, so a new entry returns a usable list. The setters replace the
	 * whole list and accept null, after which the getter returns null.
	 */
	private List<SysRelationCondition> fdRelationConditions = new ArrayList<SysRelationCondition>();
	public List<SysRelationCondition> getFdRelationConditions() {
		return fdRelationConditions;
	}
	public void setFdRelationConditions(
			List<SysRelationCondition> fdRelationConditions) {
		this.fdRelationConditions = fdRelationConditions;
	}
	
	private List<SysRelationStaticNew> fdRelationStaticNews = new ArrayList<SysRelationStaticNew>();
	public List<SysRelationStaticNew> getFdRelationStaticNews() {
		return fdRelationStaticNews;
	}
	public void setFdRelationStaticNews(
			List<SysRelationStaticNew> fdRelationStaticNews) {
		this.fdRelationStaticNews = fdRelationStaticNews;
	}
	
	private List<SysRelationText> fdRelationTexts = new ArrayList<SysRelationText>();
    public List<SysRelationText> getFdRelationTexts() {
        return fdRelationTexts;
    }
    public void setFdRelationTexts(List<SysRelationText> fdRelationTexts) {
        this.fdRelationTexts = fdRelationTexts;
    }
    
    private List<SysRelationMainData> fdRelationMainDatas = new ArrayList<SysRelationMainData>();
    public List<SysRelationMainData> getFdRelationMainDatas() {
		return fdRelationMainDatas;
	}
	public void setFdRelationMainDatas(
			List<SysRelationMainData> fdRelationMainDatas) {
		this.fdRelationMainDatas = fdRelationMainDatas;
	}
	
	private List fdRelationPersons = new ArrayList();

	public List getFdRelationPersons() {
		return fdRelationPersons;
	}

	public void setFdRelationPersons(List fdRelationPersons) {
		this.fdRelationPersons = fdRelationPersons;
	}
    
	
	//图表
	private String fdChartId = null ;
    /**
     * These chart strings default to null and get no entry in getToFormPropertyMap.
     */
    private String fdChartName = null ;
    private String fdChartType = null ;
    private String fdCCType = null ;
    private String fdDynamicData = null ;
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
	private ModelToFormPropertyMap toFormPropertyMap;
    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Built on the first call and cached per instance, so later calls return the same map. It
        // starts from BaseModel's map and adds one converter per child collection. Four are
        // list-to-form-list converters naming the form list property; the fifth, for persons, is a
        // list-to-string converter.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = super.getToFormPropertyMap();
            toFormPropertyMap.put("fdRelationConditions",
                    new ModelConvertor_ModelListToFormList(
                            "sysRelationConditionFormList"));
            toFormPropertyMap.put("fdRelationStaticNews",
                    new ModelConvertor_ModelListToFormList(
                            "sysRelationStaticNewFormList"));
            toFormPropertyMap.put("fdRelationTexts",
                    new ModelConvertor_ModelListToFormList(
                            "sysRelationTextFormList"));
            toFormPropertyMap.put("fdRelationMainDatas",
                    new ModelConvertor_ModelListToFormList(
                            "sysRelationMainDataFormList"));
            // Persons become form strings rather than a form list. The arguments pair the form
            // properties fdPersonIds and fdPersonNames with the element properties fdId and
            // fdName, so list elements need those two properties.
            toFormPropertyMap.put("fdRelationPersons",
                    new ModelConvertor_ModelListToString("fdPersonIds:fdPersonNames","fdId:fdName"));
        }
        return toFormPropertyMap;
    }

    @Override
    public Class<?> getFormClass() {
        return SysRelationEntryForm.class;
    }

    protected String fdSearchScope;

	public String getFdSearchScope() {
		return fdSearchScope;
	}
	public void setFdSearchScope(String fdSearchScope) {
		this.fdSearchScope = fdSearchScope;
	}
	
	
	//扩展条件-流程状态
	private String docStatus;

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}
	
	//分发设置项，未设置时为false
	protected Boolean fdDiffusionAuth;
	public void setFdDiffusionAuth(Boolean fdDiffusionAuth) {
		this.fdDiffusionAuth = fdDiffusionAuth;
	}
	
	public Boolean getFdDiffusionAuth() {
		// Writes false into the field on a null read, so after the first get the field is no
		// longer null. A later set to null is again replaced on the next read.
		if(fdDiffusionAuth == null){
			fdDiffusionAuth = false;
		}
		return fdDiffusionAuth;
	}
	
	protected Boolean fdIsTemplate;
	
	public Boolean getFdIsTemplate() {
		// Same null-to-false write-back as getFdDiffusionAuth, so callers always receive a
		// non-null Boolean.
		if(fdIsTemplate == null){
			fdIsTemplate = false;
		}
		return fdIsTemplate;
	}
	public void setFdIsTemplate(Boolean fdIsTemplate) {
		this.fdIsTemplate = fdIsTemplate;
	}
}
