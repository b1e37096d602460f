package com.selnotix.kmss.km.institution.service.spring;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.component.locker.interfaces.IComponentLockService;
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
import com.selnotix.kmss.km.institution.model.KmInstitutionKnowledge;
import com.selnotix.kmss.km.institution.model.KmInstitutionNumberLock;
import com.selnotix.kmss.km.institution.model.KmInstitutionOutSign;
import com.selnotix.kmss.km.institution.service.IKmInstitutionKnowledgeService;
import com.selnotix.kmss.km.institution.service.IKmInstitutionOutSignService;
import com.selnotix.kmss.km.institution.service.IKmInstitutionYqqSignService;
import com.selnotix.kmss.km.institution.util.ZipUtil;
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
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ws.security.util.UUIDGenerator;

/**
 * 规范制度转交易契约实现类 主要用于向易企签推送数据
 */
public class KmInstitutionYqqSignServiceImp
		implements
			IKmInstitutionYqqSignService, IElecChannelAnsyService {
	private static final Log logger = LogFactory
			.getLog(KmInstitutionYqqSignServiceImp.class);

	/**
	 * Status values written to KmInstitutionOutSign.fdStatus by updateOutSign; the
	 * participantHandling callback sets status_code_received and the participantConfirmed callback
	 * sets status_code_callback.
	 */
	public static final String status_code_init = "00";// 新建

	public static final String status_code_received = "01";//接收

	public static final String status_code_callback = "02";// 已阅

	public static final String status_code_finish = "03";// 结束

	/**
	 * Compared with the "event" field of callback JSON in execute, where participantHandling,
	 * participantConfirmed and envelopeCompleted each pick a handler.
	 */
	public static final String callback_type_started = "envelopeStarted";// 启动

	public static final String callback_type_handing = "participantHandling";// 参与人处理

	public static final String callback_type_handled = "participantConfirmed";// 参与人确认

	public static final String callback_type_end = "envelopeCompleted";// 完成

	public static final String outsign_type_yqq = "yqq";// yqq 签

	/**
	 * Sent as keyword3 and used as the custom tag prefix; for a document id "abc" the tag is
	 * "km-institution-abc", and the callbacks replace "km-institution-" with "" to get "abc" back.
	 */
	private static final String MODEL_ALIAS_NAME = "km-institution";

	/**
	 * When the upload response code equals this value, sendYqq returns false; any other code
	 * returns true.
	 */
	private static final String YQQ_CODE_NOT_FOUND_SENDER = "100550174";

	private IElecChannelContractService elecYqqService = null;

	public IElecChannelContractService getElecYqqService() {
		// Scans the contractService extension point and keeps the "bean" param of each extension
		// whose "channel" param is "yqq", so with several matches the last one wins; with none the
		// field stays null and the scan repeats on the next call.
		if (elecYqqService == null) {
			for (IExtension extension : Plugin.getExtensions(
					"com.selnotix.kmss.elec.device.contractService",
					IElecChannelRequestMessage.class.getName(), "convertor")) {
				String channel = Plugin.getParamValueString(extension,
						"channel");
				// 易企签实现类
				if ("yqq".equals(channel)) {
					elecYqqService = (IElecChannelContractService) Plugin
							.getParamValue(extension, "bean");
				}
			}
		}
		return elecYqqService;
	}

	private ISysAttMainCoreInnerService sysAttMainCoreInnerService = null;

	public ISysAttMainCoreInnerService getSysAttMainCoreInnerService() {
		// Looked up by bean name on first use and kept in the field; the other lazy getters below
		// follow the same pattern.
		if (sysAttMainCoreInnerService == null) {
			sysAttMainCoreInnerService = (ISysAttMainCoreInnerService) SpringBeanUtil
					.getBean("sysAttMainService");
		}
		return sysAttMainCoreInnerService;
	}

	IComponentLockService componentLockService = null;

	private IComponentLockService getComponentLockService() {
		if (componentLockService == null) {
			componentLockService = (IComponentLockService) SpringBeanUtil
					.getBean("componentLockService");
		}
		return componentLockService;
	}

	private ISysAttUploadService sysAttUploadService = null;

	/**
	 * Not initialised here; filled by its getter on first call.
	 */
	private IKmInstitutionKnowledgeService kmInstitutionKnowledgeService;

	private IKmInstitutionOutSignService kmInstitutionOutSignService;

	public ISysAttUploadService getSysAttUploadService() {
		if (sysAttUploadService == null) {
			sysAttUploadService = (ISysAttUploadService) SpringBeanUtil
					.getBean("sysAttUploadService");
		}
		return sysAttUploadService;
	}

	public IKmInstitutionKnowledgeService getKmInstitutionKnowledgeService() {
		if (kmInstitutionKnowledgeService == null) {
			kmInstitutionKnowledgeService = (IKmInstitutionKnowledgeService) SpringBeanUtil
					.getBean("kmInstitutionKnowledgeService");
		}
		return kmInstitutionKnowledgeService;
	}

	public IKmInstitutionOutSignService getKmInstitutionOutSignService() {
		if (kmInstitutionOutSignService == null) {
			kmInstitutionOutSignService = (IKmInstitutionOutSignService) SpringBeanUtil
					.getBean("kmInstitutionOutSignService");
		}
		return kmInstitutionOutSignService;
	}

	ISysNotifyMainCoreService sysNotifyMainCoreService = null;

	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		if (sysNotifyMainCoreService == null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
					.getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}

	ISysOrgPersonService sysOrgPersonService = null;

	private static final String msgContent = "您好，您有一份规范制度（%s）待签署，请及时处理。点击链接查看详情";

	public ISysOrgPersonService getSysOrgPersonService() {
		if (sysOrgPersonService == null) {
			sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil
					.getBean("sysOrgPersonService");
		}
		return sysOrgPersonService;
	}

	/**
	 * 执行发送至易企签
	 * 
	 * @param kmInstitutionKnowledge
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Boolean sendYqq(KmInstitutionKnowledge kmInstitutionKnowledge,
			String phone, String fdEnterprise,
			List<SysOrgPerson> elements) throws Exception {
		// Builds an UPLOAD_CONTRACT request for the document and returns the result flag; any
		// exception during building or upload is wrapped in a new Exception whose cause is the
		// original and rethrown.
		logger.info("进入规范制度附加选项...");
		logger.info("mainModel ID：" + kmInstitutionKnowledge.getFdId());
		Boolean successStauts = true;
		// The lock is taken on the document id before the request is built and released after the
		// upload, in the catch and in finally.
		KmInstitutionNumberLock kmInstitutionNumberLock = new KmInstitutionNumberLock();
		try {
			getComponentLockService().tryLock(kmInstitutionNumberLock,
					kmInstitutionKnowledge.getFdId());
			SysOrgPerson user = UserUtil.getUser();
			ElecAdditionalInfo additionalInfo = new ElecAdditionalInfo();
			additionalInfo
					.setTxCode(ElecChannelTxCodeEnum.UPLOAD_CONTRACT);
			// 主体信息与合同信息
			ElecChannelContractSignInfo contractSignInfo = new ElecChannelContractSignInfo();
			ElecChannelContractSignInfo.BasicInfo basicInfo = contractSignInfo.new BasicInfo();
			// Contract number, metadata signId and keyword1 all carry the document id, so the
			// channel-side records can be traced back to it.
			basicInfo.setContractNo(kmInstitutionKnowledge.getFdId());
			basicInfo.setContractName(kmInstitutionKnowledge.getDocSubject());
			JSONObject metaMap = new JSONObject();
			metaMap.put("signId", kmInstitutionKnowledge.getFdId());
			basicInfo.setMetadata(metaMap);
			additionalInfo.setKeyword1(kmInstitutionKnowledge.getFdId());
			additionalInfo.setKeyword2(kmInstitutionKnowledge.getDocSubject());
			additionalInfo.setKeyword3(MODEL_ALIAS_NAME);
			//设置回调最终校验标识key
			contractSignInfo.setCustomTag(MODEL_ALIAS_NAME + "-" + kmInstitutionKnowledge.getFdId());
			//设置合同属性
			List<ElecChannelContractSignInfo.ContentInfo> contentInfos = new ArrayList<ElecChannelContractSignInfo.ContentInfo>();
			// yqqSigned holds files attached by endCallback after a completed signing; fdSignFile
			// holds the original files, and its count decides the content format in both branches
			// below.
			List<SysAttMain> yqqSignedAtts = getSysAttMainCoreInnerService()
					.findByModelKey(
							"com.selnotix.kmss.km.institution.model.KmInstitutionKnowledge",
							kmInstitutionKnowledge.getFdId(), "yqqSigned");

			List<SysAttMain> attList = getSysAttMainCoreInnerService()
					.findByModelKey(
							"com.selnotix.kmss.km.institution.model.KmInstitutionKnowledge",
							kmInstitutionKnowledge.getFdId(), "fdSignFile");

			//易企签已经签署过,已签署附件封装到contentInfo
			if (yqqSignedAtts != null && yqqSignedAtts.size() > 0) {
				// With signed files present, one original means the signed file is a single PDF
				// read as is, while several originals mean the signed file is an archive unpacked
				// by getRarContentInfos; for example 3 fdSignFile entries and 1 yqqSigned entry go
				// to getRarContentInfos. A null or empty attList leaves contentInfos empty.
				if (attList != null) {
					if (attList.size() == 1) {
						contentInfos = getContentInfos(contractSignInfo,
								yqqSignedAtts);
					} else if (attList.size() > 1) {
						contentInfos = getRarContentInfos(contractSignInfo,
								yqqSignedAtts);
					}
				}
			} else {
				// No signed file yet: a single original goes through getContentInfos, and several
				// originals become one content entry each through getMultiContentInfos.
				if (attList != null) {
					if (attList.size() == 1) {
						contentInfos = getContentInfos(contractSignInfo,
								attList);
					} else if (attList.size() > 1) {
						contentInfos = getMultiContentInfos(contractSignInfo,
								attList);
					}
				}
			}
			//合同参与人

			List<ElecChannelContractSignInfo.ParticipantInfo> participantInfos = new ArrayList<ElecChannelContractSignInfo.ParticipantInfo>();

			// 添加发送方
			ElecChannelContractSignInfo.ParticipantInfo participantInfo = contractSignInfo.new ParticipantInfo();
			// The sender is always the current user; a non-empty phone argument replaces the
			// user's mobile number, and the same argument is also applied to every receiver in
			// getParticipantInfo.
			participantInfo.setParticipantTarget(ElecParticipantTargetEnum.SENDER);
			participantInfo.setUserName(user.getFdName());
			if (StringUtil.isNotNull(phone)) {
				participantInfo.setPhone(phone.trim());
			} else {
				participantInfo.setPhone(user.getFdMobileNo());
			}
			participantInfo.setParticipantClassify(ElecParticipantClassifyEnum.INTERNAL_USERS);
			participantInfos.add(participantInfo);
			
			// One receiver per given person; with a null or empty list the current user becomes
			// the only receiver, so the same user is then both sender and receiver.
			if (elements != null && elements.size() > 0) {
				for (SysOrgPerson person : elements) {
					ElecChannelContractSignInfo.ParticipantInfo participantInfoSend = getParticipantInfo(
							contractSignInfo, phone, fdEnterprise, person);
					participantInfos.add(participantInfoSend);
				}
			} else {
				ElecChannelContractSignInfo.ParticipantInfo participantInfoSend = getParticipantInfo(
						contractSignInfo, phone, fdEnterprise, user);
				participantInfos.add(participantInfoSend);
			}

			// Basic, content and participant info are attached only after all lists are complete,
			// so the request is sent in one piece.
			contractSignInfo.setBasicInfo(basicInfo);
			contractSignInfo.setContentInfos(contentInfos);
			contractSignInfo.setParticipantInfos(participantInfos);

			logger.debug("易企签附加选项:开始调用易企签服务");
			ElecChannelResponseMessage<ElecContractInfo> message = getElecYqqService()
					.uploadContract(contractSignInfo, additionalInfo);
			logger.debug("易企签附加选项:调用易企签服务结束");
			getComponentLockService().unLock(kmInstitutionNumberLock);
			// Only this specific code is treated as failure; other codes, including other
			// non-success codes, leave successStauts true.
			String code = message.getCode();
			if (YQQ_CODE_NOT_FOUND_SENDER.equals(code)) {
				successStauts = false;
			}
		} catch (Exception e) {
			// Releases the lock and logs only the message at debug level before rethrowing.
			getComponentLockService().unLock(kmInstitutionNumberLock);
			logger.debug(
					"KmInstitutionYqqSignServiceImp - Exception:" + e.getMessage());
			throw new Exception(e);
		} finally {
			getComponentLockService().unLock(kmInstitutionNumberLock);
		}
		return successStauts;
	}

	/**
	 * 封装多附件合同文件信息
	 * 
	 * @param contractSignInfo
	 * @param attList
	 * @return
	 * @throws Exception
	 */
	private List<ElecChannelContractSignInfo.ContentInfo> getMultiContentInfos(
			ElecChannelContractSignInfo contractSignInfo,
			List<SysAttMain> attList) throws Exception {
		// Each attachment becomes one entry whose fileId is the attachment main id and whose
		// sequence is its 1-based list position, so 2 attachments give sequences 1 and 2; a null
		// or empty list returns an empty list.
		List<ElecChannelContractSignInfo.ContentInfo> contentInfos = new ArrayList<ElecChannelContractSignInfo.ContentInfo>();
		if (attList != null && attList.size() > 0) {
			// Looked up directly by bean name here instead of through the cached getter.
			ISysAttUploadService sysAttUploadService = (ISysAttUploadService) SpringBeanUtil
					.getBean("sysAttUploadService");
			for (int i = 0; i < attList.size(); i++) {
				SysAttMain sysAttMain = attList.get(i);
				ElecChannelContractSignInfo.ContentInfo contentInfo = contractSignInfo.new ContentInfo();
				contentInfo.setFileId(sysAttMain.getFdId());
				SysAttFile sysAttFile = sysAttUploadService
						.getFileById(sysAttMain.getFdFileId());
				// The stored relative path is resolved against the configured resource path
				// because the first argument is null.
				String path = formatReadFilePath(null,
						sysAttFile.getFdFilePath());
				logger.debug("institution-getMultiContentInfos-path:" + path);
				File file = new File(path);
				FileInputStream inputFile = new FileInputStream(file);
				// The buffer is sized from file.length() cast to int and IOUtils.read fills it up
				// to that size, so the whole file plus its Base64 text are held in memory at once.
				byte[] buffer = new byte[(int) file.length()];
				IOUtils.read(inputFile, buffer);
				inputFile.close();
				Base64 encode = new Base64();
				String base64Str = encode.encodeBase64String(buffer);
				contentInfo.setFileBase64(base64Str);
				contentInfo.setIsAttached(false);
				contentInfo.setSequence(i + 1);
				contentInfos.add(contentInfo);
			}
			return contentInfos;
		} else {
			return contentInfos;
		}
	}

	/**
	 * 封装单附件合同文件信息
	 * 
	 * @param contractSignInfo
	 * @param attList
	 * @return
	 * @throws Exception
	 */
	private List<ElecChannelContractSignInfo.ContentInfo> getContentInfos(
			ElecChannelContractSignInfo contractSignInfo,
			List<SysAttMain> attList) throws Exception {
		// Only the first attachment is used, and unlike getMultiContentInfos its fileId is the
		// attachment file id (fdFileId) rather than the main id; a null or empty list returns an
		// empty list.
		List<ElecChannelContractSignInfo.ContentInfo> contentInfos = new ArrayList<ElecChannelContractSignInfo.ContentInfo>();
		if (attList != null && attList.size() > 0) {
			ISysAttUploadService sysAttUploadService = (ISysAttUploadService) SpringBeanUtil
					.getBean("sysAttUploadService");
			SysAttMain sysAttMain = attList.get(0);
			ElecChannelContractSignInfo.ContentInfo contentInfo1 = contractSignInfo.new ContentInfo();
			contentInfo1.setFileId(sysAttMain.getFdFileId());
			SysAttFile sysAttFile = sysAttUploadService
					.getFileById(sysAttMain.getFdFileId());
			// Resolved against the configured resource path, then read whole and Base64-encoded in
			// the same way as in getMultiContentInfos.
			String path = formatReadFilePath(null, sysAttFile.getFdFilePath());
			logger.debug("institution-getContentInfos-path:" + path);
			File file = new File(path);
			FileInputStream inputFile = new FileInputStream(file);
			byte[] buffer = new byte[(int) file.length()];
			IOUtils.read(inputFile, buffer);
			inputFile.close();
			Base64 encode = new Base64();
			String base64Str = encode.encodeBase64String(buffer);
			contentInfo1.setFileBase64(base64Str);
			contentInfo1.setIsAttached(false);
			contentInfo1.setSequence(1);
			contentInfos.add(contentInfo1);
		}
		return contentInfos;
	}

	/**
	 * 获取文件路径方法
	 * 
	 * @param path
	 * @param fileRelativePath
	 * @return
	 */
	public String formatReadFilePath(String path, String fileRelativePath) {
		// A null or empty path selects the kmss.resource.path setting as prefix; the two parts are
		// joined with no separator added, so with a prefix "/data/kmss" and a relative path
		// "/att/1" the result is "/data/kmss/att/1".
		if (StringUtil.isNull(path)) {
			return ResourceUtil.getKmssConfigString("kmss.resource.path")
					+ fileRelativePath;
		} else {
			return path + fileRelativePath;
		}
	}

	/**
	 * 封装多附件合同文件信息
	 * 
	 * @param contractSignInfo
	 * @param attList
	 * @return
	 * @throws Exception
	 */
	private List<ElecChannelContractSignInfo.ContentInfo> getRarContentInfos(
			ElecChannelContractSignInfo contractSignInfo,
			List<SysAttMain> attList) throws Exception {

		// Only the first attachment is treated as an archive; it is unpacked and every file found
		// becomes a content entry, and a null or empty list returns an empty list.
		List<ElecChannelContractSignInfo.ContentInfo> contentInfos = new ArrayList<ElecChannelContractSignInfo.ContentInfo>();
		if (attList != null && attList.size() > 0) {
			ISysAttUploadService sysAttUploadService = (ISysAttUploadService) SpringBeanUtil
					.getBean("sysAttUploadService");
			SysAttMain sysAttMain = attList.get(0);
			SysAttFile sysAttFile = sysAttUploadService
					.getFileById(sysAttMain.getFdFileId());
			String path = formatReadFilePath(null, sysAttFile.getFdFilePath());
			logger.debug("institution-getRarContentInfos-path:" + path);

			File file = new File(path);
			// The target directory name is built from the parent's absolute path and the file name
			// minus its last four characters, so "x.zip" contributes "x".
			String destPath = file.getParentFile().getAbsolutePath()
					+ file.getName().substring(0, file.getName().length() - 4);
			ZipUtil.unZip(path, destPath);
			File rarFile = new File(destPath);
			// If unpacking produced no directory the result is an empty list.
			if (rarFile.exists() && rarFile.isDirectory()) {
				File[] files = rarFile.listFiles();
				// Entry order follows File.listFiles, which the JDK does not guarantee to be
				// sorted, and each entry gets a fresh UUID as fileId since unpacked files have no
				// attachment record.
				for (int i = 0; i < files.length; i++) {
					File unzippedFile = files[i];
					FileInputStream inputFile = new FileInputStream(
							unzippedFile);
					byte[] buffer = new byte[(int) unzippedFile.length()];
					IOUtils.read(inputFile, buffer);
					inputFile.close();
					Base64 encode = new Base64();
					String base64Str = encode.encodeBase64String(buffer);
					ElecChannelContractSignInfo.ContentInfo contentInfo1 = contractSignInfo.new ContentInfo();
					contentInfo1.setFileId(UUIDGenerator.getUUID());
					contentInfo1.setFileBase64(base64Str);
					contentInfo1.setIsAttached(false);
					contentInfo1.setSequence(i + 1);
					contentInfos.add(contentInfo1);
				}
				return contentInfos;
			} else {
				return contentInfos;
			}
		} else {
			return contentInfos;
		}
	}

	/**
	 * 封装合同签署人信息
	 * 
	 * @param contractSignInfo
	 * @param phone
	 * @param fdEnterprise
	 * @param person
	 * @return
	 */
	private ElecChannelContractSignInfo.ParticipantInfo getParticipantInfo(
			ElecChannelContractSignInfo contractSignInfo, String phone,
			String fdEnterprise, SysOrgPerson person) {
		// Builds a receiver entry: the phone argument, when non-empty, replaces the person's own
		// mobile number, and a non-empty fdEnterprise makes this an enterprise participant named
		// after it, otherwise a personal one.
		ElecChannelContractSignInfo.ParticipantInfo participantInfoSend = contractSignInfo
				.new ParticipantInfo();
		participantInfoSend
				.setParticipantTarget(ElecParticipantTargetEnum.RECEIVER);
		// 用户姓名
		participantInfoSend.setUserName(person.getFdName());
		// 联系手机
		if (StringUtil.isNotNull(phone)) {
			participantInfoSend.setPhone(phone.trim());
		} else {
			participantInfoSend.setPhone(person.getFdMobileNo());
		}

		if (StringUtil.isNotNull(fdEnterprise)) {
			participantInfoSend.setParticipantType(ElecParticipantTypeEnum.ENTERPRISE);
			participantInfoSend.setEnterpriseName(fdEnterprise);
		} else {
			participantInfoSend.setParticipantType(ElecParticipantTypeEnum.PERSON);
		}
		// 用户角色或签约方角色，需要则设置
		participantInfoSend
				.setParticipantRole(ElecParticipantRoleEnum.SIGNER);

		// 签署授权类型
		participantInfoSend.setSignAuthTypeEnum(Arrays.asList(
				ElecSignAuthTypeEnum.SIGN_PASSWORD,
				ElecSignAuthTypeEnum.SMS_VERIFICATION_CODE));

		// 参与人类型--对内用户
		participantInfoSend
				.setParticipantClassify(ElecParticipantClassifyEnum.INTERNAL_USERS);

		// 签署顺序
		participantInfoSend.setAssignedSequence(1);
		// 设置易企签签署模式，非嵌入式
		participantInfoSend.setSignMode(ElecSignModeEnum.NON_EMBEDDED);
		return participantInfoSend;
	}

	/********************************** 回调函数接口 **********************************/

	/**
	 * 易企签回调函数
	 * 
	 * @param json
	 * @throws Exception
	 */
	@Override
	public Object execute(JSONObject json) throws Exception {
		// The payload is re-parsed from its string form into a fresh object; signId is derived
		// here only for the error logs. Exceptions inside each handler are logged and swallowed,
		// so the method returns null whatever happens, but a missing rawData or customTag throws
		// right here, before any try block.
		logger.info("进入易企签回调方法...");
		JSONObject jsonobj = JSON.parseObject(json.toString());
		String event = jsonobj.getString("event");
		logger.info("回调类型:" + event);
		String signId = jsonobj.getJSONObject("rawData").getString("customTag");
		signId = signId.replace(MODEL_ALIAS_NAME + "-", "");

		// participantHandling events are handled by startedCallback; events with no matching
		// branch are ignored.
		if (callback_type_handing.equals(event)) {
			try {
				logger.debug("进入启动:");
				// 启动
				startedCallback(jsonobj);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("易企签附加选项：开始事件回调出错,signId:"+signId+"Exception:"+e.getMessage());
			}

		}else if (callback_type_handled.equals(event)) {
			try {
				logger.debug("进入参与人确认事件:");
				// 参与人确认事件
				handledCallback(jsonobj);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("易企签附加选项：参与人确认事件回调出错,signId:"+signId+"Exception:"+e.getMessage());
			}
		}
		else if (callback_type_end.equals(event)) {
			try {
				logger.debug("完成事件回调:");
				// 结束事件
				endCallback(jsonobj);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("易企签附加选项：完成事件回调出错,signId:"+signId+"Exception:"+e.getMessage());
			}

		}
		return null;
	}

	/**
	 * 启动事件
	 * 
	 * @param jsonobj
	 * @throws Exception
	 */
	private void startedCallback(JSONObject jsonobj) throws Exception {
		String url = jsonobj.getJSONObject("rawData").getString("actionUrl");
		String signId = jsonobj.getJSONObject("rawData").getString("customTag");
		signId = signId.replace(MODEL_ALIAS_NAME + "-", "");

		KmInstitutionKnowledge kmInstitutionKnowledge = (KmInstitutionKnowledge) getKmInstitutionKnowledgeService()
				.findByPrimaryKey(signId);

		SysOrgElement element = getReceiver(jsonobj);

		if (element != null) {
			updateOutSign(signId, element.getFdId(), status_code_received,url);
			sendNotify(kmInstitutionKnowledge, element,url);
		}

	}

	private void sendNotify(KmInstitutionKnowledge kmInstitutionKnowledge,
			SysOrgElement element,String url) throws Exception {
		
		NotifyContext notifyContext = getSysNotifyMainCoreService()
				.getContext("");

		List<SysOrgElement> targets = new ArrayList<SysOrgElement>();
		targets.add(element);

		notifyContext.setNotifyTarget(targets);

		notifyContext.setSubject(String.format(msgContent,
				kmInstitutionKnowledge.getDocSubject()));

		// 流程短信待办
		notifyContext.setNotifyType("todo;mobile");
		// 消息处理者
		notifyContext.setKey("sendMainSign");

		notifyContext.setLink(url);
		notifyContext.setFlag(1);

		getSysNotifyMainCoreService().send(kmInstitutionKnowledge,
				notifyContext, null);

	}

	/**
	 * 设置签署状态，接收人
	 * 
	 * @param signId
	 *            规范制度文档Id
	 * @param receiver
	 *            签署人Id
	 * @param status
	 *            签署状态
	 * @param url
	 *            签署链接
	 * @throws Exception
	 */
	private void updateOutSign(String signId, String receiver, String status,String url)
			throws Exception {

		// Finds out-sign rows by document id and by creator equal to the receiver id; only the
		// first match is updated and none are created when no row matches.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				"kmInstitutionOutSign.fdMainId=:fdMainId "
						+ "and kmInstitutionOutSign.docCreator.fdId =:docCreatorId");
		hqlInfo.setParameter("fdMainId", signId);
		hqlInfo.setParameter("docCreatorId", receiver);
		List<KmInstitutionOutSign> kmInstOutSignList = getKmInstitutionOutSignService()
				.findList(hqlInfo);
		if ((kmInstOutSignList != null) && (kmInstOutSignList.size() > 0)) {
			KmInstitutionOutSign kmInstOutSign = kmInstOutSignList.get(0);
			// The create time is reset to now on every status change, and the link is overwritten
			// only when a non-empty url is given, so the confirmation call (url null) keeps the
			// link stored on handling.
			kmInstOutSign.setDocCreateTime(new Date());
			if (StringUtil.isNotNull(url)){
				kmInstOutSign.setFdUrl(url);
			}
			kmInstOutSign.setFdStatus(status);
			getKmInstitutionOutSignService().update(kmInstOutSign);
		}
	}

	/**
	 * 获取当前的处理者
	 * 
	 * @param jsonobj
	 * @throws Exception
	 */
	private SysOrgElement getReceiver(JSONObject jsonobj) throws Exception {
		logger.debug("规范制度获取当前签署人");
		// Takes the name from receiverParticipant and the phone from the last contacts entry that
		// has an "sms" key; without both, null is returned.
		JSONObject receiverParticipant = jsonobj.getJSONObject("rawData")
				.getJSONObject("receiverParticipant");
		String name = receiverParticipant.getString("name");
		String phone = null;
		JSONObject contactMetadata = receiverParticipant
				.getJSONObject("contactMetadata");
		JSONArray contacts = contactMetadata.getJSONArray("contacts");
		for (int i = 0; i < contacts.size(); i++) {
			JSONObject obj = contacts.getJSONObject(i);
			if (obj.containsKey("sms")) {
				phone = obj.getString("sms");
			}
		}

		if (StringUtil.isNotNull(name) && StringUtil.isNotNull(phone)) {
			logger.debug(name + "--" + phone);

			HQLInfo hqlInfo = new HQLInfo();
			// Only the first person with that mobile number is checked, and the org element must
			// have the same id and name; if that first person's name differs, null is returned
			// even if another person with this number has the matching name.
			hqlInfo.setWhereBlock("sysOrgPerson.fdMobileNo = :fdMobileNo ");
			hqlInfo.setParameter("fdMobileNo", phone);
			List<SysOrgPerson> list = getSysOrgPersonService()
					.findList(hqlInfo);
			if (list != null && list.size() > 0) {
				SysOrgPerson person = list.get(0);
				ISysOrgElementService sysOrgElementService = (ISysOrgElementService) SpringBeanUtil
						.getBean("sysOrgElementService");
				HQLInfo hql = new HQLInfo();
				hql.setWhereBlock(
						"sysOrgElement.fdName = :fdName and sysOrgElement.fdId = :fdId");
				hql.setParameter("fdName", name);
				hql.setParameter("fdId", person.getFdId());
				List<SysOrgElement> elements = sysOrgElementService
						.findList(hql);
				if (elements != null && elements.size() > 0) {
					return elements.get(0);
				}
			}
		}
		return null;
	}

	/**
	 * 参与人确认事件
	 * 
	 * @param jsonobj
	 * @throws Exception
	 */
	private void handledCallback(JSONObject jsonobj) throws Exception {
		String signId = jsonobj.getJSONObject("rawData").getString("customTag");
		signId = signId.replace(MODEL_ALIAS_NAME + "-", "");
		KmInstitutionKnowledge kmInst = (KmInstitutionKnowledge) getKmInstitutionKnowledgeService()
				.findByPrimaryKey(signId);

		SysOrgElement element = getReceiver(jsonobj);

		if (element != null) {
			updateOutSign(signId, element.getFdId(), status_code_callback, null);
			removeNotify(kmInst, element);
		}

	}

	/**
	 * 删除代办
	 * 
	 * @param element
	 * @throws Exception
	 */
	private void removeNotify(KmInstitutionKnowledge kmInstitutionKnowledge,
			SysOrgElement element) throws Exception {
		SysOrgPerson person = (SysOrgPerson) getSysOrgPersonService()
				.findByPrimaryKey(element.getFdId());
		getSysNotifyMainCoreService().getTodoProvider().removePerson(
				kmInstitutionKnowledge, "sendMainSign", person);
	}

	/**
	 * 流程结束事件
	 * 
	 * @param jsonobj
	 * @throws Exception
	 */
	private void endCallback(JSONObject jsonobj) throws Exception {
		logger.debug("规范制度完成事件");
		logger.debug(jsonobj.toString());
		logger.info("下载签署后的文件...");
		// signData.url is the download location of the signed result.
		String url = jsonobj.getJSONObject("rawData")
				.getJSONObject("signData").getString("url");
		// Every "/" in the resource path is replaced by "//" and "//yqqsign" appended; the
		// directory is created on first use.
		String dirPath = ResourceUtil
				.getKmssConfigString("kmss.resource.path").replace("/", "//")
				+ "//yqqsign";
		jsonobj.getJSONObject("rawData").getJSONObject("basicEnvelope").getString("wsid");
		
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String signId = jsonobj.getJSONObject("rawData").getString("customTag");
		signId = signId.replace(MODEL_ALIAS_NAME + "-", "");

		KmInstitutionKnowledge kmInst = (KmInstitutionKnowledge) getKmInstitutionKnowledgeService()
				.findByPrimaryKey(signId);
		
		// The number of original sign files decides the extension: one original gives ".pdf",
		// several give ".zip", matching how sendYqq later reads the yqqSigned file back.
		List<SysAttMain> attList = getSysAttMainCoreInnerService()
				.findByModelKey(
						"com.selnotix.kmss.km.institution.model.KmInstitutionKnowledge",
						kmInst.getFdId(), "fdSignFile");
		
		String path = "";
		String fileType = "";
		//单个附件
		if (attList != null && attList.size() == 1) {
			// A random UUID file name keeps repeated completions of the same document from
			// overwriting one another.
			path = dirPath + "//" + UUIDGenerator.getUUID() + ".pdf";
			fileType = ".pdf";
		}
		//多个附件
		if (attList != null && attList.size() > 1) {
			path = dirPath + "//" + UUIDGenerator.getUUID() + ".zip" ;
			fileType = ".zip";
		}

		
		 File file = new File(path);
		 downloadFile(file, url);
		 logger.info("将签署后文件挂到规范制度中...");
		 // Attaching under key yqqSigned makes the next sendYqq for this document send the signed
		 // file instead of the originals.
		 addAttFile(kmInst.getFdId(),"com.selnotix.kmss.km.institution.model.KmInstitutionKnowledge", "yqqSigned", path, fileType);
	}

	/**
	 * 下载文件
	 * 
	 * @param storeFile
	 * @param downloadUrl
	 */
	private void downloadFile(File storeFile, String downloadUrl) {
		// Copies the URL stream to the file in 1024-byte chunks; try-with-resources closes both
		// streams, and any failure is rethrown as RuntimeException, which reaches execute's catch
		// and is logged there.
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
			throw new RuntimeException(e);
		}
	}

	/**
	 * 单个文件添加附件
	 * 
	 * @param fdModelId
	 * @param fdModelName
	 * @param fdKey
	 * @param filePath
	 * @param fileType
	 * @return
	 * @throws Exception
	 */
	public SysAttMain addAttFile(String fdModelId, String fdModelName,
			String fdKey, String filePath, String fileType) throws Exception {

		// Builds the attachment record from the file on disk and saves it through
		// sysAttMainService; the stored file name is a random UUID plus the given extension.
		SysAttMain attMain = new SysAttMain();
		try {
			// 判断文件是否存在
			File file = new File(filePath);
			InputStream in = null;
			if (file.exists()) {
				in = new FileInputStream(file);
			}
			// 输入流
			attMain.setInputStream(in);
			attMain.setFdModelId(fdModelId);
			attMain.setFdModelName(fdModelName);
			attMain.setFdKey(fdKey);
			// For a FileInputStream, available() gives the bytes remaining from the start, which
			// here is the full file length.
			double fileSize = in.available();
			attMain.setFdSize(fileSize);
			// Any extension other than ".pdf" is stored as application/zip.
			attMain.setFdContentType(".pdf".equals(fileType) ? "application/pdf" : "application/zip");
			attMain.setFdAttType("byte");
			attMain.setFdFileName(UUIDGenerator.getUUID() + fileType);
		} catch (Exception e) {
			throw e;
		}

		// 添加附件
		ISysAttMainCoreInnerService sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
				.getBean("sysAttMainService");
		sysAttMainService.add(attMain);

		return attMain;
	}
}
