/*
 * Persisted configuration for one sync function inside a scheduled sync job. It holds the invoke
 * type, function mark, enabled flag, send type, schedule time, source data source, target path,
 * sync type, input parameters, owning job, base function id, mapping config and last sync date.
 * The model converts to TicCoreSyncTempFuncForm through a property map built once and shared by
 * all instances. The mapping config is read and written through the base class's lazy-field
 * helpers rather than directly.
 */
package com.selnotix.kmss.tic.core.sync.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.component.dbop.model.CompDbcp;
import com.selnotix.kmss.tic.core.sync.forms.TicCoreSyncTempFuncForm;

import java.util.Date;

/**
 * 功能描述：同步临时模型
 */
public class TicCoreSyncTempFunc extends BaseModel {

    //调用方式
    protected Integer fdInvokeType;

    //功能标识
    protected String fdFuncMark;

    //是否启用
    protected Boolean fdUse;

    //执行类型
    protected String fdSendType;

    //定时时间
    protected Date fdQuartzTime;

    //数据源
    protected CompDbcp fdCompDbcp;

    //目标路径
    protected String fdSyncTableXpath;

    //同步类型
    protected String fdSyncType;

    //业务输入参数
    protected String fdInParam;

    // 同步任务
    private TicCoreSyncJob fdQuartz;

    //所属功能
    protected String fdFuncBaseId;

    /**
     * Mapping configuration; it is only read through readLazyField and written through
     * writeLazyField in its accessors, never directly.
     */
    protected String fdMappConfig;

    //上次同步时间
    private Date fdLastDate;
    /**
     * One map is shared by every instance; it is built on the first call to getToFormPropertyMap
     * and reused after that.
     */
    private static volatile ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Initialisation takes no lock, so two threads may each build a map; both maps have the
        // same content and the last write to the volatile field is kept.
        if (toFormPropertyMap == null) {
            ModelToFormPropertyMap map = new ModelToFormPropertyMap();
            // The base model's mappings are copied first, and the entries for this class are added
            // on top of them.
            map.putAll(super.getToFormPropertyMap());
            map.put("fdQuartz.fdId", "fdQuartzId");
            map.put("fdQuartz.fdId", "fdQuartzName");
            // Flattens the data source association into the form's separate id and name fields.
            map.put("fdCompDbcp.fdId", "fdCompDbcpId");
            map.put("fdCompDbcp.fdName", "fdCompDbcpName");
            toFormPropertyMap = map;
        }
        return toFormPropertyMap;
    }

    public Integer getFdInvokeType() {
        return fdInvokeType;
    }

    public void setFdInvokeType(Integer fdInvokeType) {
        this.fdInvokeType = fdInvokeType;
    }

    public String getFdFuncMark() {
        return fdFuncMark;
    }

    public void setFdFuncMark(String fdFuncMark) {
        this.fdFuncMark = fdFuncMark;
    }

    public Boolean getFdUse() {
        return fdUse;
    }

    public void setFdUse(Boolean fdUse) {
        this.fdUse = fdUse;
    }

    public String getFdSendType() {
        return fdSendType;
    }

    public void setFdSendType(String fdSendType) {
        this.fdSendType = fdSendType;
    }

    public Date getFdQuartzTime() {
        return fdQuartzTime;
    }

    public void setFdQuartzTime(Date fdQuartzTime) {
        this.fdQuartzTime = fdQuartzTime;
    }

    public CompDbcp getFdCompDbcp() {
        return fdCompDbcp;
    }

    public void setFdCompDbcp(CompDbcp fdCompDbcp) {
        this.fdCompDbcp = fdCompDbcp;
    }

    public String getFdSyncTableXpath() {
        return fdSyncTableXpath;
    }

    public void setFdSyncTableXpath(String fdSyncTableXpath) {
        this.fdSyncTableXpath = fdSyncTableXpath;
    }

    public String getFdSyncType() {
        return fdSyncType;
    }

    public void setFdSyncType(String fdSyncType) {
        this.fdSyncType = fdSyncType;
    }

    public TicCoreSyncJob getFdQuartz() {
        return fdQuartz;
    }

    public void setFdQuartz(TicCoreSyncJob fdQuartz) {
        this.fdQuartz = fdQuartz;
    }

    public String getFdFuncBaseId() {
        return fdFuncBaseId;
    }

    public void setFdFuncBaseId(String fdFuncBaseId) {
        this.fdFuncBaseId = fdFuncBaseId;
    }

    public String getFdMappConfig() {
        // Goes through readLazyField, so the value may be loaded on demand rather than coming
        // straight from the field.
        return (String) readLazyField("fdMappConfig", fdMappConfig);
    }

    public void setFdMappConfig(String fdMappConfig) {
        this.fdMappConfig = (String) writeLazyField("fdMappConfig", this.fdMappConfig, fdMappConfig);
    }

    /**
     * Names the form class that the property map above converts this model into.
     */
    public Class getFormClass() {
        return TicCoreSyncTempFuncForm.class;
    }

    public Date getFdLastDate() {
        return fdLastDate;
    }

    public void setFdLastDate(Date fdLastDate) {
        this.fdLastDate = fdLastDate;
    }

    public String getFdInParam() {
        return fdInParam;
    }

    public void setFdInParam(String fdInParam) {
        this.fdInParam = fdInParam;
    }
}
