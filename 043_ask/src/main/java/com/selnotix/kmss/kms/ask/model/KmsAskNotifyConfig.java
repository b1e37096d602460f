package com.selnotix.kmss.kms.ask.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.StringUtil;

public class KmsAskNotifyConfig extends BaseAppConfig {
	public KmsAskNotifyConfig() throws Exception {
		super();
		String notifyType="";
		notifyType=super.getValue("fdInnerNotifyType");
		if(StringUtil.isNull(notifyType)){
			notifyType="todo";
		}
	    super.setValue("fdInnerNotifyType", notifyType);
		
	}
	@Override
	public String getJSPUrl() {
		return "/kms/ask/kms_ask_notify/kmsAskNotify_edit.jsp";
	}

	public String getFdInnerNotifyType(){
		String notifyType="";
		notifyType=super.getValue("fdInnerNotifyType");
		// Re-checks because the setter can store an empty value after construction.
		if(StringUtil.isNull(notifyType)){
			notifyType="todo";
		   return notifyType;
		}
		return getValue("fdInnerNotifyType");
	}
	public void setFdInnerNotifyType(String fdInnerNotifyType){
		setValue("fdInnerNotifyType",fdInnerNotifyType);
	}
	public String getFdOuterNotifyType(){
		// No default here, so callers may get an empty or null value.
		return getValue("fdOuterNotifyType");
	}
	public void setFdOuterNotifyType(String fdOuterNotifyType){
		setValue("fdOuterNotifyType",fdOuterNotifyType);
	}
}
