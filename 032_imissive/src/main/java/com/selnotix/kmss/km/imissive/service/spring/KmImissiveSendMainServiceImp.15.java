package com.selnotix.kmss.km.imissive.service.spring;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.imissive.forms.KmImissiveCirculationForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveAttTrack;
import com.selnotix.kmss.km.imissive.model.KmImissiveReg;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendTemplate;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.kms.multidoc.interfaces.IFileDataService;
import com.selnotix.kmss.sys.archives.config.SysArchivesConfig;
import com.selnotix.kmss.sys.archives.interfaces.IArchAutoFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchFileDataService;
import com.selnotix.kmss.sys.archives.model.SysArchivesFileTemplate;
import com.selnotix.kmss.sys.archives.model.SysArchivesParamModel;
import com.selnotix.kmss.sys.archives.service.ISysArchivesFileTemplateService;
import com.selnotix.kmss.sys.archives.util.SysArchivesUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;

/**
 * Service for outgoing documents. It adds circulation-failure notices, process queries and the
 * manual and automatic archive paths on top of the shared main-document service.
 */
public class KmImissiveSendMainServiceImp extends KmImissiveMainServiceImp implements IKmImissiveSendMainService ,ApplicationListener ,IFileDataService ,IArchFileDataService ,IArchAutoFileDataService{
    private ISysNotifyMainCoreService sysNotifyMainCoreService;

	private static final Logger logger = LoggerFactory.getLogger(KmImissiveSendMainServiceImp.class);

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
			// The creator is the only possible recipient, so nothing is sent when the id is blank
			// or not found.
			if(targets.size()>0){
				ISysNotifyMainCoreService sysNotifyMainCoreService = (ISysNotifyMainCoreService)SpringBeanUtil.getBean("sysNotifyMainCoreService");
				NotifyContext notifyContext = sysNotifyMainCoreService.getContext(null);
				notifyContext.setSubject(ResourceUtil.getString("sys-circulation:sysCirculationMain.send.error"));
				notifyContext.setNotifyType("todo");
				notifyContext.setParameter1("support_moretimes_send_todo");//用于待办工具中更多次发送
				notifyContext.setFlag(2);
				notifyContext.setNotifyTarget(targets);
				// A link is set only for the send, receive and sign model names. Any other model
				// gets a notice with no link.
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
				// The contains check keeps each handler once even when it has several active logs.
				if (!handlers.contains(lbpmExpecterLog.getFdHandler()))
					handlers.add(lbpmExpecterLog.getFdHandler());
			}
		}
		return handlers;
	}
	/**
	 * Copies the PDF version of the attachment and binds the copy to the registration record. The
	 * registration id is used both as model id and as key.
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
	 * Does the same as the PDF variant, but for the OFD version, and with content type "10"
	 * instead of "9".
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
     * This is the automatic archive path. It returns silently when archiving is switched off, the
     * module is not started for filing, or the template has no archive template.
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
        // "1" marks this as an automatic filing. The manual path below uses "0".
        paramModel.setAuto("1");
        paramModel.setFileName(
                kmImissiveSendMain.getDocSubject() + ".html");
        // A null or false template flag gives 0, so approval records are left out of the printed
        // page unless the flag is set.
        int saveApproval = (fileTemp.getFdSaveApproval() == null || !fileTemp.getFdSaveApproval())
                ? 0 : 1;
        String fdModelId = kmImissiveSendMain.getFdId();
        // The print link stops being valid 180000 ms (3 minutes) after it is built, so archiving
        // has to fetch it within that window.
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
        // With no track entries, the extended attachment list is never set, so only the printed
        // page is archived.
        if (!ArrayUtil.isEmpty(attTracklist)) {
            Boolean hasFinal = false;
            for (int i = 0; i < attTracklist.size(); i++) {
                SysAttMain attMain = (SysAttMain) this.getSysAttMainService()
                        .findByPrimaryKey(attTracklist.get(i).getFileId());
                // Track entries of any key are archived. A "finalAtt" among them stops the body
                // attachment from being added below.
                if ("finalAtt".equals(attMain.getFdKey())) {
                    hasFinal = true;
                }
                attList.add(attMain);
            }
            // This step runs only when track entries exist and none of them is the final draft. In
            // that case the body attachment is added under a final-draft style name.
            if( !hasFinal ){
                String attKey = "editonline";
                // A document with fdNeedContent "0" keeps its body under the "mainonline" key.
                // Every other value uses "editonline".
                if("0".equals(kmImissiveSendMain.getFdNeedContent())) {
                    attKey = "mainonline";
                }
                SysAttMain originalAtt = this.findAtt(kmImissiveSendMain.getFdId(),
                        "com.selnotix.kmss.km.imissive.model.KmImissiveSendMain",
                        attKey);
                if(originalAtt != null){
                    String attFileName = originalAtt.getFdFileName();
                    // The file name must contain a dot, or substring throws. For example,
                    // "draft.docx" gives fdName "draft" and suffix ".docx".
                    String fdName = attFileName.substring(0,  attFileName.lastIndexOf("."));
                    String attFileSuffix = attFileName.substring(attFileName.lastIndexOf("."));
                    StringBuffer _fileName = new StringBuffer();
                    _fileName.append(ResourceUtil.getString("sysAttMain.finalDraft", "sys-attachment"));
                    _fileName.append("_");
                    _fileName.append(kmImissiveSendMain.getDocCreator().getFdName());
                    _fileName.append("_");
        			  // A name that is empty or is just the editor key is replaced by the subject.
        			  // The result looks like "<final draft
        			  // label>_<creator>_<subject>_<datetime>.docx".
        			  if(StringUtil.isNull(fdName) || "editonline".equals(fdName.toLowerCase()) || "mainonline".equals(fdName.toLowerCase())){
        				  fdName = kmImissiveSendMain.getDocSubject();
					  }
                    _fileName.append(fdName);
                    _fileName.append("_");
                    _fileName.append(
                            DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME)).append(
                            attFileSuffix);
                    originalAtt.setFdFileName(_fileName.toString());
                    SysAttMain otherAtt = new SysAttMain();
                    otherAtt = originalAtt;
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
        // The filing flag, time and filer are saved, and then the session is flushed. This writes
        // the SQL now rather than at commit.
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
	 * This is the manual archive path. The same switches and template checks apply, but the print
	 * URL carries no signature or expiry. Filing state is set through updateForFiling after
	 * logging.
	 */
	public void addArchFileModel(HttpServletRequest request, String fdId) throws Exception {
		if (!"true".equals(
				SysArchivesConfig.newInstance().getSysArchEnabled())) {
			return;
		}

		if (!SysArchivesUtil.isStartFile("km/imissive")) {
			return;
		}

		// Only the part before the first comma is used as the document id, so a bare id also works
		// here.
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
				// Each attachment is handed over under the file name recorded in its track entry.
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
