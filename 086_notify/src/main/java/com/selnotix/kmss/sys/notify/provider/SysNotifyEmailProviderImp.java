/*
 * Sends notification emails: recipients are resolved from the notify context, grouped by language,
 * validated, split into batches and sent through the injected MailSender, either as an HTML MIME
 * message or as plain text. send wraps doSend. When doSend sees an SMTPSendFailedException and the
 * mailFromDefault setting is "false", it sets the per-thread isForceDef flag and throws, and send
 * then runs doSend once more so getMailFrom uses the configured default sender. Recipient lookup
 * is cached on the context, so that retry reuses it. Addresses the server rejects are collected
 * and reported through a NotifyException. sendTest runs the same batching with the default sender
 * forced and returns error text instead of throwing.
 */
package com.selnotix.kmss.sys.notify.provider;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.constant.SysOrgConstant;
import com.selnotix.kmss.sys.notify.dao.ISysNotifyShortMessageSendDao;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyEmailProvider;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.interfaces.NotifyException;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplace;
import com.selnotix.kmss.sys.notify.model.SysNotifyMailConfig;
import com.selnotix.kmss.sys.notify.model.SysNotifyMailSetting;
import com.selnotix.kmss.sys.notify.model.SysNotifySelfTitleSetting;
import com.selnotix.kmss.sys.notify.service.ISysNotifySelfTitleSettingService;
import com.selnotix.kmss.sys.notify.service.spring.KmssMailSenderImpl;
import com.selnotix.kmss.sys.notify.service.spring.NotifyContextImp;
import com.selnotix.kmss.sys.notify.util.SysNotifyLangUtil;
import com.selnotix.kmss.sys.organization.interfaces.PersonCommunicationInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.SendFailedException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.mail.MailSendException;
import org.springframework.mail.MailSender;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.MimeMessageHelper;

public class SysNotifyEmailProviderImp extends BaseSysNotifyProvider
		implements ISysNotifyEmailProvider, SysOrgConstant {
	private static final Log logger = LogFactory
			.getLog(SysNotifyEmailProviderImp.class);

	/**
	 * Injected by setMailSender. sendMimeMessage casts it to KmssMailSenderImpl, so the HTML path
	 * only works when that implementation is wired in.
	 */
	private MailSender mailSender;

	/**
	 * Charset for the MIME message helper and for the Base64 "B" encoding of every display name
	 * built in this class.
	 */
	private static final String default_charset = "UTF-8";

	/**
	 * Per-thread flag that makes getMailFrom use the configured default sender. doSend and
	 * sendTest set it, send reads it to decide on the retry, and both public entry points clear it
	 * in finally so it never carries over to the next use of a pooled thread.
	 */
	private ThreadLocal<Boolean> isForceDef = new ThreadLocal<Boolean>();

	/**
	 * Injected and used only by getSubjectValue to look up per-language subject overrides by
	 * bundle.
	 */
	private ISysNotifySelfTitleSettingService sysNotifySelfTitleSettingService;

	public void setSysNotifySelfTitleSettingService(
			ISysNotifySelfTitleSettingService sysNotifySelfTitleSettingService) {
		this.sysNotifySelfTitleSettingService = sysNotifySelfTitleSettingService;
	}

	@Override
	public void send(NotifyContext context) throws Exception {
		try {
			doSend(context);
		} catch (Exception e) {
			String msg = e.getMessage();
			if (StringUtil.isNotNull(msg) && msg.indexOf("SMTPSendFailedException") > -1
					&&BooleanUtils.isTrue(isForceDef.get())) {
				doSend(context);
				return;
			}
			throw e;
		} finally{
			isForceDef.remove();
		}
	}
	
	/**
	 * Sends to every language group in turn and keeps going past most per-batch errors. Addresses
	 * the server reported as invalid collect in exptMails, and the last relevant error text
	 * collects in defExc; both are turned into a NotifyException after all groups are done.
	 */
	public void doSend(NotifyContext context) throws Exception {
		PersonCommunicationInfo communicationInfo = null;
		try {
			// A lookup failure is only logged, so the method returns quietly without sending
			// anything.
			communicationInfo = getNotifyPersonCommunicationInfo(context);
		} catch (Exception e) {
			e.printStackTrace();
			String errMsg = e.getMessage();
			logger.error("获取用户信息出错:" + errMsg);
		}
		if (communicationInfo == null) {
			return;
		}
		List<String> defaultLangs = communicationInfo.getDefaultLangs();
		List sendtos = null;
		
		// The flag is computed once, before the loop, because the loop overwrites the context's
		// link subject. It is true only when the caller kept the official-language default link
		// text, and only then is that text re-localized for each language.
		boolean LinkSubjectflag = false;
		if(ResourceUtil.getOfficialString("sys-notify:sysNotifyTodo.fdLinkSubject").equals(context.getLinkSubject())){
			LinkSubjectflag = true;
		}
		logger.info("emails:"+(communicationInfo.getEmails()==null?"":communicationInfo.getEmails().toString()));
		String defExc = "";
		List<String> exptMails = new ArrayList<String>();
		MailContext mailContext = context.getExtendContext(MailContext.class);
		for(String fdDefaultLang : defaultLangs ){
			if(LinkSubjectflag){
				context.setLinkSubject(ResourceUtil.getStringValue("sysNotifyTodo.fdLinkSubject", "sys-notify", ResourceUtil.getLocale(fdDefaultLang)));
			}
			sendtos = communicationInfo.getEmails(fdDefaultLang);
			if (sendtos == null || sendtos.isEmpty()) {
				logger.info("fdDefaultLang:"+fdDefaultLang);
				continue;
			}
			// filterEmails drops malformed addresses, so a group can end up empty here. An empty
			// group then produces one empty batch.
			sendtos = filterEmails(sendtos);
			String mailSendtoCountString = null;
			SysNotifyMailSetting setting = null;
			try {
				setting = new SysNotifyMailSetting();
				// The batch size is read again for every language. It is expected to be a positive
				// integer; a non-numeric value makes parseInt throw NumberFormatException out of
				// doSend. When it is unset, 100 is used.
				mailSendtoCountString = setting.getValue("kmss.notify.mailSendtoCount");
			}catch (Exception e) {
				logger.error(e);
			} 
			int mailSendtoCount = 100;
			if(StringUtil.isNotNull(mailSendtoCountString)){
				mailSendtoCount = Integer.parseInt(mailSendtoCountString);
			}
			List<List> sendtoLists = new ArrayList<List>();
			// Example: 250 addresses with a batch size of 100 become batches of 100, 100 and 50. A
			// group at or under the limit is sent as the same list object, which the error
			// handling below may shrink in place.
			if(sendtos.size() <= mailSendtoCount ){
				sendtoLists.add(sendtos);
			}else{
				sendtoLists = splitList(sendtos, mailSendtoCount);
			}
			logger.info("准备发送邮件("+sendtoLists.size()+")...");
			for(List sendtoList:sendtoLists){
				try {
					logger.info("发送邮件:" + sendtoList);
					// An unset mail format counts as HTML; any other value gets the plain-text
					// message.
					if (MailContext.MAIL_FORMAT_HTML
							.equals(mailContext.getMailFormat()) || StringUtil
							.isNull(mailContext.getMailFormat())) {
						sendMimeMessage(context, sendtoList, fdDefaultLang);
					} else {
						sendSimpleMailMessage(context, sendtoList, fdDefaultLang);
					}
				}catch (Exception e) {
					e.printStackTrace();
					String errMsg = e.getMessage();
					logger.error("发送邮件出错信息:" + errMsg, e);
					// An exception with no message cannot be classified, so the batch is skipped
					// after logging.
					if (errMsg == null){
						continue;
					}
					
					// This throw stops all remaining batches and languages. Its message is exactly
					// what send looks for, and the flag set just before tells getMailFrom to use
					// the default sender on the retry.
					if(errMsg.indexOf("SMTPSendFailedException") > -1&&"false".equals(setting.getValue("kmss.notify.mailFromDefault"))){
						isForceDef.set(true);
						throw new Exception("SMTPSendFailedException");
					}
					
					boolean isResend = false;
					// Only these recipient-level rejection texts lead to partial recovery. The
					// rest of the batch is resent while the rejected addresses are remembered for
					// the final report.
					if(errMsg.indexOf("Invalid Addresses") != -1 && (
							errMsg.indexOf("Invalid User") != -1 || 
							errMsg.indexOf("User not found") != -1 || 
							errMsg.indexOf("User unknown") != -1 || 
							errMsg.indexOf("Mailbox not found") != -1 || 
							errMsg.indexOf("User suspended") != -1 ||
							errMsg.indexOf("User in blacklist") != -1 || 
							errMsg.indexOf("554 RCPT") != -1)) {
						try {
							// If the error is not a MailSendException, the cast throws, the catch
							// below logs it, and the batch is skipped without any resend.
							MailSendException m = (MailSendException) e;
							Exception[] es = m.getMessageExceptions();
							for (Exception ex : es) {
								if(ex instanceof SendFailedException) {
									SendFailedException sendEx = (SendFailedException) ex;
									Address[] invalidAddress = sendEx.getInvalidAddresses();
									Address sendAddress[] = sendEx.getValidUnsentAddresses();
									logger.error("不合法邮箱:" + (invalidAddress == null ? "empty" : Arrays.toString(invalidAddress)));
									logger.error("未发送邮箱:" + (sendAddress == null ? "empty" : Arrays.toString(sendAddress)));
									// Each invalid address is recorded once by its
									// Address.toString form, and defExc is set so a
									// NotifyException is thrown at the end.
									if(invalidAddress != null) {
										for(int k = 0;k < invalidAddress.length; k++){
											String addr = invalidAddress[k] + "";
											if(!exptMails.contains(addr)) {
												exptMails.add(addr);
											}
											defExc = errMsg;
										}
									}
									List unsendList = new ArrayList();
									if(sendAddress != null) {
										for(int k = 0; k < sendAddress.length; k++){
											unsendList.add(sendAddress[k] + "");
										}
									}
									// Only the addresses the server left valid but unsent are
									// resent; addresses that were already delivered are not part
									// of this list.
									if(!unsendList.isEmpty()){
										isResend = true;
										logger.info("出错后补发送邮件:" + unsendList);
										if (MailContext.MAIL_FORMAT_HTML
												.equals(mailContext.getMailFormat()) || StringUtil
												.isNull(mailContext.getMailFormat())) {
											sendMimeMessage(context, unsendList,fdDefaultLang);
										} else {
											sendSimpleMailMessage(context, unsendList,fdDefaultLang);
										}
									}
								}
							}
							// Fallback when the exception carried no unsent addresses: any
							// recipient whose string appears in the error text is treated as
							// rejected. All rejected addresses known so far are removed from the
							// batch, and the remainder is resent.
							if(!isResend){
								if(!sendtoList.isEmpty()) {
									for(int idx = 0; idx < sendtoList.size(); idx++) {
										String to = (String) sendtoList.get(idx);
										if(errMsg.indexOf(to) != -1){
											if(!exptMails.contains(to)){
												exptMails.add(to);
											}
											defExc = errMsg;
										}
									}
									if(!exptMails.isEmpty()){
										for(String to: exptMails){
											sendtoList.remove(to);
										}
									}
									
									if(!sendtoList.isEmpty()){
										logger.info("出错后补发送邮件:" + sendtoList);
										if (MailContext.MAIL_FORMAT_HTML
												.equals(mailContext.getMailFormat()) || StringUtil
												.isNull(mailContext.getMailFormat())) {
											sendMimeMessage(context, sendtoList,fdDefaultLang);
										} else {
											sendSimpleMailMessage(context, sendtoList,fdDefaultLang);
										}
									}
								}
							}
						} catch (Exception exc) {
							logger.error("补发送邮件报错:" + exc.getMessage(), exc);
						}
						// Recipient-level failures never set isForceDef and never stop the loop,
						// even when the resend itself fails.
						continue;
					}
					// These errors are logged and also recorded in defExc, so they surface as a
					// NotifyException after all batches. Any other error is only logged.
					if(errMsg.indexOf("Invalid Addresses") != -1 || errMsg.indexOf("Authentication failed") != -1 || errMsg.indexOf("Unknown SMTP host") != -1) {
						defExc = errMsg;
					}
				}
			}
		}
		// When rejected addresses are known, the context is retargeted to the persons whose
		// fdEmail matches one of them. It is then serialized, with the mail extension, so the
		// caller can act on just those recipients. Otherwise ctxJson stays null.
		if(StringUtil.isNotNull(defExc)){
			String ctxJson = null;
			if(!exptMails.isEmpty()){
				ISysOrgPersonService ps = (ISysOrgPersonService)  SpringBeanUtil.getBean("sysOrgPersonService");
				String where = HQLUtil.buildLogicIN("sysOrgPerson.fdEmail", exptMails) ;
				List persons = ps.findList(where, null);
				context.setNotifyTarget(persons);
				JSONObject json = context.toJson();
				json.accumulate("extendContext", mailContext.toJson());
				ctxJson = json.toString();
			}
			throw new NotifyException(new SendFailedException(defExc), ctxJson);
		} 
	}

	/**
	 * Writes the plain-text content, subject and sender at error level. Any exception while
	 * building the text is swallowed.
	 */
	private void printMsg(NotifyContext context, List sendto,
			String fdDefaultLang) {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("content::"
					+ getSimpleMailContent(context.getContent(),
							context.getLinkSubject(), context.getLink()));
			sb.append("\n");
			sb.append("subject::" + getSubjectValue(context, fdDefaultLang));
			sb.append("\n");
			sb.append("from::" + MimeUtility.encodeWord(getMailFrom(context)));
			sb.append("\n");
			sb.append("ReplyTo::" + getMailFrom(context));
			logger.error(sb.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Plain-text path. Sender and reply-to are both taken from getMailFrom, which is computed
	 * separately for each. The content and link text are localized with the same bundle and
	 * replacement steps that sendMimeMessage uses.
	 */
	private void sendSimpleMailMessage(NotifyContext context, List sendto,String fdDefaultLang)
			throws Exception {
		SimpleMailMessage msg = new SimpleMailMessage();
		msg.setFrom(getMailFrom(context));
		msg.setReplyTo(getMailFrom(context));
		if (logger.isDebugEnabled()) {
			logger.debug(".....mail from....::" + msg.getFrom());
		}
		msg.setTo((String[]) sendto.toArray(new String[0]));
		NotifyReplace notifyReplace = ((NotifyContextImp)context).getNotifyReplace();
		String content = getBundleValue(context, fdDefaultLang, "content");
		content = SysNotifyLangUtil.replaceLangValue(notifyReplace, fdDefaultLang, content);
		String linkSubject = getBundleValue(context, fdDefaultLang, "linkSubject");
		linkSubject = SysNotifyLangUtil.replaceLangValue(notifyReplace, fdDefaultLang,
				linkSubject);
		content = getSimpleMailContent(content, linkSubject,
				context.getLink());
		if (content == null)
			content = "";
		msg.setText(content);
		msg.setSubject(getSubjectValue(context,fdDefaultLang));
		mailSender.send(msg);
	}

	/**
	 * Builds plain text: the content, a blank line, the link subject on its own line when both it
	 * and the link are set, and then one link line per configured server. With kmss.appsvr.dns set
	 * to "a;b", two lines of the form "title  url" are written, using the urlPrefix and title of
	 * "a" and of "b". A null link returns the content unchanged.
	 */
	private String getSimpleMailContent(String content, String linkSubject,
			String link) {
		if (link == null)
			return content;
		String maildns = ResourceUtil.getKmssConfigString("kmss.appsvr.dns");
		StringBuffer mailContent = new StringBuffer();
		if (content != null) {
			mailContent.append(content).append("\r\n\r\n");
		}
		if (StringUtil.isNotNull(linkSubject) && StringUtil.isNotNull(link)) {
			mailContent.append(linkSubject).append("\r\n");
		}
		if (!StringUtil.isNull(maildns)) {
			String[] dns = maildns.split(";");
			for (int i = 0; i < dns.length; i++) {
				String url_prefix = ResourceUtil
						.getKmssConfigString("kmss.appsvr." + dns[i].trim()
								+ ".urlPrefix");
				if (url_prefix.endsWith("/")) {
					url_prefix = url_prefix
							.substring(0, url_prefix.length() - 1);
				}
				if (!url_prefix.startsWith("http")) {
					url_prefix = "http://" + url_prefix;
				}
				String title = ResourceUtil.getKmssConfigString("kmss.appsvr."
						+ dns[i].trim() + ".title");
				String url = StringUtil.formatUrl(link, url_prefix);
				mailContent.append(title).append("  ").append(url).append(
						"\r\n");
			}
		} else {
			mailContent.append(StringUtil.formatUrl(link));
		}
		return mailContent.toString();
	}

	/**
	 * HTML path. It builds a multipart message with the subject, HTML body, attachments and an
	 * optional calendar part, and sends it through KmssMailSenderImpl.
	 */
	private void sendMimeMessage(NotifyContext context, List sendto,String fdDefaultLang)
			throws Exception {
		KmssMailSenderImpl mailSenderImpl = (KmssMailSenderImpl) this.mailSender;
		MimeMessage msg = mailSenderImpl.createMimeMessage();
		MimeMessageHelper msgHelper = new MimeMessageHelper(msg, true,
				default_charset);
		MailContext mailContext = context
				.getExtendContext(MailContext.class);
		if (mailContext.getMailAttachments() != null
				&& mailContext.getMailAttachments().length > 0) {
			msgHelper = new MimeMessageHelper(msg, true, default_charset);
		}
		msgHelper.setFrom(getMailFrom(context));
		msgHelper.setTo((String[]) sendto.toArray(new String[0]));
		String subject = getSubjectValue(context, fdDefaultLang);
		String fdLevel = getFdLevelRender(context, fdDefaultLang);
		// The subject is line-escaped before the level tag is prefixed. The escaped subject is
		// also passed to getMailContent for the heading.
		subject = StringUtil.lineEscape(subject);
		msgHelper.setSubject(fdLevel + subject);
		NotifyReplace notifyReplace = ((NotifyContextImp)context).getNotifyReplace();
		String content = getBundleValue(context, fdDefaultLang, "content");
		content = SysNotifyLangUtil.replaceLangValue(notifyReplace, fdDefaultLang, content);
		String linkSubject = getBundleValue(context, fdDefaultLang, "linkSubject");
		linkSubject = SysNotifyLangUtil.replaceLangValue(notifyReplace, fdDefaultLang,
				linkSubject);
		content = getMailContent(subject, content, linkSubject,
				context.getLink(),ResourceUtil.getLocale(fdDefaultLang));
		if (content == null)
			content = "";
		StringBuffer sb = new StringBuffer();
		sb.append("<html><head>");
		sb.append("<meta http-equiv='Content-Type' content='text/html; charset=utf-8'>");
		sb.append("</head><body style='text-align:center;'>");
		sb.append(content);
		sb.append("</body></html>");
		// The HTML body must be set before the calendar part is appended. The message content is a
		// Multipart only because the helper was created in multipart mode.
		msgHelper.setText(sb.toString(), true);
		if (mailContext.getMailAttachments() != null) {
			for (int i = 0; i < mailContext.getMailAttachments().length; i++) {
				// Each attachment filename is MIME-encoded so non-ASCII names survive in the part
				// headers.
				msgHelper.addAttachment(MimeUtility.encodeWord(mailContext
						.getMailAttachments()[i].getAttachmentFilename()),
						mailContext.getMailAttachments()[i].getFile());
			}
		}
		// 增加允许邮件发送邮件日历信息
		MailIcsInfo mailIcsInfo = mailContext.getMailIcsInfo();
		// 如果日历信息不为空就设置日历主体
		if (mailIcsInfo != null) {
			String defaultEncoding = default_charset;
			if (StringUtil.isNull(defaultEncoding)) {
				defaultEncoding = "GBK";
			}

			// 增加邮件内容
			BodyPart messageBodyPart = new MimeBodyPart();
			// The calendar text is built from the context's raw content, link subject and link,
			// not from the localized values used for the HTML body.
			String icsContent = mailIcsInfo.buildIcsContent(getSimpleMailContent(context.getContent(),
					context.getLinkSubject(), context.getLink()));
			messageBodyPart.setDataHandler(new DataHandler(
					new ByteArrayDataSource(icsContent,
							"text/calendar;method=REQUEST;charset=\""
									+ defaultEncoding + "\"")));

			((Multipart) msg.getContent()).addBodyPart(messageBodyPart);
		}
		mailSenderImpl.send(msg);
	}

	/**
	 * Produces the HTML body: a bordered box holding an h3 subject, a content paragraph, a
	 * link-subject paragraph and a localized "see more" button per configured server, followed by
	 * the tip line for the locale. Empty fields are omitted. The link goes into href as formatted
	 * and is not escaped.
	 */
	private String getMailContent(String subject, String content,
			String linkSubject, String link, Locale locale) throws Exception {
		String maildns = ResourceUtil.getKmssConfigString("kmss.appsvr.dns");
		StringBuffer mailContent = new StringBuffer();
		Map<String, String> styleMap = getMailStyle();
		mailContent
				.append("<div style='" + styleMap.get("sys_email") + "'>");
		if (StringUtil.isNotNull(subject)) {
			// "&" is escaped first so the entities added after it are not escaped again. The space
			// rule turns each pair of spaces into " &nbsp;" so runs survive HTML whitespace
			// collapsing. Example: "a   b" (three spaces) becomes "a &nbsp; b".
			subject = subject.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
					.replaceAll(">", "&gt;").replaceAll(" ( +?)", " &nbsp;").replaceAll(
					"\r\n", "<br>").replaceAll("\n", "<br>");
			mailContent.append(
					"<h3 style='" + styleMap.get("subject") + "'>").append(
					subject).append("</h3>");
		}
		if (StringUtil.isNotNull(content)) {
			// The content and link subject are escaped with the same steps as the subject above.
			content = content.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
					.replaceAll(">", "&gt;").replaceAll(" ( +?)", " &nbsp;")
					.replaceAll("\r\n", "<br>").replaceAll("\n", "<br>");
			mailContent
					.append("<p style='" + styleMap.get("notice") + "'>")
					.append(content).append("</p>");
		}
		if (StringUtil.isNotNull(linkSubject)) {
			linkSubject = linkSubject.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
					.replaceAll(">", "&gt;").replaceAll(" ( +?)", " &nbsp;")
					.replaceAll("\r\n", "<br>").replaceAll("\n", "<br>");
			mailContent.append(
					"<p style='" + styleMap.get("notice") + "'>").append(
					linkSubject).append("</p>");
		}
		if (StringUtil.isNotNull(link)) {
			// With no server list configured, a single button uses formatUrl on the link alone,
			// the same as the plain-text path.
			if (!StringUtil.isNull(maildns)) {
				String[] dns = maildns.split(";");
				for (int i = 0; i < dns.length; i++) {
					String url_prefix = ResourceUtil
							.getKmssConfigString("kmss.appsvr." + dns[i].trim()
									+ ".urlPrefix");
					if (url_prefix.endsWith("/")) {
						url_prefix = url_prefix.substring(0, url_prefix
								.length() - 1);
					}
					if (!url_prefix.startsWith("http")) {
						url_prefix = "http://" + url_prefix;
					}
					String title = ResourceUtil
							.getKmssConfigString("kmss.appsvr."
									+ dns[i].trim() + ".title");
					String url = StringUtil.formatUrl(link, url_prefix);
					mailContent
							.append("<a style='"+styleMap.get("btn_detail")+"'  href='")
							.append(url).append("' target='_blank'>").append(ResourceUtil
									.getStringValue("sysNotifyTodo.tip.config.seeMore", "sys-notify", locale))
							.append("</a>");
				}
			} else {
				link = StringUtil.formatUrl(link);
				mailContent.append("<a style='"+styleMap.get("btn_detail")+"'  href='").append(
						link).append("' target='_blank'>").append(ResourceUtil
								.getStringValue("sysNotifyTodo.tip.config.seeMore", "sys-notify", locale))
						.append("</a>");
			}
		}
		mailContent.append("</div>");
		// The tip paragraph sits outside the bordered box and is added even when every field above
		// is empty.
		SysNotifyMailConfig sysNotifyMailConfig = new SysNotifyMailConfig(locale);
		mailContent.append("<p style='" + styleMap.get("tips")
				+ "'>").append(sysNotifyMailConfig.getFdTip(locale)).append("</p>");
		return mailContent.toString();
	}

	/**
	 * Inline CSS for each element of getMailContent, keyed by the names it looks up. The map is
	 * built fresh on every call.
	 */
	private Map<String, String> getMailStyle() {
		Map<String, String> styleMap = new HashMap<String, String>();
		styleMap.put("sys_email", "width: 780px;"
				+ "padding: 15px;"
				+ "margin: 20px auto;"
				+ "border: 1px solid #005ba1;"
				+ "border-top-width: 5px;"
				+ "text-align:left;"
				+ "");
		styleMap.put("subject", "");
		styleMap.put("notice", "font-size: 13px;word-break: break-all;");
		styleMap.put("btn_detail", "text-decoration: inherit;"
				+ "cursor: pointer;"
				+ "border-radius: 4px;"
				+ "display: inline-block;"
				+ "height: 40px;"
				+ "line-height: 40px;"
				+ "padding: 0px 30px;"
				+ "background: #005ca1;"
				+ "color: #fff;"
				+ "font-size: 16px;"
				+ "");
		styleMap.put("tips", "text-align:center;font-size: 13px;"
				+ "color: #92989b;");
		return styleMap;
	}

	/**
	 * Chooses the sender. An explicit mailFrom on the mail context wins. Otherwise a person is
	 * picked: the document creator, then the creator of the stored model whose docStatus is "30",
	 * then the current user. The configured default is used when isForceDef is set, when
	 * mailFromDefault is "true", or when that person has no email.
	 */
	private String getMailFrom(NotifyContext context) throws Exception {
		MailContext mailContext = context
				.getExtendContext(MailContext.class);
		String mailFrom = mailContext.getMailFrom();
		if (StringUtil.isNotNull(mailFrom)) {
			// Only the display name before "<" is Base64-encoded and the "<address>" part is kept
			// as is. For example, "Name <addr>" becomes "=?UTF-8?B?...?=<addr>" with the name's
			// trailing space inside the encoded word.
			if (mailFrom.contains("<") && mailFrom.endsWith(">")) {
				int index = mailFrom.indexOf("<");
				mailFrom = MimeUtility.encodeText(mailFrom.substring(0, index),
						default_charset, "B")
						+ mailFrom.substring(index, mailFrom.length());
			}
			return mailFrom;
		}

		NotifyContextImp imp = (NotifyContextImp) context;
		SysOrgPerson user = UserUtil.getUser();
		if (imp.getDocCreator() != null) {
			user = imp.getDocCreator();
		} else if (StringUtil.isNotNull(imp.getModelId()) && StringUtil.isNotNull(imp.getModelName())) {
			ISysNotifyShortMessageSendDao sysNotifyShortMessageSendDao = (ISysNotifyShortMessageSendDao) SpringBeanUtil
					.getBean("sysNotifyShortMessageSendDao");
			IBaseModel mainModel = sysNotifyShortMessageSendDao
					.findByPrimaryKey(imp.getModelId(), imp.getModelName(), true);
			// The stored model's creator is used only when the model has readable docCreator and
			// docStatus properties and its status equals "30". Otherwise a logged-in,
			// non-anonymous current user is used.
			if (mainModel != null&&PropertyUtils.isReadable(mainModel, "docCreator")
					&&PropertyUtils.isReadable(mainModel, "docStatus") && "30".equals((String) PropertyUtils
							.getProperty(mainModel, "docStatus"))) {
				user = (SysOrgPerson) PropertyUtils.getProperty(mainModel,
						"docCreator");
			} else {
				if (UserUtil.getUser() != null && !UserUtil.getKMSSUser().isAnonymous()) {
					user = UserUtil.getUser();
				}
			}
		}
		SysNotifyMailSetting setting = new SysNotifyMailSetting();
		if(BooleanUtils.isTrue(isForceDef.get()) || "true".equals(setting.getValue("kmss.notify.mailFromDefault")) || StringUtil.isNull(user.getFdEmail())){
			String defaultMail = setting.getValue("kmss.notify.mailFrom");
			if (defaultMail.contains("<") && defaultMail.endsWith(">")) {
				int index = defaultMail.indexOf("<");
				defaultMail = MimeUtility.encodeText(defaultMail.substring(0, index),
						default_charset, "B")
						+ defaultMail.substring(index, defaultMail.length());
			}
			return defaultMail;
		}
		// The chosen person's name is encoded and combined with their email into
		// "encodedName<email>".
		mailFrom = MimeUtility.encodeText(user.getFdName(), default_charset,
				"B")
				+ "<"
				+ user.getFdEmail()
				+ ">";

		return mailFrom;
	}

	public void setMailSender(MailSender mailSender) {
		this.mailSender = mailSender;
	}

	/**
	 * Returns the localized "content" or "linkSubject" text. Without a bundle, the property named
	 * by field is read from the context, and the subject is kept if that read fails. With a bundle
	 * such as "sys-notify:foo.bar" and field "content", the bundle is "sys-notify" and the key is
	 * "foo.bar.content". A bundle with no colon yields "".
	 */
	private String getBundleValue(NotifyContext context, String fdDefaultLang,
			String field) {
		String value = "";
		String fdBundle = context.getFdBundle();
		if (StringUtil.isNull(fdBundle)) {
			value = context.getSubject();
			try {
				value = (String) PropertyUtils.getProperty(context, field);
			} catch (Exception e) {
				logger.error(e);
			}
		} else {
			fdBundle = fdBundle + "." + field;
			int index = fdBundle.indexOf(':');
			if (index >= 0) {
				String bundle = fdBundle.substring(0, index);
				String key = fdBundle.substring(index + 1);
				if (StringUtil.isNotNull(fdDefaultLang)) {
					value = ResourceUtil.getStringValue(key, bundle,
							ResourceUtil.getLocale(fdDefaultLang));
				} else {
					value = ResourceUtil.getOfficialString(key, bundle);
				}
			}
		}
		return value;
	}

	private String getSubjectValue(NotifyContext context, String fdDefaultLang)
			throws Exception {
		String subject = "";
		// A per-language self subject takes priority, with "default" as the fallback key. It is
		// written back into the context and cut to 799 characters once it reaches 800.
		if( context.getSelfSubject() != null ){
			if( context.getSelfSubject().containsKey(fdDefaultLang) ){
				context.setSubject(context.getSelfSubject().getString(fdDefaultLang));
			}else if( context.getSelfSubject().containsKey("default") ){
				context.setSubject(context.getSelfSubject().getString("default"));
			}
			if(context.getSubject().length()>=800)
				context.setSubject(context.getSubject().substring(0,799));
			subject = context.getSubject();
		}
		
		String fdBundle = context.getFdBundle();
		String fdReplaceText = context.getFdReplaceText();
		NotifyReplace notifyReplace = ((NotifyContextImp)context).getNotifyReplace();
		if (StringUtil.isNull(fdBundle)) {
			subject = context.getSubject();
		} else {
			// Bundle subjects are used only when no self subject was supplied, whether null or a
			// JSON null object. Otherwise the self subject chosen above is kept as is.
			if( context.getSelfSubject() == null || ( context.getSelfSubject() != null && context.getSelfSubject().isNullObject() )){
				fdBundle = fdBundle + ".subject";
				int index = fdBundle.indexOf(':');
				if (index >= 0) {
					String bundle = fdBundle.substring(0, index);
					String key = fdBundle.substring(index + 1);
					if (StringUtil.isNotNull(fdDefaultLang)) {
						subject = ResourceUtil.getStringValue(key, bundle,
								ResourceUtil.getLocale(fdDefaultLang));
					} else {
						subject = ResourceUtil.getOfficialString(key, bundle);
					}
				}
				
				// A self-title setting stored for the same bundle can override the bundle text.
				// Only the first match is used, and a query runs on every call, which means once
				// per batch per language.
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setWhereBlock("sysNotifySelfTitleSetting.fdBundle=:fdBundle");
				hqlInfo.setParameter("fdBundle", context.getFdBundle());
				List<SysNotifySelfTitleSetting> sysNotifySelfTitles = sysNotifySelfTitleSettingService.findList(hqlInfo);
				JSONObject langTitles = new JSONObject();
				String langTitlesStr = null;
				if( sysNotifySelfTitles.size() > 0){
					langTitlesStr = sysNotifySelfTitles.get(0).getFdLangTitles();
				}
				if(StringUtil.isNotNull(langTitlesStr)){
					langTitles = JSONObject.fromObject(langTitlesStr);

					if ( langTitles.containsKey(fdDefaultLang)) {
						String newSubject = langTitles.getString(fdDefaultLang);
						if(StringUtil.isNotNull(newSubject)){
							subject = newSubject;
						}
					} else if ( StringUtil.isNotNull(fdDefaultLang) && fdDefaultLang.contains("|")) {
						fdDefaultLang = fdDefaultLang.substring(fdDefaultLang.indexOf("|") + 1, fdDefaultLang.length());
						if ( langTitles.containsKey(fdDefaultLang)) {
							String newSubject = langTitles.getString(fdDefaultLang);
							if(StringUtil.isNotNull(newSubject)){
								subject = newSubject;
							}
						}
					}
				}

				if( StringUtil.isNull(subject) ){
					subject = context.getSubject();
				}
				// fdReplaceText is a JSON array of objects with "key" and "value". Each key
				// occurrence in the subject is replaced in array order, so a later pair can act on
				// text inserted by an earlier one.
				if(StringUtil.isNotNull(fdReplaceText)){
					JSONArray jsArray = JSONArray.fromObject(fdReplaceText);
					for(int i = 0; i < jsArray.size(); i++){
						JSONObject jsObj = (JSONObject) jsArray.get(i);
						subject = StringUtil.replace(subject,(String)jsObj.get("key"),(String)jsObj.get("value"));
					} 
				}
			}
		}
		subject = SysNotifyLangUtil.replaceLangValue(notifyReplace, fdDefaultLang, subject);
		return subject;
	}
	
	/**
	 * Prints how splitList cuts 101 items into pages of 2: fifty lines of two items, then one line
	 * with the last item.
	 */
	public static void main(String[] args){
		List list  = new ArrayList();
		for(int i=0;i<101;i++){
			list.add(i+"");
		}
		List<List> result = new SysNotifyEmailProviderImp().splitList(list, 2);
		for(List l : result){
			for(int i =0 ;i< l.size();i++){
				System.out.print(l.get(i)+",");
			}
			System.out.println();
		}
	}
	
	/**
	 * The page count rounds up: (listSize + pageSize - 1) / pageSize, so 101 items with a pageSize
	 * of 2 give (101 + 1) / 2 = 51 pages, the last holding one item. pageSize must be positive,
	 * since zero divides by zero.
	 */
	private List<List> splitList(List list,int pageSize){
		int listSize = list.size();
		int page = (listSize + (pageSize - 1) ) / pageSize;
		List<List> listArray = new ArrayList<List>();
		for (int i = 0;i < page;i++) {
			List subList = new ArrayList();
			for (int j = i * pageSize ;j <= pageSize * (i + 1) - 1 && j <= listSize - 1;j++) {
				subList.add(list.get(j));
			}
			listArray.add(subList);
		}
		return listArray;
	}

	@Override
	public String sendTest(NotifyContext context) throws Exception {
		String sendResult = "";
		try {
			isForceDef.set(true);
			MailContext mailContext = context
			.getExtendContext(MailContext.class);
			PersonCommunicationInfo communicationInfo = null;
			try {
				communicationInfo = getNotifyPersonCommunicationInfo(context);
			} catch (Exception e) {
				e.printStackTrace();
				String errMsg = e.getMessage();
				logger.debug("获取用户信息出错:" + errMsg);
			}
			if (communicationInfo == null) {
				return "";
			}
			List<String> defaultLangs = communicationInfo.getDefaultLangs();
			
			
			List sendtos = null;
			
			boolean LinkSubjectflag = false;
			if(ResourceUtil.getOfficialString("sys-notify:sysNotifyTodo.fdLinkSubject").equals(context.getLinkSubject())){
				LinkSubjectflag = true;
			}
			for(String fdDefaultLang : defaultLangs ){
				if(LinkSubjectflag){
					context.setLinkSubject(ResourceUtil.getStringValue("sysNotifyTodo.fdLinkSubject", "sys-notify", ResourceUtil.getLocale(fdDefaultLang)));
				}
				sendtos = communicationInfo.getEmails(fdDefaultLang);
				if (sendtos == null || sendtos.isEmpty()) {
					// The missing-address note is set only if nothing was recorded yet, and error
					// messages from later languages are appended after it.
					if(StringUtil.isNull(sendResult)){
						sendResult = "邮件接收人邮件地址未设置！";
					}
					continue;
				}
				sendtos = filterEmails(sendtos);
				String mailSendtoCountString = null;
				try {
					SysNotifyMailSetting setting = new SysNotifyMailSetting();
					mailSendtoCountString = setting.getValue("kmss.notify.mailSendtoCount");
				}catch (Exception e) {
					logger.error(e);
				} 
				int mailSendtoCount = 100;
				if(StringUtil.isNotNull(mailSendtoCountString)){
					mailSendtoCount = Integer.parseInt(mailSendtoCountString);
				}
				List<List> sendtoLists = new ArrayList<List>();
				if(sendtos.size() <= mailSendtoCount ){
					sendtoLists.add(sendtos);
				}else{
					sendtoLists = splitList(sendtos, mailSendtoCount);
				}
				for(List sendtoList:sendtoLists){
					try {
						logger.debug("发送邮件:" + sendtoList);
						if (MailContext.MAIL_FORMAT_HTML
								.equals(mailContext.getMailFormat()) || StringUtil
								.isNull(mailContext.getMailFormat())) {
							sendMimeMessage(context, sendtoList,fdDefaultLang);
						} else {
							sendSimpleMailMessage(context, sendtoList,fdDefaultLang);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
						String errMsg = e.getMessage();
						logger.debug("发送出错信息:" + errMsg);
						// Every failure is appended. A message-less exception adds the text
						// "null", and there is no SMTPSendFailedException special case because the
						// default sender is already forced.
						sendResult = sendResult + errMsg + "\r\n";
					}
				}
			}
			return sendResult;
		}finally{
			isForceDef.remove();
		}
	}

	@Override
	protected MailContext getExtendContext(NotifyContext context) {
		return context.getExtendContext(MailContext.class);
	}
	
	@SuppressWarnings("unchecked")
	protected PersonCommunicationInfo getMailPersonCommunicationInfo(NotifyContext ctx) throws Exception {
		NotifyContextImp context = (NotifyContextImp) ctx;
		PersonCommunicationInfo communicationInfo = null;
		List notifyPersons = context.getNotifyPersons();
		if(notifyPersons != null){
			if (notifyPersons.isEmpty()) {
				communicationInfo = new PersonCommunicationInfo();
				communicationInfo.setEmails(new HashMap());
				communicationInfo.setMobileNums(new HashMap());
				communicationInfo.setDefaultLangs(new ArrayList<String>());
			} else {
				communicationInfo = orgService
						.getPersonCommunicationInfo(notifyPersons);
			}
			return communicationInfo;
		}
		List target = context.getNotifyTarget();
		String defaultLang = ResourceUtil.getKmssConfigString("kmss.lang.official");
		List<String> emailsList = new ArrayList<String>();
		List orgList = new ArrayList();
		if (target != null) {
			for (Iterator iter = target.iterator(); iter.hasNext();) {
				Object tmpOrg = iter.next();
				SysOrgElement element = null;
				if (tmpOrg instanceof String) {
					element = orgService
							.findByPrimaryKey((String) tmpOrg);
				} else {
					element = (SysOrgElement) tmpOrg;
				}
				if (element != null) {
					switch (element.getFdOrgType()) {
					case 1:
					case 2:
					case 16:
						String email = element.getFdOrgEmail();
						// When the email is set, the break leaves the switch. When it is empty,
						// control falls through into the case 4 and 8 branch, so the element is
						// expanded to persons instead.
						if (StringUtil.isNotNull(email)) {
							email = element.getFdOrgEmail();
							String name = element.getFdName();
							email = MimeUtility.encodeText(name, default_charset, "B") + "<" + email + ">";
							emailsList.add(email);
							break;
						}
					case 4:
					case 8:
						orgList.add(element);
						break;
					}
				}
			}
		}
		notifyPersons = orgService.expandToPerson(orgList);
		if (notifyPersons == null || notifyPersons.isEmpty()) {
			communicationInfo = new PersonCommunicationInfo();
			communicationInfo.setEmails(new HashMap());
			communicationInfo.setMobileNums(new HashMap());
			communicationInfo.setDefaultLangs(new ArrayList<String>());
		} else {
			communicationInfo = orgService.getPersonCommunicationInfo(notifyPersons);
		}
		// Direct org emails are registered under the official language, or under the fixed
		// fallback value when that language is not configured.
		if (!emailsList.isEmpty()) {
			if(StringUtil.isNull(defaultLang)){
				defaultLang = "中文|zh-CN";
			}
			communicationInfo.setEmails(defaultLang, emailsList);
		}
		return communicationInfo;
	}
	
	/**
	 * Computes recipient info once per context and caches it there. Later calls, including the
	 * retry from send, return the cached object unchanged.
	 */
	@Override
	protected PersonCommunicationInfo getNotifyPersonCommunicationInfo(
			NotifyContext ctx) throws Exception {
		NotifyContextImp context = (NotifyContextImp) ctx;
		PersonCommunicationInfo communicationInfo = null;
		if (context.getPersonCommunicationInfo() == null) {
			communicationInfo = getMailPersonCommunicationInfo(ctx);
			MailContext mailContext = context.getExtendContext(MailContext.class);
			if(mailContext.getExtendEmail() != null){
				List extendEmails = new ArrayList();
				for(String email:mailContext.getExtendEmail()){
					// Extra addresses get the same display-name encoding as getMailFrom. An
					// address is added only if the encoded form is not already in getEmails(), and
					// the new ones go under the official language.
					if (email.contains("<") && email.endsWith(">")) {
						int index = email.indexOf("<");
						email = MimeUtility.encodeText(email.substring(0, index),
								default_charset, "B")
								+ email.substring(index, email.length());
					}
					if(!communicationInfo.getEmails().contains(email)){
						extendEmails.add(email);
					}
				}
				if(!extendEmails.isEmpty()){
					communicationInfo.setEmails(
							ResourceUtil.getKmssConfigString("kmss.lang.official"),
							extendEmails);
				}
			}
			context.setPersonCommunicationInfo(communicationInfo);
		}
		return context.getPersonCommunicationInfo();
	}
	
	/**
	 * 过滤不合法的邮箱地址
	 */
	private List filterEmails(List sendList) {
		// "Name <addr>" entries are reduced to addr before validation; null entries are skipped.
		// Entries that fail isEmail are logged and dropped.
		List<String> emails = new ArrayList<String>();
		for(int i = 0;i < sendList.size();i++){
			Object o = sendList.get(i);
			if(o != null){
				String to = o.toString();
				if(to != null && to.contains("<") && to.endsWith(">")) {
					to = to.substring(to.indexOf("<") + 1, to.lastIndexOf(">"));
				}
				if(isEmail(to)){
					emails.add(to);
				}else{
					logger.info("过滤非法邮箱地址:<" + to + ">");
				}
			}
		}
		
		List<String> _emails = new ArrayList<String>();
		_emails.addAll(emails);
		List newList = new ArrayList();
		int _emailLen = _emails.size();
		// Each valid address is mapped back to the first original entry that is it or ends in
		// "<address>", so display names survive. The output follows validation order, and an
		// address listed twice yields that first entry twice. Entries are cast to String here.
		for(int k = 0; k < _emailLen; k++){
			String e = _emails.get(k);
			int sendLen = sendList.size();
			for(int i = 0; i < sendLen; i++){
				String str = (String)sendList.get(i);
				if(str != null && (str.equals(e) || str.endsWith("<" + e + ">"))){
					newList.add(str);
					break;
				}
			}
		}
		return newList;
	}
	
   /**
    * 校验邮箱地址是否合法
    */
	private boolean isEmail(String email) {
		// The setting is read on every call, so once per address. If the read fails, the stricter
		// pattern stays in effect.
		String isTrue = "0";
		try {
			SysNotifyMailSetting setting = new SysNotifyMailSetting();
			isTrue = setting.getValue("kmss.notify.mailSendAddressRegular");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Default pattern: the local part holds word characters and dots, at most 64, with no
		// leading dot and no doubled dots. The domain is hyphen-and-dot labels of at most 63
		// characters each, none starting with a hyphen, and at most 255 characters in total.
		String rgx = "^(?!\\.)(?![\\w.]*?\\.\\.)[\\w.]{1,64}@(?=[-a-zA-Z0-9.]{0,255}(?![-a-zA-Z0-9.]))((?!-)[-a-zA-Z0-9]{1,63}\\.)*(?!-)[-a-zA-Z0-9]{1,63}$";
		if("1".equals(isTrue)){
			// A setting of "1" selects a looser local part that also allows hyphens, but not at
			// the start and not doubled. The domain rules are unchanged.
			rgx = "^(?!\\-.)(?![\\w-]*?\\-\\-)(?![\\w.]*?\\.\\.)[\\w-.]{1,64}@(?=[-a-zA-Z0-9.]{0,255}(?![-a-zA-Z0-9.]))((?!-)[-a-zA-Z0-9]{1,63}\\.)*(?!-)[-a-zA-Z0-9]{1,63}$";
		}
		Pattern p = Pattern.compile(rgx);
		Matcher m = p.matcher(email);
		return m.matches();
	}
	/**
	 * Returns a bracketed level label to prefix the subject. Level 1 or 2 gives "[title]" from the
	 * resource key for that level, in the given language or else the official one. A null level,
	 * level 3 or any other value gives "".
	 */
	private String getFdLevelRender(NotifyContext context, String fdDefaultLang){
		String fdLevel = "";
		if(context.getFdLevel()!=null && context.getFdLevel()!=3){ // 重要等级为一般重要或者很重要时，会在邮件发送的主题前加上重要等级
			String level1 = "";
			String level2 = "";
			if (StringUtil.isNotNull(fdDefaultLang)) {
				level1 = ResourceUtil.getStringValue("sysNotifyTodo.level.title.1", "sys-notify",
						ResourceUtil.getLocale(fdDefaultLang));
				level2 = ResourceUtil.getStringValue("sysNotifyTodo.level.title.2", "sys-notify",
						ResourceUtil.getLocale(fdDefaultLang));
			} else {
				level1 = ResourceUtil.getOfficialString("sysNotifyTodo.level.title.1", "sys-notify");
				level2 = ResourceUtil.getOfficialString("sysNotifyTodo.level.title.2", "sys-notify");
			}
			fdLevel =  context.getFdLevel()==1 ? level1 : (context.getFdLevel()==2 ? level2 : "");
			if(StringUtil.isNotNull(fdLevel)){
				fdLevel = "["+fdLevel+"]";
			}
		}
		
		return fdLevel;
	}
}
