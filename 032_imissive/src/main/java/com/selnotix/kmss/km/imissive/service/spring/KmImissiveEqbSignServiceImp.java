/*
 * Handles electronic signing of outgoing documents through the "eqbSign" channel: it starts a
 * signing flow, answers callbacks, and fetches per-user signing links. send parses the request,
 * builds the contract (basic info, one participant, one content file) and uploads it through the
 * channel service. On success it stores a KmImissiveOutSign record with fdMainId set to the
 * signing ID and fdSignatoryId set to the contract number. The callback methods later find that
 * record using the callback's modelId and bizNo. A configured choice ("1" versus anything else)
 * selects between two callback payload shapes and two participant layouts, and also decides
 * whether send fetches a signing link.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.elec.device.client.ElecAdditionalInfo;
import com.selnotix.kmss.elec.device.client.ElecChannelContractSignInfo;
import com.selnotix.kmss.elec.device.client.ElecChannelResponseMessage;
import com.selnotix.kmss.elec.device.client.ElecContractInfo;
import com.selnotix.kmss.elec.device.client.ElecIdentityTypeEnum;
import com.selnotix.kmss.elec.device.client.ElecParticipantClassifyEnum;
import com.selnotix.kmss.elec.device.client.ElecParticipantTypeEnum;
import com.selnotix.kmss.elec.device.client.IElecChannelRequestMessage;
import com.selnotix.kmss.elec.device.service.IElecChannelAnsyService;
import com.selnotix.kmss.elec.device.service.IElecChannelContractService;
import com.selnotix.kmss.elec.device.vo.IElecChannelFileVO;
import com.selnotix.kmss.elec.device.vo.IElecChannelUrlVO;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.km.imissive.model.KmImissiveOutSign;
import com.selnotix.kmss.km.imissive.service.IKmImissiveEqbSignService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveOutSignService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.km.imissive.util.KmImissiveAttKeyEnum;
import com.selnotix.kmss.km.imissive.util.KmImissiveConfigUtil;
import com.selnotix.kmss.km.imissive.vo.KmImissiveEqbSignVO;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.filestore.model.SysAttFile;
import com.selnotix.kmss.sys.filestore.service.ISysAttUploadService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.UUID;


import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as both the module's signing service and the channel's asynchronous callback handler, so
 * the channel reaches it through execute.
 */
public class KmImissiveEqbSignServiceImp implements IKmImissiveEqbSignService, IElecChannelAnsyService {

    private static final Logger logger = LoggerFactory.getLogger(KmImissiveEqbSignServiceImp.class);

    /**
     * Resolved lazily by its getter rather than injected. Every other service field below follows
     * the same pattern.
     */
    private ISysAttMainCoreInnerService sysAttMainService;

    /**
     * Looks up the bean by name on the first call and caches it in the field. Later calls reuse
     * the cached instance without another lookup.
     */
    public ISysAttMainCoreInnerService getSysAttMainService() {
        if (sysAttMainService == null) {
            sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
        }
        return sysAttMainService;
    }

    private ISysAttUploadService sysAttUploadService;

    /**
     * Supplies the stored file and its absolute disk path, which addContentInfo uses to build the
     * path sent to the channel.
     */
    public ISysAttUploadService getSysAttUploadService() {
        if (sysAttUploadService == null) {
            sysAttUploadService = (ISysAttUploadService) SpringBeanUtil.getBean("sysAttUploadService");
        }
        return sysAttUploadService;
    }

    private IKmImissiveEqbSignService kmImissiveEqbSignService;

    public IKmImissiveEqbSignService getKmImissiveEqbSignService() {
        if (kmImissiveEqbSignService == null) {
            kmImissiveEqbSignService = (IKmImissiveEqbSignService) SpringBeanUtil.getBean("kmImissiveEqbSignService");
        }
        return kmImissiveEqbSignService;
    }

    private IKmImissiveOutSignService kmImissiveOutSignService;

    public IKmImissiveOutSignService getKmImissiveOutSignService() {
        if (kmImissiveOutSignService == null) {
            kmImissiveOutSignService = (IKmImissiveOutSignService) SpringBeanUtil.getBean("kmImissiveOutSignService");
        }
        return kmImissiveOutSignService;
    }

    private IKmImissiveSendMainService kmImissiveSendMainService;

    public IKmImissiveSendMainService getKmImissiveSendMainService() {
        if (kmImissiveSendMainService == null) {
            kmImissiveSendMainService = (IKmImissiveSendMainService) SpringBeanUtil.getBean("kmImissiveSendMainService");
        }
        return kmImissiveSendMainService;
    }

    private IElecChannelContractService elecEqbService;

    /**
     * Picks the contract service from plugin extensions instead of a named bean. If no extension
     * declares channel "eqbSign", the field stays null and the search is repeated on the next
     * call.
     */
    public IElecChannelContractService getElecEqbService() {
        if (elecEqbService == null) {
            // Each extension of this point carries a "channel" parameter and a "bean" parameter.
            // Only the bean of the matching channel is kept.
            IExtension[] extensions = Plugin.getExtensions(
                    "com.selnotix.kmss.elec.device.contractService", IElecChannelRequestMessage.class.getName(),
                    "convertor");

            String channel;
            for(IExtension extension : extensions) {
                channel = Plugin.getParamValueString(extension, "channel");
                // The first extension whose channel equals "eqbSign" wins, and the loop stops
                // there, so any later duplicates are ignored.
                if ("eqbSign".equals(channel)) {
                    elecEqbService = (IElecChannelContractService) Plugin.getParamValue(extension, "bean");
                    break;
                }
            }
        }
        return elecEqbService;
    }
    
    /**
     * e签宝签署回调入口
     */
    @Override
    public Object execute(JSONObject json) throws Exception {
        // 先判断是用的哪个版本（本地版或者Saas版）
        String eqbSign = KmImissiveConfigUtil.getEqbSignatureChoice();
        logger.info("e\u7b7e\u5b9d\u7248\u672c:{}", eqbSign);
        // Only the exact string "1" selects the local handler. Null, empty or any other configured
        // value falls through to the SaaS handler.
        if("1".equals(eqbSign)){
            // 本地版
            this.eqbLocal(json);
        } else {
            // Saas版
            this.eqbSaas(json);
        }
        // The channel always receives null, whichever handler ran and whatever it did.
        return null;
    }


    /**
     * Saas版回调处理
     */
    public Object eqbSaas(JSONObject json) throws Exception {
        logger.info("e\u7b7e\u5b9d\u7b7e\u7f72\u56de\u8c03\u901a\u77e5Saas\u7248\u672c:{}", json.toString());
        // The SaaS payload keeps its detail under "respBody", whereas the local payload uses
        // "reqBody". Without that node nothing is processed.
        JSONObject reqBodyJson = json.getJSONObject("respBody");
        if (reqBodyJson == null) {
            logger.info("\u4e0d\u80fd\u6536\u5230\u56de\u8c03\u660e\u7ec6\u6570\u636e,reqBody\u8282\u70b9\u4e3a\u7a7a");
            return null;
        }
        // modelId is matched against fdMainId, which send stored from the signing ID. The same
        // value later serves as the owner ID of the downloaded attachments.
        String signId = json.getString("modelId");
        if(StringUtils.isEmpty(signId)) {
            logger.error("\u7b7e\u7f72\u5b8c\u6210\u672a\u80fd\u83b7\u53d6\u5230\u7b7e\u7f72ID");
            return null;
        }
        String modelName = json.getString("modelName");
        if(StringUtils.isEmpty(modelName)) {
            logger.error("\u7b7e\u7f72\u5b8c\u6210\u672a\u80fd\u83b7\u53d6\u5230\u7b7e\u7f72Name");
            return null;
        }
        // bizNo is the contract number that send wrote into fdSignatoryId. It is used both to
        // match the record and to download the signed files.
        String bizNo = json.getString("bizNo");
        if(StringUtils.isEmpty(bizNo)) {
            logger.error("\u7b7e\u7f72\u5b8c\u6210\u672a\u80fd\u83b7\u53d6\u5230\u7b7e\u7f72ID");
            return null;
        }
        logger.info("\u7b7e\u7f72ID:{}", signId);
        String action = reqBodyJson.getString("action");
        // In SaaS payloads the status is read from "signResult"; the local handler reads "status"
        // instead.
        String status = reqBodyJson.getString("signResult");
        // 判断是否是合同状态修改
        if ("SIGN_FLOW_UPDATE".equals(action) && "2".equals(status)) {
            // The signer is identified from the top-level "transformBody" node, not from respBody.
            JSONObject transformBody = json.getJSONObject("transformBody");
            // 获取用户信息
            String userMobile = (String) transformBody.get("userMobile");
            if (StringUtil.isNull(userMobile)) {
                logger.error("\u672a\u80fd\u627e\u5230\u7528\u6237\u624b\u673a\u53f7");
                return null;
            }
            HQLInfo persionHql = new HQLInfo();
            // Matches the callback's phone number against the person's mobile number, even though
            // the parameter is named fdLoginName. Only available persons qualify.
            persionHql.setWhereBlock("sysOrgPerson.fdMobileNo=:fdLoginName and sysOrgPerson.fdIsAvailable=:fdIsAvailable");
            persionHql.setParameter("fdLoginName", userMobile);
            persionHql.setParameter("fdIsAvailable", Boolean.TRUE);
            ISysOrgPersonService sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil.getBean("sysOrgPersonService");
            // If several persons share the mobile number, only the first one returned is used.
            SysOrgPerson sysOrgPerson = (SysOrgPerson)sysOrgPersonService.findFirstOne(persionHql);
            if (sysOrgPerson == null) {
                logger.error("SysOrgPerson\u4e3a\u7a7a");
                return null;
            }
            HQLInfo hqlInfo = new HQLInfo();
            // 按签署ID、创建人(即回调中的签署人)和合同编号查找签署记录
            hqlInfo.setWhereBlock("kmImissiveOutSign.fdMainId=:fdMainId and kmImissiveOutSign.docCreator.fdId = :docCreatorId and kmImissiveOutSign.fdSignatoryId = :bizNo");
            hqlInfo.setParameter("fdMainId", signId);
            hqlInfo.setParameter("docCreatorId", sysOrgPerson.getFdId());
            hqlInfo.setParameter("bizNo", bizNo);
            // The query filters on three conditions: this signing ID, the record's creator being
            // the matched person, and this contract number.
            List<KmImissiveOutSign> signList = getKmImissiveOutSignService().findList(hqlInfo);
            KmImissiveOutSign kmImissiveOutSign = null;
            if (CollectionUtils.isEmpty(signList)) {
                logger.error("KmImissiveOutSign\u4e3a\u7a7a");
                return null;
            }
            // Picks the first record whose status is not "02". For example, records with statuses
            // ["02", "00", "00"] yield the second one. If every record is already "02", nothing is
            // updated.
            for (KmImissiveOutSign outSign : signList){
                String fdStatus = outSign.getFdStatus();
                if (!"02".equals(fdStatus)) {
                    kmImissiveOutSign = outSign;
                    break;
                }
            }
            if (kmImissiveOutSign != null) {
                // Status "02" marks this person's part as signed; send creates records with "00".
                kmImissiveOutSign.setFdStatus("02");
                getKmImissiveOutSignService().update(kmImissiveOutSign);
                logger.info("\u66f4\u65b0\u7b7e\u7f72\u72b6\u6001\u5b8c\u6210...");
                logger.info("\u5f53\u524d\u56de\u8c03\u52a8\u4f5c\u4e3a:{},\u4e0d\u662f\u7b7e\u7f72\u5b8c\u6210\u56de\u8c03...", action);
            }
            // An update callback ends here; files are only fetched for the finish action below.
            return null;
        }
        // Every action except SIGN_FLOW_FINISH stops here. This includes SIGN_FLOW_UPDATE
        // callbacks whose status is not "2".
        if (!"SIGN_FLOW_FINISH".equals(action)) {
            logger.info("\u5f53\u524d\u56de\u8c03\u52a8\u4f5c\u4e3a:{},\u4e0d\u662f\u7b7e\u7f72\u5b8c\u6210\u56de\u8c03\u4e0d\u5904\u7406...", action);
            return null;
        }
        // checkSign works only from the signing ID. When it returns false, nothing is downloaded.
        boolean checkSign = getKmImissiveOutSignService().checkSign(signId);
        if (!checkSign) {
            logger.error("\u672a\u80fd\u627e\u5230\u5bf9\u5e94\u7684\u7b7e\u7f72\u8bb0\u5f55");
            return null;
        }
        List<IElecChannelFileVO> fileVOss = this.getEqbSignFlowAtt(bizNo);
        if(CollectionUtils.isNotEmpty(fileVOss)){
            for(IElecChannelFileVO fileVO : fileVOss){
                fileVO.getDownLoadUrl();
            }
        }
        logger.info("\u6536\u5230\u7b7e\u7f72\u5b8c\u6210\u56de\u8c03\uff0c\u5f00\u59cb\u4e0b\u8f7d\u6587\u4ef6...");
        // getEqbSignFlowAtt returns null when the channel reports an error, so the isNotEmpty
        // check below treats that case the same as no files.
        List<IElecChannelFileVO> fileVOs = this.getEqbSignFlowAtt(bizNo);
        
        if(CollectionUtils.isNotEmpty(fileVOs)) {
            // 如果附件存在直接写入附件
            for(IElecChannelFileVO fileVO : fileVOs) {
                String downloadUrl =  fileVO.getDownLoadUrl();
                logger.info("\u6587\u4ef6\u4e0b\u8f7d\u5730\u5740:{}", downloadUrl);
                // 下载时使用系统默认的证书和主机名校验
                CloseableHttpClient httpClient = HttpClients.createSystem();

                // Each file gets its own client, and the finally block closes both the stream and
                // the client whether the download succeeds or fails.
                InputStream is = null;
                byte[] bytes;
                try {
                    // The whole response body is read into memory as the attachment content, and
                    // the HTTP status code is not examined.
                    HttpResponse response = httpClient.execute(new HttpGet(downloadUrl));
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();
                    bytes = IOUtils.toByteArray(is);
                } catch (Exception exception) {
                    logger.error("\u8bfb\u53d6\u6d41\u9519\u8bef");
                    // The exception is rethrown, which stops the loop. Files already stored in
                    // earlier iterations stay attached, and later files are skipped.
                    throw exception;
                } finally {
                    IOUtils.closeQuietly(is);
                    IOUtils.closeQuietly(httpClient);
                }
                logger.info("\u5f00\u59cb\u5199\u5165\u6587\u4ef6...");

                // 写入签署后的文件
                String fdKey = KmImissiveAttKeyEnum.SIGN_EQB_PDF_ATT.getAttKey();
                // The suffix keeps its leading dot: "contract.OFD" gives ".OFD", which
                // equalsIgnoreCase matches, selecting the OFD key. The file name must contain a
                // dot, because lastIndexOf returns -1 otherwise and substring throws.
                String suffix = fileVO.getFileName().substring(fileVO.getFileName().lastIndexOf("."));
                if (".ofd".equalsIgnoreCase(suffix)) {
                    fdKey = KmImissiveAttKeyEnum.SIGN_EQB_OFD_ATT.getAttKey();
                }
                // 用日期标记下载的文件
                String dateFile = DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME);
                // Both replaceAll patterns are single literal characters, so each '-' and ':' in
                // the formatted timestamp becomes '_'.
                dateFile = dateFile.replaceAll("-", "_").replaceAll(":", "_");
                String fileName = "\u5df2\u7b7e\u7f72\u7684\u516c\u6587("+dateFile+")"+suffix;
                // Attaches the bytes to the document identified by signId and modelName under the
                // PDF or OFD key chosen above. Each callback adds new attachments rather than
                // replacing older ones.
                getSysAttMainService().addAttachment(signId, modelName, fdKey, bytes, fileName, "attachment");
                logger.info("\u6210\u529f\u5199\u5165\u7b7e\u7f72\u540e\u6587\u4ef6...");
            }
        }
        // Returns null even after files were stored. Its caller, execute, discards the result
        // anyway.
        return null;
    }

    /**
     * 本地版回调处理
     */
    public Object eqbLocal(JSONObject json) throws Exception {
        logger.info("e\u7b7e\u5b9d\u7b7e\u7f72\u56de\u8c03\u901a\u77e5\u672c\u5730\u7248\u672c:{}", json.toString());
        // The local payload carries its detail under "reqBody" instead of "respBody".
        JSONObject reqBodyJson = json.getJSONObject("reqBody");
        if (reqBodyJson == null) {
            logger.info("\u4e0d\u80fd\u6536\u5230\u56de\u8c03\u660e\u7ec6\u6570\u636e,reqBody\u8282\u70b9\u4e3a\u7a7a");
            return null;
        }
        String signId = json.getString("modelId");
        if(StringUtils.isEmpty(signId)) {
            logger.error("\u7b7e\u7f72\u5b8c\u6210\u672a\u80fd\u83b7\u53d6\u5230\u7b7e\u7f72ID");
            return null;
        }
        String modelName = json.getString("modelName");
        if(StringUtils.isEmpty(modelName)) {
            logger.error("\u7b7e\u7f72\u5b8c\u6210\u672a\u80fd\u83b7\u53d6\u5230\u7b7e\u7f72Name");
            return null;
        }
        String bizNo = json.getString("bizNo");
        if(StringUtils.isEmpty(bizNo)) {
            logger.error("\u7b7e\u7f72\u5b8c\u6210\u672a\u80fd\u83b7\u53d6\u5230\u7b7e\u7f72ID");
            return null;
        }
        logger.info("\u7b7e\u7f72ID:{}", signId);
        String action = reqBodyJson.getString("action");
        // Unlike the SaaS handler, the local payload carries the status in "status" rather than
        // "signResult".
        String status = reqBodyJson.getString("status");
        // 判断是否是合同状态修改
        if ("SIGN_FLOW_UPDATE".equals(action) && "2".equals(status)) {
            // The signer comes from reqBody.accountInfo.accountUid, which is matched against the
            // person's login name in the query below. The SaaS handler matches a mobile number
            // instead.
            JSONObject accountInfo = reqBodyJson.getJSONObject("accountInfo");
            // 获取用户信息
            String persion = (String) accountInfo.get("accountUid");
            if (StringUtil.isNull(persion)) {
                logger.error("\u672a\u80fd\u627e\u5230\u7528\u6237\u540d\u79f0");
                return null;
            }
            HQLInfo persionHql = new HQLInfo();
            persionHql.setWhereBlock("sysOrgPerson.fdLoginName=:fdLoginName and sysOrgPerson.fdIsAvailable=:fdIsAvailable");
            persionHql.setParameter("fdLoginName", persion);
            persionHql.setParameter("fdIsAvailable", Boolean.TRUE);
            ISysOrgPersonService sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil.getBean("sysOrgPersonService");
            SysOrgPerson sysOrgPerson = (SysOrgPerson)sysOrgPersonService.findFirstOne(persionHql);
            if (sysOrgPerson == null) {
                logger.error("SysOrgPerson\u4e3a\u7a7a");
                return null;
            }
            HQLInfo hqlInfo = new HQLInfo();
            // 按签署ID、创建人(即回调中的签署人)和合同编号查找签署记录
            hqlInfo.setWhereBlock("kmImissiveOutSign.fdMainId=:fdMainId and kmImissiveOutSign.docCreator.fdId = :docCreatorId and kmImissiveOutSign.fdSignatoryId = :bizNo");
            hqlInfo.setParameter("fdMainId", signId);
            hqlInfo.setParameter("docCreatorId", sysOrgPerson.getFdId());
            hqlInfo.setParameter("bizNo", bizNo);
            // The record lookup here is the same three-condition query as in the SaaS handler, so
            // both payload shapes update the same KmImissiveOutSign rows.
            List<KmImissiveOutSign> signList = getKmImissiveOutSignService().findList(hqlInfo);
            KmImissiveOutSign kmImissiveOutSign = null;
            if (CollectionUtils.isEmpty(signList)) {
                logger.error("KmImissiveOutSign\u4e3a\u7a7a");
                return null;
            }
            for (KmImissiveOutSign outSign : signList){
                String fdStatus = outSign.getFdStatus();
                // As in the SaaS handler, only the first record not yet in status "02" is switched
                // to "02".
                if (!"02".equals(fdStatus)) {
                    kmImissiveOutSign = outSign;
                    break;
                }
            }
            if (kmImissiveOutSign != null) {
                kmImissiveOutSign.setFdStatus("02");
                getKmImissiveOutSignService().update(kmImissiveOutSign);
                logger.info("\u66f4\u65b0\u7b7e\u7f72\u72b6\u6001\u5b8c\u6210...");
                logger.info("\u5f53\u524d\u56de\u8c03\u52a8\u4f5c\u4e3a:{},\u4e0d\u662f\u7b7e\u7f72\u5b8c\u6210\u56de\u8c03...", action);
            }
            return null;
        }
        // Only SIGN_FLOW_FINISH continues to checkSign and the file download.
        if (!"SIGN_FLOW_FINISH".equals(action)) {
            logger.info("\u5f53\u524d\u56de\u8c03\u52a8\u4f5c\u4e3a:{},\u4e0d\u662f\u7b7e\u7f72\u5b8c\u6210\u56de\u8c03\u4e0d\u5904\u7406...", action);
            return null;
        }
        boolean checkSign = getKmImissiveOutSignService().checkSign(signId);
        if (!checkSign) {
            logger.error("\u672a\u80fd\u627e\u5230\u5bf9\u5e94\u7684\u7b7e\u7f72\u8bb0\u5f55");
            return null;
        }
        List<IElecChannelFileVO> fileVOss = this.getEqbSignFlowAtt(bizNo);
        if(CollectionUtils.isNotEmpty(fileVOss)){
            for(IElecChannelFileVO fileVO : fileVOss){
                fileVO.getDownLoadUrl();
            }
        }
        logger.info("\u6536\u5230\u7b7e\u7f72\u5b8c\u6210\u56de\u8c03\uff0c\u5f00\u59cb\u4e0b\u8f7d\u6587\u4ef6...");
        // Downloads use the contract number, the same key that send uploaded under and stored in
        // fdSignatoryId.
        List<IElecChannelFileVO> fileVOs = this.getEqbSignFlowAtt(bizNo);

        if(CollectionUtils.isNotEmpty(fileVOs)) {
            // 如果附件存在直接写入附件
            for(IElecChannelFileVO fileVO : fileVOs) {
                String downloadUrl =  fileVO.getDownLoadUrl();
                logger.info("\u6587\u4ef6\u4e0b\u8f7d\u5730\u5740:{}", downloadUrl);
                // 下载时使用系统默认的证书和主机名校验
                CloseableHttpClient httpClient = HttpClients.createSystem();

                InputStream is = null;
                byte[] bytes;
                try {
                    // The response body is read fully into a byte array, without checking the
                    // status code.
                    HttpResponse response = httpClient.execute(new HttpGet(downloadUrl));
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();
                    bytes = IOUtils.toByteArray(is);
                } catch (Exception e) {
                    logger.error("\u8bfb\u53d6\u6d41\u9519\u8bef");
                    throw e;
                } finally {
                    IOUtils.closeQuietly(is);
                    IOUtils.closeQuietly(httpClient);
                }
                logger.info("\u5f00\u59cb\u5199\u5165\u6587\u4ef6...");

                // 写入签署后的文件
                String fdKey = KmImissiveAttKeyEnum.SIGN_EQB_PDF_ATT.getAttKey();
                // The suffix keeps the dot and is compared case-insensitively, so ".ofd" and
                // ".OFD" both select the OFD attachment key.
                String suffix = fileVO.getFileName().substring(fileVO.getFileName().lastIndexOf("."));
                if (".ofd".equalsIgnoreCase(suffix)) {
                    fdKey = KmImissiveAttKeyEnum.SIGN_EQB_OFD_ATT.getAttKey();
                }
                // 用日期标记下载的文件
                String dateFile = DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME);
                dateFile = dateFile.replaceAll("-", "_").replaceAll(":", "_");
                String fileName = "\u5df2\u7b7e\u7f72\u7684\u516c\u6587("+dateFile+")"+suffix;
                // The stored name combines a fixed prefix, the underscored timestamp and the
                // original suffix. Two files with the same suffix in the same second would share a
                // name.
                getSysAttMainService().addAttachment(signId, modelName, fdKey, bytes, fileName, "attachment");
                logger.info("\u6210\u529f\u5199\u5165\u7b7e\u7f72\u540e\u6587\u4ef6...");
            }
        }
        // Always null. Failures surface only as thrown exceptions or log entries.
        return null;
    }

    /**
     * 发起e签宝签署
     */
    @Override
    public ElecChannelResponseMessage<?> send(String data) throws Exception {
        logger.info("\u63a5\u6536\u5230\u7684\u7b7e\u7f72\u6570\u636e:{}", data);
        // The incoming data must be JSON that maps onto KmImissiveEqbSignVO. Its signId,
        // missiveName, applyId and ourInfo drive every step below.
        KmImissiveEqbSignVO eqbSignVO = JSON.parseObject(data, KmImissiveEqbSignVO.class);
        // 获取使用的渠道
        IElecChannelContractService elecEqbSignatureService = this.getElecEqbService();
        ElecAdditionalInfo additionalInfo = new ElecAdditionalInfo();
        // 附加信息记录发文名称和签署ID
        additionalInfo.setKeyword1(eqbSignVO.getMissiveName());
        additionalInfo.setKeyword2(eqbSignVO.getSignId());
        ElecChannelContractSignInfo elecChannelContractSignInfo = new ElecChannelContractSignInfo();
        // 1. 组装基础信息
        logger.info("step1: \u6784\u9020\u57fa\u7840\u4fe1\u606f...");
        // When no contract number is supplied, a random UUID is used. That same value is stored in
        // fdSignatoryId, so later callbacks must carry it as bizNo.
        String contractNo = eqbSignVO.getContractNo();
        if (StringUtil.isNull(contractNo)) {
            contractNo = UUID.randomUUID().toString();
        }
        ElecChannelContractSignInfo.BasicInfo basicInfo = elecChannelContractSignInfo.new BasicInfo()
                .setContractName(eqbSignVO.getContractName())
                .setContractNo(contractNo);
        elecChannelContractSignInfo.setBasicInfo(basicInfo);
        // 2. 组装参与方信息
        logger.info("step2:\u6784\u9020\u53c2\u4e0e\u65b9\u4fe1\u606f...");
        this.assembleParticipant(eqbSignVO, elecChannelContractSignInfo);
        // 3. 组装文件信息
        logger.info("step3:\u6784\u9020\u6587\u4ef6\u4fe1\u606f...");
        // assembleParticipant adds exactly one participant. assembleAtt adds at most one content
        // file and adds none if no attachment is found.
        this.assembleAtt(eqbSignVO, elecChannelContractSignInfo);
        // 4. 提交上传
        ElecChannelResponseMessage<ElecContractInfo> responseMessage = elecEqbSignatureService.uploadContract(elecChannelContractSignInfo, additionalInfo);
        // The sign record is written only when the upload reports no error. Otherwise the response
        // is still returned to the caller unchanged.
        if (!responseMessage.hasError()) {
            // The configured choice is read again here. Only "1" triggers the signing-link lookup
            // by contract number.
            String eqbSign = KmImissiveConfigUtil.getEqbSignatureChoice();
            logger.info("e\u7b7e\u5b9d\u7248\u672c_send:{}", eqbSign);
            if("1".equals(eqbSign)) {
                // 本地版需要获取签署链接
                logger.info("step4: \u83b7\u53d6\u7b7e\u7f72\u94fe\u63a5...");
                String signUrl = this.getSignUrl(elecEqbSignatureService, contractNo);
                // 反射设置signUrl为实际签署链接地址
                ElecContractInfo contractInfo = responseMessage.getData();
                ElecContractInfo.Signatory signatory = contractInfo.new Signatory();
                Field signUrlField = signatory.getClass().getDeclaredField("signUrl");
                // 设值true后，可以访问私有变量、方法等
                signUrlField.setAccessible(true);
                signUrlField.set(signatory, signUrl);
            }
            logger.info("\u63d2\u5165\u7b7e\u7f72\u8bb0\u5f55...");
            // 发起签署后,建立对应的签署记录
            KmImissiveOutSign outsign = new KmImissiveOutSign();
            // fdMainId holds the signing ID, which callbacks later send back as modelId to find
            // this record.
            outsign.setFdMainId(eqbSignVO.getSignId());
            // New records start in status "00". A SIGN_FLOW_UPDATE callback with status "2" later
            // moves them to "02".
            outsign.setFdStatus("00");
            outsign.setFdType("eqb");
            outsign.setDocCreateTime(new Date());
            // The creator is the current user. Callbacks match the signer against docCreator, so
            // the user who calls send is the one whose record gets updated.
            outsign.setDocCreator(UserUtil.getUser());
            // 使用发文名称作为签署项目名称
            outsign.setFdMainName(eqbSignVO.getMissiveName());
            // 记录合同编码
            outsign.setFdSignatoryId(contractNo);
            // Counts the existing records for the same signing ID to number this one. For example,
            // two earlier records give fdOrder 3.
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock("kmImissiveOutSign.fdMainId = :fdModelId");
            hqlInfo.setParameter("fdModelId", eqbSignVO.getSignId());
            List<KmImissiveOutSign> signs = getKmImissiveOutSignService().findList(hqlInfo);
            // When findList returns null, fdOrder is left unset instead of being numbered.
            if (signs != null) {
                outsign.setFdOrder(signs.size() + 1);
            }
            getKmImissiveOutSignService().add(outsign);
        } else {
            logger.error(responseMessage.getDesc());
            new Exception(responseMessage.getDesc());
        }
        // The same response object is returned whether or not the upload failed, so callers must
        // check hasError themselves.
        return responseMessage;
    }

    /**
     * 组装签署的文件给e签宝
     */
    private void assembleAtt(KmImissiveEqbSignVO eqbSignVO,
                             ElecChannelContractSignInfo elecChannelContractSignInfo) throws Exception {
        // Only the exact sign type "ofd" (any case) switches to the OFD key. Any other value,
        // including null, uses the PDF key.
        String fdKey = KmImissiveAttKeyEnum.SIGN_EQB_PDF_ATT.getAttKey();
        if ("ofd".equalsIgnoreCase(eqbSignVO.getSignType())) {
            fdKey = KmImissiveAttKeyEnum.SIGN_EQB_OFD_ATT.getAttKey();
        }
        // 使用最新文件
        String eqbAttId = getKmImissiveSendMainService().findLaTestAtt(eqbSignVO.getApplyId(), fdKey);
        logger.info("------------>>>>>>eqbSignVO.getSignType():" +eqbSignVO.getSignType());
        logger.info("------------>>>>>>eqbAttId:" +eqbAttId);
        logger.info("------------>>>>>>fdKey:" +fdKey);
        // The source file is tried in order: the latest attachment under the chosen key for
        // applyId, then the attachment named by convertId, then the first attachment found by
        // model key.
        if (StringUtil.isNotNull(eqbAttId)) {
            SysAttMain sysAttMain = (SysAttMain) getSysAttMainService().findByPrimaryKey(eqbAttId);
            logger.info("------------>>>>>>eqbAttId_attId:" +sysAttMain.getFdId());
            addContentInfo(sysAttMain, elecChannelContractSignInfo, eqbSignVO);
        } else {
            // When convertId is set, addContentInfo also sends the file as stored and skips all
            // conversion path logic.
            String convertId = eqbSignVO.getConvertId();
            if (StringUtil.isNotNull(convertId)) {
                SysAttMain sysAttMain = (SysAttMain) getSysAttMainService().findByPrimaryKey(convertId);
                addContentInfo(sysAttMain, elecChannelContractSignInfo, eqbSignVO);
            } else {
                String modelName = eqbSignVO.getMissiveName();
                // The last fallback calls findByModelKey with missiveName as the model name and
                // with ourInfo's bindOrgId, so ourInfo must not be null on this path.
                List<SysAttMain> attList = getSysAttMainService().findByModelKey(modelName, eqbSignVO.getApplyId(), eqbSignVO.getOurInfo().getBindOrgId());
                // If this lookup finds nothing, the contract is uploaded without any content file.
                if (CollectionUtils.isNotEmpty(attList)) {
                    SysAttMain sysAttMain = attList.get(0);
                    logger.info("------------>>>>>>eqbAttId_1_attId:" +sysAttMain.getFdId());
                    addContentInfo(sysAttMain, elecChannelContractSignInfo, eqbSignVO);
                }
            }
        }
    }


    /**
     * 添加内容信息
     */
    private void addContentInfo(SysAttMain sysAttMain,
                                ElecChannelContractSignInfo elecChannelContractSignInfo, KmImissiveEqbSignVO eqbSignVO) throws Exception {
        // Resolves the stored file behind the attachment. Its location is passed on below so the
        // channel can read the file from where it is stored.
        SysAttFile sysAttFile = getSysAttUploadService().getFileById(sysAttMain.getFdFileId());
        // attPath starts as the file's own path and is changed below only when a converted copy is
        // chosen.
        String attAbsolutePath = getSysAttUploadService().getAbsouluteFilePath(sysAttFile);
        String attPath = attAbsolutePath;
        String fileName = sysAttMain.getFdFileName();
        String convertId = eqbSignVO.getConvertId();
        // Conversion paths are used only when no convertId was given. With a convertId, the stored
        // file's path and name are sent unchanged.
        if (StringUtil.isNull(convertId)) {
            // Holds the name before the last dot, for example "notice" from "notice.docx", and is
            // used to build the converted file name. The name must contain a dot.
            String fileExt = fileName.substring(0, fileName.lastIndexOf("."));
            String signType = eqbSignVO.getSignType();
            if ("pdf".equalsIgnoreCase(signType)) {
                // A file already stored as application/pdf is sent as is. Any other type is
                // redirected to a converted copy.
                if (!"application/pdf".equals(sysAttMain.getFdContentType())) {
                    // 按配置的转换方式取转换后的pdf文件
                    String pdfType = KmImissiveConfigUtil.getPdfTypeConfig();
                    // Each configured value points to a folder under the file path plus
                    // "_convert". For example, "2" with path P gives P + "_convert" + separator +
                    // "toPDF-WPS_pdf", and "notice.docx" becomes "notice.pdf".
                    switch(pdfType){
                        case "1":
                            // toHTML-Aspose_pdf
                            attPath = attAbsolutePath + "_convert" + File.separator +"toHTML-Aspose_pdf";
                            fileName = fileExt + ".pdf";
                            break;
                        case "2":
                            // toPDF-WPS_pdf
                            attPath = attAbsolutePath + "_convert" + File.separator +"toPDF-WPS_pdf";
                            fileName = fileExt + ".pdf";
                            break;
                        case "3":
                            // toPDF-WPSCenter_pdf
                            attPath = attAbsolutePath + "_convert" + File.separator +"toPDF-WPSCenter_pdf";
                            fileName = fileExt + ".pdf";
                            break;
                        case "4":
                            // toPDF-Dianju_pdf
                            attPath = attAbsolutePath + "_convert" + File.separator +"toPDF-Dianju_pdf";
                            fileName = fileExt + ".pdf";
                            break;
                        case "5":
                            attPath = attAbsolutePath + "_convert" + File.separator +"toPDF-Foxit_pdf";
                            fileName = fileExt + ".pdf";
                            break;
                        // An unrecognised value is only logged. The original path and name are
                        // kept, so the unconverted file is sent.
                        default:
                            logger.error("\u672a\u80fd\u627e\u5230\u5bf9\u5e94\u7684pdf\u7c7b\u578b");
                            break;
                    }
                }
            } else if ("ofd".equalsIgnoreCase(signType)) {
                // For OFD, only files whose content type is application/octet-stream are sent as
                // is. Every other type is looked up among the converted copies.
                if (!"application/octet-stream".equals(sysAttMain.getFdContentType())) {
                    // ofd 转换
                    String ofdType = KmImissiveConfigUtil.getOfdTypeConfig();
                    // The configured values map to converted OFD folders in the same way as the
                    // PDF branch, with ".ofd" replacing the extension.
                    switch(ofdType){
                        case "1":
                            // toOFD-WPS_ofd
                            attPath = attAbsolutePath + "_convert" + File.separator +"toOFD-WPS_ofd";
                            fileName = fileExt + ".ofd";
                            break;
                        case "2":
                            // toOFD-Suwell_ofd
                            attPath = attAbsolutePath + "_convert" + File.separator +"toOFD-Suwell_ofd";
                            fileName = fileExt + ".ofd";
                            break;
                        case "3":
                            // toOFD-WPSCenter_ofd
                            attPath = attAbsolutePath + "_convert" + File.separator +"toOFD-WPSCenter_ofd";
                            fileName = fileExt + ".ofd";
                            break;
                        case "4":
                            // toOFD-Dianju_ofd
                            attPath = attAbsolutePath + "_convert" + File.separator +"toOFD-Dianju_ofd";
                            fileName = fileExt + ".ofd";
                            break;
                        case "5":
                            // toOFD-Foxit_ofd
                            attPath = attAbsolutePath + "_convert" + File.separator +"toOFD-Foxit_ofd";
                            fileName = fileExt + ".ofd";
                            break;
                        default:
                            logger.error("\u672a\u80fd\u627e\u5230\u5bf9\u5e94\u7684ofd\u7c7b\u578b");
                            break;
                    }
                }
            }
        }
        logger.info("------------>>>>>>attPath:" +attPath);
        // The content entry combines the chosen path and name with the file's storage location,
        // and it is added to the contract being assembled.
        ElecChannelContractSignInfo.ContentInfo contentInfo = elecChannelContractSignInfo.new ContentInfo()
                .setFilePath(attPath)
                .setFileName(fileName)
                .setAttLocation(sysAttFile.getFdAttLocation());
        elecChannelContractSignInfo.addContentInfo(contentInfo);
    }

    /**
     * 组装参与方数据给e签宝
     */
    private void assembleParticipant(KmImissiveEqbSignVO eqbSignVO,
                                     ElecChannelContractSignInfo elecChannelContractSignInfo) throws Exception{
        // The same configured choice as in execute and send decides which participant layout is
        // built.
        String eqbSign = KmImissiveConfigUtil.getEqbSignatureChoice();
        // For choice "1", the participant is identified by a user ID taken from bindSignerName,
        // together with the enterprise ID and phone number.
        if("1".equals(eqbSign)) {
            // 内部用户(企业用户)
            ElecChannelContractSignInfo.ParticipantInfo ourInfo = elecChannelContractSignInfo.new ParticipantInfo()
                    .setParticipantClassify(ElecParticipantClassifyEnum.INTERNAL_USERS)
                    // 联系电话
                    .setPhone(eqbSignVO.getOurInfo().getEnterPrisePhone())
                    // 用户标识
                    .setUserId(eqbSignVO.getOurInfo().getBindSignerName())
                    // 企业标识
                    .setEnterpriseId(eqbSignVO.getOurInfo().getEnterpriseId())
                    // 参与方类型为企业
                    .setParticipantType(ElecParticipantTypeEnum.ENTERPRISE);
            elecChannelContractSignInfo.addParticipantInfo(ourInfo);
        } else {
            // 内部用户(企业用户)
            ElecChannelContractSignInfo.ParticipantInfo ourInfo = elecChannelContractSignInfo.new ParticipantInfo()
                    .setParticipantClassify(ElecParticipantClassifyEnum.INTERNAL_USERS)
                    // 联系电话
                    .setPhone(eqbSignVO.getOurInfo().getEnterPrisePhone())
                    // 企业标识
                    .setEnterpriseId(eqbSignVO.getOurInfo().getEnterpriseId())
                    // 参与方类型为企业
                    .setParticipantType(ElecParticipantTypeEnum.ENTERPRISE)
                    .setIdentNo(eqbSignVO.getOurInfo().getEnterPriseManNo())
                    .setIdentType(ElecIdentityTypeEnum.IDENTITY_CARD)
                    .setEnterpriseIdentNO(KmImissiveConfigUtil.getEqbEnterpriseId())
                    .setEnterpriseName(KmImissiveConfigUtil.getEqbEnterpriseName());
            // In the other mode, the participant carries an identity-card number from
            // enterPriseManNo plus the enterprise ID and name read from configuration, and no user
            // ID.
            elecChannelContractSignInfo.addParticipantInfo(ourInfo);
        }
    }

    /**
     * 获取签署文件
     *
     * @param bizNO 合同编号
     */
    private List<IElecChannelFileVO> getEqbSignFlowAtt(String bizNO) throws Exception {
        // Fetches the finished contract's files by contract number. The second argument is passed
        // as null.
        ElecChannelResponseMessage<List<IElecChannelFileVO>> responseMessage = this.getElecEqbService().downloadContractFile(bizNO, null);
        if (!responseMessage.hasError()) {
            return responseMessage.getData();
        }
        // Returns null on an error response, which callers handle by skipping the download loop.
        return null;
    }
    
    /**
     * Public entry that resolves the channel service and then looks up the current user's link for
     * the given contract number.
     */
    @Override
    public String getEqbSignUrl(String bizNo) throws Exception {
        IElecChannelContractService elecEqbSignatureService = this.getElecEqbService();
        return getSignUrl(elecEqbSignatureService, bizNo);
    }

    /**
     * 查询当前用户的签署链接
     */
    private String getSignUrl(IElecChannelContractService elecEqbSignatureService, String bizNo) throws Exception {
        String sign = null;
        //获取所有的签署链接
        ElecChannelResponseMessage<List<IElecChannelUrlVO>> responseMessage = elecEqbSignatureService.querySignUrls(bizNo, null);
        // The data is read without checking hasError, so an error response simply yields no link
        // if its data is empty.
        List<IElecChannelUrlVO> elecChannelUrlVOs = responseMessage.getData();
        if(logger.isDebugEnabled()){
            logger.debug("Action-getEqbSignPage\u67e5\u8be2\u7b7e\u7f72\u94fe\u63a5\u5217\u8868\u7ed3\u679c:{}", elecChannelUrlVOs);
        }
        if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(elecChannelUrlVOs)) {
            // Internal users are matched by login name and external users by record ID, both
            // compared against the entry's signUserKey.
            if (!UserUtil.getUser().getFdIsExternal()) {
                //如果是内部用户,按登录名匹配
                for(IElecChannelUrlVO vo : elecChannelUrlVOs){
                    if(UserUtil.getUser().getFdLoginName().equals(vo.getSignUserKey())){
                        sign = vo.getSignUrl();
                        break;
                    }
                }
            }else{
                //外部用户按ID匹配
                for(IElecChannelUrlVO vo : elecChannelUrlVOs){
                    // The first entry whose key equals the user's ID wins, and later entries are
                    // ignored.
                    if(UserUtil.getUser().getFdId().equals(vo.getSignUserKey())){
                        sign = vo.getSignUrl();
                        break;
                    }
                }
            }
        }
        // Returns null when the list is empty or when no entry matches the current user.
        return sign;
    }
}
