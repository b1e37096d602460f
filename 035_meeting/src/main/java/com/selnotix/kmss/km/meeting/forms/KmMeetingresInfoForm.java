/*
 * Holds the editable fields of one meeting resource record as request-bound strings, numbers and
 * lists, and tells the framework how some of them become model references. reset restores the
 * defaults (status "1", active flag "true", zero seats, no video chat) and empties the child lists
 * in place before the base reset runs. getToModelPropertyMap builds one class-wide map on first
 * call, adding a category reference, a keeper list and a contained-item list to the inherited
 * entries. getModelClass names KmMeetingresInfo as the target; the remaining members are plain
 * getter and setter pairs.
 */
package com.selnotix.kmss.km.meeting.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.meeting.model.KmMeetingresInfo;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthTmpForm;
import com.selnotix.kmss.sys.workflow.base.forms.SysWfTemplateForm;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfTemplateForm;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmMeetingresInfoForm extends ExtendAuthTmpForm implements ISysWfTemplateForm {
    private String docCategoryId = null;

    private String docCategoryName = null;

    private String fdName = null;

    /**
     * Returns the first character of docStatus, or null when it is null; for example "30" gives
     * "3", and right after reset it gives "1". An empty docStatus makes substring throw
     * StringIndexOutOfBoundsException, so the status must be null or non-empty.
     */
    public String getDocStatusFirstDigit() {
        if (docStatus == null)
            return null;
        else
            return docStatus.substring(0, 1);
    }

    private String fdMeetingResource = null;

    /**
     * Child rows typed by KmMeetingresInfoContainsForm; the property map below converts them into
     * the model's "fdInfoContains".
     */
    private List fdInfoContainFormList = new AutoArrayList(KmMeetingresInfoContainsForm.class);

    /**
     * Typed by KmMeetingresMainForm; unlike the list above, it has no entry in the property map
     * built by this class.
     */
    private List fdResourceMainFormList = new AutoArrayList(KmMeetingresMainForm.class);

    private String fdOrder = null;

    private String docStatus = null;

    private String fdResourceNo = null;

    // 资源创建者
    private String docCreatorIds = null;

    private String docCreatorNames = null;

    private String docCreateTime = null;

    /**
     * The keeper IDs are held as one string, which the property map turns into the model list
     * "fdInfoKeeper" of SysOrgElement.
     */
    private String fdInfoKeeperIds = null;

    private String fdInfoKeeperNames = null;

    // 资源所在地点
    protected String fdAddressFloor = null;

    /**
     * Starts as the string "true", and reset puts "true" back, so a form that never receives this
     * field still carries "true".
     */
    private String fdIsAbandon = "true";// 是否有效

    public String getFdIsAbandon() {
        return fdIsAbandon;
    }

    public void setFdIsAbandon(String fdIsAbandon) {
        this.fdIsAbandon = fdIsAbandon;
    }

    /**
     * Boxed, so the setter may store null, but both the initializer and reset give 0.
     */
    protected Integer fdSeats = 0;

    /**
     * Starts null, but reset sets it to false, so after a reset it reads false until the setter
     * changes it.
     */
    protected Boolean isCanVedioChat = null;

    private String fdTelephoNumber = null;

    private String fdResourceDetail = null;

    public String getDocCategoryId() {
        return docCategoryId;
    }

    public void setDocCategoryId(String docCategoryId) {
        this.docCategoryId = docCategoryId;
    }

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public String getFdMeetingResource() {
        return fdMeetingResource;
    }

    public void setFdMeetingResource(String fdMeetingResource) {
        this.fdMeetingResource = fdMeetingResource;
    }

    public String getFdOrder() {
        return fdOrder;
    }

    public void setFdOrder(String fdOrder) {
        this.fdOrder = fdOrder;
    }

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public String getFdTelephoNumber() {
        return fdTelephoNumber;
    }

    public void setFdTelephoNumber(String fdTelephoNumber) {
        this.fdTelephoNumber = fdTelephoNumber;
    }

    public String getFdResourceDetail() {
        return fdResourceDetail;
    }

    public void setFdResourceDetail(String fdResourceDetail) {
        this.fdResourceDetail = fdResourceDetail;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Restores every field this class declares before the base reset; the two lists and the
        // template map are emptied in place rather than replaced, so any holder of those
        // references sees them empty too.
        docCategoryId = null;
        docCategoryName = null;
        fdName = null;
        fdMeetingResource = null;
        fdOrder = null;
        docCreatorIds = null;
        docCreatorNames = null;
        docCreateTime = null;
        fdResourceNo = null;
        fdTelephoNumber = null;
        fdResourceDetail = null;
        fdInfoKeeperIds = null;
        fdInfoKeeperNames = null;
        fdIsAbandon = "true";
        isCanVedioChat = false;
        fdSeats = 0;
        fdAddressFloor = null;
        docStatus = "1";
        // Clearing works on whichever list instance the setter last installed, not on a fresh one.
        fdInfoContainFormList.clear();
        fdResourceMainFormList.clear();
        sysWfTemplateForms.clear();
        // The base reset runs last, after this class's own fields are restored.
        super.reset(mapping, request);
    }

    /**
     * Shared by all instances; volatile, so a thread that reads it as non-null also sees the
     * entries, because the map is filled in a local variable and published by one assignment.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap = null;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // No lock is taken, so two threads may each build a map on first use; later calls return
        // whichever assignment landed last.
        if (toModelPropertyMap == null) {
            FormToModelPropertyMap map = new FormToModelPropertyMap();
            // Inherited entries are copied first, then this form's three entries are added.
            map.putAll(super.getToModelPropertyMap());
            // The form key docCategoryId is converted by ID into the model property "docCategory"
            // of type SysCategoryMain.
            map.put("docCategoryId",
                    new FormConvertor_IDToModel("docCategory",
                            SysCategoryMain.class));
            // An ID-list converter: the keeper ID string becomes the list "fdInfoKeeper" of
            // SysOrgElement.
            map.put("fdInfoKeeperIds",
                    new FormConvertor_IDsToModelList("fdInfoKeeper",
                            SysOrgElement.class));
            // Each row in fdInfoContainFormList becomes a model in "fdInfoContains", with
            // "fdResourceInfo" passed as the converter's second argument.
            map.put("fdInfoContainFormList",
                    new FormConvertor_FormListToModelList("fdInfoContains",
                            "fdResourceInfo"));
            toModelPropertyMap = map;
        }
        return toModelPropertyMap;
    }

    /**
     * The model type this form maps to; the property map keys above are form fields converted into
     * properties of this model.
     */
    public Class getModelClass() {
        return KmMeetingresInfo.class;
    }

    public String getDocCreatorIds() {
        return docCreatorIds;
    }

    public void setDocCreatorIds(String docCreatorIds) {
        this.docCreatorIds = docCreatorIds;
    }

    public String getDocCreatorNames() {
        return docCreatorNames;
    }

    public void setDocCreatorNames(String docCreatorNames) {
        this.docCreatorNames = docCreatorNames;
    }

    public String getFdInfoKeeperIds() {
        return fdInfoKeeperIds;
    }

    public void setFdInfoKeeperIds(String fdInfoKeeperIds) {
        this.fdInfoKeeperIds = fdInfoKeeperIds;
    }

    public String getFdInfoKeeperNames() {
        return fdInfoKeeperNames;
    }

    public void setFdInfoKeeperNames(String fdInfoKeeperNames) {
        this.fdInfoKeeperNames = fdInfoKeeperNames;
    }

    public String getFdResourceNo() {
        return fdResourceNo;
    }

    public void setFdResourceNo(String fdResourceNo) {
        this.fdResourceNo = fdResourceNo;
    }

    public String getDocCategoryName() {
        return docCategoryName;
    }

    public void setDocCategoryName(String docCategoryName) {
        this.docCategoryName = docCategoryName;
    }

    private AutoArrayList autoArrayList = null;

    public AutoArrayList getAutoArrayList() {
        return autoArrayList;
    }

    public void setAutoArrayList(AutoArrayList autoArrayList) {
        this.autoArrayList = autoArrayList;
    }

    public List getFdInfoContainFormList() {
        return fdInfoContainFormList;
    }

    public void setFdInfoContainFormList(List fdInfoContainList) {
        this.fdInfoContainFormList = fdInfoContainList;
    }

    public List getFdResourceMainFormList() {
        return fdResourceMainFormList;
    }

    public void setFdResourceMainFormList(List fdResourceMainFormList) {
        this.fdResourceMainFormList = fdResourceMainFormList;
    }

    public String getDocStatus() {
        return docStatus;
    }

    public void setDocStatus(String docStatus) {
        this.docStatus = docStatus;
    }

    /**
     * Keyed map typed by SysWfTemplateForm; it has only a getter, and reset clears it in place.
     */
    private AutoHashMap sysWfTemplateForms = new AutoHashMap(
            SysWfTemplateForm.class);

    public AutoHashMap getSysWfTemplateForms() {
        return sysWfTemplateForms;
    }

    public String getFdAddressFloor() {
        return fdAddressFloor;
    }

    public void setFdAddressFloor(String fdAddressFloor) {
        this.fdAddressFloor = fdAddressFloor;
    }

    public Integer getFdSeats() {
        return fdSeats;
    }

    public void setFdSeats(Integer fdSeats) {
        this.fdSeats = fdSeats;
    }

    public Boolean getIsCanVedioChat() {
        return isCanVedioChat;
    }

    public void setIsCanVedioChat(Boolean isCanVedioChat) {
        this.isCanVedioChat = isCanVedioChat;
    }
}
