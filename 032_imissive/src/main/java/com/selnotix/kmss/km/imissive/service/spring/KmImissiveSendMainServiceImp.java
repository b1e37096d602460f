/*
 * Spring service for outgoing missives, built on the shared main-document service. It fills new
 * documents from their template and guards the document number on every save. It reacts to
 * workflow finish, discard and refuse events. On finish it fixes the signer, the publish date
 * texts and the number, hands the document out or notifies the sending unit, and queues a
 * conversion job on wpsThreadPool. Distributing, reporting, countersigning and asking for advice
 * each create one KmImissiveReg with copied attachments, plus one KmImissiveRegDetailList per
 * target unit; internal units get notices and external units go into a JSON array for a queue.
 * Other methods cover number previews and gap lists, redlining and bookmark filling through
 * SysAttWpsCenterUtil or SysAttWpsCloudUtil, knowledge subsiding, portlets and archive filing.
 */
package com.selnotix.kmss.km.imissive.service.spring;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.interfaces.IMeetingTopicProvider;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.imissive.ext.KmImissiveExtPluginUtil;
import com.selnotix.kmss.km.imissive.forms.KmImissiveSendMainForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendTemplate;
import com.selnotix.kmss.km.imissive.model.KmImissiveTempAuthSendMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveConvertService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveNumberService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListOuterService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReturnOpinionService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendTemplateService;
import com.selnotix.kmss.km.imissive.synchro.KmImissiveWpsThread;
import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.kms.multidoc.interfaces.IFileDataService;
import com.selnotix.kmss.kms.multidoc.service.IKmsMultidocSubsideService;
import com.selnotix.kmss.sys.archives.interfaces.IArchAutoFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchFileDataService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.authorization.service.ISysAuthRoleService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberFlowService;
import com.selnotix.kmss.sys.number.model.SysNumberMainMapp;
import com.selnotix.kmss.sys.number.service.ISysNumberMainMappService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitCategoryService;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.sys.unit.service.ISysUnitDataCenterService;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowDiscard;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowRefuse;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfProcessSubService;
import com.selnotix.kmss.sys.xform.interfaces.XFormUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.imissive.model.KmImissiveAttTrack;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.FileDowloadUtil;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.SysAttWpsCloudUtil;
import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplace;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm;
import com.selnotix.kmss.util.Runner;
import java.io.InputStream;
import java.util.HashMap;
import com.selnotix.kmss.km.imissive.dto.DataResult;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailListOuter;
import com.selnotix.kmss.km.imissive.service.IKmImissiveXformDataService;
import com.selnotix.kmss.km.imissive.util.JAXBUtil;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenter;
import java.io.StringReader;
import java.util.Iterator;
import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.Unmarshaller;
import net.sf.json.JSONObject;
import com.selnotix.kmss.common.interfaces.ISuperviseProvider;
import com.selnotix.kmss.km.imissive.converter.cache.CallNumberCache;
import com.selnotix.kmss.km.imissive.model.KmImissiveNumberLock;
import com.selnotix.kmss.sys.number.model.SysNumberMainFlow;
import com.selnotix.kmss.sys.number.service.ISysNumberMainFlowService;
import java.util.Calendar;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.km.imissive.model.KmImissiveReg;
import com.selnotix.kmss.km.imissive.model.KmImissiveReturnOpinion;
import com.selnotix.kmss.km.imissive.util.KmImissiveConfigUtil;
import com.selnotix.kmss.sys.authentication.user.UserAuthInfo;
import com.selnotix.kmss.sys.recycle.util.SysRecycleUtil;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnitCategory;
import com.selnotix.kmss.util.ModelUtil;
import com.sunbor.web.tag.Page;
import net.sf.json.JSONArray;
import com.selnotix.kmss.km.imissive.service.ISysFormDataOperationService;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.km.imissive.dto.DataAttachment;
import com.selnotix.kmss.km.imissive.dto.DataAuditNote;
import com.selnotix.kmss.km.imissive.dto.DataMissiveOfcContent;
import com.selnotix.kmss.km.imissive.dto.DataMissiveOfcEnvelope;
import com.selnotix.kmss.km.imissive.dto.DataMissiveOfcEnvelopeBody;
import com.selnotix.kmss.km.imissive.dto.DataMissiveOfcMessage;
import com.selnotix.kmss.km.imissive.dto.DataUnitOrg;
import java.io.StringWriter;
import java.util.Map;
import javax.xml.bind.Marshaller;
import com.selnotix.kmss.km.imissive.forms.KmImissiveSendDRForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignRelation;
import com.selnotix.kmss.km.imissive.model.KmImissiveTemplate;
import com.selnotix.kmss.km.imissive.restservice.KmImissiveSendToDecThread;
import com.selnotix.kmss.sys.cluster.util.ThreadPoolManager;
import com.selnotix.kmss.sys.category.model.SysCategoryBaseModel;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.unit.util.SysUnitUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.km.imissive.model.KmImissiveAdviceRelation;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveTemplate;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecuteParameters;
import com.selnotix.kmss.sys.workflow.engine.WorkflowEngineContext;
import org.hibernate.query.Query;
import com.selnotix.kmss.component.locker.interfaces.ConcurrencyException;
import com.selnotix.kmss.component.locker.interfaces.IComponentLockService;
import com.selnotix.kmss.sys.number.model.SysNumberMain;
import com.selnotix.kmss.sys.number.service.ISysNumberMainService;
import com.selnotix.kmss.util.ObjectUtil;
import edu.emory.mathcs.backport.java.util.Collections;
import com.alibaba.fastjson.JSON;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveSendMainDao;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocSubside;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.filestore.model.SysFileConvertClient;
import com.selnotix.kmss.sys.filestore.service.ISysFileConvertClientService;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.MD5Util;
import org.apache.commons.io.IOUtils;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.SysAttWpsCenterUtil;
import com.selnotix.kmss.sys.category.interfaces.CategoryUtil;
import com.selnotix.kmss.sys.portal.util.PortletTimeUtil;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import org.apache.commons.io.FilenameUtils;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.BookMarkUtil;
import org.springframework.util.CollectionUtils;
import com.selnotix.kmss.km.imissive.forms.KmImissiveCirculationForm;
import com.selnotix.kmss.sys.archives.config.SysArchivesConfig;
import com.selnotix.kmss.sys.archives.model.SysArchivesFileTemplate;
import com.selnotix.kmss.sys.archives.model.SysArchivesParamModel;
import com.selnotix.kmss.sys.archives.service.ISysArchivesFileTemplateService;
import com.selnotix.kmss.sys.archives.util.SysArchivesUtil;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;

/**
 * Send-document service. Besides the CRUD it inherits, it listens to every application event and
 * acts only on flow finish, discard and refuse events whose source is a KmImissiveSendMain.
 * Service for outgoing (send) missives. It adds recipient notifications, document-number checks,
 * attachment tracking and a forced process pass on top of the shared missive service.
 * Service for outgoing documents. It adds attachment bookmark replacement on save and sign-back
 * for registered incoming details to the shared main-document logic.
 * Service for outgoing documents. While saving, add and update reserve the document number in two
 * ways: through a CallNumberCache entry keyed "<number>_gwSend", and through a component lock on
 * the document.
 * Send-document service. Besides its own interface it listens for Spring application events and
 * serves file and archive data. This file handles copying a send document's attachments onto a
 * receiving registration.
 * Send-side missive service: builds the outgoing exchange payload for one distribution record,
 * either as JSON (buildSendDecData) or as an XML envelope (buildSendXmlDecData), from the same
 * base fields.
 * Service for send documents: distributing, reporting and countersigning each create a
 * registration record, one detail record per target unit, and notifications or queue entries for
 * those units.
 * 发文单 服务
 * Service for send documents; it extends the shared main service and also serves filing and
 * archive requests.
 * 发文正式数据业务对象接口实现
 * Service for outgoing documents. It adds circulation-failure notices, process queries and the
 * manual and automatic archive paths on top of the shared main-document service.
 */
public class KmImissiveSendMainServiceImp extends KmImissiveMainServiceImp
		implements IKmImissiveSendMainService ,ApplicationListener ,IFileDataService ,IArchFileDataService ,IArchAutoFileDataService {

	/**
	 * Executor for KmImissiveWpsThread jobs. The finish event, the form update and the bookmark
	 * branch of add all call execute on it directly, so it must be injected before any of those
	 * paths run.
	 */
	private ThreadPoolTaskExecutor wpsThreadPool;

	public void setWpsThreadPool(ThreadPoolTaskExecutor wpsThreadPool) {
		this.wpsThreadPool = wpsThreadPool;
	}

	public void setSysWfProcessSubService(ISysWfProcessSubService sysWfProcessSubService) {
		this.sysWfProcessSubService = sysWfProcessSubService;
	}
	
	public void setProcessExecuteService(ProcessExecuteService processExecuteService) {
		this.processExecuteService = processExecuteService;
	}
	
	public void setKmImissiveRegDetailListOuterService(IKmImissiveRegDetailListOuterService kmImissiveRegDetailListOuterService) {
		this.kmImissiveRegDetailListOuterService = kmImissiveRegDetailListOuterService;
	}
	
	public void setKmsMultidocSubsideService(
			IKmsMultidocSubsideService kmsMultidocSubsideService) {
		this.kmsMultidocSubsideService = kmsMultidocSubsideService;
	}

	/**
	 * Lazy lookup. The first call fetches the bean from the Spring context when no setter has
	 * filled the field, and later calls reuse the cached instance. addSend is the only caller in
	 * this class and uses it to list every data center.
	 */
	public ISysUnitDataCenterService getSysUnitDataCenterService() {
		if(sysUnitDataCenterService == null){
			sysUnitDataCenterService = (ISysUnitDataCenterService)SpringBeanUtil.getBean("sysUnitDataCenterService");
		}
		return sysUnitDataCenterService;
	}
	/**
	 * Builds the unsaved model for the new-document page. Without an fdTemplateId request
	 * parameter it returns null, so no defaults are prepared. With a template, the template
	 * supplies the form flag and the record readers, the current user becomes drafter, and now
	 * becomes the draft time.
	 */
	@Override
    protected IBaseModel initBizModelSetting(RequestContext requestContext)
    		throws Exception {
    	String fdTemplateId = requestContext.getParameter("fdTemplateId");
    	if (!StringUtil.isNotNull(fdTemplateId)) {
    		return null;
    	}
    	String fdModelId = requestContext.getParameter("fdModelId");
    	String fdMeetingId = requestContext.getParameter("fdMeetingId");
    	String fdModelName = requestContext.getParameter("fdModelName");
    	KmImissiveSendMain kmImissiveSendMain = new KmImissiveSendMain();

		// fdModelId and fdMeetingId both write into the model's fdModelId. Each is applied only
		// together with fdModelName. When both ids are posted, the meeting id is written second
		// and wins; for example fdModelId "m1" plus fdMeetingId "k9" leaves "k9".
		if (StringUtil.isNotNull(fdModelId) && StringUtil.isNotNull(fdModelName)) {
			kmImissiveSendMain.setFdModelId(fdModelId);
			kmImissiveSendMain.setFdModelName(fdModelName);
		}
		if (StringUtil.isNotNull(fdMeetingId) && StringUtil.isNotNull(fdModelName)) {
			kmImissiveSendMain.setFdModelId(fdMeetingId);
			kmImissiveSendMain.setFdModelName(fdModelName);
		}

    	// Always true at this point, because an empty template id returned null above. The
    	// template found here is used without a null check, so the id must name an existing send
    	// template.
    	if (StringUtil.isNotNull(fdTemplateId)) {
    		KmImissiveSendTemplate kmImissiveSendTemplate = 
    			(KmImissiveSendTemplate) getKmImissiveSendTemplateService().findByPrimaryKey(fdTemplateId);
    		kmImissiveSendMain.setFdTemplate(kmImissiveSendTemplate);
    		kmImissiveSendMain.setFdUseForm(kmImissiveSendTemplate.getFdUseForm());
    		// A new ArrayList is built from the template's readers. The document therefore owns a
    		// separate list object, and adding readers to the document later does not add them to
    		// the template's list.
    		kmImissiveSendMain.setAuthAppRecReaders(new ArrayList<>(kmImissiveSendTemplate
    				.getAuthTmpAppRecReaders()));
			
			kmImissiveSendMain.setFdDrafter(UserUtil.getUser());
			kmImissiveSendMain.setFdDraftTime(new Date());
			// fdNeedContent falls back to "0" when empty. Elsewhere in this class "1" selects the
			// editonline content attachment key and any other value selects mainonline, so this
			// default makes a new document use mainonline.
			if (StringUtil.isNull(kmImissiveSendMain.getFdNeedContent())) {
				kmImissiveSendMain.setFdNeedContent("0");
			}
	    	
	    	//使用表单时设置表单文件路径
	    	if (Boolean.TRUE.equals(kmImissiveSendTemplate.getFdUseForm())) {
	    		// The form file path is derived from the template and the "sendMainDoc" key.
	    		// initCoreServiceFormSetting passes the same key to dispatchCoreService, so both
	    		// steps refer to the same form definition.
	    		kmImissiveSendMain.setExtendFilePath(
	    			XFormUtil.getFileName(kmImissiveSendTemplate, "sendMainDoc"));
	    	}
    	}
	
		return kmImissiveSendMain;
    }

	/**************************************************************************************************************************
	 * 初始化核心服务表单设置信息(扩展)
	 **************************************************************************************************************************/
    @Override
	protected void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		//设置草稿阶段表单信息
		KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) model;
		// Applies the same empty-to-"0" default as initBizModelSetting, but on the form, because a
		// form can be built here from a model that never passed through that method.
		KmImissiveSendMainForm kmImissiveSendMainForm = (KmImissiveSendMainForm) form;
		if (StringUtil.isNull(kmImissiveSendMainForm.getFdNeedContent())) {
			kmImissiveSendMainForm.setFdNeedContent("0");
		}
	    // Hands form setup to the inherited dispatchCoreService, using the model's template and
	    // the "sendMainDoc" key on both sides. A model without fdTemplate passes a null template
	    // on.
	    dispatchCoreService.initFormSetting(form,
	    	"sendMainDoc", kmImissiveSendMain.getFdTemplate(),
	      "sendMainDoc", requestContext);
	  }
	
	public void setKmImissiveUnitCategoryService(IKmImissiveUnitCategoryService kmImissiveUnitCategoryService) {
		this.kmImissiveUnitCategoryService = kmImissiveUnitCategoryService;
	}
	
	public void setKmImissiveNumberService(IKmImissiveNumberService kmImissiveNumberService) {
		this.kmImissiveNumberService = kmImissiveNumberService;
	}
	
	public void setKmImissiveRegService(IKmImissiveRegService kmImissiveRegService) {
		this.kmImissiveRegService = kmImissiveRegService;
	}
	
	public void setKmImissiveRegDetailListService(IKmImissiveRegDetailListService kmImissiveRegDetailListService) {
		this.kmImissiveRegDetailListService = kmImissiveRegDetailListService;
	}
	
	public void setKmImissiveReturnOpinionService(IKmImissiveReturnOpinionService kmImissiveReturnOpinionService) {
		this.kmImissiveReturnOpinionService = kmImissiveReturnOpinionService;
	}

	public void setSysNumberFlowService(ISysNumberFlowService sysNumberFlowService) {
		this.sysNumberFlowService = sysNumberFlowService;
	}

	public void setSysNotifyMainCoreService(ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}
	
	private static final Logger logger = LoggerFactory.getLogger(KmImissiveSendMainServiceImp.class);
	
	private ISysAuthRoleService roleService;
	
	protected IKmImissiveRegDetailListOuterService kmImissiveRegDetailListOuterService;
	
	private static final String OPERATION_TYPE="active_sign";
	
	private IKmsMultidocSubsideService kmsMultidocSubsideService ;
	
    private ProcessExecuteService processExecuteService;
    
    private ISysWfProcessSubService sysWfProcessSubService;
	
	private ISysUnitDataCenterService sysUnitDataCenterService;
	
	private IKmImissiveUnitService kmImissiveUnitService;
	
	private IKmImissiveUnitCategoryService kmImissiveUnitCategoryService;
	
	private IKmImissiveNumberService kmImissiveNumberService;
	
	private IKmImissiveRegService kmImissiveRegService;
	
	private IKmImissiveRegDetailListService kmImissiveRegDetailListService;
	
	private IKmImissiveReturnOpinionService kmImissiveReturnOpinionService;
	
	private ISysOrgElementService sysOrgElementService;
	
	private IKmImissiveSendTemplateService kmImissiveSendTemplateService;

	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	/**
	 * Number generator shared by add (process flow numbers), getdocNum, the preview methods and
	 * generateVirtualNumByNumberId. Its combined results are read as "rule#part#id" strings that
	 * callers split on "#".
	 */
	protected ISysNumberFlowService sysNumberFlowService;
	
	public void setKmImissiveUnitService(IKmImissiveUnitService kmImissiveUnitService) {
		this.kmImissiveUnitService = kmImissiveUnitService;
	}
	
	/**
	 * Looked up from the Spring context on every call; no field keeps it, so each use pays for one
	 * bean lookup.
	 */
	public IKmImissiveReceiveMainService getKmImissiveReceiveMainService() {
		return (IKmImissiveReceiveMainService) SpringBeanUtil.getBean("kmImissiveReceiveMainService");
	}
	
	public IKmImissiveSendTemplateService getKmImissiveSendTemplateService() {
		return kmImissiveSendTemplateService;
	}
	
	public void setKmImissiveSendTemplateService(
			IKmImissiveSendTemplateService kmImissiveSendTemplateService) {
		this.kmImissiveSendTemplateService = kmImissiveSendTemplateService;
	}

	@Override
	public ISysOrgElementService getSysOrgElementService() {
		return sysOrgElementService;
	}

	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		return sysNotifyMainCoreService;
	}
	
	/**
	 * 结束、废弃、驳回事件
	 * @param event
	 */
	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		// Receives every Spring application event. It keeps only events whose source is a
		// KmImissiveSendMain, then branches on finish, discard or refuse events and ignores all
		// others. Each branch catches its own exceptions and only logs them. The
		// KmssRuntimeException raised in the topic block is caught by the surrounding catch as
		// well, so nothing propagates back to the publisher.
		if (event == null) {
			return;
		}
		Object obj = event.getSource();
		if (!(obj instanceof KmImissiveSendMain)) {
			return;
		}
		if ((Object) event instanceof Event_SysFlowFinish) {
			try {
				KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) obj;
				// The finish event forces status "30" on the in-memory model. The check further
				// down tests this same value, so the numbering and distribution block runs
				// whenever a signer is found.
				if (!kmImissiveSendMain.getDocStatus().equals("30")) {
					kmImissiveSendMain.setDocStatus("30");
				}

				// getSignature returns the handler of the newest matching audit entry of the
				// process with the document's id. When none exists, the whole block is skipped: no
				// signer, date, number, distribution, notice, track or conversion job, only the
				// status change above.
				SysOrgElement signature = getSignature(kmImissiveSendMain.getFdId());
                if (signature != null) {
                    // 取流程当前处理人，用来作为签发人
                    if (kmImissiveSendMain.getFdSignature() == null)
                        kmImissiveSendMain.setFdSignature(signature);

                    Date date = null;
                    if (kmImissiveSendMain.getDocPublishTime() == null) {
                        // 新建公文发布时间
                        date = new Date();
                        kmImissiveSendMain.setDocPublishTime(date);
                    } else {
                        // 其他公文发布时间在签发时不变
                        date = kmImissiveSendMain.getDocPublishTime();
                    }

                    // Both texts start from the same date string. Under a "zh" user locale the
                    // first goes through ImissiveUtil.cnDate and the second through
                    // transferDateToChinese. They are rebuilt only when either is empty, so texts
                    // already stored are kept.
                    if (StringUtil.isNull(kmImissiveSendMain.getDocPublishTimeUpper())
                            || StringUtil.isNull(kmImissiveSendMain.getDocPublishTimeNum())) {
                        String publishTimeUpper = DateUtil.convertDateToString(date, "date", null);
                        String publishTimeNum = DateUtil.convertDateToString(date, "date", null);
                        if ("zh".equals(UserUtil.getKMSSUser().getLocale().getLanguage())) {
                            publishTimeUpper = ImissiveUtil.cnDate(publishTimeUpper);
                            publishTimeNum = ImissiveUtil.transferDateToChinese(publishTimeNum);
                        }
                        kmImissiveSendMain.setDocPublishTimeUpper(publishTimeUpper);
                        kmImissiveSendMain.setDocPublishTimeNum(publishTimeNum);
                    }
                    //只处理结束状态的
                    if (kmImissiveSendMain.getDocStatus().equals("30")) {
                        try {
                            // 文号
                            if (StringUtil.isNull(kmImissiveSendMain.getFdDocNum())) {
                                // The mapping links the send-main model and this template to a
                                // number rule. Without a mapping, or with a mapping of type "3",
                                // the reserved-number lookup is skipped and tempNumFromDb stays
                                // empty.
                                SysNumberMainMapp sysNumberMainMapp = (SysNumberMainMapp) ((ISysNumberMainMappService) SpringBeanUtil
                                        .getBean("sysNumberMainMappService")).getSysNumberMainMapp(
                                                "com.selnotix.kmss.km.imissive.model.KmImissiveSendMain",
                                                kmImissiveSendMain.getFdTemplate().getFdId());

                                // 从编号池中获取编号
                                String tempNumFromDb = "";
                                String virtualNumber = "";
                                // getTempNumFromDb looks for a number reserved earlier under this
                                // rule's number id. The result is split on "#" below: its second
                                // part is the flow number and its third the number-main id.
                                if (sysNumberMainMapp != null &&
                                		!"3".equals(sysNumberMainMapp.getFdType())) {
                                	tempNumFromDb = kmImissiveNumberService.getTempNumFromDb(sysNumberMainMapp.getFdNumber().getFdId(), kmImissiveSendMain);
                                }

                                // 当文号规则存在或者分文件夹获取的流水号不为空时，生成文号
                                if ((sysNumberMainMapp != null &&
                                	!"3".equals(sysNumberMainMapp.getFdType())) ||
                                		StringUtil.isNotNull(kmImissiveSendMain.getFdNumberMainId())) {
                                	// A reserved number wins. The rule text is regenerated, its
                                	// "@flow@" placeholder is replaced by the reserved flow part,
                                	// and the reservation is deleted. Example: rule "Doc-@flow@"
                                	// with reservation "x#007#f1" yields fdDocNum "Doc-007",
                                	// fdFlowNo "007" and fdNumberMainId "f1". When only
                                	// fdNumberMainId let the branch run, tempNumFromDb is empty,
                                	// so the else branch is taken and the null mapping is never
                                	// read.
                                	if (StringUtil.isNotNull(tempNumFromDb)) {
                                		// 重新生成文号编号
                                		virtualNumber = generateVirtualNumByNumberId(kmImissiveSendMain, sysNumberMainMapp.getFdNumber().getFdId());

                                        String[] docArr = tempNumFromDb.split("#");
                                        kmImissiveSendMain.setFdNoRule(virtualNumber);
                                        kmImissiveSendMain.setFdFlowNo(docArr[1]);
                                        // 文号赋值
                                        kmImissiveSendMain.setFdDocNum(virtualNumber.replace("@flow@", docArr[1]));
                                        kmImissiveSendMain.setFdNumberMainId(docArr[2]);
                                        kmImissiveNumberService.deleteTempNumFromDb(sysNumberMainMapp.getFdNumber().getFdId(), tempNumFromDb);
                                    } else {
                                        // Without a reservation, generateUniqueNum draws numbers
                                        // until one is unused and throws after 100 conflicts. The
                                        // result splits the same way, except that part 0 is the
                                        // rule itself; for example "Doc-@flow@#12#f1" gives
                                        // "Doc-12".
                                        String docNum = generateUniqueNum(kmImissiveSendMain);
                                        if (StringUtil.isNotNull(docNum)) {
                                            String[] docArr = docNum.split("#");
                                            kmImissiveSendMain.setFdNoRule(docArr[0]);
                                            kmImissiveSendMain.setFdFlowNo(docArr[1]);
                                            // 文号赋值
                                            kmImissiveSendMain.setFdDocNum(docArr[0].replace("@flow@",docArr[1]));
                                            kmImissiveSendMain.setFdNumberMainId(docArr[2]);
                                        }
                                    }
                                }
                            }

                            // 更新从收文拟办页面进入此流程时，收文主题与文号
                            getKmImissiveReceiveMainService().updateSignReceivesDocNum(kmImissiveSendMain);
                            // Runs after numbering so the registration records receive the final
                            // number. Then either updateDeliverAuto runs, when fdAutoDeliver is
                            // "1" and fdMissiveType is set, or sendInfoToMissive asks the sending
                            // unit's secretaries to hand the document out. updateSendToPerson then
                            // notifies main, copy and report persons in both cases.
                            kmImissiveRegService.updateRegFdNum(kmImissiveSendMain);

                            //处理电子公文自动发布
                            if ("1".equals(kmImissiveSendMain.getFdAutoDeliver()) &&
                                    StringUtil.isNotNull(kmImissiveSendMain.getFdMissiveType())) {
                                //自动分发
                                updateDeliverAuto(kmImissiveSendMain);
                            } else {
                                //手动传递
                                sendInfoToMissive(kmImissiveSendMain);
                            }

                            // 处理抄送人
                            updateSendToPerson(kmImissiveSendMain);

                            //处理议题管理
                            if (kmImissiveSendMain instanceof ISysWfMainModel) {
                                // Inside this block meeting-linked documents grant temporary read
                                // access and send summary notices. With any topic provider the
                                // document is flagged as topiced. The document is saved in both
                                // cases.
                                try {
                                    String fdModelId = kmImissiveSendMain.getFdModelId();
                                    String fdModelName = kmImissiveSendMain.getFdModelName();
                                    // The provider is looked up by the key "gkp" and may be null.
                                    // In that case the meeting and topic steps are skipped, but
                                    // the update below still saves status, numbers and dates.
                                    IMeetingTopicProvider provider = KmImissiveExtPluginUtil
                                            .getTopicProviderByKey("gkp");
                                    // 处理知会
                                    if (StringUtil.isNotNull(fdModelId)
                                            && StringUtil.isNotNull(fdModelName)
                                            && "com.selnotix.kmss.km.imeeting.model.KmImeetingMain".equals(fdModelName)
                                            && provider != null) {
                                        List<SysOrgElement> viewSumPersons = provider.getViewSumPersons(
                                                fdModelId, "com.selnotix.kmss.km.imeeting.model.KmImeetingMain");
                                        ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
                                                .getBean("sysOrgCoreService");
                                        // Summary viewers are expanded to persons. Each person
                                        // gets a KmImissiveTempAuthSendMain row, tagged with the
                                        // meeting model name, added to the document's own
                                        // temporary-auth list, so the rows are stored by the
                                        // update below.
                                        List<SysOrgPerson> sumPerson = sysOrgCoreService.expandToPerson(viewSumPersons);
                                        List authTemporarys = kmImissiveSendMain.getAuthTemporary();
                                        for (SysOrgPerson person : sumPerson) {
                                            KmImissiveTempAuthSendMain kts = new KmImissiveTempAuthSendMain();
                                            kts.setFdMain(kmImissiveSendMain);
                                            kts.setFdFrom("com.selnotix.kmss.km.imeeting.model.KmImeetingMain");
                                            kts.setFdPerson(person);
                                            authTemporarys.add(kts);
                                        }

                                        // 处理通知和知会
                                        List<SysOrgElement> targets = provider.getSummaryNotifyPerson(
                                                fdModelId,
                                                "com.selnotix.kmss.km.imeeting.model.KmImeetingMain");
                                        if (!targets.isEmpty()) {
                                            sendSummaryToMeetingPerson(targets, kmImissiveSendMain);
                                        }
                                    }

                                    // 更新议题管理的标识
                                    if (provider != null) {
                                        provider.updateTopicProcess(kmImissiveSendMain.getFdId(), getModelName());
                                        kmImissiveSendMain.setFdIsTopiced(true);
                                    }
                                    // One update saves everything set by the finish handler. Any
                                    // failure in this block is logged and wrapped in
                                    // KmssRuntimeException, which also skips addAtt and the
                                    // conversion job below.
                                    getBaseDao().update(kmImissiveSendMain);
                                } catch (Exception e) {
                                    logger.error("公文处理发布事件时出错", e);
                                    throw new KmssRuntimeException(e);
                                }
                                // Records the final-draft track: file type "3", key "finalAtt" and
                                // the end-node name. It runs only when the topic block above
                                // completed without an exception.
                                addAtt(kmImissiveSendMain, "finalAtt",
                                        "3", ResourceUtil.getString("kmImissiveAttTrack.fdNodeName.end", "km-imissive"));
                            }
                            // 生成WPS转PDF
                            KmImissiveWpsThread thread = new KmImissiveWpsThread(kmImissiveSendMain.getFdId(),
                                    getModelName(), kmImissiveSendMain.getDocSubject());
                            wpsThreadPool.execute(thread);
                        } catch (Exception e) {
							logger.error("公文处理发布事件时出错", e);
						}
                    }
				}
			} catch (Exception e) {
				logger.error("公文处理发布事件时出错", e);
			}
		} else if ((Object) event instanceof Event_SysFlowDiscard) {
			try {
				// Discard releases linked meeting documents, deletes topics, and then deletes
				// every attachment of the document with an empty key. An exception in any step
				// stops the later steps and is only logged.
				KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) obj;
				//废弃后归还全部创建的机要文件
				freedMeetingDoc(kmImissiveSendMain);
				//废弃后删除全部创建的议题
				deleteTopic(kmImissiveSendMain);
				getSysAttMainService().delete(kmImissiveSendMain, "");
			} catch (Exception e) {
				logger.error("Event_SysFlowDiscard error:{}", e);
			}
		} else if ((Object) event instanceof Event_SysFlowRefuse) {
			try {
				KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) obj;

				// 驳回后更新签章附件的key
				List<SysAttMain> imissiveSignAtts = super.getImissiveSignAtts(kmImissiveSendMain);
				if(imissiveSignAtts.size() > 0) {
					ArrayList<String> fdIds = new ArrayList<>();
					for (SysAttMain sysAttMain : imissiveSignAtts) {
						String fdId = sysAttMain.getFdId();
						fdIds.add(fdId);
					}
					super.updateAttsKey(fdIds);
				}

				IKmImissiveConvertService kmImissiveConvertService = (IKmImissiveConvertService) SpringBeanUtil.getBean("kmImissiveConvertService");
				kmImissiveConvertService.updateConvertShowFlag("com.selnotix.kmss.km.imissive.model.KmImissiveSendMain", kmImissiveSendMain.getFdId(), "", null);
			} catch (Exception e) {
				logger.error("公文处理驳回事件时出错", e);
			}
		} 
	}

    public void updateSendToPerson(KmImissiveSendMain kmImissiveSendMain) throws Exception {
        //主送
        ISysOrgPersonService sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil.getBean("sysOrgPersonService");
        SysOrgPerson sysOrgPerson=kmImissiveSendMain.getDocCreator();
        if (kmImissiveSendMain.getFdDrafter() != null) {
            sysOrgPerson = (SysOrgPerson) sysOrgPersonService.findByPrimaryKey(kmImissiveSendMain.getFdDrafter().getFdId());
        }
        if (kmImissiveSendMain.getFdMissiveMperson() != null) {
            NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-imissive:kmImissive.tree.title");
            // The key and the replace-map entry differ per group ("mainPerson", "copyPerson",
            // "reportPerson"), so the three notices stay apart and each subject template receives
            // the document subject under its own placeholder.
            notifyContext.setKey("mainPerson");
            notifyContext.setNotifyType("todo");
            notifyContext.setDocCreator(sysOrgPerson);
            notifyContext.setFlag(2);
            notifyContext.setSubject(ResourceUtil.getString("kmImissiveSendMain.mainPerson.document", "km-imissive"));
            List<SysOrgElement> targets = new ArrayList<SysOrgElement>();
            targets.addAll(kmImissiveSendMain.getFdMissiveMperson());
            notifyContext.setNotifyTarget(targets);
            HashMap<String, Object> replaceMap = new HashMap<String, Object>();
            replaceMap.put("mainPerson.subject", kmImissiveSendMain.getDocSubject());
            sysNotifyMainCoreService.send(kmImissiveSendMain, notifyContext, replaceMap);
        }

        //抄送
        if (kmImissiveSendMain.getFdMissiveCperson() != null) {
            NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-imissive:kmImissive.tree.title");
            notifyContext.setKey("copyPerson");
            notifyContext.setNotifyType("todo");
            notifyContext.setDocCreator(sysOrgPerson);
            notifyContext.setFlag(2);
            notifyContext.setSubject(ResourceUtil.getString("kmImissiveSendMain.copyPerson.document", "km-imissive"));
            List<SysOrgElement> targets = new ArrayList<SysOrgElement>();
            targets.addAll(kmImissiveSendMain.getFdMissiveCperson());
            notifyContext.setNotifyTarget(targets);
            HashMap<String, Object> replaceMap = new HashMap<String, Object>();
            replaceMap.put("copyPerson.subject", kmImissiveSendMain.getDocSubject());
            sysNotifyMainCoreService.send(kmImissiveSendMain, notifyContext, replaceMap);
        }

        //报送
        if (kmImissiveSendMain.getFdMissiveRperson() != null) {
            NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-imissive:kmImissive.tree.title");
            notifyContext.setKey("reportPerson");
            notifyContext.setNotifyType("todo");
            notifyContext.setDocCreator(sysOrgPerson);
            notifyContext.setFlag(2);
            notifyContext.setSubject(ResourceUtil.getString("kmImissiveSendMain.reportPerson.document", "km-imissive"));
            List<SysOrgElement> targets = new ArrayList<SysOrgElement>();
            targets.addAll(kmImissiveSendMain.getFdMissiveRperson());
            notifyContext.setNotifyTarget(targets);
            HashMap<String, Object> replaceMap = new HashMap<String, Object>();
            replaceMap.put("reportPerson.subject", kmImissiveSendMain.getDocSubject());
            sysNotifyMainCoreService.send(kmImissiveSendMain, notifyContext, replaceMap);
        }

    }

	/**
	 * Uses the meeting module's summary notify context and resources; the document subject fills
	 * the summary name placeholder. A send failure is printed and swallowed, so the finish handler
	 * that called this method continues.
	 */
	private void sendSummaryToMeetingPerson(List<SysOrgElement> targets, KmImissiveSendMain kmImissiveSendMain)
			throws Exception {
		NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-imeeting:kmImeetingSummary.summary.notify");
		notifyContext.setKey("kmImeetingSummaryKey");
		notifyContext.setFlag(2);
		notifyContext.setNotifyType("todo");
		notifyContext.setNotifyTarget(targets);
		notifyContext.setDocCreator(kmImissiveSendMain.getDocCreator());
		NotifyReplace notifyReplace = new NotifyReplace();
		notifyReplace.addReplaceText("km-imeeting:kmImeetingSummary.fdName", kmImissiveSendMain.getDocSubject());
		try {
			sysNotifyMainCoreService.sendNotify(kmImissiveSendMain, notifyContext, notifyReplace);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when no other document, identified by fdId, with a status other than "00"
	 * already holds docNum. The query filters on number, status and id only, so a number must be
	 * unique across all templates. Example: A and B both hold "No.5"; checking A finds B and
	 * returns false.
	 */
	@Override
	public Boolean checkUniqueNum(String fdId, String TempId, String docNum) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" kmImissiveSendMain.fdDocNum = :docNum"
				+ "  and kmImissiveSendMain.docStatus != '00' and kmImissiveSendMain.fdId <> :fdId ");
		// String.valueOf turns a null id into the text "null", which no stored id equals, so for a
		// document without an id every holder of the number counts as a conflict.
		hqlInfo.setParameter("docNum", String.valueOf(docNum));
		hqlInfo.setParameter("fdId", String.valueOf(fdId));
		KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) findFirstOne(hqlInfo);
		if (kmImissiveSendMain != null) {
			return false;
		}
		return true;
	}
	//自动生成编号，最多重试100次
	private String generateUniqueNum(KmImissiveSendMain kmImissiveSendMain)throws Exception{
		// Draws a number, formats it with ImissiveUtil.formatNumber and checks the formatted text,
		// drawing again on each conflict. The first conflict is silent and later ones log a
		// warning. After the 100th conflict the loop exits and a RuntimeException is thrown. The
		// value returned is the raw "rule#flow#id" string, not the formatted number.
		String fdDocNum="";
		String uniqueNum ="";
		uniqueNum = getdocNum(kmImissiveSendMain);
		fdDocNum = ImissiveUtil.formatNumber(uniqueNum);
		int i=0;
		do{
			if(checkUniqueNum(kmImissiveSendMain.getFdId(),kmImissiveSendMain.getFdTemplate().getFdId(),fdDocNum)){
				break;
			}else if(++i>1){
				logger.warn(new StringBuilder().append("编号重复：number:").append(fdDocNum).append(" mian:")
						.append(kmImissiveSendMain.getFdId()).append(" temp:").append(kmImissiveSendMain.getFdTemplate().getFdId()).toString());
			}
			uniqueNum = getdocNum(kmImissiveSendMain);
			fdDocNum = ImissiveUtil.formatNumber(uniqueNum);
		}while(i<100);
		if(i>=100){
			throw new RuntimeException();
		}
		return uniqueNum;
	}

	/**
	 * Returns the first attachment stored under the model name, id and key, or null when none
	 * exists. findByModelKey takes the model name before the id, the reverse of this method's
	 * parameter order.
	 */
	private SysAttMain findAtt(String fdModelId, String fdModelName, String fdKey)
			throws Exception {
		List list = getSysAttMainService().findByModelKey(fdModelName,fdModelId,fdKey);
		if (list.size() > 0) {
			return (SysAttMain) list.get(0);
		}
		return null;
	}

	/**
	 * Filters on model id and key, newest creation time first, so findFirstOne yields the most
	 * recent attachment. It returns that attachment's id, or null when there is none. The model
	 * name is not part of the filter.
	 */
	@Override
	public String findLaTestAtt(String fdModelId, String fdKey)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" where 1=1 ");
		hqlInfo.setOrderBy("sysAttMain.docCreateTime desc");
		hqlInfo.setWhereBlock(" sysAttMain.fdModelId=:fdModelId "
				+ " and sysAttMain.fdKey=:fdKey");
		hqlInfo.setParameter("fdModelId", fdModelId);
		hqlInfo.setParameter("fdKey", fdKey);
		SysAttMain sysAttMain = (SysAttMain) getSysAttMainService().findFirstOne(hqlInfo);
		if(sysAttMain!=null)
			return sysAttMain.getFdId();
		return null;
	}

	/**
	 * Same query as findLaTestAtt, but it returns the newest attachment itself, or null.
	 */
	@Override
	public SysAttMain findLaTestAttMain(String fdModelId, String fdKey)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" where 1=1 ");
		hqlInfo.setOrderBy("sysAttMain.docCreateTime desc");
		hqlInfo.setWhereBlock(" sysAttMain.fdModelId=:fdModelId "
				+ " and sysAttMain.fdKey=:fdKey");
		hqlInfo.setParameter("fdModelId", fdModelId);
		hqlInfo.setParameter("fdKey", fdKey);
		SysAttMain sysAttMain = (SysAttMain) getSysAttMainService().findFirstOne(hqlInfo);
		if(sysAttMain!=null)
			return sysAttMain;
		return null;
	}

	/**
	 * Snapshots the document's content attachment (editonline, or mainonline when fdNeedContent is
	 * "0") as a track entry. It clones the attachment, may swap the clone's stream for the latest
	 * cloud copy, builds a cleaned file name, adds a KmImissiveAttTrack, and then moves the clone
	 * under that track with fdKey. When the document has no content attachment, nothing happens.
	 */
	@Override
	public void addAtt(KmImissiveSendMain kmImissiveSendMain, String fdKey, String fileType,String nodeName) throws Exception {
		String attKey = "editonline";
		if("0".equals(kmImissiveSendMain.getFdNeedContent())){
			attKey = "mainonline";
		}
		SysAttMain sysAttMain = findAtt(kmImissiveSendMain.getFdId(),
                "com.selnotix.kmss.km.imissive.model.KmImissiveSendMain", attKey);
		if(sysAttMain != null){
			SysAttMain originalAtt = clone(sysAttMain);
			// The cloud stream replaces the clone's content only when SysAttWpsCloudUtil is
			// enabled, fdNeedContent is "1" and a download URL comes back. The size recorded is
			// the value available() reports on the opened stream.
			if(SysAttWpsCloudUtil.isEnable()&&"1".equals(kmImissiveSendMain.getFdNeedContent())) {
				String wpsUrl = SysAttWpsCloudUtil.getWpsDownloadUrl(sysAttMain.getFdId());
				if (StringUtil.isNotNull(wpsUrl)) {
					InputStream in = null;
					in = FileDowloadUtil.getFileInputStream(wpsUrl);
					Integer fileLength = in.available();
					originalAtt.setInputStream(in);
					originalAtt.setFdSize(Double.valueOf(fileLength.toString()));
				}
			}
			// The file name must contain a dot. Base and suffix are split at the last dot; for
			// example "editonline.docx" gives base "editonline" and suffix ".docx".
			String attFileName = originalAtt.getFdFileName();
			String fdName = attFileName.substring(0,attFileName.lastIndexOf("."));
			String attFileSuffix = attFileName.substring(attFileName.lastIndexOf("."));
			StringBuffer fileName = new StringBuffer();
			// The name prefix depends on fileType: "0", "3", "5" and "6" each add their own
			// resource text. Any other type adds nothing, so the name then starts with the "_"
			// that follows.
			if("0".equals(fileType)){
				fileName.append(ResourceUtil.getString("sysAttMain.originalDraft", "sys-attachment"));
			}
			if("3".equals(fileType)){
				fileName.append(ResourceUtil.getString("sysAttMain.finalDraft", "sys-attachment"));
			}
			if("5".equals(fileType)){
				fileName.append(ResourceUtil.getString("nodename.modify", "km-imissive"));
			}
			if("6".equals(fileType)){
				fileName.append(ResourceUtil.getString("nodename.noderevision", "km-imissive"));
			}
			//文件名加上上传人
			fileName.append("_");
			fileName.append(UserUtil.getUser().getFdName());
			fileName.append("_");
			// An empty base, or the generic bases editonline and mainonline in any letter case, is
			// replaced by the document subject. Example before cleaning:
			// prefix_UserName_Subject_timestamp.docx.
			if(StringUtil.isNull(fdName) ||"editonline".equals(fdName.toLowerCase())||"mainonline".equals(fdName.toLowerCase())){
				fdName = kmImissiveSendMain.getDocSubject();
			}
			fileName.append(fdName);
			fileName.append("_");
			fileName.append(DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME)).append(attFileSuffix);
			//文件名中的非法字符替换为下划线或单引号
			String _fdFileName = fileName.toString();
			// Slashes, backslashes, colons, asterisks, question marks and pipes become "_"; double
			// quotes and angle brackets become a single quote; spaces and hyphens become "_".
			// Example: "A/B - C" becomes "A_B___C". The hyphens in the timestamp are replaced the
			// same way.
			_fdFileName = _fdFileName.replaceAll("[/\\\\:*?|]","_");
			_fdFileName = _fdFileName.replaceAll("[\"<>]","\'");
			_fdFileName = _fdFileName.replaceAll(" ","_");
			_fdFileName = _fdFileName.replaceAll("-","_");
			KmImissiveAttTrack kmImissiveAttTrack = new KmImissiveAttTrack();
			kmImissiveAttTrack.setFdMainId(kmImissiveSendMain.getFdId());
			kmImissiveAttTrack.setFileId(originalAtt.getFdId());
			kmImissiveAttTrack.setFileName(_fdFileName);
			kmImissiveAttTrack.setFileType(fileType);
            kmImissiveAttTrack.setFdNodeName(nodeName);
			kmImissiveAttTrack.setDocCreator(kmImissiveSendMain.getDocCreator());
			kmImissiveAttTrack.setDocCreateTime(new Date());
			//设置附件控制字段的值
			getKmImissiveAttTrackService().setAttTrackAuth(kmImissiveAttTrack, kmImissiveSendMain);

			// The log event type follows the file type for "0", "3" and "5"; type "6" sets no
			// event type.
			if("0".equals(kmImissiveAttTrack.getFileType())){
				UserOperHelper.setEventType(ResourceUtil.getString("km-imissive:nodename.original"));
			}
			if("3".equals(kmImissiveAttTrack.getFileType())){
				UserOperHelper.setEventType(ResourceUtil.getString("km-imissive:nodename.final"));
			}
			if("5".equals(kmImissiveAttTrack.getFileType())){
				UserOperHelper.setEventType(ResourceUtil.getString("km-imissive:nodename.modify"));
			}
			UserOperContentHelper.putAdd(kmImissiveAttTrack, new String[] {
					"fdMainId", "fileId", "fileName", "fileType", "fdNodeName",
					"docCreator", "docCreateTime" ,"authAttNodownload",
					"authAttNocopy", "authAttNoprint", "authAttDownloads",
					"authAttCopys", "authAttPrints"});

			// The track is saved first because its generated id becomes the clone's fdModelId. The
			// clone then moves from the send model to KmImissiveAttTrack under fdKey with the
			// cleaned name, so the original content attachment stays on the document.
			String fdAttTrackId = getKmImissiveAttTrackService().add(kmImissiveAttTrack);
			originalAtt.setFdFileName(_fdFileName);
			originalAtt.setFdModelId(fdAttTrackId);
			originalAtt.setFdKey(fdKey);
			originalAtt.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveAttTrack");
			getSysAttMainService().update(originalAtt);
		}
	}

	/**
	 * Finds the send document created from a registration detail through fdDetailIdOa, or returns
	 * null when none exists. addSend uses it so that signing the same detail again reuses the
	 * document.
	 */
	@Override
	public KmImissiveSendMain findByRegDetailId(String fdDetailId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmImissiveSendMain.fdDetailIdOa=:fdDetailId");
		hqlInfo.setParameter("fdDetailId", fdDetailId);
		KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) findFirstOne(hqlInfo);
		if(kmImissiveSendMain != null){
			return kmImissiveSendMain;
		}else{
			return null;
		}
	}

	/**
	 * Pushes the document's process through with an admin pass. It converts the model to a
	 * workflow form, takes the first node of the stored process as the task, writes a JSON
	 * parameter string with operationType admin_pass, and runs updateByPanel inside
	 * backgroundAuthService.switchUser. The process must exist under the document id and have at
	 * least one node.
	 */
	@Override
	public void updateProcess(String fdMainId) throws Exception {
		KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) findByPrimaryKey(fdMainId);
		IBackgroundAuthService backgroundAuthService = (IBackgroundAuthService)SpringBeanUtil.getBean("backgroundAuthService");
		ILbpmProcessService lbpmProcessService = (ILbpmProcessService)SpringBeanUtil.getBean("lbpmProcessService");
		ISysWfMainForm wfForm = null;
		// A null form is passed in; the returned form is cast to ISysWfMainForm, whose business
		// form carries the parameter JSON below.
		wfForm = (ISysWfMainForm) convertModelToForm((IExtendForm) wfForm,
				kmImissiveSendMain, new RequestContext());
		SysWfBusinessForm businessForm = wfForm.getSysWfBusinessForm();
		LbpmProcess process = (LbpmProcess) lbpmProcessService.findByPrimaryKey(kmImissiveSendMain.getFdId());
		LbpmNode node = process.getFdNodes().get(0);
		String taskId = node.getFdId();
		String activeType = node.getFdActivityType();
		// The JSON is assembled by hand. Example shape:
		// {"taskId":"n1","processId":"p1","activityType":"t1","operationType":"admin_pass","param":{"operationName":...,"auditNote":...}}
		// with the fixed operation name and note texts.
		StringBuilder paramBuilder = new StringBuilder();
		paramBuilder.append("{\"taskId\":\"");
		paramBuilder.append(taskId);
		paramBuilder.append("\",\"processId\":\"");
		paramBuilder.append(process.getFdId());
		paramBuilder.append("\",\"activityType\":\"");
		paramBuilder.append(activeType);
		paramBuilder.append("\",\"operationType\":\"admin_pass\",\"param\":{\"operationName\":\"终审通过\",");
		paramBuilder.append("\"auditNote\":\"管理员终审通过!\"}}");
		businessForm.setFdParameterJson(paramBuilder.toString());
		// The Runner receives businessForm as its argument and casts it to LbpmProcessForm. The
		// process service is looked up again inside the runner instead of reusing the outer
		// variable.
		backgroundAuthService.switchUser("a", new Runner() {
			@Override
			public Object run(Object businessForm) throws Exception {
				ILbpmProcessService lbpmProcessService = (ILbpmProcessService)SpringBeanUtil.getBean("lbpmProcessService");
				lbpmProcessService.updateByPanel((LbpmProcessForm) businessForm);
				return null;
			}
		}, businessForm);

	}

	/**
	 * Saves through the parent and flushes pending Hibernate writes before querying the content
	 * attachment. When ImissiveUtil.judgeCloudOrOaassist() is true, a new thread submits a
	 * KmImissiveWpsThread to wpsThreadPool, passing the content attachment id when one exists. The
	 * remaining lines only write debug logs. Returns the id from the parent save.
	 */
	@Override
	public String add(IExtendForm form, RequestContext requestContext) throws Exception {
		KmImissiveSendMainForm kmImissiveSendMainForm = (KmImissiveSendMainForm) form;
		String fdId = super.add(form, requestContext);
		getBaseDao().getHibernateTemplate().flush();
		String contentKey;
		// Content key follows the form: fdNeedContent "1" gives editonline, anything else gives
		// mainonline. The query uses the form's fdId, which must be the id the parent save used.
		if ("1".equals(kmImissiveSendMainForm.getFdNeedContent())) {
			contentKey = "editonline";
		} else {
			contentKey = "mainonline";
		}
		// Declared final so the lambda below can read it after this method returns.
		final List atts = getSysAttMainService().findByModelKey(KmImissiveSendMain.class.getName(),
				kmImissiveSendMainForm.getFdId(), contentKey);
		if (logger.isDebugEnabled()) {
			logger.debug("start_KmImissiveSendMainServiceImp-add=======:" + atts.size());
		}
		if (atts.size() > 0) {
			SysAttMain sysAttMain = (SysAttMain) atts.get(0);
			String attId = sysAttMain.getFdId();
			if (logger.isDebugEnabled()) {
				logger.debug("start_KmImissiveSendMainServiceImp-add-attId=======:" + attId);
				logger.debug(
						"start_KmImissiveSendMainServiceImp-add-modelid=======:" + ((SysAttMain) atts.get(0)).getFdModelId());
				logger.debug("start_KmImissiveSendMainServiceImp-add-modelname=======:"
						+ ((SysAttMain) atts.get(0)).getFdModelName());
				logger.debug("start_KmImissiveSendMainServiceImp-add-fdID=======:" + fdId);
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("是否书签替换？" + ImissiveUtil.judgeCloudOrOaassist());// 判断是否开启书签替换
		}
		if (ImissiveUtil.judgeCloudOrOaassist()) {// 书签替换
			if (logger.isDebugEnabled()) {
				logger.debug("书签替换");
			}
			// The plain thread only hands the job to the pool, so add returns without waiting for
			// either. With no content attachment the job is built without an attachment id and an
			// error is logged.
			new Thread(() -> {
				KmImissiveWpsThread thread = null;
				if (atts.size() > 0) {
					thread = new KmImissiveWpsThread(kmImissiveSendMainForm.getFdId(), getModelName(),
							kmImissiveSendMainForm.getDocSubject(), ((SysAttMain) atts.get(0)).getFdId());
				} else {
					logger.error("附件不存在！！！");
					thread = new KmImissiveWpsThread(kmImissiveSendMainForm.getFdId(), getModelName(),
							kmImissiveSendMainForm.getDocSubject());
				}
				wpsThreadPool.execute(thread);
			}).start();

		}
		// Debug output only, repeating the attachment details after the job has been started.
		if (atts.size() > 0) {
			SysAttMain sysAttMain = (SysAttMain) atts.get(0);
			String attId = sysAttMain.getFdId();
			if (logger.isDebugEnabled()) {
				logger.debug("end_KmImissiveSendMainServiceImp-add-attId=======:" + attId);
				logger.debug(
						"end_KmImissiveSendMainServiceImp-add-modelid=======:" + ((SysAttMain) atts.get(0)).getFdModelId());
				logger.debug("end_KmImissiveSendMainServiceImp-add-modelname=======:"
						+ ((SysAttMain) atts.get(0)).getFdModelName());
				logger.debug("end_KmImissiveSendMainServiceImp-add-fdID=======:" + fdId);
			}
		}
		return fdId;
	}

	/**
	 * Creates a send document that answers an incoming registration detail and signs that detail.
	 * For outside documents (fdIsFromOut "1" with a detail id) it first signs with the remote data
	 * center and saves a new document only on reply status "0". Local documents are saved first,
	 * then their KmImissiveRegDetailList is marked signed.
	 */
	@Override
	public void addSend(IExtendForm form, RequestContext requestContext) throws Exception {
		KmImissiveSendMainForm kmImissiveSendMainForm = (KmImissiveSendMainForm) form;
		if ("1".equals(kmImissiveSendMainForm.getFdIsFromOut())) {
			if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdDetailId())) {
				// An existing document already linked to this detail is reused, so signing twice
				// does not add a second document. Otherwise the form's id is sent to the center as
				// the receiving id.
				KmImissiveSendMain kmImissiveSendMain = this.findByRegDetailId(kmImissiveSendMainForm.getFdDetailId());
				String sendid="";
				if (kmImissiveSendMain==null) {
					sendid = kmImissiveSendMainForm.getFdId();
				} else {
					sendid = kmImissiveSendMain.getFdId();
				}
				KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter = (KmImissiveRegDetailListOuter) kmImissiveRegDetailListOuterService
						.findByPrimaryKey(kmImissiveSendMainForm.getFdDetailId());

				// Each data center whose fdAppkey equals the unit's fdCenterCode is tried. Only
				// centers of fdType "0" are used, and fdDataType "json" or "xml" picks the request
				// format; other values send nothing.
				List<SysUnitDataCenter> centers = this.getSysUnitDataCenterService().findAll();
				KmImissiveUnit kmImissiveUnit = kmImissiveRegDetailListOuter.getFdUnit();
				String fdCenterCode = kmImissiveUnit.getFdCenterCode();
				if (centers != null && centers.size() > 0) {
					for (SysUnitDataCenter sysUnitDataCenter : centers) {
						String fdAppKey = sysUnitDataCenter.getFdAppkey();
						if(fdAppKey.equals(fdCenterCode)) {
							String fdType = sysUnitDataCenter.getFdType();
							if ("0".equals(fdType)) {
								String fdDataType = sysUnitDataCenter.getFdDataType();
								JSONObject resultJson = new JSONObject();
								if ("json".equals(fdDataType)) {
									String result = sendSignByReqType(kmImissiveRegDetailListOuter, "Sign",sendid,
											sysUnitDataCenter);
									if(StringUtil.isNotNull(result)) {
										resultJson = JSONObject.fromObject(result);
									}
								} else if ("xml".equals(fdDataType)) {
									String result = sendSignXmlByReqType(kmImissiveRegDetailListOuter, "Sign",sendid, sysUnitDataCenter);
									if(StringUtil.isNotNull(result)) {
										// An XML reply is unmarshalled into DataResult and
										// converted by JAXBUtil.parserResult into the same JSON
										// shape, so both formats share the status check below.
										Unmarshaller resultUnmarshaller = JAXBUtil.getUnMarshaller(DataResult.class);
										DataResult dataResult = (DataResult) resultUnmarshaller.unmarshal(new StringReader(result));
										resultJson = JAXBUtil.parserResult(dataResult);
									}
								}
								// An empty result, from an empty reply or an unknown data type,
								// neither saves nor fails. Status "0" saves and signs; any other
								// status throws an Exception carrying the reply's msg.
								if(!resultJson.isEmpty()) {
									if ("0".equals(resultJson.get("status"))) {
										if (kmImissiveSendMain==null) {
											// this.add also flushes and may start the bookmark
											// job, exactly like a normal form save.
											sendid = this.add(form, requestContext);
										}else {
											sendid = kmImissiveSendMain.getFdId();
										}
										
										kmImissiveRegDetailListOuter.setFdStatus("2");
										kmImissiveRegDetailListOuter.setFdSignType("1");
										kmImissiveRegDetailListOuter.setFdSigner(UserUtil.getUser());
										kmImissiveRegDetailListOuter.setFdSignTime(new Date());
										kmImissiveRegDetailListOuter.setFdReceiveId(sendid);
										kmImissiveRegDetailListOuterService.update(kmImissiveRegDetailListOuter);
										kmImissiveRegDetailListOuterService.deleteTodo(kmImissiveRegDetailListOuter);
										
									} else {
										throw new Exception((String) resultJson.get("msg"));
									}

								}
							}

						}
						
					}
				}
			}else {
				// Outside document without a detail id: plain parent save with no sign-back.
				super.add(form, requestContext);
			}
		} else {
			// Local path: the document is saved before the detail is touched. The detail found by
			// id is used directly and is then marked signed the same way as the outside path.
			String sendid = super.add(form, requestContext);
			if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdDetailId())) {
				KmImissiveRegDetailList kmImissiveRegDetailList = (KmImissiveRegDetailList) kmImissiveRegDetailListService.findByPrimaryKey(kmImissiveSendMainForm.getFdDetailId());
				kmImissiveRegDetailList.setFdStatus("2");
				kmImissiveRegDetailList.setFdSignType("1");
				kmImissiveRegDetailList.setFdSigner(UserUtil.getUser());
				kmImissiveRegDetailList.setFdSignTime(new Date());
				kmImissiveRegDetailList.setFdReceiveId(sendid);
				kmImissiveRegDetailListService.update(kmImissiveRegDetailList);
				kmImissiveRegDetailListService.deleteTodo(kmImissiveRegDetailList);
			}
			
		}
		
	}

	/**
	 * Delegates to kmImissiveXformDataService to read bookmark values from the custom form data.
	 * addWpsBookMarks merges the result with getbaseBookMarks.
	 */
	public com.alibaba.fastjson.JSONObject getXformBookMarks(KmImissiveSendMain kmImissiveSendMain,
			IExtendForm mainForm, HttpServletRequest request) {
		IKmImissiveXformDataService kmImissiveXformDataService = ((IKmImissiveXformDataService) SpringBeanUtil
				.getBean("kmImissiveXformDataService"));
		return kmImissiveXformDataService.getXformData(kmImissiveSendMain, mainForm,
				request);
	}

	/**
	 * Maps form fields to the bookmark names used in document templates, skipping empty fields.
	 * Joint issuing (fdIsJoint "2") appends the other units to sendunit. All values are escaped at
	 * the end.
	 */
	@Override
	public JSONObject getbaseBookMarks(KmImissiveSendMainForm kmImissiveSendMainForm) {
		JSONObject json = new JSONObject();
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getDocSubject())) {
			json.put("docsubject", kmImissiveSendMainForm.getDocSubjectBak());
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdDocTypeStr())) {
			json.put("doctype", kmImissiveSendMainForm.getFdDocTypeStr());
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdSendtoUnitName())) {
			String unitName = kmImissiveSendMainForm.getFdSendtoUnitName();
			// Example: sending unit "Unit A" with other units "Unit B;Unit C" gives "Unit A;Unit
			// B;Unit C".
			if ("2".equals(kmImissiveSendMainForm.getFdIsJoint())) {
				unitName = unitName + ";" + kmImissiveSendMainForm.getFdOtherSendUnitNames();
			}
			json.put("sendunit", unitName);// 发文单位
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdDocNum())) {
			json.put("docnum", kmImissiveSendMainForm.getFdDocNum());// 发文字号
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdIdentification())) {
			json.put("identification", kmImissiveSendMainForm.getFdIdentification());// 打印标识
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdDocFlow())) {
			json.put("docflow", kmImissiveSendMainForm.getFdDocFlow());// 文件呈批流程
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdCheckerName())) {
			json.put("checker", kmImissiveSendMainForm.getFdCheckerName());// 校对人
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdEmergencyGradeStr())) {
			json.put("emergency", kmImissiveSendMainForm.getFdEmergencyGradeStr());// 紧急程度
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdSecretGradeStr())) {
			json.put("secretgrade", kmImissiveSendMainForm.getFdSecretGradeStr());// 密级程度
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdSignatureName())) {
			json.put("signature", kmImissiveSendMainForm.getFdSignatureName());// 签发人
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdDraftUnitName())) {
			json.put("draftunit", kmImissiveSendMainForm.getFdDraftUnitName());// 拟稿单位名称
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdDraftDeptName())) {
			json.put("draftdept", kmImissiveSendMainForm.getFdDraftDeptName());// 拟稿部门名称
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdDrafterName())) {
			json.put("drafter", kmImissiveSendMainForm.getFdDrafterName());// 拟稿人
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdDraftTime())) {
			json.put("drafttime", kmImissiveSendMainForm.getFdDraftTime());// 拟稿时间
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdDeadTime())) {
			json.put("deadtime", kmImissiveSendMainForm.getFdDeadTime());// 有效期限
		}

		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdPrintUnitName())) {
			json.put("printunit", kmImissiveSendMainForm.getFdPrintUnitName());// 印发单位名称
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdPrintTime())) {
			json.put("printtimen", kmImissiveSendMainForm.getFdPrintTime());// 印发日期_年
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdPrintTimeNum())) {
			json.put("printtime", kmImissiveSendMainForm.getFdPrintTimeNum());// 印发日期_数字
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdPrintTimeUpper())) {
			json.put("printtimecn", kmImissiveSendMainForm.getFdPrintTimeUpper());// 印发日期_中文
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdLevel())) {
			json.put("level", kmImissiveSendMainForm.getFdLevel());// 密集字段
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdVersion())) {
			json.put("version", kmImissiveSendMainForm.getFdVersion());// 版次
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdSecretYear())) {
			json.put("secretyear", kmImissiveSendMainForm.getFdSecretYear());// 密集字段_解密年限
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdContent())) {
			json.put("content", kmImissiveSendMainForm.getFdContent());// 内容
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getDocPublishTimeUpper())) {
			json.put("signdatecn", kmImissiveSendMainForm.getDocPublishTimeUpper());// 签发时间（中）
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getDocPublishTimeNum())) {
			json.put("signdate", kmImissiveSendMainForm.getDocPublishTimeNum());// 签发时间（数字）
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getDocPublishTime())) {
			json.put("signdaten", kmImissiveSendMainForm.getDocPublishTime());// 签发时间（年）
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdPrintNum())) {
			json.put("printnum", kmImissiveSendMainForm.getFdPrintNum());// 印数
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdPrintPageNum())) {
			json.put("printpagenum", kmImissiveSendMainForm.getFdPrintPageNum());// 印页数
		}
		// Each multi-name list swaps ";" for "、", so "A;B;C" becomes "A、B、C". The same applies to
		// main, report and person name lists below.
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdCopytoNames())) {
			String copyToNames = kmImissiveSendMainForm.getFdCopytoNames();
			if (StringUtil.isNotNull(copyToNames)) {
				copyToNames = copyToNames.replaceAll(";", "、");
			}
			json.put("copytounit", copyToNames);// 抄送单位
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdMaintoNames())) {
			String mainToNames = kmImissiveSendMainForm.getFdMaintoNames();
			if (StringUtil.isNotNull(mainToNames)) {
				mainToNames = mainToNames.replaceAll(";", "、");
			}
			json.put("maintounit", mainToNames);// 主送单位
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdReporttoNames())) {
			String reportToNames = kmImissiveSendMainForm.getFdReporttoNames();
			if (StringUtil.isNotNull(reportToNames)) {
				reportToNames = reportToNames.replaceAll(";", "、");
			}
			json.put("reporttounit", reportToNames);// 上报单位
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdMissiveMpersonNames())) {
			String mPersonNames = kmImissiveSendMainForm.getFdMissiveMpersonNames();
			if (StringUtil.isNotNull(mPersonNames)) {
				mPersonNames = mPersonNames.replaceAll(";", "、");
			}
			json.put("maintoperson", mPersonNames);// 主送个人
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdMissiveCpersonNames())) {
			String cPersonNames = kmImissiveSendMainForm.getFdMissiveCpersonNames();
			if (StringUtil.isNotNull(cPersonNames)) {
				cPersonNames = cPersonNames.replaceAll(";", "、");
			}
			json.put("copytoperson", cPersonNames);// 抄送个人
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdMissiveRpersonNames())) {
			String rPersonNames = kmImissiveSendMainForm.getFdMissiveRpersonNames();
			if (StringUtil.isNotNull(rPersonNames)) {
				rPersonNames = rPersonNames.replaceAll(";", "、");
			}
			json.put("reporttoperson", rPersonNames);// 上报个人
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdReserveOne())) {
			json.put("reserveone", kmImissiveSendMainForm.getFdReserveOne());// 预留1
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdReserveTwo())) {
			json.put("reservetwo", kmImissiveSendMainForm.getFdReserveTwo());// 预留2
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdReserveThree())) {
			json.put("reservethree", kmImissiveSendMainForm.getFdReserveThree());// 预留3
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdReserveFour())) {
			json.put("reservefour", kmImissiveSendMainForm.getFdReserveFour());// 预留4
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdReserveFive())) {
			json.put("reservefive", kmImissiveSendMainForm.getFdReserveFive());// 预留5
		}
		// Every value becomes a string with single and double quotes turned into numeric entities,
		// e.g. O'Neil becomes O&#039;Neil. Only existing keys are overwritten, so the key set
		// being iterated does not change.
		Iterator it = json.keys();
		while (it.hasNext()) {
			String key = (String) it.next();
			String value = json.get(key).toString();
			json.put(key, value.replaceAll("'", "&#039;").replaceAll("\"", "&#034;"));
		}
		return json;
	}

	/**
	 * Saves a send document while guarding its number. With a non-empty fdDocNum it checks the
	 * database, claims "<number>_gwSend" in CallNumberCache under a class lock, and takes a
	 * component lock; both are released after success and after failure. It then advances the
	 * number counter, fills defaults, publish texts, flow number and identification, saves,
	 * records the original-draft track, and updates any linked meeting summary.
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) modelObj;
		KmImissiveNumberLock kmImissiveNumberLock = new KmImissiveNumberLock(
				kmImissiveSendMain.getFdId());
		String rtnVal = "";
		String numberVal = "";
		try {
			// 新增时，检查唯一性
			if (StringUtil.isNotNull(kmImissiveSendMain.getFdDocNum())
					&& !checkUniqueNum(kmImissiveSendMain.getFdId(),
							kmImissiveSendMain.getFdTemplate().getFdId(),
							kmImissiveSendMain.getFdDocNum())) {
				// A number held by another document whose status is not "00" fails before any
				// cache entry is made. numberVal is still empty at that point, so cleanup removes
				// no key that belongs to someone else.
				throw new Exception("编号已被占用");
			}

			if (StringUtil.isNotNull(kmImissiveSendMain.getFdDocNum())) {
				String numberKey = kmImissiveSendMain.getFdDocNum() + "_gwSend";
				// Check and put happen inside one synchronized block, so two saves in this JVM
				// with the same number cannot both pass; the second one throws RuntimeException.
				synchronized (CallNumberCache.class) {
					String fdModelId = CallNumberCache.getInstance().get(numberKey);
					if (StringUtil.isNotNull(fdModelId)) {
						logger.error("编号已被占用_send_add");
						throw new RuntimeException("编号已被占用");
					} else {
						CallNumberCache.getInstance().put(numberKey,
								kmImissiveSendMain.getFdId());
						// numberVal keeps the key only after this call has put it, so the cleanup
						// removes only an entry this call created.
						numberVal = numberKey;
					}
				}
				// 锁文档
				getComponentLockService().tryLock(kmImissiveNumberLock,
						kmImissiveSendMain.getFdDocNum());
			}
			// 获取流程化编号的流水号并更新
			String fdDocNum = kmImissiveSendMain.getFdDocNum();
			String fdFlowNo = kmImissiveSendMain.getFdFlowNo();
			String fdNoRule = kmImissiveSendMain.getFdNoRule();
			String fdNumberMainId = kmImissiveSendMain.getFdNumberMainId();
			// The number counter only moves forward. When all four number fields are set, the year
			// is empty or the current one, and the stored counter is below fdFlowNo, the counter
			// is raised to fdFlowNo. Example: counter 12 and fdFlowNo "15" gives 15; fdFlowNo "9"
			// leaves 12; an fdYearNo from another year leaves it unchanged.
			if (StringUtil.isNotNull(fdDocNum)
					&& StringUtil.isNotNull(fdFlowNo)
					&& StringUtil.isNotNull(fdNoRule)
					&& StringUtil.isNotNull(fdNumberMainId)) {
				ISysNumberMainFlowService sysNumberMainFlowService = (ISysNumberMainFlowService) SpringBeanUtil
						.getBean("sysNumberMainFlowService");
				SysNumberMainFlow sysNumberMainFlow = (SysNumberMainFlow) sysNumberMainFlowService
						.findByPrimaryKey(fdNumberMainId,
								SysNumberMainFlow.class, true);
				String fdYearNo = kmImissiveSendMain.getFdYearNo();
				Calendar cal = Calendar.getInstance();
				int nowYear = cal.get(Calendar.YEAR);
				if (sysNumberMainFlow != null && sysNumberMainFlow
						.getFdFlowNum() != Integer.parseInt(fdFlowNo)) {
					if (StringUtil.isNull(fdYearNo) || (Integer
							.parseInt(fdYearNo) == nowYear)) {
						if (sysNumberMainFlow.getFdFlowNum() < Integer
								.parseInt(fdFlowNo)) {
							int number = Integer.parseInt(fdFlowNo);
							sysNumberMainFlowService
									.updateFlowNo(sysNumberMainFlow, number);
						}
					}
				}
			}
			// Drafter and draft time fall back to the current user and now only when they are
			// still unset.
			if (kmImissiveSendMain.getFdDrafter() == null) {
				kmImissiveSendMain.setFdDrafter(UserUtil.getUser());
			}
			if (kmImissiveSendMain.getFdDraftTime() == null) {
				kmImissiveSendMain.setFdDraftTime(new Date());
			}

			// 发文发布时间（大写）
			if (kmImissiveSendMain.getDocPublishTime() != null) {
				// The same date formatting as in the finish handler, but here both texts are
				// rebuilt whenever a publish time exists.
				Date date = kmImissiveSendMain.getDocPublishTime();
				String publishTimeUpper = DateUtil.convertDateToString(date,
						"date", null);
				String publishTimeNum = DateUtil.convertDateToString(date,
						"date", null);
				if ("zh".equals(
						UserUtil.getKMSSUser().getLocale().getLanguage())) {
					publishTimeUpper = ImissiveUtil.cnDate(publishTimeUpper);
					publishTimeNum = ImissiveUtil.transferDateToChinese(
							publishTimeNum);
				}
				kmImissiveSendMain.setDocPublishTimeUpper(publishTimeUpper);
				kmImissiveSendMain.setDocPublishTimeNum(publishTimeNum);
			}

			// A flow id on the template produces a separate process flow number through
			// generateFlowNumberByType with true as its last argument, while getdocNum passes
			// false.
			String fdFolwId = kmImissiveSendMain.getFdTemplate()
					.getFdFlowId();
			if (StringUtil.isNotNull(fdFolwId)) {
				// 生成流程编号
				String fdDocFlow = sysNumberFlowService
						.generateFlowNumberByType(kmImissiveSendMain,
								fdFolwId, true);
				kmImissiveSendMain.setFdDocFlow(fdDocFlow);
			}

			// 公文单位唯一标识
			try {
				// A failure to build the unit identification is logged and ignored, so the save
				// still proceeds.
				String fdIdentification = ImissiveUtil
						.generateUniqueIdentification(kmImissiveSendMain);
				if (StringUtil.isNotNull(fdIdentification)) {
					kmImissiveSendMain.setFdIdentification(fdIdentification);
				}
			} catch (Exception e) {
				logger.error("add_generateUniqueIdentification() error:{}", e);
			}

			// The component lock is released as soon as the parent save returns, before the track
			// and meeting steps run.
			rtnVal = super.add(kmImissiveSendMain);
			getComponentLockService().unLock(kmImissiveNumberLock);

			// 草稿不同起草环节
			String docStatus = kmImissiveSendMain.getDocStatus();
			// Any status other than "10" records an original-draft track: key "originalAtt", file
			// type "0".
			if (!"10".equals(docStatus)) {
				// 添加起草的附件 正文和附件/主内容附件状态轨迹
				addAtt(kmImissiveSendMain, "originalAtt", "0",
						ResourceUtil.getString(
								"kmImissiveAttTrack.fdNodeName.satrt",
								"km-imissive"));
			}

			// 摘要的新增，即为发起
			String fdModelId = kmImissiveSendMain.getFdModelId();
			String fdModelName = kmImissiveSendMain.getFdModelName();
			// For documents linked to a meeting, the topic provider's summary flag is set for this
			// document. The last argument is true for any status other than "10" and false for
			// "10".
			if (StringUtil.isNotNull(fdModelId)
					&& StringUtil.isNotNull(fdModelName)
					&& "com.selnotix.kmss.km.imeeting.model.KmImeetingMain"
							.equals(fdModelName)) {
				IMeetingTopicProvider provider = KmImissiveExtPluginUtil
						.getTopicProviderByKey("gkp");
				if (!"10".equals(docStatus)) {
					provider.updateMeetingSymmaryFlag(fdModelId,
							"com.selnotix.kmss.km.imeeting.model.KmImeetingMain",
							kmImissiveSendMain.getFdId(), true, true);
				} else {
					provider.updateMeetingSymmaryFlag(fdModelId,
							"com.selnotix.kmss.km.imeeting.model.KmImeetingMain",
							kmImissiveSendMain.getFdId(), true, false);
				}
			}
		} catch (Exception e) {
			// The catch releases the lock, drops the cache key and logs before rethrowing. The
			// finally block releases and drops again on every outcome, so a successful save also
			// frees both.
			getComponentLockService().unLock(kmImissiveNumberLock);
			CallNumberCache.getInstance().remove(numberVal);
			logger.error("编号或已被占用！");
			logger.error("add error:{}", e);
			throw e;
		} finally {
			getComponentLockService().unLock(kmImissiveNumberLock);
			CallNumberCache.getInstance().remove(numberVal);
		}
		return rtnVal;
	}

    /**
     * Entry point for bookmark filling. It reloads the document, builds its form, merges base
     * bookmarks and custom form bookmarks with ImissiveUtil.combineJson, and passes them to the
     * five-argument overload. Type "addIn" instead only renames the content attachment and returns
     * without filling anything.
     */
    @Override
    public void addWpsBookMarks(String fdModelId, String fdModelName,
            String type, String fdAttId) throws Exception {
        RequestContext requestContext = new RequestContext();
        KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) findByPrimaryKey(
                fdModelId, KmImissiveSendMain.class, true);
        KmImissiveSendMainForm kmImissiveSendMainForm = new KmImissiveSendMainForm();
        kmImissiveSendMainForm = (KmImissiveSendMainForm) convertModelToForm(
                kmImissiveSendMainForm, kmImissiveSendMain, requestContext);

        // 获得系统书签, 构建书签
        JSONObject baseBookMarks = getbaseBookMarks(kmImissiveSendMainForm);
        com.alibaba.fastjson.JSONObject xformBookMarks = getXformBookMarks(
                kmImissiveSendMain, kmImissiveSendMainForm,
                requestContext.getRequest());
        JSONObject bookMarks = ImissiveUtil.combineJson(baseBookMarks,
                xformBookMarks);
        String contentKey = "";
        if ("1".equals(kmImissiveSendMain.getFdNeedContent())) {
            contentKey = "editonline";
        } else {
            contentKey = "mainonline";
        }
        // 如果是发起则修改文件名称
        if ("addIn".equals(type)) {
            List atts = getSysAttMainService().findByModelKey(
                    KmImissiveSendMain.class.getName(),
                    kmImissiveSendMain.getFdId(), contentKey);
            if (atts != null && atts.size() > 0) {
                SysAttMain sysAttMain = (SysAttMain) atts.get(0);
                // Only editonline attachments are renamed, to the subject plus the old suffix; for
                // example "draft.docx" with subject "Notice" becomes "Notice.docx". mainonline
                // attachments keep their names.
                if ("addIn".equals(type) && "editonline".equals(contentKey)) {
                    String fileName = sysAttMain.getFdFileName();
                    String suffix = fileName
                            .substring(fileName.lastIndexOf(".") + 1);
                    sysAttMain.setFdFileName(
                            kmImissiveSendMain.getDocSubject() + "." + suffix);
                    getSysAttMainService().update(sysAttMain);
                }
            }
            return;
        }
        addWpsBookMarks(kmImissiveSendMain, contentKey, bookMarks, type,
                fdAttId);
    }

	/**
	 * Form update. Before saving, it advances the number counter when the posted number differs
	 * from the stored one, and moves the meeting summary flag when the linked meeting changed.
	 * After the parent update a KmImissiveWpsThread job for the document is queued on
	 * wpsThreadPool.
	 */
	@Override
	public void update(IExtendForm form, RequestContext requestContext)
			throws Exception {
		String fdDocNum = requestContext.getParameter("fdDocNum");
		String fdFlowNo = requestContext.getParameter("fdFlowNo");
		String fdNoRule = requestContext.getParameter("fdNoRule");
		String fdNumberMainId = requestContext.getParameter("fdNumberMainId");
		KmImissiveSendMainForm kmImissiveSendMainForm = (KmImissiveSendMainForm) form;
		KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) findByPrimaryKey(
				kmImissiveSendMainForm.getFdId(), KmImissiveSendMain.class,
				true);
		String fdDocNum_old = kmImissiveSendMain.getFdDocNum();
		// The number comes from request parameters, not from the form. The same forward-only rule
		// as in add applies: counter 12 and fdFlowNo "15" gives 15, a lower posted value changes
		// nothing, and an unchanged number skips the step entirely.
		if (StringUtil.isNotNull(fdDocNum)
				&& !fdDocNum.equals(fdDocNum_old)
				&& StringUtil.isNotNull(fdFlowNo)
				&& StringUtil.isNotNull(fdNoRule)
				&& StringUtil.isNotNull(fdNumberMainId)) {
			ISysNumberMainFlowService sysNumberMainFlowService = (ISysNumberMainFlowService) SpringBeanUtil
					.getBean("sysNumberMainFlowService");
			SysNumberMainFlow sysNumberMainFlow = (SysNumberMainFlow) sysNumberMainFlowService
					.findByPrimaryKey(fdNumberMainId,
							SysNumberMainFlow.class, true);
			String fdYearNo = kmImissiveSendMain.getFdYearNo();
			Calendar cal = Calendar.getInstance();
			int nowYear = cal.get(Calendar.YEAR);
			if (sysNumberMainFlow != null && sysNumberMainFlow
					.getFdFlowNum() != Integer.parseInt(fdFlowNo)) {
				if (StringUtil.isNull(fdYearNo)
						|| (Integer
								.parseInt(fdYearNo) == nowYear)) {
					if (sysNumberMainFlow.getFdFlowNum() < Integer
							.parseInt(fdFlowNo)) {
						int number = Integer.parseInt(fdFlowNo);
						sysNumberMainFlowService
								.updateFlowNo(sysNumberMainFlow, number);
					}
				}
			}
		}

		String fdModelName = kmImissiveSendMain.getFdModelName();
		String fdCurModelId = kmImissiveSendMainForm.getFdModelId();
		String fdOldModelId = kmImissiveSendMain.getFdModelId();
		// 关联会议，更新摘要信息
		if (StringUtil.isNotNull(fdOldModelId)
				&& StringUtil.isNotNull(fdCurModelId)) {
			// For meeting-linked documents whose meeting id changed, the old meeting's flag is
			// cleared and the new meeting's flag is set, both with a null document id and false as
			// the last argument.
			if ("com.selnotix.kmss.km.imeeting.model.KmImeetingMain"
					.equals(fdModelName)) {
				if (!fdCurModelId.equals(fdOldModelId)) {
					IMeetingTopicProvider provider = KmImissiveExtPluginUtil
							.getTopicProviderByKey("gkp");
					provider
							.updateMeetingSymmaryFlag(fdOldModelId,
									"com.selnotix.kmss.km.imeeting.model.KmImeetingMain",
									null, false, false);
					provider
							.updateMeetingSymmaryFlag(fdCurModelId,
									"com.selnotix.kmss.km.imeeting.model.KmImeetingMain",
									null, true, false);
				}
			}
		}
		// The conversion job is queued only after the parent update has returned.
		super.update(form, requestContext);
		KmImissiveWpsThread thread = new KmImissiveWpsThread(
				kmImissiveSendMainForm.getFdId(), getModelName(),
				kmImissiveSendMainForm.getDocSubject());
		wpsThreadPool.execute(thread);
	}

	/**
	 * Counterpart of add(IBaseModel). The same database check, cache claim and component lock
	 * guard the number, and both are released in finally. It also stamps the alteror and time,
	 * rebuilds the publish texts and identification, removes supervision when fdIsSupervised is
	 * false, adds a missing original-draft track, and refreshes the access fields on every track.
	 */
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) modelObj;
		KmImissiveNumberLock kmImissiveNumberLock = new KmImissiveNumberLock(
				kmImissiveSendMain.getFdId());
		String numberVal = "";
		try {
			
			// 修改时，检查唯一性
			if (StringUtil.isNotNull(kmImissiveSendMain.getFdDocNum())
					&& !checkUniqueNum(kmImissiveSendMain.getFdId(),
							kmImissiveSendMain.getFdTemplate().getFdId(),
							kmImissiveSendMain.getFdDocNum())) {
				// Unlike add, a cache conflict here throws a checked Exception; the message is the
				// same.
				throw new Exception("编号已被占用");
			}
			
			if (StringUtil.isNotNull(kmImissiveSendMain.getFdDocNum())) {
				String numberKey = kmImissiveSendMain.getFdDocNum() + "_gwSend";
				synchronized (CallNumberCache.class) {
					String fdModelId = CallNumberCache.getInstance().get(numberKey);
					if (StringUtil.isNotNull(fdModelId)) {
						logger.error("编号已被占用_send_update");
						throw new Exception("编号已被占用");
					} else {
						CallNumberCache.getInstance().put(numberKey,
								kmImissiveSendMain.getFdId());
						numberVal = numberKey;
					}
				}

				// 锁文档
				getComponentLockService().tryLock(kmImissiveNumberLock,
						kmImissiveSendMain.getFdDocNum());
			}
			kmImissiveSendMain.setDocAlteror(UserUtil.getUser());
			kmImissiveSendMain.setDocAlterTime(new Date());

			// 发文发布时间（大写）
			if (kmImissiveSendMain.getDocPublishTime() != null) {
				Date date = kmImissiveSendMain.getDocPublishTime();
				String publishTimeUpper = DateUtil.convertDateToString(date,
						"date", null);
				String publishTimeNum = DateUtil.convertDateToString(date,
						"date", null);
				if ("zh".equals(
						UserUtil.getKMSSUser().getLocale().getLanguage())) {
					publishTimeUpper = ImissiveUtil.cnDate(publishTimeUpper);
					publishTimeNum = ImissiveUtil.transferDateToChinese(
							publishTimeNum);
				}
				kmImissiveSendMain.setDocPublishTimeUpper(publishTimeUpper);
				kmImissiveSendMain.setDocPublishTimeNum(publishTimeNum);
			}

			// 公文单位唯一标识
			try {
				String fdIdentification = ImissiveUtil
						.generateUniqueIdentification(kmImissiveSendMain);
				if (StringUtil.isNotNull(fdIdentification)) {
					kmImissiveSendMain.setFdIdentification(fdIdentification);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.update(kmImissiveSendMain);
			getComponentLockService().unLock(kmImissiveNumberLock);

			// 监督的修改为非监督，则删除监督项
			if (!kmImissiveSendMain.getFdIsSupervised()) {
				// Runs when fdIsSupervised is false; the Boolean is unboxed in the test, so it
				// must not be null. Supervision items are deleted only when a "gkp" provider
				// exists.
				ISuperviseProvider provider = KmImissiveExtPluginUtil
						.getSuperviseProviderByKey("gkp");
				if (provider != null) {
					provider.deleteSupervise(kmImissiveSendMain.getFdId(),
							KmImissiveSendMain.class.getName());
				}
			}
			// 草稿不同起草环节
			String docStatus = kmImissiveSendMain.getDocStatus();
			if (!"10".equals(docStatus)) {
				// 添加起草的附件 正文和附件/主内容附件状态轨迹
				HQLInfo hql = new HQLInfo();
				hql.setWhereBlock("kmImissiveAttTrack.fdMainId=:fdMainId and kmImissiveAttTrack.fileType=:fileType");
				hql.setParameter("fdMainId", kmImissiveSendMain.getFdId());
				hql.setParameter("fileType", "0");
				// Only a missing type "0" track triggers addAtt, so repeated saves of a non-"10"
				// document record the original draft just once.
				KmImissiveAttTrack kmImissiveAttTrack = (KmImissiveAttTrack) getKmImissiveAttTrackService()
						.findFirstOne(hql);
				// 判断未起草即添加状态和附件
				if (kmImissiveAttTrack == null) {
					addAtt(kmImissiveSendMain, "originalAtt", "0",
							ResourceUtil.getString(
									"kmImissiveAttTrack.fdNodeName.satrt",
									"km-imissive"));
				}
			}

			// 修改权限
			HQLInfo attTrackHql = new HQLInfo();
			attTrackHql.setWhereBlock("kmImissiveAttTrack.fdMainId=:fdMainId");
			attTrackHql.setParameter("fdMainId", kmImissiveSendMain.getFdId());
			// Every track's download, copy and print fields are reset from the document, so a
			// change to those fields on the document also reaches older tracks.
			List<KmImissiveAttTrack> attTracklist = getKmImissiveAttTrackService()
					.findList(attTrackHql);
			if (attTracklist.size() > 0) {
				for (KmImissiveAttTrack kmImissiveAttTrack : attTracklist) {
					getKmImissiveAttTrackService().setAttTrackAuth(
							kmImissiveAttTrack, kmImissiveSendMain);
					getKmImissiveAttTrackService().update(kmImissiveAttTrack);
				}
			}
		} catch (Exception e) {
			getComponentLockService().unLock(kmImissiveNumberLock);
			CallNumberCache.getInstance().remove(numberVal);
			logger.error("编号或已被占用！");
			logger.error("update error:{}", e);
			throw e;
		} finally {
			getComponentLockService().unLock(kmImissiveNumberLock);
			CallNumberCache.getInstance().remove(numberVal);
		}
	}

    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        String modelClassName = ModelUtil.getModelClassName(modelObj);
        if (!SysRecycleUtil.isEnableSoftDelete(modelClassName)) {
            KmImissiveSendMain main = (KmImissiveSendMain) modelObj;
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock("kmImissiveReg.fdSendMain.fdId = :fdId");
            hqlInfo.setParameter("fdId", modelObj.getFdId());
            List<KmImissiveReg> kmImissiveRegList = kmImissiveRegService.findList(hqlInfo);
            for (KmImissiveReg kmImissiveReg : kmImissiveRegList) {
                for (KmImissiveRegDetailList kmImissiveRegDetailList : kmImissiveReg.getFdDetailList()) {
                    sysNotifyMainCoreService.getTodoProvider().remove(kmImissiveRegDetailList,
                            "receiveFromSend" + kmImissiveRegDetailList.getFdUnit().getFdId());
                }
                kmImissiveRegService.delete(kmImissiveReg.getFdId());
            }
            HQLInfo hqlInfo1 = new HQLInfo();
            hqlInfo1.setWhereBlock("kmImissiveReturnOpinion.fdImissiveId = :fdId");
            hqlInfo1.setParameter("fdId", modelObj.getFdId());
            List<KmImissiveReturnOpinion> kmImissiveReturnOpinionList = kmImissiveReturnOpinionService
                    .findList(hqlInfo1);
            for (KmImissiveReturnOpinion kmImissiveReturnOpinion : kmImissiveReturnOpinionList) {
                kmImissiveReturnOpinionService.delete(kmImissiveReturnOpinion.getFdId());
            }
            // 删除跟踪
            HQLInfo hqlInfo2 = new HQLInfo();
            hqlInfo2.setWhereBlock("kmImissiveAttTrack.fdMainId = :fdId");
            hqlInfo2.setParameter("fdId", modelObj.getFdId());
            List<KmImissiveAttTrack> kmImissiveAttTrackList = getKmImissiveAttTrackService().findList(hqlInfo2);
            for (KmImissiveAttTrack kmImissiveAttTrack : kmImissiveAttTrackList) {
                kmImissiveAttTrackService.delete(kmImissiveAttTrack.getFdId());
            }
            // 签发表单
            getBaseDao().getHibernateSession()
                    .createNativeQuery("delete from km_imissive_signature where DocumentID = ?")
                    .setString(0, modelObj.getFdId()).executeUpdate();
            // Meeting documents are released and topics deleted, as the discard event does, before
            // the attachments go.
            freedMeetingDoc(main);
            deleteTopic(main);
            // 删除附件
            getSysAttMainService().delete(main, "");
        }
        super.delete(modelObj);
    }

    @Override
    public void updateAdvice(KmImissiveSendMain kmImissiveSendMain) throws Exception {

    }

    public void sendInfoToMissive(KmImissiveSendMain kmImissiveSendMain) throws Exception {
        if (kmImissiveSendMain.getFdSendtoUnit() != null) {
            KmImissiveUnit kmImissiveUnit = kmImissiveSendMain.getFdSendtoUnit();
            if (kmImissiveUnit.getFdSecretary() != null && kmImissiveUnit.getFdSecretary().size() > 0) {
                NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-imissive:kmImissive.tree.title");
                notifyContext.setKey("kmImissive.tree.title");
                notifyContext.setNotifyType("todo");
                notifyContext.setFlag(2);
                // 設置通知主題
                notifyContext.setSubject(
                        ResourceUtil.getString("kmImissiveSendMain.please.handout.document", "km-imissive"));
                List<SysOrgElement> targets = new ArrayList<>();
                targets.addAll(kmImissiveUnit.getFdSecretary());
                notifyContext.setNotifyTarget(targets);
                HashMap<String, Object> replaceMap = new HashMap<String, Object>();
                replaceMap.put("handout.subject", kmImissiveSendMain.getDocSubject());
                sysNotifyMainCoreService.send(kmImissiveSendMain, notifyContext, replaceMap);
            }
        }
    }

    /**
     * Detects the alternative workflow engine by loading its process class. Any Throwable,
     * including a missing class, counts as absent. getSignature calls it every time.
     */
    private boolean isWf() {
        try {
            Class.forName("com.selnotix.kmss.sys.workflow.engine.spi.model.SysWfProcess");
            return true;
        } catch (Throwable ex) {
            return false;
        }
    }

    /**
     * Finds who handled the newest qualifying step of the process whose id equals the document id.
     * Without the alternative engine it reads LbpmAuditNote rows with drafter_submit, handler_pass
     * or admin_pass; with it, history workitems with action ids 201, 101, 106 or 301 outside
     * oaSendNode nodes. A one-row page ordered by id descending gives the latest entry; an empty
     * page returns null.
     */
    private SysOrgElement getSignature(String processId) throws Exception {

        HQLInfo hqlInfo = new HQLInfo();
        if (!isWf()) {
            hqlInfo.setSelectBlock("lbpmAuditNote.fdHandler");
            hqlInfo.setModelName("com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote");
            hqlInfo.setWhereBlock(
                    "lbpmAuditNote.fdActionKey in (:fdActionKey) and lbpmAuditNote.fdProcess.fdId = :prcessId");
            List<String> fdActionKeys = new ArrayList<String>();
            fdActionKeys.add("drafter_submit");
            fdActionKeys.add("handler_pass");
            fdActionKeys.add("admin_pass");
            hqlInfo.setParameter("fdActionKey", fdActionKeys);
            hqlInfo.setParameter("prcessId", processId);
            hqlInfo.setOrderBy("lbpmAuditNote.fdId desc");
        }
        else{
            StringBuffer sb = new StringBuffer();
            hqlInfo.setSelectBlock("workitem.fdHandler");
            hqlInfo.setModelName("com.selnotix.kmss.sys.workflow.engine.spi.model.SysWfProcess");
            sb.append("left join sysWfProcess.fdWfHistoryNodes node ");
            sb.append("left join node.fdWfHistoryWorkitems workitem ");
            hqlInfo.setJoinBlock(sb.toString());
            String where = "";
            where += "workitem.fdActionId in (201,101,106,301)";
            where += " and node.fdNodeType <> 'oaSendNode'";
            where += " and sysWfProcess.fdId = :prcessId";
            hqlInfo.setParameter("prcessId", processId);
            hqlInfo.setWhereBlock(where);
            hqlInfo.setOrderBy("workitem.fdId desc");
        }

        hqlInfo.setPageNo(1);
        hqlInfo.setRowSize(1);
        hqlInfo.setGetCount(false);
        IBaseDao baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
        Page page = baseDao.findPage(hqlInfo);
        if (page.getTotalrows() > 0)
            return ((SysOrgElement) page.getList().get(0));
        return null;
    }

    public void setRoleService(ISysAuthRoleService roleService) {
        this.roleService = roleService;
    }

    /**
     * 设置文件权限信息
     *
     */
    private void setAttAuth(KmImissiveSendMain kmImissiveSendMain, KmImissiveReg kmImissiveReg) {
        // 文件防扩散，下载等传下去
        kmImissiveReg.setAuthAttNodownload(kmImissiveSendMain.getAuthAttNodownload());
        // The no-download, no-copy and no-print flags are always copied. The three allowed-user
        // lists are copied only when non-empty, so an empty source leaves the registration's lists
        // as they were. Each copy is a new ArrayList, so the registration does not share the
        // document's list objects.
        kmImissiveReg.setAuthAttNocopy(kmImissiveSendMain.getAuthAttNocopy());
        kmImissiveReg.setAuthAttNoprint(kmImissiveSendMain.getAuthAttNoprint());

        if (!kmImissiveSendMain.getAuthAttDownloads().isEmpty()) {
            List attDownloads = new ArrayList();
            attDownloads.addAll(kmImissiveSendMain.getAuthAttDownloads());
            kmImissiveReg.setAuthAttDownloads(attDownloads);
        }
        if (!kmImissiveSendMain.getAuthAttCopys().isEmpty()) {
            List attCopys = new ArrayList();
            attCopys.addAll(kmImissiveSendMain.getAuthAttCopys());
            kmImissiveReg.setAuthAttCopys(attCopys);
        }
        if (!kmImissiveSendMain.getAuthAttPrints().isEmpty()) {
            List attPrints = new ArrayList();
            attPrints.addAll(kmImissiveSendMain.getAuthAttPrints());
            kmImissiveReg.setAuthAttPrints(attPrints);
        }

    }

    /**
     * Automatic distribution after finish. For main, copy and report it first expands the chosen
     * unit categories through addReg4Cate, then adds directly chosen units not yet present. When
     * any unit results, it creates one KmImissiveReg with configured opinion and attachment flags,
     * copies all attachments, adds details through addDetail, stamps distributer or reporter by
     * missive type, and queues external units.
     */
    public void updateDeliverAuto(KmImissiveSendMain kmImissiveSendMain) throws Exception {
        List auhtDistributeReader = kmImissiveSendMain.getAuthDistributeReader();
        List auhtReportReader = kmImissiveSendMain.getAuthReportReader();
        List<KmImissiveUnit> mainUnitList = new ArrayList<KmImissiveUnit>();
        List<KmImissiveUnit> copyUnitList = new ArrayList<KmImissiveUnit>();
        List<KmImissiveUnit> reportUnitList = new ArrayList<KmImissiveUnit>();
        kmImissiveSendMain.getFdMissiveMainto();
        kmImissiveSendMain.getFdMissiveCopyto();
        kmImissiveSendMain.getFdMissiveReportto();
        String fdNotifyType = getNotifyType();
        String gmainIds = "";
        String gcopyIds = "";
        String greportIds = "";
        // Categories are expanded with the drafter's auth info, not the current user's;
        // updateDeliver uses the current user instead.
        UserAuthInfo userAuthInfo = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService"))
                .getOrgsUserAuthInfo(kmImissiveSendMain.getFdDrafter());
        if (kmImissiveSendMain.getFdMissiveMaintoGroup().size() > 0) {
            for (int i = 0; i < kmImissiveSendMain.getFdMissiveMaintoGroup().size(); i++) {
                KmImissiveUnitCategory kmImissiveUnitCategory = (KmImissiveUnitCategory) (kmImissiveSendMain
                        .getFdMissiveMaintoGroup().get(i));
                // Category ids are joined with a trailing ";", for example "c1;c2;".
                gmainIds += kmImissiveUnitCategory.getFdId() + ";";
            }
            addReg4Cate(gmainIds, null, mainUnitList, fdNotifyType, kmImissiveSendMain.getFdMissiveType(),
                    userAuthInfo);
        }
        if (kmImissiveSendMain.getFdMissiveMainto().size() > 0) {
            for (int i = 0; i < kmImissiveSendMain.getFdMissiveMainto().size(); i++) {
                KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) (kmImissiveSendMain.getFdMissiveMainto().get(i));
                // contains relies on KmImissiveUnit equality, so a unit already reached through a
                // category is not listed twice.
                if (!mainUnitList.contains(kmImissiveUnit)) {
                    mainUnitList.add(kmImissiveUnit);
                }
            }
        }
        if (kmImissiveSendMain.getFdMissiveCopytoGroup().size() > 0) {
            for (int i = 0; i < kmImissiveSendMain.getFdMissiveCopytoGroup().size(); i++) {
                KmImissiveUnitCategory kmImissiveUnitCategory = (KmImissiveUnitCategory) (kmImissiveSendMain
                        .getFdMissiveCopytoGroup().get(i));
                gcopyIds += kmImissiveUnitCategory.getFdId() + ";";
            }
            addReg4Cate(gcopyIds, null, copyUnitList, fdNotifyType, kmImissiveSendMain.getFdMissiveType(),
                    userAuthInfo);
        }
        if (kmImissiveSendMain.getFdMissiveCopyto().size() > 0) {
            for (int i = 0; i < kmImissiveSendMain.getFdMissiveCopyto().size(); i++) {
                KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) (kmImissiveSendMain.getFdMissiveCopyto().get(i));
                if (!copyUnitList.contains(kmImissiveUnit)) {
                    copyUnitList.add(kmImissiveUnit);
                }
            }
        }
        if (kmImissiveSendMain.getFdMissiveReporttoGroup().size() > 0) {
            for (int i = 0; i < kmImissiveSendMain.getFdMissiveReporttoGroup().size(); i++) {
                KmImissiveUnitCategory kmImissiveUnitCategory = (KmImissiveUnitCategory) (kmImissiveSendMain
                        .getFdMissiveReporttoGroup().get(i));
                greportIds += kmImissiveUnitCategory.getFdId() + ";";
            }
            addReg4Cate(greportIds, null, reportUnitList, fdNotifyType, kmImissiveSendMain.getFdMissiveType(),
                    userAuthInfo);
        }
        if (kmImissiveSendMain.getFdMissiveReportto().size() > 0) {
            for (int i = 0; i < kmImissiveSendMain.getFdMissiveReportto().size(); i++) {
                KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) (kmImissiveSendMain.getFdMissiveReportto().get(i));
                if (!reportUnitList.contains(kmImissiveUnit)) {
                    reportUnitList.add(kmImissiveUnit);
                }
            }
        }
        if (mainUnitList.size() > 0 || copyUnitList.size() > 0 || reportUnitList.size() > 0) {
            KmImissiveReg kmImissiveReg = new KmImissiveReg();
            kmImissiveReg.setFdReadReviewOpinion(KmImissiveConfigUtil.getReadOpinion());
            kmImissiveReg.setFdReadSendOpinion(KmImissiveConfigUtil.getDeliverOpinion());
            kmImissiveReg.setFdAttAuthFlag(KmImissiveConfigUtil.getAttAuthFlag());
            kmImissiveReg.setFdName(kmImissiveSendMain.getDocSubject());
            kmImissiveReg.setFdNo(kmImissiveSendMain.getFdDocNum());
            kmImissiveReg.setFdLink(ModelUtil.getModelUrl(kmImissiveSendMain));
            kmImissiveReg.setDocCreator(kmImissiveSendMain.getDocCreator());
            kmImissiveReg.setDocCreateTime(new Date());
            kmImissiveReg.setFdDeliverType(kmImissiveSendMain.getFdMissiveType());
            kmImissiveReg.setFdSendMain(kmImissiveSendMain);
            kmImissiveReg.setFdRegType("1");
            // Empty content type and empty selection with getAllAtt true: every attachment kind is
            // copied, and the content goes out as PDF and OFD where they exist, or as Word.
            addRegAtt(kmImissiveSendMain, kmImissiveReg, "", "", true);
            setAttAuth(kmImissiveSendMain, kmImissiveReg);
            // The registration is saved before its details so each detail can refer to it. Details
            // are added in main, copy, report order into one shared unitArr.
            kmImissiveRegService.add(kmImissiveReg);
            JSONArray unitArr = new JSONArray();
            addDetail(mainUnitList, kmImissiveSendMain.getFdMissiveType(), "main", auhtDistributeReader,
                    auhtReportReader, kmImissiveReg, fdNotifyType, unitArr);
            addDetail(copyUnitList, kmImissiveSendMain.getFdMissiveType(), "copy", auhtDistributeReader,
                    auhtReportReader, kmImissiveReg, fdNotifyType, unitArr);
            addDetail(reportUnitList, kmImissiveSendMain.getFdMissiveType(), "report", auhtDistributeReader,
                    auhtReportReader, kmImissiveReg, fdNotifyType, unitArr);
            // Missive type "1" stamps distributer and time, "2" reporter and time; other types
            // stamp neither. These fields are set on the model and saved by the finish handler's
            // later update.
            if ("1".equals(kmImissiveSendMain.getFdMissiveType())) {
                kmImissiveSendMain.setFdDistributer(UserUtil.getUser());
                kmImissiveSendMain.setFdDistributeTime(new Date());
            }
            if ("2".equals(kmImissiveSendMain.getFdMissiveType())) {
                kmImissiveSendMain.setFdReporter(UserUtil.getUser());
                kmImissiveSendMain.setFdReportTime(new Date());
            }
            // 增加发文签收
            if (!unitArr.isEmpty() && unitArr.size() > 0) {
                // unitArr holds only units of nature 2, collected by addDetail. They are handed to
                // the queue in one addRegQu call with flag "1".
                addRegQu(kmImissiveReg, unitArr, "1");
            }

        }
    }

    /**
     * Creates and saves one KmImissiveRegDetailList per unit. Nature 1 units are notified directly
     * through send. Other units get only the detail, and nature 2 units are also added to unitArr
     * with code, name, description, the detail id as fdBizId, the unit type and both center codes.
     */
    public void addDetail(List<KmImissiveUnit> uintList, String fdMissiveType, String unitType,
            List auhtDistributeReader, List auhtReportReader, KmImissiveReg kmImissiveReg, String fdNotifyType,
            JSONArray unitArr) throws Exception {
        for (KmImissiveUnit kmImissiveUnit : uintList) {
            if (kmImissiveUnit.getFdNature() == 1) {// 内部机构
                KmImissiveRegDetailList detailObj = creatRegDetail(kmImissiveReg, kmImissiveUnit, unitType);
                kmImissiveRegDetailListService.add(detailObj);
                send(kmImissiveUnit, fdNotifyType, unitType, fdMissiveType, null, detailObj);
            } else {// 外部机构
                KmImissiveRegDetailList detailObj = creatRegDetail(kmImissiveReg, kmImissiveUnit, unitType);
                kmImissiveRegDetailListService.add(detailObj);
                if (kmImissiveUnit.getFdNature() != null && kmImissiveUnit.getFdNature() == 2) {
                    JSONObject unitObj = new JSONObject();
                    unitObj.put("fdCode", kmImissiveUnit.getFdCode());
                    unitObj.put("fdName", kmImissiveUnit.getFdName());
                    unitObj.put("fdDesc", kmImissiveUnit.getFdContent());
                    unitObj.put("fdBizId", detailObj.getFdId());
                    unitObj.put("fdType", unitType);
                    unitObj.put("fdCenterCode", kmImissiveUnit.getFdCenterCode());
                    unitObj.put("fdAbsoluteCode", kmImissiveUnit.getFdAbsoluteCode());
                    unitArr.add(unitObj);
                }
            }

        }
    }

    /**
     * Chooses the PDF generator from the pdfType setting: "1" addDeliverPdf, "2" addDeliverWpsPdf,
     * "3" addDeliverWpsCenterPdf, "4" addDeliverDianJuPdf, "5" addDeliverFoxitPdf. Any other value
     * adds no PDF.
     */
    private void addDeliverPdfByConfig(KmImissiveSendMain kmImissiveSendMain, KmImissiveReg kmImissiveReg,
            SysAttMain att) throws Exception {
        String pdfType = KmImissiveConfigUtil.getPdfTypeConfig();
        if ("1".equals(pdfType)) {
            addDeliverPdf(kmImissiveReg, kmImissiveSendMain, att);
        } else if ("2".equals(pdfType)) {// wps web
            addDeliverWpsPdf(kmImissiveReg, kmImissiveSendMain, att);
        } else if ("3".equals(pdfType)) {
            addDeliverWpsCenterPdf(kmImissiveReg, kmImissiveSendMain, att);
        } else if ("4".equals(pdfType)) {
            addDeliverDianJuPdf(kmImissiveReg, kmImissiveSendMain, att);
        } else if ("5".equals(pdfType)) {
            addDeliverFoxitPdf(kmImissiveReg, kmImissiveSendMain, att);
        }
    }

	/**
	 * 保存相关附件
	 * @throws Exception 
	 */
	private void addRegAtt(KmImissiveSendMain kmImissiveSendMain,KmImissiveReg kmImissiveReg,String fdContentType,String fdAttStr,Boolean getAllAtt) throws Exception {
		// Copies the send document's attachments onto a registration. With fdAttStr, only ids
		// listed for each attKey are copied and getAllAtt is overridden to false; without it,
		// getAllAtt decides whether everything is copied. The content attachment is converted to
		// Word, PDF or OFD according to fdContentType; every other kind is cloned and moved to the
		// registration under its own key.
		String onlineAttIds = "";
		String commonAttIds = "";
		String baseInfoAttIds = "";
		String yqqAttIds = "";
		String eqbPdfAttIds = "";
		String eqbOfdAttIds = "";
		String ofdCyAttIds = "";
		String dianjuOfdAttIds = "";
		String ofdSsAttIds = "";
		String convertPdfIds = "";
		String convertOfdIds = "";
		Boolean getAll = getAllAtt;
		// fdAttStr is a JSON array such as [{"attKey":"attachment","attIds":"<ids>"}]. editonline
		// and mainonline share one slot, and a later entry for the same key overwrites the earlier
		// one.
		if(StringUtil.isNotNull(fdAttStr)) {
			getAll = false;
			JSONArray json = JSONArray.fromObject(fdAttStr);
			if (json.size() > 0) {
				for (int i = 0; i < json.size(); i++) {
				   JSONObject jsonObj = json.getJSONObject(i);
				   String attKey = jsonObj.getString("attKey");
				   if("editonline".equals(attKey) || "mainonline".equals(attKey)) {
					   onlineAttIds = jsonObj.getString("attIds");
				   }
				   if("attachment".equals(attKey)) {//普通附件
					   commonAttIds = jsonObj.getString("attIds");
				   }
				   if("baseInfoAtt".equals(attKey)) {//附件信息
					   baseInfoAttIds = jsonObj.getString("attIds");
				   }
				   if("yqqSigned".equals(attKey)) {//E签签署附件
					   yqqAttIds = jsonObj.getString("attIds");
				   }
				   if("eqbSign".equals(attKey)) {//E签签署附件（PDF）
					   eqbPdfAttIds = jsonObj.getString("attIds");
				   }
				   if("ofdEqbSign".equals(attKey)) {//E签签署附件（OFD）
					   eqbOfdAttIds = jsonObj.getString("attIds");
				   }
				   if("ofdCySign".equals(attKey)) {//OFD签章签署附件
					   ofdCyAttIds = jsonObj.getString("attIds");
				   }
				   if("dianjuSign".equals(attKey)) {//电桔签署附件
					   dianjuOfdAttIds = jsonObj.getString("attIds");
				   }
				   if("ofdSursenSign".equals(attKey)) {//山水签署附件（OFD）
					   ofdSsAttIds = jsonObj.getString("attIds");
				   }
				   if("convert_toPDF".equals(attKey)) {//转存PDF
					   convertPdfIds = jsonObj.getString("attIds");
				   }
				   if("convert_toOFD".equals(attKey)) {//转存OFD
					   convertOfdIds = jsonObj.getString("attIds");
				   }
				}
			}
		}
		List<SysAttMain> onlineAtt = new ArrayList<>();
		String contentKey = "";
		if("1".equals(kmImissiveSendMain.getFdNeedContent())) {
			contentKey = "editonline";
		}else {
			contentKey = "mainonline";
		}
			onlineAtt = this.getSysAttMainService().
					findByModelKey(ModelUtil.getModelClassName(kmImissiveSendMain), 
							kmImissiveSendMain.getFdId(), contentKey);
		
		if(onlineAtt.size() > 0) {
			SysAttMain tempAtt = onlineAtt.get(0);
			// Selection uses indexOf on the ids text, so an attachment counts as selected when its
			// id appears anywhere in that text.
			if(getAll || onlineAttIds.indexOf(tempAtt.getFdId()) > -1) {//选中的附件才拷贝，否则跳过
				SysAttMain att = onlineAtt.get(0);
				// isWord starts true only for content type "1" and is forced true when the content
				// has neither PDF nor OFD, so Word is the fallback. Example: content type "0"
				// without an existing PDF still delivers Word.
				Boolean isWord = "1".equals(fdContentType);
				boolean existPdf = KmImissiveConfigUtil.checkExistPdf(att);//存在pdf才生成
				boolean existOfd = KmImissiveConfigUtil.checkExistOdf(att);//存在ofd才生成
				//没有pdf和ofd时需要生成word
				if(!existPdf && !existOfd) {
					isWord = true;
				}
				if(isWord) {
					this.addDeliverWord(kmImissiveReg, kmImissiveSendMain, att);
				}else if ("0".equals(fdContentType)){//pdf
					this.addDeliverPdfByConfig(kmImissiveSendMain,kmImissiveReg,att);
					
				}else if ("2".equals(fdContentType)) {//OFD
					this.addDeliverOfdByConfig(kmImissiveSendMain,kmImissiveReg,att);
					
				}else{//不指定格式，但是存在pdf和ofd附件的情况
					// Any other content type, such as the empty string used by the automatic
					// paths, delivers PDF and OFD, each only when it exists.
					if(existPdf){//存在pdf
						this.addDeliverPdfByConfig(kmImissiveSendMain,kmImissiveReg, att);//生成pdf附件
					}
					if(existOfd){//存在Ofd
						this.addDeliverOfdByConfig(kmImissiveSendMain,kmImissiveReg, att);//生成ofd附件
					}
				}
			}
		}
			
		//普通附件 附件名称和大小可能一致，所以附件selectedAtt的不一定唯一，用fdId来判断
		List commonAtt = this.getSysAttMainService().
				findByModelKey(ModelUtil.getModelClassName(kmImissiveSendMain), 
						kmImissiveSendMain.getFdId(), "attachment");
		if(commonAtt.size() > 0) {
			for(int i = 0;i < commonAtt.size();i++) {
				SysAttMain tempAtt = (SysAttMain)commonAtt.get(i);
				if(getAll || commonAttIds.indexOf(tempAtt.getFdId()) > -1) {//选中的附件才克隆，避免附件名称和大小一致时克隆错
					// clone stores a copy with a new id; the copy is then moved to the
					// registration under "regAtt" as a byte attachment, so the original stays on
					// the send document. The loops below do the same for each other key, keeping
					// that key.
					SysAttMain sysAttMain = this.clone(tempAtt);
					sysAttMain.setFdAttType("byte");
					sysAttMain.setFdModelId(kmImissiveReg.getFdId());
					sysAttMain.setFdKey("regAtt");
					sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttMain);
				}
			}
		}
		//附件信息
		List baseInfoAtt = this.getSysAttMainService().
				findByModelKey(ModelUtil.getModelClassName(kmImissiveSendMain), 
						kmImissiveSendMain.getFdId(), "baseInfoAtt");
		if(baseInfoAtt.size() > 0) {
			for(int i = 0;i < baseInfoAtt.size();i++) {
				SysAttMain tempAtt = (SysAttMain)baseInfoAtt.get(i);
				if(getAll || baseInfoAttIds.indexOf(tempAtt.getFdId()) > -1) {//选中的附件才克隆，避免附件名称和大小一致时克隆错
					SysAttMain sysAttMain = this.clone(tempAtt);
					sysAttMain.setFdAttType("byte");
					sysAttMain.setFdModelId(kmImissiveReg.getFdId());
					sysAttMain.setFdKey("baseInfoAtt");
					sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttMain);
				}
			}
		}
		//易签签章附件，不区分类型
		List yqqSignedAtt = this.getSysAttMainService().
				findByModelKey(ModelUtil.getModelClassName(kmImissiveSendMain), 
						kmImissiveSendMain.getFdId(), "yqqSigned");
		if(yqqSignedAtt.size() > 0) {
			for(int i = 0;i < yqqSignedAtt.size();i++) {
				SysAttMain tempAtt = (SysAttMain)yqqSignedAtt.get(i);
				if(getAll || yqqAttIds.indexOf(tempAtt.getFdId()) > -1) {//选中的附件才克隆，避免附件名称和大小一致时克隆错
					SysAttMain sysAttMain = this.clone(tempAtt);
					sysAttMain.setFdAttType("byte");
					sysAttMain.setFdModelId(kmImissiveReg.getFdId());
					sysAttMain.setFdKey("yqqSigned");
					sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttMain);
				}
			}
		}
		//e签宝签章附件，PDF
		List eqbSignPdfAtt = this.getSysAttMainService().
				findByModelKey(ModelUtil.getModelClassName(kmImissiveSendMain), 
						kmImissiveSendMain.getFdId(), "eqbSign");
		if(eqbSignPdfAtt.size() > 0) {
			for(int i = 0;i < eqbSignPdfAtt.size();i++) {
				SysAttMain tempAtt = (SysAttMain)eqbSignPdfAtt.get(i);
				if(getAll || eqbPdfAttIds.indexOf(tempAtt.getFdId()) > -1) {//选中的附件才克隆，避免附件名称和大小一致时克隆错
					// For the two eqb keys the copy is made by ImissiveUtil.clone instead of
					// this.clone, then moved to the registration the same way.
					SysAttMain sysAttMainEqb = ImissiveUtil.clone(tempAtt);
					sysAttMainEqb.setFdAttType("byte");
					sysAttMainEqb.setFdModelId(kmImissiveReg.getFdId());
					sysAttMainEqb.setFdKey("eqbSign");
					sysAttMainEqb.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttMainEqb);
				}
			}
		}
		//e签宝签章附件，OFD
		List ofdEqbSignAtt = this.getSysAttMainService().
				findByModelKey(ModelUtil.getModelClassName(kmImissiveSendMain), 
						kmImissiveSendMain.getFdId(), "ofdEqbSign");
		if(ofdEqbSignAtt.size() > 0) {
			for(int i = 0;i < ofdEqbSignAtt.size();i++) {
				SysAttMain tempAtt = (SysAttMain)ofdEqbSignAtt.get(i);
				if(getAll || eqbOfdAttIds.indexOf(tempAtt.getFdId()) > -1) {//选中的附件才克隆，避免附件名称和大小一致时克隆错
					SysAttMain sysAttMainEqb = ImissiveUtil.clone(tempAtt);
					sysAttMainEqb.setFdAttType("byte");
					sysAttMainEqb.setFdModelId(kmImissiveReg.getFdId());
					sysAttMainEqb.setFdKey("ofdEqbSign");
					sysAttMainEqb.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttMainEqb);
				}
			}
		}
		//OFD签章签署附件，不区分类型
		List ofdCySigndAtt = this.getSysAttMainService().
				findByModelKey(ModelUtil.getModelClassName(kmImissiveSendMain), 
						kmImissiveSendMain.getFdId(), "ofdCySign");
		if(ofdCySigndAtt.size() > 0) {
			for(int i = 0;i < ofdCySigndAtt.size();i++) {
				SysAttMain tempAtt = (SysAttMain)ofdCySigndAtt.get(i);
				if(getAll || ofdCyAttIds.indexOf(tempAtt.getFdId()) > -1) {//选中的附件才克隆，避免附件名称和大小一致时克隆错
					SysAttMain sysAttMain = this.clone(tempAtt);
					sysAttMain.setFdAttType("byte");
					sysAttMain.setFdModelId(kmImissiveReg.getFdId());
					sysAttMain.setFdKey("ofdCySign");
					sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttMain);
				}
			}
		}
		//电桔OFD签章签署附件
		List ofdDianJuSigndAtt = this.getSysAttMainService().
				findByModelKey(ModelUtil.getModelClassName(kmImissiveSendMain), 
						kmImissiveSendMain.getFdId(), "dianjuSign");
		if(ofdDianJuSigndAtt.size() > 0) {
			for(int i = 0;i < ofdDianJuSigndAtt.size();i++) {
				SysAttMain tempAtt = (SysAttMain)ofdDianJuSigndAtt.get(i);
				if(getAll || dianjuOfdAttIds.indexOf(tempAtt.getFdId()) > -1) {//选中的附件才克隆，避免附件名称和大小一致时克隆错
					SysAttMain sysAttMain = this.clone(tempAtt);
					sysAttMain.setFdAttType("byte");
					sysAttMain.setFdModelId(kmImissiveReg.getFdId());
					sysAttMain.setFdKey("dianjuSign");
					sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttMain);
				}
			}
		}
		
		//山水OFD签章签署附件
		List ofdSsSigndAtt = this.getSysAttMainService().
				findByModelKey(ModelUtil.getModelClassName(kmImissiveSendMain), 
						kmImissiveSendMain.getFdId(), "ofdSursenSign");
		if(ofdSsSigndAtt.size() > 0) {
			for(int i = 0;i < ofdSsSigndAtt.size();i++) {
				SysAttMain tempAtt = (SysAttMain)ofdSsSigndAtt.get(i);
				if(getAll || ofdSsAttIds.indexOf(tempAtt.getFdId()) > -1) {//选中的附件才克隆，避免附件名称和大小一致时克隆错
					SysAttMain sysAttMain = this.clone(tempAtt);
					sysAttMain.setFdAttType("byte");
					sysAttMain.setFdModelId(kmImissiveReg.getFdId());
					sysAttMain.setFdKey("ofdSursenSign");
					sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttMain);
				}
			}
		}
		
		//转存PDF附件
		List convertPdfAtt = this.getSysAttMainService().
				findByModelKey(ModelUtil.getModelClassName(kmImissiveSendMain), 
						kmImissiveSendMain.getFdId(), "convert_toPDF");
		if(convertPdfAtt.size() > 0) {
			for(int i = 0;i < convertPdfAtt.size();i++) {
				SysAttMain tempAtt = (SysAttMain)convertPdfAtt.get(i);
				if(getAll || convertPdfIds.indexOf(tempAtt.getFdId()) > -1) {//选中的附件才克隆，避免附件名称和大小一致时克隆错
					SysAttMain sysAttMain = this.clone(tempAtt);
					sysAttMain.setFdAttType("byte");
					sysAttMain.setFdModelId(kmImissiveReg.getFdId());
					sysAttMain.setFdKey("convert_toPDF");
					sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttMain);
				}
			}
		}
		
		//转存OFD附件
		List convertOdfAtt = this.getSysAttMainService().
				findByModelKey(ModelUtil.getModelClassName(kmImissiveSendMain), 
						kmImissiveSendMain.getFdId(), "convert_toOFD");
		if(convertOdfAtt.size() > 0) {
			for(int i = 0;i < convertOdfAtt.size();i++) {
				SysAttMain tempAtt = (SysAttMain)convertOdfAtt.get(i);
				if(getAll || convertOfdIds.indexOf(tempAtt.getFdId()) > -1) {//选中的附件才克隆，避免附件名称和大小一致时克隆错
					SysAttMain sysAttMain = this.clone(tempAtt);
					sysAttMain.setFdAttType("byte");
					sysAttMain.setFdModelId(kmImissiveReg.getFdId());
					sysAttMain.setFdKey("convert_toOFD");
					sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttMain);
				}
			}
		}
	}
	/**
	 * Makes and saves a copy of an attachment record with a new generated id, the current user as
	 * creator, now as create time, and model id and file path cleared. Callers set the model name,
	 * id and key afterwards and call update to attach the copy to its new owner.
	 */
	public SysAttMain clone(SysAttMain sysAttMain) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("复制附件处理：不存在附件流的情况。");
		}
		// 克隆新的附件
		SysAttMain copyAtt = (SysAttMain) sysAttMain.clone();
		copyAtt.setFdId(IDGenerator.generateID()); 
		copyAtt.setFdCreatorId(UserUtil.getUser().getFdId());
		copyAtt.setDocCreateTime(new Date());
		copyAtt.setFdModelId(null);
		copyAtt.setFdFilePath(null);
		this.getSysAttMainService().add(copyAtt);
		
		return copyAtt;
	}
	
	/**
	 * 生成wps PDF
	 * @param att
	 * @param kmImissiveReg
	 * @throws Exception
	 */
	private void addDeliverWpsCenterPdf(KmImissiveReg kmImissiveReg,
			KmImissiveSendMain kmImissiveSendMain, SysAttMain att) throws Exception {
		// Every addDeliver helper follows one pattern: set the registration's fdContentType code,
		// create the converted attachment through the matching parent addCreateAtt method, and
		// attach it to the registration as a byte attachment with fdKey equal to the registration
		// id. Here the code is "5".
		kmImissiveReg.setFdContentType("5");
		SysAttMain sysAttMain = this.addCreateAttWpsCenterPDF(att, kmImissiveSendMain);
		sysAttMain.setFdAttType("byte");
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		this.getSysAttMainService().update(sysAttMain);
	}
	
	/**
	 * 生成wps OFD
	 * @param att
	 * @param kmImissiveReg
	 * @throws Exception
	 */
	private void addDeliverWpsCenterOfd(KmImissiveReg kmImissiveReg,
			KmImissiveSendMain kmImissiveSendMain, SysAttMain att) throws Exception {
		// Same pattern as the other addDeliver helpers, using addCreateAttWpsCenterOFD; content
		// type code "6".
		kmImissiveReg.setFdContentType("6");
		SysAttMain sysAttMain = this.addCreateAttWpsCenterOFD(att, kmImissiveSendMain);
		sysAttMain.setFdAttType("byte");
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		this.getSysAttMainService().update(sysAttMain);
	}
	
	/**
	 * 生成wps pdf
	 * @param att
	 * @param kmImissiveReg
	 * @throws Exception
	 */
	private void addDeliverWpsPdf(KmImissiveReg kmImissiveReg,
			KmImissiveSendMain kmImissiveSendMain, SysAttMain att) throws Exception {
		// Same pattern, using addCreateAttWpsPDF; content type code "4".
		kmImissiveReg.setFdContentType("4");
		SysAttMain sysAttMain = this.addCreateAttWpsPDF(att, kmImissiveSendMain);
		sysAttMain.setFdAttType("byte");
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		this.getSysAttMainService().update(sysAttMain);
	}
	
	/**
	 * 生成wps OFD
	 * @param att
	 * @param kmImissiveReg
	 * @throws Exception
	 */
	private void addDeliverWpsOfd(KmImissiveReg kmImissiveReg,
			KmImissiveSendMain kmImissiveSendMain, SysAttMain att) throws Exception {
		// Same pattern, using addCreateAttWpsOFD; content type code "3".
		kmImissiveReg.setFdContentType("3");
		SysAttMain sysAttMain = this.addCreateAttWpsOFD(att, kmImissiveSendMain);
		sysAttMain.setFdAttType("byte");
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		this.getSysAttMainService().update(sysAttMain);
	}
	
	/**
	 * 生成电桔 OFD
	 * @param att
	 * @param kmImissiveReg
	 * @throws Exception
	 */
	private void addDeliverDianJuOfd(KmImissiveReg kmImissiveReg,
			KmImissiveSendMain kmImissiveSendMain, SysAttMain att) throws Exception {
		// Same pattern, using addCreateAttDianJuOFD; content type code "8".
		kmImissiveReg.setFdContentType("8");
		SysAttMain sysAttMain = this.addCreateAttDianJuOFD(att, kmImissiveSendMain);
		sysAttMain.setFdAttType("byte");
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		this.getSysAttMainService().update(sysAttMain);
	}
	
	/**
	 * 生成电桔 PDF
	 * @param att
	 * @param kmImissiveReg
	 * @throws Exception
	 */
	private void addDeliverDianJuPdf(KmImissiveReg kmImissiveReg,
			KmImissiveSendMain kmImissiveSendMain, SysAttMain att) throws Exception {
		// Same pattern, using addCreateAttDianJuPDF; content type code "7".
		kmImissiveReg.setFdContentType("7");
		SysAttMain sysAttMain = this.addCreateAttDianJuPDF(att, kmImissiveSendMain);
		sysAttMain.setFdAttType("byte");
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		this.getSysAttMainService().update(sysAttMain);
	}

	/**
	 * 按配置生成Ofd相关附件
	 * @param kmImissiveSendMain
	 * @param kmImissiveReg
	 * @param att
	 * @throws Exception
	 */
	private void addDeliverOfdByConfig(KmImissiveSendMain kmImissiveSendMain,
			KmImissiveReg kmImissiveReg, SysAttMain att) throws Exception {
		// Chooses the OFD generator from the ofdType setting. The mapping differs from the PDF
		// one: "1" calls addDeliverWpsOfd and "2" addDeliverOfd, while "3", "4" and "5" call the
		// center, DianJu and Foxit helpers. Any other value adds no OFD.
		String ofdType = KmImissiveConfigUtil.getOfdTypeConfig();
		if("2".equals(ofdType)) {
			this.addDeliverOfd(kmImissiveReg,kmImissiveSendMain,att);
		} else if ("1".equals(ofdType)) {
			this.addDeliverWpsOfd(kmImissiveReg,kmImissiveSendMain,att);
		} else if ("3".equals(ofdType)) {
			this.addDeliverWpsCenterOfd(kmImissiveReg,kmImissiveSendMain,att);
		}else if ("4".equals(ofdType)) {//电桔
			this.addDeliverDianJuOfd(kmImissiveReg,kmImissiveSendMain,att);
		} else if("5".equals(ofdType)) {
			this.addDeliverFoxitOfd(kmImissiveReg, kmImissiveSendMain, att);
		}
	}
	
	/**
	 * Looked up from the Spring context on each call; no field keeps it.
	 */
	public ISysFormDataOperationService getSysFormDataOperationService() {
		return (ISysFormDataOperationService) SpringBeanUtil.getBean("sysFormDataOperationService");
	}

	 //构建基本信息
	public JSONObject buildBaseData(KmImissiveSendMain kmImissiveSendMain, KmImissiveReg kmImissiveReg, JSONArray unitArr)throws Exception{
		// JSON bizData for the exchange payload: the flat string map from the two-argument
		// overload, plus fdBizType "1", the subject, the emergency and secret grade texts (empty
		// when missing) and the consumer unit array.
		JSONObject baseData = new JSONObject();
		
		Map<String, String> map = buildBaseData(kmImissiveSendMain, kmImissiveReg);
		
		baseData.putAll(map);
		
		baseData.put("fdBizType","1");//业务类型,固定为1
		baseData.put("docSubject",kmImissiveSendMain.getDocSubject());    							// 公文标题
		baseData.put("fdEmergencyGrade",StringUtil.isNotNull(kmImissiveSendMain.getFdEmergencyGradeStr())? kmImissiveSendMain.getFdEmergencyGradeStr() : "");//紧急程度
		baseData.put("fdSecretGrade",StringUtil.isNotNull(kmImissiveSendMain.getFdSecretGradeStr())? kmImissiveSendMain.getFdSecretGradeStr() : "");//密级
		baseData.put("consumers", unitArr);   //送文单位列表
		
		return baseData;
	}
	
	/**
	 * Flat string map shared by the JSON and XML payloads. Missing optional fields become "", the
	 * two opinion flags default to "0", and deliver type and fdNeedContent are copied as they are.
	 * Dates use DateUtil.PATTERN_DATE, and objects are reduced to their names.
	 */
	public Map<String, String> buildBaseData(KmImissiveSendMain kmImissiveSendMain, KmImissiveReg kmImissiveReg)throws Exception{
		Map<String, String> baseData = new HashMap<String, String>();
		baseData.put("fdBizMainId",kmImissiveSendMain.getFdId());    						// 发文主记录ID
		baseData.put("fdBizRegId",kmImissiveReg.getFdId());    							    // 分发记录ID
		baseData.put("fdDeliverType",kmImissiveReg.getFdDeliverType());                     // 发文类型:1:送文分发; 2:送文报送; 3送文呈批
		baseData.put("fdReadSendOpinion",StringUtil.isNotNull(kmImissiveReg.getFdReadSendOpinion())? kmImissiveReg.getFdReadSendOpinion() : "0");//是否传送来文单位的拟办意见
		baseData.put("fdReadReviewOpinion",StringUtil.isNotNull(kmImissiveReg.getFdReadReviewOpinion())? kmImissiveReg.getFdReadReviewOpinion() : "0");//是否借阅处室或主要领导拟办意见
		
		baseData.put("fdTableHead",StringUtil.isNotNull(kmImissiveSendMain.getFdTableHead())? kmImissiveSendMain.getFdTableHead() : "");//版头
		baseData.put("fdDocNum",StringUtil.isNotNull(kmImissiveSendMain.getFdDocNum())? kmImissiveSendMain.getFdDocNum() : "");//文件本级编号
		baseData.put("docFlow",kmImissiveSendMain.getFdDocFlow()!=null ? kmImissiveSendMain.getFdDocFlow() : "");
		baseData.put("fdDocType",StringUtil.isNotNull(kmImissiveSendMain.getFdDocTypeStr()) ? kmImissiveSendMain.getFdDocTypeStr() : "");// 公文类别
		baseData.put("fdNeedContent",kmImissiveSendMain.getFdNeedContent());    			// 是否需要正文
		baseData.put("fdSendtoUnit",kmImissiveSendMain.getFdSendtoUnit()!=null ? kmImissiveSendMain.getFdSendtoUnit().getFdName() : "");    			// 发文单位
		baseData.put("fdIsJoint",kmImissiveSendMain.getFdIsJoint()!=null ? kmImissiveSendMain.getFdIsJoint() : "");    				// 是否联合发文
		baseData.put("docDept",kmImissiveSendMain.getDocDept()!=null ? kmImissiveSendMain.getDocDept().getFdName() : "");    				// 主办部门
		baseData.put("fdDraftUnit",kmImissiveSendMain.getFdDraftUnit()!=null ? kmImissiveSendMain.getFdDraftUnit().getFdName() : "");    			// 拟稿单位
		baseData.put("fdDrafter",kmImissiveSendMain.getFdDrafter()!=null ? kmImissiveSendMain.getFdDrafter().getFdName() : "");    			// 拟文人
		
		baseData.put("fdDraftTime",kmImissiveSendMain.getFdDraftTime()!=null ? DateUtil.convertDateToString(kmImissiveSendMain.getFdDraftTime(), DateUtil.PATTERN_DATE) : "");    				// 拟文日期
		baseData.put("fdPrintUnit",kmImissiveSendMain.getFdPrintUnit()!=null ? kmImissiveSendMain.getFdPrintUnit().getFdName() : "");    			// 印发单位
		baseData.put("fdPrintTime",kmImissiveSendMain.getFdPrintTime()!=null ? DateUtil.convertDateToString(kmImissiveSendMain.getFdPrintTime(), DateUtil.PATTERN_DATE) : "");    				// 印发日期
		baseData.put("fdPrintTimeNum",kmImissiveSendMain.getFdPrintTimeNum()!=null ? kmImissiveSendMain.getFdPrintTimeNum() : "");      // 印发日期(数字)
		baseData.put("fdPrintTimeUpper",kmImissiveSendMain.getFdPrintTimeUpper()!=null ? kmImissiveSendMain.getFdPrintTimeUpper() : "");// 印发日期(汉字)
		baseData.put("fdPrintNum",kmImissiveSendMain.getFdPrintNum()!=null ? kmImissiveSendMain.getFdPrintNum()+"" : "");    				// 印发份数
		baseData.put("fdPrintPageNum",kmImissiveSendMain.getFdPrintPageNum()!=null ? kmImissiveSendMain.getFdPrintPageNum()+"" : "");// 印发页数
		
		baseData.put("fdVersion",kmImissiveSendMain.getFdVersion()!=null ? kmImissiveSendMain.getFdVersion() : "");    					// 版本
		
		baseData.put("fdSecretYear",kmImissiveSendMain.getFdSecretYear()!=null ? kmImissiveSendMain.getFdSecretYear() : "");    				// 保密年限
		baseData.put("fdLevel",kmImissiveSendMain.getFdLevel()!=null ? kmImissiveSendMain.getFdLevel() : "");//级别
				
		baseData.put("fdDeadTime",kmImissiveSendMain.getFdDeadTime()!=null ? DateUtil.convertDateToString(kmImissiveSendMain.getFdDeadTime(), DateUtil.PATTERN_DATE) : "");    				// 办理期限
		
		
		baseData.put("fdSignature",kmImissiveSendMain.getFdSignature()!=null ? kmImissiveSendMain.getFdSignature().getFdName() : "");    				// 签发人
		baseData.put("fdChecker",kmImissiveSendMain.getFdChecker()!=null ? kmImissiveSendMain.getFdChecker().getFdName() : "");    				// 核稿人
		baseData.put("docPublishTime",kmImissiveSendMain.getDocPublishTime()!=null ? DateUtil.convertDateToString(kmImissiveSendMain.getDocPublishTime(), DateUtil.PATTERN_DATE) : "");    				// 发文日期
		baseData.put("docPublishTimeNum",kmImissiveSendMain.getDocPublishTimeNum()!=null ? kmImissiveSendMain.getDocPublishTimeNum() : "");  // 发文日期(数字)
		baseData.put("docPublishTimeUpper",kmImissiveSendMain.getDocPublishTimeUpper()!=null ? kmImissiveSendMain.getDocPublishTimeUpper() : "");  // 发文日期(汉字)
		baseData.put("fdContent",StringUtil.isNotNull(kmImissiveSendMain.getFdContent())? kmImissiveSendMain.getFdContent() : "");    					// 主题词
		baseData.put("fdReserveOne",StringUtil.isNotNull(kmImissiveSendMain.getFdReserveOne())? kmImissiveSendMain.getFdReserveOne() : "");    				// 备用１
		baseData.put("fdReserveTwo",StringUtil.isNotNull(kmImissiveSendMain.getFdReserveTwo())? kmImissiveSendMain.getFdReserveTwo() : "");    				// 备用２
		baseData.put("fdReserveThree",StringUtil.isNotNull(kmImissiveSendMain.getFdReserveThree())? kmImissiveSendMain.getFdReserveThree() : "");		//备用３
		baseData.put("fdReserveFour",StringUtil.isNotNull(kmImissiveSendMain.getFdReserveFour())? kmImissiveSendMain.getFdReserveFour() : "");			//备用４
		baseData.put("fdReserveFive",StringUtil.isNotNull(kmImissiveSendMain.getFdReserveFive())? kmImissiveSendMain.getFdReserveFive() : "");			//备用５
		return baseData;
	}
	
	/**
	 * Top level of the JSON payload: ids, subject, number, creation time as epoch milliseconds,
	 * the creator's name, source "km-imissive", the producer unit and the request type, with
	 * bizData from buildBaseData. The document must have a sending unit, whose code and name are
	 * read directly.
	 */
	public JSONObject buildMainJson(KmImissiveSendMain kmImissiveSendMain,KmImissiveReg kmImissiveReg,JSONArray unitArr,String fdReqType)throws Exception{
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("fdBizMainId",kmImissiveSendMain.getFdId());
		jsonObj.put("docSubject",kmImissiveSendMain.getDocSubject());
		jsonObj.put("fdNumber",StringUtil.isNotNull(kmImissiveSendMain.getFdDocNum())? kmImissiveSendMain.getFdDocNum() : "");
		Date date =new Date();
		jsonObj.put("fdCreateTime", date.getTime());
		jsonObj.put("fdCreatorName", kmImissiveReg.getDocCreator()!=null?kmImissiveReg.getDocCreator().getFdName():""); //创建人
		jsonObj.put("fdFromType", "km-imissive"); //来源类型
		JSONObject fdProducer = new JSONObject();
		KmImissiveUnit kmImissiveUnit = kmImissiveSendMain.getFdSendtoUnit();
		fdProducer.put("fdCode", kmImissiveUnit.getFdCode()); 				//发文单位组织架构编号
		fdProducer.put("fdName", kmImissiveUnit.getFdName());    			//发文单位名字
		jsonObj.put("producer", fdProducer); 	//消息所属应用方
		jsonObj.put("fdReqType", fdReqType); 	//请求类型
		JSONObject bizData = new JSONObject();
		
		
		bizData = buildBaseData(kmImissiveSendMain,kmImissiveReg,unitArr);
		jsonObj.put("bizData",bizData);
		return jsonObj;
	}
		
	/**
	 * Deliver types "1", "2" and "3" become Distribute, Report and CounterSign; other types leave
	 * fdReqType empty. Attachments come from buildAttJson. Audit notes are added only when
	 * fdReadSendOpinion is "1", and they are built after the attachments because
	 * buildAuditNoteJson receives that list.
	 */
	@Override
	public JSONObject buildSendDecData(KmImissiveReg kmImissiveReg,JSONArray unitArr,String fdFileType)throws Exception {
		KmImissiveSendMain kmImissiveSendMain = kmImissiveReg.getFdSendMain();
		JSONObject jsonObj = new JSONObject();
		String fdDeliverType = kmImissiveReg.getFdDeliverType();
		String fdReqType = "" ;
		if("1".equals(fdDeliverType)){
			fdReqType = "Distribute";
		}
		if("2".equals(fdDeliverType)){
			fdReqType = "Report";
		}
		if("3".equals(fdDeliverType)){
			fdReqType = "CounterSign";
		}
		jsonObj = buildMainJson(kmImissiveSendMain,kmImissiveReg,unitArr,fdReqType);
		JSONArray attJsonArr = new JSONArray();
		attJsonArr = buildAttJson(kmImissiveReg,fdFileType);
		
		if("1".equals(kmImissiveReg.getFdReadSendOpinion())){//是否传送拟办意见
			JSONArray auditNoteJson = new JSONArray();
			auditNoteJson = buildAuditNoteJson(kmImissiveReg,attJsonArr,fdFileType);
			jsonObj.put("auditNotes", auditNoteJson); 	//拟办意见
		}
		jsonObj.put("attachments", attJsonArr); 		//附件列表
		return jsonObj;
	}
	
	/**
	 * Same request-type mapping as buildSendDecData. The data goes into a DataMissiveOfcEnvelope
	 * with version "1.0" and one body holding the sender unit, one receiver per unitArr entry and
	 * an "OFC" message, and is then marshalled to a string with JAXB.
	 */
	@Override
	public String buildSendXmlDecData(KmImissiveReg kmImissiveReg,JSONArray unitArr)throws Exception {
		KmImissiveSendMain kmImissiveSendMain = kmImissiveReg.getFdSendMain();
		String fdDeliverType = kmImissiveReg.getFdDeliverType();
		String fdReqType = "" ;
		if("1".equals(fdDeliverType)){
			fdReqType = "Distribute";
		}
		if("2".equals(fdDeliverType)){
			fdReqType = "Report";
		}
		if("3".equals(fdDeliverType)){
			fdReqType = "CounterSign";
		}
		
		DataMissiveOfcEnvelope envelope = new DataMissiveOfcEnvelope();
		envelope.setFdVersion("1.0");
		envelope.setFdReqType(fdReqType);
		envelope.setFdFromType("km-imissive");
		//envelope body
		List<DataMissiveOfcEnvelopeBody> bodyList = new ArrayList<DataMissiveOfcEnvelopeBody>();
		DataMissiveOfcEnvelopeBody envelopeBody = new DataMissiveOfcEnvelopeBody();
		envelopeBody.setFdUnid(kmImissiveSendMain.getFdId());
		//发文单位
		KmImissiveUnit kmImissiveUnit = kmImissiveSendMain.getFdSendtoUnit();
		DataUnitOrg fdSender = new DataUnitOrg();
		fdSender.setFdUnid(kmImissiveUnit.getFdCode()); 				//发文单位组织架构编号
		fdSender.setFdName(kmImissiveUnit.getFdName());    				//发文单位名字
		fdSender.setFdDec(kmImissiveUnit.getFdContent());				//发文单位描述
		envelopeBody.setFdSender(fdSender);
		//收文单位名称
		StringBuilder sb = new StringBuilder();
		
		

		//fdReceivers
		List<DataUnitOrg> receiverList = new ArrayList<DataUnitOrg>();
		// Missing keys become "", so each receiver has every field set. Receiver names are also
		// joined with a trailing ";" into fdReceiver; for example two units give "A;B;".
		for(int i=0;i<unitArr.size();i++){
			JSONObject object = unitArr.getJSONObject(i);
			DataUnitOrg fdReceiver = new DataUnitOrg();
			sb.append(object.containsKey("fdName")?object.getString("fdName"):"").append(";");
			fdReceiver.setFdUnid(object.containsKey("fdCode")?object.getString("fdCode"):"");
			fdReceiver.setFdName(object.containsKey("fdName")?object.getString("fdName"):"");
			fdReceiver.setFdDec(object.containsKey("fdDesc")?object.getString("fdDesc"):"");
			fdReceiver.setFdBizId(object.containsKey("fdBizId")?object.getString("fdBizId"):"");
			fdReceiver.setFdUnitType(object.containsKey("fdType")?object.getString("fdType"):"");
			fdReceiver.setFdCenterCode(object.containsKey("fdCenterCode")?object.getString("fdCenterCode"):"");
			fdReceiver.setFdAbsoluteCode(object.containsKey("fdAbsoluteCode")?object.getString("fdAbsoluteCode"):"");
			receiverList.add(fdReceiver);
		}
		envelopeBody.setFdReceivers(receiverList);
		
		//message
		DataMissiveOfcMessage fdMessage = new DataMissiveOfcMessage();
		fdMessage.setFdType("OFC");
		
		//content
		DataMissiveOfcContent fdContent = new DataMissiveOfcContent();
		
		fdContent.setFdSecret(StringUtil.isNotNull(kmImissiveSendMain.getFdSecretGradeStr())? kmImissiveSendMain.getFdSecretGradeStr() : "");//密级
		fdContent.setFdEmergency(StringUtil.isNotNull(kmImissiveSendMain.getFdEmergencyGradeStr())? kmImissiveSendMain.getFdEmergencyGradeStr() : "");//紧急程度
		fdContent.setFdCreateTime(new Date());
		fdContent.setFdNumber(StringUtil.isNotNull(kmImissiveSendMain.getFdDocNum())? kmImissiveSendMain.getFdDocNum() : "");
		fdContent.setFdSender(kmImissiveUnit.getFdName());
		fdContent.setFdReceiver(sb.toString());
		fdContent.setDocSubject(kmImissiveSendMain.getDocSubject());
		fdContent.setFdBizType("1");
		
		//fd_ext_content
		Map<String, String> extMap = buildBaseData(kmImissiveSendMain,kmImissiveReg);
		fdContent.setFdExtContent(extMap);
		
		
		//attachment
		List<DataAttachment> attList = bulidAttXml(kmImissiveReg);
		
		//拟办意见
		if("1".equals(kmImissiveReg.getFdReadSendOpinion())){
			List<DataAuditNote> auditNotes = buildAuditNoteXml(kmImissiveReg,attList);
			fdMessage.setAuditNotes(auditNotes);
		}
		
		//添加附件列表
		fdMessage.setFdAttachments(attList);
		
		//添加内容
		fdMessage.setFdContent(fdContent);
		
		
		envelopeBody.setFdMessage(fdMessage);
		bodyList.add(envelopeBody);
		envelope.setFdBody(bodyList);
		
		StringWriter stringWriter = new StringWriter();
		Marshaller marshaller = JAXBUtil.getMarshaller(DataMissiveOfcEnvelope.class);
		marshaller.marshal(envelope,stringWriter);
		return stringWriter.toString();
		
	}

	@Override
	public void updateDeliver(String deliverType,
			KmImissiveSendDRForm kmImissiveSendDRForm,
			HttpServletRequest request) throws Exception {
		// 内部单位和外部单位分开
		List<KmImissiveUnit> fdMissiveMainto = new ArrayList<KmImissiveUnit>();
		List<KmImissiveUnitCategory> fdMissiveMaintoG = new ArrayList<KmImissiveUnitCategory>();
		List<KmImissiveUnit> fdMissiveCopyto = new ArrayList<KmImissiveUnit>();
		List<KmImissiveUnitCategory> fdMissiveCopytoG = new ArrayList<KmImissiveUnitCategory>();
		List<KmImissiveUnit> fdMissiveReportto = new ArrayList<KmImissiveUnit>();
		List<KmImissiveUnitCategory> fdMissiveReporttoG = new ArrayList<KmImissiveUnitCategory>();
		List<KmImissiveUnit> fdMainExtto = new ArrayList<KmImissiveUnit>();
		List<KmImissiveUnit> fdCopyExtto = new ArrayList<KmImissiveUnit>();
		List<KmImissiveUnit> fdReportExtto = new ArrayList<KmImissiveUnit>();

		String fdId = kmImissiveSendDRForm.getFdMainId();
		String fdNotifyType = kmImissiveSendDRForm.getFdNotifyType();
		String fdMaintoIds = kmImissiveSendDRForm.getFdMissiveMaintoIds();
		String fdCopytoIds = kmImissiveSendDRForm.getFdMissiveCopytoIds();
		String fdReporttoIds = kmImissiveSendDRForm.getFdMissiveReporttoIds();
		String fdMaintoGIds = kmImissiveSendDRForm.getFdMissiveMaintoGroupIds();
		String fdCopytoGIds = kmImissiveSendDRForm.getFdMissiveCopytoGroupIds();
		String fdReporttoGIds = kmImissiveSendDRForm
				.getFdMissiveReporttoGroupIds();
		String fdMaintoUnitGIds = kmImissiveSendDRForm
				.getFdMaintoUnitGroupIds();
		String fdCopytoUnitGIds = kmImissiveSendDRForm
				.getFdCopytoUnitGroupIds();
		String fdReporttoUnitGIds = kmImissiveSendDRForm
				.getFdReporttoUnitGroupIds();
		KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) findByPrimaryKey(
				fdId);
		List authDistributeReader = kmImissiveSendMain
				.getAuthDistributeReader();
		List authReportReader = kmImissiveSendMain.getAuthReportReader();
		// create reg main
		KmImissiveReg kmImissiveReg = new KmImissiveReg();
		// 传阅意见
		String opinion = kmImissiveSendDRForm.getFdReadOpinion();
		if (StringUtil.isNotNull(opinion)) {
			kmImissiveReg.setFdReadReviewOpinion(opinion);
		} else {
			kmImissiveReg.setFdReadReviewOpinion("0");
		}

		String sendOpinion = kmImissiveSendDRForm.getFdDeliverOpinion();
		if (StringUtil.isNotNull(sendOpinion)) {
			kmImissiveReg.setFdReadSendOpinion(sendOpinion);
		} else {
			kmImissiveReg.setFdReadSendOpinion("0");
		}

		String attAuthFlag = kmImissiveSendDRForm.getFdAttAuthFlag();
		if (StringUtil.isNotNull(attAuthFlag)) {
			kmImissiveReg.setFdAttAuthFlag(attAuthFlag);
		} else {
			kmImissiveReg.setFdAttAuthFlag("0");
		}

		String fdAttStr = request.getParameter("fdAttStr");
		// The raw attachment selection string is stored on the registration only when it parses to
		// a non-empty array; the audit-note string below is handled the same way.
		JSONArray json = JSONArray.fromObject(fdAttStr);
		if (json.size() > 0) {
			kmImissiveReg.setFdAttStr(fdAttStr);
		}

		String fdAuditNoteStr = request.getParameter("fdAuditNoteStr");
		JSONArray auditNoteJson = JSONArray.fromObject(fdAuditNoteStr);
		if (auditNoteJson.size() > 0) {
			kmImissiveReg.setFdAuditNoteIds(fdAuditNoteStr);
		}

		kmImissiveReg.setFdName(kmImissiveSendMain.getDocSubject());
		kmImissiveReg.setFdNo(kmImissiveSendMain.getFdDocNum());
		kmImissiveReg.setFdLink(ModelUtil.getModelUrl(kmImissiveSendMain));
		kmImissiveReg.setDocCreator(UserUtil.getUser());
		kmImissiveReg.setDocCreateTime(new Date());
		kmImissiveReg.setFdDeliverType(deliverType);
		kmImissiveReg.setFdSendMain(kmImissiveSendMain);
		kmImissiveReg.setFdRegType("1");
		 //备注描述
		String fdDesc = request.getParameter("fdDesc");
		if (StringUtil.isNotNull(fdDesc)) {
			kmImissiveReg.setFdDesc(fdDesc);
		}
		// 从母公文获取附件信息
		addRegAtt(kmImissiveSendMain, kmImissiveReg,
				kmImissiveSendDRForm.getFdContentType(), fdAttStr, false);
		// 附件权限
		setAttAuth(kmImissiveSendMain, kmImissiveReg);
		// The registration is saved before the details so each detail can refer to it.
		kmImissiveRegService.add(kmImissiveReg);
		// 如果开启日志
		if (UserOperHelper.allowLogOper("updateDeliver", "*")) {
			if ("2".equals(deliverType)) {
				UserOperHelper.setEventType(ResourceUtil.getString(
						"km-imissive:kmImissiveSendDR.logOper.updateReport"));
			} else {
				UserOperHelper.setEventType(ResourceUtil.getString(
						"km-imissive:kmImissiveSendDR.logOper.updateDistribute"));
			}
			UserOperHelper.setModelNameAndModelDesc(getModelName());
			UserOperContentHelper.putAdd(kmImissiveReg,
					new String[] { "fdReadReviewOpinion",
							"fdReadReviewOpinion", "fdAttAuthFlag", "fdName",
							"fdNo", "docCreator", "fdDeliverType", "fdSendMain",
							"fdRegType", "fdDesc" });
		}
		List<KmImissiveUnit> mainUnitList = new ArrayList<KmImissiveUnit>();
		List<KmImissiveUnit> copyUnitList = new ArrayList<KmImissiveUnit>();
		List<KmImissiveUnit> reportUnitList = new ArrayList<KmImissiveUnit>();

		JSONArray unitArr = new JSONArray();
		JSONArray unitArrInner = new JSONArray();
		// The current user's auth info scopes the category and group expansion here, while
		// updateDeliverAuto uses the drafter's.
		UserAuthInfo userAuthInfo = UserUtil.getKMSSUser().getUserAuthInfo();
		// 根据分类 获取UNIT
		if (StringUtil.isNotNull(fdMaintoGIds)) {
			addReg4Cate(fdMaintoGIds, fdMissiveMaintoG, mainUnitList,
					fdNotifyType, deliverType, userAuthInfo);
		}
		if (StringUtil.isNotNull(fdCopytoGIds)) {
			addReg4Cate(fdCopytoGIds, fdMissiveCopytoG, copyUnitList,
					fdNotifyType, deliverType, userAuthInfo);
		}
		if (StringUtil.isNotNull(fdReporttoGIds)) {
			addReg4Cate(fdReporttoGIds, fdMissiveReporttoG, reportUnitList,
					fdNotifyType, deliverType, userAuthInfo);
		}
		// 根据单位组为单位拓展发送单位
		if (StringUtil.isNotNull(fdMaintoUnitGIds)) {
			List<KmImissiveUnit> mGroupUnits = expandGroup2Units(fdMaintoUnitGIds,
					deliverType, userAuthInfo);
			ArrayUtil.concatTwoList(mGroupUnits, mainUnitList);
		}
		if (StringUtil.isNotNull(fdCopytoUnitGIds)) {
			List<KmImissiveUnit> cGroupUnits = expandGroup2Units(fdCopytoUnitGIds,
					deliverType, userAuthInfo);
			ArrayUtil.concatTwoList(cGroupUnits, copyUnitList);
		}
		if (StringUtil.isNotNull(fdReporttoUnitGIds)) {
			List<KmImissiveUnit> rGroupUnits = expandGroup2Units(fdReporttoUnitGIds,
					deliverType, userAuthInfo);
			ArrayUtil.concatTwoList(rGroupUnits, reportUnitList);
		} 
		if ("1".equals(kmImissiveSendDRForm.getFdPrescription())) {
			// 主送单位添加&发送通知
			// 主送单位添加reg detail
			this.addReg(kmImissiveReg, fdMaintoIds, fdMissiveMainto, mainUnitList,
					fdNotifyType, "main", deliverType, unitArr);
			// 抄送单位添加reg detail
			this.addReg(kmImissiveReg, fdCopytoIds, fdMissiveCopyto, copyUnitList,
					fdNotifyType, "copy", deliverType, unitArr);
			// 呈报单位添加reg detail
			this.addReg(kmImissiveReg, fdReporttoIds, fdMissiveReportto,
					reportUnitList, fdNotifyType, "report", deliverType, unitArr);

		} else {
			// 外部单位添加reg detail
			// 主送单位添加&发送通知
			// 主送单位添加reg detail
			this.addRegInner(kmImissiveReg, fdMaintoIds, fdMissiveMainto,
					mainUnitList, fdNotifyType, "main", deliverType, unitArr,
					unitArrInner);
			// 抄送单位添加reg detail
			this.addRegInner(kmImissiveReg, fdCopytoIds, fdMissiveCopyto, copyUnitList,
					fdNotifyType, "copy", deliverType, unitArr, unitArrInner);
			// 呈报单位添加reg detail
			this.addRegInner(kmImissiveReg, fdReporttoIds, fdMissiveReportto,
					reportUnitList, fdNotifyType, "report", deliverType, unitArr,
					unitArrInner);
		}

		// Deliver type "1" stamps distributer and time, "2" reporter and time, and each writes
		// back the reader list read at the start.
		if ("1".equals(deliverType)) {
			kmImissiveSendMain.setFdDistributer(UserUtil.getUser());
			kmImissiveSendMain.setFdDistributeTime(new Date());
			kmImissiveSendMain.setAuthDistributeReader(authDistributeReader);
		}
		if ("2".equals(deliverType)) {
			kmImissiveSendMain.setFdReporter(UserUtil.getUser());
			kmImissiveSendMain.setFdReportTime(new Date());
			kmImissiveSendMain.setAuthReportReader(authReportReader);

		}
		super.update(kmImissiveSendMain);
		// 取消登记的待办
		cancelTodo(kmImissiveSendMain);

		if ("1".equals(kmImissiveSendDRForm.getFdPrescription())) {
			// 消息队列
			if (!unitArr.isEmpty() && unitArr.size() > 0) {
				this.addRegQu(kmImissiveReg, unitArr, "1");
			}
		} else {
			if (!unitArrInner.isEmpty() && unitArrInner.size() > 0) {
				// With fdPrescription other than "1", inner units get their own queue entry with
				// flag "0". Its id is passed to a KmImissiveSendToDecThread submitted to the
				// shared ThreadPoolManager, whose start() is called before each submit. External
				// units still go to the flag "1" queue.
				String reqQuId = this.addRegQu(kmImissiveReg, unitArrInner, "0");
				ThreadPoolManager thread = ThreadPoolManager.getInstance();
				thread.start();
				Runnable runnable = new KmImissiveSendToDecThread(unitArrInner,
						reqQuId);
				thread.submit(runnable);
			}
			if (!unitArr.isEmpty() && unitArr.size() > 0) {
				this.addRegQu(kmImissiveReg, unitArr, "1");
			}
		}
	}

	/**
	 * Starts countersigning: one registration of deliver type "3" with all attachments, then one
	 * detail per countersign unit. Nature 0 units keep only the detail, nature 2 units are queued,
	 * and other units notify the sending unit's secretaries for them and add those secretaries to
	 * the sign readers. The readers, the document and the relation row are saved afterwards.
	 */
	@Override
	public void addSign(KmImissiveSendMain kmImissiveSendMain,
			KmImissiveSignRelation signRela) throws Exception {
		JSONArray unitArr = new JSONArray();
		// create reg main
		KmImissiveReg kmImissiveReg = new KmImissiveReg();

		kmImissiveReg.setFdName(kmImissiveSendMain.getDocSubject());
		kmImissiveReg.setFdNo(kmImissiveSendMain.getFdDocNum());
		kmImissiveReg.setFdLink(ModelUtil.getModelUrl(kmImissiveSendMain));
		kmImissiveReg.setDocCreator(kmImissiveSendMain.getDocCreator());
		kmImissiveReg.setDocCreateTime(new Date());
		kmImissiveReg.setFdRegType("1");
		kmImissiveReg.setFdDeliverType("3");
		kmImissiveReg.setFdSendMain(kmImissiveSendMain);

		// 从母公文获取附件信息
		addRegAtt(kmImissiveSendMain, kmImissiveReg, "", "", true);

		kmImissiveRegService.add(kmImissiveReg);

		List<KmImissiveUnit> signToUnti = kmImissiveSendMain
				.getFdCounterSignDept();
		String notifyType = this.getNotifyType();
		if (StringUtil.isNull(notifyType)) {
			notifyType = "todo";
		}
		List authSignReaders = kmImissiveSendMain.getAuthSignReader();
		KmImissiveRegDetailList regDetailObj = null;

		for (KmImissiveUnit kmImissiveUnit : signToUnti) {
			// 添加登记detail
			regDetailObj = this.creatRegDetail(kmImissiveReg, kmImissiveUnit, "");
			kmImissiveRegDetailListService.add(regDetailObj);
			// 性质为0的单位不发送
			if (kmImissiveUnit.getFdNature() != null && kmImissiveUnit.getFdNature() == 0) {
				continue;
			}
			if (kmImissiveUnit.getFdNature() != null && kmImissiveUnit.getFdNature() == 2) {
				// 处理外部单位一个单位一个单位发送
				JSONObject unitObj = new JSONObject();
				unitObj.put("fdCode", kmImissiveUnit.getFdCode());
				unitObj.put("fdName", kmImissiveUnit.getFdName());
				unitObj.put("fdDesc", kmImissiveUnit.getFdContent());
				unitObj.put("fdBizId", regDetailObj.getFdId());
				unitObj.put("fdType", "main");
				unitObj.put("fdCenterCode", kmImissiveUnit.getFdCenterCode());
				unitObj.put("fdAbsoluteCode",
						kmImissiveUnit.getFdAbsoluteCode());
				unitArr.add(unitObj);
				continue;
			}

			// 发送通知
			// 设置授权信息
			KmImissiveUnit fromUnit = null;
			// The registration type was set to "1" above, so fromUnit is the document's sending
			// unit.
			if ("2".equals(kmImissiveReg.getFdRegType())) {
				fromUnit = kmImissiveReg.getFdReceiveMain().getFdReceiveUnit();
			} else {
				fromUnit = kmImissiveReg.getFdSendMain().getFdSendtoUnit();
			}
			ArrayUtil.concatTwoList(SysUnitUtil.getUnitSecretary(fromUnit,
					kmImissiveUnit), authSignReaders);
			this.send(kmImissiveUnit, notifyType, "", "3", null, regDetailObj);

		}

		kmImissiveSendMain.setAuthSignReader(authSignReaders);
		super.update(kmImissiveSendMain);
		// The relation row is saved through the Hibernate template; updateAwakeSign later loads it
		// by the document id.
		this.getBaseDao().getHibernateTemplate().save(signRela);
		if (!unitArr.isEmpty() && unitArr.size() > 0) {
			this.addRegQu(kmImissiveReg, unitArr, "1");
		}
	}

	/**
	 * 将附件克隆到收文文档下
	 *
	 */
	public void setModelAtt(KmImissiveReceiveMain kmImissiveReceiveMain, List atts,
			String settingKey) throws Exception {
		// Clones each attachment onto the receive document under settingKey; the originals stay on
		// the send document. The list must contain SysAttMain items.
		Iterator iter = atts.iterator();
		while (iter.hasNext()) {
			SysAttMain sysAttMain = ((SysAttMain) iter.next());
			sysAttMain = clone(sysAttMain);
			sysAttMain.setFdModelId(kmImissiveReceiveMain.getFdId());
			sysAttMain.setFdModelName(KmImissiveReceiveMain.class.getName());
			sysAttMain.setFdKey(settingKey);
			this.getSysAttMainService().update(sysAttMain);
		}
	}

	/**
	 * 根据模版获取文档分类
	 */
	protected String getCategoryPath(KmImissiveTemplate fdTemplate) {
		// Builds a path such as "Root/Child/Leaf" from the template's category. It walks the
		// parents upward, prepending each name and "/", then appends the category's own name.
		// Trace: parent Child gives "Child/", then Root gives "Root/Child/", then "Leaf" is
		// appended. No parent gives just "Leaf"; a null template gives "".
		String templatePath = "";
		if (fdTemplate != null) {
			SysCategoryMain sysCategoryMain = fdTemplate
					.getDocCategory();
			SysCategoryBaseModel sysCategoryBaseModel = (SysCategoryBaseModel) sysCategoryMain
					.getFdParent();
			if (sysCategoryBaseModel != null) {
				do {
					templatePath = new StringBuilder()
							.append(sysCategoryBaseModel.getFdName())
							.append("/").append(templatePath).toString();
					sysCategoryBaseModel = (SysCategoryBaseModel) sysCategoryBaseModel.getFdParent();
				} while (sysCategoryBaseModel != null);
				templatePath = new StringBuilder().append(templatePath)
						.append(sysCategoryMain.getFdName()).toString();
			} else {
				templatePath = sysCategoryMain.getFdName();
			}
		}
		return templatePath;
	}

	/**
	 * Sends the document out for advice. It collects available units from the main-to categories
	 * plus the directly chosen main-to units, creates a registration of deliver type "4", and
	 * prepares a detail with status "6" for each unit. For nature 1 units it also builds, saves
	 * and starts a receive document from kmImissiveReceiveTemplate with copied content and
	 * attachments. The relation row is saved last.
	 */
	@SuppressWarnings("unchecked")
	@Override
    public void addAdvice(KmImissiveSendMain kmImissiveSendMain, KmImissiveReceiveTemplate kmImissiveReceiveTemplate,KmImissiveAdviceRelation adviceRela) throws Exception {
		List<KmImissiveUnit> unitList = new ArrayList<KmImissiveUnit>();
		//主送单位分类
		List<KmImissiveUnitCategory> fdMissiveMaintoGroup = kmImissiveSendMain.getFdMissiveMaintoGroup();
		if (!fdMissiveMaintoGroup.isEmpty()) {
			for (KmImissiveUnitCategory kmImissiveUnitCategory : fdMissiveMaintoGroup) {
				List<KmImissiveUnit> kmImissiveUnitList = new ArrayList<KmImissiveUnit>();
				// Only units with fdIsAvailable true are taken from each category.
				String hql1="select kmImissiveUnit  from com.selnotix.kmss.sys.unit.model.KmImissiveUnit kmImissiveUnit"
						+ "  where kmImissiveUnit.fdCategory.fdId=:parentId"
						+ "  and kmImissiveUnit.fdIsAvailable=:fdIsAvailable";
				Query query1=kmImissiveUnitService.getBaseDao().getHibernateSession().createQuery(hql1);
				query1.setParameter("parentId", kmImissiveUnitCategory.getFdId());
				query1.setParameter("fdIsAvailable", true);
				kmImissiveUnitList=query1.list();
				if (!kmImissiveUnitList.isEmpty()) {
					ArrayUtil.concatTwoList(kmImissiveUnitList,unitList);
				}
			}
		}

		//主送单位
		List<KmImissiveUnit> fdMissiveMainto = kmImissiveSendMain.getFdMissiveMainto();
		if (!fdMissiveMainto.isEmpty()) {
			ArrayUtil.concatTwoList(fdMissiveMainto,unitList);
		}
		KmImissiveReg kmImissiveReg = new KmImissiveReg();
		kmImissiveReg.setFdName(kmImissiveSendMain.getDocSubject());
		kmImissiveReg.setFdNo(kmImissiveSendMain.getFdDocNum());
		kmImissiveReg.setFdLink(ModelUtil.getModelUrl(kmImissiveSendMain));
		kmImissiveReg.setDocCreator(kmImissiveSendMain.getDocCreator());
		kmImissiveReg.setDocCreateTime(new Date());
		kmImissiveReg.setFdRegType("1");// 登记类型
		kmImissiveReg.setFdDeliverType("4");// 传送类型-自发
		//对接发文意见件id
		kmImissiveReg.setFdSendMain(kmImissiveSendMain);

		addRegAtt(kmImissiveSendMain, kmImissiveReg, "", "", true);
		kmImissiveRegService.add(kmImissiveReg);
		String notifyType = getNotifyType();
		if(StringUtil.isNull(notifyType)){
			notifyType = "todo";
		}
		for (KmImissiveUnit kmImissiveUnit : unitList) {
			KmImissiveRegDetailList regDetailObj = creatRegDetail(kmImissiveReg,kmImissiveUnit,"main");
			regDetailObj.setFdStatus("6");
			if(kmImissiveUnit.getFdNature()==1){
				KmImissiveReceiveMain kmImissiveReceiveMain = new KmImissiveReceiveMain();
				regDetailObj.setFdReceiveId(kmImissiveReceiveMain.getFdId());
				kmImissiveRegDetailListService.add(regDetailObj);
				kmImissiveReceiveMain.setFdDeliverType("4");//传送方式
				kmImissiveReceiveMain.setFdDetailId(regDetailObj.getFdId());
				List orgList = new ArrayList();
				ArrayUtil.concatTwoList(SysUnitUtil.getUnitSecretary(kmImissiveSendMain.getFdSendtoUnit(), kmImissiveUnit), orgList);
				ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
				// The first person among the expanded secretaries becomes recorder, signer and
				// creator of the receive document; with no secretaries these stay null.
				List<SysOrgPerson> persons = sysOrgCoreService.expandToPerson(orgList);
				SysOrgPerson user  = null ;
				if(persons.size()>0){
					user = persons.get(0);
				}
				if(Boolean.TRUE.equals(kmImissiveReceiveTemplate.getFdUseForm())){
					kmImissiveReceiveMain.setExtendFilePath(XFormUtil.getFileName(kmImissiveReceiveTemplate, "receiveMainDoc"));
				}
				kmImissiveReceiveMain.setFdTemplate(kmImissiveReceiveTemplate);
				//收文时间
				kmImissiveReceiveMain.setFdReceiveTime(new Date());
				//登记时间
				kmImissiveReceiveMain.setFdRecordTime(new Date());
				//签收时间
				kmImissiveReceiveMain.setFdSignTime(new Date());
				//收文员
				kmImissiveReceiveMain.setFdRecorder(user);
				//签收人
				kmImissiveReceiveMain.setFdSigner(user);
				//发布表头
				kmImissiveReceiveMain.setFdTableHead(ResourceUtil.getString("kmImissiveSendMain.tableHead", "km-imissive"));
				kmImissiveReceiveMain.setDocCreator(user);
				kmImissiveReceiveMain.setDocCreateTime(new Date());
				kmImissiveReceiveMain.setFdReceiveTime(new Date());
				kmImissiveReceiveMain.setFdShareNum(null);
				kmImissiveReceiveMain.setDocDeleteFlag(Integer.valueOf(0));
				kmImissiveReceiveMain.setFdMainId(kmImissiveSendMain.getFdId());
				if(kmImissiveSendMain.getFdSendtoUnit() != null){
					kmImissiveReceiveMain.setFdSendtoUnit(kmImissiveSendMain.getFdSendtoUnit());
				}
				kmImissiveReceiveMain.setFdReceiveUnit(kmImissiveUnit);
				//收文标题
				kmImissiveReceiveMain.setDocSubject(kmImissiveSendMain.getDocSubject());
				//公文类型
				if(kmImissiveSendMain.getFdDocType() != null){
					kmImissiveReceiveMain.setFdDocType(kmImissiveSendMain.getFdDocType());
				}
				//紧急程度
				if(kmImissiveSendMain.getFdEmergencyGrade() != null){
					kmImissiveReceiveMain.setFdEmergencyGrade(kmImissiveSendMain.getFdEmergencyGrade());
				}
				//密级
				if(kmImissiveSendMain.getFdSecretGrade() != null){
					kmImissiveReceiveMain.setFdSecretGrade(kmImissiveSendMain.getFdSecretGrade());
				}
				//截止时间
				if(kmImissiveSendMain.getFdDeadTime() != null){
					kmImissiveReceiveMain.setFdDeadTime(kmImissiveSendMain.getFdDeadTime());
				}
				//文号
				kmImissiveReceiveMain.setFdDocNum(kmImissiveSendMain.getFdDocNum());

				//电子文件(收文登记籍)
				kmImissiveReceiveMain.setDocPublishTimeUpper(kmImissiveSendMain.getDocPublishTimeUpper());
				//纸质份数（收文登记籍）
				kmImissiveReceiveMain.setDocPublishTimeNum(kmImissiveSendMain.getDocPublishTimeNum());
				if(kmImissiveSendMain!=null){
            		// The content key follows fdNeedContent: "1" gives editonline, "0" gives
            		// mainonline, and any other value leaves the key empty.
            		String contentKey = "";
            		if("1".equals(kmImissiveSendMain.getFdNeedContent())){
            	        contentKey = "editonline";
            		}
        			if("0".equals(kmImissiveSendMain.getFdNeedContent())){
        				contentKey = "mainonline";
        			}
        			List<SysAttMain> contentAtts=getSysAttMainService().findByModelKey(KmImissiveSendMain.class.getName(), kmImissiveSendMain.getFdId(), contentKey);
        			kmImissiveReceiveMain.setFdNeedContent(kmImissiveSendMain.getFdNeedContent());
        	        setModelAtt(kmImissiveReceiveMain, contentAtts, contentKey);
        	        List<SysAttMain> commonAtts=getSysAttMainService().findByModelKey(KmImissiveSendMain.class.getName(), kmImissiveSendMain.getFdId(), "attachment");
        	        setModelAtt(kmImissiveReceiveMain, commonAtts, "attachment");
				}

				// canStartProcess "true" and status "20" are set before saving. The receive
				// process is then initialised and run through sysWfProcessSubService with the
				// "receiveMainDoc" key.
				kmImissiveReceiveMain.getSysWfBusinessModel().setCanStartProcess("true");
				kmImissiveReceiveMain.setDocStatus("20");
				getKmImissiveReceiveMainService().add(kmImissiveReceiveMain);
				WorkflowEngineContext subContext = sysWfProcessSubService.init(kmImissiveReceiveMain, "receiveMainDoc",kmImissiveReceiveTemplate,"receiveMainDoc");
				sysWfProcessSubService.doAction(subContext, kmImissiveReceiveMain);
			}
		}
		getBaseDao().getHibernateTemplate().save(adviceRela);
	}


	/**
	 * Resumes the waiting process node once advice is complete. It loads the relation stored under
	 * the document id, runs an active_sign operation for its process, activity type and task, then
	 * removes the relation row with a native delete. Without a relation it only logs a warning.
	 */
	@Override
	public void updateAwakeAdvice(KmImissiveSendMain sendMain) throws Exception {
		KmImissiveAdviceRelation relation = (KmImissiveAdviceRelation) getBaseDao().findByPrimaryKey(sendMain.getFdId(),KmImissiveAdviceRelation.class,true);
		if(relation == null){
			logger.warn(sendMain.getClass() + "-" + sendMain.getDocSubject() + "-找不到机器人信息,无法唤醒......");
			return;
		}
		OperationParameters operParameters = new OperationParameters(relation.getProcessId(), "active_sign", relation.getActivityType(), relation.getTaskId(),null);
		ExecuteParameters exeParameters = new ExecuteParameters(KmImissiveSendMain.class.getName(), sendMain.getFdId());
		if(logger.isDebugEnabled()) {
			logger.debug(sendMain.getClass() + "-" + sendMain.getDocSubject() + "-征求意见稿结束,唤醒机器人节点......");
		}
		processExecuteService.systemExecute(operParameters, exeParameters);
		getBaseDao().getHibernateSession().createNativeQuery("delete from km_imissive_advice_relation where fd_id = ?").setString(0, sendMain.getFdId()).executeUpdate();
	}

	/**
	 * The same resume step for countersigning, using KmImissiveSignRelation and deleting the row
	 * through the Hibernate template instead of native SQL.
	 */
	@Override
	public void updateAwakeSign(KmImissiveSendMain sendMain) throws Exception {
		KmImissiveSignRelation relation = (KmImissiveSignRelation) getBaseDao().findByPrimaryKey(sendMain.getFdId(),KmImissiveSignRelation.class,true);
		if(relation == null){
			logger.warn(sendMain.getClass() + "-" + sendMain.getDocSubject() + "-找不到机器人信息,无法唤醒......");
			return;
		}
		OperationParameters operParameters = new OperationParameters(relation.getProcessId(), "active_sign", relation.getActivityType(), relation.getTaskId(),null);
		ExecuteParameters exeParameters = new ExecuteParameters(KmImissiveSendMain.class.getName(), sendMain.getFdId());
		if(logger.isDebugEnabled()) {
			logger.debug(sendMain.getClass() + "-" + sendMain.getDocSubject() + "-征求意见稿结束,唤醒机器人节点......");
		}
		processExecuteService.systemExecute(operParameters, exeParameters);
		getBaseDao().getHibernateTemplate().delete(relation);
	}

	/**
	 * Counts receive documents of this send document with deliver type "3" and status "00", "30"
	 * or "40". When the document reports no inner sign units it returns 0 without querying.
	 */
	@Override
    public int getSignEndReceiveCount(KmImissiveSendMain kmImissiveSendMain) throws Exception {
		if(kmImissiveSendMain.getSignInnerUnitCount()>0){
			String sql = "select count(*) from km_imissive_receive_main where fd_main_id = ? and fd_deliver_type =? and doc_status in ('00','30','40')";
			List countResult = getBaseDao().getHibernateSession().createNativeQuery(sql).setString(0, kmImissiveSendMain.getFdId()).setString(1, "3").list();
			return Integer.parseInt(countResult.get(0).toString());
		}else{
			return 0;
		}
	}

    @Override
    public boolean updateSigner(HttpServletRequest request) throws Exception {
        String fdSendMainId = request.getParameter("fdId");
        String addIds = request.getParameter("addIds");
        String deleteIds = request.getParameter("deleteIds");
        KmImissiveSendMain sendMain = (KmImissiveSendMain) this.findByPrimaryKey(fdSendMainId);
        Object oldObj = UserOperContentHelper.cloneValue(sendMain.getFdCounterSignDept());
        KmImissiveReg reg = null;
        boolean isSignEnd = false;// 是否加会签完成
        if (StringUtil.isNotNull(addIds)
                || StringUtil.isNotNull(deleteIds)) {
            // Takes the first registration of the document, whatever its deliver type.
            HQLInfo hql = new HQLInfo();
            hql.setWhereBlock("fdSendMain.fdId =:fdMainId");
            hql.setParameter("fdMainId", fdSendMainId);
            KmImissiveReg kmImissiveReg = (KmImissiveReg) this.kmImissiveRegService
                    .findFirstOne(hql);
            if (kmImissiveReg == null) {
                this.updateSignerBefore(sendMain, addIds, deleteIds);// 没有报送，不发起会签
                return isSignEnd;
            }
            reg = kmImissiveReg;
        }
        if (StringUtil.isNotNull(addIds)) {// 加会签单位
            // Ids are split on ";", so "u1;u2" adds two units; each id must name an existing unit.
            String[] addIdArr = addIds.split(";");
            for (String unitId : addIdArr) {
                KmImissiveUnit unit = (KmImissiveUnit) this.kmImissiveUnitService
                        .findByPrimaryKey(unitId);
                KmImissiveRegDetailList regDetail = this.creatRegDetail(reg,
                        unit, "");
                this.kmImissiveRegDetailListService.add(regDetail);
                sendMain.getFdCounterSignDept().add(unit);
                if (unit.getFdNature().intValue() != 0) {
                    this.kmImissiveRegDetailListService.add(regDetail);
                    KmImissiveUnit fromUnit = null;
                    if ("2".equals(reg.getFdRegType())) { // 1发文拟定，2收文处理登记
                        fromUnit = reg.getFdReceiveMain().getFdReceiveUnit();
                    } else {
                        fromUnit = reg.getFdSendMain().getFdSendtoUnit();
                    }
                    sendMain.getAuthSignReader().addAll(
                            SysUnitUtil.getUnitSecretary(fromUnit, unit));
                    String notifyType = this.getNotifyType();
                    if (StringUtil.isNull(notifyType)) {
                        notifyType = "todo";
                    }
                    this.send(unit, notifyType, "", "3", null, regDetail);
                }
            }
        }
        if (StringUtil.isNotNull(deleteIds)) {// 删除会签单位
            String[] deleteIdArr = deleteIds.split(";");
            for (String unitId : deleteIdArr) {
                KmImissiveUnit unit = (KmImissiveUnit) this.kmImissiveUnitService
                        .findByPrimaryKey(unitId);
                HQLInfo hql = new HQLInfo();
                hql.setWhereBlock("fdReg.fdId =:regId and fdUnit.fdId =:unitId");
                hql.setParameter("regId", reg.getFdId());
                hql.setParameter("unitId", unitId);
                KmImissiveRegDetailList detail = (KmImissiveRegDetailList) this.kmImissiveRegDetailListService
                        .findFirstOne(hql);
                if (detail != null) {
                    this.kmImissiveRegDetailListService.delete(detail);
                    sendMain.getFdCounterSignDept().remove(unit);
                    if (unit.getFdNature().intValue() != 0) {
                        // 取消待办
                        this.sysNotifyMainCoreService.getTodoProvider()
                                .removeTodo(detail,
                                        "receiveFromSend" + unitId);
                        HQLInfo receiveSql = new HQLInfo();
                        receiveSql
                                .setWhereBlock("kmImissiveReceiveMain.fdDetailId =:fdDetailId and kmImissiveReceiveMain.fdMainId =:fdMainId");
                        receiveSql.setParameter("fdDetailId", detail.getFdId());
                        receiveSql.setParameter("fdMainId", fdSendMainId);
                        KmImissiveReceiveMain receiveMain = (KmImissiveReceiveMain) this
                                .getKmImissiveReceiveMainService().findFirstOne(
                                        receiveSql);
                        if (receiveMain != null) { // 解除关联并通知收文创建人
                            receiveMain.setFdDetailId(null);
                            receiveMain.setFdMainId(null);
                            this.getKmImissiveReceiveMainService()
                                    .update(receiveMain);
                            String fdNotifyType = this.getNotifyType();
                            NotifyContext notifyContext = this.sysNotifyMainCoreService
                                    .getContext(
                                            "km-imissive:sign.systemAbandan.notify");
                            // A receive document still at status "20" or "10" is also abandoned by
                            // the system, and its creator gets the abandon text instead of the
                            // plain unlink text.
                            if (receiveMain.getDocStatus().equals("20")
                                    || receiveMain.getDocStatus().equals("10")) {
                                this.getKmImissiveReceiveMainService()
                                        .updateSystemAbandon(receiveMain);// 系统废弃收文
                                notifyContext = this.sysNotifyMainCoreService
                                        .getContext(
                                                "km-imissive:sign.systemAbandan.notifyAbandon");
                            }
                            notifyContext.setFlag(2);
                            notifyContext.setNotifyType(fdNotifyType);
                            notifyContext
                                    .setKey("reduceSingner"
                                            + receiveMain.getFdId());
                            List targets = new ArrayList();
                            targets.add(receiveMain.getDocCreator());
                            notifyContext.setNotifyTarget(targets);
                            HashMap<String, String> replaceMap = new HashMap();
                            replaceMap.put("subject",
                                    receiveMain.getDocSubject());
                            this.sysNotifyMainCoreService.send(receiveMain,
                                    notifyContext, replaceMap);
                        }

                        KmImissiveUnit fromUnit = null;
                        KmImissiveReg kmImissiveReg = detail.getFdReg();
                        if ("2".equals(kmImissiveReg.getFdRegType())) { // 1发文拟定，2收文处理登记
                            fromUnit = kmImissiveReg.getFdReceiveMain()
                                    .getFdReceiveUnit();
                        } else {
                            fromUnit = kmImissiveReg.getFdSendMain()
                                    .getFdSendtoUnit();
                        }
                        sendMain.getAuthSignReader().removeAll(
                                SysUnitUtil.getUnitSecretary(fromUnit, unit));
                    }
                }
            }
            // outCount stays 0, so only finished inner receive documents count. Example: 3 units
            // remain and 3 are counted, so the node resumes and true is returned; with 2 counted
            // nothing resumes.
            int inCount = this.getSignEndReceiveCount(sendMain);
            int outCount = 0;
            if ((inCount + outCount) >= sendMain.getSignUnitCount()) {// 减签后会签已全部完成
                this.updateAwakeSign(sendMain);
                isSignEnd = true;
            }
        }
        if (UserOperHelper.allowLogOper("updateSigner", this.getModelName())) {
            UserOperContentHelper.putUpdate(sendMain).putSimple(
                    "fdCounterSignDept", oldObj,
                    sendMain.getFdCounterSignDept());
        }
        // The changed unit and reader lists are saved on every path that reaches this point.
        super.update(sendMain);
        return isSignEnd;
    }

    /**
     * 没有报送，不发起会签
     */
    private void updateSignerBefore(KmImissiveSendMain sendMain, String addIds,
            String deleteIds) throws Exception {
        // Edits only the countersign unit list, with no details, notices or reader changes, and
        // logs the old and new lists when logging is on.
        Object oldObj = UserOperContentHelper.cloneValue(sendMain
                .getFdCounterSignDept());
        if (StringUtil.isNotNull(addIds)) {// 加会签单位
            String[] addIdArr = addIds.split(";");
            for (String unitId : addIdArr) {
                KmImissiveUnit unit = (KmImissiveUnit) this.kmImissiveUnitService
                        .findByPrimaryKey(unitId);
                sendMain.getFdCounterSignDept().add(unit);
            }
        }
        if (StringUtil.isNotNull(deleteIds)) {// 删除会签单位
            String[] deleteIdArr = deleteIds.split(";");
            for (String unitId : deleteIdArr) {
                KmImissiveUnit unit = (KmImissiveUnit) this.kmImissiveUnitService
                        .findByPrimaryKey(unitId);
                sendMain.getFdCounterSignDept().remove(unit);
            }
        }
        if (UserOperHelper.allowLogOper("updateSigner", this.getModelName())) {
            UserOperContentHelper.putUpdate(sendMain).putSimple(
                    "fdCounterSignDept", oldObj,
                    sendMain.getFdCounterSignDept());
        }
        super.update(sendMain);
    }

    private void cancelTodo(KmImissiveSendMain kmImissiveSendMain)
            throws Exception {
        String fdId = kmImissiveSendMain.getFdId();
        this.sysNotifyMainCoreService.getTodoProvider().removeTodo(
                kmImissiveSendMain, "missiveSendReturn" + fdId);
    }

    @Override
    public void send(KmImissiveUnit unit, String fdNotifyType, String unitType,
            String fdDeliverType, List target,
            KmImissiveRegDetailList kmImissiveRegDetailList) throws Exception {
        NotifyContext notifyContext = this.sysNotifyMainCoreService
                .getContext("km-imissive:kmImissiveSendMain.notify4main"); // 待办
        // The flag is set on the main context first; when the context is replaced for copy or
        // report, the new context gets flag 2 instead.
        notifyContext.setFlag(1);// Todo
        if ("copy".equals(unitType)) { // 按照发文单位类型发送
            notifyContext = this.sysNotifyMainCoreService
                    .getContext("km-imissive:kmImissiveSendMain.notify4copy");
            notifyContext.setFlag(2);// Notify
        } else if ("report".equals(unitType)) {
            notifyContext = this.sysNotifyMainCoreService
                    .getContext("km-imissive:kmImissiveSendMain.notify4report");
            notifyContext.setFlag(2);// Notify
        }
        notifyContext.setNotifyType(fdNotifyType);
        ISysOrgPersonService sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil
                .getBean("sysOrgPersonService");
        // 以发文拟稿人的名义发送待办
        KmImissiveSendMain kmImissiveSendMain = kmImissiveRegDetailList
                .getFdReg().getFdSendMain();
        SysOrgPerson sysOrgPerson = kmImissiveSendMain
                .getDocCreator();
        if (kmImissiveSendMain.getFdDrafter() != null) {
            sysOrgPerson = (SysOrgPerson) sysOrgPersonService
                    .findByPrimaryKey(kmImissiveSendMain.getFdDrafter()
                            .getFdId());
        }
        notifyContext.setDocCreator(sysOrgPerson);
        notifyContext.setKey("receiveFromSend" + unit.getFdId()); // 按接收单位区分待办，根据key值来取消待办
        List targets = new ArrayList();
        KmImissiveReg kmImissiveReg = kmImissiveRegDetailList.getFdReg();
        if ((target == null) || (target.isEmpty())) {
            KmImissiveUnit fromUnit = null;
            if ("2".equals(kmImissiveReg.getFdRegType())) { // 1发文拟定，2收文处理登记
                fromUnit = kmImissiveReg.getFdReceiveMain().getFdReceiveUnit();
            } else {
                fromUnit = kmImissiveReg.getFdSendMain().getFdSendtoUnit();
            }
            targets.addAll(SysUnitUtil.getSecretary4Notify(fromUnit, unit)); // 通知对象
        } else {
            targets.addAll(target);
        }
        notifyContext.setNotifyTarget(targets);
        HashMap<String, String> replaceMap = new HashMap();
        // The subject placeholder becomes the registration name plus a bracketed suffix made of
        // the "come" text and the text for this deliver type; for example "Notice" with deliver
        // type "1" becomes "Notice(" + come text + type "1" text + ")".
        String sourceDeliType = "("
                + ResourceUtil.getString(
                        "kmImissiveSendMain.deleverType.come", "km-imissive")
                + ResourceUtil.getString(
                        "kmImissiveSendMain.deleverType." + fdDeliverType,
                        "km-imissive") + ")";
        replaceMap.put("subject", kmImissiveReg.getFdName() + sourceDeliType); // 替换一下subject
        this.sysNotifyMainCoreService.send(kmImissiveRegDetailList, notifyContext, replaceMap);
    }

    /**
     * Generates a number with an empty rule id and false as the last argument; callers split the
     * raw result on "#".
     */
    @Override
    public String getdocNum(KmImissiveSendMain kmImissiveSendMain)
            throws Exception {
        String fdFileNo = "";
        fdFileNo = this.sysNumberFlowService.generateFlowNumberByType(kmImissiveSendMain, "", false);
        if (UserOperHelper.allowLogOper("generateNum", this.getModelName())) {
            UserOperContentHelper.putAdd(kmImissiveSendMain, new String[0]);
        }
        return fdFileNo;
    }

    /**
     * Preview number for the number dialog. A year other than the current one goes to
     * initdocNumByNumberIdWithYear; otherwise initdocNumByNumberIdInner is used, which also stores
     * a reservation unless addCache is "false".
     */
    @Override
    public String initdocNumByNumberId(HttpServletRequest request)
            throws Exception {
        String fdPreviewNum = "";
        String fdId = request.getParameter("fdId");
        String fdNumberId = request.getParameter("fdNumberId");
        // 年份字段
        String fdYearNo = request.getParameter("fdYearNo");

        // Any value other than "false", including a missing parameter, enables the reservation.
        Boolean addCache = !"false".equals(request.getParameter("addCache"));
        KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) this
                .findByPrimaryKey(fdId, KmImissiveSendMain.class, true);
        Calendar cal = Calendar.getInstance();
        int nowYear = cal.get(Calendar.YEAR);

        // 判断是否有年份
        if (StringUtil.isNotNull(fdYearNo)
                && Integer.parseInt(fdYearNo) != nowYear) {
            // 以年度重置编号流水号
            fdPreviewNum = this.initdocNumByNumberIdWithYear(kmImissiveSendMain,
                    fdNumberId, fdYearNo);

        } else {

            fdPreviewNum = this.initdocNumByNumberIdInner(kmImissiveSendMain,
                    fdNumberId, addCache);
        }

        return fdPreviewNum;
    }

    /**
     * 按指定年份生成编号
     */
    private String initdocNumByNumberIdWithYear(KmImissiveSendMain kmImissiveSendMain,
            String fdNumberId, String fdYearNo) throws Exception {
        // Builds the next number for a given year from the documents themselves. It takes the
        // largest fdFlowNo within that calendar year for the rule's flow id, adds 1, pads it to
        // the configured length, and returns "rule#flow#flowId". For past years it compares
        // undated documents by creation time with dated documents by number creation time and
        // takes the larger.
        String fdDocNum = "";
        String uniqueNum = "";
        String fdFlowNo = "0";
        uniqueNum = this.sysNumberFlowService.generateFlowNumberByTypeWithYear(
                kmImissiveSendMain, fdNumberId, false, fdYearNo);
        // The generator's output is split on "#": part 0 is the rule text, part 1 is used here as
        // the padding length, and part 2 is the flow id.
        String[] uniqueNumArr = uniqueNum.split("#");
        String fdVirtualNum = uniqueNumArr[0];
        String fdNumLen = uniqueNumArr[1];
        String fdFlowId = uniqueNumArr[2];

        Calendar cal = Calendar.getInstance();
        int nowYear = cal.get(Calendar.YEAR);
        Calendar startCal = Calendar.getInstance();
        // Calendar months count from zero, so 0,1 is January 1 and 11,31 is December 31 of
        // fdYearNo. set does not reset milliseconds, so both bounds carry the current millisecond,
        // and the queries compare strictly.
        startCal.set(Integer.parseInt(fdYearNo), 0, 1, 0, 0, 0);
        Calendar endCal = Calendar.getInstance();
        endCal.set(Integer.parseInt(fdYearNo), 11, 31, 23, 59, 59);
        String hql = "";
        String hql2 = "";
        if (Integer.parseInt(fdYearNo) < nowYear) {// 往年：取两类文档中较大的流水号
            // 未填年份的文档，按创建时间取最大流水号
            hql = "select max(kmImissiveSendMain.fdFlowNo) from com.selnotix.kmss.km.imissive.model.KmImissiveSendMain kmImissiveSendMain where  kmImissiveSendMain.fdFlowNo is not null and kmImissiveSendMain.fdNumberMainId=:fdNumberMainId and kmImissiveSendMain.docStatus != '00' and kmImissiveSendMain.docCreateTime>:startDate and  kmImissiveSendMain.docCreateTime<:endDate and kmImissiveSendMain.fdYearNo is null";
            // 已填年份的文档，按编号生成时间取最大流水号
            hql2 = "select max(kmImissiveSendMain.fdFlowNo) from com.selnotix.kmss.km.imissive.model.KmImissiveSendMain kmImissiveSendMain where  kmImissiveSendMain.fdFlowNo is not null and kmImissiveSendMain.fdNumberMainId=:fdNumberMainId and kmImissiveSendMain.docStatus != '00' and kmImissiveSendMain.fdNoCreateTime>:startDate and  kmImissiveSendMain.fdNoCreateTime<:endDate and kmImissiveSendMain.fdYearNo is not null";

            Query query1 = this.getBaseDao().getHibernateSession()
                    .createQuery(hql);
            query1.setString("fdNumberMainId", fdFlowId);
            query1.setTimestamp("startDate", startCal.getTime());
            query1.setTimestamp("endDate", endCal.getTime());
            List rtnList = query1.list();

            Query query2 = this.getBaseDao().getHibernateSession()
                    .createQuery(hql2);
            query2.setString("fdNumberMainId", fdFlowId);
            query2.setTimestamp("startDate", startCal.getTime());
            query2.setTimestamp("endDate", endCal.getTime());
            List rtnList2 = query2.list();
            String tempFlowNo1 = null;
            String tempFlowNo2 = null;
            if (rtnList.size() > 0) {
                tempFlowNo1 = (String) rtnList.get(0);
            }
            if (rtnList2.size() > 0) {
                tempFlowNo2 = (String) rtnList2.get(0);
            }

            // The two maxima are compared as integers and the larger kept; when only one exists,
            // that one is used.
            if (tempFlowNo1 != null && tempFlowNo2 != null) {
                fdFlowNo = Integer.parseInt(tempFlowNo1) > Integer
                        .parseInt(tempFlowNo2) ? tempFlowNo1 : tempFlowNo2;
            } else {
                if (tempFlowNo1 != null) {
                    fdFlowNo = tempFlowNo1;
                }
                if (tempFlowNo2 != null) {
                    fdFlowNo = tempFlowNo2;
                }
            }

        } else {
            // 其余年份：按编号生成时间取最大流水号
            hql = "select max(kmImissiveSendMain.fdFlowNo) from com.selnotix.kmss.km.imissive.model.KmImissiveSendMain kmImissiveSendMain where  kmImissiveSendMain.fdFlowNo is not null and kmImissiveSendMain.fdNumberMainId=:fdNumberMainId and kmImissiveSendMain.docStatus != '00' and kmImissiveSendMain.fdNoCreateTime>:startDate and  kmImissiveSendMain.fdNoCreateTime<:endDate";
            Query query1 = this.getBaseDao().getHibernateSession()
                    .createQuery(hql);
            query1.setString("fdNumberMainId", fdFlowId);
            query1.setTimestamp("startDate", startCal.getTime());
            query1.setTimestamp("endDate", endCal.getTime());
            List rtnList = query1.list();
            if (rtnList.size() > 0) {
                fdFlowNo = (String) rtnList.get(0);
            }
        }
        // Nothing found for a past year keeps "0", which becomes 1; a null maximum also becomes 1.
        // Example: largest "014" gives 15, which getLenNum then pads to fdNumLen.
        int xx = fdFlowNo != null ? (Integer.parseInt(fdFlowNo) + 1) : 1;
        fdFlowNo = xx + "";
        if (StringUtil.isNotNull(fdNumLen)) {
            fdFlowNo = getLenNum(Integer.parseInt(fdNumLen), fdFlowNo);
        }

        uniqueNum = fdVirtualNum + "#" + fdFlowNo + "#" + fdFlowId;
        fdDocNum = ImissiveUtil.formatNumber(uniqueNum);

        String fdDocId = "";
        if (kmImissiveSendMain != null) {
            fdDocId = kmImissiveSendMain.getFdId();
        }
        // Uniqueness loop as in generateUniqueNum. Each retry calls the generator again, so a
        // retried number takes its flow part from the generator rather than from the maximum
        // computed above. Returns on the first free number and throws RuntimeException after 100
        // conflicts.
        int i = 0;
        do {
            if (this.checkUniqueNum(fdDocId, "", fdDocNum)) {
                return uniqueNum;
            }
            i++;
            if (i > 1) {
                logger.warn("编号重复：number:" + fdDocNum);
            }
            uniqueNum = this.sysNumberFlowService.generateFlowNumberByTypeWithYear(
                    kmImissiveSendMain, fdNumberId, false, fdYearNo);
            fdDocNum = ImissiveUtil.formatNumber(uniqueNum);
        } while (i < 100);
        throw new RuntimeException();
    }

    /**
     * Always reserves the chosen number, because docIsNew is passed as true.
     */
    @Override
    public String initdocNumByNumberId(KmImissiveSendMain kmImissiveSendMain,
            String fdNumberId) throws Exception {
        return this.initdocNumByNumberIdInner(kmImissiveSendMain, fdNumberId,
                true);
    }

	/**
	 * Draws numbers for fdNumberId until the formatted one is unused by other documents. When
	 * docIsNew is true, the winning raw number is reserved through addTempNumber before it is
	 * returned. Throws RuntimeException after 100 conflicts.
	 */
	private String initdocNumByNumberIdInner(KmImissiveSendMain kmImissiveSendMain, String fdNumberId, boolean docIsNew)
			throws Exception {
		String fdDocNum = "";
		String uniqueNum = "";
		uniqueNum = sysNumberFlowService.generateFlowNumberByType(
				kmImissiveSendMain, fdNumberId, false);
		fdDocNum = ImissiveUtil.formatNumber(uniqueNum);
		String fdDocId = "";
		if (kmImissiveSendMain != null) {
			fdDocId = kmImissiveSendMain.getFdId();
		}
		int i = 0;
		do {
			if (checkUniqueNum(fdDocId, "", fdDocNum)) {
				if (docIsNew) {
					addTempNumber(fdNumberId, uniqueNum);
				}
				return uniqueNum;
			}
			i++;
			if (i > 1) {
				logger.warn("编号重复：number:" + fdDocNum);
			}
			uniqueNum = sysNumberFlowService.generateFlowNumberByType(
					kmImissiveSendMain, fdNumberId, false);
			fdDocNum = ImissiveUtil.formatNumber(uniqueNum);
		} while (i < 100);
		throw new RuntimeException();
	}

	@Override
	public String generateVirtualNumByNumberId(
			KmImissiveSendMain kmImissiveSendMain, String fdNumberId)
			throws Exception {
		return sysNumberFlowService.generateVirtualNumberByType(
				kmImissiveSendMain, fdNumberId);
	}

	/**
	 * Lists gaps in a number flow for the current year as a JSON object mapping full number to
	 * flow part. It reads flow numbers of dated documents using the flow this year and sets the
	 * upper bound to the larger of the counter and the smallest used number. Candidates from
	 * buildNumberWithRange between the start number and the bound that no document uses are kept,
	 * then numbers already held under the same rule are removed.
	 */
	public JSONObject getUnUseNumJsonInner(SysNumberMainFlow sysNumberMainFlow,KmImissiveSendMain kmImissiveSendMain, SysNumberMain main) throws Exception {
		JSONObject lh = new JSONObject();

		if (sysNumberMainFlow != null) {
			// calculatDate returns a map whose "cycle" entry, when true, adds a creation-time
			// lower bound taken from its "start" entry.
			Map hehe = calculatDate(sysNumberMainFlow);
			/**
			 * ---------------------------遍历流水号--------------------------------
			 */
			List rtnList = new ArrayList();
			List minlist = new ArrayList();
			Calendar cal = Calendar.getInstance();
			int nowYear = cal.get(Calendar.YEAR);
			Calendar startCal = Calendar.getInstance();
			startCal.set(nowYear, 0, 1, 0, 0, 0);
			Calendar endCal = Calendar.getInstance();
			endCal.set(nowYear, 11, 31, 23, 59, 59);
			String hql = "";
			hql = "select kmImissiveSendMain.fdFlowNo from com.selnotix.kmss.km.imissive.model.KmImissiveSendMain kmImissiveSendMain where  kmImissiveSendMain.fdFlowNo is not null and kmImissiveSendMain.fdNumberMainId=:fdNumberMainId and kmImissiveSendMain.docStatus != '00'";
			hql = hql + " and kmImissiveSendMain.fdNoCreateTime>:startCal and  kmImissiveSendMain.fdNoCreateTime<:endCal and kmImissiveSendMain.fdYearNo is not null";
			if (!hehe.isEmpty() && (boolean)hehe.get("cycle")) {
				hql += " and kmImissiveSendMain.docCreateTime>:startDate";
			}
			Query query1 = getBaseDao().getHibernateSession().createQuery(hql);
			query1.setParameter("fdNumberMainId", sysNumberMainFlow.getFdId());
			query1.setDate("startCal", startCal.getTime());
			query1.setDate("endCal", endCal.getTime());
			if (!hehe.isEmpty() && (boolean)hehe.get("cycle")) {
				query1.setParameter("startDate", (Date)hehe.get("start"));
			}
			rtnList = query1.list();
			if (rtnList.size() > 0) {
				for (int x = 0; x < rtnList.size(); x++) {
					if (StringUtil.isNotNull((String) rtnList.get(x))) {
						minlist.add(Integer.parseInt((String) rtnList.get(x)));
					}
				}
			}
			int maxNum = 0;
			String virtualNum = generateVirtualNumByNumberId(kmImissiveSendMain, main.getFdId());
			int maxFlowNum = sysNumberMainFlow.getFdFlowNum();//最大流水号
			int maxNum1 = 0;
			// Example: counter 20 and smallest used number 3 give a bound of 20; with counter 0
			// the bound stays 0 even when numbers are in use.
			if (minlist.size() > 0 && maxFlowNum > 0) {
				maxNum1 = (int) Collections.min(minlist);//最小的编号
				maxNum = maxFlowNum > maxNum1 ? maxFlowNum : maxNum1;
			} else if (maxFlowNum > 0) {
				maxNum = sysNumberMainFlow.getFdFlowNum();
			}
			List aa = new ArrayList();
			aa = sysNumberFlowService.buildNumberWithRange(main, sysNumberMainFlow, maxNum);
			int fdStartFlowNum = sysNumberFlowService.getStartFlowNumber(sysNumberMainFlow);
			for (int i = 0; i < aa.size(); i++) {
				String t = (String) aa.get(i);
				int tempNum = Integer.parseInt(t);
				// Use is tested by exact text against the stored fdFlowNo values, so "7" and "007"
				// count as different.
				if (fdStartFlowNum <= tempNum && tempNum <= maxNum && !rtnList.contains(t)) {
					// The key is the rule with "@flow@" replaced by the candidate; for example
					// rule "Doc-@flow@" and "7" gives "Doc-7", with "7" as the value.
					lh.put(virtualNum.replaceAll("@flow@", t), t);
				}
			}

			/**
			 * ---------------------------去掉已使用的编号--------------------------------
			 */
			List others = new ArrayList();
			// A second pass removes any full number already stored as fdDocNum under the same
			// rule, including documents outside the year filter.
			hql = "select kmImissiveSendMain.fdDocNum from com.selnotix.kmss.km.imissive.model.KmImissiveSendMain kmImissiveSendMain where  kmImissiveSendMain.fdNoRule = :fdNoRule and kmImissiveSendMain.docStatus != '00'";
			Query query4 = getBaseDao().getHibernateSession().createQuery(hql);
			query4.setParameter("fdNoRule", virtualNum);
			others = query4.list();
			for (int j = 0; j<others.size(); j++) {
				String t = (String)others.get(j);
				if (lh.containsKey(t)) {
					lh.remove(t);
				}
			}
			return lh;

		}
		return lh;

	}

	/**
	 * Resolves the flow for a rule and returns its gaps. When the flow has limits, each
	 * comma-separated property name is read from the document and joined as "name:value" pairs,
	 * and the flow matching those values is used. Without fdId it returns an empty object.
	 */
	@Override
	public JSONObject getUnUseNumJson(String fdId, String fdTemplateId, String fdNumberId) throws Exception {
		JSONObject lh = new JSONObject();
		if (StringUtil.isNotNull(fdId)) {
			KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) findByPrimaryKey(fdId, KmImissiveSendMain.class, true);
			KmImissiveSendTemplate kmImissiveSendTemplate =  (KmImissiveSendTemplate) kmImissiveSendTemplateService.findByPrimaryKey(fdTemplateId);

			//获取主编号
			ISysNumberMainService sysNumberMainService = (ISysNumberMainService) SpringBeanUtil.getBean("sysNumberMainService");
			SysNumberMain main = (SysNumberMain) sysNumberMainService.getSysNumberMain(fdNumberId);
			//获取主编号下的流水号
			ISysNumberMainFlowService sysNumberMainFlowService = (ISysNumberMainFlowService) SpringBeanUtil.getBean("sysNumberMainFlowService");
			SysNumberMainFlow flow = (SysNumberMainFlow) sysNumberMainFlowService.getSysNumberMainFlow(main.getFdId(), null, false);
			SysNumberMainFlow sysNumberMainFlow = flow;
			if (StringUtil.isNotNull(flow.getFdLimits()) && kmImissiveSendMain != null) {//流水号有限定条件时按文档属性值查找
				String limits = flow.getFdLimits();
				StringBuilder strWhere = new StringBuilder();
				if (StringUtil.isNotNull(limits)) {
					String[] str = limits.split(",");
					for (int m = 0; m < str.length; m++) {
						String s = str[m];
						//获取属性值
						String properValue = ImissiveUtil.getObjToString(ObjectUtil.getObjPropertyValue(kmImissiveSendMain, s), "fdId");
						strWhere.append(s).append(":").append(properValue);
						if (m != str.length - 1) {
							strWhere.append(",");
						}
					}
					sysNumberMainFlow = (SysNumberMainFlow) sysNumberMainFlowService.getSysNumberMainFlow(main.getFdId(), strWhere.toString(), false);
				}
			}
			if (sysNumberMainFlow != null) {
				lh = getUnUseNumJsonInner(sysNumberMainFlow, kmImissiveSendMain, main);
			}
		}
		return lh;
	}

	/**
	 * Joins the gap numbers with a trailing ";", for example "Doc-3;Doc-7;"; no gaps give "".
	 */
	@Override
	public String getUnUseNum(String fdId, String fdTemplateId, String fdNumberId) throws Exception {
		String rtn = "";
		JSONObject lh = getUnUseNumJson(fdId, fdTemplateId, fdNumberId);
		StringBuilder sBuilder = new StringBuilder();
		for (Object key : lh.keySet()) {
			sBuilder.append((String) key + ";");
		}
		rtn = sBuilder.toString();
		return rtn;
	}

	// 获取编号规则信息及分号拼接的未使用的号
	@Override
	public JSONObject getNumber(String fdId, String fdLimitValue) throws Exception {
		// Returns rule details for a template: name or a default name, rule text, counter, main
		// number id, the gaps joined by ";", and fdLimits when set. When no flow matches
		// fdLimitValue, it falls back to the flow for an empty limit and returns the details
		// without gaps.
		JSONObject s = new JSONObject();
		KmImissiveSendTemplate kmImissiveSendTemplate =  (KmImissiveSendTemplate) kmImissiveSendTemplateService.findByPrimaryKey(fdId);
		SysNumberMainMapp sysNumberMainMapp = getNumberMainMapp("com.selnotix.kmss.km.imissive.model.KmImissiveSendMain", kmImissiveSendTemplate.getFdId());
		if (sysNumberMainMapp != null && sysNumberMainMapp.getFdNumber() != null) {
			ISysNumberMainFlowService sysNumberMainFlowService = (ISysNumberMainFlowService) SpringBeanUtil.getBean("sysNumberMainFlowService");//获取主编号下的流水号
			SysNumberMainFlow sysNumberMainFlow = null;
			sysNumberMainFlow = (SysNumberMainFlow) sysNumberMainFlowService.getSysNumberMainFlow(sysNumberMainMapp.getFdNumber().getFdId(), fdLimitValue, false);
			if (sysNumberMainFlow != null) {
				s.put("fdName", StringUtil.isNotNull(sysNumberMainFlow.getFdNumberMain().getFdName()) ? sysNumberMainFlow.getFdNumberMain().getFdName() : "自定义编号规则");//分类名
				s.put("fdVirtualNumberValue", sysNumberMainFlow.getFdVirtualNumberValue());//编号规则
				s.put("fdFlowNum", sysNumberMainFlow.getFdFlowNum());//最大流水号
				s.put("fdNumberId", sysNumberMainMapp.getFdNumber().getFdId());//主编号fdId

				/**
				 * ---------------------------遍历流水号--------------------------------
				 */
				JSONObject lh = new JSONObject();
				String rtn = "";
				// The document is null here, so the rule text is generated without document
				// values.
				lh = getUnUseNumJsonInner(sysNumberMainFlow, null, sysNumberMainMapp.getFdNumber());
				//遍历
				StringBuilder sBuilder = new StringBuilder();
				for (Object key : lh.keySet()) {
					sBuilder.append((String) key + ";");
				}
				rtn = sBuilder.toString();
				// The trailing separator is cut: "A;B;" becomes "A;B", and an empty or
				// one-character string becomes "".
				s.put("fdUnuseNum", rtn.length() > 1 ? rtn.substring(0, rtn.length()-1) : "");//未使用的流水号
				if (StringUtil.isNotNull(sysNumberMainFlow.getFdLimits())) {
					s.put("fdLimits", sysNumberMainFlow.getFdLimits());
				}
				return s;
			} else {
				sysNumberMainFlow = (SysNumberMainFlow) sysNumberMainFlowService.getSysNumberMainFlow(sysNumberMainMapp.getFdNumber().getFdId(), "", false);
				s.put("fdName", StringUtil.isNotNull(sysNumberMainFlow.getFdNumberMain().getFdName()) ? sysNumberMainFlow.getFdNumberMain().getFdName() : "自定义编号规则");//分类名
				s.put("fdVirtualNumberValue", sysNumberMainFlow.getFdVirtualNumberValue());//编号规则
				s.put("fdFlowNum", sysNumberMainFlow.getFdFlowNum());//最大流水号
				s.put("fdNumberId", sysNumberMainMapp.getFdNumber().getFdId());//主编号fdId
			}
		}
		return s;
	}


	/**
	 * Sets number, rule and flow directly and returns false when no document at all already holds
	 * fdDocNum; returns true when the number is taken. Unlike checkUniqueNum, status and id are
	 * not excluded, so giving a document its own number again reports it as taken.
	 */
	@Override
	public boolean updateDocNum(String fdId, String fdDocNum, String fdNoRule, String fdFlowNo)
			throws Exception {
		KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) findByPrimaryKey(fdId);
        if(UserOperHelper.allowLogOper("updateDocNum", this
                .getModelName())){
            UserOperContentHelper.putUpdate(kmImissiveSendMain)
            						.putSimple("fdReceiveNum", kmImissiveSendMain.getFdDocNum(),fdDocNum)
            						.putSimple("fdNoRule", kmImissiveSendMain.getFdNoRule(),fdNoRule)
            						.putSimple("fdFlowNo", kmImissiveSendMain.getFdFlowNo(),fdFlowNo);
        }
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "kmImissiveSendMain.fdDocNum = :fdDocNum";
		hqlInfo.setParameter("fdDocNum", fdDocNum);
		hqlInfo.setWhereBlock(whereBlock);
		KmImissiveSendMain list = (KmImissiveSendMain) findFirstOne(hqlInfo);
		if (list == null) {
			kmImissiveSendMain.setFdDocNum(fdDocNum);
			kmImissiveSendMain.setFdNoRule(fdNoRule);
			kmImissiveSendMain.setFdFlowNo(fdFlowNo);
			super.update(kmImissiveSendMain);
			return false;
		}
		return true;
	}


	public void setSysOrgElementService(ISysOrgElementService sysOrgElementService) {
		this.sysOrgElementService = sysOrgElementService;
	}

	/**
	 * Filled lazily by getComponentLockService on first use and shared by add, update and
	 * updateDocNum.
	 */
	IComponentLockService componentLockService = null;

	private IComponentLockService getComponentLockService() {
		if (componentLockService == null) {
			componentLockService = (IComponentLockService) SpringBeanUtil.getBean("componentLockService");
		}
		return componentLockService;
	}
	/**
	 * Manual number edit from the page. An unchanged number returns flag true at once. Otherwise,
	 * under a component lock on the document, it checks that no other document with status other
	 * than "00" holds the number, writes number, flow, rule, number-main id, year and number
	 * creation time in one HQL update, and raises the counter when the new flow number is larger
	 * in the current or an empty year. Returns JSON with isRepeat and flag.
	 */
	@Override
	public String updateDocNum(HttpServletRequest request) throws Exception{
		String fdId = request.getParameter("fdId");
		String fdDocNum = request.getParameter("fdDocNum");
		String fdFlowNo = request.getParameter("fdFlowNo");
		String fdNoRule = request.getParameter("fdNoRule");
		String fdNumberMainId = request.getParameter("fdNumberMainId");
		String fdYearNo = request.getParameter("fdYearNo");
		String isRepeat = "false";
		String flag = "false";
		int m = 0;
		if (StringUtil.isNotNull(fdId)) {
			KmImissiveNumberLock kmImissiveNumberLock = new KmImissiveNumberLock(fdId);
			KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) findByPrimaryKey(fdId);
			// The number creation time defaults to the document's creation time. With fdYearNo it
			// becomes the current moment moved into that year.
			Date fdNoCreateTime = kmImissiveSendMain.getDocCreateTime();
			if (StringUtil.isNotNull(fdYearNo)) {
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, Integer.parseInt(fdYearNo));
				fdNoCreateTime = cal.getTime();
			}
			String fdDocNum_old = kmImissiveSendMain.getFdDocNum();
			if (StringUtil.isNotNull(fdDocNum_old) && fdDocNum_old.equals(fdDocNum)) {
				flag = "true";
			} else {
				try {
					// 添加锁
					getComponentLockService().tryLock(kmImissiveNumberLock, fdDocNum);
					// 检查一下编号唯一性
					HQLInfo hqlInfo = new HQLInfo();
					String whereBlock = " kmImissiveSendMain.fdDocNum = :fdDocNum and kmImissiveSendMain.fdId <> :fdId and kmImissiveSendMain.docStatus != '00'";
					hqlInfo.setParameter("fdDocNum", fdDocNum);
					hqlInfo.setParameter("fdId", fdId);
					hqlInfo.setWhereBlock(whereBlock);
					KmImissiveSendMain obj = (KmImissiveSendMain) findFirstOne(hqlInfo);
					if (obj == null) {
						if(UserOperHelper.allowLogOper("saveDocNum", this.getModelName())){
				            UserOperContentHelper.putUpdate(fdId, kmImissiveSendMain.getDocSubject(), this.getModelName())
				            						.putSimple("fdDocNum", kmImissiveSendMain.getFdDocNum(),fdDocNum)
				            						.putSimple("fdFlowNo", kmImissiveSendMain.getFdFlowNo(),fdFlowNo)
				            						.putSimple("fdNoRule", kmImissiveSendMain.getFdNoRule(),fdNoRule)
				            						.putSimple("fdNumberMainId", kmImissiveSendMain.getFdNumberMainId(), fdNumberMainId);
				        }
						String hql = " update  KmImissiveSendMain kmImissiveSendMain set kmImissiveSendMain.fdDocNum = :fdDocNum, kmImissiveSendMain.fdFlowNo = :fdFlowNo, kmImissiveSendMain.fdNoRule = :fdNoRule, kmImissiveSendMain.fdNumberMainId = :fdNumberMainId, kmImissiveSendMain.fdYearNo = :fdYearNo, kmImissiveSendMain.fdNoCreateTime = :fdNoCreateTime where fdId = :kmImissiveSendMain";
						Query query = getBaseDao().getHibernateSession().createQuery(hql);//执行修改语句
						query.setString("fdDocNum", fdDocNum);
						query.setString("fdFlowNo", fdFlowNo);
						query.setString("fdNoRule", fdNoRule);
						query.setString("fdNumberMainId", fdNumberMainId);
						query.setString("kmImissiveSendMain", kmImissiveSendMain.getFdId());
						query.setDate("fdNoCreateTime", fdNoCreateTime);
						query.setString("fdYearNo", fdYearNo);
						m = query.executeUpdate();
						//修改流水号在sysnumbermainflowservice
						ISysNumberMainFlowService sysNumberMainFlowService = (ISysNumberMainFlowService) SpringBeanUtil.getBean("sysNumberMainFlowService");
						SysNumberMainFlow sysNumberMainFlow = (SysNumberMainFlow) sysNumberMainFlowService.findByPrimaryKey(fdNumberMainId, SysNumberMainFlow.class, true);
						Calendar cal = Calendar.getInstance();
						int nowYear = cal.get(Calendar.YEAR);
						if (StringUtil.isNotNull(fdFlowNo) 
								&& sysNumberMainFlow != null 
								&& sysNumberMainFlow.getFdFlowNum().intValue() != Integer.parseInt(fdFlowNo)
								&& (StringUtil.isNull(fdYearNo) || Integer.parseInt(fdYearNo) == nowYear)
								&& sysNumberMainFlow.getFdFlowNum().intValue() < Integer.parseInt(fdFlowNo)) {//录入的流水号比当前流水号大时，更新当前流水号
							int number = Integer.parseInt(fdFlowNo);
							sysNumberMainFlowService.updateFlowNo(sysNumberMainFlow, number);
						}
					} else {
						isRepeat = "true";
					}
					// flag becomes true only when the update touched a row. A taken number gives
					// isRepeat true and flag false.
					if (m > 0) {
						flag = "true";
					}
					// 解锁
					getComponentLockService().unLock(kmImissiveNumberLock);
				} catch (ConcurrencyException e) {
					// A ConcurrencyException is rethrown without calling unLock; any other
					// exception unlocks first and is then rethrown.
					logger.error("updateDocNum error", e);
					logger.error("编号已被占用");
					throw e;
				} catch (Exception e) {
					logger.error("updateDocNum error", e);
					// 解锁
					getComponentLockService().unLock(kmImissiveNumberLock);
					throw e;
				}
			}
		}
		JSONObject json = new JSONObject();
		json.put("isRepeat", isRepeat);
		json.put("flag", flag);
		return json.toString();
	}

    /**
     * Sets signer and publish date from the signing page and returns them as JSON. The signer
     * becomes the current user unless it already is. Both date texts are rebuilt, in Chinese form
     * under a "zh" locale, and written together with the signer in one HQL update. flag is true
     * when a row changed.
     */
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
            // The date is the posted one, parsed with the request locale. Without it, the date is
            // now when the stored date is empty or the stored signer is someone else, and
            // otherwise the stored date.
            Date date = null;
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
            String publishTimeUpper = DateUtil.convertDateToString(date,
                    "date", null);
            // 编号
            String publishTimeNum = DateUtil.convertDateToString(date,
                    "date", null);
            if ("zh".equals(UserUtil.getKMSSUser().getLocale().getLanguage())) {// 中文的格式需要特殊处理一下
                // 落款日期中文
                publishTimeUpper = ImissiveUtil.cnDate(publishTimeUpper);
                // 编号中文
                publishTimeNum = ImissiveUtil.transferDateToChinese(publishTimeNum);
            }
            // With no stored signer, or a signer other than the current user, the current user is
            // used; otherwise the stored signer stays.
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
            // The three texts and the date are bound as parameters; the document id is part of the
            // HQL text.
            Query query = this.getBaseDao().getHibernateSession().createQuery(
                    hql);
            query.setString("fdSignatureId", fdSignature.getFdId());
            query.setString("docPublishTimeUpper", publishTimeUpper);
            query.setString("docPublishTimeNum", publishTimeNum);
            query.setDate("docPublishTime", date);
            m = query.executeUpdate();// 执行修改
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
     * Lazy lookup of the attachment service, cached after the first call; every attachment step in
     * this class goes through it.
     */
    private ISysAttMainCoreInnerService getSysAttMainService() {
        if (this.sysAttMainService == null) {
            this.sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
        }
        return this.sysAttMainService;
    }

    /**
     * Marks a document as filed once: only at status "30" with fdIsFiling false does it set the
     * flag, filer and time and save. Other documents are left unchanged without any error.
     */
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
            main.setFdIsFiling(Boolean.TRUE);
            main.setFdFilinger(UserUtil.getUser());
            main.setFdFilingTime(new Date());

            super.update(main);
        }

    }

    /**
     * Applies updateForFiling to each id in order; an exception on one id stops the rest.
     */
    @Override
    public void updateForFiling(String[] ids) throws Exception {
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

    /**
     * When logging is on, records the old and new template for each comma-separated id. The DAO
     * then moves all ids to templateId and its result is returned.
     */
    @Override
    public int updateDucmentTemplate(String ids, String templateId)
            throws Exception {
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
        // isDraft true counts the current user's documents with status "10"; false counts all
        // documents with status "30". Both use the default auth check. The count is returned as
        // text, "0" when the query gives nothing.
        String count = "0";
        HQLInfo hql = new HQLInfo();
        hql.setGettingCount(true);
        String whereBlock = "kmImissiveSendMain.docStatus=:docStatus";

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
        if (list.size() > 0) {
            count = list.get(0).toString();
        } else {
            count = "0";
        }
        return count;
    }

    /**
     * Counts documents by type: "1" means every status other than "00" that is not offline-filed,
     * "2" awaiting my approval, "3" approved by me; other types add no condition. Optional
     * finish-time bounds on myWorkitem are appended to the where block. Any exception is printed
     * and 0 returned.
     */
    @Override
    public Long getStatisticalCount(String type, Date startTime, Date endTime)
            throws Exception {
        Long count = 0L;
        try {
            HQLInfo hql = new HQLInfo();
            hql.setWhereBlock(" 1=1 ");// 条件
            hql.setGettingCount(true);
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

    /**
     * Copies the document into a knowledge entry. It checks whether a converter client is
     * available for the queried key and copies every tracked attachment, into attachment_temp when
     * the client is up and otherwise into attachment. When no track has key finalAtt, the content
     * is added as a final draft. It then adds a print page and attachments and creates the
     * subside, with an explicit subside or the template's first configured one.
     */
    @Override
    public String addSubsideFileMainDoc(HttpServletRequest request, String fdId, KmsMultidocSubside subside)
            throws Exception {
        boolean defaultHandle = kmsMultidocSubsideService.isConvertByAspose();
        // 获取转换客户端
        ISysFileConvertClientService sysFileConvertClientService = (ISysFileConvertClientService) SpringBeanUtil
                .getBean(
                        "sysFileConvertClientService");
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
                SysAttMain attmain = (SysAttMain) this.getSysAttMainService()
                        .findByPrimaryKey(
                                attTracklist.get(i).getFileId());
                // The track's attachment must exist; its key shows whether a final draft is
                // already present.
                if ("finalAtt".equals(attmain.getFdKey())) {
                    hasFinal = true;
                }
                InputStream is = sysAttMainService
                        .getInputStream(attmain);
                sysAttMainService.addAttachment(kmsMultidocKnowledge,
                        toPdfAlive ? "attachment_temp" : "attachment",
                        IOUtils.toByteArray(is),
                        attTracklist.get(i).getFileName(),
                        "byte");

                IOUtils.closeQuietly(is);
            }
            // The final-draft name follows addAtt's pattern: resource prefix, creator name, base
            // or subject, timestamp and suffix, without the character cleanup.
            if (!hasFinal) {
                String attKey = "editonline";
                if ("0".equals(mainModel.getFdNeedContent())) {
                    attKey = "mainonline";
                }
                SysAttMain originalAtt = findAtt(mainModel.getFdId(),
                        "com.selnotix.kmss.km.imissive.model.KmImissiveSendMain", attKey);
                if (originalAtt != null) {
                    String attFileName = originalAtt.getFdFileName();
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

                    InputStream originalIs = sysAttMainService.getInputStream(originalAtt);
                    try {
                        sysAttMainService.addAttachment(kmsMultidocKnowledge,
                                toPdfAlive ? "attachment_temp" : "attachment",
                                IOUtils.toByteArray(originalIs),
                                _fileName.toString(), "byte");
                    } finally {
                        IOUtils.closeQuietly(originalIs);
                    }
                }
            }
        }
        // 传入了沉淀配置
        if (subside != null) {
            // When the template has subside settings, their subject and creator mappings replace
            // those of the passed subside.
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
            String fileName = new StringBuilder(String.valueOf(mainModel.getDocSubject()))
                    .append(".html").toString();
            // isConvertByAspose selects the original helpers, which queue for conversion only when
            // the converter client is up; otherwise the New helpers and addToConventerQueen are
            // used. The document is saved before queuing.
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
            if (list.size() > 0 && list != null) {
                KmsMultidocSubside kmsMultidocSubside = (KmsMultidocSubside) list.get(0);
                kmsMultidocSubsideService.addFileField(kmsMultidocKnowledge, kmsMultidocSubside, mainModel);
                String url = new StringBuilder(
                        "/km/imissive/km_imissive_send_main/kmImissiveSendMain.do?method=printSubsideDoc&fdId=")
                        .append(mainModel.getFdId()).toString();

                // A cached sign entry keyed by the MD5 of fdId receives the print URL, and the
                // print URL then switches to the shared subside controller.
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
                // Without a category on the subside setting, the knowledge entry is still created,
                // but nothing is queued and null is returned.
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

	/**
	 * Portlet list. rowsize defaults to 6. myFlow picks approved, awaiting or created documents,
	 * with optional ordering by create time or emergency order. latest "true" limits the list to
	 * status "30", scope limits creation time, and fdCategoryId adds the category's children. Each
	 * row carries subject, number or a placeholder text, and draft date.
	 */
	@Override
	public Map<String, ?> listPortlet(RequestContext request) throws Exception {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		JSONArray datas = new JSONArray();
		Page page = Page.getEmptyPage();
		String myFlow = request.getParameter("myFlow");
		HQLInfo hqlInfo = new HQLInfo();
		String param = request.getParameter("rowsize");
		int rowsize = 6;
		if (!StringUtil.isNull(param)) {
			rowsize = Integer.parseInt(param);
		}
		if (StringUtil.isNotNull(myFlow)) {
			getMyFlowDate(request, myFlow, hqlInfo);
			// 排序
			String orderByFiled = request.getParameter("orderByFiled");
			String orderByType = request.getParameter("orderByType");
			if (StringUtil.isNotNull(orderByFiled)) {
				String orderByStr = "";
    			if("docCreateTime".equals(orderByFiled)){
    				orderByStr = "kmImissiveSendMain.docCreateTime ";
    			}else if("fdEmergencyGrade".equals(orderByFiled)){
    				orderByStr = "kmImissiveSendMain.fdEmergencyGrade.fdOrder ";
    			}
				// orderByType "down" adds desc and "up" adds asc; any other value keeps the
				// default direction. An unknown field name leaves an empty order.
				if (StringUtil.isNotNull(orderByStr) && "down".equals(orderByType)){
					orderByStr+= " desc ";
				}else if (StringUtil.isNotNull(orderByStr) && "up".equals(orderByType)){
					orderByStr+= " asc";
				}
				hqlInfo.setOrderBy(orderByStr);
			} else {
				hqlInfo.setOrderBy("kmImissiveSendMain.docCreateTime desc");
			}
		} else {
			hqlInfo.setOrderBy("kmImissiveSendMain.docPublishTime desc");
		}
		String latest = request.getParameter("latest");
		if (StringUtil.isNotNull(latest) && "true".equals(latest)) {
			String block = hqlInfo.getWhereBlock();
			hqlInfo.setWhereBlock(StringUtil.linkString(block, " and ",
					" kmImissiveSendMain.docStatus ='30'"));
		}
		hqlInfo.setRowSize(rowsize);
		hqlInfo.setGetCount(false);
		String scope = request.getParameter("scope");
		if (StringUtil.isNotNull(scope) && !"no".equals(scope)) {
			String block = hqlInfo.getWhereBlock();
			hqlInfo.setWhereBlock(StringUtil.linkString(block, " and ",
					"kmImissiveSendMain.docCreateTime > :fdStartTime"));
			hqlInfo.setParameter("fdStartTime",
					PortletTimeUtil.getDateByScope(scope));
		}

		String fdCategoryId = request.getParameter("fdCategoryId");
		if (!StringUtil.isNull(fdCategoryId)) {
			// The category condition is placed before the existing where block.
			hqlInfo.setWhereBlock(StringUtil.linkString(

					CategoryUtil.buildChildrenWhereBlock(fdCategoryId, null,
							"kmImissiveSendMain.fdTemplate", hqlInfo),
					" and ", hqlInfo.getWhereBlock()));
		}
		page = findPage(hqlInfo);
		if (UserOperHelper.allowLogOper("listPortlet", this.getModelName())
				&& !ArrayUtil.isEmpty(page.getList())
				&& page.getList().get(0) instanceof IBaseModel) {
			UserOperContentHelper.putFinds(page.getList());
		}
		List rtnList = page.getList();
		for (int i = 0; i < rtnList.size(); i++) {
			KmImissiveSendMain send = (KmImissiveSendMain) rtnList.get(i);
			JSONObject data = new JSONObject();
			data.put("text", send.getDocSubject());
			data.put("fdDocNum", StringUtil.isNotNull(send.getFdDocNum()) ? send
					.getFdDocNum() : ResourceUtil
					.getString("km-imissive:kmImissiveSendMain.docNum.info"));
			data.put(
					"fdDraftTime",
					DateUtil.convertDateToString(send.getFdDraftTime(), "date",
							ResourceUtil.getLocaleByUser()));
			request.isCloud();
			datas.add(data);
		}
		rtnMap.put("datas", datas);
		rtnMap.put("page", page);
		return rtnMap;

	}

	/**
	 * Adds the approved, awaiting or creator condition for myFlow and sets the matching log event
	 * type; an unknown value adds no condition.
	 */
	private void getMyFlowDate(RequestContext request, String myFlow,
			HQLInfo hqlInfo) throws Exception {

		String eventType = "";
		if ("executed".equals(myFlow) || "approved".equals(myFlow)) {// 我已审批
			eventType = ResourceUtil
					.getString("km-imissive:kmImissive.tree.myapproved");
			SysFlowUtil.buildLimitBlockForMyApproved(
					"kmImissiveSendMain", hqlInfo);
		} else if ("unExecuted".equals(myFlow) || "approval".equals(myFlow)) {// 待我审批
			eventType = ResourceUtil
					.getString("km-imissive:kmImissive.tree.myapproval");
			SysFlowUtil.buildLimitBlockForMyApproval(
					"kmImissiveSendMain", hqlInfo);
		} else if ("myCreate".equals(myFlow) || "create".equals(myFlow)) {
			eventType = ResourceUtil
					.getString("km-imissive:kmImissive.tree.create.my");
			String whereBlock = hqlInfo.getWhereBlock();
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					" kmImissiveSendMain.docCreator.fdId=:creatorId");
			hqlInfo.setParameter("creatorId", UserUtil.getUser().getFdId());
			hqlInfo.setWhereBlock(whereBlock);
		}
		if (UserOperHelper.allowLogOper("listPortlet", this.getModelName())) {
			UserOperHelper.setEventType(eventType);
		}
	}

	/**
	 * Scheduled job for advice deadlines; the job parameter JSON holds fdMainId. Each detail of
	 * deliver type "4" and registration type "1" not yet at status "7" gets an automatic return
	 * opinion and is moved to "7". When any were found, the waiting node is resumed.
	 */
	@Override
	public void updateDeadTimeAdvice(SysQuartzJobContext context)
			throws Exception {
		JSONObject parameter = JSONObject.fromObject(context.getParameter());
		KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) this
				.findByPrimaryKey(parameter.getString("fdMainId"),
						KmImissiveSendMain.class.getName(), true);
		if (kmImissiveSendMain != null) {
			// 找到相关的子表数据
			HQLInfo hqlInfo = new HQLInfo();
			String whereBlock = "kmImissiveRegDetailList.fdReg.fdDeliverType=:fdDeliverType and kmImissiveRegDetailList.fdReg.fdRegType=:fdRegType and (kmImissiveRegDetailList.fdStatus !=:fdStatus1)";
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmImissiveRegDetailList.fdReg.fdSendMain.fdId=:fdMainId");
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setParameter("fdMainId", kmImissiveSendMain.getFdId());
			hqlInfo.setParameter("fdDeliverType", "4");
			hqlInfo.setParameter("fdRegType", "1");
			hqlInfo.setParameter("fdStatus1", "7");

			List<KmImissiveRegDetailList> result = kmImissiveRegDetailListService.findList(hqlInfo);
			if (result.size() > 0) {
				for (KmImissiveRegDetailList kmImissiveRegDetailList : result) {
					// 自动会签退回
					KmImissiveReturnOpinion kro = new KmImissiveReturnOpinion();
					kro.setFdDetailId(kmImissiveRegDetailList.getFdId());
					kro.setFdUnit(kmImissiveRegDetailList.getFdUnit());
					kro.setFdRegType(kmImissiveRegDetailList.getFdReg()
							.getFdRegType());
					kro.setFdDeliverType("4");
					kro.setDocContent("无意见");
					kmImissiveReturnOpinionService.add(kro);
					// 修改子项状态为已退回
					kmImissiveRegDetailList.setFdStatus("7");
					kmImissiveRegDetailListService.update(kmImissiveRegDetailList);
				}
				updateAwakeAdvice(kmImissiveSendMain);
			}
		}
	}
	
	/**
	 * Snapshots the content attachment as a revision-node track (type "6", key revisionNodeAtt)
	 * and starts a cleanup task, returning its id. SysAttWpsCenterUtil is used when enabled,
	 * otherwise SysAttWpsCloudUtil with a fresh download URL. Returns null when neither applies or
	 * no id comes back.
	 */
	@Override
	public String saveRevisionsByWps(KmImissiveSendMain kmImissiveSendMain, String fdKey, String nodeName,String fileName) throws Exception {
		String trackModelName = "com.selnotix.kmss.km.imissive.model.KmImissiveAttTrack"; // 痕迹版模块名
		String fdId= kmImissiveSendMain.getFdId();
		String fdModelName= getModelName();
		List atts = getSysAttMainService().findByModelKey(fdModelName, fdId, fdKey);
		if(atts != null && atts.size()>0) {
			SysAttMain sysAttMain = (SysAttMain)atts.get(0);
			if(SysAttWpsCenterUtil.isEnable()) {//使用WPS center
				logger.info("底稿保存");
				doSaveDraftName(sysAttMain,"revisionNodeAtt", trackModelName, fdId, "6",nodeName,fileName,null);//痕迹稿快照保存
				String wpsId = SysAttWpsCenterUtil.wpsCenterOperateClean(sysAttMain,UserUtil.getUser().getFdId(),"1");
				if(StringUtil.isNotNull(wpsId)) {
					return wpsId;
				}
			}else if(SysAttWpsCloudUtil.isEnable()) {//使用WPS Cloud
				String wpsDownloadUrl = SysAttWpsCloudUtil.getWpsDownloadUrl(sysAttMain.getFdId());
				if(StringUtil.isNotNull(wpsDownloadUrl)) {
					if(logger.isDebugEnabled()) {
						logger.debug("wps最新文档下载地址："+wpsDownloadUrl);
					}
					logger.info("底稿保存");
					doSaveDraftName(sysAttMain,"revisionNodeAtt", trackModelName, fdId, "6",nodeName,fileName,wpsDownloadUrl);
					//修改文档
					
					
					String fdFileId=sysAttMain.getFdFileId()+new Date().getTime();
					String ext=FilenameUtils.getExtension(sysAttMain.getFdFileName());
					String wpsId = SysAttWpsCloudUtil.opRevisions(wpsDownloadUrl, fdFileId, ext, fdId, fdModelName);
					if(StringUtil.isNotNull(wpsId)) {
						return wpsId;
					}
				}
			}
		}	
		return null;
	}

	/**
	 * Replaces the content attachment's stream from the given download URL and, with the cloud
	 * integration enabled, syncs the attachment back.
	 */
	@Override
	public void saveRevisionsResultByWps(KmImissiveSendMain kmImissiveSendMain, String fdKey, String nodeName,String fdDownloadUrl) throws Exception {
		String trackModelName = "com.selnotix.kmss.km.imissive.model.KmImissiveAttTrack"; // 痕迹版模块名
		String fdId= kmImissiveSendMain.getFdId();
		List atts = getSysAttMainService().findByModelKey(this.getModelName(), fdId, fdKey);
		if(atts != null && atts.size()>0) {
			SysAttMain sysAttMain = (SysAttMain)atts.get(0);
		
			//痕迹稿替换
			logger.info("痕迹稿替换");
			saveAtt(sysAttMain, fdDownloadUrl);
			if(SysAttWpsCloudUtil.isEnable()){
				SysAttWpsCloudUtil.syncAttToAddByMainId(sysAttMain.getFdId());	
			}
			
		}			
	}
	
	/**
	 * Same flow as saveRevisionsByWps, but the snapshot is made through doSaveDraft as type "1"
	 * under key revisionAtt.
	 */
	@Override
	public String saveClearDraftByWps(KmImissiveSendMain kmImissiveSendMain, String fdKey, String nodeName) throws Exception {
		String trackModelName = "com.selnotix.kmss.km.imissive.model.KmImissiveAttTrack"; // 痕迹版模块名
		String fdId= kmImissiveSendMain.getFdId();
		String fdModelName= getModelName();
		List atts = getSysAttMainService().findByModelKey(fdModelName, fdId, fdKey);
		if(atts != null && atts.size()>0) {
			SysAttMain sysAttMain = (SysAttMain)atts.get(0);
			if(SysAttWpsCenterUtil.isEnable()) {//使用WPS center
				logger.info("底稿保存");
				doSaveDraft(sysAttMain,"revisionAtt", trackModelName, fdId, "1",nodeName,null);//痕迹稿快照保存
				String wpsId = SysAttWpsCenterUtil.wpsCenterOperateClean(sysAttMain,UserUtil.getUser().getFdId(),"1");
				if(StringUtil.isNotNull(wpsId)) {
					return wpsId;
				}
			}else if(SysAttWpsCloudUtil.isEnable()) {//使用WPS Cloud
				String wpsDownloadUrl = SysAttWpsCloudUtil.getWpsDownloadUrl(sysAttMain.getFdId());
				if(StringUtil.isNotNull(wpsDownloadUrl)) {
					if(logger.isDebugEnabled()) {
						logger.debug("wps最新文档下载地址："+wpsDownloadUrl);
					}
					logger.info("底稿保存");
					doSaveDraft(sysAttMain,"revisionAtt", trackModelName, fdId, "1",nodeName,wpsDownloadUrl);
					//修改文档
					String fdFileId=sysAttMain.getFdFileId()+new Date().getTime();
					String ext=FilenameUtils.getExtension(sysAttMain.getFdFileName());
					String wpsId = SysAttWpsCloudUtil.opRevisions(wpsDownloadUrl, fdFileId, ext, fdId, fdModelName);
					if(StringUtil.isNotNull(wpsId)) {
						return wpsId;
					}
				}
			}			
		}	
		return null;
	}

	/**
	 * Saves the cleaned result as a type "2" clearAtt track first, then replaces the content
	 * stream with the same download.
	 */
	@Override
	public void saveClearDraftResultByWps(KmImissiveSendMain kmImissiveSendMain, String fdKey, String nodeName,String fdDownloadUrl) throws Exception {
		String trackModelName = "com.selnotix.kmss.km.imissive.model.KmImissiveAttTrack"; // 痕迹版模块名
		String fdId= kmImissiveSendMain.getFdId();
		List atts = getSysAttMainService().findByModelKey(this.getModelName(), fdId, fdKey);
		if(atts != null && atts.size()>0) {
			SysAttMain sysAttMain = (SysAttMain)atts.get(0);
			//清稿保存
			logger.info("清稿保存");
			doSaveDraft(sysAttMain,"clearAtt", trackModelName, fdId, "2",nodeName,fdDownloadUrl);
			logger.info("清稿替换");
			saveAtt(sysAttMain, fdDownloadUrl);
			if(SysAttWpsCloudUtil.isEnable()){
				SysAttWpsCloudUtil.syncAttToAddByMainId(sysAttMain.getFdId());	
			}
			
		}			
	}
	
	/**
	 * With a URL, reads the stream through whichever integration is enabled and updates the
	 * attachment. When neither integration is enabled, a null stream is set before the update.
	 */
	private void saveAtt(SysAttMain sysAttMain,String wpsUrl) throws Exception {
		if(StringUtil.isNotNull(wpsUrl)) {
			InputStream in = null;
			if(SysAttWpsCenterUtil.isEnable()) {//使用WPS center
				in = SysAttWpsCenterUtil.downloadByUrl(wpsUrl);
			}else if(SysAttWpsCloudUtil.isEnable()) {//使用WPS Cloud
				in = FileDowloadUtil.getFileInputStream(wpsUrl);
			}
			sysAttMain.setInputStream(in);
			getSysAttMainService().update(sysAttMain);
		}		
	}
	
	/**
	 * Like doSaveDraft, except that the track takes the caller's fileName instead of the
	 * attachment's new name. The clone saved by clone() gets the downloaded stream when a URL is
	 * given, is renamed by getAttNewName, and is then linked to the new track.
	 */
	private void doSaveDraftName(SysAttMain sysAttMain, String key,
			String modelName, String fdMainId,String type,String fdNodeName,String fileName,String wpsUrl) throws Exception {
		// 底稿保存
		SysAttMain cloneAtt = clone(sysAttMain);
		
		if(StringUtil.isNotNull(wpsUrl)) {
			InputStream in = null;
			in = FileDowloadUtil.getFileInputStream(wpsUrl);
			Integer fileLength = in.available();
			cloneAtt.setInputStream(in);
			cloneAtt.setFdSize(Double.valueOf(fileLength.toString()));
		}
		
		cloneAtt.setFdKey(key);
		cloneAtt.setFdModelName(modelName);
		String fdFileName = getAttNewName(cloneAtt, key);
		cloneAtt.setFdFileName(fdFileName);

		String fdTrackId = getKmImissiveAttTrackService().addTrack(fdMainId, cloneAtt.getFdId(), fileName, type,fdNodeName);
		cloneAtt.setFdModelId(fdTrackId);
		getSysAttMainService().update(cloneAtt);
	}
	/**
	 * Writes a stream into a .doc file under the kmss.resource.path setting plus "wps", creating
	 * the folder when needed. The timestamp in the name has "-" and ":" replaced by "_". Errors
	 * are printed and ignored.
	 */
	private void downloadFile(InputStream in) throws Exception {
		String dirPath = ResourceUtil.getKmssConfigString("kmss.resource.path").replace("/", "//")+"//wps";
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String fileType =".doc";
		// 生成时间形式的文件名称
		String dateFile = DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME);
		dateFile = dateFile.replaceAll("-", "_").replaceAll(":", "_");
		// 时间+扩展名组成新的文件名称
		String fileName = "WPS返回的正文(" + dateFile + ")" + fileType;
		String path = dirPath + "//" + fileName;
		File storeFile = new File(path);
		try {
            BufferedInputStream bis = new BufferedInputStream(in);
            FileOutputStream fis = new FileOutputStream(storeFile);
            int count = 0;
            byte[] buffer = new byte[1024];
            // 分段传输下载文件
            while ((count = bis.read(buffer, 0, 1024)) != -1) {
                fis.write(buffer, 0, count);
            }
            fis.close();
            bis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * The copy is saved twice: first with its new key, model name and file name so the track can
	 * use its id and name, then again with fdModelId pointing at that track.
	 */
	@Override
	public void doSaveDraftAddIn(SysAttMain sysAttMain, String key, String modelName,
			String fdMainId, String type, String fdNodeName) throws Exception {
		// 底稿保存
		SysAttMain cloneAtt = ImissiveUtil.clone(sysAttMain);
		cloneAtt.setFdKey(key);
		cloneAtt.setFdModelName(modelName);
		String fdFileName = this.getAttNewName(cloneAtt, key);
		cloneAtt.setFdFileName(fdFileName);
		getSysAttMainService().update(cloneAtt);
		// 痕迹稿快照保存
		String fdTrackId = getKmImissiveAttTrackService().addTrack(fdMainId, cloneAtt.getFdId(), cloneAtt.getFdFileName(), type,fdNodeName);
		cloneAtt.setFdModelId(fdTrackId);
		getSysAttMainService().update(cloneAtt);
	}

    /**
     * Applies a red-head template. With SysAttWpsCenterUtil it snapshots a type "4" redheadAtt
     * track, fills the content's own bookmarks other than redhead when there are any, saves the
     * result and then wraps it through saveSetRedByWpsCenter. With the cloud integration it merges
     * content and template bookmark names and calls setRed with the content at the redhead
     * bookmark. Returns a task id or null.
     */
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
                // A content file without bookmarks, or with only redhead, skips the fill step and
                // goes straight to wrapping.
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
                    // A fixed 3000 ms pause separates saving the filled content from wrapping it.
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
                        SysAttMain templateAtt = templateAtts.get(0);
                        String tempWpsDownloadUrl = SysAttWpsCloudUtil.getWpsDownloadUrl(templateAtt.getFdId());
                        logger.info("套红模板下载地址:" + tempWpsDownloadUrl);
                        String tempExt = FilenameUtils.getExtension(templateAtt.getFdFileName());
                        List<String> templateBookMarkList = BookMarkUtil.getBookMarkList(FileDowloadUtil.getFileInputStream(
                                tempWpsDownloadUrl), tempExt);
                        logger.info("红头模板书签:" + templateBookMarkList);

                        String redext = FilenameUtils.getExtension(sysAttMain.getFdFileName());
                        List<String> bookMarkList = BookMarkUtil.getBookMarkList(FileDowloadUtil.getFileInputStream(contentWpsDownloadUrl), redext);
                        logger.info("正文书签:" + bookMarkList);

                        // The merged list is the one logged and iterated below for filling.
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
                                // The redhead entry has type 1 and carries the content's download
                                // URL and extension; other bookmarks have type 0 with text from
                                // books, or "" when books lacks the name.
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

    /**
     * Wraps the content attachment into the red-head template's editonline attachment. The redhead
     * bookmark gets the content as sample by id and name; every other template bookmark gets text
     * from bookObj or "". Passes "2" where the pre-fill call in saveSetRedByWps passes "".
     */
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
                SysAttMain templateAtt = templateAtts.get(0);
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

    /**
     * Fills bookmarks in the content attachment under fdAttKey. When none is found there but
     * fdAttId is given, that attachment is relinked to the document and used. With
     * SysAttWpsCenterUtil, or a cloud preview that is not on Linux, bookmark names are read from
     * the file, and nothing happens when there are none. A Linux cloud preview passes the values
     * to the overload without reading names.
     */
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

                    // Only fdModelId changes; the stored key and model name stay as they were.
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

    /**
     * Replaces the content attachment under fdKey with the download and syncs it when the cloud
     * integration is on; nothing happens when no attachment exists.
     */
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

    /**
     * Works only with a "gkp" supervise provider: confirms supervision there, sets fdSuperviseFlag
     * and saves through update(IBaseModel), which also runs the number guard.
     */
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

    /**
     * Releases meeting documents only for documents linked to a meeting model.
     */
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

    /**
     * Deletes topics for the document when a "gkp" topic provider exists; without one it does
     * nothing.
     */
    private void deleteTopic(KmImissiveSendMain kmImissiveSendMain) throws Exception {
        IMeetingTopicProvider provider = KmImissiveExtPluginUtil.getTopicProviderByKey("gkp");
        if (provider != null) {
            provider.deleteTopic(kmImissiveSendMain.getFdId(), getModelName());
        }
    }

    /**
     * Renders the document's viewXformInfo page with the default form and converts it to PDF
     * through the parent's generateBaseInfoHtmlToPdf.
     */
    @Override
    public void addBaseInfoHtmlToPdf(String fdModelId,String fdModelName,String docSubject) throws Exception {
        String requestURL = "/km/imissive/km_imissive_send_main/kmImissiveSendMainArchives.do?method=viewXformInfo&fdId="+fdModelId+"&s_xform=default";
        generateBaseInfoHtmlToPdf(fdModelId,fdModelName,requestURL,docSubject);
    }

	@Override
	public void sendCircluationError(KmImissiveCirculationForm kmImissiveCirculationForm, RequestContext requestContext) throws Exception {
		try{
			List targets = new ArrayList();
            String creatorId = requestContext.getParameter("creatorId");
            SysOrgPerson person = null;
            if (StringUtil.isNotNull(creatorId)) {
                ISysOrgPersonService sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil.getBean("sysOrgPersonService");
                person = (SysOrgPerson) sysOrgPersonService.findByPrimaryKey(creatorId);
                if (person != null) {
                    targets.add(person);
                }
            }
			if(targets.size()>0){
				ISysNotifyMainCoreService sysNotifyMainCoreService = (ISysNotifyMainCoreService)SpringBeanUtil.getBean("sysNotifyMainCoreService");
				NotifyContext notifyContext = sysNotifyMainCoreService.getContext(null);
				notifyContext.setSubject(ResourceUtil.getString("sys-circulation:sysCirculationMain.send.error"));
				notifyContext.setNotifyType("todo");
				notifyContext.setParameter1("support_moretimes_send_todo");//用于待办工具中更多次发送
				notifyContext.setFlag(2);
				notifyContext.setNotifyTarget(targets);
				if("com.selnotix.kmss.km.imissive.model.KmImissiveSendMain".equals(kmImissiveCirculationForm.getFdModelName())){
					notifyContext.setLink(new StringBuilder("/km/imissive/km_imissive_send_main/kmImissiveSendMain.do?method=view&fdId=").append(kmImissiveCirculationForm.getFdModelId()).toString());
				}else if("com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain".equals(kmImissiveCirculationForm.getFdModelName())){
					notifyContext.setLink(new StringBuilder("/km/imissive/km_imissive_receive_main/kmImissiveReceiveMain.do?method=view&fdId=").append(kmImissiveCirculationForm.getFdModelId()).toString());
				}else if("com.selnotix.kmss.km.imissive.model.KmImissiveSignMain".equals(kmImissiveCirculationForm.getFdModelName())){
					notifyContext.setLink(new StringBuilder("/km/imissive/km_imissive_sign_main/kmImissiveSignMain.do?method=view&fdId=").append(kmImissiveCirculationForm.getFdModelId()).toString());
				}
				sysNotifyMainCoreService.sendNotify(null, notifyContext, null);
			}
		}catch (Exception e) {
		    logger.error("通知人员失败（传阅发送）");
		}

	}
	
	
	/**
	 * Returns the process type of the first current node that is an AbstractManualNode, or -1 when
	 * no current node is one.
	 */
	@Override
	public int getProcessType(String modelId) {
		ProcessExecuteService processExecuteService =(ProcessExecuteService) SpringBeanUtil.getBean("lbpmProcessExecuteService");
		ProcessInstanceInfo processInfo = processExecuteService.load(modelId);
		ProcessDefinition processDefinition = processInfo.getProcessDefinitionInfo().getDefinition();
		List<NodeInstance> currentNodes = processInfo.getCurrentNodes();
		for(NodeInstance node: currentNodes){
			NodeDefinition nodeDefinition = processDefinition.findActivity(node.getFdActivityId());
			if (!(nodeDefinition instanceof AbstractManualNode)) {
				continue;
			}
			AbstractManualNode curNode = (AbstractManualNode) nodeDefinition;
			return curNode.getProcessType();
		}
		return -1;
	}

	
	/**
	 * Lists the distinct handlers of active expecter logs for the process with this id; returns an
	 * empty list when no LbpmProcess is found.
	 */
	@Override
	public List<SysOrgElement> getCurrentHandlers(String signId) throws Exception {
		List<SysOrgElement> handlers = new ArrayList<SysOrgElement>();
		ILbpmProcessService lbpmProcessService= (ILbpmProcessService) SpringBeanUtil.getBean("lbpmProcessService");
		IBaseModel model = lbpmProcessService.findByPrimaryKey(signId, null, true);
		if (model != null && model instanceof LbpmProcess){
			LbpmProcess process = (LbpmProcess) model;
			ILbpmExpecterLogService lbpmExpecterLogService = (ILbpmExpecterLogService) SpringBeanUtil.getBean("lbpmExpecterLogService");
			Iterator<LbpmExpecterLog> expecterLogIter = lbpmExpecterLogService.findActiveByProcessId(process.getFdId(), true).iterator();
			while(expecterLogIter.hasNext()) {
				LbpmExpecterLog lbpmExpecterLog = expecterLogIter.next();
				if (!handlers.contains(lbpmExpecterLog.getFdHandler()))
					handlers.add(lbpmExpecterLog.getFdHandler());
			}
		}
		return handlers;
	}
	/**
	 * Same pattern as the other addDeliver helpers, using addCreateAttFoxitPDF; content type code
	 * "9".
	 */
	private void addDeliverFoxitPdf(KmImissiveReg kmImissiveReg, KmImissiveSendMain kmImissiveSendMain,SysAttMain att) throws Exception {
		kmImissiveReg.setFdContentType("9");
		SysAttMain sysAttMain = addCreateAttFoxitPDF(att, kmImissiveSendMain);
		sysAttMain.setFdAttType("byte");
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName(
				"com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		getSysAttMainService().update(sysAttMain);

	}
	/**
	 * Same pattern, using addCreateAttFoxitOFD; content type code "10".
	 */
	private void addDeliverFoxitOfd(KmImissiveReg kmImissiveReg, KmImissiveSendMain kmImissiveSendMain,SysAttMain att) throws Exception {
		kmImissiveReg.setFdContentType("10");
		SysAttMain sysAttMain = addCreateAttFoxitOFD(att, kmImissiveSendMain);
		sysAttMain.setFdAttType("byte");
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName(
				"com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		getSysAttMainService().update(sysAttMain);
	}
	
    /**
     * Automatic archiving. It runs only when archiving is enabled and started for km/imissive and
     * the template has a file template. fdId carries "documentId,signature", and the signature
     * plus an expiry 180000 ms ahead go into the print URL. Tracked attachments, plus a renamed
     * copy of the content when no finalAtt track exists, form the attachment list. Afterwards the
     * document is marked filed with the template's file person and flushed.
     */
    public void addArchAutoFileModel(HttpServletRequest request, String fdId)
            throws Exception {
        if (!"true".equals(
                SysArchivesConfig.newInstance().getSysArchEnabled())) {
            return;
        }

        if (!SysArchivesUtil.isStartFile("km/imissive")) {
            return;
        }
        
        
        // fdId must contain a comma; the part after the first comma is the signature.
        String sign = fdId.split(",")[1];
        KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) this.findByPrimaryKey(fdId.split(",")[0]);
        KmImissiveSendTemplate template = 
                kmImissiveSendMain.getFdTemplate();
        ISysArchivesFileTemplateService sysArchivesFileTemplateService = 
                (ISysArchivesFileTemplateService) SpringBeanUtil.getBean("sysArchivesFileTemplateService");
        SysArchivesFileTemplate fileTemp = 
                sysArchivesFileTemplateService.getFileTemplate(template, null);
        if(fileTemp==null){
            return;
        }
        
        SysArchivesParamModel paramModel = 
                new SysArchivesParamModel();
        paramModel.setAuto("1");
        paramModel.setFileName(
                kmImissiveSendMain.getDocSubject() + ".html");
        int saveApproval = (fileTemp.getFdSaveApproval() == null || !fileTemp.getFdSaveApproval())
                ? 0 : 1;
        String fdModelId = kmImissiveSendMain.getFdId();
        // Expiry is 180000 ms, three minutes from now, in epoch milliseconds.
        long expires = System.currentTimeMillis() + 180000L;
        String url = new StringBuilder(
                "/km/imissive/km_imissive_send_main/kmImissiveSendMainArchives.do?method=printFileDocArchives&fdId=")
                        .append(fdModelId).append("&s_xform=default&saveApproval=")
                        .append(saveApproval).append("&Signature=").append(sign)
                        .append("&Expires=").append(expires)
                        .toString();
        
        paramModel.setUrl(url);

        List attList = new ArrayList<>();

        HQLInfo attTrackHql = new HQLInfo();
        attTrackHql.setWhereBlock("kmImissiveAttTrack.fdMainId=:fdMainId");
        attTrackHql.setParameter("fdMainId", kmImissiveSendMain.getFdId());
        List<KmImissiveAttTrack> attTracklist = getKmImissiveAttTrackService()
                .findList(attTrackHql);
        if (!ArrayUtil.isEmpty(attTracklist)) {
            Boolean hasFinal = false;
            for (int i = 0; i < attTracklist.size(); i++) {
                SysAttMain attMain = (SysAttMain) this.getSysAttMainService()
                        .findByPrimaryKey(attTracklist.get(i).getFileId());
                if ("finalAtt".equals(attMain.getFdKey())) {
                    hasFinal = true;
                }
                attList.add(attMain);
            }
            if( !hasFinal ){
                String attKey = "editonline";
                if("0".equals(kmImissiveSendMain.getFdNeedContent())) {
                    attKey = "mainonline";
                }
                SysAttMain originalAtt = this.findAtt(kmImissiveSendMain.getFdId(),
                        "com.selnotix.kmss.km.imissive.model.KmImissiveSendMain",
                        attKey);
                if(originalAtt != null){
                    String attFileName = originalAtt.getFdFileName();
                    String fdName = attFileName.substring(0,  attFileName.lastIndexOf("."));
                    String attFileSuffix = attFileName.substring(attFileName.lastIndexOf("."));
                    StringBuffer _fileName = new StringBuffer();
                    _fileName.append(ResourceUtil.getString("sysAttMain.finalDraft", "sys-attachment"));
                    _fileName.append("_");
                    _fileName.append(kmImissiveSendMain.getDocCreator().getFdName());
                    _fileName.append("_");
        			  if(StringUtil.isNull(fdName) || "editonline".equals(fdName.toLowerCase()) || "mainonline".equals(fdName.toLowerCase())){
        				  fdName = kmImissiveSendMain.getDocSubject();
					  }
                    _fileName.append(fdName);
                    _fileName.append("_");
                    _fileName.append(
                            DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME)).append(
                            attFileSuffix);
                    // The name is set on the loaded attachment only to clone it and is then
                    // restored, so the stored attachment keeps its name while the copy carries the
                    // final-draft name.
                    originalAtt.setFdFileName(_fileName.toString());
                    SysAttMain otherAtt = new SysAttMain();
                    otherAtt = (SysAttMain) originalAtt.clone();
                    attList.add(otherAtt);
                    originalAtt.setFdFileName(attFileName);
                }
            }
            paramModel.setExtendAttList(attList);
        }
          
        sysArchivesFileTemplateService.addArchAutoFileModel(request, 
                kmImissiveSendMain,
                paramModel, 
                fileTemp, 
                sign);
        // 标识已归档
        kmImissiveSendMain.setFdIsFiling(Boolean.TRUE);
        // 归档时间
        kmImissiveSendMain.setFdFilingTime(new Date());
        // 归档人
        kmImissiveSendMain.setFdFilinger(fileTemp.getFdFilePerson());
        super.update(kmImissiveSendMain);
        this.getBaseDao().getHibernateSession().flush();
        //保存操作日志
        if(UserOperHelper.allowLogOper("fileDoc", "*")){
            UserOperHelper.setModelNameAndModelDesc(
                    kmImissiveSendMain.getFdModelName());
            UserOperContentHelper.putAdd(kmImissiveSendMain.getFdId(),
                    kmImissiveSendMain.getDocSubject(),
                    kmImissiveSendMain.getFdModelName())
                    .putSimple("docTemplate", fileTemp);
        }
    }
	
	/**
	 * Manual archiving: the same enablement and template checks, a print URL without signature,
	 * and tracked attachments renamed to their track names. Finally updateForFiling marks the
	 * document filed, which happens only at status "30" when it is not yet filed.
	 */
	public void addArchFileModel(HttpServletRequest request, String fdId) throws Exception {
		if (!"true".equals(
				SysArchivesConfig.newInstance().getSysArchEnabled())) {
			return;
		}

		if (!SysArchivesUtil.isStartFile("km/imissive")) {
			return;
		}

		KmImissiveSendMain kmImissiveSendMain = 
				(KmImissiveSendMain) this.findByPrimaryKey(fdId.split(",")[0]);
		KmImissiveSendTemplate template = 
				kmImissiveSendMain.getFdTemplate();
		ISysArchivesFileTemplateService sysArchivesFileTemplateService = 
				(ISysArchivesFileTemplateService) SpringBeanUtil.getBean("sysArchivesFileTemplateService");
		SysArchivesFileTemplate fileTemp = 
				sysArchivesFileTemplateService.getFileTemplate(template, null);
		if(fileTemp == null){
			return;
		}
		SysArchivesParamModel paramModel = 
				new SysArchivesParamModel();
		paramModel.setAuto("0");
		paramModel.setFileName(
				kmImissiveSendMain.getDocSubject() + ".html");
		int saveApproval = (fileTemp.getFdSaveApproval() == null || !fileTemp.getFdSaveApproval()) ? 0 : 1;
		String fdModelId = kmImissiveSendMain.getFdId();
		String url = new StringBuilder(
				"/km/imissive/km_imissive_send_main/kmImissiveSendMain.do?method=printFileDoc&fdId=")
						.append(kmImissiveSendMain.getFdId()).append("&s_xform=default&saveApproval=")
						.append(saveApproval).toString();
		paramModel.setUrl(url);

		HQLInfo attTrackHql = new HQLInfo();
		attTrackHql.setWhereBlock("kmImissiveAttTrack.fdMainId=:fdMainId");
		attTrackHql.setParameter("fdMainId", kmImissiveSendMain.getFdId());
		List<KmImissiveAttTrack> attTracklist = getKmImissiveAttTrackService()
				.findList(attTrackHql);
		List attList = new ArrayList<>();
		if (!ArrayUtil.isEmpty(attTracklist)) {
			for (int i = 0; i < attTracklist.size(); i++) {
				SysAttMain attMain = (SysAttMain) this.getSysAttMainService()
						.findByPrimaryKey(attTracklist.get(i).getFileId());
				// Each attachment handed to the archive service carries its track's file name.
				attMain.setFdFileName(attTracklist.get(i).getFileName());
				attList.add(attMain);
			}
			paramModel.setExtendAttList(attList);
		}
		sysArchivesFileTemplateService.addArchFileModel(request, kmImissiveSendMain, paramModel, fileTemp);
		if(UserOperHelper.allowLogOper("fileDoc", "*")){
			String fdModelName = kmImissiveSendMain.getFdModelName();
			UserOperHelper.setModelNameAndModelDesc(fdModelName);
			UserOperContentHelper.putAdd(kmImissiveSendMain.getFdId(),kmImissiveSendMain.getDocSubject(),fdModelName).putSimple("docTemplate",fileTemp);
		}
		updateForFiling(kmImissiveSendMain.getFdId());
	}

}
