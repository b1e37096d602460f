/*
 * Manages meeting scheme (agenda information) records. It builds a new scheme from an optional
 * template and request values. It gives the scheme a flow number once its status starts with "2"
 * or "3". When agendas are added or saved, it copies each agenda's source-topic body and
 * attachments onto the scheme, and it does this before the superclass persists the scheme. It also
 * serialises schemes to JSON, clears the meeting link when a scheme is deleted, and stamps the
 * publish time when a workflow-finish event carries a scheme. The meeting service is looked up
 * lazily from the Spring context.
 */
package com.selnotix.kmss.km.imeeting.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.imeeting.dao.IKmImeetingSchemeDao;
import com.selnotix.kmss.km.imeeting.forms.KmImeetingAgendaForm;
import com.selnotix.kmss.km.imeeting.forms.KmImeetingSchemeForm;
import com.selnotix.kmss.km.imeeting.model.KmImeetingAgenda;
import com.selnotix.kmss.km.imeeting.model.KmImeetingMain;
import com.selnotix.kmss.km.imeeting.model.KmImeetingScheme;
import com.selnotix.kmss.km.imeeting.model.KmImeetingSchemeTemplate;
import com.selnotix.kmss.km.imeeting.model.KmImeetingTopic;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingMainService;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingSchemeService;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingSchemeTemplateService;
import com.selnotix.kmss.km.imeeting.util.KmImeetingTopicUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberFlowService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.sys.xform.interfaces.XFormUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * 议程信息批注
 */
public class KmImeetingSchemeServiceImp extends ExtendDataServiceImp implements IKmImeetingSchemeService, ApplicationListener {
	/**
	 * 议程信息模板批注Service
	 */
	private IKmImeetingSchemeTemplateService kmImeetingSchemeTemplateService;

	/**
	 * 议程信息模板批注Service
	 */
	public void setKmImeetingSchemeTemplateService(
			IKmImeetingSchemeTemplateService kmImeetingSchemeTemplateService) {
		this.kmImeetingSchemeTemplateService = kmImeetingSchemeTemplateService;
	}

	/**
	 * 编号机制Service
	 */
	private ISysNumberFlowService sysNumberFlowService;

	/**
	 * 编号机制Service
	 */
	public void setSysNumberFlowService(ISysNumberFlowService sysNumberFlowService) {
		this.sysNumberFlowService = sysNumberFlowService;
	}
	
	
	/**
	 * 会议Service
	 */
	private IKmImeetingMainService kmImeetingMainService;

	/**
	 * Fetches the bean named "kmImeetingMainService" on the first call and caches it in the field,
	 * so later calls, such as those from delete, reuse the same instance.
	 */
	public IKmImeetingMainService getKmImeetingMainService() {
		if (kmImeetingMainService == null) {
			kmImeetingMainService = (IKmImeetingMainService) SpringBeanUtil
					.getBean("kmImeetingMainService");
		}
		return kmImeetingMainService;
	}


	@Override
    public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		// A new scheme starts with the current time as its creation time and the logged-in user as
		// its creator, before any template or request data is applied.
		KmImeetingScheme kmImeetingScheme = new KmImeetingScheme();
		kmImeetingScheme.setDocCreateTime(new Date());
		kmImeetingScheme.setDocCreator(UserUtil.getUser());

		String templateId = requestContext.getParameter("fdTemplateId");
		// 设置根据模板批注创建
		if (StringUtil.isNotNull(templateId)) {
            // The template is attached only when the id resolves to a record. An unknown id leaves
            // fdSchemeTemplate null, so the display settings further down are skipped.
            KmImeetingSchemeTemplate docTemplate = (KmImeetingSchemeTemplate) kmImeetingSchemeTemplateService
					.findByPrimaryKey(templateId);
            if (docTemplate != null) {
                // 设置模板信息
                kmImeetingScheme.setFdSchemeTemplate(docTemplate);
            }
        }
		
		// Copies the remaining request values onto the model before the template-driven display
		// settings below read fdSchemeTemplate.
		KmImeetingTopicUtil.initModelFromRequest(kmImeetingScheme, requestContext);

		// 设置自定义显示信息
		if (kmImeetingScheme.getFdSchemeTemplate() != null) {
            // 显示模块
            kmImeetingScheme
                    .setExtendFilePath(XFormUtil.getFileName(kmImeetingScheme.getFdSchemeTemplate(),
                            "ImeetingScheme"));
			// 手工设置hibernate控制此字段
            if (Boolean.FALSE
                    .equals(kmImeetingScheme.getFdSchemeTemplate().getDocUseXform())) {
                // The template's form content is copied only when its docUseXform is exactly
                // Boolean.FALSE. A TRUE or null flag leaves docXform as it is.
                kmImeetingScheme.setDocXform(kmImeetingScheme.getFdSchemeTemplate()
						.getDocXform());
            }
            // The template's flag is copied whatever its value, null included, so the scheme
            // follows the template's choice.
            kmImeetingScheme.setDocUseXform(kmImeetingScheme.getFdSchemeTemplate()
					.getDocUseXform());
		}

		return kmImeetingScheme;
	}

	
	@SuppressWarnings("unchecked")
	@Override
    public IBaseModel convertBizFormToModel(IExtendForm form,
                                            IBaseModel model, ConvertorContext context) throws Exception {
		// The superclass converts the form first, so the numbering check below sees the status
		// just submitted.
		model = super.convertBizFormToModel(form, model, context);
		if (model instanceof KmImeetingScheme) {
			KmImeetingScheme kmImeetingScheme = (KmImeetingScheme) model;
			// A number is generated at most once: only while docNumber is still null and the
			// status starts with "2" or "3". For example, status "20" gets a number, "10" does
			// not, and an existing number is kept.
			if (kmImeetingScheme.getDocNumber() == null
					&& (kmImeetingScheme.getDocStatus().startsWith("2") || 
							kmImeetingScheme.getDocStatus().startsWith("3"))) {
				kmImeetingScheme
						.setDocNumber(sysNumberFlowService.generateFlowNumber(kmImeetingScheme));
			}


		}
		return model;
	}

	
	@Override
    public String add(IBaseModel modelObj) throws Exception {
		// For every agenda, the attachment key id is set to the agenda's own id and the source
		// topic's files are copied under the scheme before super.add persists it. A null or empty
		// agenda list skips the copying.
		KmImeetingScheme kmImeetingScheme = (KmImeetingScheme) modelObj;
		//处理附件信息
		List<KmImeetingAgenda> kmImeetingAgendaList = kmImeetingScheme.getKmImeetingAgendas();
		if(kmImeetingAgendaList!=null && (!kmImeetingAgendaList.isEmpty())){
			for (int m = 0; m < kmImeetingAgendaList.size(); m++) {
				KmImeetingAgenda kmImeetingAgenda = kmImeetingAgendaList.get(m);
				String fdAgendaId = kmImeetingAgenda.getFdId();
				kmImeetingAgenda.setFdAttKeyId(fdAgendaId);
				//查找到主题
				String topicId = kmImeetingAgenda.getFdFromTopicId();
				// The copied files are stored under the scheme id with a key built from this
				// agenda id, which is the same value just set as the agenda's attachment key id.
				addTopicAtt(kmImeetingScheme.getFdId(),fdAgendaId,topicId);
			}
		}
		//处理后保存信息
		return super.add(modelObj);
	}
	
	/**
	 * 添加主题中的附件.
	 * 
	 * @param fdSchemeId
	 * @param fdAgendaId
	 * @param fdTopicId
	 * @throws Exception
	 */
	public void addTopicAtt(String fdSchemeId,String fdAgendaId, String fdTopicId) throws Exception{
		// Reads the topic's "mainonline" and "attachment" records, appends the body records after
		// the attachments, and clones each one. Every clone is then retargeted to the scheme's
		// model name and id with type "byte" and saved. The changes are made on the returned
		// clones.
		ISysAttMainCoreInnerService sysAttMainService = (ISysAttMainCoreInnerService)SpringBeanUtil.getBean("sysAttMainService");
		// 复制主题中的正文
		List mainAtt = sysAttMainService.findByModelKey(KmImeetingTopic.class.getName(),fdTopicId,"mainonline");
		// 获取主题中的文档附件
		List commonAtt = sysAttMainService.findByModelKey(KmImeetingTopic.class.getName(),fdTopicId, "attachment");
		// 将正文和附件合并
		commonAtt.addAll(mainAtt);
		for(int i = 0 ;i<commonAtt.size();i++){
			//复制附件
			SysAttMain tempAtt = (SysAttMain)commonAtt.get(i);
			SysAttMain sysAttMain = sysAttMainService.clone(tempAtt);
			sysAttMain.setFdAttType("byte");
			sysAttMain.setFdModelId(fdSchemeId);
			// The key ties the copy to one agenda; for example, agenda id "a1" gives
			// "ImeetingUploadAtt_a1".
			sysAttMain.setFdKey("ImeetingUploadAtt_"+ fdAgendaId);
			sysAttMain.setFdModelName(KmImeetingScheme.class.getName());
			sysAttMainService.update(sysAttMain);
		}
	}
	
	@Override
    public void update(IExtendForm form, RequestContext requestContext)
			throws Exception {
        KmImeetingSchemeForm kmImeetingSchemeForm = (KmImeetingSchemeForm) form;
        // Loads the stored scheme before the form is applied, so its agenda list reflects what was
        // saved previously.
        KmImeetingScheme kmImeetingScheme_old = (KmImeetingScheme) this
                .findByPrimaryKey(kmImeetingSchemeForm.getFdId(),
                        KmImeetingScheme.class.getName(), true);

		List<String> newIds = new ArrayList<String>(); 
		List<String> oldIds = new ArrayList<String>();
		Map<String,String> map= new HashMap<String,String>();
		//新
		List newKmImeetingAgenda = kmImeetingSchemeForm
				.getKmImeetingAgendaForms();
		// Agendas without an id get one generated here, and it is written back into the form. This
		// way super.update persists the same id that the copied attachments were keyed to. A blank
		// attachment key id defaults to the agenda id.
		for (int i = 0; i < newKmImeetingAgenda.size(); i++) {
			KmImeetingAgendaForm kmImeetingAgendaForm = (KmImeetingAgendaForm) (newKmImeetingAgenda
					.get(i));
			String fdAgendaId = kmImeetingAgendaForm.getFdId();
			if (StringUtil.isNull(fdAgendaId)) {
				fdAgendaId = IDGenerator.generateID();
				kmImeetingAgendaForm.setFdId(fdAgendaId);
			}
			if(StringUtil.isNull(kmImeetingAgendaForm.getFdAttKeyId())){
				kmImeetingAgendaForm.setFdAttKeyId(fdAgendaId);
			}
			newIds.add(fdAgendaId);
			// Maps each agenda id to its source topic id. Only ids coming from the form are looked
			// up later, so their values come from here.
			map.put(fdAgendaId, kmImeetingAgendaForm.getFdFromTopicId());
		}
		//旧
		List oldKmImeetingAgenda = kmImeetingScheme_old.getKmImeetingAgendas();
		for (int j = 0; j < oldKmImeetingAgenda.size(); j++) {
			KmImeetingAgenda kmImeetingAgenda = (KmImeetingAgenda) (oldKmImeetingAgenda
					.get(j));
			oldIds.add(kmImeetingAgenda.getFdId());
			map.put(kmImeetingAgenda.getFdId(), kmImeetingAgenda.getFdFromTopicId());
		}	
		// Only agendas present in the form but not yet stored get topic files copied. For example,
		// new [a,b,c] minus old [a,b] leaves [c], so saving again does not duplicate copies for
		// existing agendas.
		List addIds = new ArrayList();
		addIds.addAll(newIds);
		addIds.removeAll(oldIds);

        //添加主题配套的内容
		for (int x=0;x<addIds.size();x++){
            addTopicAtt(kmImeetingSchemeForm.getFdId(), (String) addIds.get(x), map.get(addIds.get(x)));
		}
		
        // Persists the form only after the attachment copies have been made.
        super.update(form, requestContext);
	}

	@Override
	public JSONArray loadSchemeList(String[] fdId, HttpServletRequest request) throws Exception {
        JSONArray jsonArr = new JSONArray();
        List<KmImeetingScheme> schemeLists = this.findByPrimaryKeys(fdId);
        for (KmImeetingScheme scheme : schemeLists) {
        	JSONObject jsonObj = new JSONObject();
        	jsonObj.put("fdSchemeId",scheme.getFdId());//议程信息ID
        	jsonObj.put("docSubject", scheme.getDocSubject());//主题
        	jsonObj.put("fdHostId",scheme.getFdHost().getFdId());//主持人ID
        	jsonObj.put("fdBeginDate",scheme.getFdBeginDate());//会议开始时间
        	jsonObj.put("fdEndDate",scheme.getFdEndDate());//会议结束时间
        	jsonObj.put("fdDocNumber",scheme.getDocNumber());//编号
        	jsonObj.put("fdStaffingLevel",scheme.getFdStaffingLevel());//密级
        	jsonObj.put("fdSchemePlace",scheme.getFdSchemePlace());//会议地点
        	
        	//必须出席人员
        	String requiredPersons = "";//必须出席人ID
        	String requiredPersonNames = "";//必须出席人名称
        	// Each id and name is appended with a trailing ";", and the last character is then
        	// stripped. For example, p1 and p2 give "p1;p2;", which becomes "p1;p2". An empty
        	// group adds neither key.
        	if(scheme.getRequiredPersons().size()>0){
        		List<SysOrgPerson> requireds = scheme.getRequiredPersons();
            	for(int i = 0;i < requireds.size();i++){
            		SysOrgPerson req = requireds.get(i);
            		requiredPersons = requiredPersons+req.getFdId()+";";
            		requiredPersonNames = requiredPersonNames+req.getFdName()+";";            		
            	}
            	
            	if(StringUtil.isNotNull(requiredPersons)){
            		jsonObj.put("requiredPersons", requiredPersons.substring(0, requiredPersons.length()-1));//必须出席人ID
            	}
            	
            	if(StringUtil.isNotNull(requiredPersonNames)){
            		jsonObj.put("requiredPersonNames", requiredPersonNames.substring(0, requiredPersonNames.length()-1));//必须出席人名称
            	}
        	}
        	
        	//列席
        	String invitationPersons = "";//列席人ID
        	String invitationPersonNames = "";//列席人名称
        	// Invited persons use the same join-and-strip pattern, and their keys are omitted when
        	// the list is empty.
        	if(scheme.getInvitationPersons().size()>0){
            	List<SysOrgPerson> invitations = scheme.getInvitationPersons();
            	for(int i = 0;i < invitations.size();i++){
            		SysOrgPerson invitation = invitations.get(i);
            		invitationPersons = invitationPersons+invitation.getFdId()+";";
            		invitationPersonNames = invitationPersonNames+invitation.getFdName()+";"; 
            	}
            	if(StringUtil.isNotNull(invitationPersons)){
            		jsonObj.put("invitationPersons", invitationPersons.substring(0, invitationPersons.length()-1));//列席人ID
            	}
            	
            	if(StringUtil.isNotNull(invitationPersonNames)){
            		jsonObj.put("invitationPersonNames", invitationPersonNames.substring(0, invitationPersonNames.length()-1));//列席人名称
            	}
        	}
        	
        	//可选出席人
        	String attendPersons = "";//可选出席人ID
        	String attendPersonNames = "";//可选出席人名称
        	// Optional attendees follow the same pattern, giving keys such as "attendPersons" =
        	// "p3;p4" for two people.
        	if (scheme.getAttendPersons().size() > 0) {
        		List<SysOrgPerson> attends = scheme.getAttendPersons();
            	for(int i = 0;i < attends.size();i++){
            		SysOrgPerson attend = attends.get(i);
            		attendPersons = attendPersons+attend.getFdId()+";";
            		attendPersonNames = attendPersonNames+attend.getFdName()+";"; 
            	}
            	if(StringUtil.isNotNull(attendPersons)){
            		jsonObj.put("attendPersons", attendPersons.substring(0, attendPersons.length()-1));//可选出席人ID
            	}
            	
            	if(StringUtil.isNotNull(attendPersonNames)){
            		jsonObj.put("attendPersonNames", attendPersonNames.substring(0, attendPersonNames.length()-1));//可选出席人名称
            	}
            	
        	}
        
			jsonArr.add(jsonObj);
        }
        
        return jsonArr;
	}
	
	@Override
    public int updateDucmentTemplate(String ids, String templateId) throws Exception {
        // When change-template logging is enabled, each ";"-separated id is loaded so its subject
        // and the new template id can be recorded. The DAO then updates all the ids in one call
        // and its result is returned.
        if (UserOperHelper.allowLogOper("changeTemplate", getModelName())) {
            for (String id : ids.split(";")) {
                KmImeetingScheme main = (KmImeetingScheme) findByPrimaryKey(
                        id);
                UserOperContentHelper
                        .putUpdate(id,
                                main.getDocSubject(),
                                getModelName())
                        .putSimple("templateId", null, templateId);
            }
        }
        return ((IKmImeetingSchemeDao) getBaseDao())
                .updateDocumentTemplate(ids, templateId);
    }

	@Override
    public void delete(IBaseModel modelObj) throws Exception {
        // fdSchemeFlag holds the id of the linked meeting. If that meeting still points at a
        // scheme, its fdSchemeId is cleared and saved through the meeting DAO before this scheme
        // is deleted.
        KmImeetingScheme kmImeetingScheme = (KmImeetingScheme)modelObj;
        String fdMeetingId = kmImeetingScheme.getFdSchemeFlag();//关联ID
        if (StringUtil.isNotNull(fdMeetingId)) {//存在
            KmImeetingMain kmImeetingMain = (KmImeetingMain) getKmImeetingMainService().findByPrimaryKey(fdMeetingId);
            if (StringUtil.isNotNull(kmImeetingMain.getFdSchemeId())) {//不为空，删除
                kmImeetingMain.setFdSchemeId(null);//设置为空值
            	getKmImeetingMainService().getBaseDao().update(kmImeetingMain);//更新
            }
        }
        super.delete(modelObj);
    }

	/**
	 * 监听事件
	 * 
	 */
	@Override
    public void onApplicationEvent(ApplicationEvent event) {
		// Ignores null events and events whose source is not a scheme. Only a flow-finish event
		// sets the publish time to now and saves the scheme. A save exception is printed and not
		// rethrown to the publisher.
		if (event == null) {
            return;
        }
		Object obj = event.getSource();
		if (!(obj instanceof KmImeetingScheme)) {
            return;
        }
        if (event instanceof Event_SysFlowFinish) {//流程结束事件
			//设置发布时间
            KmImeetingScheme kmImeetingScheme = (KmImeetingScheme) obj;
			kmImeetingScheme.setDocPublishTime(new Date());
			try {
                getBaseDao().update(kmImeetingScheme);
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
	}
}
