package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.interfaces.ISuperviseProvider;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.imissive.converter.cache.CallNumberCache;
import com.selnotix.kmss.km.imissive.ext.KmImissiveExtPluginUtil;
import com.selnotix.kmss.km.imissive.forms.KmImissiveReceiveMainForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveNumberLock;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveReg;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.model.KmImissiveReturnOpinion;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReturnOpinionService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveXformDataService;
import com.selnotix.kmss.kms.multidoc.interfaces.IFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchAutoFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchFileDataService;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.BookMarkUtil;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.FileDowloadUtil;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.SysAttWpsCenterUtil;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.SysAttWpsCloudUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberFlowService;
import com.selnotix.kmss.sys.xform.interfaces.XFormUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import net.sf.json.JSONObject;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;

/**
 * Service for receive documents: number-checked saves, cascading deletes, and filling WPS
 * bookmarks in the body attachment from form values.
 */
public class KmImissiveReceiveMainServiceImp extends KmImissiveMainServiceImp implements
        IKmImissiveReceiveMainService, ApplicationListener,IFileDataService,IArchFileDataService,IArchAutoFileDataService {
    private IKmImissiveRegService kmImissiveRegService;

    private IKmImissiveReturnOpinionService kmImissiveReturnOpinionService = null;
    private ISysNotifyMainCoreService sysNotifyMainCoreService;
    protected ISysNumberFlowService sysNumberFlowService;

    private static final Logger logger = LoggerFactory.getLogger(KmImissiveReceiveMainServiceImp.class);


    /**
     * Fills bookmarks in the first attachment stored under fdAttKey for this document. If there is
     * none, the attachment given by fdAttId is first moved onto this document. The enabled WPS
     * integration decides how the file is read; with neither enabled, nothing is written.
     */
    public void addWpsBookMarks(KmImissiveReceiveMain kmImissiveReceiveMain, final String fdAttKey,
                                JSONObject bookMarkInfo, String type, String fdAttId) throws Exception {
        List atts = this.getSysAttMainService().findByModelKey(KmImissiveReceiveMain.class.getName(), kmImissiveReceiveMain.getFdId(), fdAttKey);

        if(logger.isDebugEnabled()){
            logger.debug("fdAttKey={}", fdAttKey);
            logger.debug("kmImissiveReceiveMain.fdId={}", kmImissiveReceiveMain.getFdId());
            logger.debug("atts.size={}", atts.size());
        }

        // A failed recovery is only logged and the method carries on with what atts holds, so a
        // missing attachment never aborts the caller.
        if(ArrayUtil.isEmpty(atts)){
            // 附件为空时，按fdAttId重新关联附件到当前文档
            try {
                logger.error("附件为空！！！");
                logger.error("尝试使用补救办法，fdAttId={}", fdAttId);
                // Without fdAttId there is nothing to recover, so atts stays empty and no
                // bookmarks are written.
                if(StringUtil.isNotNull(fdAttId)) {
                    logger.error("开始补救！！！");
                    atts = new ArrayList<>();
                    SysAttMain sysAttMain = (SysAttMain) this.getSysAttMainService()
                            .findByPrimaryKey(fdAttId, SysAttMain.class.getName(), true);
                    logger.error("sysAttMain.getFdModelId={}", sysAttMain.getFdModelId());
                    // The new model id is saved, so later lookups by this document also find the
                    // attachment.
                    sysAttMain.setFdModelId(kmImissiveReceiveMain.getFdId());
                    logger.error("sysAttMain.getFdModelId={}", sysAttMain.getFdModelId());
                    this.getSysAttMainService().update(sysAttMain);
                    logger.error("补救完成！！！");
                    atts.add(sysAttMain);
                    logger.error("恢复atts！！！");
                }

            } catch (Exception e) {
                logger.error("补救失败", e);
            }
        }

        logger.debug("atts.size={}", atts.size());
        if (atts != null  && atts.size() > 0) {
            // Only the first attachment is used; any others under the same key are left alone.
            SysAttMain sysAttMain = (SysAttMain) atts.get(0);
            if (SysAttWpsCenterUtil.isEnable()) {
                String fileExt = FilenameUtils.getExtension(sysAttMain.getFdFileName());
                List<String> bookMarkList = BookMarkUtil
                        .getBookMarkList(this.getSysAttMainService().getInputStream(sysAttMain),fileExt);
                // Bookmark names are read from the file itself, and values are written only when
                // the file declares at least one.
                if (bookMarkList.size() > 0) {
                    this.addWpsBookMarks(sysAttMain,  bookMarkList,
                            bookMarkInfo);
                }
            } else if (SysAttWpsCloudUtil.isEnable()) {
                //linux系统判断
                Boolean isLinux = SysAttWpsCloudUtil.checkWpsPreviewIsLinux();
                // On a Linux preview server the work goes to the overload that takes only the
                // attachment. Elsewhere the file is downloaded by its WPS URL to read the bookmark
                // names.
                if(isLinux){
                    addWpsBookMarks(sysAttMain,bookMarkInfo);
                }else {
                    // 获取附件的下载地址
                    String contentWpsDownloadUrl = SysAttWpsCloudUtil.getWpsDownloadUrl(sysAttMain.getFdId());
                    // An empty download URL skips bookmark filling without an error.
                    if (StringUtil.isNotNull(contentWpsDownloadUrl)) {
                        String fileExt = FilenameUtils.getExtension(sysAttMain.getFdFileName());
                        List<String> bookMarkList = BookMarkUtil.getBookMarkList(FileDowloadUtil.getFileInputStream(contentWpsDownloadUrl),fileExt);
                        if (bookMarkList.size() > 0) {
                            this.addWpsBookMarks(sysAttMain, bookMarkList, bookMarkInfo);
                        }
                    }
                }
            }
        }
    }

    public com.alibaba.fastjson.JSONObject getXformBookMarks(KmImissiveReceiveMain kmImissiveReceiveMain, IExtendForm mainForm,
                                        HttpServletRequest request) {
        IKmImissiveXformDataService kmImissiveXformDataService = (IKmImissiveXformDataService) SpringBeanUtil
                .getBean("kmImissiveXformDataService");
        com.alibaba.fastjson.JSONObject json = kmImissiveXformDataService.getXformData(kmImissiveReceiveMain, mainForm, request);
        return json;
    }

    @Override
    public JSONObject getbaseBookMarks(KmImissiveReceiveMainForm kmImissiveReceiveMainForm) {
        JSONObject json = new JSONObject();
        if(StringUtil.isNotNull(kmImissiveReceiveMainForm.getDocSubject())){
            json.put("docsubject",kmImissiveReceiveMainForm.getDocSubjectBak());
        }
        if(StringUtil.isNotNull(kmImissiveReceiveMainForm.getFdDocTypeStr())){
            json.put("doctype",kmImissiveReceiveMainForm.getFdDocTypeStr());
        }
        String sendunits = "";
        if(StringUtil.isNotNull(kmImissiveReceiveMainForm.getFdSendtoUnitName())){
            sendunits += kmImissiveReceiveMainForm.getFdSendtoUnitName();
        }
        if(StringUtil.isNotNull(kmImissiveReceiveMainForm.getFdOtherSendtoUnitsNames())){

            // Joins the main and the other send-to units with ";". For example, "A" and "B" give
            // "A;B". If only one is set, it is used alone.
            if(StringUtil.isNotNull(sendunits)) {
                sendunits = sendunits + ";" + kmImissiveReceiveMainForm.getFdOtherSendtoUnitsNames();
            }else{
                sendunits += kmImissiveReceiveMainForm.getFdOtherSendtoUnitsNames();
            }
        }
        if(StringUtil.isNotNull(sendunits)){
            json.put("sendunit",sendunits);
        }

        if(StringUtil.isNotNull(kmImissiveReceiveMainForm.getFdOtherSendtoUnitsNames())){
            json.put("othersendtounits",kmImissiveReceiveMainForm.getFdOtherSendtoUnitsNames());
        }

        if(StringUtil.isNotNull(kmImissiveReceiveMainForm.getFdDocNum())){
            json.put("docnum",kmImissiveReceiveMainForm.getFdDocNum());
        }
        if(StringUtil.isNotNull(kmImissiveReceiveMainForm.getFdReceiveNum())){
            json.put("receivenum",kmImissiveReceiveMainForm.getFdReceiveNum());
        }
        if(StringUtil.isNotNull(kmImissiveReceiveMainForm.getFdDocFlow())){
            json.put("docflow",kmImissiveReceiveMainForm.getFdDocFlow());
        }

        if(StringUtil.isNotNull(kmImissiveReceiveMainForm.getFdSecretGradeStr())){
            json.put("secretgrade",kmImissiveReceiveMainForm.getFdSecretGradeStr());
        }
        if(StringUtil.isNotNull(kmImissiveReceiveMainForm.getFdEmergencyGradeStr())){
            json.put("emergency",kmImissiveReceiveMainForm.getFdEmergencyGradeStr());
        }
        if(StringUtil.isNotNull(kmImissiveReceiveMainForm.getFdSignerName())){
            json.put("signer",kmImissiveReceiveMainForm.getFdSignerName());
        }

        //取签发日期
        if(StringUtil.isNotNull(kmImissiveReceiveMainForm.getFdSignTime())){
            json.put("signtime",kmImissiveReceiveMainForm.getFdSignTime());
        }
        if(StringUtil.isNotNull(kmImissiveReceiveMainForm.getFdRecorderName())){
            json.put("recorder",kmImissiveReceiveMainForm.getFdRecorderName());
        }
        if(StringUtil.isNotNull(kmImissiveReceiveMainForm.getFdRecordTime())){
            json.put("recordtime",kmImissiveReceiveMainForm.getFdRecordTime());
        }

        if(StringUtil.isNotNull(kmImissiveReceiveMainForm.getFdDeadTime())){
            json.put("fddeadtime",kmImissiveReceiveMainForm.getFdDeadTime());
        }
        if(StringUtil.isNotNull(kmImissiveReceiveMainForm.getFdReceiveTime())){
            json.put("receivetime",kmImissiveReceiveMainForm.getFdReceiveTime());
        }

        if(StringUtil.isNotNull(kmImissiveReceiveMainForm.getFdReceiveUnitName())||StringUtil.isNotNull(kmImissiveReceiveMainForm.getFdOutSendto())){
            json.put("receiveunit",kmImissiveReceiveMainForm.getFdReceiveUnitName()+kmImissiveReceiveMainForm.getFdOutSendto());
        }
        // shareNum is checked for null rather than emptiness; the loop below turns it into a
        // string.
        if(kmImissiveReceiveMainForm.getFdShareNum()!=null){
            json.put("shareNum",kmImissiveReceiveMainForm.getFdShareNum());
        }
        if(StringUtil.isNotNull(kmImissiveReceiveMainForm.getFdContent())){
            json.put("content",kmImissiveReceiveMainForm.getFdContent());
        }
        if(StringUtil.isNotNull(kmImissiveReceiveMainForm.getFdReserveOne())){
            json.put("reserveone",kmImissiveReceiveMainForm.getFdReserveOne());
        }
        if(StringUtil.isNotNull(kmImissiveReceiveMainForm.getFdReserveTwo())){
            json.put("reservetwo",kmImissiveReceiveMainForm.getFdReserveTwo());
        }
        if(StringUtil.isNotNull(kmImissiveReceiveMainForm.getFdReserveThree())){
            json.put("reservethree",kmImissiveReceiveMainForm.getFdReserveThree());
        }
        if(StringUtil.isNotNull(kmImissiveReceiveMainForm.getFdReserveFour())){
            json.put("reservefour",kmImissiveReceiveMainForm.getFdReserveFour());
        }
        if(StringUtil.isNotNull(kmImissiveReceiveMainForm.getFdReserveFive())){
            json.put("reservefive",kmImissiveReceiveMainForm.getFdReserveFive());
        }

        // Every value becomes a string, and single and double quotes are replaced by HTML
        // entities. For example, it's becomes it&#039;s, so the value can sit inside quoted
        // markup.
        Iterator it = json.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            String value = json.get(key).toString();
            json.put(key, value.replaceAll("'", "&#039;").replaceAll("\"", "&#034;"));
        }

        return json;
    }


    @Override
    public void update(IBaseModel model) throws Exception {
        if (model == null) {
            throw new NoRecordException();
        }
        KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) model;
        KmImissiveNumberLock kmImissiveNumberLock = new KmImissiveNumberLock(kmImissiveReceiveMain.getFdId());
        String numberVal = "";
        try{
            if (StringUtil.isNotNull(kmImissiveReceiveMain.getFdReceiveNum())
                    && !checkUniqueNum(kmImissiveReceiveMain.getFdId(),kmImissiveReceiveMain.getFdTemplate().getFdId(),kmImissiveReceiveMain.getFdReceiveNum())) {
                throw new Exception("编号已被占用");
            }
            if(StringUtil.isNotNull(kmImissiveReceiveMain.getFdReceiveNum())) {
                // 查cache，看是否已经有这个编号了
                numberVal = kmImissiveReceiveMain.getFdReceiveNum()+ "_gwReceive";
                String fdModelId = CallNumberCache.getInstance().get(numberVal);
                if (StringUtil.isNotNull(fdModelId)) {
                    logger.error("编号已被占用_receive_update");
                    throw new Exception("编号已被占用");
                }

                // cache没有，就放进去
                CallNumberCache.getInstance().put(numberVal, kmImissiveReceiveMain.getFdId());
                // The component lock is taken after the cache claim and released right after the
                // save, so the number stays held for the whole write.
                this.getComponentLockService().tryLock(kmImissiveNumberLock, kmImissiveReceiveMain.getFdReceiveNum());
            }

            // The form file path is taken from the template only while it is still empty, so an
            // existing path is kept.
            if (kmImissiveReceiveMain.getFdTemplate() != null && StringUtil.isNull(kmImissiveReceiveMain.getExtendFilePath())) {
                    kmImissiveReceiveMain.setExtendFilePath(XFormUtil
                            .getFileName(kmImissiveReceiveMain.getFdTemplate(), "receiveMainDoc"));
            }

            kmImissiveReceiveMain.setDocAlteror(UserUtil.getUser());
            kmImissiveReceiveMain.setDocAlterTime(new Date());
            super.update(kmImissiveReceiveMain);
            this.getComponentLockService().unLock(kmImissiveNumberLock);
            // 未督办时删除已有的督办记录
            if (!kmImissiveReceiveMain.getFdIsSupervised()) {
                ISuperviseProvider provider = KmImissiveExtPluginUtil.getSuperviseProviderByKey("gkp");
                if (provider != null) {
                    provider.deleteSupervise(kmImissiveReceiveMain.getFdId(), KmImissiveReceiveMain.class.getName());
                }
            }
        }catch (Exception e){
            this.getComponentLockService().unLock(kmImissiveNumberLock);
            CallNumberCache.getInstance().remove(numberVal);
            logger.error("编号或已被占用！");
            logger.error("update error:{}", e);
            throw e;
        }finally {
            this.getComponentLockService().unLock(kmImissiveNumberLock);
            CallNumberCache.getInstance().remove(numberVal);
        }
    }

    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("kmImissiveReg.fdReceiveMain.fdId = :fdId");
        hqlInfo.setParameter("fdId", modelObj.getFdId());
        List<KmImissiveReg> kmImissiveRegList = this.kmImissiveRegService.findList(hqlInfo);
        for (KmImissiveReg kmImissiveReg : kmImissiveRegList) {
            for (KmImissiveRegDetailList kmImissiveRegDetailList : kmImissiveReg.getFdDetailList()) {
                // Each to-do is keyed by "receiveFromSend" plus the unit id, so one is removed for
                // every unit in every registration detail.
                sysNotifyMainCoreService.getTodoProvider().remove(kmImissiveRegDetailList, "receiveFromSend" + kmImissiveRegDetailList.getFdUnit().getFdId());
            }
            this.kmImissiveRegService.delete(kmImissiveReg.getFdId());
        }
        //删除收文意见
        HQLInfo hqlInfo1 = new HQLInfo();
        hqlInfo1.setWhereBlock("kmImissiveReturnOpinion.fdImissiveId = :fdId");
        hqlInfo1.setParameter("fdId", modelObj.getFdId());
        List<KmImissiveReturnOpinion> kmImissiveReturnOpinionList = this.getKmImissiveReturnOpinionService()
                .findList(hqlInfo1);
        for (KmImissiveReturnOpinion kmImissiveReturnOpinion : kmImissiveReturnOpinionList) {
            this.kmImissiveReturnOpinionService.delete(kmImissiveReturnOpinion.getFdId());
        }
		/*
		 * 删除电子签批数据
		 */
        this.getBaseDao().getHibernateSession()
                .createNativeQuery("delete from km_imissive_signature where DocumentID = ?").setString(0, modelObj.getFdId())
                .executeUpdate();
        KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) modelObj;
        this.deleteTopic(kmImissiveReceiveMain);
        super.delete(modelObj);
    }

    @Override
    public String productNum(KmImissiveReceiveMain kmImissiveReceiveMain) throws Exception {
        String fdFileNo = "";
        fdFileNo = sysNumberFlowService.generateFlowNumberByType(kmImissiveReceiveMain, "", false);
        return fdFileNo;
    }

    @Override
    public boolean updateDocNum(String fdId, String fdDocNum, String fdNoRule, String fdFlowNo) throws Exception {
        KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) this.findByPrimaryKey(fdId);
        // The change is put in the operation log before the uniqueness check, so an entry is made
        // even when the number is rejected.
        if (UserOperHelper.allowLogOper("updateDocNum", this.getModelName())) {
            UserOperContentHelper.putUpdate(kmImissiveReceiveMain)
                    .putSimple("fdReceiveNum", kmImissiveReceiveMain.getFdReceiveNum(), fdDocNum)
                    .putSimple("fdNoRule", kmImissiveReceiveMain.getFdNoRule(), fdNoRule)
                    .putSimple("fdFlowNo", kmImissiveReceiveMain.getFdFlowNo(), fdFlowNo);
        }
        HQLInfo hqlInfo = new HQLInfo();
        String whereBlock = "kmImissiveReceiveMain.fdReceiveNum = :fdDocNum";
        hqlInfo.setParameter("fdDocNum", fdDocNum);
        hqlInfo.setWhereBlock(whereBlock);
        // The lookup does not exclude this document, so passing its current number also counts as
        // taken.
        KmImissiveReceiveMain missiveReceiveMain = (KmImissiveReceiveMain) findFirstOne(hqlInfo);
        if (missiveReceiveMain == null) {
            kmImissiveReceiveMain.setFdReceiveNum(fdDocNum);
            kmImissiveReceiveMain.setFdNoRule(fdNoRule);
            kmImissiveReceiveMain.setFdFlowNo(fdFlowNo);
            super.update(kmImissiveReceiveMain);
            return false;
        } else {
            return true;
        }

    }

}
