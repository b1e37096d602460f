/*
 * Holds one function row of a job form as strings and converts it into a TicCoreSyncTempFunc
 * model. Its conversion map turns the job id into an fdQuartz reference to a TicCoreSyncJob and
 * the database configuration id into a CompDbcp reference. That fdQuartz link is the property the
 * job form names when it converts its list of rows. Two read-only getters return transformed views
 * of stored values, one filtered through TicCoreUtil and one with its quotes rewritten, and leave
 * the stored fields as they are.
 */
package com.selnotix.kmss.tic.core.sync.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.component.dbop.model.CompDbcp;
import com.selnotix.kmss.tic.core.sync.model.TicCoreSyncJob;
import com.selnotix.kmss.tic.core.sync.model.TicCoreSyncTempFunc;
import com.selnotix.kmss.tic.core.util.TicCoreUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class TicCoreSyncTempFuncForm extends ExtendForm {
    public String getFdInvokeType() {
        return fdInvokeType;
    }

    public void setFdInvokeType(String fdInvokeType) {
        this.fdInvokeType = fdInvokeType;
    }

    protected String fdInvokeType = null;

    public String getFdFuncMark() {
        return fdFuncMark;
    }

    public void setFdFuncMark(String fdFuncMark) {
        this.fdFuncMark = fdFuncMark;
    }

    protected String fdFuncMark = null;

    public String getFdUse() {
        return fdUse;
    }

    public void setFdUse(String fdUse) {
        this.fdUse = fdUse;
    }

    protected String fdUse = null;
    /**
     * 请求类型
     */
    protected String fdSendType;

    public String getFdSendType() {
        return fdSendType;
    }

    public void setFdSendType(String fdSendType) {
        this.fdSendType = fdSendType;
    }

    public String getFdQuartzTime() {
        return fdQuartzTime;
    }

    public void setFdQuartzTime(String fdQuartzTime) {
        this.fdQuartzTime = fdQuartzTime;
    }

    protected String fdQuartzTime = null;
    /**
     * 数据库配置
     */
    protected String fdCompDbcpId;
    /**
     * 数据库配置名称
     */
    protected String fdCompDbcpName;
    /**
     * 同步表的xpath
     */
    protected String fdSyncTableXpath;
    /**
     * 同步数据类型
     */
    protected String fdSyncType;

    public String getFdCompDbcpId() {
        return fdCompDbcpId;
    }

    public void setFdCompDbcpId(String fdCompDbcpId) {
        this.fdCompDbcpId = fdCompDbcpId;
    }

    public String getFdCompDbcpName() {
        return fdCompDbcpName;
    }

    public void setFdCompDbcpName(String fdCompDbcpName) {
        this.fdCompDbcpName = fdCompDbcpName;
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

    public String getFdQuartzId() {
        return fdQuartzId;
    }

    public void setFdQuartzId(String fdQuartzId) {
        this.fdQuartzId = fdQuartzId;
    }

    protected String fdQuartzId = null;

    public String getFdQuartzName() {
        return fdQuartzName;
    }

    public void setFdQuartzName(String fdQuartzName) {
        this.fdQuartzName = fdQuartzName;
    }

    protected String fdQuartzName = null;

    public String getFdFuncBaseId() {
        return fdFuncBaseId;
    }

    public void setFdFuncBaseId(String fdFuncBaseId) {
        this.fdFuncBaseId = fdFuncBaseId;
    }

    protected String fdFuncBaseId = null;

    public String getFdMappConfig() {
        return fdMappConfig;
    }

    public void setFdMappConfig(String fdMappConfig) {
        this.fdMappConfig = fdMappConfig;
    }

    /**
     * Display variant of the mapping configuration. It returns TicCoreUtil.filter applied to
     * fdMappConfig, while the field itself keeps the raw text.
     */
    public String getFdMappConfigView() {
        return TicCoreUtil.filter(this.fdMappConfig);
    }

    protected String fdMappConfig = null;

    public String getFdFuncBaseName() {
        return fdFuncBaseName;
    }

    public void setFdFuncBaseName(String fdFuncBaseName) {
        this.fdFuncBaseName = fdFuncBaseName;
    }

    protected String fdFuncBaseName = null;

    public String getFdFuncBaseType() {
        return fdFuncBaseType;
    }

    public void setFdFuncBaseType(String fdFuncBaseType) {
        this.fdFuncBaseType = fdFuncBaseType;
    }

    protected String fdFuncBaseType = null;
    protected String fdFuncBaseCate = null;

    public String getFdFuncBaseCate() {
        return fdFuncBaseCate;
    }

    public void setFdFuncBaseCate(String fdFuncBaseCate) {
        this.fdFuncBaseCate = fdFuncBaseCate;
    }

    /**
     * 入参
     */
    protected String fdInParam;

    public String getFdInParam() {
        return fdInParam;
    }

    public void setFdInParam(String fdInParam) {
        this.fdInParam = fdInParam;
    }

    /**
     * Clears the row's fields before binding, so a reused instance carries no values from a
     * previous request, then defers to the parent reset.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdInvokeType = null;
        this.fdFuncMark = null;
        this.fdUse = null;
        this.fdSendType = null;
        this.fdQuartzTime = null;
        this.fdQuartzId = null;
        this.fdQuartzName = null;
        this.fdCompDbcpId = null;
        this.fdCompDbcpName = null;
        this.fdSyncTableXpath = null;
        this.fdSyncType = null;
        this.fdFuncBaseId = null;
        this.fdFuncBaseName = null;
        this.fdMappConfig = null;
        this.fdFuncBaseType = null;
        this.fdFuncBaseCate = null;
        super.reset(mapping, request);
    }

    /**
     * 静态转换对象
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap;

    /**
     * Target model type for converting this row.
     */
    @Override
    public Class getModelClass() {
        return TicCoreSyncTempFunc.class;
    }

    /**
     * Built once and shared by every instance through the static volatile field. The parent's
     * entries are copied in before the two id converters are added. A concurrent first call may
     * build the map more than once; the last assignment is kept.
     */
    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            FormToModelPropertyMap map = new FormToModelPropertyMap();
            map.putAll(super.getToModelPropertyMap());
            // Resolves the owning job id to a TicCoreSyncJob on the model's fdQuartz property.
            map.put("fdQuartzId",
                    new FormConvertor_IDToModel("fdQuartz",
                            TicCoreSyncJob.class));
            // Resolves the selected database configuration id to a CompDbcp on the model's
            // fdCompDbcp property.
            map.put("fdCompDbcpId",
                    new FormConvertor_IDToModel("fdCompDbcp",
                            CompDbcp.class));
            toModelPropertyMap = map;
        }
        return toModelPropertyMap;
    }

    /**
     * Returns the sync type with each single quote turned into a double quote, so {'a':'b'}
     * becomes {"a":"b"}. A value for which StringUtil.isNull holds is returned unchanged, which
     * keeps replaceAll from being called on it. replaceAll reads the quote as a regex, and that
     * pattern matches the quote literally.
     */
    public String getFdSyncTypeHtml() {
        if (StringUtil.isNull(fdSyncType)) {
            return fdSyncType;
        }
        return fdSyncType.replaceAll("'", "\"");
    }
}
