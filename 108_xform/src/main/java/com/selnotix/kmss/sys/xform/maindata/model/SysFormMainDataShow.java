/*
 * Holds one main-data display configuration: its name, category, model name, display fields, PC
 * and mobile pages, subject field, icon, order and color, with creator and alteror audit data and
 * a list of relate entries. Its accessors only read and write the fields, with no checks.
 * getToFormPropertyMap builds a mapping that turns nested model properties, such as the category's
 * id and name, into flat form fields. The same mapping formats both timestamps as datetime and
 * converts the relate list into a list of forms. getFormClass names the form class that this
 * mapping fills.
 */
package com.selnotix.kmss.sys.xform.maindata.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.xform.maindata.forms.SysFormMainDataShowForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 主数据展示配置 业务对象
 */
public class SysFormMainDataShow extends BaseModel implements IDocSubjectModel  {

    private static final long serialVersionUID = 3494529368839688470L;
  
    /**
     * 名称
     */
    protected String docSubject;

    /**
     * 分类
     */
    protected SysFormJdbcDataSetCategory docCategory;
    
    /**
     * These accessors use fdShowFields, which is declared further down; Java lets methods come
     * before the field they use.
     */
    public String getFdShowFields() {
		return fdShowFields;
	}

	public void setFdShowFields(String fdShowFields) {
		this.fdShowFields = fdShowFields;
	}

	/**
     * 模型
     */
    protected String fdModelName;
    
    /**
     * 展示字段
     */
    protected String fdShowFields;

    /**
     * 创建人
     */
    protected SysOrgPerson docCreator;

    /**
     * 创建时间
     */
    protected Date docCreateTime;
    
    /**
     * 修改人
     */
    private SysOrgPerson docAlteror;

    /**
     * 修改时间
     */
    private Date docAlterTime;
    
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

	/**
     * @return 创建时间
     */
    public Date getDocCreateTime() {
        return docCreateTime;
    }

    /**
     * @param createTime 创建时间
     */
    public void setDocCreateTime(Date createTime) {
        this.docCreateTime = createTime;
    }

    /**
     * @return 创建者
     */
    public SysOrgPerson getDocCreator() {
        return docCreator;
    }

    /**
     * @param creator 创建者
     */
    public void setDocCreator(SysOrgPerson creator) {
        this.docCreator = creator;
    }

    /**
     * @return 名称
     */
    @Override
    public String getDocSubject() {
        return docSubject;
    }

    /**
     * @param docSubject 名称
     */
    public void setDocSubject(String docSubject) {
        this.docSubject = docSubject;
    }

    /**
     * @return 模型
     */
    public String getFdModelName() {
        return fdModelName;
    }

    /**
     * @param fdModelName 模型
     */
    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }

    /**
     * @return 分类
     */
    public SysFormJdbcDataSetCategory getDocCategory() {
        return docCategory;
    }

    /**
     * @param docCategory 分类
     */
    public void setDocCategory(SysFormJdbcDataSetCategory docCategory) {
        this.docCategory = docCategory;
    }

    /**
     * model转换为form的属性映射
     * @return
     */
    private static ModelToFormPropertyMap toFormPropertyMap;
    /**
     * The map is built on the first call and kept in a static field, so all instances share one
     * map. Each key is a model property path and each value is either a form property name or a
     * convertor. For example, "docCategory.fdName" becomes the flat form field "docCategoryName".
     */
    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            // The base class entries are copied first, so an entry put after them replaces a base
            // entry that has the same key.
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            toFormPropertyMap.put("docCategory.fdId",  "docCategoryId");
            toFormPropertyMap.put("docCategory.fdName",  "docCategoryName");
            toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
            // Dates go through a convertor set to the "datetime" type instead of a plain
            // name-to-name mapping; docAlterTime is handled the same way below.
            toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
    		toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
    		toFormPropertyMap.put("docAlterTime", new ModelConvertor_Common("docAlterTime").setDateTimeType("datetime"));
    		// The relate list is converted item by item into the form's
    		// sysFormMainDataShowRelateForms list, using each relate model's own mapping.
    		toFormPropertyMap.put("sysFormMainDataShowRelates", new ModelConvertor_ModelListToFormList("sysFormMainDataShowRelateForms"));
    	}
        return toFormPropertyMap;
    }

    public Class getFormClass() {
    	return SysFormMainDataShowForm.class;
    }

    /**
	 * 关联配置列表
	 */
	protected List<SysFormMainDataShowRelate> sysFormMainDataShowRelates = new ArrayList<SysFormMainDataShowRelate>();

	/**
	 * Returns the held list itself, so adding to it changes this model. The field starts as an
	 * empty ArrayList, so it is non-null unless the setter is given null.
	 */
	public List<SysFormMainDataShowRelate> getSysFormMainDataShowRelates() {
		return sysFormMainDataShowRelates;
	}

	public void setSysFormMainDataShowRelates(
			List<SysFormMainDataShowRelate> sysFormMainDataShowRelates) {
		this.sysFormMainDataShowRelates = sysFormMainDataShowRelates;
	}
	
	protected String fdShowPage;

	public String getFdShowPage() {
		return fdShowPage;
	}

	public void setFdShowPage(String fdShowPage) {
		this.fdShowPage = fdShowPage;
	}
	protected String fdMainDataSubjectField;

	public String getFdMainDataSubjectField() {
		return fdMainDataSubjectField;
	}

	public void setFdMainDataSubjectField(String fdMainDataSubjectField) {
		this.fdMainDataSubjectField = fdMainDataSubjectField;
	}
	
	protected String fdMainDataIcon;

	public String getFdMainDataIcon() {
		return fdMainDataIcon;
	}

	public void setFdMainDataIcon(String fdMainDataIcon) {
		this.fdMainDataIcon = fdMainDataIcon;
	}
	/**
	 * Mobile counterpart of fdShowPage, stored as a separate string.
	 */
	protected String fdShowPageMobile;

	public String getFdShowPageMobile() {
		return this.fdShowPageMobile;
	}

	public void setFdShowPageMobile(String fdShowPageMobile) {
		this.fdShowPageMobile = fdShowPageMobile;
	}
	
	/**
	 * 显示顺序
	 */
	protected Integer fdOrder;

	/**
	 * fdOrder is an Integer here and may be null, unlike the primitive int order on
	 * SysFormMainDataShowRelate.
	 */
	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}
	
	public String getFdColor() {
		return fdColor;
	}

	public void setFdColor(String fdColor) {
		this.fdColor = fdColor;
	}

	/**
	 * The explicit null is the same as the default value for a String field.
	 */
	private String fdColor = null;
}
