/*
 * Persistent record of one transfer task: an identifier, a name and description, Short status and
 * result codes, a details text, a parameter string, a run time and a creation time. Parameters are
 * stored as one JSON object string in fdParams, and getParams/setParams convert between that
 * string and a String map. getFormClass and getToFormPropertyMap supply the form type and the
 * property mapping used for model-to-form conversion.
 */
package com.selnotix.kmss.sys.admin.transfer.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.admin.transfer.forms.SysAdminTransferTaskForm;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;
import net.sf.json.JSONObject;

public class SysAdminTransferTask extends BaseModel implements InterceptFieldEnabled {

    private static final long serialVersionUID = -3037180153678884349L;

    protected String fdUuid;

    protected String fdName;

    protected String fdDescription;

    protected Short fdStatus;

    protected Short fdResult;

    protected String fdDetails;

    protected String fdParams;

    protected Date fdRunTime;

    protected Date docCreateTime;

    public String getFdUuid() {
        return fdUuid;
    }

    public void setFdUuid(String fdUuid) {
        this.fdUuid = fdUuid;
    }

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public String getFdDescription() {
        return fdDescription;
    }

    public void setFdDescription(String fdDescription) {
        this.fdDescription = fdDescription;
    }

    public Short getFdStatus() {
        return fdStatus;
    }

    public void setFdStatus(Short fdStatus) {
        this.fdStatus = fdStatus;
    }

    public Short getFdResult() {
        return fdResult;
    }

    public void setFdResult(Short fdResult) {
        this.fdResult = fdResult;
    }

    /**
     * Details and params are read and written through readLazyField/writeLazyField rather than by
     * plain field access, so code that needs the stored value should call these accessors, not
     * touch the fields.
     */
    public String getFdDetails() {
        return (String) readLazyField("fdDetails", this.fdDetails);
    }

    public void setFdDetails(String fdDetails) {
        this.fdDetails = (String) writeLazyField("fdDetails", this.fdDetails,
                fdDetails);
    }

    public String getFdParams() {
        return (String) readLazyField("fdParams", this.fdParams);
    }

    public void setFdParams(String fdParams) {
        this.fdParams = (String) writeLazyField("fdParams", this.fdParams,
                fdParams);
    }

    /**
     * Builds a fresh map on each call, so changes to it do not reach the task until passed to
     * setParams. A null or empty fdParams gives an empty map; for example, fdParams {"a":"1"}
     * gives a=1.
     */
    public Map<String, String> getParams() {
        Map<String, String> parameterMap = new HashMap<String, String>();
        String params = getFdParams();
        if (StringUtil.isNotNull(params)) {
            parameterMap.putAll(JSONObject.fromObject(params));
        }
        return parameterMap;
    }

    /**
     * Null and empty maps both store null, so a later getParams returns an empty map either way; a
     * non-empty map is written as one JSON object string, replacing any earlier parameters.
     */
    public void setParams(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            setFdParams(null);
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putAll(map);
            setFdParams(jsonObject.toString());
        }
    }

    public Date getFdRunTime() {
        return fdRunTime;
    }

    public void setFdRunTime(Date fdRunTime) {
        this.fdRunTime = fdRunTime;
    }

    public Date getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(Date docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public Class<?> getFormClass() {
        return SysAdminTransferTaskForm.class;
    }

    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // The mapping is static, so it is built once, by copying the superclass mapping, and then
        // shared by every instance.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
        }
        return toFormPropertyMap;
    }
}
