package com.selnotix.kmss.km.imissive.service.spring;
import com.selnotix.kmss.common.interfaces.IMeetingTopicProvider;
import com.selnotix.kmss.common.interfaces.ISuperviseProvider;
import com.selnotix.kmss.km.imissive.ext.KmImissiveExtPluginUtil;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.kms.multidoc.interfaces.IFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchAutoFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchFileDataService;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.BookMarkUtil;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.FileDowloadUtil;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.SysAttWpsCenterUtil;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.SysAttWpsCloudUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.sf.json.JSONObject;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.util.CollectionUtils;

/**
 * 发文正式数据业务对象接口实现
 */
public class KmImissiveSendMainServiceImp extends KmImissiveMainServiceImp implements IKmImissiveSendMainService, ApplicationListener, IFileDataService,IArchFileDataService,IArchAutoFileDataService {

    private static final Logger logger = LoggerFactory
            .getLogger(KmImissiveSendMainServiceImp.class);

    @Override
    public String saveSetRedByWps(KmImissiveSendMain kmImissiveSendMain, String fdKey, String nodeName, String fdTemplateModelId, String books) throws Exception {
        String trackModelName = "com.selnotix.kmss.km.imissive.model.KmImissiveAttTrack";
        String templateModelName = "com.selnotix.kmss.km.imissive.model.KmImissiveRedHeadTemplate";
        String fdId = kmImissiveSendMain.getFdId();
        String fdModelName = getModelName();
        List atts = getSysAttMainService().findByModelKey(fdModelName, fdId, fdKey);
        if (atts != null && atts.size() > 0) {
            SysAttMain sysAttMain = (SysAttMain) atts.get(0);
            if (SysAttWpsCenterUtil.isEnable()) {
                logger.info("底稿保存");
                doSaveDraft(sysAttMain, "redheadAtt", trackModelName, fdId, "4", nodeName, null);
                String redext = FilenameUtils.getExtension(sysAttMain.getFdFileName());
                List<String> bookMarkList = BookMarkUtil.getBookMarkList(getSysAttMainService().getInputStream(sysAttMain), redext);
                logger.info("正文书签:" + bookMarkList);
                JSONObject bookObj = JSONObject.fromObject(books);
                if (CollectionUtils.isEmpty(bookMarkList)) {
                    return saveSetRedByWpsCenter(kmImissiveSendMain, fdKey, templateModelName, fdTemplateModelId, bookObj);
                }
                List<Map<String, Object>> fileInfos = new ArrayList<>();
                Map<String, Object> fileInfo = new HashMap<>();
                fileInfo.put("templateId", sysAttMain.getFdId());
                fileInfo.put("templateName", sysAttMain.getFdFileName());
                fileInfos.add(fileInfo);
                List<Map<String, Object>> fillDatas = new ArrayList<>();
                for (String bookMark : bookMarkList) {
                    if ("redhead".equals(bookMark)) {
                        continue;
                    } else {
                        Map<String, Object> fillData = new HashMap<>();
                        fillData.put("bookmark", bookMark);
                        if (bookObj.containsKey(bookMark)) {
                            fillData.put("content", bookObj.get(bookMark));
                        } else {
                            fillData.put("content", "");
                        }
                        fillData.put("type", "0");
                        fillDatas.add(fillData);
                    }
                }
                if (fillDatas.isEmpty()) {
                    // 如果书签都没有，走原来的逻辑
                    return saveSetRedByWpsCenter(kmImissiveSendMain, fdKey, templateModelName, fdTemplateModelId, bookObj);
                }
                logger.info("填充信息1:" + fileInfos);
                logger.info("填充信息2:" + fillDatas);
                String wpsId = SysAttWpsCenterUtil.wpsCenterWrapHeader(fileInfos, fillDatas, fdId, fdModelName, sysAttMain.getFdId(), "", UserUtil.getUser().getFdId());
                logger.info("wpsId:" + wpsId);
                if (StringUtil.isNotNull(wpsId)) {
                    String downloadUrl = SysAttWpsCenterUtil.downloadUrlByTaskId(wpsId);
                    saveAtt(sysAttMain, downloadUrl);
                    logger.info("downloadUrl:" + downloadUrl);
                    Thread.sleep(3000);
                    return saveSetRedByWpsCenter(kmImissiveSendMain, fdKey, templateModelName, fdTemplateModelId, bookObj);
                }
            } else if (SysAttWpsCloudUtil.isEnable()) {
                String contentWpsDownloadUrl = SysAttWpsCloudUtil.getWpsDownloadUrl(sysAttMain.getFdId());
                logger.info("最新正文下载地址:" + contentWpsDownloadUrl);
                if (StringUtil.isNotNull(contentWpsDownloadUrl)) {

                    if (logger.isDebugEnabled()) {
                        logger.debug("wps最新文档下载地址：" + contentWpsDownloadUrl);
                    }
                    logger.info("获取wps最新文档并保存到底稿");
                    logger.info("底稿保存");
                    doSaveDraft(sysAttMain, "redheadAtt", trackModelName, fdId, "4", nodeName, contentWpsDownloadUrl);
                    logger.info("fdTemplateModelId:" + fdTemplateModelId);
                    logger.info("templateModelName:" + templateModelName);
                    List<SysAttMain> templateAtts = getSysAttMainService().findByModelKey(templateModelName, fdTemplateModelId,
                            "editonline");
                    if (templateAtts != null && templateAtts.size() > 0) {
                        logger.info("templateAttsSize:" + templateAtts.size());
                        SysAttMain templateAtt = (SysAttMain) templateAtts.get(0);
                        String tempWpsDownloadUrl = SysAttWpsCloudUtil.getWpsDownloadUrl(templateAtt.getFdId());
                        logger.info("套红模板下载地址:" + tempWpsDownloadUrl);
                        String tempExt = FilenameUtils.getExtension(templateAtt.getFdFileName());
                        List<String> templateBookMarkList = BookMarkUtil.getBookMarkList(FileDowloadUtil.getFileInputStream(
                                tempWpsDownloadUrl), tempExt);
                        logger.info("红头模板书签:" + templateBookMarkList);

                        String redext = FilenameUtils.getExtension(sysAttMain.getFdFileName());
                        List<String> bookMarkList = BookMarkUtil.getBookMarkList(FileDowloadUtil.getFileInputStream(contentWpsDownloadUrl), redext);
                        logger.info("正文书签:" + bookMarkList);

                        ArrayUtil.concatTwoList(bookMarkList, templateBookMarkList);
                        logger.info("合并后的书签:" + templateBookMarkList);

                        List<Map<String, Object>> fileInfos = new ArrayList<>();
                        Map<String, Object> map = new HashMap<>();
                        if (logger.isDebugEnabled()) {
                            logger.debug("wps套红模板下载地址：" + tempWpsDownloadUrl);
                        }
                        map.put("location", tempWpsDownloadUrl);
                        map.put("fileID", templateAtt.getFdFileId() + new Date().getTime());
                        map.put("ext", tempExt);
                        map.put("sourceType", 1);
                        Map<String, Object> args = new HashMap<>();
                        map.put("args", args);
                        fileInfos.add(map);

                        List<Map<String, Object>> fillDatas = new ArrayList<>();
                        JSONObject bookObj = JSONObject.fromObject(books);
                        for (String bookMark : templateBookMarkList) {
                            if ("redhead".equals(bookMark)) {
                                Map<String, Object> data = new HashMap<>();
                                data.put("bookmark", "redhead");
                                data.put("content", contentWpsDownloadUrl);
                                data.put("type", 1);
                                data.put("ext", redext);
                                fillDatas.add(data);
                            } else {
                                Map<String, Object> data = new HashMap<>();
                                data.put("bookmark", bookMark);
                                if (bookObj.containsKey(bookMark)) {
                                    data.put("content", bookObj.get(bookMark));
                                } else {
                                    data.put("content", "");
                                }
                                data.put("type", 0);
                                fillDatas.add(data);
                            }
                        }
                        logger.info("填充信息1:" + fileInfos);
                        logger.info("填充信息2:" + fillDatas);
                        String wpsId = SysAttWpsCloudUtil.setRed(fileInfos, fillDatas, fdId, fdModelName);
                        logger.info("wpsId:" + wpsId);
                        if (StringUtil.isNotNull(wpsId)) {
                            return wpsId;
                        }
                    }
                }
            }
        }
        return null;
    }

    public String saveSetRedByWpsCenter(KmImissiveSendMain kmImissiveSendMain, String fdKey, String templateModelName, String fdTemplateModelId, JSONObject bookObj) throws Exception {
        String fdId = kmImissiveSendMain.getFdId();
        String fdModelName = getModelName();
        List atts = getSysAttMainService().findByModelKey(fdModelName, fdId, fdKey);
        if (atts != null && atts.size() > 0) {
            SysAttMain sysAttMain = (SysAttMain) atts.get(0);
            logger.info("sysAttMain.fileId:" + sysAttMain.getFdFileId());

            List<SysAttMain> templateAtts = getSysAttMainService().findByModelKey(templateModelName, fdTemplateModelId,
                    "editonline");
            if (templateAtts != null && templateAtts.size() > 0) {
                logger.info("templateAttsSize:" + templateAtts.size());
                SysAttMain templateAtt = (SysAttMain) templateAtts.get(0);
                String tempExt = FilenameUtils.getExtension(templateAtt.getFdFileName());
                List<String> templateBookMarkList = BookMarkUtil.getBookMarkList(getSysAttMainService().getInputStream(templateAtt), tempExt);
                logger.info("红头模板书签:" + templateBookMarkList);

                List<Map<String, Object>> fileInfos = new ArrayList<>();
                Map<String, Object> map = new HashMap<>();

                map.put("templateId", templateAtt.getFdId());
                map.put("templateName", templateAtt.getFdFileName());
                fileInfos.add(map);

                List<Map<String, Object>> fillDatas = new ArrayList<>();

                for (String bookMark : templateBookMarkList) {
                    if ("redhead".equals(bookMark)) {
                        Map<String, Object> data = new HashMap<>();
                        data.put("bookmark", "redhead");
                        data.put("sampleId", sysAttMain.getFdId());
                        data.put("sampleName", sysAttMain.getFdFileName());
                        data.put("type", "1");
                        fillDatas.add(data);
                    } else {
                        Map<String, Object> data = new HashMap<>();
                        data.put("bookmark", bookMark);
                        if (bookObj.containsKey(bookMark)) {
                            data.put("content", bookObj.get(bookMark));
                        } else {
                            data.put("content", "");
                        }
                        data.put("type", "0");
                        fillDatas.add(data);
                    }
                }
                logger.info("填充信息1:" + fileInfos);
                logger.info("填充信息2:" + fillDatas);
                String wpsId = SysAttWpsCenterUtil.wpsCenterWrapHeader(fileInfos, fillDatas, fdId, fdModelName, sysAttMain.getFdId(), "2", UserUtil.getUser().getFdId());
                logger.info("wpsId:" + wpsId);
                if (StringUtil.isNotNull(wpsId)) {
                    return wpsId;
                }
            }
        }
        return null;
    }

    public void addWpsBookMarks(KmImissiveSendMain kmImissiveSendMain, String fdAttKey, JSONObject bookMarkInfo, String type, String fdAttId) throws Exception {
        logger.debug("fdAttKey={}", fdAttKey);
        logger.debug("kmImissiveSendMain.fdId={}", kmImissiveSendMain.getFdId());
        List<SysAttMain> atts = getSysAttMainService().findByModelKey(
                KmImissiveSendMain.class.getName(), kmImissiveSendMain.getFdId(), fdAttKey);
        logger.debug("atts.size={}", atts.size());
        if (ArrayUtil.isEmpty(atts)) {
            try {

                logger.error("附件为空！！！");
                logger.error("尝试使用补救办法，fdAttId={}", fdAttId);
                if (StringUtil.isNotNull(fdAttId)) {
                    logger.error("开始补救！！！");
                    // 按附件ID取回附件，并重新关联到当前文档
                    atts = new ArrayList<>();

                    SysAttMain sysAttMain = (SysAttMain) getSysAttMainService().findByPrimaryKey(fdAttId, SysAttMain.class.getName(), true);
                    logger.error("sysAttMain.getFdModelId={}", sysAttMain.getFdModelId());
                    sysAttMain.setFdModelId(kmImissiveSendMain.getFdId());
                    logger.error("sysAttMain.getFdModelId={}", sysAttMain.getFdModelId());
                    getSysAttMainService().update(sysAttMain);

                    logger.error("补救完成！！！");
                    atts.add(sysAttMain);
                    logger.error("恢复atts！！！");
                }

            } catch (Exception e) {
                logger.error("补救失败", e);
            }
        }
        logger.debug("atts.size={}", atts.size());
        if (atts != null && atts.size() > 0) {
            SysAttMain sysAttMain = atts.get(0);
            if (SysAttWpsCenterUtil.isEnable()) {
                String fileExt = FilenameUtils.getExtension(sysAttMain.getFdFileName());
                List<String> bookMarkList = BookMarkUtil.getBookMarkList(getSysAttMainService().getInputStream(sysAttMain), fileExt);
                if (bookMarkList.size() > 0) {
                    this.addWpsBookMarks(sysAttMain, bookMarkList, bookMarkInfo);
                }
            } else if (SysAttWpsCloudUtil.isEnable()) {
                Boolean isLinux = SysAttWpsCloudUtil.checkWpsPreviewIsLinux();
                if (isLinux) {
                    this.addWpsBookMarks(sysAttMain, bookMarkInfo);
                } else {
                    String contentWpsDownloadUrl = SysAttWpsCloudUtil.getWpsDownloadUrl(sysAttMain.getFdId());
                    if (StringUtil.isNotNull(contentWpsDownloadUrl)) {
                        String fileExt = FilenameUtils.getExtension(sysAttMain.getFdFileName());
                        List<String> bookMarkList = BookMarkUtil.getBookMarkList(FileDowloadUtil.getFileInputStream(contentWpsDownloadUrl), fileExt);
                        if (bookMarkList.size() > 0) {
                            this.addWpsBookMarks(sysAttMain, bookMarkList, bookMarkInfo);
                        }
                    }
                }

            }
        }
    }

    @Override
    public void saveSetRedResultByWps(KmImissiveSendMain kmImissiveSendMain, String fdKey, String fdDownloadUrl) throws Exception {
        String fdId = kmImissiveSendMain.getFdId();
        List atts = getSysAttMainService().findByModelKey(getModelName(), fdId, fdKey);
        if (atts != null && atts.size() > 0) {
            SysAttMain sysAttMain = (SysAttMain) atts.get(0);
            this.saveAtt(sysAttMain, fdDownloadUrl);
            if (SysAttWpsCloudUtil.isEnable()) {
                SysAttWpsCloudUtil.syncAttToAddByMainId(sysAttMain.getFdId());
            }
        }
    }

    @Override
    public void updateConfirmSupervise(String fdModelId, String fdModelName) throws Exception {
        ISuperviseProvider provider = KmImissiveExtPluginUtil.getSuperviseProviderByKey("gkp");
        if (provider != null) {
            provider.updateConfirmSupervise(fdModelId, fdModelName);
            KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) findByPrimaryKey(fdModelId);
            kmImissiveSendMain.setFdSuperviseFlag(true);
            update(kmImissiveSendMain);
        }
    }

    private void freedMeetingDoc(KmImissiveSendMain kmImissiveSendMain) throws Exception {
        String fdModelId = kmImissiveSendMain.getFdModelId();
        String fdModelName = kmImissiveSendMain.getFdModelName();
        if (StringUtil.isNotNull(fdModelId)
                && StringUtil.isNotNull(fdModelName)
                && "com.selnotix.kmss.km.imeeting.model.KmImeetingMain".equals(fdModelName)) {
            IMeetingTopicProvider provider = KmImissiveExtPluginUtil.getTopicProviderByKey("gkp");
            provider.freedMeetingDoc(fdModelId, fdModelName);
        }
    }

    private void deleteTopic(KmImissiveSendMain kmImissiveSendMain) throws Exception {
        IMeetingTopicProvider provider = KmImissiveExtPluginUtil.getTopicProviderByKey("gkp");
        if (provider != null) {
            provider.deleteTopic(kmImissiveSendMain.getFdId(), getModelName());
        }
    }

    @Override
    public void addBaseInfoHtmlToPdf(String fdModelId,String fdModelName,String docSubject) throws Exception {
        String requestURL = "/km/imissive/km_imissive_send_main/kmImissiveSendMainArchives.do?method=viewXformInfo&fdId="+fdModelId+"&s_xform=default";
        generateBaseInfoHtmlToPdf(fdModelId,fdModelName,requestURL,docSubject);
    }
}
