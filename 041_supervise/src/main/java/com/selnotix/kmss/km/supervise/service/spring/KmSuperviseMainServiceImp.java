package com.selnotix.kmss.km.supervise.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseMainForm;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseTaskForm;
import com.selnotix.kmss.km.supervise.model.KmSuperviseBack;
import com.selnotix.kmss.km.supervise.model.KmSuperviseDynamic;
import com.selnotix.kmss.km.supervise.model.KmSuperviseLevel;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseParamConfig;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTemplet;
import com.selnotix.kmss.km.supervise.model.KmSuperviseUrgency;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseBackService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseConcernService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseDynamicService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseLevelService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainPlanService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseTaskService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseTempletService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseUrgencyService;
import com.selnotix.kmss.km.supervise.util.KmSuperviseUtil;
import com.selnotix.kmss.km.supervise.util.SuperviseTaskUtil;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberFlowService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzCoreService;
import com.selnotix.kmss.sys.time.interfaces.ISysTimeCountService;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfProcessSubService;
import com.selnotix.kmss.sys.xform.interfaces.XFormUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.springframework.context.ApplicationListener;

/**
 * 主文档信息 服务接口实现
 * 
 */
public class KmSuperviseMainServiceImp extends ExtendDataServiceImp
		implements IKmSuperviseMainService, ApplicationListener {

	private ISysNumberFlowService sysNumberFlowService;

	public void setSysNumberFlowService(
			ISysNumberFlowService sysNumberFlowService) {
		this.sysNumberFlowService = sysNumberFlowService;
	}

	private ISysQuartzCoreService sysQuartzCoreService;

	public void setSysQuartzCoreService(
			ISysQuartzCoreService sysQuartzCoreService) {
		this.sysQuartzCoreService = sysQuartzCoreService;
	}

	private IKmSuperviseTaskService kmSuperviseTaskService;

	public void setKmSuperviseTaskService(
			IKmSuperviseTaskService kmSuperviseTaskService) {
		this.kmSuperviseTaskService = kmSuperviseTaskService;
	}

	private IKmSuperviseDynamicService kmSuperviseDynamicService;

	public void setKmSuperviseDynamicService(
			IKmSuperviseDynamicService kmSuperviseDynamicService) {
		this.kmSuperviseDynamicService = kmSuperviseDynamicService;
	}

	private ISysOrgCoreService sysOrgCoreService;

	public void setSysOrgCoreService(
			ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	private IKmSuperviseLevelService kmSuperviseLevelService;

	public void setKmSuperviseLevelService(
			IKmSuperviseLevelService kmSuperviseLevelService) {
		this.kmSuperviseLevelService = kmSuperviseLevelService;
	}

	private IKmSuperviseUrgencyService kmSuperviseUrgencyService;

	public void setKmSuperviseUrgencyService(
			IKmSuperviseUrgencyService kmSuperviseUrgencyService) {
		this.kmSuperviseUrgencyService = kmSuperviseUrgencyService;
	}

	private ISysAttMainCoreInnerService sysAttMainService;

	public void setSysAttMainService(
			ISysAttMainCoreInnerService sysAttMainService) {
		this.sysAttMainService = sysAttMainService;
	}

	private ISysWfProcessSubService sysWfProcessSubService;

	public void setSysWfProcessSubService(
			ISysWfProcessSubService sysWfProcessSubService) {
		this.sysWfProcessSubService = sysWfProcessSubService;
	}

	private IKmSuperviseConcernService kmSuperviseConcernService;

	public void setKmSuperviseConcernService(
			IKmSuperviseConcernService kmSuperviseConcernService) {
		this.kmSuperviseConcernService = kmSuperviseConcernService;
	}

	private IKmSuperviseMainPlanService kmSuperviseMainPlanService;

	/**
	 * The bean is looked up by name on the first call and cached in the field afterwards.
	 */
	public IKmSuperviseMainPlanService getKmSuperviseMainPlanServiceImp() {
		if (kmSuperviseMainPlanService == null) {
			kmSuperviseMainPlanService = (IKmSuperviseMainPlanService) SpringBeanUtil
					.getBean("kmSuperviseMainPlanService");
		}
		return kmSuperviseMainPlanService;
	}

	private IKmSuperviseBackService kmSuperviseBackService;

	public IKmSuperviseBackService getKmSuperviseBackService() {
		if (kmSuperviseBackService == null) {
			kmSuperviseBackService = (IKmSuperviseBackService) SpringBeanUtil
					.getBean("kmSuperviseBackService");
		}
		return kmSuperviseBackService;
	}

	private IKmImissiveUnitService kmImissiveUnitService;

	public void setKmImissiveUnitService(
			IKmImissiveUnitService kmImissiveUnitService) {
		this.kmImissiveUnitService = kmImissiveUnitService;
	}

	private ISysTimeCountService sysTimeCountService;
	public void setSysTimeCountService(ISysTimeCountService sysTimeCountService) {
		this.sysTimeCountService = sysTimeCountService;
	}

	private IKmSuperviseTempletService kmSuperviseTempletService;
	public void setKmSuperviseTempletService(
			IKmSuperviseTempletService kmSuperviseTempletService) {
		this.kmSuperviseTempletService = kmSuperviseTempletService;
	}

	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	/**
	 * 提供部分字段的固定值或者次选值
	 */
	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model,
			ConvertorContext context) throws Exception {
		// The base conversion runs first. The status rules below then override the model's
		// docStatus only in the cases they list, and otherwise leave it as the base conversion set
		// it.
		model = super.convertBizFormToModel(form, model, context);
		if (model instanceof KmSuperviseMain) {
			KmSuperviseMain kmSuperviseMain = (KmSuperviseMain) model;
			KmSuperviseMainForm kmSuperviseMainForm = (KmSuperviseMainForm) form;	
			// 草稿状态下可由表单更新为草稿或待审状态
			if ((kmSuperviseMain.getDocStatus() == null
					|| kmSuperviseMain.getDocStatus()
							.startsWith("1"))
					&& kmSuperviseMainForm.getDocStatus() != null
					&& (kmSuperviseMainForm.getDocStatus()
							.startsWith("1")
							|| kmSuperviseMainForm.getDocStatus()
									.startsWith(
											"2"))) {
				// The form's status is copied only when the model's status is unset or starts with
				// "1" and the form sends a status starting with "1" or "2". For example, model
				// "10" with form "20" becomes "20", but model "20" with form "10" stays "20".
				kmSuperviseMain
						.setDocStatus(kmSuperviseMainForm.getDocStatus());
			}
			// A model at "30" takes whatever status the form sends, with no check on its value.
			if (kmSuperviseMainForm.getDocStatus() != null
					&& kmSuperviseMain.getDocStatus()
							.equals("30")) {
				kmSuperviseMain
						.setDocStatus(kmSuperviseMainForm.getDocStatus());
			}
			// A model at "50" likewise takes the form's status unchecked.
			if (kmSuperviseMainForm.getDocStatus() != null
					&& kmSuperviseMain.getDocStatus()
							.equals("50")) {
				kmSuperviseMain
						.setDocStatus(kmSuperviseMainForm.getDocStatus());
			}
			// 未编号，生成编号
			if (kmSuperviseMain.getDocNumber() == null && (kmSuperviseMain
					.getDocStatus().startsWith("2")
					|| kmSuperviseMain.getDocStatus()
							.startsWith("3"))) {
				// A number is generated only while docNumber is null and the status starts with
				// "2" or "3". Drafts starting with "1" stay unnumbered, and later saves keep the
				// first number.
				kmSuperviseMain
						.setDocNumber(sysNumberFlowService.generateFlowNumber(
								kmSuperviseMain));
			}
		}
		return model;
	}

	// 初始化主文档
	public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		String docTemplateId = requestContext.getParameter("docTemplateId");
		KmSuperviseMain kmSuperviseMain = new KmSuperviseMain();
		kmSuperviseMain.setDocCreateTime(new Date());
		//备案状态默认待备案
		kmSuperviseMain.setFdRemarkStatus(
				String.valueOf("0"));
		kmSuperviseMain.setDocCreator(UserUtil.getUser());
		//从请求里面获取主文档属性
		KmSuperviseUtil.initModelFromRequest(kmSuperviseMain, requestContext);
		// 在发起页面添加督办模板属性
		if (StringUtil.isNotNull(docTemplateId)) {
			// The template from docTemplateId is set after the request-derived properties, so it
			// replaces any template they set. An id with no match leaves the template as
			// initModelFromRequest left it.
			KmSuperviseTemplet kmSuperviseTemplet = (KmSuperviseTemplet) kmSuperviseTempletService
					.findByPrimaryKey(docTemplateId);
			if (kmSuperviseTemplet != null) {
				kmSuperviseMain.setDocTemplate(kmSuperviseTemplet);
			}
		}
		if (kmSuperviseMain.getDocTemplate() != null) {
			kmSuperviseMain.setExtendFilePath(XFormUtil
					.getFileName(kmSuperviseMain.getDocTemplate(), "kmSuperviseMain"));
			// The template's docXform text is copied only when the template's docUseXform is
			// exactly FALSE. A null docUseXform copies no text but is still copied to the
			// document.
			if (Boolean.FALSE
					.equals(kmSuperviseMain.getDocTemplate().getDocUseXform())) {
				kmSuperviseMain.setDocXform(
						kmSuperviseMain.getDocTemplate().getDocXform());
			}
			kmSuperviseMain
					.setDocUseXform(kmSuperviseMain.getDocTemplate().getDocUseXform());
		}
		return kmSuperviseMain;
	}

	public void initCoreServiceFormSetting(
			IExtendForm form,
			IBaseModel model,
			RequestContext requestContext) throws Exception {
		KmSuperviseMain kmSuperviseMain = (KmSuperviseMain) model;
		// Core form settings are initialised only for documents with a template; without one,
		// nothing is set up.
		if (kmSuperviseMain.getDocTemplate() != null) {
			dispatchCoreService.initFormSetting(form, "kmSuperviseMain",
					kmSuperviseMain.getDocTemplate(), "kmSuperviseMain", requestContext);
		}
	}
   
	/**
	 * 通过模板查找督办主文档
	 */
	@Override
	public List<KmSuperviseMain> findByDocTemplate(
			KmSuperviseTemplet docTemplate) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// The authorization check is set to DEFAULT unless a value is already present. The level
		// and urgency finders never set it.
		if (hqlInfo.getCheckParam(SysAuthConstant.CheckType.AllCheck) == null) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
					SysAuthConstant.AllCheck.DEFAULT);
		}
		// Only current versions match here: fdIsNew is true, and fdChangeFlag is false or null.
		// Status is limited to '30', '40', '50' and '60', a limit the level and urgency finders do
		// not apply.
		hqlInfo.setWhereBlock(
				"kmSuperviseMain.docTemplate.fdId=:fdId  and (kmSuperviseMain.fdChangeFlag=:fdChangeFlag or kmSuperviseMain.fdChangeFlag is null) and kmSuperviseMain.fdIsNew =:fdIsNew and kmSuperviseMain.docStatus in ('30','40','50','60')");
		hqlInfo.setParameter("fdId", docTemplate.getFdId());
		hqlInfo.setParameter("fdIsNew", Boolean.TRUE);
		hqlInfo.setParameter("fdChangeFlag", Boolean.FALSE);
		return this.findList(hqlInfo);
	}
	
	/**
	 * 查找关联到督办政府级别的督办主文档
	 */
	@Override
	public List<KmSuperviseMain> findByFdLevel(
			KmSuperviseLevel fdLevel) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				"kmSuperviseMain.fdLevel.fdId=:fdId and (kmSuperviseMain.fdChangeFlag=:fdChangeFlag or kmSuperviseMain.fdChangeFlag is null)  and kmSuperviseMain.fdIsNew =:fdIsNew");
		hqlInfo.setParameter("fdId", fdLevel.getFdId());
		hqlInfo.setParameter("fdIsNew", Boolean.TRUE);
		hqlInfo.setParameter("fdChangeFlag", Boolean.FALSE);
		return this.findList(hqlInfo);
	}
	
	/**
	 * 查找关联到督办紧急程度的督办主文档
	 */
	@Override
	public List<KmSuperviseMain> findByFdUrgency(
			KmSuperviseUrgency fdUrgency) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				"kmSuperviseMain.fdUrgency.fdId=:fdId and (kmSuperviseMain.fdChangeFlag=:fdChangeFlag or kmSuperviseMain.fdChangeFlag is null)  and kmSuperviseMain.fdIsNew =:fdIsNew");
		hqlInfo.setParameter("fdId", fdUrgency.getFdId());
		hqlInfo.setParameter("fdIsNew", Boolean.TRUE);
		hqlInfo.setParameter("fdChangeFlag", Boolean.FALSE);
		return this.findList(hqlInfo);
	}

	// 判断当前事项督办列表编辑模式是否为可编辑
	@Override
	public String add(IExtendForm form, RequestContext requestContext)
			throws Exception {
		KmSuperviseMainForm mainForm = (KmSuperviseMainForm) form;
		// 设立修改标识
		boolean fdIsPlan = validateIsPlan(mainForm);
		mainForm.setFdIsPlan(fdIsPlan);
		return super.add(form, requestContext);

	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		String rtnVal = "";
		KmSuperviseMain main = (KmSuperviseMain) modelObj;
		if (main.getFdIsNew()) {
			if (main.getFdIsPlan()) {
				updateOtherUnits(main);
			}
			if (main.getFdChangeFlag()) {//若为变更时，则修改源文档状态为"已变更"
				String fdOriginId = main.getFdOriginId();
				if (StringUtil.isNotNull(fdOriginId)) {
					KmSuperviseMain originDoc = (KmSuperviseMain) this
							.findByPrimaryKey(fdOriginId);
					if (originDoc != null) {
						originDoc.setDocStatus(
								"60");
						originDoc.setFdStatus(
								"60");
						// The origin document is set to "60" in both docStatus and fdStatus and
						// saved before the new version is added.
						this.update(originDoc);
					}
				}
			}
			rtnVal = super.add(modelObj);
			// The dynamic is written after the base add, so it uses the document's fdId as
			// fdModelId.
			addDynamic(main);
		} else {
			rtnVal = super.add(modelObj);
		}
		return rtnVal;
	}

	@Override
	public void update(IExtendForm form, RequestContext requestContext)
			throws Exception {
		KmSuperviseMainForm mainForm = (KmSuperviseMainForm) form;
		// With "view", the flag is recomputed only while the form's fdIsPlan is false, so a true
		// flag is kept. With "edit", it is always recomputed. Any other method leaves the flag as
		// submitted.
		String method = requestContext.getParameter("method_GET");
		if ("view".equals(method)) {
			// 判断修改页面返回是否存在修改，改变修改标志
			if (!mainForm.getFdIsPlan()) {
				boolean fdIsPlan = validateIsPlan(mainForm);
				mainForm.setFdIsPlan(fdIsPlan);

			}
		} else if ("edit".equals(method)) {
			// 判断修改页面返回是否存在修改，改变修改标志
			boolean fdIsPlan = validateIsPlan(mainForm);
			mainForm.setFdIsPlan(fdIsPlan);
		}
		super.update(form, requestContext);
	}

	/**
	 * 判断是否可编辑，允许编辑给出true值
	 * 
	 * @param mainForm
	 * @return
	 */
	private boolean validateIsPlan(KmSuperviseMainForm mainForm)
			throws Exception {
		// Documents whose fdIsNew is false always give true without any check. New documents give
		// false when taskFieldEnable is "false", when the task list is empty, or when any task
		// lacks a unit id or sponsor id. The loop does not stop early, so one incomplete row makes
		// the whole result false.
		boolean flag = true;
		if (mainForm.getFdIsNew()) {
			String fdSysUnitEnable = mainForm.getFdSysUnitEnable();
			KmSuperviseParamConfig paramConfig = new KmSuperviseParamConfig();
			String enable = paramConfig.getTaskFieldEnable();
			if ("false".equals(enable)) {
				flag = false;
			} else {
				List<KmSuperviseTaskForm> taskForms = mainForm.getFdItems();
				// 对值存在性进行判断
				if (!taskForms.isEmpty()) {
					for (KmSuperviseTaskForm taskForm : taskForms) {
						String unitId = "";
						if ("true".equals(fdSysUnitEnable)) {
							unitId = taskForm.getFdSysUnitId();
						} else {
							unitId = taskForm.getFdUnitId();
						}
						String sponsorId = taskForm.getFdSponsorId();
						if (StringUtil.isNull(unitId)
								|| StringUtil.isNull(sponsorId)) {
							flag = false;
						}
					}
				} else {
					// 任务列表为空的情况
					mainForm.setFdIsPlan(false);
					flag = false;
				}
			}
		}
		return flag;
	}

	/**
	 * 添加督办动态
	 * @param main
	 * @throws Exception
	 */
	private void addDynamic(KmSuperviseMain main) throws Exception {
		KmSuperviseDynamic dynamic = new KmSuperviseDynamic();
		dynamic.setDocSubject(main.getDocSubject());
		// A change dynamic has type "1", hangs on the origin document and carries fdChangeDesc.
		// When fdFinishLevel is set, the type is "6" with fdRemark. Otherwise the type is "0" with
		// fdContent.
		if (main.getFdChangeFlag()) {
			String fdOriginId = main.getFdOriginId();
			if(StringUtil.isNotNull(fdOriginId)){
				KmSuperviseMain originDoc = (KmSuperviseMain) this
						.findByPrimaryKey(fdOriginId);	
				dynamic.setFdSupervise(originDoc);
			}
			dynamic.setFdType("1");
			dynamic.setFdContent(main.getFdChangeDesc());
		} else if(StringUtil.isNotNull(main.getFdFinishLevel())){
			dynamic
					.setFdType("6");
			dynamic.setFdContent(main.getFdRemark());
			dynamic.setFdSupervise(main);
		}else {
			dynamic.setFdType("0");
			dynamic.setFdContent(main.getFdContent());
			dynamic.setFdSupervise(main);
		}
		dynamic.setDocCreator(UserUtil.getUser());
		dynamic.setDocCreateTime(new Date());
		dynamic.setFdModelId(main.getFdId());
		dynamic.setFdModelName(this.getModelName());
		List authReaders = main.getAuthReaders();
		List authAllReaders = main.getAuthAllReaders();
		// Readers are joined as authReaders followed by authAllReaders; entries present in both
		// lists appear twice.
		List newAllReaders = new ArrayList();
		newAllReaders.addAll(authReaders);
		newAllReaders.addAll(authAllReaders);
		dynamic.setAuthAllReaders(newAllReaders);
		kmSuperviseDynamicService.add(dynamic);
	}
	
	@Override
	public void addTask(KmSuperviseMainForm superviseMainForm,
			RequestContext requestContext) throws Exception {

			// Subjects are taken from the submitted tasks before the stored ones are merged in, so
			// dynamics are written only for the newly created tasks.
			List<String> dynamicList =new  ArrayList<String>();
			List<KmSuperviseTaskForm> list = superviseMainForm.getFdItems();
			for(KmSuperviseTaskForm form:list){
				dynamicList.add(form.getDocSubject());
			}
						
			KmSuperviseMain kmSuperviseMain = (KmSuperviseMain) this
					.findByPrimaryKey(superviseMainForm.getFdId());
			KmSuperviseMainForm mainForm = (KmSuperviseMainForm) convertModelToForm(
					new KmSuperviseMainForm(), kmSuperviseMain,
					requestContext);
			List<KmSuperviseTaskForm> kmSuperviseTaskForm = mainForm.getFdItems();
			for(KmSuperviseTaskForm taskForm:kmSuperviseTaskForm){
				// Stored tasks are appended to the submitted form's list, so each dynamic below
				// converts a form holding both new and existing tasks.
				superviseMainForm.getFdItems().add(taskForm);
			}
			for(String docSubject : dynamicList){
				String fdContent ="创建了任务【"+docSubject+"】"; 
				addDynamic(superviseMainForm,fdContent,requestContext);
			}
			
			// One warning is sent per call, after all the dynamics.
			sendTaskWarn(kmSuperviseMain);
	}
	
	@Override
	public void updateTask(KmSuperviseMainForm superviseMainForm,
							RequestContext requestContext) throws Exception {
		
		KmSuperviseMain kmSuperviseMain = (KmSuperviseMain) this
				.findByPrimaryKey(superviseMainForm.getFdId());
		KmSuperviseMainForm mainForm = (KmSuperviseMainForm) convertModelToForm(
				new KmSuperviseMainForm(), kmSuperviseMain,
				requestContext);
		List<KmSuperviseTaskForm> oldFormList = mainForm.getFdItems();
		List<KmSuperviseTaskForm> newFormList = superviseMainForm.getFdItems();
		// Every entry from compareTask produces a dynamic with its content. Entries of type "1" or
		// "2" each also send a warning, so three such changes send three warnings.
		List<Map<String, String>> list = new SuperviseTaskUtil().compareTask(oldFormList, newFormList);
		if(list != null && list.size()>0){
			for(Map<String, String> map : list){
				String fdContent = map.get("content");
				if ("1".equals(map.get("type"))
						|| "2".equals(map.get("type"))) {
					fdContent = map.get("content");
					sendTaskWarn(kmSuperviseMain);
				}
				addDynamic(superviseMainForm,fdContent,requestContext);
			}
		}			
	}
	
	private void addDynamic(KmSuperviseMainForm superviseMainForm,String fdContent,RequestContext requestContext) throws Exception{
		KmSuperviseDynamic modelObj = new KmSuperviseDynamic();
		// The dynamic's status and progress come from the submitted form as converted here, not
		// from the stored document.
		KmSuperviseMain mainModel = (KmSuperviseMain)convertFormToModel(superviseMainForm, null, requestContext);
		modelObj.setFdSupervise(mainModel);
		modelObj.setFdContent(fdContent);
		modelObj.setFdStatus(mainModel.getDocStatus());
		modelObj.setFdProgress(mainModel.getFdSuperviseProgress());
		kmSuperviseDynamicService.add(modelObj);
		if (UserOperHelper.allowLogOper("addDynamic",
				modelObj.getClass().getName())) {
			UserOperContentHelper.putAdd(modelObj, new String[] { "fdSupervise", "fdContent", "fdStatus", "fdProgress" });
		}
		// 移除督办待办
		sysNotifyMainCoreService.getTodoProvider().removeTodo(mainModel,  "superviseNotify_" + mainModel.getFdId());
	}
	
	@Override
	public void updateAddFeedback(String id, RequestContext requestContext, IExtendForm form) throws Exception{
		KmSuperviseMain kmSuperviseMain = (KmSuperviseMain)findByPrimaryKey(id);
		// Returns without changes when the id finds no document or the loaded document's id
		// differs from the one asked for.
		if(kmSuperviseMain==null||kmSuperviseMain.getFdId()==null||!kmSuperviseMain.getFdId().equals(id)){
			return;
		}
		List<KmSuperviseBack> kmSuperviseBacks = ((IKmSuperviseBackService) SpringBeanUtil.getBean("kmSuperviseBackService")).findByFdSupervise(kmSuperviseMain);
		if (kmSuperviseBacks==null||kmSuperviseBacks.isEmpty()) {
			return;
		}
		// Every feedback of the document gets the current user's parent as both person and unit,
		// and the current time as feedback time.
		for (int i = 0; i < kmSuperviseBacks.size(); i++) {
			KmSuperviseBack kmSuperviseBack = kmSuperviseBacks.get(i);

			kmSuperviseBack.setFdPerson(UserUtil.getUser().getFdParent());
			kmSuperviseBack.setFdUnit(UserUtil.getUser().getFdParent());
			kmSuperviseBack.setFdFeedbackTime(new Date());

			((IKmSuperviseBackService) SpringBeanUtil.getBean("kmSuperviseBackService")).update(kmSuperviseBack);
		}
	}
	
}
