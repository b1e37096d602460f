/*
 * Manages meeting summaries and keeps the parent meeting's summary flag in step with them. Adding
 * a summary against a meeting id sets the flag, and deleting a summary or discarding its workflow
 * clears it. A scheduled job walks meetings with docStatus 30. It reminds each one's summary input
 * person when reminding is enabled, no summary is flagged yet and the completion time falls inside
 * the configured day window. When a summary's workflow finishes, the Spring event listener gathers
 * attendees, copy-to people, other readers, emcee and host and notifies them through the notify
 * service. Both collaborators arrive through setters and must be set before any of these paths
 * run.
 */
package com.selnotix.kmss.km.meeting.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.meeting.dao.IKmMeetingSummaryDao;
import com.selnotix.kmss.km.meeting.model.KmMeetingMain;
import com.selnotix.kmss.km.meeting.model.KmMeetingSummary;
import com.selnotix.kmss.km.meeting.service.IKmMeetingMainService;
import com.selnotix.kmss.km.meeting.service.IKmMeetingSummaryService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowDiscard;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * 会议总结 服务器实现
 */
public class KmMeetingSummaryServiceImp extends BaseServiceImp
		implements IKmMeetingSummaryService, ApplicationListener {

	/**
	 * Used to load, list and update the parent meetings whose summary flag this service maintains.
	 */
	private IKmMeetingMainService kmMeetingMainService;
	private static final Log logger = LogFactory
			.getLog(KmMeetingSummaryServiceImp.class);

	/**
	 * Builds notify contexts and sends both the reminder and the finished-summary messages.
	 */
	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	public IKmMeetingMainService getKmMeetingMainService() {
		return kmMeetingMainService;
	}

	public void setKmMeetingMainService(
			IKmMeetingMainService kmMeetingMainService) {
		this.kmMeetingMainService = kmMeetingMainService;
	}

	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		return sysNotifyMainCoreService;
	}

	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}

	/**
	 * Delegates the primary-key lookup to the meeting service and casts the result to the meeting
	 * model.
	 */
	public KmMeetingMain getKmMeetingMainModel(String kmMeetingMainId)
			throws Exception {
		return (KmMeetingMain) kmMeetingMainService
				.findByPrimaryKey(kmMeetingMainId);
	}

	/**
	 * 根据会议id获取对应会议总结
	 */
	@Override
	public KmMeetingSummary getKmMeetingSummaryByMeetingId(String kmMeetingId)
			throws Exception {
		// An empty result gives null; otherwise the first summary in the DAO's list for that
		// meeting is returned.
		List list = ((IKmMeetingSummaryDao) getBaseDao())
				.getKmMeetingSummaryByMeetingId(kmMeetingId);
		if (list.size() > 0) {
			return ((KmMeetingSummary) ((IKmMeetingSummaryDao) getBaseDao())
					.getKmMeetingSummaryByMeetingId(kmMeetingId).get(0));
		}
		return null;
	}

	/***
	 * job 调用：执行催办会议总结提醒发送
	 */
	@Override
	public void hastenMeetingSummary(SysQuartzJobContext context)
			throws Exception {
		// Only meetings whose docStatus is 30 are considered, and each is checked on its own, so
		// one meeting's reminder does not depend on another.
		List list = kmMeetingMainService.findList("docStatus=30", null);
		for (int i = 0; i < list.size(); i++) {
			KmMeetingMain kmMeetingMain = (KmMeetingMain) list.get(i);
			Boolean flag = kmMeetingMain.getFdHurrySummary();
			if (flag) {
				Long days = kmMeetingMain.getFdHurryDate();
				Date createTime = kmMeetingMain.getFdSummaryCompleteTime();
				// A reminder is skipped when either the completion time or the day count is
				// missing, or when the meeting already has a summary.
				if (createTime != null && days != null
						&& !Boolean.TRUE.equals(kmMeetingMain.getFdSummaryFlag())) {
					// The window check sets cal2 to now minus fdHurryDate days, and a reminder
					// goes out when the completion time lies after that point. For example, with 3
					// days and now on the 10th, cal2 is the 7th, so a completion time on the 8th
					// sends and one on the 6th does not.
					Calendar cal1 = Calendar.getInstance();
					Calendar cal2 = Calendar.getInstance();
					cal1.setTime(createTime);
					cal2.add(Calendar.DATE, -days.intValue());
					if (cal1.getTimeInMillis() > cal2.getTimeInMillis()) {
						sendhastenNotifyType(kmMeetingMain);
					}
				}
			}
		}
	}

	private void sendhastenNotifyType(KmMeetingMain kmMeetingMain)
			throws Exception {
		// The reminder goes to a single target, the summary input person, using the meeting's own
		// notify type, with the meeting subject substituted into the title.
		NotifyContext notifyContext = sysNotifyMainCoreService.getContext(
				"km-meeting:kmMeeting.meetingSummary.notify");
		notifyContext.setKey("hastenMeetingSummaryKey");
		notifyContext.setFlag(2);
		notifyContext.setNotifyType(kmMeetingMain.getFdNotifyType());
		List targets = new ArrayList();
		targets.add(kmMeetingMain.getFdSummaryInputPerson());
		notifyContext.setNotifyTarget(targets);
		HashMap hashMap = new HashMap();
		hashMap.put("km-meeting:kmMeetingMain.fdNotifyTitle",
				kmMeetingMain.getDocSubject());
		sysNotifyMainCoreService.send(kmMeetingMain, notifyContext, hashMap);
	}

	/**
	 * 根据会议模板id获取会议总结
	 *
	 * @param kmMeetingTemplateId
	 * @return
	 * @throws Exception
	 */
	@Override
	public List getKmMeetingSummaryByMeetingTemplateId(
			String kmMeetingTemplateId) throws Exception {
		return ((IKmMeetingSummaryDao) getBaseDao())
				.getKmMeetingSummaryByMeetingTemplateId(kmMeetingTemplateId);
	}

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		// Events whose source is not a summary are ignored, so this listener reacts only to
		// workflow events raised on summaries.
		if (event == null) {
			return;
		}
		Object obj = event.getSource();
		if (!(obj instanceof KmMeetingSummary)) {
			return;
		}
		KmMeetingSummary kmMeetingSummary = (KmMeetingSummary) obj;
		if (event instanceof Event_SysFlowDiscard) {
			// 流程废弃后，重置会议的总结标志
			if (kmMeetingSummary.getFdMeetingMain() != null) {
				KmMeetingMain kmMeetingMain = kmMeetingSummary.getFdMeetingMain();
				kmMeetingMain.setFdSummaryFlag(new Boolean(false));
				try {
					// Failures are logged and rethrown unchecked because onApplicationEvent cannot
					// declare checked exceptions.
					kmMeetingMainService.update(kmMeetingMain);
				} catch (Exception e) {
					logger.error(e);
					throw new KmssRuntimeException(e);
				}
			}
		}
		// A finished workflow triggers the summary broadcast, and a failure there is wrapped the
		// same way as for the discard case.
		if (event instanceof Event_SysFlowFinish) {
			try {
				sendSummaryMsg(kmMeetingSummary);
			} catch (Exception e) {
				logger.error(e);
				throw new KmssRuntimeException(e);
			}
		}
	}

	/**
	 * 类型：装配完成广播 会议总结：审批通过后，广播：发送会议总结消息 《通知参会人》
	 *
	 * @param kmMeetingSummary
	 * @throws Exception
	 */
	private void sendSummaryMsg(KmMeetingSummary kmMeetingSummary)
			throws Exception {
		String notifyType = kmMeetingSummary.getFdNotifyType();
		// Without a notify type on the summary nothing is sent. With one, targets are collected in
		// a fixed order and null or empty lists are skipped, and since lists are appended as they
		// are, a person present in several lists is added more than once.
		if (StringUtil.isNotNull(notifyType)) {
			List targets = new ArrayList();
			List tmpList = kmMeetingSummary.getFdSummaryActuals();
			// 实际参会人，抄送人，其他阅读者，主持人，记录人
			if (tmpList != null && !tmpList.isEmpty()) {
				targets.addAll(tmpList);
			}
			tmpList = kmMeetingSummary.getFdSummaryCopyTos();
			if (tmpList != null && !tmpList.isEmpty()) {
				targets.addAll(tmpList);
			}
			tmpList = kmMeetingSummary.getFdOtherReaders();
			if (tmpList != null && !tmpList.isEmpty()) {
				targets.addAll(tmpList);
			}
			if (kmMeetingSummary.getFdEmcee() != null) {
				targets.add(kmMeetingSummary.getFdEmcee());
			}
			if (kmMeetingSummary.getFdHost() != null) {
				targets.add(kmMeetingSummary.getFdHost());
			}
			// The message is sent only if at least one target was collected, and it carries the
			// summary subject as the replacement value.
			if (!targets.isEmpty()) {
				NotifyContext notifyContext = sysNotifyMainCoreService
						.getContext(
								"km-meeting:kmMeetingSummary.summary.notify");
				notifyContext.setKey("kmMeetingSummaryKey");
				notifyContext.setFlag(2);
				notifyContext
						.setNotifyType(kmMeetingSummary.getFdNotifyType());
				notifyContext.setNotifyTarget(targets);
				HashMap hashMap = new HashMap();
				hashMap.put("km-meeting:kmMeetingSummary.docSubject",
						kmMeetingSummary.getDocSubject());
				sysNotifyMainCoreService.send(kmMeetingSummary, notifyContext,
						hashMap);
			}
		}
	}

	@Override
	public String add(IExtendForm form, RequestContext requestContext)
			throws Exception {
		// When the request names a meeting, that meeting's summary flag is set before the summary
		// itself is saved, unless the meeting's docStatus is 10. With no meeting id the summary is
		// saved alone.
		String fdId = requestContext.getParameter("fdMeetingId");
		if (StringUtil.isNotNull(fdId)) {
			KmMeetingMain kmMeetingMain = (KmMeetingMain) getKmMeetingMainService()
					.findByPrimaryKey(fdId);
			if (!"10".equals(kmMeetingMain.getDocStatus())) {
				kmMeetingMain.setFdSummaryFlag(new Boolean(true));
				kmMeetingMainService.update(kmMeetingMain);
			}
		}
		return super.add(form, requestContext);
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		// Clears the flag on the linked meeting first so the meeting no longer counts as
		// summarised, then deletes the summary; a summary without a meeting is simply deleted.
		KmMeetingSummary kmMeetingSummary = (KmMeetingSummary) modelObj;
		if (kmMeetingSummary.getFdMeetingMain() != null) {
			KmMeetingMain kmMeetingMain = kmMeetingSummary.getFdMeetingMain();
			kmMeetingMain.setFdSummaryFlag(new Boolean(false));
			kmMeetingMainService.update(kmMeetingMain);
		}
		super.delete(modelObj);
	}
}
