/*
 * A context for one document, which adds the author id and name and the document's origin id to
 * the base fields. It reports type 1, targets docMainId and treats the author as owner. Its
 * property map adds the category id and name to the inherited entries.
 */
package com.selnotix.kmss.kms.log.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.kms.log.forms.KmsLogDocContextForm;

/**
 * 文档场景
 */
public class KmsLogDocContext extends KmsLogContext {
    private static final long serialVersionUID = 7687666843034832884L;
    /**
     * 作者
     */
    protected String fdAuthor = null;

    public String getFdAuthor() {
        return fdAuthor;
    }

    public void setFdAuthor(String fdAuthor) {
        this.fdAuthor = fdAuthor;
    }

    /**
     * 作者名称
     */
    protected String fdAuthorName = null;

    /**
     * 文档原始id
     */
    protected String docOriginId;


    public String getFdAuthorName() {
        return fdAuthorName;
    }

    public void setFdAuthorName(String fdAuthorName) {
        this.fdAuthorName = fdAuthorName;
    }

    public String getDocOriginId() {
        return docOriginId;
    }

    public void setDocOriginId(String docOriginId) {
        this.docOriginId = docOriginId;
    }

    public Class getFormClass() {
        return KmsLogDocContextForm.class;
    }

    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // Flattens the nested category: fdCategory.fdId fills fdCategoryId and
            // fdCategory.fdName fills fdCategoryName on the form.
            toFormPropertyMap.put("fdCategory.fdId", "fdCategoryId");
            toFormPropertyMap.put("fdCategory.fdName", "fdCategoryName");
        }
        return toFormPropertyMap;
    }

    @Override
    public String getOwner() {

        // Owner is the author id, so an unset author gives a null owner.
        return getFdAuthor();
    }

    @Override
    public String getTargetId() {
        // Target is the document main id, not this context's own fdId.
        return getDocMainId();
    }

    @Override
    public int getType() {
        return 1;
    }
}
