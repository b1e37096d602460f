/*
 * Holds the defaults for a meeting template: subject, agenda, recurrence type and hold time,
 * notice days, the fdEmcee and fdHost people, place, category, lists of attendees, posts,
 * properties and resources, and minutes settings. getToFormPropertyMap builds one static table,
 * shared by the whole class, that tells the converter how to copy nested objects and lists into
 * the fields of KmMeetingTemplateForm, the class returned by getFormClass. docContent and
 * fdSummaryContent are read and written through readLazyField and writeLazyField. Every other
 * property is a plain field. The workflow template and news publish category lists back the
 * interfaces the class declares.
 */
package com.selnotix.kmss.km.meeting.model;

import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.km.meeting.forms.KmMeetingTemplateForm;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.news.interfaces.ISysNewsPublishCategoryModel;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthTmpModel;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfTemplateModel;

import java.util.ArrayList;
import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * Extending ExtendAuthTmpModel supplies the permission fields and the parent form property map.
 * InterceptFieldEnabled marks the class for cglib field interception.
 */
public class KmMeetingTemplate extends ExtendAuthTmpModel implements IBaseTemplateModel, ISysWfTemplateModel,
        ISysNotifyModel, ISysNewsPublishCategoryModel, InterceptFieldEnabled {

    private static final long serialVersionUID = 5551142626746321866L;
    /**
     * 模板名称
     */
    protected String fdName;

    /**
     * 排序号
     */
    protected Long fdOrder;

    /**
     * 会议主题
     */
    protected String docSubject;

    /**
     * 周期性会议类型
     */
    protected Integer fdPeriodType;

    /**
     * 每周/月开会
     */
    protected String fdHoldTime;

    /**
     * 提前通知天数
     */
    protected Integer fdNotifyDay;

    /**
     * 会议议题
     */
    protected String docContent;

    /**
     * 备注
     */
    protected String fdRemark;

    /**
     * 主持人
     */
    protected SysOrgElement fdEmcee = null;

    /**
     * 召集人
     */
    protected SysOrgElement fdHost = null;

    /**
     * 会议地点
     */
    protected KmMeetingresInfo fdHoldPlace = null;

    /**
     * 会议分类
     */
    protected SysCategoryMain docCategory = null;

    /**
     * 其他参会人员
     */
    protected java.util.List fdOtherReaders = new ArrayList<>();

    /**
     * Has no Javadoc. It starts null like fdIsNeedSummary, so code that unboxes it into a boolean
     * must handle the unset case first.
     */
    protected Boolean fdSummaryType = null;

    /**
     * 是否需要纪要
     */
    protected Boolean fdIsNeedSummary = null;

    /**
     * 纪要录入人
     */
    protected SysOrgElement fdSummaryInputPerson = null;

    /**
     * 纪要内容
     */
    protected String fdSummaryContent = null;

    /**
     * Shared by all instances. It is filled on the first call to getToFormPropertyMap and returned
     * unchanged on later calls.
     */
    private static com.selnotix.kmss.common.convertor.ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public com.selnotix.kmss.common.convertor.ModelToFormPropertyMap getToFormPropertyMap() {
        // Once the map is built it is returned as is, so the entries below are only computed on
        // the first call.
        if (toFormPropertyMap != null) {
            return toFormPropertyMap;
        }
        toFormPropertyMap = new com.selnotix.kmss.common.convertor.ModelToFormPropertyMap();
        // Parent entries go in first. The puts below come later, so they replace any parent entry
        // under the same key.
        toFormPropertyMap.putAll(super.getToFormPropertyMap());
        // 分类
        toFormPropertyMap.put("docCategory.fdId", "docCategoryId");
        toFormPropertyMap.put("docCategory.fdName", "docCategoryName");
        // 纪要录入人
        toFormPropertyMap.put("fdSummaryInputPerson.fdId", "fdSummaryInputPersonId");
        toFormPropertyMap.put("fdSummaryInputPerson.fdName", "fdSummaryInputPersonName");
        // 会议地点
        toFormPropertyMap.put("fdHoldPlace.fdId", "fdHoldPlaceId");
        toFormPropertyMap.put("fdHoldPlace.fdName", "fdHoldPlaceName");
        // 主持人
        toFormPropertyMap.put("fdEmcee.fdId", "fdEmceeId");
        toFormPropertyMap.put("fdEmcee.fdName", "fdEmceeName");
        // 召集人
        toFormPropertyMap.put("fdHost.fdId", "fdHostId");
        toFormPropertyMap.put("fdHost.fdName", "fdHostName");
        // 创建人员
        toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
        toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
        // 参会人员
        toFormPropertyMap.put("fdTmpAttends",
                new com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString("fdTmpAttendIds:fdTmpAttendNames",
                        "fdId:fdName"));
        toFormPropertyMap.put("docProperties",
                new com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString("docPropertyIds:docPropertyNames",
                        "fdId:fdName"));
        // 会议资源
        toFormPropertyMap.put("fdResourceInfos",
                new com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString(
                        "fdResourceInfoIds:fdResourceInfoNames", "fdId:fdName"));
        // 可览岗位
        toFormPropertyMap.put("docPosts",
                new com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString("docPostIds:docPostNames",
                        "fdId:fdName"));
        // 其他与会人员
        toFormPropertyMap.put("fdOtherReaders",
                new com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString("fdOtherReaderIds:fdOtherReaderNames",
                        "fdId:fdName"));
        return toFormPropertyMap;
    }

    public KmMeetingresInfo getFdHoldPlace() {
        return fdHoldPlace;
    }

    public void setFdHoldPlace(KmMeetingresInfo fdHoldPlace) {
        this.fdHoldPlace = fdHoldPlace;
    }

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public Long getFdOrder() {
        return fdOrder;
    }

    public void setFdOrder(Long fdOrder) {
        this.fdOrder = fdOrder;
    }

    public String getDocSubject() {
        return docSubject;
    }

    public void setDocSubject(String docSubject) {
        this.docSubject = docSubject;
    }

    public Integer getFdPeriodType() {
        return fdPeriodType;
    }

    public void setFdPeriodType(Integer fdPeriodType) {
        this.fdPeriodType = fdPeriodType;
    }

    public String getFdHoldTime() {
        return fdHoldTime;
    }

    public void setFdHoldTime(String fdHoldTime) {
        this.fdHoldTime = fdHoldTime;
    }

    public Integer getFdNotifyDay() {
        return fdNotifyDay;
    }

    public void setFdNotifyDay(Integer fdNotifyDay) {
        this.fdNotifyDay = fdNotifyDay;
    }

    public String getDocContent() {
        // The value comes from readLazyField, keyed by the property name, with the field passed in
        // as the current value. Read through this getter rather than the field so the inherited
        // lazy handling is applied.
        return (String) readLazyField("docContent", docContent);
    }

    public void setDocContent(String docContent) {
        // The field is set to whatever writeLazyField returns for the old and new values, not to
        // the argument directly, so the inherited lazy handling sees every change.
        this.docContent = (String) writeLazyField("docContent", this.docContent, docContent);
    }

    public String getFdRemark() {
        return fdRemark;
    }

    public void setFdRemark(String fdRemark) {
        this.fdRemark = fdRemark;
    }

    /**
     * fdOtherEmcee is a plain String kept apart from the fdEmcee organisation element. Nothing in
     * this class links the two.
     */
    public String getFdOtherEmcee() {
        return fdOtherEmcee;
    }

    public void setFdOtherEmcee(String fdOtherEmcee) {
        this.fdOtherEmcee = fdOtherEmcee;
    }

    public String getFdOtherHost() {
        return fdOtherHost;
    }

    public void setFdOtherHost(String fdOtherHost) {
        this.fdOtherHost = fdOtherHost;
    }

    public String getFdOtherAttendPerson() {
        return fdOtherAttendPerson;
    }

    public void setFdOtherAttendPerson(String fdOtherAttendPerson) {
        this.fdOtherAttendPerson = fdOtherAttendPerson;
    }

    public String getFdOtherHoldPlace() {
        return fdOtherHoldPlace;
    }

    public void setFdOtherHoldPlace(String fdOtherHoldPlace) {
        this.fdOtherHoldPlace = fdOtherHoldPlace;
    }

    /**
     * 其他主持人
     */
    protected String fdOtherEmcee;

    /**
     * 其他召集人
     */
    protected String fdOtherHost;

    /**
     * 其他参会人员
     */
    protected String fdOtherAttendPerson;

    /**
     * 其他会议地点
     */
    protected String fdOtherHoldPlace;

    /**
     * 参会人员
     */
    protected java.util.List fdTmpAttends = new ArrayList<>();

    /**
     * 可览岗位
     */
    protected java.util.List docPosts = new ArrayList<>();

    /**
     * Has no Javadoc. It reaches the form through the docProperties map entry as docPropertyIds
     * and docPropertyNames.
     */
    protected java.util.List docProperties = new ArrayList<>();

    /**
     * 会议资源
     */
    protected java.util.List fdResourceInfos = new ArrayList<>();

    /**
     * 获得form类
     *
     * @return 返回model的相应form类
     */
    public Class getFormClass() {
        // Names the form class that the map from getToFormPropertyMap fills.
        return KmMeetingTemplateForm.class;
    }

    public SysCategoryMain getDocCategory() {
        return this.docCategory;
    }

    /**
     * 设置sysCategoryMain对象
     *
     * @param docCategory
     */
    public void setDocCategory(SysCategoryMain docCategory) {
        this.docCategory = docCategory;
    }

    /**
     * The list fields start as empty ArrayLists, so these getters return a non-null list unless a
     * setter was given null. The field's own list is returned, so changing it changes the
     * template.
     */
    public java.util.List getDocPosts() {
        return this.docPosts;
    }

    /**
     * 设置docPosts
     *
     * @param docPosts 要设置的 docPosts
     */
    public void setDocPosts(java.util.List docPosts) {
        // Replaces the list reference outright; the earlier list is not merged into the new one.
        this.docPosts = docPosts;
    }

    public java.util.List getDocProperties() {
        return this.docProperties;
    }

    /**
     * 设置docProperties
     *
     * @param docProperties 要设置的 docProperties
     */
    public void setDocProperties(java.util.List docProperties) {
        this.docProperties = docProperties;
    }

    public SysOrgElement getFdEmcee() {
        return this.fdEmcee;
    }

    /**
     * 设置fdEmcee
     *
     * @param fdEmcee 要设置的 fdEmcee
     */
    public void setFdEmcee(SysOrgElement fdEmcee) {
        this.fdEmcee = fdEmcee;
    }

    public SysOrgElement getFdHost() {
        return this.fdHost;
    }

    /**
     * 设置fdHost
     *
     * @param fdHost 要设置的 fdHost
     */
    public void setFdHost(SysOrgElement fdHost) {
        this.fdHost = fdHost;
    }

    public java.util.List getFdResourceInfos() {
        return this.fdResourceInfos;
    }

    /**
     * 设置fdResourceInfos
     *
     * @param fdResourceInfos 要设置的 fdResourceInfos
     */
    public void setFdResourceInfos(java.util.List fdResourceInfos) {
        this.fdResourceInfos = fdResourceInfos;
    }

    public java.util.List getFdTmpAttends() {
        return this.fdTmpAttends;
    }

    /**
     * 设置fdTmpAttends
     *
     * @param fdTmpAttends 要设置的 fdTmpAttends
     */
    public void setFdTmpAttends(java.util.List fdTmpAttends) {
        this.fdTmpAttends = fdTmpAttends;
    }

    public java.util.List getFdOtherReaders() {
        return this.fdOtherReaders;
    }

    /**
     * 设置fdOtherReaders
     *
     * @param fdOtherReaders 要设置的 fdOtherReaders
     */
    public void setFdOtherReaders(java.util.List fdOtherReaders) {
        this.fdOtherReaders = fdOtherReaders;
    }

    public Boolean getFdSummaryType() {
        return this.fdSummaryType;
    }

    /**
     * 设置fdSummaryType
     *
     * @param fdSummaryType 要设置的 fdSummaryType
     */
    public void setFdSummaryType(Boolean fdSummaryType) {
        this.fdSummaryType = fdSummaryType;
    }

    public Boolean getFdIsNeedSummary() {
        return this.fdIsNeedSummary;
    }

    /**
     * 设置fdIsNeedSummary
     *
     * @param fdIsNeedSummary 要设置的 fdIsNeedSummary
     */
    public void setFdIsNeedSummary(Boolean fdIsNeedSummary) {
        this.fdIsNeedSummary = fdIsNeedSummary;
    }

    public SysOrgElement getFdSummaryInputPerson() {
        return this.fdSummaryInputPerson;
    }

    /**
     * 设置fdSummaryInputPerson
     *
     * @param fdSummaryInputPerson 要设置的 fdSummaryInputPerson
     */
    public void setFdSummaryInputPerson(SysOrgElement fdSummaryInputPerson) {
        this.fdSummaryInputPerson = fdSummaryInputPerson;
    }

    public String getFdSummaryContent() {
        // Same lazy read as getDocContent, under the key fdSummaryContent. The key must match the
        // one used by the setter below.
        return (String) readLazyField("fdSummaryContent", this.fdSummaryContent);
    }

    /**
     * 设置fdSummaryContent
     *
     * @param fdSummaryContent 要设置的 fdSummaryContent
     */
    public void setFdSummaryContent(String fdSummaryContent) {
        this.fdSummaryContent = (String) writeLazyField("fdSummaryContent", this.fdSummaryContent, fdSummaryContent);
    }

    /** 发布范围分类模板 **/
    private List sysNewsPublishCategorys;

    /** 流程模板 **/
    private List sysWfTemplateModels;

    /**
     * sysWfTemplateModels and sysNewsPublishCategorys have no initializer. Unlike the lists above,
     * their getters return null until a setter runs.
     */
    public List getSysWfTemplateModels() {
        return sysWfTemplateModels;
    }

    public void setSysWfTemplateModels(List sysWfTemplateModels) {
        this.sysWfTemplateModels = sysWfTemplateModels;
    }

    public List getSysNewsPublishCategorys() {
        return sysNewsPublishCategorys;
    }

    public void setSysNewsPublishCategorys(List sysNewsPublishCategorys) {
        this.sysNewsPublishCategorys = sysNewsPublishCategorys;
    }
}
