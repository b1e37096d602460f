/*
 * Serves the process engine's base notification and display settings for an XML data request. It
 * ignores the request and returns a single-element list holding one map. Every field except
 * defaultNotifyType is read from a newly created LbpmBaseInfo.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSettingDefault;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LbpmBaseInfoService implements IXMLDataBean {
	@Override
	public List<Map<String, String>> getDataList(RequestContext requestInfo) throws Exception {
		LbpmBaseInfo lbpmBaseInfo=new LbpmBaseInfo();
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		Map<String, String> node = new HashMap<String, String>();
		node.put("nodeNameSelectItem",lbpmBaseInfo.getNodeNameSelectItem());
		// defaultNotifyType is read from a new LbpmSettingDefault rather than from LbpmBaseInfo.
		node.put("defaultNotifyType",new LbpmSettingDefault().getDefaultNotifyType());
		node.put("systemNotifyType",lbpmBaseInfo.getSystemNotifyType());
		node.put("notifyCrashTargetIds",lbpmBaseInfo.getNotifyCrashTargetIds());
		node.put("notifyCrashTargetNames",lbpmBaseInfo.getNotifyCrashTargetNames());
		node.put("notifyTargetAuthor",lbpmBaseInfo.getNotifyTargetAuthor());
		node.put("notifyTargetSubmit",lbpmBaseInfo.getNotifyTargetSubmit());
		node.put("notifyExpire",lbpmBaseInfo.getNotifyExpire());
		node.put("threadPoolSize",lbpmBaseInfo.getThreadPoolSize());
		node.put("isMutiCommunicateEnalbed",lbpmBaseInfo.getIsMutiCommunicateEnalbed());
		node.put("isHiddenNoteEnalbed",lbpmBaseInfo.getIsHiddenNoteEnalbed());
		node.put("hiddenPostInNote",lbpmBaseInfo.getHiddenPostInNote());
		// Exactly one map is added, so callers read the first element.
		rtnList.add(node);
		return rtnList;
	}

}
