/*
 * Connects the calendar/CMS sync framework to Evernote as both its sync provider and its OAuth
 * provider. getNewInstance reads a person's stored OAuth token and builds a provider holding that
 * person's user-store and note-store clients. Outbound, the add and update methods wrap a
 * SyncroCommonCal's HTML in an ENML document, with editor image links made absolute and uploaded
 * attachments referenced by en-media tags. Inbound, notes found by an "updated:" search are turned
 * into SyncroCommonCal objects carrying stripped content and downloaded resources. buildCalLists
 * fills the added and updated lists once, and both getters then share them.
 */
package com.selnotix.kmss.third.evernote;

import com.evernote.auth.EvernoteAuth;
import com.evernote.auth.EvernoteService;
import com.evernote.clients.ClientFactory;
import com.evernote.clients.NoteStoreClient;
import com.evernote.clients.UserStoreClient;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteList;
import com.evernote.edam.notestore.SyncState;
import com.evernote.edam.type.Data;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.ResourceAttributes;
import com.evernote.edam.type.User;
import com.evernote.thrift.TException;
import com.selnotix.kmss.km.calendar.cms.interfaces.ICMSProvider;
import com.selnotix.kmss.km.calendar.cms.interfaces.IOAuthProvider;
import com.selnotix.kmss.km.calendar.cms.interfaces.SyncroCommonCal;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.third.oauth.model.OauthBindData;
import com.selnotix.kmss.third.oauth.service.IOauthBindDataService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each instance holds one person's clients and cached result lists, so an instance serves a single
 * person and a single sync pass. getNewInstance creates these per-person instances and wires in
 * the binding service they need.
 */
public class EvernoteProvider implements ICMSProvider, IOAuthProvider {

	private static final Log logger = LogFactory.getLog(EvernoteProvider.class);
	
	/**
	 * Kept per instance and shared by getCalElements and buildCalLists; SimpleDateFormat is not
	 * thread-safe, so calls on one instance should stay on one thread. The space in the pattern is
	 * later replaced by 'T' to form the search timestamp.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HHmmss");
	
	/**
	 * Read once from configuration when the class loads; replaceSrcUrl puts it in front of editor
	 * resource paths.
	 */
	private static String urlPrefix = ResourceUtil.getKmssConfigString("kmss.urlPrefix");
	
	/**
	 * Set by getNewInstance or main; getQuotaRemaining and listAll read it directly.
	 */
	private UserStoreClient userStoreClient;
	
	/**
	 * When this is null, the add, update, delete and query methods build a temporary client from
	 * their personId argument instead, provided that argument is not empty.
	 */
	private NoteStoreClient noteStoreClient;
	
	//从印象笔记新增的笔记
	private List<SyncroCommonCal> cals_added;
	
	//从印象笔记修改的笔记（创建时间早于同步起始时间）
	private List<SyncroCommonCal> cals_updated;
	
	/**
	 * Injected through the setter; getNewInstance copies the Spring bean into each new provider
	 * because instances made with new are not wired.
	 */
	private IOauthBindDataService oauthBindDataService; 

	/**
	 * Set only by getNewInstance; the CRUD and query methods use their own personId argument
	 * instead.
	 */
	private String personId;
	
	/**
	 * Builds a one-off note-store client from the person's stored "evernote" token, using
	 * EvernoteService.PRODUCTION. Returns null when the token lookup throws. A failed client
	 * creation is logged and also returns null, which the callers pass on without a check.
	 */
	private NoteStoreClient getNoteStoreClient(String personId){
		String token = null;
		NoteStoreClient tempNoteStoreClient = null;
		try {
			token = oauthBindDataService.getToken(personId, "evernote");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			return null;
		}
		EvernoteAuth evernoteAuth = new EvernoteAuth(EvernoteService.PRODUCTION, token);

		ClientFactory factory = new ClientFactory(evernoteAuth);
		try {
			tempNoteStoreClient = factory.createNoteStoreClient();
		} 
		catch (EDAMUserException e) {
			e.printStackTrace();
			logger.error(e);
		}
		catch (EDAMSystemException e) {
			e.printStackTrace();
			logger.error(e);
		} 
		catch (TException e) {
			e.printStackTrace();
			logger.error(e);
		}
		return tempNoteStoreClient;
	}
	
	/**
	 * Trims, then drops everything up to and including the first en-note opening tag, which also removes
	 * any XML declaration and DOCTYPE before it. A trailing "</en-note>" is also removed.
	 * "<!DOCTYPE ...><en-note>hi</en-note>" gives "hi". Content without the tags is only trimmed.
	 * Null input throws.
	 */
	public static String removeEnNoteTag(String content) {
		content = content.trim();
		if (content.indexOf("<en-note") > -1) {
			// Skips past the '>' that closes the opening tag, which may carry attributes.
			content = content.substring(content.indexOf(">", content.indexOf("<en-note")) + 1, content.length());
		}
		// Ten is the length of "</en-note>", so exactly the closing tag is cut off.
		if (content.endsWith("</en-note>")) {
			content = content.substring(0, content.length() - 10);
		}
		return content;
	}

	/**
	 * Returns null when the token lookup throws or the person has no token. Otherwise it creates
	 * the user-store client, checks the protocol version and creates the note-store client. An
	 * expired-token error becomes an Exception("token expired"). Any other EDAM or Thrift error is
	 * only printed or logged, and the provider is still returned, possibly with null clients.
	 */
	@Override
	public EvernoteProvider getNewInstance(String personId) throws Exception {
		String token = null;
		try {
			token = oauthBindDataService.getToken(personId, "evernote");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			return null;
		}
		
		if (token == null || StringUtil.isNull(token)) {//表示该用户未绑定ekp
			return null;
		}

		EvernoteProvider provider = new EvernoteProvider();
		EvernoteAuth evernoteAuth = new EvernoteAuth(EvernoteService.YINXIANG, token);
		ClientFactory factory = new ClientFactory(evernoteAuth);
		try {
			provider.userStoreClient = factory.createUserStoreClient();
			// Passes the client name plus major version 1 and minor version 25. A false answer
			// means the service rejects this protocol, so no provider is returned.
			boolean versionOk = provider.userStoreClient.checkVersion("Evernote EDAMDemo (Java)",(short)1, 
                (short)25);
			if (!versionOk) {
				logger.error("Incompatible Evernote client protocol version");  
				return null;
			}
			// Created only after the version check passes, so a returned provider never has a
			// note-store client without a checked user store.
			provider.noteStoreClient = factory.createNoteStoreClient();
		} 
		catch (EDAMUserException e) {
			e.printStackTrace();
			if (e.getErrorCode().equals(EDAMErrorCode.AUTH_EXPIRED)) {
				logger.error("授权过期，请重新授权");
				throw new Exception("token expired");
			}
		}
		catch (EDAMSystemException e) {
			e.printStackTrace();
			logger.error(e);
		} 
		catch (TException e) {
			e.printStackTrace();
			logger.error(e);
		}
		// This must happen before the provider calls getNoteStoreClient or isTokenAvailable, since
		// both dereference the service.
		provider.setOauthBindDataService((IOauthBindDataService)SpringBeanUtil.getBean("oauthBindDataService"));
		provider.personId = personId;
		return provider;
	}
	
	/**
	 * Runs replaceSrcUrl on sample editor HTML that holds two image links under the editor
	 * resource path; the rewritten string is discarded.
	 */
	public static void main2(String[] args) {
		String content = "<table border=\"1\" cellpadding=\"0\" cellspacing=\"0\" style=\"width:99.98%\">   <tbody>    <tr>     <td>     <p>时间</p>     </td>     <td>     <p>工作说明</p>     </td>     <td style=\"width: 58.42%\">     <ul>      <li>&nbsp;</li>     </ul>     </td>     <td style=\"width: 12.28%\">     <p>完成情况</p>     </td>    </tr>    <tr>     <td>     <p>星期天</p>     </td>     <td>     <p>项目支持</p>     </td>     <td style=\"width: 58.42%\">     <p>撰写 示例客户BI、people soft单点登录方案文档</p>     </td>     <td style=\"width: 12.28%\">     <p>完成</p>     </td>    </tr>    <tr>     <td>     <p>星期一</p>     </td>     <td>     <p>日程管理设计</p>     </td>     <td style=\"width: 58.42%\">     <ol>      <li>OAuth组件开发</li>     </ol>     </td>     <td style=\"width: 12.28%\">     <p>完成</p>     </td>    </tr>    <tr>     <td>     <p>星期二</p>     </td>     <td>     <p>日程管理设计</p>     </td>     <td style=\"width: 58.42%\">     <p>1、OAuth组件开发</p>       <p>2、ACME ldap同步不成功（配置问题）</p>     </td>     <td style=\"width: 12.28%\">     <p>完成</p>     </td>    </tr>    <tr>     <td>     <p>星期三</p>     </td>     <td>     <p>日程设计修改</p>     </td>     <td style=\"width: 58.42%\">     <ol>      <li>OAuth组件开发</li>     </ol>     </td>     <td style=\"width: 12.28%\">     <p>完成</p>     </td>    </tr>    <tr>     <td>     <p>星期四</p>     </td>     <td>     <p>项目支持</p>     </td>     <td style=\"width: 58.42%\">     <p>OAuth组件开发</p>     </td>     <td style=\"width: 12.28%\">     <p>完成</p>     </td>    </tr>    <tr>     <td>     <p>星期五</p>     </td>     <td>     <p>项目支持</p>     </td>     <td style=\"width: 58.42%\">     <ol>      <li>evernote组件开发</li>      <li>出差 示例客户，交流SSO的相关问题</li>     </ol>     </td>     <td style=\"width: 12.28%\">     <p>完成</p>     </td>    </tr>   </tbody>  </table> <p><img alt=\"\" src=\"/ekp/resource/fckeditor/editor/filemanager/download?fdId=14169025d3cabe2ac2e115b459da3ff1\" /></p><div><img alt=\"\" src=\"/ekp/resource/fckeditor/editor/filemanager/download?fdId=14169025d3cabe2ac2e115b459da3ff1\" /></div> ";
		
	    replaceSrcUrl(content);
	}
	
	/**
	 * Replaces the note with the fixed guid with short text content and a new title. The personId
	 * passed is null, so the call only works when noteStoreClient is already set, as in main.
	 */
	public void update() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -30);
		
		SyncroCommonCal cal = new SyncroCommonCal();
		calendar.add(Calendar.DAY_OF_MONTH, 8);
		
		cal.setUpdateTime(new Date());
		cal.setSubject("test update:" + new Date());
		cal.setUuid("9f55b771-7656-4e16-8950-fd203166e990");
		
		String content = "update";
		cal.setContent(content);
		
		String modelName="com.selnotix.kmss.km.doc.model.KmDocKnowledge";
		String modelId="141969dbb42ec3ccff085544362ada34";
		String fdKey="attachment";
		
		ISysAttMainCoreInnerService attService = (ISysAttMainCoreInnerService)SpringBeanUtil.getBean("sysAttMainService");
		updateCalElement(null, cal);
	}
	
	//删除印象笔记内容，只需要note的guid
	public void delete() {		
		String uuid = "9f55b771-7656-4e16-8950-fd203166e990";

		deleteCalElement(null, uuid);
	}

	
	/**
	 * Builds both clients directly from a token string against EvernoteService.YINXIANG, then
	 * prints every note updated in the last 15 days through listAll.
	 */
	public static void main(String[] args) {
		EvernoteProvider provider = new EvernoteProvider();
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -100);
		try {
			String token = "YOUR_EVERNOTE_DEVELOPER_TOKEN";
			EvernoteAuth evernoteAuth = new EvernoteAuth(EvernoteService.YINXIANG, token);
			ClientFactory factory = new ClientFactory(evernoteAuth);
			try {
				provider.noteStoreClient = factory.createNoteStoreClient();
				provider.userStoreClient = factory.createUserStoreClient();
			} 
			catch (EDAMUserException e) {
				e.printStackTrace();
			}
			catch (EDAMSystemException e) {
				e.printStackTrace();
			} 
			catch (TException e) {
				e.printStackTrace();
			}
			
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, -15);
			provider.listAll(c.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Both getters share the lists from buildCalLists, and the first call here is
	 * getAddedCalElements. Both lists are therefore built with the date moved back one day, and
	 * the updated getter returns the cached list without using its own date. Each note's content
	 * is fetched again for printing, and a failure on one note is logged before the loop moves on.
	 */
	public void list(Date date) throws Exception {
		List<SyncroCommonCal> added = getAddedCalElements(null, date);
		List<SyncroCommonCal> updated = getUpdatedCalElements(null, date);
		System.out.println("add:");
		for (SyncroCommonCal cal: added) {
			System.out.println(cal.getUuid());
			System.out.println(cal.getSubject());
			List<SysAttMain> atts = cal.getAttachments();
			if (atts != null) {
				System.out.print("atts:" + atts.size());
				for (SysAttMain att: atts) {
					System.out.print("   " + att.getFdFileName());
				}
			}
			try {
				// This prints the inner ENML including en-media tags, unlike cal.getContent(),
				// where genSyncroCommonCal has already removed them.
				System.out.println(removeEnNoteTag(noteStoreClient.getNoteContent(cal.getUuid())));
				
			} 
			catch (EDAMUserException e) {
				e.printStackTrace();
				logger.error(e);
			} 
			catch (EDAMSystemException e) {
				e.printStackTrace();
				logger.error(e);
			} 
			catch (EDAMNotFoundException e) {
				e.printStackTrace();
				logger.error(e);
			}
			catch (TException e) {
				e.printStackTrace();
				logger.error(e);
			}
			System.out.println();
		}
		
		System.out.println("update:");
		for (SyncroCommonCal cal: updated) {
			System.out.println(cal.getSubject());
			List<SysAttMain> atts = cal.getAttachments();
			if (atts != null) {
				System.out.print("atts:" + atts.size());
				for (SysAttMain att: atts) {
					System.out.print("   " + att.getFdFileName());
				}
			}
			try {
				System.out.println(removeEnNoteTag(noteStoreClient.getNoteContent(cal.getUuid())));
				
			} 
			catch (EDAMUserException e) {
				e.printStackTrace();
				logger.error(e);
			} 
			catch (EDAMSystemException e) {
				e.printStackTrace();
				logger.error(e);
			} 
			catch (EDAMNotFoundException e) {
				e.printStackTrace();
				logger.error(e);
			}
			catch (TException e) {
				e.printStackTrace();
				logger.error(e);
			}
			System.out.println();
		}
	}
	

	/**
	 * The getUser call fails on its own when userStoreClient is null, and its errors are only
	 * printed. The query then runs with a null personId, so it depends on noteStoreClient being
	 * set.
	 */
	public void listAll(Date date) {
		try {
			User user = userStoreClient.getUser();
			String username = user.getUsername();
		} 
		catch (EDAMUserException e2) {
			e2.printStackTrace();
		} 
		catch (EDAMSystemException e2) {
			e2.printStackTrace();
		} 
		catch (TException e2) {
			e2.printStackTrace();
		}
		// Starting from an empty list means a failed getCalElements leaves the loop below with
		// nothing to print instead of a null list.
		List<SyncroCommonCal> cals = new ArrayList<SyncroCommonCal>();
		try {
			cals = getCalElements(null, date);
		} catch (SQLException e1) {
			e1.printStackTrace();
			logger.error(e1);
		} catch (EDAMUserException e1) {
			e1.printStackTrace();
			logger.error(e1);
		} catch (EDAMSystemException e1) {
			e1.printStackTrace();
		} catch (EDAMNotFoundException e1) {
			e1.printStackTrace();
			logger.error(e1);
		} catch (TException e1) {
			e1.printStackTrace();
			logger.error(e1);
		}
		
		for (SyncroCommonCal cal: cals) {
			System.out.println(cal.getSubject());
			List<SysAttMain> atts = cal.getAttachments();
			if (atts != null) {
				System.out.print("atts:" + atts.size());
				for (SysAttMain att: atts) {
					System.out.print("   " + att.getFdFileName());
				}
			}
			try {
				System.out.println(removeEnNoteTag(noteStoreClient.getNoteContent(cal.getUuid())));
				
			} 
			catch (EDAMUserException e) {
				e.printStackTrace();
				logger.error(e);
			} 
			catch (EDAMSystemException e) {
				e.printStackTrace();
				logger.error(e);
			} 
			catch (EDAMNotFoundException e) {
				e.printStackTrace();
				logger.error(e);
			}
			catch (TException e) {
				e.printStackTrace();
				logger.error(e);
			}
			System.out.println();
		}
	}
	
	
	/**
	 * Sends a sample HTML note with no attachments, so handleAttachment is skipped and no en-media
	 * tags are added. The guid printed is null when creation fails.
	 */
	public void add() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -30);
		SyncroCommonCal cal = new SyncroCommonCal();
		cal.setCalType("note");
		cal.setCreateTime(calendar.getTime());
		// The calendar already sits 30 days back, so adding 8 gives an update time 22 days before
		// now, later than the creation time.
		calendar.add(Calendar.DAY_OF_MONTH, 8);
		cal.setUpdateTime(calendar.getTime());
		cal.setSubject("test add222:" + new Date());
		

		String content = "<table border=\"1\" cellpadding=\"0\" cellspacing=\"0\" style=\"width:99.98%\">   <tbody>    <tr>     <td>     <p>时间</p>     </td>     <td>     <p>工作说明</p>     </td>     <td style=\"width: 58.42%\">     <ul>      <li>&nbsp;</li>     </ul>     </td>     <td style=\"width: 12.28%\">     <p>完成情况</p>     </td>    </tr>    <tr>     <td>     <p>星期天</p>     </td>     <td>     <p>项目支持</p>     </td>     <td style=\"width: 58.42%\">     <p>撰写 示例客户BI、people soft单点登录方案文档</p>     </td>     <td style=\"width: 12.28%\">     <p>完成</p>     </td>    </tr>    <tr>     <td>     <p>星期一</p>     </td>     <td>     <p>日程管理设计</p>     </td>     <td style=\"width: 58.42%\">     <ol>      <li>OAuth组件开发</li>     </ol>     </td>     <td style=\"width: 12.28%\">     <p>完成</p>     </td>    </tr>    <tr>     <td>     <p>星期二</p>     </td>     <td>     <p>日程管理设计</p>     </td>     <td style=\"width: 58.42%\">     <p>1、OAuth组件开发</p>       <p>2、ACME ldap同步不成功（配置问题）</p>     </td>     <td style=\"width: 12.28%\">     <p>完成</p>     </td>    </tr>    <tr>     <td>     <p>星期三</p>     </td>     <td>     <p>日程设计修改</p>     </td>     <td style=\"width: 58.42%\">     <ol>      <li>OAuth组件开发</li>     </ol>     </td>     <td style=\"width: 12.28%\">     <p>完成</p>     </td>    </tr>    <tr>     <td>     <p>星期四</p>     </td>     <td>     <p>项目支持</p>     </td>     <td style=\"width: 58.42%\">     <p>OAuth组件开发</p>     </td>     <td style=\"width: 12.28%\">     <p>完成</p>     </td>    </tr>    <tr>     <td>     <p>星期五</p>     </td>     <td>     <p>项目支持</p>     </td>     <td style=\"width: 58.42%\">     <ol>      <li>evernote组件开发</li>      <li>出差 示例客户，交流SSO的相关问题</li>     </ol>     </td>     <td style=\"width: 12.28%\">     <p>完成</p>     </td>    </tr>   </tbody>  </table> <p><img alt=\"\" src=\"/ekp/resource/fckeditor/editor/filemanager/download?fdId=14169025d3cabe2ac2e115b459da3ff1\" /></p> <ol>   <li>   <h1>123</h1>   </li>   <li><em><span style=\"background-color:#800000\">aa</span></em></li>  </ol>    <p><em><span style=\"background-color:#800000\"><img alt=\"\" src=\"/ekp/resource/fckeditor/editor/filemanager/download?fdId=1416c9a4d4179d391a592eb4de880d9e\" style=\"height:295px; width:400px\" /></span></em></p>";

		cal.setContent(content);
		
		String uuid = addCalElement(null, cal);
		System.out.println(uuid);
	}
	
	public void delete(EvernoteProvider provider) {
	}
	
	/**
	 * Reads the whole stream into memory in 10 KB blocks and closes it even when reading fails.
	 * The result carries the byte count, the MD5 digest and the bytes, which is the shape a
	 * Resource needs for upload.
	 */
	private static Data readInputStreamAsData(InputStream is) throws Exception {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		byte[] block = new byte[10240];

		int len;
		try {
			// read returns -1 at end of stream, which ends the loop. With a non-empty buffer, a
			// blocking read never returns 0.
			while ((len = is.read(block)) >= 0) {
				byteOut.write(block, 0, len);
			}
		} finally {
			is.close();
		}

		byte[] body = byteOut.toByteArray();
		byteOut.close();

		Data data = new Data();
		data.setSize(body.length);
		// Evernote identifies a resource inside ENML by the MD5 of its body; handleAttachment
		// hex-encodes this digest for the en-media hash attribute.
		data.setBodyHash(MessageDigest.getInstance("MD5").digest(body));
		data.setBody(body);
		return data;
	}
	
	/**
	 * Each byte becomes two lowercase hex digits, so a 16-byte MD5 gives 32 characters. Masking
	 * with 0xff turns a signed byte such as -1 into 255, giving "ff", and byte 10 gives 0x0a,
	 * which is padded to "0a".
	 */
	private static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte hashByte : bytes) {
			int intVal = 0xff & hashByte;
			if (intVal < 0x10) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(intVal));
		}
		return sb.toString();
	}
	
	//去掉指定标签及其中的文本
	public static String filterXmlTag(String str, String tag) {
		// Matches either a self-closing element or one whose text holds no '<'. The tag goes into
		// the pattern unescaped, and nothing requires its name to end, so "en" would also match
		// "<en-media". For a self-closing "<en-media hash=\"x\"/>", the group gives back the '/',
		// and the "/>" branch then matches.
		String regxp = "<\\s*" + tag + "\\s*([^>]*)\\s*(/>|>[^<]*</" + tag + ">)";
		Pattern pattern = Pattern.compile(regxp);
		Matcher matcher = pattern.matcher(str);
		
		StringBuffer sb = new StringBuffer();
        // appendReplacement with an empty replacement copies the text between matches and drops
        // each match, and appendTail copies what follows the last one. The result equals
        // replaceAll("") but never parses a replacement string.
        boolean result1 = matcher.find();
        while(result1){
           matcher.appendReplacement(sb,"");
           result1 = matcher.find();
        }
        matcher.appendTail(sb);
        return sb.toString();
	}
	
	//把content里面图片src的相对路径"/ekp/resource/fckeditor/editor"替换为以urlPrefix开头的绝对路径
	public static String replaceSrcUrl(String str) {
		// StringUtil.isNull input returns an empty string, so the wrappers never embed null here.
		if (StringUtil.isNull(str)) {
			return "";
		}
		//src="/ekp/resource/fckeditor/editor/filemanager/download?fdId=14169025d3cabe2ac2e115b459da3ff1" 
		String regEx_html = "src\\s*=\\s*\"/.\\w*/resource/fckeditor/editor";
		Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
		Matcher m = p_html.matcher(str);
		 
		return m.replaceAll("src=\"" + urlPrefix + "/resource/fckeditor/editor");
		
	}
	
	/**
	 * The remaining amount is the account's upload limit minus the amount uploaded so far, found
	 * through two remote calls. Any failure, including a null userStoreClient, yields 0. When that
	 * happens, the check in handleAttachment flags the very first attachment, because a total size
	 * of zero or more is always at least 0.
	 */
	private double getQuotaRemaining() {
		try {
			User user = userStoreClient.getUser();
			SyncState state = noteStoreClient.getSyncState();
			long totalMonthlyQuota = user.getAccounting().getUploadLimit();
			long usedSoFar = state.getUploaded();
			return (totalMonthlyQuota - usedSoFar);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Returns {status, enml}. The status is "success" or "exceed", and the second entry holds the
	 * en-media tags for every resource added. The loop stops at the first attachment that breaks a
	 * limit, and the attachments before it stay on the note. With 11 small attachments, for
	 * example, the first 10 are added and the 11th sets "exceed".
	 */
	private String[] handleAttachment(Note note, List<SysAttMain> atts) {
		String resourceStr = "";
		int totalCount = 0;
		double totalSize = 0;
		String[] result = new String[2];
		result[0] = "success";
		for (SysAttMain att: atts) {
			
			totalCount++;
			// The size is added before the check, so the limits cover this attachment plus all
			// earlier ones. The 25 MB cap is 26,214,400 bytes, compared against the declared size,
			// not the bytes actually read.
			totalSize += att.getFdSize();
			//附件数量不超过10个，总大小小于25MB，且不超过本月剩余上传量
			if (totalCount > 10 || totalSize >= 25 * 1024 * 1024 ||
					totalSize >= getQuotaRemaining()) {
				result[0] = "exceed";
				break;
			}
			
			
			Resource resource = new Resource();
			try {
				resource.setData(readInputStreamAsData(att.getInputStream()));
			} catch (Exception e) {
				e.printStackTrace();
				// A stream that cannot be read skips this resource, but its count and size have
				// already been added to the totals.
				continue;
			}
			resource.setMime(att.getFdContentType());
			ResourceAttributes attributes = new ResourceAttributes();
			attributes.setFileName(att.getFdFileName());
			resource.setAttributes(attributes);
			note.addToResources(resource);
			// The hex hash ties the en-media tag to the resource just added, and the tag's type is
			// the attachment's MIME type. The tags are appended after the body text by the
			// callers.
			String hashHex = bytesToHex(resource.getData().getBodyHash());
			
			resourceStr += "<en-media type=\"" + resource.getMime() 
			                   + "\" hash=\"" + hashHex + "\"/>";
		}
		result[1] = resourceStr;
		return result;
	}
	
	/**
	 * Uses a temporary client from personId only when the instance has no noteStoreClient and
	 * personId is not empty. Returns the new note's guid, or null after any EDAM or Thrift
	 * failure. The event's create and update times must be non-null, since getTime is called on
	 * them directly.
	 */
	public String addCalElement(String personId, SyncroCommonCal syncroCommonCal) {
		NoteStoreClient tempNoteStoreClient;
		if (noteStoreClient == null && StringUtil.isNotNull(personId)) {
			tempNoteStoreClient = getNoteStoreClient(personId);
		} else {
			tempNoteStoreClient = noteStoreClient;
		}
		
		Note note = new Note();
		note.setTitle(syncroCommonCal.getSubject());
		String resourceStr = "";
		String content = syncroCommonCal.getContent();
		List<SysAttMain> atts = syncroCommonCal.getAttachments();
		if (atts != null) {
			String[] result = handleAttachment(note, atts);
			if (result[0].equals("exceed")) {
				// Appends a notice, in Chinese, saying that the attachments exceed the Evernote
				// limits and not all of them were synced.
				content += "\r\n附件大小超出印象笔记限制，无法同步所有附件！";
			}
			resourceStr = result[1];
		}
		
		
		// The content is inserted without escaping, so it must already be XHTML that ENML accepts.
		// Image links are rewritten first, and then the en-media tags are added after the body.
		content = "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>" +
							replaceSrcUrl(content) + resourceStr + "</en-note>"; 
		note.setContent(content);
		note.setActive(true);
		// The Evernote timestamps are epoch milliseconds taken from the event, so the note keeps
		// the event's own creation and change times instead of the upload time.
		note.setCreated(syncroCommonCal.getCreateTime().getTime());
		note.setUpdated(syncroCommonCal.getUpdateTime().getTime());
		try {
			Note createdNote = tempNoteStoreClient.createNote(note);
			return createdNote.getGuid();
		} 
		catch (EDAMUserException e) {
			e.printStackTrace();
			logger.error(e);
		} 
		catch (EDAMSystemException e) {
			e.printStackTrace();
			logger.error(e);
		} 
		catch (EDAMNotFoundException e) {
			e.printStackTrace();
			logger.error(e);
		} 
		catch (TException e) {
			e.printStackTrace();
			logger.error(e);
		}
		return null;
	}
	
	//SyncroCommonCal uuid为要更新的note的guid，其它还有content等等，给出替换的内容
	public boolean updateCalElement(String personId, SyncroCommonCal syncroCommonCal) {
		// Picks the client the same way as addCalElement. Returns true only when updateNote
		// completes, and false after a logged EDAM or Thrift failure.
		NoteStoreClient tempNoteStoreClient;
		if (noteStoreClient == null && StringUtil.isNotNull(personId)) {
			tempNoteStoreClient = getNoteStoreClient(personId);
		} else {
			tempNoteStoreClient = noteStoreClient;
		}
		
		try {
			// Fetches the note with its content and resource data. Any resources it already has
			// stay on it, and handleAttachment adds the new ones after them, while the content is
			// fully replaced.
			Note note = tempNoteStoreClient.getNote(syncroCommonCal.getUuid(), true, true ,true, true);
			note.setActive(true);
			String resourceStr = "";
			List<SysAttMain> atts = syncroCommonCal.getAttachments();
			String content = syncroCommonCal.getContent();
			if (atts != null) {
				String[] result = handleAttachment(note, atts);
				if (result[0].equals("exceed")) {
					content += "\r\n附件大小超出印象笔记限制，无法同步所有附件！";
				}
				resourceStr = result[1];
			}
			content = "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>" +
					replaceSrcUrl(content) + resourceStr + "</en-note>"; 
			note.setContent(content);
			
			note.setTitle(syncroCommonCal.getSubject());
			note.setUpdated(syncroCommonCal.getUpdateTime().getTime());
			tempNoteStoreClient.updateNote(note);
			return true;
		} 
		catch (EDAMUserException e) {
			e.printStackTrace();
			logger.error(e);
		} 
		catch (EDAMSystemException e) {
			e.printStackTrace();
			logger.error(e);
		} 
		catch (EDAMNotFoundException e) {
			e.printStackTrace();
			logger.error(e);
		} 
		catch (TException e) {
			e.printStackTrace();
			logger.error(e);
		}
		return false;
	}
	
	//uuid： note的guid
	public boolean deleteCalElement(String personId, String uuid) {
		// Picks the client the same way as addCalElement. Returns true when deleteNote completes,
		// and false after any logged EDAM or Thrift failure.
		NoteStoreClient tempNoteStoreClient;
		if (noteStoreClient == null && StringUtil.isNotNull(personId)) {
			tempNoteStoreClient = getNoteStoreClient(personId);
		} else {
			tempNoteStoreClient = noteStoreClient;
		}
		
		try {
			tempNoteStoreClient.deleteNote(uuid);
			return true;
		} 
		catch (EDAMUserException e) {
			e.printStackTrace();
			logger.error(e);
		} 
		catch (EDAMSystemException e) {
			e.printStackTrace();
			logger.error(e);
		} 
		catch (EDAMNotFoundException e) {
			e.printStackTrace();
			logger.error(e);
		} 
		catch (TException e) {
			e.printStackTrace();
			logger.error(e);
		}
		return false;
	}
	
	//查询日期先减1天
	public List<SyncroCommonCal> getAddedCalElements(String personId, Date date) throws Exception {
		// Moving back one day widens the search. A start date D is used as D minus one day, both
		// as the "updated:" threshold and as the creation-time split in buildCalLists.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DATE, -1);
		date = c.getTime();
		// Only the first call queries Evernote. Later calls return the cached list, whatever
		// personId or date they are given.
		if (cals_added == null) {
			buildCalLists(personId, date);
		}
		return cals_added;
	}
	
	public List<SyncroCommonCal> getCalElements(String personId, Date date) throws SQLException, EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
		// The date must be non-null, because setTime dereferences it. Round-tripping through
		// Calendar leaves the value unchanged.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		date = c.getTime();
		NoteStoreClient tempNoteStoreClient;
		if (noteStoreClient == null && StringUtil.isNotNull(personId)) {
			tempNoteStoreClient = getNoteStoreClient(personId);
		} else {
			tempNoteStoreClient = noteStoreClient;
		}
		
		//把日期在date之后的note封装到SyncroCommonCal
		List<SyncroCommonCal> syncroCommonCals = new ArrayList<SyncroCommonCal>();
		NoteList noteList = null;
		
		NoteFilter filter = new NoteFilter();
		if (date != null) {
			// Formatting and then swapping the space for 'T' gives a compact yyyyMMddTHHmmss
			// timestamp, used here with the search grammar's "updated:" term.
			filter.setWords("updated:" + format.format(date).replace(" ", "T"));
		}
		try {
			// Notebook names are only printed and do not narrow the search.
			List<Notebook> list = tempNoteStoreClient.listNotebooks();
			for (Notebook book: list) {
				System.out.println(book.getName());
			}
			// Only the first 100 matches are fetched, at offset 0, so any further matching notes
			// are left out of the result.
			noteList = tempNoteStoreClient.findNotes(filter, 0, 100);
		} 
		catch (EDAMUserException e) {
			e.printStackTrace();
			logger.error(e);
		} 
		catch (EDAMSystemException e) {
			e.printStackTrace();
			logger.error(e);
		} 
		catch (EDAMNotFoundException e) {
			e.printStackTrace();
			logger.error(e);
		} 
		catch (TException e) {
			e.printStackTrace();
			logger.error(e);
		}
		// noteList stays null only when the search above failed, and the caller then gets an empty
		// list.
		if (noteList == null) {
			return syncroCommonCals;
		}
		List<Note> notes = noteList.getNotes();
		// Each note costs one more content fetch, plus one data fetch per resource, inside
		// genSyncroCommonCal.
		for (Note note : notes) {
			SyncroCommonCal cal = genSyncroCommonCal(tempNoteStoreClient, note, personId);
			syncroCommonCals.add(cal);
		}
		return syncroCommonCals;
	}
	
	
	private void handleResources(NoteStoreClient tempNoteStoreClient, Note note, SyncroCommonCal cal) throws SQLException, EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
		// Notes without resources leave the attachments unset (null), which the printing loops
		// check for.
		List<Resource> resources = note.getResources();
		if (resources != null) {
			List<SysAttMain> attachments = new ArrayList<SysAttMain>();
			for (Resource resource: resources) {
				SysAttMain att = new SysAttMain();
				att.setDocCreateTime(new Date(note.getCreated()));
				att.setFdContentType(resource.getMime());
				Data data = resource.getData();
				// The fetched bytes are the attachment's InputStream.
				att.setInputStream(new ByteArrayInputStream(tempNoteStoreClient.getResourceData(resource.getGuid())));
				att.setFdFileName(resource.getAttributes().getFileName());
				// The size comes from the resource metadata in the search result, while the bytes
				// come from the separate getResourceData call above.
				att.setFdSize((double)data.getSize());
				attachments.add(att);
			}
			cal.setAttachments(attachments);
		}
	}
	
	
	//判断印象笔记每条记录的创建时间，不早于同步起始时间date的，加入到cals_added，反之加入到cals_updated
	private void buildCalLists(String personId, Date date) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException, SQLException {
		// Both lists are replaced before the query, so if the query throws they remain empty, stay
		// cached, and are returned by later calls.
		cals_added = new ArrayList<SyncroCommonCal>();
		cals_updated = new ArrayList<SyncroCommonCal>();
		NoteStoreClient tempNoteStoreClient;
		if (noteStoreClient == null && StringUtil.isNotNull(personId)) {
			tempNoteStoreClient = getNoteStoreClient(personId);
		} else {
			tempNoteStoreClient = noteStoreClient;
		}
		
		
		NoteFilter filter = new NoteFilter();
		if (date != null) {
			String dateStr = format.format(date).replace(" ", "T");
			filter.setWords("updated:" + dateStr);
		}
		// Fetches at most 200 notes. Unlike getCalElements, search errors here propagate to the
		// caller.
		NoteList noteList = tempNoteStoreClient.findNotes(filter, 0, 200);
		List<Note> notes = noteList.getNotes();
		for (Note note : notes) {
			SyncroCommonCal cal = genSyncroCommonCal(tempNoteStoreClient, note, personId);
			// A note created at or after the threshold goes to cals_added, and an older note
			// edited since goes to cals_updated. With a threshold of D minus one day, a note
			// created twelve hours after that point is added, while one created a week earlier but
			// edited today counts as updated.
			if (note.getCreated() >= date.getTime()) {
				cals_added.add(cal);
			} else {
				cals_updated.add(cal);
			}	
		}
	}
	
	
	/**
	 * Converts one note into the sync model. Both the start and finish times are the note's
	 * creation time, and the update time is Evernote's update time.
	 */
	private SyncroCommonCal genSyncroCommonCal(NoteStoreClient tempNoteStoreClient, Note note, String personId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException, SQLException {
		SyncroCommonCal cal = new SyncroCommonCal();
		cal.setCalType("note");
		cal.setAppKey("evernote");
		cal.setUpdateTime(new Date(note.getUpdated()));
		cal.setSubject(note.getTitle());
		cal.setUuid(note.getGuid());
		cal.setLunar(false);//是否是lunar false表示是公历
		Date createdDate = new Date(note.getCreated());
		cal.setEventStartTime(createdDate);
		cal.setEventFinishTime(createdDate);
		cal.setPersonId(personId);
		
		// Removes the en-note wrapper first and then every en-media element, so attachment
		// placeholders do not reach the synced text; the attachments themselves arrive through
		// handleResources.
		String content = tempNoteStoreClient.getNoteContent(note.getGuid());
		cal.setContent(filterXmlTag(removeEnNoteTag(content), "en-media"));
		
		handleResources(tempNoteStoreClient, note, cal);
		return cal;
	}
	
	/**
	 * Matches the calType set on every SyncroCommonCal this class builds or sends.
	 */
	public String getCalType() {
		return "note";
	}
	
	/**
	 * Callers receive null here, not an empty list.
	 */
	public List<SyncroCommonCal> getDeletedCalElements(String personId, Date date) throws Exception {
		return null;
	}

	/**
	 * Unlike getAddedCalElements, this does not move the date back. If it runs first, both cached
	 * lists are built with the unshifted date.
	 */
	public List<SyncroCommonCal> getUpdatedCalElements(String personId, Date date) throws Exception {
		if (cals_updated == null) {
			buildCalLists(personId, date);
		}
		return cals_updated;
	}
	
	
	/**
	 * Creates a note that carries only the text and a notice, in Chinese, that attachments were
	 * not synced because of the Evernote limits; no resources are attached. Returns the guid, or
	 * null after a failure that is printed but not logged.
	 */
	private String addNoteExceptAtt(NoteStoreClient tempNoteStoreClient, SyncroCommonCal syncroCommonCal) {
		Note note = new Note();
		note.setTitle(syncroCommonCal.getSubject());
		String content = syncroCommonCal.getContent();
		content = "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>" +
				replaceSrcUrl(content) + "\r\n附件大小超出印象笔记的限制，不同步附件！" + "</en-note>"; 
		note.setContent(content);
		note.setActive(true);
		note.setCreated(syncroCommonCal.getCreateTime().getTime());
		note.setUpdated(syncroCommonCal.getUpdateTime().getTime());
		try {
			Note createdNote = tempNoteStoreClient.createNote(note);
			return createdNote.getGuid();
		} 
		catch (EDAMUserException e) {
			e.printStackTrace();
		} 
		catch (EDAMSystemException e) {
			e.printStackTrace();
		} 
		catch (EDAMNotFoundException e) {
			e.printStackTrace();
		} 
		catch (TException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Replaces the note's content with the text plus the same kind of notice, and updates its
	 * title and time. Resources already on the fetched note are kept, and any exception is logged.
	 */
	private void updateNoteExceptAtt(NoteStoreClient tempNoteStoreClient, SyncroCommonCal syncroCommonCal) {
		try {
			Note note = tempNoteStoreClient.getNote(syncroCommonCal.getUuid(), true, true ,true, true);
			note.setActive(true);
			String content = syncroCommonCal.getContent();
			content = "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>" +
					replaceSrcUrl(content) + "\r\n附件大小超出印象笔记限制，不同步附件！" + "</en-note>"; 
			note.setContent(content);
			
			note.setTitle(syncroCommonCal.getSubject());
			note.setUpdated(syncroCommonCal.getUpdateTime().getTime());

			tempNoteStoreClient.updateNote(note);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
		}
	}
	
	/**
	 * The appKey "evernote" here is the same key used for every token and binding lookup in this
	 * class.
	 */
	public String getBindUrl() {
		return "third/oauth/oauth.do?method=bind&appKey=evernote";
	}

	public String getDisBindUrl() {
		return "third/oauth/oauth.do?method=disBind&appKey=evernote";
	}

	/**
	 * A person counts as usable only when a binding exists, its token is flagged available and it
	 * has not been unbound. Any lookup error yields false.
	 */
	public boolean isTokenAvailable(String personId) {
		OauthBindData oauthBindData;
		try {
			oauthBindData = oauthBindDataService.findByPersonIdAndAppKey(personId, "evernote");
			if (oauthBindData == null || !oauthBindData.getFdTokenAvailable() || oauthBindData.getFdIsDisbind()) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			return false;
		}
	}
	
	public void setOauthBindDataService(
			IOauthBindDataService oauthBindDataService) {
		this.oauthBindDataService = oauthBindDataService;
	}

	public IOauthBindDataService getOauthBindDataService() {
		return oauthBindDataService;
	}

	/**
	 * Returns null, not an empty list, when the lookup fails.
	 */
	public List<String> getPersonIdsToSyncro() {
		try {
			return getOauthBindDataService().findBindPersonIds("evernote");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			return null;
		}
		
	}

	/**
	 * Has no exception handling, so lookup errors reach the caller.
	 */
	public boolean isNeedSyncro(String personId) {
		return oauthBindDataService.isHasBind(personId, "evernote");
	}
}
