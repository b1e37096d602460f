/*
 * Holds the submitted data for registering where a sent missive goes. It carries the target
 * document id and three recipient roles (main-to, copy-to, report-to). Each role is kept as
 * separate Ids and Names strings in four sets: plain, missive group, missive and unit group. It
 * also carries a notify type, two opinion flags, a body-handling flag, content type, prescription
 * and a ledger unit. The form holds no logic beyond accessors and reset, which clears part of the
 * fields and seeds three flags with "0" before the parent reset runs.
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 收文登记管理 Form
 *
 */
public class KmImissiveSendDRForm extends ExtendForm {

    // 公文id
    private String fdMainId = null;

    // 主送单位
    private String fdMaintoIds = null;

    /**
     * Display-name partner of fdMaintoIds. The two strings are set separately, and nothing in this
     * form checks that they match in count or order.
     */
    private String fdMaintoNames = null;

    // 抄送单位
    private String fdCopytoIds = null;

    /**
     * Names partner of fdCopytoIds, set and read independently of it.
     */
    private String fdCopytoNames = null;

    // 报送单位
    private String fdReporttoIds = null;

    /**
     * Names partner of fdReporttoIds, set and read independently of it.
     */
    private String fdReporttoNames = null;

    /**
     * Group-level missive recipients for the main-to role. Reset sets this field and the next
     * eleven (the group and non-group missive pairs for all three roles) to null.
     */
    private String fdMissiveMaintoGroupIds = null;

    private String fdMissiveMaintoGroupNames = null;

    private String fdMissiveCopytoGroupIds = null;

    private String fdMissiveCopytoGroupNames = null;

    private String fdMissiveReporttoGroupIds = null;

    private String fdMissiveReporttoGroupNames = null;

    /**
     * Second set of missive recipient pairs, one per role, kept apart from both the Group pairs
     * above and the plain fdMainto/fdCopyto/fdReportto fields.
     */
    private String fdMissiveMaintoIds = null;

    private String fdMissiveMaintoNames = null;

    private String fdMissiveCopytoIds = null;

    private String fdMissiveCopytoNames = null;

    private String fdMissiveReporttoIds = null;

    private String fdMissiveReporttoNames = null;

    /**
     * Accessors for the unit-group fields declared further down. They only read and write the
     * field, with no conversion or defaulting.
     */
    public String getFdMaintoUnitGroupIds() {
        return fdMaintoUnitGroupIds;
    }

    public void setFdMaintoUnitGroupIds(String fdMaintoUnitGroupIds) {
        this.fdMaintoUnitGroupIds = fdMaintoUnitGroupIds;
    }

    public String getFdMaintoUnitGroupNames() {
        return fdMaintoUnitGroupNames;
    }

    public void setFdMaintoUnitGroupNames(String fdMaintoUnitGroupNames) {
        this.fdMaintoUnitGroupNames = fdMaintoUnitGroupNames;
    }

    public String getFdCopytoUnitGroupIds() {
        return fdCopytoUnitGroupIds;
    }

    public void setFdCopytoUnitGroupIds(String fdCopytoUnitGroupIds) {
        this.fdCopytoUnitGroupIds = fdCopytoUnitGroupIds;
    }

    public String getFdCopytoUnitGroupNames() {
        return fdCopytoUnitGroupNames;
    }

    public void setFdCopytoUnitGroupNames(String fdCopytoUnitGroupNames) {
        this.fdCopytoUnitGroupNames = fdCopytoUnitGroupNames;
    }

    public String getFdReporttoUnitGroupIds() {
        return fdReporttoUnitGroupIds;
    }

    public void setFdReporttoUnitGroupIds(String fdReporttoUnitGroupIds) {
        this.fdReporttoUnitGroupIds = fdReporttoUnitGroupIds;
    }

    public String getFdReporttoUnitGroupNames() {
        return fdReporttoUnitGroupNames;
    }

    public void setFdReporttoUnitGroupNames(
            String fdReporttoUnitGroupNames) {
        this.fdReporttoUnitGroupNames = fdReporttoUnitGroupNames;
    }

    /**
     * Unit-group recipient pairs, one per role. Reset leaves all six unchanged, so an instance
     * that is reset and reused keeps earlier values here.
     */
    private String fdMaintoUnitGroupIds = null;

    private String fdMaintoUnitGroupNames = null;

    private String fdCopytoUnitGroupIds = null;

    private String fdCopytoUnitGroupNames = null;

    private String fdReporttoUnitGroupIds = null;

    private String fdReporttoUnitGroupNames = null;

    /**
     * Notify type. Unlike the opinion and attachment flags below, reset returns it to null instead
     * of "0".
     */
    private String fdNotifyType = null;

    // 已阅意见
    private String fdReadOpinion = null;

    // 转批意见
    private String fdDeliverOpinion = null;

    // 正文处理 0：不作处理 1：默认权限 2：全部不可见 3：全部可见
    private String fdAttAuthFlag = null;

    /**
     * Content type, passed through unchanged and not cleared by reset.
     */
    private String fdContentType = null;

    /**
     * Protected rather than private, so subclasses can reach it without the accessors. Reset does
     * not clear it.
     */
    protected String fdPrescription;

    public String getFdPrescription() {
        return fdPrescription;
    }

    public void setFdPrescription(String fdPrescription) {
        this.fdPrescription = fdPrescription;
    }

    public String getFdContentType() {
        return fdContentType;
    }

    public void setFdContentType(String fdContentType) {
        this.fdContentType = fdContentType;
    }

    /**
     * Not cleared by reset.
     */
    private String fdUnitId = null;// 台账关联的组织机构

    public String getFdUnitId() {
        return fdUnitId;
    }

    public void setFdUnitId(String fdUnitId) {
        this.fdUnitId = fdUnitId;
    }

    /**
     * @return 公文id
     */
    public String getFdMainId() {
        return fdMainId;
    }

    /**
     * @param fdMainId
     *            公文id
     */

    public void setFdMainId(String fdMainId) {
        this.fdMainId = fdMainId;
    }

    /**
     * @return 主送单位
     */

    public String getFdMaintoIds() {
        return fdMaintoIds;
    }

    /**
     * @param fdMaintoIds
     *            主送单位
     */

    public void setFdMaintoIds(String fdMaintoIds) {
        this.fdMaintoIds = fdMaintoIds;
    }

    /**
     * @return 主送单位名称
     */

    public String getFdMaintoNames() {
        return fdMaintoNames;
    }

    /**
     * @param fdMaintoNames
     *            主送单位名称
     */
    public void setFdMaintoNames(String fdMaintoNames) {
        this.fdMaintoNames = fdMaintoNames;
    }

    /**
     * @return 抄送单位
     */

    public String getFdCopytoIds() {
        return fdCopytoIds;
    }

    /**
     * @param fdCopytoIds
     *            抄送单位
     */

    public void setFdCopytoIds(String fdCopytoIds) {
        this.fdCopytoIds = fdCopytoIds;
    }

    /**
     * @return 抄送单位名称
     */

    public String getFdCopytoNames() {
        return fdCopytoNames;
    }

    /**
     * @param fdCopytoNames
     *            抄送单位名称
     */
    public void setFdCopytoNames(String fdCopytoNames) {
        this.fdCopytoNames = fdCopytoNames;
    }

    /**
     * @return 报送单位
     */

    public String getFdReporttoIds() {
        return fdReporttoIds;
    }

    /**
     * @param fdReporttoIds
     *            报送单位
     */

    public void setFdReporttoIds(String fdReporttoIds) {
        this.fdReporttoIds = fdReporttoIds;
    }

    /**
     * @return 报送单位名称
     */

    public String getFdReporttoNames() {
        return fdReporttoNames;
    }

    /**
     * @param fdReporttoNames
     *            报送单位名称
     */
    public void setFdReporttoNames(String fdReporttoNames) {
        this.fdReporttoNames = fdReporttoNames;
    }

    public String getFdMissiveMaintoGroupIds() {
        return fdMissiveMaintoGroupIds;
    }

    public void setFdMissiveMaintoGroupIds(String fdMissiveMaintoGroupIds) {
        this.fdMissiveMaintoGroupIds = fdMissiveMaintoGroupIds;
    }

    public String getFdMissiveMaintoGroupNames() {
        return fdMissiveMaintoGroupNames;
    }

    public void setFdMissiveMaintoGroupNames(
            String fdMissiveMaintoGroupNames) {
        this.fdMissiveMaintoGroupNames = fdMissiveMaintoGroupNames;
    }

    public String getFdMissiveCopytoGroupIds() {
        return fdMissiveCopytoGroupIds;
    }

    public void setFdMissiveCopytoGroupIds(String fdMissiveCopytoGroupIds) {
        this.fdMissiveCopytoGroupIds = fdMissiveCopytoGroupIds;
    }

    public String getFdMissiveCopytoGroupNames() {
        return fdMissiveCopytoGroupNames;
    }

    public void setFdMissiveCopytoGroupNames(
            String fdMissiveCopytoGroupNames) {
        this.fdMissiveCopytoGroupNames = fdMissiveCopytoGroupNames;
    }

    public String getFdMissiveReporttoGroupIds() {
        return fdMissiveReporttoGroupIds;
    }

    public void setFdMissiveReporttoGroupIds(String fdMissiveReporttoGroupIds) {
        this.fdMissiveReporttoGroupIds = fdMissiveReporttoGroupIds;
    }

    public String getFdMissiveReporttoGroupNames() {
        return fdMissiveReporttoGroupNames;
    }

    public void setFdMissiveReporttoGroupNames(
            String fdMissiveReporttoGroupNames) {
        this.fdMissiveReporttoGroupNames = fdMissiveReporttoGroupNames;
    }

    public String getFdMissiveMaintoIds() {
        return fdMissiveMaintoIds;
    }

    public void setFdMissiveMaintoIds(String fdMissiveMaintoIds) {
        this.fdMissiveMaintoIds = fdMissiveMaintoIds;
    }

    public String getFdMissiveMaintoNames() {
        return fdMissiveMaintoNames;
    }

    public void setFdMissiveMaintoNames(String fdMissiveMaintoNames) {
        this.fdMissiveMaintoNames = fdMissiveMaintoNames;
    }

    public String getFdMissiveCopytoIds() {
        return fdMissiveCopytoIds;
    }

    public void setFdMissiveCopytoIds(String fdMissiveCopytoIds) {
        this.fdMissiveCopytoIds = fdMissiveCopytoIds;
    }

    public String getFdMissiveCopytoNames() {
        return fdMissiveCopytoNames;
    }

    public void setFdMissiveCopytoNames(String fdMissiveCopytoNames) {
        this.fdMissiveCopytoNames = fdMissiveCopytoNames;
    }

    public String getFdMissiveReporttoIds() {
        return fdMissiveReporttoIds;
    }

    public void setFdMissiveReporttoIds(String fdMissiveReporttoIds) {
        this.fdMissiveReporttoIds = fdMissiveReporttoIds;
    }

    public String getFdMissiveReporttoNames() {
        return fdMissiveReporttoNames;
    }

    public void setFdMissiveReporttoNames(String fdMissiveReporttoNames) {
        this.fdMissiveReporttoNames = fdMissiveReporttoNames;
    }

    /**
     * @return 回执通知方式
     */

    public String getFdNotifyType() {
        return fdNotifyType;
    }

    /**
     * @param fdNotifyType
     *            回执通知方式
     */

    public void setFdNotifyType(String fdNotifyType) {
        this.fdNotifyType = fdNotifyType;
    }

    /**
     * @return 已阅意见
     */
    public String getFdReadOpinion() {
        return fdReadOpinion;
    }

    /**
     * @param fdReadOpinion
     *            已阅意见
     */
    public void setFdReadOpinion(String fdReadOpinion) {
        this.fdReadOpinion = fdReadOpinion;
    }

    /**
     * @return 转批意见
     */
    public String getFdDeliverOpinion() {
        return fdDeliverOpinion;
    }

    /**
     * @param fdDeliverOpinion
     *            转批意见
     */

    public void setFdDeliverOpinion(String fdDeliverOpinion) {
        this.fdDeliverOpinion = fdDeliverOpinion;
    }

    /**
     * @return 正文处理
     */

    public String getFdAttAuthFlag() {
        return fdAttAuthFlag;
    }

    /**
     * @param fdAttAuthFlag
     *            正文处理
     */

    public void setFdAttAuthFlag(String fdAttAuthFlag) {
        this.fdAttAuthFlag = fdAttAuthFlag;
    }

    /**
     * Restores the fields that vary per submission, then delegates to the parent. For example,
     * after reset getFdAttAuthFlag() returns "0", the no-handling option in the field's comment.
     * getFdMaintoIds() still returns whatever was set before.
     */
    @Override
    public void reset(ActionMapping mapping,
                                 HttpServletRequest request) {
        this.fdMainId = null;
        this.fdMissiveMaintoIds = null;
        this.fdMissiveMaintoNames = null;
        this.fdMissiveCopytoIds = null;
        this.fdMissiveCopytoNames = null;
        this.fdMissiveReporttoIds = null;
        this.fdMissiveReporttoNames = null;
        this.fdMissiveMaintoGroupIds = null;
        this.fdMissiveMaintoGroupNames = null;
        this.fdMissiveCopytoGroupIds = null;
        this.fdMissiveCopytoGroupNames = null;
        this.fdMissiveReporttoGroupIds = null;
        this.fdMissiveReporttoGroupNames = null;
        // The two opinion flags and the attachment flag default to "0" rather than null. Code
        // reading them after reset therefore gets "0" when nothing else has set them.
        this.fdReadOpinion = "0";
        this.fdDeliverOpinion = "0";
        this.fdAttAuthFlag = "0";
        this.fdNotifyType = null;
        // Called last, so the parent's reset runs only after this form's own fields are already
        // restored.
        super.reset(mapping, request);
    }

    /**
     * Always null: this form names no model class.
     */
    public Class getModelClass() {
        return null;
    }

}
