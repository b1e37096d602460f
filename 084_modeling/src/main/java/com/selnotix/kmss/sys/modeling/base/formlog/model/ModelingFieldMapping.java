/*
 * Records that one field of an application model (modelMain, fdFieldId) is used by another object,
 * stored as its class name, display name, title and id, at a location given by an id and a name,
 * with a flag saying whether that object needs modification. The IBaseModel constructor and setCom
 * fill the target fields from a live object, and setLocal fills the location from
 * MappingComLocalEnum. getToFormPropertyMap tells the form converter how to copy the related
 * model's id and name, and toJSONObject flattens the same data under matching keys.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.formlog.enums.MappingComClassEnum;
import com.selnotix.kmss.sys.modeling.base.formlog.enums.MappingComLocalEnum;
import com.selnotix.kmss.sys.modeling.base.formlog.form.ModelingFieldMappingForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public class ModelingFieldMapping extends BaseModel {

    @SuppressWarnings("unused")
	private static Logger logger = LoggerFactory
            .getLogger(ModelingFieldMapping.class);

    /**
     * Built on the first call to getToFormPropertyMap and then shared by every instance of this
     * class.
     */
    private static ModelToFormPropertyMap toFormPropertyMap = null;

    // 应用模型
    private ModelingAppModel modelMain;
    // 模型字段ID
    private String fdFieldId;
    // 影响对象类
    private String fdComClass;
    // 影响对象名称
    private String fdComName;
    // 影响对象标题
    private String fdComTitle;
    // 影响对象ID
    private String fdComId;
    // 影响内容定位
    private String fdComLocal;
    // 影响内容定位名称
    private String fdComLocalName;
    // 是否需修改
    private Boolean fdNeedModified;
    // 来源日志
    private String fdFormLogId;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Built only once: the base class mappings are copied first, then the two nested modelMain
        // paths are added, so later calls return the same map without asking the base class again.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            toFormPropertyMap.put("modelMain.fdName", "modelMainName");
            toFormPropertyMap.put("modelMain.fdId", "modelMainId");
        }
        return toFormPropertyMap;
    }

    public ModelingFieldMapping() {
        super();
    }

    public ModelingFieldMapping(IBaseModel modelObj) {
        super();
        this.fdComClass = modelObj.getClass().getName();
        // The target class is looked up by its fully qualified name, and the enum's class label is
        // stored as the display name, whereas setCom stores the enum's class name instead.
        this.fdComName = MappingComClassEnum.getEnumByClass(fdComClass).getClassLabel();
        this.fdComId = modelObj.getFdId();
        // A new mapping starts as not needing modification, and the location fields stay null
        // until setLocal is called.
        this.fdNeedModified = false;
    }

    @Override
    public Class getFormClass() {
        return ModelingFieldMappingForm.class;
    }

    public ModelingAppModel getModelMain() {
        return modelMain;
    }

    public void setModelMain(ModelingAppModel modelMain) {
        this.modelMain = modelMain;
    }

    public String getFdFieldId() {
        return fdFieldId;
    }

    public void setFdFieldId(String fdFieldId) {
        this.fdFieldId = fdFieldId;
    }

    public String getFdComClass() {
        return fdComClass;
    }

    public void setFdComClass(String fdComClass) {
        this.fdComClass = fdComClass;
    }

    public String getFdComName() {
        return fdComName;
    }

    public void setFdComName(String fdComName) {
        this.fdComName = fdComName;
    }

    public String getFdComId() {
        return fdComId;
    }

    public void setFdComId(String fdComId) {
        this.fdComId = fdComId;
    }

    public String getFdComTitle() {
        return fdComTitle;
    }

    public void setFdComTitle(String fdComTitle) {
        this.fdComTitle = fdComTitle;
    }

    public String getFdComLocal() {
        return fdComLocal;
    }

    public void setFdComLocal(String fdComLocal) {
        this.fdComLocal = fdComLocal;
    }

    public String getFdComLocalName() {
        return fdComLocalName;
    }

    public void setFdComLocalName(String fdComLocalName) {
        this.fdComLocalName = fdComLocalName;
    }

    public Boolean getFdNeedModified() {
        return fdNeedModified;
    }

    public void setFdNeedModified(Boolean fdNeedModified) {
        this.fdNeedModified = fdNeedModified;
    }

    public String getFdFormLogId() {
        return fdFormLogId;
    }

    public void setFdFormLogId(String fdFormLogId) {
        this.fdFormLogId = fdFormLogId;
    }

    /**
     * 设定配置位置
     */
    public void setLocal(MappingComLocalEnum localEnum) {
        // The location id and its display name both come from the same enum constant, so the pair
        // stays consistent.
        this.fdComLocal = localEnum.getLocalId();
        this.fdComLocalName = localEnum.getName();
    }
    /**
     * 设定影响对象
     */
    public void setCom(IBaseModel modelObj) {
        // Only the target class, name and id are replaced; the location and the fdNeedModified
        // flag keep their current values.
        this.fdComClass = modelObj.getClass().getName();
        this.fdComName = MappingComClassEnum.getEnumByClass(fdComClass).getClassName();
        this.fdComId = modelObj.getFdId();
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        // modelMain must be set before calling, or this line throws a NullPointerException;
        // fdFormLogId is not written to the JSON.
        json.put("modelMainId", this.modelMain.getFdId());
        json.put("modelMainName", this.modelMain.getFdName());
        json.put("fdFieldId", this.fdFieldId);
        json.put("fdComClass", this.fdComClass);
        json.put("fdComName", this.fdComName);
        json.put("fdComTitle", this.fdComTitle);
        json.put("fdComId", this.fdComId);
        json.put("fdComLocal", this.fdComLocal);
        json.put("fdComLocalName", this.fdComLocalName);
        json.put("fdNeedModified", this.fdNeedModified);
        return json;
    }
}
