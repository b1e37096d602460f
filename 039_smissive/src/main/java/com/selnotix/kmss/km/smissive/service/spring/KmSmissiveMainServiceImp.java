/*
 * Serves the module's main document records. It fills a new document from a chosen template,
 * assigns a file number when the document's workflow finishes, checks and changes file numbers,
 * and manages readers, circulation, the issuer and attachment permissions. When WPS cloud is
 * enabled, add hands the new document id to a KmSmissiveWpsThread on the injected pool.
 * addWpsBookMarks(String) turns a stored record into a form, collects its non-empty fields as
 * bookmark values, reads the bookmark names from the main online attachment, sends both through
 * the setRed call and swaps the returned file into the attachment. File numbers come from the
 * number flow service, where a temporary number saved by initdocNumByNumberId wins at flow end, or
 * else from the template's prefix, counter and year. The attachment service is looked up lazily by
 * bean name, and the other services are set through setters.
 */
package com.selnotix.kmss.km.smissive.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.smissive.forms.KmSmissiveMainForm;
import com.selnotix.kmss.km.smissive.model.KmSmissiveCirculation;
import com.selnotix.kmss.km.smissive.model.KmSmissiveMain;
import com.selnotix.kmss.km.smissive.model.KmSmissiveNumber;
import com.selnotix.kmss.km.smissive.model.KmSmissiveTemplate;
import com.selnotix.kmss.km.smissive.service.IKmSmissiveMainService;
import com.selnotix.kmss.km.smissive.service.IKmSmissiveNumberService;
import com.selnotix.kmss.km.smissive.service.IKmSmissiveTemplateService;
import com.selnotix.kmss.km.smissive.synchro.KmSmissiveWpsThread;
import com.selnotix.kmss.km.smissive.util.SmissiveUtil;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.BookMarkUtil;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.FileDowloadUtil;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.SysAttWpsCloudUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberFlowService;
import com.selnotix.kmss.sys.number.model.SysNumberMainMapp;
import com.selnotix.kmss.sys.number.service.ISysNumberMainMappService;
import com.selnotix.kmss.sys.number.util.NumberResourceUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public class KmSmissiveMainServiceImp extends ExtendDataServiceImp
        implements IKmSmissiveMainService, ApplicationListener {

    /**
     * Pool that runs the WPS work queued by add; add uses it only when
     * SysAttWpsCloudUtil.isEnable() is true, so it must be set before documents are added with WPS
     * enabled.
     */
    private ThreadPoolTaskExecutor wpsThreadPool;

    public void setWpsThreadPool(ThreadPoolTaskExecutor wpsThreadPool) {
        this.wpsThreadPool = wpsThreadPool;
    }

    /**
     * Stores and reads the temporary file numbers that initdocNumByNumberId saves and that the
     * flow-finish handler consumes.
     */
    private IKmSmissiveNumberService kmSmissiveNumberService;

    public void setKmSmissiveNumberService(
            IKmSmissiveNumberService kmSmissiveNumberService) {
        this.kmSmissiveNumberService = kmSmissiveNumberService;
    }

    /**
     * Starts as null and is filled on first use by getSysAttMainService, so code in this class
     * reads it through that getter and not directly.
     */
    private ISysAttMainCoreInnerService sysAttMainService = null;
    private IKmSmissiveTemplateService templateService;
    private ISysNumberFlowService sysNumberFlowService;
    private ISysNotifyMainCoreService sysNotifyMainCoreService;

    /**
     * Fetches the "sysAttMainService" bean once and caches it in the field; later calls return the
     * cached instance.
     */
    private ISysAttMainCoreInnerService getSysAttMainService() {
        if (sysAttMainService == null) {
            sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
                    .getBean("sysAttMainService");
        }
        return sysAttMainService;
    }

    @Override
    protected IBaseModel initBizModelSetting(RequestContext requestContext)
            throws Exception {
        // Without a template id, or with an id whose template no longer exists, the document is
        // returned blank: no template, no flow flag and no author set.
        KmSmissiveMain kmSmissiveMain = new KmSmissiveMain();
        String templateId = requestContext.getParameter("fdTemplateId");
        if (StringUtil.isNull(templateId)) {
            return kmSmissiveMain;
        } else {
            KmSmissiveTemplate template = (KmSmissiveTemplate) templateService
                    .findByPrimaryKey(templateId);
            if (template == null) { // 选择的模板已不存在
                return kmSmissiveMain;
            } else {// 否则按选择的模板创建文档
                kmSmissiveMain.setFdTemplate(template);
                // Copying the template's properties into a new ArrayList gives the document its
                // own list, so adding or removing entries on the document does not change the
                // template's list.
                kmSmissiveMain
                        .setDocProperties(
                                new ArrayList<>(
                                        template.getDocProperties()));
                kmSmissiveMain.setFdTitle(template.getFdTmpTitle());
                kmSmissiveMain.setFdFlowFlag(true); // 按流程发文
                kmSmissiveMain.setFdUrgency(template.getFdTmpUrgency());
                kmSmissiveMain.setFdSecret(template.getFdTmpSecret());
                kmSmissiveMain.setFdMainDept(template.getFdTmpMainDept());
                kmSmissiveMain.setFdIssuer(template.getFdTmpIssuer());
                kmSmissiveMain.setFdSendDept(template.getFdTmpSendDept());
                kmSmissiveMain.setFdCopyDept(template.getFdTmpCopyDept());
                // The current user becomes the author only on the template path.
                kmSmissiveMain.setDocAuthor(UserUtil.getUser());
            }
        }
        return kmSmissiveMain;
    }

    /**
     * Passes the document's template, which may be null for a blank document, to the dispatch core
     * service under the "smissiveDoc" key used in both key positions.
     */
    @Override
    protected void initCoreServiceFormSetting(IExtendForm form,
            IBaseModel model, RequestContext requestContext) throws Exception {
        KmSmissiveMain kmSmissiveMain = (KmSmissiveMain) model;
        dispatchCoreService.initFormSetting(form, "smissiveDoc",
                kmSmissiveMain.getFdTemplate(), "smissiveDoc", requestContext);
    }

    public void setTemplateService(
            IKmSmissiveTemplateService templateService) {
        this.templateService = templateService;
    }

    @Override
    public String add(IExtendForm form, RequestContext requestContext)
            throws Exception {
        KmSmissiveMainForm kmSmissiveMainForm = (KmSmissiveMainForm) form;
        // The fdId returned by super.add is what the caller receives; the WPS thread below is
        // built from the form's fdId.
        String fdId = super.add(form, requestContext);
        // Flushing writes the new record before the document id is handed to a pool thread, which
        // runs apart from this call.
        getBaseDao().getHibernateTemplate().flush();
        // 调用wps文档服务，刷新文档
        if (SysAttWpsCloudUtil.isEnable()) {
            KmSmissiveWpsThread thread = new KmSmissiveWpsThread(
                    kmSmissiveMainForm.getFdId());
            wpsThreadPool.execute(thread);
        }
        return fdId;
    }

    /**
     * Loads the document with a fresh, empty RequestContext, converts it to a form so display
     * values such as names and formatted times are available, then fills the bookmarks of its main
     * online attachment.
     */
    @Override
    public void addWpsBookMarks(String fdModelId) throws Exception {
        RequestContext requestContext = new RequestContext();
        KmSmissiveMain kmSmissiveMain = (KmSmissiveMain) this
                .findByPrimaryKey(fdModelId, KmSmissiveMain.class, true);
        KmSmissiveMainForm kmSmissiveMainForm = new KmSmissiveMainForm();
        kmSmissiveMainForm = (KmSmissiveMainForm) convertModelToForm(
                kmSmissiveMainForm, kmSmissiveMain, requestContext);
        JSONObject bookMarks = getbaseBookMarks(kmSmissiveMainForm);
        // 用表单字段填充正文中的书签
        addWpsBookMarks(kmSmissiveMain, bookMarks);
    }

    /**
     * 收集可填入正文书签的表单字段，键为书签名
     *
     * @param kmSmissiveMainForm
     * @return
     */
    private JSONObject getbaseBookMarks(
            KmSmissiveMainForm kmSmissiveMainForm) {
        // Each key is the bookmark name it fills. A field that is null or empty adds no key, so
        // its bookmark later receives empty content.
        JSONObject json = new JSONObject();
        // 文件标题：docSubject
        if (StringUtil.isNotNull(kmSmissiveMainForm.getDocSubject())) {
            json.put("docSubject", kmSmissiveMainForm.getDocSubject());
        }
        if (StringUtil.isNotNull(kmSmissiveMainForm.getDocAuthorName())) {
            json.put("docAuthorName", kmSmissiveMainForm.getDocAuthorName());
        }
        if (StringUtil.isNotNull(kmSmissiveMainForm.getFdUrgency())) {
            json.put("fdUrgency", kmSmissiveMainForm.getFdUrgency());
        }
        if (StringUtil.isNotNull(kmSmissiveMainForm.getFdTemplateName())) {
            json.put("fdTemplateName", kmSmissiveMainForm.getFdTemplateName());
        }
        // Date fields add two keys, the form value and a second "Cn" key holding
        // SmissiveUtil.getCnDate of the same value, so a template can use either bookmark.
        if (StringUtil.isNotNull(kmSmissiveMainForm.getDocCreateTime())) {
            json.put("docCreateTime", kmSmissiveMainForm.getDocCreateTime());
            json.put("docCreateTimeCn", SmissiveUtil
                    .getCnDate(kmSmissiveMainForm.getDocCreateTime()));
        }
        if (StringUtil.isNotNull(kmSmissiveMainForm.getFdSecret())) {
            json.put("fdSecret", kmSmissiveMainForm.getFdSecret());
        }
        if (StringUtil.isNotNull(kmSmissiveMainForm.getFdFileNo())) {
            json.put("fdFileNo", kmSmissiveMainForm.getFdFileNo());
        }
        if (StringUtil.isNotNull(kmSmissiveMainForm.getFdMainDeptName())) {
            json.put("fdMainDeptName", kmSmissiveMainForm.getFdMainDeptName());
        }
        if (StringUtil.isNotNull(kmSmissiveMainForm.getFdSendDeptNames())) {
            json.put("fdSendDeptNames", kmSmissiveMainForm.getFdSendDeptNames());
        }
        if (StringUtil.isNotNull(kmSmissiveMainForm.getDocPublishTime())) {
            json.put("docPublishTime", kmSmissiveMainForm.getDocPublishTime());
            json.put("docPublishTimeCn", SmissiveUtil
                    .getCnDate(kmSmissiveMainForm.getDocPublishTime()));
        }
        if (StringUtil.isNotNull(kmSmissiveMainForm.getFdCopyDeptNames())) {
            json.put("fdCopyDeptNames", kmSmissiveMainForm.getFdCopyDeptNames());
        }
        if (StringUtil.isNotNull(kmSmissiveMainForm.getFdIssuerName())) {
            json.put("fdIssuerName", kmSmissiveMainForm.getFdIssuerName());
        }
        if (StringUtil.isNotNull(kmSmissiveMainForm.getDocCreatorName())) {
            json.put("docCreatorName", kmSmissiveMainForm.getDocCreatorName());
        }

        // Values are turned into strings and quotes become HTML entities. For example, a"b'c
        // becomes a&#034;b&#034;c with &#039; in place of the single quote.
        Iterator it = json.keys();
        while (it.hasNext()) {// 转义单引号和双引号
            String key = ((String) it.next());
            String value = json.get(key).toString();
            json.put(key, value.replaceAll("'", "&#039;").replaceAll("\"", "&#034;"));
        }
        return json;
    }

    /**
     * 读取正文附件中的书签，存在书签时交由WPS填充
     *
     * @param kmSmissiveMain
     * @param bookMarks
     * @throws Exception
     */
    private void addWpsBookMarks(KmSmissiveMain kmSmissiveMain,
            JSONObject bookMarks) throws Exception {
        // Attachments are looked up by the document's class name, its id and the "mainOnline" key;
        // only the first match is used, and nothing happens when there is none.
        List atts = getSysAttMainService().findByModelKey(
                KmSmissiveMain.class.getName(), kmSmissiveMain.getFdId(),
                "mainOnline");
        if (atts != null && atts.size() > 0) {
            SysAttMain sysAttMain = (SysAttMain) atts.get(0);
            // An empty download URL ends the work quietly, without reading the file.
            String contentWpsDownloadUrl = SysAttWpsCloudUtil
                    .getWpsDownloadUrl(sysAttMain.getFdId());
            if (StringUtil.isNotNull(contentWpsDownloadUrl)) {

                // The extension of the stored file name tells BookMarkUtil how to parse the
                // downloaded stream.
                String fileExt = FilenameUtils
                        .getExtension(sysAttMain.getFdFileName());

                List<String> bookMarkList = BookMarkUtil.getBookMarkList(
                        FileDowloadUtil.getFileInputStream(contentWpsDownloadUrl),
                        fileExt);

                // With no bookmarks in the file, no setRed request is made and the attachment
                // stays unchanged.
                if (bookMarkList.size() > 0) {

                    // 在WPS端填充书签，再用返回的文件替换附件
                    addWpsBookMarks(sysAttMain, bookMarkList, bookMarks);
                }
            }
        }
    }

    /**
     * Builds the two lists the setRed call takes: one file entry describing the attachment and one
     * fill entry per bookmark. It then polls for the produced file and writes it back into the
     * same attachment.
     */
    private void addWpsBookMarks(SysAttMain sysAttMain,
            List<String> bookMarkList, JSONObject bookMarks)
            throws Exception {
        String tempExt = FilenameUtils.getExtension(sysAttMain.getFdFileName());
        // 套红接口，fileinfo参数
        List<Map<String, Object>> fileInfos = new ArrayList<>();
        Map<String, Object> fileInfo = new HashMap<>();
        // 获取wps存储路径
        String downUrl = SysAttWpsCloudUtil.getWpsDownloadUrl(sysAttMain.getFdId());
        fileInfo.put("location", downUrl);
        // fileID joins the attachment's fdFileId with the current millisecond time, so repeated
        // requests for one file differ; for fdFileId "f1" at time 1000 it is "f11000".
        fileInfo.put("fileID", new StringBuilder(
                String.valueOf(sysAttMain.getFdFileId())).append(new Date().getTime()).toString());
        fileInfo.put("ext", tempExt);
        fileInfo.put("sourceType", 1);
        fileInfo.put("args", new HashMap<>());

        fileInfos.add(fileInfo);
        // 套红接口，filldatas参数
        List<Map<String, Object>> fillDatas = new ArrayList<>();
        // The fill list follows the bookmarks found in the file, not the JSON keys: a bookmark
        // with no matching key gets "" as content, and a key with no bookmark is not sent. Every
        // entry uses type 0.
        for (String bookMark : bookMarkList) {
            Map<String, Object> fillData = new HashMap<>();
            fillData.put("bookmark", bookMark);
            if (bookMarks.containsKey(bookMark)) {
                fillData.put("content", bookMarks.get(bookMark));
            } else {
                fillData.put("content", "");
            }
            fillData.put("type", 0);
            fillDatas.add(fillData);
        }
        // setRed returns an id used to ask for the result; an empty id skips all later steps.
        String wpsId = SysAttWpsCloudUtil.setRed(fileInfos, fillDatas,
                sysAttMain.getFdModelId(), sysAttMain.getFdModelName());
        // 根据回调id换取下载地址
        if (StringUtil.isNotNull(wpsId)) {
            // One getResult call, a 2000 ms pause, then up to 50 more calls while the result is
            // still null, so at most 51 calls in all.
            String fdDownloadUrl = SysAttWpsCloudUtil.getResult(wpsId);
            int count = 0;
            Thread.sleep(2000);
            while ((fdDownloadUrl == null) && (count < 50)) {
                fdDownloadUrl = SysAttWpsCloudUtil.getResult(wpsId);
                count++;
            }
            // A URL that is still null or empty after polling leaves the attachment as it was.
            if (StringUtil.isNotNull(fdDownloadUrl)) {
                InputStream in = null;
                in = FileDowloadUtil.getFileInputStream(fdDownloadUrl);
                // 将新的文件替换到对应的主文档中。
                sysAttMain.setInputStream(in);
                // The attachment keeps its id and model link while its content is replaced by the
                // downloaded stream; syncAttToAddByMainId then runs for the same attachment id.
                getSysAttMainService().update(sysAttMain);

                SysAttWpsCloudUtil.syncAttToAddByMainId(sysAttMain.getFdId());
            }
        }
    }

    /**
     * Removes the document's circulation records with one bulk HQL delete, matched on
     * fdSmissiveMain.fdId, before the base delete removes the document itself.
     */
    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        String fdId = modelObj.getFdId();
        getBaseDao().getHibernateTemplate().execute(new HibernateCallback<Object>() {
            @Override
            public Object doInHibernate(Session session)
                    throws HibernateException {
                StringBuilder sb = new StringBuilder();
                sb.append("delete KmSmissiveCirculation cir where cir.fdSmissiveMain.fdId = :fdId");
                return session.createQuery(sb.toString())
                        .setString("fdId", fdId).executeUpdate();
            }
        });
        // Running this after the bulk delete means no circulation row still points at the document
        // when it is deleted.
        super.delete(modelObj);
    }

    public void setSysNumberFlowService(
            ISysNumberFlowService sysNumberFlowService) {
        this.sysNumberFlowService = sysNumberFlowService;
    }

    /**
     * Reacts only to Event_SysFlowFinish events whose source is a KmSmissiveMain; every other
     * event, or a null one, returns at once.
     */
    @Override
    public void onApplicationEvent(ApplicationEvent event) {
        if (event == null) {
            return;
        }
        Object obj = event.getSource();
        if (!(obj instanceof KmSmissiveMain)) {
            return;
        }
        if (event instanceof Event_SysFlowFinish) {
            try {
                KmSmissiveMain kmSmissiveMain = (KmSmissiveMain) obj;
                // Only docStatus "30" leads to changes and the final update; for any other status
                // the document is left untouched. Any exception in this block is logged and not
                // rethrown, so the event caller never sees it.
                if (kmSmissiveMain.getDocStatus().equals("30")) {
                    kmSmissiveMain.setDocPublishTime(new Date());
                    // The issuer defaults to the current user only when none was chosen.
                    if (kmSmissiveMain.getFdIssuer() == null) {
                        // 当不存发布人时，需要设置发布人
                        kmSmissiveMain.setFdIssuer(UserUtil.getUser());
                    }
                    // 生成字号，然后填充到文档中
                    if (StringUtil.isNull(kmSmissiveMain.getFdFileNo())
                            && kmSmissiveMain.getFdTemplate() != null) {// 没有设置字号
                        // A number is assigned only when fdFileNo is empty and a template is set.
                        // With the number module enabled, the template's mapping decides: a null
                        // mapping or fdType "3" assigns no number. Otherwise a saved temporary
                        // number is used and deleted, and without one getdocNum generates a
                        // number. With the module disabled, getdocNum always runs.
                        if (NumberResourceUtil.isModuleNumberEnable(ModelUtil.getModelClassName(kmSmissiveMain))) {
                            SysNumberMainMapp sysNumberMainMapp = (SysNumberMainMapp) ((ISysNumberMainMappService) SpringBeanUtil
                                    .getBean(
                                            "sysNumberMainMappService"))
                                    .getSysNumberMainMapp(
                                            KmSmissiveMain.class.getName(),
                                            kmSmissiveMain
                                                    .getFdTemplate().getFdId());
                            // Starts as "" so that a missing mapping, or a mapping without a saved
                            // value, falls through to generating a new number.
                            String tempNumFromDb = "";
                            if (sysNumberMainMapp != null) {
                                tempNumFromDb = kmSmissiveNumberService
                                        .getTempNumFromDb(sysNumberMainMapp
                                                .getFdNumber().getFdId());
                            }
                            // 如果没有配置，那么不需要自动生成字号
                            if ((sysNumberMainMapp != null)
                                    && !"3"
                                            .equals(sysNumberMainMapp.getFdType())) {
                                if (StringUtil.isNotNull(tempNumFromDb)) {
                                    kmSmissiveMain.setFdFileNo(tempNumFromDb);
                                    // Deleting the temporary value after copying it into the
                                    // document means it is used by one document only.
                                    kmSmissiveNumberService
                                            .deleteTempNumFromDb(sysNumberMainMapp
                                                    .getFdNumber().getFdId(),
                                                    tempNumFromDb);
                                } else {
                                    // 生成字号，然后填充到文档中
                                    String fileCode = this
                                            .getdocNum(kmSmissiveMain);
                                    kmSmissiveMain.setFdFileNo(fileCode);
                                }
                            }
                        } else {
                            // 生成字号，然后填充到文档中
                            String fileCode = this.getdocNum(kmSmissiveMain);
                            kmSmissiveMain.setFdFileNo(fileCode);
                        }
                    }
                    // Saves the publish time, issuer and any new number together.
                    this.getBaseDao().update(kmSmissiveMain);
                }
            } catch (Exception e) {
                Logger.getLogger(KmSmissiveMainServiceImp.class).error(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Records a generated number against its number id, with the current user and time, so it can
     * be found again by that number id.
     */
    private void addTempNumber(String fdNumberId, String fdFileNo)
            throws Exception {
        KmSmissiveNumber kmSmissiveNumber = new KmSmissiveNumber();
        kmSmissiveNumber.setFdNumberId(fdNumberId);
        kmSmissiveNumber.setFdNumberValue(fdFileNo);
        kmSmissiveNumber.setDocCreator(UserUtil.getUser());
        kmSmissiveNumber.setDocCreateTime(new Date());
        kmSmissiveNumberService.add(kmSmissiveNumber);
    }

    /**
     * Generates a number from the chosen number id and also saves it as a temporary number; at
     * flow end, the handler above takes a saved temporary number for the template's mapped number
     * before generating a new one.
     */
    @Override
    public String initdocNumByNumberId(KmSmissiveMain kmSmissiveMain,
            String fdNumberId) throws Exception {
        String fdFileNo = "";
        fdFileNo = this.getdocNumByNumberId(kmSmissiveMain, fdNumberId);
        // 根据用户选择的字号流水号实例将字号保存到数据库中待到流程结束后直接拿来进行使用
        addTempNumber(fdNumberId, fdFileNo);
        return fdFileNo;
    }

    /**
     * Generates a number from the given number id without storing it.
     */
    @Override
    public String getdocNumByNumberId(KmSmissiveMain kmSmissiveMain,
            String fdNumberId) throws Exception {
        String fdFileNo = "";
        fdFileNo = sysNumberFlowService.generateFlowNumber(kmSmissiveMain,
                fdNumberId);
        return fdFileNo;
    }

    /**
     * Returns a new file number and hands the freshly loaded template back to the document. The
     * template must be set, since its id is read first.
     */
    @Override
    public String getdocNum(KmSmissiveMain kmSmissiveMain)
            throws Exception {
        KmSmissiveTemplate template = (KmSmissiveTemplate) templateService
                .findByPrimaryKey(kmSmissiveMain.getFdTemplate().getFdId());
        Integer fileNo = null;
        String fileCode = null;
        // 获取字号的方式是用字号生成的服务还是用template里的方法，由字号模块是否启用决定。
        if (NumberResourceUtil.isModuleNumberEnable(ModelUtil.getModelClassName(kmSmissiveMain))) {
            // With the number module enabled, both the number text and its flow number come from
            // the number flow service.
            fileCode = sysNumberFlowService.generateFlowNumber(kmSmissiveMain);
            fileNo = sysNumberFlowService.getFlowNo(kmSmissiveMain);
        } else {
            // 生成字号，然后填充到文档中
            String codePre = template.getFdCodePre();
            // Template counter path: a null counter starts at 1, otherwise it goes up by one. For
            // counter 7 and a stored year equal to the current year, the counter becomes 8 and 8
            // fills the serial token.
            fileNo = template.getFdCurNo();
            if (fileNo != null) {
                fileNo = fileNo + 1;
            } else {
                fileNo = 1;
            }
            template.setFdCurNo(fileNo);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            String currYear = String.valueOf(calendar.get(Calendar.YEAR));
            // When the stored year differs from the current calendar year, the year is replaced
            // and the counter restarts at 1. For counter 7 in a new year, the number text uses 1,
            // not 8.
            if (!currYear.equals(template.getFdYear())) {
                template.setFdYear(currYear);
                if (fileNo != 1) {
                    template.setFdCurNo(1);
                }
            }
            // The prefix's year token is replaced by the template's year, and its serial token by
            // the template's counter as read after any reset.
            fileCode = StringUtil.replace(codePre, "%年号%", template.getFdYear());
            fileCode = StringUtil.replace(fileCode, "%流水号%",
                    String.valueOf(template.getFdCurNo()));
        }
        // Any counter and year changes live on this template object; they are stored only if the
        // template is saved later.
        kmSmissiveMain.setFdTemplate(template);
        return fileCode;
    }

    // 验证文号是否重复，不重复时更新文号
    @Override
    public String updateDocNum(HttpServletRequest request) throws Exception {
        // Both values come straight from request parameters, and the duplicate check excludes the
        // document's own row.
        String fdId = request.getParameter("fdId");
        String fdDocNum = request.getParameter("fdDocNum");
        HQLInfo hqlInfo = new HQLInfo();
        List kmSmissiveMainList = null;
        String isRepeat = "false";
        String flag = "false";
        int m = 0;
        // Another document with the same number counts as a repeat; the document's own current
        // number does not.
        String whereBlock = " kmSmissiveMain.fdFileNo = :fdFileNo and kmSmissiveMain.fdId <> :fdId";

        hqlInfo.setParameter("fdFileNo", fdDocNum);
        hqlInfo.setParameter("fdId", fdId);
        hqlInfo.setWhereBlock(whereBlock);
        kmSmissiveMainList = this.findList(hqlInfo);
        // The update runs only when no other document holds the number. The operation log records
        // the old and new fdFileNo before the HQL update changes it.
        if (kmSmissiveMainList.size() == 0) {
            KmSmissiveMain kmSmissiveMain = (KmSmissiveMain) this
                    .findByPrimaryKey(fdId);
            if (UserOperHelper.allowLogOper("saveDocNum", this.getModelName())) {
                UserOperContentHelper.putUpdate(fdId,
                        kmSmissiveMain.getDocSubject(), this.getModelName()).putSimple(
                                "fdFileNo", kmSmissiveMain.getFdFileNo(),
                                fdDocNum);
            }
            // A bulk HQL update sets only fdFileNo and leaves the rest of the record alone; m is
            // the number of rows changed.
            String hql = " update  KmSmissiveMain"
                    + " kmSmissiveMain set kmSmissiveMain.fdFileNo = :fdFileNo"
                    + " where fdId = :fdId";
            Query query = this.getBaseDao().getHibernateSession()
                    .createQuery(hql);
            query.setString("fdFileNo", fdDocNum);
            query.setString("fdId", fdId);
            m = query.executeUpdate();
        } else {
            isRepeat = "true";
        }

        // flag is "true" only when a row was changed. A repeat gives
        // {"isRepeat":"true","flag":"false"}, and a unique number for an existing id gives
        // {"isRepeat":"false","flag":"true"}.
        if (m > 0) {
            flag = "true";
        }
        JSONObject json = new JSONObject();
        json.put("isRepeat", isRepeat);
        json.put("flag", flag);
        return json.toString();
    }

    // 附件复制、下载、打印权限
    @Override
    public void updateAttachmentRight(KmSmissiveMainForm form,
            RequestContext requestContext) throws Exception {
        // The form is converted into a separate temporary model, with null as the target, and only
        // the six attachment copy, download and print permission lists are copied onto the stored
        // record, so its other fields are unchanged.
        KmSmissiveMain model = (KmSmissiveMain) this.getBaseDao()
                .findByPrimaryKey(form.getFdId());
        KmSmissiveMain tempModel = (KmSmissiveMain) convertFormToModel(
                form, null, requestContext);
        model.setAuthAttCopys(tempModel.getAuthAttCopys());
        model.setAuthAttDownloads(tempModel.getAuthAttDownloads());
        model.setAuthAttPrints(tempModel.getAuthAttPrints());
        model.setAuthAttNocopy(tempModel.getAuthAttNocopy());
        model.setAuthAttNodownload(tempModel.getAuthAttNodownload());
        model.setAuthAttNoprint(tempModel.getAuthAttNoprint());
        this.getBaseDao().update(model);
    }

    @Override
    public void updateRight(KmSmissiveMainForm form,
            RequestContext requestContext) throws Exception {
        // The notify type is always taken from the form, whichever reader mode is used.
        KmSmissiveMain model = (KmSmissiveMain) this.getBaseDao()
                .findByPrimaryKey(form.getFdId());
        // 新增阅读者时取“newReaderIds”，否则以“authReaderIds”整体替换阅读范围
        model.setFdNotifyType(form.getFdNotifyType());
        // The converter reads an id property from the form, named by setSPropertyName, and writes
        // the matching SysOrgElement list into the model's authReaders.
        ConvertorContext context = new ConvertorContext();
        context.setBaseService(this);
        context.setSObject(form);
        context.setTObject(model);
        List readers = new ArrayList();// 原阅读者
        List notifyReaders = null;// 本次修改，需要发通知的人
        // In "add" mode the current readers are copied before the converter replaces authReaders
        // with only the new ids' elements, so the copy is the only record of the earlier readers.
        if ("add".equalsIgnoreCase(form.getRightType())) {
            if (model.getAuthReaders() != null) {
                readers.addAll(model.getAuthReaders());
            }
            context.setSPropertyName("newReaderIds");
            FormConvertor_IDsToModelList convertor = new FormConvertor_IDsToModelList(
                    "authReaders", SysOrgElement.class);
            convertor.excute(context);
            // 需要发通知的人在此赋值
            notifyReaders = model.getAuthReaders();
            // readers, passed to ArrayUtil.concatTwoList with the new readers, is then set as the
            // full reader list; only the new readers are passed to send.
            ArrayUtil.concatTwoList(notifyReaders, readers);
            model.setAuthReaders(readers);
            this.send(model, notifyReaders);
        } else {
            // In any mode other than "add", authReaderIds replaces the whole reader list, and send
            // is called with null, so every current reader is notified.
            context.setSPropertyName("authReaderIds");
            FormConvertor_IDsToModelList convertor = new FormConvertor_IDsToModelList(
                    "authReaders", SysOrgElement.class);
            convertor.excute(context);

            this.send(model, null);
        }
        // The update runs after notifying, and send logs its own failures without rethrowing, so a
        // failed notice does not stop the save.
        this.getBaseDao().update(model);

    }

    public void setSysNotifyMainCoreService(
            ISysNotifyMainCoreService sysNotifyMainCoreService) {
        this.sysNotifyMainCoreService = sysNotifyMainCoreService;
    }

    /**
     * With addReaders null, all authReaders are notified if there are any. With a non-empty
     * addReaders, only those people are notified. An empty addReaders list sends nothing.
     */
    protected void send(KmSmissiveMain model, List addReaders) {
        try {
            if ((!model.getAuthReaders().isEmpty() && addReaders == null)
                    || ((addReaders != null) && !addReaders.isEmpty())) {
                NotifyContext notifyContext = sysNotifyMainCoreService
                        .getContext("km-smissive:kmSmissiveMain.notify");
                notifyContext.setNotifyType(model.getFdNotifyType());
                if (addReaders != null) {
                    notifyContext.setNotifyTarget(addReaders);
                } else {
                    notifyContext.setNotifyTarget(model.getAuthReaders());
                }
                // The notice uses flag 2, key "sendFromKmSmissiveMain" and the document subject as
                // the replacement value for its subject text.
                notifyContext.setFlag(2);
                notifyContext.setKey("sendFromKmSmissiveMain");
                HashMap<String, String> replaceMap = new HashMap<>();
                replaceMap.put("km-smissive:kmSmissiveMain.docSubject",
                        model.getDocSubject());
                sysNotifyMainCoreService.send(model, notifyContext, replaceMap);
            }
        } catch (Exception e) {
            // Errors here, including a null reader list, are printed and logged only, so callers
            // continue as if the notice had been sent.
            e.printStackTrace();
            Logger.getLogger(KmSmissiveMainServiceImp.class).error(e);
        }
    }

    // 传阅功能，添加阅读者和通知
    @Override
    public void addCirculation(KmSmissiveMainForm form,
            RequestContext requestContext) throws Exception {
        // A null or empty newReaderIds returns before anything is loaded, so no notice and no
        // circulation record are created.
        if (form.getNewReaderIds() == null || "".equalsIgnoreCase(form.getNewReaderIds())) {
            return;
        }
        KmSmissiveMain model = (KmSmissiveMain) this.getBaseDao()
                .findByPrimaryKey(form.getFdId());
        model.setFdNotifyType(form.getFdNotifyType());
        ConvertorContext context = new ConvertorContext();
        context.setBaseService(this);
        context.setSObject(form);
        context.setTObject(model);
        // 传递的newReaderIds
        List readers = new ArrayList();// 原阅读者
        // The all-readers list is copied only when authReaders is non-null, so a document without
        // readers starts both copies empty.
        List allReaders = new ArrayList();// 原全部阅读者
        if (model.getAuthReaders() != null) {
            readers.addAll(model.getAuthReaders());
            allReaders.addAll(model.getAuthAllReaders());
        }
        // After conversion, authReaders briefly holds only the newly chosen readers; that list is
        // what gets notified.
        context.setSPropertyName("newReaderIds");
        FormConvertor_IDsToModelList convertor = new FormConvertor_IDsToModelList(
                "authReaders", SysOrgElement.class);
        convertor.excute(context);
        // 需要发通知的人在此赋值
        List notifyReaders = model.getAuthReaders();
        // The same new readers are passed to concatTwoList twice, once with the current readers
        // and once with all readers, and each list is then set back on the document.
        ArrayUtil.concatTwoList(notifyReaders, readers);
        model.setAuthReaders(readers);
        // all-reader
        ArrayUtil.concatTwoList(notifyReaders, allReaders);
        model.setAuthAllReaders(allReaders);
        // Notice goes out before the circulation record is saved, so a save failure can follow a
        // notice already sent.
        this.send(model, notifyReaders);
        // 调用传阅相关model，保存信息
        KmSmissiveCirculation circulationModel = new KmSmissiveCirculation();
        // Each circulation gets a newly generated id and stores the reason, the raw id and name
        // strings from the form, the current user and the time, linked to this document.
        circulationModel.setFdId(IDGenerator.generateID());
        circulationModel.setDocSubject(form.getCirculationReason());
        circulationModel.setFdCirculationIds(form.getNewReaderIds());
        circulationModel.setFdCirculationNames(form.getNewReaderNames());
        circulationModel.setDocCreator(UserUtil.getUser());
        circulationModel.setDocCreateTime(new Date());
        circulationModel.setFdSmissiveMain(model);
        // The circulation record is saved through update with its preset id; the document's reader
        // changes are not saved by an explicit call here.
        this.getBaseDao().update(circulationModel);
    }

    // 修改签发人
    @Override
    public void updateIssuer(KmSmissiveMainForm form,
            RequestContext requestContext) throws Exception {
        // The log entry records the old issuer id, or null when none is set, next to the form's
        // fdIssuerId before the converter changes the issuer.
        KmSmissiveMain model = (KmSmissiveMain) this.getBaseDao()
                .findByPrimaryKey(form.getFdId());
        if (UserOperHelper.allowLogOper("modifyIssuer", this.getModelName())) {
            UserOperContentHelper.putUpdate(model.getFdId(),
                    model.getDocSubject(), this.getModelName()).putSimple(
                            "fdIssuerId",
                            model.getFdIssuer() == null ? null
                                    : model.getFdIssuer().getFdId(),
                            form.getFdIssuerId());
        }
        ConvertorContext context = new ConvertorContext();
        context.setBaseService(this);
        context.setSObject(form);
        context.setTObject(model);
        context.setSPropertyName("fdIssuerId");
        // The converter resolves fdIssuerId to a SysOrgPerson and sets it as fdIssuer.
        FormConvertor_IDToModel convertor = new FormConvertor_IDToModel(
                "fdIssuer", SysOrgPerson.class);
        convertor.excute(context);
        this.getBaseDao().update(model);
    }

    /**
     * Returns false when any other document, meaning a different fdId, already has docNum as its
     * file number, and true otherwise; the document's own current number never counts as a clash.
     */
    @Override
    public Boolean checkUniqueNum(String fdId, String TempId, String docNum) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock(" kmSmissiveMain.fdFileNo = :fdFileNo and kmSmissiveMain.fdId <> :fdId ");
        hqlInfo.setParameter("fdFileNo", docNum);
        hqlInfo.setParameter("fdId", fdId);
        List kmSmissiveMainList = this.findList(hqlInfo);
        if (kmSmissiveMainList.size() > 0) {
            return false;
        } else {
            return true;
        }
    }

}
