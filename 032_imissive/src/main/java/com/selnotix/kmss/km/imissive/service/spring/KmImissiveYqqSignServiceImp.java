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
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveOutSignService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveYqqSignService;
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
 * 易企签附加选项
 * 
 */
public class KmImissiveYqqSignServiceImp implements IKmImissiveYqqSignService,
        IElecChannelAnsyService {

    private static final Logger logger = LoggerFactory
            .getLogger(KmImissiveYqqSignServiceImp.class);

    // 当前状态码-初始
    public static final String status_code_init = "00";
    // 当前状态码-已获取链接
    public static final String status_code_received = "01";
    // 当前状态码-有人回调
    public static final String status_code_callback = "02";
    // 当前状态码-全部回调
    public static final String status_code_finish = "03";
    /** 回调类型-文件流程已开始* */
    public static final String callback_type_started = "envelopeStarted";
    /** 回调类型-签署方操作中* */
    public static final String callback_type_handing = "participantHandling";
    /** 回调类型-签署方已完成* */
    public static final String callback_type_handled = "participantConfirmed";
    /** 回调类型-文件流程已完成* */
    public static final String callback_type_end = "envelopeCompleted";

    // 易企签通道没有找到到发送人错误码
    private static final String YQQ_CODE_NOT_FOUND_SENDER = "100550174";

    public static final String outsign_type_yqq = "yqq";

    // 模块英文名称
    private static final String MODEL_ALIAS_NAME = "km-ImissiveSend";

    /**
     * Cached contract service for the "yqq" channel, filled on the first call to getElecYqqService
     * and null until then.
     */
    private IElecChannelContractService elecYqqService = null;

    /**
     * Scans every extension of the contract-service point and keeps the "bean" parameter of those
     * whose "channel" is "yqq". If none matches, the field stays null and the scan runs again on
     * the next call.
     */
    public IElecChannelContractService getElecYqqService() {
        if (elecYqqService == null) {
            IExtension[] extensions = Plugin.getExtensions(
                    "com.selnotix.kmss.elec.device.contractService",
                    IElecChannelRequestMessage.class.getName(), "convertor");
            for (IExtension extension : extensions) {
                String channel = Plugin.getParamValueString(extension,
                        "channel");
                // The loop does not stop at a match, so when several extensions declare channel
                // "yqq" the last one scanned is kept.
                if ("yqq".equals(channel)) {
                    elecYqqService = (IElecChannelContractService) Plugin
                            .getParamValue(extension, "bean");
                }
            }
        }
        return elecYqqService;
    }

    private ISysAttMainCoreInnerService sysAttMainCoreInnerService = null;

    /**
     * Resolves the bean named sysAttMainService on first use and caches it; addAttFile looks up
     * the same bean name directly instead of using this getter.
     */
    public ISysAttMainCoreInnerService getSysAttMainCoreInnerService() {
        if (sysAttMainCoreInnerService == null) {
            sysAttMainCoreInnerService = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
        }
        return sysAttMainCoreInnerService;
    }

    ISysNotifyMainCoreService sysNotifyMainCoreService = null;

    /**
     * Lazily resolves and caches the notify service, which sendNotify and removeNotify both use.
     */
    public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
        if (sysNotifyMainCoreService == null) {
            sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
                    .getBean("sysNotifyMainCoreService");
        }
        return sysNotifyMainCoreService;
    }

    private ISysAttUploadService sysAttUploadService = null;

    private IKmImissiveSendMainService kmImissiveSendMainService;

    private IKmImissiveOutSignService kmImissiveOutSignService;

    /**
     * Lazily resolves the upload service, used only to map an attachment's file id to its stored
     * relative path.
     */
    public ISysAttUploadService getSysAttUploadService() {
        if (sysAttUploadService == null) {
            sysAttUploadService = (ISysAttUploadService) SpringBeanUtil
                    .getBean("sysAttUploadService");
        }
        return sysAttUploadService;
    }

    /**
     * Lazily resolves the send-main service used by every callback to load the document named in
     * customTag.
     */
    public IKmImissiveSendMainService getKmImissiveSendMainService() {
        if (kmImissiveSendMainService == null) {
            kmImissiveSendMainService = (IKmImissiveSendMainService) SpringBeanUtil
                    .getBean("kmImissiveSendMainService");
        }
        return kmImissiveSendMainService;
    }

    /**
     * Lazily resolves the out-sign service whose rows updateOutSign changes on each callback.
     */
    public IKmImissiveOutSignService getKmImissiveOutSignService() {
        if (kmImissiveOutSignService == null) {
            kmImissiveOutSignService = (IKmImissiveOutSignService) SpringBeanUtil
                    .getBean("kmImissiveOutSignService");
        }
        return kmImissiveOutSignService;
    }

    ISysOrgPersonService sysOrgPersonService = null;

    public ISysOrgPersonService getSysOrgPersonService() {
        if (sysOrgPersonService == null) {
            sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil.getBean("sysOrgPersonService");
        }
        return sysOrgPersonService;
    }

    /**
     * Builds and uploads one signing request for the document and reports whether the channel
     * accepted the sender. The result is false only when the response code equals
     * YQQ_CODE_NOT_FOUND_SENDER; every other code returns true. A non-empty phone replaces the
     * stored mobile number of the sender and of every signer alike, and fdScope turns every signer
     * into an enterprise participant.
     */
    @Override
    public Boolean sendYqq(KmImissiveSendMain mainModel, String phone,
            String fdScope, List<SysOrgPerson> elements) throws Exception {
        logger.info("进入易企签附加选项...");
        logger.info("mainModel ID：" + mainModel.getFdId());
        // The current user is always the sender, and is also the only signer when no persons are
        // passed in.
        SysOrgPerson user = UserUtil.getUser();// 获取当前用户
        Boolean successStauts = true;
        // 附加选项 AdditionalInfo
        ElecAdditionalInfo additionalInfo = new ElecAdditionalInfo();
        additionalInfo
                .setTxCode(ElecChannelTxCodeEnum.UPLOAD_CONTRACT);
        // 在线文档 电子合同信息类
        ElecChannelContractSignInfo signInfo = new ElecChannelContractSignInfo();
        // 文档基本信息 BasicInfo
        ElecChannelContractSignInfo.BasicInfo basicInfo = signInfo.new BasicInfo();
        // The contract number and the signId metadata both carry the document fdId, so the
        // channel-side record can be tied back to this document.
        basicInfo.setContractNo(mainModel.getFdId());
        // 文件标题
        basicInfo.setContractName(mainModel.getDocSubject());
        // 文件标识
        JSONObject metaMap = new JSONObject();
        metaMap.put("signId", mainModel.getFdId());
        basicInfo.setMetadata(metaMap);

        // Keywords carry the id, subject and module alias alongside the request in the additional
        // info.
        additionalInfo.setKeyword1(mainModel.getFdId());
        additionalInfo.setKeyword2(mainModel.getDocSubject());
        additionalInfo.setKeyword3(MODEL_ALIAS_NAME);
        // 设置 signInfo CustomTag 值为 模块名-fdId，用于回调操作
        signInfo.setCustomTag(MODEL_ALIAS_NAME + "-" + mainModel.getFdId());
        // 实例化文件信息
        List<ElecChannelContractSignInfo.ContentInfo> contentInfos = new ArrayList<>();
        // 已签附件
        List<SysAttMain> attList = getSysAttMainCoreInnerService().findByModelKey(
                "com.selnotix.kmss.km.imissive.model.KmImissiveSendMain",
                mainModel.getFdId(), "yqqSigned");
        // Only the value "0" selects the mainonline attachment below; any other value, including
        // null, selects editonline.
        String needContent = mainModel.getFdNeedContent();
        // A copy signed in an earlier round (key yqqSigned) takes priority and is passed with flag
        // false, so its bytes are always read from local storage. The online attachments are
        // passed with flag true, which lets getContentInfos send a download URL instead.
        if (attList != null && attList.size() > 0) {
            contentInfos = getContentInfos(signInfo, attList, false);
        } else {
            if ("0".equals(needContent)) {
                attList = getSysAttMainCoreInnerService().findByModelKey(
                        "com.selnotix.kmss.km.imissive.model.KmImissiveSendMain",
                        mainModel.getFdId(), "mainonline");
                contentInfos = getContentInfos(signInfo, attList, true);
            } else {
                attList = getSysAttMainCoreInnerService().findByModelKey(
                        "com.selnotix.kmss.km.imissive.model.KmImissiveSendMain",
                        mainModel.getFdId(), "editonline");
                contentInfos = getContentInfos(signInfo, attList, true);
            }
        }
        // The sender is added first, followed by the signers in the order the persons were given.
        List<ElecChannelContractSignInfo.ParticipantInfo> participantInfos = new ArrayList<>();
        // 流程参与者信息1（发送人） sender
        ElecChannelContractSignInfo.ParticipantInfo sender = signInfo.new ParticipantInfo();
        // 参与对象-发送方
        sender.setParticipantTarget(ElecParticipantTargetEnum.SENDER);
        // 用户名
        sender.setUserName(user.getFdName());
        // 手机号
        if (StringUtil.isNotNull(phone)) {
            // A non-empty phone is trimmed before use, and this same number is applied to each
            // signer in getParticipantInfo.
            sender.setPhone(phone.trim());
        } else {
            sender.setPhone(user.getFdMobileNo());
        }
        // The sender is classed as an internal user with non-embedded signing, the same
        // classification given to each signer.
        sender.setParticipantClassify(ElecParticipantClassifyEnum.INTERNAL_USERS);
        sender.setSignMode(ElecSignModeEnum.NON_EMBEDDED);
        participantInfos.add(sender);
        // With a null or empty person list the current user becomes the single signer, so the
        // request always carries at least one receiver.
        if (elements != null && elements.size() > 0) {
            for (SysOrgPerson element : elements) {
                // 流程参与者信息2（签署方） person
                ElecChannelContractSignInfo.ParticipantInfo person = getParticipantInfo(
                        signInfo, phone, fdScope, element);
                participantInfos.add(person);
            }
        } else {
            // 流程参与者信息2（签署方） me
            ElecChannelContractSignInfo.ParticipantInfo person = getParticipantInfo(
                    signInfo, phone, fdScope, user);
            participantInfos.add(person);
        }
        // Basic info, content and participants are attached only after all of them are built, just
        // before the upload call.
        signInfo.setBasicInfo(basicInfo);
        signInfo.setContentInfos(contentInfos);
        signInfo.setParticipantInfos(participantInfos);
        logger.info("易企签附加选项:开始调用易企签服务");
        // The upload call goes to whichever bean getElecYqqService resolved.
        ElecChannelResponseMessage<ElecContractInfo> result = getElecYqqService()
                .uploadContract(signInfo, additionalInfo);
        logger.info("易企签附加选项:调用易企签服务结束");
        String code = result.getCode();
        // Only this single code is treated as failure; the response body is not inspected.
        if (YQQ_CODE_NOT_FOUND_SENDER.equals(code)) {
            // 易企签没有找到发送人
            successStauts = false;
        }
        return successStauts;
    }

    /**
     * Turns at most one attachment into a ContentInfo; only the first element of the list is used,
     * and a null or empty list yields an empty content list. When flag is true, the cloud utility
     * is checked first, then the center utility, and each supplies a download URL. Otherwise, or
     * when neither is enabled, the stored file is read in full and sent as a base64 string.
     */
    private List<ElecChannelContractSignInfo.ContentInfo> getContentInfos(
            ElecChannelContractSignInfo signInfo, List<SysAttMain> attList, boolean flag)
            throws Exception {
        List<ElecChannelContractSignInfo.ContentInfo> contentInfos = new ArrayList<>();
        if (attList != null && attList.size() > 0) {
            SysAttMain sysAttMain = attList.get(0);
            ElecChannelContractSignInfo.ContentInfo contentInfo = signInfo.new ContentInfo();

            // The attachment's own id is used as the file id whichever way the content is
            // delivered.
            contentInfo.setFileId(sysAttMain.getFdId());
            Boolean isWpsCloudEnable = SysAttWpsCloudUtil.isEnable();
            if (isWpsCloudEnable && flag) {
                String wpsDownloadUrl = SysAttWpsCloudUtil
                        .getWpsDownloadUrl(sysAttMain.getFdId());
                contentInfo.setFileUrl(wpsDownloadUrl);
            } else if (SysAttWpsCenterUtil.isEnable() && flag) {
                // The center download URL is built for the current user's id as well as the
                // attachment id.
                String wpsDownloadUrl = SysAttWpsCenterUtil.getWpsDownloadUrl(sysAttMain.getFdId(),
                        UserUtil.getUser().getFdId());
                if (logger.isDebugEnabled()) {
                    logger.debug("WpsCenterDownloadUrl:" + wpsDownloadUrl);
                }
                contentInfo.setFileUrl(wpsDownloadUrl);
            } else {
                // The attachment points to a stored file record whose path is relative, so it is
                // resolved against the configured resource root.
                SysAttFile sysAttFile = getSysAttUploadService().getFileById(sysAttMain.getFdFileId());
                String path = formatReadFilePath(null, sysAttFile.getFdFilePath());
                if (logger.isDebugEnabled()) {
                    logger.debug("KmImissive-getContentInfos-path:" + path);
                }
                File file = new File(path);
                FileInputStream inputFile = new FileInputStream(file);
                // The buffer is sized to the whole file, so the entire file sits in memory before
                // it is base64-encoded.
                byte[] buffer = new byte[(int) file.length()];
                try {
                    // 读取，直到缓冲区读满或文件结束
                    IOUtils.read(inputFile, buffer);
                } finally {
                    inputFile.close();// 关闭数据流
                }
                // 读完后 转 base64字符串
                String base64Str = Base64.encodeBase64String(buffer);
                contentInfo.setFileBase64(base64Str);
            }
            // The single file is sent as the main document, not as an attachment, with sequence 1.
            contentInfo.setIsAttached(false);
            contentInfo.setSequence(1);
            contentInfos.add(contentInfo);
        }
        return contentInfos;
    }

    /**
     * Joins a base directory and a relative file path by plain concatenation, adding no separator.
     * When path is null the configured kmss.resource.path is used instead; for example a root
     * "/data" and filePath "/att/f1" give "/data/att/f1".
     */
    public String formatReadFilePath(String path, String filePath) {
        String newPath = "";
        if(StringUtil.isNull(path)) {
            newPath  += ResourceUtil.getKmssConfigString("kmss.resource.path") + filePath;
        }else {
            newPath += path + filePath;
        }
        return newPath;
    }

    /**
     * Builds one receiver entry with the SIGNER role. Signing is authorized by sign password or
     * SMS code, and every signer gets assigned sequence 1. A non-empty phone overrides the
     * person's mobile number. A non-empty fdScope makes the signer an enterprise named by fdScope;
     * otherwise the signer is a person.
     */
    private ElecChannelContractSignInfo.ParticipantInfo getParticipantInfo(
            ElecChannelContractSignInfo signInfo, String phone, String fdScope,
            SysOrgPerson element) {
        ElecChannelContractSignInfo.ParticipantInfo person = signInfo.new ParticipantInfo();
        // 参与对象-签署方
        person.setParticipantTarget(ElecParticipantTargetEnum.RECEIVER);
        // 用户名
        person.setUserName(element.getFdName());
        // 手机号
        if (StringUtil.isNotNull(phone)) {
            person.setPhone(phone.trim());
        } else {
            person.setPhone(element.getFdMobileNo());
        }
        if (StringUtil.isNotNull(fdScope)) {
            // 企业
            person.setParticipantType(ElecParticipantTypeEnum.ENTERPRISE);
            person.setEnterpriseName(fdScope);
        } else {
            // 个人
            person.setParticipantType(ElecParticipantTypeEnum.PERSON);
        }
        // 签署方角色
        person.setParticipantRole(ElecParticipantRoleEnum.SIGNER);
        // 签署方认证方式
        person.setSignAuthTypeEnum(Arrays.asList(
                ElecSignAuthTypeEnum.SIGN_PASSWORD,
                ElecSignAuthTypeEnum.SMS_VERIFICATION_CODE));
        // 参与人分类-内部用户
        person.setParticipantClassify(ElecParticipantClassifyEnum.INTERNAL_USERS);
        // 签署方签署模式
        person.setSignMode(ElecSignModeEnum.NON_EMBEDDED);
        // 签署顺序
        person.setAssignedSequence(1);
        return person;
    }

    /**
     * Entry point for channel callbacks. It re-parses the payload, reads its event, and routes
     * participantHandling to startedCallback, participantConfirmed to handledCallback and
     * envelopeCompleted to endCallback; any other event is ignored. Each handler's exceptions are
     * caught and logged with the signId, so failures never reach the caller, and the method always
     * returns null.
     */
    public Object execute(JSONObject json) throws Exception {
        logger.info("进入易企签回调方法...");
        // 得到JSONobject类型
        JSONObject jsonobj = JSON.parseObject(json.toString());// 解析成JSONobject即可
        // 判断回调类型
        String event = jsonobj.getString("event");
        // The signId taken from customTag below is used here only in the error logs; each handler
        // extracts it again on its own.
        logger.info("回调类型:" + event);
        // signInfo CustomTag 值为 模块名-fdId，用于回调操作
        String signId = jsonobj.getJSONObject("rawData").getString(
                "customTag").replace(MODEL_ALIAS_NAME + "-", "");
        // A signer being in progress is handled by startedCallback, which is where the signing URL
        // arrives.
        if (callback_type_handing.equals(event)) {// 签署方操作中
            try {
                logger.info("进入启动:");
                startedCallback(jsonobj);
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("易企签附加选项：开始事件回调出错,signId:"
                        + signId + "Exception:" + e.getMessage());
            }
        } else if (callback_type_handled.equals(event)) {// 参与者确认
            try {
                logger.info("进入参与人确认事件:");
                handledCallback(jsonobj);
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("易企签附加选项：参与人确认事件回调出错,signId:"
                        + signId + "Exception:" + e.getMessage());
            }
        } else if (callback_type_end.equals(event)) {// 完成
            try {
                logger.info("完成事件回调:");
                endCallback(jsonobj);
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("易企签附加选项：完成事件回调出错,signId:"
                        + signId + "Exception:" + e.getMessage());
            }
        }
        return null;
    }

    /**
     * 启动
     * 
     * @param jsonobj
     * @throws Exception
     */
    private void startedCallback(JSONObject jsonobj) throws Exception {
        String url = jsonobj.getJSONObject("rawData").getString(
                "actionUrl");
        logger.info("签署url:" + url);
        String signId = jsonobj.getJSONObject("rawData").getString(
                "customTag").replace(MODEL_ALIAS_NAME + "-", "");
        IKmImissiveSendMainService kmImissiveSendMainService = getKmImissiveSendMainService();
        KmImissiveSendMain mainModel = (KmImissiveSendMain) kmImissiveSendMainService
                .findByPrimaryKey(signId);
        SysOrgElement receiver = getReceiver(jsonobj);
        if (receiver != null) {
            // Moves the signer's row to status "01" and stores the signing URL on it.
            updateOutSign(signId, receiver.getFdId(), status_code_received, url);
            // 给当前签署人发送待办
            sendNotify(mainModel, receiver, url);
        }

    }

    private void sendNotify(KmImissiveSendMain mainModel, SysOrgElement receiver,
            String link) throws Exception {
        NotifyContext context = getSysNotifyMainCoreService().getContext("");
        List<SysOrgElement> targets = new ArrayList<>();
        targets.add(receiver);
        context.setNotifyTarget(targets);
        // 查看详情
        context.setSubject(
                String.format(msgContent, mainModel.getDocSubject()));
        context.setNotifyType("todo;mobile");
        context.setKey("sendMainSign");
        context.setLink(link);
        context.setFlag(1);
        getSysNotifyMainCoreService().send(mainModel, context, null);
    }

    /**
     * The %s is filled with the document subject in sendNotify.
     */
    private static  final String msgContent = "您好，您有一份公文发文（%s）待签署，请及时处理。点击链接查看详情";

    /**
     * Updates the first out-sign row whose main id is the document id and whose docCreator is the
     * given person, so rows must record the signer as their creator to be found. Each update
     * resets docCreateTime to now and sets the status. A null or empty url leaves any stored URL
     * untouched, and when no row matches nothing is written.
     */
    private void updateOutSign(String signId, String personId, String status,
            String url) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock(
                "kmImissiveOutSign.fdMainId=:fdMainId and kmImissiveOutSign.docCreator.fdId =:docCreatorId");
        hqlInfo.setParameter("fdMainId", signId);
        hqlInfo.setParameter("docCreatorId", personId);
        KmImissiveOutSign outSign = (KmImissiveOutSign) getKmImissiveOutSignService()
                .findFirstOne(hqlInfo);
        if (outSign != null) {
            outSign.setDocCreateTime(new Date());
            if (StringUtil.isNotNull(url)) {
                outSign.setFdUrl(url);
            }
            outSign.setFdStatus(status);
            getKmImissiveOutSignService().update(outSign);
        }
    }

    /**
     * Maps the payload's receiverParticipant to a local org element by name and SMS number. It
     * first finds a person by mobile number, then confirms that the element with that person's id
     * has exactly the payload name. It returns null when the name or phone is missing, no person
     * has the phone, or the name differs.
     */
    private SysOrgElement getReceiver(JSONObject jsonobj)
            throws Exception {
        logger.info("发文获取当前签署人");
        JSONObject receiverParticipant = jsonobj.getJSONObject("rawData")
                .getJSONObject("receiverParticipant");
        // 收件人名称
        String userName = receiverParticipant.getString("name");
        String phone = null;
        JSONObject contactMetadata = receiverParticipant
                .getJSONObject("contactMetadata");
        // 从联系方式中取短信号码作为手机号
        JSONArray contacts = contactMetadata.getJSONArray("contacts");
        // The loop does not break, so if several contacts carry "sms", the last one is used. For
        // example, [{"sms":"p1"},{"sms":"p2"}] gives "p2".
        for (int i = 0; i < contacts.size(); i++) {
            JSONObject obj = contacts.getJSONObject(i);
            if (obj.containsKey("sms")) {
                phone = obj.getString("sms");
            }
        }
        // 用名称、手机去找当前签署人员
        if (StringUtil.isNotNull(userName)
                && StringUtil.isNotNull(phone)) {
            if (logger.isDebugEnabled()) {
                logger.debug(userName + "--" + phone);
            }
            HQLInfo hqlInfo = new HQLInfo();
            // Only the first person with this mobile number is checked, so a name mismatch on that
            // person returns null even if another person with the same number has the matching
            // name.
            hqlInfo.setWhereBlock("sysOrgPerson.fdMobileNo = :fdMobileNo ");
            hqlInfo.setParameter("fdMobileNo", phone);
            SysOrgPerson person = (SysOrgPerson) getSysOrgPersonService()
                    .findFirstOne(hqlInfo);
            if (person != null) {
                ISysOrgElementService sysOrgElementService = (ISysOrgElementService) SpringBeanUtil
                        .getBean("sysOrgElementService");
                HQLInfo hql = new HQLInfo();
                hql.setWhereBlock(
                        "sysOrgElement.fdName = :fdName and sysOrgElement.fdId = :fdId");
                hql.setParameter("fdName", userName);
                hql.setParameter("fdId", person.getFdId());
                SysOrgElement element = (SysOrgElement) sysOrgElementService
                        .findFirstOne(hql);
                // Matching on both name and id means a renamed local person is not found until the
                // names agree again.
                if (element != null) {
                    return element;
                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug("未找到人员");
                    }
                }
            }
            // This debug line is also reached when a person was found but the name check failed.
            if (logger.isDebugEnabled()) {
                logger.debug("未找到该手机号人员");
            }
        }
        return null;
    }

    /**
     * 参与者确认
     * 
     * @param jsonobj
     * @throws Exception
     */
    private void handledCallback(JSONObject jsonobj) throws Exception {
        // Recovers the document id from customTag the same way as the other handlers.
        String signId = jsonobj.getJSONObject("rawData").getString(
                "customTag").replace(MODEL_ALIAS_NAME + "-", "");
        IKmImissiveSendMainService kmImissiveSendMainService = getKmImissiveSendMainService();
        KmImissiveSendMain mainModel = (KmImissiveSendMain) kmImissiveSendMainService
                .findByPrimaryKey(signId);
        SysOrgElement receiver = getReceiver(jsonobj);
        if (receiver != null) {
            // Sets the signer's row to status "02"; passing null keeps the signing URL stored
            // earlier.
            updateOutSign(signId, receiver.getFdId(), status_code_callback, null);
            // 给当前签署人删除待办
            removeNotify(mainModel, receiver);
        }
    }

    private void removeNotify(KmImissiveSendMain mainModel, SysOrgElement element) throws Exception {
        SysOrgPerson fdHandler = (SysOrgPerson) this.getSysOrgPersonService().findByPrimaryKey(element.getFdId());

        this.getSysNotifyMainCoreService().getTodoProvider().removePerson(mainModel, "sendMainSign", fdHandler);
    }

    /**
     * 完成
     * 
     * @param jsonobj
     * @throws Exception
     */
    private void endCallback(JSONObject jsonobj) throws Exception {
        // Runs once the whole envelope is complete. It downloads the signed file into a temp file
        // under the resource root and attaches it to the document under key "yqqSigned".
        logger.info("发文签署完成事件");
        logger.debug(jsonobj.toString());
        // 已签署文件下载地址
        String signUrl = jsonobj.getJSONObject("rawData")
                .getJSONObject("signData").getString("url");
        // This URL comes from the signData block and is the source passed to downloadFile.
        logger.info("易企签文件下载地址：" + signUrl);
        // Each "/" in the resource root is doubled and "//yqqsign" is appended; for example,
        // "/data" becomes "//data//yqqsign".
        String pathPrefix = ResourceUtil.getKmssConfigString(
                "kmss.resource.path").replace("/", "//") + "//yqqsign";
        jsonobj.getJSONObject("rawData")
                .getJSONObject("basicEnvelope").getString("wsid");
        // The directory is created on demand because createTempFile needs it to exist.
        File packDir = new File(pathPrefix);
        if (!packDir.exists()) {// 生成该目录
            packDir.mkdirs();
        }
        String fileType = ".pdf";
        String dateFile = DateUtil.convertDateToString(new Date(),
                DateUtil.PATTERN_DATETIME);
        // Hyphens and colons from the formatted time become underscores, so the display name
        // contains neither character.
        dateFile = dateFile.replaceAll("-", "_").replaceAll(":", "_");
        // This is only the attachment's display name; the bytes are stored in a separately named
        // temp file.
        String fileName = "已签署的正文(" + dateFile + ")" + fileType;
        // createTempFile gives a unique name with prefix "yqqsign" and suffix ".pdf", so repeated
        // completions never overwrite each other.
        String pathTo = File.createTempFile("yqqsign", fileType, packDir).getPath();
        String signId = jsonobj.getJSONObject("rawData").getString(
                "customTag").replace(MODEL_ALIAS_NAME + "-", "");
        IKmImissiveSendMainService kmImissiveSendMainService = getKmImissiveSendMainService();
        KmImissiveSendMain mainModel = (KmImissiveSendMain) kmImissiveSendMainService
                .findByPrimaryKey(signId);
        logger.info("下载签署后的文件");
        // downloadFile wraps any failure in a RuntimeException, so a failed download skips the
        // attach step and execute logs the error.
        downloadFile(new File(pathTo), signUrl);
        // 将签署后文件挂到发文中
        logger.info("将签署后文件挂到发文中...");
        // The MIME type is derived from the display name, whose extension is always ".pdf".
        String contentType = FileMimeTypeUtil.getContentType(fileName);
        // Storing under "yqqSigned" makes the next sendYqq for this document send this signed copy
        // instead of the online text.
        addAttFile(mainModel.getFdId(),
                "com.selnotix.kmss.km.imissive.model.KmImissiveSendMain",
                "yqqSigned", pathTo, fileName, contentType, "attachment");
    }

    // 下载文件
    private void downloadFile(File storeFile, String fileUrl) {
        try {
            URL url = new URL(fileUrl);
            try (BufferedInputStream bis = new BufferedInputStream(url.openStream());
                    FileOutputStream fis = new FileOutputStream(storeFile)) {
                byte[] buffer = new byte[1024];
                int count = 0;
                // read returns -1 at end of stream, and only the count bytes actually read are
                // written, so the last partial chunk is copied exactly.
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
     * 添加附件
     * 
     * @param fdModelId
     * @param fdModelName
     * @param fdKey
     * @param filePath
     * @param fileName
     * @param contentType
     * @param fdAttType
     * @throws Exception
     */
    public SysAttMain addAttFile(String fdModelId, String fdModelName,
            String fdKey, String filePath, String fileName, String contentType,
            String fdAttType) throws Exception {
        SysAttMain sysAttMain = new SysAttMain();
        try {
            File file = new File(filePath);
            InputStream in = null;
            if (file.exists()) {
                in = new FileInputStream(file);
            }
            sysAttMain.setInputStream(in);
            sysAttMain.setFdModelId(fdModelId);
            sysAttMain.setFdModelName(fdModelName);
            sysAttMain.setFdKey(fdKey);
            double fdSize = in.available();
            sysAttMain.setFdSize(fdSize);
            sysAttMain.setFdContentType(contentType);
            sysAttMain.setFdAttType(fdAttType);
            sysAttMain.setFdFileName(fileName);
            sysAttMain.setDocCreateTime(new Date());
        } catch (Exception e) {
            throw e;
        }
        // Uses the same bean name as getSysAttMainCoreInnerService, but looks it up on every call
        // rather than through the cached field.
        ISysAttMainCoreInnerService sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
        sysAttMainService.add(sysAttMain);
        return sysAttMain;
    }
}
