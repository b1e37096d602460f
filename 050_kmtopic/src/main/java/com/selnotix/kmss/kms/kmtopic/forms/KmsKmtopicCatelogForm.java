/*
 * Binds a catalog node and its content rows to the KmsKmtopicCatelog model. Plain string
 * properties hold the catalog's own values, and kmsKmtopicMainId is converted into the
 * kmsKmtopicMain reference. fdCatelogContentList holds KmsKmtopicCatelogContentForm rows, which
 * the property map converts into a model list. reset clears everything, including replacing the
 * row list, before the inherited reset runs.
 */
package com.selnotix.kmss.kms.kmtopic.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.kmtopic.model.KmsKmtopicCatelog;
import com.selnotix.kmss.kms.kmtopic.model.KmsKmtopicMain;
import com.selnotix.kmss.util.AutoArrayList;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsKmtopicCatelogForm extends ExtendForm {

    protected String fdName = null;

    public String getFdName() {
        return this.fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    protected String fdDescription = null;

    public String getFdDescription() {
        return this.fdDescription;
    }

    public void setFdDescription(String fdDescription) {
        this.fdDescription = fdDescription;
    }

    protected String fdOrder = null;

    public String getFdOrder() {
        return this.fdOrder;
    }

    public void setFdOrder(String fdOrder) {
        this.fdOrder = fdOrder;
    }

    protected String fdParentId = null;

    public String getFdParentId() {
        return this.fdParentId;
    }

    public void setFdParentId(String fdParentId) {
        this.fdParentId = fdParentId;
    }

    /**
     * Count kept as submitted text; this form never computes or checks it.
     */
    protected String fdCount = null;

    public String getFdCount() {
        return this.fdCount;
    }

    public void setFdCount(String fdCount) {
        this.fdCount = fdCount;
    }

    protected String kmsKmtopicMainId = null;

    public String getKmsKmtopicMainId() {
        return this.kmsKmtopicMainId;
    }

    public void setKmsKmtopicMainId(String kmsKmtopicMainId) {
        this.kmsKmtopicMainId = kmsKmtopicMainId;
    }

    /**
     * Unlike kmsKmtopicMainId, this property gets no conversion entry below.
     */
    protected String kmsKmtopicMainName = null;

    public String getKmsKmtopicMainName() {
        return this.kmsKmtopicMainName;
    }

    public void setKmsKmtopicMainName(String kmsKmtopicMainName) {
        this.kmsKmtopicMainName = kmsKmtopicMainName;
    }

    /**
     * Created with KmsKmtopicCatelogContentForm.class as the row type. The field starts non-null,
     * so the getter returns null only if the setter was passed null.
     */
    protected List<KmsKmtopicCatelogContentForm> fdCatelogContentList = new AutoArrayList(
        KmsKmtopicCatelogContentForm.class);

    public List<KmsKmtopicCatelogContentForm> getFdCatelogContentList() {
        return this.fdCatelogContentList;
    }

    public void setFdCatelogContentList(List<KmsKmtopicCatelogContentForm> fdCatelogContentList) {
        this.fdCatelogContentList = fdCatelogContentList;
    }

    /**
     * A fresh list is assigned instead of clearing the old one. Rows from the previous submission
     * are dropped, while a list handed out earlier or passed through the setter is left untouched.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdName = null;
        this.fdDescription = null;
        this.fdOrder = null;
        this.fdParentId = null;
        this.fdCount = null;
        this.kmsKmtopicMainId = null;
        this.kmsKmtopicMainName = null;
        this.fdCatelogContentList = new AutoArrayList(
            KmsKmtopicCatelogContentForm.class);
        super.reset(mapping, request);
    }

    public Class getModelClass() {
        return KmsKmtopicCatelog.class;
    }

    /**
     * Built lazily, once, into the class-wide static map: parent entries first, then the two
     * conversions below, which override any parent keys of the same name.
     */
    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            toModelPropertyMap.put("kmsKmtopicMainId",
                                   new FormConvertor_IDToModel("kmsKmtopicMain",
                                           KmsKmtopicMain.class));
            // The second argument names fdCatelog, the same model property that the content form's
            // map fills from fdCatelogId.
            toModelPropertyMap.put("fdCatelogContentList",
                                   new FormConvertor_FormListToModelList("fdCatelogContentList",
                                           "fdCatelog"));
        }
        return toModelPropertyMap;
    }

    private static FormToModelPropertyMap toModelPropertyMap;
}
