/*
 * Stores one remind base record per main document, built from a quartz model context that supplies
 * the receivers, subject, content, link, bundle and replace text. saveSysNotifyRemindCommon looks
 * up the newest existing record for the document's model name and id, deletes it, and then adds a
 * freshly built one. Records can also be found by key and deleted by document. Lookups order by
 * creation time descending, so the first result is the newest.
 */
package com.selnotix.kmss.sys.notify.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyRemindQuartzModelContext;
import com.selnotix.kmss.sys.notify.model.SysNotifyRemindCommon;
import com.selnotix.kmss.sys.notify.service.ISysNotifyRemindCommonService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

/** 
 * 提醒设置服务实现类
 * 
 * @see SysNotifyRemindCommon
 * 
 */
public class SysNotifyRemindCommonServiceImp extends BaseCoreInnerServiceImp implements ISysNotifyRemindCommonService {
	
	@Override
	public SysNotifyRemindCommon findSysNotifyRemindCommon(String fdKey) throws Exception {
		List infoList = null;
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysNotifyRemindCommon.fdKey=:fdKey");
		// The descending order makes index 0 the newest record when several share a key.
		hqlInfo.setOrderBy("sysNotifyRemindCommon.fdCreateTime desc");
		hqlInfo.setParameter("fdKey", fdKey);
		infoList = this.findValue(hqlInfo);
		return infoList != null && infoList.size() > 0 ? (SysNotifyRemindCommon) infoList.get(0) : null;
	}


	@Override
	public void saveSysNotifyRemindCommon(
			ISysNotifyRemindQuartzModelContext remindQuartzContext, String fdModelId,String fdModelName)
			throws Exception {
		// Only the newest matching record is deleted before the new one is added. Note the lookup
		// takes (fdModelName, fdModelId), the reverse of this method's parameter order.
		SysNotifyRemindCommon findSysNotifyRemindCommon = this.findSysNotifyRemindCommon(fdModelName,fdModelId);
		if(findSysNotifyRemindCommon!=null){
			this.delete(findSysNotifyRemindCommon);
		}
		SysNotifyRemindCommon sysNotifyRemindCommon = this.initSysNotifyRemindCommon(remindQuartzContext,fdModelId,fdModelName);
		this.add(sysNotifyRemindCommon);
	}


	/**
	 * 初始化基础配置数据
	 * @param remindQuartzContext
	 * @param fdModelName 
	 * @param fdModelId 
	 * @return
	 */
	private SysNotifyRemindCommon initSysNotifyRemindCommon(
			ISysNotifyRemindQuartzModelContext remindQuartzContext, String fdModelId, String fdModelName) {
		//唯一标识取主文档ID
		String fdKey = fdModelId;
		//主模块信息					
		SysNotifyRemindCommon sysNotifyRemindCommon = new SysNotifyRemindCommon(fdModelId,fdModelName,fdKey);
		//提醒接收者  
		sysNotifyRemindCommon.setFdNotifyMemberIds(buildFdNotifyMemberIds(remindQuartzContext.getNotifyTarget()));
		//消息主题	
		sysNotifyRemindCommon.setSubject(remindQuartzContext.getSubject());
		//消息内容	
		sysNotifyRemindCommon.setContent(remindQuartzContext.getContent());
		//消息链接
		sysNotifyRemindCommon.setLink(remindQuartzContext.getLink());
		// The key is always the main document id, so findSysNotifyRemindCommon(fdKey) with a
		// document id finds records saved here.
		sysNotifyRemindCommon.setFdBundle(remindQuartzContext.getFdBundle());
		sysNotifyRemindCommon.setFdReplaceText(remindQuartzContext.getFdReplaceText());
		return sysNotifyRemindCommon;
	}
	
	
	

	/**
	 * Joins element ids with ";" and no trailing separator. Targets a, b, c give "a;b;c", and null
	 * or empty targets give "".
	 */
	private String buildFdNotifyMemberIds(List<SysOrgElement> notifyTargets) {
		String fdNotifyMemberIds = "";													
		int size = notifyTargets!=null ? notifyTargets.size() : 0;	
		for (int i = 0; i < size; i++) {
			SysOrgElement sysOrgElementItem = notifyTargets.get(i);
			String fdId = sysOrgElementItem.getFdId();
			fdNotifyMemberIds += i < size - 1 ? (fdId + ";") : fdId;
		}	
		return fdNotifyMemberIds;
	}


	@Override
	public SysNotifyRemindCommon findSysNotifyRemindCommon(String fdModelName,
			String fdModelId) throws Exception {
		List infoList = null;
		HQLInfo hqlInfo = new HQLInfo();
		// Both the class name and the id must match, and the newest record by fdCreateTime is
		// returned, or null if none match.
		hqlInfo.setWhereBlock("sysNotifyRemindCommon.fdModelName=:fdModelName and sysNotifyRemindCommon.fdModelId=:fdModelId");
		hqlInfo.setOrderBy("sysNotifyRemindCommon.fdCreateTime desc");
		hqlInfo.setParameter("fdModelName", fdModelName);
		hqlInfo.setParameter("fdModelId", fdModelId);
		infoList = this.findValue(hqlInfo);
		return infoList != null && infoList.size() > 0 ? (SysNotifyRemindCommon) infoList.get(0) : null;
		
	}


	@Override
	public void deleteSysNotifyRemindCommon(String fdModelId,
			String fdModelName) throws Exception {
		// Arguments are passed as (fdModelName, fdModelId) to match the finder's order. If nothing
		// matches, nothing is deleted.
		SysNotifyRemindCommon sysNotifyRemindCommon = this.findSysNotifyRemindCommon(fdModelName, fdModelId);
		if(sysNotifyRemindCommon!=null){
			this.delete(sysNotifyRemindCommon);
		}
		
	}
	
	
}
