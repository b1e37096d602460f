/*
 * Exposes the workflow service's feature switches as typed getter/setter pairs over the key/value
 * store inherited from BaseAppConfig. Each getter reads one key through getValue and replaces a
 * missing or unexpected value with a fixed default, so callers always get a usable string. Most
 * getters accept only the exact strings "true" and "false"; a few use a StringUtil.isNull fallback
 * instead and pass any other value through unchanged. Setters write straight to the store with no
 * checks, so cleaning up values happens only when they are read. getJSPUrl and getModelDesc give
 * the edit page path and the display title for this group of settings.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

/**
 * Every getter/setter pair repeats the same key literal in both methods, so renaming a key in only
 * one of them splits reads from writes. An old value stored under the previous key would then no
 * longer be seen.
 */
public class LbpmSetting extends BaseAppConfig {

	/**
	 * The body is empty, so any setup comes from the implicit BaseAppConfig constructor; callers
	 * must still handle the checked Exception this constructor declares.
	 */
	public LbpmSetting() throws Exception {
	}

	/**
	 * Strict two-value pattern used by most getters: "true".equals and "false".equals are
	 * null-safe and case-sensitive. For example, null becomes "false", "TRUE" becomes "false", and
	 * "true" is returned as is. The result is therefore only ever "true" or "false".
	 */
	public String getIsHiddenPostInNoteConfigurable() {
		String result = getValue("isHiddenPostInNoteConfigurable");
		if (!"true".equals(result) && !"false".equals(result)) {
			result = "false";
		}
		return result;
	}

	/**
	 * The value is stored as given, so something like "yes" is saved. The getter above then masks
	 * it as "false" on read rather than rejecting it here.
	 */
	public void setIsHiddenPostInNoteConfigurable(String value) {
		setValue("isHiddenPostInNoteConfigurable", value);
	}

	public String getIsHiddenDayOfPassInfoConfigurable() {
		String result = getValue("isHiddenDayOfPassInfoConfigurable");
		if (!"true".equals(result) && !"false".equals(result)) {
			result = "false";
		}
		return result;
	}

	public void setIsHiddenDayOfPassInfoConfigurable(String value) {
		setValue("isHiddenDayOfPassInfoConfigurable", value);
	}

	public String getShowSendNodeInfo() {
		String result = getValue("showSendNodeInfo");
		if (!"true".equals(result) && !"false".equals(result)) {
			result = "false";
		}
		return result;
	}

	public void setShowSendNodeInfo(String value) {
		setValue("showSendNodeInfo", value);
	}

	public void setIsDraftNodeDisplayOpinion(String value) {
		setValue("isDraftNodeDisplayOpinion", value);
	}

	public String getIsDraftNodeDisplayOpinion() {
		String result = getValue("isDraftNodeDisplayOpinion");
		if (!"true".equals(result) && !"false".equals(result)) {
			result = "false";
		}
		return result;
	}

	/**
	 * super.getValue and getValue resolve to the same inherited method because this class does not
	 * override getValue. Unlike the getters above, the fallback here is "true", so an unset key
	 * behaves as switched on.
	 */
	public String getIsNewPageAndDraftsManRecallPage() {
		String result = super.getValue("isNewPageAndDraftsManRecallPage");
		if (!"true".equals(result) && !"false".equals(result)) {
			result = "true";
		}
		return result;
	}

	public void setIsNewPageAndDraftsManRecallPage(String value) {
		setValue("isNewPageAndDraftsManRecallPage", value);
	}

	public String getIsRejectPage() {
		String result = super.getValue("isRejectPage");
		if (!"true".equals(result) && !"false".equals(result)) {
			result = "true";
		}
		return result;
	}

	public void setIsRejectPage(String value) {
		setValue("isRejectPage", value);
	}

	/**
	 * Default-on switch: when the key has never been saved, for example null, this returns "true".
	 */
	public String getIsMultiCommunicateConfigurable() {
		String result = getValue("isMultiCommunicateConfigurable");
		if (!"true".equals(result) && !"false".equals(result)) {
			result = "true";
		}
		return result;
	}

	public void setIsMultiCommunicateConfigurable(String value) {
		setValue("isMultiCommunicateConfigurable", value);
	}

	public String getIsHiddenCommunicateNoteConfigurable() {
		String result = getValue("isHiddenCommunicateNoteConfigurable");
		if (!"true".equals(result) && !"false".equals(result)) {
			result = "true";
		}
		return result;
	}

	public void setIsHiddenCommunicateNoteConfigurable(String value) {
		setValue("isHiddenCommunicateNoteConfigurable", value);
	}

	public String getIsHiddeTurnToDoNoteConfigurable() {
		String result = getValue("isHiddeTurnToDoNoteConfigurable");
		if (!"true".equals(result) && !"false".equals(result)) {
			result = "true";
		}
		return result;
	}

	public void setIsHiddeTurnToDoNoteConfigurable(String value) {
		setValue("isHiddeTurnToDoNoteConfigurable", value);
	}

	public String getIsKeepCommunicateNote() {
		String result = getValue("isKeepCommunicateNote");
		if (!"true".equals(result) && !"false".equals(result)) {
			result = "true";
		}
		return result;
	}

	public void setIsKeepCommunicateNote(String value) {
		setValue("isKeepCommunicateNote", value);
	}

	public String getIsCommunicateWithCreatorDefault() {
		String result = getValue("isCommunicateWithCreatorDefault");
		if (!"true".equals(result) && !"false".equals(result)) {
			result = "true";
		}
		return result;
	}

	public void setIsCommunicateWithCreatorDefault(String value) {
		setValue("isCommunicateWithCreatorDefault", value);
	}

	/**
	 * Default-off switch: anything other than the exact strings "true" or "false" reads back as
	 * "false".
	 */
	public String getIsMultiAssignEnabled() {
		String result = getValue("isMultiAssignEnabled");
		if (!"true".equals(result) && !"false".equals(result)) {
			result = "false";
		}
		return result;
	}

	public void setIsMultiAssignEnabled(String value) {
		setValue("isMultiAssignEnabled", value);
	}

	public String getIsNotifyLevelOptional() {
		String result = getValue("isNotifyLevelOptional");
		if (!"true".equals(result) && !"false".equals(result)) {
			result = "true";
		}
		return result;
	}

	public void setIsNotifyLevelOptional(String value) {
		setValue("isNotifyLevelOptional", value);
	}

	/**
	 * forceKeepAuditNote and isKeepAuditNoteOptional are separate keys that both default to
	 * "false". Nothing here stops both from being "true" at the same time.
	 */
	public String getForceKeepAuditNote() {
		String result = getValue("forceKeepAuditNote");
		if (!"true".equals(result) && !"false".equals(result)) {
			result = "false";
		}
		return result;
	}

	public void setForceKeepAuditNote(String value) {
		setValue("forceKeepAuditNote", value);
	}

	public String getIsKeepAuditNoteOptional() {
		String result = getValue("isKeepAuditNoteOptional");
		if (!"true".equals(result) && !"false".equals(result)) {
			result = "false";
		}
		return result;
	}

	public void setIsKeepAuditNoteOptional(String value) {
		setValue("isKeepAuditNoteOptional", value);
	}

	public String getIsPrintShowAuditPoint() {
		String result = getValue("isPrintShowAuditPoint");
		if (!"true".equals(result) && !"false".equals(result)) {
			result = "false";
		}
		return result;
	}

	public void setIsPrintShowAuditPoint(String value) {
		setValue("isPrintShowAuditPoint", value);
	}

	public String getIsHandSignatureEnabled() {
		String result = getValue("isHandSignatureEnabled");
		if (!"true".equals(result) && !"false".equals(result)) {
			result = "false";
		}
		return result;
	}

	public void setIsHandSignatureEnabled(String value) {
		setValue("isHandSignatureEnabled", value);
	}

	/**
	 * The fallback is StringUtil.isNull rather than the two-value check, so any value that isNull
	 * does not flag is returned unchanged. For example, "abc" comes back as "abc". Only a value
	 * flagged by isNull is replaced with the default "jg".
	 */
	public String getHandSignatureType() {
		String handSignatureType = super.getValue("handSignatureType");
		if(StringUtil.isNull(handSignatureType)){
			handSignatureType = "jg";
		}
		return handSignatureType;
	}

	public void setHandSignatureType(String value) {
		setValue("handSignatureType", value);
	}

	/**
	 * The stored key is "isHanderUnvaluableSkip", which differs from the method name, so any code
	 * writing this setting must use that exact key.
	 */
	public String getIsHanderUnvaluableSkipEnabled() {
		String result = getValue("isHanderUnvaluableSkip");
		if (!"true".equals(result) && !"false".equals(result)) {
			result = "false";
		}
		return result;
	}
	/**
	 * Default-on: an unset or malformed value reads as "true".
	 */
	public String getIsShowLimitTimeOperation() {
		String result = super.getValue("isShowLimitTimeOperation");
		if (!"true".equals(result) && !"false".equals(result)) {
			result = "true";
		}
		return result;
	}

	public void setIsShowLimitTimeOperation(String value) {
		setValue("isShowLimitTimeOperation", value);
	}
	
    public String getIsShowHistoryDeptAndPost() {
        String result = getValue("isShowHistoryDeptAndPost");
        if (!"true".equals(result) && !"false".equals(result)) {
            result = "false";
        }
        return result;
    }

    public void setIsShowHistoryDeptAndPost(String value) {
        setValue("isShowHistoryDeptAndPost", value);
    }
	
	/**
	 * Path of the page used to edit these settings, returned as a fixed string.
	 */
	@Override
    public String getJSPUrl() {
		return "/sys/lbpmservice/support/lbpm_setting/lbpmFunctionSwitch_edit.jsp";
	}

	/**
	 * Default-on: a missing key reads as "true".
	 */
	public String getIsNotifyCurrentHandler() {
		String result = getValue("isNotifyCurrentHandler");
		if (!"true".equals(result) && !"false".equals(result)) {
			result = "true";
		}
		return result;
	}

	public void setIsNotifyCurrentHandler(String value) {
		setValue("isNotifyCurrentHandler", value);
	}
	
	public String getIsShowRefuseOptional() {
		String result = getValue("isShowRefuseOptional");
		if (!"true".equals(result) && !"false".equals(result)) {
			result = "true";
		}
		return result;
	}

	public void setIsShowRefuseOptional(String value) {
		setValue("isShowRefuseOptional", value);
	}
	
	public String getIsModifyAuditNote() {
		String result = getValue("isModifyAuditNote");
		if (!"true".equals(result) && !"false".equals(result)) {
			result = "false";
		}
		return result;
	}

	public void setIsModifyAuditNote(String value) {
		setValue("isModifyAuditNote", value);
	}
	
	/**
	 * The creator and privileged-user modify switches have opposite defaults: this one falls back
	 * to "true", while getIsPrivilegerModify below falls back to "false".
	 */
	public String getIsCreatorModify() {
        String result = super.getValue("isCreatorModify");
        if (!"true".equals(result) && !"false".equals(result)) {
            result = "true";
        }
        return result;
    }

    public void setIsCreatorModify(String value) {
        setValue("isCreatorModify", value);
    }
    
    /**
     * Default-off: with nothing stored, only the creator switch above reads as enabled.
     */
    public String getIsPrivilegerModify() {
        String result = super.getValue("isPrivilegerModify");
        if (!"true".equals(result) && !"false".equals(result)) {
            result = "false";
        }
        return result;
    }

    public void setIsPrivilegerModify(String value) {
        setValue("isPrivilegerModify", value);
    }
    
    /**
     * Default-on: a missing key yields "true".
     */
    public String getIsCanModifyAfterEnd() {
        String result = super.getValue("isCanModifyAfterEnd");
        if (!"true".equals(result) && !"false".equals(result)) {
            result = "true";
        }
        return result;
    }

    public void setIsCanModifyAfterEnd(String value) {
        setValue("isCanModifyAfterEnd", value);
    }
    
    public String getIsShowFlowDescription() {
        String result = super.getValue("isShowFlowDescription");
        if (!"true".equals(result) && !"false".equals(result)) {
            result = "true";
        }
        return result;
    }

    public void setIsShowFlowDescription(String value) {
        setValue("isShowFlowDescription", value);
    }
    
    public String getIsShowNotifyType() {
        String result = super.getValue("isShowNotifyType");
        if (!"true".equals(result) && !"false".equals(result)) {
            result = "true";
        }
        return result;
    }

    public void setIsShowNotifyType(String value) {
        setValue("isShowNotifyType", value);
    }
    
    public String getIsShowHistoryHandlers() {
        String result = super.getValue("isShowHistoryHandlers");
        if (!"true".equals(result) && !"false".equals(result)) {
            result = "true";
        }
        return result;
    }

    public void setIsShowHistoryHandlers(String value) {
        setValue("isShowHistoryHandlers", value);
    }
    
    public String getIsShowCurrentHandlers() {
        String result = super.getValue("isShowCurrentHandlers");
        if (!"true".equals(result) && !"false".equals(result)) {
            result = "true";
        }
        return result;
    }

    public void setIsShowCurrentHandlers(String value) {
        setValue("isShowCurrentHandlers", value);
    }
    
	/**
	 * Default-off, using the same strict two-value check as the other boolean getters.
	 */
	public String getIsHiddenIdentityRepeatOfPassInfo() {
		String result = getValue("isHiddenIdentityRepeatOfPassInfo");
		if (!"true".equals(result) && !"false".equals(result)) {
			result = "false";
		}
		return result;
	}
	
	public void setIsHiddenIdentityRepeatOfPassInfo(String value) {
		setValue("isHiddenIdentityRepeatOfPassInfo", value);
	}
	
	 /**
	  * Default-off: any value other than the exact "true" or "false" reads as "false".
	  */
	 public String getIsPrivateOpinion() {
	        String result = getValue("isPrivateOpinion");
	        if (!"true".equals(result) && !"false".equals(result)) {
	            result = "false";
	        }
	        return result;
	    }
	    
	    public void setIsPrivateOpinion(String value) {
	        setValue("isPrivateOpinion", value);
	    }
	    
	    public String getIsProcessRestart() {
	        String result = getValue("isProcessRestart");
	        if (!"true".equals(result) && !"false".equals(result)) {
	            result = "false";
	        }
	        return result;
	    }
	    
	    public void setIsProcessRestart(String value) {
	        setValue("isProcessRestart", value);
	    }
	    
	    public String getIsErrorRestart() {
	        String result = getValue("isErrorRestart");
	        if (!"true".equals(result) && !"false".equals(result)) {
	            result = "false";
	        }
	        return result;
	    }
	    
	    public void setIsErrorRestart(String value) {
	        setValue("isErrorRestart", value);
	    }
	    /**
	     * businessauth and personBusinessauth below are independent keys, each defaulting to
	     * "false". Reading one never consults the other.
	     */
	    public String getBusinessauth() {
	        String result = getValue("businessauth");
	        if (!"true".equals(result) && !"false".equals(result)) {
	            result = "false";
	        }
	        return result;
	    }
	    
	    public void setBusinessauth(String value) {
	        setValue("businessauth", value);
	    }
	    public String getPersonBusinessauth() {
	        String result = getValue("personBusinessauth");
	        if (!"true".equals(result) && !"false".equals(result)) {
	            result = "false";
	        }
	        return result;
	    }
	    
	    public void setPersonBusinessauth(String value) {
	        setValue("personBusinessauth", value);
	    }
	    public String getAdvanceApprovalAuth() {
	      String result = getValue("advanceApprovalAuth");
	      if (!"true".equals(result) && !"false".equals(result)) {
	          result = "false";
	      }
	      return result;
	  }
	  
	  public void setAdvanceApprovalAuth(String value) {
	      setValue("advanceApprovalAuth", value);
	  }
	  
	  /**
	   * Default-on: a missing key yields "true".
	   */
	  public String getIsCanDrafterAbandon() {
        String result = getValue("isCanDrafterAbandon");
        if (!"true".equals(result) && !"false".equals(result)) {
            result = "true";
        }
        return result;
    }
    
    public void setIsCanDrafterAbandon(String value) {
        setValue("isCanDrafterAbandon", value);
    }

    /**
     * Default-off: a missing key yields "false".
     */
    public String getIsWorkTime() {
       String result = getValue("isWorkTime");
       if (!"true".equals(result) && !"false".equals(result)) {
           result = "false";
       }
       return result;
   }
   
   public void setIsWorkTime(String value) {
       setValue("isWorkTime", value);
   }
   /**
    * The title is looked up through ResourceUtil by a message key, so the displayed text depends
    * on the resource bundle rather than on this class.
    */
   public String getModelDesc() {
	   return ResourceUtil.getString("sys-lbpmservice:module.node.paramsSetup.functionSwitch");
   }
   
   /** 弹窗提醒拟稿人 **/
    public String getIsPopupWindowRemindSubmitter() {
        // Default-off; both getValue and super.getValue reach the same inherited lookup.
        String result = super.getValue("isPopupWindowRemindSubmitter");
        if (!"true".equals(result) && !"false".equals(result)) {
            result = "false";
        }
        return result;
    }

    public void setIsPopupWindowRemindSubmitter(String value) {
        setValue("isPopupWindowRemindSubmitter", value);
    }

    /**
     * 流程图节点标识
     */
    public String getIsHideNodeIdentifier(){
        // Default-off; an unset key reads as "false".
        String result = super.getValue("isHideNodeIdentifier");
        if (!"true".equals(result) && !"false".equals(result)) {
            result = "false";
        }
        return result;
    }

    public void setIsHideNodeIdentifier(String value) {
        setValue("isHideNodeIdentifier", value);
    }

    /**
     * 流程设计节点标识隐藏类型
     */
    public String getHideNodeIdentifierType(){
        String result = super.getValue("hideNodeIdentifierType");
        // Only two exact strings pass; anything else, including null, becomes "false". For
        // example, "isHideAllNodeIdentifier" is returned as is, but "true" becomes "false".
        // Callers therefore see either one of the two type names or "false".
        if (!"isRemoveNodeIdentifier".equals(result) && !"isHideAllNodeIdentifier".equals(result)) {
            result = "false";
        }
        return result;
    }

    public void setHideNodeIdentifierType(String value) {
        setValue("hideNodeIdentifierType", value);
    }

    /**
     * 流程图移除本人经办及审批节点相关标识
     */
    public String getIsRemoveNodeIdentifier() {
        // Stored under its own key, separate from hideNodeIdentifierType, even though that type
        // accepts a value of the same name. Nothing here keeps the two in step.
        String result = super.getValue("isRemoveNodeIdentifier");
        if (!"true".equals(result) && !"false".equals(result)) {
            result = "false";
        }
        return result;
    }

    public void setIsRemoveNodeIdentifier(String value) {
        setValue("isRemoveNodeIdentifier", value);
    }

    /***审批信息隐藏操作按钮列***/
    public String getIsHideOperationsRow(){
        // Default-off; an unset key reads as "false".
        String result = super.getValue("isHideOperationsRow");
        if (!"true".equals(result) && !"false".equals(result)) {
            result = "false";
        }
        return result;
    }

    public void setIsHideOperationsRow(String value) {
        setValue("isHideOperationsRow", value);
    }
    
    /**
     * Default-on: a missing key yields "true".
     */
    public String getIsShowApprovalTime() {
        String result = super.getValue("isShowApprovalTime");
        if (!"true".equals(result) && !"false".equals(result)) {
            result = "true";
        }
        return result;
    }

    public void setIsShowApprovalTime(String value) {
        setValue("isShowApprovalTime", value);
    }

    /**
     * Default-off, and independent of the assign-group switch that follows.
     */
    public String getIsShowCommunicationsGroup() {
        String result = super.getValue("isShowCommunicationsGroup");
        if (!"true".equals(result) && !"false".equals(result)) {
            result = "false";
        }
        return result;
    }

    public void setIsShowCommunicationsGroup(String value) {
        setValue("isShowCommunicationsGroup", value);
    }
	/**
	 * Default-off; the setter below stores its argument without checks.
	 */
	public String getIsShowAssignGroup() {
		String result = super.getValue("isShowAssignGroup");
        if (!"true".equals(result) && !"false".equals(result)) {
            result = "false";
        }
		return result;
	}
	public void setIsShowAssignGroup(String isShowAssignGroup) {
		setValue("isShowAssignGroup", isShowAssignGroup);
	}

    /**
     * Default-on: a missing key yields "true".
     */
    public String getIsShowDraftsmanStatus() {
        String result = super.getValue("isShowDraftsmanStatus");
        if (!"true".equals(result) && !"false".equals(result)) {
            result = "true";
        }
        return result;
    }

    public void setIsShowDraftsmanStatus(String value) {
        setValue("isShowDraftsmanStatus", value);
    }

	/**
	 * lbpmPostscript and printLbpmPostscript are separate keys, so turning one on does not affect
	 * the other.
	 */
	public String getLbpmPostscript() {
		String result = getValue("lbpmPostscript");
		if (!"true".equals(result) && !"false".equals(result)) {
            result = "false";
        }
		return result;
	}
	public void setLbpmPostscript(String lbpmPostscript) {
		setValue("lbpmPostscript", lbpmPostscript);
	}
	
	public String getIsRefuseSelectPeople() {
		String result = getValue("isRefuseSelectPeople");
		if (!"true".equals(result) && !"false".equals(result)) {
            result = "false";
        }
		return result;
	}
	
	public void setIsRefuseSelectPeople(String isRefuseSelectPeople) {
		setValue("isRefuseSelectPeople",isRefuseSelectPeople);
	}
	
	/**
	 * Default-off; uses the strict check, so "TRUE" reads as "false".
	 */
	public String getPrintLbpmPostscript() {
        String result = getValue("printLbpmPostscript");
        if (!"true".equals(result) && !"false".equals(result)) {
            result = "false";
        }
        return result;
    }
    public void setPrintLbpmPostscript(String value) {
        setValue("printLbpmPostscript", value);
    }

	/**
	 * Uses the isNull fallback, not the two-value check, so a stored "yes" is returned as "yes".
	 * Callers comparing the result with "true" would then treat it as off.
	 */
	public String getIsWithdrawalApproveNotSendNotice() {
		String isWithdrawalApproveNotSendNotice = super.getValue("isWithdrawalApproveNotSendNotice");
		if(StringUtil.isNull(isWithdrawalApproveNotSendNotice)){
			isWithdrawalApproveNotSendNotice = "false";
		}
        return isWithdrawalApproveNotSendNotice;
    }
    public void setIsWithdrawalApproveNotSendNotice(String isWithdrawalApproveNotSendNotice) {
        setValue("isWithdrawalApproveNotSendNotice", isWithdrawalApproveNotSendNotice);
    }
    public void setIsShowProcessImissiveStyle(String value) {
        setValue("isShowProcessImissiveStyle", value);
    }
    /**
     * Default-off with the strict check; the setter is declared above the getter but uses the same
     * key.
     */
    public String getIsShowProcessImissiveStyle() {
    	String result = getValue("isShowProcessImissiveStyle");
    	if(!"true".equals(result) && !"false".equals(result)){
    		result = "false";
    	}
    	return result;
    }
    
    /**
     * isNull fallback with default "false"; any other stored value is passed through unchanged.
     */
    public String getIsSendHistoryHandlerNotify() {
        String isSendHistoryHandlerNotify = super.getValue("isSendHistoryHandlerNotify");
        if(StringUtil.isNull(isSendHistoryHandlerNotify)){
            isSendHistoryHandlerNotify = "false";
        }
        return isSendHistoryHandlerNotify;
    }
    public void setIsSendHistoryHandlerNotify(String isSendHistoryHandlerNotify) {
        setValue("isSendHistoryHandlerNotify", isSendHistoryHandlerNotify);
    }
    
    /**
     * Default-off: a missing key yields "false".
     */
    public String getIsHandoverIfUnAvailable() {
		String result = getValue("isHandoverIfUnAvailable");  // 停用、删除
		if (!"true".equals(result) && !"false".equals(result)) {
			result = "false";
		}
		return result;
	}
	
	public void setIsHandoverIfUnAvailable(String value) {
		setValue("isHandoverIfUnAvailable", value);
	}
	
	public String getHandoverType() { // 接收人、交办人
		// Any value that isNull does not flag is returned as stored; only a flagged value falls
		// back to "recipient". A value outside the expected options is not checked here.
		String handoverType = super.getValue("handoverType");
        if(StringUtil.isNull(handoverType)){
            handoverType = "recipient";
        }
        return handoverType;
	}
	
	public void setHandoverType(String value) {
        setValue("handoverType", value);
    }
	
	public String getIsChangeNotifyType() {
		// isNull fallback with default "false"; values other than "true" and "false" pass through
		// unchanged.
		String isChangeNotifyType = super.getValue("isChangeNotifyType");
        if(StringUtil.isNull(isChangeNotifyType)){
        	isChangeNotifyType = "false";
        }
        return isChangeNotifyType;
	}
	
	/**
	 * Stores the value as given, with no check.
	 */
	public void setIsChangeNotifyType(String value) {
        setValue("isChangeNotifyType", value);
    }
}
