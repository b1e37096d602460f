/*
 * Turns one notification into queued short-message records. send() returns early when there are no
 * recipients, resolves a sender, then writes one SysNotifyShortMessageSend row through the DAO for
 * each organization person with a mobile number and for each extra raw number in the
 * MobileContext. Person rows get a subject and receiver name in that person's default language.
 * Extra-number rows use the context subject or the system default language. The DAO must be
 * injected before send() runs, and any failure inside the main body is rethrown as a
 * KmssRuntimeException.
 */
package com.selnotix.kmss.sys.notify.provider;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.notify.dao.ISysNotifyShortMessageSendDao;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.model.SysNotifyShortMessageSend;
import com.selnotix.kmss.sys.notify.service.ISysNotifySelfTitleSettingService;
import com.selnotix.kmss.sys.notify.service.spring.NotifyContextImp;
import com.selnotix.kmss.sys.notify.util.SysNotifyLangUtil;
import com.selnotix.kmss.sys.organization.interfaces.PersonCommunicationInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysNotifyMobileProviderImp extends BaseSysNotifyProvider {
	private static final Log logger = LogFactory
			.getLog(SysNotifyMobileProviderImp.class);

	/**
	 * Written as fdSendType on every row this class creates.
	 */
	private final byte SEND_TYPE_IMMEDIATELY = 1; // 短信发送类型，1：即时

	/**
	 * Written as fdFlag on every new row, so each row starts in the not-yet-sent state with zero
	 * sent and failed counts.
	 */
	private final byte SEND_FLAG_TO_BE_SEND = 1; // 未开始发送

	private ISysNotifyShortMessageSendDao sysNotifyShortMessageSendDao;

	private ISysNotifySelfTitleSettingService sysNotifySelfTitleSettingService;
	public void setSysNotifySelfTitleSettingService(
			ISysNotifySelfTitleSettingService sysNotifySelfTitleSettingService) {
		this.sysNotifySelfTitleSettingService = sysNotifySelfTitleSettingService;
	}

	/**
	 * The sender is chosen in this order: the context's docCreator, then the stored main
	 * document's docCreator, then the current non-anonymous user. It returns null for a
	 * non-NotifyContextImp context, for an absent or anonymous user, or after any exception, which
	 * is logged and not rethrown.
	 */
	private SysOrgElement findSender(NotifyContext context) {
		if (context instanceof NotifyContextImp) {
			try {
				NotifyContextImp imp = ((NotifyContextImp) context);
				if (imp.getDocCreator() != null) {
					return (SysOrgElement) imp.getDocCreator();
				} else if (StringUtil.isNotNull(imp.getModelId())
						&& StringUtil.isNotNull(imp.getModelName())) {
					IBaseModel mainModel = sysNotifyShortMessageSendDao
							.findByPrimaryKey(imp.getModelId(), imp
									.getModelName(), true);
					// The main document's creator is used only when both properties are readable
					// and docStatus equals "30". Otherwise the current user is used.
					if (mainModel != null
							&& PropertyUtils.isReadable(mainModel, "docCreator")
							&& PropertyUtils.isReadable(mainModel, "docStatus")
							&& "30".equals((String) PropertyUtils.getProperty(mainModel,
									"docStatus"))) {
						return (SysOrgElement) PropertyUtils.getProperty(
								mainModel, "docCreator");
					} else {
						if(UserUtil.getUser()==null || UserUtil.getKMSSUser().isAnonymous()){
							return null;
						}
						return (SysOrgElement) UserUtil.getUser();
					}
				}
				// Reached only when the context has no creator and its model id or model name is
				// empty.
				if(UserUtil.getUser()==null || UserUtil.getKMSSUser().isAnonymous()){
					return null;
				}
				return (SysOrgElement) UserUtil.getUser();
			} catch (Exception e) {
				logger.error(" find doc creator error : ", e);
			}
		}
		return null;
	}

	@Override
	public void send(NotifyContext context) {
		// The cast is outside the try block, so a context of another type throws
		// ClassCastException rather than the wrapped send-failure exception.
		NotifyContextImp contextImp = (NotifyContextImp) context;
		MobileContext mobileContext = context
				.getExtendContext(MobileContext.class);
		boolean isNotifyEmpty = contextImp.getNotifyTarget() == null
				|| contextImp.getNotifyTarget().isEmpty();
		boolean isExtendNotifyEmpty = mobileContext.getExtendMobile() == null
				|| mobileContext.getExtendMobile().isEmpty();
		// With no persons and no extra numbers, nothing is written and no error is raised.
		if (isNotifyEmpty && isExtendNotifyEmpty) {
			return;
		}
		try {
			PersonCommunicationInfo info = getNotifyPersonCommunicationInfo(context);
			List sendto = info.getMobileNums();
			// Also stops when targets exist but none resolves to a mobile number.
			if (sendto.isEmpty()) {
				return;
			}

			if (logger.isDebugEnabled()) {
				logger.debug("发送短信：" + sendto);
			}
			List<String> langs = info.getDefaultLangs();
			for (String lang : langs) {
				info.getMobileNums(lang);
			}

			SysOrgElement user = findSender(contextImp);
			// Persons without a mobile number are skipped. The sender name is resolved in the
			// receiver's language, because addSysNotifyShortMessageSend uses the same lang for
			// user.getFdName.
			if (!isNotifyEmpty) {
				Iterator<?> it = contextImp.getNotifyPersons().iterator();

				while (it.hasNext()) {
					SysOrgPerson p = (SysOrgPerson) it.next();
					if (StringUtil.isNotNull(p.getFdMobileNo())) {
						String lang = p.getFdDefaultLang();
						String subject = SysNotifyLangUtil.getSubject(
								(NotifyContextImp) context, lang);
						addSysNotifyShortMessageSend(subject, p.getFdId(), p
								.getFdName(lang), p.getFdMobileNo(), user,
								mobileContext.getPriority(), contextImp
										.getModelName(), contextImp.getModelId(), lang, mobileContext.getModuleSource(), mobileContext.getScene());
					}
				}
			}

			// Extra numbers have no person, so their receiver id and name stay null. An explicit
			// context subject takes precedence over the localized one.
			if (!isExtendNotifyEmpty) {
				String lang = SysNotifyLangUtil.getDefaultLang();
				String subject = context.getSubject();
				if(StringUtil.isNull(subject)){
					subject = SysNotifyLangUtil.getSubject(
							(NotifyContextImp) context, lang);
				}

				for (String mobile : mobileContext.getExtendMobile()) {
					addSysNotifyShortMessageSend(subject, null, null, mobile,
							user, mobileContext.getPriority(), contextImp
									.getModelName(), contextImp.getModelId(), lang, mobileContext.getModuleSource(), mobileContext.getScene());
				}

			}
		} catch (Exception e) {
			// The cause is kept, and the message key identifies the mobile channel as the one that
			// failed.
			throw new KmssRuntimeException(new KmssMessage(
					"sys-notify:sysNotify.error.sendFailure",
					new KmssMessage("sys-notify:sysNotify.type.mobile")), e);
		}
	}

	// 添加短信
	private void addSysNotifyShortMessageSend(String subject,
			String fdReceiverId, String fdName, String mobile,
			SysOrgElement user, int fdPriority, String fdModelName,
			String fdModelId, String lang, String fdModuleSource, String fdScene)
			throws Exception {
		// Builds and persists a single row, so each call adds exactly one message.
		SysNotifyShortMessageSend model = new SysNotifyShortMessageSend();
		model.setFdContent(subject);
		model.setFdSendType(SEND_TYPE_IMMEDIATELY);
		model.setFdSentTimes((byte) 0);
		model.setFdFailTimes((byte) 0);
		model.setFdFlag(SEND_FLAG_TO_BE_SEND);
		model.setFdReceiverId(fdReceiverId);
		model.setFdReceiver(fdName);
		model.setFdReceiverNumber(mobile);
		// With no sender, the sender id and name are left unset.
		if (user != null) {
			model.setFdSenderId(user.getFdId());
			model.setFdSender(user.getFdName(lang));
		}
		model.setFdCreateTime(new Date());
		model.setFdPriority(fdPriority);
		model.setFdModelName(fdModelName);
		model.setFdModelId(fdModelId);
		// An explicit module source is kept. Otherwise it is derived from the data dictionary
		// entry of the model name: the message key is wrapped in braces and resolved, and that
		// result is resolved once more. With both values empty, it stays empty.
		if (StringUtil.isNull(fdModuleSource) && StringUtil.isNotNull(fdModelName)) {
			SysDataDict sysDataDict = SysDataDict.getInstance();
			SysDictModel sysDictModel = sysDataDict.getModel(fdModelName);
			fdModuleSource = ResourceUtil.getMessage(
					ResourceUtil.getMessage(
							"{" + sysDictModel.getMessageKey() + "}"));
		}
		model.setFdModuleSource(fdModuleSource);
		// A missing scene falls back to the default scene name from the sys-notify resources.
		if (StringUtil.isNull(fdScene)) {
			//默认场景名称
			fdScene = ResourceUtil.getMessage("{sys-notify:sysNotifyTodo.sms.send.default.scene}");
		}
		model.setFdScene(fdScene);

		sysNotifyShortMessageSendDao.add(model);

	}

	@SuppressWarnings("unused")
	private void pringMsg(SysNotifyShortMessageSend model) {
		StringBuffer sb = new StringBuffer();
		sb.append("Subject::" + model.getFdContent());
		sb.append("SendType::" + model.getFdSendType());
		sb.append("SentTimes::" + model.getFdSentTimes());
		sb.append("FailTimes::" + model.getFdFailTimes());
		sb.append("Flag::" + model.getFdFlag());
		sb.append("ReceiverId::" + model.getFdReceiverId());
		sb.append("Receiver::" + model.getFdReceiver());
		sb.append("ReceiverNumber::" + model.getFdReceiverNumber());
		sb.append("SenderId::" + model.getFdSenderId());
		sb.append("Sender::" + model.getFdSender());
		sb.append("CreateTime::" + model.getFdCreateTime());
		logger.error(sb.toString());
	}

	public void setSysNotifyShortMessageSendDao(
			ISysNotifyShortMessageSendDao sysNotifyShortMessageSendDao) {
		this.sysNotifyShortMessageSendDao = sysNotifyShortMessageSendDao;
	}

	@Override
	protected MobileContext getExtendContext(NotifyContext context) {
		return context
				.getExtendContext(MobileContext.class);
	}
}
