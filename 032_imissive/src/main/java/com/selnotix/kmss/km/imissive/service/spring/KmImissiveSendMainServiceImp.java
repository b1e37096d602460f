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

/**
 * Send-document service. Besides the CRUD it inherits, it listens to every application event and
 * acts only on flow finish, discard and refuse events whose source is a KmImissiveSendMain.
 */
public class KmImissiveSendMainServiceImp extends KmImissiveMainServiceImp
		implements IKmImissiveSendMainService ,ApplicationListener ,IFileDataService ,IArchFileDataService ,IArchAutoFileDataService {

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
	 * Resolved from the Spring context on first call instead of by a setter, and cached in the
	 * field after that.
	 */
	public ISysUnitDataCenterService getSysUnitDataCenterService() {
		if(sysUnitDataCenterService == null){
			sysUnitDataCenterService = (ISysUnitDataCenterService)SpringBeanUtil.getBean("sysUnitDataCenterService");
		}
		return sysUnitDataCenterService;
	}
	@Override
    protected IBaseModel initBizModelSetting(RequestContext requestContext)
    		throws Exception {
    	// Without a template id no model is prepared and null is returned, so every step below
    	// assumes a template id is present.
    	String fdTemplateId = requestContext.getParameter("fdTemplateId");
    	if (!StringUtil.isNotNull(fdTemplateId)) {
    		return null;
    	}
    	String fdModelId = requestContext.getParameter("fdModelId");
    	String fdMeetingId = requestContext.getParameter("fdMeetingId");
    	String fdModelName = requestContext.getParameter("fdModelName");
    	KmImissiveSendMain kmImissiveSendMain = new KmImissiveSendMain();

		// When both fdModelId and fdMeetingId come with fdModelName, the meeting id is written
		// second and wins.
		if (StringUtil.isNotNull(fdModelId) && StringUtil.isNotNull(fdModelName)) {
			kmImissiveSendMain.setFdModelId(fdModelId);
			kmImissiveSendMain.setFdModelName(fdModelName);
		}
		if (StringUtil.isNotNull(fdMeetingId) && StringUtil.isNotNull(fdModelName)) {
			kmImissiveSendMain.setFdModelId(fdMeetingId);
			kmImissiveSendMain.setFdModelName(fdModelName);
		}

    	if (StringUtil.isNotNull(fdTemplateId)) {
    		KmImissiveSendTemplate kmImissiveSendTemplate = 
    			(KmImissiveSendTemplate) getKmImissiveSendTemplateService().findByPrimaryKey(fdTemplateId);
    		kmImissiveSendMain.setFdTemplate(kmImissiveSendTemplate);
    		kmImissiveSendMain.setFdUseForm(kmImissiveSendTemplate.getFdUseForm());
    		// The template's reader list is copied into a new list, so later changes on the
    		// document do not touch the template's collection.
    		kmImissiveSendMain.setAuthAppRecReaders(new ArrayList<>(kmImissiveSendTemplate
    				.getAuthTmpAppRecReaders()));
			
			kmImissiveSendMain.setFdDrafter(UserUtil.getUser());
			kmImissiveSendMain.setFdDraftTime(new Date());
			// Content flag defaults to "0" when unset. The form setup applies the same default, so
			// model and form agree.
			if (StringUtil.isNull(kmImissiveSendMain.getFdNeedContent())) {
				kmImissiveSendMain.setFdNeedContent("0");
			}
	    	
	    	//使用表单时设置表单文件路径
	    	if (Boolean.TRUE.equals(kmImissiveSendTemplate.getFdUseForm())) {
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
		KmImissiveSendMainForm kmImissiveSendMainForm = (KmImissiveSendMainForm) form;
		if (StringUtil.isNull(kmImissiveSendMainForm.getFdNeedContent())) {
			kmImissiveSendMainForm.setFdNeedContent("0");
		}
	    // The draft form is initialised from the template's "sendMainDoc" settings, so a model
	    // without a template has nothing to copy here.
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

	protected ISysNumberFlowService sysNumberFlowService;
	
	public void setKmImissiveUnitService(IKmImissiveUnitService kmImissiveUnitService) {
		this.kmImissiveUnitService = kmImissiveUnitService;
	}
	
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
		// Events without a KmImissiveSendMain source are ignored. Each branch catches and logs its
		// own exceptions, so a failure here never reaches the code that published the event.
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
				// A finished flow always leaves the document in status "30", so the status check
				// further down always passes on this path.
				if (!kmImissiveSendMain.getDocStatus().equals("30")) {
					kmImissiveSendMain.setDocStatus("30");
				}

				// Signer, publish date, doc number, delivery and conversion are all handled only
				// when a signature element is found. Otherwise only the status change above is
				// made.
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

                    // If either text form of the publish date is missing, both are rebuilt from
                    // the same date. For a "zh" locale of the current user they are turned into
                    // Chinese date forms.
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
                                // Number rule mapping for this document's template. When the
                                // mapping type is "3" the temporary number pool is not read.
                                SysNumberMainMapp sysNumberMainMapp = (SysNumberMainMapp) ((ISysNumberMainMappService) SpringBeanUtil
                                        .getBean("sysNumberMainMappService")).getSysNumberMainMapp(
                                                "com.selnotix.kmss.km.imissive.model.KmImissiveSendMain",
                                                kmImissiveSendMain.getFdTemplate().getFdId());

                                // 从编号池中获取编号
                                String tempNumFromDb = "";
                                String virtualNumber = "";
                                if (sysNumberMainMapp != null &&
                                		!"3".equals(sysNumberMainMapp.getFdType())) {
                                	// A non-empty pool entry has the form
                                	// "rule#flow#numberMainId". It can only be non-empty when the
                                	// mapping exists, so the mapping is non-null inside the first
                                	// branch below.
                                	tempNumFromDb = kmImissiveNumberService.getTempNumFromDb(sysNumberMainMapp.getFdNumber().getFdId(), kmImissiveSendMain);
                                }

                                // 当文号规则存在或者分文件夹获取的流水号不为空时，生成文号
                                if ((sysNumberMainMapp != null &&
                                	!"3".equals(sysNumberMainMapp.getFdType())) ||
                                		StringUtil.isNotNull(kmImissiveSendMain.getFdNumberMainId())) {
                                	// A pooled number is used before a new one is generated, so a
                                	// number reserved earlier is not lost.
                                	if (StringUtil.isNotNull(tempNumFromDb)) {
                                		// 重新生成文号编号
                                		virtualNumber = generateVirtualNumByNumberId(kmImissiveSendMain, sysNumberMainMapp.getFdNumber().getFdId());

                                        // The rule part of the pooled entry is not used; the rule
                                        // is regenerated. For example, a rule "ABC-@flow@" with
                                        // entry "old#7#m1" gives doc number "ABC-7", flow no "7"
                                        // and number main id "m1".
                                        String[] docArr = tempNumFromDb.split("#");
                                        kmImissiveSendMain.setFdNoRule(virtualNumber);
                                        kmImissiveSendMain.setFdFlowNo(docArr[1]);
                                        // 文号赋值
                                        kmImissiveSendMain.setFdDocNum(virtualNumber.replace("@flow@", docArr[1]));
                                        kmImissiveSendMain.setFdNumberMainId(docArr[2]);
                                        // The consumed pool entry is removed so the same number is
                                        // not handed out twice.
                                        kmImissiveNumberService.deleteTempNumFromDb(sysNumberMainMapp.getFdNumber().getFdId(), tempNumFromDb);
                                    } else {
                                        // The generated value uses the same "#" layout as a pool
                                        // entry. An empty result leaves the doc number unset.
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
                            // Both updates run after the doc number step, so they see the final
                            // number. They run even when no number was assigned.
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
                                // Errors here are rethrown and then caught by the enclosing catch.
                                // That skips the final attachment copy and the WPS conversion for
                                // this document.
                                try {
                                    String fdModelId = kmImissiveSendMain.getFdModelId();
                                    String fdModelName = kmImissiveSendMain.getFdModelName();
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
                                        List<SysOrgPerson> sumPerson = sysOrgCoreService.expandToPerson(viewSumPersons);
                                        // One temporary-read entry per expanded meeting person is
                                        // appended to the existing list; existing entries are not
                                        // checked.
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
                                        // The topic flag is set only when a "gkp" provider exists.
                                        // The update below persists all changes made in this
                                        // handler.
                                        provider.updateTopicProcess(kmImissiveSendMain.getFdId(), getModelName());
                                        kmImissiveSendMain.setFdIsTopiced(true);
                                    }
                                    getBaseDao().update(kmImissiveSendMain);
                                } catch (Exception e) {
                                    logger.error("公文处理发布事件时出错", e);
                                    throw new KmssRuntimeException(e);
                                }
                                // Runs after the model update, and only on the ISysWfMainModel
                                // path.
                                addAtt(kmImissiveSendMain, "finalAtt",
                                        "3", ResourceUtil.getString("kmImissiveAttTrack.fdNodeName.end", "km-imissive"));
                            }
                            // 生成WPS转PDF
                            KmImissiveWpsThread thread = new KmImissiveWpsThread(kmImissiveSendMain.getFdId(),
                                    getModelName(), kmImissiveSendMain.getDocSubject());
                            wpsThreadPool.execute(thread);
                        } catch (Exception e) {
							// Errors are only logged, so a finished flow is not rolled back by
							// failures in numbering, delivery or conversion.
							logger.error("公文处理发布事件时出错", e);
						}
                    }
				}
			} catch (Exception e) {
				logger.error("公文处理发布事件时出错", e);
			}
		} else if ((Object) event instanceof Event_SysFlowDiscard) {
			try {
				// Meeting documents are released and topics removed before the attachments are
				// deleted.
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

				// Resets the conversion display flag for this document after a refusal.
				IKmImissiveConvertService kmImissiveConvertService = (IKmImissiveConvertService) SpringBeanUtil.getBean("kmImissiveConvertService");
				kmImissiveConvertService.updateConvertShowFlag("com.selnotix.kmss.km.imissive.model.KmImissiveSendMain", kmImissiveSendMain.getFdId(), "", null);
			} catch (Exception e) {
				logger.error("公文处理驳回事件时出错", e);
			}
		} 
	}

}
