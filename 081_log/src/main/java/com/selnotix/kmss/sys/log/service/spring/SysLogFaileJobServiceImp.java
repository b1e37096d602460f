/*
 * Emails or messages the configured administrators when scheduled jobs failed on the previous day,
 * and keeps a record of each such notice. notifyAdminByFailureJob drives the work. It asks
 * getFailureJobsByDay for yesterday's failed jobs, which reuses changeFindListHQLInfo to build the
 * query. It then saves a SysLogFaileJob record before it sends the notice. getNotifyNames turns
 * the configured notify type keys into display names for that record.
 */
package com.selnotix.kmss.sys.log.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.log.model.SysLogFaileJob;
import com.selnotix.kmss.sys.log.model.SysLogJob;
import com.selnotix.kmss.sys.log.model.SysLogOnlineNotifyConfig;
import com.selnotix.kmss.sys.log.service.ISysLogFaileJobService;
import com.selnotix.kmss.sys.log.service.ISysLogJobService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SysLogFaileJobServiceImp extends BaseServiceImp implements ISysLogFaileJobService{

	private ISysLogJobService sysLogJobService;
	
	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	private ISysOrgElementService sysOrgElementService;
	
	public void notifyAdminByFailureJob() throws Exception {
		List<SysLogJob> list = getFailureJobsByDay();
		// Nothing is saved or sent when yesterday had no failed jobs.
		if (list != null && list.size() > 0) {
			SysLogOnlineNotifyConfig config = new SysLogOnlineNotifyConfig();
			// Both a notify type and target ids must be configured; if either is missing, the
			// failures are found but no record is saved and no notice goes out.
			if (StringUtil.isNotNull(config.getNotifyType()) && StringUtil.isNotNull(config.getNotifyTargetIds())) {
				String day = getDayString();
				// 发送至系统通知
				String docSubject = ResourceUtil.getString("sysLogFaileJob.notify.subject", "sys-log", null, new String[] {day, list.size() + ""});
				// 记录通知消息
				SysLogFaileJob mainModel = new SysLogFaileJob();
				mainModel.setDocSubject(docSubject);
				// The link opens the failed-job list filtered to the same day that is named in the
				// subject.
				String url = ResourceUtil.getKmssConfigString("kmss.urlPrefix") + "/sys/log/sys_log_job/index_faile.jsp?showFaile=true#cri.q=fdStartTime:"+day+";fdStartTime:"+day;
				mainModel.setDocContent(ResourceUtil.getString("sys-log:sysLogFaileJob.send.content") + "<br><a href=\"" + url  + "\" target=_blank>"+ url + "</a>");
				mainModel.setFdNotifyType(getNotifyNames(config.getNotifyType()));
				mainModel.setFdNotifyTargets(config.getNotifyTargetIds());
				mainModel.setDocCreateTime(new Date());
				// The record is saved before the notify context is built so that
				// mainModel.getFdId() has a value for the view link set below.
				super.add(mainModel);

				// Notify target ids are a ';'-separated list, each looked up as an org element.
				NotifyContext notifyContext = sysNotifyMainCoreService.getContext("");
				notifyContext.setSubject(docSubject);
				notifyContext.setNotifyType(config.getNotifyType());
				// 处理人
				notifyContext.setNotifyTarget(sysOrgElementService.findByPrimaryKeys(config.getNotifyTargetIds().split(";")));
				notifyContext.setLink("/sys/log/sys_log_faile_job/sysLogFaileJob.do?method=view&fdId=" + mainModel.getFdId());
				
				sysNotifyMainCoreService.sendNotify(mainModel, notifyContext, null);

			}
		}
	}
	
	/**
	 * Returns the day before the current server date, formatted with PATTERN_DATE; it is used both
	 * for the query and for the subject and link.
	 */
	private String getDayString() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1);
		return DateUtil.convertDateToString(cal.getTime(), DateUtil.PATTERN_DATE);
	}

	public List<SysLogJob> getFailureJobsByDay() throws Exception {
		return sysLogJobService.findList(changeFindListHQLInfo(getDayString(), null));
	}

	/**
	 * Builds on the caller's HQLInfo, or on a new one when null, and changes that object in place.
	 * It always adds the fdSuccess = false filter, and adds the day range only when day is not
	 * null.
	 */
	public HQLInfo changeFindListHQLInfo(String day, HQLInfo hqlInfo) throws Exception{
		if(hqlInfo == null){
			hqlInfo = new HQLInfo();
		}
		StringBuffer whereBlock = new StringBuffer();
		if(StringUtil.isNotNull(hqlInfo.getWhereBlock())){  
			whereBlock.append(hqlInfo.getWhereBlock());
		}else{
			// "1 = 1" lets every clause appended below start with " and" whether or not a where
			// block was passed in.
			whereBlock.append("1 = 1");
		}
		if (day != null) {
			Calendar cal = Calendar.getInstance();
			// For a day D, statrDate is D as parsed and endDate is one calendar day later. A job
			// matches only if it started at or after D and ended before D+1, so a job that ends
			// after that boundary is excluded.
			cal.setTime(DateUtil.convertStringToDate(day, DateUtil.PATTERN_DATE));
			Date statrDate = cal.getTime();
			cal.add(Calendar.DATE, 1);
			Date endDate = cal.getTime();
			whereBlock.append(" and sysLogJob.fdStartTime >= :fdStartTime and sysLogJob.fdEndTime < :fdEndTime");
			hqlInfo.setParameter("fdStartTime", statrDate);
			hqlInfo.setParameter("fdEndTime", endDate);
		}
		whereBlock.append(" and sysLogJob.fdSuccess = :fdSuccess");
		hqlInfo.setWhereBlock(whereBlock.toString());
		hqlInfo.setParameter("fdSuccess", false);
		return hqlInfo;
	}
	
	private String getNotifyNames(String notifyType){
		// Each notify-type extension has a key and a name. Names are collected in the order of the
		// extensions, not the order of the configured keys.
		IExtension[] extensions = Plugin.getExtensions("com.selnotix.kmss.sys.notify", "*", "notifyType");
		StringBuffer notifyNames = new StringBuffer();
		List<String> notifyTypes = Arrays.asList(notifyType.split(";"));
		for(int i=0;i<extensions.length;i++){
			IExtension iExtension = extensions[i];
			String key = (String)Plugin.getParamValue(iExtension, "key");
			if (notifyTypes.contains(key)){
				String name = (String)Plugin.getParamValue(iExtension, "name");
				// A name containing a brace loses its first and last character, so "{abc}" becomes
				// "abc".
				if(name!=null &&( name.indexOf("{") != -1 || name.indexOf("}") != -1 )){
					name = name.substring(1,name.length()-1);
				}
				notifyNames.append(name).append(";");
			}
		}
		// Drops the trailing ';' from the joined names; returns "" when no key matched.
		return StringUtil.isNotNull(notifyNames.toString())?
				notifyNames.deleteCharAt(notifyNames.length()-1).toString():"";
	}
	public void setSysLogJobService(ISysLogJobService sysLogJobService) {
		this.sysLogJobService = sysLogJobService;
	}

	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}

	public void setSysOrgElementService(
			ISysOrgElementService sysOrgElementService) {
		this.sysOrgElementService = sysOrgElementService;
	}

	
}
