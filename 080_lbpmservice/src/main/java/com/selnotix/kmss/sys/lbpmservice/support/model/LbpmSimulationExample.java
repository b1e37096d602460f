/*
 * Holds one saved simulation test example for the process designer and turns it into JSON or into
 * a form. The example payload is stored as JSON text in fdExampleData and read through the
 * lazy-field helpers. getData parses that text on every call and picks one entry by its dataId.
 * toJson flattens the scalar fields, the formatted creation date and, when a creator is set, the
 * creator's name into one object. The mapping to form properties is built once and shared by all
 * instances.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmSimulationExampleForm;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.IModelToJson;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.DateUtil;

import java.util.Date;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 设计器-模拟测试样例管理 Model类
 */
public class LbpmSimulationExample extends BaseModel
        implements InterceptFieldEnabled, IModelToJson {

    /**
     * Accessors for the drafter type, which toJson writes out under the key fdDraftmanType.
     */
    public String getFdDraftmanType() {
        return fdDraftmanType;
    }

    public void setFdDraftmanType(String fdDraftmanType) {
        this.fdDraftmanType = fdDraftmanType;
    }

    private String fdModelId;

    private String fdModelName;

    private String fdTemplateModelName;

    private String fdDraftmanType;

    /**
     * Raw JSON text of the example; getData expects an object here that holds an "exampleData"
     * array of entries, each with a "dataId".
     */
    private String fdExampleData;

    private String fdCreatorId;

    private SysOrgPerson docCreator;

    private Date fdCreateTime;

    private Boolean fdDeleteFlag;

    public String getFdModelName() {
        return fdModelName;
    }

    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }

    public String getFdTemplateModelName() {
        return fdTemplateModelName;
    }

    public void setFdTemplateModelName(String fdTemplateModelName) {
        this.fdTemplateModelName = fdTemplateModelName;
    }

    public String getFdTitle() {
        return fdTitle;
    }

    public void setFdTitle(String fdTitle) {
        this.fdTitle = fdTitle;
    }

    private String fdTitle;

    public String getFdModelId() {
        return fdModelId;
    }

    public void setFdModelId(String fdModelId) {
        this.fdModelId = fdModelId;
    }

    public String getFdExampleData() {
        // Reads through readLazyField, passing the property name and the current field value,
        // rather than returning the field directly.
        return (String) this.readLazyField("fdExampleData", this.fdExampleData);
    }

    public void setFdExampleData(String fdExampleData) {
        // Stores whatever writeLazyField returns for the property name, the old value and the new
        // value, so the field and the lazy-field bookkeeping are updated together.
        this.fdExampleData = (String) this.writeLazyField("fdExampleData", this.fdExampleData, fdExampleData);
    }

    public String getFdCreatorId() {
        return fdCreatorId;
    }

    public void setFdCreatorId(String fdCreatorId) {
        this.fdCreatorId = fdCreatorId;
    }

    public Date getFdCreateTime() {
        return fdCreateTime;
    }

    public void setFdCreateTime(Date fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }

    public Boolean getFdDeleteFlag() {
        return fdDeleteFlag;
    }

    public void setFdDeleteFlag(Boolean fdDeleteFlag) {
        this.fdDeleteFlag = fdDeleteFlag;
    }

    public SysOrgPerson getDocCreator() {
        return docCreator;
    }

    public void setDocCreator(SysOrgPerson docCreator) {
        this.docCreator = docCreator;
    }

    @Override
    public Class<LbpmSimulationExampleForm> getFormClass() {
        return LbpmSimulationExampleForm.class;
    }

    /**
     * Shared by every instance and published through a volatile field so that other threads see a
     * fully built map.
     */
    private static volatile ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            // Builds the map in a local variable and assigns it to the static field only at the
            // end, so no caller can get a half-filled map.
            ModelToFormPropertyMap map = new ModelToFormPropertyMap();
            map.putAll(super.getToFormPropertyMap());
            // Maps the nested creator id and name onto the flat form properties docCreatorId and
            // docCreatorName.
            map.put("docCreator.fdId", "docCreatorId");
            map.put("docCreator.fdName", "docCreatorName");
            toFormPropertyMap = map;
        }
        return toFormPropertyMap;
    }

    /**
     * 通过指定的id从样例数据fdExampleData中过滤出指定的对象方法
     * @param dataId
     * @return
     */
    public JSONObject getData(String dataId) {
        JSONObject result = null;
        // Parses fdExampleData again on each call; nothing parsed is cached between calls.
        JSONObject exampleData = JSONObject.fromObject(getFdExampleData());
        JSONArray data = exampleData.getJSONArray("exampleData");
        // Returns the first entry whose dataId equals the argument, or null if none matches; for
        // example, given [{"dataId":"a"},{"dataId":"b"}], getData("b") returns the second entry
        // and getData("c") returns null.
        for(int i = 0; i < data.size();i++) {
            if(data.getJSONObject(i).get("dataId").equals(dataId)) {
                result = data.getJSONObject(i);
                break;
            }
        }
        return result;
    }

    /**
     * toJson方法
     */
    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        result.put("fdId", getFdId());
        result.put("fdTitle", getFdTitle());
        result.put("fdDraftmanType", getFdDraftmanType());
        result.put("fdModelId", getFdModelId());
        result.put("fdModelName", getFdModelName());
        result.put("fdTemplateModelName", getFdTemplateModelName());
        result.put("fdExampleData", getFdExampleData());
        // Formats the creation time with the date-only pattern, so the time of day is dropped.
        result.put("fdCreateTime", DateUtil.convertDateToString(getFdCreateTime(), DateUtil.PATTERN_DATE));
        result.put("fdCreatorId", getFdCreatorId());
        // fdCreatorName is added only when a creator is set; otherwise the key is left out of the
        // JSON.
        if(this.getDocCreator()!=null) {
            result.put("fdCreatorName", this.getDocCreator().getFdName());
        }
        result.put("fdDeleteFlag", getFdDeleteFlag());
        return result;
    }

}
