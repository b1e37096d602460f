/*
 * Converts electronic-signature tasks between the ISignTask object graph and fastjson JSON, and
 * supplies helpers for the signing flow. These helpers fill in a default expiration time from
 * application config, read a business model's subject, number or view URL through the data
 * dictionary, and detect which signer the current user acts for. getTaskJson builds on toJSON and
 * getCurNextSigners, and getSealBase64 builds on getTaskJson to choose which image to return as
 * base64. Several helpers catch every exception and return an empty string or null instead of
 * failing.
 */
package com.selnotix.kmss.elec.core.signature;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.elec.core.ElecPlugin;
import com.selnotix.kmss.elec.core.util.AttachmentUtil;
import com.selnotix.kmss.sys.appconfig.model.SysAppConfig;
import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class SignatureUtils {
	/**
	 * Service beans shared by all static methods; they are looked up once when the class loads and
	 * are not reassigned afterwards.
	 */
	private static ISysOrgPersonService personService = null;
	private static ISysAppConfigService appConfigService = null;
	private static ISysAttMainCoreInnerService attMainService = null;
	
	static {
		appConfigService = (ISysAppConfigService) SpringBeanUtil.getBean("sysAppConfigService");
		personService = (ISysOrgPersonService)SpringBeanUtil.getBean("sysOrgPersonService");
		attMainService = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
    }
	
    /**
     * JSON key names shared by the serializers and by toSignTask, so changing one changes the
     * format in both directions.
     */
    private final static String fdId = "fdId";
	private final static String taskStatus = "taskStatus";
	private final static String docSubject = "docSubject";
	private final static String applierId = "applierId";
	private final static String applyTime = "applyTime";
	private final static String fdExpirationTime = "fdExpirationTime";
	private final static String signMoney = "signMoney";
	private final static String modelId = "modelId";
	private final static String modelName = "modelName";
	private final static String moduleMsgKey = "moduleMsgKey";
	private final static String taskWsid = "taskWsid";
	private final static String otherInfos = "otherInfos";
	private final static String taskFiles = "taskFiles";
	private final static String attMainId = "attMainId";
	private final static String attName = "attName";
	private final static String docIndex = "docIndex";
	private final static String taskSigners = "taskSigners";
	private final static String contactType = "contactType";
	private final static String contact = "contact";
	private final static String enterpriseName = "enterpriseName";
	private final static String fdName = "fdName";
	private final static String personId = "personId";
	private final static String fdType = "fdType";
	private final static String isRelative = "isRelative";
	private final static String roleType = "roleType";
	private final static String signStatus = "signStatus";
	private final static String sealInfo = "sealInfo";
	private final static String sequence = "sequence";
	private final static String certIds = "certIds";
	private final static String signerWsid = "signerWsid";
	
	/**
	 * Replaces each ${name} placeholder (word characters only) with params.get(name). A value that
	 * StringUtil.isNull accepts becomes an empty string, and quoteReplacement keeps any $ or
	 * backslash in a value literal. Example: "/view?fdId=${fdId}" with fdId=abc gives
	 * "/view?fdId=abc".
	 */
	public static String replaceVarString(String template, Map<String, String> params) {
    	StringBuffer sb = new StringBuffer();
    	Matcher m = Pattern.compile("\\$\\{\\w+\\}").matcher(template);
    	while(m.find()) {
    		String param = m.group();
    		// Strips the leading "${" and the trailing "}" to get the parameter name.
    		String value = params.get(param.substring(2, param.length() - 1));
    		m.appendReplacement(sb,
    				StringUtil.isNull(value) ? "" : Matcher.quoteReplacement(value));
    	}
    	m.appendTail(sb);
    	return sb.toString();
    }
	
	/**
	 * Map form of a task: taskSigners is an object keyed by signer wsid, which getTaskJson needs
	 * to look up the signing signer. The expiration time falls back to the computed default, but
	 * that default is not stored on the task.
	 */
	public static JSONObject toJSON(ISignTask signTask) {
		JSONObject rtnJson = new JSONObject();
		rtnJson.put(fdId, signTask.getFdId());
		rtnJson.put(docSubject, signTask.getDocSubject());
		// getApplier and getApplyTime must be non-null here, or a NullPointerException is thrown.
		rtnJson.put(applierId, signTask.getApplier().getFdId());
		rtnJson.put(applyTime, signTask.getApplyTime().getTime());
		rtnJson.put(fdExpirationTime, getExpirationTime(signTask));
		rtnJson.put(signMoney, signTask.getSignMoney());
		
		rtnJson.put(modelId, signTask.getModelId());
		rtnJson.put(modelName, signTask.getModelName());
		rtnJson.put(moduleMsgKey, signTask.getModuleMsgKey());
		rtnJson.put(taskWsid, signTask.getTaskWsid());
		
		// otherInfos is kept as a string and parsed back into JSON; getTaskJson reads it as a JSON
		// object.
		rtnJson.put(otherInfos, JSONObject.parse(signTask.getOtherInfos()));
		
		rtnJson.put(taskStatus, signTask.getTaskStatus());
		
		JSONArray taskFilesJson = new JSONArray();
		rtnJson.put(taskFiles, taskFilesJson);
		for (ISignTaskFile taskFile : signTask.getFdFiles()) {
			taskFilesJson.add(toJSON(taskFile));
		}
		
		JSONObject taskSignersJson = new JSONObject();
		rtnJson.put(taskSigners, taskSignersJson);
		for (ISignTaskSigner taskSigner : signTask.getFdSigners()) {
			// Signers sharing a wsid overwrite each other, so only the last one survives in this
			// map.
			taskSignersJson.put(taskSigner.getSignerWsid(), toJSON(taskSigner));
		}
		
		return rtnJson;
	}
	
	/**
	 * 签署任务转JSON
	 * <p>描述：taskSigners属性用JSONArray表示
	 * @param signTask
	 * @return rtnJson
	 */
	public static JSONObject signTaskToJSON(ISignTask signTask) {
		JSONObject rtnJson = new JSONObject();
		rtnJson.put(fdId, signTask.getFdId());
		rtnJson.put(docSubject, signTask.getDocSubject());
		rtnJson.put(applierId, signTask.getApplier().getFdId());
		rtnJson.put(applyTime, signTask.getApplyTime().getTime());
		rtnJson.put(fdExpirationTime, getExpirationTime(signTask));
		rtnJson.put(signMoney, signTask.getSignMoney());
		
		rtnJson.put(modelId, signTask.getModelId());
		rtnJson.put(modelName, signTask.getModelName());
		rtnJson.put(moduleMsgKey, signTask.getModuleMsgKey());
		rtnJson.put(taskWsid, signTask.getTaskWsid());
		
		rtnJson.put(otherInfos, JSONObject.parse(signTask.getOtherInfos()));
		
		rtnJson.put(taskStatus, signTask.getTaskStatus());
		
		JSONArray taskFilesJson = new JSONArray();
		rtnJson.put(taskFiles, taskFilesJson);
		for (ISignTaskFile taskFile : signTask.getFdFiles()) {
			taskFilesJson.add(toJSON(taskFile));
		}
		
		// The array form keeps every signer in getFdSigners order. toSignTask reads taskSigners
		// with getJSONArray, so this variant, not toJSON, produces output it can read back.
		JSONArray taskSignersJson = new JSONArray();
		rtnJson.put(taskSigners, taskSignersJson);
		for (ISignTaskSigner taskSigner : signTask.getFdSigners()) {
			taskSignersJson.add(toJSON(taskSigner));
		}
		
		return rtnJson;
	}
	
	/**
	 * sealInfo is stored as a string and parsed into an object here; toSignTask re-serializes it.
	 * signerWsid is written but toSignTask does not restore it.
	 */
	public static JSONObject toJSON(ISignTaskSigner taskSigner) {
		JSONObject taskSignerJson = new JSONObject();
		taskSignerJson.put(docIndex, taskSigner.getDocIndex());
		taskSignerJson.put(sequence, taskSigner.getSequence());
		taskSignerJson.put(contactType, taskSigner.getContactType());
		taskSignerJson.put(contact, taskSigner.getFdContact());
		taskSignerJson.put(enterpriseName, taskSigner.getEnterpriseName());
		taskSignerJson.put(fdName, taskSigner.getFdName());
		taskSignerJson.put(personId, taskSigner.getPersonId());
		taskSignerJson.put(fdType, taskSigner.getFdType());
		taskSignerJson.put(isRelative, taskSigner.getIsRelative());
		taskSignerJson.put(roleType, taskSigner.getRoleType());
		taskSignerJson.put(signStatus, taskSigner.getSignStatus());
		taskSignerJson.put(sealInfo, JSONObject.parse(taskSigner.getSealInfo()));
		
		taskSignerJson.put(certIds, taskSigner.getCertIds());
		taskSignerJson.put(signerWsid, taskSigner.getSignerWsid());
		
		return taskSignerJson;
	}
	
	/**
	 * Writes the same three keys that toSignTask reads back for each file.
	 */
	public static JSONObject toJSON(ISignTaskFile taskFile) {
		JSONObject taskFileJson = new JSONObject();
		taskFileJson.put(attMainId, taskFile.getAttMainId());
		taskFileJson.put(attName, taskFile.getAttName());
		taskFileJson.put(docIndex, taskFile.getDocIndex());
		
		return taskFileJson;
	}
	
	/**
	 * 获取应用参数对象
	 * @param fdKey
	 * @param fdField
	 * @return SysAppConfig
	 */
	private static SysAppConfig findAppConfig(String fdKey, String fdField){
		// Matches on both key and field and takes the first row. A query failure is printed and
		// yields null, which getAppValue turns into an empty string.
		SysAppConfig appConfig = null;
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fdKey=:fdKey and fdField=:fdField");
		hqlInfo.setParameter("fdKey", fdKey);
		hqlInfo.setParameter("fdField", fdField);
		try {
			appConfig = (SysAppConfig)appConfigService.findFirstOne(hqlInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return appConfig;
	}
	
	/**
	 * 获取应用参数值
	 * @param fdKey
	 * @param fdField
	 * @return String
	 */
	public static String getAppValue(String fdKey, String fdField) {
		SysAppConfig appConfig = findAppConfig(fdKey, fdField);
		if(appConfig != null)
			return appConfig.getFdValue();
		
		return "";
	}
	
	/**
	 * 确保任务有过期时间，若没有，则补上
	 * <p>描述：通过判断fdExpirationTime属性来补
	 * @param signTask
	 */
	public static void ensureExpirationTime(ISignTask signTask) {
		// Fills in the default only when no expiration is set. Storing it means later
		// getExpirationTime calls return it directly.
		if(signTask.getFdExpirationTime() == null) {
			signTask.setFdExpirationTime(new Date(getExpirationTime(signTask)));
		}
	}
	
	/**
	 * 获取任务过期时间（毫秒）
	 * <p>描述：已有fdExpirationTime则直接返回，否则按申请时间加上配置的默认有效期计算
	 * @param signTask
	 */
	private static long getExpirationTime(ISignTask signTask){
		long expirationTime = 0;
		if(signTask.getFdExpirationTime() != null) {
			expirationTime = signTask.getFdExpirationTime().getTime();
		} else {
			//默认有效时间30天，按天计算
			long expire = 30;
			String unit = "day";
			
			String expirDefault = SignatureUtils.getAppValue("com.selnotix.kmss.elec.signature.config","expiration.default");
			String expirDefaultUnit = SignatureUtils.getAppValue("com.selnotix.kmss.elec.signature.config","expiration.default.unit");
			
			// Config overrides the default only when both value and unit are set. A non-numeric
			// value makes parseInt throw NumberFormatException.
			if(StringUtil.isNotNull(expirDefault) && StringUtil.isNotNull(expirDefaultUnit)) {
				 expire = Integer.parseInt(expirDefault);
				 unit = expirDefaultUnit;
			}
			// Unit "day" multiplies by 24 hours; any other unit is counted as hours. Example: the
			// default 30 days adds 30*24*3600*1000 = 2,592,000,000 ms to applyTime, while value 12
			// with unit "hour" adds 43,200,000 ms.
			expirationTime = signTask.getApplyTime().getTime()
					+ expire * ("day".equals(unit) ? 24 : 1) * 3600l * 1000l;
		}
		
		return expirationTime;
	}
	
	/**
	 * Rebuilds a task from the array-form JSON through the management service's builders, loading
	 * the applier by id. fdId, taskWsid and otherInfos are not restored. A missing applyTime or
	 * fdExpirationTime becomes the epoch date through getLongValue's 0, not null, so
	 * ensureExpirationTime would not replace it. Both the taskFiles and taskSigners arrays must be
	 * present; a missing one makes its loop throw NullPointerException.
	 */
	public static ISignTask toSignTask(JSONObject signTaskJson) throws Exception {
		ISignTask signTask = null;
		
		ISignatureManagementService signManager = ElecPlugin.getSignatureManagementService();
		signTask = signManager.buildSignTask();
		signTask.setTaskStatus(signTaskJson.getString(taskStatus));
		signTask.setDocSubject(signTaskJson.getString(docSubject));
		signTask.setApplier((SysOrgPerson) personService.findByPrimaryKey(signTaskJson.getString(applierId)));
		signTask.setApplyTime(new Date(signTaskJson.getLongValue(applyTime)));
		signTask.setFdExpirationTime(new Date(signTaskJson.getLongValue(fdExpirationTime)));
		signTask.setSignMoney(signTaskJson.getDouble(signMoney));
		
		signTask.setModelId(signTaskJson.getString(modelId));
		signTask.setModelName(signTaskJson.getString(modelName));
		signTask.setModuleMsgKey(signTaskJson.getString(moduleMsgKey));
		
		List<ISignTaskFile> taskFilesList = new ArrayList<ISignTaskFile>();
		signTask.setFdFiles(taskFilesList);
		
		JSONArray taskFilesJson = signTaskJson.getJSONArray(taskFiles);
		for(Object taskFileJsonObj : taskFilesJson) {
			JSONObject taskFileJson = (JSONObject)taskFileJsonObj;
			ISignTaskFile taskFile = signManager.buildSignTaskFile();
			taskFile.setDocIndex(taskFileJson.getInteger(docIndex));
			// Links each file back to the task being built.
			taskFile.setDocMain(signTask);
			taskFile.setAttMainId(taskFileJson.getString(attMainId));
			taskFile.setAttName(taskFileJson.getString(attName));
			
			taskFilesList.add(taskFile);
		}
		
		List<ISignTaskSigner> taskSignersList = new ArrayList<ISignTaskSigner>();
		signTask.setFdSigners(taskSignersList);
		JSONArray taskSignersJson = signTaskJson.getJSONArray(taskSigners);
		for(Object taskSignerJsonObj : taskSignersJson) {
			JSONObject taskSignerJson = (JSONObject)taskSignerJsonObj;
			ISignTaskSigner taskSigner = signManager.buildSignTaskSigner();
			taskSigner.setDocIndex(taskSignerJson.getInteger(docIndex));
			taskSigner.setDocMain(signTask);
			taskSigner.setCertIds(taskSignerJson.getString(certIds));
			taskSigner.setContactType(taskSignerJson.getString(contactType));
			taskSigner.setDocMain(signTask);
			taskSigner.setEnterpriseName(taskSignerJson.getString(enterpriseName));
			taskSigner.setFdContact(taskSignerJson.getString(contact));
			taskSigner.setFdName(taskSignerJson.getString(fdName));
			taskSigner.setFdType(taskSignerJson.getString(fdType));
			taskSigner.setIsRelative(taskSignerJson.getBoolean(isRelative));
			taskSigner.setPersonId(taskSignerJson.getString(personId));
			taskSigner.setRoleType(taskSignerJson.getString(roleType));
			JSONObject sealInfoJson = taskSignerJson.getJSONObject(sealInfo);
			// sealInfo is set only when present; otherwise the builder's default stays.
			if(sealInfoJson != null) {
				taskSigner.setSealInfo(taskSignerJson.getJSONObject(sealInfo).toJSONString());
			}
			taskSigner.setSequence(taskSignerJson.getInteger(sequence));
			taskSigner.setSignStatus(taskSignerJson.getString(signStatus));
			
			taskSignersList.add(taskSigner);
		}
		
		return signTask;
	}
	
	/**
	 * Counts whole days from date1 to date2, truncated toward zero by the long division. A zero
	 * result is raised to 1. Example: 36 hours apart gives 1, 50 hours gives 2, and date2 12 hours
	 * before date1 gives 0, which is raised to 1.
	 */
	public static Integer daysBetween(Date date1, Date date2) {
		int rtn = 0;
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date1);
		long time1 = cal.getTimeInMillis();
		cal.setTime(date2);
		long time2 = cal.getTimeInMillis();
		long between_days = (time2 - time1) / (1000 * 3600 * 24);
		
		rtn = Integer.parseInt(String.valueOf(between_days));
		if(rtn == 0)
			rtn = 1;
		
		return rtn;
	}
	
	/**
	 * Finds the model's service bean through its data-dictionary entry, loads the record and calls
	 * getDocSubject by reflection. Any failure, such as an unknown model name, a missing record or
	 * a missing method, returns "". The argument order is (modelName, modelId), the reverse of
	 * getMainModel.
	 */
	public static String getModelSubject(String modelName, String modelId) {
		try {
			SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
			IBaseService service = (IBaseService) SpringBeanUtil.getBean(dictModel.getServiceBean());
			IBaseModel model = service.findByPrimaryKey(modelId);
			
			Method subjectM = model.getClass().getMethod("getDocSubject");
			return (String)subjectM.invoke(model);
		} catch(Exception e) {
			return "";
		}
	}
	
	/**
	 * Same lookup as getModelSubject, but it takes modelId first and returns the record itself, or
	 * null on any failure.
	 */
	public static IBaseModel getMainModel(String modelId, String modelName) {
		try {
			SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
			IBaseService service = (IBaseService) SpringBeanUtil.getBean(dictModel.getServiceBean());
			IBaseModel model = service.findByPrimaryKey(modelId);
			
			return model;
		} catch(Exception e) {
			return null;
		}
	}
	
	/**
	 * Same lookup as getModelSubject, calling getDocNumber instead, with "" on any failure.
	 */
	public static String getModelNumber(String modelName, String modelId) {
		try {
			SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
			IBaseService service = (IBaseService) SpringBeanUtil.getBean(dictModel.getServiceBean());
			IBaseModel model = service.findByPrimaryKey(modelId);
			
			Method docNumberM = model.getClass().getMethod("getDocNumber");
			return (String)docNumberM.invoke(model);
		} catch(Exception e) {
			return "";
		}
	}
	
	/**
	 * Starts from the map-form task JSON. Unless the status is "02", it adds taskSigner,
	 * lastSignerWsid and, for the logged-in signer, signText. Any exception is swallowed and
	 * whatever was built so far is returned: an empty object for a null task.
	 */
	public static JSONObject getTaskJson(ISignTask task) {
		JSONObject taskJson = new JSONObject();
		try {
			if(task != null) {
				taskJson = toJSON(task);
				// Status "02" skips signer detection; every other status is treated as in
				// progress.
				if(!"02".equals(taskJson.getString(taskStatus))) {
					//正在签署中
					JSONObject otherInfos = taskJson.getJSONObject("otherInfos");
					//当前签署人
					String signingSignerWsid = otherInfos.getString("signingSignerWsid");
					//上一顺序签署人
					String lastSignerWsid = otherInfos.getString("lastSignerWsid");
					
					JSONObject curSigner = null;
					if(StringUtil.isNotNull(signingSignerWsid)) {
						// The recorded signing signer is looked up in the wsid-keyed map. The
						// string round trip gives a separate object, so later puts do not alter
						// taskSigners.
						curSigner = JSONObject.parseObject(taskJson.getJSONObject("taskSigners").getJSONObject(signingSignerWsid).toJSONString());
					} else {
						// With no signer recorded, the choice is made among the pending signers of
						// the current sequence.
						Map<String, List<ISignTaskSigner>> curNextSigners = SignatureUtils.getCurNextSigners(task);
						List<ISignTaskSigner> curSigners = curNextSigners.get("curSigners");
						if(curSigners.size() > 0) {
							//取登录用户做为签署人
							int curSignerIdx = 0;
							// Keeps the last index whose personId matches the logged-in user, and
							// falls back to index 0. Example: curSigners [A, B] with the user as B
							// selects index 1.
							for(int i = 0; i < curSigners.size(); i++) {
								ISignTaskSigner signer = curSigners.get(i);
								if(UserUtil.getUser().getFdId().equals(signer.getPersonId()))
									curSignerIdx = i;
							}
							curSigner = SignatureUtils.toJSON(curSigners.get(curSignerIdx));
							String curSignerWsid = curSigner.getString(signerWsid);
							// Records the chosen signer, and the last signer if none was set, in
							// otherInfos, then writes it back with setOtherInfos. The task object
							// is changed as a side effect.
							otherInfos.put("signingSignerWsid", curSignerWsid);
							
							if(StringUtil.isNull(lastSignerWsid)) {
								lastSignerWsid = curSignerWsid;
								otherInfos.put("lastSignerWsid", lastSignerWsid);
							}
							task.setOtherInfos(otherInfos.toJSONString());
						}
					}
					//当前签署人是亲友时记录其签署人wsid，否则记录上一顺序签署人wsid
					taskJson.put("lastSignerWsid", (curSigner != null && curSigner.getBoolean(isRelative))
							? curSigner.getString(signerWsid) : lastSignerWsid);
					//当前签署人
					if(curSigner != null) {
						taskJson.put("taskSigner", curSigner);
						
						// signText is set only when the current signer's personId equals the
						// logged-in user's id. A null personId throws, the catch absorbs it, and
						// signText is left out.
						if(curSigner.getString(personId).equals(UserUtil.getUser().getFdId())) {
							Boolean isRelative = curSigner.getBoolean(SignatureUtils.isRelative);
							String signText = "";
							String signStatus = curSigner.getString(SignatureUtils.signStatus);
							// A relative signer gets the "sign.relative" text only in status "00".
							// A non-relative signer gets "sign.ekp" in status "00" or "10". Any
							// other case gets an empty string.
							if(isRelative && signStatus.equals("00")) {
								signText = ResourceUtil.getString("sign.relative", "elec-signature");
							} else if((!isRelative) && (signStatus.equals("00") || signStatus.equals("10"))) {
								signText = ResourceUtil.getString("sign.ekp", "elec-signature");
							}
							taskJson.put("signText", signText);
						}
					}
				}
			}
		} catch (Exception e) {}
		
		return taskJson;
	}
	
	/**
	 * Considers only signers with status "00", in getFdSigners order. curSigners holds those
	 * sharing the first pending signer's sequence. nextSigners holds those sharing the sequence of
	 * the first pending signer with a different one. Example: pending sequences 1, 1, 2, 3, 2 give
	 * two current signers (sequence 1) and two next signers (sequence 2); sequence 3 is dropped.
	 * Grouping follows list order, not the numeric minimum.
	 */
	public static Map<String, List<ISignTaskSigner>> getCurNextSigners(ISignTask task) throws Exception{
		Map<String, List<ISignTaskSigner>> rtnMap = new HashMap<String, List<ISignTaskSigner>>();
		
		List<ISignTaskSigner> curSigners = new ArrayList<ISignTaskSigner>();
		List<ISignTaskSigner> nextSigners = new ArrayList<ISignTaskSigner>();
		
		ISignTaskSigner firstCurSigner = null;
		ISignTaskSigner firstNextSigner = null;
		for(ISignTaskSigner taskSigner : task.getFdSigners()) {
			if("00".equals(taskSigner.getSignStatus())) {
				if(firstCurSigner == null) {
					firstCurSigner = taskSigner;
				}
				if(taskSigner.getSequence().equals(firstCurSigner.getSequence())) {
					curSigners.add(taskSigner);
				} else {
					if(firstNextSigner == null)
						firstNextSigner = taskSigner;
					
					if(taskSigner.getSequence().equals(firstNextSigner.getSequence())) {
						nextSigners.add(taskSigner);
					}
				}
			}
		}
		
		rtnMap.put("curSigners", curSigners);
		rtnMap.put("nextSigners", nextSigners);
		
		return rtnMap;
	}
	
	/**
	 * Fills only ${fdId} in the dictionary URL; other placeholders become empty. Any failure
	 * returns "".
	 */
	public static String getModelViewUrl(String modelId, String modelName) {
		try {
			SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
			Map<String, String> params = new HashMap<String, String>();
	    	params.put("fdId", modelId);
			return SignatureUtils.replaceVarString(dictModel.getUrl(), params);
		} catch(Exception e) {
			return "";
		}
	}
	
	 /**
	  * Returns the first attachment under key "personalSignImg" on the logged-in user's person
	  * record. It returns null when there is none or when the lookup fails.
	  */
	 public static SysAttMain getPersonalSignImgAttMain() {
	    	try {
	    		List<SysAttMain> signImgs = (List<SysAttMain>)attMainService.findByModelKey("com.selnotix.kmss.sys.organization.model.SysOrgPerson",
						UserUtil.getUser().getFdId(), "personalSignImg");
	    		if (signImgs.size() <= 0) {
					return null;
				} else {
					return signImgs.get(0);
				}
	    	} catch(Exception e) {
	    		return null;
	    	}
	    }
	 
	 public static String getWebUrl(HttpServletRequest request) {
		 String url = request.getScheme() + "://" + request.getServerName();
		 if(request.getServerPort() != 80) {
			 url += ":" + request.getServerPort();
		 }
		 
		 url += request.getContextPath();
		 
		 return url;
	 }
	 
	 //任务取签章base64，若签署人类型为签署人并不是转用签章，直接取用户图片签章，若是盖章，取后台配置的签章
	 public static String getSealBase64(ISignTask signTask) throws Exception{
		 String rtn = "";
		 
		 // The signer comes from getTaskJson. Because it swallows errors, a failure there shows up
		 // here as the missing-signer exception.
		 JSONObject taskJson = getTaskJson(signTask);
		 JSONObject taskSigner = taskJson.getJSONObject("taskSigner");
		 if(taskSigner == null) {
			 throw new Exception("当前没有待签署人");
		 }
		 // Only a non-relative SIGNER uses the personal signature image. A relative SIGNER, or any
		 // type other than SIGNER or SEALER, returns "".
		 if("SIGNER".equals(taskSigner.getString(SignatureUtils.fdType))
				 && !taskSigner.getBooleanValue(SignatureUtils.isRelative)) {
			 //获取个人签章图片，用base64对接电子印章
			 SysAttMain signImgAtt = SignatureUtils.getPersonalSignImgAttMain();
			 if(signImgAtt == null){
				 throw new Exception("请先上传个人签章");
			 }
			 
			 rtn = AttachmentUtil.getFileInBase64(signImgAtt.getFdId());
		 } else if("SEALER".equals(taskSigner.getString(SignatureUtils.fdType))) {
			 JSONObject sealInfo = taskSigner.getJSONObject(SignatureUtils.sealInfo);
			 
			 // A SEALER uses the attachment id stored as sealAttId in its sealInfo. A signer
			 // without sealInfo throws NullPointerException here.
			 rtn = AttachmentUtil.getFileInBase64(sealInfo.getString("sealAttId"));
		 }
		 
		 return rtn;
	 }
}
