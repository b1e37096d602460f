/*
 * Base for notification channel providers: it resolves a notification context's recipients into
 * persons and contact details, caching both on the context, and packs a context into a queued send
 * job. getNotifyPersonCommunicationInfo builds on getNotifyPersons, then merges extra emails from
 * the MailContext and extra mobile numbers from the MobileContext. addQueue joins the base context
 * JSON with the subclass's provider context and stores the result as a queue entry, tagged with
 * the channel type and an executor name for later dispatch. The org and queue services come in
 * through setters and must be set before these methods run.
 */
package com.selnotix.kmss.sys.notify.provider;

import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.interfaces.ProviderContext;
import com.selnotix.kmss.sys.notify.queue.model.SysNotifyQueue;
import com.selnotix.kmss.sys.notify.queue.service.INotifyQueueExecuteService;
import com.selnotix.kmss.sys.notify.service.spring.NotifyContextImp;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.interfaces.PersonCommunicationInfo;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.mail.internet.MimeUtility;

import net.sf.json.JSONObject;

public abstract class BaseSysNotifyProvider implements ISysNotifyProvider {
	
	protected ISysOrgCoreService orgService;
	
	public void setOrgService(ISysOrgCoreService orgService) {
		this.orgService = orgService;
	}
	protected INotifyQueueExecuteService notifyQueueExecuteService;

	/**
	 * 获取某NotifyContext下的所有的通知人全体
	 * @param ctx
	 * @return List(SysOrgPerson)
	 * @throws Exception
	 */
	protected List getNotifyPersons(NotifyContext ctx) throws Exception{
		// The context must be a NotifyContextImp, or the cast throws ClassCastException.
		NotifyContextImp context = (NotifyContextImp)ctx;
		// Expansion runs only while the cached list is null, so later calls on the same context
		// reuse the first result even if the target changes.
		if (context.getNotifyPersons() == null)
			context.setNotifyPersons(
					orgService.expandToPerson(context.getNotifyTarget()));
		return context.getNotifyPersons();
	}
	
	/**
	 * 获取某NotifyContext下的所有的通知人全体的联系信息：邮箱 | 手机号 | 首选语言
	 * @param ctx
	 * @return PersonCommunicationInfo
	 */
	protected PersonCommunicationInfo getNotifyPersonCommunicationInfo(NotifyContext ctx) throws Exception{
		NotifyContextImp context = (NotifyContextImp)ctx;
		PersonCommunicationInfo communicationInfo = null;
		// Computed once per context and cached at the end, so the merges below never run twice for
		// one context.
		if (context.getPersonCommunicationInfo() == null) {
			List notifyPersons = getNotifyPersons(ctx);
			// With no recipients, empty containers are built so the extra-address checks below
			// have something to test against.
			if (notifyPersons != null && !notifyPersons.isEmpty())
				communicationInfo = orgService.getPersonCommunicationInfo(notifyPersons);
			else{
				communicationInfo = new PersonCommunicationInfo();
				communicationInfo.setEmails(new HashMap());
				communicationInfo.setMobileNums(new HashMap());
				communicationInfo.setDefaultLangs(new ArrayList());
			}
			
			//如果存在扩展邮件，则增加到邮件信息中
			MailContext mailContext = context.<MailContext>getExtendContext(MailContext.class);
			if(mailContext.getExtendEmail() != null){
				List extendEmails = new ArrayList();
				for(String email:mailContext.getExtendEmail()){
					// For an address like "Ann <a@b>", only the display part before "<" is
					// MIME-encoded, so non-ASCII names fit in a mail header; the "<a@b>" part is
					// kept as is.
					if(email.contains("<") && email.endsWith(">")){
						int index = email.indexOf("<");
						email = MimeUtility.encodeText(email.substring(0, index))+email.substring(index,email.length());
					}
					// The duplicate check compares the already-encoded form of the address.
					if(!communicationInfo.getEmails().contains(email)) {
						extendEmails.add(email);
					}
				}
				if (!extendEmails.isEmpty()) {
					// Extra addresses are filed under the language read from the
					// kmss.lang.official setting.
					communicationInfo.setEmails(ResourceUtil.getKmssConfigString("kmss.lang.official"),extendEmails);
				}
			}
			
			//如果存在扩展手机号，则增加到手机号信息中
			MobileContext moblleContext = context.<MobileContext>getExtendContext(MobileContext.class);
			if(moblleContext.getExtendMobile() != null){
				ArrayUtil.concatTwoList(moblleContext.getExtendMobile(), communicationInfo.getMobileNums());

				List extendMobile = new ArrayList();
				for (Object mobile: moblleContext.getExtendMobile()) {
					// Only numbers not already present are kept, so a number listed both ways is
					// sent once.
					if (!communicationInfo.getMobileNums().contains(mobile)) {
						extendMobile.add(mobile);
					}
				}
				if (!extendMobile.isEmpty()) {
					communicationInfo.setMobileNums(ResourceUtil.getKmssConfigString("kmss.lang.official"),extendMobile);
				}
			}
			
			// Caching here means the merged contact info is what every later call on this context
			// returns.
			context.setPersonCommunicationInfo(communicationInfo);
		}
		return context.getPersonCommunicationInfo();
	}
	
	/**
	 * No-op by default; a channel overrides it when it must delete or update a sent message.
	 */
	public void remove(ISysNotifyModel mainModel, String key) throws Exception{
		//NOTHING!
	}
	
	/**
	 * Each subclass returns its own channel context; addQueue reads its type and JSON.
	 */
	protected abstract <T extends ProviderContext> T getExtendContext(NotifyContext ctx);
	
	/**
	 * Stored on each queue entry as the executor name; subclasses may override it to route their
	 * jobs elsewhere.
	 */
	protected String getExecutorName(){
		return "notifyExecutor";
	}
	public void addQueue(NotifyContext ctx) throws Exception {
		NotifyContextImp context = (NotifyContextImp)ctx;
		ProviderContext providerContext = getExtendContext(context);
		JSONObject nctx = context.toJson();
		// NotifyExecutor reads this nested object back under the same "extendContext" key.
		nctx.accumulate("extendContext", providerContext.toJson());
		SysNotifyQueue notifyQueue = new SysNotifyQueue();
		notifyQueue.setFdJson(nctx.toString());
		notifyQueue.setFdModelId(context.getModelId());
		notifyQueue.setFdModelName(context.getModelName());
		notifyQueue.setFdKey(context.getKey());
		// The channel type, such as "email" or "mobile", is what NotifyExecutor branches on.
		notifyQueue.setFdType(providerContext.getType());
		notifyQueue.setFdMethodType("send");
		notifyQueue.setFdExecutor(getExecutorName());
		notifyQueue.setFdTime(System.currentTimeMillis());
		// The ordering key comes from DateUtil.getDateQueue, kept apart from the wall-clock time
		// set just above.
		notifyQueue.setFdOrder(DateUtil.getDateQueue().getTime());
		notifyQueueExecuteService.add(notifyQueue);
		
	}
	public void setNotifyQueueExecuteService(
			INotifyQueueExecuteService notifyQueueExecuteService) {
		this.notifyQueueExecuteService = notifyQueueExecuteService;
	}
}
