/*
 * Binds a YworkDocPersonCode record as text: an expiry time, a code URL, a creation time, and the
 * ID and name of the person being followed. It follows the same pattern as the document form.
 * reset clears these fields and then defers to ExtendForm. A shared, lazily built property map
 * adds one converter, for fdAttentionId, to the base mappings.
 */
package com.selnotix.kmss.third.ywork.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.third.ywork.model.YworkDocPersonCode;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class YworkDocPersonCodeForm extends ExtendForm {

    protected String fdExpireTime = null;

    public String getFdExpireTime() {
        return fdExpireTime;
    }

    public void setFdExpireTime(String fdExpireTime) {
        this.fdExpireTime = fdExpireTime;
    }

    protected String fdCodeUrl = null;

    public String getFdCodeUrl() {
        return fdCodeUrl;
    }

    public void setFdCodeUrl(String fdCodeUrl) {
        this.fdCodeUrl = fdCodeUrl;
    }

    protected String docCreateTime = null;

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    // 被关注人
    protected String fdAttentionId = null;

    /**
     * Only this ID has a converter entry in the property map; fdAttentionName has none.
     */
    public String getFdAttentionId() {
        return fdAttentionId;
    }

    public void setFdAttentionId(String fdAttentionId) {
        this.fdAttentionId = fdAttentionId;
    }

    protected String fdAttentionName = null;

    public String getFdAttentionName() {
        return fdAttentionName;
    }

    public void setFdAttentionName(String fdAttentionName) {
        this.fdAttentionName = fdAttentionName;
    }

    /**
     * This form's own fields are cleared before super.reset runs, so a reused instance starts with
     * these values empty.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        fdExpireTime = null;
        fdCodeUrl = null;
        docCreateTime = null;
        fdAttentionId = null;
        fdAttentionName = null;
        super.reset(mapping, request);
    }

    /**
     * Names YworkDocPersonCode as the model class this form corresponds to.
     */
    public Class getModelClass() {
        return YworkDocPersonCode.class;
    }

    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // The static map is created once, on the first call, and then returned to every instance.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // Registers, under key fdAttentionId, a FormConvertor_IDToModel with property name
            // fdAttention and class SysOrgElement. It goes in after the base entries, so it
            // replaces a base entry with the same key.
            toModelPropertyMap.put("fdAttentionId",
                    new FormConvertor_IDToModel("fdAttention", SysOrgElement.class));
        }
        return toModelPropertyMap;
    }

}
