/*
 * Stores one signature record, holding a document id, a signature id and the signature content.
 * The content goes through the base class's readLazyField and writeLazyField hooks instead of
 * plain field access, while the ids are read and written directly. The form mapping is held in a
 * static field, so all instances share it.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.imissive.forms.KmImissiveSignatureForm;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;

public class KmImissiveSignature extends BaseModel implements InterceptFieldEnabled {
    /**
     * Field names start with a capital letter, but the getters and setters give lower-camel
     * property names such as documentID and signatureID.
     */
    protected String DocumentID;
    protected String SignatureID;
    protected String Signature;


    public String getDocumentID() {
        return DocumentID;
    }

    public void setDocumentID(String documentID) {
        DocumentID = documentID;
    }

    public String getSignatureID() {
        return SignatureID;
    }

    public void setSignatureID(String signatureID) {
        SignatureID = signatureID;
    }

    public String getSignature() {
        return (String) readLazyField("Signature", Signature);
    }

    public void setSignature(String Signature) {
        this.Signature = (String) writeLazyField("Signature", this.Signature, Signature);
    }

    @Override
    public Class getFormClass() {
        return KmImissiveSignatureForm.class;
    }

    /**
     * Static, so it is built once and shared by every instance, unlike the per-instance maps in
     * the other models here.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // Only documentID and signature are mapped under new form names; signatureID has no
            // entry of its own here.
            toFormPropertyMap.put("documentID", "fdDocumentId");
            toFormPropertyMap.put("signature", "fdSignature");
        }
        return toFormPropertyMap;
    }
}
