/*
 * Holds the web-form state for one external unit record as strings, and defines how that state
 * becomes a KmImissiveUnit model. reset restores each field to its default before a request is
 * bound and fills docCreatorName from UserUtil.getUser(). getToModelPropertyMap extends the
 * inherited mapping so that the ID strings for creator, category, secretaries and the two reader
 * lists are turned into model references. The name fields have no form-to-model entry here and are
 * filled from the model side. The reverse direction is defined by
 * KmImissiveUnit.getToFormPropertyMap.
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveUnit;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnitCategory;
import com.selnotix.kmss.util.UserUtil;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 外单位库操作表单
 * 
 */
public class KmImissiveUnitForm extends ExtendForm {

    private String fdName = null;
    private String fdCategoryId = null;
    private String fdCategoryName = null;
    /**
     * Held as text, while the model stores fdNature and fdOrder as Integer; neither gets a
     * convertor in this class's map.
     */
    private String fdNature = null;
    private String fdShortName = null;
    /**
     * ID string converted into the fdSecretary list of SysOrgElement; fdSecretaryNames has no
     * form-to-model entry here and is filled from the model's list.
     */
    private String fdSecretaryIds = null;
    private String fdSecretaryNames = null;
    private String fdEmail = null;
    private String fdContent = null;
    /**
     * Starts as the text "true" rather than null, so a new form begins with the flag set; reset
     * restores the same value.
     */
    private String fdIsAvailable = "true";

	/**
	 * A Boolean object, unlike the string fields around it; it defaults to true here and in reset,
	 * and the model getter also reads null as true.
	 */
	private Boolean fdCanReturn = true;
	public Boolean getFdCanReturn() {
		return fdCanReturn;
	}
	public void setFdCanReturn(Boolean fdCanReturn) {
		this.fdCanReturn = fdCanReturn;
	}
	private String fdOrder = null;
    private String docCreatorId = null;
    private String docCreatorName = null;
    private String docCreateTime = null;
    
    /**
     * ID string converted into the model's authReadersDistribute list; on the way back, that list
     * fills both this field and authReaderNamesDistribute.
     */
    protected String authReaderIdsDistribute = null;
    public String getAuthReaderIdsDistribute() {
        return authReaderIdsDistribute;
    }
    public void setAuthReaderIdsDistribute(String authReaderIdsDistribute) {
        this.authReaderIdsDistribute = authReaderIdsDistribute;
    }
    public String getAuthReaderNamesDistribute() {
        return authReaderNamesDistribute;
    }
    public void setAuthReaderNamesDistribute(String authReaderNamesDistribute) {
        this.authReaderNamesDistribute = authReaderNamesDistribute;
    }
    protected String authReaderNamesDistribute = null;
    /**
     * Same pairing as the distribute readers, but for authReadersReport and authReaderNamesReport.
     */
    protected String authReaderIdsReport = null;
    public String getAuthReaderIdsReport() {
        return authReaderIdsReport;
    }
    public void setAuthReaderIdsReport(String authReaderIdsReport) {
        this.authReaderIdsReport = authReaderIdsReport;
    }
    public String getAuthReaderNamesReport() {
        return authReaderNamesReport;
    }
    public void setAuthReaderNamesReport(String authReaderNamesReport) {
        this.authReaderNamesReport = authReaderNamesReport;
    }
    protected String authReaderNamesReport = null;
    
    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public String getFdCategoryId() {
        return fdCategoryId;
    }

    public void setFdCategoryId(String fdCategoryId) {
        this.fdCategoryId = fdCategoryId;
    }

    public String getFdNature() {
        return fdNature;
    }

    public void setFdNature(String fdNature) {
        this.fdNature = fdNature;
    }

    public String getFdShortName() {
        return fdShortName;
    }

    public void setFdShortName(String fdShortName) {
        this.fdShortName = fdShortName;
    }

    public String getFdSecretaryIds() {
        return fdSecretaryIds;
    }

    public void setFdSecretaryIds(String fdSecretaryIds) {
        this.fdSecretaryIds = fdSecretaryIds;
    }

    public String getFdSecretaryNames() {
        return fdSecretaryNames;
    }

    public void setFdSecretaryNames(String fdSecretaryNames) {
        this.fdSecretaryNames = fdSecretaryNames;
    }

    public String getFdEmail() {
        return fdEmail;
    }

    public void setFdEmail(String fdEmail) {
        this.fdEmail = fdEmail;
    }

    public String getFdContent() {
        return fdContent;
    }

    public void setFdContent(String fdContent) {
        this.fdContent = fdContent;
    }

    public String getFdIsAvailable() {
        return fdIsAvailable;
    }

    public void setFdIsAvailable(String fdIsAvailable) {
        this.fdIsAvailable = fdIsAvailable;
    }

    public String getFdOrder() {
        return fdOrder;
    }

    public void setFdOrder(String fdOrder) {
        this.fdOrder = fdOrder;
    }

    public String getDocCreatorId() {
        return docCreatorId;
    }

    public void setDocCreatorId(String docCreatorId) {
        this.docCreatorId = docCreatorId;
    }

    public String getDocCreatorName() {
        return docCreatorName;
    }

    public void setDocCreatorName(String docCreatorName) {
        this.docCreatorName = docCreatorName;
    }

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }
    
    public String getFdCategoryName() {
        return fdCategoryName;
    }

    public void setFdCategoryName(String fdCategoryName) {
        this.fdCategoryName = fdCategoryName;
    }

    /**
     * Returns every field to the value its declaration gives, so nothing from an earlier request
     * survives into the next binding. The two flags go back to true rather than null.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request){
        fdName = null;
        fdCategoryId = null;
        fdCategoryName = null;
        fdNature = null;
        fdShortName = null;
        fdSecretaryIds = null;
        fdSecretaryNames = null;
        fdEmail = null;
        fdContent = null;
        fdIsAvailable = "true";
        fdCanReturn = true;
        fdOrder = null;
        docCreatorId = null;
        // This is the one field that is not cleared: it is read from UserUtil.getUser() on every
        // reset.
        docCreatorName = UserUtil.getUser().getFdName();
        docCreateTime = null;
        authReaderIdsDistribute = null;
        authReaderNamesDistribute = null;
        authReaderIdsReport = null;
        authReaderNamesReport = null;
        super.reset(mapping,request);
    }
    
    public Class getModelClass() {
        return KmImissiveUnit.class;
    }

    /**
     * Shared by every instance of the form; it stays null until the first call to
     * getToModelPropertyMap builds it.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Inherited entries are copied first and the ID fields are added after them, so a key
        // added below replaces any inherited entry with the same name.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // Each entry names a form field, the model property it sets and the target class; for
            // example, fdCategoryId becomes the single fdCategory reference of type
            // KmImissiveUnitCategory. The ID-list fields below use FormConvertor_IDsToModelList
            // instead.
            toModelPropertyMap.put("docCreatorId",
                    new FormConvertor_IDToModel("docCreator",
                            SysOrgElement.class));
            toModelPropertyMap.put("fdCategoryId",
                    new FormConvertor_IDToModel("fdCategory",
                            KmImissiveUnitCategory.class));
            toModelPropertyMap.put("fdSecretaryIds",
                    new FormConvertor_IDsToModelList("fdSecretary",
                            SysOrgElement.class));
            toModelPropertyMap.put("authReaderIdsDistribute",
                    new FormConvertor_IDsToModelList("authReadersDistribute",
                            SysOrgElement.class));
            toModelPropertyMap.put("authReaderIdsReport",
                    new FormConvertor_IDsToModelList("authReadersReport",
                            SysOrgElement.class));
        }
        return toModelPropertyMap;
    }
}
