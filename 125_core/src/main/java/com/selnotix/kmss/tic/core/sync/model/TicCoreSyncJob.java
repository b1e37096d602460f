/*
 * Model of a scheduled sync job. It holds the job's run settings (service, method, parameter, cron
 * expression, enabled, required and triggered flags), the system quartz job it is bound to through
 * fdQuartzEkp, a business category and fdFuncInfo, the functions it syncs. Only getFormClass and
 * getToFormPropertyMap do work: they tell the base model which form class to build and how nested
 * properties map onto flat form fields. The other methods are plain get/set pairs over the fields.
 */
package com.selnotix.kmss.tic.core.sync.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.tic.core.common.model.TicCoreBusiCate;
import com.selnotix.kmss.tic.core.sync.forms.TicCoreSyncJobForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 功能描述：同步定时任务，带要依次同步的功能列表
 */
public class TicCoreSyncJob extends BaseModel {

    //关联模块名
    private String fdModelName;

    //关联模块id
    private String fdModelId;

    //关键字
    private String fdKey;

    //任务名称
    private String fdSubject;

    //任务服务
    private String fdJobService;

    //任务方法
    private String fdJobMethod;

    //链接
    private String fdLink;

    //参数
    private String fdParameter;

    //定时表达式
    private String fdCronExpression;

    //是否启用
    private Boolean fdEnabled;

    //是否为内置任务
    private Boolean fdIsSysJob;

    //运行类型
    private Integer fdRunType;

    //运行时间
    private Date fdRunTime;

    //是否必须
    private Boolean fdRequired;

    //是否已触发
    private Boolean fdTriggered;

    //系统定时任务
    private String fdQuartzEkp;

    //用途说明
    private String fdUseExplain;

    //应用类型
    private String fdAppType;

    //环境id
    private String fdEnviromentId;

    //来源id
    private String fdSourceId;

    //所属分类
    private TicCoreBusiCate fdCategory;

    //同步的功能
    private List<TicCoreSyncTempFunc> fdFuncInfo = new ArrayList<TicCoreSyncTempFunc>();

    @Override
    public Class getFormClass() {
        // The base model's conversion builds an instance of this form class when the job is turned
        // into a form.
        return TicCoreSyncJobForm.class;
    }

    /**
     * One map is shared by every instance and built lazily on the first call. The field is
     * volatile, so a thread that reads it as non-null also sees the entries that were put before
     * it was published.
     */
    private static volatile ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Two threads may both find the map null and each build one. Both maps hold the same
        // entries, and the later assignment simply replaces the earlier one.
        if (toFormPropertyMap == null) {
            ModelToFormPropertyMap map = new ModelToFormPropertyMap();
            // Starts from the base model's mappings so the inherited fields still convert; the
            // puts below add to them or replace them.
            map.putAll(super.getToFormPropertyMap());
            // Flattens the category reference into two form fields. For example, a category with
            // fdName "HR" fills fdCategoryName with "HR" and fdCategoryId with its id.
            map.put("fdCategory.fdId", "fdCategoryId");
            map.put("fdCategory.fdName", "fdCategoryName");
            // The function list is not copied as a property: each function model is converted into
            // its own form, and the resulting list is stored under fdFuncInfoForms.
            map.put("fdFuncInfo",
                    new ModelConvertor_ModelListToFormList("fdFuncInfoForms"));
            // Assigned only after every put, so no caller can see a half-filled map through this
            // field.
            toFormPropertyMap = map;
        }
        return toFormPropertyMap;
    }

    public String getFdModelName() {
        return fdModelName;
    }

    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }

    public String getFdModelId() {
        return fdModelId;
    }

    public void setFdModelId(String fdModelId) {
        this.fdModelId = fdModelId;
    }

    public String getFdKey() {
        return fdKey;
    }

    public void setFdKey(String fdKey) {
        this.fdKey = fdKey;
    }

    public String getFdSubject() {
        return fdSubject;
    }

    public void setFdSubject(String fdSubject) {
        this.fdSubject = fdSubject;
    }

    public String getFdJobService() {
        return fdJobService;
    }

    public void setFdJobService(String fdJobService) {
        this.fdJobService = fdJobService;
    }

    public String getFdJobMethod() {
        return fdJobMethod;
    }

    public void setFdJobMethod(String fdJobMethod) {
        this.fdJobMethod = fdJobMethod;
    }

    public String getFdLink() {
        return fdLink;
    }

    public void setFdLink(String fdLink) {
        this.fdLink = fdLink;
    }

    public String getFdParameter() {
        return fdParameter;
    }

    public void setFdParameter(String fdParameter) {
        this.fdParameter = fdParameter;
    }

    /**
     * Stored as text and not checked here; an invalid expression passes through this model
     * unchanged.
     */
    public String getFdCronExpression() {
        return fdCronExpression;
    }

    public void setFdCronExpression(String fdCronExpression) {
        this.fdCronExpression = fdCronExpression;
    }

    /**
     * Boxed Boolean: null means the flag was never set, and unboxing it in a condition throws
     * NullPointerException.
     */
    public Boolean getFdEnabled() {
        return fdEnabled;
    }

    public void setFdEnabled(Boolean fdEnabled) {
        this.fdEnabled = fdEnabled;
    }

    public Boolean getFdIsSysJob() {
        return fdIsSysJob;
    }

    public void setFdIsSysJob(Boolean fdIsSysJob) {
        this.fdIsSysJob = fdIsSysJob;
    }

    /**
     * Boxed like the flags, so a job whose run type was never set returns null rather than 0.
     */
    public Integer getFdRunType() {
        return fdRunType;
    }

    public void setFdRunType(Integer fdRunType) {
        this.fdRunType = fdRunType;
    }

    /**
     * Returns the stored Date object itself, so changing that object changes this job's run time.
     */
    public Date getFdRunTime() {
        return fdRunTime;
    }

    public void setFdRunTime(Date fdRunTime) {
        this.fdRunTime = fdRunTime;
    }

    public Boolean getFdRequired() {
        return fdRequired;
    }

    public void setFdRequired(Boolean fdRequired) {
        this.fdRequired = fdRequired;
    }

    public Boolean getFdTriggered() {
        return fdTriggered;
    }

    public void setFdTriggered(Boolean fdTriggered) {
        this.fdTriggered = fdTriggered;
    }

    /**
     * The id of the bound system quartz job; findByEkpQuartzID in the sync job service looks a job
     * up by this value.
     */
    public String getFdQuartzEkp() {
        return fdQuartzEkp;
    }

    public void setFdQuartzEkp(String fdQuartzEkp) {
        this.fdQuartzEkp = fdQuartzEkp;
    }

    public String getFdUseExplain() {
        return fdUseExplain;
    }

    public void setFdUseExplain(String fdUseExplain) {
        this.fdUseExplain = fdUseExplain;
    }

    public String getFdAppType() {
        return fdAppType;
    }

    public void setFdAppType(String fdAppType) {
        this.fdAppType = fdAppType;
    }

    public String getFdEnviromentId() {
        return fdEnviromentId;
    }

    public void setFdEnviromentId(String fdEnviromentId) {
        this.fdEnviromentId = fdEnviromentId;
    }

    public String getFdSourceId() {
        return fdSourceId;
    }

    public void setFdSourceId(String fdSourceId) {
        this.fdSourceId = fdSourceId;
    }

    public TicCoreBusiCate getFdCategory() {
        return fdCategory;
    }

    public void setFdCategory(TicCoreBusiCate fdCategory) {
        this.fdCategory = fdCategory;
    }

    /**
     * Returns the live list rather than a copy. It starts as an empty ArrayList, so it is non-null
     * unless setFdFuncInfo was given null.
     */
    public List<TicCoreSyncTempFunc> getFdFuncInfo() {
        return fdFuncInfo;
    }

    /**
     * Replaces the list reference, and a null passed here makes getFdFuncInfo return null.
     */
    public void setFdFuncInfo(List<TicCoreSyncTempFunc> fdFuncInfo) {
        this.fdFuncInfo = fdFuncInfo;
    }
}
