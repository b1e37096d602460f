/*
 * Holds one view-list module of a modeling application: its name, description, configuration text
 * and owning application, plus its creator, creation time and the org elements allowed to query
 * it. Form conversion uses one shared property map, built on first request, that flattens the
 * creator, the application and the reader list into plain form fields. The name is read and
 * written through SysLangUtil, and getDocSubject returns that same value. The configuration text
 * goes through the inherited lazy-field helpers.
 */
package com.selnotix.kmss.sys.modeling.base.space.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.formlog.service.mapping.ModelingFieldMappingAuthDataAbstract;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.space.forms.ModelingAppSpaceForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 基于建模应用视图的模块列表model
 *
 */
public class ModelingAppSpace extends ModelingFieldMappingAuthDataAbstract implements InterceptFieldEnabled {

    /**模块名称*/
    private String fdName;
    /**模块描述*/
    private String fdDesc;
    /**配置项*/
    private String fdConfig;
    /**可查询模块的阅读者*/
    private List<SysOrgElement> authSearchReaders = new ArrayList<SysOrgElement>();
    /**所属应用*/
    private ModelingApplication fdApplication;

    //创建时间
    private Date docCreateTime;
    //创建人
    private SysOrgPerson docCreator;

    @Override
    public Class getFormClass() {
        return ModelingAppSpaceForm.class;
    }

    /**
     * Static, so one map serves every instance; it stays null until the first call to
     * getToFormPropertyMap fills it.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Only the first call builds the map; later calls return the same instance unchanged.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
            toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
            toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
            // The reader list becomes two form fields: the targets authSearchReaderIds and
            // authSearchReaderNames are listed against the source properties fdId and
            // deptLevelNames in matching order.
            toFormPropertyMap.put("authSearchReaders", new ModelConvertor_ModelListToString("authSearchReaderIds:authSearchReaderNames","fdId:deptLevelNames"));
            toFormPropertyMap.put("fdApplication.fdId", "fdApplicationId");
            toFormPropertyMap.put("fdApplication.fdName", "fdApplicationName");
        }
        return toFormPropertyMap;
    }

    public String getFdName() {
        // The raw field is passed as the fallback value, so the result can differ from fdName when
        // a language-specific value is stored.
        return SysLangUtil.getPropValue(this, "fdName", fdName);
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
        // The field and the language store are both updated, so they match right after a set.
        SysLangUtil.setPropValue(this, "fdName", fdName);
    }

    public String getFdDesc() {
        return fdDesc;
    }

    public void setFdDesc(String fdDesc) {
        this.fdDesc = fdDesc;
    }

    public ModelingApplication getFdApplication() {
        return fdApplication;
    }

    public void setFdApplication(ModelingApplication fdApplication) {
        this.fdApplication = fdApplication;
    }

    public String getFdConfig() {
        // Reads must go through readLazyField; using this.fdConfig directly can skip the lazily
        // loaded value.
        return (String)readLazyField("fdConfig", this.fdConfig);
    }

    public void setFdConfig(String fdConfig) {
        // The field takes whatever writeLazyField returns, not the argument directly.
        this.fdConfig = (String)writeLazyField("fdConfig", this.fdConfig, fdConfig);
    }

    public List<SysOrgElement> getAuthSearchReaders() {
        return authSearchReaders;
    }

    public void setAuthSearchReaders(List<SysOrgElement> authSearchReaders) {
        this.authSearchReaders = authSearchReaders;
    }

    @Override
    public Date getDocCreateTime() {
        return docCreateTime;
    }

    @Override
    public void setDocCreateTime(Date docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    @Override
    public SysOrgPerson getDocCreator() {
        return docCreator;
    }

    @Override
    public void setDocCreator(SysOrgPerson docCreator) {
        this.docCreator = docCreator;
    }

    public String getDocSubject() {
        return getFdName();
    }

    @Override
    public List<ModelingFieldMapping> createFieldMapping() {
        // Returns null, not an empty list, so this model supplies no field mappings.
        return null;
    }
}
