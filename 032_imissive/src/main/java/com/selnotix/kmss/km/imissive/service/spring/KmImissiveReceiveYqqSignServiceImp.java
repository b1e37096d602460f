package com.selnotix.kmss.km.imissive.service.spring;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.elec.device.client.ElecAdditionalInfo;
import com.selnotix.kmss.elec.device.client.ElecChannelContractSignInfo;
import com.selnotix.kmss.elec.device.client.ElecChannelResponseMessage;
import com.selnotix.kmss.elec.device.client.ElecChannelTxCodeEnum;
import com.selnotix.kmss.elec.device.client.ElecContractInfo;
import com.selnotix.kmss.elec.device.client.ElecParticipantClassifyEnum;
import com.selnotix.kmss.elec.device.client.ElecParticipantRoleEnum;
import com.selnotix.kmss.elec.device.client.ElecParticipantTargetEnum;
import com.selnotix.kmss.elec.device.client.ElecParticipantTypeEnum;
import com.selnotix.kmss.elec.device.client.ElecSignAuthTypeEnum;
import com.selnotix.kmss.elec.device.client.ElecSignModeEnum;
import com.selnotix.kmss.elec.device.client.IElecChannelRequestMessage;
import com.selnotix.kmss.elec.device.service.IElecChannelAnsyService;
import com.selnotix.kmss.elec.device.service.IElecChannelContractService;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.km.imissive.model.KmImissiveOutSign;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveOutSignService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveYqqSignService;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.SysAttWpsCenterUtil;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.SysAttWpsCloudUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.filestore.model.SysAttFile;
import com.selnotix.kmss.sys.filestore.service.ISysAttUploadService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.FileMimeTypeUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts both as the outbound signing service and as the asynchronous callback receiver, so one
 * instance holds the lazily looked-up collaborators used on both paths.
 */
public class KmImissiveReceiveYqqSignServiceImp  implements  IKmImissiveReceiveYqqSignService,IElecChannelAnsyService  {
	private static final Logger logger = LoggerFactory.getLogger(KmImissiveReceiveYqqSignServiceImp.class);
	/**
	 * Status values written to KmImissiveOutSign.fdStatus. execute sets status_code_received when
	 * a participant starts handling and status_code_callback when they confirm.
	 */
	public static final String status_code_init = "00";
	public static final String status_code_received= "01"; 
	public static final String status_code_callback = "02";
	public static final String status_code_finish = "03";
	/**
	 * Event names compared against the callback's "event" field in execute. Only the handling,
	 * confirmed and completed events are dispatched; any other event is ignored.
	 */
	public static final String callback_type_started = "envelopeStarted";
	public static final String callback_type_handing = "participantHandling"; //参与人开始处理	
	public static final String callback_type_handled = "participantConfirmed";//参与人确认
	public static final String callback_type_end = "envelopeCompleted"; //合同流程结束
	/**
	 * A response code equal to this makes sendYqq return false. Every other code, including other
	 * failures, yields true.
	 */
	private static final String YQQ_CODE_NOT_FOUND_SENDER= "100550174";  //未找到发起人
	
	public static final String outsign_type_yqq = "yqq"; //易企签签名
	private static final String MODEL_ALIAS_NAME = "km-ImissiveReceive";
	
	/**
	 * Cached on the first successful lookup. While no "yqq" extension is found it stays null, and
	 * each call scans the extensions again.
	 */
	private IElecChannelContractService elecYqqService = null;
	public IElecChannelContractService getElecYqqService() {
		if (elecYqqService == null) {
			IExtension[] extensions = Plugin.getExtensions(
					"com.selnotix.kmss.elec.device.contractService",
					IElecChannelRequestMessage.class.getName(),
					"convertor");
			for (IExtension extension : extensions) {
				String channel = Plugin.getParamValueString(extension,
						"channel");
				// Every extension is checked, so if several declare channel "yqq", the last one in
				// the array wins.
				if ("yqq".equals(channel)) {
					elecYqqService = (IElecChannelContractService) Plugin
							.getParamValue(extension, "bean");
				}
			}
		}
		return elecYqqService;
	}
	
	/**
	 * This getter and those below look up their service by bean name on first use and reuse it
	 * afterwards.
	 */
	private ISysAttMainCoreInnerService sysAttMainCoreInnerService = null;

	public ISysAttMainCoreInnerService getSysAttMainCoreInnerService() {
		if (sysAttMainCoreInnerService == null) {
			sysAttMainCoreInnerService = (ISysAttMainCoreInnerService) SpringBeanUtil
					.getBean("sysAttMainService");
		}
		return sysAttMainCoreInnerService;
	}
	
	ISysNotifyMainCoreService sysNotifyMainCoreService=null;
	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		if (sysNotifyMainCoreService == null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
					.getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}
	
	private ISysAttUploadService sysAttUploadService = null;
	
	public ISysAttUploadService getSysAttUploadService() {
		if (sysAttUploadService == null) {
			sysAttUploadService = (ISysAttUploadService) SpringBeanUtil
					.getBean("sysAttUploadService");
		}
		return sysAttUploadService;
	}
	
	private IKmImissiveReceiveMainService kmImissiveReceiveMainService;
	
	public IKmImissiveReceiveMainService getKmImissiveReceiveMainService()
	{
		if (kmImissiveReceiveMainService == null) {
			kmImissiveReceiveMainService = (IKmImissiveReceiveMainService) SpringBeanUtil
					.getBean("kmImissiveReceiveMainService");
		}
		return kmImissiveReceiveMainService;
	}
	
	private IKmImissiveOutSignService kmImissiveOutSignService;
	
	public IKmImissiveOutSignService getKmImissiveOutSignService() {
		if(kmImissiveOutSignService==null){
			kmImissiveOutSignService=(IKmImissiveOutSignService)SpringBeanUtil.getBean("kmImissiveOutSignService");
		}
		return kmImissiveOutSignService;
	}
	
	ISysOrgPersonService sysOrgPersonService = null;
	private static final String msgContent = "您好，您有一份公文发文（%s）待签署，请及时处理。点击链接查看详情";
	public ISysOrgPersonService getSysOrgPersonService() {
		if (sysOrgPersonService == null) {
			sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil
					.getBean("sysOrgPersonService");
		}
		return sysOrgPersonService;
	}

	
	/**
	 * 易企签：发文附加选项
	 * @throws Exception 
	 */
	@Override
	public Boolean sendYqq(KmImissiveReceiveMain kmImissiveReceiveMain, String phone, String fdEnterprise, List<SysOrgPerson> elements) throws Exception {
		logger.info("进入易企签附加选项...");
		logger.info("mainModel ID："+kmImissiveReceiveMain.getFdId());
		// The current user is always the sender. When no receivers are passed in, they are also
		// the only receiver.
		SysOrgPerson user = UserUtil.getUser();
		
		// Starts true and is turned false only by the sender-not-found code below.
		Boolean successStauts = true;
		ElecAdditionalInfo additionalInfo = new ElecAdditionalInfo();
        additionalInfo.setTxCode(ElecChannelTxCodeEnum.UPLOAD_CONTRACT);
        additionalInfo.setClientIP("203.0.113.10"); // 待定
        
        ElecChannelContractSignInfo contractSignInfo = new ElecChannelContractSignInfo();
        ElecChannelContractSignInfo.BasicInfo basicInfo = contractSignInfo.new BasicInfo();
        basicInfo.setContractNo(kmImissiveReceiveMain.getFdId()); // 业务编号
        basicInfo.setContractName(kmImissiveReceiveMain.getDocSubject()); // 合同名称
        //公用回调 - 此处的输入参数将hold住，并在回调中带回
        JSONObject metaMap = new JSONObject();
        metaMap.put("signId", kmImissiveReceiveMain.getFdId()); // 收文签署ID
        basicInfo.setMetadata(metaMap);
        
        additionalInfo.setKeyword1(kmImissiveReceiveMain.getFdId()); // 业务单据主键
        additionalInfo.setKeyword2(kmImissiveReceiveMain.getDocSubject()); // 合同名称
        additionalInfo.setKeyword3(MODEL_ALIAS_NAME); // km-ImissiveReceive
        
        // The callbacks remove the prefix "km-ImissiveReceive-" from this tag to recover the
        // document id. For example, fdId "abc" becomes the tag "km-ImissiveReceive-abc", which
        // maps back to "abc".
        contractSignInfo.setCustomTag(MODEL_ALIAS_NAME + "-" + kmImissiveReceiveMain.getFdId());
        
        // 内容信息
        List<ElecChannelContractSignInfo.ContentInfo> contentInfos = new ArrayList<>();
        List<SysAttMain> yqqSignedAtts = getSysAttMainCoreInnerService().findByModelKey("com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain", kmImissiveReceiveMain.getFdId(), "yqqSigned");
        String needContent = kmImissiveReceiveMain.getFdNeedContent();
        // Content is chosen in priority order. Already-signed "yqqSigned" attachments win, and for
        // them the flag is false, so the file is always sent inline as base64. Otherwise
        // fdNeedContent "0" selects the "mainonline" attachment, and any other value, null
        // included, selects "editonline".
        if (yqqSignedAtts != null && yqqSignedAtts.size() > 0) {
        	contentInfos = getContentInfos(contractSignInfo, yqqSignedAtts, false);
		}else if (("0").equals(needContent)) {   
			List<SysAttMain> attList = getSysAttMainCoreInnerService().findByModelKey("com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain",kmImissiveReceiveMain.getFdId(), "mainonline");
			contentInfos =  getContentInfos(contractSignInfo, attList, true);
        } else {
        	List<SysAttMain> attList = getSysAttMainCoreInnerService().findByModelKey("com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain",kmImissiveReceiveMain.getFdId(), "editonline");
        	contentInfos =  getContentInfos(contractSignInfo, attList, true);
        }
        
        /**参与人信息**/
        List<ElecChannelContractSignInfo.ParticipantInfo> participantInfos = new ArrayList<>();
        //发件人
        ElecChannelContractSignInfo.ParticipantInfo participantInfo = contractSignInfo.new ParticipantInfo();
        participantInfo.setParticipantTarget(ElecParticipantTargetEnum.SENDER);
        participantInfo.setUserName(user.getFdName());
        
        // A non-empty phone argument overrides the sender's own mobile number. getParticipantInfo
        // applies the same phone to every receiver as well.
        if (StringUtil.isNotNull(phone)) {
        	participantInfo.setPhone(phone.trim());
		}else {
			 participantInfo.setPhone(user.getFdMobileNo());
		}
        participantInfo.setParticipantClassify(ElecParticipantClassifyEnum.INTERNAL_USERS);
        participantInfo.setSignMode(ElecSignModeEnum.NON_EMBEDDED);  // 个人在电子合同中的签署方式
        participantInfos.add(participantInfo);
        //接收人顺序1
        if (elements != null && elements.size() > 0) {
			for (SysOrgPerson person : elements) {
				ElecChannelContractSignInfo.ParticipantInfo participantInfoReceive = getParticipantInfo(contractSignInfo, phone, fdEnterprise, person);
				participantInfos.add(participantInfoReceive);
			}
		}else {
			ElecChannelContractSignInfo.ParticipantInfo participantInfoReceive = getParticipantInfo(contractSignInfo, phone, fdEnterprise, user);
			participantInfos.add(participantInfoReceive);
		}
       
        contractSignInfo.setBasicInfo(basicInfo);
        contractSignInfo.setContentInfos(contentInfos);
        contractSignInfo.setParticipantInfos(participantInfos);
        
        /**易企签上传合同，且发起签署**/
        logger.info("易企签附加选项:开始调用易企签服务");
        // Uploading the contract also starts the signing process. The only part of the response
        // read here is its code.
        ElecChannelResponseMessage<ElecContractInfo> message = getElecYqqService().uploadContract(contractSignInfo,additionalInfo);
        logger.info("易企签附加选项:调用易企签服务结束");
        String code = message.getCode();
        if (YQQ_CODE_NOT_FOUND_SENDER.equals(code)) {
			successStauts =false;
		}
		return successStauts;
	}

	/**
	 * Turns the first attachment of attList into the single content entry; any further attachments
	 * are ignored. If the list is null or empty, the result is empty and the request goes out with
	 * no content.
	 */
	private List<ElecChannelContractSignInfo.ContentInfo> getContentInfos(ElecChannelContractSignInfo contractSignInfo,
			List<SysAttMain> attList,boolean flag) throws Exception {
		List<ElecChannelContractSignInfo.ContentInfo> contentInfos = new ArrayList<>();
		if (attList != null && attList.size() > 0) {
            SysAttMain sysAttMain = attList.get(0);
            ElecChannelContractSignInfo.ContentInfo contentInfo1 = contractSignInfo.new ContentInfo();
            contentInfo1.setFileId(sysAttMain.getFdId());// 文档附件ID
            
            Boolean isWpsCloudEnable = SysAttWpsCloudUtil.isEnable();
            // With flag true and a cloud or center document service enabled, the file is passed by
            // download URL. The cloud utility is checked first. In every other case the file bytes
            // are read from local storage and embedded.
            if (isWpsCloudEnable&&flag) {
            	String wpsDownloadUrl = SysAttWpsCloudUtil.getWpsDownloadUrl(sysAttMain.getFdId());
            	contentInfo1.setFileUrl(wpsDownloadUrl);
			}else if (SysAttWpsCenterUtil.isEnable()&&flag) {
            	String wpsDownloadUrl = SysAttWpsCenterUtil.getWpsDownloadUrl(sysAttMain.getFdId(),UserUtil.getUser().getFdId());
            	contentInfo1.setFileUrl(wpsDownloadUrl);
			}else {
				// The whole file is loaded into one buffer sized by its length and then encoded,
				// so memory use grows with the attachment size.
				SysAttFile sysAttFile = getSysAttUploadService().getFileById(sysAttMain.getFdFileId());
				String attAbsolutePath = getSysAttUploadService().getAbsouluteFilePath(sysAttFile, true);
				File file = new File(attAbsolutePath);
				FileInputStream inputFile = new FileInputStream(file);
				byte[] buffer = new byte[(int) file.length()];
				try {
					IOUtils.read(inputFile, buffer);
				} finally {
					inputFile.close();
				}
				String base64Str = Base64.encodeBase64String(buffer);
				contentInfo1.setFileBase64(base64Str);// 文档内容base64
			}
            // Marked as the main body rather than an attachment, and always placed first, since
            // only one entry is ever built.
            contentInfo1.setIsAttached(false);
            contentInfo1.setSequence(1);
			contentInfos.add(contentInfo1);
		}
		return contentInfos;
	}

	/**
	 * Builds one receiver entry. The shared phone and enterprise arguments take precedence over
	 * the person's own data.
	 */
	private ElecChannelContractSignInfo.ParticipantInfo getParticipantInfo(ElecChannelContractSignInfo contractSignInfo,
			String phone, String fdEnterprise, SysOrgPerson person) {
		//接收人顺序1
        ElecChannelContractSignInfo.ParticipantInfo participantInfoReceive = contractSignInfo.new ParticipantInfo();
        participantInfoReceive.setParticipantTarget(ElecParticipantTargetEnum.RECEIVER);
        participantInfoReceive.setUserName(person.getFdName());
        if (StringUtil.isNotNull(phone)) {
        	participantInfoReceive.setPhone(phone.trim());
		}else {
			participantInfoReceive.setPhone(person.getFdMobileNo());
		}
        // A non-empty enterprise name makes the receiver sign as an enterprise under that name.
        // Without one, they sign as an individual.
        if (StringUtil.isNotNull(fdEnterprise)) {
        	participantInfoReceive.setParticipantType(ElecParticipantTypeEnum.ENTERPRISE);
        	participantInfoReceive.setEnterpriseName(fdEnterprise); // 在易企签通道下，企业名称如果不准确，要么签署失败，要么印章错误或没印章
		}else {
			participantInfoReceive.setParticipantType(ElecParticipantTypeEnum.PERSON);
		}
        participantInfoReceive.setParticipantRole(ElecParticipantRoleEnum.SIGNER);
        // The receiver may confirm either with a signing password or with an SMS code.
        participantInfoReceive.setSignAuthTypeEnum(Arrays.asList(ElecSignAuthTypeEnum.SIGN_PASSWORD,ElecSignAuthTypeEnum.SMS_VERIFICATION_CODE));
        participantInfoReceive.setParticipantClassify(ElecParticipantClassifyEnum.INTERNAL_USERS);
        participantInfoReceive.setSignMode(ElecSignModeEnum.NON_EMBEDDED);  // 个人在电子合同中的签署方式
        participantInfoReceive.setAssignedSequence(1);
        return participantInfoReceive;
	}

	/**
	 * Entry point for the channel's asynchronous callbacks. It always returns null, and any
	 * exception thrown by a handler is caught and logged per event. Reading signId happens outside
	 * those try blocks, so a payload without rawData.customTag fails the whole call.
	 */
	public Object execute(JSONObject json) throws Exception {
		
		logger.info("进入易企签回调方法...");
		// Re-parses the payload from its string form, so the handlers work on a separate
		// JSONObject.
		JSONObject jsonobj = JSON.parseObject(json.toString());
		String event = jsonobj.getString("event");
		logger.info("回调类型:"+event);
		// Used here only in the error logs; each handler derives the id again on its own.
		String signId=jsonobj.getJSONObject("rawData").getString("customTag").replace("km-ImissiveReceive-", "");
		if (callback_type_handing.equals(event)) {
			try {
				startedCallback(jsonobj);
			}catch (Exception e) {
				e.printStackTrace();
				logger.error("易企签附加选项：开始事件回调出错,signId:"+signId);
			}
		} else if (callback_type_handled.equals(event)) {
			try {
				handledCallback(jsonobj);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("易企签附加选项：参与人确认事件回调出错,signId:"+signId);
			}
		}else if (callback_type_end.equals(event)) {
			try {
				endCallback(jsonobj);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("易企签附加选项：完成事件回调出错,signId:"+signId);
			}
		}
		return null;
	}
	
	private void startedCallback(JSONObject jsonobj) throws Exception
	{		
		String url = jsonobj.getJSONObject("rawData").getString("actionUrl");
		if (logger.isDebugEnabled()) {
			logger.debug("签署url:" + url);
		}
		String signId=jsonobj.getJSONObject("rawData").getString("customTag").replace("km-ImissiveReceive-", "");
		KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) getKmImissiveReceiveMainService().findByPrimaryKey(signId);
		
		SysOrgElement element = getReceiver(jsonobj);
		if (element != null) {
			updateOutSign(signId,element.getFdId(),status_code_received,url);
			sendNotify(kmImissiveReceiveMain, element, url);
		}
	}
	
	private void sendNotify(KmImissiveReceiveMain kmImissiveReceiveMain, SysOrgElement element, String url) throws Exception {
		NotifyContext notifyContext = getSysNotifyMainCoreService().getContext("");  // 下发待办
        List<SysOrgElement> targets = new ArrayList<>();
        targets.add(element);
        notifyContext.setNotifyTarget(targets);
        notifyContext.setSubject(String.format(msgContent, kmImissiveReceiveMain.getDocSubject()));
        notifyContext.setNotifyType("todo;mobile");
        notifyContext.setKey("sendMainSign");
        notifyContext.setLink(url);
        notifyContext.setFlag(1);  //有移动端链接
        getSysNotifyMainCoreService().send(kmImissiveReceiveMain, notifyContext, null);
	}
	
	
	
	/**
	 * Updates only the first out-sign record whose main id is signId and whose creator is
	 * personId; when none matches, nothing happens. The timestamp is reset to now on every update.
	 * A null or empty url keeps the stored one, which is why the confirm step, which passes null,
	 * keeps the URL stored when handling started.
	 */
	private void updateOutSign(String signId,String personId,String status,String url) throws Exception{
		HQLInfo hqlInfo = new HQLInfo();

		hqlInfo.setWhereBlock("kmImissiveOutSign.fdMainId=:fdMainId and kmImissiveOutSign.docCreator.fdId =:docCreatorId");
		hqlInfo.setParameter("fdMainId",signId);
		hqlInfo.setParameter("docCreatorId",personId);
		KmImissiveOutSign kmImissiveOutSign = (KmImissiveOutSign)getKmImissiveOutSignService().findFirstOne(hqlInfo);
		if(kmImissiveOutSign !=null){
			kmImissiveOutSign.setDocCreateTime(new Date());
			if (StringUtil.isNotNull(url)) {
				kmImissiveOutSign.setFdUrl(url);
			}
			kmImissiveOutSign.setFdStatus(status);
			getKmImissiveOutSignService().update(kmImissiveOutSign);
        }
	}

	/**
	 * Maps the callback's receiverParticipant to a local org element. A person is first found by
	 * the SMS contact number, and then an element with the same id and the callback's exact name
	 * is required. It returns null when the name or phone is missing, when no person has that
	 * number, or when the name differs.
	 */
	private SysOrgElement getReceiver(JSONObject jsonobj) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("发文获取当前签署人");
		}
		JSONObject receiverParticipant = jsonobj.getJSONObject("rawData").getJSONObject("receiverParticipant");
		String name = receiverParticipant.getString("name");
		String phone = null;
		JSONObject contactMetadata = receiverParticipant.getJSONObject("contactMetadata");
		JSONArray contacts = contactMetadata.getJSONArray("contacts");
		// If more than one contact carries an "sms" key, the last one is used.
		for (int i = 0; i < contacts.size(); i++) {
		    JSONObject obj = contacts.getJSONObject(i);
		    if (obj.containsKey("sms")) {
		    	phone = obj.getString("sms");
			}
		}
		if (StringUtil.isNotNull(name) && StringUtil.isNotNull(phone)) {
			if (logger.isDebugEnabled()) {
				logger.debug(name+"--"+phone);
			}
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("sysOrgPerson.fdMobileNo = :fdMobileNo ");
			hqlInfo.setParameter("fdMobileNo",phone);
			// Only the first person with this mobile number is considered, so a number shared by
			// two people resolves to just one of them.
			SysOrgPerson sysOrgPerson =(SysOrgPerson) getSysOrgPersonService().findFirstOne(hqlInfo);
			if (sysOrgPerson != null) {
				ISysOrgElementService sysOrgElementService = (ISysOrgElementService) SpringBeanUtil.getBean("sysOrgElementService");
				HQLInfo hql = new HQLInfo();
				hql.setWhereBlock("sysOrgElement.fdName = :fdName and sysOrgElement.fdId = :fdId");
				hql.setParameter("fdName", name);
				hql.setParameter("fdId", sysOrgPerson.getFdId());
				SysOrgElement sysOrgElement =(SysOrgElement) sysOrgElementService.findFirstOne(hql);
				if (sysOrgElement != null) {
					return sysOrgElement;
				}else {
					if (logger.isDebugEnabled()) {
						logger.debug("未找到人员");
					}
				}
			}
			if (logger.isDebugEnabled()) {
				logger.debug("未找到该手机号人员");
			}
		}
		return null;
	}

	private void handledCallback(JSONObject jsonobj) throws Exception {
		String signId=jsonobj.getJSONObject("rawData").getString("customTag").replace("km-ImissiveReceive-", "");
		KmImissiveReceiveMain kmImissiveReceiveMain =  (KmImissiveReceiveMain) getKmImissiveReceiveMainService().findByPrimaryKey(signId);
		SysOrgElement element = getReceiver(jsonobj);
		if (element != null) {
			updateOutSign(signId,element.getFdId(),status_code_callback,null);
			removeNotify(kmImissiveReceiveMain, element);
		}
	}

	private void removeNotify(KmImissiveReceiveMain kmImissiveReceiveMain, SysOrgElement element) throws Exception {
		SysOrgPerson person = (SysOrgPerson) getSysOrgPersonService().findByPrimaryKey(element.getFdId());
		getSysNotifyMainCoreService().getTodoProvider().removePerson(kmImissiveReceiveMain, "sendMainSign", person);
	}

	/**
	 * On envelope completion, the signed file is downloaded into a temporary file and attached to
	 * the document under "yqqSigned". That is the key sendYqq checks first on a later send.
	 */
	private void endCallback(JSONObject jsonobj) throws Exception {
		
		if (logger.isDebugEnabled()) {
			logger.debug("发文签署完成事件");
			logger.debug(jsonobj.toString());
		}
		String url = jsonobj.getJSONObject("rawData").getJSONObject("signData").getString("url");
		logger.info("易企签文件下载地址："+url);
		// The directory lives under the configured resource path, with each "/" doubled, plus a
		// "yqqsign" subfolder. It is created when missing.
		String dirPath = ResourceUtil.getKmssConfigString("kmss.resource.path").replace("/", "//") + "//yqqsign";
		jsonobj.getJSONObject("rawData").getJSONObject("basicEnvelope").getString("wsid");
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String fileType = ".pdf";
		String dateFile = DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME);
		// Dashes and colons in the timestamp become underscores, so the display name holds only
		// characters safe in file names.
		dateFile = dateFile.replaceAll("-", "_").replaceAll(":", "_");
		String fileName = "已签署的正文(" + dateFile + ")" + fileType;
		// createTempFile gives the stored file a unique name in that directory. fileName is only
		// the display name saved on the attachment.
		String path = File.createTempFile("yqqsign", fileType, dir).getPath();
		String signId=jsonobj.getJSONObject("rawData").getString("customTag").replace("km-ImissiveReceive-", "");
		KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) getKmImissiveReceiveMainService().findByPrimaryKey(signId);
		logger.info("下载签署后的文件");
		// Download failures come back as a RuntimeException, so no attachment is added and execute
		// logs the completion error.
		downloadFile(new File(path), url);
		logger.info("将签署后文件挂到发文中...");
		final String contentType = FileMimeTypeUtil.getContentType(fileName);
		// The stored file keeps its temporary name, while the attachment record gets the readable
		// fileName and a content type derived from its ".pdf" extension.
		addAttFile(kmImissiveReceiveMain.getFdId(),"com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain" , "yqqSigned", path, fileName,contentType, "attachment");
	}

	/**
	 * Streams the URL's content into storeFile in 1024-byte chunks. Both streams are closed by
	 * try-with-resources, even when the copy fails.
	 */
	private void downloadFile(File storeFile, String downloadUrl) {
		try {
			URL url = new URL(downloadUrl);

			try (BufferedInputStream bis = new BufferedInputStream(url.openStream());
					FileOutputStream fis = new FileOutputStream(storeFile)) {
				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = bis.read(buffer, 0, 1024)) != -1) {
					fis.write(buffer, 0, count);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, including a malformed URL or an I/O error, is rethrown unchecked with
			// the original exception as its cause.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Builds an attachment record that reads the file at filePath through an open stream and binds
	 * it to the given model id, model name and key. The record is then saved through the
	 * attachment service, which is looked up again on each call. The saved record is returned.
	 */
	public SysAttMain addAttFile(String fdModelId, String fdModelName, String fdKey, String filePath,String fileName, String contentType, String attType) throws Exception {
		SysAttMain attMain = new SysAttMain();
		try {
			File file = new File(filePath);
			InputStream in = null;
			if (file.exists())
				in = new FileInputStream(file);
			attMain.setInputStream(in);
			attMain.setFdModelId(fdModelId);
			attMain.setFdModelName(fdModelName);
			attMain.setFdKey(fdKey);
			// The recorded size is the stream's available() count, taken before anything has been
			// read.
			double fileSize = in.available();
			attMain.setFdSize(fileSize);
			attMain.setFdContentType(contentType);
			attMain.setFdAttType(attType);
			attMain.setFdFileName(fileName);
			attMain.setDocCreateTime(new Date());
		} catch (Exception e) {
			throw e;
		}
		ISysAttMainCoreInnerService sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
		sysAttMainService.add(attMain);
		return attMain;
	}
}
