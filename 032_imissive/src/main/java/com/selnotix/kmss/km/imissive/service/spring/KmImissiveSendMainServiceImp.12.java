package com.selnotix.kmss.km.imissive.service.spring;

import com.alibaba.fastjson.JSON;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveSendMainDao;
import com.selnotix.kmss.km.imissive.model.KmImissiveAttTrack;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendTemplate;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.kms.multidoc.interfaces.IFileDataService;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocSubside;
import com.selnotix.kmss.kms.multidoc.service.IKmsMultidocSubsideService;
import com.selnotix.kmss.sys.archives.interfaces.IArchAutoFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchFileDataService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.filestore.model.SysFileConvertClient;
import com.selnotix.kmss.sys.filestore.service.ISysFileConvertClientService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.MD5Util;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import net.sf.json.JSONObject;
import org.apache.commons.io.IOUtils;
import org.hibernate.query.Query;
import org.springframework.context.ApplicationListener;

/**
 * Service for send documents; it extends the shared main service and also serves filing and
 * archive requests.
 */
public class KmImissiveSendMainServiceImp extends KmImissiveMainServiceImp
        implements IKmImissiveSendMainService, ApplicationListener, IFileDataService, IArchFileDataService,
        IArchAutoFileDataService {

    private IKmsMultidocSubsideService kmsMultidocSubsideService;

    @Override
    public String updateSignatureAndTime(HttpServletRequest request) throws Exception {
        // 文档ID
        String fdId = request.getParameter("fdId");
        // 发文日期
        String docPublishTime = request.getParameter("docPublishTime");

        // 签章人
        SysOrgElement fdSignature = null;

        String flag = "false";
        int m = 0;
        JSONObject json = new JSONObject();
        if (StringUtil.isNotNull(fdId)) {
            KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) this
                    .findByPrimaryKey(fdId);
            Date date = null;
            // The publish date comes from the request if given. Otherwise it becomes now when none
            // is stored or when the stored signer is not the current user, else the stored date is
            // kept.
            if (StringUtil.isNotNull(docPublishTime)) {
                date = DateUtil.convertStringToDate(docPublishTime, "date",
                        request.getLocale());
            } else {
                if (kmImissiveSendMain.getDocPublishTime() == null) {// 字段值为空
                    date = new Date();
                } else if (kmImissiveSendMain
                        .getFdSignature() != null
                        && !kmImissiveSendMain.getFdSignature().getFdId()
                        .equals(UserUtil.getUser().getFdId())) {// 拟稿节点更换了不同的签章人
                    date = new Date();
                } else {
                    date = kmImissiveSendMain.getDocPublishTime();
                }
            }
            // The upper date and the number start from the same "date" format and differ only
            // after the Chinese conversions below.
            String publishTimeUpper = DateUtil.convertDateToString(date,
                    "date", null);
            // 编号
            String publishTimeNum = DateUtil.convertDateToString(date,
                    "date", null);
            // The language check uses the logged-in user's locale, while the request parameter was
            // parsed with the request locale.
            if ("zh".equals(UserUtil.getKMSSUser().getLocale().getLanguage())) {// 中文的格式需要特殊处理一下
                // 落款日期中文
                publishTimeUpper = ImissiveUtil.cnDate(publishTimeUpper);
                // 编号中文
                publishTimeNum = ImissiveUtil.transferDateToChinese(publishTimeNum);
            }
            // Whenever the stored signer is empty or differs from the current user, the current
            // user becomes the signer, so the signer and date rules above switch together.
            if (kmImissiveSendMain.getFdSignature() == null) {
                // 签章为空,获取当前人员为默认拟稿人
                fdSignature = UserUtil.getUser();
            } else {
                if (!kmImissiveSendMain.getFdSignature().getFdId()
                        .equals(UserUtil.getUser().getFdId())) {
                    // 签章人和当前人员不一致时,需要设置为当前人
                    fdSignature = UserUtil.getUser();
                } else {
                    fdSignature = kmImissiveSendMain.getFdSignature();
                }
            }

            // 记录日志
            if (UserOperHelper.allowLogOper("saveSignatureAndTime",
                    this.getModelName())) {// 记录关键修改日志
                UserOperContentHelper.putUpdate(kmImissiveSendMain)
                        .putSimple(
                                "fdSignatureId",
                                kmImissiveSendMain.getFdSignature() != null
                                        ? kmImissiveSendMain
                                        .getFdSignature().getFdId()
                                        : "",
                                fdSignature.getFdId())
                        .putSimple(
                                "docPublishTimeUpper",
                                kmImissiveSendMain.getDocPublishTimeUpper(),
                                publishTimeUpper)
                        .putSimple(
                                "docPublishTimeNum",
                                kmImissiveSendMain
                                        .getDocPublishTimeNum(),
                                publishTimeNum)
                        .putSimple("docPublishTime",
                                kmImissiveSendMain.getDocPublishTime(), date);
            }

            // 设置签章和时间到对象上
            String hql = new StringBuilder(
                    " update  KmImissiveSendMain kmImissiveSendMain set kmImissiveSendMain.fdSignature.fdId = :fdSignatureId , kmImissiveSendMain.docPublishTimeUpper=:docPublishTimeUpper ,kmImissiveSendMain.docPublishTimeNum =:docPublishTimeNum,kmImissiveSendMain.docPublishTime=:docPublishTime  where fdId = '")
                    .append(kmImissiveSendMain.getFdId()).append("'")
                    .toString();
            // This bulk HQL update writes straight to the database and does not refresh
            // kmImissiveSendMain loaded above, so its getters still return the old signer and
            // dates afterwards.
            Query query = this.getBaseDao().getHibernateSession().createQuery(
                    hql);
            query.setString("fdSignatureId", fdSignature.getFdId());
            query.setString("docPublishTimeUpper", publishTimeUpper);
            query.setString("docPublishTimeNum", publishTimeNum);
            // setDate binds a date-only value, so any time of day in date is dropped when stored
            // in docPublishTime.
            query.setDate("docPublishTime", date);
            m = query.executeUpdate();// 执行修改
            // flag becomes "true" only if at least one row was updated; with an empty fdId the
            // method returns "{}".
            if (m > 0) {
                flag = "true";
            }
            json.put("flag", flag);
            // 签章人ID转为签章人名称
            json.put("fdSignatureName", fdSignature.getFdName());
            // 落款日期中文
            json.put("publishTimeUpper", publishTimeUpper);
            // 编号中文
            json.put("publishTimeNum", publishTimeNum);// 将编号date添加到json
            // 发文日期
            json.put("publishTime",
                    DateUtil.convertDateToString(date, "date", null));
        }
        return json.toString();
    }

    private ISysAttMainCoreInnerService sysAttMainService = null;

    /**
     * The bean is looked up by name on first use and then kept in the field.
     */
    private ISysAttMainCoreInnerService getSysAttMainService() {
        if (this.sysAttMainService == null) {
            this.sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
        }
        return this.sysAttMainService;
    }

    @Override
    public void updateForFiling(String id) throws Exception {
        KmImissiveSendMain main = (KmImissiveSendMain) findByPrimaryKey(id);
        // 已发布，而且还没有归档过，则可以归档
        if ("30".equals(main.getDocStatus())
                && !"00".equals(main.getDocStatus()) && !main.getFdIsFiling()) {
            if (UserOperHelper.allowLogOper("filing", this.getModelName())
                    || UserOperHelper.allowLogOper("fileDoc", "*")
                    || UserOperHelper.allowLogOper("fileDocAll", "*")) {// 记录到修改日志
                UserOperContentHelper.putUpdate(main.getFdId(),
                        main.getDocSubject(), this.getModelName());
            }
            // The filer and filing time are set only here, together with the filing flag.
            main.setFdIsFiling(Boolean.TRUE);
            main.setFdFilinger(UserUtil.getUser());
            main.setFdFilingTime(new Date());

            super.update(main);
        }

    }

    @Override
    public void updateForFiling(String[] ids) throws Exception {
        // Each id is filed on its own; an exception stops the loop, and later ids are not
        // processed.
        for (int i = 0; i < ids.length; i++) {
            updateForFiling(ids[i]);
        }
    }

    private String getNotifyType() {
        String notifyType = ResourceUtil
                .getKmssConfigString("kmss.notify.type.default");
        if (StringUtil.isNull(notifyType)) {
            notifyType = "todo";
        }
        return notifyType;
    }

    @Override
    public int updateDucmentTemplate(String ids, String templateId)
            throws Exception {
        // Documents are loaded only to log their old template; the change itself is one DAO call
        // with the raw comma-separated ids.
        if (UserOperHelper.allowLogOper("changeTemplate", this.getModelName())) {
            String[] idArr = ids.split(",");
            for (int i = 0; i < idArr.length; i++) {
                KmImissiveSendMain main = (KmImissiveSendMain) this
                        .findByPrimaryKey(idArr[i]);
                UserOperContentHelper.putUpdate(main).putSimple("fdTemplateId",
                        main.getFdTemplate().getFdId(), templateId);
            }
        }
        return ((IKmImissiveSendMainDao) getBaseDao())
                .updateDocumentTemplate(ids, templateId);
    }

    /**
     * 获取草稿箱或已发布文档的数量统计
     */
    @Override
    public String getCount(Boolean isDraft) throws Exception {
        String count = "0";
        HQLInfo hql = new HQLInfo();
        hql.setGettingCount(true);
        String whereBlock = "kmImissiveSendMain.docStatus=:docStatus";

        // Drafts are status "10" created by the current user; published counts status "30" for all
        // creators.
        if (isDraft) {// 草稿箱
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    " kmImissiveSendMain.docCreator.fdId=:createorId");
            hql.setParameter("docStatus", "10");
            hql.setParameter("createorId", UserUtil.getUser().getFdId());
        } else {// 已发布
            hql.setParameter("docStatus", "30");
        }
        hql.setCheckParam(SysAuthConstant.CheckType.AllCheck,
                SysAuthConstant.AllCheck.DEFAULT);
        hql.setWhereBlock(whereBlock);
        List<Long> list = this.getBaseDao().findValue(hql);
        // An empty result yields "0".
        if (list.size() > 0) {
            count = list.get(0).toString();
        } else {
            count = "0";
        }
        return count;
    }

    @Override
    public Long getStatisticalCount(String type, Date startTime, Date endTime)
            throws Exception {
        Long count = 0L;
        try {
            HQLInfo hql = new HQLInfo();
            hql.setWhereBlock(" 1=1 ");// 条件
            hql.setGettingCount(true);
            // "1" counts non-"00" documents not marked offline, where a null flag counts as not
            // offline. "2" and "3" use the workflow blocks with the default permission check
            // turned off. Any other type keeps the bare 1=1 condition.
            switch (type) {
                case "1":// 全部
                    String whereBlock = hql.getWhereBlock();
                    whereBlock = StringUtil.linkString(whereBlock, " and ",
                            "kmImissiveSendMain.docStatus != '00' and (kmImissiveSendMain.fdIsOffLine = :fdIsOffLine or kmImissiveSendMain.fdIsOffLine is null)");// 非提前归档
                    hql.setWhereBlock(whereBlock);
                    hql.setParameter("fdIsOffLine", Boolean.FALSE);
                    hql.setCheckParam(SysAuthConstant.CheckType.AllCheck,
                            SysAuthConstant.AllCheck.DEFAULT);
                    break;
                case "2":// 待审
                    SysFlowUtil.buildLimitBlockForMyApproval("kmImissiveSendMain", hql);
                    hql.setCheckParam(SysAuthConstant.CheckType.AllCheck,
                            SysAuthConstant.AllCheck.NO);
                    break;
                case "3":// 已审
                    SysFlowUtil.buildLimitBlockForMyApproved("kmImissiveSendMain", hql);
                    hql.setCheckParam(SysAuthConstant.CheckType.AllCheck,
                            SysAuthConstant.AllCheck.NO);
                    break;
                default:
                    break;
            }
            // 按完成时间范围过滤
            StringBuffer WhereBlock = new StringBuffer();// 完成时间条件拼接
            // 完成时间不为空
            if (startTime != null || endTime != null) {
                WhereBlock.append(" and myWorkitem.fdFinishDate is not null ");
                // 开始时间
                if (startTime != null) {
                    WhereBlock.append(
                            " and myWorkitem.fdFinishDate >= :startTime ");
                    hql.setParameter("startTime", startTime);
                }
                // 结束时间
                if (endTime != null) {
                    WhereBlock.append(
                            " and myWorkitem.fdFinishDate <= :endTime ");
                    hql.setParameter("endTime", endTime);
                }
            }
            // Each time condition starts with " and ", so it is appended to whatever block the
            // chosen case built.
            hql.setWhereBlock(hql.getWhereBlock() + WhereBlock.toString());

            List<Long> list = this.getBaseDao().findValue(hql);
            if (list.size() > 0) {
                count = list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public String addSubsideFileMainDoc(HttpServletRequest request, String fdId, KmsMultidocSubside subside)
            throws Exception {
        boolean defaultHandle = kmsMultidocSubsideService.isConvertByAspose();
        // 获取转换客户端
        ISysFileConvertClientService sysFileConvertClientService = (ISysFileConvertClientService) SpringBeanUtil
                .getBean(
                        "sysFileConvertClientService");
        // Client states are refreshed before querying for an available toPDF-Aspose client.
        sysFileConvertClientService.refreshClients(false);
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock(
                "converterFullKey = :converterFullKey and avail = :avail ");
        hqlInfo.setParameter("converterFullKey",
                "toPDF-Aspose");
        hqlInfo.setParameter("avail", Boolean.TRUE);
        SysFileConvertClient sysFileConvertClient = (SysFileConvertClient) sysFileConvertClientService
                .findFirstOne(hqlInfo);
        Boolean toPdfAlive = false;// toPdf客户端是否存活
        if (sysFileConvertClient != null) {
            toPdfAlive = true;
        }

        KmImissiveSendMain mainModel = (KmImissiveSendMain) this
                .findByPrimaryKey(fdId);
        KmImissiveSendTemplate tempalte = mainModel.getFdTemplate();
        List list = kmsMultidocSubsideService.getCoreModels(tempalte, null);
        // 基本信息
        KmsMultidocKnowledge kmsMultidocKnowledge = new KmsMultidocKnowledge();
        kmsMultidocKnowledge.setSubModelId(fdId);
        kmsMultidocKnowledge
                .setSubModelName(
                        "com.selnotix.kmss.km.imissive.model.KmImissiveSendMain");// 创建附件时需要的模块名
        HQLInfo attTrackHql = new HQLInfo();
        attTrackHql.setWhereBlock("kmImissiveAttTrack.fdMainId=:fdMainId");
        attTrackHql.setParameter("fdMainId", mainModel.getFdId());
        List<KmImissiveAttTrack> attTracklist = getKmImissiveAttTrackService()
                .findList(attTrackHql);
        if (!ArrayUtil.isEmpty(attTracklist)) {
            // 是否存在终稿
            Boolean hasFinal = false;
            for (int i = 0; i < attTracklist.size(); i++) {
                // Calling the getter here fills sysAttMainService, which the following lines use
                // through the field directly.
                SysAttMain attmain = (SysAttMain) this.getSysAttMainService()
                        .findByPrimaryKey(
                                attTracklist.get(i).getFileId());
                // A final draft counts as present if any tracked attachment has key "finalAtt".
                if ("finalAtt".equals(attmain.getFdKey())) {
                    hasFinal = true;
                }
                InputStream is = sysAttMainService
                        .getInputStream(attmain);
                // Attachments go under "attachment_temp" when an available toPDF-Aspose client was
                // found, else under "attachment".
                sysAttMainService.addAttachment(kmsMultidocKnowledge,
                        toPdfAlive ? "attachment_temp" : "attachment",
                        IOUtils.toByteArray(is),
                        attTracklist.get(i).getFileName(),
                        "byte");

                IOUtils.closeQuietly(is);
            }
            // With no final draft, the online body is copied instead: "mainonline" when
            // fdNeedContent is "0", otherwise "editonline". This only runs when tracked
            // attachments exist.
            if (!hasFinal) {
                String attKey = "editonline";
                if ("0".equals(mainModel.getFdNeedContent())) {
                    attKey = "mainonline";
                }
                SysAttMain originalAtt = findAtt(mainModel.getFdId(),
                        "com.selnotix.kmss.km.imissive.model.KmImissiveSendMain", attKey);
                if (originalAtt != null) {
                    String attFileName = originalAtt.getFdFileName();
                    // The name splits at the last dot, e.g. "report.docx" gives "report" and
                    // ".docx". A generic online name or an empty base name is replaced by the
                    // subject, giving label_creator_subject_datetime.docx.
                    String fdName = attFileName.substring(0,
                            attFileName.lastIndexOf("."));
                    String attFileSuffix = attFileName
                            .substring(attFileName.lastIndexOf("."));
                    StringBuffer _fileName = new StringBuffer();
                    _fileName.append(ResourceUtil.getString(
                            "sysAttMain.finalDraft", "sys-attachment"));
                    _fileName.append("_");
                    _fileName.append(mainModel.getDocCreator().getFdName());
                    _fileName.append("_");
                    if (StringUtil.isNull(fdName)
                            || "editonline".equals(fdName.toLowerCase()) || "mainonline".equals(fdName.toLowerCase())) {
                        fdName = mainModel.getDocSubject();
                    }
                    _fileName.append(fdName);
                    _fileName.append("_");
                    _fileName.append(
                            DateUtil.convertDateToString(new Date(),
                                    DateUtil.PATTERN_DATETIME))
                            .append(attFileSuffix);

                    sysAttMainService.addAttachment(kmsMultidocKnowledge,
                            toPdfAlive ? "attachment_temp" : "attachment",
                            IOUtils.toByteArray(sysAttMainService
                                    .getInputStream(originalAtt)),
                            _fileName.toString(), "byte");
                }
            }
        }
        // 传入了沉淀配置
        if (subside != null) {
            if (list.size() > 0 && list != null) {
                KmsMultidocSubside kmsMultidocSubside = (KmsMultidocSubside) list.get(0);
                subside.setDocSubjectMapping(kmsMultidocSubside.getDocSubjectMapping());
                subside.setDocCreatorMapping(kmsMultidocSubside.getDocCreatorMapping());
            }
            kmsMultidocSubsideService.addFileField(kmsMultidocKnowledge, subside, mainModel);
            String url = new StringBuilder(
                    "/km/imissive/km_imissive_send_main/kmImissiveSendMain.do?method=printSubsideDoc&fdId=")
                    .append(mainModel.getFdId())
                    .append("&fdSaveApproval=")
                    .append(subside.getFdSaveApproval()).toString();
            // String.valueOf turns a null subject into "null.html".
            String fileName = new StringBuilder(String.valueOf(mainModel.getDocSubject()))
                    .append(".html").toString();
            // The Aspose path passes toPdfAlive and queues the PDF conversion only when that
            // client is available; the other path always queues.
            if (defaultHandle) {
                addFilePrintPage(kmsMultidocKnowledge, request, url, fileName, toPdfAlive);
                addFileAttachement(kmsMultidocKnowledge, mainModel, toPdfAlive);
            } else {
                addFilePrintPageNew(kmsMultidocKnowledge, request, url, fileName);
                addFileAttachementNew(kmsMultidocKnowledge, mainModel);
            }
            kmsMultidocSubsideService.addSubside(kmsMultidocKnowledge, request);// 创建子文档知识，并关联匹配
            this.update(mainModel);
            if (defaultHandle) {
                if (toPdfAlive) {
                    kmsMultidocSubsideService.addToPdfConventerQueen(kmsMultidocKnowledge, request);// 加入队列
                }
            } else {
                kmsMultidocSubsideService.addToConventerQueen(kmsMultidocKnowledge, request);// 加入队列
            }

            return kmsMultidocKnowledge.getFdId();
        } else {
            // With no subside given, the first template configuration drives filing, and null is
            // returned when there is none.
            if (list.size() > 0 && list != null) {
                KmsMultidocSubside kmsMultidocSubside = (KmsMultidocSubside) list.get(0);
                kmsMultidocSubsideService.addFileField(kmsMultidocKnowledge, kmsMultidocSubside, mainModel);
                String url = new StringBuilder(
                        "/km/imissive/km_imissive_send_main/kmImissiveSendMain.do?method=printSubsideDoc&fdId=")
                        .append(mainModel.getFdId()).toString();

                // The cache key is the MD5 of fdId. When a sign entry exists, its printUrl is
                // rewritten and printing goes through the kmImissiveSubside action.
                String signKey = MD5Util.getMD5String(fdId);

                KmssCache cache = new KmssCache(KmsMultidocSubside.class);

                String signJsonStr = (String) cache.get(signKey);

                if (!StringUtil.isNull(signJsonStr)) {
                    com.alibaba.fastjson.JSONObject sign = (com.alibaba.fastjson.JSONObject) JSON
                            .parse(signJsonStr);

                    sign.put("printUrl", url);

                    cache.put(signKey, sign.toJSONString());

                    url = new StringBuilder(
                            "/km/imissive/km_imissive_main/kmImissiveSubside.do?method=printSubsideDoc&fdId=")
                            .append(fdId).toString();
                }
                String fileName = new StringBuilder(String.valueOf(mainModel.getDocSubject()))
                        .append(".html").toString();
                if (defaultHandle) {
                    addFilePrintPage(kmsMultidocKnowledge, request, url, fileName, toPdfAlive);
                    addFileAttachement(kmsMultidocKnowledge, mainModel, toPdfAlive);
                } else {
                    addFilePrintPageNew(kmsMultidocKnowledge, request, url, fileName);
                    addFileAttachementNew(kmsMultidocKnowledge, mainModel);
                }
                kmsMultidocSubsideService.addSubside(kmsMultidocKnowledge, request);// 创建子文档知识，并关联匹配
                this.update(mainModel);
                // Without a category the knowledge is still created and the document saved, but
                // nothing is queued and null is returned.
                if (kmsMultidocSubside.getCategory() != null) {
                    if (defaultHandle) {
                        if (toPdfAlive) {
                            kmsMultidocSubsideService.addToPdfConventerQueen(kmsMultidocKnowledge, request);// 加入队列
                        }
                    } else {
                        kmsMultidocSubsideService.addToConventerQueen(kmsMultidocKnowledge, request);// 加入队列
                    }
                    return kmsMultidocKnowledge.getFdId();
                } else {
                    return null;
                }
            } else {
                // 没有沉淀配置时不作处理
                return null;
            }
        }
    }

}
