/*
 * Persistent collection view holding a name, type, configuration text, owning app model and
 * separate PC and mobile reader lists, on top of creation info. The name goes through SysLangUtil
 * and the config through lazy-field hooks. The form map flattens references into the ID and name
 * strings that the form reads and falls back on.
 */
package com.selnotix.kmss.sys.modeling.base.views.collection.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.views.collection.forms.ModelingAppCollectionViewForm;
import com.selnotix.kmss.sys.modeling.base.views.collection.util.MappingCollectionViewUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用收藏视图
 */
public class ModelingAppCollectionView extends BaseCreateInfoModel implements InterceptFieldEnabled {


    /**
     * 视图名称
     */
    private String fdName;

    /**
     * 类型
     */
    private String fdType;

    /**
     * 视图配置信息
     */
    private String fdConfig;

    /**
     * 应用模型
     */
    private ModelingAppModel fdModel;


    /**
     * pc端读者与移动端读者
     */
    private List<SysOrgElement> pcAuthReaders = new ArrayList<>();
    /**
     * Both reader lists start empty, so the getters return a list rather than null unless a setter
     * stores null.
     */
    private List<SysOrgElement> mobileAuthReaders = new ArrayList<>();

    public String getFdName() {
        // Returns what SysLangUtil.getPropValue gives for fdName, with the stored value passed in.
        // The setter writes both the field and SysLangUtil, so names should be set through
        // setFdName.
        return SysLangUtil.getPropValue(this, "fdName", fdName);
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
        SysLangUtil.setPropValue(this,"fdName",fdName);
    }

    public String getFdType() {
        return fdType;
    }

    public void setFdType(String fdType) {
        this.fdType = fdType;
    }

    public String getFdConfig() {
        // fdConfig is read and written through readLazyField and writeLazyField from the
        // field-interception support, so access should go through these accessors rather than the
        // field.
        return (String) readLazyField("fdConfig", this.fdConfig);
    }

    public void setFdConfig(String fdConfig) {
        this.fdConfig = (String) writeLazyField("fdConfig", this.fdConfig, fdConfig);
    }

    public ModelingAppModel getFdModel() {
        return fdModel;
    }

    public void setFdModel(ModelingAppModel fdModel) {
        this.fdModel = fdModel;
    }

    public List<SysOrgElement> getPcAuthReaders() {
        return pcAuthReaders;
    }

    public void setPcAuthReaders(List<SysOrgElement> pcAuthReaders) {
        this.pcAuthReaders = pcAuthReaders;
    }

    public List<SysOrgElement> getMobileAuthReaders() {
        return mobileAuthReaders;
    }

    public void setMobileAuthReaders(List<SysOrgElement> mobileAuthReaders) {
        this.mobileAuthReaders = mobileAuthReaders;
    }

    @Override
    public Class getFormClass() {
        return ModelingAppCollectionViewForm.class;
    }

    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Built on the first call and shared by the class. The model's ID and name, the creator's
        // name and the create time formatted as a datetime go into flat form fields.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            toFormPropertyMap.put("fdModel.fdId", "fdModelId");
            toFormPropertyMap.put("fdModel.fdName", "fdModelName");
            toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
            toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common("docCreateTime")
                .setDateTimeType("datetime"));

            // Each reader list becomes two strings, built from the elements' fdId and
            // deptLevelNames, which fill the PC or mobile ID and name fields.
            toFormPropertyMap.put("pcAuthReaders",
                new ModelConvertor_ModelListToString("pcAuthReaderIds:pcAuthReaderNames", "fdId:deptLevelNames"));
            toFormPropertyMap.put("mobileAuthReaders",
                new ModelConvertor_ModelListToString("mobileAuthReaderIds:mobileAuthReaderNames", "fdId:deptLevelNames"));

        }
        return toFormPropertyMap;
    }

    public List<ModelingFieldMapping> createFieldMapping() {
        // A new MappingCollectionViewUtil is created for this view on each call, and its field
        // mappings are returned.
        MappingCollectionViewUtil mappingCollectionViewUtil = new MappingCollectionViewUtil(this);
        return mappingCollectionViewUtil.fieldMappings();
    }
}
