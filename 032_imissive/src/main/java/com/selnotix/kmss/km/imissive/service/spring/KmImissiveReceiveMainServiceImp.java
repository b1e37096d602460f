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

/*
 * Service implementation for received official documents.
 */
public class KmImissiveReceiveMainServiceImp extends
        KmImissiveMainServiceImp implements IKmImissiveReceiveMainService,
        ApplicationListener, IFileDataService,
        IArchFileDataService, IArchAutoFileDataService {

    /**
     * This pool runs the bookmark-replacement tasks queued from add.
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

    private static final String OPERATION_TYPE = "system_abandan";

    private ProcessExecuteService processExecuteService;

    public void setProcessExecuteService(
            ProcessExecuteService processExecuteService) {
        this.processExecuteService = processExecuteService;
    }

    private ILbpmProcessService lbpmProcessService;

    public void setLbpmProcessService(
            ILbpmProcessService lbpmProcessService) {
        this.lbpmProcessService = lbpmProcessService;
    }

    private ISysFormTemplateService sysFormTemplateService;

    public void setSysFormTemplateService(
            ISysFormTemplateService sysFormTemplateService) {
        this.sysFormTemplateService = sysFormTemplateService;
    }

    protected IKmImissiveRegDetailListService kmImissiveRegDetailListService;

    /**
     * The setter name differs from the field name, so bean wiring must use the name "detailList".
     */
    public void setDetailListService(
            IKmImissiveRegDetailListService kmImissiveRegDetailListService) {
        this.kmImissiveRegDetailListService = kmImissiveRegDetailListService;
    }

    protected IKmImissiveRegDetailListOuterService kmImissiveRegDetailListOuterService;

    public void setKmImissiveRegDetailListOuterService(
            IKmImissiveRegDetailListOuterService kmImissiveRegDetailListOuterService) {
        this.kmImissiveRegDetailListOuterService = kmImissiveRegDetailListOuterService;
    }

    private IKmImissiveRegService kmImissiveRegService;

    public void setKmImissiveRegService(
            IKmImissiveRegService kmImissiveRegService) {
        this.kmImissiveRegService = kmImissiveRegService;
    }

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

    private IKmsMultidocSubsideService kmsMultidocSubsideService;

    public void setKmsMultidocSubsideService(IKmsMultidocSubsideService kmsMultidocSubsideService) {
        this.kmsMultidocSubsideService = kmsMultidocSubsideService;
    }

    private IKmImissiveAttTrackService kmImissiveAttTrackService = null;

    @Override
    public IKmImissiveAttTrackService getKmImissiveAttTrackService() {
        // The service is resolved from Spring by bean name on first call and then reused.
        if(kmImissiveAttTrackService == null) {
            kmImissiveAttTrackService = (IKmImissiveAttTrackService) SpringBeanUtil.getBean("kmImissiveAttTrackService");
        }
        return kmImissiveAttTrackService;
    }

    private IKmImissiveReturnOpinionService kmImissiveReturnOpinionService = null;

    /**
     * The service is looked up by bean name on first use and cached in the field.
     */
    private IKmImissiveReturnOpinionService getKmImissiveReturnOpinionService(){
        if(kmImissiveReturnOpinionService == null) {
            kmImissiveReturnOpinionService = (IKmImissiveReturnOpinionService) SpringBeanUtil
                    .getBean("kmImissiveReturnOpinionService");
        }
        return kmImissiveReturnOpinionService;
    }

    private ISysUnitDataCenterService sysUnitDataCenterService;

    public ISysUnitDataCenterService getSysUnitDataCenterService() {
        // The service is looked up on first call and then reused.
        if(sysUnitDataCenterService == null) {
            sysUnitDataCenterService = (ISysUnitDataCenterService) SpringBeanUtil
                    .getBean("sysUnitDataCenterService");
        }
        return sysUnitDataCenterService;
    }

    @Override
    protected IBaseModel initBizModelSetting(RequestContext requestContext)
            throws Exception {
        // Without a template id no model is built, and null is returned.
        String fdTemplateId = requestContext.getParameter("fdTemplateId");
        if (!StringUtil.isNotNull(fdTemplateId)) {
            return null;
        }

        String fdModelId = (String) requestContext.getParameter("fdModelId");
        String fdModelName = (String) requestContext
                .getParameter("fdModelName");

        // 创建模型一样的对象
        KmImissiveReceiveMain kmImissiveReceiveMain = new KmImissiveReceiveMain();
        // 设置文件模型id和模型名称
        if (StringUtil.isNotNull(fdModelId) && StringUtil.isNotNull(fdModelName)) {
            // The linked model id and name are set only when both are given.
            kmImissiveReceiveMain.setFdModelId(fdModelId);
            kmImissiveReceiveMain.setFdModelName(fdModelName);
        }

        // 设置模板
        if (StringUtil.isNotNull(fdTemplateId)) {
            KmImissiveReceiveTemplate kmImissiveReceiveTemplate =
                    (KmImissiveReceiveTemplate) getKmImissiveReceiveTemplateService().findByPrimaryKey(fdTemplateId);
            kmImissiveReceiveMain.setFdTemplate(kmImissiveReceiveTemplate);
            // 设置阅读权限范围
            kmImissiveReceiveMain
                    .setAuthAppRecReaders(new ArrayList<>(kmImissiveReceiveTemplate
                            .getAuthTmpAppRecReaders()));
            // Receive, record and sign times all start as now, and the current user is both
            // recorder and signer.
            kmImissiveReceiveMain.setFdReceiveTime(new Date());
            kmImissiveReceiveMain.setFdRecordTime(new Date());
            kmImissiveReceiveMain.setFdSignTime(new Date());
            kmImissiveReceiveMain.setFdRecorder(UserUtil.getUser());
            kmImissiveReceiveMain.setFdSigner(UserUtil.getUser());
            // The needs-content flag defaults to "0" so that add picks the main online key unless
            // it is set to "1".
            if (StringUtil.isNull(kmImissiveReceiveMain.getFdNeedContent())) {
                kmImissiveReceiveMain.setFdNeedContent("0");
            }
            // A null use-form flag is treated as false, so no form file path is set.
            if (Boolean.TRUE.equals(kmImissiveReceiveTemplate.getFdUseForm())) {
                kmImissiveReceiveMain.setExtendFilePath(
                        XFormUtil.getFileName(kmImissiveReceiveTemplate,
                                "receiveMainDoc"));
            }
        }
        return kmImissiveReceiveMain;
    }

    @Override
    protected void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
            RequestContext requestContext) throws Exception {
        KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) model;
        KmImissiveReceiveMainForm kmImissiveReceiveMainForm = (KmImissiveReceiveMainForm) form;
        // The form gets the same "0" default as the model, because add reads the flag from the
        // form.
        if (StringUtil.isNull(kmImissiveReceiveMainForm.getFdNeedContent())) {
            kmImissiveReceiveMainForm.setFdNeedContent("0");
        }
        // The template passed in is the one set on the model, so the model must carry a template
        // by this point.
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

    public IKmImissiveSendMainService getKmImissiveSendMainService() {
        // This looks up the bean on every call, with no caching.
        return (IKmImissiveSendMainService) SpringBeanUtil.getBean("kmImissiveSendMainService");
    }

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
        // The attachment service is resolved on first use, because add needs it only after the
        // save.
        if (sysAttMainService == null) {
            sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
                    .getBean("sysAttMainService");
        }
        return sysAttMainService;
    }

    private IKmImissiveReceiveTemplateService kmImissiveReceiveTemplateService;


    IComponentLockService componentLockService = null;

    private IComponentLockService getComponentLockService() {
        // The lock service is resolved on first use and cached. The lock and unlock calls in add
        // share this one instance.
        if (componentLockService == null) {
            componentLockService = (IComponentLockService) SpringBeanUtil
                    .getBean("componentLockService");
        }
        return componentLockService;
    }

    @Override
    public String add(IExtendForm form, RequestContext requestContext) throws Exception {
        KmImissiveReceiveMainForm kmImissiveReceiveMainForm =  (KmImissiveReceiveMainForm) form;
        String fdId = super.add(form, requestContext);
        // Pending writes from super.add are flushed so that the attachment query below and the
        // background bookmark task can see the new rows.
        getBaseDao().getHibernateTemplate().flush();
        String contentKey ="";
        // Only "1" selects the online-edit attachment key. Any other value, including null, falls
        // back to the main online key.
        if("1".equals(kmImissiveReceiveMainForm.getFdNeedContent())) {
            contentKey="editonline";
        }else {
            contentKey="mainonline";
        }
        List atts = getSysAttMainService().findByModelKey(KmImissiveReceiveMain.class.getName(), kmImissiveReceiveMainForm.getFdId(), contentKey);
        if (logger.isDebugEnabled()) {
            logger.debug("start_KmImissiveReceiveMainServiceImp-add=======:"+atts.size());
        }
        // Only the first attachment found under the content key is used.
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
        // The bookmark task is started on a new thread, which only hands a task to wpsThreadPool.
        // It may therefore run after this method has returned.
        if (ImissiveUtil.judgeCloudOrOaassist()){
            if (logger.isDebugEnabled()) {
                logger.debug("书签替换");
            }
            new Thread(() -> {
                KmImissiveWpsThread thread;
                // With no attachment an error is logged, but the task is still queued without an
                // attachment id.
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

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) modelObj;
        KmImissiveNumberLock kmImissiveNumberLock = new KmImissiveNumberLock(kmImissiveReceiveMain.getFdId());
        String rtnVal;
        String numberVal="";
        try {
            // The order here matters. First the number is checked against saved records. Then it
            // is reserved in the in-process cache. Then it is locked. The check dereferences the
            // template, so a model with a receive number must carry a template.
            if (StringUtil.isNotNull(kmImissiveReceiveMain.getFdReceiveNum()) && !checkUniqueNum(kmImissiveReceiveMain.getFdId(),kmImissiveReceiveMain.getFdTemplate().getFdId(),kmImissiveReceiveMain.getFdReceiveNum())) {
                throw new Exception("编号已被占用");
            }

            if (StringUtil.isNotNull(kmImissiveReceiveMain.getFdReceiveNum())){
                // The "_gwReceive" suffix keeps receive numbers apart from other keys in the
                // shared call-number cache. Without it, the same text used by another document
                // type would look like a clash.
                numberVal = kmImissiveReceiveMain.getFdReceiveNum()+"_gwReceive";
                String fdModelId = CallNumberCache.getInstance().get(numberVal);
                // Another add in progress already holds this number in the cache, so this save
                // fails rather than issuing a duplicate.
                if (StringUtil.isNotNull(fdModelId)){
                    logger.error("编号已被占用_receive_add");
                    throw new Exception("编号已被占用");
                }
                // This maps the number to this document's id until the finally block removes it.
                // The number is therefore reserved only while this add runs.
                CallNumberCache.getInstance().put(numberVal, kmImissiveReceiveMain.getFdId());
                // 对流水号进行加锁
                getComponentLockService().tryLock(kmImissiveNumberLock,kmImissiveReceiveMain.getFdReceiveNum());
            }

            // The flow counter is synced only when the number, flow number, rule and number-main
            // id are all present. If any one is missing, the counter is left alone.
            String fdDocNum = kmImissiveReceiveMain.getFdReceiveNum();
            String fdFlowNo =  kmImissiveReceiveMain.getFdFlowNo();
            String fdNoRule =  kmImissiveReceiveMain.getFdNoRule();
            String fdNumberMainId =  kmImissiveReceiveMain.getFdNumberMainId();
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
                    // The counter only moves forward, and only for numbers of the current year or
                    // with no year. For example, with a stored count of 12 and a submitted "15"
                    // this year, the counter becomes 15. A submitted "10", or "15" with last
                    // year's year, leaves it at 12. A non-numeric flow number or year makes
                    // parseInt throw, and that goes through the catch path.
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
            // The doc flow number is generated only when the template names a flow. It is set on
            // the model before super.add, so it is stored with the record.
            if (StringUtil.isNotNull(fdFolwId)) {
                String fdDocFlow = sysNumberFlowService.generateFlowNumberByType(kmImissiveReceiveMain,
                        fdFolwId, true);
                kmImissiveReceiveMain.setFdDocFlow(fdDocFlow);
            }

            // The lock is released right after a successful save. The catch and finally blocks
            // release it again, so release must tolerate being called more than once.
            rtnVal = super.add(kmImissiveReceiveMain);
            getComponentLockService().unLock(kmImissiveNumberLock);
        } catch (Exception e) {
            // 如果发生异常要进行释放
            getComponentLockService().unLock(kmImissiveNumberLock);
            CallNumberCache.getInstance().remove(numberVal);
            logger.error("编号或已被占用！");
            logger.error("add error:{}", e);
            throw e;
        }finally {
            // 释放锁和编号缓存
            getComponentLockService().unLock(kmImissiveNumberLock);
            CallNumberCache.getInstance().remove(numberVal);
        }
        return rtnVal;
    }

    private static final Logger logger = LoggerFactory.getLogger(KmImissiveReceiveMainServiceImp.class);

}
