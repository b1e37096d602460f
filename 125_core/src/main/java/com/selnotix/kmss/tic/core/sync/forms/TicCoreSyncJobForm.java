/*
 * Carries a job record's editable values as strings between the web layer and the TicCoreSyncJob
 * model, along with a list of child TicCoreSyncTempFuncForm rows. reset restores defaults before
 * request binding, including a default cron string and a fresh child list. getToModelPropertyMap
 * supplies the conversion rules used when the form becomes a model: the category id becomes a
 * TicCoreBusiCate reference and the child rows become the model's fdFuncInfo list.
 * getFdTempCronExpression falls back to the main cron value when it is read while unset.
 */
package com.selnotix.kmss.tic.core.sync.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.tic.core.common.model.TicCoreBusiCate;
import com.selnotix.kmss.tic.core.sync.model.TicCoreSyncJob;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class TicCoreSyncJobForm extends ExtendForm {
    /**
     * 环境id
     */
    private String fdEnviromentId;
    /**
     * 来源id
     */
    private String fdSourceId;

    public String getFdModelName() {
        return fdModelName;
    }

    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }

    protected String fdModelName = null;

    public String getFdModelId() {
        return fdModelId;
    }

    public void setFdModelId(String fdModelId) {
        this.fdModelId = fdModelId;
    }

    protected String fdModelId = null;

    public String getFdKey() {
        return fdKey;
    }

    public void setFdKey(String fdKey) {
        this.fdKey = fdKey;
    }

    protected String fdKey = null;

    public String getFdSubject() {
        return fdSubject;
    }

    public void setFdSubject(String fdSubject) {
        this.fdSubject = fdSubject;
    }

    protected String fdSubject = null;

    public String getFdJobService() {
        return fdJobService;
    }

    public void setFdJobService(String fdJobService) {
        this.fdJobService = fdJobService;
    }

    protected String fdJobService = null;

    public String getFdJobMethod() {
        return fdJobMethod;
    }

    public void setFdJobMethod(String fdJobMethod) {
        this.fdJobMethod = fdJobMethod;
    }

    protected String fdJobMethod = null;

    public String getFdLink() {
        return fdLink;
    }

    public void setFdLink(String fdLink) {
        this.fdLink = fdLink;
    }

    protected String fdLink = null;

    public String getFdParameter() {
        return fdParameter;
    }

    public void setFdParameter(String fdParameter) {
        this.fdParameter = fdParameter;
    }

    protected String fdParameter = null;

    public String getFdCronExpression() {
        return fdCronExpression;
    }

    public void setFdCronExpression(String fdCronExpression) {
        this.fdCronExpression = fdCronExpression;
    }

    protected String fdCronExpression = null;

    public String getFdEnabled() {
        return fdEnabled;
    }

    public void setFdEnabled(String fdEnabled) {
        this.fdEnabled = fdEnabled;
    }

    protected String fdEnabled = null;

    public String getFdIsSysJob() {
        return fdIsSysJob;
    }

    public void setFdIsSysJob(String fdIsSysJob) {
        this.fdIsSysJob = fdIsSysJob;
    }

    protected String fdIsSysJob = null;

    public String getFdRunType() {
        return fdRunType;
    }

    public void setFdRunType(String fdRunType) {
        this.fdRunType = fdRunType;
    }

    protected String fdRunType = null;

    public String getFdRunTime() {
        return fdRunTime;
    }

    public void setFdRunTime(String fdRunTime) {
        this.fdRunTime = fdRunTime;
    }

    protected String fdRunTime = null;

    public String getFdRequired() {
        return fdRequired;
    }

    public void setFdRequired(String fdRequired) {
        this.fdRequired = fdRequired;
    }

    protected String fdRequired = null;

    public String getFdTriggered() {
        return fdTriggered;
    }

    public void setFdTriggered(String fdTriggered) {
        this.fdTriggered = fdTriggered;
    }

    protected String fdTriggered = null;

    public String getFdQuartzEkp() {
        return fdQuartzEkp;
    }

    public void setFdQuartzEkp(String fdQuartzEkp) {
        this.fdQuartzEkp = fdQuartzEkp;
    }

    protected String fdQuartzEkp = null;

    public String getFdUseExplain() {
        return fdUseExplain;
    }

    public void setFdUseExplain(String fdUseExplain) {
        this.fdUseExplain = fdUseExplain;
    }

    protected String fdUseExplain = null;

    public String getFdCategoryId() {
        return fdCategoryId;
    }

    public void setFdCategoryId(String fdCategoryId) {
        this.fdCategoryId = fdCategoryId;
    }

    protected String fdCategoryId = null;

    public String getFdCategoryName() {
        return fdCategoryName;
    }

    public void setFdCategoryName(String fdCategoryName) {
        this.fdCategoryName = fdCategoryName;
    }

    protected String fdCategoryName = null;

    /**
     * The list is created with TicCoreSyncTempFuncForm as its element class. reset swaps in a new
     * list of the same kind rather than emptying this one, so code still holding the old reference
     * will not see later rows.
     */
    protected AutoArrayList fdFuncInfoForms = new AutoArrayList(
            TicCoreSyncTempFuncForm.class);

    public AutoArrayList getFdFuncInfoForms() {
        return fdFuncInfoForms;
    }

    public void setFdFuncInfoForms(AutoArrayList fdFuncInfoForms) {
        this.fdFuncInfoForms = fdFuncInfoForms;
    }

    /**
     * Lazily copies fdCronExpression on a read while the temp value is null, and keeps that copy
     * afterwards. For example, right after reset the first call stores and returns "0 0 1 * * ?";
     * setting fdCronExpression later leaves the temp value at the old string until it is set
     * directly or reset clears it. If fdCronExpression is also null, null is returned and the copy
     * is tried again on the next read.
     */
    public String getFdTempCronExpression() {
        if (fdTempCronExpression == null) {
            fdTempCronExpression = fdCronExpression;
        }
        return fdTempCronExpression;
    }

    public void setFdTempCronExpression(String fdTempCronExpression) {
        this.fdTempCronExpression = fdTempCronExpression;
    }

    private String fdTempCronExpression;

    public String getFdAppType() {
        return fdAppType;
    }

    public void setFdAppType(String fdAppType) {
        this.fdAppType = fdAppType;
    }

    private String fdAppType;

    /**
     * Clears the fields before request values are bound, so nothing from an earlier use of this
     * instance leaks in. fdCronExpression is the only string field given a non-null default, and
     * the child list is rebuilt. The parent reset runs last, after this class's fields are
     * settled.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdModelName = null;
        this.fdModelId = null;
        this.fdKey = null;
        this.fdSubject = null;
        this.fdJobService = null;
        this.fdJobMethod = null;
        this.fdLink = null;
        this.fdParameter = null;
        this.fdCronExpression = "0 0 1 * * ?";
        this.fdEnabled = null;
        this.fdIsSysJob = null;
        this.fdRunType = null;
        this.fdRunTime = null;
        this.fdRequired = null;
        this.fdTriggered = null;
        this.fdQuartzEkp = null;
        this.fdUseExplain = null;
        this.fdCategoryId = null;
        this.fdCategoryName = null;
        this.fdTempCronExpression = null;
        this.fdFuncInfoForms = new AutoArrayList(TicCoreSyncTempFuncForm.class);
        this.fdAppType = null;
        this.fdEnviromentId = null;
        this.fdSourceId = null;
        super.reset(mapping, request);
    }

    /**
     * 静态转换对象
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap;

    /**
     * Names the model type that the inherited form-to-model conversion targets.
     */
    @Override
    public Class getModelClass() {
        return TicCoreSyncJob.class;
    }

    /**
     * Builds the conversion map once and caches it in a static field shared by all instances of
     * this form. The parent's entries are copied in first, and the two entries below are added
     * after them. The map is assigned to the volatile field only once it is filled, so other
     * threads see either null or a complete map. Two threads making the first call together may
     * each build a map, and the last assignment is the one kept.
     */
    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            FormToModelPropertyMap map = new FormToModelPropertyMap();
            map.putAll(super.getToModelPropertyMap());
            // Turns the submitted category id into a TicCoreBusiCate reference stored on the
            // model's fdCategory property.
            map.put("fdCategoryId",
                    new FormConvertor_IDToModel("fdCategory",
                            TicCoreBusiCate.class));
            // Converts each child form into an element of the model's fdFuncInfo list. The second
            // argument names fdQuartz, the property through which TicCoreSyncTempFuncForm links
            // its row to a TicCoreSyncJob.
            map.put("fdFuncInfoForms",
                    new FormConvertor_FormListToModelList("fdFuncInfo",
                            "fdQuartz"));
            toModelPropertyMap = map;
        }
        return toModelPropertyMap;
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
}
