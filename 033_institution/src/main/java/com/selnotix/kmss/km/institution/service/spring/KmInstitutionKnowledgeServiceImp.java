/*
 * Implements the regulation-document service on top of the shared document base service. It stamps
 * numbers, alteration data and publish times onto KmInstitutionKnowledge records and moves them
 * between status codes. Both add and update route through setFdNumber, which calls the injected
 * sysNumberFlowService, so that setter must run before documents are saved. Workflow completion
 * arrives through onApplicationEvent, and a scheduled job calls updateDocExpire to move published
 * documents (status 30) to expired (40). updateTop and updateTopAgent handle pinning, and deleting
 * a document also deletes its abolish records through the separately injected abolish service.
 */
package com.selnotix.kmss.km.institution.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.institution.dao.IKmInstitutionKnowledgeDao;
import com.selnotix.kmss.km.institution.model.KmInstitutionKnowledge;
import com.selnotix.kmss.km.institution.model.KmInstitutionKnowledgeAbolish;
import com.selnotix.kmss.km.institution.model.KmInstitutionTemplate;
import com.selnotix.kmss.km.institution.service.IKmInstitutionKnowledgeAbolishService;
import com.selnotix.kmss.km.institution.service.IKmInstitutionKnowledgeService;
import com.selnotix.kmss.km.institution.service.IKmInstitutionTemplateService;
import com.selnotix.kmss.sys.doc.service.spring.SysDocBaseInfoServiceImp;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberFlowService;
import com.selnotix.kmss.sys.number.model.SysNumberMainMapp;
import com.selnotix.kmss.sys.number.service.ISysNumberMainMappService;
import com.selnotix.kmss.sys.number.util.NumberResourceUtil;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * 规章制度业务接口实现
 */
public class KmInstitutionKnowledgeServiceImp extends SysDocBaseInfoServiceImp implements IKmInstitutionKnowledgeService, ApplicationListener {

	private static Log logger = LogFactory.getLog(KmInstitutionKnowledgeServiceImp.class);


	/**
	 * Looked up by getKmInstitutionTemplate and set by injection.
	 */
	private IKmInstitutionTemplateService kmInstitutionTemplateService;

	/**
	 * Generates flow numbers in setFdNumber; it must be injected before add, or before an update
	 * that triggers numbering, runs.
	 */
	private ISysNumberFlowService sysNumberFlowService;

	public IKmInstitutionKnowledgeAbolishService getKmInstitutionKnowledgeAbolishService() {
		return kmInstitutionKnowledgeAbolishService;
	}

	public void setKmInstitutionKnowledgeAbolishService(
			IKmInstitutionKnowledgeAbolishService kmInstitutionKnowledgeAbolishService) {
		this.kmInstitutionKnowledgeAbolishService = kmInstitutionKnowledgeAbolishService;
	}

	/**
	 * Used by delete to remove a document's abolish records after the document itself is deleted.
	 */
	private IKmInstitutionKnowledgeAbolishService kmInstitutionKnowledgeAbolishService;

	public void setSysNumberFlowService(
			ISysNumberFlowService sysNumberFlowService) {
		this.sysNumberFlowService = sysNumberFlowService;
	}

	@Override
	public KmInstitutionTemplate getKmInstitutionTemplate(String templateId)
			throws Exception {
		return (KmInstitutionTemplate) kmInstitutionTemplateService
				.findByPrimaryKey(templateId);
	}

	/**
	 * Acts only on workflow-finish events whose source is a KmInstitutionKnowledge; every other
	 * event returns without work. A publish time that is already set is kept, and otherwise the
	 * current time is used. The record is written back only when it also implements
	 * ISysWfMainModel, and a write failure is logged and rethrown unchecked, so the event
	 * publisher sees it.
	 */
	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if (event == null) {
            return;
        }
		Object obj = event.getSource();
		if (!(obj instanceof KmInstitutionKnowledge)) {
            return;
        }
		if (event instanceof Event_SysFlowFinish) {
			KmInstitutionKnowledge kmInstitutionKnowledge = (KmInstitutionKnowledge) obj;
			if (kmInstitutionKnowledge.getDocPublishTime() == null) {
				kmInstitutionKnowledge.setDocPublishTime(new Date());
			}
			if (kmInstitutionKnowledge instanceof ISysWfMainModel) {
				try {
					getBaseDao().update(kmInstitutionKnowledge);
				} catch (Exception e) {
					logger.error(e);
					throw new KmssRuntimeException(e);
				}
			}
		}
	}

	/**
	 * Reassigns the comma-joined ids to another template in one DAO call and returns the DAO's int
	 * result unchanged.
	 */
	@Override
	public int updateDucmentTemplate(String ids, String templateId)
			throws Exception {
		return ((IKmInstitutionKnowledgeDao) getBaseDao())
				.updateDocumentTemplate(ids, templateId);
	}

	/**
	 * Scheduled-job entry that loads published documents (status 30) with a nonzero docExpire,
	 * ordered by publish time, and treats docExpire as a number of years after docPublishTime.
	 * Example: a document published three years ago with docExpire 2 has a deadline one year in
	 * the past. It becomes status 40, is saved, and its subject is written to the job log. With
	 * docExpire 5 the same document is left alone.
	 */
	@Override
	public void updateDocExpire(SysQuartzJobContext context) throws Exception {
		List list = this.findList("docStatus='30' and docExpire <> 0", "docPublishTime");
		for (int i = 0; i < list.size(); i++) {
			Calendar cal1 = Calendar.getInstance(); //得到日历
			Calendar cal2 = Calendar.getInstance(); //得到日历
			KmInstitutionKnowledge kmInstitutionKnowledge = (KmInstitutionKnowledge)list.get(i);
			Long expiredays = kmInstitutionKnowledge.getDocExpire();
			Date publishday = kmInstitutionKnowledge.getDocPublishTime();
			cal1.setTime(publishday);
			cal1.add(Calendar.YEAR,expiredays.intValue());
			cal2.setTime(new Date());
			// The comparison is strict, so a deadline exactly equal to now does not yet expire the
			// document.
			if(cal1.getTime().compareTo(cal2.getTime()) < 0) {
				kmInstitutionKnowledge.setDocStatus("40");
				update(kmInstitutionKnowledge);
				context.logMessage("主题为："+kmInstitutionKnowledge.getDocSubject()+"的文档已过期");
			}
		}

	}

	public IKmInstitutionTemplateService getKmInstitutionTemplateService() {
		return kmInstitutionTemplateService;
	}

	public void setKmInstitutionTemplateService(
			IKmInstitutionTemplateService kmInstitutionTemplateService) {
		this.kmInstitutionTemplateService = kmInstitutionTemplateService;
	}

	/**
	 * Returns true only if every id is published (status 30), and stops at the first id that is
	 * not; an empty array yields true.
	 */
	@Override
	public boolean updateStatusIsReady(String[] ids) throws Exception {
		for (int i = 0; i < ids.length; i++) {
			if (!updateStatusIsReady(ids[i])) {
                return false;
            }
		}
		return true;
	}

	@Override
	public boolean updateStatusIsReady(String id) throws Exception {
		KmInstitutionKnowledge kmInstitutionKnowledge = (KmInstitutionKnowledge) findByPrimaryKey(id);
		if (kmInstitutionKnowledge.getDocStatus().equals("30")) {
            return true;
        }
		return false;
	}

	/**
	 * A new number is generated only on the draft-to-submitted transition, where the stored status
	 * is 10 and the requested docStatus parameter is 20. Any other transition, such as 20 to 20,
	 * keeps the number the form carries.
	 */
	@Override
	public void update(IExtendForm form, RequestContext requestContext) throws Exception {
		//新修改的文档的状态
		String docStatus = requestContext.getParameter("docStatus");
		//文档状态是否由 10 修改成 20
		Boolean flag = false;
		//数据库存的文档BO
		KmInstitutionKnowledge Knowledge = (KmInstitutionKnowledge) findByPrimaryKey(form.getFdId());
		if ("10".equals(Knowledge.getDocStatus()) && "20".equals(docStatus)){
			//文档状态 10-->20 时生成编号
			flag = true;
		}

		UserOperHelper.logUpdate(this.getModelName());
		KmInstitutionKnowledge model = (KmInstitutionKnowledge)convertFormToModel(form, null, requestContext);
		if (model == null) {
            throw new NoRecordException();
        }
		// The alteration user, time and client address are stamped before numbering and saving.
		model.setDocAlteror(UserUtil.getUser());
		model.setDocAlterTime(new Date());
		model.setDocAlterClientIp(requestContext.getRemoteAddr());
		//判断是否满足生成条件，生成编码
		if (flag){
			setFdNumber(model);
		}
		super.update(model);
	}

	/**
	 * Every new document goes through setFdNumber before the base add, so a draft (status 10) is
	 * saved without a number.
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		setFdNumber(modelObj);
		return super.add(modelObj);
	}

	/**
	 * There are two routes to a number, and both skip drafts (status 10). If a number mapping
	 * exists for this model class and the document's template, and the mapping's type is not 3, a
	 * new flow number is generated and replaces any existing one. Otherwise a number is generated
	 * only when numbering is enabled for the module and the document has none yet. The document
	 * needs a template, because the template id selects the mapping.
	 */
	private void setFdNumber(IBaseModel modelObj) throws Exception {

        KmInstitutionKnowledge Knowledge = (KmInstitutionKnowledge)modelObj;
        ISysNumberMainMappService sysNumberMainMappService = (ISysNumberMainMappService) SpringBeanUtil.getBean("sysNumberMainMappService");
        SysNumberMainMapp sysNumberMainMapp = (SysNumberMainMapp) sysNumberMainMappService.getSysNumberMainMapp(
                "com.selnotix.kmss.km.institution.model.KmInstitutionKnowledge", Knowledge.getKmInstitutionTemplate().getFdId());
		if (sysNumberMainMapp != null
                &&!"3".equals(sysNumberMainMapp.getFdType())  && (!"10".equals(Knowledge.getDocStatus()))) {
			String fdNumber = sysNumberFlowService.generateFlowNumber(modelObj);
			Knowledge.setFdNumber(fdNumber);
        } else {
			if(NumberResourceUtil.isModuleNumberEnable(ModelUtil.getModelClassName(Knowledge))
					&& !"10".equals(Knowledge.getDocStatus())
					&&StringUtil.isNull(Knowledge.getFdNumber())){
				String fdNumber = sysNumberFlowService.generateFlowNumber(modelObj);
				Knowledge.setFdNumber(fdNumber);
			}
		}
	}

	/**
	 * The abolish list is captured first, and its entries are deleted one by one through the
	 * abolish service after the base delete. A null or empty list ends the call once the document
	 * itself has been deleted.
	 */
	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		KmInstitutionKnowledge knowledge = (KmInstitutionKnowledge) modelObj;
		List<KmInstitutionKnowledgeAbolish> abolishList = knowledge.getDocAbolish();
		super.delete(modelObj);
		if (abolishList==null || abolishList.size()<=0){
			return;
		}else {
			for (KmInstitutionKnowledgeAbolish abolish : abolishList){
				getKmInstitutionKnowledgeAbolishService().delete(abolish);
			}
		}
	}

	/**
	 * 文档置顶
	 * 
	 * @param ids
	 * @param days
	 * @param isTop
	 */
	@Override
	public void updateTop(String[] ids, Long days, boolean isTop)
			throws Exception {
		// Pinning stores the day count and the current time as its start, and unpinning clears
		// both to null.
		List list = this.getBaseDao().findByPrimaryKeys(ids);
		Iterator it = list.iterator();
		while (it.hasNext()) {
			KmInstitutionKnowledge kmInstitutionKnowledge  = (KmInstitutionKnowledge) it.next();
			if (isTop) {
				kmInstitutionKnowledge.setFdTopDays(days);
				kmInstitutionKnowledge.setFdTopTime(new Date());
			} else {
				kmInstitutionKnowledge.setFdTopDays(null);
				kmInstitutionKnowledge.setFdTopTime(null);
			}
			this.getBaseDao().update(kmInstitutionKnowledge);
			if(UserOperHelper.allowLogOper("updateTop", this.getModelName())){
				UserOperContentHelper.putUpdate(kmInstitutionKnowledge);				
			}
			this.getBaseDao().update(kmInstitutionKnowledge);
		}
		// One log event type is set for the whole batch, after every record has been saved.
		logUpdateTop(isTop);
	}
	
	/**
	 * Sets the operation-log event label to the pin or unpin button text from the km-institution
	 * resources. It does so only when logging of updateTop is allowed for this model.
	 */
	private void logUpdateTop(boolean isTop) {
		if (UserOperHelper.allowLogOper("updateTop",
				this.getModelName())) {
			String logEventType = isTop ? ResourceUtil
					.getString("kmInstitutionKnowledge.button.setTop", "km-institution")
					: ResourceUtil.getString(
							"kmDoc.button.unSetTop", "km-institution");
			UserOperHelper.setEventType(logEventType);
		}
	}


	/**
	 * Delegates wholly to the DAO, so the behaviour of this call is defined there.
	 */
	public void updateTopAgent() throws Exception {
		((IKmInstitutionKnowledgeDao) getBaseDao())
				.updateTopAgent();
	}


}
