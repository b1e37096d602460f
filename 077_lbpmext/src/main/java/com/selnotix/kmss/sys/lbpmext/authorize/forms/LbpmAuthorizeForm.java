/*
 * Holds the request-bound string state of one process authorization record and prepares it for
 * conversion to the LbpmAuthorize model. reset clears the per-request fields and stamps the
 * current date. getToModelPropertyMap tells the parent form how id strings and nested form lists
 * become model references; the map is built once and kept in a static field shared by every
 * instance. getScopeTempValues reads seven parallel semicolon-separated scope strings and folds
 * them, position by position, into one parameter string per scope entry. The instance owns two
 * nested form lists, the scope entries and the authorization details, and clears both in place on
 * reset.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorize;
import com.selnotix.kmss.sys.lbpmext.businessauth.forms.LbpmExtBusinessAuthDetailForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPost;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Most fields are strings, with ids and names in pairs. Only the id side of a pair gets a
 * converter entry in getToModelPropertyMap; the name side has none here.
 */
public class LbpmAuthorizeForm extends ExtendForm {
    // 授权类型
    private String fdAuthorizeCategory = null;
    // 一般授权/最后审批人授权(日程事务代理)
    private String fdAuthorizeType = null;
    // 授权人-id
    private String fdAuthorizerId = null;
    // 授权人
    private String fdAuthorizerName = null;
    // 当前登陆人是否授权人
    private String canChangeAuthorizerAuth = "false";
    // 被授权人-id
    private String fdAuthorizedPersonId = null;
    // 被授权人
    private String fdAuthorizedPersonName = null;
    // 被授权岗位-id
    private String fdAuthorizedPostId = null;
    // 被授权岗位
    private String fdAuthorizedPostName = null;
    // 启用时间
    private String fdStartTime = null;
    // 到期时间
    private String fdEndTime = null;
    // 到期自动删除
    private String fdExpireDeleted = "false";
    // 到期自动撤回
	private String fdExpireRecover = "false";
    // 创建人-id
    private String fdCreatorId = null;
    // 创建人
    private String fdCreatorName = null;
    // 创建时间
    private String fdCreateTime = null;
    // 流程权限项ID
    private String fdLbpmAuthorizeItemIds = null;
    // 流程权限项名称
    private String fdLbpmAuthorizeItemNames = null;
    // 角色ID
    private String currentUserRoleIds = null;
    // 角色名称
    private String currentUserRoleNames = null;
    // 快速创建范围-流程模板分类-id
    private String fdScopeFormAuthorizeCateIds = "";
    // 快速创建范围-流程模板分类-名称
    private String fdScopeFormAuthorizeCateNames = "";
    // 快速创建范围-流程模板分类-显示名称
    private String fdScopeFormAuthorizeCateShowtexts = "";
    // 快速创建范围-流程表单-名称
    private String fdScopeFormModelNames = "";
    // 快速创建范围-流程表单-模块名称
    private String fdScopeFormModuleNames = "";
    // 快速创建范围-流程模板-id
    private String fdScopeFormTemplateIds = "";
    // 快速创建范围-流程模板-名称
    private String fdScopeFormTemplateNames = "";
    // 快速创建范围
    private List<LbpmAuthorizeScopeForm> lbpmAuthorizeScopeFormList = new AutoArrayList(
            LbpmAuthorizeScopeForm.class);
    /**
     * Has no converter entry and is not otherwise read in this class; reset sets it back to null.
     */
    private String fdAuthContents;
    /**
     * Converter map cached for all instances. It is volatile, so a thread that sees a non-null
     * value also sees the entries put into it before it was assigned.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap;
    
    /**
     * Returns the live list, not a copy, so callers add scope entries straight into this instance.
     * The converter map turns this list into lbpmAuthorizeScopeList.
     */
    public List<LbpmAuthorizeScopeForm> getLbpmAuthorizeScopeFormList() {
        return lbpmAuthorizeScopeFormList;
    }
    /**
     * After a replacement, the next reset clears the list given here, so that list must support
     * clear and must not be null.
     */
    public void setLbpmAuthorizeScopeFormList(
            List<LbpmAuthorizeScopeForm> lbpmAuthorizeScopeFormList){
        this.lbpmAuthorizeScopeFormList = lbpmAuthorizeScopeFormList;
    }

    public String getFdAuthorizeCategory() {
        return fdAuthorizeCategory;
    }

    public void setFdAuthorizeCategory(String fdAuthorizeCategory) {
        this.fdAuthorizeCategory = fdAuthorizeCategory;
    }

    public String getFdAuthorizeType() {
        return fdAuthorizeType;
    }

    public void setFdAuthorizeType(String fdAuthorizeType) {
        this.fdAuthorizeType = fdAuthorizeType;
    }

    public String getFdStartTime() {
        return fdStartTime;
    }

    public void setFdStartTime(String fdStartTime) {
        this.fdStartTime = fdStartTime;
    }

    public String getFdEndTime() {
        return fdEndTime;
    }

    public void setFdEndTime(String fdEndTime) {
        this.fdEndTime = fdEndTime;
    }

    public String getFdExpireDeleted() {
        return fdExpireDeleted;
    }

    public void setFdExpireDeleted(String fdExpireDeleted) {
        // A value that StringUtil.isNull flags is stored as "false", the same default that the
        // field declaration and reset use.
        if (StringUtil.isNull(fdExpireDeleted)) {
            fdExpireDeleted = "false";
        }
        this.fdExpireDeleted = fdExpireDeleted;
    }

    public String getFdCreateTime() {
        return fdCreateTime;
    }

    public void setFdCreateTime(String fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }

    public String getFdAuthContents() {
        return fdAuthContents;
    }

    public void setFdAuthContents(String fdAuthContents) {
        this.fdAuthContents = fdAuthContents;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Fields listed here go back to their defaults. The role ids and names, the seven scope
        // strings and the department constraint fields are not touched and keep their earlier
        // values.
        fdAuthContents = null;
        fdAuthorizeCategory = null;
        fdAuthorizeType = null;
        fdAuthorizerId = null;
        fdAuthorizerName = null;
        fdAuthorizedPersonId = null;
        fdAuthorizedPersonName = null;
        fdAuthorizedPostId = null;
        fdAuthorizedPostName = null;
        fdStartTime = null;
        fdEndTime = null;
        fdExpireDeleted = "false";
        fdExpireRecover = "false";
        fdCreatorId = null;
        fdCreatorName = null;
        fdCreateTime = null;
        fdLbpmAuthorizeItemIds = null;
        fdLbpmAuthorizeItemNames = null;
        canChangeAuthorizerAuth = "false";
        // Cleared in place, so the list object given to a setter or handed out by a getter stays
        // the same instance.
        lbpmAuthorizeScopeFormList.clear();
		fdStoppedFlag = null;
		fdStoppedDate = null;
		fdStoppedPersonName = null;
		// Uses request.getLocale for formatting, so reset needs a non-null request. The value is
		// the time of this reset, formatted as a datetime in the request's locale.
		this.fdCurrentDate = DateUtil.convertDateToString(new Date(), "datetime", request.getLocale());
        fdAuthDetails.clear();
        // The parent reset runs last, after this class's own fields are cleared.
        super.reset(mapping, request);
    }

    @Override
    public Class<?> getModelClass() {
        // Names the model that the converter map entries below write into.
        return LbpmAuthorize.class;
    }

    public String getFdAuthorizerId() {
        return fdAuthorizerId;
    }

    public void setFdAuthorizerId(String fdAuthorizerId) {
        this.fdAuthorizerId = fdAuthorizerId;
    }

    public String getFdAuthorizerName() {
        return fdAuthorizerName;
    }

    public void setFdAuthorizerName(String fdAuthorizerName) {
        this.fdAuthorizerName = fdAuthorizerName;
    }

    public String getFdAuthorizedPersonId() {
        return fdAuthorizedPersonId;
    }

    public void setFdAuthorizedPersonId(String fdAuthorizedPersonId) {
        this.fdAuthorizedPersonId = fdAuthorizedPersonId;
    }

    public String getFdAuthorizedPersonName() {
        return fdAuthorizedPersonName;
    }

    public void setFdAuthorizedPersonName(String fdAuthorizedPersonName) {
        this.fdAuthorizedPersonName = fdAuthorizedPersonName;
    }

    public String getFdAuthorizedPostId() {
        return fdAuthorizedPostId;
    }

    public void setFdAuthorizedPostId(String fdAuthorizedPostId) {
        this.fdAuthorizedPostId = fdAuthorizedPostId;
    }

    public String getFdAuthorizedPostName() {
        return fdAuthorizedPostName;
    }

    public void setFdAuthorizedPostName(String fdAuthorizedPostName) {
        this.fdAuthorizedPostName = fdAuthorizedPostName;
    }

    public String getFdCreatorId() {
        return fdCreatorId;
    }

    public void setFdCreatorId(String fdCreatorId) {
        this.fdCreatorId = fdCreatorId;
    }

    public String getFdCreatorName() {
        return fdCreatorName;
    }

    public void setFdCreatorName(String fdCreatorName) {
        this.fdCreatorName = fdCreatorName;
    }

    public String getFdLbpmAuthorizeItemIds() {
        return fdLbpmAuthorizeItemIds;
    }

    public void setFdLbpmAuthorizeItemIds(String fdLbpmAuthorizeItemIds) {
        this.fdLbpmAuthorizeItemIds = fdLbpmAuthorizeItemIds;
    }

    public String getFdLbpmAuthorizeItemNames() {
        return fdLbpmAuthorizeItemNames;
    }

    public void setFdLbpmAuthorizeItemNames(String fdLbpmAuthorizeItemNames) {
        this.fdLbpmAuthorizeItemNames = fdLbpmAuthorizeItemNames;
    }

    public String getCurrentUserRoleIds() {
        return currentUserRoleIds;
    }

    public void setCurrentUserRoleIds(String currentUserRoleIds) {
        this.currentUserRoleIds = currentUserRoleIds;
    }

    public String getCurrentUserRoleNames() {
        return currentUserRoleNames;
    }

    public void setCurrentUserRoleNames(String currentUserRoleNames) {
        this.currentUserRoleNames = currentUserRoleNames;
    }

    public String getCanChangeAuthorizerAuth() {
        return canChangeAuthorizerAuth;
    }

    public void setCanChangeAuthorizerAuth(String canChangeAuthorizerAuth) {
        this.canChangeAuthorizerAuth = canChangeAuthorizerAuth;
    }

    public String getFdScopeFormAuthorizeCateIds() {
        return fdScopeFormAuthorizeCateIds;
    }

    public void setFdScopeFormAuthorizeCateIds(
            String fdScopeFormAuthorizeCateIds) {
        this.fdScopeFormAuthorizeCateIds = fdScopeFormAuthorizeCateIds;
    }

    public String getFdScopeFormAuthorizeCateNames() {
        return fdScopeFormAuthorizeCateNames;
    }

    public void setFdScopeFormAuthorizeCateNames(
            String fdScopeFormAuthorizeCateNames) {
        this.fdScopeFormAuthorizeCateNames = fdScopeFormAuthorizeCateNames;
    }

    public String getFdScopeFormAuthorizeCateShowtexts() {
        return fdScopeFormAuthorizeCateShowtexts;
    }

    public void setFdScopeFormAuthorizeCateShowtexts(
            String fdScopeFormAuthorizeCateShowtexts) {
        this.fdScopeFormAuthorizeCateShowtexts = fdScopeFormAuthorizeCateShowtexts;
    }

    public String getFdScopeFormModelNames() {
        return fdScopeFormModelNames;
    }

    public void setFdScopeFormModelNames(String fdScopeFormModelNames) {
        this.fdScopeFormModelNames = fdScopeFormModelNames;
    }

    public String getFdScopeFormModuleNames() {
        return fdScopeFormModuleNames;
    }

    public void setFdScopeFormModuleNames(String fdScopeFormModuleNames) {
        this.fdScopeFormModuleNames = fdScopeFormModuleNames;
    }

    public String getFdScopeFormTemplateIds() {
        return fdScopeFormTemplateIds;
    }

    public void setFdScopeFormTemplateIds(String fdScopeFormTemplateIds) {
        this.fdScopeFormTemplateIds = fdScopeFormTemplateIds;
    }

    public String getFdScopeFormTemplateNames() {
        return fdScopeFormTemplateNames;
    }

    public void setFdScopeFormTemplateNames(String fdScopeFormTemplateNames) {
        this.fdScopeFormTemplateNames = fdScopeFormTemplateNames;
    }

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // The check and the build are not synchronized, so two threads may each build a map. Both
        // maps hold the same entries and the last assignment wins; the volatile field makes that
        // map visible in full.
        if (toModelPropertyMap == null) {
            // A local map shadows the static field, so the shared field is set only after every
            // entry is in place.
            FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
            // Parent entries go in first, so any key put below with the same name replaces the
            // parent's converter.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // Each id string becomes a reference of the given org class under the model property
            // named in the converter; for example, fdAuthorizedPersonId becomes fdAuthorizedPerson
            // as a SysOrgElement.
            toModelPropertyMap.put("fdAuthorizedPersonId",
                    new FormConvertor_IDToModel("fdAuthorizedPerson",
                            SysOrgElement.class));
            toModelPropertyMap.put("fdAuthorizedPostId",
                    new FormConvertor_IDToModel("fdAuthorizedPost",
                            SysOrgPost.class));
            toModelPropertyMap.put("fdAuthorizerId",
                    new FormConvertor_IDToModel("fdAuthorizer",
                            SysOrgElement.class));
            toModelPropertyMap.put("fdCreatorId",
                    new FormConvertor_IDToModel("fdCreator",
                            SysOrgElement.class));
            // Multi-valued id fields use a list converter. The item ids become
            // lbpmAuthorizeItemList and, below, the department constraint ids become
            // fdDrafterDeptConstraints, both typed as SysOrgElement.
            toModelPropertyMap.put("fdLbpmAuthorizeItemIds",
                    new FormConvertor_IDsToModelList("lbpmAuthorizeItemList",
                            SysOrgElement.class));
            // Nested form lists are converted into model lists: the scope forms into
            // lbpmAuthorizeScopeList and the detail forms into fdAuthDetails.
            toModelPropertyMap.put("lbpmAuthorizeScopeFormList",
                    new FormConvertor_FormListToModelList(
                            "lbpmAuthorizeScopeList", "lbpmAuthorize"));
            toModelPropertyMap.put("fdDrafterDeptConstraintIds",
                    new FormConvertor_IDsToModelList("fdDrafterDeptConstraints", SysOrgElement.class));
            toModelPropertyMap.put("fdAuthDetails",new FormConvertor_FormListToModelList("fdAuthDetails","fdAuthorize"));
            LbpmAuthorizeForm.toModelPropertyMap = toModelPropertyMap;
        }
        return toModelPropertyMap;
    }

    /**
     * Builds one parameter string per show-text entry and joins the entries with semicolons.
     * Example: show texts "S1;S2", category ids "c1;c2", template ids ";t2" and every other list
     * ";" give "&categoryId=c1&showText=e(S1);&categoryId=c2&templateId=t2&showText=e(S2)", where
     * e(...) is the StringUtil.escape result.
     */
    public String getScopeTempValues() {
        String scopeTempValues = "";
        // Each list is read at every show-text position, so each must split into at least as many
        // parts as the show texts. These lists keep trailing empty parts, so an empty last entry
        // does not shorten them. No field may be null; they start as "" but the setters accept null.
        String[] cateIdsList = fdScopeFormAuthorizeCateIds.split(";", -1);
        String[] cateNamesList = fdScopeFormAuthorizeCateNames.split(";", -1);
        String[] modelNamesList = fdScopeFormModelNames.split(";", -1);
        String[] moduleNamesList = fdScopeFormModuleNames.split(";", -1);
        String[] templateIdsList = fdScopeFormTemplateIds.split(";", -1);
        String[] templateNamesList = fdScopeFormTemplateNames.split(";", -1);
        // Without the -1 limit, trailing empty parts are dropped, so the show texts alone set the
        // entry count. For example, "S1;S2;" gives two entries, while an empty string still gives
        // one.
        String[] showTextsList = fdScopeFormAuthorizeCateShowtexts.split(";");
        // 每个范围项拼成一段参数串
        String[] scopeItems = new String[showTextsList.length];
        for (int i = 0; i < showTextsList.length; i++) {
            scopeItems[i] = "";
            // Parts that StringUtil.isNotNull rejects add no parameter. Only the two names and the
            // show text go through StringUtil.escape; ids, model names and module names are
            // appended as given.
            if (StringUtil.isNotNull(cateIdsList[i])) {
                scopeItems[i] += "&categoryId=" + cateIdsList[i];
            }
            if (StringUtil.isNotNull(cateNamesList[i])) {
                scopeItems[i] += "&categoryName="
                        + StringUtil.escape(cateNamesList[i]);
            }
            if (StringUtil.isNotNull(modelNamesList[i])) {
                scopeItems[i] += "&modelName=" + modelNamesList[i];
            }
            if (StringUtil.isNotNull(moduleNamesList[i])) {
                scopeItems[i] += "&moduleName=" + moduleNamesList[i];
            }
            if (StringUtil.isNotNull(templateIdsList[i])) {
                scopeItems[i] += "&templateId=" + templateIdsList[i];
            }
            if (StringUtil.isNotNull(templateNamesList[i])) {
                scopeItems[i] += "&templateName="
                        + StringUtil.escape(templateNamesList[i]);
            }
            if (StringUtil.isNotNull(showTextsList[i])) {
                scopeItems[i] += "&showText="
                        + StringUtil.escape(showTextsList[i]);
            }
        }
        // 拼接值
        for (int i = 0; i < scopeItems.length; i++) {
            scopeTempValues += scopeItems[i];
            // The separator goes only between entries, so n entries give n-1 semicolons and a
            // single entry gives none.
            if (i != scopeItems.length - 1) {
                scopeTempValues += ";";
            }
        }
        return scopeTempValues;
    }

    /**停止快速设置的审批：是否停止标志*/
    private String fdStoppedFlag;

    /**停止快速设置的审批：停止日期*/
    private String fdStoppedDate;

    /**停止快速设置的审批：实际停止人*/
    private String fdStoppedPersonName;

    /**停止快速设置的审批：当前日期*/
    private String fdCurrentDate;

    /**部门约束内容：所属部门id*/
    private String fdDrafterDeptConstraintIds;

    /**部门约束内容：所属部门names*/
    private String fdDrafterDeptConstraintNames;

    public void setFdStoppedFlag(String fdStoppedFlag) {
        this.fdStoppedFlag = fdStoppedFlag;
    }

    public String getFdStoppedFlag() {
        return fdStoppedFlag;
    }

    public void setFdStoppedDate(String fdStoppedDate) {
        this.fdStoppedDate = fdStoppedDate;
    }

    public String getFdStoppedDate() {
        return fdStoppedDate;
    }

    public void setFdStoppedPersonName(String fdStoppedPersonName) {
        this.fdStoppedPersonName = fdStoppedPersonName;
    }

    public String getFdStoppedPersonName() {
        return fdStoppedPersonName;
    }

    /**
     * Overrides the value that reset stamped; the next reset stamps the current time again.
     */
    public void setFdCurrentDate(String fdCurrentDate) {
        this.fdCurrentDate = fdCurrentDate;
    }

    public String getFdCurrentDate() {
        return fdCurrentDate;
    }

    /**
     * This id string is the key that the converter map turns into fdDrafterDeptConstraints; the
     * names field has no converter entry.
     */
    public void setFdDrafterDeptConstraintIds(String fdDrafterDeptConstraintIds) {
        this.fdDrafterDeptConstraintIds = fdDrafterDeptConstraintIds;
    }

    public String getFdDrafterDeptConstraintIds() {
        return fdDrafterDeptConstraintIds;
    }

    public void setFdDrafterDeptConstraintNames(
            String fdDrafterDeptConstraintNames) {
        this.fdDrafterDeptConstraintNames = fdDrafterDeptConstraintNames;
    }

    public String getFdDrafterDeptConstraintNames() {
        return fdDrafterDeptConstraintNames;
    }

	public String getFdExpireRecover() {
		return fdExpireRecover;
	}

	/**
	 * Stores the value as given, including null, with no defaulting as in setFdExpireDeleted.
	 */
	public void setFdExpireRecover(String fdExpireRecover) {
		this.fdExpireRecover = fdExpireRecover;
	}

    /**
     * 权限范围明细
     * */
    @SuppressWarnings("rawtypes")
    private List fdAuthDetails = new AutoArrayList(LbpmExtBusinessAuthDetailForm.class);
    /**
     * Returns the live detail list, whose AutoArrayList was built for
     * LbpmExtBusinessAuthDetailForm entries. The list is typed raw, so its elements are not
     * checked at compile time, and reset clears it in place.
     */
    @SuppressWarnings("rawtypes")
	public List getFdAuthDetails() {
		return fdAuthDetails;
	}
    @SuppressWarnings("rawtypes")
	public void setFdAuthDetails(List fdAuthDetails) {
		this.fdAuthDetails = fdAuthDetails;
	}
}
