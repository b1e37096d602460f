/*
 * Decides on and performs PDF or OFD conversion of a document's main-text attachment for three
 * document models (send, receive and sign), and records the result. getConvertTypeInfo is the
 * entry point. It checks that Linux WPS preview or the WPS center is enabled, and that a source
 * attachment exists while no converted one does yet. It then either records a conversion that
 * already exists or hands off to getContentStatus. getContentStatus converts through the WPS
 * center, or through the file convert queue and the WPS cloud handler chain. Each path that
 * reports status "200" ends in updateConvertShowFlag, which files the output under key
 * convert_<converterKey> for getConvertShowPath to read back.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveConvertService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSignMainService;
import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.km.imissive.util.KmImissiveConfigUtil;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.SysAttWpsCloudUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.attachment.util.SysAttViewerUtil;
import com.selnotix.kmss.sys.filestore.location.interfaces.ISysFileLocationProxyService;
import com.selnotix.kmss.sys.filestore.location.util.SysFileLocationUtil;
import com.selnotix.kmss.sys.filestore.model.SysAttFile;
import com.selnotix.kmss.sys.filestore.model.SysFileConvertQueue;
import com.selnotix.kmss.sys.filestore.scheduler.third.wps.WpsUtil;
import com.selnotix.kmss.sys.filestore.scheduler.third.wps.center.api.WPSCenterApi;
import com.selnotix.kmss.sys.filestore.scheduler.third.wps.cloud.domain.WPSCloudConvertHandlerResult;
import com.selnotix.kmss.sys.filestore.scheduler.third.wps.cloud.service.WPSCloudConvertHandler;
import com.selnotix.kmss.sys.filestore.scheduler.third.wps.cloud.service.imp.WPSCloudConvertHandlerFactory;
import com.selnotix.kmss.sys.filestore.scheduler.third.wps.cloud.util.WPSCloudFileUtil;
import com.selnotix.kmss.sys.filestore.service.ISysFileConvertQueueService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no conversion state of its own. Collaborators are looked up by bean name from the Spring
 * context on first use and cached in fields, so none of them is resolved at construction time.
 */
public class KmImissiveConvertServiceImp extends BaseServiceImp implements IKmImissiveConvertService {
    /**
     * Used for the debug trace of queue status and file existence, the attachment id picked in
     * getConvertShowPath, and exceptions caught during conversion.
     */
    private static final Log logger = LogFactory.getLog(KmImissiveConvertServiceImp.class);
    private IKmImissiveSendMainService kmImissiveSendMainService = null;

    /**
     * Resolved on the first call and reused afterwards. It is used only to load and save send
     * documents in updateConvertShowFlag.
     */
    public IKmImissiveSendMainService getKmImissiveSendMainService() {
        if (kmImissiveSendMainService == null) {
            kmImissiveSendMainService = (IKmImissiveSendMainService) SpringBeanUtil.getBean("kmImissiveSendMainService");
        }
        return kmImissiveSendMainService;
    }

    private IKmImissiveReceiveMainService kmImissiveReceiveMainService = null;

    /**
     * Besides loading and saving receive documents, this service's addPdfByConfig and
     * addOfdByConfig create the converted attachment for all three document models.
     */
    public IKmImissiveReceiveMainService getKmImissiveReceiveMainService() {
        if (kmImissiveReceiveMainService == null) {
            kmImissiveReceiveMainService = (IKmImissiveReceiveMainService) SpringBeanUtil.getBean("kmImissiveReceiveMainService");
        }
        return kmImissiveReceiveMainService;
    }

    private IKmImissiveSignMainService kmKmImissiveSignMainService = null;

    /**
     * The field name differs from the bean name it is resolved from, "kmImissiveSignMainService".
     */
    public IKmImissiveSignMainService getKmImissiveSignMainService() {
        if (kmKmImissiveSignMainService == null) {
            kmKmImissiveSignMainService = (IKmImissiveSignMainService) SpringBeanUtil.getBean("kmImissiveSignMainService");
        }
        return kmKmImissiveSignMainService;
    }

    private ISysAttMainCoreInnerService sysAttMainService = null;
    private IKmImissiveMainService kmImissiveMainService;

    /**
     * The same bean is also fetched directly, without this cache, inside getContentStatus when the
     * stored file record is read.
     */
    private ISysAttMainCoreInnerService getSysAttMainService() {
        if (sysAttMainService == null) {
            sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
                    .getBean("sysAttMainService");
        }
        return sysAttMainService;
    }

    public IKmImissiveMainService getKmImissiveMainService() {
        if (kmImissiveMainService == null) {
            kmImissiveMainService = (IKmImissiveMainService) SpringBeanUtil.getBean("kmImissiveMainService");
        }
        return kmImissiveMainService;
    }

    /**
     * Static, so once any instance resolves the factory, all instances share it.
     */
    private static WPSCloudConvertHandlerFactory wpsCloudConvertHandlerFactory = null;

    public WPSCloudConvertHandlerFactory getWpsCloudConvertHandlerFactory() {
        if (wpsCloudConvertHandlerFactory == null) {
            wpsCloudConvertHandlerFactory = (WPSCloudConvertHandlerFactory) SpringBeanUtil.getBean("wpsCloudConvertHandlerFactory");
        }
        return wpsCloudConvertHandlerFactory;
    }

    /**
     * Static like the factory above. It is resolved from the bean named "wpsCenterApiImpl", not
     * from a name matching the field.
     */
    private static WPSCenterApi wpsCenterApi = null;

    public WPSCenterApi getWPSCenterApi() {
        if (wpsCenterApi == null) {
            wpsCenterApi = (WPSCenterApi) SpringBeanUtil.getBean("wpsCenterApiImpl");
        }
        return wpsCenterApi;
    }

    /**
     * convertType here is "pdf" or "ofd". It picks the target key ("convert_toPDF" or
     * "convert_toOFD") and the configured converter service name passed on as getContentStatus's
     * convertType. Each failure before a conversion is attempted returns convertStatus "500" with
     * a reason. For any other convertType the OFD key is checked, and a file that passes the name
     * check yields an empty JSON object.
     */
    @Override
    public JSONObject getConvertTypeInfo(String fdMainId, String convertType, String modelName, String fdKey) throws Exception {
        JSONObject jsonObject = new JSONObject();
        // The flag is set only when the config value is exactly "true". A missing or empty value,
        // or any other text, leaves it false.
        Boolean wpsCenterEnabled = false;
        if (StringUtil.isNotNull(WpsUtil.configInfo("thirdWpsCenterEnabled"))) {
            if ("true".equals(WpsUtil.configInfo("thirdWpsCenterEnabled"))) {
                wpsCenterEnabled = true;
            }
        }
        // Either switch is enough. getContentStatus itself prefers the center when
        // ImissiveUtil.isCenterEnable() holds, and otherwise requires Linux preview.
        if (SysAttWpsCloudUtil.checkWpsPreviewIsLinux() || wpsCenterEnabled) {
            // fdKey names the source main-text attachment. The second lookup finds earlier output
            // that updateConvertShowFlag stored under "convert_toPDF" or "convert_toOFD".
            List<SysAttMain> attList = getSysAttMainService().findByModelKey(modelName, fdMainId, fdKey);
            List<SysAttMain> list = null;
            if ("pdf".equals(convertType)) {
                list = getSysAttMainService().findByModelKey(modelName, fdMainId, "convert_toPDF");
            } else {
                list = getSysAttMainService().findByModelKey(modelName, fdMainId, "convert_toOFD");
            }
            // Conversion proceeds only when a source exists and no output exists yet. An empty
            // source list or an earlier conversion both fall to the "file missing or already
            // converted" reply. Only the first source attachment is used.
            if (attList.size() > 0 && list.size() == 0) {
                SysAttMain sysAttMain = attList.get(0);
                String fdFileName = sysAttMain.getFdFileName();
                // Which file names qualify is decided by ImissiveUtil; anything else gets the "not
                // supported" reply.
                if (ImissiveUtil.isCorrectConvertFile(fdFileName)) {
                    String fileConvertType = null;
                    if ("pdf".equals(convertType)) {
                        fileConvertType = KmImissiveConfigUtil.getAttPdfServiceName();
                    } else if ("ofd".equals(convertType)) {
                        fileConvertType = KmImissiveConfigUtil.getAttOfdServiceName();
                    }
                    if ("pdf".equals(convertType)) {
                        // When the PDF output is already present for this attachment, no new
                        // conversion runs. The document is only flagged, and the output is filed
                        // as if just converted.
                        boolean exPdf = KmImissiveConfigUtil.checkExistPdfAtom(sysAttMain);
                        if (exPdf) {
                            jsonObject.put("resultMsg", "正文转换成功");
                            jsonObject.put("convertStatus", "200");
                            updateConvertShowFlag(modelName, fdMainId, "toPDF", sysAttMain);
                            return jsonObject;
                        } else {
                            // The converter key passed down is "toPDF". It selects the queue
                            // entry, the output file name and the attachment key built later. Only
                            // the status and message of the sub-result are copied into the reply.
                            JSONObject contentStatus = getContentStatus(sysAttMain, fileConvertType, "toPDF", modelName, fdMainId);
                            jsonObject.put("resultMsg", contentStatus.get("resultMsg"));
                            jsonObject.put("convertStatus", contentStatus.get("convertStatus"));
                            return jsonObject;
                        }
                    } else if ("ofd".equals(convertType)) {
                        // Same short cut as the PDF branch, using the OFD presence check and the
                        // key "toOFD".
                        boolean exOfd = KmImissiveConfigUtil.checkExistOdfAtom(sysAttMain);
                        if (exOfd) {
                            jsonObject.put("resultMsg", "正文转换成功");
                            jsonObject.put("convertStatus", "200");
                            updateConvertShowFlag(modelName, fdMainId, "toOFD", sysAttMain);
                            return jsonObject;
                        } else {
                            JSONObject contentStatus = getContentStatus(sysAttMain, fileConvertType, "toOFD", modelName, fdMainId);
                            jsonObject.put("resultMsg", contentStatus.get("resultMsg"));
                            jsonObject.put("convertStatus", contentStatus.get("convertStatus"));
                            return jsonObject;
                        }
                    }
                } else {
                    // Reached when the source attachment exists but its file name fails the
                    // convertibility check.
                    jsonObject.put("convertStatus", "500");
                    jsonObject.put("resultMsg", "该文件不支持转换");
                }
            } else {
                jsonObject.put("convertStatus", "500");
                jsonObject.put("resultMsg", "文件不存在或已转换");
            }
        } else {
            // Reached when neither Linux preview nor the WPS center switch is on, so nothing is
            // queried.
            jsonObject.put("convertStatus", "500");
            jsonObject.put("resultMsg", "在线预览Linux配置存在问题无法进行转换");
        }
        return jsonObject;

    }

    /**
     * Converts one attachment and reports the outcome. When the WPS center is enabled the
     * conversion is a synchronous center call. Otherwise the file's queue entry must exist and
     * only Linux preview is supported. Any exception is logged and a "500" convertStatus with
     * a resultMsg is returned.
     */
    @Override
    public JSONObject getContentStatus(SysAttMain sysAttMain, String convertType, String converterKey, String modelName, String fdMainId) throws Exception {
        JSONObject jsonObject = new JSONObject();
        try {
            // Center mode sends a JSON string holding converterKey, convertType and a configured
            // output file name. For a converterKey other than "toPDF" or "toOFD" that name stays
            // the empty string. The call is synchronous, so its boolean result settles the reply
            // right away.
            if (ImissiveUtil.isCenterEnable()) {
                Map<String, Object> parameter = new HashMap<String, Object>();
                parameter.put("converterKey", converterKey);
                parameter.put("convertType", convertType);
                String convertFileName = "";
                if ("toPDF".equals(converterKey)) {
                    convertFileName = KmImissiveConfigUtil.getPdfFileServiceName();
                }
                if ("toOFD".equals(converterKey)) {
                    convertFileName = KmImissiveConfigUtil.getOfdFileServiceName();
                }
                parameter.put("convertFileName", convertFileName);
                String json = com.alibaba.fastjson.JSONObject.toJSONString(parameter);
                Boolean result = getWPSCenterApi().syncConvertFile(sysAttMain, json);
                if (result) {
                    jsonObject.put("convertStatus", "200");
                    jsonObject.put("resultMsg", "文件转换成功");
                    updateConvertShowFlag(modelName, fdMainId, converterKey, sysAttMain);
                    return jsonObject;
                } else {
                    // A false center result gives status "404", not "500", with a message saying
                    // the output address is missing.
                    jsonObject.put("convertStatus", "404");
                    jsonObject.put("resultMsg", "文件转换成功但地址不存在");
                    return jsonObject;
                }
            } else {
                // Without the center, conversion goes through the convert queue, which is
                // consulted only when preview runs on Linux. The else branch returns the same
                // "content not found" reply as a missing queue entry.
                if (SysAttWpsCloudUtil.checkWpsPreviewIsLinux()) {
                    ISysFileConvertQueueService sysFileConvertQueueService = null;
                    sysFileConvertQueueService = (ISysFileConvertQueueService) SpringBeanUtil.getBean("sysFileConvertQueueService");
                    HQLInfo hql = new HQLInfo();
                    // The queue entry is first matched by the stored file id plus converter key.
                    // The converter type is added to the filter only when it is non-empty.
                    String strWhere = "sysFileConvertQueue.fdFileId=:fdFileId and sysFileConvertQueue.fdConverterKey=:fdConverterKey";
                    if (StringUtil.isNotNull(convertType)) {
                        strWhere += " and sysFileConvertQueue.fdConverterType=:convertType ";
                        hql.setParameter("convertType", convertType);
                    }
                    hql.setWhereBlock(strWhere);
                    hql.setParameter("fdFileId", sysAttMain.getFdFileId());
                    hql.setParameter("fdConverterKey", converterKey);
                    // When nothing matches by file id, the entry is looked up a second time by the
                    // attachment's own id, again narrowed by converter type when one is given.
                    SysFileConvertQueue sysFileConvertQueue = (SysFileConvertQueue) sysFileConvertQueueService.findFirstOne(hql);
                    if (sysFileConvertQueue == null) {
                        hql = new HQLInfo();
                        String where = "sysFileConvertQueue.fdAttMainId=:fdAttMainId and sysFileConvertQueue.fdConverterKey=:fdConverterKey";
                        if (StringUtil.isNotNull(convertType)) {
                            where += " and sysFileConvertQueue.fdConverterType=:convertType ";
                            hql.setParameter("convertType", convertType);
                        }
                        hql.setWhereBlock(where);
                        hql.setParameter("fdAttMainId", sysAttMain.getFdId());
                        hql.setParameter("fdConverterKey", converterKey);
                        sysFileConvertQueue = (SysFileConvertQueue) sysFileConvertQueueService.findFirstOne(hql);
                    }
                    // The output path is built as <stored file path>_convert/<name from
                    // ImissiveUtil.convertFileName>. If no stored file record is found, exist
                    // stays false and the location service stays null, so no existence check or
                    // polling happens.
                    if (sysFileConvertQueue != null) {
                        int convertStatus = sysFileConvertQueue.getFdConvertStatus();
                        String viewerKey = SysAttViewerUtil.getFileViewerKey(sysAttMain);
                        String convertFileName = ImissiveUtil.convertFileName(convertType, viewerKey, converterKey);
                        SysAttFile sysAsttFile = ((ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService")).getFile(sysAttMain.getFdId());
                        boolean exist = false;
                        String fdPath = "";
                        ISysFileLocationProxyService sysFileLocationProxyService = null;
                        if (sysAsttFile != null) {
                            sysFileLocationProxyService = SysFileLocationUtil.getProxyService(sysAsttFile.getFdAttLocation());
                            fdPath = sysAsttFile.getFdFilePath() + "_convert" + File.separator + convertFileName;
                            exist = sysFileLocationProxyService.doesFileExist(fdPath);
                        }
                        if (logger.isDebugEnabled()) {
                            logger.debug(("convertStatus===============" + convertStatus));
                            logger.debug(("exist===============" + exist));
                            logger.debug(("convertFileName===============" + convertFileName));
                        }
                        // wait a while for the converted file to appear
                        if (convertStatus == 4 && sysFileLocationProxyService != null) {
                            // The poll runs only when the queue status is 4 and the location
                            // service was resolved. It checks up to 50 times at 500 ms intervals,
                            // about 25 seconds in all, and stops at the first check that finds the
                            // file. This blocks the calling thread for that time.
                            int count = 0;
                            while (!exist && count < 50) {
                                Thread.sleep(500);
                                count++;
                                if (sysFileLocationProxyService.doesFileExist(fdPath)) {
                                    exist = true;
                                    break;
                                }
                            }
                        }
                        // Success needs both queue status 4 and the output file found. Any other
                        // status, or status 4 with the file still absent after polling, falls to a
                        // fresh conversion run below.
                        if (convertStatus == 4 && exist) {
                            if (exist) {
                                jsonObject.put("convertStatus", "200");
                                jsonObject.put("resultMsg", "文件转换成功");
                                updateConvertShowFlag(modelName, fdMainId, converterKey, sysAttMain);
                                return jsonObject;
                            } else {
                                jsonObject.put("convertStatus", "404");
                                jsonObject.put("resultMsg", "文件转换成功但地址不存在");
                                return jsonObject;
                            }
                        } else {
                            // The queue entry is updated with a download URL before the handler
                            // chain runs, because the chain receives that same entry. A false
                            // result, or Linux preview turning off between the checks, gives
                            // "conversion failed".
                            Boolean result = false;
                            if (SysAttWpsCloudUtil.checkWpsPreviewIsLinux()) {
                                WPSCloudConvertHandler wpsCloudConvertHandler = this.getWpsCloudConvertHandlerFactory().getHandlerChain();
                                String filePath = WPSCloudFileUtil.getDownloadUrl(sysFileConvertQueue);
                                sysFileConvertQueue.setFdFileDownUrl(filePath);
                                result = wpsCloudConvertHandler.execute(sysFileConvertQueue, new WPSCloudConvertHandlerResult(true, true, "", ""));
                            }
                            if (result) {
                                jsonObject.put("convertStatus", "200");
                                jsonObject.put("resultMsg", "文件转换成功");
                                updateConvertShowFlag(modelName, fdMainId, converterKey, sysAttMain);
                                return jsonObject;
                            } else {
                                jsonObject.put("convertStatus", "500");
                                jsonObject.put("resultMsg", "文件转换失败");
                                return jsonObject;
                            }
                        }
                    } else {
                        jsonObject.put("convertStatus", "500");
                        jsonObject.put("resultMsg", "未找到转换内容，请检查配置");
                        return jsonObject;
                    }
                } else {
                    jsonObject.put("convertStatus", "500");
                    jsonObject.put("resultMsg", "未找到转换内容，请检查配置");
                    return jsonObject;
                }
            }
        } catch (Exception e) {
            logger.error("", e);
            e.printStackTrace();
            jsonObject.put("convertStatus", "500");
            jsonObject.put("resultMsg", "文件转换失败");
        }
        return jsonObject;
    }

    /**
     * modelType must be one of the three imissive model class names. Any other value matches no
     * case and changes nothing. converterKey is saved on the document as its show flag even when
     * it is empty; only a non-empty key triggers filing an attachment.
     */
    @Override
    public void updateConvertShowFlag(String modelType, String fdMainId, String converterKey, SysAttMain sysAttMain) throws Exception {
        // Only "toPDF" and "toOFD" get an extension and MIME type. For example, "toPDF" with a
        // subject of "Notice" later names the attachment "Notice.pdf", with type "application/pdf"
        // and key "convert_toPDF".
        String fileExt = "";
        String fdContentType = "";
        if ("toPDF".equals(converterKey)) {
            fileExt = ".pdf";
            fdContentType = "application/pdf";
        }
        if ("toOFD".equals(converterKey)) {
            fileExt = ".ofd";
            fdContentType = "application/ofd";
        }
        // The three cases differ only in which document service loads and saves the record. All
        // three use the receive-main service to create the converted attachment.
        switch (modelType) {
            case "com.selnotix.kmss.km.imissive.model.KmImissiveSendMain":
                // The document is saved with the new flag before the attachment is created, so the
                // flag is stored even if attachment creation later throws.
                KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) (getKmImissiveSendMainService()).findByPrimaryKey(fdMainId);
                kmImissiveSendMain.setConvertShowFlag(converterKey);
                getKmImissiveSendMainService().update(kmImissiveSendMain);
                // The one-second pause runs before the attachment is created from config. Only the
                // first attachment returned is relabelled.
                if (StringUtil.isNotNull(converterKey)) {
                    List<SysAttMain> contentAtts = null;
                    Thread.sleep(1000);
                    if ("toPDF".equals(converterKey)) {
                        contentAtts = getKmImissiveReceiveMainService().addPdfByConfig(kmImissiveSendMain, sysAttMain);
                    }
                    if ("toOFD".equals(converterKey)) {
                        contentAtts = getKmImissiveReceiveMainService().addOfdByConfig(kmImissiveSendMain, sysAttMain);
                    }
                    // The relabelling ties the new attachment to this document. The owner id,
                    // model name and the key convert_<converterKey> are what getConvertTypeInfo
                    // and getConvertShowPath later look up.
                    if (contentAtts.size() > 0) {
                        SysAttMain att = contentAtts.get(0);
                        att.setFdKey("convert_" + converterKey);
                        att.setFdModelId(fdMainId);
                        att.setFdContentType(fdContentType);
                        att.setFdModelName(modelType);
                        att.setFdFileName(kmImissiveSendMain.getDocSubject() + fileExt);
                        getSysAttMainService().update(att);
                    }
                }
                break;
            // Same sequence as the send case, for receive documents: flag, save, pause, create and
            // relabel the converted attachment.
            case "com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain":
                KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) (getKmImissiveReceiveMainService()).findByPrimaryKey(fdMainId);
                kmImissiveReceiveMain.setConvertShowFlag(converterKey);
                getKmImissiveReceiveMainService().update(kmImissiveReceiveMain);
                if (StringUtil.isNotNull(converterKey)) {
                    Thread.sleep(1000);
                    List<SysAttMain> contentAtts = null;
                    if ("toPDF".equals(converterKey)) {
                        contentAtts = getKmImissiveReceiveMainService().addPdfByConfig(kmImissiveReceiveMain, sysAttMain);
                    }
                    if ("toOFD".equals(converterKey)) {
                        contentAtts = getKmImissiveReceiveMainService().addOfdByConfig(kmImissiveReceiveMain, sysAttMain);
                    }
                    if (contentAtts.size() > 0) {
                        SysAttMain att = contentAtts.get(0);
                        att.setFdKey("convert_" + converterKey);
                        att.setFdContentType(fdContentType);
                        att.setFdModelId(fdMainId);
                        att.setFdModelName(modelType);
                        att.setFdFileName(kmImissiveReceiveMain.getDocSubject() + fileExt);
                        getSysAttMainService().update(att);
                    }
                }
                break;
            // Same sequence for sign documents. The converted attachment is still created through
            // the receive-main service, as in the other two cases.
            case "com.selnotix.kmss.km.imissive.model.KmImissiveSignMain":
                KmImissiveSignMain kmImissiveSignMain = (KmImissiveSignMain) (getKmImissiveSignMainService()).findByPrimaryKey(fdMainId);
                kmImissiveSignMain.setConvertShowFlag(converterKey);
                getKmImissiveSignMainService().update(kmImissiveSignMain);
                if (StringUtil.isNotNull(converterKey)) {
                    Thread.sleep(1000);
                    List<SysAttMain> contentAtts = null;
                    if ("toPDF".equals(converterKey)) {
                        contentAtts = getKmImissiveReceiveMainService().addPdfByConfig(kmImissiveSignMain, sysAttMain);
                    }
                    if ("toOFD".equals(converterKey)) {
                        contentAtts = getKmImissiveReceiveMainService().addOfdByConfig(kmImissiveSignMain, sysAttMain);
                    }
                    if (contentAtts.size() > 0) {
                        SysAttMain att = contentAtts.get(0);
                        att.setFdKey("convert_" + converterKey);
                        att.setFdContentType(fdContentType);
                        att.setFdModelId(fdMainId);
                        att.setFdModelName(modelType);
                        att.setFdFileName(kmImissiveSignMain.getDocSubject() + fileExt);
                        getSysAttMainService().update(att);
                    }
                }
                break;
        }
    }

    /**
     * Returns the id of the first attachment stored under convert_<converterKey>. When none exists
     * it falls back to the first attachment under contentKey, so an unconverted document still
     * shows its main text. When both lists are empty, convertAttId is put as null.
     */
    @Override
    public JSONObject getConvertShowPath(String converterKey, String modelModel, String fdModelId, String contentKey) throws Exception {
        JSONObject jsonObject = new JSONObject();
        String convertAttId = null;
        List<SysAttMain> mainList = getSysAttMainService().findByModelKey(modelModel, fdModelId, "convert_" + converterKey);
        if (mainList.size() > 0) {
            SysAttMain att = mainList.get(0);
            if (SysAttWpsCloudUtil.checkWpsPreviewIsLinux()) {
                convertAttId = att.getFdId();
            } else {
                convertAttId = att.getFdId();
            }
        } else {
            List<SysAttMain> attList = getSysAttMainService().findByModelKey(modelModel, fdModelId, contentKey);
            if (attList.size() > 0) {
                SysAttMain att = attList.get(0);
                if (SysAttWpsCloudUtil.checkWpsPreviewIsLinux()) {
                    convertAttId = att.getFdId();
                } else {
                    convertAttId = att.getFdId();
                }
            }
        }
        // The chosen id is logged at info level on every call, including when it is null.
        logger.info("convertAttId======" + convertAttId);
        jsonObject.put("convertAttId", convertAttId);
        return jsonObject;
    }

}
