/*
 * Gathers the workflow settings into one flat string map for an XML data request, and returns it
 * as a single-element list. getDataList builds the map in three stages: flags read from a new
 * LbpmSetting, defaults read from a new LbpmSettingDefault, then two business-switch flags from
 * getBusinessSettingInfo. That helper asks LbpmExtBusinessPluginUtil for a plugin extension
 * matching the "imissiveLbpmSwitch" item key. It resolves the extension's "provider" parameter to
 * a Spring bean and reads the two booleans from it. Nothing is cached between calls, so every
 * request re-reads all values.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.lbpmext.businessauth.util.LbpmExtBusinessPluginUtil;
import com.selnotix.kmss.sys.lbpmext.configBusiness.extInterface.IBusinessSwitchConfig;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSetting;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSettingDefault;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements IXMLDataBean, so callers get their result only through getDataList. The class keeps
 * no fields, so each call works only on objects it creates itself.
 */
public class LbpmSettingInfoService implements IXMLDataBean {

    @Override
    public List<Map<String, String>> getDataList(RequestContext requestInfo) throws Exception {
		// Holds the single result node. A list is used only because the IXMLDataBean contract
		// returns a list of maps.
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		// One map collects every setting. Keys are the names callers read, so renaming a key
		// breaks every consumer even when the getter stays the same. HashMap allows null values,
		// so a getter returning null gives a key whose value is null.
		Map<String, String> node = new HashMap<String, String>();
		// 设置信息
        LbpmSetting lbpmSettingInfo=new LbpmSetting();
		// All the following flags come from one LbpmSetting built here. Every key is read from
		// that single instance, so all values in a response share one snapshot.
		node.put("isHiddenPostInNoteConfigurable",lbpmSettingInfo.getIsHiddenPostInNoteConfigurable());
		node.put("isHiddenDayOfPassInfoConfigurable",lbpmSettingInfo.getIsHiddenDayOfPassInfoConfigurable());
		node.put("isHiddenIdentityRepeatOfPassInfo",lbpmSettingInfo.getIsHiddenIdentityRepeatOfPassInfo());
		node.put("showSendNodeInfo",lbpmSettingInfo.getShowSendNodeInfo());
		//函件关联属性开始
		node.put("isMultiCommunicateConfigurable",lbpmSettingInfo.getIsMultiCommunicateConfigurable());
		node.put("isHiddenCommunicateNoteConfigurable",lbpmSettingInfo.getIsHiddenCommunicateNoteConfigurable());
		// The key is written exactly as callers expect it, and must not be aligned with other
		// keys' spelling without changing those callers.
		node.put("isHiddeTurnToDoNoteConfigurable",lbpmSettingInfo.getIsHiddeTurnToDoNoteConfigurable());
		node.put("isCommunicateWithCreatorDefault",lbpmSettingInfo.getIsCommunicateWithCreatorDefault());
		//函件关联属性结束
		//会签和委托设置开始
		node.put("isMultiAssignEnabled",lbpmSettingInfo.getIsMultiAssignEnabled());
		//会签和委托设置结束
		//提醒方式开始
        node.put("isNotifyLevelOptional",lbpmSettingInfo.getIsNotifyLevelOptional());
        //提醒方式结束
        //审批意见
        node.put("forceKeepAuditNote",lbpmSettingInfo.getForceKeepAuditNote());
        // This pair works together. forceKeepAuditNote and isKeepAuditNoteOptional are written
        // side by side, and each is passed through as-is with no cross-check here.
        node.put("isKeepAuditNoteOptional",lbpmSettingInfo.getIsKeepAuditNoteOptional());
        //审批意见结束
		//手写签章开始
        node.put("isPrintShowAuditPoint",lbpmSettingInfo.getIsPrintShowAuditPoint());
		// Handwritten-signature flags sit next to the print-audit flag and are copied straight
		// across. Any defaulting happens inside LbpmSetting, not in this method.
		node.put("isHandSignatureEnabled",lbpmSettingInfo.getIsHandSignatureEnabled());
		//手写签章结束
		//处理人为空配置开始
		node.put("isHanderUnvaluableSkip",lbpmSettingInfo.getIsHanderUnvaluableSkipEnabled());
		//处理人为空配置结束
		//显示驳回按钮开始
        node.put("isShowRefuseOptonal",lbpmSettingInfo.getIsShowRefuseOptional());
        //显示驳回按钮结束
        //调整意见和可修改范围
        node.put("isModifyAuditNote",lbpmSettingInfo.getIsModifyAuditNote());
        // These two keys belong to the audit-note modification group. isModifyAuditNote is the
        // switch; these name who may modify, and no dependency between them is enforced here.
        node.put("isCreatorModify",lbpmSettingInfo.getIsCreatorModify());
        node.put("isPrivilegerModify",lbpmSettingInfo.getIsPrivilegerModify());
        //调整意见和可修改范围结束
		//是否提醒当前处理人
        node.put("isNotifyCurrentHandler",lbpmSettingInfo.getIsNotifyCurrentHandler());
        //是否提醒当前处理人结束
		//是否在流程侧栏显示流向使用说明
        node.put("isShowFlowDescription",lbpmSettingInfo.getIsShowFlowDescription());
        //是否在流程侧栏显示流向使用说明结束
        //是否前序设置流程提醒
        node.put("isShowNotifyType",lbpmSettingInfo.getIsShowNotifyType());
        //是否前序设置流程提醒结束
        //前序是否在草稿节点显示之前节点各固定操作的意见内容
		node.put("isShowHistoryHandlers",lbpmSettingInfo.getIsShowHistoryHandlers());
		// The three history/current/draft display flags are independent entries. The page reading
		// them decides how they combine.
		node.put("isShowCurrentHandlers",lbpmSettingInfo.getIsShowCurrentHandlers());
		node.put("isDraftNodeDisplayOpinion",lbpmSettingInfo.getIsDraftNodeDisplayOpinion());
		//前序是否在草稿节点显示提交人审批信息结束
		//是否前序具有不同的节点处理页面
        node.put("isShowProcessImissiveStyle",lbpmSettingInfo.getIsShowProcessImissiveStyle());
        //是否前序具有不同的节点处理页面结束
        //新开页面起草人撤回页面
        node.put("isNewPageAndDraftsManRecallPage",lbpmSettingInfo.getIsNewPageAndDraftsManRecallPage());
        //新开页面起草人撤回页面结束
        //新开页面驳回页面
        node.put("isRejectPage",lbpmSettingInfo.getIsRejectPage());
        //新开页面驳回页面结束
        //是否显示起草人状态设置开始
        node.put("isShowDraftsmanStatus",lbpmSettingInfo.getIsShowDraftsmanStatus());
        //是否显示起草人状态设置结束

        //是否有弹窗。所有的审批，起草人退回，都结束后，是否提醒提交人，文档已完成，弹窗之前设置过。
        node.put("isPopupWindowRemindSubmitter",lbpmSettingInfo.getIsPopupWindowRemindSubmitter());
        //是否有弹窗。所有的审批，起草人退回，都结束后，是否提醒提交人，文档已完成，弹窗之前设置过。结束
        //流程是否隐藏节点识别号
        node.put("isHideNodeIdentifier",lbpmSettingInfo.getIsHideNodeIdentifier());
        //流程是否隐藏节点识别号 类型
        node.put("hideNodeIdentifierType",lbpmSettingInfo.getHideNodeIdentifierType());
        //流程是否隐藏节点识别号结束
        //前序是否显示移动节点
        node.put("isRemoveNodeIdentifier",lbpmSettingInfo.getIsRemoveNodeIdentifier());
        //前序是否显示移动节点结束
        //是否不在流程图下方显示流程处理项
        node.put("isHideOperationsRow",lbpmSettingInfo.getIsHideOperationsRow());
        //是否不在流程图下方显示流程处理项 结束
        //是否把当前审批时间显示在流程图节点框子里
        node.put("isShowApprovalTime",lbpmSettingInfo.getIsShowApprovalTime());
        //是否把当前审批时间显示在流程图节点框子里结束
        //是否显示节点时限操作
        node.put("isShowLimitTimeOperation",lbpmSettingInfo.getIsShowLimitTimeOperation());
        //是否显示节点时限操作结束
        // 是否在意见页签显示意见信息
        node.put("lbpmPostscript",lbpmSettingInfo.getLbpmPostscript());
        //是否在意见页签显示意见信息结束
        //审批不通过，退回选择节点，是否可选择分支的所有节点
        node.put("isRefuseSelectPeople",lbpmSettingInfo.getIsRefuseSelectPeople());
        //审批不通过，退回选择节点，是否可选择分支的所有节点结束
        //无纸化打印带出处理意见
        node.put("printLbpmPostscript",lbpmSettingInfo.getPrintLbpmPostscript());
		//无纸化打印带出处理意见 结束
		/**
		 * 是否私有意见
		 */
		node.put("isPrivateOpinion", lbpmSettingInfo.getIsPrivateOpinion());
		/**
		 * 是否启用业务权限-是否存在终极配置
		 */
		node.put("businessauth", lbpmSettingInfo.getBusinessauth());
		/**
		 * 是否启用业务个性化授权
		 */
		node.put("personBusinessauth", lbpmSettingInfo.getPersonBusinessauth());
        /**
         * 是否启用高级授权
         */
        node.put("advanceApprovalAuth", lbpmSettingInfo.getAdvanceApprovalAuth());
        /**
         * 是否通知历史审批人
         */
        node.put("isSendHistoryHandlerNotify", lbpmSettingInfo.getIsSendHistoryHandlerNotify());

        /**
         * 是否启用提醒方式点更多加急/重要设置
         */
        node.put("isChangeNotifyType", lbpmSettingInfo.getIsChangeNotifyType());


		// The second stage reads defaults from a new LbpmSettingDefault. Its keys share the same
		// map as the LbpmSetting keys, so a repeated name would silently overwrite the earlier
		// value.
		LbpmSettingDefault defaultInfo=new LbpmSettingDefault();
		//默认设置开始
		node.put("defaultNotifyType",defaultInfo.getDefaultNotifyType());
		node.put("defaultFlowPopedom",defaultInfo.getDefaultFlowPopedom());
		// The key name differs from the getter name. Callers look up "assignPassSkipDefault" but
		// receive the value of getAssignPassSkipIds.
		node.put("assignPassSkipDefault",defaultInfo.getAssignPassSkipIds());
        //默认设置结束
		//沟通默认  开始
        node.put("isRefuseToPrevNodeDefault",defaultInfo.getIsRefuseToPrevNodeDefault());
        // Communicate defaults sit next to the reject-to-previous-node default. Both are plain
        // strings copied without interpretation.
        node.put("isMultiCommunicateDefault",defaultInfo.getIsMultiCommunicateDefault());

		//沟通默认  结束
		//会签默认开始
		node.put("isMultiAssignDefault",defaultInfo.getIsMultiAssignDefault());
		//会签默认结束
		//沟通与审批默认开始
        node.put("isMultiCommunicateEnabledDefault",defaultInfo.getIsMultiCommunicateEnabledDefault());
        node.put("isHiddenCommunicateNoteEnabledDefault",defaultInfo.getIsHiddenCommunicateNoteEnabledDefault());
		//沟通与审批默认结束
		//委托、沟通、加签、转办默认可选范围开始
        node.put("handlerCommissionDefaultScope",defaultInfo.getHandlerCommissionDefaultScope());

        // Commission, communicate, addition-sign and assign each carry their own default scope
        // key. None of them inherits from another.
        node.put("handlerCommunicateDefaultScope",defaultInfo.getHandlerCommunicateDefaultScope());

        node.put("handlerAdditionSignDefaultScope",defaultInfo.getHandlerAdditionSignDefaultScope());

        node.put("handlerAssignDefaultScope",defaultInfo.getHandlerAssignDefaultScope());
		//委托、沟通、加签、转办默认可选范围结束
		//审批附件默认开始
        node.put("isCanAddAuditNoteAtt",defaultInfo.getIsCanAddAuditNoteAtt());
		//审批附件默认结束
		//免密按钮默认开始
        node.put("isCanFingerPrintReview",defaultInfo.getIsCanFingerPrintReview());
        //免密按钮默认结束
        //启用提醒功能开始 begin
        node.put("dayOfNotify",defaultInfo.getDayOfNotify());
        // The notify timing fields are copied as separate strings. No range check or unit
        // conversion is done here, so callers must combine the day, hour and minute parts
        // themselves.
        node.put("hourOfNotify",defaultInfo.getHourOfNotify());
        node.put("minuteOfNotify",defaultInfo.getMinuteOfNotify());
        node.put("repeatDayOfNotify",defaultInfo.getRepeatDayOfNotify());
        node.put("repeatTimesDayOfNotify",defaultInfo.getRepeatTimesDayOfNotify());
        node.put("intervalDayOfNotify",defaultInfo.getIntervalDayOfNotify());
        node.put("intervalHourOfNotify",defaultInfo.getIntervalHourOfNotify());
        node.put("intervalMinuteOfNotify",defaultInfo.getIntervalMinuteOfNotify());
        //启用提醒功能开始 end
        //是否提醒草稿箱中的文档默认开始 begin
        node.put("tranNotifyDraft",defaultInfo.getTranNotifyDraft());
        // Draft-box reminder time is split into hour and minute keys that pair with the
        // tranNotifyDraft switch above.
        node.put("hourOfTranNotifyDraft",defaultInfo.getHourOfTranNotifyDraft());
        node.put("minuteOfTranNotifyDraft",defaultInfo.getMinuteOfTranNotifyDraft());
        //是否提醒草稿箱中的文档默认开始 end
        //是否提醒私有夹中的文档（待阅）默认开始 begin
        node.put("tranNotifyPrivate",defaultInfo.getTranNotifyPrivate());
        node.put("hourOfTranNotifyPrivate",defaultInfo.getHourOfTranNotifyPrivate());
        node.put("minuteOfTranNotifyPrivate",defaultInfo.getMinuteOfTranNotifyPrivate());
        //是否提醒私有夹中的文档（待阅）默认开始 end
        //是否提醒阅读人没录入意见默认开始 begin
        node.put("rejectNotifyDraft",defaultInfo.getRejectNotifyDraft());
        // The same switch-plus-hour-and-minute pattern repeats for the reject reminder, and for
        // the drafter and privileger reminders below.
        node.put("hourOfRejectNotifyDraft",defaultInfo.getHourOfRejectNotifyDraft());
        node.put("minuteOfRejectNotifyDraft",defaultInfo.getMinuteOfRejectNotifyDraft());
        //是否提醒阅读人没录入意见默认开始 end
        //是否提醒流程督办人默认开始 begin
        node.put("dayOfNotifyDrafter",defaultInfo.getDayOfNotifyDrafter());
        node.put("hourOfNotifyDrafter",defaultInfo.getHourOfNotifyDrafter());
        node.put("minuteOfNotifyDrafter",defaultInfo.getMinuteOfNotifyDrafter());
        node.put("dayOfNotifyPrivileger",defaultInfo.getDayOfNotifyPrivileger());
        node.put("hourOfNotifyPrivileger",defaultInfo.getHourOfNotifyPrivileger());
        node.put("minuteOfNotifyPrivileger",defaultInfo.getMinuteOfNotifyPrivileger());
        //是否提醒流程督办人默认结束 end
        // 归档时，是否通知文档创建者、阅读者、历史处理人
        node.put("notifyOnFinish",defaultInfo.getNotifyOnFinish());
        // 归档时，是否提醒私有夹/草稿箱中的文档阅读者
        node.put("notifyDraftOnFinish", defaultInfo.getNotifyDraftOnFinish());
        //模块使用范围
        node.put("moduleScopeIds",defaultInfo.getModuleScopeIds());
        // Module scope comes as separate id and name strings. Keeping the two in step is left to
        // LbpmSettingDefault.
        node.put("moduleScopeNames",defaultInfo.getModuleScopeNames());
        //审批模式
        node.put("approveModel",defaultInfo.getApproveModel());
        node.put("lbpmAuthorizeModuleScopeIds",defaultInfo.getLbpmAuthorizeModuleScopeIds());
        node.put("lbpmAuthorizeModuleScopeNames",defaultInfo.getLbpmAuthorizeModuleScopeNames());
        // The key carries an "is" prefix that the getter getEditMainDocument lacks, so callers
        // must use the key, not the getter name.
        node.put("isEditMainDocument",defaultInfo.getEditMainDocument());
        node.put("needMobileHandWrittenSignatureReviewNode",defaultInfo.getNeedMobileHandWrittenSignatureReviewNode());
        node.put("needMobileHandWrittenSignatureSignNode",defaultInfo.getNeedMobileHandWrittenSignatureSignNode());
        //移动端冻结自由流时间
        node.put("freezeFreeFlowTime",defaultInfo.getFreezeFreeFlowTime());

        // Third stage: a one-entry attribute map names the extension item to look up. The same map
        // is passed on unchanged to the plugin utility.
        Map<String, String> attrMap = new HashMap<String, String>();
        attrMap.put("extItemKey", "imissiveLbpmSwitch");
        Map<String, String> businessInfoMap = this.getBusinessSettingInfo(attrMap);
        // When no matching extension exists, the helper returns an empty map. Both business keys
        // are then left out of the node entirely instead of being set to null. Callers must treat
        // a missing key as its own case.
        if (!businessInfoMap.isEmpty()) {
            node.put("isBusinessAuthEnabled", businessInfoMap.get("isBusinessAuthEnabled"));
            node.put("isOpinionTypeEnabled", businessInfoMap.get("isOpinionTypeEnabled"));
        }

        // Only after every stage finishes is the node added, so a failure anywhere above returns
        // no partial data.
        rtnList.add(node);
        return rtnList;
    }


    /**
     * Turns one extension item key into a map with at most two entries, "isBusinessAuthEnabled"
     * and "isOpinionTypeEnabled". It returns either both entries or none.
     */
    private Map<String, String> getBusinessSettingInfo(Map<String, String> attrMap) throws Exception {
        Map<String, String> businessInfoMap = new HashMap<>();
        String extItemKey = attrMap.get("extItemKey");
        // The lookup is driven by the whole attribute map, not just the key read above. A null
        // extension skips the provider lookup entirely.
        IExtension extension = LbpmExtBusinessPluginUtil.getBusinessSettingInfoPlugin(attrMap);
        if (extension != null) {
            // The extension's "provider" parameter holds a Spring bean name. That bean must
            // implement IBusinessSwitchConfig, or the cast below throws ClassCastException.
            String providerBeanName = Plugin.getParamValueString(extension, "provider");
            IBusinessSwitchConfig businessSwitchConfig = (IBusinessSwitchConfig) SpringBeanUtil.getBean(providerBeanName);

            // Both switches are read as boxed Booleans from the provider bean on every call, so a
            // change in the provider shows up on the next request.
            Boolean isBusinessAuthEnabled = businessSwitchConfig.isBusinessAuthEnabled();
            Boolean isOpinionTypeEnabled = businessSwitchConfig.isOpinionTypeEnabled();
            // Boolean.toString yields the text "true" or "false", which is the form stored in the
            // string-valued node.
            businessInfoMap.put("isBusinessAuthEnabled", isBusinessAuthEnabled.toString());
            businessInfoMap.put("isOpinionTypeEnabled", isOpinionTypeEnabled.toString());
        }

        // Returns the map, which is empty when no extension matched, so the caller can use isEmpty
        // to tell "no provider" from "provider present".
        return businessInfoMap;
    }
}
