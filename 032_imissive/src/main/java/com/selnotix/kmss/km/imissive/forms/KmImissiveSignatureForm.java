/*
 * Form for handwritten-signature records. It carries a target document id and the latest signature
 * string, bound to KmImissiveSignature. Reset clears both fields before the parent reset, and
 * getToModelPropertyMap renames them for the model.
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignature;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 手签处理表 Form
 *
 */
public class KmImissiveSignatureForm extends ExtendForm {

    protected String fdDocumentId = null;

    /**
     * @return 签署至的id
     */
    public String getFdDocumentId() {
        return fdDocumentId;
    }

    /**
     * @param fdDocumentId
     *            签署至的id
     */

    public void setFdDocumentId(String fdDocumentId) {
        this.fdDocumentId = fdDocumentId;
    }

    protected String fdSignature = null;

    /**
     * @return 最新的手签记录
     */

    public String getFdSignature() {
        return fdSignature;
    }

    /**
     * @param fdSignature
     *            最新的手签记录
     */

    public void setFdSignature(String fdSignature) {
        this.fdSignature = fdSignature;
    }

    @Override
    public void reset(ActionMapping mapping,
                                 HttpServletRequest request) {
        this.fdDocumentId = null;
        this.fdSignature = null;
        super.reset(mapping, request);
    }

    public Class getModelClass() {
        return KmImissiveSignature.class;
    }

    /**
     * Static, so the map is built by the first instance that asks for it and then shared by every
     * instance of this class.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    /**
     * Copies the superclass map; the two fields go to the model's DocumentID and Signature.
     */
    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            // Parent entries go in first, so the two renames below replace any same keys.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // Plain string targets give exact model property names, "documentID" and "signature",
            // with case as written.
            toModelPropertyMap.put("fdDocumentId", "documentID");
            toModelPropertyMap.put("fdSignature", "signature");
        }
        return toModelPropertyMap;
    }

}
