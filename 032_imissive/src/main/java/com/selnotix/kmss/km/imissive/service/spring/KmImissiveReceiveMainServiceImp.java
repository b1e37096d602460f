/*
 * Manages received official documents on top of the shared main-document service. It covers saving
 * with receive-number checks, numbering when the workflow completes, removing dependent records on
 * delete, delivering the document to other units, signing registration details, and filing. A save
 * that carries a number passes three guards in order: a database uniqueness query, an in-memory
 * CallNumberCache entry keyed '<number>_gwReceive' that is claimed under a class-wide lock, and a
 * component lock. Form values become a bookmark JSON that is written into the body attachment.
 * After saves and on workflow completion, a KmImissiveWpsThread is queued on wpsThreadPool to
 * refresh the document. Several Spring beans are looked up lazily and cached in fields on first
 * use.
 */
package com.selnotix.kmss.km.imissive.service.spring;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.component.locker.interfaces.IComponentLockService;
import com.selnotix.kmss.km.imissive.converter.cache.CallNumberCache;
import com.selnotix.kmss.km.imissive.forms.KmImissiveReceiveMainForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveNumberLock;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveTemplate;
import com.selnotix.kmss.km.imissive.service.IKmImissiveAttTrackService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveNumberService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveTemplateService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListOuterService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReturnOpinionService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.km.imissive.synchro.KmImissiveWpsThread;
import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.kms.multidoc.interfaces.IFileDataService;
import com.selnotix.kmss.kms.multidoc.service.IKmsMultidocSubsideService;
import com.selnotix.kmss.sys.archives.interfaces.IArchAutoFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchFileDataService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.authorization.service.ISysAuthRoleService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberFlowService;
import com.selnotix.kmss.sys.number.model.SysNumberMainFlow;
import com.selnotix.kmss.sys.number.service.ISysNumberMainFlowService;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitCategoryService;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.sys.unit.service.ISysUnitDataCenterService;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfProcessSubService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateService;
import com.selnotix.kmss.sys.xform.interfaces.XFormUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import com.selnotix.kmss.common.interfaces.IMeetingTopicProvider;
import com.selnotix.kmss.km.imissive.ext.KmImissiveExtPluginUtil;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.model.KmImissiveReturnOpinion;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveConvertService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.number.model.SysNumberMainMapp;
import com.selnotix.kmss.sys.number.service.ISysNumberMainMappService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.util.SysUnitUtil;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowDiscard;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowRefuse;
import com.selnotix.kmss.util.ArrayUtil;
import java.util.HashMap;
import java.util.Iterator;
import net.sf.json.JSONObject;
import org.springframework.context.ApplicationEvent;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.interfaces.ISuperviseProvider;
import com.selnotix.kmss.km.imissive.model.KmImissiveReg;
import com.selnotix.kmss.km.imissive.service.IKmImissiveXformDataService;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.BookMarkUtil;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.FileDowloadUtil;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.SysAttWpsCenterUtil;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.SysAttWpsCloudUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import javax.servlet.http.HttpServletRequest;
import org.apache.commons.io.FilenameUtils;
import com.selnotix.kmss.component.locker.interfaces.ConcurrencyException;
import com.selnotix.kmss.sys.number.model.SysNumberMain;
import java.util.Collections;
import java.util.Map;
import org.hibernate.query.Query;
import com.selnotix.kmss.km.imissive.dto.DataResult;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailListOuter;
import com.selnotix.kmss.km.imissive.util.JAXBUtil;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecuteParameters;
import com.selnotix.kmss.sys.number.service.ISysNumberMainService;
import com.selnotix.kmss.util.ObjectUtil;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenter;
import java.io.StringReader;
import javax.xml.bind.Unmarshaller;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveReceiveMainDao;
import com.selnotix.kmss.km.imissive.operation.ImissiveShowAuditNote;
import com.selnotix.kmss.km.imissive.util.DisplayStringUtil;
import com.selnotix.kmss.km.imissive.util.KmImissiveConfigUtil;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.taglib.auditnote.AuditNoteDataShow;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.km.imissive.model.KmImissiveMain;
import com.selnotix.kmss.util.ModelUtil;
import net.sf.json.JSONArray;
import com.selnotix.kmss.km.imissive.dto.DataAttachment;
import com.selnotix.kmss.km.imissive.dto.DataAuditNote;
import com.selnotix.kmss.km.imissive.dto.DataMissiveOfcContent;
import com.selnotix.kmss.km.imissive.dto.DataMissiveOfcEnvelope;
import com.selnotix.kmss.km.imissive.dto.DataMissiveOfcEnvelopeBody;
import com.selnotix.kmss.km.imissive.dto.DataMissiveOfcMessage;
import com.selnotix.kmss.km.imissive.dto.DataUnitOrg;
import com.selnotix.kmss.km.imissive.forms.KmImissiveReceiveDRForm;
import com.selnotix.kmss.km.imissive.restservice.KmImissiveSendToDecThread;
import com.selnotix.kmss.sys.cluster.util.ThreadPoolManager;
import com.selnotix.kmss.sys.authentication.user.UserAuthInfo;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnitCategory;
import com.selnotix.kmss.util.ResourceUtil;
import java.io.StringWriter;
import javax.xml.bind.Marshaller;
import com.alibaba.fastjson.JSON;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocSubside;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.filestore.model.SysFileConvertClient;
import com.selnotix.kmss.sys.filestore.service.ISysFileConvertClientService;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.MD5Util;
import com.selnotix.kmss.sys.archives.config.SysArchivesConfig;
import com.selnotix.kmss.sys.archives.model.SysArchivesFileTemplate;
import com.selnotix.kmss.sys.archives.model.SysArchivesParamModel;
import com.selnotix.kmss.sys.archives.service.ISysArchivesFileTemplateService;
import com.selnotix.kmss.sys.archives.util.SysArchivesUtil;
import com.selnotix.kmss.sys.category.interfaces.CategoryUtil;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.portal.util.PortletTimeUtil;
import com.sunbor.web.tag.Page;

/*
 * Service implementation for received official documents.
 */
/**
 * Receive-document service. It reacts to workflow events on receive documents, assigns receive
 * numbers, sends circulation notices and keeps the WPS document and bookmarks in step.
 * Service for receive documents: number-checked saves, cascading deletes, and filling WPS
 * bookmarks in the body attachment from form values.
 * Receive-document service: signs inner and outer registration details into receive documents,
 * reports numbering-rule values and unused numbers, and abandons a document's process.
 * Receive-document service built on the main service. The methods shown copy a receive record's
 * attachments and permission settings onto a KmImissiveReg registration.
 * 来文登记信息 服务类
 * Service for received documents; adds portal listing, supervision sign-off, process-type lookup,
 * PDF/OFD delivery and automatic or manual filing on top of the main document service.
 */
public class KmImissiveReceiveMainServiceImp extends
        KmImissiveMainServiceImp implements IKmImissiveReceiveMainService,
        ApplicationListener, IFileDataService,
        IArchFileDataService, IArchAutoFileDataService {

    /**
     * Executor for the KmImissiveWpsThread tasks that add, update and the workflow-finish handler
     * queue. It is set through the setter below and used without a null check, so it must be
     * configured before any of those methods run.
     */
    private ThreadPoolTaskExecutor wpsThreadPool;

    public void setWpsThreadPool(
            ThreadPoolTaskExecutor wpsThreadPool) {
        this.wpsThreadPool = wpsThreadPool;
    }

    private ISysWfProcessSubService sysWfProcessSubService;

    public void setSysWfProcessSubService(
            ISysWfProcessSubService sysWfProcessSubService) {
        this.sysWfProcessSubService = sysWfProcessSubService;
    }

    /**
     * Operation code for system abandonment. updateSystemAbandon passes the same literal text to
     * OperationParameters.
     */
    private static final String OPERATION_TYPE = "system_abandan";

    /**
     * Runs the abandon operation in updateSystemAbandon. getProcessType does not use this field;
     * it looks up a separate bean named lbpmProcessExecuteService on each call.
     */
    private ProcessExecuteService processExecuteService;

    public void setProcessExecuteService(
            ProcessExecuteService processExecuteService) {
        this.processExecuteService = processExecuteService;
    }

    /**
     * Finds the process record whose fdModelId equals a receive document's id. updateSystemAbandon
     * and getAuditNoteByReview both rely on it.
     */
    private ILbpmProcessService lbpmProcessService;

    public void setLbpmProcessService(
            ILbpmProcessService lbpmProcessService) {
        this.lbpmProcessService = lbpmProcessService;
    }

    /**
     * Finds the form template bound to a receive template, so that getAuditNoteByReview can read
     * the audit nodes declared in its display markup.
     */
    private ISysFormTemplateService sysFormTemplateService;

    public void setSysFormTemplateService(
            ISysFormTemplateService sysFormTemplateService) {
        this.sysFormTemplateService = sysFormTemplateService;
    }

    /**
     * The setter is named setDetailListService rather than after the field, so property-based
     * wiring refers to it as detailListService. It holds the inner registration detail rows that
     * signing, advice replies and delivery update.
     */
    protected IKmImissiveRegDetailListService kmImissiveRegDetailListService;

    public void setDetailListService(
            IKmImissiveRegDetailListService kmImissiveRegDetailListService) {
        this.kmImissiveRegDetailListService = kmImissiveRegDetailListService;
    }

    /**
     * Holds the registration detail rows for outside units. addReceiveOuter and addReceiveOnly
     * load these rows by detail id and mark them signed.
     */
    protected IKmImissiveRegDetailListOuterService kmImissiveRegDetailListOuterService;

    public void setKmImissiveRegDetailListOuterService(
            IKmImissiveRegDetailListOuterService kmImissiveRegDetailListOuterService) {
        this.kmImissiveRegDetailListOuterService = kmImissiveRegDetailListOuterService;
    }

    /**
     * delete uses it to find and remove the registrations that point at this receive document.
     * updateDeliver uses it to save the new registration it builds.
     */
    private IKmImissiveRegService kmImissiveRegService;

    public void setKmImissiveRegService(
            IKmImissiveRegService kmImissiveRegService) {
        this.kmImissiveRegService = kmImissiveRegService;
    }

    /**
     * Reads and deletes the temporary numbers reserved for a number rule. The finish handler uses
     * a stored temporary number in preference to generating a fresh one.
     */
    private IKmImissiveNumberService kmImissiveNumberService;

    public void setKmImissiveNumberService(
            IKmImissiveNumberService kmImissiveNumberService) {
        this.kmImissiveNumberService = kmImissiveNumberService;
    }

    private ISysAuthRoleService roleService;

    public void setRoleService(ISysAuthRoleService roleService) {
        this.roleService = roleService;
    }

    private IKmImissiveUnitService kmImissiveUnitService;

    public void setKmImissiveUnitService(IKmImissiveUnitService kmImissiveUnitService) {
        this.kmImissiveUnitService = kmImissiveUnitService;
    }

    private IKmImissiveUnitCategoryService kmImissiveUnitCategoryService;

    public void setKmImissiveUnitCategoryService(IKmImissiveUnitCategoryService kmImissiveUnitCategoryService) {
        this.kmImissiveUnitCategoryService = kmImissiveUnitCategoryService;
    }

    /**
     * Drives subsiding into the knowledge base in addSubsideFileMainDoc: it decides the conversion
     * path, supplies subject and creator mappings, and queues file conversion.
     */
    private IKmsMultidocSubsideService kmsMultidocSubsideService;

    public void setKmsMultidocSubsideService(IKmsMultidocSubsideService kmsMultidocSubsideService) {
        this.kmsMultidocSubsideService = kmsMultidocSubsideService;
    }

    /**
     * Null until the getter first runs. The getter then resolves the bean from Spring and keeps
     * it, so later calls skip the lookup. The other lazily resolved fields below follow the same
     * pattern.
     */
    private IKmImissiveAttTrackService kmImissiveAttTrackService = null;

    @Override
    public IKmImissiveAttTrackService getKmImissiveAttTrackService() {
        if(kmImissiveAttTrackService == null) {
            kmImissiveAttTrackService = (IKmImissiveAttTrackService) SpringBeanUtil.getBean("kmImissiveAttTrackService");
        }
        return kmImissiveAttTrackService;
    }

    /**
     * Filled by getKmImissiveReturnOpinionService on first use. delete calls that getter before it
     * reads this field directly in its loop, so the field is set by then.
     */
    private IKmImissiveReturnOpinionService kmImissiveReturnOpinionService = null;

    private IKmImissiveReturnOpinionService getKmImissiveReturnOpinionService(){
        if(kmImissiveReturnOpinionService == null) {
            kmImissiveReturnOpinionService = (IKmImissiveReturnOpinionService) SpringBeanUtil
                    .getBean("kmImissiveReturnOpinionService");
        }
        return kmImissiveReturnOpinionService;
    }

    /**
     * Cached data-center service, resolved on first call of the getter. The outer signing paths
     * use it to list every configured data center.
     */
    private ISysUnitDataCenterService sysUnitDataCenterService;

    public ISysUnitDataCenterService getSysUnitDataCenterService() {
        if(sysUnitDataCenterService == null) {
            sysUnitDataCenterService = (ISysUnitDataCenterService) SpringBeanUtil
                    .getBean("sysUnitDataCenterService");
        }
        return sysUnitDataCenterService;
    }

    /**
     * Builds an unsaved receive document prefilled from the template named by the request's
     * fdTemplateId, and returns null when no template id is given. Reader scope is copied from the
     * template into a new list, so later edits to the document's list leave the template's
     * collection unchanged.
     */
    @Override
    protected IBaseModel initBizModelSetting(RequestContext requestContext)
            throws Exception {
        String fdTemplateId = requestContext.getParameter("fdTemplateId");
        if (!StringUtil.isNotNull(fdTemplateId)) {
            return null;
        }

        String fdModelId = requestContext.getParameter("fdModelId");
        String fdModelName = requestContext
                .getParameter("fdModelName");

        // 创建模型一样的对象
        KmImissiveReceiveMain kmImissiveReceiveMain = new KmImissiveReceiveMain();
        // 设置文件模型id和模型名称
        if (StringUtil.isNotNull(fdModelId) && StringUtil.isNotNull(fdModelName)) {
            // Model id and name are copied only when both are present; if only one is present,
            // both are ignored.
            kmImissiveReceiveMain.setFdModelId(fdModelId);
            kmImissiveReceiveMain.setFdModelName(fdModelName);
        }

        // 设置模板
        if (StringUtil.isNotNull(fdTemplateId)) {
            // The looked-up template is used without a null check, so an unknown template id fails
            // on the next line instead of producing a document without a template.
            KmImissiveReceiveTemplate kmImissiveReceiveTemplate =
                    (KmImissiveReceiveTemplate) getKmImissiveReceiveTemplateService().findByPrimaryKey(fdTemplateId);
            kmImissiveReceiveMain.setFdTemplate(kmImissiveReceiveTemplate);
            // 设置阅读权限范围
            kmImissiveReceiveMain
                    .setAuthAppRecReaders(new ArrayList<>(kmImissiveReceiveTemplate
                            .getAuthTmpAppRecReaders()));
            // Receive, record and sign times all start as the same moment. Recorder and signer
            // both start as the current user, and the user can change them on the form.
            kmImissiveReceiveMain.setFdReceiveTime(new Date());
            kmImissiveReceiveMain.setFdRecordTime(new Date());
            kmImissiveReceiveMain.setFdSignTime(new Date());
            kmImissiveReceiveMain.setFdRecorder(UserUtil.getUser());
            kmImissiveReceiveMain.setFdSigner(UserUtil.getUser());
            // A fresh model has no fdNeedContent yet, so it defaults to '0'. Later steps choose
            // the body attachment key from this flag: '1' selects editonline and any other value
            // selects mainonline.
            if (StringUtil.isNull(kmImissiveReceiveMain.getFdNeedContent())) {
                kmImissiveReceiveMain.setFdNeedContent("0");
            }
            // Boolean.TRUE.equals treats a null fdUseForm as false, so only templates that
            // explicitly use a form get an extend file path for the receiveMainDoc section.
            if (Boolean.TRUE.equals(kmImissiveReceiveTemplate.getFdUseForm())) {
                kmImissiveReceiveMain.setExtendFilePath(
                        XFormUtil.getFileName(kmImissiveReceiveTemplate,
                                "receiveMainDoc"));
            }
        }
        return kmImissiveReceiveMain;
    }

    /**
     * Applies the same '0' default for fdNeedContent to the form, then lets the dispatch core
     * service set up the receiveMainDoc section using the document's template.
     */
    @Override
    protected void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
            RequestContext requestContext) throws Exception {
        KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) model;
        KmImissiveReceiveMainForm kmImissiveReceiveMainForm = (KmImissiveReceiveMainForm) form;
        if (StringUtil.isNull(kmImissiveReceiveMainForm.getFdNeedContent())) {
            kmImissiveReceiveMainForm.setFdNeedContent("0");
        }
        dispatchCoreService.initFormSetting(form, "receiveMainDoc",
                kmImissiveReceiveMain.getFdTemplate(), "receiveMainDoc",
                requestContext);
    }

    private ISysNotifyMainCoreService sysNotifyMainCoreService;

    public void setSysNotifyMainCoreService(
            ISysNotifyMainCoreService sysNotifyMainCoreService
    ) {
        this.sysNotifyMainCoreService = sysNotifyMainCoreService;
    }

    /**
     * Looked up from Spring on every call rather than cached. addAdviceOpinion calls it twice in a
     * row.
     */
    public IKmImissiveSendMainService getKmImissiveSendMainService() {
        return (IKmImissiveSendMainService) SpringBeanUtil.getBean("kmImissiveSendMainService");
    }

    /**
     * Generates flow numbers and rule patterns. The docFlow step in add, productNum and both
     * initdocNum helpers all delegate to it.
     */
    protected ISysNumberFlowService sysNumberFlowService;

    public void setSysNumberFlowService(
            ISysNumberFlowService sysNumberFlowService) {
        this.sysNumberFlowService = sysNumberFlowService;
    }

    public IKmImissiveReceiveTemplateService getKmImissiveReceiveTemplateService() {
        return kmImissiveReceiveTemplateService;
    }

    public void setKmImissiveReceiveTemplateService(
            IKmImissiveReceiveTemplateService kmImissiveReceiveTemplateService) {
        this.kmImissiveReceiveTemplateService = kmImissiveReceiveTemplateService;
    }

    public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
        return sysNotifyMainCoreService;
    }

    private ISysAttMainCoreInnerService sysAttMainService = null;

    private ISysAttMainCoreInnerService getSysAttMainService() {
        if (sysAttMainService == null) {
            sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
                    .getBean("sysAttMainService");
        }
        return sysAttMainService;
    }

    /**
     * Injected through setKmImissiveReceiveTemplateService. getUnUseNumJson and getNumber read it
     * directly to load the template by id.
     */
    private IKmImissiveReceiveTemplateService kmImissiveReceiveTemplateService;


    /**
     * Lock service for KmImissiveNumberLock, keyed by document id. add, update and updateDocNum
     * call tryLock with that lock and the number being claimed.
     */
    IComponentLockService componentLockService = null;

    private IComponentLockService getComponentLockService() {
        if (componentLockService == null) {
            componentLockService = (IComponentLockService) SpringBeanUtil
                    .getBean("componentLockService");
        }
        return componentLockService;
    }

    /**
     * Saves the form through the parent, then looks up the body attachment under editonline or
     * mainonline according to fdNeedContent. When ImissiveUtil.judgeCloudOrOaassist is true, it
     * queues a KmImissiveWpsThread and passes the attachment id only if an attachment was found.
     * The other blocks only write debug output. The id returned by the parent save is what this
     * method returns.
     */
    @Override
    public String add(IExtendForm form, RequestContext requestContext) throws Exception {
        KmImissiveReceiveMainForm kmImissiveReceiveMainForm =  (KmImissiveReceiveMainForm) form;
        String fdId = super.add(form, requestContext);
        // Flushes pending writes from the save so that the attachment query below sees the rows
        // the parent add wrote in this session.
        getBaseDao().getHibernateTemplate().flush();
        String contentKey ="";
        // Same key rule as addWpsBookMarks and addRegAtt: '1' selects the editonline attachment,
        // and any other value, including null, selects mainonline.
        if("1".equals(kmImissiveReceiveMainForm.getFdNeedContent())) {
            contentKey="editonline";
        }else {
            contentKey="mainonline";
        }
        // Queried by the form's fdId, not by the id the parent returned. Only the first attachment
        // found is used later.
        List atts = getSysAttMainService().findByModelKey(KmImissiveReceiveMain.class.getName(), kmImissiveReceiveMainForm.getFdId(), contentKey);
        if (logger.isDebugEnabled()) {
            logger.debug("start_KmImissiveReceiveMainServiceImp-add=======:"+atts.size());
        }
        if (atts.size() >0){
            SysAttMain sysAttMain = (SysAttMain) atts.get(0);
            String attId = sysAttMain.getFdId();
            if (logger.isDebugEnabled()) {
                logger.debug("start_KmImissiveReceiveMainServiceImp-add-attId=======:"+attId);
                logger.debug("start_KmImissiveReceiveMainServiceImp-add-modelid=======:"+sysAttMain.getFdModelId());
                logger.debug("start_KmImissiveReceiveMainServiceImp-add-modelname=======:"+sysAttMain.getFdModelName());
                logger.debug("start_KmImissiveReceiveMainServiceImp-add-fdID=======:"+fdId);
            }

        }
        if (logger.isDebugEnabled()) {
            logger.debug("是否书签替换？"+ ImissiveUtil.judgeCloudOrOaassist());
        }
        // Bookmark replacement runs only in the mode ImissiveUtil.judgeCloudOrOaassist reports.
        // Otherwise the save finishes without queuing a refresh.
        if (ImissiveUtil.judgeCloudOrOaassist()){
            if (logger.isDebugEnabled()) {
                logger.debug("书签替换");
            }
            // A separate thread is started just to submit the task to wpsThreadPool, so the caller
            // returns without waiting on that submission. atts can be read inside the lambda
            // because it is never reassigned.
            new Thread(() -> {
                KmImissiveWpsThread thread;
                // Without a body attachment, the three-argument constructor is used and the error
                // is logged, so the refresh still runs on the document itself.
                if (atts.size() > 0) {
                    thread = new KmImissiveWpsThread(kmImissiveReceiveMainForm.getFdId(), getModelName(), kmImissiveReceiveMainForm.getDocSubject()
                            , ((SysAttMain) atts.get(0)).getFdId());
                } else {
                    logger.error("附件不存在！！！");
                    thread = new KmImissiveWpsThread(kmImissiveReceiveMainForm.getFdId(), getModelName(), kmImissiveReceiveMainForm.getDocSubject());
                }
                wpsThreadPool.execute(thread);
            }).start();
        }
        if (atts.size() > 0){
            SysAttMain sysAttMain = (SysAttMain) atts.get(0);
            String attId = sysAttMain.getFdId();
            if (logger.isDebugEnabled()) {
                logger.debug("end_KmImissiveReceiveMainServiceImp-add-attId=======:"+attId);
                logger.debug("end_KmImissivReceiveMainServiceImp-add-modelid=======:"+sysAttMain.getFdModelId());
                logger.debug("end_KmImissiveReceiveMainServiceImp-add-modelname=======:"+sysAttMain.getFdModelName());
                logger.debug("end_KmImissiveReceiveMainServiceImp-add-fdID=======:"+fdId);
            }
        }
        return fdId;
    }

    /**
     * Claims the receive number before saving. The database check rejects a number that another
     * document, whose status is not '00', already holds. The synchronized block rejects a number
     * that an in-flight save in this JVM put in CallNumberCache. The component lock is taken last.
     * If all flow parts are set, the rule counter is moved forward, and a docFlow number is
     * generated when the template defines one. The lock and cache entry are released whether the
     * save succeeds or fails. A document without a receive number skips all three guards.
     */
    @Override
    public String add(IBaseModel modelObj) throws Exception {
        KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) modelObj;
        // The lock object is keyed by this document's id. The same object is unlocked in every
        // exit path below.
        KmImissiveNumberLock kmImissiveNumberLock = new KmImissiveNumberLock(kmImissiveReceiveMain.getFdId());
        String rtnVal;
        // Set only after this call adds its own cache entry. A save rejected by the cache check
        // therefore does not remove the entry that the other save holds.
        String numberVal="";
        try {
            // Uses the same uniqueness query as checkUniqueNum, which excludes this document's own
            // id, so re-saving a document with its unchanged number passes.
            if (StringUtil.isNotNull(kmImissiveReceiveMain.getFdReceiveNum()) && !checkUniqueNum(kmImissiveReceiveMain.getFdId(),kmImissiveReceiveMain.getFdTemplate().getFdId(),kmImissiveReceiveMain.getFdReceiveNum())) {
                throw new Exception("编号已被占用");
            }

            if (StringUtil.isNotNull(kmImissiveReceiveMain.getFdReceiveNum())){
                // The suffix separates receive numbers from other document types in the shared
                // cache. For example, receive number 'R-7' becomes the key 'R-7_gwReceive'.
                String numberKey = kmImissiveReceiveMain.getFdReceiveNum()+"_gwReceive";
                // Locking on the class object makes the get-then-put on the shared cache atomic
                // within this JVM. Two concurrent saves of number 'R-7' cannot both see an empty
                // slot, so the second one fails.
                synchronized (CallNumberCache.class) {
                    String fdModelId = CallNumberCache.getInstance().get(numberKey);
                    if (StringUtil.isNotNull(fdModelId)){
                        logger.error("编号已被占用_receive_add");
                        throw new Exception("编号已被占用");
                    }
                    CallNumberCache.getInstance().put(numberKey, kmImissiveReceiveMain.getFdId());
                    numberVal = numberKey;
                }
                // 对流水号进行加锁
                getComponentLockService().tryLock(kmImissiveNumberLock,kmImissiveReceiveMain.getFdReceiveNum());
            }

            String fdDocNum = kmImissiveReceiveMain.getFdReceiveNum();
            String fdFlowNo =  kmImissiveReceiveMain.getFdFlowNo();
            String fdNoRule =  kmImissiveReceiveMain.getFdNoRule();
            String fdNumberMainId =  kmImissiveReceiveMain.getFdNumberMainId();
            // Counter sync needs all four numbering parts: the number, the flow number, the rule
            // pattern and the rule flow id. If any part is missing, this step is skipped.
            if(StringUtil.isNotNull(fdDocNum)
                && StringUtil.isNotNull(fdFlowNo)
                && StringUtil.isNotNull(fdNoRule)
                && StringUtil.isNotNull(fdNumberMainId)){
                ISysNumberMainFlowService sysNumberMainFlowService = (ISysNumberMainFlowService) SpringBeanUtil.getBean("sysNumberMainFlowService");
                SysNumberMainFlow sysNumberMainFlow = (SysNumberMainFlow)sysNumberMainFlowService.findByPrimaryKey(fdNumberMainId, SysNumberMainFlow.class, true);
                String fdYearNo = kmImissiveReceiveMain.getFdYearNo();
                Calendar cal = Calendar.getInstance();
                int nowYear = cal.get(Calendar.YEAR);
                if(sysNumberMainFlow!=null){
                    // The stored counter only moves forward, and only for the current year or when
                    // no year is given. Example: counter 5 with fdFlowNo '8' and an empty fdYearNo
                    // calls updateFlowNo(flow, 8). A counter of 9 with '8' stays 9, and a number
                    // for another year never touches the counter. A non-numeric fdFlowNo throws
                    // NumberFormatException, which is logged and rethrown after the release steps.
                    if(sysNumberMainFlow.getFdFlowNum()!=Integer.parseInt(fdFlowNo)){
                        if(StringUtil.isNull(fdYearNo)||Integer.parseInt(fdYearNo)==nowYear){
                           if(sysNumberMainFlow.getFdFlowNum() < Integer.parseInt(fdFlowNo)){
                               int number = Integer.parseInt(fdFlowNo);
                               sysNumberMainFlowService.updateFlowNo(sysNumberMainFlow, number);
                           }
                        }
                    }
                }
            }

            //添加docFlow流水号
            String fdFolwId = kmImissiveReceiveMain.getFdTemplate().getFdFlowId();
            // When the template defines a docFlow rule, a new flow number is generated each time
            // add runs. The true flag here differs from productNum, which passes false.
            if (StringUtil.isNotNull(fdFolwId)) {
                String fdDocFlow = sysNumberFlowService.generateFlowNumberByType(kmImissiveReceiveMain,
                        fdFolwId, true);
                kmImissiveReceiveMain.setFdDocFlow(fdDocFlow);
            }

            // The parent persists the model. The number lock is released right after it returns,
            // and the finally block releases it again.
            rtnVal = super.add(kmImissiveReceiveMain);
            getComponentLockService().unLock(kmImissiveNumberLock);
        } catch (Exception e) {
            // 如果发生异常要进行释放
            getComponentLockService().unLock(kmImissiveNumberLock);
            // Removes this call's cache key before rethrowing, so that a failed save frees the
            // number for a retry.
            CallNumberCache.getInstance().remove(numberVal);
            logger.error("编号或已被占用！");
            logger.error("add error:{}", e);
            throw e;
        }finally {
            // 释放锁和编号缓存
            getComponentLockService().unLock(kmImissiveNumberLock);
            // The cache entry guards the number only while this call runs. After that, duplicates
            // are caught by checkUniqueNum against stored rows.
            CallNumberCache.getInstance().remove(numberVal);
        }
        return rtnVal;
    }

    private static final Logger logger = LoggerFactory.getLogger(KmImissiveReceiveMainServiceImp.class);

	/**
	 * Acts only on events whose source is a receive document. Finish and discard fill a missing
	 * publish time, and finish also forces status '30'. With status '30' it assigns a receive
	 * number if none is set, handles deliver type '4' advice, updates the meeting topic on finish,
	 * queues a document refresh, and notifies secretaries for outside documents with deliver type
	 * '3'. Discard removes the meeting topic. Refuse re-keys sign attachments and resets the
	 * conversion display flag. Exceptions are logged rather than rethrown, so they never reach the
	 * event publisher.
	 */
	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if (event == null)
			return;
		Object obj = event.getSource();
		if (!(obj instanceof KmImissiveReceiveMain))
			return;
		if (event instanceof Event_SysFlowFinish 
				|| event instanceof Event_SysFlowDiscard) {
			KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) obj;
			
			//发布时间
			if (kmImissiveReceiveMain.getDocPublishTime() == null) {
				// The publish time is set only once. An existing value is kept on later finish or
				// discard events.
				kmImissiveReceiveMain.setDocPublishTime(new Date());
			}
			// A discard event leaves the status alone, so the numbering block below runs on
			// discard only when the document already had status '30'.
			if (event instanceof Event_SysFlowFinish 
					&& (!kmImissiveReceiveMain.getDocStatus().equals("30"))) {
				kmImissiveReceiveMain.setDocStatus("30");
			}
			try {
				// Everything in this block, including numbering, advice replies and the refresh,
				// depends on status '30', whichever event set it.
				if (kmImissiveReceiveMain.getDocStatus().equals("30")) {
					// 流水号码
					if (StringUtil.isNull(kmImissiveReceiveMain.getFdReceiveNum())) {
						// Finds the number-rule mapping for the document's template. A mapping of
						// type '3' gets no temporary-number lookup and starts numbering only if
						// the document already carries fdNumberMainId.
						SysNumberMainMapp sysNumberMainMapp = (SysNumberMainMapp)((ISysNumberMainMappService) SpringBeanUtil.getBean("sysNumberMainMappService"))
							.getSysNumberMainMapp(KmImissiveReceiveMain.class.getName() , kmImissiveReceiveMain.getFdTemplate().getFdId());
						String tempNumFromDb = "";
						String virtualNumber = "";
						// A temporary number stored for this rule, possibly reserved earlier
						// through initdocNumByNumberIdInner, is fetched first so that it can be
						// used before a fresh number is generated.
						if (sysNumberMainMapp != null && !"3".equals(sysNumberMainMapp.getFdType())) {
							// 获取临时号
							tempNumFromDb = kmImissiveNumberService.getTempNumFromDb(sysNumberMainMapp.getFdNumber().getFdId(), kmImissiveReceiveMain);
						}
						// Numbering runs when a usable mapping exists or when the document already
						// names a rule flow through fdNumberMainId. A mapping of type '3' with no
						// fdNumberMainId leaves the number empty.
						if ((sysNumberMainMapp != null && !"3".equals(sysNumberMainMapp.getFdType())) ||
								StringUtil.isNotNull(kmImissiveReceiveMain.getFdNumberMainId())) {
							if (StringUtil.isNotNull(tempNumFromDb)) {
								// The mapping is dereferenced only on this branch, which needs a
								// stored temporary number, and a temporary number is fetched only
								// when a usable mapping exists. Example: pattern 'R-@flow@' and
								// stored value 'x#0007#f1' give fdFlowNo '0007', receive number
								// 'R-0007' and fdNumberMainId 'f1'.
								virtualNumber = generateVirtualNumByNumberId(kmImissiveReceiveMain, sysNumberMainMapp.getFdNumber().getFdId());
								String[] docArr = tempNumFromDb.split("#");
								kmImissiveReceiveMain.setFdNoRule(virtualNumber);
								kmImissiveReceiveMain.setFdFlowNo(docArr[1]);
								kmImissiveReceiveMain.setFdReceiveNum(virtualNumber.replace("@flow@", docArr[1]));
								kmImissiveReceiveMain.setFdNumberMainId(docArr[2]);
								// The stored temporary number is deleted once it is applied, so it
								// cannot be handed to another document.
								kmImissiveNumberService.deleteTempNumFromDb(sysNumberMainMapp.getFdNumber().getFdId(), tempNumFromDb);
							} else {
								// generateUniqueNum returns the raw 'pattern#flow#flowId' string.
								// If nothing is returned, the document stays without a number.
								String docNum = generateUniqueNum(kmImissiveReceiveMain);
								if (StringUtil.isNotNull(docNum)) {
									String[] docArr = docNum.split("#");
									kmImissiveReceiveMain.setFdNoRule(docArr[0]);
									kmImissiveReceiveMain.setFdFlowNo(docArr[1]);
									kmImissiveReceiveMain.setFdReceiveNum(docArr[0].replace("@flow@", docArr[1]));
									kmImissiveReceiveMain.setFdNumberMainId(docArr[2]);
								}
							}
						}
					}
					// 送阅单：有处理结果时生成反馈意见，否则通知单位秘书
					if("4".equals(kmImissiveReceiveMain.getFdDeliverType())) {
						// With a handling result, the advice opinion is written only once.
						// fdIsAdvice is set to true before addAdviceOpinion, so a repeated finish
						// event skips it.
						if(StringUtil.isNotNull(kmImissiveReceiveMain.getFdHandleResult())) {
							if(!kmImissiveReceiveMain.getFdIsAdvice()) {
								kmImissiveReceiveMain.setFdIsAdvice(true);
								this.addAdviceOpinion(kmImissiveReceiveMain);
							}
						} else {
							kmImissiveReceiveMain.setFdIsAdvice(false);
							//更新通知
							this.updateNotifyAdvice(kmImissiveReceiveMain);
						}
					}

					// Topic progress is updated only on finish, and only when the 'gkp' topic
					// plugin is present.
					if (event instanceof Event_SysFlowFinish) {
						//更新会议议题进度
						IMeetingTopicProvider provider = KmImissiveExtPluginUtil.getTopicProviderByKey("gkp");
						// The document is marked as topiced and saved directly through the DAO,
						// which bypasses this class's number guards.
						if(provider != null ) {
							provider.updateTopicProcess(kmImissiveReceiveMain.getFdId(), getModelName());
							kmImissiveReceiveMain.setFdIsTopiced(true);
							getBaseDao().update(kmImissiveReceiveMain);
						}
					}
					// 更新电子文档
					KmImissiveWpsThread thread = new KmImissiveWpsThread(kmImissiveReceiveMain.getFdId(),getModelName(), kmImissiveReceiveMain.getDocSubject());
					//将任务交给wps线程池
					wpsThreadPool.execute(thread);

					//外部传阅收文通知回复意见
					if(kmImissiveReceiveMain.getFdIsFromOut()&& "3".equals(kmImissiveReceiveMain.getFdDeliverType())) {
						this.updateNotifyOpinion(kmImissiveReceiveMain);
					}

				}
				// Runs for every discard event, whatever the status, so the meeting topic is
				// always removed for a discarded document.
				if (event instanceof Event_SysFlowDiscard) {
					deleteTopic(kmImissiveReceiveMain);
				}
			} catch (Exception e) {
				logger.error("公文处理发布时间是出错",  e);
			}
		}else if (event instanceof Event_SysFlowRefuse) {
			// Refuse is handled in its own try block. A failure here is logged and does not affect
			// other listeners.
			try {
			   KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) obj;
			   // The sign attachments come from the parent's getImissiveSignAtts. Their ids are
			   // collected and passed to updateAttsKey only when at least one attachment exists.
			   List<SysAttMain> imissiveSignAtts = super.getImissiveSignAtts(kmImissiveReceiveMain);
			   if(imissiveSignAtts.size() > 0) {
					 ArrayList<String> fdIds=new ArrayList<>();
					 for (SysAttMain sysAttMain : imissiveSignAtts) {
					     String fdId = sysAttMain.getFdId();
					     fdIds.add(fdId);
					}
				    super.updateAttsKey(fdIds);
			   }
			   //更新转化文档的显示标记
			   IKmImissiveConvertService kmImissiveConvertService=(IKmImissiveConvertService) SpringBeanUtil.getBean("kmImissiveConvertService");
			   // Resets the conversion display flag for this receive document through the
			   // conversion service after the rejection.
			   kmImissiveConvertService.updateConvertShowFlag(KmImissiveReceiveMain.class.getName(), kmImissiveReceiveMain.getFdId(), "", null);
			} catch (Exception e) {
				logger.error("收文处理驳回事件时出错",  e);
			}
		
		}
	}

	/**
	 * 转阅单发送修改传阅意见通知
	 * 
	 * @param kmImissiveReceiveMain
	 * @throws Exception
	 */
	private void updateNotifyAdvice(KmImissiveReceiveMain kmImissiveReceiveMain) throws Exception {
		//单位秘书
		KmImissiveUnit kmImissiveUnit = kmImissiveReceiveMain.getFdReceiveUnit();
		// Recipients are the secretaries that SysUnitUtil finds between the send-to unit and the
		// receive unit, copied into a fresh list before being set as targets.
		List orgList = new ArrayList();
		ArrayUtil.concatTwoList(SysUnitUtil.getUnitSecretary(kmImissiveReceiveMain.getFdSendtoUnit(),kmImissiveUnit), orgList);
		NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-imissive:kmImissiveSendMain.advice.opinion");
		// 推送待办
		notifyContext.setKey("adviceOpinion");
		notifyContext.setNotifyType("todo");
		notifyContext.setFlag(2);
		List<SysOrgElement> targets = new ArrayList();
		targets.addAll(orgList);
		notifyContext.setNotifyTarget(targets);// 接收通知的人员集合
		HashMap<String, Object> replaceMap = new HashMap<String, Object>();
		replaceMap.put("subject",kmImissiveReceiveMain.getDocSubject());
		sysNotifyMainCoreService.send(kmImissiveReceiveMain, notifyContext, replaceMap);
	}

	/**
	 * 为转阅单增加反馈意见
	 * 
	 * @param kmImissiveReceiveMain
	 * @throws Exception
	 */
	private void addAdviceOpinion(KmImissiveReceiveMain kmImissiveReceiveMain) throws Exception {
		// Records the receiving unit's reply on the sending side. A KmImissiveReturnOpinion with
		// deliver type '7' carries the handling result. The handling-result attachments are cloned
		// onto it under key opinionAtt, and the detail row status becomes '7'. The send document's
		// advice is woken up when enough units have replied.
		KmImissiveRegDetailList kmImissiveRegDetailList = (KmImissiveRegDetailList)kmImissiveRegDetailListService.findByPrimaryKey(kmImissiveReceiveMain.getFdDetailId(),
										KmImissiveRegDetailList.class,true);
		// With no detail row, no opinion is written, but the wake-up check below still runs.
		if(kmImissiveRegDetailList != null) {
			KmImissiveReturnOpinion kro = new KmImissiveReturnOpinion();
			kro.setFdDetailId(kmImissiveReceiveMain.getFdDetailId());
			kro.setFdUnit(kmImissiveRegDetailList.getFdUnit());
			kro.setFdRegType(kmImissiveRegDetailList.getFdReg().getFdRegType());
			// 传阅
			kro.setFdDeliverType("7");
			kro.setDocContent(kmImissiveReceiveMain.getFdHandleResult());
			// The opinion is saved before the attachments are re-pointed to its id.
			getKmImissiveReturnOpinionService().getBaseDao().add(kro);
			List fdHandleResultAtts = getSysAttMainService().findByModelKey(
					KmImissiveReceiveMain.class.getName(),
					kmImissiveReceiveMain.getFdId(), "fdHandleResultAtt");
			if (fdHandleResultAtts.size() > 0) {
				Iterator iter = fdHandleResultAtts.iterator();
				while (iter.hasNext()) {
					// Each cloned attachment record is re-pointed to the opinion, re-keyed
					// opinionAtt, and saved.
					SysAttMain sysAttMain = ImissiveUtil.clone((SysAttMain) iter.next());
					sysAttMain.setFdModelId(kro.getFdId());
					sysAttMain
							.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReturnOpinion");
					sysAttMain.setFdKey("opinionAtt");
					getSysAttMainService().update(sysAttMain);
				}
			}
			//更新意见状态
			kmImissiveRegDetailList.setFdStatus("7");
			kmImissiveRegDetailListService.update(kmImissiveRegDetailList);
		}
		// The send document is looked up by the receive document's fdMainId and used without a
		// null check.
		KmImissiveSendMain sendMain = (KmImissiveSendMain)getKmImissiveSendMainService().findByPrimaryKey(
							kmImissiveReceiveMain.getFdMainId(), KmImissiveSendMain.class, true);
		// Counts the detail rows of the send document that getAdviceEndCount matches for the
		// arguments '1' and '4'.
		int inCount = kmImissiveRegDetailListService.getAdviceEndCount(sendMain.getFdId(), "1", "4");
		// 全部主送单位已处理完成时唤醒意见
		if(inCount >= sendMain.getFdMissiveMainto().size()) {
			// Example: with 3 main-to units, the reply that brings the count to 3 calls
			// updateAwakeAdvice. Because the test is >=, every later reply calls it again.
			this.getKmImissiveSendMainService().updateAwakeAdvice(sendMain);
		}
	}

	/**
	 * 外部传阅的收文，发送回复意见的待办通知
	 * 
	 * @param kmImissiveReceiveMain
	 * @throws Exception
	 */
	private void updateNotifyOpinion(KmImissiveReceiveMain kmImissiveReceiveMain) throws Exception {
		//单位秘书
		KmImissiveUnit kmImissiveUnit = kmImissiveReceiveMain.getFdReceiveUnit();
		// Same recipient rule as updateNotifyAdvice, but with the countersign message.
		List orgList = new ArrayList();
		ArrayUtil.concatTwoList(SysUnitUtil.getUnitSecretary(kmImissiveReceiveMain.getFdSendtoUnit(),kmImissiveUnit), orgList);
		NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-imissive:kmImissiveSendMain.countersign.opinion");
		// 推送待办
		notifyContext.setKey("countersignOpinion");
		notifyContext.setNotifyType("todo");
		notifyContext.setFlag(2);
		List<SysOrgElement> targets = new ArrayList();
		targets.addAll(orgList);
		notifyContext.setNotifyTarget(targets);// 接收通知的人员集合
		HashMap<String, Object> replaceMap = new HashMap<String, Object>();
		replaceMap.put("subject",kmImissiveReceiveMain.getDocSubject());
		sysNotifyMainCoreService.send(kmImissiveReceiveMain, notifyContext, replaceMap);
	}
	
	/**
	 * 验证公文流水号的唯一性
	 * 
	 * @param fdId
	 *            文档ID
	 * @param docNum
	 *            公文编号
	 * @return 公文编号是否唯一
	 * @throws Exception
	 */
	@Override
	public Boolean checkUniqueNum(String fdId, String TempId, String docNum)
			throws Exception {
		// 验证，如果公文编号已存在则向前台返回相关信息
		// 单引号转义，防止拼接查询被注入
		KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain)this
				.findFirstOne(" kmImissiveReceiveMain.fdReceiveNum = '"
						+ (docNum == null ? null : docNum.replace("'", "''"))
						+ "' and kmImissiveReceiveMain.docStatus != '00' "
						+ "and kmImissiveReceiveMain.fdId <> '"
						+ (fdId == null ? null : fdId.replace("'", "''")) + "'", "");
		// Returns true only when no other document with a different fdId and a status other than
		// '00' holds docNum. The query does not filter by template, so a number must be unique
		// across all receive templates.
		if (kmImissiveReceiveMain != null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 生成唯一的公文编号
	 * 
	 * @param kmImissiveReceiveMain
	 * @return 公文编号
	 * @throws Exception
	 */
	private String generateUniqueNum(KmImissiveReceiveMain kmImissiveReceiveMain)
			throws Exception {
		String fdDocNum = "";
		String uniqueNum = "";
		// productNum returns the raw 'pattern#flow#flowId' form. formatNumber turns it into the
		// visible number that is checked, and the raw form is what gets returned.
		uniqueNum = productNum(kmImissiveReceiveMain);
		fdDocNum = ImissiveUtil.formatNumber(uniqueNum);
		int i = 0;
		do {
			if (checkUniqueNum(kmImissiveReceiveMain.getFdId(),
					kmImissiveReceiveMain.getFdTemplate().getFdId(),
					fdDocNum)) {
				return uniqueNum;
			}
			// i counts duplicates. The first duplicate is silent and later ones are logged. At
			// most 100 candidates are checked before RuntimeException is thrown.
			if (++i > 1) {
				logger.warn("编号重复：number:"
						+ fdDocNum
						+ " mian:"
						+ kmImissiveReceiveMain.getFdId()
						+ " temp:"
						+ kmImissiveReceiveMain.getFdTemplate().getFdId());
			}
			uniqueNum = productNum(kmImissiveReceiveMain);
			fdDocNum = ImissiveUtil.formatNumber(uniqueNum);
		} while (i < 100);
		throw new RuntimeException();
	}

	/**
	 * 传阅单返回时发送通知
	 * 
	 * @param kmImissiveSendMain
	 * @throws Exception
	 */
	private void send(KmImissiveSendMain kmImissiveSendMain,
					String fdNotifyType) throws Exception {
		NotifyContext notifyContext = null;
		notifyContext = sysNotifyMainCoreService.getContext("km-imissive:kmImissiveSendMainReturn.notify");
		// 推送待办
		notifyContext.setNotifyType(fdNotifyType);
		notifyContext.setFlag(1);
		notifyContext.setKey("missiveSendReturn"+kmImissiveSendMain.getFdId());
		List targets = new ArrayList();
		targets.add(kmImissiveSendMain.getFdDistributer());
		notifyContext.setNotifyTarget(targets);// 接收通知的人员集合
		HashMap<String, String> replaceMap = new HashMap<String, String>();
		replaceMap.put("subject", kmImissiveSendMain.getDocSubject());
		sysNotifyMainCoreService.send(kmImissiveSendMain, notifyContext,
				replaceMap);
	}

	@Override
	public void update(IExtendForm form,RequestContext requestContext) throws Exception {
		// Before the parent update, compares the submitted fdReceiveNum with the stored one. If it
		// changed and all flow parts are present, the rule counter is moved forward under the same
		// rule as add. After the parent update, it flushes and then queues a document refresh.
		String fdReceiveNum = requestContext.getParameter("fdReceiveNum");
		String fdFlowNo = requestContext.getParameter("fdFlowNo");
		String fdNoRule = requestContext.getParameter("fdNoRule");
		String fdNumberMainId = requestContext.getParameter("fdNumberMainId");
		KmImissiveReceiveMainForm kmImissiveReceiveMainForm = (KmImissiveReceiveMainForm)form;
		KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain)findByPrimaryKey(kmImissiveReceiveMainForm.getFdId(),KmImissiveReceiveMain.class,true);
		// The old number comes from the stored model, so the comparison is against what is
		// persisted, not against the form.
		String fdReceiveNum_old = kmImissiveReceiveMain.getFdReceiveNum();
		// 公文编号可能已发生变化
		if(StringUtil.isNotNull(fdReceiveNum) && !fdReceiveNum.equals(fdReceiveNum_old)
				&& StringUtil.isNotNull(fdFlowNo) && StringUtil.isNotNull(fdNoRule) && StringUtil.isNotNull(fdNumberMainId)) {
			ISysNumberMainFlowService sysNumberMainFlowService = (ISysNumberMainFlowService) SpringBeanUtil.getBean("sysNumberMainFlowService");
			SysNumberMainFlow  sysNumberMainFlow= (SysNumberMainFlow)sysNumberMainFlowService.findByPrimaryKey(
					fdNumberMainId,SysNumberMainFlow.class,true);
			String fdYearNo = kmImissiveReceiveMain.getFdYearNo();
			// 自动同步流水号
			Calendar cal = Calendar.getInstance();
			int nowYear = cal.get(Calendar.YEAR);
			// Example: counter 12 with fdFlowNo '15' and no year sets the counter to 15. A
			// fdYearNo of another year, or a lower flow number, leaves it unchanged.
			if(sysNumberMainFlow != null
					&& sysNumberMainFlow.getFdFlowNum().intValue() != Integer.parseInt(fdFlowNo)
					&& (StringUtil.isNull(fdYearNo) || Integer.parseInt(fdYearNo) == nowYear)
					&& sysNumberMainFlow.getFdFlowNum().intValue() < Integer.parseInt(fdFlowNo)) {
				int number = Integer.parseInt(fdFlowNo);
				sysNumberMainFlowService.updateFlowNo(sysNumberMainFlow, number);
			}
		}
		// The counter is synced before the document itself is saved, so it can already be advanced
		// if the save then fails.
		super.update(form, requestContext);
		// Flushed before the refresh is queued, so pending writes have reached the database by the
		// time the task is submitted.
		this.getBaseDao().getHibernateTemplate().flush();
		// 更新电子文档
		KmImissiveWpsThread thread = new KmImissiveWpsThread(kmImissiveReceiveMainForm.getFdId(),getModelName(), kmImissiveReceiveMainForm.getDocSubject());
		//将任务交给wps线程池
		wpsThreadPool.execute(thread);
	}

	@Override
	public void addWpsBookMarks(String fdModelId,String fdModelName,String type,String fdAttId) throws Exception {
		// Loads the document, converts it to a form with a new RequestContext, merges the base
		// bookmarks with the form-data bookmarks, and picks the body key from fdNeedContent. Type
		// 'addIn' never writes bookmarks. It only renames an editonline body attachment after the
		// document subject, keeping the old extension, and then returns. Any other type writes the
		// bookmarks through the overload below.
		RequestContext requestContext = new RequestContext();
		KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) this
					.findByPrimaryKey(fdModelId,KmImissiveReceiveMain.class, true);

		// The form supplies the display strings, such as names and grade texts, that
		// getbaseBookMarks reads.
		KmImissiveReceiveMainForm kmImissiveReceiveMainForm = (KmImissiveReceiveMainForm) convertModelToForm(
					null,kmImissiveReceiveMain, requestContext);

		JSONObject baseBookMarks = this.getbaseBookMarks(kmImissiveReceiveMainForm);
		// 获取自定义书签 扩展
		com.alibaba.fastjson.JSONObject xformBookMarks = this
					.getXformBookMarks(kmImissiveReceiveMain,kmImissiveReceiveMainForm, requestContext.getRequest());

		// combineJson merges the net.sf.json base set with the fastjson form-data set into one
		// bookmark object.
		JSONObject bookMarks = ImissiveUtil.combineJson(baseBookMarks,xformBookMarks);
		String contentKey = "";
		// 按是否需要正文选择正文附件的key
		if("1".equals(kmImissiveReceiveMain.getFdNeedContent()))
			contentKey = "editonline";
		else
			contentKey = "mainonline";
		
		// A mainonline body is left untouched on 'addIn'; the block below changes only editonline
		// bodies.
		if("addIn".equals(type)) {
			List atts = getSysAttMainService().findByModelKey(
							KmImissiveReceiveMain.class.getName(),
							kmImissiveReceiveMain.getFdId(), contentKey);
			if(atts != null && atts.size() > 0) {
				SysAttMain sysAttMain = (SysAttMain)atts.get(0);
				// 在线编辑正文按文档标题重命名
				if("addIn".equals(type) && "editonline".equals(contentKey)) {
					// The existing file name is used as is; a null name would fail on the next
					// line.
					String fileName = sysAttMain.getFdFileName();
					// Example: 'draft.v2.docx' gives suffix 'docx', so subject 'Notice' becomes
					// 'Notice.docx'. A name with no dot gives lastIndexOf -1, so the whole name is
					// used as the suffix.
					String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
					sysAttMain.setFdFileName(kmImissiveReceiveMain.getDocSubject() + "." + suffix);
					getSysAttMainService().update(sysAttMain);
				}
			}
			return;
		}

		this.addWpsBookMarks(kmImissiveReceiveMain, contentKey, bookMarks,type,fdAttId);
	}


    /**
     * Finds the body attachment under fdAttKey. If none is attached but fdAttId is given, that
     * attachment is re-pointed to this document and used. Only the first attachment is processed.
     * With SysAttWpsCenterUtil enabled, bookmark names are read from the stored file and the JSON
     * is written. With SysAttWpsCloudUtil enabled, a Linux preview takes the JSON directly;
     * otherwise the file is downloaded by its URL to read its bookmark names. If neither is
     * enabled, nothing is written.
     */
    public void addWpsBookMarks(KmImissiveReceiveMain kmImissiveReceiveMain, final String fdAttKey,
                                JSONObject bookMarkInfo, String type, String fdAttId) throws Exception {
        List atts = this.getSysAttMainService().findByModelKey(KmImissiveReceiveMain.class.getName(), kmImissiveReceiveMain.getFdId(), fdAttKey);

        if(logger.isDebugEnabled()){
            logger.debug("fdAttKey={}", fdAttKey);
            logger.debug("kmImissiveReceiveMain.fdId={}", kmImissiveReceiveMain.getFdId());
            logger.debug("atts.size={}", atts.size());
        }

        // The recovery covers a body attachment that is not linked to the document yet. It changes
        // only fdModelId and keeps the attachment's key.
        if(ArrayUtil.isEmpty(atts)){
            // 附件为空时，按fdAttId重新关联附件到当前文档
            try {
                logger.error("附件为空！！！");
                logger.error("尝试使用补救办法，fdAttId={}", fdAttId);
                // Without fdAttId the list stays empty, and the method ends without writing.
                if(StringUtil.isNotNull(fdAttId)) {
                    logger.error("开始补救！！！");
                    atts = new ArrayList<>();
                    SysAttMain sysAttMain = (SysAttMain) this.getSysAttMainService()
                            .findByPrimaryKey(fdAttId, SysAttMain.class.getName(), true);
                    logger.error("sysAttMain.getFdModelId={}", sysAttMain.getFdModelId());
                    // The attachment's owner id is moved to this document and saved before it is
                    // used.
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
        // Any exception during recovery is logged and swallowed, so this check decides whether
        // anything is written.
        if (atts != null  && atts.size() > 0) {
            SysAttMain sysAttMain = (SysAttMain) atts.get(0);
            // The center integration is checked first; the cloud integration is tried only if the
            // center one is off.
            if (SysAttWpsCenterUtil.isEnable()) {
                String fileExt = FilenameUtils.getExtension(sysAttMain.getFdFileName());
                List<String> bookMarkList = BookMarkUtil
                        .getBookMarkList(this.getSysAttMainService().getInputStream(sysAttMain),fileExt);
                // Writing is skipped when the document contains no bookmarks, so an empty JSON
                // never replaces anything.
                if (bookMarkList.size() > 0) {
                    this.addWpsBookMarks(sysAttMain,  bookMarkList,
                            bookMarkInfo);
                }
            } else if (SysAttWpsCloudUtil.isEnable()) {
                //linux系统判断
                Boolean isLinux = SysAttWpsCloudUtil.checkWpsPreviewIsLinux();
                // On a Linux preview the bookmark names are not read first; the whole bookmark
                // JSON goes to the two-argument overload.
                if(isLinux){
                    addWpsBookMarks(sysAttMain,bookMarkInfo);
                }else {
                    // 获取附件的下载地址
                    String contentWpsDownloadUrl = SysAttWpsCloudUtil.getWpsDownloadUrl(sysAttMain.getFdId());
                    // If no download URL is returned, nothing is written.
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

    /**
     * Delegates to the kmImissiveXformDataService bean, looked up on each call, which turns custom
     * form values into bookmark entries. The result is a fastjson object that addWpsBookMarks
     * merges with the base set.
     */
    public com.alibaba.fastjson.JSONObject getXformBookMarks(KmImissiveReceiveMain kmImissiveReceiveMain, IExtendForm mainForm,
                                        HttpServletRequest request) {
        IKmImissiveXformDataService kmImissiveXformDataService = (IKmImissiveXformDataService) SpringBeanUtil
                .getBean("kmImissiveXformDataService");
        return kmImissiveXformDataService.getXformData(kmImissiveReceiveMain, mainForm, request);
    }

    /**
     * Maps form fields to fixed bookmark names such as docsubject, doctype and receivenum. A key
     * is added only when its value is non-empty, so empty fields leave their bookmarks as they are
     * in the document. All values are then escaped for quoted markup.
     */
    @Override
    public JSONObject getbaseBookMarks(KmImissiveReceiveMainForm kmImissiveReceiveMainForm) {
        JSONObject json = new JSONObject();
        if(StringUtil.isNotNull(kmImissiveReceiveMainForm.getDocSubject())){
            // The presence check reads getDocSubject, while the value written is getDocSubjectBak.
            json.put("docsubject",kmImissiveReceiveMainForm.getDocSubjectBak());
        }
        if(StringUtil.isNotNull(kmImissiveReceiveMainForm.getFdDocTypeStr())){
            json.put("doctype",kmImissiveReceiveMainForm.getFdDocTypeStr());
        }
        // sendunit joins the send-to unit name and the other send-to units with ';'. For example,
        // 'Unit A' and 'B;C' give 'Unit A;B;C', and only 'B;C' gives 'B;C'.
        String sendunits = "";
        if(StringUtil.isNotNull(kmImissiveReceiveMainForm.getFdSendtoUnitName())){
            sendunits += kmImissiveReceiveMainForm.getFdSendtoUnitName();
        }
        if(StringUtil.isNotNull(kmImissiveReceiveMainForm.getFdOtherSendtoUnitsNames())){

            if(StringUtil.isNotNull(sendunits)) {
                sendunits = sendunits + ";" + kmImissiveReceiveMainForm.getFdOtherSendtoUnitsNames();
            }else{
                sendunits += kmImissiveReceiveMainForm.getFdOtherSendtoUnitsNames();
            }
        }
        if(StringUtil.isNotNull(sendunits)){
            json.put("sendunit",sendunits);
        }

        // The other send-to units are also written on their own under othersendtounits, in
        // addition to being part of sendunit.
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

        // receiveunit concatenates the receive unit name and the outside send-to text with no
        // separator, and is written when either one is present.
        if(StringUtil.isNotNull(kmImissiveReceiveMainForm.getFdReceiveUnitName())||StringUtil.isNotNull(kmImissiveReceiveMainForm.getFdOutSendto())){
            json.put("receiveunit",StringUtil.getString(kmImissiveReceiveMainForm.getFdReceiveUnitName())
                    +StringUtil.getString(kmImissiveReceiveMainForm.getFdOutSendto()));
        }
        // fdShareNum is checked for null rather than emptiness, so it is written whenever the form
        // holds any value.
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


    /**
     * Same three-guard number claim as add(IBaseModel), checked against other documents, so
     * re-saving a document with its own number passes. A null model throws NoRecordException
     * before any lock is taken. It fills a missing extend file path, stamps alteror and alter
     * time, and saves through the parent. If fdIsSupervised is false, it asks the 'gkp' supervise
     * provider, when present, to delete supervision records. The cache key and lock are released
     * in all cases.
     */
    @Override
    public void update(IBaseModel model) throws Exception {
        if (model == null) {
            throw new NoRecordException();
        }
        KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) model;
        KmImissiveNumberLock kmImissiveNumberLock = new KmImissiveNumberLock(kmImissiveReceiveMain.getFdId());
        // Set only after this call adds its cache key, so a rejection by the cache check leaves
        // the other save's key in place.
        String numberVal = "";
        try{
            // This runs before the cache and lock are touched, so a duplicate found in stored rows
            // fails fast without claiming anything.
            if (StringUtil.isNotNull(kmImissiveReceiveMain.getFdReceiveNum())
                    && !checkUniqueNum(kmImissiveReceiveMain.getFdId(),kmImissiveReceiveMain.getFdTemplate().getFdId(),kmImissiveReceiveMain.getFdReceiveNum())) {
                throw new Exception("编号已被占用");
            }
            if(StringUtil.isNotNull(kmImissiveReceiveMain.getFdReceiveNum())) {
                // 查cache，看是否已经有这个编号了
                String numberKey = kmImissiveReceiveMain.getFdReceiveNum()+ "_gwReceive";
                // Example: two documents saved together with number 'R-7'. The second finds
                // 'R-7_gwReceive' already cached and throws, and its catch removes nothing because
                // numberVal is still unset.
                synchronized (CallNumberCache.class) {
                    String fdModelId = CallNumberCache.getInstance().get(numberKey);
                    if (StringUtil.isNotNull(fdModelId)) {
                        logger.error("编号已被占用_receive_update");
                        throw new Exception("编号已被占用");
                    }

                    // cache没有，就放进去
                    CallNumberCache.getInstance().put(numberKey, kmImissiveReceiveMain.getFdId());
                    numberVal = numberKey;
                }
                this.getComponentLockService().tryLock(kmImissiveNumberLock, kmImissiveReceiveMain.getFdReceiveNum());
            }

            // The extend file path is derived from the template only when it is still empty, so an
            // existing path is never replaced.
            if (kmImissiveReceiveMain.getFdTemplate() != null && StringUtil.isNull(kmImissiveReceiveMain.getExtendFilePath())) {
                    kmImissiveReceiveMain.setExtendFilePath(XFormUtil
                            .getFileName(kmImissiveReceiveMain.getFdTemplate(), "receiveMainDoc"));
            }

            kmImissiveReceiveMain.setDocAlteror(UserUtil.getUser());
            kmImissiveReceiveMain.setDocAlterTime(new Date());
            // The parent update runs after the guards and stamps, and the lock is released right
            // after it returns.
            super.update(kmImissiveReceiveMain);
            this.getComponentLockService().unLock(kmImissiveNumberLock);
            // 未督办时删除已有的督办记录
            if (!kmImissiveReceiveMain.getFdIsSupervised()) {
                // Supervision records are removed only for documents marked as not supervised, and
                // only when the 'gkp' plugin exists.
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
        // Bound as a named parameter, so the id is not placed into the query text.
        List<KmImissiveReg> kmImissiveRegList = this.kmImissiveRegService.findList(hqlInfo);
        for (KmImissiveReg kmImissiveReg : kmImissiveRegList) {
            for (KmImissiveRegDetailList kmImissiveRegDetailList : kmImissiveReg.getFdDetailList()) {
                sysNotifyMainCoreService.getTodoProvider().remove(kmImissiveRegDetailList, "receiveFromSend" + kmImissiveRegDetailList.getFdUnit().getFdId());
            }
            this.kmImissiveRegService.delete(kmImissiveReg.getFdId());
        }
        //删除收文意见
        HQLInfo hqlInfo1 = new HQLInfo();
        // Return opinions are linked by fdImissiveId. That link is separate from the detail id
        // that addAdviceOpinion writes.
        hqlInfo1.setWhereBlock("kmImissiveReturnOpinion.fdImissiveId = :fdId");
        hqlInfo1.setParameter("fdId", modelObj.getFdId());
        List<KmImissiveReturnOpinion> kmImissiveReturnOpinionList = this.getKmImissiveReturnOpinionService()
                .findList(hqlInfo1);
        for (KmImissiveReturnOpinion kmImissiveReturnOpinion : kmImissiveReturnOpinionList) {
            // The getter call just above has filled this field, so the direct read is set.
            this.kmImissiveReturnOpinionService.delete(kmImissiveReturnOpinion.getFdId());
        }
		/*
		 * 删除电子签批数据
		 */
        this.getBaseDao().getHibernateSession()
                .createNativeQuery("delete from km_imissive_signature where DocumentID = ?").setString(0, modelObj.getFdId())
                .executeUpdate();
        // The topic is removed while the document still exists, and the parent delete comes last.
        KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) modelObj;
        this.deleteTopic(kmImissiveReceiveMain);
        // The parent delete runs only after every step above succeeded; any exception before it
        // leaves the document in place.
        super.delete(modelObj);
    }

    /**
     * Generates a raw 'pattern#flow#flowId' value with an empty rule id and false as the third
     * argument. generateUniqueNum and the finish handler split this value on '#'.
     */
    @Override
    public String productNum(KmImissiveReceiveMain kmImissiveReceiveMain) throws Exception {
        String fdFileNo = "";
        // The rule is not named here, so the flow service picks it from the document.
        fdFileNo = sysNumberFlowService.generateFlowNumberByType(kmImissiveReceiveMain, "", false);
        return fdFileNo;
    }

    /**
     * Returns true when the number is already used by any document, including this one and
     * documents with status '00', and then changes nothing. Otherwise it sets number, rule and
     * flow and returns false.
     */
    @Override
    public boolean updateDocNum(String fdId, String fdDocNum, String fdNoRule, String fdFlowNo) throws Exception {
        KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) this.findByPrimaryKey(fdId);
        // The audit entry is recorded before the duplicate check, so it is written even when no
        // change follows.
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
        // Unlike checkUniqueNum, this lookup has no status or id filter. Resubmitting a document's
        // current number is therefore reported as a duplicate.
        KmImissiveReceiveMain missiveReceiveMain = (KmImissiveReceiveMain) findFirstOne(hqlInfo);
        // The save goes through the parent update, which skips this class's number guards.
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

    /**
     * Returns JSON with string fields isRepeat and flag. Keeping the current number skips all
     * checks and reports flag 'true' without writing anything. Otherwise, under the component
     * lock, it either reports a duplicate or writes the number fields with one HQL update and then
     * moves the rule counter forward. A ConcurrencyException from the lock is rethrown; other
     * exceptions are logged and leave flag 'false'.
     */
    @Override
    public String updateDocNum(HttpServletRequest request) throws Exception {
        String fdId=request.getParameter("fdId");
        String fdDocNum=request.getParameter("fdDocNum");
        String fdFlowNo=request.getParameter("fdFlowNo");
        String fdNoRule = request.getParameter("fdNoRule");
        String fdNumberMainId = request.getParameter("fdNumberMainId");
        String fdYearNo = request.getParameter("fdYearNo");
        String isRepeat="false"; //判断是否重复编号
        String flag = "false";  //判断编号是否更新成功
        int updateCount=0;
        if (StringUtil.isNotNull(fdId)) {
            // The lock is keyed by document id; tryLock below is called with the requested number.
            KmImissiveNumberLock kmImissiveNumberLock = new KmImissiveNumberLock(fdId);
            KmImissiveReceiveMain kmImissiveReceiveMain =
                   (KmImissiveReceiveMain) this.findByPrimaryKey(fdId);
            // Number-creation time defaults to the document's creation time.
            Date fdNoCreateTime=kmImissiveReceiveMain.getDocCreateTime();
            if(StringUtil.isNotNull(fdYearNo)){
            	Calendar cal=Calendar.getInstance();
            	// With fdYearNo, only the year of the current moment is replaced; month, day and
            	// time stay those of now. The stored fdNoCreateTime then falls inside that year,
            	// which is the range initdocNumByNumberIdWithYear and getUnUseNumJsonInner search.
            	cal.set(Calendar.YEAR,Integer.parseInt(fdYearNo) );
            	fdNoCreateTime=cal.getTime();//如果传过来的日期不为空，则生成号的创建时间用传过来的日期
            }
            String fdReceiveNum = kmImissiveReceiveMain.getFdReceiveNum();//编号为空，则不用校验
            // When the submitted number equals the stored one, nothing is written and no lock is
            // taken, so changed flow, rule or year values are not saved.
            if (StringUtil.isNotNull(fdReceiveNum) && fdReceiveNum .equals(fdDocNum)) {
                //只修改编号,无需做编号校验,直接更新编号
                flag = "true";
            }else {
                // An unchanged-number request never reaches the lock, so it cannot fail on
                // concurrency.
                try {
                    // 加锁
                    this.getComponentLockService().tryLock(kmImissiveNumberLock,fdDocNum);

                    // 校验编号对其他有效文档是否重复,如果重复，则不修改并提示
                    HQLInfo hqlInfo = new HQLInfo();
                    // Same duplicate rule as checkUniqueNum, written with bound parameters: other
                    // documents whose status is not '00'.
                    String whereBlock =
                            " kmImissiveReceiveMain.fdReceiveNum = :fdDocNum and kmImissiveReceiveMain.docStatus != '00' and kmImissiveReceiveMain.fdId <> :fdId";
                    hqlInfo.setParameter("fdDocNum", fdDocNum);
                    hqlInfo.setParameter("fdId", fdId);
                    hqlInfo.setWhereBlock(whereBlock);
                    KmImissiveReceiveMain obj = (KmImissiveReceiveMain) this.findFirstOne(hqlInfo);
                    if (obj == null) {
                        //记录操作日志
                        if (UserOperHelper.allowLogOper("saveDocNum", getModelName())) {
                            UserOperContentHelper.putUpdate(fdId, kmImissiveReceiveMain.getDocSubject(), getModelName())
                                    .putSimple("fdDocNum", kmImissiveReceiveMain.getFdReceiveNum(), fdDocNum)
                                    .putSimple("fdFlowNo", kmImissiveReceiveMain.getFdFlowNo(), fdFlowNo)
                                    .putSimple("fdNoRule", kmImissiveReceiveMain.getFdNoRule(), fdNoRule)
                                    .putSimple("fdNumberMainId", kmImissiveReceiveMain.getFdNumberMainId(), fdNumberMainId);
                        }
                        // A bulk HQL update writes all six fields in one statement without loading
                        // or versioning the entity, and returns the number of rows changed.
                        String hql = " update " + " KmImissiveReceiveMain" + " kmImissiveReceiveMain"
                                + " set kmImissiveReceiveMain.fdReceiveNum = :fdDocNum," + " kmImissiveReceiveMain.fdFlowNo = :fdFlowNo,"
                                + " kmImissiveReceiveMain.fdNoRule = :fdNoRule," + " kmImissiveReceiveMain.fdNumberMainId = :fdNumberMainId,"
                                + " kmImissiveReceiveMain.fdYearNo = :fdYearNo,"
                                + " kmImissiveReceiveMain.fdNoCreateTime = :fdNoCreateTime"
                                + " where fdId = :kmImissiveReceiveMain";
                        Query query = this.getBaseDao().getHibernateSession().createQuery(hql);
                        query.setString("fdDocNum", fdDocNum);
                        query.setString("fdFlowNo", fdFlowNo);
                        query.setString("fdNoRule", fdNoRule);
                        query.setString("fdNumberMainId", fdNumberMainId);
                        query.setDate("fdNoCreateTime", fdNoCreateTime);
                        query.setString("fdYearNo", fdYearNo);
                        query.setString("kmImissiveReceiveMain", kmImissiveReceiveMain.getFdId());
                        // updateCount is 0 if the id matched no row, so flag stays 'false'.
                        updateCount = query.executeUpdate();
                        // 同步更新流水号
                        ISysNumberMainFlowService sysNumberMainFlowService = (ISysNumberMainFlowService) SpringBeanUtil.getBean("sysNumberMainFlowService");
                        SysNumberMainFlow sysNumberMainFlow = (SysNumberMainFlow) sysNumberMainFlowService.findByPrimaryKey(fdNumberMainId, SysNumberMainFlow.class, true);
                        Calendar cal = Calendar.getInstance();
                        int nowYear = cal.get(Calendar.YEAR);//现在是哪一年
                        // Example: counter 4 with fdFlowNo '9' and the current year sets the
                        // counter to 9. A counter of 12 stays 12, and a past year leaves it
                        // unchanged.
                        if (StringUtil.isNotNull(fdFlowNo) && sysNumberMainFlow != null && sysNumberMainFlow.getFdFlowNum() != Integer.parseInt(fdFlowNo)) {
                            // 流水号已发生改变
                            if (StringUtil.isNull(fdYearNo) || Integer.parseInt(fdYearNo) == nowYear) {//不跨年的号的修改
                                // The counter only moves forward, so lowering a number never
                                // causes a later number to be issued twice.
                                if (sysNumberMainFlow.getFdFlowNum() < Integer.parseInt(fdFlowNo)) {
                                    // 修改流水号的时候如果比已经生产的流水要好，才可以进行修改
                                    int number = Integer.parseInt(fdFlowNo);
                                    sysNumberMainFlowService.updateFlowNo(sysNumberMainFlow, number);
                                }
                            }
                        }
                    } else {
                        //重复编号
                        isRepeat = "true";
                    }
                    // flag reports whether a row changed, which is separate from isRepeat. A
                    // duplicate gives isRepeat 'true' and flag 'false'.
                    if(updateCount>0){ //更新成功
                        flag="true";
                    }
                    this.getComponentLockService().unLock(kmImissiveNumberLock);
                } catch (ConcurrencyException e) {
                    // A ConcurrencyException means the lock was not taken, so it is rethrown
                    // without unlocking.
                    logger.error("编号已被占用");
                    logger.error("updateDocNum error", e);
                    throw e;
                } catch (Exception e) {
                    // Other failures are swallowed after logging and unlocking, so the caller
                    // still gets the JSON with flag 'false'.
                    logger.error("updateDocNum error", e);
                    this.getComponentLockService().unLock(kmImissiveNumberLock);
                }
            }
        }
        // Both values are strings, 'true' or 'false', not JSON booleans.
        JSONObject json=new JSONObject();
        json.put("isRepeat",isRepeat );
        json.put("flag", flag);
        return json.toString();
    }

    @Override
    public String generateVirtualNumByNumberId(KmImissiveReceiveMain kmImissiveReceiveMain, String fdNumberId) throws Exception{
        return sysNumberFlowService.generateVirtualNumberByType(kmImissiveReceiveMain, fdNumberId);

    }

    /**
     * Previews the next number for rule fdNumberId. A year other than the current one goes to
     * initdocNumByNumberIdWithYear, which never reserves a number. The current year, or no year,
     * goes to initdocNumByNumberIdInner.
     */
    @Override
    public String initdocNumByNumberId(HttpServletRequest request) throws Exception {
        String fdPreviewNum="";
        String fdId = request.getParameter("fdId");
        String fdNumberId = request.getParameter("fdNumberId");
        String fdYearNo = request.getParameter("fdYearNo");
        // Any value other than 'false', including a missing parameter, turns reservation on.
        Boolean addCache =! "false".equals(request.getParameter("addCache"));
        KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain)this.findByPrimaryKey(fdId, KmImissiveReceiveMain.class, true);
        Calendar cal=Calendar.getInstance();
        int nowYear=cal.get(Calendar.YEAR);//现在的日期是哪一年
        // A non-numeric fdYearNo throws NumberFormatException here.
        if(StringUtil.isNotNull(fdYearNo) && Integer.parseInt(fdYearNo)!=nowYear){
            //生成之前年度的编号
            fdPreviewNum=this.initdocNumByNumberIdWithYear(kmImissiveReceiveMain, fdNumberId,fdYearNo);
        }else{//生成现在年度的编号
            fdPreviewNum = initdocNumByNumberIdInner(kmImissiveReceiveMain, fdNumberId,addCache);
        }
        return fdPreviewNum;
    }
    /**
     * Works out the next flow number for the given year from stored documents instead of the
     * rule's counter. The largest stored fdFlowNo for this rule in that year is the base, and base
     * plus 1, shaped to the rule's length by getLenNum, becomes the flow part of the returned
     * 'pattern#flow#flowId'.
     */
    private String initdocNumByNumberIdWithYear(KmImissiveReceiveMain kmImissiveReceiveMain, String fdNumberId,String fdYearNo) throws Exception {
        String fdDocNum = "";
        String uniqueNum = "";
        String fdFlowNo="0";
        // The flow service's result is read as pattern, length and flow id. The flow part is
        // replaced below.
        uniqueNum = sysNumberFlowService.generateFlowNumberByTypeWithYear(kmImissiveReceiveMain, fdNumberId  , false,fdYearNo);
        // Index 0 is the pattern, 1 the flow length, 2 the rule flow id, in the order used below.
        String []uniqueNumArr = uniqueNum.split("#");
        String fdVirtualNum = uniqueNumArr[0];
        String fdNumLen = uniqueNumArr[1];
        String fdFlowId = uniqueNumArr[2];
        Calendar cal=Calendar.getInstance();
        int nowYear=cal.get(Calendar.YEAR);//现在的日期是哪一年
        Calendar startCal=Calendar.getInstance();
        // Calendar months start at 0, so (year,0,1,0,0,0) to (year,11,31,23,59,59) spans the whole
        // year. The queries use strict bounds.
        startCal.set(Integer.parseInt(fdYearNo), 0, 1,0,0,0);
        Calendar endCal=Calendar.getInstance();
        endCal.set(Integer.parseInt(fdYearNo), 11, 31,23,59,59);
        String hql="";
        String hql2 = "";
        // For a past year, documents without fdYearNo are dated by creation time and documents
        // with fdYearNo by number-creation time, so both queries run and the larger maximum wins.
        if(Integer.parseInt(fdYearNo)<nowYear) { //是以前年度的号
        	//那么以创建时间，在年份范围内为是要查询的范围，查询得出最大流水号。然后取出两个查询到的流水号最大的一个。
			hql = "select max(" + "kmImissiveReceiveMain.fdFlowNo)" + " from "
					+ "com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain"
					+ " kmImissiveReceiveMain where "
					+ " kmImissiveReceiveMain.fdFlowNo is not null "
					+ "and kmImissiveReceiveMain.fdNumberMainId=:fdNumberMainId "
					+ "and kmImissiveReceiveMain.docStatus != '00' "
					+ "and kmImissiveReceiveMain.docCreateTime>:startDate "
					+ "and  kmImissiveReceiveMain.docCreateTime<:endDate "
					+ "and kmImissiveReceiveMain.fdYearNo is null";
			// Only documents with fdYearNo set are counted here; they were numbered through
			// updateDocNum with an explicit year.
			hql2 = "select max(" + "kmImissiveReceiveMain.fdFlowNo)" + " from "
					+ "com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain"
					+ " kmImissiveReceiveMain where "
					+ " kmImissiveReceiveMain.fdFlowNo is not null "
					+ "and kmImissiveReceiveMain.fdNumberMainId=:fdNumberMainId "
					+ "and kmImissiveReceiveMain.docStatus != '00' "
					+ "and kmImissiveReceiveMain.fdNoCreateTime>:startDate "
					+ "and  kmImissiveReceiveMain.fdNoCreateTime<:endDate "
					+ "and kmImissiveReceiveMain.fdYearNo is not null";

			Query query1 = this.getBaseDao().getHibernateSession()
					.createQuery(hql);
			query1.setString("fdNumberMainId", fdFlowId);
			query1.setTimestamp("startDate", startCal.getTime());
			query1.setTimestamp("endDate", endCal.getTime());
			List rtnList = query1.list();
            Query query2 = this.getBaseDao().getHibernateSession().createQuery(hql2);
            query2.setString("fdNumberMainId", fdFlowId);
            query2.setTimestamp("startDate",startCal.getTime());
            query2.setTimestamp("endDate",endCal.getTime() );
            List rtnList2 = query2.list();
            String tempFlowNo1 = null;
            String tempFlowNo2 = null;
            if (rtnList.size() > 0) {
                tempFlowNo1 = (String) rtnList.get(0);
            }
            if (rtnList2.size() > 0) {
                tempFlowNo2 = (String) rtnList2.get(0);
            }
            if (tempFlowNo1 != null && tempFlowNo2 != null){
                // The two maxima are compared as integers: '12' and '9' give '12', so the next
                // flow is 13.
                fdFlowNo = Integer.parseInt(tempFlowNo1) > Integer.parseInt(tempFlowNo2) ? tempFlowNo1:tempFlowNo2;
            }else if (tempFlowNo1 != null){
                fdFlowNo = tempFlowNo1;
            }else if (tempFlowNo2 != null){
                fdFlowNo = tempFlowNo2;
            }

        }else{
        	// For a year after the current one, only number-creation time decides membership.
        	hql="select max(" + "kmImissiveReceiveMain.fdFlowNo)" + " from " + "com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain"
			+ " kmImissiveReceiveMain where "+" kmImissiveReceiveMain.fdFlowNo is not null "+ "and kmImissiveReceiveMain.fdNumberMainId=:fdNumberMainId "+ "and kmImissiveReceiveMain.docStatus != '00' " 
			+ "and kmImissiveReceiveMain.fdNoCreateTime>:startDate "
			+ "and  kmImissiveReceiveMain.fdNoCreateTime<:endDate";
        	Query query1=this.getBaseDao().getHibernateSession().createQuery(hql);
        	query1.setString("fdNumberMainId", fdFlowId);
        	query1.setTimestamp("startDate",startCal.getTime());
        	query1.setTimestamp("endDate",endCal.getTime() );
        	List rtnList=query1.list();
        	if(rtnList.size()>0){
        		fdFlowNo=(String)rtnList.get(0);
        	}
        }
        // With no stored numbers, the max query yields null, or fdFlowNo stays '0', so the next
        // flow is 1 either way.
        int nextNo = fdFlowNo !=null ? Integer.parseInt(fdFlowNo)+1 : 1;
        fdFlowNo = nextNo+ "";

        // The length comes from the flow service's second field; if it is empty, the plain number
        // is used.
        if (StringUtil.isNotNull(fdNumLen)) {
            fdFlowNo = getLenNum(Integer.parseInt(fdNumLen), fdFlowNo);
        }
        // Rebuilt in the same 'pattern#flow#flowId' form the other generators return.
        uniqueNum = fdVirtualNum + "#" + fdFlowNo + "#" + fdFlowId;
        fdDocNum = ImissiveUtil.formatNumber(uniqueNum);

        String fdDocId = "";
        if (kmImissiveReceiveMain != null) {
            fdDocId = kmImissiveReceiveMain.getFdId();
        }
        // Checked with an empty template id. A duplicate regenerates through the flow service, not
        // through the stored-maximum path, and after 100 checks RuntimeException is thrown.
        int i = 0;
        while (true) {
            if (this.checkUniqueNum(fdDocId, "", fdDocNum)) {
                return uniqueNum;
            }
            i++;
            if (i > 1) {
                logger.warn("编号重复：number:" + fdDocNum);
            }
            // 如果重复则再次生成文档编号
            uniqueNum = sysNumberFlowService.generateFlowNumberByTypeWithYear(kmImissiveReceiveMain, fdNumberId  , false,fdYearNo);
            fdDocNum = ImissiveUtil.formatNumber(uniqueNum);
            // i is 1 after the first duplicate, and the 100th duplicate throws.
            if (i < 100) {
                continue;
            }
            throw new RuntimeException();
        }
    }
    /**
     * Generates from the rule's counter and retries on duplicates up to 100 checks. The first
     * unused number is recorded through addTempNumber when addCache is true, and then returned.
     */
    private String initdocNumByNumberIdInner(KmImissiveReceiveMain kmImissiveReceiveMain, String fdNumberId, boolean addCache) throws Exception {
        String fdDocNum = "";
        String uniqueNum = "";
        uniqueNum = sysNumberFlowService.generateFlowNumberByType(kmImissiveReceiveMain, fdNumberId  , false);
        fdDocNum = ImissiveUtil.formatNumber(uniqueNum);

        String fdDocId = "";
        if (kmImissiveReceiveMain != null) {
            fdDocId = kmImissiveReceiveMain.getFdId();
        }
        int i = 0;
        while (true) {
            if (this.checkUniqueNum(fdDocId, "", fdDocNum)) {
                // Only the accepted candidate is recorded; rejected duplicates are never reserved.
                if(addCache) {
                    addTempNumber(fdNumberId, uniqueNum);
                }
                return uniqueNum;
            }
            i++;
            if (i > 1) {
                logger.warn("编号重复：number:" + fdDocNum);
            }
            // 如果重复则再次生成文档编号
            uniqueNum = sysNumberFlowService.generateFlowNumberByType(kmImissiveReceiveMain, fdNumberId  , false);
            fdDocNum = ImissiveUtil.formatNumber(uniqueNum);
            if (i < 100) {
                continue;
            }
            throw new RuntimeException();
        }
    }

    /**
     * Public overload that always reserves the returned number.
     */
    @Override
    public String initdocNumByNumberId(KmImissiveReceiveMain kmImissiveReceiveMain, String fdNumberId) throws Exception {
        return initdocNumByNumberIdInner(kmImissiveReceiveMain, fdNumberId, true);
    }

    /**
     * Lists unused numbers for a rule flow as a JSON object mapping each full number to its flow
     * number. Candidates come from the flow service up to an upper bound. A candidate is dropped
     * if it is below the start number, already used as a flow number, or held as a full number by
     * a document whose status is not '00'. A null flow returns an empty object.
     */
    public JSONObject getUnUseNumJsonInner(SysNumberMainFlow sysNumberMainFlow,KmImissiveReceiveMain kmImissiveReceiveMain, SysNumberMain main) throws Exception{
        JSONObject result = new JSONObject();
        if (sysNumberMainFlow != null) {
            // 获取流水号周期信息
            Map cycleInfo=calculatDate(sysNumberMainFlow);
            // Flow numbers of documents that have status other than '00', carry fdYearNo, and have
            // a number-creation time in the current year. For cycled rules, documents must also be
            // created after the cycle start.
            List rtnList = new ArrayList();
            List minlist=new ArrayList();
            Calendar cal=Calendar.getInstance();
            int nowYear=cal.get(Calendar.YEAR);//现在的日期是哪一年
            // The bounds cover the whole current year, with months counted from 0.
            Calendar startCal=Calendar.getInstance();
            startCal.set(nowYear, 0, 1,0,0,0);
            Calendar endCal=Calendar.getInstance();
            endCal.set(nowYear, 11, 31,23,59,59);
            String hql="";
            hql="select "+"kmImissiveReceiveMain.fdFlowNo"+" from "
                    +"com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain"+" kmImissiveReceiveMain where "
                    +" kmImissiveReceiveMain.fdFlowNo is not null"+" and kmImissiveReceiveMain.fdNumberMainId=:fdNumberMainId and kmImissiveReceiveMain.docStatus != '00'" ;
            // Only documents with fdYearNo are collected here, so those numbered without an
            // explicit year do not count as used at this step; the final full-number filter still
            // removes them.
            hql += " and kmImissiveReceiveMain.fdNoCreateTime>:startCal and  kmImissiveReceiveMain.fdNoCreateTime<:endCal and kmImissiveReceiveMain.fdYearNo is not null";
            // cycleInfo from calculatDate may be empty. The cycle start is added only when the map
            // has a 'cycle' entry that is true.
            if(!cycleInfo.isEmpty() && (Boolean)cycleInfo.get("cycle")) {
                hql+=" and kmImissiveReceiveMain.docCreateTime>:startDate";
            }
            Query query1=this.getBaseDao().getHibernateSession().createQuery(hql);
            query1.setParameter("fdNumberMainId",sysNumberMainFlow.getFdId() );
            query1.setDate("startCal",startCal.getTime());
            query1.setDate("endCal",endCal.getTime() );
            if(!cycleInfo.isEmpty() && (Boolean)cycleInfo.get("cycle")) {
                query1.setParameter("startDate", (Date) cycleInfo.get("start"));
            }
            rtnList=query1.list();
            if(rtnList.size()>0){
                for(int x=0;x<rtnList.size();x++) {
                    if (StringUtil.isNotNull((String) rtnList.get(x))) {
                        minlist.add(Integer.parseInt((String)rtnList.get(x)));
                    }
                }
            }
            //获取流水号
            int maxNum = 0;
            //生成虚拟编号
            String fdVirtualNum = this.generateVirtualNumByNumberId(kmImissiveReceiveMain,main.getFdId());
            // The rule's current counter is one of the two inputs to the upper bound.
            int maxFlowNum = sysNumberMainFlow.getFdFlowNum() ;
            int maxNum1 = 0;
            // Example: counter 10 with smallest stored 4 gives maxNum 10; counter 3 with smallest
            // stored 6 gives 6; counter 0 keeps maxNum at 0, so nothing is listed.
            if (minlist.size() > 0 && maxFlowNum > 0) {
                maxNum1 = (Integer) Collections.min(minlist);
                maxNum = (maxFlowNum > maxNum1 ? maxFlowNum : maxNum1);
            } else if (maxFlowNum > 0) {
                maxNum = sysNumberMainFlow.getFdFlowNum();
            }
            List numberList = new ArrayList();
            // The flow service builds the candidate flow numbers up to maxNum.
            numberList = sysNumberFlowService.buildNumberWithRange(main , sysNumberMainFlow, maxNum);
            // Candidates below the rule's starting flow number are skipped.
            int fdStartFlowNum = sysNumberFlowService.getStartFlowNumber(sysNumberMainFlow);
            for (int i=0;i < numberList.size();i++) {
                String t = (String)numberList.get(i);
                int tempNum = Integer.parseInt(t);
                // Used numbers are compared as the strings stored in fdFlowNo, so candidates must
                // be in the same form to be excluded here.
                if(fdStartFlowNum <= tempNum && tempNum <=maxNum && !rtnList.contains(t)) {
                    // The key is the pattern with '@flow@' replaced. For example, 'R-@flow@' with
                    // '5' gives key 'R-5' mapped to '5'.
                    result.put(fdVirtualNum.replaceAll("@flow@",t),t);
                }
            }

            // 排除已被有效文档占用的编号
            List others = new ArrayList();
            // A second pass removes any full number held by a document whose status is not '00'
            // under the same pattern, regardless of year or flow bookkeeping.
            hql = "select kmImissiveReceiveMain.fdReceiveNum from com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain kmImissiveReceiveMain where  kmImissiveReceiveMain.fdNoRule = :fdNoRule and kmImissiveReceiveMain.docStatus != '00'";
            Query query4 = this.getBaseDao().getHibernateSession().createQuery(hql);
            query4.setParameter("fdNoRule",fdVirtualNum);
            others = query4.list();
            for (int j=0;j < others.size();j++) {
                String t = (String)others.get(j);
                // Keys are full numbers, so this matches on fdReceiveNum values.
                if (result.containsKey(t)) {
                    result.remove(t);
                }
            }
            return result;
        }
        return result;
    }

	/**
	 * Resolves the rule flow for rule fdNumberId and, if the flow has limit properties,
	 * re-resolves it for the document's own values of those properties. Returns an empty object
	 * when fdId is empty or no flow is found.
	 */
	@Override
	public JSONObject getUnUseNumJson(String fdId, String fdTemplateId, String fdNumberId) throws Exception {
		JSONObject unUseNumObj = new JSONObject();
		if (StringUtil.isNotNull(fdId)) {
			KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) findByPrimaryKey(fdId);
			KmImissiveReceiveTemplate kmImissiveReceiveTemplate = (KmImissiveReceiveTemplate) kmImissiveReceiveTemplateService
					.findByPrimaryKey(fdTemplateId);
			// The mapping returned here is not used further in this method.
			getNumberMainMapp("com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain",
					kmImissiveReceiveTemplate.getFdId());
			ISysNumberMainService sysNumberMainService = (ISysNumberMainService) SpringBeanUtil
					.getBean("sysNumberMainService");
			SysNumberMain main = (SysNumberMain) sysNumberMainService.getSysNumberMain(fdNumberId);
			ISysNumberMainFlowService sysNumberMainFlowService = (ISysNumberMainFlowService) SpringBeanUtil
					.getBean("sysNumberMainFlowService");

			// The flow with no limit value is resolved first; it decides whether limits apply.
			SysNumberMainFlow flow = (SysNumberMainFlow) sysNumberMainFlowService.getSysNumberMainFlow(main.getFdId(), null, false);
			SysNumberMainFlow sysNumberMainFlow = flow;
			// Limits apply only when the flow declares them and the document exists.
			if ((StringUtil.isNotNull(flow.getFdLimits())) && (kmImissiveReceiveMain != null)) {
				String limits = flow.getFdLimits();
				StringBuilder strWhere = new StringBuilder();
				if (StringUtil.isNotNull(limits)) {
					String[] limitNames = limits.split(",");
					for (int i = 0; i < limitNames.length; i++) {
						String limitName = limitNames[i];
						// Each limit is read from the document and reduced through getObjToString
						// with 'fdId'. Example: limits 'fdTemplate,fdReceiveUnit' give
						// 'fdTemplate:t1,fdReceiveUnit:u9'.
						String properValue = ImissiveUtil.getObjToString(
								ObjectUtil.getObjPropertyValue(kmImissiveReceiveMain, limitName), "fdId");
						strWhere.append(limitName).append(":").append(properValue);
						if (i != (limitNames.length - 1)) {
							strWhere.append(",");
						}
					}
					// Replaces the unrestricted flow with the one that matches the document's
					// limit values; this lookup may return null.
					sysNumberMainFlow = (SysNumberMainFlow) sysNumberMainFlowService.getSysNumberMainFlow(main.getFdId(),
							strWhere.toString(), false);
				}
			}
			// A null flow after the limit lookup leaves the result empty.
			if (sysNumberMainFlow != null) {
				unUseNumObj = getUnUseNumJsonInner(sysNumberMainFlow, kmImissiveReceiveMain, main);
			}
		}
		return unUseNumObj;
	}

	/**
	 * Joins the unused full numbers with a trailing ';'. For example, 'R-5' and 'R-6' give
	 * 'R-5;R-6;'; no numbers give ''.
	 */
	@Override
	public String getUnUseNum(String fdId, String fdTemplateId, String fdNumberId) throws Exception {
		String rtn = "";
		Map unUseNumObj = getUnUseNumJson(fdId, fdTemplateId, fdNumberId);
		StringBuilder sBuilder = new StringBuilder();
		// The order of keys is the JSON object's own iteration order.
		for (Object key : unUseNumObj.keySet()) {
			sBuilder.append(key + ";");
		}
		rtn = sBuilder.toString();
		return rtn;
	}

	/**
	 * For template fdId, describes the flow of the mapped rule that matches fdLimitValue: name or
	 * a default label, pattern, current counter, rule id, unused numbers and limits. If no flow
	 * matches the limit value, it falls back to the flow for an empty limit value and omits unused
	 * numbers and limits.
	 */
	@Override
	public JSONObject getNumber(String fdId, String fdLimitValue) throws Exception {
		JSONObject result = new JSONObject();

		KmImissiveReceiveTemplate kmImissiveReceiveTemplate = (KmImissiveReceiveTemplate) kmImissiveReceiveTemplateService
				.findByPrimaryKey(fdId);

		SysNumberMainMapp sysNumberMainMapp = getNumberMainMapp("com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain",
				kmImissiveReceiveTemplate.getFdId());
		if ((sysNumberMainMapp != null) && (sysNumberMainMapp.getFdNumber() != null)) {
			ISysNumberMainFlowService sysNumberMainFlowService = (ISysNumberMainFlowService) SpringBeanUtil
					.getBean("sysNumberMainFlowService");
			SysNumberMainFlow sysNumberMainFlow = null;

			// The limit value is passed through unchanged to select the flow.
			sysNumberMainFlow = (SysNumberMainFlow) sysNumberMainFlowService.getSysNumberMainFlow(sysNumberMainMapp.getFdNumber().getFdId(),
					fdLimitValue, false);
			if (sysNumberMainFlow != null) {
				// An empty rule name is replaced by a fixed label, so the field is always present.
				result.put("fdName", StringUtil.isNotNull(sysNumberMainFlow.getFdNumberMain().getFdName())
						? sysNumberMainFlow.getFdNumberMain().getFdName() : "自定义编号规则");
				result.put("fdVirtualNumberValue", sysNumberMainFlow.getFdVirtualNumberValue());
				result.put("fdFlowNum", sysNumberMainFlow.getFdFlowNum());
				result.put("fdNumberId", sysNumberMainMapp.getFdNumber().getFdId());
				JSONObject unUseNumObj = new JSONObject();
				String rtn = "";
				// No document is passed, so the pattern for the unused list is generated without
				// document values.
				unUseNumObj = getUnUseNumJsonInner(sysNumberMainFlow, null, sysNumberMainMapp.getFdNumber());
				StringBuilder sBuilder = new StringBuilder();
				for (Object key : unUseNumObj.keySet()) {
					sBuilder.append(key + ";");
				}
				rtn = sBuilder.toString();
				// The trailing separator is removed: 'R-5;R-6;' becomes 'R-5;R-6'.
				result.put("fdUnuseNum", rtn.length() > 1 ? rtn.substring(0, rtn.length() - 1) : "");

				if (StringUtil.isNotNull(sysNumberMainFlow.getFdLimits())) {
					result.put("fdLimits", sysNumberMainFlow.getFdLimits());
				}
			} else {
				// The fallback flow is used without a null check.
				sysNumberMainFlow = (SysNumberMainFlow) sysNumberMainFlowService.getSysNumberMainFlow(sysNumberMainMapp.getFdNumber().getFdId(),
						"", false);
				result.put("fdName", StringUtil.isNotNull(sysNumberMainFlow.getFdNumberMain().getFdName())
						? sysNumberMainFlow.getFdNumberMain().getFdName() : "自定义编号规则");
				result.put("fdVirtualNumberValue", sysNumberMainFlow.getFdVirtualNumberValue());
				result.put("fdFlowNum", sysNumberMainFlow.getFdFlowNum());
				result.put("fdNumberId", sysNumberMainMapp.getFdNumber().getFdId());
			}
		}
		return result;
	}

	/**
	 * Returns the first receive document created from the given registration detail, or null.
	 * addReceiveOuter uses it to reuse that document instead of creating another.
	 */
	@Override
	public KmImissiveReceiveMain findByRegDetailId(String fdDetailId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmImissiveReceiveMain.fdDetailId=:fdDetailId");
		hqlInfo.setParameter("fdDetailId", fdDetailId);
		KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) findFirstOne(hqlInfo);
		if (kmImissiveReceiveMain != null) {
			return kmImissiveReceiveMain;
		}
		return null;
	}

	public void addReceiveInner(KmImissiveReceiveMainForm kmImissiveReceiveMainForm, RequestContext requestContext)
			throws Exception {
		try {
			// Goes through add(form), so this save passes the number guards and the refresh
			// queuing of the normal save path.
			String receiveid = add(kmImissiveReceiveMainForm, requestContext);
			String fdDetailId = kmImissiveReceiveMainForm.getFdDetailId();
			KmImissiveRegDetailList kmImissiveRegDetailList;
			if ((StringUtil.isNotNull(fdDetailId)) && (StringUtil.isNotNull(receiveid))) {
				kmImissiveRegDetailList = (KmImissiveRegDetailList) this.kmImissiveRegDetailListService.findByPrimaryKey(fdDetailId);
				// Status and sign type '2', signer, time and the new document id are all written
				// together in one update.
				kmImissiveRegDetailList.setFdStatus("2");
				kmImissiveRegDetailList.setFdSignType("2");
				kmImissiveRegDetailList.setFdSigner(UserUtil.getUser());
				kmImissiveRegDetailList.setFdSignTime(new Date());
				kmImissiveRegDetailList.setFdReceiveId(receiveid);
				this.kmImissiveRegDetailListService.update(kmImissiveRegDetailList);

				this.kmImissiveRegDetailListService.deleteTodo(kmImissiveRegDetailList);
			}
			this.logger.info("收文转收文或者分发签收之后method:addReceiveInner,参数receiveid:" + receiveid + ",fdDetailId:" + fdDetailId);
		} catch (Exception e) {
			this.logger.error("addReceiveInner error:{}", e);
			throw e;
		}
	}

	/**
	 * Signs an outside detail through its data center. The receive id sent is the existing
	 * document made from this detail, or else the form's id. Only a data center whose app key
	 * equals the unit's center code and whose type is '0' is used. If none matches, nothing is
	 * saved.
	 */
	public void addReceiveOuter(KmImissiveReceiveMainForm kmImissiveReceiveMainForm, RequestContext requestContext)
			throws Exception {
		if (StringUtil.isNotNull(kmImissiveReceiveMainForm.getFdDetailId())) {
			// Reusing an existing document keeps one receive document per outside detail when
			// signing is retried.
			KmImissiveReceiveMain kmImissiveReceiveMain = findByRegDetailId(kmImissiveReceiveMainForm.getFdDetailId());
			String receiveid = "";
			// The form's id is sent before the document exists, and a later add(form) is expected
			// to save under it.
			if (kmImissiveReceiveMain == null) {
				receiveid = kmImissiveReceiveMainForm.getFdId();
			} else {
				receiveid = kmImissiveReceiveMain.getFdId();
			}

			KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter = (KmImissiveRegDetailListOuter) this.kmImissiveRegDetailListOuterService
					.findByPrimaryKey(kmImissiveReceiveMainForm.getFdDetailId());

			// Every data center is scanned; more than one match would repeat the request.
			List<SysUnitDataCenter> centers = getSysUnitDataCenterService().findAll();

			KmImissiveUnit kmImissiveUnit = kmImissiveRegDetailListOuter.getFdUnit();
			String fdCenterCode = kmImissiveUnit.getFdCenterCode();
			if ((centers != null) && (centers.size() > 0)) {
				for (SysUnitDataCenter sysUnitDataCenter : centers) {
					String fdAppKey = sysUnitDataCenter.getFdAppkey();
					// Matching is by the unit's center code against each center's app key.
					if (fdAppKey.equals(fdCenterCode)) {
						String fdType = sysUnitDataCenter.getFdType();
						// Only centers of type '0' get a signing request; the others are skipped
						// without saving.
						if ("0".equals(fdType)) {
							String fdDataType = sysUnitDataCenter.getFdDataType();
							JSONObject resultJson = new JSONObject();
							// The reply format follows the center's data type: 'json' is parsed
							// directly, 'xml' is unmarshalled through JAXB into DataResult and
							// converted to JSON.
							if ("json".equals(fdDataType)) {
								String result = sendSignByReqType(kmImissiveRegDetailListOuter, "Sign", receiveid, sysUnitDataCenter);
								if (StringUtil.isNotNull(result)) {
									resultJson = JSONObject.fromObject(result);
								}
							} else {
								if ("xml".equals(fdDataType)) {
									String result = sendSignXmlByReqType(kmImissiveRegDetailListOuter, "Sign", receiveid, sysUnitDataCenter);
									if (StringUtil.isNotNull(result)) {
										// The unmarshaller is built for DataResult, so the reply
										// must match that structure.
										Unmarshaller resultUnmarshaller = JAXBUtil.getUnMarshaller(DataResult.class);
										DataResult dataResult = (DataResult) resultUnmarshaller.unmarshal(new StringReader(result));
										resultJson = JAXBUtil.parserResult(dataResult);
									}
								}
							}
							// An empty reply, such as no response or an unknown data type, still
							// saves the form through add.
							if (!resultJson.isEmpty()) {
								// Status '0' or '10001' counts as success. Any other status throws
								// with the reply's msg, before anything is saved.
								if (("0".equals(resultJson.get("status"))) || ("10001".equals(resultJson.get("status")))) {
									// A document is created only when none exists for this detail.
									if (kmImissiveReceiveMain == null) {
										receiveid = add(kmImissiveReceiveMainForm, requestContext);
									} else {
										receiveid = kmImissiveReceiveMain.getFdId();
									}

									kmImissiveRegDetailListOuter.setFdStatus("2");
									kmImissiveRegDetailListOuter.setFdSignType("2");
									kmImissiveRegDetailListOuter.setFdSigner(UserUtil.getUser());
									kmImissiveRegDetailListOuter.setFdSignTime(new Date());
									kmImissiveRegDetailListOuter.setFdReceiveId(receiveid);
									this.kmImissiveRegDetailListOuterService.update(kmImissiveRegDetailListOuter);

									this.kmImissiveRegDetailListOuterService.deleteTodo(kmImissiveRegDetailListOuter);
								} else {
									// The exception message is the center's msg field, shown as it
									// is.
									throw new Exception((String) resultJson.get("msg"));
								}
							} else
								add(kmImissiveReceiveMainForm, requestContext);
						}
					}
				}
			}
		}
	}

	/**
	 * Picks the outer path only when the form's fdIsFromOut is the string '1'. Errors are logged
	 * and rethrown.
	 */
	@Override
	public void addReceive(IExtendForm form, RequestContext requestContext) throws Exception {
		try {
			KmImissiveReceiveMainForm kmImissiveReceiveMainForm = (KmImissiveReceiveMainForm) form;
			if ("1".equals(kmImissiveReceiveMainForm.getFdIsFromOut()))
				addReceiveOuter(kmImissiveReceiveMainForm, requestContext);
			else
				addReceiveInner(kmImissiveReceiveMainForm, requestContext);
		} catch (Exception e) {
			this.logger.error("addReceiveMethod error:{}", e);
			throw e;
		}
	}

	/**
	 * Marks a detail row signed without creating a receive document, so the receive id is ''.
	 * Outer rows are marked only after the matching data center returns status '0' to a 'SignOnly'
	 * request. Sign type is left unchanged on both paths.
	 */
	@Override
	public void addReceiveOnly(HttpServletRequest request) throws Exception {
		// The parameter name is read with the spelling 'fddetaiId'.
		String fddetaiId = request.getParameter("fddetaiId");
		if (StringUtil.isNotNull(fddetaiId)) {
			String outer = request.getParameter("outer");
			KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter;
			// Only the string 'true' selects the outer path; anything else is treated as an inner
			// row.
			if ("true".equals(outer)) {
				kmImissiveRegDetailListOuter = (KmImissiveRegDetailListOuter) this.kmImissiveRegDetailListOuterService
						.findByPrimaryKey(fddetaiId);
				List<SysUnitDataCenter> centers = getSysUnitDataCenterService().findAll();
				KmImissiveUnit kmImissiveUnit = kmImissiveRegDetailListOuter.getFdUnit();
				String fdCenterCode = kmImissiveUnit.getFdCenterCode();
				if ((centers != null) && (centers.size() > 0)) {
					for (SysUnitDataCenter sysUnitDataCenter : centers) {
						String fdAppKey = sysUnitDataCenter.getFdAppkey();
						if (fdAppKey.equals(fdCenterCode)) {
							String fdType = sysUnitDataCenter.getFdType();
							if ("0".equals(fdType)) {
								String fdDataType = sysUnitDataCenter.getFdDataType();
								JSONObject resultJson = new JSONObject();
								if ("json".equals(fdDataType)) {
									String result = sendSignByReqType(kmImissiveRegDetailListOuter, "SignOnly", "", sysUnitDataCenter);
									if (StringUtil.isNotNull(result)) {
										resultJson = JSONObject.fromObject(result);
									}
								} else {
									if ("xml".equals(fdDataType)) {
										String result = sendSignXmlByReqType(kmImissiveRegDetailListOuter, "SignOnly", "", sysUnitDataCenter);
										if (StringUtil.isNotNull(result)) {
											Unmarshaller resultUnmarshaller = JAXBUtil.getUnMarshaller(DataResult.class);
											DataResult dataResult = (DataResult) resultUnmarshaller.unmarshal(new StringReader(result));
											resultJson = JAXBUtil.parserResult(dataResult);
										}
									}
								}
								// Only status '0' counts here, unlike the signing path, which also
								// accepts '10001'.
								if ((!resultJson.isEmpty()) && ("0".equals(resultJson.get("status")))) {
									kmImissiveRegDetailListOuter.setFdStatus("2");
									kmImissiveRegDetailListOuter.setFdSigner(UserUtil.getUser());
									kmImissiveRegDetailListOuter.setFdSignTime(new Date());
									// An empty receive id marks the row as signed with no linked
									// document.
									kmImissiveRegDetailListOuter.setFdReceiveId("");
									this.kmImissiveRegDetailListOuterService.update(kmImissiveRegDetailListOuter);

									this.kmImissiveRegDetailListOuterService.deleteTodo(kmImissiveRegDetailListOuter);
								}
							}
						}
					}
				}
			} else {
				// Inner rows are marked at once, with no external request.
				KmImissiveRegDetailList kmImissiveRegDetailList = (KmImissiveRegDetailList) this.kmImissiveRegDetailListService
						.findByPrimaryKey(fddetaiId);
				kmImissiveRegDetailList.setFdStatus("2");
				kmImissiveRegDetailList.setFdSigner(UserUtil.getUser());
				kmImissiveRegDetailList.setFdSignTime(new Date());
				kmImissiveRegDetailList.setFdReceiveId("");
				this.kmImissiveRegDetailListService.update(kmImissiveRegDetailList);

				this.kmImissiveRegDetailListService.deleteTodo(kmImissiveRegDetailList);
			}
		}
	}

	/**
	 * Finds the process by document id and, if one exists, runs the 'system_abandan' operation as
	 * a system execution. If no process exists, nothing happens.
	 */
	@Override
	public void updateSystemAbandon(KmImissiveReceiveMain kmImissiveReceiveMain) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("lbpmProcess.fdModelId =:fdModelId");
		hqlInfo.setParameter("fdModelId", kmImissiveReceiveMain.getFdId());
		LbpmProcess lbpmProcess = (LbpmProcess) this.lbpmProcessService.findFirstOne(hqlInfo);
		if (lbpmProcess != null) {
			// The trailing null arguments leave the other operation parameters unset.
			OperationParameters operParameters = new OperationParameters(lbpmProcess.getFdId(), "system_abandan", null, null, null);

			ExecuteParameters exeParameters = new ExecuteParameters(KmImissiveReceiveMain.class.getName(),
					kmImissiveReceiveMain.getFdId());
			if (this.logger.isDebugEnabled()) {
				this.logger.debug(kmImissiveReceiveMain.getClass() + "-" + kmImissiveReceiveMain.getDocSubject()
						+ "-" + "减签操作，该主文档直接废弃......");
			}
			// Runs through processExecuteService as a system execution.
			this.processExecuteService.systemExecute(operParameters, exeParameters);
		}
	}

	/*
	 * 根据收文查询审批意见
	 */
	@Override
	public String getAuditNoteByReview(KmImissiveReceiveMain receiveMain)
			throws Exception {
		// 根据收文查询出当前流程Id
		HQLInfo hqlInfo = new HQLInfo();
		// Collects approval notes for each audit node declared in the template form's display
		// markup. Returns null when there is no process or no form template.
		hqlInfo.setWhereBlock("lbpmProcess.fdModelId =:fdModelId");
		hqlInfo.setParameter("fdModelId", receiveMain.getFdId());
		LbpmProcess lbpmProcess = (LbpmProcess) lbpmProcessService.findFirstOne(hqlInfo);
		if (lbpmProcess != null) {
			String processId = lbpmProcess.getFdId();
			// 查询已经选择模板id
			KmImissiveReceiveTemplate receiveTemplate = receiveMain.getFdTemplate();
			// 查询出审批流程节点名词
			HQLInfo hqlInfoXfrom = new HQLInfo();
			hqlInfoXfrom.setWhereBlock("sysFormTemplate.fdModelId =:fdModelId");
			hqlInfoXfrom.setParameter("fdModelId", receiveTemplate.getFdId());
			// The form template is found by the receive template's id as fdModelId.
			SysFormTemplate sysFormTemplate = (SysFormTemplate) sysFormTemplateService.findFirstOne(hqlInfoXfrom);
			if (sysFormTemplate != null) {
				String displayJsp = sysFormTemplate.getFdDisplayJsp();
				// Each entry names a node value and a Spring bean in 'exhibitionDataClass' that
				// loads the notes for this process and node.
				List<Map<String, String>> auditNodes = DisplayStringUtil
						.getParamsMap(displayJsp);
				JSONObject opinioJson = new JSONObject();
				for (Map map : auditNodes) {
					ImissiveShowAuditNote showAuditNoteTaghow = new ImissiveShowAuditNote(
							processId, map.get("value").toString());
					// The bean is looked up by the name in the markup and given a display tag for
					// this process and node before it loads notes.
					AuditNoteDataShow auditNoteDataShow = (AuditNoteDataShow) SpringBeanUtil
							.getBean(map.get("exhibitionDataClass").toString());
					auditNoteDataShow.setShowAuditNoteTag(showAuditNoteTaghow);
					List<LbpmAuditNote> sysWfAuditNotes = auditNoteDataShow.getAuditNoteData();
					for (LbpmAuditNote note : sysWfAuditNotes) {
						String picPath = getPicPath(note);
						// accumulate keeps all notes of one handler: a second note turns the value
						// into a JSON array. Each value is the note text, then '_pic_', then the
						// signature paths, for example 'Agreed_pic_' followed by the paths.
						opinioJson.accumulate(note.getFdHandler().getFdName(),
								note.getFdAuditNote() + "_pic_" + picPath);
					}
				}
				// A form with no audit nodes returns '{}' rather than null.
				return opinioJson.toString();
			}
		}
		return null;
	}

	/**
	 * Finds attachments keyed by the note id plus '_qz' and returns their download paths joined by
	 * ';'. Two attachments give 'path1;path2'. A missing id or no attachments gives ''.
	 */
	private String getPicPath(LbpmAuditNote lbpmAuditNote) throws Exception {
		String picPathsQZ = "";
		String fdNodeId = lbpmAuditNote.getFdId();
		if (StringUtil.isNotNull(fdNodeId)) {// 签章
			// The key suffix '_qz' links signature attachments to the audit note.
			String fdNodeId_qz = fdNodeId + "_qz";
			String hqlQZ = "from com.selnotix.kmss.sys.attachment.model.SysAttMain sysAttMain where sysAttMain.fdKey =:fdNodeId_qz";
			Query queryQZ = this.getBaseDao().getHibernateSession().createQuery(hqlQZ);
			queryQZ.setParameter("fdNodeId_qz", fdNodeId_qz);
			List<SysAttMain> listQZ = queryQZ.list();
			if (!listQZ.isEmpty()) {
				for (int i = 0; i < listQZ.size(); i++) {
					SysAttMain sysAttMain = listQZ.get(i);
					if (sysAttMain != null) {
						// The first path is added without a separator, and later ones are prefixed
						// with ';'.
						if ("".equals(picPathsQZ)) {
							picPathsQZ = "/sys/attachment/sys_att_main/sysAttMain.do?method=download&fdId="
									+ sysAttMain.getFdId();
						} else {
							picPathsQZ += ";"
									+ "/sys/attachment/sys_att_main/sysAttMain.do?method=download&fdId="
									+ sysAttMain.getFdId();
						}
					}
				}
				return picPathsQZ;
			} else {
				return picPathsQZ;
			}
		} else {
			return picPathsQZ;
		}
	}

	/*
	 * 修改签报文号
	 */
	@Override
	public void updateSignReceivesDocNum(
			KmImissiveSendMain kmImissiveSendMain) throws Exception {// 签报文号
		// Copies the send document's fdDocNum onto every receive document with that fdMainId and
		// deliver type '3'.
		HQLInfo receiveSql = new HQLInfo();
		receiveSql.setWhereBlock(
				"kmImissiveReceiveMain.fdMainId =:fdMainId and kmImissiveReceiveMain.fdDeliverType =:fdDeliverType");
		receiveSql.setParameter("fdMainId", kmImissiveSendMain.getFdId());
		receiveSql.setParameter("fdDeliverType", "3");
		List<KmImissiveReceiveMain> receiveSqlList = findList(receiveSql);
		// 所有签报文一致
		for (KmImissiveReceiveMain receiveMain : receiveSqlList) {
			receiveMain.setFdDocNum(kmImissiveSendMain.getFdDocNum());
			// Saved through the parent update, so this class's number guards and supervise cleanup
			// do not run.
			super.update(receiveMain);
		}
	}

	/**
	 * Files a document only when its status is '30' and it is not already filed; otherwise it
	 * returns without a change.
	 */
	@Override
	public void updateForFiling(String id)throws Exception {
		KmImissiveReceiveMain main = (KmImissiveReceiveMain) findByPrimaryKey(id);
		// An already filed document is skipped, so repeated calls keep the first filer and filing
		// time.
		if (!"30".equals(main.getDocStatus()) || "00".equals(main.getDocStatus()) || main.getFdIsFiling()) {
			return;
		}
		if (UserOperHelper.allowLogOper("filing", this.getModelName())
				|| UserOperHelper.allowLogOper("fileDoc", "*")
				|| UserOperHelper.allowLogOper("fileDocAll", "*")) {
			UserOperContentHelper.putUpdate(main.getFdId(),
					main.getDocSubject(), this.getModelName());
		}
		// Filed flag, the current user as filer, and the time are set together and saved through
		// the parent update.
		main.setFdIsFiling(Boolean.TRUE);
		main.setFdFilinger(UserUtil.getUser());
		main.setFdFilingTime(new Date());
		super.update(main);
	}

	/**
	 * Each id is filed on its own; an exception stops the loop at the failing id.
	 */
	@Override
	public void updateForFiling(String[] ids) throws Exception {
		for (int i = 0; i < ids.length; i++) {
			this.updateForFiling(ids[i]);
		}
	}

	/**
	 * ids is a comma-separated list. The audit entries record each document's current template
	 * before the DAO bulk update, whose count is returned.
	 */
	@Override
	public int updateDucmentTemplate(String ids, String templateId) throws Exception {
		if (UserOperHelper.allowLogOper("changeTemplate", this.getModelName())) {
			// Splitting happens only when logging is allowed; the DAO receives the raw string
			// either way.
			String[] idArr = ids.split(",");
			for (int i = 0; i < idArr.length; i++) {
				KmImissiveReceiveMain main = (KmImissiveReceiveMain) findByPrimaryKey(
						idArr[i]);
				UserOperContentHelper.putUpdate(main)
						.putSimple("fdTemplateId",
								main.getFdTemplate().getFdId(),
								templateId);
			}
		}
		// A single DAO statement changes the template for all ids.
		return ((IKmImissiveReceiveMainDao) getBaseDao()).updateDocumentTemplate(ids, templateId);
	}
	
	/**
	 * Chooses the PDF converter by configured type '1' to '5'. Types '2', '3', '4' and '5' set
	 * registration content types '4', '5', '7' and '9'. Any other value copies no converted body.
	 */
	private void addDeliverPdfByConfig(KmImissiveReceiveMain kmImissiveReceiveMain, KmImissiveReg kmImissiveReg,
			SysAttMain att) throws Exception {
		String pdfType = KmImissiveConfigUtil.getPdfTypeConfig();
		if ("1".equals(pdfType)) {
			addDeliverPdf(kmImissiveReg, kmImissiveReceiveMain, att);
		} else if ("2".equals(pdfType)) {
			addDeliverWpsPdf(kmImissiveReg, kmImissiveReceiveMain, att);
		} else if ("3".equals(pdfType)) {
			addDeliverWpsCenterPdf(kmImissiveReg, kmImissiveReceiveMain, att);
		} else if ("4".equals(pdfType)){
			addDeliverDianJuPdf(kmImissiveReg, kmImissiveReceiveMain, att);
		} else if ("5".equals(pdfType)) {
			addDeliverFoxitPdf(kmImissiveReg, kmImissiveReceiveMain, att);
		}
	}

	/**
	 * Chooses the OFD converter by configured type. '2' goes to addDeliverOfd and '1' to
	 * addDeliverWpsOfd; '3', '4' and '5' set content types '6', '8' and '10'. Other values copy
	 * nothing.
	 */
	private void addDeliverOfdByConfig(KmImissiveReceiveMain kmImissiveReceiveMain, KmImissiveReg kmImissiveReg,
			SysAttMain att) throws Exception {
		String ofdType = KmImissiveConfigUtil.getOfdTypeConfig();
		if ("2".equals(ofdType)) {
			addDeliverOfd(kmImissiveReg, kmImissiveReceiveMain, att);
		} else if ("1".equals(ofdType)) {
			addDeliverWpsOfd(kmImissiveReg, kmImissiveReceiveMain, att);
		} else if ("3".equals(ofdType)) {
			addDeliverWpsCenterOfd(kmImissiveReg, kmImissiveReceiveMain, att);
		} else if ("4".equals(ofdType)) { // 点聚
			addDeliverDianJuOfd(kmImissiveReg, kmImissiveReceiveMain, att);
		} else if ("5".equals(ofdType)) { // 福昕
			addDeliverFoxitOfd(kmImissiveReg, kmImissiveReceiveMain, att);
		}
	}

	/**
	 * 将收文的附件拷贝到登记记录上。正文的拷贝方式由fdContentType决定（1:word；0:pdf；2:ofd；其他:已有的pdf和ofd）
	 */
	private void addRegAtt(KmImissiveReceiveMain kmImissiveReceiveMain,
			KmImissiveReg kmImissiveReg, String fdContentType, String fdAttStr)
			throws Exception {
		// Copies the receive document's attachments onto a registration. fdAttStr is a JSON array
		// of {attKey, attIds} objects. An attachment is copied only when its id appears in the
		// attIds text for its key. Each copy is cloned, stored as type 'byte' and owned by the
		// registration, keeping its key, except 'attachment', which becomes 'regAtt'.
		String onlineAttIds = "";
		String commonAttIds = "";
		String yqqAttIds = "";
		String eqbPdfAttIds = "";
		String eqbOfdAttIds = "";
		String ofdCyAttIds = "";
		String ofdSsAttIds = "";
		String convertPdfIds = "";
		String convertOfdIds = "";
		String dianjuOfdAttIds = "";
		// getAll stays false in every path, so each copy depends on the id lists filled from
		// fdAttStr.
		Boolean getAll = false;
		if (StringUtil.isNotNull(fdAttStr)) {
			getAll = false;
			// A non-array fdAttStr makes JSONArray.fromObject throw before anything is copied.
			JSONArray json = JSONArray.fromObject(fdAttStr);
            if (json.size() > 0) {
                for (int i = 0; i < json.size(); i++) {
                    JSONObject jsonObj = json.getJSONObject(i);
                    String attKey = jsonObj.getString("attKey");
                    // editonline and mainonline share one id list, and a later entry for either
                    // key replaces an earlier one.
                    if ("editonline".equals(attKey) || "mainonline".equals(attKey)) {
                        onlineAttIds = jsonObj.getString("attIds");
                    }
                    if ("attachment".equals(attKey)) {
                        commonAttIds = jsonObj.getString("attIds");
                    }
                    // yqq签章的附件id
                    if ("yqqSigned".equals(attKey)) {
                        yqqAttIds = jsonObj.getString("attIds");
                    }
                    // eqb签章的pdf
                    if ("eqbSign".equals(attKey)) {
                        eqbPdfAttIds = jsonObj.getString("attIds");
                    }
                    // eqb签章的ofd
                    if ("ofdEqbSign".equals(attKey)) {
                        eqbOfdAttIds = jsonObj.getString("attIds");
                    }
                    // ofdCySign签章的ofd
                    if ("ofdCySign".equals(attKey)) {
                        ofdCyAttIds = jsonObj.getString("attIds");
                    }
                    // ofdSursenSign签章的ofd
                    if ("ofdSursenSign".equals(attKey)) {
                        ofdSsAttIds = jsonObj.getString("attIds");
                    }
                    // 正文转pdf的附件id
                    if ("convert_toPDF".equals(attKey)) {
                        convertPdfIds = jsonObj.getString("attIds");
                    }
                    // 正文转ofd的附件id
                    if ("convert_toOFD".equals(attKey)) {
                        convertOfdIds = jsonObj.getString("attIds");
                    }
                    // 点聚的ofd
                    if ("dianjuSign".equals(attKey)) {
                        dianjuOfdAttIds = jsonObj.getString("attIds");
                    }
                }
            }
		}

		SysAttMain sysAttMain = null;
		// 正文
 		List<SysAttMain> onlineAtt = new ArrayList<SysAttMain>();
		// The body key follows fdNeedContent the same way as in add: '1' means editonline,
		// otherwise mainonline.
		String contentKey = "";
		if("1".equals(kmImissiveReceiveMain.getFdNeedContent())) {
			contentKey = "editonline";
		}else {
			contentKey = "mainonline";
		}
		// Only the first body attachment is considered.
		onlineAtt = this.getSysAttMainService().findByModelKey(
				ModelUtil.getModelClassName(kmImissiveReceiveMain),
				kmImissiveReceiveMain.getFdId(), contentKey);
		if (onlineAtt.size() > 0) {
			SysAttMain tempAtt = onlineAtt.get(0);
			// indexOf is a substring test on the raw id text: 'a1' is found in 'a1,b2'.
			if (getAll || onlineAttIds.indexOf(tempAtt.getFdId()) > -1) {
				SysAttMain att = onlineAtt.get(0);
				Boolean isWord = "1".equals(fdContentType);
				// The checks ask KmImissiveConfigUtil whether converted PDF and OFD files exist
				// for the body.
				boolean existPdf = KmImissiveConfigUtil.checkExistPdf(att);
				boolean existOfd = KmImissiveConfigUtil.checkExistOdf(att);
				// 转换的pdf和ofd都没有的情况下，复制word文件
				if (!existPdf && !existOfd) {
					isWord = true;
				}
				// The original word file is copied when fdContentType is '1' or when neither
				// converted file exists. Otherwise '0' converts to PDF and '2' to OFD, and any
				// other value copies whichever converted files exist.
				if (isWord) {
					addDeliverWord(kmImissiveReg, kmImissiveReceiveMain, att);
				}else {
					if("0".equals(fdContentType)) {
						addDeliverPdfByConfig(kmImissiveReceiveMain, kmImissiveReg, att);
					}else if("2".equals(fdContentType)) {
						addDeliverOfdByConfig(kmImissiveReceiveMain, kmImissiveReg, att);
					}else {
						// Both branches can run, so a body with both conversions yields two
						// copies.
						if (existPdf) {
							addDeliverPdfByConfig(kmImissiveReceiveMain, kmImissiveReg, att);
						}
						if (existOfd) {
							addDeliverOfdByConfig(kmImissiveReceiveMain, kmImissiveReg, att);
						}
					}
				}
			}
		}
		// Plain attachments are re-keyed to 'regAtt', unlike the signed and converted attachments
		// below, which keep their keys.
		List commonAtt = this.getSysAttMainService().findByModelKey(ModelUtil.getModelClassName(kmImissiveReceiveMain),
				kmImissiveReceiveMain.getFdId(), "attachment");
		if (commonAtt.size() > 0) {
			for (int i = 0; i < commonAtt.size(); i++) {
				SysAttMain tempAtt = (SysAttMain) commonAtt.get(i);
				if (getAll || commonAttIds.indexOf(tempAtt.getFdId()) > -1) {
					// Each clone is saved through the attachment service's update with its new
					// owner.
					sysAttMain = ImissiveUtil.clone(tempAtt);
					sysAttMain.setFdAttType("byte");
					sysAttMain.setFdModelId(kmImissiveReg.getFdId());
					sysAttMain.setFdKey("regAtt");
					sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttMain);
				}
			}
		}
		// yqq签章的附件，仅拷贝
		List yqqSignedAtt = getSysAttMainService().findByModelKey(ModelUtil.getModelClassName(kmImissiveReceiveMain),
				kmImissiveReceiveMain.getFdId(), "yqqSigned");
		// The signed and converted attachment groups below repeat one pattern: clone, type 'byte',
		// owned by the registration, original key kept.
		if (yqqSignedAtt.size() > 0) {
			for (int i = 0; i < yqqSignedAtt.size(); i++) {
				SysAttMain tempAtt = (SysAttMain) yqqSignedAtt.get(i);
				if (getAll || yqqAttIds.indexOf(tempAtt.getFdId()) > -1) {
					SysAttMain sysAttMainYqq = ImissiveUtil.clone(tempAtt);
					sysAttMainYqq.setFdAttType("byte");
					sysAttMainYqq.setFdModelId(kmImissiveReg.getFdId());
					sysAttMainYqq.setFdKey("yqqSigned");
					sysAttMainYqq.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttMainYqq);
				}
			}
		}
		// eqb签章的pdf附件
		List eqbSignPdfAtt = getSysAttMainService().findByModelKey(ModelUtil.getModelClassName(kmImissiveReceiveMain),
				kmImissiveReceiveMain.getFdId(), "eqbSign");
		if (eqbSignPdfAtt.size() > 0) {
			for (int i = 0; i < eqbSignPdfAtt.size(); i++) {
				SysAttMain tempAtt = (SysAttMain) eqbSignPdfAtt.get(i);
				if (getAll || eqbPdfAttIds.indexOf(tempAtt.getFdId()) > -1) {
					SysAttMain sysAttMainEqb = ImissiveUtil.clone(tempAtt);
					sysAttMainEqb.setFdAttType("byte");
					sysAttMainEqb.setFdModelId(kmImissiveReg.getFdId());
					sysAttMainEqb.setFdKey("eqbSign");
					sysAttMainEqb.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttMainEqb);
				}
			}
		}
		// eqb签章的ofd附件
		List ofdEqbSignAtt = getSysAttMainService().findByModelKey(ModelUtil.getModelClassName(kmImissiveReceiveMain),
				kmImissiveReceiveMain.getFdId(), "ofdEqbSign");
		if (ofdEqbSignAtt.size() > 0) {
			for (int i = 0; i < ofdEqbSignAtt.size(); i++) {
				SysAttMain tempAtt = (SysAttMain) ofdEqbSignAtt.get(i);
				if (getAll || eqbOfdAttIds.indexOf(tempAtt.getFdId()) > -1) {
					SysAttMain sysAttMainEqb = ImissiveUtil.clone(tempAtt);
					sysAttMainEqb.setFdAttType("byte");
					sysAttMainEqb.setFdModelId(kmImissiveReg.getFdId());
					sysAttMainEqb.setFdKey("ofdEqbSign");
					sysAttMainEqb.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttMainEqb);
				}
			}
		}

		// 数字签章(ofdCySign)附件关联
		List ofdCySigndAtt = this.getSysAttMainService().findByModelKey(
				ModelUtil.getModelClassName(kmImissiveReceiveMain), kmImissiveReceiveMain.getFdId(),
				"ofdCySign");
		if (ofdCySigndAtt.size() > 0) {
			for (int i = 0; i < ofdCySigndAtt.size(); i++) {
				SysAttMain tempAtt = (SysAttMain) ofdCySigndAtt.get(i);
				if (getAll || ofdCyAttIds.indexOf(tempAtt.getFdId()) > -1) {
					SysAttMain sysAttOfdCy = ImissiveUtil.clone(tempAtt);
					sysAttOfdCy.setFdAttType("byte");
					sysAttOfdCy.setFdModelId(kmImissiveReg.getFdId());
					sysAttOfdCy.setFdKey("ofdCySign");
					sysAttOfdCy.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttOfdCy);
				}
			}
		}
		// 数字签章(ofdSursenSign)附件关联
		List ofdSsSigndAtt = this.getSysAttMainService().findByModelKey(
				ModelUtil.getModelClassName(kmImissiveReceiveMain), kmImissiveReceiveMain.getFdId(),
				"ofdSursenSign");
		if (ofdSsSigndAtt.size() > 0) {
			for (int i = 0; i < ofdSsSigndAtt.size(); i++) {
				SysAttMain tempAtt = (SysAttMain) ofdSsSigndAtt.get(i);
				if (getAll || ofdSsAttIds.indexOf(tempAtt.getFdId()) > -1) {
					SysAttMain sysAttOfdSs = ImissiveUtil.clone(tempAtt);
					sysAttOfdSs.setFdAttType("byte");
					sysAttOfdSs.setFdModelId(kmImissiveReg.getFdId());
					sysAttOfdSs.setFdKey("ofdSursenSign");
					sysAttOfdSs.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttOfdSs);
				}
			}
		}
		// 拷贝收文转换后的正文(pdf)
		List convertPdfAtt = this.getSysAttMainService().findByModelKey(
				ModelUtil.getModelClassName(kmImissiveReceiveMain), kmImissiveReceiveMain.getFdId(),
				"convert_toPDF");
		if (convertPdfAtt.size() > 0) {
			for (int i = 0; i < convertPdfAtt.size(); i++) {
				SysAttMain tempAtt = (SysAttMain) convertPdfAtt.get(i);
				if (getAll || convertPdfIds.indexOf(tempAtt.getFdId()) > -1) {
					SysAttMain sysAttToPdf = ImissiveUtil.clone(tempAtt);
					sysAttToPdf.setFdAttType("byte");
					sysAttToPdf.setFdModelId(kmImissiveReg.getFdId());
					sysAttToPdf.setFdKey("convert_toPDF");
					sysAttToPdf.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttToPdf);
				}
			}
		}
		// 拷贝收文转换(ofd)
		List convertOdfAtt = this.getSysAttMainService().findByModelKey(
				ModelUtil.getModelClassName(kmImissiveReceiveMain), kmImissiveReceiveMain.getFdId(),
				"convert_toOFD");
		if (convertOdfAtt.size() > 0) {
			for (int i = 0; i < convertOdfAtt.size(); i++) {
				SysAttMain tempAtt = (SysAttMain) convertOdfAtt.get(i);
				if (getAll || convertOfdIds.indexOf(tempAtt.getFdId()) > -1) {
					SysAttMain sysAttToOfd = ImissiveUtil.clone(tempAtt);
					sysAttToOfd.setFdAttType("byte");
					sysAttToOfd.setFdModelId(kmImissiveReg.getFdId());
					sysAttToOfd.setFdKey("convert_toOFD");
					sysAttToOfd.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttToOfd);
				}
			}
		}
		// 拷贝点聚签章的ofd
		List ofdDianJuSigndAtt = this.getSysAttMainService().findByModelKey(
				ModelUtil.getModelClassName(kmImissiveReceiveMain), kmImissiveReceiveMain.getFdId(),
				"dianjuSign");
		if (ofdDianJuSigndAtt.size() > 0) {
			for (int i = 0; i < ofdDianJuSigndAtt.size(); i++) {
				SysAttMain dianjuAtt = (SysAttMain) ofdDianJuSigndAtt.get(i);
				if (getAll || dianjuOfdAttIds.indexOf(dianjuAtt.getFdId()) > -1) {
					SysAttMain sysAttMainDianJu = ImissiveUtil.clone(dianjuAtt);
					sysAttMainDianJu.setFdAttType("byte");
					sysAttMainDianJu.setFdModelId(kmImissiveReg.getFdId());
					sysAttMainDianJu.setFdKey("dianjuSign");
					sysAttMainDianJu.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttMainDianJu);
				}
			}
		}
	}


	/**
	 * Registration content type '5'. The converted PDF is re-pointed to the registration with the
	 * registration id as its key, the same pattern every converter helper below follows.
	 */
	private void addDeliverWpsCenterPdf(KmImissiveReg kmImissiveReg, KmImissiveReceiveMain kmImissiveReceiveMain,
			SysAttMain att) throws Exception {
		kmImissiveReg.setFdContentType("5");

		SysAttMain sysAttMain = this.addCreateAttWpsCenterPDF(att, kmImissiveReceiveMain);
		sysAttMain.setFdAttType("byte");
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		this.getSysAttMainService().update(sysAttMain);
	}

	/**
	 * Registration content type '6', with the OFD produced by addCreateAttWpsCenterOFD.
	 */
	private void addDeliverWpsCenterOfd(KmImissiveReg kmImissiveReg, KmImissiveReceiveMain kmImissiveReceiveMain,
			SysAttMain att) throws Exception {
		kmImissiveReg.setFdContentType("6");
		SysAttMain sysAttMain = this.addCreateAttWpsCenterOFD(att, kmImissiveReceiveMain);
		sysAttMain.setFdAttType("byte");
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		this.getSysAttMainService().update(sysAttMain);
	}

	/**
	 * Registration content type '4', with the PDF produced by addCreateAttWpsPDF.
	 */
	private void addDeliverWpsPdf(KmImissiveReg kmImissiveReg, KmImissiveReceiveMain kmImissiveReceiveMain, SysAttMain att) throws Exception {
		kmImissiveReg.setFdContentType("4");
		SysAttMain sysAttMain = this.addCreateAttWpsPDF(att, kmImissiveReceiveMain);
		sysAttMain.setFdAttType("byte");
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		this.getSysAttMainService().update(sysAttMain);
	}


	/**
	 * 按配置将word正文转化为pdf，返回转化后的附件。
	 * @param kmImissiveMain
	 * @param att
	 * @param fdModelName
	 * @throws Exception
	 */
    protected List<SysAttMain> addDeliverWpsPdf(KmImissiveMain kmImissiveMain, SysAttMain att, String fdModelName) throws Exception {
		// Converts through addCreateAttConfigPDF and returns a one-element list. Unlike the
		// registration helpers, it does not re-point the result to another owner.
		List<SysAttMain> attList = new ArrayList<>();
		SysAttMain sysAttMain = this.addCreateAttConfigPDF(att, kmImissiveMain);
		attList.add(sysAttMain);
		return attList;
	}

	/**
	 * 按配置将word正文转化为ofd，返回转化后的附件。
	 * @param kmImissiveMain
	 * @param att
	 * @param fdModelName
	 * @throws Exception
	 */
    protected List<SysAttMain> addDeliverWpsOfd(KmImissiveMain kmImissiveMain, SysAttMain att,
			String fdModelName) throws Exception {
		// OFD counterpart of the method above, using addCreateAttConfigOFD.
		List<SysAttMain> attList = new ArrayList<>();
		SysAttMain sysAttMain = this.addCreateAttConfigOFD(att, kmImissiveMain);
		attList.add(sysAttMain);
		return attList;
	}

	/**
	 * Registration content type '3', with the OFD produced by addCreateAttWpsOFD.
	 */
	private void addDeliverWpsOfd(KmImissiveReg kmImissiveReg, KmImissiveReceiveMain kmImissiveReceiveMain, SysAttMain att) throws Exception {
		kmImissiveReg.setFdContentType("3");
		SysAttMain sysAttMain = this.addCreateAttWpsOFD(att, kmImissiveReceiveMain);
		sysAttMain.setFdAttType("byte");
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		this.getSysAttMainService().update(sysAttMain);
	}

	/**
	 * Copies the no-download, no-copy and no-print flags. Each permission list is copied into a
	 * new list only when it is non-empty, so an empty source leaves the registration's own list
	 * unchanged.
	 */
	private void setAttAuth(KmImissiveReceiveMain kmImissiveReceiveMain,
			KmImissiveReg kmImissiveReg) {
		kmImissiveReg
				.setAuthAttNodownload(kmImissiveReceiveMain.getAuthAttNodownload());
		kmImissiveReg.setAuthAttNocopy(kmImissiveReceiveMain.getAuthAttNocopy());
		kmImissiveReg.setAuthAttNoprint(kmImissiveReceiveMain.getAuthAttNoprint());
		// Copying into a new list keeps the registration's permission list separate from the
		// receive document's list.
		if (!kmImissiveReceiveMain.getAuthAttDownloads().isEmpty()) {
			List attDownloads = new ArrayList();
			attDownloads.addAll(kmImissiveReceiveMain.getAuthAttDownloads());
			kmImissiveReg.setAuthAttDownloads(attDownloads);
		}
		if (!kmImissiveReceiveMain.getAuthAttCopys().isEmpty()) {
			List attCopys = new ArrayList();
			attCopys.addAll(kmImissiveReceiveMain.getAuthAttCopys());
			kmImissiveReg.setAuthAttCopys(attCopys);
		}
		if (!kmImissiveReceiveMain.getAuthAttPrints().isEmpty()) {
			List attPrints = new ArrayList();
			attPrints.addAll(kmImissiveReceiveMain.getAuthAttPrints());
			kmImissiveReg.setAuthAttPrints(attPrints);
		}
	}

	@Override
	public void send(KmImissiveUnit unit, String fdNotifyType,
			String unitType, String fdDeliverType, List target,
			KmImissiveRegDetailList kmImissiveRegDetailList) throws Exception {
		NotifyContext notifyContext = sysNotifyMainCoreService
				.getContext("km-imissive:kmImissiveSendMain.notify4main");
		notifyContext.setFlag(1);
		// The main context is built first and replaced for copy or report, so the flag is set
		// again on the replacement.
		if ("copy".equals(unitType)) {
			notifyContext = sysNotifyMainCoreService
					.getContext("km-imissive:kmImissiveSendMain.notify4copy");
			notifyContext.setFlag(2);
		} else if ("report".equals(unitType)) {
			notifyContext = sysNotifyMainCoreService
					.getContext("km-imissive:kmImissiveSendMain.notify4report");
			notifyContext.setFlag(2);
		}
		notifyContext.setNotifyType(fdNotifyType);
		notifyContext.setKey("receiveFromSend" + unit.getFdId());
		List targets = new ArrayList();
		// An empty or null target list means the unit's secretaries are notified instead of the
		// given people.
		if (target == null || target.isEmpty()) {
			// 未指定通知对象时，通知来源单位与目标单位之间的秘书
			KmImissiveUnit fromUnit = null;
			KmImissiveReg kmImissiveReg = kmImissiveRegDetailList.getFdReg();
			// The source unit is the receive document's receive unit for registrations of type
			// '2', and otherwise the send document's send-to unit.
			if ("2".equals(kmImissiveReg.getFdRegType())) {
				fromUnit = kmImissiveReg.getFdReceiveMain().getFdReceiveUnit();
			} else {
				fromUnit = kmImissiveReg.getFdSendMain().getFdSendtoUnit();;
			}
			// Secretaries between the source unit and the target unit are the recipients.
			targets.addAll(SysUnitUtil.getSecretary4Notify(fromUnit, unit));
		} else {
			targets.addAll(target);
		}
		notifyContext.setNotifyTarget(targets);
		HashMap<String, String> replaceMap = new HashMap<String, String>();
		// Example: deliver type '1' builds the subject as the name plus '(' and the two resource
		// labels and ')'.
		String sourceDeliType = "("
				+ ResourceUtil.getString("kmImissiveSendMain.deleverType.come","km-imissive");
		sourceDeliType += ResourceUtil.getString("kmImissiveSendMain.deleverType." + fdDeliverType,"km-imissive") + ")";
		replaceMap.put("subject", kmImissiveRegDetailList.getFdReg().getFdName() + sourceDeliType);
		sysNotifyMainCoreService.send(kmImissiveRegDetailList, notifyContext, replaceMap);
	}

	/**
	 * 创建传阅数据
	 *
	 * @param kmImissiveReceiveMain
	 * @param kmImissiveReg
	 * @param unitArr
	 * @param fdReqType
	 * @return
	 * @throws Exception
	 */
	public JSONObject buildMainJson(KmImissiveReceiveMain kmImissiveReceiveMain, KmImissiveReg kmImissiveReg, JSONArray unitArr, String fdReqType) throws Exception {

		// Wraps the business data in an envelope with the document id, subject, receive number or
		// '', creation time in milliseconds, creator name, source 'km-imissive' and request type.
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("fdBizMainId", kmImissiveReceiveMain.getFdId());
		jsonObj.put("docSubject", kmImissiveReceiveMain.getDocSubject());
		jsonObj.put("fdNumber", StringUtil.isNotNull(kmImissiveReceiveMain.getFdReceiveNum()) ? kmImissiveReceiveMain.getFdReceiveNum() : "");
		// The time is taken when the message is built, not from the document.
		jsonObj.put("fdCreateTime", new Date().getTime());
		jsonObj.put("fdCreatorName", kmImissiveReg.getDocCreator() != null ? kmImissiveReg.getDocCreator().getFdName() : "");
		jsonObj.put("fdFromType", "km-imissive");
		//发送人信息
		JSONObject fdProducer = new JSONObject();
		// producer is sent as an empty object.
		jsonObj.put("producer", fdProducer);
		jsonObj.put("fdReqType", fdReqType);
		JSONObject bizData = new JSONObject();
		bizData = buildBaseData(kmImissiveReceiveMain, kmImissiveReg,unitArr);
		jsonObj.put("bizData", bizData);
		return jsonObj;
	}


	/**
	 * 创建要传阅的信息，json格式
	 *
	 * @param kmImissiveReg
	 * @param unitArr
	 * @param fdFileType
	 * @return
	 * @throws Exception
	 */
	@Override
	public JSONObject buildReceiveDecData(KmImissiveReg kmImissiveReg, JSONArray unitArr, String fdFileType) throws Exception {

		// Builds the JSON message for a data center: the envelope, the attachment array, and, only
		// when fdReadSendOpinion is '1', the audit notes.
		KmImissiveReceiveMain kmImissiveReceiveMain = kmImissiveReg.getFdReceiveMain();
		JSONObject jsonObj = new JSONObject();

		String fdDeliverType = kmImissiveReg.getFdDeliverType();
		String fdReqType = "";
		// Deliver type '1' maps to 'Distribute' and '2' to 'Report'; any other value leaves the
		// request type ''.
		if ("1".equals(fdDeliverType)) {
			fdReqType = "Distribute";
		}
		if ("2".equals(fdDeliverType)) {
			fdReqType = "Report";
		}

		// Business data is built first, then attachments.
		jsonObj = buildMainJson(kmImissiveReceiveMain, kmImissiveReg, unitArr, fdReqType);
		JSONArray attJsonArr = new JSONArray();
		//附件信息
		attJsonArr = buildAttJson(kmImissiveReg, fdFileType);
		//构造办文意见
		if ("1".equals(kmImissiveReg.getFdReadSendOpinion())) {
			JSONArray auditNoteJson = new JSONArray();
			auditNoteJson = buildAuditNoteJson(kmImissiveReg, attJsonArr, fdFileType);
			jsonObj.put("auditNotes", auditNoteJson);
		}
		// The attachments are placed last; buildAuditNoteJson has already received the same array.
		jsonObj.put("attachments", attJsonArr);
		return jsonObj;
	}
	/**
	 * 构造传阅报文
	 *
	 * @param kmImissiveReg
	 * @param unitArr
	 * @throws Exception
	 */
	@Override
	public String buildReceiveXmlDecData(KmImissiveReg kmImissiveReg, JSONArray unitArr) throws Exception {

		// Builds the same content as an XML envelope marshalled with JAXB: one body whose
		// receivers come from unitArr and whose content carries the receive document's fields with
		// business type '2'.
		KmImissiveReceiveMain kmImissiveReceiveMain = kmImissiveReg.getFdReceiveMain();
		String fdDeliverType = kmImissiveReg.getFdDeliverType();
		String fdReqType = "";
		if ("1".equals(fdDeliverType)) {
			fdReqType = "Distribute";
		}
		if ("2".equals(fdDeliverType)) {
			fdReqType = "Report";
		}

		// Envelope version '1.0' and source 'km-imissive' are fixed.
		DataMissiveOfcEnvelope envelope = new DataMissiveOfcEnvelope();
		envelope.setFdVersion("1.0");
		//请求类型：Distribute（传阅）或 Report（上报）
		envelope.setFdReqType(fdReqType);
		envelope.setFdFromType("km-imissive");
		List<DataMissiveOfcEnvelopeBody> bodyList = new ArrayList<DataMissiveOfcEnvelopeBody>();
		DataMissiveOfcEnvelopeBody envelopeBody = new DataMissiveOfcEnvelopeBody();
		envelopeBody.setFdUnid(kmImissiveReceiveMain.getFdId());
		StringBuilder sb = new StringBuilder();
		List<DataUnitOrg> receiverList = new ArrayList<DataUnitOrg>();
		// Keys missing from a unit entry become ''.
		for (int i = 0; i < unitArr.size(); i++) {
			JSONObject object = unitArr.getJSONObject(i);
			DataUnitOrg fdReceiver = new DataUnitOrg();
			//接收单位名称，以;号隔开
			sb.append(object.containsKey("fdName") ? object.getString("fdName") : "").append(";");
			// The receiver's unid is taken from the unit's fdCode.
			fdReceiver.setFdUnid(object.containsKey("fdCode") ? object.getString("fdCode") : "");
			//机构名称（处室名称）
			fdReceiver.setFdName(object.containsKey("fdName") ? object.getString("fdName") : "");
			//机构描述（处室描述）
			fdReceiver.setFdDec(object.containsKey("fdDesc") ? object.getString("fdDesc") : "");
			//机构unid
			fdReceiver.setFdBizId(object.containsKey("fdBizId") ? object.getString("fdBizId") : "");
			//机构类别（Unit:单位，Dept:部门(处室)，Org:机关）
			fdReceiver.setFdUnitType(object.containsKey("fdType") ? object.getString("fdType") : "");
			//fdCenterCode（主办编号）
			fdReceiver.setFdCenterCode(object.containsKey("fdCenterCode") ? object.getString("fdCenterCode") : "");
			//fdAbsoluteCode(编号) 用/隔开
			fdReceiver.setFdAbsoluteCode(object.containsKey("fdAbsoluteCode") ? object.getString("fdAbsoluteCode") : "");
			receiverList.add(fdReceiver);
		}
		//接收单位列表
		envelopeBody.setFdReceivers(receiverList);
		//fdMessage
		DataMissiveOfcMessage fdMessage = new DataMissiveOfcMessage();
		//公文类型：OFC(公文),FILE(附件)
		fdMessage.setFdType("OFC");
		//fdMessage 中 fdContent参数
		DataMissiveOfcContent fdContent = new DataMissiveOfcContent();
		// Grades fall back to ''. The number field uses fdDocNum, not fdReceiveNum.
		fdContent.setFdSecret(StringUtil.isNotNull(kmImissiveReceiveMain.getFdSecretGradeStr()) ? kmImissiveReceiveMain.getFdSecretGradeStr() : "");
		fdContent.setFdEmergency(StringUtil.isNotNull(kmImissiveReceiveMain.getFdEmergencyGradeStr()) ? kmImissiveReceiveMain.getFdEmergencyGradeStr() : "");
		fdContent.setFdCreateTime(new Date());
		fdContent.setFdNumber(StringUtil.isNotNull(kmImissiveReceiveMain.getFdDocNum()) ? kmImissiveReceiveMain.getFdDocNum() : "");
		fdContent.setFdReceiver(sb.toString());
		fdContent.setDocSubject(kmImissiveReceiveMain.getDocSubject());
		//正文业务类型，1：公文发文 、2：公文收文签报、3:公文传阅、4:文件传输
		fdContent.setFdBizType("2");
		// The same string map as the JSON path is carried as extended content.
		Map<String, String> extMap = buildBaseData(kmImissiveReceiveMain, kmImissiveReg);
		fdContent.setFdExtContent(extMap);
		//构造附件报文
		List<DataAttachment> attList = bulidAttXml(kmImissiveReg);
		// fdMessage 中 auditNotes的参数
		if ("1".equals(kmImissiveReg.getFdReadSendOpinion())) {
			List<DataAuditNote> auditNotes = buildAuditNoteXml(kmImissiveReg, attList);
			fdMessage.setAuditNotes(auditNotes);
		}
		//设置fdMessage中的fdAttachments
		fdMessage.setFdAttachments(attList);
		//设置fdMessage中的fdContent
		fdMessage.setFdContent(fdContent);
		//设置报文的body
		envelopeBody.setFdMessage(fdMessage);
		bodyList.add(envelopeBody);
		envelope.setFdBody(bodyList);
		StringWriter stringWriter = new StringWriter();

		// The marshaller is obtained for DataMissiveOfcEnvelope and writes into an in-memory
		// string.
		Marshaller marshaller = JAXBUtil.getMarshaller(DataMissiveOfcEnvelope.class);
		marshaller.marshal(envelope, stringWriter);
		return stringWriter.toString();
	}


	/**
	 * 来文传阅或上报：生成登记记录并分发到所选单位。
	 *
	 */
	@Override
	public void updateDeliver(String deliverType, KmImissiveReceiveDRForm kmImissiveReceiveDRForm,
							  HttpServletRequest request) throws Exception {
		// Creates one KmImissiveReg for the receive document with the chosen deliver type and
		// registration type '2', copies the selected attachments and permissions, and saves it.
		// Recipients come from unit ids, unit categories and unit groups for main, copy and
		// report. With fdPrescription '1', every recipient goes through addReg. Otherwise
		// addRegInner also separates inner units, and their queue record is sent to the data
		// center on a pool thread.
		List<KmImissiveUnit> fdMissiveMainto = new ArrayList<KmImissiveUnit>();
		List<KmImissiveUnitCategory> fdMissiveMaintoG = new ArrayList<KmImissiveUnitCategory>();

		List<KmImissiveUnit> fdMissiveCopyto = new ArrayList<KmImissiveUnit>();
		List<KmImissiveUnitCategory> fdMissiveCopytoG = new ArrayList<KmImissiveUnitCategory>();

		List<KmImissiveUnit> fdMissiveReportto = new ArrayList<KmImissiveUnit>();
		List<KmImissiveUnitCategory> fdMissiveReporttoG = new ArrayList<KmImissiveUnitCategory>();
		List<KmImissiveUnit> fdMissiveCirculation = new ArrayList<KmImissiveUnit>();
		List<KmImissiveUnitCategory> fdMissiveCirculationG = new ArrayList<KmImissiveUnitCategory>();


		// fdMainId on this form is the receive document's id.
		String fdId = kmImissiveReceiveDRForm.getFdMainId();
		String fdNotifyType = kmImissiveReceiveDRForm.getFdNotifyType();
		String fdMaintoIds = kmImissiveReceiveDRForm.getFdMissiveMaintoIds();
		String fdCopytoIds = kmImissiveReceiveDRForm.getFdMissiveCopytoIds();
		String fdReporttoIds = kmImissiveReceiveDRForm.getFdMissiveReporttoIds();
		String fdMaintoGIds = kmImissiveReceiveDRForm.getFdMissiveMaintoGroupIds();
		String fdCopytoGIds = kmImissiveReceiveDRForm.getFdMissiveCopytoGroupIds();
		String fdReporttoGIds = kmImissiveReceiveDRForm.getFdMissiveReporttoGroupIds();
		String fdMaintoUnitGIds = kmImissiveReceiveDRForm.getFdMaintoUnitGroupIds();
		String fdCopytoUnitGIds = kmImissiveReceiveDRForm.getFdCopytoUnitGroupIds();
		String fdReporttoUnitGIds = kmImissiveReceiveDRForm.getFdReporttoUnitGroupIds();
		// The document is loaded by id and used without a null check.
		KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) this.findByPrimaryKey(fdId);
		KmImissiveReg kmImissiveReg = new KmImissiveReg();
		//传阅意见
		String opinion = kmImissiveReceiveDRForm.getFdReadOpinion();
		// Read-review, send-opinion and attachment-auth flags all default to '0' when the form
		// leaves them empty.
		if (StringUtil.isNotNull(opinion)) {
			kmImissiveReg.setFdReadReviewOpinion(opinion);
		} else {
			kmImissiveReg.setFdReadReviewOpinion("0");
		}
		//草拟意见
		String sendOpinion = kmImissiveReceiveDRForm.getFdDeliverOpinion();
		if (StringUtil.isNotNull(sendOpinion)) {
			kmImissiveReg.setFdReadSendOpinion(sendOpinion);
		} else {
			kmImissiveReg.setFdReadSendOpinion("0");
		}
		//附件权限
		String attAuthFlag = kmImissiveReceiveDRForm.getFdAttAuthFlag();
		if (StringUtil.isNotNull(attAuthFlag)) {
			kmImissiveReg.setFdAttAuthFlag(attAuthFlag);
		} else {
			kmImissiveReg.setFdAttAuthFlag("0");
		}
		//将修改的签报和附件信息放入登记表中
		String fdAttStr = request.getParameter("fdAttStr");
		// The raw attachment selection is stored only when it parses to a non-empty array. The
		// same text is then passed to addRegAtt.
		JSONArray json = JSONArray.fromObject(fdAttStr);
		if (json.size() > 0) {
			kmImissiveReg.setFdAttStr(fdAttStr);
		}
		//将修改的办文意见id 放入登记表中
		String fdAuditNoteStr = request.getParameter("fdAuditNoteStr");
		// Audit-note ids are kept on the registration only when the array is non-empty.
		JSONArray auditNoteJson = JSONArray.fromObject(fdAuditNoteStr);
		if (auditNoteJson.size() > 0) {
			kmImissiveReg.setFdAuditNoteIds(fdAuditNoteStr);
		}
		// Name, number and link are copied from the receive document when the registration is
		// created.
		kmImissiveReg.setFdName(kmImissiveReceiveMain.getDocSubject());
		kmImissiveReg.setFdNo(kmImissiveReceiveMain.getFdReceiveNum());
		kmImissiveReg.setFdLink(ModelUtil.getModelUrl(kmImissiveReceiveMain));
		kmImissiveReg.setDocCreator(UserUtil.getUser());
		kmImissiveReg.setDocCreateTime(new Date());
		kmImissiveReg.setFdDeliverType(deliverType);
		kmImissiveReg.setFdReceiveMain(kmImissiveReceiveMain);
		// Registration type '2' is what send(...) checks to take the source unit from the receive
		// document.
		kmImissiveReg.setFdRegType("2");
		String fdDesc = request.getParameter("fdDesc");
		if (StringUtil.isNotNull(fdDesc)) {
			kmImissiveReg.setFdDesc(fdDesc);
		}
		// Attachments are copied before the registration is saved. The copies point at
		// kmImissiveReg's id, and addRegAtt sets the content type that the add below persists.
		this.addRegAtt(kmImissiveReceiveMain, kmImissiveReg,
				kmImissiveReceiveDRForm.getFdContentType(), fdAttStr);
		// Permission lists are copied before the save for the same reason.
		this.setAttAuth(kmImissiveReceiveMain, kmImissiveReg);
		// Saved after all fields are set.
		kmImissiveRegService.add(kmImissiveReg);
		//写入系统操作日志
		if (UserOperHelper.allowLogOper("updateDeliver", "*")) {
			// Deliver type '2' is logged as a report and anything else as a distribution.
			if ("2".equals(deliverType)) {
				UserOperHelper.setEventType(ResourceUtil.getString("km-imissive:kmImissiveReceiveDR.logOper.updateReport"));
			} else {
				UserOperHelper.setEventType(ResourceUtil.getString("km-imissive:kmImissiveReceiveDR.logOper.updateDistribute"));
			}
			UserOperHelper.setModelNameAndModelDesc(this.getModelName());
			UserOperContentHelper.putAdd(kmImissiveReg, new String[]{"fdReadReviewOpinion", "fdReadSendOpinion", "fdAttAuthFlag", "fdName", "fdNo", "docCreator", "fdDeliverType", "fdReceiveMain", "fdRegType", "fdDesc"});
		}


		// The category and group expansions below fill these lists, which addReg and addRegInner
		// then use together with the explicit ids.
		List<KmImissiveUnit> mainUnitList = new ArrayList<KmImissiveUnit>();
		List<KmImissiveUnit> copyUnitList = new ArrayList<KmImissiveUnit>();
		List<KmImissiveUnit> reportUnitList = new ArrayList<KmImissiveUnit>();
		JSONArray unitArr = new JSONArray();
		JSONArray unitArrInner = new JSONArray();
		//获取当前用户信息
		UserAuthInfo userAuthInfo = UserUtil.getKMSSUser().getUserAuthInfo();
		// Categories are expanded first, so the unit lists already contain category members when
		// the registration rows are created.
		if (StringUtil.isNotNull(fdMaintoGIds)) {
			addReg4Cate(fdMaintoGIds, fdMissiveMaintoG, mainUnitList, fdNotifyType, deliverType, userAuthInfo);
		}
		if (StringUtil.isNotNull(fdCopytoGIds)) {
			addReg4Cate(fdCopytoGIds, fdMissiveCopytoG, copyUnitList, fdNotifyType, deliverType, userAuthInfo);
		}
		if (StringUtil.isNotNull(fdReporttoGIds)) {
			addReg4Cate(fdReporttoGIds, fdMissiveReporttoG, reportUnitList, fdNotifyType, deliverType, userAuthInfo);
		}
		// Unit groups are expanded and appended to the same lists.
		if (StringUtil.isNotNull(fdMaintoUnitGIds)) {
			List<KmImissiveUnit> mGroupUnits = expandGroup2Units(fdMaintoUnitGIds, deliverType, userAuthInfo);
			ArrayUtil.concatTwoList(mGroupUnits, mainUnitList);
		}
		if (StringUtil.isNotNull(fdCopytoUnitGIds)) {
			List<KmImissiveUnit> cGroupUnits = expandGroup2Units(fdCopytoUnitGIds, deliverType, userAuthInfo);
			ArrayUtil.concatTwoList(cGroupUnits, copyUnitList);
		}
		if (StringUtil.isNotNull(fdReporttoUnitGIds)) {
			List<KmImissiveUnit> rGroupUnits = expandGroup2Units(fdReporttoUnitGIds, deliverType, userAuthInfo);
			ArrayUtil.concatTwoList(rGroupUnits, reportUnitList);
		}
		// '1' takes the open path; any other value takes the inner path.
		if ("1".equals(kmImissiveReceiveDRForm.getFdPrescription())) { //公开

			// Main, copy and report are processed in that order, all adding to the same unitArr.
			this.addReg(kmImissiveReg, fdMaintoIds, fdMissiveMainto, mainUnitList,
					fdNotifyType, "main", deliverType, unitArr);

			this.addReg(kmImissiveReg, fdCopytoIds, fdMissiveCopyto, copyUnitList,
					fdNotifyType, "copy", deliverType, unitArr);

			this.addReg(kmImissiveReg, fdReporttoIds, fdMissiveReportto, reportUnitList,
					fdNotifyType, "report", deliverType, unitArr);
		} else { //默认机密
			//处理主、抄、报，返回本单位可以看到意见的单位
			this
					.addRegInner(kmImissiveReg, fdMaintoIds, fdMissiveMainto, mainUnitList,
							fdNotifyType, "main", deliverType, unitArr, unitArrInner);

			this
					.addRegInner(kmImissiveReg, fdCopytoIds, fdMissiveCopyto, copyUnitList,
							fdNotifyType, "copy", deliverType, unitArr, unitArrInner);

			this
					.addRegInner(kmImissiveReg, fdReporttoIds, fdMissiveReportto, reportUnitList,
							fdNotifyType, "report", deliverType, unitArr, unitArrInner);

		}

		// unitArr gets a queue record with '1'; unitArrInner gets one with '0'.
		if ("1".equals(kmImissiveReceiveDRForm.getFdPrescription())) {//公开
			if (!unitArr.isEmpty() && unitArr.size() > 0) {
				addRegQu(kmImissiveReg, unitArr, "1");
			}
		} else {//默认机密
			if (!unitArrInner.isEmpty() && unitArrInner.size() > 0) {
				//记录内部传阅单位，另起线程
				String reqQuId = addRegQu(kmImissiveReg, unitArrInner, "0");
				// The pool manager is started before each submit.
				ThreadPoolManager thread = ThreadPoolManager.getInstance();
				thread.start();
				// The task gets the inner units and the id of the queue record just added.
				Runnable runnable = new KmImissiveSendToDecThread(unitArrInner, reqQuId);
				thread.submit(runnable);
			}
			// Units outside the inner set are still queued with '1' on the inner path.
			if (!unitArr.isEmpty() && unitArr.size() > 0) {
				addRegQu(kmImissiveReg, unitArr, "1");
			}
		}


	}

	/**
	 * Starts from the string map below, then adds business type '2', subject, grades and the
	 * consumer unit array.
	 */
	public JSONObject buildBaseData(KmImissiveReceiveMain kmImissiveReceiveMain,
			KmImissiveReg kmImissiveReg, JSONArray unitArr)throws Exception {
		JSONObject baseData= new JSONObject();
		Map<String,String> map= buildBaseData(kmImissiveReceiveMain,kmImissiveReg);
		baseData.putAll(map);
		baseData.put("fdBizType", "2");//1:发文，2：收文
		baseData.put("docSubject", kmImissiveReceiveMain.getDocSubject());
		baseData.put("fdEmergencyGrade", StringUtil.isNotNull(kmImissiveReceiveMain.getFdEmergencyGradeStr())?kmImissiveReceiveMain.getFdEmergencyGradeStr():"");
		baseData.put("fdSecretGrade", StringUtil.isNotNull(kmImissiveReceiveMain.getFdSecretGradeStr())?kmImissiveReceiveMain.getFdSecretGradeStr():"");
		baseData.put("consumers", unitArr);
		return baseData;
	}
	
    /**
     * Every value is a string. Missing optional fields become '', and dates are formatted with
     * DateUtil.PATTERN_DATE. fdDeliverType, the two opinion flags and fdNeedContent are copied as
     * they are and may be null.
     */
    public Map<String, String> buildBaseData(KmImissiveReceiveMain kmImissiveReceiveMain,
			KmImissiveReg kmImissiveReg)throws Exception{
		Map<String, String> baseData= new HashMap<String,String>();
		baseData.put("fdBizMainId", kmImissiveReceiveMain.getFdId());//业务ID
		baseData.put("fdBizRegId", kmImissiveReg.getFdId());//业务注册文档ID
		baseData.put("fdDeliverType", kmImissiveReg.getFdDeliverType());//下发方式
		baseData.put("fdReadSendOpinion", kmImissiveReg.getFdReadSendOpinion());
		baseData.put("fdReadReviewOpinion", kmImissiveReg.getFdReadReviewOpinion());
		baseData.put("fdTableHead", StringUtil.isNotNull(kmImissiveReceiveMain.getFdTableHead())?kmImissiveReceiveMain.getFdTableHead():"");
		baseData.put("fdDocNum", StringUtil.isNotNull(kmImissiveReceiveMain.getFdDocNum())?kmImissiveReceiveMain.getFdDocNum():"");
		baseData.put("fdReceiveNum", StringUtil.isNotNull(kmImissiveReceiveMain.getFdReceiveNum())?kmImissiveReceiveMain.getFdReceiveNum():"");
		// docFlow is checked only for null, so an empty string is copied as is.
		baseData.put("docFlow", kmImissiveReceiveMain.getFdDocFlow()!=null?kmImissiveReceiveMain.getFdDocFlow():"");
		baseData.put("fdDocType", StringUtil.isNotNull(kmImissiveReceiveMain.getFdDocTypeStr())?kmImissiveReceiveMain.getFdDocTypeStr():"");
		baseData.put("fdNeedContent", kmImissiveReceiveMain.getFdNeedContent());//必填阅读内容
		baseData.put("fdSendtoUnit", kmImissiveReceiveMain.getFdSendtoUnit()!=null?kmImissiveReceiveMain.getFdSendtoUnit().getFdName():"");
		baseData.put("fdReceiveUnit", kmImissiveReceiveMain.getFdReceiveUnit()!=null?kmImissiveReceiveMain.getFdReceiveUnit().getFdName():"");
		// Dates are formatted as date only; the time of day is dropped.
		baseData.put("fdReceiveTime", kmImissiveReceiveMain.getFdReceiveTime()!=null?DateUtil.convertDateToString(kmImissiveReceiveMain.getFdReceiveTime(), DateUtil.PATTERN_DATE):"");
		baseData.put("fdOutSendto", kmImissiveReceiveMain.getFdOutSendto()!=null?kmImissiveReceiveMain.getFdOutSendto():"");
		baseData.put("fdSigner", kmImissiveReceiveMain.getFdSigner()!=null?kmImissiveReceiveMain.getFdSigner().getFdName():"");
		baseData.put("fdSignTime", kmImissiveReceiveMain.getFdSignTime()!=null?DateUtil.convertDateToString(kmImissiveReceiveMain.getFdSignTime(), DateUtil.PATTERN_DATE):"");
		baseData.put("fdShareNum", kmImissiveReceiveMain.getFdShareNum()!=null?kmImissiveReceiveMain.getFdShareNum()+"":"");
		baseData.put("fdRecorder", kmImissiveReceiveMain.getFdRecorder()!=null?kmImissiveReceiveMain.getFdRecorder().getFdName():"");
		baseData.put("fdRecordTime", kmImissiveReceiveMain.getFdRecordTime()!=null?DateUtil.convertDateToString(kmImissiveReceiveMain.getFdRecordTime(), DateUtil.PATTERN_DATE):"");
		baseData.put("fdDeadTime", kmImissiveReceiveMain.getFdDeadTime()!=null?DateUtil.convertDateToString(kmImissiveReceiveMain.getFdDeadTime(), DateUtil.PATTERN_DATE):"");
		baseData.put("docPublishTime", kmImissiveReceiveMain.getDocPublishTime()!=null?DateUtil.convertDateToString(kmImissiveReceiveMain.getDocPublishTime(), DateUtil.PATTERN_DATE):"");
		baseData.put("docPublishTimeNum", kmImissiveReceiveMain.getDocPublishTimeNum()!=null?kmImissiveReceiveMain.getDocPublishTimeNum():"");
		baseData.put("docPublishTimeUpper", kmImissiveReceiveMain.getDocPublishTimeUpper()!=null?kmImissiveReceiveMain.getDocPublishTimeUpper():"");
		baseData.put("fdContent",StringUtil.isNotNull(kmImissiveReceiveMain.getFdContent())?kmImissiveReceiveMain.getFdContent():"");
		baseData.put("fdReserveOne",StringUtil.isNotNull(kmImissiveReceiveMain.getFdReserveOne())?kmImissiveReceiveMain.getFdReserveOne():"");
		baseData.put("fdReserveTwo",StringUtil.isNotNull(kmImissiveReceiveMain.getFdReserveTwo())?kmImissiveReceiveMain.getFdReserveTwo():"");
		baseData.put("fdReserveThree",StringUtil.isNotNull(kmImissiveReceiveMain.getFdReserveThree())?kmImissiveReceiveMain.getFdReserveThree():"");
		baseData.put("fdReserveFour",StringUtil.isNotNull(kmImissiveReceiveMain.getFdReserveFour())?kmImissiveReceiveMain.getFdReserveFour():"");
		baseData.put("fdReserveFive",StringUtil.isNotNull(kmImissiveReceiveMain.getFdReserveFive())?kmImissiveReceiveMain.getFdReserveFive():"");
		return baseData;
	}
	
	/**
	 * Counts documents under the default all-check. With isDraft, it counts the current user's
	 * documents in status '10'; otherwise all documents in status '30'. The count is returned as
	 * text, and '0' when the query returns nothing.
	 */
	@Override
    public String getCount(Boolean isDraft) throws Exception {
		String count = "0";
		HQLInfo hql = new HQLInfo();
		hql.setGettingCount(true);
		String whereBlock = "kmImissiveReceiveMain.docStatus=:docStatus";
		//草稿 
		if(isDraft) {
			// The creator filter is added only for drafts.
			whereBlock = StringUtil.linkString(whereBlock, " and ", " kmImissiveReceiveMain.docCreator.fdId=:createorId");
			hql.setParameter("docStatus", "10");
			hql.setParameter("createorId", UserUtil.getUser().getFdId());
		}else {
			hql.setParameter("docStatus", "30");
		}
		
		// The all-check default restricts the count to documents the user may see.
		hql.setCheckParam(SysAuthConstant.CheckType.AllCheck,
            SysAuthConstant.AllCheck.DEFAULT);
		hql.setWhereBlock(whereBlock);
		
		// The count query returns a single Long value.
		List<Long> list = this.getBaseDao().findValue(hql);
		if(list.size()>0) {
			count = list.get(0).toString();
		}else {
			count = "0";
		}
		
		return count;
	}

	
    /**
     * Type '1' counts documents whose status is not '00' and that are not offline (false or null).
     * Types '2' and '3' count items awaiting or done by the current user through SysFlowUtil,
     * without the authorization check. Other types count under '1=1' alone. Any exception is
     * printed and 0 is returned.
     */
    @Override
    public Long getStatisticalCount(String type, Date startTime, Date endTime) throws Exception {
    	Long count = 0L;
    	try {
    		HQLInfo hql = new HQLInfo();
    		hql.setWhereBlock(" 1=1 ");
    		hql.setGettingCount(true);
    		// A null type throws inside the switch, and the catch below then returns 0.
    		switch(type){
    		case "1":
    			String whereBlock = hql.getWhereBlock();
    			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmImissiveReceiveMain.docStatus != '00' and (kmImissiveReceiveMain.fdIsOffLine = :fdIsOffLine or kmImissiveReceiveMain.fdIsOffLine is null)");
    			hql.setWhereBlock(whereBlock);
    			// A null fdIsOffLine is treated like false through the 'is null' clause.
    			hql.setParameter("fdIsOffLine", Boolean.FALSE);
    			hql.setCheckParam(SysAuthConstant.CheckType.AllCheck,
    	            SysAuthConstant.AllCheck.DEFAULT);
    			break;
    		case "2":
    			//待处理
    			SysFlowUtil.buildLimitBlockForMyApproval("kmImissiveReceiveMain", hql);
    			// The authorization check is off because the workflow block already limits the
    			// rows to the user.
    			hql.setCheckParam(SysAuthConstant.CheckType.AllCheck,
    	            SysAuthConstant.AllCheck.NO);
    			break;
    		case "3":
    			//已办理
    			SysFlowUtil.buildLimitBlockForMyApproved("kmImissiveReceiveMain", hql);
    			hql.setCheckParam(SysAuthConstant.CheckType.AllCheck,
    	            SysAuthConstant.AllCheck.NO);
    			break;
    		default:break;
    		}
    		
    		// Start and end bounds add conditions on myWorkitem.fdFinishDate, an alias the where
    		// block must provide, and require a finish date.
    		StringBuffer whereBlock = new StringBuffer();
    		// Without either bound, nothing is appended.
    		if(startTime!=null||endTime!=null) {
    			whereBlock.append(" and myWorkitem.fdFinishDate is not null ");
    			if(startTime!=null) {
    				whereBlock.append(" and myWorkitem.fdFinishDate >= :startTime ");
    				hql.setParameter("startTime", startTime);
    			}
    			if(endTime!=null) {
    				whereBlock.append(" and myWorkitem.fdFinishDate <= :endTime ");
    				hql.setParameter("endTime", endTime);
    			}
    		}
    		
    		// The bounds are appended after the type block; each starts with ' and '.
    		hql.setWhereBlock(hql.getWhereBlock()+whereBlock.toString());
    		List<Long> list = this.getBaseDao().findValue(hql);
    		if(list.size()>0) {
    			count = list.get(0);
    		}
    			
    	}catch(Exception e) {
    		// Failures are printed rather than rethrown, so callers always get a number.
    		e.printStackTrace();
    	}
    	return count;
    }
	
    /**
     * Pushes the document into the knowledge base. The conversion path depends on
     * isConvertByAspose. With an explicit subside, its subject and creator mappings come from the
     * template's first core model. Without one, that core model itself is used, and null is
     * returned when there is none or it has no category. The document is saved again after
     * subsiding.
     */
    @Override
	public String addSubsideFileMainDoc(HttpServletRequest request,
            String fdId, KmsMultidocSubside subside) throws Exception {
    	
    	// true selects the print-page and attachment helpers that take the converter-availability
    	// flag; false selects the 'New' helpers.
    	boolean defaultHandle = kmsMultidocSubsideService.isConvertByAspose();
    	
    	ISysFileConvertClientService sysFileConvertClientService = (ISysFileConvertClientService) SpringBeanUtil.getBean("sysFileConvertClientService");
    	// Clients are refreshed before the availability query, so the check reflects current
    	// converter state.
    	sysFileConvertClientService.refreshClients(false);
    	
        // Looks for an available client with the converter key named in the query.
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock(
            "converterFullKey = :converterFullKey and avail = :avail ");
        hqlInfo.setParameter("converterFullKey", "toPDF-Aspose");
        hqlInfo.setParameter("avail", Boolean.TRUE);
        SysFileConvertClient sysFileConvertClient = (SysFileConvertClient) sysFileConvertClientService
            .findFirstOne(hqlInfo);
        // toPdfAlive is true only when such a client exists. On the default path, PDF conversion
        // is queued only then.
        Boolean toPdfAlive = false;
        if (sysFileConvertClient != null) {
            toPdfAlive = true;
        }
        
        KmImissiveReceiveMain mainModel = (KmImissiveReceiveMain) findByPrimaryKey(fdId);
        KmImissiveReceiveTemplate tempalte = mainModel.getFdTemplate();
        // Core models for the template; only the first is used.
        List list = kmsMultidocSubsideService.getCoreModels(tempalte, null);
        KmsMultidocKnowledge kmsMultidocKnowledge = new KmsMultidocKnowledge();
        kmsMultidocKnowledge.setSubModelId(fdId);// 主文档fdId
        kmsMultidocKnowledge.setSubModelName(
            "com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain");
        // An explicit subside always produces a knowledge document, with mappings taken from the
        // core model only if one exists.
        if (subside != null) {
            if (list.size() > 0 && list != null) {
                KmsMultidocSubside kmsMultidocSubside = (KmsMultidocSubside) list
                    .get(0);
                subside.setDocSubjectMapping(
                    kmsMultidocSubside.getDocSubjectMapping());
                subside.setDocCreatorMapping(
                    kmsMultidocSubside.getDocCreatorMapping());
            }
            // Fields are copied from the receive document according to the subside's mappings.
            kmsMultidocSubsideService.addFileField(kmsMultidocKnowledge, subside,mainModel);
            
            // The print page carries fdSaveApproval from the subside.
            String url = "/km/imissive/km_imissive_receive_main/kmImissiveReceiveMain.do?method=printSubsideDoc&fdId="
                + mainModel.getFdId() + "&fdSaveApproval="
                + subside.getFdSaveApproval();
            String fileName = mainModel.getDocSubject() + ".html";
            // Both print page and attachments go through the same helper family.
            if(defaultHandle){
            	addFilePrintPage(kmsMultidocKnowledge, request, url, fileName,toPdfAlive);
            	addFileAttachement(kmsMultidocKnowledge, mainModel,toPdfAlive);
            }else{
            	addFilePrintPageNew(kmsMultidocKnowledge, request, url, fileName);
                addFileAttachementNew(kmsMultidocKnowledge, mainModel);
            }
            
            // The knowledge document is saved before the receive document is updated and
            // conversion is queued.
            kmsMultidocSubsideService.addSubside(kmsMultidocKnowledge, request);
            // Saved through this class's update, so the number guards run again.
            update(mainModel);
            // On the 'New' path, conversion is queued without checking for a converter.
            if(defaultHandle) {
	        	if (toPdfAlive) {
	                kmsMultidocSubsideService.addToPdfConventerQueen(kmsMultidocKnowledge, request);
	            }
            }else {
            	kmsMultidocSubsideService.addToConventerQueen(kmsMultidocKnowledge, request);
            }
            return kmsMultidocKnowledge.getFdId();
        } else {
            // Without a core model, nothing is subsided and the method returns null.
            if (list.size() > 0 && list != null) {
                KmsMultidocSubside kmsMultidocSubside = (KmsMultidocSubside) list
                    .get(0);
                kmsMultidocSubsideService.addFileField(kmsMultidocKnowledge, kmsMultidocSubside,mainModel);
                String url = "/km/imissive/km_imissive_receive_main/kmImissiveReceiveMain.do?method=printSubsideDoc&fdId="
                    + mainModel.getFdId();
                // The cache key is the MD5 of the document id.
                String signKey = MD5Util.getMD5String(fdId);
                KmssCache cache = new KmssCache(KmsMultidocSubside.class);
                String signJsonStr = (String) cache.get(signKey);
                // When a cached signature entry exists, it gets the print URL, and the print URL
                // switches to the subside print endpoint.
                if (!StringUtil.isNull(signJsonStr)) {
                    com.alibaba.fastjson.JSONObject sign = (com.alibaba.fastjson.JSONObject) JSON
                        .parse(signJsonStr);
                    sign.put("printUrl", url);
                    cache.put(signKey, sign.toJSONString());
                    // The replacement URL refers to the document by fdId only.
                    url = "/km/imissive/km_imissive_main/kmImissiveSubside.do?method=printSubsideDoc&fdId="
                        + fdId;
                }
                String fileName = mainModel.getDocSubject() + ".html";
                if(defaultHandle){
                	addFilePrintPage(kmsMultidocKnowledge, request, url, fileName,toPdfAlive);
                	addFileAttachement(kmsMultidocKnowledge, mainModel,toPdfAlive);
                }else{
                	addFilePrintPageNew(kmsMultidocKnowledge, request, url, fileName);
                    addFileAttachementNew(kmsMultidocKnowledge, mainModel);
                }
                kmsMultidocSubsideService.addSubside(kmsMultidocKnowledge,
                    request);
                update(mainModel);
                // Without a category, the knowledge document is still saved, but conversion is not
                // queued and null is returned.
                if (kmsMultidocSubside.getCategory() != null) {
                	if(defaultHandle) {
	  		   			if (toPdfAlive) {
	  		               kmsMultidocSubsideService.addToPdfConventerQueen(kmsMultidocKnowledge, request);
	  		            }
                	}else {
                		kmsMultidocSubsideService.addToConventerQueen(kmsMultidocKnowledge, request);
                	}
                    return kmsMultidocKnowledge.getFdId();
                }
            }
            // null signals that no conversion was queued.
            return null;
        }
    }

	/**
	 * Returns up to rowsize documents (default 6) as 'datas' entries with subject, receive number
	 * or a resource placeholder, and receive date, plus the page.
	 */
	@Override
	public Map<String, ?> listPortlet(RequestContext request) throws Exception {
		Map<String, Object> rtnMap = new HashMap();
		JSONArray datas = new JSONArray();
		Page page = Page.getEmptyPage();
		String myFlow = request.getParameter("myFlow");
		HQLInfo hqlInfo = new HQLInfo();
		String param = request.getParameter("rowsize");
		// A non-numeric rowsize parameter throws NumberFormatException.
		int rowsize = 6;
		if (!StringUtil.isNull(param)) {
			rowsize = Integer.parseInt(param);
		}
		// With myFlow, the query is restricted to the user's approved, pending or created
		// documents and ordered by the requested field. Without it, the newest published documents
		// come first.
		if (StringUtil.isNotNull(myFlow)) {
			getMyFlowDate(request, myFlow, hqlInfo);
			String orderByFiled = request.getParameter("orderByFiled");
			String orderByType = request.getParameter("orderByType");
			if (StringUtil.isNotNull(orderByFiled)) {
				String orderByStr = "";
				// Only docCreateTime and fdEmergencyGrade are sortable. Other names leave the
				// order-by string empty, and an unknown direction leaves the field with no asc or
				// desc.
				if ("docCreateTime".equals(orderByFiled)) {
					orderByStr = "kmImissiveReceiveMain.docCreateTime ";
				} else if ("fdEmergencyGrade".equals(orderByFiled)) {
					orderByStr = "kmImissiveReceiveMain.fdEmergencyGrade.fdOrder ";
				}
				// 'down' sorts descending and 'up' ascending.
				if (StringUtil.isNotNull(orderByStr) && "down".equals(orderByType)) {
					orderByStr += " desc ";
				} else if (StringUtil.isNotNull(orderByStr) && "up".equals(orderByType)) {
					orderByStr += " asc";
				}
				hqlInfo.setOrderBy(orderByStr);
			} else {
				hqlInfo.setOrderBy("kmImissiveReceiveMain.docCreateTime desc");
			}
		} else {
			// Without myFlow, ordering is by publish time, newest first.
			hqlInfo.setOrderBy("kmImissiveReceiveMain.docPublishTime desc");
		}
		hqlInfo.setRowSize(rowsize);
		hqlInfo.setGetCount(false);
		// Only the exact string 'true' restricts the list to status '30'.
		String latest = request.getParameter("latest");
		if (StringUtil.isNotNull(latest) && "true".equals(latest)) {
			String block = hqlInfo.getWhereBlock();
			hqlInfo.setWhereBlock(StringUtil.linkString(block, " and ",
					" kmImissiveReceiveMain.docStatus ='" + "30"
							+ "'"));
		}

		// A scope other than 'no' limits documents to those created after the date PortletTimeUtil
		// returns for it.
		String scope = request.getParameter("scope");
		if (StringUtil.isNotNull(scope) && !"no".equals(scope)) {
			String block = hqlInfo.getWhereBlock();
			hqlInfo
					.setWhereBlock(StringUtil
							.linkString(block, " and ", "kmImissiveReceiveMain.docCreateTime > :fdStartTime"));
			hqlInfo.setParameter("fdStartTime", PortletTimeUtil
					.getDateByScope(scope));
		}

		// The category condition covers the category's children, matched through the template.
		String fdCategoryId = request.getParameter("fdCategoryId");
		if (!StringUtil.isNull(fdCategoryId)) {

			// The category block is placed before the existing where block.
			hqlInfo
					.setWhereBlock(StringUtil
							.linkString(
									CategoryUtil
											.buildChildrenWhereBlock(
													fdCategoryId,
													null,
													"kmImissiveReceiveMain.fdTemplate",
													hqlInfo), " and ", hqlInfo
											.getWhereBlock()));
		}
		// The count query is off, so the page holds only the rows.
		page = findPage(hqlInfo);
		//日志
		if (UserOperHelper.allowLogOper("listPortlet",
				this.getModelName()) && !ArrayUtil.isEmpty(page.getList()) && page.getList().get(0) instanceof IBaseModel) {
			// Logging runs only when the first element is a model.
			UserOperContentHelper.putFinds(page.getList());
		}
		List rtnList = page.getList();
		for (int i = 0; i < rtnList.size(); i++) {
			KmImissiveReceiveMain receive = (KmImissiveReceiveMain) rtnList
					.get(i);
			JSONObject data = new JSONObject();
			data.put("text", receive.getDocSubject());
			// A missing receive number is shown as the resource placeholder text.
			data.put("fdReceiveNum",
					StringUtil.isNotNull(receive.getFdReceiveNum())? receive.getFdReceiveNum()
						:ResourceUtil.getString("km-imissive:kmImissiveReceiveMain.fdReceiveNum.docNum.info"));
			data.put("fdReceiveTime",
					DateUtil.convertDateToString(receive.getFdReceiveTime(),
							"date",
							ResourceUtil.getLocaleByUser()));
			request.isCloud();
			datas.add(data);
		}
		rtnMap.put("datas", datas);
		rtnMap.put("page", page);
		return rtnMap;
	}

	/**
	 * 按我的流程类型（已审/待审/起草）设置查询条件
	 */
	private void getMyFlowDate(RequestContext request, String myFlow,
							   HQLInfo hqlInfo) {
		// executed or approved, unExecuted or approval, and myCreate or create each set their
		// where block and an audit event label. Other values leave the query unchanged, and the
		// label stays ''.
		String eventType = "";
		// 我的已审/我已审核。
		if ("executed".equals(myFlow) || "approved".equals(myFlow)) {
			// Approved-by-me documents are selected through SysFlowUtil.
			eventType = ResourceUtil
					.getString("km-imissive:kmImissive.tree.myapproved");
			SysFlowUtil.buildLimitBlockForMyApproved(
					"kmImissiveReceiveMain",
					hqlInfo);
			// 我的待审/待我审批的。
		} else if ("unExecuted".equals(myFlow) || "approval".equals(myFlow)) {
			eventType = ResourceUtil
					.getString("km-imissive:kmImissive.tree.myapproval");
			SysFlowUtil.buildLimitBlockForMyApproval(
					"kmImissiveReceiveMain",
					hqlInfo);
			// 我的起草/我起草 的。
		} else if ("myCreate".equals(myFlow) || "create".equals(myFlow)) {
			eventType = ResourceUtil
					.getString("km-imissive:kmImissive.tree.create.my");
			// Created-by-me filters on the current user's id as creator.
			String whereBlock = hqlInfo.getWhereBlock();
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					" kmImissiveReceiveMain.docCreator.fdId=:creatorId");
			hqlInfo.setParameter("creatorId", UserUtil.getUser().getFdId());
			hqlInfo.setWhereBlock(whereBlock);
		}

		// The label is set only when listPortlet logging is enabled.
		if (UserOperHelper.allowLogOper("listPortlet",
				this.getModelName())) {
			UserOperHelper.setEventType(eventType);
		}
	}

	/**
	 * 承办销号
	 */
	@Override
	public void updateConfirmSupervise(String fdModelId, String fdModelName) throws Exception {
		// Works only with the 'gkp' supervise provider. It confirms supervision there, then sets
		// fdSuperviseFlag and saves through this class's update.
		ISuperviseProvider provider = KmImissiveExtPluginUtil
				.getSuperviseProviderByKey("gkp");
		if (provider != null) {
			provider.updateConfirmSupervise(fdModelId,
					fdModelName);
			// The document is loaded after the provider call succeeds.
			KmImissiveReceiveMain kmImissiveReceiveMain=(KmImissiveReceiveMain)findByPrimaryKey(fdModelId);
			kmImissiveReceiveMain.setFdSuperviseFlag(true);
			// This class's update runs, so the number guards apply and, if fdIsSupervised is
			// false, the supervise records are removed.
			this.update(kmImissiveReceiveMain);
		}
	}

	/**
	 * Does nothing when the 'gkp' topic provider is absent. delete and the discard event use it.
	 */
	private void deleteTopic(KmImissiveReceiveMain kmImissiveReceiveMain) throws Exception
	{
		// The provider is looked up on every call.
		IMeetingTopicProvider provider=KmImissiveExtPluginUtil.getTopicProviderByKey("gkp");
		if(provider!=null)
		{
			provider.deleteTopic(kmImissiveReceiveMain.getFdId(), this.getModelName());
		}
	}

	/**
	 * Passes the document's archive view page, with the default form, to the inherited
	 * generateBaseInfoHtmlToPdf.
	 */
	@Override
	public void addBaseInfoHtmlToPdf(String fdModelId, String fdModelName,
									 String docSubject) throws Exception {
		// The page address is built from fdModelId; the name and subject are passed through
		// unchanged.
		generateBaseInfoHtmlToPdf(fdModelId,
				fdModelName,
				"/km/imissive/km_imissive_receive_main/kmImissiveReceiveMainArchives.do?method=viewXformInfo&fdId="
						+ fdModelId + "&s_xform=default",
				docSubject
		);
	}

	/**
	 * Loads the running process and returns the process type of the first current node, in
	 * current-node order, whose definition is a manual node. Returns -1 when no current node is
	 * manual.
	 */
	public int getProcessType(String modelId) {
		ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil
				.getBean("lbpmProcessExecuteService");
		ProcessInstanceInfo processInfo = processExecuteService
				.load(modelId);
		ProcessDefinition processDefinition = processInfo
				.getProcessDefinitionInfo().getDefinition();
		// A finished process can have no current nodes, and then -1 is returned.
		List<NodeInstance> currentNodes = processInfo.getCurrentNodes();
		// 取第一个人工节点的处理方式
		for (NodeInstance node: currentNodes) {
            // Nodes are matched to their definitions by activity id.
            NodeDefinition nodeDefinition = processDefinition.findActivity(node.getFdActivityId());
            // Non-manual nodes, such as automatic steps, are skipped.
            if(nodeDefinition instanceof AbstractManualNode){
                AbstractManualNode curNode = (AbstractManualNode) nodeDefinition;
                return curNode.getProcessType();
            }
		}
		// -1 means no manual node is current.
		return -1;
	}

	/**
	 * Public entry for other services. It returns the converted PDF without attaching it to a
	 * registration.
	 */
	@Override
	public List<SysAttMain> addPdfByConfig(KmImissiveMain kmImissiveMain,
										   SysAttMain att) throws Exception  {

		// The model name argument is passed along to the protected helper.
		return addDeliverWpsPdf(kmImissiveMain, att, "com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain");

	}

	/**
	 * Public entry for the OFD conversion, also returned without re-pointing.
	 */
	@Override
	public List<SysAttMain> addOfdByConfig(KmImissiveMain kmImissiveMain,
										   SysAttMain att) throws Exception  {

		// Delegates to the protected OFD helper with this module's model name.
		return addDeliverWpsOfd(kmImissiveMain, att, "com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain");

	}
	/**
	 * 点聚PDF控件
	 */
	private void addDeliverDianJuPdf(KmImissiveReg kmImissiveReg, KmImissiveReceiveMain kmImissiveReceiveMain,
									 SysAttMain att) throws Exception {
		// Registration content type '7', using addCreateAttDianJuPDF, with the same re-point
		// pattern as the other helpers.
		kmImissiveReg.setFdContentType("7");
		SysAttMain sysAttMain = addCreateAttDianJuPDF(att, kmImissiveReceiveMain);
		sysAttMain.setFdAttType("byte");
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		getSysAttMainService().update(sysAttMain);
	}

	/**
	 * 点聚OFD控件
	 */
	private void addDeliverDianJuOfd(KmImissiveReg kmImissiveReg, KmImissiveReceiveMain kmImissiveReceiveMain,
									 SysAttMain att) throws Exception {
		// Registration content type '8', using addCreateAttDianJuOFD.
		kmImissiveReg.setFdContentType("8");
		SysAttMain sysAttMain = addCreateAttDianJuOFD(att, kmImissiveReceiveMain);
		sysAttMain.setFdAttType("byte");
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		getSysAttMainService().update(sysAttMain);
	}

	/**
	 * 福昕PDF控件
	 */
	private void addDeliverFoxitPdf(KmImissiveReg kmImissiveReg, KmImissiveReceiveMain kmImissiveReceiveMain,
									SysAttMain att) throws Exception {
		// Registration content type '9', using addCreateAttFoxitPDF.
		kmImissiveReg.setFdContentType("9");
		SysAttMain sysAttMain = addCreateAttFoxitPDF(att, kmImissiveReceiveMain);
		sysAttMain.setFdAttType("byte");
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		getSysAttMainService().update(sysAttMain);
	}

	/**
	 * 福昕OFD控件
	 */
	private void addDeliverFoxitOfd(KmImissiveReg kmImissiveReg, KmImissiveReceiveMain kmImissiveReceiveMain,
									SysAttMain att) throws Exception {
		// Registration content type '10', using addCreateAttFoxitOFD.
		kmImissiveReg.setFdContentType("10");
		SysAttMain sysAttMain = addCreateAttFoxitOFD(att, kmImissiveReceiveMain);
		sysAttMain.setFdAttType("byte");
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		getSysAttMainService().update(sysAttMain);
	}
	/**
	 * 自动归档
	 */
	public void addArchAutoFileModel(HttpServletRequest request,
									 String fdId) throws Exception {
		// Runs only when archiving is enabled and started for the module. fdId carries
		// 'documentId,signature'. For example, 'abc,sig1' gives id 'abc' and signature 'sig1'.
		// Without a comma, index 1 throws ArrayIndexOutOfBoundsException.
		if("true".equals(SysArchivesConfig.newInstance().getSysArchEnabled()) && SysArchivesUtil.isStartFile("km/imissive")){
			//开启归档
			String docemntIdSign = fdId.split(",")[1];
			// The document id comes before the comma.
			String docemntId = fdId.split(",")[0];
			KmImissiveReceiveMain kmImissiveReceiveMain  = (KmImissiveReceiveMain) this.findByPrimaryKey(docemntId);
			KmImissiveReceiveTemplate  tempModel = kmImissiveReceiveMain.getFdTemplate();
			ISysArchivesFileTemplateService sysArchivesFileTemplateService =  (ISysArchivesFileTemplateService)SpringBeanUtil.getBean("sysArchivesFileTemplateService");
			// Without an archive template for the document's template, the method returns and
			// nothing is archived.
			SysArchivesFileTemplate fileTemp = sysArchivesFileTemplateService.getFileTemplate(tempModel,null);
			// Nothing is marked filed in that case.
			if (fileTemp == null)
				return;
			//业务页面参数封装
			SysArchivesParamModel paramModel = new SysArchivesParamModel();
			//自动归档
			paramModel.setAuto("1");
			// The archived file is named after the subject with '.html'.
			paramModel.setFileName(kmImissiveReceiveMain.getDocSubject()+".html");
			// A null fdSaveApproval counts as false, giving 0; true gives 1.
			int saveApproval = (fileTemp.getFdSaveApproval() == null ? false : fileTemp.getFdSaveApproval()) ? 1 : 0;
			String  fdModelId = kmImissiveReceiveMain.getFdId(); 
			// The print link expires 180 seconds after now (180 * 1000 ms).
			long expires = System.currentTimeMillis() + 180 * 1000;
			// The signature and expiry go into the print URL, which is handed to the archive task.
			String   str = "/km/imissive/km_imissive_receive_main/kmImissiveReceiveMainArchives.do?method=printFileDocArchives&" + "fdId=" + fdModelId + "&s_xform=default" + "&saveApproval=" + saveApproval + "&Signature=" + docemntIdSign + "&Expires=" + expires;
			paramModel.setUrl(str);
			//执行归档任务
			sysArchivesFileTemplateService.addArchAutoFileModel(request, kmImissiveReceiveMain, paramModel, fileTemp,docemntIdSign);
			
			//已归档
			kmImissiveReceiveMain.setFdIsFiling(Boolean.TRUE);
			// The filed flag and time are set only after the archive task returns.
			kmImissiveReceiveMain.setFdFilingTime(new Date());
			//设置归档人
			kmImissiveReceiveMain.setFdFilinger(fileTemp.getFdFilePerson()); 
			// The filer is the template's file person rather than the current user. The save goes
			// through the parent update, bypassing the number guards and the status checks that
			// updateForFiling applies.
			super.update(kmImissiveReceiveMain);

			// The log records the archive template used.
			if (UserOperHelper.allowLogOper("fileDoc", "*")) {
				UserOperHelper.setModelNameAndModelDesc(kmImissiveReceiveMain.getFdModelName());
				UserOperContentHelper.putAdd(kmImissiveReceiveMain.getFdId(), kmImissiveReceiveMain.getDocSubject(), kmImissiveReceiveMain.getFdModelName())
						.putSimple("docTemplate", fileTemp);
			}
		}
	}
	/**
	 * 手动归档
	 */
	public void addArchFileModel(HttpServletRequest request, String fdId)
			throws Exception {
		// Manual variant of automatic filing. Only the part before the first comma is used, so a
		// plain id also works. The URL has no signature or expiry.
		if("true".equals(SysArchivesConfig.newInstance().getSysArchEnabled()) && SysArchivesUtil.isStartFile("km/imissive")){
			//开启归档
			String docemntId = fdId.split(",")[0];
			// The document is loaded by the id taken from fdId.
			KmImissiveReceiveMain kmImissiveReceiveMain  = (KmImissiveReceiveMain) this.findByPrimaryKey(docemntId);
			KmImissiveReceiveTemplate  tempModel = kmImissiveReceiveMain.getFdTemplate();
			ISysArchivesFileTemplateService sysArchivesFileTemplateService =  (ISysArchivesFileTemplateService)SpringBeanUtil.getBean("sysArchivesFileTemplateService");
			// Without an archive template, the method returns before any filing.
			SysArchivesFileTemplate fileTemp = sysArchivesFileTemplateService.getFileTemplate(tempModel,null);
			if (fileTemp == null)
				return;
			//业务页面参数封装
			SysArchivesParamModel paramModel = new SysArchivesParamModel();
			//非自动归档
			paramModel.setAuto("0");
			paramModel.setFileName(kmImissiveReceiveMain.getDocSubject()+".html");
			// Same rule as the automatic path: null or false gives 0.
			int saveApproval = (fileTemp.getFdSaveApproval() == null ? false : fileTemp.getFdSaveApproval()) ? 1 : 0;
			String fdModelId = kmImissiveReceiveMain.getFdId();
			// The print URL carries only the id, form and approval flag.
			String   str = "/km/imissive/km_imissive_receive_main/kmImissiveReceiveMain.do?method=printFileDoc&" + "fdId=" +  kmImissiveReceiveMain.getFdId() + "&s_xform=default" + "&saveApproval=" + saveApproval;
			paramModel.setUrl(str);
			//执行归档任务
			sysArchivesFileTemplateService.addArchFileModel(request, kmImissiveReceiveMain, paramModel, fileTemp);
			// Logged before filing. updateForFiling then applies its own status and already-filed
			// checks, with the current user as filer.
			if (UserOperHelper.allowLogOper("fileDoc", "*")) {
				UserOperHelper.setModelNameAndModelDesc(kmImissiveReceiveMain.getFdModelName());
				UserOperContentHelper.putAdd(kmImissiveReceiveMain.getFdId(), kmImissiveReceiveMain.getDocSubject(), kmImissiveReceiveMain.getFdModelName())
						.putSimple("docTemplate", fileTemp);
			}
			//已归档
			updateForFiling(kmImissiveReceiveMain.getFdId());
		}
	}

}
