/*
 * Maintains the short-message send queue. add turns an SMS message into one queue record per
 * mobile number. Two Quartz jobs purge old records by fdFlag, using day counts read from
 * SysSmsConfig. A third job tells each sender about failed records and marks them so later runs
 * skip them. All queries go through the base service against sysNotifyShortMessageSend rows, and
 * the notify and person services must be injected before the jobs run.
 */
package com.selnotix.kmss.sys.sms.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.notify.dao.ISysNotifyShortMessageSendDao;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplace;
import com.selnotix.kmss.sys.notify.model.SysNotifyShortMessageSend;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.sms.model.SysSmsConfig;
import com.selnotix.kmss.sys.sms.model.SysSmsMain;
import com.selnotix.kmss.sys.sms.service.ISysSmsShortMessageService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SysSmsShortMessageServiceImp extends BaseServiceImp implements
		ISysSmsShortMessageService {
	private ISysNotifyMainCoreService sysNotifyMainCoreService;
	private ISysOrgPersonService sysOrgPersonService;

	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}
	
	public void setSysOrgPersonService(ISysOrgPersonService sysOrgPersonService) {
		this.sysOrgPersonService = sysOrgPersonService;
	}

	/**
	 * The base DAO must be an ISysNotifyShortMessageSendDao; otherwise this cast throws
	 * ClassCastException.
	 */
	protected ISysNotifyShortMessageSendDao getDao() {
		return (ISysNotifyShortMessageSendDao) getBaseDao();
	}

	@Override
	public void deleteSendedMessage(SysQuartzJobContext jobContext)
			throws Exception {
		SysSmsConfig config = new SysSmsConfig();
		String dt = config.getFdDeleteTime();
		// A null or empty setting counts as 0; a non-numeric one makes parseInt throw
		// NumberFormatException, which ends the job.
		int data = StringUtil.isNull(dt) ? 0 : Integer.parseInt(dt);
		// 删除期限为 0 不进行删除
		if (data == 0) {
			jobContext.logMessage("删除期限为 0 ，不进行删除！");
			return;
		}
		// A negative count is used as its absolute value, so -30 and 30 give the same cutoff.
		if (data < 0) {
			data = -data;
		}

		// The cutoff keeps the current time of day: with 30 days at 10:00 it is 10:00 thirty days
		// earlier, and only records created strictly before it are removed.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -data);
		Date datetime = cal.getTime();

		// 删除期限之前的短信
		HQLInfo info = new HQLInfo();
		info.setWhereBlock(
				"sysNotifyShortMessageSend.fdFlag = 2 and sysNotifyShortMessageSend.fdCreateTime < :datetime");
		info.setParameter("datetime", datetime);
		List<?> find = findList(info);
		jobContext.logMessage("删除 "
				+ DateUtil.convertDateToString(datetime,
						ResourceUtil.getString("date.format.datetime"))
				+ " 之前的短信");
		jobContext.logMessage("删除短信数为：" + find.size());
		for (Iterator<?> it = find.iterator(); it.hasNext();) {
			delete((IBaseModel)it.next());
			
		}

	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// The model must be a SysSmsMain, and every fdRecPersons element must be a SysOrgPerson,
		// or the casts throw.
		SysSmsMain sysSmsMain = (SysSmsMain) modelObj;
		
		// 获取当前操作用户
		SysOrgPerson user = UserUtil.getUser();

		// 短信收信人群
		for (Iterator<?> it = sysSmsMain.getFdRecPersons().iterator(); it.hasNext();) {
			SysOrgPerson p = (SysOrgPerson) it.next();
			// Receivers without a mobile number get no record and are skipped silently.
			if (StringUtil.isNotNull(p.getFdMobileNo())) {
				SysNotifyShortMessageSend model = new SysNotifyShortMessageSend();
				model.setFdContent(sysSmsMain.getDocContent());
				// Each new record starts with send type 1, zero sent and failed counts and fdFlag
				// 1, with the current user as sender.
				model.setFdSendType((byte) 1);
				model.setFdSentTimes((byte) 0);
				model.setFdFailTimes((byte) 0);
				model.setFdFlag((byte) 1);
				model.setFdReceiverNumber(p.getFdMobileNo());
				model.setFdSenderId(user.getFdId());
				model.setFdSender(user.getFdName());
				model.setFdReceiverId(p.getFdId());
				model.setFdReceiver(p.getFdName());
				model.setFdNotifyType(sysSmsMain.getFdNotifyType());
				getDao().add(model);
			}
		}

		// 外部接收人
		String outRecPersons = sysSmsMain.getFdOutRecPersons();
		// Adjacent semicolons leave empty pieces, and the length check below skips them, so
		// "m1;;m2" yields two records.
		String[] out = outRecPersons.split(";");
		for (String outRec : out) {
			// 防止多个分号之间出现空格
			outRec = outRec.trim();
			if (outRec.length() > 0) {
				SysNotifyShortMessageSend model = new SysNotifyShortMessageSend();
				model.setFdContent(sysSmsMain.getDocContent());
				model.setFdSendType((byte) 1);
				model.setFdSentTimes((byte) 0);
				model.setFdFailTimes((byte) 0);
				model.setFdFlag((byte) 1);
				model.setFdReceiverNumber(outRec);
				model.setFdSenderId(user.getFdId());
				model.setFdSender(user.getFdName());
				// External records carry no receiver id or name, which is why notify falls back to
				// the receiver number.
				model.setFdNotifyType(sysSmsMain.getFdNotifyType());
				getDao().add(model);
			}
		}

		// Only queue records are saved here; the SysSmsMain itself is not stored and no id is
		// returned.
		return null;
	}

	@Override
	public void deleteFailureMessage(SysQuartzJobContext jobContext)
			throws Exception {
		SysSmsConfig config = new SysSmsConfig();
		String dt = config.getFdDeleteFailureTime();
		// Follows the same parsing rules as the sent-message purge, but reads fdDeleteFailureTime
		// and removes records whose fdFlag is 3.
		int data = StringUtil.isNull(dt) ? 0 : Integer.parseInt(dt);
		// 删除期限为 0 不进行删除
		if (data == 0) {
			jobContext.logMessage("删除期限为 0 ，不进行删除！");
			return;
		}
		if (data < 0) {
			data = -data;
		}

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -data);
		Date datetime = cal.getTime();

		// 删除期限之前发送失败的短信
		HQLInfo info = new HQLInfo();
		info.setWhereBlock(
				"sysNotifyShortMessageSend.fdFlag = 3 and sysNotifyShortMessageSend.fdCreateTime < :datetime");
		info.setParameter("datetime", datetime);
		List<?> find = findList(info);
		jobContext.logMessage("删除 "
				+ DateUtil.convertDateToString(datetime,
						ResourceUtil.getString("date.format.datetime"))
				+ " 之前的短信");
		jobContext.logMessage("删除短信数为：" + find.size());
		for (Iterator<?> it = find.iterator(); it.hasNext();) {
			delete((IBaseModel)it.next());
			
		}

	}

	@Override
	public void updateSendFailureNotify(SysQuartzJobContext jobContext)
		throws Exception {
		HQLInfo info = new HQLInfo();
		// Selects records with fdFlag 3 whose fdHasNotify is false or unset, meaning no earlier
		// run has marked them.
		info.setWhereBlock(
			"sysNotifyShortMessageSend.fdFlag = 3 and (sysNotifyShortMessageSend.fdHasNotify = false or sysNotifyShortMessageSend.fdHasNotify is null)");
		List<?> find = findList(info);
		int size = 0;
		jobContext.logMessage("找到需要发送通知短信数为：" + find.size());
		for (Iterator<?> it = find.iterator(); it.hasNext();) {
			SysNotifyShortMessageSend send = (SysNotifyShortMessageSend)it.next();
			// Records without a sender id are neither notified nor marked, so every later run
			// finds them again. size counts only the notified records, so the two logged totals
			// can differ.
			if (StringUtil.isNotNull(send.getFdSenderId())) {
				SysOrgPerson person = (SysOrgPerson)sysOrgPersonService.findByPrimaryKey(send.getFdSenderId());
				// The notice is sent before the flag is set, so a throwing send leaves the record
				// unmarked and ends the loop, and the record is picked up again on the next run.
				notify(send, person);
				send.setFdHasNotify(Boolean.TRUE);
				getDao().update(send);
				size ++;
			}
		}
		jobContext.logMessage("实际发送通知短信数为：" + size);
	}
	
	private void notify(SysNotifyShortMessageSend send, SysOrgPerson person)
			throws Exception {
		NotifyContext notifyContext = sysNotifyMainCoreService
				.getContext("sys-sms:sysSmsMain.failure.fdNotify");
		// The failure notice uses the record's own notify type and goes only to the record's
		// sender.
		notifyContext.setNotifyType(send.getFdNotifyType());
		List<SysOrgPerson> targets = new ArrayList<SysOrgPerson>();
		targets.add(person);
		notifyContext.setNotifyTarget(targets);

		NotifyReplace notifyReplace = new NotifyReplace();
		// 接受者
		if (StringUtil.isNotNull(send.getFdReceiver())) {
			notifyReplace.addReplaceText("subject", send.getFdReceiver());
		} else {
			notifyReplace.addReplaceText("subject", send.getFdReceiverNumber());
		}
		sysNotifyMainCoreService.sendNotify(send,
				notifyContext, notifyReplace);
	}
}
