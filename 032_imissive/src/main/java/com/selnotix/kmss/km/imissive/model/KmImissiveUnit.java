/*
 * Model side of the external unit record: scalar fields, a category, a creator, a secretary list
 * and two reader lists. Several getters derive or default their value instead of returning what
 * was stored. The two auth flags are recomputed from whether their reader lists are empty, and
 * fdIsAvailable and fdCanReturn turn null into true. getToFormPropertyMap builds, once, the
 * mapping that copies nested names and the three lists back into the ID and name strings of
 * KmImissiveUnitForm.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.imissive.forms.KmImissiveUnitForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnitCategory;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 外单位库模型
 * 
 */
public class KmImissiveUnit extends BaseModel {

    protected String fdName;
    /**
     * Integer here, but String on the form.
     */
    protected Integer fdNature;
    protected String fdShortName;
    protected String fdEmail;
    protected String fdContent;
    protected Boolean fdIsAvailable;
    protected Boolean fdCanReturn;
    protected Integer fdOrder;
    protected Date docCreateTime = null;


	protected KmImissiveUnitCategory fdCategory = null;
    protected SysOrgElement docCreator = null;
	/**
	 * The lists start empty rather than null, so a fresh model gives the flag getters and the list
	 * convertors an empty list; a setter can still store null.
	 */
	protected List<SysOrgElement> fdSecretary = new ArrayList<SysOrgElement>();
    protected List authReadersDistribute = new ArrayList();
    protected List authReadersReport = new ArrayList();
    protected Boolean authDistributeFlag;
	protected Boolean authReportFlag;
	
	/**
	 * Ignores any value passed to setAuthDistributeFlag, because each call overwrites the field
	 * from the current reader list. For example, no distribute readers gives true and one reader
	 * gives false.
	 */
	public Boolean getAuthDistributeFlag() {
        //分发可阅读者为空时标记为 true
        if (ArrayUtil.isEmpty(getAuthReadersDistribute())) {
            authDistributeFlag = new Boolean(true);
        } else {
            authDistributeFlag = new Boolean(false);
        }
	    return authDistributeFlag;
	}

	/**
	 * Recomputed in the same way from authReadersReport on every call.
	 */
	public Boolean getAuthReportFlag() {
        //上报可阅读者为空时标记为 true
        if (ArrayUtil.isEmpty(getAuthReadersReport())) {
            authReportFlag = new Boolean(true);
        } else {
            authReportFlag = new Boolean(false);
        }
        return authReportFlag;
    }

	/**
	 * The value stored here lasts only until the next getAuthDistributeFlag call replaces it.
	 */
	public void setAuthDistributeFlag(Boolean authDistributeFlag) {
        this.authDistributeFlag = authDistributeFlag;
    }

	public void setAuthReportFlag(Boolean authReportFlag) {
        this.authReportFlag = authReportFlag;
    }

	public List getAuthReadersDistribute() {
		return authReadersDistribute;
	}

	public void setAuthReadersDistribute(List authReadersDistribute) {
		this.authReadersDistribute = authReadersDistribute;
	}

	public List getAuthReadersReport() {
		return authReadersReport;
	}

	public void setAuthReadersReport(List authReadersReport) {
		this.authReadersReport = authReadersReport;
	}

	public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public Integer getFdNature() {
        return fdNature;
    }

    public void setFdNature(Integer fdNature) {
        this.fdNature = fdNature;
    }

    public String getFdShortName() {
        return fdShortName;
    }

    public void setFdShortName(String fdShortName) {
        this.fdShortName = fdShortName;
    }

	public List<SysOrgElement> getFdSecretary() {
		return fdSecretary;
	}

	public void setFdSecretary(List<SysOrgElement> fdSecretary) {
		this.fdSecretary = fdSecretary;
	}

    public String getFdEmail() {
        return fdEmail;
    }

    public void setFdEmail(String fdEmail) {
        this.fdEmail = fdEmail;
    }

    public String getFdContent() {
        return fdContent;
    }

    public void setFdContent(String fdContent) {
        this.fdContent = fdContent;
    }

    /**
     * Turns null into true and writes it back, so a record with no stored value reads true from
     * then on.
     */
    public Boolean getFdIsAvailable() {
        if(fdIsAvailable == null){
            fdIsAvailable = new Boolean(true);
        }
        return fdIsAvailable;
    }

    public void setFdIsAvailable(Boolean fdIsAvailable) {
        this.fdIsAvailable = fdIsAvailable;
    }

    /**
     * Same null-to-true default as fdIsAvailable.
     */
    public Boolean getFdCanReturn() {
    	if(fdCanReturn==null){
    		fdCanReturn = new Boolean(true);
    	}
    	return fdCanReturn;
    }
    
	public void setFdCanReturn(Boolean fdCanReturn) {
		this.fdCanReturn = fdCanReturn;
	}
    public Integer getFdOrder() {
        return fdOrder;
    }

    public void setFdOrder(Integer fdOrder) {
        this.fdOrder = fdOrder;
    }

    public Date getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(Date docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

	public KmImissiveUnitCategory getFdCategory() {
		return fdCategory;
	}

	public void setFdCategory(KmImissiveUnitCategory fdCategory) {
		this.fdCategory = fdCategory;
	}

    public SysOrgElement getDocCreator() {
        return docCreator;
    }

    public void setDocCreator(SysOrgElement docCreator) {
        this.docCreator = docCreator;
    }

    public Class getFormClass() {
        return KmImissiveUnitForm.class;
    }

    /**
     * Marked volatile so that once a thread assigns the finished map, other threads reading this
     * field see it.
     */
    private static volatile ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            // Filled in a local copy and assigned to the static field only at the end, so no
            // thread reads a half-built map. Two threads may each build one, and the last
            // assignment is kept.
            ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // Keys are model property paths and values are form fields or convertors; for example,
            // fdCategory.fdName is read from the category and written to fdCategoryName.
            toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
            toFormPropertyMap.put("fdCategory.fdId", "fdCategoryId");
            toFormPropertyMap.put("fdCategory.fdName", "fdCategoryName");
            // Pairs form fields with element properties by position: each SysOrgElement's fdId
            // feeds fdSecretaryIds and its fdName feeds fdSecretaryNames.
            toFormPropertyMap.put("fdSecretary",
                    new ModelConvertor_ModelListToString("fdSecretaryIds:fdSecretaryNames",
                            "fdId:fdName"));
            toFormPropertyMap.put("authReadersDistribute",
                    new ModelConvertor_ModelListToString("authReaderIdsDistribute:authReaderNamesDistribute",
                            "fdId:fdName"));
            toFormPropertyMap.put("authReadersReport",
                    new ModelConvertor_ModelListToString("authReaderIdsReport:authReaderNamesReport",
                            "fdId:fdName"));
            KmImissiveUnit.toFormPropertyMap = toFormPropertyMap;
        }
        // Here the name refers to the static field, because the local copy's scope ended with the
        // if block.
        return toFormPropertyMap;
    }

   
}
