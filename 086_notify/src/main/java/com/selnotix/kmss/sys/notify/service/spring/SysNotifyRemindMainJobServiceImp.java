/*
 * Runs when a scheduled reminder job fires. The job parameter is a reminder key, which finds the
 * settings entry; the entry's model name and id then find the actual reminder record for the same
 * host document. A notification is built from both, with recipients resolved by the organization
 * service and replacement texts parsed from the record, and is sent through the notify core
 * service. Any exception is logged to the job context rather than thrown back to the scheduler.
 */
package com.selnotix.kmss.sys.notify.service.spring;

import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplace;
import com.selnotix.kmss.sys.notify.model.SysNotifyRemindCommon;
import com.selnotix.kmss.sys.notify.model.SysNotifyRemindMain;
import com.selnotix.kmss.sys.notify.service.ISysNotifyRemindCommonService;
import com.selnotix.kmss.sys.notify.service.ISysNotifyRemindMainJobService;
import com.selnotix.kmss.sys.notify.service.ISysNotifyRemindMainService;
import com.selnotix.kmss.sys.notify.util.SysNotifyRemindUtil;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SysNotifyRemindMainJobServiceImp implements ISysNotifyRemindMainJobService {
	
	// 提醒机制主文档核心服务
	private ISysNotifyRemindMainService sysNotifyRemindMainService = null;

	public void setSysNotifyRemindMainService(ISysNotifyRemindMainService sysNotifyRemindMainService) {
		this.sysNotifyRemindMainService = sysNotifyRemindMainService;
	}

	// 实际提醒信息存储
	private ISysNotifyRemindCommonService sysNotifyRemindCommonService = null;
	public void setSysNotifyRemindCommonService(ISysNotifyRemindCommonService sysNotifyRemindCommonService) {
		this.sysNotifyRemindCommonService = sysNotifyRemindCommonService;
	}

	// 发送提醒消息核心服务
	private ISysNotifyMainCoreService sysNotifyMainCoreService;
	public void setSysNotifyMainCoreService(ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}

	// 组织架构核心服务
	private ISysOrgCoreService sysOrgCoreService = null;
	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	@Override
	public void sysNotifyRemindMainJob(SysQuartzJobContext sysQuartzJobContext) throws Exception {
		// Every failure is caught here and written to the job log, so a bad key or a failed send
		// ends this run quietly with nothing sent.
		try {
			// 传入KEY值，获取定时任务的设置信息
			String fdKey = sysQuartzJobContext.getParameter();
			// 通过KEY值，查找关联的设置信息
			SysNotifyRemindMain sysNotifyRemindMain = sysNotifyRemindMainService.findSysNotifyRemindMain(fdKey);
			// A key with no matching entry, or an entry with no reminder record, ends the run
			// without sending anything.
			if(sysNotifyRemindMain != null){
				// 查询对应文档的实际提醒信息
				String fdModelId = sysNotifyRemindMain.getFdModelId();
				String fdModelName = sysNotifyRemindMain.getFdModelName();
				SysNotifyRemindCommon sysNotifyRemindCommon = sysNotifyRemindCommonService.findSysNotifyRemindCommon(fdModelName, fdModelId);
				if(sysNotifyRemindCommon != null){
					// 发送提醒
					sendFromSysNotifyRemindMain(sysNotifyRemindMain, sysNotifyRemindCommon);
				}
			}
		} catch (Exception e) {
			sysQuartzJobContext.logError(e);
		}
	}

	/**
	 * 发送提醒
	 * @param sysNotifyRemindMain
	 * @param sysNotifyRemindCommon
	 * @throws Exception
	 */
	private void sendFromSysNotifyRemindMain(SysNotifyRemindMain sysNotifyRemindMain, SysNotifyRemindCommon sysNotifyRemindCommon) throws Exception {
		// 创建发送信息对象
		NotifyContextImp notifyContext = new NotifyContextImp();
		// 提醒类型
		notifyContext.setNotifyType(sysNotifyRemindMain.getFdNotifyType());
		// 标识
		notifyContext.setFlag(2);
		// 关键字
		notifyContext.setKey(sysNotifyRemindMain.getFdKey());
		// 设置当前文档ID&名称
		notifyContext.setModelId(sysNotifyRemindMain.getFdModelId());
		notifyContext.setModelName(sysNotifyRemindMain.getFdModelName());
		// 提醒对象
		notifyContext.setNotifyTarget(buildNotifyTargets(sysNotifyRemindCommon));
		// 提醒主题
		notifyContext.setSubject(sysNotifyRemindCommon.getSubject());
		// 提醒内容
		notifyContext.setContent(sysNotifyRemindCommon.getContent());
		// 提醒链接
		notifyContext.setLink(sysNotifyRemindCommon.getLink());
		// 资源包
		notifyContext.setFdBundle(sysNotifyRemindCommon.getFdBundle());
		// 支持多次消息提醒
		notifyContext.setParameter1("support_moretimes_send_todo");
		// 参数替换(多语言解决方案)
		NotifyReplace notifyReplace = new  NotifyReplace();
		// The record's replace text is parsed into key/value pairs, and each one is registered on
		// the NotifyReplace; a null map means no replacements are applied.
		HashMap<String, String> map = getRelaceMap(sysNotifyRemindCommon);
		if (map != null){
			for (String key : map.keySet()) {
				notifyReplace.addReplaceText(key, map.get(key));
			}
		}
		// 发送信息
		sysNotifyMainCoreService.sendNotify(null, notifyContext, notifyReplace);
	}

	/**
	 * 创建提醒对象
	 * @param sysNotifyRemindCommon
	 * @return
	 * @throws Exception
	 */
	private List<SysOrgElement> buildNotifyTargets(SysNotifyRemindCommon sysNotifyRemindCommon) throws Exception {
		// 提醒对象集合
		List<SysOrgElement> notifyTargets = new ArrayList<SysOrgElement>();
		// 遍历获取提醒对象
		String fdNotifyMemberIds = sysNotifyRemindCommon.getFdNotifyMemberIds();
		if(StringUtils.isNotEmpty(fdNotifyMemberIds)){
			// Member ids are separated by semicolons, e.g. "a;b" gives two lookups; ids with no
			// matching organization element are skipped, not reported.
			String[] arrayFdNotifyMemberIds = fdNotifyMemberIds.split(";");
			int length = arrayFdNotifyMemberIds != null ? arrayFdNotifyMemberIds.length : 0;
			for (int i = 0; i < length; i++) {
				SysOrgElement findSysOrgElement = sysOrgCoreService.findByPrimaryKey(arrayFdNotifyMemberIds[i]);
				if (findSysOrgElement != null) {
					notifyTargets.add(findSysOrgElement);
				}
			}
			// 返回提醒对象的集合
			return notifyTargets;
		}
		// A null or empty id string yields an empty list, never null.
		return notifyTargets;
	}

	/**
	 * 删除与当前KEY值相关的待办
	 * @param sysNotifyRemindMain
	 */
	@SuppressWarnings("unused")
	private void cancelTodo(SysNotifyRemindMain sysNotifyRemindMain) throws Exception {
		// 获取KEY
		String key = sysNotifyRemindMain.getFdKey();
		// 除去相关待办提醒
		sysNotifyMainCoreService.getTodoProvider().remove(null, key);
	}
	
	/**
	 * 替换需要替换的文本
	 *
	 * @param sysNotifyRemindCommon
	 * @return
	 */
	private HashMap getRelaceMap(SysNotifyRemindCommon sysNotifyRemindCommon){
		// Parsing of the stored replace text is delegated to SysNotifyRemindUtil; this method only
		// reads the field from the record.
		String fdReplaceText = sysNotifyRemindCommon.getFdReplaceText();
		return SysNotifyRemindUtil.getRelaceMap(fdReplaceText);
	}
}
