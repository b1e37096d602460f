/*
 * Form bean that carries one KmImissiveUnit record between the web layer and the model, with every
 * field held as text or a Boolean. Before binding, reset returns each field to its starting value
 * and fills the creator name from the current user. getToModelPropertyMap builds, once for the
 * whole class, the rules that turn ID fields into model references. A single-ID field resolves to
 * one entity, and an "Ids" field resolves to a list of entities. The matching "Names" fields get
 * no entry in that map.
 */
package com.selnotix.kmss.sys.unit.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnitCategory;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 厅市局单位信息
 */
public class KmImissiveUnitForm extends ExtendForm {

    /**
     * Paired fields such as fdSecretaryIds and fdSecretaryNames hold the same selection twice: the
     * ID string is what the property map converts into model references, and the name string gets
     * no converter entry in this class.
     */
    private String fdName = null;
    private String fdCategoryId = null;
    private String fdCategoryName = null;
    private String fdNature = null;
    private String fdShortName = null;
    private String fdCode = null;
    private String fdSocialCreditCode = null;
    private String fdSecretaryIds = null;
    private String fdSecretaryNames = null;
    private String fdAddress = null;
    private String fdEmail = null;
    private String fdContent = null;
    /**
     * Availability is a String, not a Boolean, and starts as "true". reset restores that same
     * value rather than null, so a fresh form counts as available unless the request sets it
     * otherwise.
     */
    private String fdIsAvailable = "true";
    /**
     * This is a Boolean object defaulting to TRUE. reset writes the primitive true, which
     * autoboxes back to Boolean.TRUE, so the default holds after every reset.
     */
    private Boolean fdCanReturn = Boolean.TRUE;

    public Boolean getFdCanReturn() {
		return fdCanReturn;
	}

	public void setFdCanReturn(Boolean fdCanReturn) {
		this.fdCanReturn = fdCanReturn;
	}

	/**
	 * The order is kept as a String like the other form fields. Turning it into a number is left
	 * to the base conversion, since no converter is registered for it here.
	 */
	private String fdOrder = null;
    private String docCreatorId = null;
    private String docCreatorName = null;
    private String docCreateTime = null;

    /**
     * fdUnitLeaderId holds a single ID and is converted to one SysOrgElement. The liaison and
     * branch-leader "Ids" fields below hold several IDs and are converted to lists.
     */
    private String fdUnitLeaderId = null;
    private String fdUnitLeaderName = null;
    private String fdMeetingLiaisonIds = null;
    private String fdMeetingLiaisonNames = null;
    private String fdSuperViseLiaisonIds = null;
    private String fdSuperViseLiaisonNames = null;
    private String fdProposalLiaisonIds = null;
    private String fdProposalLiaisonNames = null;
    private String fdAdviseLiaisonIds = null;
    private String fdAdviseLiaisonNames = null;
    private String fdBrunchLeaderIds = null;
    private String fdBrunchLeaderNames = null;

    public String getFdUnitLeaderId() {
        return fdUnitLeaderId;
    }

    public void setFdUnitLeaderId(String fdUnitLeaderId) {
        this.fdUnitLeaderId = fdUnitLeaderId;
    }

    public String getFdUnitLeaderName() {
        return fdUnitLeaderName;
    }

    public void setFdUnitLeaderName(String fdUnitLeaderName) {
        this.fdUnitLeaderName = fdUnitLeaderName;
    }

    public String getFdMeetingLiaisonIds() {
        return fdMeetingLiaisonIds;
    }

    public void setFdMeetingLiaisonIds(String fdMeetingLiaisonIds) {
        this.fdMeetingLiaisonIds = fdMeetingLiaisonIds;
    }

    public String getFdMeetingLiaisonNames() {
        return fdMeetingLiaisonNames;
    }

    public void setFdMeetingLiaisonNames(String fdMeetingLiaisonNames) {
        this.fdMeetingLiaisonNames = fdMeetingLiaisonNames;
    }

    public String getFdSuperViseLiaisonIds() {
        return fdSuperViseLiaisonIds;
    }

    public void setFdSuperViseLiaisonIds(String fdSuperViseLiaisonIds) {
        this.fdSuperViseLiaisonIds = fdSuperViseLiaisonIds;
    }

    public String getFdSuperViseLiaisonNames() {
        return fdSuperViseLiaisonNames;
    }

    public void setFdSuperViseLiaisonNames(String fdSuperViseLiaisonNames) {
        this.fdSuperViseLiaisonNames = fdSuperViseLiaisonNames;
    }

    public String getFdProposalLiaisonIds() {
        return fdProposalLiaisonIds;
    }

    public void setFdProposalLiaisonIds(String fdProposalLiaisonIds) {
        this.fdProposalLiaisonIds = fdProposalLiaisonIds;
    }

    public String getFdProposalLiaisonNames() {
        return fdProposalLiaisonNames;
    }

    public void setFdProposalLiaisonNames(String fdProposalLiaisonNames) {
        this.fdProposalLiaisonNames = fdProposalLiaisonNames;
    }

    public String getFdAdviseLiaisonIds() {
        return fdAdviseLiaisonIds;
    }

    public void setFdAdviseLiaisonIds(String fdAdviseLiaisonIds) {
        this.fdAdviseLiaisonIds = fdAdviseLiaisonIds;
    }

    public String getFdAdviseLiaisonNames() {
        return fdAdviseLiaisonNames;
    }

    public void setFdAdviseLiaisonNames(String fdAdviseLiaisonNames) {
        this.fdAdviseLiaisonNames = fdAdviseLiaisonNames;
    }

    public String getFdBrunchLeaderIds() {
        return fdBrunchLeaderIds;
    }

    public void setFdBrunchLeaderIds(String fdBrunchLeaderIds) {
        this.fdBrunchLeaderIds = fdBrunchLeaderIds;
    }

    public String getFdBrunchLeaderNames() {
        return fdBrunchLeaderNames;
    }

    public void setFdBrunchLeaderNames(String fdBrunchLeaderNames) {
        this.fdBrunchLeaderNames = fdBrunchLeaderNames;
    }


    /**
     * 可发文阅读者清单
     */

    protected String authReaderIdsDistribute=null;
    /**
     * This pair holds the distribution reader list. Only the IDs field is converted, into the
     * model list authReadersDistribute; the names field is carried for display.
     */
    protected String authReaderNamesDistribute=null;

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

    /**
     * 可报文阅读者清单
     */
    protected String authReaderIdsReport=null;
    /**
     * This is the report reader counterpart of the distribution pair. Its IDs field maps to the
     * model list authReadersReport.
     */
    protected String authReaderNamesReport=null;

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

    public String getFdCode() {
        return fdCode;
    }

    public void setFdCode(String fdCode) {
        this.fdCode = fdCode;
    }

    public String getFdSocialCreditCode() {
        return fdSocialCreditCode;
    }

    public void setFdSocialCreditCode(String fdSocialCreditCode) {
        this.fdSocialCreditCode = fdSocialCreditCode;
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

    public String getFdAddress() {
        return fdAddress;
    }

    public void setFdAddress(String fdAddress) {
        this.fdAddress = fdAddress;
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


    /**
     * fdParentId is converted to another KmImissiveUnit, so a unit can point to a parent unit of
     * the same type.
     */
    private String fdParentId;

    private String fdParentName;

    public String getFdCategoryName() {
        return fdCategoryName;
    }

    public void setFdCategoryName(String fdCategoryName) {
        this.fdCategoryName = fdCategoryName;
    }

    public String getFdParentId() {
        return fdParentId;
    }


    public void setFdParentId(String fdParentId) {
        this.fdParentId = fdParentId;
    }

    public String getFdParentName() {
        return fdParentName;
    }

    public void setFdParentName(String fdParentName) {
        this.fdParentName = fdParentName;
    }

    /**
     * Neither code field gets an entry in the property map built below. Both are cleared to null
     * by reset.
     */
    private String fdCenterCode;/*中心号*/
    private String fdPronounsCode;

    public String getFdCenterCode() {
        return fdCenterCode;
    }

    public void setFdCenterCode(String fdCenterCode) {
        this.fdCenterCode = fdCenterCode;
    }

    public String getFdPronounsCode() {
        return fdPronounsCode;
    }

    public void setFdPronounsCode(String fdPronounsCode) {
        this.fdPronounsCode = fdPronounsCode;
    }

    /**
     * The subclass fields are cleared first and super.reset runs last, so the base form clears its
     * own state after these fields.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdUnitLeaderId = null;
        this.fdUnitLeaderName = null;
        this.fdMeetingLiaisonIds = null;
        this.fdMeetingLiaisonNames = null;
        this.fdSuperViseLiaisonIds = null;
        this.fdSuperViseLiaisonNames = null;
        this.fdProposalLiaisonIds = null;
        this.fdProposalLiaisonNames = null;
        this.fdAdviseLiaisonIds = null;
        this.fdAdviseLiaisonNames = null;
        this.fdBrunchLeaderIds = null;
        this.fdBrunchLeaderNames = null;
          this.fdName = null;
          this.fdCategoryId = null;
		  this.fdCategoryName=null;
          this.fdNature = null;
          this.fdShortName = null;
          this.fdCode = null;
          this.fdSocialCreditCode = null;
          this.fdSecretaryIds = null;
          this.fdSecretaryNames = null;
          this.fdEmail = null;
          this.fdAddress = null;
          this.fdContent = null;
          // These two fields are the only ones restored to a non-null default here. Changing the
          // defaults means editing both the field initialisers and these lines.
          this.fdIsAvailable  = "true";
          this.fdCanReturn =  true;
          this.fdOrder = null;
          // docCreatorId stays null while docCreatorName is filled, so a new form shows a creator
          // name without carrying a creator ID.
          this.docCreatorId = null;
          // getFdName is called directly on the result of UserUtil.getUser(), so reset needs a
          // current user to be available in the calling thread's context.
          this.docCreatorName= UserUtil.getUser().getFdName();
          this.docCreateTime = null;
          this.authReaderIdsDistribute=null;
          this.authReaderNamesDistribute=null;
          this.authReaderIdsReport=null;
          this.authReaderNamesReport=null;
          this.fdParentId = null;
          this.fdParentName = null;
          this.fdCenterCode = null;
          this.fdPronounsCode = null;
        super.reset(mapping, request);
    }

    /**
     * The base form uses this class as the model type that the property map converts into.
     */
    @Override
    public Class getModelClass() {
        return KmImissiveUnit.class;
    }

    /**
     * This map is static, so one instance serves every form object. It stays null until the first
     * call to getToModelPropertyMap.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // The null check and the build both sit inside a lock on the class, so concurrent first
        // callers cannot build two maps or see a half-filled one. Every call takes the lock, even
        // after the map exists.
        synchronized (KmImissiveUnitForm.class) {
        if (KmImissiveUnitForm.toModelPropertyMap == null) {
            KmImissiveUnitForm.toModelPropertyMap = new FormToModelPropertyMap();
            // The inherited entries are copied in first, so any key put below replaces the
            // inherited rule for that property.
            KmImissiveUnitForm.toModelPropertyMap.putAll(super.getToModelPropertyMap());

            // FormConvertor_IDToModel links a form property to a model property and an entity
            // class. Here the docCreatorId string becomes the model's docCreator, a SysOrgElement.
            KmImissiveUnitForm.toModelPropertyMap.put("docCreatorId",
                    new FormConvertor_IDToModel("docCreator", SysOrgElement.class));
            // The parent reference targets KmImissiveUnit itself, the same class getModelClass
            // returns.
            KmImissiveUnitForm.toModelPropertyMap.put("fdParentId",
                    new FormConvertor_IDToModel("fdParent", KmImissiveUnit.class));

            KmImissiveUnitForm.toModelPropertyMap.put("fdUnitLeaderId",
                    new FormConvertor_IDToModel("fdUnitLeader", SysOrgElement.class));
            // The category ID resolves to a KmImissiveUnitCategory. The category name field has no
            // entry.
            KmImissiveUnitForm.toModelPropertyMap.put("fdCategoryId",
                    new FormConvertor_IDToModel("fdCategory", KmImissiveUnitCategory.class));

            // FormConvertor_IDsToModelList turns the multi-ID string into a list on the named
            // model property. Each role below follows the same pattern, with the "Ids" suffix
            // dropped for the model name.
            KmImissiveUnitForm.toModelPropertyMap.put("fdSecretaryIds",
                    new FormConvertor_IDsToModelList("fdSecretary", SysOrgElement.class));
            KmImissiveUnitForm.toModelPropertyMap.put("fdMeetingLiaisonIds",
                    new FormConvertor_IDsToModelList("fdMeetingLiaison", SysOrgElement.class));
            KmImissiveUnitForm.toModelPropertyMap.put("fdSuperViseLiaisonIds",
                    new FormConvertor_IDsToModelList("fdSuperViseLiaison", SysOrgElement.class));
            KmImissiveUnitForm.toModelPropertyMap.put("fdProposalLiaisonIds",
                    new FormConvertor_IDsToModelList("fdProposalLiaison", SysOrgElement.class));
            KmImissiveUnitForm.toModelPropertyMap.put("fdAdviseLiaisonIds",
                    new FormConvertor_IDsToModelList("fdAdviseLiaison", SysOrgElement.class));
            KmImissiveUnitForm.toModelPropertyMap.put("fdBrunchLeaderIds",
                    new FormConvertor_IDsToModelList("fdBrunchLeader", SysOrgElement.class));

            // The form key is authReaderIdsDistribute, but the model property is
            // authReadersDistribute, with a plural "Readers". A rename on either side must keep
            // this mapping in step.
            KmImissiveUnitForm.toModelPropertyMap.put("authReaderIdsDistribute",
                    new FormConvertor_IDsToModelList("authReadersDistribute", SysOrgElement.class));
            KmImissiveUnitForm.toModelPropertyMap.put("authReaderIdsReport",
                    new FormConvertor_IDsToModelList("authReadersReport", SysOrgElement.class));
        }
        }

        // Every caller gets the same shared map instance.
        return KmImissiveUnitForm.toModelPropertyMap;
    }
}
