/*
 * Carries the commit-count record's fields between the web layer and the
 * ModelingExternalShareCommitCount model. Plain getters and setters hold the values, and reset
 * clears them between requests. The property map tells the form-to-model conversion to turn
 * fdModelId into the model's fdModel reference.
 */
package com.selnotix.kmss.sys.modeling.base.application.form;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.application.model.ModelingExternalShareCommitCount;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class ModelingExternalShareCommitCountForm extends ExtendForm {

    // 提交次数
    private Long fdCommitCount;

    // 模块id
    private String fdModelId;

    // 模块名称
    private String fdModelName;

    // 链接化名
    private String fdToken;

    public Long getFdCommitCount() {
        return fdCommitCount;
    }

    public void setFdCommitCount(Long fdCommitCount) {
        this.fdCommitCount = fdCommitCount;
    }

    public String getFdModelId() {
        return fdModelId;
    }

    public void setFdModelId(String fdModelId) {
        this.fdModelId = fdModelId;
    }

    public String getFdModelName() {
        return fdModelName;
    }

    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }

    public String getFdToken() {
        return fdToken;
    }

    public void setFdToken(String fdToken) {
        this.fdToken = fdToken;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Every field, including the inherited fdId, is cleared before the parent reset runs, so a
        // reused form instance keeps no values from an earlier request.
        super.fdId = null;
        this.fdCommitCount = null;
        this.fdModelId = null;
        this.fdModelName = null;
        this.fdToken = null;
        super.reset(mapping, request);
    }
    @Override
    public Class getModelClass() {
        return ModelingExternalShareCommitCount.class;
    }

    /**
     * One map is shared by all instances and built on first use; volatile makes the finished map
     * visible to other threads.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            FormToModelPropertyMap map = new FormToModelPropertyMap();
            // fdModelId is looked up by id as a ModelingAppModel and set on the model's fdModel
            // property; the parent's entries are added after this one.
            map.put("fdModelId", new FormConvertor_IDToModel("fdModel", ModelingAppModel.class));
            map.putAll(super.getToModelPropertyMap());
            toModelPropertyMap = map;
        }
        return toModelPropertyMap;
    }
}
