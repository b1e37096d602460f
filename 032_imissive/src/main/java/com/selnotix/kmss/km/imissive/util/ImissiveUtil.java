/*
 * Static helpers for the official-document module. They turn yyyy-MM-dd strings into Chinese date
 * text, format document numbers and pull display values from objects. They also order workflow
 * audit notes, restrict HQL queries to documents the user has approved or is approving, and report
 * WPS, JG and converter switches and whether converted PDF/OFD view files exist. They build a
 * unique identification string with a computed check value. The only shared state is two lazily
 * cached service references; other services are fetched from Spring on each call. Related methods
 * meet through shared file names: convertFileName yields names such as "toOFD-Suwell_ofd" that the
 * checkExist*ViewPath wrappers pass to checkExistViewPathByName. generateUniqueIdentification
 * chains check and caculateResult to get its check value.
 */
package com.selnotix.kmss.km.imissive.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.elec.core.util.AttachmentUtil;
import com.selnotix.kmss.km.imissive.enums.WpsCenterOfficialSmartTemplate;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveTemplate;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendTemplate;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignTemplate;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveTemplateService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendTemplateService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSignTemplateService;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.SysAttWpsCenterUtil;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.SysAttWpsCloudUtil;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.SysAttWpsoaassistUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.attachment.service.ISysAttachmentService;
import com.selnotix.kmss.sys.attachment.util.JgWebOffice;
import com.selnotix.kmss.sys.attachment.util.SysAttConfigUtil;
import com.selnotix.kmss.sys.attachment.util.SysAttViewerUtil;
import com.selnotix.kmss.sys.filestore.location.interfaces.ISysFileLocationProxyService;
import com.selnotix.kmss.sys.filestore.location.util.SysFileLocationUtil;
import com.selnotix.kmss.sys.filestore.model.SysAttCatalog;
import com.selnotix.kmss.sys.filestore.model.SysAttFile;
import com.selnotix.kmss.sys.filestore.model.SysFileConvertQueue;
import com.selnotix.kmss.sys.filestore.model.SysFileViewerParam;
import com.selnotix.kmss.sys.filestore.scheduler.third.wps.WpsUtil;
import com.selnotix.kmss.sys.filestore.service.ISysAttUploadService;
import com.selnotix.kmss.sys.filestore.service.ISysFileConvertQueueService;
import com.selnotix.kmss.sys.filestore.util.SysFileStoreUtil;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.ObjectUtil;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImissiveUtil {

	private static Logger logger = LoggerFactory
			.getLogger(ImissiveUtil.class);

	/**
	 * Reads the string one character at a time. The first dash becomes 年 and the second becomes 月,
	 * and 日 is appended at the end. For a yyyy-MM-dd input a leading zero in the month or day is
	 * dropped, so "2023-09-05" gives "2023年9月5日" and "2023-10-15" gives "2023年10月15日".
	 */
	public static String transferDateToChinese(String date){
		// Splitting on the empty string gives one element per character, so for a yyyy-MM-dd input
		// indices 5 and 8 hold the first digits of the month and day.
		String[] dateArray = date.split("");//转换为字符数组
        int first = 0;
        String newdate = "";
        for(int i = 0; i <= dateArray.length-1; i++){
        	// Only the first two dashes add text; any later dash adds nothing.
        	if(("-".equals(dateArray[i]))){
				 first ++;
				 if(first ==1){
					 newdate+="年"; 
				 }
				 if(first ==2){
					 newdate+="月"; 
				 }
        	}else if(i < dateArray.length ){
        		// A zero at index 5 or 8 is skipped, but a zero in any other position is kept, so
        		// the "0" in "10" stays.
        		if(i ==5 || i ==8){
    				if(!("0".equals(dateArray[i]))){
    					newdate += dateArray[i];
    				}
    			}else{
    				newdate += dateArray[i];
    			}
        	}
        }
        newdate += "日";
		return newdate;
	}
	
	
	/*
	 * 中文日期的拼接另一种实现方法：将每一个数字一一进行判断
	 * */
	public static String cnDate(String date) {
		// Expects a zero-padded yyyy-MM-dd string at least ten characters long; the year, month
		// and day are cut from fixed positions 0-4, 5-7 and 8-10.
		String[] chineseDigits = new String[]{"〇", "一", "二", "三", "四", "五", "六",
					"七", "八", "九", "十" };

		String[] oldYear = date.substring(0,4).split("");

		String[] oldMonth = date.substring(5,7).split("");

		String[] oldDay = date.substring(8,10).split("");
 

		String newYear = "";
		String newMonth = "";
		String newDay = "";



		// 年
		Integer year;
		Integer month;
		Integer day;
		int start =1;
		// If splitting added a leading empty element, the parts have one element too many; start
		// and the length checks below step over it.
		if(oldYear.length ==4){
			start = 0;
		}
		// Each year digit maps to one Chinese numeral, so "2023" becomes 二〇二三.
		for (int i = start; i <= oldYear.length - 1; i++) {

			year = Integer.parseInt(oldYear[i]);
			switch (year.intValue()) {
			case 0:
				newYear  += chineseDigits[0]; 
				break;
			case 1:
				newYear  += chineseDigits[1];
				break;
			case 2:
				newYear += chineseDigits[2];
				break;
			case 3:
				newYear  += chineseDigits[3];
				break;
			case 4:
				newYear  += chineseDigits[4];
				break;
			case 5:
				newYear  += chineseDigits[5];
				break;
			case 6:
				newYear += chineseDigits[6];
				break;
			case 7:
				newYear += chineseDigits[7];
				break;
			case 8:
				newYear += chineseDigits[8];
				break;
			case 9:
				newYear += chineseDigits[9];
					break;
			}

		}
		newYear  += "年";
		// 月：09或者10
		month = Integer.parseInt(oldMonth[1]);
		// For a two-element month the first digit only decides whether 十 is prefixed, and the
		// second digit picks the numeral; in the three-element case the same is read one index
		// later.
		if ((oldMonth.length == 2)) {
			if ("1".equals(oldMonth[0])) {
				newMonth = chineseDigits[10];
			}
		} else {
			if ("1".equals(oldMonth[1])) {
				newMonth = chineseDigits[10];
			}
			month = Integer.parseInt(oldMonth[2]);
		}
		// No case handles 0, so month "10" yields just 十 and month "12" yields 十二.
		switch (month.intValue()) {
		case 1:
			newMonth  += chineseDigits[1];
			break;
		case 2:
			newMonth  += chineseDigits[2];
			break;
		case 3:
			newMonth  += chineseDigits[3];
			break;
		case 4:
			newMonth  += chineseDigits[4];
			break;
		case 5:
			newMonth  += chineseDigits[5];
			break;
		case 6:
			newMonth  += chineseDigits[6];
			break;
		case 7:
			newMonth  += chineseDigits[7];
			break;
		case 8:
			newMonth  += chineseDigits[8];
			break;
		case 9:
			newMonth  += chineseDigits[9];
			break;
		}
		newMonth  += "月";

		// 日：30或者12
		day = Integer.parseInt(oldDay[1]);
		// A tens digit of 1, 2 or 3 becomes 十, 二十 or 三十, and a tens digit of 0 adds nothing.
		if (oldDay.length == 2) {
			if ("1".equals(oldDay[0])) {
				newDay = chineseDigits[10];
			}else if("2".equals(oldDay[0])){
				newDay = chineseDigits[2]+chineseDigits[10];
			}else if("3".equals(oldDay[0])){
				newDay = chineseDigits[3]+chineseDigits[10];
			}
		} else {
			if ("1".equals(oldDay[1])) {
				newDay = chineseDigits[10];
			}else if("2".equals(oldDay[1])){
				newDay = chineseDigits[2]+chineseDigits[10];
			}else if("3".equals(oldDay[1])){
				newDay = chineseDigits[3]+chineseDigits[10];
			}
		}

		if (oldDay.length != 2) {
                  day = Integer.parseInt(oldDay[2]);
		}
		// A units digit of 0 adds nothing, so day "30" gives 三十日 and day "05" gives 五日.
		switch (day.intValue()) {
		case 1:
			newDay += chineseDigits[1];
			break;
		case 2:
			newDay  += chineseDigits[2];
			break;
		case 3:
			newDay += chineseDigits[3];
			break;
		case 4:
			newDay += chineseDigits[4];
			break;
		case 5:
			newDay += chineseDigits[5];
			break;
		case 6:
			newDay  += chineseDigits[6];
			break;
		case 7:
			newDay += chineseDigits[7];
			break;
		case 8:
			newDay  += chineseDigits[8];
			break;
		case 9:
			newDay = newDay+chineseDigits[9];
			break;
		}
		newDay += "日";

		// Example: "2023-12-30" returns 二〇二三年十二月三十日.
		return newYear + newMonth + newDay;
		
	}
	/**
	 * 把fdDocNum（XXX#流水号类型@流水号类型#流水号）的流水号字段格式化
	 */ 
	public static String formatNumber(String numberStr) {
		// Returns an empty string unless the input splits on "#" into exactly three parts. In that
		// case "@flow@" inside the first part is replaced by the second part, and the third part
		// is ignored: "A@flow@B#007#x" gives "A007B".
		String fdDocNum = "";
		if (StringUtil.isNotNull(numberStr)) {
			String[] strArr = numberStr.split("#");
			if (strArr.length == 3) {
				fdDocNum = strArr[0].replace("@flow@", strArr[1]);
			}
		}
		return fdDocNum;
	}
	
	 /*
	  * 获取对象的属性
	  */
	 public static String getObjToString(Object obj ,String propName){
		 // When obj is non-null, the named property is read through ObjectUtil first.
		 Object scriptValue = null;
		 String reString = "";
		 if(obj != null){
			  scriptValue = ObjectUtil.getObjPropertyValue(obj,propName);
		 }
		 // If the property is null or unreadable, the object's own toString is used instead. A
		 // text longer than 50 characters is cut to its first 49, so a 60-character text returns
		 // 49 characters; null gives "".
		 if(scriptValue == null){
			 scriptValue = obj;
			 if(scriptValue ==null){
				 reString = "";
			 }else{
				 if(scriptValue.toString().length() > 50){
					 reString = scriptValue.toString().substring(0,49);  // 有字数限制 
				 }else{
					 reString = scriptValue.toString(); 
				 }
			 }
		 }else{
			 // A non-null property value is cast straight to String, so the property must hold a
			 // String.
			 reString =    (String)scriptValue;
		 }
		 return reString;
	 }
 
	 
	    /**
		 * 清空时间的时，分、秒
		 * 
		 * @param dateTime
		 * @return
		 */
		public static final Date clearTime(Date dateTime) {
			// Fields are set in the JVM default time zone.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateTime);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			// Calendar works on its own copy of the time, so a new Date is returned and the
			// argument is not changed.
			return calendar.getTime();
		}
		
		
		/**
		 * 填充时间的时，分、秒
		 * 
		 * @param dateTime
		 * @return
		 */
		public static final Date fillTime(Date dateTime) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateTime);
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			// Milliseconds are left as they were, so 10:15:30.250 becomes 23:59:59.250 on the same
			// day, in the JVM default time zone.
			return calendar.getTime();
		}
		
		
		 /**
		  * Accepts a List, returned as is with an unchecked cast, or a String. Any other non-null
		  * type fails the String cast, and null or an empty string returns null.
		  */
		 public static List<String> formatCondtionParameter(Object paramInfo){
				if(paramInfo!=null){
					if(paramInfo instanceof List){
						return (List<String>)paramInfo;
					}else{
						if(StringUtil.isNotNull((String)paramInfo)){
							// The separator regex trims whitespace around each semicolon, and
							// String.split drops trailing empty parts, so "a ; b;c;" gives [a, b,
							// c].
							return ArrayUtil.convertArrayToList(((String)paramInfo).split("\\s*;\\s*"));
						}
					} 
					 
				} 
				return null;
			}
		 
		 /**
		  * Reads the whole stream into memory and returns its Base64 text without line breaks, or
		  * "" when the stream is null. The stream is not closed here, so the caller still owns it.
		  */
		 public static String getBase64FromInputStream(InputStream in)throws IOException{
			 String encoded="";
			 if(in!=null){
				 byte[] bytes = IOUtils.toByteArray(in);  
				 encoded=new String(Base64.encodeBase64(bytes));  
			}
			return encoded;
		 } 
		 public static void loadMainFormAttachmentInfo(RequestContext request,String fdModelId,String fdModelName,String formBeanName)throws Exception {
		        ISysAttachmentService sysAttachmentService=(ISysAttachmentService)SpringBeanUtil.getBean("sysAttachmentService");
				if(StringUtil.isNotNull(fdModelId)&&StringUtil.isNotNull(fdModelName)){
					// The model class is loaded by name and built reflectively, so it needs a
					// public no-argument constructor, and its getFormClass must also name an
					// instantiable form class.
					Class clazz = ClassUtils.forName(fdModelName);
					IBaseModel model = (IBaseModel) clazz.newInstance();
					model.setFdId(fdModelId);
					IExtendForm form = ((IExtendForm) model.getFormClass().newInstance());
					form.setFdId(fdModelId);
					// Both the model and the form carry only fdModelId. The attachment service
					// populates the form from that model and the request context.
					sysAttachmentService.convertModelToForm(form,model,request); 
					// The form goes under the attribute named by formBeanName, and that name is
					// also stored under "formBeanName" so later request code can locate it. When
					// either id or model name is empty, no attribute is set.
					request.setAttribute("formBeanName", formBeanName);
					request.setAttribute(formBeanName, form);
				}
		 }
		 
		 /**
		  * Every note's fdIsHide is set to "2" in place. A note with a parent execution is
		  * inserted right after the latest earlier note that has the same execution id, or whose
		  * parent execution equals this note's execution. A
		  * "drafter_return" note closes the current group: the group moves to the output and later
		  * notes cannot be inserted into it.
		  */
		 public  static List<LbpmAuditNote> notesFilter(List<LbpmAuditNote> notes){
			   // results holds the open group that notes are still inserted into, and sortedResult
			   // collects the closed groups in order.
			   List<LbpmAuditNote> results = new LinkedList<LbpmAuditNote>();
			   List<LbpmAuditNote> sortedResult = new LinkedList<LbpmAuditNote>() ;
			   for(LbpmAuditNote note : notes){
				   note.setFdIsHide("2");
				   if(StringUtil.isNotNull(note.getFdParentExecutionId())){
					   boolean ct = false;
					   // The scan runs from the newest note back, so the latest match wins. With
					   // results [A(e1), B(e2), D(e3)], a note C with execution e2 and a parent
					   // execution lands right after B, giving [A, B, C, D].
					   for(int pIndex = (results.size()-1);pIndex>=0 ;pIndex --){
						   LbpmAuditNote _note = results.get(pIndex);
							if (_note.getFdExecutionId() != null && _note.getFdExecutionId().equals(note.getFdExecutionId())) {
								results.add(pIndex+1, note);
								ct = true;
								break;
							} else if ((note.getFdExecutionId() != null && _note.getFdParentExecutionId() != null)
									&& _note.getFdParentExecutionId().equals(note.getFdExecutionId())) {
								results.add(pIndex+1, note);
								ct = true;
								break;
							}

					   }
					   // A matched note was already inserted, so continue skips the plain append
					   // below; each note enters results once.
					   if (ct) {
						   if ("drafter_return".equals(note.getFdActionKey())) {
								sortedResult.addAll(results);
								results.clear();
							}
						   continue;
					   }
				   }
				   results.add(note);
					if ("drafter_return".equals(note.getFdActionKey())) {
						sortedResult.addAll(results);
						results.clear();
					}

			   }
				// Notes left in the open group after the last drafter_return are appended after
				// all closed groups.
				sortedResult.addAll(results);
				UserOperHelper.logFindAll(results, LbpmAuditNote.class.getName());
				return sortedResult;
		 }
		 /**
		  * Works like notesFilter but matches only on equal execution ids, with no
		  * parent-execution match and no grouping by drafter_return. Unmatched notes are appended,
		  * and every note's fdIsHide is set to "2".
		  */
		 public  static List<LbpmAuditNote> notesFilter4m(List<LbpmAuditNote> notes){
			   List<LbpmAuditNote> results = new LinkedList<LbpmAuditNote>();
			   for(LbpmAuditNote note : notes){
				   note.setFdIsHide("2");
				   if(StringUtil.isNotNull(note.getFdParentExecutionId())){
					   boolean ct = false;
					   for(int pIndex = (results.size()-1);pIndex>=0 ;pIndex --){
						   LbpmAuditNote _note = results.get(pIndex);
							if (_note.getFdExecutionId() != null && _note.getFdExecutionId().equals(note.getFdExecutionId())) {
								results.add(pIndex+1, note);
								ct = true;
								break;
							}

					   }
					   if (ct) {
						   continue;
					   }
				   }
				   results.add(note);

			   }
				return results;
		 }
		 /**
		  * Copies each entry of the fastjson object into srcObj as its string value, replacing any
		  * existing key, and returns srcObj itself after changing it in place.
		  */
		 public static JSONObject combineJson(JSONObject srcObj, com.alibaba.fastjson.JSONObject addObj) throws Exception{
			 Set<String> keySet = addObj.keySet();
			 for (String key : keySet) {
				 String value = addObj.getString(key);
				 boolean resrtJSONObject = false;
				 boolean resrtJSONArray = false;
				 try{
					 JSONObject.fromObject(value);
					 resrtJSONObject = true;
				 }catch(Exception e){
					if(logger.isDebugEnabled()){ 
			           logger.debug("combineJson is JSONObject");
			        }
				 }
				 try{
					JSONArray.fromObject(value); 
					resrtJSONArray = true;
				 }catch(Exception e){
					if(logger.isDebugEnabled()){ 
			           logger.debug("combineJson is JSONArray");
			        }
				 }
				 // A value that either parser accepts is stored as an empty string, so only scalar
				 // values keep their text.
				 if(resrtJSONArray || resrtJSONObject){
					value = "";  
				 }
				 srcObj.put(key, value);
			 }
			return srcObj;
		 }
		/**
		 * Opens the URL with default connection settings and returns its input stream, which the
		 * caller must close. A malformed URL or a failed connection prints the stack trace and
		 * returns null.
		 */
		public static InputStream getFileInputStream(String sUrl){ 
		        InputStream        is = null;  
		          
		        try {  
		            URL            url = new URL(sUrl);  
		            URLConnection  conn = url.openConnection();  
		              
		            conn.connect();  
		            is = conn.getInputStream();  
		        } catch (Exception ex) {  
		        	ex.printStackTrace();  
		            if (is != null) {  
		                try {  
		                    is.close();  
		                } catch(IOException e) {  
		                	e.printStackTrace();  
		                }  
		            }  
		        }  
		          
		        return  is;  
		}  
		 
	        /**
	         * Cached after the first Spring lookup and shared by every caller of
	         * getProcessExecuteService.
	         */
	        private static ProcessExecuteService processExecuteService = null;

			protected static ProcessExecuteService getProcessExecuteService() {
				if (processExecuteService == null) {
					processExecuteService = (ProcessExecuteService) SpringBeanUtil.getBean("lbpmProcessExecuteServiceTarget");
				}
				return processExecuteService;
			}
			/**
			 * Editing is allowed only when a process instance loads for fdId and the current user
			 * is one of its handlers or an admin; with no instance the answer is false.
			 */
			public static boolean canEditContent(String fdId){
				ProcessInstanceInfo processInstanceInfo = getProcessExecuteService().load(fdId);
				if(processInstanceInfo != null){
					if(processInstanceInfo.isHandler() || UserUtil.getKMSSUser().isAdmin()){
						return true;
					}else{
						return false;
					}
				}
				return false;
			}
			/**
			 * Cached after the first lookup; bulidSendApprovalForMeHql runs both of its id queries
			 * through this service.
			 */
			private static IKmImissiveSendMainService kmImissiveSendMainService = null;
			public static IKmImissiveSendMainService getKmImissiveSendMainService() {
				if (kmImissiveSendMainService == null) {
					kmImissiveSendMainService = (IKmImissiveSendMainService) SpringBeanUtil.getBean("kmImissiveSendMainService");
				}
				return kmImissiveSendMainService;
			}


			/**
			 * Restricts hqlInfo to send documents the current user has approved or is approving.
			 * When no ids are found, the where block is restricted so that nothing matches.
			 */
			public static HQLInfo bulidSendApprovalForMeHql(HQLInfo hqlInfo) throws Exception{
				// Both helper queries select only ids, so each findValue call returns a flat list
				// of send-document ids.
				String selectBlock = "kmImissiveSendMain.fdId";  
				HQLInfo approvedHqlInfo = new HQLInfo();
				approvedHqlInfo.setSelectBlock(selectBlock);
				SysFlowUtil.buildLimitBlockForMyApproved("kmImissiveSendMain", approvedHqlInfo); 
				List approvedIds = getKmImissiveSendMainService().findValue(approvedHqlInfo);  
				
				HQLInfo approvalHqlInfo = new HQLInfo();
				approvalHqlInfo.setSelectBlock(selectBlock);
				SysFlowUtil.buildLimitBlockForMyApproval("kmImissiveSendMain", approvalHqlInfo); 
				List approvalIds = getKmImissiveSendMainService().findValue(approvalHqlInfo);  
				
				// allIds is the same list object as approvalIds, and it is what gets tested and
				// placed into the IN clause.
				List allIds = approvalIds;
				ArrayUtil.concatTwoList(approvedIds, allIds);
				if(allIds!=null && !allIds.isEmpty()){
					String whereBlock = hqlInfo.getWhereBlock();
					// The IN condition is added to any existing where block with " and ", so
					// earlier filters still apply.
					whereBlock = StringUtil.linkString(whereBlock, " and ", 
										HQLUtil.buildLogicIN("kmImissiveSendMain.fdId", allIds));
					hqlInfo.setWhereBlock(whereBlock);
				}else{
					String whereBlock = hqlInfo.getWhereBlock();
					whereBlock = StringUtil.linkString(whereBlock, " and ", "1=2");
					hqlInfo.setWhereBlock(whereBlock);
				}
				return hqlInfo;
			}
			/**
			 * Returns the file of the given attachment id as Base64, as given by AttachmentUtil.
			 */
			public static String getSealBase64(String fdSignTrueId) throws Exception {
				String rtn = "";
				rtn=  AttachmentUtil.getFileInBase64(fdSignTrueId);
				return rtn;
			}  
			/**
			 * Looks up the "lbpmProcessExecuteService" bean, not the cached
			 * "lbpmProcessExecuteServiceTarget" one.
			 */
			public static int getProcessType(String modelId){
				ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil
						.getBean("lbpmProcessExecuteService");
				ProcessInstanceInfo processInfo = processExecuteService.load(modelId);
				// The model must have a loaded process; processInfo is used without a null check.
				ProcessDefinition processDefinition = processInfo.getProcessDefinitionInfo().getDefinition();
				List<NodeInstance> currentNodes = processInfo.getCurrentNodes();
				for (NodeInstance node : currentNodes) {
					NodeDefinition nodeDefinition = processDefinition
							.findActivity(node.getFdActivityId());
					if (nodeDefinition instanceof AbstractManualNode) {
						AbstractManualNode curNode = (AbstractManualNode) nodeDefinition;
						// The first current node whose definition is a manual node decides the
						// result. If no current node is manual, the method returns -1.
						return curNode.getProcessType();
					}
				}
				return -1;
			}
		 /**
		  * Collects the handlers of the active expecter logs of the process whose id is signId. A
		  * handler seen twice is added once, in order of first appearance, and the list is empty
		  * when no LbpmProcess has that id.
		  */
		 public static List<SysOrgElement> getCurrentHandlers(String signId) throws Exception {
			   List<SysOrgElement> handlers = new ArrayList<SysOrgElement>();
			   ILbpmProcessService lbpmProcessService=(ILbpmProcessService) SpringBeanUtil.getBean("lbpmProcessService");
			   IBaseModel model=lbpmProcessService.findByPrimaryKey(signId,null,true);
			   if(model!=null&&model instanceof LbpmProcess) {
				
				   LbpmProcess bpmProcess=(LbpmProcess)model;
				   ILbpmExpecterLogService lbpmExpecterLogService = (ILbpmExpecterLogService)SpringBeanUtil.getBean("lbpmExpecterLogService");  
				   Iterator<LbpmExpecterLog> expecterLogIter = lbpmExpecterLogService.findActiveByProcessId(bpmProcess.getFdId(),true).iterator(); 
				   while(expecterLogIter.hasNext()){
					   LbpmExpecterLog lbpmExpecterLog = expecterLogIter.next();
					   if(!handlers.contains(lbpmExpecterLog.getFdHandler())){
						   handlers.add(lbpmExpecterLog.getFdHandler());
					   }
				   }
				   return handlers;
			   }
				return handlers;
		   }
		 /**
		  * Saves a copy of the attachment record with a new id, the current user as creator and
		  * the current time. Its model id and file path are cleared, so the copy is tied to no
		  * document until the caller sets them.
		  */
		 public static SysAttMain clone(SysAttMain sysAttMain) throws Exception {
			    SysAttMain copyAtt = (SysAttMain) sysAttMain.clone();
			    copyAtt.setFdId(IDGenerator.generateID());
			    copyAtt.setFdCreatorId(UserUtil.getUser().getFdId());
			    copyAtt.setDocCreateTime(new Date());
			    copyAtt.setFdModelId(null);
			    copyAtt.setFdFilePath(null);
				ISysAttMainCoreInnerService sysAttMainService=(ISysAttMainCoreInnerService)SpringBeanUtil.getBean("sysAttMainService"); 
				// The copy is persisted before it is returned.
				sysAttMainService.add(copyAtt);
				return copyAtt;
		 }
		 /**
		  * True when any of the WPS cloud, WPS OA assist or WPS center integrations is enabled,
		  * and false only when all three are off.
		  */
		 public static Boolean judgeCloudOrOaassist() throws Exception{
			 if(!SysAttWpsCloudUtil.isEnable() && !SysAttWpsoaassistUtil.isEnable() && !SysAttWpsCenterUtil.isEnable()){
				 return false;
			 }
			 return true;
		 }
		 public static Boolean judgeOaassist() throws Exception{
			 ISysOrgCoreService sysOrgCoreService=(ISysOrgCoreService)SpringBeanUtil.getBean("sysOrgCoreService");
			 String authReaderWpsOaIds = KmImissiveConfigUtil.getAuthReaderWpsOaIds();
			 if(StringUtil.isNull(authReaderWpsOaIds)){
				 return false;
			 }
			 // The configured ids are separated by ";". Each id is expanded to persons on its own,
			 // and the loop stops at the first set that contains the current user; an empty
			 // setting returns false.
			 String[] split = authReaderWpsOaIds.split(";");
			 for (String id : split) {
				List<String> list = new ArrayList<String>();
				list.add(id);
				List<SysOrgPerson> sumPerson = sysOrgCoreService.expandToPerson(list);
				// Membership is decided by equals between the expanded persons and
				// UserUtil.getUser().
				boolean contains = sumPerson.contains(UserUtil.getUser());
				if(contains){
					return true;
				}
			}
			 return false;
		 }
		 //是否启用加载插件
		 public static Boolean isEnable() throws Exception{
			 // True when OA assist is enabled globally or the current user is listed for it.
			 // judgeOaassist, with its organization lookups, runs only when the global switch is
			 // off.
			 if(!SysAttWpsoaassistUtil.isEnable() && !ImissiveUtil.judgeOaassist()){
				 return false;
			 }
			 return true;
		 }
		 //是否启用云版本，如果配置过个人权限，则不启用云版本
		 public static Boolean isEnableWpsCloud() throws Exception{
			 // Per-user OA assist authorization comes first: a listed user never gets the cloud
			 // version, even when it is enabled.
			 if(ImissiveUtil.judgeOaassist()){
				 return false;
			 }
			 if(SysAttWpsCloudUtil.isEnable()){
				 return true;
			 }
			 return false;
		 }
		 
		 // 根据模型获取模板是否需要跨年编号
		public static boolean isAcrossYearNumber(String fdModelId,String fdModelName) throws Exception {
			IKmImissiveSendTemplateService kmImissiveSendTemplateService = (IKmImissiveSendTemplateService) SpringBeanUtil
					.getBean("kmImissiveSendTemplateService");
			IKmImissiveReceiveTemplateService kmImissiveReceiveTemplateService = (IKmImissiveReceiveTemplateService) SpringBeanUtil
					.getBean("kmImissiveReceiveTemplateService");
			IKmImissiveSignTemplateService kmImissiveSignTemplateService = (IKmImissiveSignTemplateService) SpringBeanUtil
					.getBean("kmImissiveSignTemplateService");
			// The template service is chosen by exact match of the fully qualified class name. An
			// unknown name or a missing template returns false.
			if("com.selnotix.kmss.km.imissive.model.KmImissiveSendTemplate".equals(fdModelName)){
				KmImissiveSendTemplate kmImissiveSendTemplate = (KmImissiveSendTemplate) kmImissiveSendTemplateService.findByPrimaryKey(fdModelId, fdModelName, true);
				if(kmImissiveSendTemplate!=null){
					return kmImissiveSendTemplate.getFdAcrossYearNumber();
				}
			}
			if("com.selnotix.kmss.km.imissive.model.KmImissiveReceiveTemplate".equals(fdModelName)){
				KmImissiveReceiveTemplate receiveTemplate = (KmImissiveReceiveTemplate) kmImissiveReceiveTemplateService.findByPrimaryKey(fdModelId, fdModelName, true);
				if(receiveTemplate!=null){
					return receiveTemplate.getFdAcrossYearNumber();
				}
			}
			if("com.selnotix.kmss.km.imissive.model.KmImissiveSignTemplate".equals(fdModelName)){
				KmImissiveSignTemplate signTemplate = (KmImissiveSignTemplate) kmImissiveSignTemplateService.findByPrimaryKey(fdModelId, fdModelName, true);
				if(signTemplate!=null){
					return signTemplate.getFdAcrossYearNumber();
				}
			}
			return false;
		}
		// 生成IUI
		public static String generateUniqueIdentification(KmImissiveSendMain kmImissiveSendMain) throws Exception {
			String fdOid = "1.2.156.10"; // 单位代码（oid）
			String fdSocialCreditCode = "";
			String fdCode = "";
			if(kmImissiveSendMain.getFdSendtoUnit()!=null ){ // 单位code
				fdCode = kmImissiveSendMain.getFdSendtoUnit().getFdCode(); 
			}
			Date d = kmImissiveSendMain.getFdDraftTime();
			// Date.getYear counts from 1900, so this gives the draft year. The draft
			// time must be non-null.
			String fdYearNo = (d.getYear() + 1900)+"";// 年代（年度号）
			String fdShortCode = "";
			String fdFlowNo = "";  // 流水号
			if (StringUtil.isNotNull(kmImissiveSendMain.getFdDocFlow())) {
				fdFlowNo = kmImissiveSendMain.getFdDocFlow();
			}
			// A null receiving unit or an empty doc flow leaves its segment empty.
			String uniqueIdentification = fdOid + "-" + fdSocialCreditCode
					+ "-" + fdCode + "-" + fdYearNo + "-" + fdShortCode + "-"
					+ fdFlowNo;
			// The check value is computed over the segments joined without dashes and without the
			// oid. The four year digits are always present, so the string is never empty.
			String tempStr = fdSocialCreditCode + fdCode + fdYearNo
					+ fdShortCode + fdFlowNo;
			String fdVerifyBit = "";// 校验位
			JSONObject letterJson = new JSONObject();
			letterJson.put("A", "10");
			letterJson.put("B", "11");
			letterJson.put("C", "12");
			letterJson.put("D", "13");
			letterJson.put("E", "14");
			letterJson.put("F", "15");
			letterJson.put("G", "16");
			letterJson.put("H", "17");
			letterJson.put("I", "18");
			letterJson.put("J", "19");
			letterJson.put("K", "20");
			letterJson.put("L", "21");
			letterJson.put("M", "22");
			letterJson.put("N", "23");
			letterJson.put("O", "24");
			letterJson.put("P", "25");
			letterJson.put("Q", "26");
			letterJson.put("R", "27");
			letterJson.put("S", "28");
			letterJson.put("T", "29");
			letterJson.put("U", "30");
			letterJson.put("V", "31");
			letterJson.put("W", "32");
			letterJson.put("X", "33");
			letterJson.put("Y", "34");
			letterJson.put("Z", "35");
			String[] strArr = tempStr.split("");
			String[] result = new String[strArr.length];
			// The first character is parsed without letter mapping, so it must be a digit. Every
			// later character must be a digit or an uppercase letter, or parseInt fails.
			result[0] = caculateResult("0", strArr[0]);
			for (int i = 1; i < strArr.length; i++) {
				String nextChar = strArr[i];
				boolean isLetter = check(nextChar);
				if (isLetter) {
					// Uppercase letters count as 10 to 35, A through Z, before they enter the
					// running calculation.
					nextChar = letterJson.getString(nextChar);
				}
				result[i] = caculateResult(result[i - 1], nextChar);
			}
			fdVerifyBit = result[strArr.length - 1];
			// The last running value p lies between 0 and 36, so the appended check value 37 - p
			// lies between 1 and 37 and is written as one or two decimal digits.
			return uniqueIdentification + "-" + (37 - Integer.parseInt(fdVerifyBit));
		}
		// 是否为大写字母
		public static boolean check(String fstrData) {  
			// Looks only at the first character and reports whether it is between 'A' and 'Z'; an
			// empty string throws.
			char c = fstrData.charAt(0);  
			if (((c >= 'A') && (c <= 'Z'))) { 
				return true;
			} else { 
				return false;
			}  
		}
		/**
		 * One step of the running check. It adds the previous value and the character value, folds
		 * a sum of 37 or more to sum % 37 + 1, then doubles it and takes % 37 when the double
		 * exceeds 37. Examples: 20 and 9 give 29, doubled to 58, result 21; 30 and Z (35) give 65,
		 * folded to 29, result 21.
		 */
		public static String caculateResult(String str, String nextChar) {
			int sj = Integer.parseInt(str) + Integer.parseInt(nextChar);
			if (sj >= 37) {
				sj = sj % 37 + 1;
			}
			int pj = sj * 2;
			if (pj > 37) {
				pj = pj % 37;
			}
			return pj + "";
		}
		public static void main(String[] args) throws Exception {
			// Runs the same check calculation on a fixed sample string and prints the last running
			// value before the 37 - p step is applied.
			String str = "12100000400002195R00020160A00056";
			JSONObject letterJson = new JSONObject();
			letterJson.put("A", "10");
			letterJson.put("B", "11");
			letterJson.put("C", "12");
			letterJson.put("D", "13");
			letterJson.put("E", "14");
			letterJson.put("F", "15");
			letterJson.put("G", "16");
			letterJson.put("H", "17");
			letterJson.put("I", "18");
			letterJson.put("J", "19");
			letterJson.put("K", "20");
			letterJson.put("L", "21");
			letterJson.put("M", "22");
			letterJson.put("N", "23");
			letterJson.put("O", "24");
			letterJson.put("P", "25");
			letterJson.put("Q", "26");
			letterJson.put("R", "27");
			letterJson.put("S", "28");
			letterJson.put("T", "29");
			letterJson.put("U", "30");
			letterJson.put("V", "31");
			letterJson.put("W", "32");
			letterJson.put("X", "33");
			letterJson.put("Y", "34");
			letterJson.put("Z", "35");

			String[] strArr = str.split("");
			String[] result = new String[strArr.length];
			result[0] = caculateResult("0", strArr[0]);
			for (int i = 1; i < strArr.length; i++) {
				String nextChar = strArr[i];
				boolean isLetter = check(nextChar);
				if (isLetter) {
					nextChar = letterJson.getString(nextChar);
				}
				result[i] = caculateResult(result[i - 1], nextChar);
			}
			String fdVerifyBit = result[strArr.length - 1];
			System.out.println(fdVerifyBit);
		}
		
		
		/**
		 * True when conversion viewing is enabled and the viewer reports converted parameters for
		 * the attachment. Otherwise it falls back to whether a PDF or OFD item exists for it, and
		 * an unknown attachment id returns false.
		 */
		public static boolean isExistViewPath(String fdAttMainId)
				throws Exception {
			boolean convertResult = false;
			boolean attConvertEnable = SysFileStoreUtil.isAttConvertEnable();
			boolean oldConvertSuccessUseHTMLView = SysFileStoreUtil
					.isOldConvertSuccessUseHTML();
			SysAttMain sysAttMain = (SysAttMain) ((ISysAttMainCoreInnerService) SpringBeanUtil
					.getBean("sysAttMainService")).findByPrimaryKey(fdAttMainId);
			if (attConvertEnable || oldConvertSuccessUseHTMLView) {
				if (sysAttMain != null) {
					List<SysFileViewerParam> convertedParams = SysAttViewerUtil.getConvertedParams(sysAttMain);
					if (convertedParams != null && convertedParams.size() > 0) {
						convertResult = true;
					}
				}
			}
			// This fallback runs even when both conversion switches are off.
			if (convertResult == false && sysAttMain != null) {
				boolean exPdf = KmImissiveConfigUtil.checkExistPdfAtom(sysAttMain);
				boolean exOfd = KmImissiveConfigUtil.checkExistOdfAtom(sysAttMain);
				if (exPdf || exOfd) {
					convertResult = true;
				}
			}
			return convertResult;
		}
		
		
		private static boolean checkExistViewPathByName(SysAttMain sysAttMain, String convertFileName) throws Exception {
			boolean result = false;
			ISysAttUploadService sysAttUploadService = (ISysAttUploadService) SpringBeanUtil.getBean("sysAttUploadService");
			SysAttFile sysAsttFile = sysAttUploadService.getFileById(sysAttMain.getFdFileId());
			boolean exist = false;
			String pathPrefix = "";
			if (sysAsttFile != null) {
				ISysFileLocationProxyService sysFileLocationProxyService = SysFileLocationUtil.getProxyService(sysAsttFile.getFdAttLocation());
				String fdPath = sysAsttFile.getFdFilePath() + "_convert" + File.separator + convertFileName;
				SysAttCatalog cata = sysAsttFile.getFdCata();
				if (cata != null) {
					 pathPrefix = cata.getFdPath();
					 logger.info("checkExistViewPathByName_pathPrefix===========" + pathPrefix);
					 exist = sysFileLocationProxyService.doesFileExist(fdPath, pathPrefix);
				}else {
					 exist = sysFileLocationProxyService.doesFileExist(fdPath);
				}
			}
			if (exist) {
				result = true;
			}
			return result;
		}
		
		/**
		 * Same lookup as checkExistViewPathByName, but it joins with "/" instead of
		 * File.separator. It returns the relative path without the catalog prefix when the file
		 * exists, and "" otherwise.
		 */
		public static String geCenterPath(SysAttMain sysAttMain, String convertFileName) throws Exception {
			String result = "";
			ISysAttUploadService sysAttUploadService = (ISysAttUploadService) SpringBeanUtil.getBean("sysAttUploadService");
			SysAttFile sysAsttFile = sysAttUploadService.getFileById(sysAttMain.getFdFileId());
			boolean exist = false;
			String pathPrefix = "";
			if (sysAsttFile != null) {
				ISysFileLocationProxyService sysFileLocationProxyService = SysFileLocationUtil.getProxyService(sysAsttFile.getFdAttLocation());
				String fdPath = sysAsttFile.getFdFilePath() + "_convert/" + convertFileName;
				SysAttCatalog cata = sysAsttFile.getFdCata();
				if (cata != null) {
					 pathPrefix = cata.getFdPath();
					 logger.info("geCenterPath_pathPrefix===========" + pathPrefix);
					 exist = sysFileLocationProxyService.doesFileExist(fdPath, pathPrefix);
				}else {
					 exist = sysFileLocationProxyService.doesFileExist(fdPath);
				}
				if (exist) {
					result = fdPath;
				}
			}
			return result;
		}
		
		
		/**
		 * Each wrapper below checks one converter's output file name in the attachment's _convert
		 * folder.
		 */
		public static boolean checkExistWpsOfdViewPath(SysAttMain sysAttMain) throws Exception {
			return checkExistViewPathByName(sysAttMain, "toOFD-WPS_ofd");
		}

		public static boolean checkExistOfdViewPath(SysAttMain sysAttMain) throws Exception {
			return checkExistViewPathByName(sysAttMain, "toOFD-Suwell_ofd");
		}

		public static boolean checkExistWpsCenterOfdViewPath(SysAttMain sysAttMain) throws Exception {
			return checkExistViewPathByName(sysAttMain, "toOFD-WPSCenter_ofd");
		}

		public static boolean checkExistDianJuOfdViewPath(SysAttMain sysAttMain) throws Exception {
			return checkExistViewPathByName(sysAttMain, "toOFD-Dianju_ofd");
		}

		public static boolean checkExistWpsPdfViewPath(SysAttMain sysAttMain) throws Exception {
			return checkExistViewPathByName(sysAttMain, "toPDF-WPS_pdf");
		}

		public static boolean checkExistDianjuPdfViewPath(SysAttMain sysAttMain) throws Exception {
			return checkExistViewPathByName(sysAttMain, "toPDF-Dianju_pdf");
		}

		public static boolean checkExistWpsCenterPdfViewPath(SysAttMain sysAttMain) throws Exception {
			return checkExistViewPathByName(sysAttMain, "toPDF-WPSCenter_pdf");
		}
		
	    /**
	     * Finds the toHTML conversion queue entry, first by file id and then by attachment id. It
	     * returns true only when that entry has finished, status 4, and the viewer-key PDF exists
	     * in storage. An unfinished entry is queued again and reported as false, and no entry at
	     * all also gives false.
	     */
	    public static boolean checkExistPdfViewPath(SysAttMain sysAttMain) throws Exception {
			boolean result = false;
			boolean attConvertEnable = SysFileStoreUtil.isAttConvertEnable();
			boolean oldConvertSuccessUseHTMLView = SysFileStoreUtil
					.isOldConvertSuccessUseHTML();
			if (attConvertEnable || oldConvertSuccessUseHTMLView) {
				if (sysAttMain != null) {
					HQLInfo hql = new HQLInfo();
					hql
							.setWhereBlock("sysFileConvertQueue.fdFileId=:fdFileId and sysFileConvertQueue.fdConverterKey=:fdConverterKey");
					hql.setParameter("fdFileId", sysAttMain.getFdFileId());
					hql.setParameter("fdConverterKey", "toHTML");
					SysFileConvertQueue sysFileConvertQueue = (SysFileConvertQueue) ((ISysFileConvertQueueService) SpringBeanUtil
							.getBean("sysFileConvertQueueService")).findFirstOne(hql);
					if (sysFileConvertQueue == null) {
						// Used when no queue entry is keyed by the stored file id.
						HQLInfo hql2 = new HQLInfo();
						hql2
								.setWhereBlock("sysFileConvertQueue.fdAttMainId=:fdAttMainId and sysFileConvertQueue.fdConverterKey=:fdConverterKey");
						hql2.setParameter("fdAttMainId", sysAttMain.getFdId());
						hql2.setParameter("fdConverterKey", "toHTML");
						sysFileConvertQueue = (SysFileConvertQueue) ((ISysFileConvertQueueService) SpringBeanUtil
								.getBean("sysFileConvertQueueService"))
								.findFirstOne(hql2);
					}
					if (sysFileConvertQueue != null) {
						int convertStatus = sysFileConvertQueue.getFdConvertStatus();
						// 4：转换完成，其余状态重新加入转换队列
						if (convertStatus == 4) {
							String convertFileName = "toHTML-Aspose_pdf";
							String viewerKey = SysAttViewerUtil
									.getFileViewerKey(sysAttMain);
							// An empty viewer key returns false.
							if (StringUtil.isNotNull(viewerKey)) {
								convertFileName = viewerKey + "_pdf";
								if (convertFileName.contains("/") // 防止通过..来跳目录截取任意服务器文件
										|| convertFileName.contains("\\") || convertFileName.contains("..")) {
									return false;
								}
								SysAttFile sysAsttFile = ((ISysAttMainCoreInnerService) SpringBeanUtil
										.getBean("sysAttMainService")).getFile(sysAttMain
										.getFdId());
								boolean exist = false;
								String pathPrefix = "";
								if (sysAsttFile != null) {
									ISysFileLocationProxyService sysFileLocationProxyService = SysFileLocationUtil
											.getProxyService(sysAsttFile
													.getFdAttLocation());
									String fdPath = sysAsttFile.getFdFilePath()
											+ "_convert" + File.separator
											+ convertFileName;
									SysAttCatalog cata = sysAsttFile.getFdCata();
									if (cata != null) {
										 pathPrefix = cata.getFdPath();
										 logger.info("checkExistPdfViewPath_pathPrefix===========" + pathPrefix);
										 exist = sysFileLocationProxyService.doesFileExist(fdPath, pathPrefix);
									}else {
									     exist = sysFileLocationProxyService.doesFileExist(fdPath);
									}
								}
								if (exist) {
									result = true;
								}
							} else {
								result = false;
							}
						} else {
							SysAttViewerUtil.addQueue(sysAttMain);
						}
					}
				}
			}

			return result;
		}
	    
		/**
		 * 获取WPS的ofd或pdf
		 * @throws Exception
		 */
		public static String getWpsOfdOrPdfUrl(String attMainId, String modelName) throws Exception {
			// The configured OFD type decides the source. "2" gives no URL. "1" gives the WPS
			// Linux preview URL, but only when third-party WPS preview is "true" and its OS is
			// "linux". "3" gives the "url" field of the WPS center preview JSON, and any other
			// value gives null.
			String ofdType = KmImissiveConfigUtil.getOfdTypeConfig();
			if ("2".equals(ofdType)) {
				return null;
			}
			if ("1".equals(ofdType)) {
				if (StringUtil.isNotNull(WpsUtil.configInfo("thirdWpsPreviewEnabled")) && "true".equals(WpsUtil.configInfo("thirdWpsPreviewEnabled")) && StringUtil.isNotNull(WpsUtil.configInfo("thirdWpsOS")) && "linux".equals(WpsUtil.configInfo("thirdWpsOS"))) {
					return SysAttWpsCloudUtil.getWpsLinuxPreviewUrl(attMainId);
				}
			} else if ("3".equals(ofdType)) {
				JSONObject json = SysAttWpsCenterUtil.getWpsCenterPreviewUrl(attMainId, modelName);
				return json.getString("url");
			}
			return null;
		}
		
		
		   /**
		    * 判断正文类型
		    * @param fdContentType
		    * @return true 说明为ofd或者pdf落款 其他均为false
		    * @throws Exception
		    */
		
		public static boolean getContentTypePdforOfd(String fdContentType) throws Exception {
			if (StringUtil.isNull(fdContentType)) {
				return false;
			}
			// Only the codes "0", "2", "3" and "4" return true, so "1" or any other value returns
			// false, as does an empty one.
			if ("0".equals(fdContentType) || "4".equals(fdContentType) || "2".equals(fdContentType) || "3".equals(fdContentType)) {
				return true;
			}
			return false;
		}
		
		//是否启用JG控件且在线工具类型为0
		public static boolean isJGEnabled() throws Exception{
			// Both the JG control and an online tool type of "0" are required.
			if(JgWebOffice.isJGEnabled() && ("0".equals(SysAttConfigUtil.getOnlineToolType()))){ 
				return true;
			}
			return false;
		}
		
		//判断jg记录正文是否已存在转换后的pdf
		public static boolean getJgConvertHtmlFlag(HttpServletRequest request) throws Exception{
			
			// With an fdAttMainId request attribute, JgWebOffice checks that attachment directly.
			String fdAttMainId = (String)request.getAttribute("fdAttMainId");
			
			boolean flag = false ;
			if( isJGEnabled() ) {
				if(StringUtil.isNotNull(fdAttMainId)){
					if(JgWebOffice.isExistPdfViewPath(request)){
						flag = true;
					}
				}else{
					ISysAttMainCoreInnerService sysAttMainService=(ISysAttMainCoreInnerService)SpringBeanUtil.getBean("sysAttMainService"); 
					String fdModelName = (String)request.getAttribute("fdJgConvertModelName");
					String fdModelId = (String)request.getAttribute("fdJgConvertModelId");
					String contentKey = (String)request.getAttribute("contentKey");
					List<SysAttMain> attList = sysAttMainService.findByModelKey(fdModelName, fdModelId, contentKey);
					if(attList.size() > 0 ){
						SysAttMain sysAttMain = attList.get(0);
						// Otherwise the first attachment found for the model name, id and content
						// key in the request is used. Its id is written back to the request
						// because JgWebOffice reads the attachment id from there, and the
						// attribute stays set for later code in the same request.
						request.setAttribute("fdAttMainId", sysAttMain.getFdId());
						if(JgWebOffice.isExistPdfViewPath(request)){
							flag = true;
		 				}
					}
				}
			} 
			return flag;
		}
		
		/**
		 * 获取转换文件名
		 * 
		 * @param convertType wps wpsCenter skofd
		 * @param pre toPDF toOFD
		 */
		public static String convertFileName(String convertType,String viewerKey,String pre) {
			String fileName = "";
			if(StringUtil.isNotNull(convertType)){
				// convertType must be non-empty, or "" is returned. pre must then be non-null,
				// because a switch on a null String throws. A pre other than toPDF or toOFD
				// returns "".
				switch (pre) {
				case "toPDF":
					fileName = "toHTML-Aspose_pdf";
					if (StringUtil.isNotNull(viewerKey) ) {
						fileName = viewerKey + "_pdf";
					}
					// For toPDF the WPS types override the viewer-key name: ("wps", "k", "toPDF")
					// gives "toPDF-WPS_pdf", while ("other", "k", "toPDF") gives "k_pdf".
					if("wpsCenter".equals(convertType)){
						fileName = pre + "-WPSCenter_pdf";
					}else if("wps".equals(convertType)){
						fileName = pre + "-WPS_pdf";
					}
					break;
				case "toOFD":
					// For toOFD an unknown convert type leaves the name empty.
					if("wpsCenter".equals(convertType)){
						fileName = pre+"-WPSCenter_ofd";
					}else if("wps".equals(convertType)){
						fileName = pre+"-WPS_ofd";
					}else if("skofd".equals(convertType)){
						fileName = pre+"-Suwell_ofd";
					}
					break;
				default:
					break;
				}
				
			}
			return fileName;
		}
		
		/**
		 * 判断该文件是否需要转换
		 * 
		 * @throws Exception
		 */
		public static final boolean isCorrectConvertFile(String fileName) throws Exception {
			// The extension is compared in lower case, so "Report.DOCX" returns true and "a.pdf"
			// returns false.
			if (StringUtil.isNotNull(fileName)) {
				fileName = fileName.toLowerCase();
				if ("doc".equals(FilenameUtils.getExtension(fileName))
						|| "docx".equals(FilenameUtils.getExtension(fileName))
						|| "wps".equals(FilenameUtils.getExtension(fileName))) {
						return true;
				}
			}
			return false;
		}
		
		/**
		 * Returns a JSON array with one single-entry object per template constant, mapping its
		 * code to its localized name.
		 */
		public static String getWpsCenterSmartOfficialTemplate() throws Exception{
			KmssMessages messages = new KmssMessages();
			org.json.simple.JSONArray res = new org.json.simple.JSONArray();
			try {
				Class<WpsCenterOfficialSmartTemplate> templates = WpsCenterOfficialSmartTemplate.class;
				for (WpsCenterOfficialSmartTemplate template : templates.getEnumConstants()) {
					org.json.simple.JSONObject item = new org.json.simple.JSONObject();
					// The resource key must contain ":". The part after it and the part before it
					// are passed to ResourceUtil.getString in that order.
					String[] resourceKeys = template.getResourceKey().split(":");
					String templateName = ResourceUtil.getString(resourceKeys[1], resourceKeys[0]);
					item.put(template.getCode(), templateName);
					res.add(item);
				}
			} catch (Exception e) {
				// A failure stops the loop, and the entries built so far are still returned.
				messages.addError(e);
				e.printStackTrace();
			}
			return res.toJSONString();
		}
		
		/**
		 * The request must carry an fdAttMainId naming an existing attachment with a file name.
		 */
		public static final boolean isPdfOrOfd(HttpServletRequest request) throws Exception{
			String fdAttMainId = (String) request.getAttribute("fdAttMainId");
			SysAttMain sysAttMain = (SysAttMain) ((ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService")).
					    findByPrimaryKey(fdAttMainId);
			// The name is lowercased before the PDF and OFD checks.
			String fileName = sysAttMain.getFdFileName().toLowerCase();
			if(JgWebOffice.isPDF(fileName) || JgWebOffice.isOFD(fileName)){
				return true;
			}
			return false;
		}
		public static Boolean isWPSOAassistEmbed(HttpServletRequest request) throws Exception{
			return SysAttWpsoaassistUtil.isWPSOAassistEmbed(request);
		}
		/**
		 * Same storage check as the other wrappers, for the Foxit OFD and PDF output names.
		 */
		public static boolean checkExistFoxitOfdViewPath(SysAttMain sysAttMain) throws Exception {
			return checkExistViewPathByName(sysAttMain, "toOFD-Foxit_ofd");
		}
		public static boolean checkExistFoxitPdfViewPath(SysAttMain sysAttMain) throws Exception {
			return checkExistViewPathByName(sysAttMain, "toPDF-Foxit_pdf");
		}
		
		// 获取wps office是否开启多端展示
		public static Boolean getWpsIsEnableMobile() throws Exception{
             // wps云是否开启多端展示
			Boolean wpsWpsCloudIsEnable = SysAttWpsCloudUtil.isEnable(true);
			// wps中台是否开启多端展示
			Boolean wpsWpsCenterIsEnable = SysAttWpsCenterUtil.isWPSCenterEnableMobile(true);
			Boolean wpsIsEnable = false;
			// True when either WPS cloud or WPS center is enabled for mobile display.
			if(wpsWpsCloudIsEnable || wpsWpsCenterIsEnable){
				wpsIsEnable = true;
			}
			return wpsIsEnable;
		}
		
		
		/**
		 * 判断wps中台是否开启
		 */
		public static Boolean isCenterEnable() throws Exception{
			Boolean flag=false;
			// Only the exact config value "true" turns this on, so a null or any other value
			// returns false.
			if("true".equals(WpsUtil.configInfo("thirdWpsCenterEnabled"))) {
				flag=true;
			}
				
			return flag;
		}

    }
