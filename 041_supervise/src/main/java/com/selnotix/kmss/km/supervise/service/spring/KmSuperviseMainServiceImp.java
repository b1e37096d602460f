package com.selnotix.kmss.km.supervise.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.supervise.dao.IKmSuperviseMainDao;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseMainForm;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseTaskForm;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseUrgeForm;
import com.selnotix.kmss.km.supervise.model.KmSuperviseBack;
import com.selnotix.kmss.km.supervise.model.KmSuperviseConcern;
import com.selnotix.kmss.km.supervise.model.KmSuperviseDynamic;
import com.selnotix.kmss.km.supervise.model.KmSuperviseLevel;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMainFinish;
import com.selnotix.kmss.km.supervise.model.KmSuperviseParamConfig;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTask;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTemplet;
import com.selnotix.kmss.km.supervise.model.KmSuperviseUrgency;
import com.selnotix.kmss.km.supervise.model.KmSuperviseWarnConfig;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseBackService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseConcernService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseDynamicService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseInstructionService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseLevelService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainFinishService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainPlanService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainStopService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseTaskService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseTempletService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseUrgencyService;
import com.selnotix.kmss.sys.task.util.ChartResult;
import com.selnotix.kmss.km.supervise.util.CycleDateUtil;
import com.selnotix.kmss.km.supervise.util.KmSuperviseUtil;
import com.selnotix.kmss.km.supervise.util.SuperviseTaskUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainModel;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplace;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberFlowService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzCoreService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzModelContext;
import com.selnotix.kmss.sys.time.interfaces.ISysTimeCountService;
import com.selnotix.kmss.sys.time.model.SysTimeArea;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.sys.workflow.engine.WorkflowEngineContext;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowDiscard;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfProcessSubService;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.sys.xform.interfaces.XFormUtil;
import com.selnotix.kmss.sys.xform.service.DictLoadService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.excel.Column;
import com.selnotix.kmss.util.excel.Sheet;
import com.selnotix.kmss.util.excel.WorkBook;
import com.sunbor.web.tag.Page;
import edu.emory.mathcs.backport.java.util.Arrays;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import javax.servlet.http.HttpServletRequest;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.hibernate.Query;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * 主文档信息 服务接口实现
 * 
 */
public class KmSuperviseMainServiceImp extends ExtendDataServiceImp
		implements IKmSuperviseMainService, ApplicationListener {

	/**
	 * Produces the document number in convertBizFormToModel the first time an item reaches a 2x or
	 * 3x status; it is injected through the setter below.
	 */
	private ISysNumberFlowService sysNumberFlowService;

	public void setSysNumberFlowService(
			ISysNumberFlowService sysNumberFlowService) {
		this.sysNumberFlowService = sysNumberFlowService;
	}

	/**
	 * Used by deleteWarn to remove the jobs registered for an item, and by every warning builder
	 * to register new ones through saveScheduler with the item as owner.
	 */
	private ISysQuartzCoreService sysQuartzCoreService;

	public void setSysQuartzCoreService(
			ISysQuartzCoreService sysQuartzCoreService) {
		this.sysQuartzCoreService = sysQuartzCoreService;
	}

	/**
	 * Queried by findMyUndertake and findMySup to collect the ids of items the current user is
	 * linked to through task rows rather than through the item itself.
	 */
	private IKmSuperviseTaskService kmSuperviseTaskService;

	public void setKmSuperviseTaskService(
			IKmSuperviseTaskService kmSuperviseTaskService) {
		this.kmSuperviseTaskService = kmSuperviseTaskService;
	}

	/**
	 * Stores the activity records. Creating, changing, rating and deleting items all write through
	 * it, and updateDynamic reads a record back by model id and model name.
	 */
	private IKmSuperviseDynamicService kmSuperviseDynamicService;

	public void setKmSuperviseDynamicService(
			IKmSuperviseDynamicService kmSuperviseDynamicService) {
		this.kmSuperviseDynamicService = kmSuperviseDynamicService;
	}

	/**
	 * Resolves organisation elements. format() narrows an operator to a person for the notify
	 * creator, findByName looks up people and departments during import, and expandToPerson turns
	 * groups into their member persons.
	 */
	private ISysOrgCoreService sysOrgCoreService;

	public void setSysOrgCoreService(
			ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	/**
	 * Only the Excel import uses this, to resolve the level column by exact name.
	 */
	private IKmSuperviseLevelService kmSuperviseLevelService;

	public void setKmSuperviseLevelService(
			IKmSuperviseLevelService kmSuperviseLevelService) {
		this.kmSuperviseLevelService = kmSuperviseLevelService;
	}

	/**
	 * Only the Excel import uses this, to resolve the urgency column by exact name.
	 */
	private IKmSuperviseUrgencyService kmSuperviseUrgencyService;

	public void setKmSuperviseUrgencyService(
			IKmSuperviseUrgencyService kmSuperviseUrgencyService) {
		this.kmSuperviseUrgencyService = kmSuperviseUrgencyService;
	}

	/**
	 * Attachment store. cloneAtt moves "attTask" files from a change request onto its original,
	 * and setAttachment uploads imported files under "attSupervise".
	 */
	private ISysAttMainCoreInnerService sysAttMainService;

	public void setSysAttMainService(
			ISysAttMainCoreInnerService sysAttMainService) {
		this.sysAttMainService = sysAttMainService;
	}

	/**
	 * Used by the import to start the approval workflow for each row that was saved successfully.
	 */
	private ISysWfProcessSubService sysWfProcessSubService;

	public void setSysWfProcessSubService(
			ISysWfProcessSubService sysWfProcessSubService) {
		this.sysWfProcessSubService = sysWfProcessSubService;
	}

	/**
	 * Injected concern service. getLeadConcern and getLeadConcernNames read it directly, while
	 * delete and the mobile index fetch the same bean again by name.
	 */
	private IKmSuperviseConcernService kmSuperviseConcernService;

	public void setKmSuperviseConcernService(
			IKmSuperviseConcernService kmSuperviseConcernService) {
		this.kmSuperviseConcernService = kmSuperviseConcernService;
	}

	private IKmSuperviseMainPlanService kmSuperviseMainPlanService;

	/**
	 * The bean is resolved from the Spring context on the first call and cached in the field
	 * afterwards. There is no setter, so callers must go through this getter rather than the
	 * field.
	 */
	public IKmSuperviseMainPlanService getKmSuperviseMainPlanServiceImp() {
		if (kmSuperviseMainPlanService == null) {
			kmSuperviseMainPlanService = (IKmSuperviseMainPlanService) SpringBeanUtil
					.getBean("kmSuperviseMainPlanService");
		}
		return kmSuperviseMainPlanService;
	}

	private IKmSuperviseBackService kmSuperviseBackService;

	/**
	 * Looked up lazily and cached in the same way. The feedback checks (isBack) in the dashboard
	 * builders all reach the feedback service through this getter.
	 */
	public IKmSuperviseBackService getKmSuperviseBackService() {
		if (kmSuperviseBackService == null) {
			kmSuperviseBackService = (IKmSuperviseBackService) SpringBeanUtil
					.getBean("kmSuperviseBackService");
		}
		return kmSuperviseBackService;
	}

	/**
	 * Gives access to units and their supervision liaison lists. findMyCharge, findMyUndertake and
	 * findMySup use it to find every unit whose liaison list contains the current user.
	 */
	private IKmImissiveUnitService kmImissiveUnitService;

	public void setKmImissiveUnitService(
			IKmImissiveUnitService kmImissiveUnitService) {
		this.kmImissiveUnitService = kmImissiveUnitService;
	}

	/**
	 * Supplies working-time areas and man-hours. getAreaTime uses it to pull a warning back onto a
	 * working day.
	 */
	private ISysTimeCountService sysTimeCountService;
	public void setSysTimeCountService(ISysTimeCountService sysTimeCountService) {
		this.sysTimeCountService = sysTimeCountService;
	}

	/**
	 * Used by initBizModelSetting to attach the template chosen on the create page.
	 */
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
		// The base conversion runs first, so the model already carries the form's plain fields.
		// The blocks below then decide docStatus by explicit rules instead of copying it straight
		// from the form.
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
				// Reached only when the stored status is empty or in the 1x range and the form
				// asks for a 1x or 2x status. For example, stored "10" with form "20" becomes
				// "20", while stored "40" with form "20" keeps "40".
				kmSuperviseMain
						.setDocStatus(kmSuperviseMainForm.getDocStatus());
			}
			if (kmSuperviseMainForm.getDocStatus() != null
					&& kmSuperviseMain.getDocStatus()
							.equals("30")) {
				// An item stored at "30" takes whatever non-null status the form carries, so a
				// form submitted against it can move it to another status, such as "40" or "50".
				kmSuperviseMain
						.setDocStatus(kmSuperviseMainForm.getDocStatus());
			}
			if (kmSuperviseMainForm.getDocStatus() != null
					&& kmSuperviseMain.getDocStatus()
							.equals("50")) {
				// The same rule holds for an item stored at "50": a non-null form status replaces
				// it.
				kmSuperviseMain
						.setDocStatus(kmSuperviseMainForm.getDocStatus());
			}
			// 未编号，生成编号
			if (kmSuperviseMain.getDocNumber() == null && (kmSuperviseMain
					.getDocStatus().startsWith("2")
					|| kmSuperviseMain.getDocStatus()
							.startsWith("3"))) {
				// Numbering happens at most once. It runs only while docNumber is still null and
				// the status, after the rules above, starts with "2" or "3". A draft in the 1x
				// range never receives a number, so saving a draft repeatedly does not use up flow
				// numbers.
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
		// Builds an unsaved item for the create page. The template id is read first so the
		// template lookup below can use it, and an unknown id simply leaves the template unset.
		String docTemplateId = requestContext.getParameter("docTemplateId");
		KmSuperviseMain kmSuperviseMain = new KmSuperviseMain();
		// Creator and creation time are stamped here, and the remark status starts at "0".
		// updateAddRemark and the rating branch of update(model) later move it to "1".
		kmSuperviseMain.setDocCreateTime(new Date());
		//备案状态默认待备案
		kmSuperviseMain.setFdRemarkStatus(
				String.valueOf("0"));
		kmSuperviseMain.setDocCreator(UserUtil.getUser());
		//从请求里面获取主文档属性
		KmSuperviseUtil.initModelFromRequest(kmSuperviseMain, requestContext);
		// 在发起页面添加督办模板属性
		if (StringUtil.isNotNull(docTemplateId)) {
			// The template is loaded only when an id was supplied. A null result from
			// findByPrimaryKey is tolerated by the null check that follows.
			KmSuperviseTemplet kmSuperviseTemplet = (KmSuperviseTemplet) kmSuperviseTempletService
					.findByPrimaryKey(docTemplateId);
			if (kmSuperviseTemplet != null) {
				kmSuperviseMain.setDocTemplate(kmSuperviseTemplet);
			}
		}
		// This tests the model rather than docTemplateId, so it also covers a template that was
		// already placed on the model before this point.
		if (kmSuperviseMain.getDocTemplate() != null) {
			// The extend-data file path is derived from the template, so the item and its template
			// share one form definition file.
			kmSuperviseMain.setExtendFilePath(XFormUtil
					.getFileName(kmSuperviseMain.getDocTemplate(), "kmSuperviseMain"));
			// Boolean.FALSE.equals treats a null flag as "not false". The template's docXform is
			// therefore copied only when the template explicitly does not use the online form.
			if (Boolean.FALSE
					.equals(kmSuperviseMain.getDocTemplate().getDocUseXform())) {
				kmSuperviseMain.setDocXform(
						kmSuperviseMain.getDocTemplate().getDocXform());
			}
			// The use-xform flag itself is always mirrored from the template, including null.
			kmSuperviseMain
					.setDocUseXform(kmSuperviseMain.getDocTemplate().getDocUseXform());
		}
		return kmSuperviseMain;
	}

	public void initCoreServiceFormSetting(
			IExtendForm form,
			IBaseModel model,
			RequestContext requestContext) throws Exception {
		// The core services (workflow, attachments and the like behind dispatchCoreService) are
		// initialised against the template only when one is set. An item without a template gets
		// no core form setup here.
		KmSuperviseMain kmSuperviseMain = (KmSuperviseMain) model;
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
		// On a freshly built HQLInfo no check parameter exists yet, so the default all-check
		// authorisation is always applied to this query.
		if (hqlInfo.getCheckParam(SysAuthConstant.CheckType.AllCheck) == null) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
					SysAuthConstant.AllCheck.DEFAULT);
		}
		// Only current records are returned: fdIsNew true, not a change request (a null flag
		// counts as "not a change"), and status 30, 40, 50 or 60. Drafts and pending items for the
		// template are left out.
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
		// Unlike findByDocTemplate, this has no status filter and no explicit authorisation check.
		// Drafts and pending items that use the level are returned as well.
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
		// Same shape as findByFdLevel, keyed on the urgency instead. It returns current,
		// non-change items in any status.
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
		// The plan flag is computed from the submitted tasks before super.add converts the form.
		// The model therefore carries it, and add(model) uses it to decide whether
		// updateOtherUnits runs.
		KmSuperviseMainForm mainForm = (KmSuperviseMainForm) form;
		// 设立修改标识
		boolean fdIsPlan = validateIsPlan(mainForm);
		mainForm.setFdIsPlan(fdIsPlan);
		return super.add(form, requestContext);

	}

	/**
	 * Saves an item. Only current items (fdIsNew) get the extra handling: unit merging for plan
	 * items, marking the original of a change request, and an activity record. Legacy items are
	 * just persisted.
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		String rtnVal = "";
		KmSuperviseMain main = (KmSuperviseMain) modelObj;
		if (main.getFdIsNew()) {
			// For plan items the task-level units are merged onto the item before saving, so the
			// stored item lists every unit that its tasks involve.
			if (main.getFdIsPlan()) {
				updateOtherUnits(main);
			}
			// A change request does not overwrite its original at creation. It only flags the
			// original as changed; the real merge happens later in updateOrigin when the change
			// flow finishes.
			if (main.getFdChangeFlag()) {//若为变更时，则修改源文档状态为"已变更"
				String fdOriginId = main.getFdOriginId();
				if (StringUtil.isNotNull(fdOriginId)) {
					KmSuperviseMain originDoc = (KmSuperviseMain) this
							.findByPrimaryKey(fdOriginId);
					if (originDoc != null) {
						// Both docStatus and fdStatus of the original become "60". getChange
						// counts it under that code, and the discard branch of onApplicationEvent
						// resets it to "30" if the change flow is abandoned.
						originDoc.setDocStatus(
								"60");
						originDoc.setFdStatus(
								"60");
						// This goes through this class's update(model), so an original with a
						// finish level or in status 40/50 runs those branches too.
						this.update(originDoc);
					}
				}
			}
			// addDynamic runs only after the item has been persisted, so the activity record
			// refers to a saved item.
			rtnVal = super.add(modelObj);
			addDynamic(main);
		} else {
			rtnVal = super.add(modelObj);
		}
		return rtnVal;
	}

	@Override
	public void update(IExtendForm form, RequestContext requestContext)
			throws Exception {
		// method_GET tells the path the form came back from. "view" recomputes the plan flag only
		// while it is still false, so a flag that is already true survives. "edit" always
		// recomputes it, and any other value leaves it untouched.
		KmSuperviseMainForm mainForm = (KmSuperviseMainForm) form;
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
		// Returns whether the item can be tracked by plan. Non-current items always get true.
		// Current items get false when task fields are disabled in the configuration, when there
		// are no tasks, or when any task lacks a unit or a sponsor.
		boolean flag = true;
		if (mainForm.getFdIsNew()) {
			String fdSysUnitEnable = mainForm.getFdSysUnitEnable();
			// Every call builds a fresh config object, so a configuration change takes effect on
			// the next save. Only the exact string "false" disables the check; any other value,
			// null included, keeps it on.
			KmSuperviseParamConfig paramConfig = new KmSuperviseParamConfig();
			String enable = paramConfig.getTaskFieldEnable();
			if ("false".equals(enable)) {
				flag = false;
			} else {
				// The form's task rows are read here. The loop below never resets flag to true, so
				// a single incomplete row decides the result.
				List<KmSuperviseTaskForm> taskForms = mainForm.getFdItems();
				// 对值存在性进行判断
				if (!taskForms.isEmpty()) {
					for (KmSuperviseTaskForm taskForm : taskForms) {
						String unitId = "";
						// Which unit field counts depends on the form's own string flag. With
						// "true" the system-unit id must be set; otherwise the ordinary unit id
						// must be set.
						if ("true".equals(fdSysUnitEnable)) {
							unitId = taskForm.getFdSysUnitId();
						} else {
							unitId = taskForm.getFdUnitId();
						}
						String sponsorId = taskForm.getFdSponsorId();
						// For example, with two tasks where the second has a unit but no sponsor,
						// flag becomes false and stays false even though the first task is
						// complete.
						if (StringUtil.isNull(unitId)
								|| StringUtil.isNull(sponsorId)) {
							flag = false;
						}
					}
				} else {
					// 任务列表为空的情况
					mainForm.setFdIsPlan(false);
					// With no tasks at all, the form flag is also cleared directly, in addition to
					// returning false.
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
		// Writes one activity record for an item. The type follows the item's state: "1" for a
		// change request (attached to the original), "6" once a finish level has been given
		// (carrying the remark), and "0" for a plain new item (carrying the item content).
		KmSuperviseDynamic dynamic = new KmSuperviseDynamic();
		dynamic.setDocSubject(main.getDocSubject());
		if (main.getFdChangeFlag()) {
			String fdOriginId = main.getFdOriginId();
			if(StringUtil.isNotNull(fdOriginId)){
				KmSuperviseMain originDoc = (KmSuperviseMain) this
						.findByPrimaryKey(fdOriginId);	
				dynamic.setFdSupervise(originDoc);
			}
			// For a change request the record hangs on the original item. If the origin id is
			// blank, fdSupervise stays unset, but the record is still typed "1" and filled with
			// the change description.
			dynamic.setFdType("1");
			dynamic.setFdContent(main.getFdChangeDesc());
		} else if(StringUtil.isNotNull(main.getFdFinishLevel())){
			// A finish level is present when the item has been rated. update(model) calls this
			// right after stamping the remark, so the record carries the rater's remark.
			dynamic
					.setFdType("6");
			dynamic.setFdContent(main.getFdRemark());
			dynamic.setFdSupervise(main);
		}else {
			dynamic.setFdType("0");
			dynamic.setFdContent(main.getFdContent());
			dynamic.setFdSupervise(main);
		}
		// The record is created by the current user, now, and linked back through model id and
		// model name. updateDynamic later finds it by exactly that pair.
		dynamic.setDocCreator(UserUtil.getUser());
		dynamic.setDocCreateTime(new Date());
		dynamic.setFdModelId(main.getFdId());
		dynamic.setFdModelName(this.getModelName());
		// Readers of the record are the item's readers plus its all-readers, concatenated without
		// de-duplication. Both lists must be non-null, because addAll rejects null.
		List authReaders = main.getAuthReaders();
		List authAllReaders = main.getAuthAllReaders();
		List newAllReaders = new ArrayList();
		newAllReaders.addAll(authReaders);
		newAllReaders.addAll(authAllReaders);
		dynamic.setAuthAllReaders(newAllReaders);
		kmSuperviseDynamicService.add(dynamic);
	}
	
	@Override
	public void addTask(KmSuperviseMainForm superviseMainForm,
			RequestContext requestContext) throws Exception {

			// The subjects are captured before the merge below. Afterwards the form list also
			// holds the stored tasks, and only the submitted rows are new.
			List<String> dynamicList =new  ArrayList<String>();
			List<KmSuperviseTaskForm> list = superviseMainForm.getFdItems();
			for(KmSuperviseTaskForm form:list){
				dynamicList.add(form.getDocSubject());
			}
						
			// The stored item is reloaded and converted to a form, and its existing tasks are
			// appended to the submitted list. Each addDynamic call below then converts a form
			// holding both the new and the existing tasks.
			KmSuperviseMain kmSuperviseMain = (KmSuperviseMain) this
					.findByPrimaryKey(superviseMainForm.getFdId());
			KmSuperviseMainForm mainForm = (KmSuperviseMainForm) convertModelToForm(
					new KmSuperviseMainForm(), kmSuperviseMain,
					requestContext);
			List<KmSuperviseTaskForm> kmSuperviseTaskForm = mainForm.getFdItems();
			for(KmSuperviseTaskForm taskForm:kmSuperviseTaskForm){
				superviseMainForm.getFdItems().add(taskForm);
			}
			// One activity record is written per created task, with content naming the task
			// subject.
			for(String docSubject : dynamicList){
				String fdContent ="创建了任务【"+docSubject+"】"; 
				addDynamic(superviseMainForm,fdContent,requestContext);
			}
			
			sendTaskWarn(kmSuperviseMain);
	}
	
	@Override
	public void updateTask(KmSuperviseMainForm superviseMainForm,
							RequestContext requestContext) throws Exception {
		
		// Compares stored tasks with the submitted ones and writes one activity record per
		// difference that compareTask reports.
		KmSuperviseMain kmSuperviseMain = (KmSuperviseMain) this
				.findByPrimaryKey(superviseMainForm.getFdId());
		KmSuperviseMainForm mainForm = (KmSuperviseMainForm) convertModelToForm(
				new KmSuperviseMainForm(), kmSuperviseMain,
				requestContext);
		// oldFormList comes from the stored item through a fresh conversion, so the comparison
		// reflects what is persisted, not what the user last saw.
		List<KmSuperviseTaskForm> oldFormList = mainForm.getFdItems();
		List<KmSuperviseTaskForm> newFormList = superviseMainForm.getFdItems();
		List<Map<String, String>> list = new SuperviseTaskUtil().compareTask(oldFormList, newFormList);
		if(list != null && list.size()>0){
			for(Map<String, String> map : list){
				String fdContent = map.get("content");
				// Differences typed "1" or "2" also call sendTaskWarn for the stored item before
				// their activity record is written.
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
		// Writes a task-related activity record. The form is converted into a model only to read
		// its status, progress and identity; the converted model is not saved here.
		KmSuperviseDynamic modelObj = new KmSuperviseDynamic();
		// A null target model asks convertFormToModel to build a new instance from the form, so
		// the record points at an item carrying the form's id.
		KmSuperviseMain mainModel = (KmSuperviseMain)convertFormToModel(superviseMainForm, null, requestContext);
		modelObj.setFdSupervise(mainModel);
		modelObj.setFdContent(fdContent);
		// The record snapshots the item's document status and overall progress at the time of the
		// change.
		modelObj.setFdStatus(mainModel.getDocStatus());
		modelObj.setFdProgress(mainModel.getFdSuperviseProgress());
		kmSuperviseDynamicService.add(modelObj);
		// The operation log gets an entry only when logging is enabled for this action and model
		// class.
		if (UserOperHelper.allowLogOper("addDynamic",
				modelObj.getClass().getName())) {
			UserOperContentHelper.putAdd(modelObj, new String[] { "fdSupervise", "fdContent", "fdStatus", "fdProgress" });
		}
		// 移除督办待办
		sysNotifyMainCoreService.getTodoProvider().removeTodo(mainModel,  "superviseNotify_" + mainModel.getFdId());
	}
	
	@Override
	public void updateAddFeedback(String id, RequestContext requestContext, IExtendForm form) throws Exception{
		// Stamps feedback records of one item. It returns early when the item cannot be loaded or
		// the loaded id differs from the requested one, and when the item has no feedback records.
		KmSuperviseMain kmSuperviseMain = (KmSuperviseMain)findByPrimaryKey(id);
		if(kmSuperviseMain==null||kmSuperviseMain.getFdId()==null||!kmSuperviseMain.getFdId().equals(id)){
			return;
		}
		List<KmSuperviseBack> kmSuperviseBacks = ((IKmSuperviseBackService) SpringBeanUtil.getBean("kmSuperviseBackService")).findByFdSupervise(kmSuperviseMain);
		if (kmSuperviseBacks==null||kmSuperviseBacks.isEmpty()) {
			return;
		}
		// Each record gets the current user's parent element in both the person and the unit
		// field, plus the current time, and is saved individually.
		for (int i = 0; i < kmSuperviseBacks.size(); i++) {
			KmSuperviseBack kmSuperviseBack = kmSuperviseBacks.get(i);

			kmSuperviseBack.setFdPerson(UserUtil.getUser().getFdParent());
			kmSuperviseBack.setFdUnit(UserUtil.getUser().getFdParent());
			kmSuperviseBack.setFdFeedbackTime(new Date());

			((IKmSuperviseBackService) SpringBeanUtil.getBean("kmSuperviseBackService")).update(kmSuperviseBack);
		}
	}

	@Override
	public void updateallAddFeedback(String[] $ids,
			RequestContext requestContext, IExtendForm $form) throws Exception {
		// Applies updateAddFeedback to each id in turn. An id that does not resolve is skipped by
		// the early return there rather than stopping the batch.
		for (String $id : $ids) {
			updateAddFeedback($id, requestContext, $form);
		}
	}

	@Override
	public void updateAddRemark(String $id, RequestContext requestContext,
								   IExtendForm $form) throws Exception {
			KmSuperviseMain kmSuperviseMain = (KmSuperviseMain) this
					.findByPrimaryKey($id);
			if (kmSuperviseMain != null && kmSuperviseMain.getFdId() != null && kmSuperviseMain.getFdId().equals($id)) {
				kmSuperviseMain.setFdRemarkStatus("1");
				super.update(kmSuperviseMain);
			}
	}

	@Override
	public void updateallAddRemark(String[] $ids,
								   RequestContext requestContext, IExtendForm $form) throws Exception {
		// Batch form of updateAddRemark; ids that do not resolve are skipped silently.
		for (String $id : $ids) {
			updateAddRemark($id, requestContext, $form);
		}
	}
	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		((IKmSuperviseConcernService) SpringBeanUtil.getBean("kmSuperviseConcernService")).deleteAllConcern(modelObj.getFdId());
		// Dependents are removed first (concerns, dynamics, feedback, plans, finish and stop
		// records, instructions, change requests), so nothing still refers to the item when
		// super.delete removes it.
		this.kmSuperviseDynamicService.deleteAllDynamic(modelObj.getFdId());
		((IKmSuperviseBackService) SpringBeanUtil.getBean("kmSuperviseBackService")).deleteAllBack(modelObj.getFdId());
		this.getKmSuperviseMainPlanServiceImp().deleteAllPlan(modelObj.getFdId());
		((IKmSuperviseMainFinishService) SpringBeanUtil.getBean("kmSuperviseMainFinishService")).deleteAllFinish(modelObj.getFdId());
		((IKmSuperviseMainStopService) SpringBeanUtil.getBean("kmSuperviseMainStopService")).deleteAllStop(modelObj.getFdId());
		((IKmSuperviseInstructionService) SpringBeanUtil.getBean("kmSuperviseInstructionService")).deleteAllInstrustion(modelObj.getFdId());
		//删除变更记录
		this.deleteChange(modelObj.getFdId());
		this.sysNotifyMainCoreService.getTodoProvider().remove((KmSuperviseMain) modelObj,null,null,null);
		super.delete(modelObj);
		
	}
	
	/**
	 * Finds every item created as a change request of the given item (fdOriginId equal to its id)
	 * and deletes them by id in one call.
	 */
	private void deleteChange(String fdOriginId) throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		// Only ids are selected, so the list holds strings that can go straight to the id-based
		// delete.
		hqlInfo.setSelectBlock("kmSuperviseMain.fdId");
		hqlInfo.setWhereBlock("kmSuperviseMain.fdOriginId=:fdOriginId ");
		hqlInfo.setParameter("fdOriginId", fdOriginId);   
		List<String> list = this.findList(hqlInfo);
		if(list!=null && list.size()>0){
			this.delete(list.toArray(new String[0]));
		}
	}

	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}
	
	/**
	 * Notice for legacy items (fdIsNew false) reaching status 40 or 50. A "40" item uses the
	 * finish template and anything else uses the repeal template.
	 */
	private void send(KmSuperviseMain kmSuperviseMain) throws Exception {
		SysOrgElement fdOperator = kmSuperviseMain.getFdOperator();
		NotifyContext notifyContext = null;
		if ("40".equals(kmSuperviseMain.getDocStatus())) {
			notifyContext = this.sysNotifyMainCoreService
					.getContext("km-supervise:kmSuperviseMain.finish.notify");
		} else {
			notifyContext = this.sysNotifyMainCoreService
					.getContext("km-supervise:kmSuperviseMain.repeal.notify");
		}
		List<SysOrgElement> listNotify = new ArrayList<SysOrgElement>();
		// The lead is always a target. The sponsor is added only when the current user is an
		// administrator or the item's operator is also its responsible person.
		boolean isAdmin = UserUtil.getKMSSUser().isAdmin();
		listNotify.add(kmSuperviseMain.getFdLead());
		if (isAdmin || fdOperator.equals(kmSuperviseMain.getFdResponsible())) {
			listNotify.add(kmSuperviseMain.getFdSponsor());
		}
		notifyContext.setNotifyTarget(listNotify);
		notifyContext.setFlag(2);
		notifyContext.setNotifyType("todo");
		this.sysNotifyMainCoreService.send(kmSuperviseMain, notifyContext,
				getReplaceMap(kmSuperviseMain));
	}

	private HashMap getReplaceMap(KmSuperviseMain KmSuperviseMain1) {
		HashMap replaceMap = new HashMap();
		// The operator must be set, since its name is read unconditionally.
		replaceMap.put("km-supervise:kmSuperviseMain.fdOperator",  KmSuperviseMain1.getFdOperator()
				.getFdName());
		replaceMap.put("km-supervise:kmSuperviseMain.docSubject", KmSuperviseMain1.getDocSubject());
		return replaceMap;
	}

	@SuppressWarnings("unchecked")
	private void deleteWarn(KmSuperviseMain kmSuperviseMain)
			throws Exception {
		// Removes the quartz jobs registered for this item. A null key is passed, as update() does
		// after a current item is finished or stopped.
		sysQuartzCoreService.delete(kmSuperviseMain,null);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		KmSuperviseMain kmSuperviseMain = (KmSuperviseMain)modelObj;
		//判断：如果对督办点评过即代表已经阅知
		String docStatus = kmSuperviseMain.getDocStatus();
		// The rating branch takes precedence over the status branch. An item that has been rated
		// and is in status 40 does not reach the finish notices here.
		if (StringUtil.isNotNull(kmSuperviseMain.getFdFinishLevel())) {
			// Any call on an item that has a finish level re-enters this branch, so the remarker
			// and remark time are set to the current user and now on each such save.
			kmSuperviseMain.setFdRemarkStatus("1");
			kmSuperviseMain.setFdRemarker(UserUtil.getUser());
			kmSuperviseMain.setFdRemarkTime(new Date());
			if(kmSuperviseMain.getFdIsNew()){
				// The remark notice must follow the stamping above, because sendRemarkNotify reads
				// the remarker's name from the item.
				sendRemarkNotify(kmSuperviseMain);
				addDynamic(kmSuperviseMain);
			}
		} else if (docStatus.equals("40") || docStatus.equals("50")) {
			// Legacy items use the older send() targets (lead, sometimes sponsor); current items
			// use sendFinishAndStopNotify and also drop their pending warning jobs.
			if(kmSuperviseMain.getFdIsNew()==false){
				send(kmSuperviseMain);
			}else{
				sendFinishAndStopNotify(kmSuperviseMain);
				//如果在督办时间内完成督办或停止督办，那么到时间后，系统将不推送督办预警信息
				deleteWarn(kmSuperviseMain);
			}
			deleteNotify(kmSuperviseMain);
		}
		// Persistence happens last, after all notices, so the notices see the item's fields before
		// they are saved.
		super.update(modelObj);
	}

	/**
	 * Read-only notice after an item is rated. Targets are the leads, the item sponsor, the
	 * liaisons of the item's system unit, each task sponsor, and the liaisons of each task's
	 * system unit and other units.
	 */
	private void sendRemarkNotify(KmSuperviseMain kmSuperviseMain) throws Exception {
		NotifyContext context = this.sysNotifyMainCoreService
				.getContext("km-supervise:kmSuperviseMain.remark.notify");
		List<SysOrgElement> listNotify = new ArrayList<SysOrgElement>();
		List<SysOrgElement> fdLeads = kmSuperviseMain.getFdLeads();
		// Lists are merged with ArrayUtil.concatTwoList into listNotify. Task sponsors are instead
		// checked with contains before they are added.
		if (fdLeads != null && fdLeads.size() > 0) {
			ArrayUtil.concatTwoList(fdLeads, listNotify);
		}
		SysOrgPerson fdSponsor = kmSuperviseMain.getFdSponsor();
		if (fdSponsor != null) {
			listNotify.add(fdSponsor);
		}
		
		KmImissiveUnit sysUnit =  kmSuperviseMain.getFdSysUnit();
		if (sysUnit != null) {
			List<SysOrgElement> superviseLiaison =  sysUnit.getFdSuperViseLiaison();
			if (superviseLiaison != null && superviseLiaison.size() > 0) {
				ArrayUtil.concatTwoList(superviseLiaison, listNotify);
			}
		}
		
		// The task list must be non-null, since it is iterated without a check.
		List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask();
		for (KmSuperviseTask task : tasks) {
			SysOrgPerson sponsor = task.getFdSponsor();
			if (sponsor != null && !listNotify.contains(sponsor)) {
				listNotify.add(sponsor);
			}
			KmImissiveUnit fdUnit = task.getFdSysUnit();
			if (fdUnit != null) {
				List<SysOrgElement> superviseLiaison = fdUnit.getFdSuperViseLiaison();
				if (superviseLiaison != null && superviseLiaison.size() > 0) {
					ArrayUtil.concatTwoList(superviseLiaison, listNotify);
				}
			}
			
			//判断是否有跨部门
			List<KmImissiveUnit> fdOtherUnits = task.getFdOtherUnits();
			if (fdOtherUnits != null && fdOtherUnits.size() > 0) {
				for (KmImissiveUnit otherUnit : fdOtherUnits) {
					List<SysOrgElement> superviseLiaison = otherUnit
							.getFdSuperViseLiaison();
					if (superviseLiaison != null && superviseLiaison.size() > 0) {
						ArrayUtil.concatTwoList(superviseLiaison, listNotify);
					}
				}
			}
		}
		context.setNotifyTarget(listNotify);
		HashMap replaceMap = new HashMap();
		// The operator placeholder is filled with the remarker, not the item operator, so
		// fdRemarker must already be set by the caller.
		replaceMap.put("km-supervise:kmSuperviseMain.fdOperator",  kmSuperviseMain.getFdRemarker().getFdName());
		replaceMap.put("km-supervise:kmSuperviseMain.docSubject",  kmSuperviseMain.getDocSubject());
		context.setFlag(2);
		context.setNotifyType("todo");
		this.sysNotifyMainCoreService.send(kmSuperviseMain, context, replaceMap);
	}
	
	/**
	 * Rolls task-level units up onto the item. In system-unit mode each task's system unit and
	 * other units join the item's other-unit list; otherwise each task's org-element units join
	 * the item's fdOUnits.
	 */
	private void updateOtherUnits(KmSuperviseMain main) {
		boolean fdSysUnitEnable = main.getFdSysUnitEnable();
		List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
		if (fdSysUnitEnable) {
			// The getter's list is mutated in place and then set back, so the item list must
			// already exist.
			List<KmImissiveUnit> newOtherUnits = main.getFdOtherUnits();
			for (KmSuperviseTask task : tasks) {
				KmImissiveUnit unit = task.getFdSysUnit();
				// The task's system unit is added only when absent. For example, item units [A]
				// and tasks whose system units are B and A give [A, B], followed by whatever the
				// tasks' other units contribute.
				if (!newOtherUnits.contains(unit)) {
					newOtherUnits.add(unit);
				}
				List<KmImissiveUnit> oUnits = task.getFdOtherUnits();
				if (oUnits != null && oUnits.size() > 0) {
					ArrayUtil.concatTwoList(oUnits, newOtherUnits);
				}
			}
			main.setFdOtherUnits(newOtherUnits);
		} else {
			// In the non-system-unit mode only fdOUnits are merged; system units and other units
			// are not touched.
			List<SysOrgElement> newOUnits = main.getFdOUnits();
			for (KmSuperviseTask task : tasks) {
				List<SysOrgElement> oUnits = task.getFdOUnits();
				if (oUnits != null && oUnits.size() > 0) {
					ArrayUtil.concatTwoList(oUnits, newOUnits);
				}
			}
			main.setFdOUnits(newOUnits);
		}
	}

	/**
	 * Notice for current items that are finished ("40") or stopped (anything else), using the stop
	 * template where send() uses the repeal template.
	 */
	private void sendFinishAndStopNotify(KmSuperviseMain kmSuperviseMain) throws Exception {
		NotifyContext notifyContext = null;
		if ("40".equals(kmSuperviseMain.getDocStatus())) {
			notifyContext = this.sysNotifyMainCoreService
					.getContext("km-supervise:kmSuperviseMain.finish.notify");
		} else {
			notifyContext = this.sysNotifyMainCoreService
					.getContext("km-supervise:kmSuperviseMain.stop.notify");
		}
		List<SysOrgElement> listNotify = new ArrayList<SysOrgElement>();
		// Targets are the leads, the sponsor and the liaisons of the item's system unit, joined
		// with plain addAll, so a person present in several lists is targeted more than once.
		List<SysOrgElement> fdLeads = kmSuperviseMain.getFdLeads();
		if (fdLeads != null && fdLeads.size() > 0) {
			listNotify.addAll(fdLeads);
		}
		SysOrgPerson fdSponsor = kmSuperviseMain.getFdSponsor();
		if (fdSponsor != null) {
			listNotify.add(fdSponsor);
		}
		KmImissiveUnit sysUnit =  kmSuperviseMain.getFdSysUnit();
		if (sysUnit != null) {
			List<SysOrgElement> superviseLiaison =  sysUnit.getFdSuperViseLiaison();
			if (superviseLiaison != null && superviseLiaison.size() > 0) {
				listNotify.addAll(superviseLiaison);
			}
		}
		notifyContext.setNotifyTarget(listNotify);
		HashMap replaceMap = new HashMap();
		// The operator name is read unconditionally, so fdOperator must be set before a finish or
		// stop is saved.
		replaceMap.put("km-supervise:kmSuperviseMain.fdOperator",  kmSuperviseMain.getFdOperator()
				.getFdName());
		replaceMap.put("km-supervise:kmSuperviseMain.docSubject",  kmSuperviseMain.getDocSubject());
		notifyContext.setFlag(2);
		notifyContext.setNotifyType("todo");
		this.sysNotifyMainCoreService.send(kmSuperviseMain, notifyContext, replaceMap);
		
	}

	private void deleteNotify(KmSuperviseMain kmSuperviseMain) throws Exception {
		String fdId = kmSuperviseMain.getFdId();
		String[] todos = { "superviseNotify_" + fdId, "urgeNotify_" + fdId};
		for (String todo : todos) {
			this.sysNotifyMainCoreService.getTodoProvider()
					.clearTodoPersons(kmSuperviseMain,
							todo,null,null);
		}
		// Per-task keys are cleared as well; tasks may be null or empty here without harm.
		List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask();
		if (tasks != null && tasks.size() > 0) {
			for (KmSuperviseTask task : tasks) {
				this.sysNotifyMainCoreService
						.getTodoProvider()
						.clearTodoPersons(kmSuperviseMain,
								"task_" + task.getFdId(),null,null);
			}
		}
		//子任务提醒
		Map<String, String> map = getStagePersonMap(kmSuperviseMain);
		Set<String> keys = map.keySet();
		for(String key:keys){
			this.sysNotifyMainCoreService
					.getTodoProvider()
					.clearTodoPersons(kmSuperviseMain,
							"task_" + key,null,null);
		}
	}

	/**
	 * Reacts to workflow events whose source is a supervision item. A finish publishes the item or
	 * merges a change request, and a discard of a change request restores its original.
	 */
	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		// A null event or a non-item source returns at once, so events of other modules pass
		// through untouched.
		if (event == null) {
			return;
		}
		Object obj = event.getSource();
		if (!(obj instanceof KmSuperviseMain)) {
			return;
		}
		
		// The two event checks are independent ifs, not else-ifs, so each event class is tested on
		// its own.
		if (event instanceof Event_SysFlowFinish ) {
			KmSuperviseMain kmSuperviseMain = (KmSuperviseMain) obj;
			if (kmSuperviseMain instanceof ISysLbpmMainModel) {
				try {
					boolean isNew = kmSuperviseMain.getFdIsNew();
					if(isNew){
						if(kmSuperviseMain.getFdChangeFlag()){
							// A finished change request is merged onto its original, which also
							// sends the change notices. A plain new item gets the
							// first-publication notices instead.
							this.updateOrigin(kmSuperviseMain);
						}else{
							this.sendSaveNotify(kmSuperviseMain);
						}
						KmSuperviseParamConfig paramConfig = new KmSuperviseParamConfig();
						// The feedback switch is frozen onto the item from the current
						// configuration at publication. Senders that fall back to the
						// configuration only do so when this value is empty.
						kmSuperviseMain.setFdFeedbackEnable(paramConfig.getFeedbackEnable());
						// fdStatus is recalculated from the finish time at this moment (10, 20 or
						// 30 as decided by getStatus) before the item is saved.
						String fdStatus = this.getStatus(kmSuperviseMain.getFdFinishTime());//二次计算状态
						kmSuperviseMain.setFdStatus(fdStatus);
						// Goes through update(model), so an item already carrying a finish level
						// is re-stamped there as well.
						this.update(kmSuperviseMain);
						//输出动态	
						this.updateDynamic(kmSuperviseMain);
					}else{
						sendNotifyBySuperviseId(kmSuperviseMain, isNew);
						sendNotifyReadBySuperviseId(kmSuperviseMain, isNew);
					}
				} catch (Exception e) {
					// Checked exceptions are wrapped in a runtime exception so a failure
					// propagates out of the listener to whoever published the event.
					throw new KmssRuntimeException(e);
				}

			}
		}
		
		// A discarded change request undoes the "60" that add(model) put on its original.
		if (event instanceof Event_SysFlowDiscard) {
			KmSuperviseMain kmSuperviseMain = (KmSuperviseMain) obj;
			String fdOriginId =kmSuperviseMain.getFdOriginId();
			if(StringUtil.isNotNull(fdOriginId)){
				try {
					KmSuperviseMain originDoc = (KmSuperviseMain)this.findByPrimaryKey(fdOriginId);
					if(originDoc!=null){
						// The original goes back to "30" with a freshly computed fdStatus.
						// Failures are only printed, so a discard never fails because of this
						// restore.
						originDoc.setDocStatus("30");
						String fdStatus = this.getStatus(originDoc.getFdFinishTime());//二次计算状态
						originDoc.setFdStatus(fdStatus);
						this.update(originDoc);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	/**
	 * Derives the business status from the planned finish time: "30" once the finish time has
	 * passed, "20" once the configured early-warning window has begun, otherwise "10".
	 */
	private String getStatus(Date finishTime) throws Exception{
		//系统级
		KmSuperviseWarnConfig warnConfig = new KmSuperviseWarnConfig();
		// The early time is read as day:hour:minute and must contain three numeric parts.
		String earlyTime = warnConfig.getEarlySuperviseTime();
		String[] array = earlyTime.split(":");
		int earlyDay = Integer.valueOf(array[0]);
		int earlyHour = Integer.valueOf(array[1]);
		int earlyMin = Integer.valueOf(array[2]);
		
		// The warning point is the finish time minus that many days, hours and minutes.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(finishTime);
		calendar.add(Calendar.DATE, -earlyDay);
		calendar.add(Calendar.HOUR_OF_DAY, -earlyHour);
		calendar.add(Calendar.MINUTE, -earlyMin);
		Date current = new Date();
		// For example, with a finish at 18:00 on the 10th and early time "2:0:0" the warning point
		// is 18:00 on the 8th, so at noon on the 9th the result is "20", and after 18:00 on the
		// 10th it is "30".
		if(finishTime.getTime()<current.getTime()){
			return "30";
		}else if(calendar.getTimeInMillis()<current.getTime()){
			return "20";
		}else{
			return "10";
		}
		
	}
	
	/**
	 * 将督办事项的可阅读者合并到对应的动态记录中
	 */
	private void updateDynamic(KmSuperviseMain kmSuperviseMain) throws Exception{
		// Merges the item's all-readers into the activity record created by add(model). The record
		// is found by item id and this service's model name, so it must already exist.
		String fdModelId = kmSuperviseMain.getFdId();
		String fdModelName = this.getModelName();
		// The lookup key is the item's own id. For a change request that is the change document,
		// matching the model id addDynamic stored.
		KmSuperviseDynamic dynamic = this.kmSuperviseDynamicService.findByModelIdAndModelName(fdModelId, fdModelName);
		List authAllReaders = kmSuperviseMain.getAuthAllReaders();
		List allReaders =  dynamic.getAuthAllReaders();
		// The item readers are merged into the record's existing list, which is then saved back.
		ArrayUtil.concatTwoList(authAllReaders, allReaders);
		dynamic.setAuthAllReaders(allReaders);
		this.kmSuperviseDynamicService.update(dynamic);
	}

	
	private void updateOrigin(KmSuperviseMain kmSuperviseMain) throws Exception {
		// Nothing happens when the change request has no origin id or the original cannot be
		// loaded.
		String fdOriginId = kmSuperviseMain.getFdOriginId();
		if (StringUtil.isNotNull(fdOriginId)) {
			KmSuperviseMain originDoc = (KmSuperviseMain) this
					.findByPrimaryKey(fdOriginId,
							KmSuperviseMain.class, true);
			if (originDoc != null) {
				deleteNotify(originDoc);
				deleteWarn(originDoc);
				String extendFilePath = kmSuperviseMain.getExtendFilePath();
				// Extend-form data from the change request is copied wholesale into the original.
				Map<String, Object> newDataMap = kmSuperviseMain.getExtendDataModelInfo().getModelData();
				DictLoadService sysFormDictLoadService = (DictLoadService) SpringBeanUtil.getBean("sysFormDictLoadService");
				// The form dictionary tells which keys hold sub-tables.
				SysDictExtendModel dictExtendModel = sysFormDictLoadService.loadDictByFileName(extendFilePath);
				Map<String,SysDictCommonProperty> propertyMap = dictExtendModel.getPropertyMap();
				for(String key: newDataMap.keySet()){
					// Each row map of a sub-table gets a newly generated fdId, so the original's
					// rows do not reuse the change request's row ids.
					if( propertyMap.containsKey(key) && propertyMap.get(key) instanceof SysDictExtendSubTableProperty){
						List<?> list = (List<?>) newDataMap.get(key);
						for( int i =0; i< list.size();i++){
							if(list.get(i) instanceof Map){
								((Map<String, Object>) list.get(i)).put("fdId", IDGenerator.generateID());
							}
						}
					}
				}
				originDoc.getExtendDataModelInfo().getModelData().putAll(newDataMap);
				// Subject and content always follow the change request.
				originDoc.setDocSubject(kmSuperviseMain.getDocSubject());
				originDoc.setFdContent(kmSuperviseMain.getFdContent());
				// 设置开始时间和结束时间
				Date finishTime = kmSuperviseMain.getFdFinishTime();
				Date startTime = kmSuperviseMain.getFdStartTime();
				// Dates flow both ways: a date set on the change request replaces the original's,
				// and a missing one is filled from the original into the change request. Both
				// documents end with the same start and finish.
				if (finishTime != null) {
					originDoc.setFdFinishTime(finishTime);
				} else {
					kmSuperviseMain.setFdFinishTime(originDoc.getFdFinishTime());
				}
				if (startTime != null) {
					originDoc.setFdStartTime(startTime);
				} else {
					kmSuperviseMain.setFdStartTime(originDoc.getFdStartTime());
				}
				// The units are copied only when set, so a change request without them keeps the
				// original's units.
				if (kmSuperviseMain.getFdSysUnit() != null) {
					originDoc.setFdSysUnit(kmSuperviseMain.getFdSysUnit());
				}
				if (kmSuperviseMain.getFdUnit() != null) {
					originDoc.setFdUnit(kmSuperviseMain.getFdUnit());
				}
				// Person lists are always replaced, with de-duplicated new lists; a null list on
				// the change request makes the original's list null as well.
				originDoc.setFdLeads(cloneSysOrgElement(kmSuperviseMain.getFdLeads()));
				originDoc.setFdLiaisons(cloneSysOrgElement(kmSuperviseMain.getFdLiaisons()));
				originDoc.setFdOUnits(cloneSysOrgElement(kmSuperviseMain.getFdOUnits()));
				originDoc.setFdOtherLeads(cloneSysOrgElement(kmSuperviseMain.getFdOtherLeads()));
				originDoc.setFdOtherLiaisons(cloneSysOrgElement(kmSuperviseMain.getFdOtherLiaisons()));
				originDoc.setFdOtherSponsors(cloneSysOrgElement(kmSuperviseMain.getFdOtherSponsors()));
				// Sponsor, approval time, urgency and level are copied only when the change
				// request has them.
				if(kmSuperviseMain.getFdSponsor()!=null){
					originDoc.setFdSponsor(kmSuperviseMain.getFdSponsor());
				}
				if(kmSuperviseMain.getFdApprovalTime()!=null){
					originDoc.setFdApprovalTime(kmSuperviseMain.getFdApprovalTime());
				}
				if(kmSuperviseMain.getFdUrgency()!=null){
					originDoc.setFdUrgency(kmSuperviseMain.getFdUrgency());
				}
				if(kmSuperviseMain.getFdLevel()!=null){
					originDoc.setFdLevel(kmSuperviseMain.getFdLevel());
				}
				
				// Rebuilds the original's task list. Change tasks without an origin become fresh
				// copies via addNewTask, and those pointing at an original task update it in place
				// via newToOld.
				List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask();
				List<KmSuperviseTask> oldTasks = originDoc.getFdSuperviseTask();
				List<KmSuperviseTask> newTasks = new ArrayList<KmSuperviseTask>();
				for (KmSuperviseTask task : tasks) {
					String fdOriginTaskId = task.getFdOriginId();
					// A task added during the change has no origin task id, so it is cloned as a
					// new task of the original.
					if (StringUtil.isNull(fdOriginTaskId)) {
						addNewTask(newTasks, task, originDoc);
						continue;
					}
					// For example, original tasks T1 and T2 with change tasks C1 (origin T1) and
					// C3 (no origin) yield [T1 updated from C1, copy of C3]. T2 is not carried
					// over.
					for (KmSuperviseTask oldTask : oldTasks) {
						if (oldTask.getFdId().equals(fdOriginTaskId)) {
							newToOld(newTasks, task, oldTask);
						}
					}
				}
				// The original's own collection object is cleared and refilled rather than
				// replaced with newTasks.
				originDoc.getFdSuperviseTask().clear();
				originDoc.getFdSuperviseTask().addAll(newTasks);
				// The before-change snapshot must be copied before sendChangeNotify, which reads
				// it from the original to work out who lost their role.
				originDoc.setBeforeChangeContent(kmSuperviseMain.getBeforeChangeContent());
				originDoc.setFdBackType(kmSuperviseMain.getFdBackType());
				originDoc.setFdStageType(kmSuperviseMain.getFdStageType());
				// The status is recomputed from the original's finish time as updated above.
				String fdStatus = getStatus(originDoc.getFdFinishTime());
				originDoc.setFdStatus(fdStatus);
				// The original becomes current again at "30", replacing the "60" set when the
				// change request was created.
				originDoc.setDocStatus("30");
				// The person who made the change becomes the operator, so notices name them as
				// creator.
				originDoc.setFdOperator(kmSuperviseMain.getFdChangePerson());
				// Attachments under "attTask" are swapped over from the change request.
				cloneAtt(kmSuperviseMain, originDoc);
				// Task units are rolled up onto the original again, since its tasks may have
				// changed.
				updateOtherUnits(originDoc);
				// update(model) runs its branches on the original before persisting.
				update(originDoc);
				// Notices go out only after the original is saved, so recipients open the merged
				// version.
				sendChangeNotify(originDoc);
			}
		}
	}





	/**
	 * Returns a new list holding each element once, in first-seen order, with equality as defined
	 * by the elements. For example [A, B, A] becomes [A, B], and null returns null. The result
	 * never shares a list object with the source.
	 */
	private List<SysOrgElement> cloneSysOrgElement(List<SysOrgElement> source)
			throws Exception {
		if (source == null) {
			return null;
		}
		List<SysOrgElement> list = new ArrayList<SysOrgElement>();
		for (SysOrgElement elem : source) {
			// The linear contains check makes this quadratic, which is fine for the short person
			// lists it handles.
			if (!list.contains(elem))
				list.add(elem);
		}
		return list;
	}

	/**
	 * Creates a copy of a change-request task that belongs to the original item. cloneBean copies
	 * the bean properties, and the collections are then replaced with lists of their own so the
	 * copy does not share them with the source task.
	 */
	private void addNewTask(List<KmSuperviseTask> newTasks,
			KmSuperviseTask task, KmSuperviseMain main) throws Exception {
		// The unit mode comes from the target item, so the copy is shaped for the original's mode.
		boolean fdSysUnitEnable = main.getFdSysUnitEnable();
		KmSuperviseTask newTask = (KmSuperviseTask) BeanUtils
				.cloneBean(task);
		// A new task starts without a plan and gets a new id, so it is stored as a separate row.
		newTask.setFdPlan(null);
		newTask.setFdId(IDGenerator.generateID());
		// System-unit mode copies the system unit and the other-unit list. The ordinary mode
		// copies the unit and the org-element units. In each mode the other kind of list starts
		// empty.
		if (fdSysUnitEnable) {
			newTask.setFdSysUnit(task.getFdSysUnit());
			List<KmImissiveUnit> oUnits = task.getFdOtherUnits();
			List<KmImissiveUnit> newOunits= new ArrayList<KmImissiveUnit>();
			for(KmImissiveUnit kmImissiveUnit:oUnits){
				newOunits.add(kmImissiveUnit);
			}
			newTask.setFdOtherUnits(newOunits);
			List<SysOrgElement> newFdOunits= new ArrayList<SysOrgElement>();
			newTask.setFdOUnits(newFdOunits);
		} else {
			newTask.setFdUnit(task.getFdUnit());
			List<SysOrgElement> fdOUnits = task.getFdOUnits();
			List<SysOrgElement> newFdOunits= new ArrayList<SysOrgElement>();
			for(SysOrgElement sysOrgElement:fdOUnits){
				newFdOunits.add(sysOrgElement);
			}
			newTask.setFdOUnits(newFdOunits);
			List<KmImissiveUnit> newOunits= new ArrayList<KmImissiveUnit>();
			newTask.setFdOtherUnits(newOunits);
		}
		// Person lists are copied as de-duplicated lists through cloneSysOrgElement.
		newTask.setFdLeads(cloneSysOrgElement(task.getFdLeads()));
		newTask.setFdLiaisons(cloneSysOrgElement(task.getFdLiaisons()));
		newTask.setFdOUnits(cloneSysOrgElement(task.getFdOUnits()));
		newTask.setFdOtherLeads(cloneSysOrgElement(task.getFdOtherLeads()));
		newTask.setFdOtherLiaisons(cloneSysOrgElement(task
				.getFdOtherLiaisons()));
		newTask.setFdOtherSponsors(cloneSysOrgElement(task
				.getFdOtherSponsors()));
		// The copy is attached to the original item, which owns it from here on.
		newTask.setFdSupervise(main);
		newTasks.add(newTask);
	}

	/**
	 * Moves the "attTask" attachments from newMain onto oldMain. oldMain's current "attTask" files
	 * are deleted, then newMain's are cloned and repointed at oldMain. Attachments under other
	 * keys are untouched.
	 */
	public void cloneAtt(KmSuperviseMain newMain,
			KmSuperviseMain oldMain) throws Exception {
		List<SysAttMain> oldAtts = sysAttMainService
				.findByModelKey(
						ModelUtil.getModelClassName(oldMain),
						oldMain.getFdId(), "attTask");
		// Deletion runs before cloning, so the original ends with exactly the change request's set
		// of task attachments.
		for (SysAttMain sysAttMain : oldAtts) {
			sysAttMainService.delete(sysAttMain);
		}

		List<SysAttMain> atts = new ArrayList<SysAttMain>();
		SysAttMain cloneAtt = null;
		atts = sysAttMainService
				.findByModelKey(
						ModelUtil.getModelClassName(newMain),
						newMain.getFdId(), "attTask");
		// Each clone is re-keyed to oldMain's id under "attTask" and this item's model class name,
		// then saved.
		for (SysAttMain sysAttMain : atts) {
			cloneAtt = sysAttMainService.clone(sysAttMain);
			cloneAtt.setFdModelId(oldMain.getFdId());
			cloneAtt.setFdKey("attTask");
			cloneAtt.setFdModelName("com.selnotix.kmss.km.supervise.model.KmSuperviseMain");
			sysAttMainService.update(cloneAtt);
		}
	}

	/**
	 * Overwrites an original task with a change task's values and collects it. Id, plan and any
	 * field not listed here keep the original task's values, so history attached to the task stays
	 * linked.
	 */
	private void newToOld(List<KmSuperviseTask> newTasks,
			KmSuperviseTask task, KmSuperviseTask oldTask) throws Exception {
		// The unit mode is taken from the task's own item, which is the original being updated.
		boolean fdSysUnitEnable = oldTask.getFdSupervise().getFdSysUnitEnable();
		oldTask.setDocSubject(task.getDocSubject());
		oldTask.setDocContent(task.getDocContent());
		oldTask.setFdPlanStartTime(task.getFdPlanStartTime());
		oldTask.setFdPlanEndTime(task.getFdPlanEndTime());
		oldTask.setFdSponsor(task.getFdSponsor());
		// Only the unit fields of the active mode are replaced; the other mode's fields are left
		// as they were.
		if (fdSysUnitEnable) {
			oldTask.setFdSysUnit(task.getFdSysUnit());
			List<KmImissiveUnit> oUnits = task.getFdOtherUnits();
			List<KmImissiveUnit> newOunits= new ArrayList<KmImissiveUnit>();
			for(KmImissiveUnit kmImissiveUnit:oUnits){
				newOunits.add(kmImissiveUnit);
			}
			oldTask.setFdOtherUnits(newOunits);
		} else {
			oldTask.setFdUnit(task.getFdUnit());
			List<SysOrgElement> fdOUnits = task.getFdOUnits();
			List<SysOrgElement> newFdOunits= new ArrayList<SysOrgElement>();
			for(SysOrgElement sysOrgElement:fdOUnits){
				newFdOunits.add(sysOrgElement);
			}
			oldTask.setFdOUnits(newFdOunits);
		}

		// Person lists are replaced with de-duplicated copies, so the original task never shares
		// lists with the change task.
		oldTask.setFdLeads(cloneSysOrgElement(task.getFdLeads()));
		oldTask.setFdLiaisons(cloneSysOrgElement(task.getFdLiaisons()));
		oldTask.setFdOUnits(cloneSysOrgElement(task.getFdOUnits()));
		oldTask.setFdOtherLeads(cloneSysOrgElement(task.getFdOtherLeads()));
		oldTask.setFdOtherLiaisons(cloneSysOrgElement(task
				.getFdOtherLiaisons()));
		oldTask.setFdOtherSponsors(cloneSysOrgElement(task
				.getFdOtherSponsors()));
		newTasks.add(oldTask);
	}


	/**
	 * Sends the first-publication notices and registers the warnings. Leaders get a read notice,
	 * and in system-unit mode the other units' liaisons do too. Plan items then notify stage
	 * people and plan liaisons, while other items notify the host unit; superviseWarn always runs
	 * last.
	 */
	@Override
	public void sendSaveNotify(KmSuperviseMain kmSuperviseMain) throws Exception{
		// Both flags are read once at the start; the calls below rely on the values set when the
		// item was saved.
		boolean isPlan = kmSuperviseMain.getFdIsPlan();
		boolean fdSysUnitEnable = kmSuperviseMain.getFdSysUnitEnable();
		// 1、发送通知给领导查阅人
		sendNotifyReadToLeader(kmSuperviseMain);
		// 1.2、如果启用流程分解
		if(fdSysUnitEnable){
			//发送通知给其他牵头承办单位指定的联系人
			sendNotifyReadToOtherUnit(kmSuperviseMain);
		}
		if(isPlan){
			// 2、阶段承办人发送待办和督办联系人查阅
			sendNotifyToStagePerson(kmSuperviseMain);
			//3、发送通知阶段的督办联系人
			sendNotifyReadToPlanLiaison(kmSuperviseMain);
		}else{
			// 3、牵头拟办人发送待办和督办联系人查阅
			sendNotifyToHostUnit(kmSuperviseMain);
		}
		// 4、计算督察预警
		superviseWarn(kmSuperviseMain);
	}
	
	/**
	 * Read notice to the liaisons of the item's other units. In plan mode, units already covered
	 * at task level are dropped first, so their liaisons are not notified twice.
	 */
	private void sendNotifyReadToOtherUnit(KmSuperviseMain kmSuperviseMain) throws Exception{
		NotifyContext notifyContext = sysNotifyMainCoreService
				.getContext("km-supervise:kmSuperviseMain.send.notify.plan.liaison");
		List<SysOrgElement> tempListNotify = new ArrayList<SysOrgElement>();
		// A copy of the list is made, so the removals below never change the item's own
		// collection.
		List<KmImissiveUnit> otherUnits = kmSuperviseMain.getFdOtherUnits() == null ? null
				: new ArrayList<KmImissiveUnit>(kmSuperviseMain.getFdOtherUnits());
		boolean isPlan = kmSuperviseMain.getFdIsPlan();
		if(otherUnits!=null && otherUnits.size()>0){
			// For example, other units [A, B, C] and one task with system unit A and other units
			// [C] leave only B, whose liaisons are notified.
			if(isPlan){
				List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask();
				for(KmSuperviseTask task:tasks){
					KmImissiveUnit fdUnit = task.getFdSysUnit();
					//从其他牵头单位中去掉已加入子流程的牵头单位
					if(fdUnit!=null && otherUnits.contains(fdUnit)){
						// remove(Object) drops the first equal occurrence.
						otherUnits.remove(fdUnit);
					}
					//从其他牵头单位中去掉已加入子流程的指定承办单位
					List<KmImissiveUnit> fdOtherUnits = task.getFdOtherUnits();
					if(fdOtherUnits!=null && fdOtherUnits.size()>0){
						for(KmImissiveUnit unit:fdOtherUnits){
							if(otherUnits.contains(unit)){
								otherUnits.remove(unit);
							}
						}
					}
				}
			}
			// Liaisons of the remaining units are gathered into the target list.
			for(KmImissiveUnit otherUnit:otherUnits){
				List<SysOrgElement> fdSuperViseLiaison = otherUnit
						.getFdSuperViseLiaison();
				if (fdSuperViseLiaison!=null && fdSuperViseLiaison.size()>0) {
					ArrayUtil.concatTwoList(fdSuperViseLiaison,
							tempListNotify);
				}
			}
		}
		
		// The send happens even when the target list ended up empty.
		notifyContext.setNotifyTarget(tempListNotify);
		notifyContext.setFlag(2);
		notifyContext.setNotifyType("todo");
		// The message is attributed to the operator narrowed to a person, or to the creator when
		// no operator is set.
		SysOrgPerson fdOperator = null;
		if(kmSuperviseMain.getFdOperator()!=null){
			fdOperator = (SysOrgPerson)sysOrgCoreService.format(kmSuperviseMain.getFdOperator());
		}else{
			fdOperator = kmSuperviseMain.getDocCreator();
		}
		notifyContext.setDocCreator(fdOperator);
		HashMap replaceMap = new HashMap();
		replaceMap.put("km-supervise:kmSuperviseMain.docCreator", fdOperator.getFdName());
		replaceMap.put("km-supervise:kmSuperviseMain.docSubject", kmSuperviseMain.getDocSubject());
		sysNotifyMainCoreService.send(kmSuperviseMain, notifyContext, replaceMap);
	}

	/**
	 * Change notices after a merge. People and, in system-unit mode, units that lost their role
	 * get a cancellation notice. Then the same leader, stage and liaison notices as a plan
	 * publication go out, and warnings are re-registered.
	 */
	private void sendChangeNotify(KmSuperviseMain kmSuperviseMain) throws Exception{
		// The stage-person and plan-liaison notices below are sent whatever the plan flag, unlike
		// sendSaveNotify.
		boolean fdSysUnitEnable = kmSuperviseMain.getFdSysUnitEnable();
		// 1、通过对比获取需要取消督察待办的人员
		List<SysOrgElement> changePersons = getChangePersons(kmSuperviseMain);
		// 2、给上述人员发送督察取消通知
		sendChangeNotifyToRemovePerson(kmSuperviseMain, changePersons);
		// 2.1、启用流程分解的处理
		if(fdSysUnitEnable){
			// 1、通过对比获取需要取消督察待办的牵头单位
			List<KmImissiveUnit> changeUnits = getChangeUnits(kmSuperviseMain);
			// 2、给上述牵头单位的联系人发送督察取消通知
			sendChangeNotifyToRemoveUnit(kmSuperviseMain, changeUnits);
		}
			
		// 1、发送通知给领导查阅人
		sendNotifyReadToLeader(kmSuperviseMain);
		// 2、阶段承办人发送待办
		sendNotifyToStagePerson(kmSuperviseMain);
		//3、发送通知阶段的督办联系人
		sendNotifyReadToPlanLiaison(kmSuperviseMain);
		// 4、计算督察预警
		superviseWarn(kmSuperviseMain);
	}
	
	/**
	 * Cancellation notice to liaisons of units removed by the change; it returns at once when
	 * there are none.
	 */
	private void sendChangeNotifyToRemoveUnit(KmSuperviseMain kmSuperviseMain,List<KmImissiveUnit> changeUnits) throws Exception{
		if(changeUnits==null || changeUnits.size()==0){
			return;
		}
		// The task-change template is used for units, while people get the plain change template
		// in sendChangeNotifyToRemovePerson.
		NotifyContext notifyContext = sysNotifyMainCoreService
				.getContext("km-supervise:kmSuperviseMain.send.supervise.change.task");
		List<SysOrgElement> tempListNotify = new ArrayList<SysOrgElement>();
		
		for(KmImissiveUnit unit:changeUnits){
			List<SysOrgElement> fdSuperViseLiaison = unit
					.getFdSuperViseLiaison();
			if (fdSuperViseLiaison!=null && fdSuperViseLiaison.size()>0) {
				tempListNotify.addAll(fdSuperViseLiaison) ;
			}
		}
		
		notifyContext.setNotifyTarget(tempListNotify);
		// Both cancellation senders share the key changeSupervise_<id>.
		notifyContext
		.setKey("changeSupervise_" + kmSuperviseMain.getFdId());
		notifyContext.setFlag(2);
		notifyContext.setNotifyType("todo");
		// The creator is the narrowed operator when present, otherwise the document creator.
		if (kmSuperviseMain.getFdOperator() != null) {
			notifyContext
					.setDocCreator((SysOrgPerson) sysOrgCoreService
							.format(kmSuperviseMain.getFdOperator()));
		} else {
			notifyContext.setDocCreator(kmSuperviseMain.getDocCreator());
		}
		HashMap replaceMap = new HashMap();
		replaceMap.put("km-supervise:kmSuperviseMain.docSubject",
				kmSuperviseMain.getDocSubject());

		sysNotifyMainCoreService.send(kmSuperviseMain,
				notifyContext, replaceMap);
	}

	/**
	 * Cancellation notice to people removed by the change. Nothing is sent when the list is null
	 * or empty.
	 */
	private void sendChangeNotifyToRemovePerson(KmSuperviseMain kmSuperviseMain,List<SysOrgElement> changePersons) throws Exception{
		if (changePersons != null && changePersons.size() > 0) {
			NotifyContext notifyContext = sysNotifyMainCoreService
					.getContext("km-supervise:kmSuperviseMain.send.supervise.change");
			notifyContext.setNotifyTarget(changePersons);
			notifyContext
					.setKey("changeSupervise_" + kmSuperviseMain.getFdId());
			notifyContext.setFlag(2);
			notifyContext.setNotifyType("todo");
			if (kmSuperviseMain.getFdOperator() != null) {
				notifyContext
						.setDocCreator((SysOrgPerson) sysOrgCoreService
								.format(kmSuperviseMain.getFdOperator()));
			} else {
				notifyContext.setDocCreator(kmSuperviseMain.getDocCreator());
			}
			HashMap replaceMap = new HashMap();
			replaceMap.put("km-supervise:kmSuperviseMain.docSubject",
					kmSuperviseMain.getDocSubject());

			sysNotifyMainCoreService.send(kmSuperviseMain,
					notifyContext, replaceMap);
		}
	}

    /**
     * Lists the people who held a role before the change and no longer hold one. The "before" side
     * comes from the JSON snapshot in beforeChangeContent and the "after" side from the item's
     * current fields.
     */
    private List<SysOrgElement> getChangePersons(KmSuperviseMain kmSuperviseMain) throws Exception{
        String beforeChangeContent = kmSuperviseMain.getBeforeChangeContent();
        // The snapshot holds fdSponsorId and ";"-separated id lists for leads, liaisons, other
        // leads, other liaisons and other sponsors.
        JSONObject json = JSONObject.fromObject(beforeChangeContent);
        List<SysOrgElement> beforeIds = new ArrayList<>();
        String[] ids;
        List<SysOrgElement> attendPerson;
        // The sponsor id is taken as a single person, while each id list is loaded and expanded so
        // that groups become their member persons.
        if(json.get("fdSponsorId")!=null){
            beforeIds.add(sysOrgCoreService.findByPrimaryKey(json.getString("fdSponsorId")));
        }
        if(json.get("fdLeadIds")!=null&&StringUtil.isNotNull(json.getString("fdLeadIds"))){
            ids = json.getString("fdLeadIds").split(";");
            attendPerson = sysOrgCoreService.expandToPerson(sysOrgCoreService.findByPrimaryKeys(ids));
            beforeIds.addAll(attendPerson);
        }
        if(json.get("fdLiaisonIds")!=null&&StringUtil.isNotNull(json.getString("fdLiaisonIds"))){
            ids = json.getString("fdLiaisonIds").split(";");
            attendPerson = sysOrgCoreService.expandToPerson(sysOrgCoreService.findByPrimaryKeys(ids));
            beforeIds.addAll(attendPerson);
        }
        if(json.get("fdOtherLeadIds")!=null&&StringUtil.isNotNull(json.getString("fdOtherLeadIds"))){
            ids = json.getString("fdOtherLeadIds").split(";");
            attendPerson = sysOrgCoreService.expandToPerson(sysOrgCoreService.findByPrimaryKeys(ids));
            beforeIds.addAll(attendPerson);
        }
        if(json.get("fdOtherLiaisonIds")!=null&&StringUtil.isNotNull(json.getString("fdOtherLiaisonIds"))){
            ids = json.getString("fdOtherLiaisonIds").split(";");
            attendPerson = sysOrgCoreService.expandToPerson(sysOrgCoreService.findByPrimaryKeys(ids));
            beforeIds.addAll(attendPerson);
        }
        if(json.get("fdOtherSponsorIds")!=null&&StringUtil.isNotNull(json.getString("fdOtherSponsorIds"))){
            ids = json.getString("fdOtherSponsorIds").split(";");
            attendPerson = sysOrgCoreService.expandToPerson(sysOrgCoreService.findByPrimaryKeys(ids));
            beforeIds.addAll(attendPerson);
        }

        // The after side is compared as stored, without expansion, so a person is kept out of the
        // result only when the current lists name that person directly.
        List<SysOrgElement> afterIds = new ArrayList<>();
        if(kmSuperviseMain.getFdSponsor()!=null){
            afterIds.add(kmSuperviseMain.getFdSponsor());
        }
        if(CollectionUtils.isNotEmpty(kmSuperviseMain.getFdLeads())){
            afterIds.addAll(kmSuperviseMain.getFdLeads());
        }
        if(CollectionUtils.isNotEmpty(kmSuperviseMain.getFdLiaisons())){
            afterIds.addAll(kmSuperviseMain.getFdLiaisons());
        }
        if(CollectionUtils.isNotEmpty(kmSuperviseMain.getFdOtherLeads())){
            afterIds.addAll(kmSuperviseMain.getFdOtherLeads());
        }
        if(CollectionUtils.isNotEmpty(kmSuperviseMain.getFdOtherLiaisons())){
            afterIds.addAll(kmSuperviseMain.getFdOtherLiaisons());
        }
        if(CollectionUtils.isNotEmpty(kmSuperviseMain.getFdOtherSponsors())){
            afterIds.addAll(kmSuperviseMain.getFdOtherSponsors());
        }
        // removeAll drops every equal occurrence. For example, before sponsor P1 with leads
        // "P2;P3" and after sponsor P1 with leads [P3] gives [P2].
        List<SysOrgElement> result = new ArrayList<>();
        result.addAll(beforeIds);
        result.removeAll(afterIds);
        return result;
    }

    /**
     * Same difference for units. Before are the snapshot's fdSysUnitId and ";"-separated
     * fdOtherUnitIds; after are the item's current system unit and other units.
     */
    private List<KmImissiveUnit> getChangeUnits(KmSuperviseMain kmSuperviseMain) throws Exception{
        String beforeChangeContent = kmSuperviseMain.getBeforeChangeContent();
        // The same snapshot JSON as getChangePersons is parsed again here.
        JSONObject json = JSONObject.fromObject(beforeChangeContent);
        List<KmImissiveUnit> beforeUnitIds = new ArrayList<>();
        String[] ids;
        List<KmImissiveUnit> otherUnits;
        // The system unit id is loaded as one unit, and the other-unit ids are loaded in a single
        // call.
        if(json.get("fdSysUnitId")!=null){
            beforeUnitIds.add( (KmImissiveUnit) kmImissiveUnitService.findByPrimaryKey(json.getString("fdSysUnitId")));
        }
        if(json.get("fdOtherUnitIds")!=null&&StringUtil.isNotNull(json.getString("fdOtherUnitIds"))){
            ids = json.getString("fdOtherUnitIds").split(";");
            otherUnits = kmImissiveUnitService.findByPrimaryKeys(ids);
            beforeUnitIds.addAll(otherUnits);
        }
        // Units still present on the item are removed from the before list below.
        List<KmImissiveUnit> afterUnitIds = new ArrayList<>();
        if(kmSuperviseMain.getFdSysUnit()!=null){
            afterUnitIds.add(kmSuperviseMain.getFdSysUnit());
        }
        if(kmSuperviseMain.getFdOtherUnits()!=null&&!kmSuperviseMain.getFdOtherUnits().isEmpty()){
            afterUnitIds.addAll(kmSuperviseMain.getFdOtherUnits());
        }
        // What remains are the units that lost their role, whose liaisons
        // sendChangeNotifyToRemoveUnit then notifies.
        List<KmImissiveUnit> result = new ArrayList<>();
        result.addAll(beforeUnitIds);
        result.removeAll(afterUnitIds);
        return result;
    }

    private void sendNotifyToHostUnit(KmSuperviseMain kmSuperviseMain) throws Exception {
        boolean fdSysUnitEnable = kmSuperviseMain.getFdSysUnitEnable();
        // 发送系统通知
        NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-supervise:kmSuperviseMain.send.notify.person");
        List<SysOrgElement> tempListNotify = new ArrayList<SysOrgElement>();// 通知人
        // 发起人作为通知人
        if (kmSuperviseMain.getFdSponsor() != null) {
            tempListNotify.add(kmSuperviseMain.getFdSponsor());
        }
        //主办单位的联络人
        if(fdSysUnitEnable) {
            KmImissiveUnit unit = kmSuperviseMain.getFdSysUnit();
            if(unit != null) {
                List<SysOrgElement> fdSuperViseLiaison = unit.getFdSuperViseLiaison();
                if (fdSuperViseLiaison != null && fdSuperViseLiaison.size() > 0) {
                    tempListNotify.addAll(fdSuperViseLiaison);
                }
            }
        }

        notifyContext.setNotifyTarget(tempListNotify);
        // The key superviseNotify_<id> is the one deleteNotify clears and the one the task
        // activity writer removes.
        notifyContext.setKey("superviseNotify_" + kmSuperviseMain.getFdId());
        // Flag 1 here, rather than the 2 that this class marks as a read-only message.
        notifyContext.setFlag(1);
        notifyContext.setNotifyType("todo");
        SysOrgPerson fdOperator = null;
        if(kmSuperviseMain.getFdOperator()!=null){
            fdOperator = (SysOrgPerson) sysOrgCoreService.format(kmSuperviseMain.getFdOperator());
        }else{
            fdOperator =  kmSuperviseMain.getDocCreator();
        }
        notifyContext.setDocCreator(fdOperator);
        HashMap replaceMap = new HashMap<String, String>();
        replaceMap.put("km-supervise:kmSuperviseMain.docSubject", kmSuperviseMain.getDocSubject());
        sysNotifyMainCoreService.send(kmSuperviseMain, notifyContext, replaceMap);
    }

    /**
     * Read notice to the item's leads, naming the operator (or creator) in the message.
     */
    private void sendNotifyReadToLeader(KmSuperviseMain kmSuperviseMain) throws Exception {
        // 发送系统通知
        NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-supervise:kmSuperviseMain.send.notify.toread.person");
        List<SysOrgElement> tempListNotify = new ArrayList<SysOrgElement>();// 通知人
        // 分管领导作为通知人
        List<SysOrgElement> fdLeads = kmSuperviseMain.getFdLeads();
        // An item without leads still goes through send with an empty target list.
        if (fdLeads != null && fdLeads.size()>0) {
            tempListNotify.addAll(fdLeads);
        }
        notifyContext.setNotifyTarget(tempListNotify);
        // Flag 2, per the comment at the plan-liaison sender, marks a read-only message.
        notifyContext.setFlag(2);
        notifyContext.setNotifyType("todo");
        SysOrgPerson fdOperator = null;
        if(kmSuperviseMain.getFdOperator()!=null){
            fdOperator = (SysOrgPerson) sysOrgCoreService.format(kmSuperviseMain.getFdOperator());
        }else{
            fdOperator =  kmSuperviseMain.getDocCreator();
        }
        notifyContext.setDocCreator(fdOperator);
        HashMap replaceMap = new HashMap<String, String>();
        replaceMap.put("km-supervise:kmSuperviseMain.docCreator", fdOperator.getFdName());
        replaceMap.put("km-supervise:kmSuperviseMain.docSubject", kmSuperviseMain.getDocSubject());
        sysNotifyMainCoreService.send(kmSuperviseMain, notifyContext, replaceMap);
    }

    /**
     *isNew=true为启用督办任务子任务功能，false为不启用
     * @param kmSuperviseMain
     * @param isNew
     * @throws Exception
     */
    private void sendNotifyBySuperviseId(KmSuperviseMain kmSuperviseMain,boolean isNew) throws Exception {
        // 发送系统通知
        NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-supervise:kmSuperviseMain.send.notify.person");
        List<SysOrgElement> tempListNotify = new ArrayList<SysOrgElement>();// 通知人
        // 发起人作为通知人
        if (kmSuperviseMain.getFdSponsor() != null) {
            tempListNotify.add(kmSuperviseMain.getFdSponsor());
        }
        //主办单位的联络人
        if (isNew) {
            // Current items add the liaisons of the system unit.
            KmImissiveUnit unit = kmSuperviseMain.getFdSysUnit();
            if (unit != null) {
                List<SysOrgElement> fdSuperViseLiaison = unit.getFdSuperViseLiaison();
                if (fdSuperViseLiaison != null && fdSuperViseLiaison.size() > 0) {
                    tempListNotify.addAll(fdSuperViseLiaison);
                }
            }
            KmSuperviseParamConfig paramConfig = new KmSuperviseParamConfig();
            String isEnable = paramConfig.getTaskFieldEnable();
            // Task sponsors are added only when task fields are enabled, with duplicates allowed.
            if ("true".equals(isEnable)) {
                List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask();
                for (KmSuperviseTask task : tasks) {
                    SysOrgPerson fdSponsor = task.getFdSponsor();
                    if (fdSponsor != null) {
                        tempListNotify.add(fdSponsor);
                    }
                }
            }
        }else {
            // Legacy items add the responsible person instead.
            tempListNotify.add(kmSuperviseMain.getFdResponsible());
        }
        notifyContext.setNotifyTarget(tempListNotify);
        notifyContext.setKey("superviseNotify_" + kmSuperviseMain.getFdId());
        notifyContext.setFlag(1);
        notifyContext.setNotifyType("todo");
        // Unlike the newer senders, the creator is always the document creator, even when an
        // operator is set.
        notifyContext.setDocCreator(kmSuperviseMain.getDocCreator());
        HashMap replaceMap = new HashMap<String, String>();
        replaceMap.put("km-supervise:kmSuperviseMain.docSubject", kmSuperviseMain.getDocSubject());
        sysNotifyMainCoreService.send(kmSuperviseMain, notifyContext, replaceMap);
    }


    /**
     * Read notice paired with sendNotifyBySuperviseId. Current items notify leads and task
     * other-unit liaisons; legacy items notify recipients and the lead.
     */
    private void sendNotifyReadBySuperviseId(KmSuperviseMain kmSuperviseMain,boolean isNew) throws Exception {
        // 发送系统通知
        NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-supervise:kmSuperviseMain.send.notify.toread.person");
        List<SysOrgElement> tempListNotify = new ArrayList<SysOrgElement>();// 通知人
        // 启用子任务功能通知分管领导及子任务其他单位的联络人
        if (isNew) {
            List<SysOrgElement> fdLeads = kmSuperviseMain.getFdLeads();
            if (fdLeads != null && fdLeads.size() > 0) {
                tempListNotify.addAll(fdLeads);
            }

            // Task other-unit liaisons are added only when task fields are enabled. The other-unit
            // list of each task must be non-null, since it is iterated directly.
            KmSuperviseParamConfig paramConfig = new KmSuperviseParamConfig();
            String isEnable = paramConfig.getTaskFieldEnable();
            if ("true".equals(isEnable)) {
                List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask();
                for (KmSuperviseTask task : tasks) {
                    List<KmImissiveUnit> fdOtherUnits = task.getFdOtherUnits();
                    for (KmImissiveUnit unit : fdOtherUnits) {
                        List<SysOrgElement> fdSuperViseLiaison = unit.getFdSuperViseLiaison();
                        if (fdSuperViseLiaison != null && fdSuperViseLiaison.size() > 0) {
                            tempListNotify.addAll(fdSuperViseLiaison);
                        }
                    }
                }
            }
        }else {
            if(kmSuperviseMain.getFdRecipients()!=null&&kmSuperviseMain.getFdRecipients().size()>0){
                for(SysOrgElement element:kmSuperviseMain.getFdRecipients()){
                    if(!element.getFdId().equals(kmSuperviseMain.getFdSponsor().getFdId())&&!element.getFdId().equals(kmSuperviseMain.getFdResponsible().getFdId())){
                        tempListNotify.add(element);
                    }
                }
            }
            if(!kmSuperviseMain.getFdLead().getFdId().equals(kmSuperviseMain.getFdSponsor().getFdId())&&!kmSuperviseMain.getFdLead().getFdId().equals(kmSuperviseMain.getFdResponsible().getFdId())) {
                tempListNotify.add(kmSuperviseMain.getFdLead());
            }
        }
        notifyContext.setNotifyTarget(tempListNotify);
        notifyContext.setFlag(2);
        notifyContext.setNotifyType("todo");
        notifyContext.setDocCreator(kmSuperviseMain.getDocCreator());
        HashMap replaceMap = new HashMap<String, String>();
        replaceMap.put("km-supervise:kmSuperviseMain.docCreator", kmSuperviseMain.getDocCreator().getFdName());
        replaceMap.put("km-supervise:kmSuperviseMain.docSubject", kmSuperviseMain.getDocSubject());
        sysNotifyMainCoreService.send(kmSuperviseMain, notifyContext, replaceMap);
    }
    
	/**
	 * Registers overdue-feedback jobs for plan items. One job is created per task and per feedback
	 * day between the task's planned start and end; nothing is registered when the delay time or
	 * notifier is not configured.
	 */
	private void taskBackDelayWarn(KmSuperviseMain kmSuperviseMain) throws Exception {
        	
        // The feedback cycle type decides both which days getBackdays returns and how each day
        // maps to a period id.
        String backType = kmSuperviseMain.getFdBackType();
        
        KmSuperviseWarnConfig warnConfig = new KmSuperviseWarnConfig();
        String delayFeedbackTime = warnConfig.getDelayFeedbackTime();
    	String delayFeedbackNotifier = warnConfig.getDelayFeedbackNotifier();
    	
    	List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask();
    	boolean isPlan = kmSuperviseMain.getFdIsPlan();
    	
    	// The checks run after the config is read but before any task is touched.
    	if(!isPlan  || StringUtil.isNull(delayFeedbackTime) || StringUtil.isNull(delayFeedbackNotifier)) {
    		return ;
    	}
    	
    	for (KmSuperviseTask task : tasks) {
    		Date startTime = task.getFdPlanStartTime(); // 任务开始时间	
        	Date endTime = task.getFdPlanEndTime(); // 任务结束时间
        	
        	// Each feedback day yields its own job.
        	List<Calendar> backDays  = CycleDateUtil.getBackdays(startTime, endTime, backType);
        	
        	// 每个反馈日创建一个反馈超期提醒定时任务
        	for (Calendar calendar : backDays) {
        		String fdPeriodId = CycleDateUtil.getPeriodId(backType, calendar);
        		SysQuartzModelContext quartzContext = new SysQuartzModelContext();
        		quartzContext.setQuartzJobMethod("sendTaskBackDelayExecuteJob");
        		quartzContext.setQuartzJobService("kmSuperviseWarnTarget");
        		// The key joins the task id and the period id, so jobs stay distinct per task and
        		// per cycle.
        		quartzContext.setQuartzKey("backDelay"+task.getFdId()+fdPeriodId);
        		JSONObject parameter = new JSONObject();
        		parameter.put("fdId",kmSuperviseMain.getFdId());
        		parameter.put("notifier",delayFeedbackNotifier);
        		parameter.put("fdTaskId",task.getFdId());
        		parameter.put("fdPeriodId", fdPeriodId);
        		// The job receives the item id, the notifier setting, the task id and the period
        		// id as JSON.
        		quartzContext.setQuartzParameter(parameter.toString());
        		quartzContext.setQuartzRequired(true);
        		// The delay cron starts the configured time after the feedback day and repeats
        		// every second day of that month.
        		quartzContext.setQuartzCronExpression(getDelayCronExpression(calendar.getTime(),delayFeedbackTime));
        		// The subject shows the feedback day, not the moment the job fires.
        		quartzContext.setQuartzSubject(kmSuperviseMain.getDocSubject()+"_"+task.getDocSubject()+"反馈超期提醒_["+DateUtil.convertDateToString(calendar.getTime(), DateUtil.PATTERN_DATETIME)+"]");
        		sysQuartzCoreService.saveScheduler(quartzContext,kmSuperviseMain);
			}	
		}  
    }
    
	/**
	 * Registers the early feedback reminder for one task and one notifier. It runs for the
	 * feedback point of the cycle starting at startTime and records whether a later cycle still
	 * needs a reminder.
	 */
	@Override
	public void createTaskBackEarlyQuartz(KmSuperviseMain kmSuperviseMain, KmSuperviseTask task,Date startTime,SysOrgElement element,String earlyFeedbackTime,String endFeedbackTime) throws Exception {
    	
    	// The flag stays true unless the feedback point below is clamped to the task's end.
    	boolean isCreateNext =true;
    	
    	Date endTime = task.getFdPlanEndTime();
    	
    	String fdBackType = kmSuperviseMain.getFdBackType();
    
    	Calendar cal = Calendar.getInstance();
    	// Back type "0" has a single feedback point at the task's end; other types use the start
    	// of the next cycle after startTime.
    	if("0".equals(fdBackType)) {
    		cal.setTime(endTime);
    	}else{
    		cal = CycleDateUtil.getNextCycleDate(fdBackType, startTime);
    	}
    	
    	// 开始时间以本次任务结束时间与下个周期开始时间取早
 		if(cal.getTimeInMillis() >= endTime.getTime()) {
 			// A cycle reaching the task end is the last one. The point is clamped to the end time
 			// and isCreateNext becomes false.
 			cal.setTime(endTime);
 			isCreateNext = false; // 不创建下一个周期的任务反馈预警
 		}
 		
    	// endFeedbackTime is read as hour:minute and only its first two parts are used.
    	String[] feedbackTime = endFeedbackTime.split(":");
    	
    	SysQuartzModelContext quartzContext = new SysQuartzModelContext();
        quartzContext.setQuartzJobMethod("sendTaskBackEarlyExecuteJob");
        quartzContext.setQuartzJobService("kmSuperviseWarnTarget");
        // The key joins task id and notifier id, so each (task, person) pair has one reminder key.
        quartzContext.setQuartzKey("backEarly"+task.getFdId()+element.getFdId());
        JSONObject parameter = new JSONObject();
        parameter.put("fdId",kmSuperviseMain.getFdId());
        parameter.put("notifier",element.getFdId());
        parameter.put("fdTaskId",task.getFdId());  
        parameter.put("earlyFeedbackTime",earlyFeedbackTime);
        parameter.put("endFeedbackTime",endFeedbackTime);
        // isCreateNext and, below, the day after this feedback point travel in the parameters for
        // the job that handles the following cycle.
        parameter.put("isCreateNext",isCreateNext);
        // The period id is computed from the unadjusted feedback point.
        String fdPeriodId = CycleDateUtil.getPeriodId(fdBackType, cal);
        parameter.put("fdPeriodId",fdPeriodId);
        
        if(isCreateNext) {
    		Calendar temp = Calendar.getInstance();
    		temp.setTime(cal.getTime());
    		temp.add(Calendar.DATE, 1);
    		// For example, a feedback point on the 8th gives "date" as the 9th in date pattern.
    		parameter.put("date",DateUtil.convertDateToString(temp.getTime(), DateUtil.PATTERN_DATE));
        }
        
        quartzContext.setQuartzParameter(parameter.toString());
        quartzContext.setQuartzRequired(true);	
        // The subject shows the feedback point before the working-time and clock-time adjustments
        // below.
        quartzContext.setQuartzSubject(kmSuperviseMain.getDocSubject()+"_"+task.getDocSubject()+"_"+"任务反馈预警_["+DateUtil.convertDateToString(cal.getTime(), DateUtil.PATTERN_DATETIME)+"]");
                
        // When the notifier has a working-time area, the point moves back to the nearest working
        // day; a null from getAreaTime keeps it as it is.
        SysTimeArea area = sysTimeCountService.getTimeArea(element);
		if (area != null) {
			Calendar areaCal = getAreaTime(element, cal.getTime());
			if (areaCal != null) {
				cal.setTime(areaCal.getTime());
			}
		}
		
		// Only non-final cycles get the configured clock time added, so a point on the 8th with
		// "17:30" becomes 17:30 that day. The final cycle keeps the task's own end time.
		if(isCreateNext) {
    		// 如果还存在下一个周期的预警，当天结束的预警时间也精确到时分秒
			cal.add(Calendar.HOUR_OF_DAY, Integer.parseInt(feedbackTime[0]));
			cal.add(Calendar.MINUTE, Integer.parseInt(feedbackTime[1]));
        }
        
        // The cron fires earlyFeedbackTime (day:hour:minute) before that point, or one hour from
        // now if that moment has already passed.
        quartzContext.setQuartzCronExpression(getEarlyCronExpression(cal.getTime(), earlyFeedbackTime));
        sysQuartzCoreService.saveScheduler(quartzContext,kmSuperviseMain);
        
    }
    
	/**
	 * Entry point for early feedback reminders. Plan items with both an early time and a notifier
	 * setting get one reminder per task and per resolved notifier.
	 */
	public void taskBackEarlyWarn(KmSuperviseMain kmSuperviseMain) throws Exception {
        
        KmSuperviseWarnConfig warnConfig = new KmSuperviseWarnConfig();
        String earlyFeedbackTime = warnConfig.getEarlyFeedbackTime();
    	String earlyFeedbackNotifier = warnConfig.getEarlyFeedbackNotifier();
    	String endFeedbackTime=warnConfig.getEndFeedbackTime();
    	
    	boolean isPlan  = kmSuperviseMain.getFdIsPlan();
    	
    	// endFeedbackTime is not among the checks here; createTaskBackEarlyQuartz splits it, so it
    	// must be configured whenever the other two are.
    	if(!isPlan || StringUtil.isNull(earlyFeedbackTime) || StringUtil.isNull(earlyFeedbackNotifier)) {
    		return ;
    	}
    	
    	List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask();
    	
    	for (KmSuperviseTask task : tasks) {
    		
    		Date startTime = task.getFdPlanStartTime(); // 任务开始时间
    		// KmSuperviseUtil turns the notifier setting into concrete org elements for this task
    		// and item.
    		List<SysOrgElement> notifys = KmSuperviseUtil.getNotifyList(earlyFeedbackNotifier, task, kmSuperviseMain);
    		for (SysOrgElement sysOrgElement : notifys) {
    			// Each notifier gets its own job starting from the task's planned start.
    			createTaskBackEarlyQuartz(kmSuperviseMain,task,startTime,sysOrgElement,earlyFeedbackTime, endFeedbackTime);
			}
    		 
		}  
    }

	/**
	 * 获取时间
	 *
	 * @param sysOrgElement
	 *            组织
	 * @param time
	 *            时间
	 * @return 日历 Calendar
	 * @throws Exception
	 */
	private Calendar getAreaTime(SysOrgElement sysOrgElement, Date time)
			throws Exception {
		// Walks back from the given time one day at a time and returns the first day on which the
		// element has working hours. The time of day is kept; null is returned once the walk
		// reaches today or earlier without a hit.
		long current = DateUtil.getDateNumber(new Date());
		Calendar cal = Calendar.getInstance();
		cal.setTime(time);
		long hour = 0L;
		// A do-while, so the starting day is always tested, even when it is today or already past.
		do {
			// Each probe asks for the man-hours in the 24-hour window starting at that day's date
			// number, with 86400000 ms being one day.
			hour = sysTimeCountService.getManHour(sysOrgElement, DateUtil
					.getDateNumber(cal.getTime()), DateUtil.getDateNumber(cal
					.getTime())
					+ 86400000L);
			if (hour != 0L) {
				return cal;
			}
			// For example, a start on a Sunday with no hours that Saturday and hours on Friday
			// returns Friday, keeping the same clock time.
			cal.add(Calendar.DATE, -1);
		} while (DateUtil.getDateNumber(cal.getTime()) > current);
		return null;
	}

	/**
	 * Registers per-task jobs that warn before a stage ends. Only plan items get them, and only
	 * when early stage time and notifier are configured.
	 */
	@SuppressWarnings("null")
	public void stageEarlyWarn(KmSuperviseMain kmSuperviseMain) throws Exception {
		KmSuperviseWarnConfig     warnConfig = new KmSuperviseWarnConfig();

		String earlyStageTime     = warnConfig.getEarlyStageTime();
		String earlyStageNotifier = warnConfig.getEarlyStageNotifier();

		List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask(); //阶段集合

		boolean isPlan = kmSuperviseMain.getFdIsPlan();//按计划跟踪

		// Both the plan flag and both config values must hold; otherwise nothing is registered.
		if(isPlan && StringUtil.isNotNull(earlyStageTime) && StringUtil.isNotNull(earlyStageNotifier)){
			for(KmSuperviseTask task : tasks){

				Date endTime = task.getFdPlanEndTime();

				SysQuartzModelContext quartzContext = new SysQuartzModelContext();
				quartzContext.setQuartzJobMethod("sendStageEarlyExecuteJob");
				quartzContext.setQuartzJobService("kmSuperviseWarnTarget");
				// The key holds the task id, so each task has one stage-early job.
				quartzContext.setQuartzKey("stageEarly" + task.getFdId()); //唯一
				JSONObject parameter = new JSONObject();
				parameter.put("subject", kmSuperviseMain.getDocSubject());
				parameter.put("fdId", kmSuperviseMain.getFdId());
				parameter.put("notifier", earlyStageNotifier); //提前提醒人
				parameter.put("fdTaskId", task.getFdId());
				parameter.put("taskSubject", task.getDocSubject());
				quartzContext.setQuartzParameter(parameter.toString());
				quartzContext.setQuartzRequired(true);

				// The job fires the configured time before the task's planned end, or one hour
				// from now when that moment is already past.
				quartzContext.setQuartzCronExpression(getEarlyCronExpression(endTime, earlyStageTime));

				quartzContext.setQuartzSubject(kmSuperviseMain.getDocSubject() + "_"
						+ task.getDocSubject() + "阶段截止预警_["
						+ DateUtil.convertDateToString(endTime, DateUtil.PATTERN_DATETIME) + "]");
				// The item is passed with the job as its owner model.
				sysQuartzCoreService.saveScheduler(quartzContext, kmSuperviseMain);
			}
		}
	}

	/**
	 * Registers per-task jobs for stages that have gone past their planned end, under the same
	 * plan and configuration conditions as stageEarlyWarn.
	 */
	public void stageDelayWarn(KmSuperviseMain kmSuperviseMain) throws Exception {
		KmSuperviseWarnConfig     warnConfig = new KmSuperviseWarnConfig();

		String delayStageTime     = warnConfig.getDelayStageTime();
		String delayStageNotifier = warnConfig.getDelayStageNotifier();

		List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask(); //阶段集合

		boolean isPlan = kmSuperviseMain.getFdIsPlan();//按计划跟踪

		// No job is registered unless plan tracking is on and both delay settings are present.
		if(isPlan && StringUtil.isNotNull(delayStageTime) && StringUtil.isNotNull(delayStageNotifier)){
			for(KmSuperviseTask task : tasks){

				Date endTime = task.getFdPlanEndTime();

				SysQuartzModelContext quartzContext = new SysQuartzModelContext();
				quartzContext.setQuartzJobMethod("sendStageDelayExecuteJob");
				quartzContext.setQuartzJobService("kmSuperviseWarnTarget");
				// Per-task key, so a task has one stage-delay job.
				quartzContext.setQuartzKey("stageDelay" + task.getFdId()); //唯一
				JSONObject parameter = new JSONObject();
				parameter.put("fdId", kmSuperviseMain.getFdId());
				parameter.put("notifier", delayStageNotifier); //超期提醒人
				parameter.put("fdTaskId", task.getFdId());

				parameter.put("subject", kmSuperviseMain.getDocSubject());
				parameter.put("taskSubject", task.getDocSubject());
				quartzContext.setQuartzParameter(parameter.toString());
				quartzContext.setQuartzRequired(true);

				// The delay cron starts after the end plus the delay and repeats every second day
				// of that month.
				quartzContext.setQuartzCronExpression(getDelayCronExpression(endTime, delayStageTime));

				quartzContext.setQuartzSubject(kmSuperviseMain.getDocSubject() + "_"
						+ task.getDocSubject() + "阶段超期提醒_["
						+ DateUtil.convertDateToString(endTime, DateUtil.PATTERN_DATETIME) + "]");
				sysQuartzCoreService.saveScheduler(quartzContext, kmSuperviseMain);
			}
		}
	}

	/**
	 * Registers the item-level warning before the planned finish. It does not depend on plan
	 * tracking, only on the early time and notifier being configured.
	 */
	public void superviseEarlyWarn(KmSuperviseMain kmSuperviseMain) throws Exception {
		KmSuperviseWarnConfig     warnConfig = new KmSuperviseWarnConfig();

		String earlySuperviseTime     = warnConfig.getEarlySuperviseTime();
		String earlySuperviseNotifier = warnConfig.getEarlySuperviseNotifier();

		Date finishTime = kmSuperviseMain.getFdFinishTime(); //计划完成时间

		// The planned finish time must be set, since both the cron and the subject read it.
		if(StringUtil.isNotNull(earlySuperviseTime) && StringUtil.isNotNull(earlySuperviseNotifier)){
			SysQuartzModelContext quartzContext = new SysQuartzModelContext();
			quartzContext.setQuartzJobMethod("sendSuperviseEarlyExecuteJob");
			quartzContext.setQuartzJobService("kmSuperviseWarnTarget");
			// The key carries no id; the item itself is handed to saveScheduler alongside it.
			quartzContext.setQuartzKey("sendSuperviseEarlyExecuteJob"); //唯一
			JSONObject parameter = new JSONObject();
			parameter.put("subject", kmSuperviseMain.getDocSubject());
			parameter.put("fdId", kmSuperviseMain.getFdId());
			parameter.put("notifier", earlySuperviseNotifier); //提前提醒人
			quartzContext.setQuartzParameter(parameter.toString());
			quartzContext.setQuartzRequired(true);

			// Fires the early time before the finish, or one hour from now if that is already
			// past.
			quartzContext.setQuartzCronExpression(getEarlyCronExpression(finishTime, earlySuperviseTime));

			quartzContext.setQuartzSubject(kmSuperviseMain.getDocSubject()
					+ "事项截止预警_[" + DateUtil.convertDateToString(finishTime, DateUtil.PATTERN_DATETIME) + "]");
			sysQuartzCoreService.saveScheduler(quartzContext, kmSuperviseMain);
		}
	}

	/**
	 * Registers the item-level overdue reminder after the planned finish, under the same
	 * conditions as the early warning.
	 */
	public void superviseDelayWarn(KmSuperviseMain kmSuperviseMain) throws Exception {
		KmSuperviseWarnConfig     warnConfig = new KmSuperviseWarnConfig();

		String delaySuperviseTime     = warnConfig.getDelaySuperviseTime();
		String delaySuperviseNotifier = warnConfig.getDelaySuperviseNotifier();

		Date finishTime = kmSuperviseMain.getFdFinishTime(); //计划完成时间

		// Skipped entirely when either delay setting is missing.
		if(StringUtil.isNotNull(delaySuperviseTime) && StringUtil.isNotNull(delaySuperviseNotifier)){
			SysQuartzModelContext quartzContext = new SysQuartzModelContext();
			quartzContext.setQuartzJobMethod("sendSuperviseDelayExecuteJob");
			quartzContext.setQuartzJobService("kmSuperviseWarnTarget");
			quartzContext.setQuartzKey("sendSuperviseDelayExecuteJob"); //唯一
			JSONObject parameter = new JSONObject();
			parameter.put("subject", kmSuperviseMain.getDocSubject());
			parameter.put("fdId", kmSuperviseMain.getFdId());
			parameter.put("notifier", delaySuperviseNotifier); //超期提醒人
			quartzContext.setQuartzParameter(parameter.toString());
			quartzContext.setQuartzRequired(true);

			// Starts the configured delay after the finish and repeats every second day of that
			// month.
			quartzContext.setQuartzCronExpression(getDelayCronExpression(finishTime, delaySuperviseTime));

			quartzContext.setQuartzSubject(kmSuperviseMain.getDocSubject()
					+ "事项超期提醒_[" + DateUtil.convertDateToString(finishTime, DateUtil.PATTERN_DATETIME) + "]");
			sysQuartzCoreService.saveScheduler(quartzContext, kmSuperviseMain);
		}
	}

	/**
	 * Registers a start notice for every task, whatever the plan flag or configuration, firing the
	 * day before each task's planned start.
	 */
	public void stageStartWarn(KmSuperviseMain kmSuperviseMain) throws Exception {
		List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask(); //阶段集合
		// Every task must carry a planned start time.
		for(KmSuperviseTask task : tasks){
			Date startTime = task.getFdPlanStartTime();
			SysQuartzModelContext quartzContext = new SysQuartzModelContext();
			quartzContext.setQuartzJobMethod("sendSuperviseStageStartExecuteJob");
			quartzContext.setQuartzJobService("kmSuperviseWarnTarget");
			// Per-task key, so each task has one start notice.
			quartzContext.setQuartzKey("stageStart" + task.getFdId()); //唯一
			JSONObject parameter = new JSONObject();
			parameter.put("subject", kmSuperviseMain.getDocSubject());
			parameter.put("fdId", kmSuperviseMain.getFdId());
			parameter.put("fdTaskId", task.getFdId());
			parameter.put("taskSubject", task.getDocSubject());
			quartzContext.setQuartzParameter(parameter.toString());

			// setQuartzRequired is not called for this job, unlike the warning jobs.
			quartzContext.setQuartzCronExpression(
					getStageStartCronExpression(startTime));

			quartzContext.setQuartzSubject(kmSuperviseMain.getDocSubject()
					+ "_" + task.getDocSubject() + "[开始通知]");
			sysQuartzCoreService.saveScheduler(quartzContext, kmSuperviseMain);
		}
	}

	/**
	 * 获取阶段开始提醒的cron表达式（开始前一天）
	 *
	 * @param date
	 *            阶段开始时间
	 * @return cron表达式
	 */
	private String getStageStartCronExpression(Date date) {
		// Builds a one-shot cron (seconds, minutes, hours, day, month, ?, year) for one day before
		// the given start.
		StringBuffer cronExpression = new StringBuffer();
		Calendar cTime = Calendar.getInstance();
		Calendar stageBegin = Calendar.getInstance();
		// The firing point is exactly 24 hours before the start, with the clock time kept.
		stageBegin.setTime(date);
		stageBegin.add(Calendar.DATE, -1);
		// A firing point already in the past is replaced by one hour from now, so the job still
		// runs once.
		if (cTime.getTimeInMillis() > stageBegin.getTimeInMillis()) {
			stageBegin = cTime;
			stageBegin.add(Calendar.HOUR_OF_DAY, 1);
		}
		// Calendar months are zero-based, hence the +1. For example, 09:30 on the 15th of month
		// index 2 produces "0 30 9 14 3 ? " followed by the year.
		cronExpression
				.append("0 ")
				.append(stageBegin.get(Calendar.MINUTE) + " ")
				.append(stageBegin.get(Calendar.HOUR_OF_DAY) + " ")// 时
				.append(stageBegin.get(Calendar.DATE) + " ")// 日
				.append((stageBegin.get(Calendar.MONTH) + 1) + " ")// 月 小于10没有0
				.append("? ")// 周
				.append(stageBegin.get(Calendar.YEAR));// 年
		return cronExpression.toString();
	}

	/**
	 * 获取超期提醒的cron表达式
	 *
	 * @param date
	 *            截止时间
	 * @param delayTime
	 *            超期时长，格式为 天:时:分
	 * @return cron表达式
	 */
	private String getDelayCronExpression(Date date, String delayTime) {
		// Builds a cron for a reminder that starts the given delay after a date and repeats. The
		// delay is day:hour:minute and must have three numeric parts.
		String[] array = delayTime.split(":");
		int delayDay = Integer.valueOf(array[0]);
		int delayHour = Integer.valueOf(array[1]);
		int delayMin = Integer.valueOf(array[2]);
		StringBuffer cronExpression = new StringBuffer();
		Calendar cTime = Calendar.getInstance();
		Calendar delayTUZZE = Calendar.getInstance();
		delayTUZZE.setTime(date);
		// The delay is added to the date as days, then hours, then minutes.
		delayTUZZE.add(Calendar.DATE, delayDay);
		delayTUZZE.add(Calendar.HOUR_OF_DAY, delayHour);
		delayTUZZE.add(Calendar.MINUTE, delayMin);
		// A start already in the past becomes one hour from now.
		if (cTime.getTimeInMillis() > delayTUZZE.getTimeInMillis()) {
			delayTUZZE = cTime;
			delayTUZZE.add(Calendar.HOUR_OF_DAY, 1);
		}
		// The day field "d/2" with a fixed month and year fires on day d and every second day
		// after it within that month only. For example, an end at 16:00 on the 10th with delay
		// "1:2:0" gives 18:00 on the 11th, 13th, 15th and so on.
		cronExpression.append("0 ").append(
				delayTUZZE.get(Calendar.MINUTE) + " ").append(
				delayTUZZE.get(Calendar.HOUR_OF_DAY) + " ")// 时
				.append(delayTUZZE.get(Calendar.DATE) + "/2" + " ")// 隔两天就提醒
				.append((delayTUZZE.get(Calendar.MONTH) + 1) + " ")// 月 小于10没有0
				.append("? ")// 周
				.append(delayTUZZE.get(Calendar.YEAR));// 年
		return cronExpression.toString();
	}

	/**
	 * 获取预警提醒的cron表达式
	 *
	 * @param date
	 *            截止时间
	 * @param earlyTime
	 *            提前时长，格式为 天:时:分
	 * @return cron表达式
	 */
	private String getEarlyCronExpression(Date date, String earlyTime) {
		// Builds a one-shot cron the given day:hour:minute span before a date.
		String[] array = earlyTime.split(":");
		int earlyDay = Integer.valueOf(array[0]);
		int earlyHour = Integer.valueOf(array[1]);
		int earlyMin = Integer.valueOf(array[2]);
		StringBuffer cronExpression = new StringBuffer();
		Calendar cTime = Calendar.getInstance();
		Calendar delayTUZZE = Calendar.getInstance();
		delayTUZZE.setTime(date);
		// The span is subtracted as days, then hours, then minutes.
		delayTUZZE.add(Calendar.DATE, -earlyDay);
		delayTUZZE.add(Calendar.HOUR_OF_DAY, -earlyHour);
		delayTUZZE.add(Calendar.MINUTE, -earlyMin);
		// A moment already in the past becomes one hour from now, so the warning still fires once.
		if (cTime.getTimeInMillis() > delayTUZZE.getTimeInMillis()) {
			delayTUZZE = cTime;
			delayTUZZE.add(Calendar.HOUR_OF_DAY, 1);
		}
		// For example, an end at 18:00 on the 20th with early time "2:3:0" yields 15:00 on the
		// 18th in the same cron layout.
		cronExpression.append("0 ").append(
				delayTUZZE.get(Calendar.MINUTE) + " ").append(
				delayTUZZE.get(Calendar.HOUR_OF_DAY) + " ")// 时
				.append(delayTUZZE.get(Calendar.DATE) + " ")// 日
				.append((delayTUZZE.get(Calendar.MONTH) + 1) + " ")// 月 小于10没有0
				.append("? ")// 周
				.append(delayTUZZE.get(Calendar.YEAR));// 年
		return cronExpression.toString();
	}

	/**
	 *事项预警
	 * @param kmSuperviseMain
	 * @throws Exception
	 */
	@SuppressWarnings("null")
	public void superviseWarn(KmSuperviseMain kmSuperviseMain) throws Exception{
			//任务交办预警
			taskBackEarlyWarn(kmSuperviseMain);
			//任务交办超期
			taskBackDelayWarn(kmSuperviseMain);
			//阶段预警
			stageEarlyWarn(kmSuperviseMain);
			//阶段超期
			stageDelayWarn(kmSuperviseMain);
			//事项预警
			superviseEarlyWarn(kmSuperviseMain);
			//事项超期
			superviseDelayWarn(kmSuperviseMain);
			//事项到期，主要修改状态
			superviseEndWarn(kmSuperviseMain);
	}
	/**
	 * 事项到期提醒
	 * @param kmSuperviseMain
	 * @throws Exception
	 */
	private void superviseEndWarn(KmSuperviseMain kmSuperviseMain) throws Exception {
		// Registers a one-shot job at the item's planned finish time.
		Date finishTime = kmSuperviseMain.getFdFinishTime(); //计划完成时间
		SysQuartzModelContext quartzContext = new SysQuartzModelContext();
		quartzContext.setQuartzJobMethod("superviseEndExecuteJob");
		quartzContext.setQuartzJobService("kmSuperviseWarnTarget");
		// The key carries no id, like the other item-level jobs.
		quartzContext.setQuartzKey("superviseEndExecuteJob"); //唯一
		JSONObject parameter = new JSONObject();
		parameter.put("fdId", kmSuperviseMain.getFdId());
		quartzContext.setQuartzParameter(parameter.toString());
		quartzContext.setQuartzRequired(true);

		// getCronExpression(Date) fires exactly at the finish time, or one hour from now if it has
		// already passed.
		quartzContext.setQuartzCronExpression(getCronExpression(finishTime));

		quartzContext.setQuartzSubject(kmSuperviseMain.getDocSubject()
				+ "事项到期_[" + DateUtil.convertDateToString(finishTime, DateUtil.PATTERN_DATETIME) + "]");
		sysQuartzCoreService.saveScheduler(quartzContext, kmSuperviseMain);
	}

	/**
	 * 获取事项完成时间的CORN
	 * @param time
	 * @return
	 * @throws ParseException
	 */
	private String getCronExpression(Date time) throws ParseException {
		// One-shot cron at the given time, clamped to one hour from now when that time is already
		// past.
		StringBuffer cronExpression = new StringBuffer();
		Calendar cTime = Calendar.getInstance();
		Calendar date = Calendar.getInstance();
		date.setTime(time);
		// The clamp replaces the calendar object with the current time plus one hour.
		if (cTime.getTimeInMillis() > date.getTimeInMillis()) {
			date = cTime;
			date.add(Calendar.HOUR_OF_DAY, 1);
		}
		// The cron layout is the same as in the other builders, with the month shifted from
		// zero-based.
		cronExpression
				.append("0 ")
				.append(date.get(Calendar.MINUTE) + " ")
				.append(date.get(Calendar.HOUR_OF_DAY) + " ")// 时
				.append(date.get(Calendar.DATE) + " ")// 日
				.append((date.get(Calendar.MONTH) + 1) + " ")// 月 小于10没有0
				.append("? ")// 周
				.append(date.get(Calendar.YEAR));// 年
		return cronExpression.toString();
	}

	/**
	 * 获取计划反馈时间前若干天的cron
	 * @param planBackTime
	 * @param day
	 * @return
	 * @throws ParseException
	 */
	private String getCronExpression(Date planBackTime, String day) throws ParseException {
		StringBuffer cronExpression = new StringBuffer();
		Calendar date = Calendar.getInstance();
		date.setTime(planBackTime);
		date.add(Calendar.DATE, 0-Integer.valueOf(day));
		cronExpression
				.append("0 ")
				.append(date.get(Calendar.MINUTE) + " ")
				.append(date.get(Calendar.HOUR_OF_DAY) + " ")// 时
				.append(date.get(Calendar.DATE) + " ")// 日
				.append((date.get(Calendar.MONTH) + 1) + " ")// 月 小于10没有0
				.append("? ")// 周
				.append(date.get(Calendar.YEAR));// 年
		System.out.println(cronExpression.toString());
		return cronExpression.toString();
	}

	private void sendTaskWarn(KmSuperviseMain superviseMain) throws Exception {
	}

	@Override
	public ChartResult statOverviewChart(String type) throws Exception {
		ChartResult result = null;
		String evenType = "";
		// Each known type loads its label from the module's resource bundle.
		if ("pandect".equals(type)) {
			result = buildOverviewChartForPandect();
			evenType = ResourceUtil.getString("km-supervise:kmSupervise.pandect");
		} else if ("items".equals(type)) {
			result = buildOverviewChartForItems();
			evenType = ResourceUtil.getString("km-supervise:kmSupervise.items");
		} else if ("task".equals(type)) {
			result = buildOverviewChartForTask();
			evenType = ResourceUtil.getString("km-supervise:kmSupervise.task.items");
		} else if ("satisfaction".equals(type)) {
			result = buildOverviewChartForSatisfactione();
			evenType = ResourceUtil.getString("km-supervise:kmSupervise.satisfaction.level");
		} else if ("template".equals(type)) {
			// The template chart leaves the event label empty.
			result = buildOverviewChartForTemplate();
		}
		// 生成日志
		if (UserOperHelper.allowLogOper("overviewChart",
				getModelName())) {
			// The event type is recorded only when operation logging is allowed for this action
			// and model.
			UserOperHelper.setEventType(evenType);
		}

		return result;
	}

	/**
	 * Pie chart of current items per top-level category of their template. Counts and labels are
	 * filled in the same loop, so their positions line up.
	 */
	private ChartResult buildOverviewChartForTemplate() throws Exception {
		ChartResult result = new ChartResult();
		Map<SysCategoryMain, Long> tempMap = new HashMap<SysCategoryMain, Long>();
		// findAll already limits this to current, non-change items in 30 to 60 under the default
		// authorisation.
		List<KmSuperviseMain> allDatas = findAll();
		for (KmSuperviseMain main : allDatas) {
			KmSuperviseTemplet template = main.getDocTemplate();
			// Every item is expected to have a template with a category.
			SysCategoryMain category = template.getDocCategory();
			// 按顶级分类统计
			SysCategoryMain parent = (SysCategoryMain) category.getFdParent();
			// The loop climbs the parent chain to the top category. For example, templates under
			// A/B and A/C both count toward A.
			while (parent != null) {
				category = parent;
				parent = (SysCategoryMain) parent.getFdParent();
			}
			// The map key is the category object, so grouping follows its equals and hashCode.
			if (tempMap.containsKey(category)) {
				tempMap.put(category, tempMap.get(category) + 1);
			} else {
				tempMap.put(category, Long.valueOf(1));
			}
		}
		// Labels are comma-joined and the trailing comma is removed below.
		StringBuffer xAxis = new StringBuffer();
		List<Long> counts = new ArrayList<Long>();
		Set<SysCategoryMain> keys = tempMap.keySet();
		// HashMap key order is not defined, but counts and labels are appended in the same
		// iteration, so each count matches its label.
		for (SysCategoryMain category : keys) {
			counts.add(tempMap.get(category));
			xAxis.append(category.getFdName()).append(",");
		}

		// The series is a pie with 50% radius whose data are the counts in label order.
		Map<String, Object> seriesData = new HashMap<String, Object>();
		seriesData.put("type", "pie");
		seriesData.put("radius", "50%");
		seriesData.put("data", counts);
		result.getSeriesData().add(seriesData);
		// The final comma is trimmed only when at least one label was written.
		if (xAxis.length() > 0) {
			xAxis.deleteCharAt(xAxis.length() - 1);
		}
		// The x-axis carries the category names that the pie slices are matched to.
		result.addXAxis("", "category", xAxis.toString());
		return result;
	}

	/**
	 * Pie chart of items by document status from 20 to 60, with one count query per status. This
	 * uses no fdIsNew or change-flag filter, unlike findAll.
	 */
	private ChartResult buildOverviewChartForPandect() throws Exception {
		ChartResult result = new ChartResult();

		// Status codes are queried in this fixed order, which is also the slice order.
		List<String> statusList = new ArrayList<String>();
		statusList.add("20");
		statusList.add("30");
		statusList.add("40");
		statusList.add("50");
		statusList.add("60");

		List<Long> counts = new ArrayList<Long>();
		StringBuffer xAxis = new StringBuffer();
		HQLInfo hqlInfo = null;
		// A count of zero adds neither a slice nor a label, keeping the two lists aligned.
		for (String status : statusList) {
			long count = 0;
			hqlInfo = new HQLInfo();
			// Each status gets its own HQLInfo with a count(*) select.
			hqlInfo.setWhereBlock(" kmSuperviseMain.docStatus =:docStatus");
			hqlInfo.setParameter("docStatus", status);
			hqlInfo.setSelectBlock("count(*)");
			// A count(*) result list has one row, read as a Long.
			List<Long> list = findValue(hqlInfo);
			count += list.get(0);
			// Only non-zero statuses appear in the chart.
			if (count > 0) {
				counts.add(count);
				xAxis.append(ResourceUtil.getString("km-supervise:enums.doc_status."
						+ status)).append(",");
			}
		}
		// Series layout is the same as in the other pie charts.
		Map<String, Object> seriesData = new HashMap<String, Object>();
		seriesData.put("type", "pie");
		seriesData.put("radius", "50%");
		seriesData.put("data", counts);
		result.getSeriesData().add(seriesData);
		if (xAxis.length() > 0) {
			xAxis.deleteCharAt(xAxis.length() - 1);
		}
		result.addXAxis("", "category", xAxis.toString());
		return result;
	}

    /**
	 * 督办任务图表-生成
	 * @return
	 * @throws Exception
	 */
	private ChartResult buildOverviewChartForItems() throws Exception {
		// Bar chart with one series per status (20, 30, 40, 50) and one bar per responsible unit,
		// each bar filled by its own count query.
		ChartResult result = new ChartResult();
		Map<String, Object> seriesData = null;
		List<Long> counts = null;
		StringBuffer xAxis = new StringBuffer();

		// 草稿-》10 未归档-》15 不参与统计
		List<String> statusList = new ArrayList<String>();
		statusList.add("20");
		statusList.add("30");
		statusList.add("40");
		statusList.add("50");

		// This HQLInfo is built but the query below is issued directly on the Hibernate session.
		HQLInfo hqlInfo = new HQLInfo();

		//  按责任单位分组查询
		String hql = "select kmSuperviseMain.fdUnit.fdName,kmSuperviseMain.fdUnit.fdId " +
				"from com.selnotix.kmss.km.supervise.model.KmSuperviseMain kmSuperviseMain " +
				"where 1=1 GROUP BY kmSuperviseMain.fdUnit.fdId, kmSuperviseMain.fdUnit.fdName";

		// The unit list comes from a raw HQL query on the session. The path kmSuperviseMain.fdUnit
		// makes Hibernate join the unit, so items without a unit are not listed.
		Query query = getBaseDao().getHibernateSession().createQuery(hql);
		// Each row is an Object[] holding unit name and unit id.
		List list = query.list();
		// 记录图表中的y值
		for(int num=0; num<statusList.size(); num++) {
			seriesData = new HashMap<String, Object>();
			counts = new ArrayList<Long>();
			// For N units this issues 4×N count queries, and units with no item in a status still
			// get a zero bar.
			for(int i=0; i<list.size(); i++) {
				Object[] obj = (Object[])list.get(i);//obj[0] 单位名称 obj[1]单位fdId
				counts.add(getCountByStatus(String.valueOf(obj[1]),statusList.get(num)));
				// Unit names are written once, on the first status pass, so the x-axis lists each
				// unit once.
				if(num==0){
					xAxis.append(String.valueOf(obj[0])).append(",");
				}
			}
			// The series name is the localised label of the status code.
			seriesData.put("name", ResourceUtil.getString("km-supervise:enums.doc_status."+statusList.get(num)));
			seriesData.put("type", "bar");
			seriesData.put("data", counts);
			result.getSeriesData().add(seriesData);
		}
		// The chart title is set to an empty text.
		result.getTitle().put("text", "");
		// 记录图表中的x值,所有的统计项
		result.addXAxis("", "category", xAxis.toString());
		// The y-axis is labelled with the localised number caption.
		result.addYAxis(ResourceUtil.getString("km-supervise:kmSupervise.fdNumber"), "value","");

		return result;
	}
	/**
	 * 统计某责任单位下指定状态的督办单数量
	 * fdUnitId 责任单位Id
	 * status 督办单状态
	 */
	private Long getCountByStatus(String fdUnitId,String status) throws Exception{
		// Counts items of one responsible unit in one document status. A count(*) query always
		// returns one row.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock(" count(*) ");
		// Unit id and status are bound as named parameters.
		hqlInfo.setWhereBlock(" kmSuperviseMain.fdUnit.fdId =:fdId and kmSuperviseMain.docStatus = :status");
		hqlInfo.setParameter("fdId", fdUnitId);
		hqlInfo.setParameter("status", status);
		List<Long> list = findValue(hqlInfo);
		// The single Long row is returned as the count.
		return list.get(0);
	}

	/**
	 * 一次性任务分布列表
	 * @return
	 */
	private ChartResult buildOverviewChartForTask() {
		return null;
	}

	/**
	 * 满意程度统计
	 * @return
	 * @throws Exception
	 */
	private ChartResult buildOverviewChartForSatisfactione() throws Exception {
		// Pie chart of rated items by finish level 1 to 5, with one count query per level and
		// zero-count levels left out.
		ChartResult result = new ChartResult();

		// Levels are queried in this fixed order, which is also the slice order.
		List<String> finishLevelList = new ArrayList<String>();
		finishLevelList.add("1");
		finishLevelList.add("2");
		finishLevelList.add("3");
		finishLevelList.add("4");
		finishLevelList.add("5");

		List<Long> counts = new ArrayList<Long>();
		StringBuffer xAxis = new StringBuffer();

		// 按照不同满意度分类查询
		HQLInfo hqlInfo = null;
		// The counter is reset at the top of each iteration.
		long count = 0L;
		// Each level's label comes from the level enum resources.
		for (String level : finishLevelList) {
			count = 0L;
			hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(" kmSuperviseMain.fdFinishLevel =:fdFinishLevel");
			hqlInfo.setParameter("fdFinishLevel", level);
			hqlInfo.setSelectBlock("count(*)");

			List<Long> list = findValue(hqlInfo);
			count = count+list.get(0);
			// As in the status pie, zero counts add neither data nor label.
			if(count > 0){
				counts.add(count);
				xAxis.append(ResourceUtil.getString("km-supervise:enums.level."+level)).append(",");
			}
		}

		Map<String, Object> seriesData = new HashMap<String, Object>();
		seriesData.put("type", "pie");
		seriesData.put("radius","50%");
		seriesData.put("data", counts);
		result.getSeriesData().add(seriesData);

		// The trailing comma is trimmed only when a label exists.
		if(xAxis.length() > 0 ){
			// 去掉最后一个逗号
			xAxis.deleteCharAt(xAxis.length()-1);
		}

		// 记录图表中的x值,所有的统计项
		result.addXAxis("", "category", xAxis.toString());

		// The result holds one pie series and its category axis.
		return result;
	}

    /**
     * 根据类别返回相应个数
     * @param type:draft:我创建的，approved已审，其他为全部
     * @param isDraft 为true时只统计草稿
     * @return
     * @throws Exception
     */
    @Override
    public String getCount(String type,Boolean isDraft) throws Exception {
        // Returns the total row count of one category as a string. "draft" counts the current
        // user's own current, non-change items (only status "10" when isDraft is true), "approved"
        // counts items the user has approved, and anything else counts all items.
        String count = "0";
		HQLInfo hql = new HQLInfo();
		// The where clause is assembled piece by piece with linkString, binding each parameter
		// next to its clause.
		if("draft".equals(type)){
			String whereBlock = " kmSuperviseMain.docCreator.fdId=:createorId";
			// isDraft narrows the count to status "10"; it must not be null when type is "draft".
			if(isDraft){
				whereBlock = StringUtil.linkString(whereBlock, " and ", " kmSuperviseMain.docStatus=:docStatus");
				hql.setParameter("docStatus", "10");
			}
			// The creator condition is the current user's id.
			hql.setParameter("createorId", UserUtil.getUser().getFdId());
			// Only current items count.
			whereBlock = StringUtil.linkString(whereBlock, " and ", " kmSuperviseMain.fdIsNew =:fdIsNew ");
			hql.setParameter("fdIsNew", Boolean.TRUE);
			// Change requests are excluded, with a null flag counting as not a change.
			whereBlock = StringUtil.linkString(whereBlock, " and ", "(kmSuperviseMain.fdChangeFlag=:fdChangeFlag or kmSuperviseMain.fdChangeFlag is null)");
			hql.setParameter("fdChangeFlag", Boolean.FALSE);
			hql.setWhereBlock(whereBlock);
		}else if("approved".equals(type)){
			// The approved-items restriction is added by the workflow helper.
			LbpmUtil.buildLimitBlockForMyApproved(
					"kmSuperviseMain", hql, UserUtil.getUser().getFdId());
			// The authorisation check type is cleared, so the approval limit alone decides which
			// rows count.
			hql.setAuthCheckType(null);
        }else{
            // "1=1" is used so the where block is never empty.
            hql.setWhereBlock(" 1=1 ");
        }
        // Counting goes through this class's findPage, so its status rewriting applies here as
        // well.
        Page page = this.findPage(hql);
        // Only the total row count of the page is used.
        count = Integer.toString(page.getTotalrows());
        return count;
    }
	/**
	 * 所有的模块
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<String> getModules() throws Exception {
		// Distinct model names of all items, taken through a group-by query issued directly on the
		// session.
		String hql = "select kmSuperviseMain.fdModelName from com.selnotix.kmss.km.supervise.model.KmSuperviseMain kmSuperviseMain where 1=1 group by kmSuperviseMain.fdModelName";

		// The list is returned unchanged from the query.
		Query query = getBaseDao().getHibernateSession().createQuery(hql);
		return query.list();
	}

	/**
	 * 移动端首页显示数量
	 */
	@Override
	public JSONArray getSuperviseMobileIndex(HttpServletRequest request) throws Exception {
		// Builds the mobile home counters as a JSON array of {name, count} objects. Some counts
		// are plain numbers, others are a number plus a localised tip, or a tip alone when there
		// is nothing to count.
		Locale locale = request.getLocale();
		JSONArray ja = new JSONArray();
		JSONObject json = null;
		HQLInfo info = null;
		List list = null;
		// The person id of the logged-in user is used in all the personal conditions below.
		String userId = UserUtil.getKMSSUser().getPerson().getFdId();

		// 待审批事宜
		json = new JSONObject();
		// Each counter starts with "0" so the entry is complete even when the query yields
		// nothing.
		json.put("name", "approval");
		json.put("count", "0");
		// The approval entry counts items awaiting the current user's approval, using the workflow
		// helper's limit block.
		info = new HQLInfo();
		// The workflow helper adds the approval restriction to the query.
		SysFlowUtil.buildLimitBlockForMyApproval(
				"kmSuperviseMain", info);
		info.setSelectBlock("count(*)");
		// A count(*) query returns one row, read into the count field.
		list = findValue(info);
		// The null check guards the count; a present result overwrites the "0".
		if (list != null) {
			json.put("count", list.get(0) + "");
		}
		ja.add(json);


		// The published lead count is kept for the "WoDuBanDe" entry further down, which prefers
		// it when it is not zero.
		long myCount = 0;
		// 我为协调人且已发布的督办数量
		json = new JSONObject();
		json.put("name", "mySupervise");
		json.put("count", "0");
		info = new HQLInfo();
		// Counts items in status "30" where the user is the lead.
		info.setWhereBlock("kmSuperviseMain.fdLead.fdId=:fdLead  and kmSuperviseMain.docStatus='30'");
		info.setParameter("fdLead", userId);
		info.setSelectBlock("count(*)");
		list = findValue(info);
		if (list != null) {
			json.put("count", list.get(0) + "");
			myCount = (Long)list.get(0);
		}
		ja.add(json);


		// The published sponsor count is reused later by "WoFuZeDe30".
		long chargeCount = 0;
		// 我为发起人且已发布的督办数量
		json = new JSONObject();
		json.put("name", "WoFuZeDe");
		json.put("count", "0");
		info = new HQLInfo();
		info.setWhereBlock("kmSuperviseMain.fdSponsor.fdId=:fdSponsorId  and kmSuperviseMain.docStatus='30'");
		info.setParameter("fdSponsorId", userId);
		info.setSelectBlock("count(*)");
		list = findValue(info);
		if (list != null) {
			json.put("count", list.get(0) + "");
			chargeCount = (Long)list.get(0);
		}
		ja.add(json);


		// The published responsible count is reused later by "SuoYouDuBan30".
		long handleCount = 0;
		// 我为责任人且已发布的督办数量
		json = new JSONObject();
		json.put("name", "SuoYouDuBan");
		json.put("count", "0");
		info = new HQLInfo();
		info.setWhereBlock("kmSuperviseMain.fdResponsible.fdId=:fdResponsibleId  and kmSuperviseMain.docStatus='30'");
		info.setParameter("fdResponsibleId", userId);
		info.setSelectBlock("count(*)");
		list = findValue(info);
		if (list != null) {
			json.put("count", list.get(0) + "");
			handleCount = (Long)list.get(0);
		}
		ja.add(json);

		// 待我审批的数量
		json = new JSONObject();
		// Built exactly like the approval entry, under a different name.
		json.put("name", "audit");
		json.put("count", "0");
		info = new HQLInfo();
		SysFlowUtil.buildLimitBlockForMyApproval(
				"kmSuperviseMain", info);
		info.setSelectBlock("count(*)");
		list = findValue(info);
		if (list != null) {
			json.put("count", list.get(0) + "");
		}
		ja.add(json);

		// 我立项的
		json = new JSONObject();
		// Items the user created: the published count with one tip, else the count in any status
		// with another tip, else a tip alone.
		json.put("name", "myLiXiang");
		json.put("count", "0");
		info = new HQLInfo();
		// Published items created by the user come first.
		info.setWhereBlock("kmSuperviseMain.docCreator.fdId=:docCreatorId and kmSuperviseMain.docStatus='30'");
		info.setParameter("docCreatorId", userId);
		info.setSelectBlock("count(*)");
		list = findValue(info);
		// A non-zero published count wins, with tip1.
		if (list != null && (Long)list.get(0) > 0) {
			json.put("count", list.get(0) + " " + ResourceUtil.getString("km-supervise:mobile.tip1",locale));
		}else{
			// The fallback reuses the same HQLInfo with the status condition removed, keeping the
			// bound creator parameter.
			info.setWhereBlock("kmSuperviseMain.docCreator.fdId=:docCreatorId");
			list = findValue(info);
			// With items in any status it shows that count and tip2; otherwise tip3 alone.
			if (list != null && (Long)list.get(0) > 0){
				json.put("count", list.get(0) + " " + ResourceUtil.getString("km-supervise:mobile.tip2",locale));
			}else{
				// Tip3 stands alone when the user created nothing.
				json.put("count", ResourceUtil.getString("km-supervise:mobile.tip3",locale));
			}
		}
		ja.add(json);

		// 我督办的：有已发布的显示其数量，否则显示已提交及以后的数量
		json = new JSONObject();
		json.put("name", "WoDuBanDe");
		json.put("count", "0");
		info = new HQLInfo();
		// Status codes are two-digit strings, so the string comparison docStatus > '20' selects 30
		// to 60.
		info.setWhereBlock("kmSuperviseMain.fdLead.fdId=:fdLead and kmSuperviseMain.docStatus>'20'");
		info.setParameter("fdLead", userId);
		info.setSelectBlock("count(*)");
		list = findValue(info);
		// The published lead count saved earlier takes priority over this broader count.
		if (myCount > 0) {
			json.put("count", myCount + " " + ResourceUtil.getString("km-supervise:mobile.tip1",locale));
		}else{
			// A non-zero count of submitted-or-later items is shown with tip4; otherwise tip5
			// alone.
			if (list != null && (Long)list.get(0) > 0){
				json.put("count", list.get(0) + " " + ResourceUtil.getString("km-supervise:mobile.tip4",locale));
			}else {
				json.put("count", ResourceUtil.getString("km-supervise:mobile.tip5", locale));
			}
		}
		ja.add(json);

		// 我发起的：有已发布的显示其数量，否则显示已提交及以后的数量
		json = new JSONObject();
		json.put("name", "WoFuZeDe30");
		json.put("count", "0");
		info = new HQLInfo();
		// Sponsor items from status 30 up.
		info.setWhereBlock("kmSuperviseMain.fdSponsor.fdId=:fdSponsorId  and kmSuperviseMain.docStatus>'20'");
		info.setParameter("fdSponsorId", userId);
		info.setSelectBlock("count(*)");
		list = findValue(info);
		// Prefers the published sponsor count saved earlier.
		if (chargeCount > 0) {
			json.put("count", chargeCount + " " + ResourceUtil.getString("km-supervise:mobile.tip1",locale));
		}else{
			if (list != null && (Long)list.get(0) > 0){
				json.put("count", list.get(0) + " " + ResourceUtil.getString("km-supervise:mobile.tip6",locale));
			}else {
				json.put("count", ResourceUtil.getString("km-supervise:mobile.tip7", locale));
			}
		}
		ja.add(json);

		// 我负责的：有已发布的显示其数量，否则显示已提交及以后的数量
		json = new JSONObject();
		json.put("name", "SuoYouDuBan30");
		json.put("count", "0");
		info = new HQLInfo();
		// Responsible-person items from status 30 up.
		info.setWhereBlock("kmSuperviseMain.fdResponsible.fdId=:fdResponsibleId  and kmSuperviseMain.docStatus>'20'");
		info.setParameter("fdResponsibleId", userId);
		info.setSelectBlock("count(*)");
		list = findValue(info);
		// Prefers the published responsible count saved earlier.
		if (handleCount > 0) {
			json.put("count", handleCount + " " + ResourceUtil.getString("km-supervise:mobile.tip1",locale));
		}else{
			if (list != null && (Long)list.get(0) > 0){
				json.put("count", list.get(0) + " " + ResourceUtil.getString("km-supervise:mobile.tip8",locale));
			}else {
				json.put("count", ResourceUtil.getString("km-supervise:mobile.tip9", locale));
			}
		}
		ja.add(json);

		// 抄送我的：有已发布的显示其数量，否则显示已提交及以后的数量
		json = new JSONObject();
		json.put("name", "ChaoSongWoDe");
		json.put("count", "0");
		info = new HQLInfo();
		// Items copied to the user are found through the ccid link table with native SQL, taking
		// source ids whose target is the user.
		StringBuffer sb = new StringBuffer();
		sb.append("'"+userId+"'");
		// The user id is placed in quotes inside the IN list.
		String sql = "select fd_source_id from km_supervise_main_ccid where fd_target_id in ("+sb.toString()+")";
		// Native SQL runs on the Hibernate session and returns the linked item ids.
		List sqlList = getBaseDao().getHibernateSession().createSQLQuery(sql).list();
		// Without any copy link the entry shows tip11 alone.
		if(sqlList != null && sqlList.size() > 0){
			// The id list feeds an IN condition together with status "30".
			info.setWhereBlock(HQLUtil.buildLogicIN("kmSuperviseMain.fdId", sqlList)+" and kmSuperviseMain.docStatus='30'");
			info.setSelectBlock("count(*)");
			list = findValue(info);
			if (list != null && (Long)list.get(0) > 0) {
				json.put("count", list.get(0) + " " + ResourceUtil.getString("km-supervise:mobile.tip1",locale));
			}else{
				// If none of those are published, the count of submitted-or-later copied items is
				// shown with tip10.
				info.setWhereBlock(HQLUtil.buildLogicIN("kmSuperviseMain.fdId", sqlList)+" and kmSuperviseMain.docStatus>20");
				list = findValue(info);
				json.put("count", list.get(0) + " " + ResourceUtil.getString("km-supervise:mobile.tip10",locale));
			}
		}else{
			// Tip11 stands alone when nothing is copied to the user.
			json.put("count",  ResourceUtil.getString("km-supervise:mobile.tip11",locale));
		}
		ja.add(json);

		// 我关注的：有已发布的显示其数量，否则显示全部关注的数量
		json = new JSONObject();
		json.put("name", "WoGuanZhuDe");
		json.put("count", "0");
		info = new HQLInfo();
		// Items the user follows, looked up through the concern service bean.
		IKmSuperviseConcernService kmSuperviseConcernService = (IKmSuperviseConcernService) SpringBeanUtil.getBean("kmSuperviseConcernService");
		// The concern query selects only the followed item ids.
		HQLInfo infoC = new HQLInfo();
		infoC.setSelectBlock("kmSuperviseConcern.fdSupervise.fdId");
		infoC.setWhereBlock("kmSuperviseConcern.fdPerson=:fdPerson");
		infoC.setParameter("fdPerson", UserUtil.getKMSSUser().getPerson());
		// The ids of the followed items are collected first.
		List valueList =  kmSuperviseConcernService.findList(infoC);
		// With no followed items the entry shows tip13.
		if(valueList != null && valueList.size() > 0){
			// No count select is set here, so findValue returns the items themselves and
			// list.size() is their number.
			info.setWhereBlock(HQLUtil.buildLogicIN("kmSuperviseMain.fdId", valueList)+" and kmSuperviseMain.docStatus=30");
			list = findValue(info);
			// Published followed items are counted first, with tip1.
			if (list != null && list.size() > 0) {
				json.put("count", list.size() + " " + ResourceUtil.getString("km-supervise:mobile.tip1",locale));
			}else{
				// Otherwise all followed items are counted, with tip12.
				info.setWhereBlock(HQLUtil.buildLogicIN("kmSuperviseMain.fdId", valueList));
				list = findValue(info);
				json.put("count", list.size() + " " + ResourceUtil.getString("km-supervise:mobile.tip12",locale));
			}
		}else{
			// Tip13 stands alone when the user follows nothing.
			json.put("count", ResourceUtil.getString("km-supervise:mobile.tip13",locale));
		}
		ja.add(json);

		// The array holds the counters in the order they were added.
		return ja;
	}
	/**
	 * Looks up a key in the km-supervise resource bundle.
	 */
	private String getStr(String key) {
		return ResourceUtil.getString(key, "km-supervise");
	}

	/**
	 * 构造导入模板工作簿，附一行示例数据
	 */
	@Override
	public WorkBook buildTemplateWorkbook(HttpServletRequest request) throws Exception {
		// Builds the import template: 13 titled columns with required ones in red, plus one sample
		// row. The column order is exactly the cell order that addImportData reads, from 0 to 12.
		String baseColumns[] = {
				getStr("kmSuperviseMain.docSubject"),// 督办名称[0]
				getStr("kmSuperviseMain.docTemplate"),// 督办模板[1]
				getStr("kmSuperviseMain.fdLead"),// 协调人[2]
				getStr("kmSuperviseMain.fdSponsor"),// 发起人[3]
				getStr("kmSuperviseMain.fdUnit"),// 责任单位[4]
				getStr("kmSuperviseMain.fdResponsible"),// 责任人[5]
				getStr("kmSuperviseMain.fdRecipients"),// 抄送人[6]
				getStr("kmSuperviseMain.fdLevel"),// 督办级别[7]
				getStr("kmSuperviseMain.fdUrgency"),// 紧急程度[8]
				getStr("kmSuperviseMain.fdApprovalTime"),// 立项日期[9]
				getStr("kmSuperviseMain.fdFinishTime"),// 计划完成日期[10]
				getStr("kmSuperviseMain.fdContent"),// 督办内容[11]
				getStr("kmSuperviseMain.attFinish")// [12]
		};
		// These indices are the columns addImportData rejects when empty.
		Integer[] notNullArr = {0,1,2,3,4,5,9,10};
		// The array becomes a list so contains can test an index.
		List<Integer> notNullList = Arrays.asList(notNullArr);
		// The localised file name also serves as the sheet title.
		String filename = getStr("kmSuperviseMain.import.templateFile");
		// The workbook locale is set so that later value conversion can use it.
		WorkBook wb = new WorkBook();
		// 设置语言，为后续转换枚举值做准备
		wb.setLocale(request.getLocale());
		// A single sheet holds the titles and the sample row.
		Sheet sheet = new Sheet();
		sheet.setTitle(filename);

		// 添加基础字段，必填列标红
		for (int i = 0; i < baseColumns.length; i++) {
			// Columns are added in array order, giving the header row its fixed layout.
			Column col = new Column();
			col.setTitle(baseColumns[i]);
			// Required columns are marked with a red font.
			if(notNullList.contains(i)){
				col.setRedFont(true);
			}
			sheet.addColumn(col);
		}
		// The template id from the request decides the sample template path.
		String docTemplate= request.getParameter("docTemplate");
		// The template chosen on the page fills the sample template cell, using the same
		// category/name path that the import matches.
		KmSuperviseTemplet templet = (KmSuperviseTemplet) ((IKmSuperviseTempletService) SpringBeanUtil.getBean("kmSuperviseTempletService")).findByPrimaryKey(docTemplate);
		// An unknown id gives a null template and an empty path.
		String fullName = getFullName(templet);
		List contentList = new ArrayList();
		// The sample row has one cell per column.
		Object[] objs = new Object[sheet.getColumnList().size()];

		// Sample values are placed by column index.
		objs[0] = "督办1";
		objs[1] = fullName;
		objs[2] = "test";
		objs[3] = "test";
		objs[4] = "示例单位";
		objs[5] = "test";
		objs[6] = "test、test、test";
		objs[7] = "普通";
		objs[8] = "一般";
		objs[9] = "2018-07-24 17:18";
		objs[10] = "2018-08-04 00:00";
		objs[11] = "督办内容";
		objs[12] = "C:/Users/Administrator/Desktop/证书.jpg";

		// The content list carries that single sample row.
		contentList.add(objs);
		sheet.setContentList(contentList);
		wb.addSheet(sheet);
		// The workbook file name is the same localised title.
		wb.setFilename(filename);
		return wb;
	}
	/**
	 * Builds the template path shown in and matched by import, from the outermost category down to
	 * the template name. For example, template T in category B under A gives "A/B/T", and null
	 * gives "".
	 */
	private String getFullName(KmSuperviseTemplet templet){
		StringBuilder sb = new StringBuilder();
		// A null template yields an empty string.
		if(templet!=null){
			// The name is written first and the categories are inserted in front of it.
			sb.append(templet.getFdName());
			SysCategoryMain category = templet.getDocCategory();
			// The recursion prepends the category chain.
			getParentCategory(category,sb);
		}
		return sb.toString();
	}

	/**
	 * Prepends each category name followed by "/", walking up through the parents. Each level
	 * inserts at position 0, so the outermost category ends up first.
	 */
	private void getParentCategory(SysCategoryMain category, StringBuilder sb){
		if(category!=null){
			// Each category name is inserted with its separator.
			sb.insert(0, category.getFdName()+"/");
			// The walk stops at the top category, whose parent is null.
			SysCategoryMain parent = (SysCategoryMain) category.getFdParent();
			if(parent!=null){
				getParentCategory(parent, sb);
			}
		}
	}

	/**
	 * 解析Excel数据
	 */
	@Override
	@SuppressWarnings("unchecked")
	public JSONObject addImportData(InputStream data, String fdTemplateId,Locale locale) throws Exception {

		// Imports items from the first sheet of an Excel workbook. Rows are validated cell by
		// cell, failing rows are returned with their values and messages, and valid rows are saved
		// and pushed into the workflow. The result carries the counts and, on any error, a title
		// row for the error table.
		JSONObject result = new JSONObject();
		org.apache.poi.ss.usermodel.Sheet sheet = null;
		Workbook wb = null;

		JSONArray titles = new JSONArray();
		JSONArray errorRows = new JSONArray();
		JSONArray otherErrors = new JSONArray();
		// The expected layout has 13 columns, numbered 0 to 12 as in buildTemplateWorkbook.
		final int columnSize = 13;
		int successCount = 0;
		int errorCount = 0;

		// Unreadable or wrongly formatted files are recorded in otherErrors and leave the sheet
		// null, which the check below reports as a file error.
		try {
			// Only the first sheet is read.
			wb = WorkbookFactory.create(data);
			sheet = wb.getSheetAt(0);
		} catch (IOException e) {
			otherErrors.add(e.getMessage());
		} catch (InvalidFormatException e) {
			otherErrors.add(e.getMessage());
		}

		// The file is rejected when there is no sheet, no data row after the header, no header
		// row, or fewer than 12 header cells.
		if (sheet == null || sheet.getLastRowNum() < 1 || sheet.getRow(0) == null || sheet.getRow(0).getLastCellNum() < columnSize - 1) {
			otherErrors.add(getStr("kmSuperviseMain.import.template.fileError"));
			result.put("hasError", 1);
			result.put("errorRows", errorRows);
			result.put("otherErrors", otherErrors);
			return result;
		}

		// Row 0 is the header; data rows start at index 1.
		for (int i = 1; i <= sheet.getLastRowNum(); i++) {
			Row rows = sheet.getRow(i);
			// y is the one-based row number as Excel shows it, used in error messages.
			int y = i + 1;
			JSONObject temp = new JSONObject();
			KmSuperviseMain main = new KmSuperviseMain();
			// Rows POI does not return at all are skipped without an error.
			if(rows!=null){
				int j = 0;
				// j stops at the first non-empty cell; reaching 13 means the row is entirely blank
				// and it is skipped without an error.
				for(j=0;j<columnSize;j++){
					if(StringUtil.isNotNull(KmSuperviseUtil.getCellValue(rows.getCell(j)))){
						break;
					}
				}
				// A blank row counts neither as a success nor as an error.
				if(j==columnSize){
					continue;
				}
				// Each column below either sets a field or records an error, and validation
				// continues so one row reports all its problems at once.
				String fdName = KmSuperviseUtil.getCellValue(rows.getCell(0));
				if (StringUtil.isNotNull(fdName)){
					main.setDocSubject(fdName);
				}else{
					this.addRowError(temp, y, 0, ResourceUtil.getString("kmSuperviseMain.import.notnull","km-supervise", locale, getStr("kmSuperviseMain.docSubject")));
				}

				// The template cell must hold the full category path.
				String fdType = KmSuperviseUtil.getCellValue(rows.getCell(1));
				if (StringUtil.isNotNull(fdType)){
					//截取
					String[] mfdType = fdType.split("/");
					// Only the last path segment is used to query templates by name.
					HQLInfo hqlInfo = new HQLInfo();
					hqlInfo.setWhereBlock("kmSuperviseTemplet.fdName = :fdName");
					// The last segment after splitting on "/" is the template name.
					hqlInfo.setParameter("fdName", mfdType[mfdType.length-1]);
					// Several templates may share that name across categories.
					List<KmSuperviseTemplet> list = ((IKmSuperviseTempletService)SpringBeanUtil.getBean("kmSuperviseTempletService")).findList(hqlInfo);
					// An empty result means no template has that name.
					if(list!=null&&list.size()!=0){
						boolean flag=false;
						// The candidate whose full path equals the cell text is chosen. For
						// example, cell "A/B/T" picks T under A/B and rejects a same-named T under
						// A/C.
						for (KmSuperviseTemplet kmSuperviseTemplet : list){
							String name=getFullName(kmSuperviseTemplet);
							if(name.equals(fdType)){
								main.setDocTemplate(kmSuperviseTemplet);
								flag=true;
								break;
							}else{
								continue;
							}
						}
						// A name match without a path match is reported as a category error.
						if(!flag){
							this.addRowError(temp, y, 1, getStr("kmSuperviseMain.import.extendCategory"));
						}
					}else{
						this.addRowError(temp, y, 1, ResourceUtil.getString("kmSuperviseMain.import.notfind","km-supervise", locale, getStr("kmSuperviseMain.docTemplate")));
					}
				}else{
					this.addRowError(temp, y, 1, ResourceUtil.getString("kmSuperviseMain.import.notnull","km-supervise", locale, getStr("kmSuperviseMain.docTemplate")));
				}

				//责任领导
				String fdLead = KmSuperviseUtil.getCellValue(rows.getCell(2));
				// The lead must be given and found by name.
				if (StringUtil.isNotNull(fdLead)){
					// When several people share the name, the first result is used.
					List<SysOrgPerson> list = sysOrgCoreService.findByName(fdLead, 8);
					if(list!=null&&list.size()!=0){
						// The first match becomes the lead.
						main.setFdLead(list.get(0));
					}else{
						this.addRowError(temp, y, 2, ResourceUtil.getString("kmSuperviseMain.import.notfind","km-supervise", locale, getStr("kmSuperviseMain.fdLead")));
					}
				}else{
					this.addRowError(temp, y, 2, ResourceUtil.getString("kmSuperviseMain.import.notnull","km-supervise", locale, getStr("kmSuperviseMain.fdLead")));
				}

				//承办人
				String fdSponsor = KmSuperviseUtil.getCellValue(rows.getCell(3));
				if (StringUtil.isNotNull(fdSponsor)){
					List<SysOrgPerson> list = sysOrgCoreService.findByName(fdSponsor, 8);
					if(list!=null&&list.size()!=0){
						main.setFdSponsor(list.get(0));
					}else{
						this.addRowError(temp, y, 3, ResourceUtil.getString("kmSuperviseMain.import.notfind","km-supervise", locale, getStr("kmSuperviseMain.fdSponsor")));
					}
				}else{
					this.addRowError(temp, y, 3, ResourceUtil.getString("kmSuperviseMain.import.notnull","km-supervise", locale, getStr("kmSuperviseMain.fdSponsor")));
				}

				//承办部门
				String fdUnit = KmSuperviseUtil.getCellValue(rows.getCell(4));
				if (StringUtil.isNotNull(fdUnit)){
					// The unit column is looked up with a different type argument than the person
					// columns.
					List<SysOrgPerson> list = sysOrgCoreService.findByName(fdUnit, 3);
					if(list!=null&&list.size()!=0){
						main.setFdUnit(list.get(0));
					}else{
						this.addRowError(temp, y, 4, ResourceUtil.getString("kmSuperviseMain.import.notfind","km-supervise", locale, getStr("kmSuperviseMain.fdUnit")));
					}
				}else{
					this.addRowError(temp, y, 4, ResourceUtil.getString("kmSuperviseMain.import.notnull","km-supervise", locale, getStr("kmSuperviseMain.fdUnit")));
				}

				//责任人
				String fdResponsible = KmSuperviseUtil.getCellValue(rows.getCell(5));
				if (StringUtil.isNotNull(fdResponsible)){
					List<SysOrgPerson> list = sysOrgCoreService.findByName(fdResponsible, 8);
					if(list!=null&&list.size()!=0){
						main.setFdResponsible(list.get(0));
					}else{
						this.addRowError(temp, y, 5, ResourceUtil.getString("kmSuperviseMain.import.notfind","km-supervise", locale, getStr("kmSuperviseMain.fdResponsible")));
					}
				}else{
					this.addRowError(temp, y, 5, ResourceUtil.getString("kmSuperviseMain.import.notnull","km-supervise", locale, getStr("kmSuperviseMain.fdResponsible")));
				}

				//分送人获取，可选
				String fdRecipients = KmSuperviseUtil.getCellValue(rows.getCell(6));
				if (StringUtil.isNotNull(fdRecipients)){
					// Recipients are separated by "、". Names that are not found are dropped
					// silently, and the column is optional.
					String fdRecipientStr [] = fdRecipients.split("、");
					List<SysOrgElement> list ;
					List<SysOrgElement> list2 = new ArrayList<SysOrgElement>();
					// Each name is looked up separately.
					for(int x=0;fdRecipientStr.length>x;x++){
						list = sysOrgCoreService.findByName(fdRecipientStr[x], 8);
						if(list!=null&&list.size()>0){
							list2.add(list.get(0));
						}
					}
					// Only when at least one recipient is found does the list replace the item's
					// recipients.
					if(list2!=null&&list2.size()>0){
						main.setFdRecipients(list2);
					}
				}

				//督办级别
				String fdLevel = KmSuperviseUtil.getCellValue(rows.getCell(7));
				// Level is optional; a level that is given but unknown is an error.
				if (StringUtil.isNotNull(fdLevel)){
					HQLInfo hqlInfo = new HQLInfo();
					// The level name must match exactly.
					hqlInfo.setWhereBlock(" fdName =:fdName");
					hqlInfo.setParameter("fdName", fdLevel);
					List<KmSuperviseLevel>list = kmSuperviseLevelService.findList(hqlInfo);
					if(list!=null&&list.size()>0){
						main.setFdLevel(list.get(0));
					}else{
						this.addRowError(temp, y, 7, ResourceUtil.getString("kmSuperviseMain.import.notfind","km-supervise", locale, getStr("kmSuperviseMain.fdLevel")));
					}
				}

				//紧急程度
				String fdUrgency = KmSuperviseUtil.getCellValue(rows.getCell(8));
				if (StringUtil.isNotNull(fdUrgency)){
					HQLInfo hqlInfo = new HQLInfo();
					hqlInfo.setWhereBlock(" fdName =:fdName");
					hqlInfo.setParameter("fdName", fdUrgency);
					List<KmSuperviseUrgency>list = kmSuperviseUrgencyService.findList(hqlInfo);
					if(list!=null&&list.size()>0){
						main.setFdUrgency(list.get(0));
					}else{
						this.addRowError(temp, y, 8, ResourceUtil.getString("kmSuperviseMain.import.notfind","km-supervise", locale, getStr("kmSuperviseMain.fdUrgency")));
					}
				}

				//办结时间
				String fdApprovalTime = KmSuperviseUtil.getCellValue(rows.getCell(9));
				// Approval time is required and must parse with the datetime pattern; a parse
				// failure becomes a mustDate error for this column.
				if (StringUtil.isNotNull(fdApprovalTime)){
					try {
						// The text is parsed with DateUtil's datetime pattern.
						Date fdApprovalDate = DateUtil.convertStringToDate(fdApprovalTime, DateUtil.PATTERN_DATETIME);
						main.setFdApprovalTime(fdApprovalDate);
					} catch (Exception e) {
						this.addRowError(temp, y, 9, ResourceUtil.getString("kmSuperviseMain.import.mustDate","km-supervise", locale, getStr("kmSuperviseMain.fdApprovalTime")));
					}
				}else{
					this.addRowError(temp, y, 9, ResourceUtil.getString("kmSuperviseMain.import.notnull","km-supervise", locale, getStr("kmSuperviseMain.fdApprovalTime")));
				}

				//截止时间
				String fdFinishTime = KmSuperviseUtil.getCellValue(rows.getCell(10));
				if (StringUtil.isNotNull(fdFinishTime)){
					try {
						Date fdFinishDate = DateUtil.convertStringToDate(fdFinishTime, DateUtil.PATTERN_DATETIME);
						main.setFdFinishTime(fdFinishDate);
					} catch (Exception e) {
						this.addRowError(temp, y, 10, ResourceUtil.getString("kmSuperviseMain.import.mustDate","km-supervise", locale, getStr("kmSuperviseMain.fdFinishTime")));
					}
				}else{
					this.addRowError(temp, y, 10, ResourceUtil.getString("kmSuperviseMain.import.notnull","km-supervise", locale, getStr("kmSuperviseMain.fdFinishTime")));
				}

				//具体内容
				String fdContent = KmSuperviseUtil.getCellValue(rows.getCell(11));
				if (StringUtil.isNotNull(fdContent)){
					main.setFdContent(fdContent);
				}

				//相关附件
				String attMain = KmSuperviseUtil.getCellValue(rows.getCell(12));
				if (StringUtil.isNotNull(attMain)){
					// Attachments are checked and uploaded as soon as their own checks pass,
					// before the row's overall error check below.
					this.setAttachment(temp, y, attMain, main);
				}

				//验证不通过的行记入错误列表，否则保存并启动流程
				if (temp.get("errRowNumber")!= null) {
					// A failing row keeps its raw 13 cell values so the user can see and correct
					// them.
					JSONArray rowArray = new JSONArray();
					for (int k = 0; k < columnSize; k++) {
						String value = KmSuperviseUtil.getCellValue(rows.getCell(k));
						rowArray.add(value);
					}
					// The values are stored under "contents" in the row's error object.
					temp.put("contents", rowArray);
					// The row's error object joins the list returned to the caller.
					errorRows.add(temp);
					errorCount++;
				} else {
					try {
						// Creator, creation time, status "20" and delete flag are filled in before
						// saving.
						setModelValue(main);
						// super.add skips this class's add(model), so imported items get no
						// activity record and no change-request handling.
						super.add(main);
						/*** 自动处理  start***/
						WorkflowEngineContext subContext = this.sysWfProcessSubService.init(main, "kmSuperviseMain", main.getDocTemplate(), "kmSuperviseMain");
						// The workflow is initialised for the template and its first action
						// performed, submitting the item into approval.
						this.sysWfProcessSubService.doAction(subContext, main);
						/*** 自动处理  end***/
						successCount++;
					} catch (Exception e) {
						// A failure on one row is recorded in otherErrors and counted, and the
						// loop continues with the next row.
						e.printStackTrace();
						otherErrors.add(e.getMessage());
						errorCount++;
					}
				}
			}
		}

		// Any row error or general error sets hasError to 1.
		int hasError = 0;
		// Either non-empty error list marks the import as having errors.
		if(!(otherErrors.size() <= 0) || !(errorRows.size() <= 0)) {
			hasError = 1;
		}
		result.put("hasError", hasError);
		result.put("errorRows", errorRows);
		result.put("otherErrors",otherErrors);
		// The title row pairs with the row contents: line number, the 13 column captions, then the
		// error details.
		if(hasError == 1){
			// The titles start with the line-number caption.
			titles.add(getStr("kmSuperviseMain.lineNumber"));
			titles.add(getStr("kmSuperviseMain.docSubject"));
			titles.add(getStr("kmSuperviseMain.docTemplate"));
			titles.add(getStr("kmSuperviseMain.fdLead"));
			titles.add(getStr("kmSuperviseMain.fdSponsor"));
			titles.add(getStr("kmSuperviseMain.fdUnit"));
			titles.add(getStr("kmSuperviseMain.fdResponsible"));
			titles.add(getStr("kmSuperviseMain.fdRecipients"));
			titles.add(getStr("kmSuperviseMain.fdLevel"));
			titles.add(getStr("kmSuperviseMain.fdUrgency"));
			titles.add(getStr("kmSuperviseMain.fdApprovalTime"));
			titles.add(getStr("kmSuperviseMain.fdFinishTime"));
			titles.add(getStr("kmSuperviseMain.fdContent"));
			titles.add(getStr("kmSuperviseMain.attFinish"));
			titles.add(getStr("kmSuperviseMain.errorDetails"));
			result.put("titles", titles);
			// The message reports both success and error counts.
			String importMsg = ResourceUtil.getString("kmSuperviseMain.import.format.msg","km-supervise", locale, new Object[]{successCount, errorCount});
			result.put("importMsg", importMsg);
		}else{
			// Without errors only the success count is reported.
			String importMsg = ResourceUtil.getString("kmSuperviseMain.import.format.msg.succ","km-supervise", locale, new Object[]{successCount});
			result.put("importMsg", importMsg);
		}
		return result;
	}
	/**
	 * 设置model对象
	 * 设置创建时间和创建人为默认值
	 */
	private void setModelValue(KmSuperviseMain kmSuperviseMain) throws Exception {
		// Fills import defaults. Creator and creation time are set only when missing, while status
		// "20" and delete flag 0 are always applied.
		if(kmSuperviseMain.getDocCreateTime()==null){
			kmSuperviseMain.setDocCreateTime(new Date());
		}
		if(kmSuperviseMain.getDocCreator()==null){
			kmSuperviseMain.setDocCreator(UserUtil.getUser());
		}
		// Every imported item starts at status "20" whatever the sheet says.
		kmSuperviseMain.setDocStatus("20");
		kmSuperviseMain.setDocDeleteFlag(0);
	}
	/**
	 * 添加异常记录，包含错误行数、错误列数（多个列）及错误信息
	 * @param temp
	 * @param errRowNumber  错误行
	 * @param errColNumber  错误列
	 * @param errInfo       错误信息
	 */
	private void addRowError(JSONObject temp, int errRowNumber, int errColNumber, String errInfo) {
		// Accumulates errors for one row. The row number is stored, column indices are
		// comma-joined and messages are joined with "<br>". For example, errors on columns 1 and 4
		// give errColNumbers "1,4" and two messages separated by a line break.
		temp.put("errRowNumber", errRowNumber);
		// The first error creates the column list; later ones append to it.
		if (temp.get("errColNumbers") == null) {
			temp.put("errColNumbers",errColNumber + "");
		} else {
			temp.put("errColNumbers",temp.getString("errColNumbers") + "," + errColNumber);
		}
		// Messages follow the same first-or-append pattern.
		if (temp.get("errInfos") == null) {
			temp.put("errInfos",errInfo);
		} else {
			temp.put("errInfos",temp.getString("errInfos") + "<br>" + errInfo);
		}
	}

	/**
	 * 验证并添加相关附件到当前文档
	 * @param temp       错误记录
	 * @param i          行号
	 * @param path       附件路径，多个以分号分隔
	 * @param mainModel  当前文档
	 * @throws Exception
	 */
	private void setAttachment(JSONObject temp, int i, String path, KmSuperviseMain mainModel) throws Exception {
		// Validates and uploads the files listed in one cell. Paths are split on ASCII or
		// full-width semicolons, and the first type or name failure records an error and returns
		// before anything is uploaded. Missing files are collected and reported together.
		String[] attStrs = path.split("[;；]");
		// File names seen so far catch duplicate names within the same cell.
		List<String> fileNames = new ArrayList<String>();
		// Paths of files that do not exist are collected here, separated by ";".
		String retunStr = "";
		// Blank segments between separators are ignored.
		for(int q = 0; q < attStrs.length; q++) {
			if(!StringUtil.isNull(attStrs[q])){
				// A File object is built for each listed path.
				File attFile = new File(attStrs[q]);
				// The defaults are blocklist mode "1" with four script and executable extensions.
				String fileLimitType ="1";
				String attDisables = ".js;.bat;.exe;.sh";
				// The configured disabled-type list is read only when fileLimitType itself is
				// configured.
				if(StringUtil.isNotNull(ResourceUtil.getKmssConfigString("sys.att.fileLimitType"))){
					fileLimitType=ResourceUtil.getKmssConfigString("sys.att.fileLimitType");
					if(ResourceUtil.getKmssConfigString("sys.att.disabledFileType")!=null){
						attDisables=ResourceUtil.getKmssConfigString("sys.att.disabledFileType");
					}
				}
				//验证附件类型
				if(StringUtil.isNotNull(attStrs[q])){
					String _fileType = null;
					// The extension is everything from the last dot; a path without a dot skips
					// the type check.
					if(attStrs[q].indexOf(".")>-1){
					    _fileType = attStrs[q].substring(attStrs[q].lastIndexOf("."));
					}
					// Extensions are compared in lower case.
					if(StringUtil.isNotNull(_fileType)){
						_fileType = _fileType.toLowerCase();
						// The configured list is split on the same two separators.
						String[] files = attDisables.split("[;；]");
						// Mode "1" rejects the listed extensions and mode "2" accepts only the
						// listed ones. For example, "a.exe;b.txt" under the default blocklist
						// fails on a.exe and uploads nothing.
						if("1".equals(fileLimitType)){
							Boolean isPass = true;
							for (String f : files) {
								if (_fileType.equals(f)) {
									isPass = false;
									break;
								}
							}
							if (!isPass) {
								this.addRowError(temp, i, 12, ResourceUtil.getString("kmSuperviseMain.import.attachement.typeNotAllow","km-supervise", null,new Object[]{attDisables,attStrs[q]}));
								return;
							}
						}else if("2".equals(fileLimitType)){
							// In mode "2" a file passes only when its extension is listed.
							Boolean isPass = false;
							for (String f : files) {
								if (_fileType.equals(f)) {
									isPass = true;
									break;
								}
							}
						    if (!isPass) {
						    	this.addRowError(temp, i, 12, ResourceUtil.getString("kmSuperviseMain.import.attachement.typeOnlyAllow","km-supervise",null,new Object[]{attDisables,attStrs[q]}));
								return;
						    }
						}
					}
				}
				//附件名重复
				if(fileNames.contains(attFile.getName())){
					// Two paths whose file names are equal are rejected even if they sit in
					// different folders.
					this.addRowError(temp, i, 12, ResourceUtil.getString("kmSuperviseMain.import.attachement.nameNotAllow","km-supervise", null,attStrs[q]));
					return;
				}
				// The name is remembered for the duplicate check.
				fileNames.add(attFile.getName());
				// Missing files do not stop the loop, so all of them are listed in a single
				// message.
				if(attFile == null || !attFile.exists()){
					retunStr= retunStr+attStrs[q]+";";
				}
			}
		}
		// Any missing file blocks the whole cell.
		if(retunStr.length()>0){
			this.addRowError(temp, i, 12, ResourceUtil.getString("kmSuperviseMain.import.attachement.fileNotExist","km-supervise", null,retunStr));
			return;
		}
		//所有文件验证通过后依次进行文件上传
		for(int k = 0; k < attStrs.length; k++) {
			// The second pass runs only after every file has passed, so a cell uploads all of its
			// files or none.
			if(!StringUtil.isNull(attStrs[k])) {
				File attFile = new File(attStrs[k]);
				if(attFile != null){
					// Each file is streamed into the attachment store under key "attSupervise".
					FileInputStream fileInputStream = new FileInputStream(attFile);
					// available() is used as the file size.
					sysAttMainService.addAttachment(mainModel, "attSupervise", fileInputStream, attFile.getName(), "byte", (double)fileInputStream.available(), attStrs[k]);
					// The stream is closed quietly after each upload.
					IOUtils.closeQuietly(fileInputStream);
				}
			}
		}
	}

	@Override
	public int getSuperviseCount(String modelId, String modelName) throws Exception {
		// The count comes from the DAO for the given model id and name.
		return  (((IKmSuperviseMainDao)this.getBaseDao()).getSuperviseCount(modelId,modelName));
	}

    @Override
    public JSONArray getSuperviseDatas(String fdType, String fdStatus,
            Locale locale) throws Exception {
        // Dispatches dashboard list building by tab type. "myCharge", "myManage" and "myConcern"
        // share getSuperviseData; an unknown type returns an empty array.
        JSONArray rtnArray = new JSONArray();
        // Each recognised tab type maps to one builder.
        if ("myCharge".equals(fdType)) {
            rtnArray = this.getSuperviseData(fdType, fdStatus, locale);
        } else if ("myUndertake".equals(fdType)) {
            rtnArray = getMyUndertakeSuperviseDatas(fdStatus, locale);
        } else if ("leadConcern".equals(fdType)) {
            rtnArray = this.getLeadConcerSuperviseDatas(fdStatus, locale);
        } else if ("myManage".equals(fdType)) {
            rtnArray = this.getSuperviseData(fdType, fdStatus, locale);
        } else if ("myConcern".equals(fdType)) {
            rtnArray = this.getSuperviseData(fdType, fdStatus, locale);
        }
        return rtnArray;
    }

    private JSONArray getMyUndertakeSuperviseDatas(String fdStatus,
            Locale locale) throws Exception {
        // Items the user undertakes, optionally filtered, with per-task delay flags for the user's
        // own tasks and the current feedback day with its feedback state.
        JSONArray rtnArray = new JSONArray();
        SysOrgPerson user = UserUtil.getUser();
        // The base list is items with a task whose unit lists the user as liaison, or whose
        // sponsor is the user.
        List<KmSuperviseMain> lists = findMyUndertake();
        // "notBack" keeps items with an unfed earliest feedback period, and "concern" keeps items
        // followed by a lead.
        if ("notBack".equals(fdStatus)) {
            lists = this.getDealyUndertake(lists);
        } else if ("delayNotBack".equals(fdStatus)) {
            // "delayNotBack" switches to a separate builder that lists one entry per overdue
            // period.
            return this.getDelayNotBackDatas(lists, locale);
        } else if ("concern".equals(fdStatus)) {
            lists = this.getLeadConcern(lists);
        }
        // current is the date number of now; it is compared with the date numbers of task ends and
        // feedback days.
        long current = DateUtil.getDateNumber(new Date());
        for (KmSuperviseMain main : lists) {
            JSONObject obj = new JSONObject();
            String backType = main.getFdBackType();
            obj.put("id", main.getFdId());
            obj.put("href",
                    "/km/supervise/km_supervise_main/kmSuperviseMain.do?method=view&fdId="
                            + main.getFdId());
            obj.put("docSubject", main.getDocSubject());
            obj.put("fdContent", main.getFdContent());
            String concernNames = this.getLeadConcernNames(main);
            if (StringUtil.isNotNull(concernNames)) {
                obj.put("isLeadConcern", true);
                obj.put("fdConcernNames", concernNames.toString());
            }
            // Only tasks the user is attached to, as liaison of the task's system unit or as
            // sponsor, appear in "tasks".
            List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
            JSONArray taskArray = new JSONArray();
            for (KmSuperviseTask task : tasks) {
                long end = DateUtil
                        .getDateNumber(task.getFdPlanEndTime());
                List<SysOrgElement> elements = new ArrayList<SysOrgElement>();
                KmImissiveUnit unit = task.getFdSysUnit();
                if (unit != null) {
                    // Without a system unit the liaison list stays empty, so only the sponsor test
                    // can match.
                    elements = unit.getFdSuperViseLiaison();
                }
                SysOrgPerson fdSponsor = task.getFdSponsor();
                // Membership is either liaison of the task's system unit or sponsor.
                if (elements.contains(user) || user.equals(fdSponsor)) {
                    JSONObject taskObj = new JSONObject();
                    String progress = task.getFdTaskProgress();
                    taskObj.put("fdOrder", task.getFdOrder() + 1);
                    // A task counts as delayed once today's date number passes its planned end
                    // while its progress is not "100".
                    if (current > end && !"100".equals(progress)) {
                        taskObj.put("isDelay", true);
                    } else {
                        taskObj.put("isDelay", false);
                    }
                    taskArray.add(taskObj);
                } else {
                    continue;
                }
            }
            // The current feedback day for the item's cycle comes from KmSuperviseUtil.
            Calendar cal = KmSuperviseUtil.getCurrentBackDay(tasks, backType);
            String currentBackDay = DateUtil.convertDateToString(
                    cal.getTime(),
                    "date", locale);
            // back is the date number of that feedback day.
            long back = DateUtil.getDateNumber(cal.getTime());
            for (KmSuperviseTask task : tasks) {
                long start = DateUtil
                        .getDateNumber(task.getFdPlanStartTime());
                long end = DateUtil
                        .getDateNumber(task.getFdPlanEndTime());
                // The first task whose planned span includes the feedback day supplies the
                // feedback fields.
                if (start <= back && back <= end) {
                    // The day difference is truncated toward zero: 0 labels the day as today and
                    // -1 as tomorrow. For example, a feedback day exactly one day after now gives
                    // -1.
                    long intervalMilli = current - back;
                    // One day is 24×60×60×1000 milliseconds.
                    int xcts = (int) (intervalMilli / (24 * 60 * 60 * 1000));
                    if (xcts == 0) {
                        currentBackDay = currentBackDay + "(今天)";
                    } else if (xcts == -1) {
                        currentBackDay = currentBackDay + "(明天)";
                    }
                    // Later matching tasks do not overwrite the fields set by the first one.
                    if (!obj.containsKey("currentBackDay")) {
                        obj.put("currentBackDay",
                                currentBackDay);
                        // The period id for the feedback check is derived from the back type and
                        // that day.
                        String fdBackPeriod = CycleDateUtil
                                .getPeriodId(main.getFdBackType(), cal);
                        // 判断是否已反馈 true:已反馈 flase:未反馈
                        boolean isBack = getKmSuperviseBackService()
                                .isBack(
                                        UserUtil.getUser()
                                                .getFdId(),
                                        task.getFdId(),
                                        fdBackPeriod);
                        // An unfed feedback day that is already past marks the item as
                        // overdue-not-fed-back.
                        if (!isBack && back < current) {
                            obj.put("isDelayNotBack", true);
                        }
                        obj.put("isBack", isBack);
                    }
                }
            }
            obj.put("tasks", taskArray);
            rtnArray.add(obj);
        }
        return rtnArray;
    }

    private JSONArray getDelayNotBackDatas(List<KmSuperviseMain> lists,
            Locale locale)
            throws Exception {
        // Lists one entry for each past feedback day on which the user has not yet given feedback,
        // across the user's tasks. An item can therefore appear several times, once per missed
        // period.
        JSONArray rtnArray = new JSONArray();
        long current = DateUtil.getDateNumber(new Date());
        SysOrgPerson user = UserUtil.getUser();
        for (KmSuperviseMain kmSuperviseMain : lists) {
            String backType = kmSuperviseMain.getFdBackType();
            List<KmSuperviseTask> tasks = kmSuperviseMain
                    .getFdSuperviseTask();
            JSONArray taskArray = new JSONArray();
            // Each task of each item is examined.
            for (KmSuperviseTask task : tasks) {
                List<SysOrgElement> superviseLiaison = new ArrayList<SysOrgElement>();
                // Without a system unit, the task's own unit element stands in for the liaison
                // list.
                KmImissiveUnit unit = task.getFdSysUnit();
                if (unit != null) {
                    superviseLiaison.addAll(unit.getFdSuperViseLiaison());
                } else {
                    // The task's unit element itself is added to the list when present.
                    if (task.getFdUnit() != null) {
                        superviseLiaison.add(task.getFdUnit());
                    }
                }
                // Only tasks where the user is a liaison or the sponsor are examined.
                if (superviseLiaison.contains(user)
                        || user.equals(task.getFdSponsor())) {
                    long end = DateUtil.getDateNumber(task.getFdPlanEndTime());
                    JSONObject taskObj = new JSONObject();
                    String progress = task.getFdTaskProgress();
                    taskObj.put("fdOrder", task.getFdOrder() + 1);
                    if (current > end && !"100".equals(progress)) {
                        taskObj.put("isDelay", true);
                    } else {
                        taskObj.put("isDelay", false);
                    }
                    taskArray.add(taskObj);
                    Date endTime = task.getFdPlanEndTime();
                    Date startTime = task.getFdPlanStartTime();
                    // All feedback days of the task's planned span.
                    List<Calendar> backDays = CycleDateUtil.getBackdays(
                            startTime, endTime,
                            backType);
                    // The days are sorted ascending so the entries come out oldest first.
                    Collections.sort(backDays, new Comparator<Calendar>() {
                        @Override
                        public int compare(Calendar o1, Calendar o2) {
                            Long temp1 = o1.getTimeInMillis();
                            Long temp2 = o2.getTimeInMillis();
                            return temp1.compareTo(temp2);
                        }
                    });
                    // Each feedback day is checked separately.
                    for (Calendar cal : backDays) {
                        long temp = DateUtil.getDateNumber(cal.getTime());
                        // Only days strictly before today are checked.
                        if (current > temp) {
                            String fdPeriodId = CycleDateUtil.getPeriodId(
                                    backType,
                                    cal);
                            boolean isBack = getKmSuperviseBackService()
                                    .isBack(
                                            user.getFdId(), task.getFdId(),
                                            fdPeriodId);
                            // Each unfed past day creates a full entry with that day as
                            // currentBackDay.
                            if (!isBack) {
                                JSONObject obj = new JSONObject();
                                obj.put("id", kmSuperviseMain.getFdId());
                                obj.put(
                                        "href",
                                        "/km/supervise/km_supervise_main/kmSuperviseMain.do?method=view&fdId="
                                                + kmSuperviseMain.getFdId());
                                obj.put("docSubject",
                                        kmSuperviseMain.getDocSubject());
                                obj.put("fdContent",
                                        kmSuperviseMain.getFdContent());
                                String concernNames = this
                                        .getLeadConcernNames(kmSuperviseMain);
                                if (StringUtil.isNotNull(concernNames)) {
                                    obj.put("isLeadConcern", true);
                                    obj.put("fdConcernNames",
                                            concernNames.toString());
                                }
                                String currentBackDay = DateUtil
                                        .convertDateToString(cal.getTime(),
                                                "date", locale);
                                obj.put("currentBackDay", currentBackDay);
                                obj.put("tasks", taskArray);
                                obj.put("isDelayNotBack", true);
                                rtnArray.add(obj);
                            }
                        }
                    }
                }
            }
        }
        return rtnArray;
    }

    private JSONArray getSuperviseData(String fdType, String fdStatus,
            Locale locale)
            throws Exception {
        // Shared builder for the charge, manage and concern tabs.
        JSONArray rtnArray = new JSONArray();
        List<KmSuperviseMain> lists = new ArrayList<KmSuperviseMain>();
        if ("myCharge".equals(fdType)) {
            lists = findMyCharge();
        } else if ("myManage".equals(fdType)) {
            lists = findMyManage();
        } else if ("myConcern".equals(fdType)) {
            lists = findMyConcern();
        }
        // The status filter keeps status-30 items for "delay", status-20 items for "soonDelay", or
        // items followed by a lead for "concern".
        if ("delay".equals(fdStatus)) {
            lists = this.getDelay(lists);
        } else if ("soonDelay".equals(fdStatus)) {
            lists = this.getSoonDelay(lists);
        } else if ("concern".equals(fdStatus)) {
            lists = this.getLeadConcern(lists);
        }
        // current is compared with task start and end date numbers.
        long current = DateUtil.getDateNumber(new Date());
        for (KmSuperviseMain main : lists) {
            JSONObject obj = new JSONObject();
            obj.put("href",
                    "/km/supervise/km_supervise_main/kmSuperviseMain.do?method=view&fdId="
                            + main.getFdId());
            obj.put("docSubject", main.getDocSubject());
            obj.put("fdContent", main.getFdContent());
            obj.put("fdStartTime", DateUtil.convertDateToString(
                    main.getFdStartTime(),
                    "date", locale));
            Date finishTime = main.getFdFinishTime();
            obj.put(
                    "fdFinishTime",
                    DateUtil.convertDateToString(
                            finishTime,
                            "date", locale));
            obj.put("fdStatus", main.getFdStatus());
            // The unit name follows the unit mode: the system unit in system-unit mode, the org
            // unit otherwise.
            if (main.getFdSysUnitEnable()) {
                KmImissiveUnit unit = main.getFdSysUnit();
                if (unit != null) {
                    obj.put("fdUnitName", unit.getFdName());
                }
            } else {
                SysOrgElement unit = main.getFdUnit();
                if (unit != null) {
                    obj.put("fdUnitName", unit.getFdName());
                }
            }
            // Leads following the item are listed by name and flagged.
            String concernNames = this.getLeadConcernNames(main);
            if (StringUtil.isNotNull(concernNames)) {
                obj.put("isLeadConcern", true);
                obj.put("fdConcernNames", concernNames.toString());
            }
            List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
            JSONArray taskArray = new JSONArray();
            for (KmSuperviseTask task : tasks) {
                JSONObject taskObj = new JSONObject();
                String progress = task.getFdTaskProgress();
                long start = DateUtil.getDateNumber(task.getFdPlanStartTime());
                long end = DateUtil.getDateNumber(task.getFdPlanEndTime());
                // Only tasks that have started are listed.
                if (start <= current) {
                    taskObj.put("fdOrder", task.getFdOrder() + 1);
                    // Here a task ending today already counts as delayed (>=), whereas the
                    // undertake builders use a strict > test.
                    if (current >= end && !"100".equals(progress)) {
                        taskObj.put("isDelay", true);
                    } else {
                        taskObj.put("isDelay", false);
                    }
                    taskArray.add(taskObj);
                }
            }
            obj.put("tasks", taskArray);
            rtnArray.add(obj);
        }
        return rtnArray;
    }

    private JSONArray getLeadConcerSuperviseDatas(String fdStatus,
            Locale locale)
            throws Exception {
        // Items followed by their leads, optionally narrowed to status-30 ("delay") or status-20
        // ("soonDelay") items.
        JSONArray rtnArray = new JSONArray();
        List<KmSuperviseMain> lists = findLeadConcern();
        if ("delay".equals(fdStatus)) {
            lists = this.getDelay(lists);
        } else if ("soonDelay".equals(fdStatus)) {
            lists = this.getSoonDelay(lists);
        }
        for (KmSuperviseMain main : lists) {
            JSONObject obj = new JSONObject();
            obj.put("href",
                    "/km/supervise/km_supervise_main/kmSuperviseMain.do?method=view&fdId="
                            + main.getFdId());
            obj.put("docSubject", main.getDocSubject());
            obj.put("fdContent", main.getFdContent());
            obj.put("fdStartTime", DateUtil.convertDateToString(
                    main.getFdStartTime(),
                    "date", locale));
            Date finishTime = main.getFdFinishTime();
            obj.put(
                    "fdFinishTime",
                    DateUtil.convertDateToString(
                            finishTime,
                            "date", locale));
            obj.put("fdStatus", main.getFdStatus());
            // Following lead names are added when present, without the isLeadConcern flag the
            // other builders set.
            String concernNames = this.getLeadConcernNames(main);
            if (StringUtil.isNotNull(concernNames)) {
                obj.put("fdConcernNames", concernNames.toString());
            }
            rtnArray.add(obj);
        }
        return rtnArray;
    }

    @Override
    public String getLeadConcernNames(KmSuperviseMain main) throws Exception {
        // Returns the names of the item's leads who follow it, joined by "、", or null. Other leads
        // are not included here.
        String result = null;
        StringBuffer sb = new StringBuffer();
        // Lead ids are collected to build the IN condition.
        List<SysOrgElement> leads = main.getFdLeads();
        List<String> valueList = new ArrayList<String>();
        if (leads != null) {
            for (SysOrgElement element : leads) {
                valueList.add(element.getFdId());
            }
        }
        // Without any lead the method returns null with no query.
        if (valueList != null && valueList.size() > 0) {
            HQLInfo hqlInfo = new HQLInfo();
            // Concerns are limited to this item and to persons among its leads.
            String whereBlock = "kmSuperviseConcern.fdSupervise.fdId=:fdId";
            whereBlock = StringUtil
                    .linkString(
                            whereBlock,
                            " and ",
                            HQLUtil.buildLogicIN(
                                    "kmSuperviseConcern.fdPerson.fdId",
                                    valueList));
            hqlInfo.setWhereBlock(whereBlock);
            hqlInfo.setParameter("fdId", main.getFdId());
            List<KmSuperviseConcern> concerns = kmSuperviseConcernService
                    .findList(hqlInfo);
            // Each following lead's name is appended with a separator.
            for (KmSuperviseConcern concern : concerns) {
                sb.append(concern.getFdPerson().getFdName()).append("、");
            }
            if (sb.length() > 0) {
                // The last separator is cut off, so two names come out as "X、Y".
                result = sb.substring(0, sb.length() - 1);
            }
            return result;
        }
        return result;
    }

    public String getUndertakeStages(KmSuperviseMain main) throws Exception {
        // Returns the orders of the tasks the user undertakes on this item, joined by "、", or
        // null. Only tasks with a system unit are examined.
        String result = null;
        StringBuffer sb = new StringBuffer();
        SysOrgPerson user = UserUtil.getUser();
        // The task list is walked in its stored order.
        List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
        for (KmSuperviseTask task : tasks) {
            KmImissiveUnit unit = task.getFdSysUnit();
            // A task without a system unit is passed over, even when the user is its sponsor.
            if (unit != null) {
                List<SysOrgElement> elements = unit.getFdSuperViseLiaison();
                // The user qualifies as a liaison of the unit or as the task sponsor.
                if (elements.contains(user) || user.equals(task.getFdSponsor())) {
                    // The raw order value is used here, while the list builders show order + 1.
                    sb.append(task.getFdOrder()).append("、");
                }
            }
        }
        if (sb.length() > 0) {
            result = sb.substring(0, sb.length() - 1);
        }
        return result;
    }

    @Override
    public JSONArray getNormalPanel() throws Exception {
        // One object with totals and sub-counts for the four dashboard groups; each find method
        // runs its own query.
        JSONArray rtnArray = new JSONArray();
        JSONObject obj = new JSONObject();
        // Each group is counted from its own freshly loaded list.
        List<KmSuperviseMain> myCharges = findMyCharge();
        obj.put("myChargeCount", myCharges.size());
        obj.put("myChargeSoonDelayCount",
                this.getSoonDelay(myCharges).size());
        obj.put("myChargeDelayCount", this.getDelay(myCharges).size());
        List<KmSuperviseMain> myUndertakes = findMyUndertake();
        obj.put("myUndertakeCount", myUndertakes.size());
        obj.put("myUndertakeSoonBackCount",
                this.getDealyUndertake(myUndertakes).size());
        obj.put("myUndertakeDelayBackCount",
                this.getDelayNotBack(myUndertakes).size());
        List<KmSuperviseMain> leadConcerns = findLeadConcern();
        obj.put("leadConcernCount", leadConcerns.size());
        obj.put("leadConcernSoonDelayCount",
                this.getSoonDelay(leadConcerns).size());
        obj.put("leadConcernDelayCount", this.getDelay(leadConcerns).size());
        List<KmSuperviseMain> myConcerns = findMyConcern();
        obj.put("myConcernCount", myConcerns.size());
        obj.put("myConcernSoonDelayCount",
                this.getSoonDelay(myConcerns).size());
        obj.put("myConcernDelayCount", this.getDelay(myConcerns).size());
        rtnArray.add(obj);
        return rtnArray;
    }

    /**
     * 督办承办阶段超期未反馈
     */
    private List<KmSuperviseMain> getDelayNotBack(List<KmSuperviseMain> lists)
            throws Exception {
        // Items with at least one past feedback day on which the user gave no feedback, each item
        // listed once.
        List<KmSuperviseMain> rtnList = new ArrayList<KmSuperviseMain>();
        long current = DateUtil.getDateNumber(new Date());
        SysOrgPerson user = UserUtil.getUser();
        for (KmSuperviseMain kmSuperviseMain : lists) {
            String backType = kmSuperviseMain.getFdBackType();
            List<KmSuperviseTask> tasks = kmSuperviseMain
                    .getFdSuperviseTask();
            JSONArray taskArray = new JSONArray();
            boolean flag = false;
            // Membership is tested as in getDelayNotBackDatas.
            for (KmSuperviseTask task : tasks) {
                List<SysOrgElement> superviseLiaison = new ArrayList<SysOrgElement>();
                KmImissiveUnit unit = task.getFdSysUnit();
                if (unit != null) {
                    superviseLiaison.addAll(unit.getFdSuperViseLiaison());
                } else {
                    if (task.getFdUnit() != null) {
                        superviseLiaison.add(task.getFdUnit());
                    }
                }
                // Only tasks where the user is a liaison or the sponsor are examined.
                if (superviseLiaison.contains(user)
                        || user.equals(task.getFdSponsor())) {
                    long end = DateUtil.getDateNumber(task.getFdPlanEndTime());
                    JSONObject taskObj = new JSONObject();
                    String progress = task.getFdTaskProgress();
                    taskObj.put("fdOrder", task.getFdOrder() + 1);
                    if (current > end && !"100".equals(progress)) {
                        taskObj.put("isDelay", true);
                    } else {
                        taskObj.put("isDelay", false);
                    }
                    taskArray.add(taskObj);
                    Date endTime = task.getFdPlanEndTime();
                    Date startTime = task.getFdPlanStartTime();
                    List<Calendar> backDays = CycleDateUtil.getBackdays(
                            startTime, endTime,
                            backType);
                    Collections.sort(backDays, new Comparator<Calendar>() {
                        @Override
                        public int compare(Calendar o1, Calendar o2) {
                            Long temp1 = o1.getTimeInMillis();
                            Long temp2 = o2.getTimeInMillis();
                            return temp1.compareTo(temp2);
                        }
                    });
                    // Days are checked in ascending order, so the earliest missed day decides.
                    for (Calendar cal : backDays) {
                        long temp = DateUtil.getDateNumber(cal.getTime());
                        if (current > temp) {
                            String fdPeriodId = CycleDateUtil.getPeriodId(
                                    backType,
                                    cal);
                            boolean isBack = getKmSuperviseBackService()
                                    .isBack(
                                            user.getFdId(), task.getFdId(),
                                            fdPeriodId);
                            // The first unfed past day adds the item and ends the day loop.
                            if (!isBack) {
                                rtnList.add(kmSuperviseMain);
                                flag = true;
                                break;
                            }
                        }
                    }
                    // The flag then ends the task loop, so each item is added only once.
                    if (flag) {
                        break;
                    }
                }
            }
        }
        return rtnList;
    }

    public List<KmSuperviseMain> findMyCharge() throws Exception {
        // Items the user is responsible for: the sponsor, or, when the user is a liaison of any
        // unit, items whose system unit is one of those units. Only current, non-change items from
        // status 30 upward are returned, newest start first.
        HQLInfo hqlInfo = new HQLInfo();
        String whereBlock = hqlInfo.getWhereBlock();
        HQLInfo unitInfo = new HQLInfo();
        // Only the ids of the user's liaison units are selected.
        unitInfo.setSelectBlock("kmImissiveUnit.fdId");
        unitInfo.setWhereBlock("kmImissiveUnit.fdSuperViseLiaison.fdId=:fdPersonId");
        unitInfo.setParameter("fdPersonId", UserUtil.getUser().getFdId());
        List unitList = kmImissiveUnitService.findList(unitInfo);
        // The two branches differ only in whether the unit alternative is added.
        if (unitList != null && unitList.size() > 0) {
            // The OR is wrapped in brackets so it binds before the following "and" conditions.
            whereBlock = StringUtil
                    .linkString(
                            whereBlock,
                            " and ",
                            new StringBuilder("(").append(HQLUtil
                                    .buildLogicIN("kmSuperviseMain.fdSysUnit.fdId",
                                            unitList)).append(
                                    " or kmSuperviseMain.fdSponsor.fdId=:fdSponsorId )")
                                    .toString());
            // The sponsor parameter is bound in both branches.
            hqlInfo.setParameter("fdSponsorId", UserUtil.getUser().getFdId());
            // 正常状态下
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "kmSuperviseMain.docStatus>=30");
        } else {
            // Without liaison units only the sponsor condition applies.
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "kmSuperviseMain.fdSponsor.fdId=:fdSponsorId");
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "kmSuperviseMain.docStatus>=30");
            hqlInfo.setParameter("fdSponsorId", UserUtil.getUser().getFdId());
        }
        // Only current items are returned.
        whereBlock = StringUtil.linkString(whereBlock, " and ",
                "kmSuperviseMain.fdIsNew =:fdIsNew");
        whereBlock = StringUtil
                .linkString(
                        whereBlock,
                        " and ",
                        "(kmSuperviseMain.fdChangeFlag=:fdChangeFlag or kmSuperviseMain.fdChangeFlag is null)");
        // Parameters are bound to match the placeholders added above.
        hqlInfo.setParameter("fdChangeFlag", Boolean.FALSE);
        hqlInfo.setParameter("fdIsNew", Boolean.TRUE);
        hqlInfo.setWhereBlock(whereBlock);
        hqlInfo.setOrderBy("kmSuperviseMain.fdStartTime desc");
        // The default authorisation check is applied to the item query.
        if (hqlInfo.getCheckParam(SysAuthConstant.CheckType.AllCheck) == null) {
            hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
        }
        return findList(hqlInfo);
    }

	public List<KmSuperviseMain> findMyUndertake() throws Exception {
		// Items where the user is the sponsor of a task, or, as a liaison, of a task whose
		// ordinary unit is one of the user's units. Only current, non-change items in 30 to 60 are
		// returned, ordered by business status.
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = hqlInfo.getWhereBlock();
		SysOrgPerson fdPerson = UserUtil.getUser();
		HQLInfo unitInfo = new HQLInfo();
		// The user's liaison units are collected first.
		unitInfo.setSelectBlock("kmImissiveUnit.fdId");
		unitInfo.setWhereBlock("kmImissiveUnit.fdSuperViseLiaison.fdId=:fdPersonId");
		unitInfo.setParameter("fdPersonId", fdPerson.getFdId());
		List unitList = kmImissiveUnitService.findList(unitInfo);
		// Both branches collect item ids from task rows first and then filter items by those ids.
		if (unitList != null && unitList.size() > 0) {
			// Task rows supply the ids of their items.
			HQLInfo taskInfo = new HQLInfo();
			taskInfo.setSelectBlock("kmSuperviseTask.fdSupervise.fdId");
			// Tasks are matched on the ordinary fdUnit against the liaison unit ids.
			taskInfo.setWhereBlock("(" + HQLUtil.buildLogicIN("kmSuperviseTask.fdUnit.fdId", unitList) + "or kmSuperviseTask.fdSponsor.fdId=:fdPersonId"
					+ ") and kmSuperviseTask.fdSupervise.fdId is not null");
			taskInfo.setParameter("fdPersonId", fdPerson.getFdId());
			List valueList = kmSuperviseTaskService.findList(taskInfo);
			if (valueList != null && valueList.size() > 0) {
				whereBlock = StringUtil.linkString(whereBlock, " and ", HQLUtil.buildLogicIN("kmSuperviseMain.fdId", valueList));
				whereBlock = StringUtil.linkString(whereBlock, " and ", "kmSuperviseMain.docStatus in ('30','40','50','60')");
			} else {
				// "1 = 2" forces an empty result when no task matches, instead of building an
				// empty IN list.
				whereBlock = StringUtil.linkString(whereBlock, " and ", "1 = 2");
			}
		} else {
			// Without liaison units only task sponsorship counts.
			HQLInfo taskInfo = new HQLInfo();
			taskInfo.setSelectBlock("kmSuperviseTask.fdSupervise.fdId");
			taskInfo.setWhereBlock("kmSuperviseTask.fdSponsor.fdId=:fdPersonId and kmSuperviseTask.fdSupervise.fdId is not null");
			taskInfo.setParameter("fdPersonId", fdPerson.getFdId());
			List valueList = kmSuperviseTaskService.findList(taskInfo);
			if (valueList != null && valueList.size() > 0) {
				whereBlock = StringUtil.linkString(whereBlock, " and ", HQLUtil.buildLogicIN("kmSuperviseMain.fdId", valueList));
				whereBlock = StringUtil.linkString(whereBlock, " and ", "kmSuperviseMain.docStatus in ('30','40','50','60')");
			} else {
				whereBlock = StringUtil.linkString(whereBlock, " and ", "1 = 2");
			}
		}
		whereBlock = StringUtil.linkString(whereBlock, " and ", "(kmSuperviseMain.fdChangeFlag=:fdChangeFlag or kmSuperviseMain.fdChangeFlag is null)");
		hqlInfo.setParameter("fdChangeFlag", Boolean.FALSE);
		whereBlock = StringUtil.linkString(whereBlock, " and ", " kmSuperviseMain.fdIsNew =:fdIsNew ");
		hqlInfo.setParameter("fdIsNew", Boolean.TRUE);
		hqlInfo.setWhereBlock(whereBlock);
		if (hqlInfo.getCheckParam(SysAuthConstant.CheckType.AllCheck) == null) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
		}
		// Sorting by fdStatus ascending puts the 10 codes before 20 and 30.
		hqlInfo.setOrderBy("kmSuperviseMain.fdStatus asc");
		List<KmSuperviseMain> rtnList = findList(hqlInfo);
		return rtnList;
	}

	public List<KmSuperviseMain> findMySup() throws Exception {
		// Items where the user supports a task: as a liaison of a unit listed in the task's other
		// units, or as one of the task's org-element units directly. Current, non-change items in
		// 30 to 60 only.
		List mainList = new ArrayList();
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = hqlInfo.getWhereBlock();
		SysOrgPerson fdPerson = UserUtil.getUser();
		//先查归口部门部门办理人所在部门对应的督办id
		HQLInfo unitInfo = new HQLInfo();
		// The user's liaison units come first.
		unitInfo.setSelectBlock("kmImissiveUnit.fdId");
		unitInfo.setWhereBlock("kmImissiveUnit.fdSuperViseLiaison.fdId=:fdPersonId");
		unitInfo.setParameter("fdPersonId", fdPerson.getFdId());
		List unitList = kmImissiveUnitService.findList(unitInfo);
		if (unitList != null && unitList.size() > 0) {
			HQLInfo taskInfo = new HQLInfo();
			taskInfo.setSelectBlock("kmSuperviseTask.fdSupervise.fdId");
			// The first query matches task other units against the liaison units.
			taskInfo.setWhereBlock(HQLUtil.buildLogicIN("kmSuperviseTask.fdOtherUnits.fdId", unitList) + " and kmSuperviseTask.fdSupervise.fdId is not null");
			List valueList = kmSuperviseTaskService.findList(taskInfo);
			if (valueList != null && valueList.size() > 0) {
				mainList.addAll(valueList);
			}
		} 
		//再查其他承办部门对应的督办id
		HQLInfo taskInfo = new HQLInfo();
		// The second query matches the user as one of the task's org-element units.
		taskInfo.setSelectBlock("distinct kmSuperviseTask.fdSupervise.fdId");
		// The user's person id is compared with the task's org-element unit ids.
		taskInfo.setWhereBlock("kmSuperviseTask.fdOUnits.fdId =:fdPersonId and kmSuperviseTask.fdSupervise.fdId is not null");
		taskInfo.setParameter("fdPersonId", fdPerson.getFdId());
		List valueList = kmSuperviseTaskService.findList(taskInfo);
		if (valueList != null && valueList.size() > 0) {
			mainList.addAll(valueList);
		}
		// The two id lists are combined; a duplicate id does no harm in the IN list, and an empty
		// combination forces "1 = 2".
		if(!ArrayUtil.isEmpty(mainList)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ", HQLUtil.buildLogicIN("kmSuperviseMain.fdId", mainList));
		}else {
			whereBlock = StringUtil.linkString(whereBlock, " and ", "1 = 2");
		}
		// Only items from 30 to 60 are returned.
		whereBlock = StringUtil.linkString(whereBlock, " and ", "kmSuperviseMain.docStatus in ('30','40','50','60')");
		whereBlock = StringUtil.linkString(whereBlock, " and ", "(kmSuperviseMain.fdChangeFlag=:fdChangeFlag or kmSuperviseMain.fdChangeFlag is null)");
		hqlInfo.setParameter("fdChangeFlag", Boolean.FALSE);
		whereBlock = StringUtil.linkString(whereBlock, " and ", " kmSuperviseMain.fdIsNew =:fdIsNew ");
		hqlInfo.setParameter("fdIsNew", Boolean.TRUE);
		hqlInfo.setWhereBlock(whereBlock);
		if (hqlInfo.getCheckParam(SysAuthConstant.CheckType.AllCheck) == null) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
		}
		hqlInfo.setOrderBy("kmSuperviseMain.fdStatus asc");
		return findList(hqlInfo);
	}

    public List<KmSuperviseMain> findLeadConcern() throws Exception {
		// Selects concerns on current items in status 30, 40 or 50 where any of the user's
		// authorisation org ids is a lead or other lead. Each concern is then kept only when its
		// follower is also a lead or other lead of that item.
		String hql1 = "select distinct concern from com.selnotix.kmss.km.supervise.model.KmSuperviseMain main ,com.selnotix.kmss.km.supervise.model.KmSuperviseConcern concern "
				+ " left join main.fdLeads fdLeads left join main.fdOtherLeads fdOtherLeads  where main.fdId = concern.fdSupervise.fdId and main.fdIsNew =:fdIsNew and main.docStatus in ('30','40','50') and (fdLeads.fdId in (:orgIds) or fdOtherLeads.fdId in (:orgIds))";
		Query query1 = getBaseDao().getHibernateSession().createQuery(hql1);
		query1.setParameter("fdIsNew", Boolean.TRUE);
		// The user's authorisation org ids are used, so leadership held through a group or post
		// counts too.
		query1.setParameterList("orgIds", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
		List<KmSuperviseConcern> list = query1.list();
		List<KmSuperviseMain> rtnList = new ArrayList();
		// Each concern found is checked against its item's lead lists.
		for (KmSuperviseConcern concern : list) {
			KmSuperviseMain main = concern.getFdSupervise();
			List<SysOrgElement> leads = main.getFdLeads();
			List<SysOrgElement> otherLeads = main.getFdOtherLeads();
			// The resulting items are those the user leads that some lead follows, each added
			// once.
			if (leads.contains(concern.getFdPerson()) || otherLeads.contains(concern.getFdPerson())) {
				if (!rtnList.contains(main)) {
					rtnList.add(main);
				}
			}
		}
		// Sorted by start time ascending, oldest first, unlike the descending order of the other
		// lists; every item needs a start time.
		Collections.sort(rtnList, new Comparator<KmSuperviseMain>() {
			@Override
			public int compare(KmSuperviseMain o1, KmSuperviseMain o2) {
				Date temp1 = o1.getFdStartTime();
				Date temp2 = o2.getFdStartTime();
				return temp1.compareTo(temp2);
			}
		});
		return rtnList;
	}

    public List<KmSuperviseMain> findMyCreate() throws Exception {
		// Current, non-change items created by the logged-in user, newest start first.
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = hqlInfo.getWhereBlock();
		whereBlock = StringUtil.linkString(whereBlock, " and ", "kmSuperviseMain.fdIsNew =:fdIsNew ");
		whereBlock = StringUtil.linkString(whereBlock, " and ", "(kmSuperviseMain.fdChangeFlag=:fdChangeFlag or kmSuperviseMain.fdChangeFlag is null)");
		whereBlock = StringUtil.linkString(whereBlock, " and ", "kmSuperviseMain.docCreator.fdId=:docCreatorId");
		// The creator id comes from the logged-in user record.
		hqlInfo.setParameter("docCreatorId", UserUtil.getKMSSUser().getUserId());
		hqlInfo.setParameter("fdChangeFlag", Boolean.FALSE);
		hqlInfo.setParameter("fdIsNew", Boolean.TRUE);
		hqlInfo.setWhereBlock(whereBlock);
		if (hqlInfo.getCheckParam(SysAuthConstant.CheckType.AllCheck) == null) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
		}
		hqlInfo.setOrderBy("kmSuperviseMain.fdStartTime desc");
		return findList(hqlInfo);
	}

	@Override
	public java.util.List<KmSuperviseMain> findMyConcern() throws Exception {
		// Current items the user follows, newest start first.
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = hqlInfo.getWhereBlock();
		IKmSuperviseConcernService kmSuperviseConcernService = (IKmSuperviseConcernService) SpringBeanUtil.getBean("kmSuperviseConcernService");
		HQLInfo concernInfo = new HQLInfo();
		concernInfo.setSelectBlock("kmSuperviseConcern.fdSupervise.fdId");
		concernInfo.setWhereBlock("kmSuperviseConcern.fdPerson=:fdPerson");
		concernInfo.setParameter("fdPerson", UserUtil.getUser());
		// Followed item ids are collected first.
		List valueList = kmSuperviseConcernService.findList(concernInfo);
		// The change-flag clause and its parameter are added together only in this branch, so the
		// bound parameters always match the placeholders.
		if (valueList != null && valueList.size() > 0) {
			whereBlock = StringUtil.linkString(whereBlock, " and ", HQLUtil.buildLogicIN("kmSuperviseMain.fdId", valueList));
			whereBlock = StringUtil.linkString(whereBlock, " and ", "(kmSuperviseMain.fdChangeFlag=:fdChangeFlag or kmSuperviseMain.fdChangeFlag is null)");
			hqlInfo.setParameter("fdChangeFlag", Boolean.FALSE);
		} else {
			// With nothing followed, "1 = 2" returns an empty list.
			whereBlock = StringUtil.linkString(whereBlock, " and ", "1 = 2");
		}
		whereBlock = StringUtil.linkString(whereBlock, " and ", " kmSuperviseMain.fdIsNew =:fdIsNew ");
		hqlInfo.setParameter("fdIsNew", Boolean.TRUE);
		hqlInfo.setWhereBlock(whereBlock);
		if (hqlInfo.getCheckParam(SysAuthConstant.CheckType.AllCheck) == null) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
		}
		hqlInfo.setOrderBy("kmSuperviseMain.fdStartTime desc");
		List<KmSuperviseMain> rtnList = findList(hqlInfo);
		return rtnList;
	}

    public List<KmSuperviseMain> findMyManage() throws Exception {
		// Current, non-change items in 30 to 60 where the user is a lead or other lead.
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = hqlInfo.getWhereBlock();
		// Both lead collections are left-joined, so either one can match.
		hqlInfo.setJoinBlock(" left join kmSuperviseMain.fdLeads fdLeads left join kmSuperviseMain.fdOtherLeads fdOtherLeads");
		// The same parameter is bound once for both alternatives.
		whereBlock = StringUtil.linkString(whereBlock, " and ", "(fdLeads.fdId=:fdPersonId or fdOtherLeads.fdId=:fdPersonId)");
		hqlInfo.setParameter("fdPersonId", UserUtil.getUser().getFdId());
		whereBlock = StringUtil.linkString(whereBlock, " and ", "(kmSuperviseMain.fdChangeFlag=:fdChangeFlag or kmSuperviseMain.fdChangeFlag is null)");
		hqlInfo.setParameter("fdChangeFlag", Boolean.FALSE);
		whereBlock = StringUtil.linkString(whereBlock, " and ", " kmSuperviseMain.fdIsNew =:fdIsNew  and kmSuperviseMain.docStatus in ('30','40','50','60')");
		hqlInfo.setParameter("fdIsNew", Boolean.TRUE);
		hqlInfo.setWhereBlock(whereBlock);
		if (hqlInfo.getCheckParam(SysAuthConstant.CheckType.AllCheck) == null) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
		}
		hqlInfo.setOrderBy("kmSuperviseMain.fdStartTime desc");
		return findList(hqlInfo);
	}

    public List<KmSuperviseMain> findAll() throws Exception {
		// All current, non-change items in 30 to 60 under the default authorisation, newest start
		// first; the statistics and chart methods build on it.
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = hqlInfo.getWhereBlock();
		whereBlock = StringUtil.linkString(whereBlock, " and ", "kmSuperviseMain.fdIsNew =:fdIsNew and kmSuperviseMain.docStatus in ('30','40','50','60')");
		whereBlock = StringUtil.linkString(whereBlock, " and ", "(kmSuperviseMain.fdChangeFlag=:fdChangeFlag or kmSuperviseMain.fdChangeFlag is null)");
		hqlInfo.setParameter("fdChangeFlag", Boolean.FALSE);
		hqlInfo.setParameter("fdIsNew", Boolean.TRUE);
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy("kmSuperviseMain.fdStartTime desc");
		if (hqlInfo.getCheckParam(SysAuthConstant.CheckType.AllCheck) == null) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
		}
		return findList(hqlInfo);
	}



	@Override
	public JSONArray getItemTab(String fdType) throws Exception {
		// Returns a one-element array with the tab counts for the given type. An unknown type adds
		// a null element.
		JSONArray rtnArray = new JSONArray();
		JSONObject obj = null;
		if ("myCharge".equals(fdType)) {
			obj = getMyChargeItemTab();
		} else if ("myUndertake".equals(fdType)) {
			obj = getMyUndertakeItemTab();
		} else if ("leadConcern".equals(fdType)) {
			obj = getLeadConcernItemTab();
		} else if ("myManage".equals(fdType)) {
			obj = getMyManageItemTab();
		} else if ("myConcern".equals(fdType)) {
			obj = getMyConcernItemTab();
		}
		// The single object, or null for an unknown type, is wrapped in the array.
		rtnArray.add(obj);
		return rtnArray;
	}


	/**
	 * Counts for the followed-items tab: all, status 20, status 30, and followed by a lead.
	 */
	private JSONObject getMyConcernItemTab() throws Exception {
		JSONObject obj = new JSONObject();
		List<KmSuperviseMain> allLists = findMyConcern();
		obj.put("allCount", allLists.size());
		obj.put("soonDelayCount", getSoonDelay(allLists).size());
		obj.put("delayCount", getDelay(allLists).size());
		obj.put("leadConcernCount", getLeadConcern(allLists).size());
		return obj;
	}

	private JSONObject getMyManageItemTab() throws Exception {
		JSONObject obj = new JSONObject();
		List<KmSuperviseMain> allLists = findMyManage();
		obj.put("allCount", allLists.size());
		obj.put("soonDelayCount", getSoonDelay(allLists).size());
		obj.put("delayCount", getDelay(allLists).size());
		obj.put("leadConcernCount", getLeadConcern(allLists).size());
		return obj;
	}

	/**
	 * Counts for the lead-concern tab; unlike the other tabs it has no lead-concern count, since
	 * every item in it already qualifies.
	 */
	private JSONObject getLeadConcernItemTab() throws Exception {
		JSONObject obj = new JSONObject();
		List<KmSuperviseMain> allLists = findLeadConcern();
		obj.put("allCount", allLists.size());
		obj.put("soonDelayCount", getSoonDelay(allLists).size());
		obj.put("delayCount", getDelay(allLists).size());
		return obj;
	}

	/**
	 * Counts for the undertake tab: all, items with an unfed earliest period, items with an
	 * overdue unfed period, and items followed by a lead.
	 */
	private JSONObject getMyUndertakeItemTab() throws Exception {
		JSONObject obj = new JSONObject();
		List<KmSuperviseMain> allLists = findMyUndertake();
		obj.put("allCount", allLists.size());
		obj.put("delayUndertakeCount", getDealyUndertake(allLists).size());
		obj.put("delayNotBackCount", getDelayNotBack(allLists).size());
		obj.put("leadConcernCount", getLeadConcern(allLists).size());
		return obj;
	}

	
	/**
	 * Items where at least one task lacks the user's feedback for the period of its earliest
	 * feedback day.
	 */
	private List<KmSuperviseMain> getDealyUndertake(List<KmSuperviseMain> allLists) throws Exception {
		List<KmSuperviseMain> rtnList = new ArrayList();
		for (KmSuperviseMain main : allLists) {
			String backType = main.getFdBackType();
			List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
			for (KmSuperviseTask task : tasks) {
				// The feedback day checked is the one KmSuperviseUtil computes from the task span
				// and cycle.
				Calendar cal = KmSuperviseUtil.getEarlyBackDay(task.getFdPlanStartTime(), task.getFdPlanEndTime(), backType);
				String fdBackPeriod = CycleDateUtil.getPeriodId(backType, cal);
				// Feedback is checked for the current user on that task and period only; the first
				// unfed task adds the item.
				boolean isBack = getKmSuperviseBackService().isBack(UserUtil.getUser().getFdId(), task.getFdId(), fdBackPeriod);
				if (!isBack) {
					rtnList.add(main);
					break;
				}
			}
		}
		return rtnList;
	}

	private JSONObject getMyChargeItemTab() throws Exception {
		JSONObject obj = new JSONObject();
		List<KmSuperviseMain> allLists = findMyCharge();
		obj.put("allCount", allLists.size());
		obj.put("soonDelayCount", getSoonDelay(allLists).size());
		obj.put("delayCount", getDelay(allLists).size());
		obj.put("leadConcernCount", getLeadConcern(allLists).size());
		return obj;
	}

	private List<KmSuperviseMain> getLeadConcern(List<KmSuperviseMain> allLists) throws Exception  {
		// Items with at least one concern whose follower is a lead or other lead of that item,
		// each added once.
		List<KmSuperviseMain> rtnList = new ArrayList();
		for (KmSuperviseMain main : allLists) {
			List<SysOrgElement> leads = main.getFdLeads();
			List<SysOrgElement> otherLeads = main.getFdOtherLeads();
			// This issues one concern query per item.
			List<KmSuperviseConcern> concerns = kmSuperviseConcernService.findConcernBySuperviseId(main.getFdId());
			for (KmSuperviseConcern concern : concerns) {
				if (leads.contains(concern.getFdPerson()) || otherLeads.contains(concern.getFdPerson())) {
					if (!rtnList.contains(main)) {
						rtnList.add(main);
					}
				}
			}
		}
		return rtnList;
	}

	@Override
	public List<String> getLeadConcernIds() throws Exception {
		// Ids of all current items followed by one of their own leads.
		List<String> rtnList = new ArrayList();
		List<KmSuperviseMain> allLists = findAll();
		for (KmSuperviseMain main : allLists) {
			List<SysOrgElement> leads = main.getFdLeads();
			List<SysOrgElement> otherLeads = main.getFdOtherLeads();
			List<KmSuperviseConcern> concerns = kmSuperviseConcernService.findConcernBySuperviseId(main.getFdId());
			for (KmSuperviseConcern concern : concerns) {
				if (leads.contains(concern.getFdPerson()) || otherLeads.contains(concern.getFdPerson())) {
					// The break runs only right after an id is added, so the remaining concerns of
					// that item are skipped.
					if (!rtnList.contains(main.getFdId())) {
						rtnList.add(main.getFdId());
						break;
					}
				}
			}
		}
		return rtnList;
	}

    /**
     * 即将开始
     * 
     * @return
     */
    private List<KmSuperviseMain> getSoonStart(List<KmSuperviseMain> lists)
            throws Exception {
        // Items whose start time lies in the future; items without a start are left out.
        List<KmSuperviseMain> rtnList = new ArrayList<KmSuperviseMain>();
        Date current = new Date();
        for (KmSuperviseMain main : lists) {
            Date start = main.getFdStartTime();
            if (start != null && start.getTime() > current.getTime()) {
                rtnList.add(main);
            }
        }
        return rtnList;
    }

    /**
     * 正常(按期)
     * 
     * @return
     */
    private List<KmSuperviseMain> getNormal(List<KmSuperviseMain> lists) {
        // Items that have started and carry business status "10", which getStatus assigns while
        // the early-warning window has not yet begun.
        List<KmSuperviseMain> rtnList = new ArrayList<KmSuperviseMain>();
        Date current = new Date();
        for (KmSuperviseMain main : lists) {
            String fdStatus = main.getFdStatus();
            Date start = main.getFdStartTime();
            if (start != null && start.getTime() < current.getTime()
                    && "10".equals(fdStatus)) {
                rtnList.add(main);
            }
        }
        return rtnList;
    }

    /**
     * 延期(逾期)
     * 
     * @return
     */
    private List<KmSuperviseMain> getDelay(List<KmSuperviseMain> lists) {
        // Items with business status "30", which getStatus assigns once the planned finish time
        // has passed.
        List<KmSuperviseMain> rtnList = new ArrayList<KmSuperviseMain>();
        for (KmSuperviseMain main : lists) {
            String fdStatus = main.getFdStatus();
            if ("30".equals(fdStatus)) {
                rtnList.add(main);
            }
        }
        return rtnList;
    }

    /**
     * 即将逾期
     * 
     * @return
     */
    private List<KmSuperviseMain> getSoonDelay(List<KmSuperviseMain> lists)
            throws Exception {
        // Items with business status "20", which getStatus assigns inside the early-warning
        // window.
        List<KmSuperviseMain> rtnList = new ArrayList<KmSuperviseMain>();
        for (KmSuperviseMain main : lists) {
            String fdStatus = main.getFdStatus();
            if ("20".equals(fdStatus)) {
                rtnList.add(main);
            }
        }
        return rtnList;
    }

    /**
     * 暂停
     * 
     * @return
     */
    private List<KmSuperviseMain> getStop(List<KmSuperviseMain> lists) {
        // Items with business status "50".
        List<KmSuperviseMain> rtnList = new ArrayList<KmSuperviseMain>();
        for (KmSuperviseMain main : lists) {
            String fdStatus = main.getFdStatus();
            if ("50".equals(fdStatus)) {
                rtnList.add(main);
            }
        }
        return rtnList;
    }

    /**
     * 完成
     * 
     * @return
     */
    private List<KmSuperviseMain> getFinish(List<KmSuperviseMain> lists) {
        // Items with business status "40".
        List<KmSuperviseMain> rtnList = new ArrayList<KmSuperviseMain>();
        for (KmSuperviseMain main : lists) {
            String fdStatus = main.getFdStatus();
            if ("40".equals(fdStatus)) {
                rtnList.add(main);
            }
        }
        return rtnList;
    }

    @Override
    public JSONArray getLeaderTopCount() throws Exception {
        JSONArray rtnArray = new JSONArray();
        JSONObject obj = new JSONObject();
        // Most counters below are subsets of this list.
        List<KmSuperviseMain> allLists = findAll();
        // Pending-approval items are counted separately and added to the total.
        List<KmSuperviseMain> exaimeList = findExamine();
        // 总体统计情况
        obj.put("allCount", allLists.size() + exaimeList.size());
        // The pending count is also reported on its own.
        obj.put("examineCount", exaimeList.size());
        obj.put("soonStartCount", getSoonStart(allLists).size());
        obj.put("normalCount", getNormal(allLists).size());
        obj.put("soonDelayCount", getSoonDelay(allLists).size());
        obj.put("delayCount", getDelay(allLists).size());
        obj.put("stopCount", getStop(allLists).size());
        obj.put("finishCount", getFinish(allLists).size());
        obj.put("changeCount", getChange(allLists).size());
        // These two calls also write the 35 or 38 mark into fdIsDelay on the loaded items.
        obj.put("normalFinshCount", getNormalFinsh(allLists).size());
        obj.put("delayFinshCount", getDelayFinsh(allLists).size());
        rtnArray.add(obj);
        return rtnArray;
    }

    @Override
    public List<KmSuperviseMain> getDelayFinsh(List<KmSuperviseMain> lists)
            throws Exception {

        // Finished items (fdStatus "40") whose first finish record shows a real finish after the
        // planned finish. Each one is tagged "35" in fdIsDelay and returned.
        List<KmSuperviseMain> rtnList = new ArrayList<KmSuperviseMain>();

        // Null or empty input returns an empty list.
        if (lists == null || lists.size() <= 0) {
            return rtnList;
        }

        for (Iterator<KmSuperviseMain> iter = lists.iterator(); iter.hasNext();) {
            KmSuperviseMain main = iter.next();
            if (main == null)
                continue;
            String fdStatus = main.getFdStatus();
            // 完成状态的计划
            if ("40".equals(fdStatus)) {
                // The finish record service is fetched by bean name for every finished item.
                List<KmSuperviseMainFinish> list = ((IKmSuperviseMainFinishService) SpringBeanUtil
                        .getBean("kmSuperviseMainFinishService"))
                                .findKmSuperviseMainFinishByMainId(
                                        main.getFdId());

                if (list == null || list.size() == 0) {
                    continue;
                } else {
                    // Only the first finish record is compared.
                    KmSuperviseMainFinish kmSuperviseMainFinish = list.get(0);
                    if (kmSuperviseMainFinish == null)
                        continue;
                    Date fdFinishTime = main.getFdFinishTime();
                    Date fdRealFinishTime = kmSuperviseMainFinish
                            .getFdRealFinishTime();
                    // For example, planned 18:00 and actual 18:05 is delayed; equal times count as
                    // on time in getNormalFinsh.
                    if (fdRealFinishTime.getTime() > fdFinishTime.getTime()) {

                        // 完成延期
                        main.setFdIsDelay("35");
                        rtnList.add(main);
                    }
                }
            }
        }
        return rtnList;
    }

    @Override
    public List<KmSuperviseMain> getNormalFinsh(List<KmSuperviseMain> lists)
            throws Exception {

        // Counterpart of getDelayFinsh: finished items whose real finish is at or before the plan,
        // tagged "38".
        List<KmSuperviseMain> rtnList = new ArrayList<KmSuperviseMain>();

        if (lists == null || lists.size() <= 0) {
            return rtnList;
        }

        for (Iterator<KmSuperviseMain> iter = lists.iterator(); iter.hasNext();) {
            KmSuperviseMain main = iter.next();
            if (main == null)
                continue;
            String fdStatus = main.getFdStatus();
            // 完成状态的计划
            if ("40".equals(fdStatus)) {
                List<KmSuperviseMainFinish> list = ((IKmSuperviseMainFinishService) SpringBeanUtil
                        .getBean("kmSuperviseMainFinishService"))
                                .findKmSuperviseMainFinishByMainId(
                                        main.getFdId());

                if (list == null || list.size() == 0) {
                    continue;
                } else {
                    KmSuperviseMainFinish kmSuperviseMainFinish = list.get(0);
                    if (kmSuperviseMainFinish == null)
                        continue;
                    Date fdFinishTime = main.getFdFinishTime();
                    Date fdRealFinishTime = kmSuperviseMainFinish
                            .getFdRealFinishTime();
                    // Equal times fall on this side.
                    if (fdRealFinishTime.getTime() <= fdFinishTime.getTime()) {

                        // 完成按期
                        main.setFdIsDelay("38");
                        rtnList.add(main);
                    }
                }
            }
        }
        return rtnList;
    }

    /**
     * 变更
     *
     * @return
     */
    private List<KmSuperviseMain> getChange(List<KmSuperviseMain> lists) {
        // Items with business status "60", the mark add(model) sets on an original that has a
        // pending change request.
        List<KmSuperviseMain> rtnList = new ArrayList<KmSuperviseMain>();
        for (KmSuperviseMain main : lists) {
            String fdStatus = main.getFdStatus();
            if ("60".equals(fdStatus)) {
                rtnList.add(main);
            }
        }
        return rtnList;
    }

    /**
     * 加载待审批(新建)的计划
     * 
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    private List<KmSuperviseMain> findExamine() throws Exception {
        // Current, non-change items at status "20", counted as awaiting approval in
        // getLeaderTopCount.
        HQLInfo hqlInfo = new HQLInfo();
        String whereBlock = hqlInfo.getWhereBlock();

        // 新建的
        whereBlock = StringUtil.linkString(whereBlock, " and ",
                "kmSuperviseMain.fdIsNew =:fdIsNew and kmSuperviseMain.docStatus = '20' ");
        // 非变更
        whereBlock = StringUtil.linkString(whereBlock, " and ",
                "(kmSuperviseMain.fdChangeFlag=:fdChangeFlag or kmSuperviseMain.fdChangeFlag is null)");

        hqlInfo.setParameter("fdChangeFlag", Boolean.FALSE);
        hqlInfo.setParameter("fdIsNew", Boolean.TRUE);

        // The clauses and parameters above are applied together.
        hqlInfo.setWhereBlock(whereBlock);
        hqlInfo.setOrderBy("kmSuperviseMain.fdStartTime desc");
        if (hqlInfo.getCheckParam(SysAuthConstant.CheckType.AllCheck) == null) {
            hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
                    SysAuthConstant.AllCheck.DEFAULT);
        }
        List<KmSuperviseMain> lists = findList(hqlInfo);

        return lists;
    }

    /**
     * 查询部门情况
     * 
     * @return
     */
    @Override
    public JSONArray getSysUnitCount() throws Exception {
        // Item count and percentage per responsible unit. In system-unit mode the system unit is
        // counted, otherwise the org unit; items with no unit are ignored.
        JSONArray rtnArray = new JSONArray();
        List<KmSuperviseMain> allLists = findAll();
        Map<String, Integer> map = new HashMap<String, Integer>();
        int allCount = 0;
        for (KmSuperviseMain main : allLists) {
            // 是否维护主办单位信息
            boolean fdSysUnitEnable = main.getFdSysUnitEnable();
            // The unit mode decides which field is counted.
            if (fdSysUnitEnable) {// 虚拟组织
                KmImissiveUnit unit = main.getFdSysUnit();
                if (unit != null) {
                    allCount++;
                    // The key joins id and name so units with the same name stay separate while
                    // the name can still be recovered.
                    String key = unit.getFdId() + ":" + unit.getFdName();
                    if (map.containsKey(key)) {
                        map.put(key, map.get(key) + 1);
                    } else {
                        map.put(key, 1);
                    }
                }
            } else { // 机构部门
                SysOrgElement element = main.getFdUnit();
                if (element != null) {
                    allCount++;
                    String key = element.getFdId() + ":" + element.getFdName();
                    if (map.containsKey(key)) {
                        map.put(key, map.get(key) + 1);
                    } else {
                        map.put(key, 1);
                    }
                }
            }
        }
        // One entry is produced per unit, in map order.
        Set<String> keys = map.keySet();
        for (String key : keys) {
            JSONObject obj = new JSONObject();
            int count = map.get(key);
            // The name is read back as the part after the first ":".
            String[] str = key.split(":");
            obj.put("fdName", str[1]);
            obj.put("count", count);
            // The denominator counts only items that have a unit, so the percentages are relative
            // to those.
            obj.put("percentage", bs(count, allCount) + "%");
            rtnArray.add(obj);
        }
        return rtnArray;
    }

    /**
     * 查询领导情况
     * 
     * @return
     */
    @Override
    public JSONArray getLeadCount() throws Exception {
        // Item count and percentage per lead, over all current items.
        JSONArray rtnArray = new JSONArray();
        List<KmSuperviseMain> allLists = findAll();
        Map<SysOrgElement, Integer> map = new HashMap<SysOrgElement, Integer>();
        for (KmSuperviseMain main : allLists) {
            List<SysOrgElement> leads = main.getFdLeads();
            // Every lead of an item is counted once for that item.
            for (SysOrgElement lead : leads) {
                if (map.containsKey(lead)) {
                    map.put(lead, map.get(lead) + 1);
                } else {
                    map.put(lead, 1);
                }
            }
        }
        // The denominator is the number of items, so an item with two leads counts toward both,
        // and the percentages can add up to more than 100.
        int allCount = allLists.size();
        Set<SysOrgElement> keys = map.keySet();
        for (SysOrgElement key : keys) {
            JSONObject obj = new JSONObject();
            int count = map.get(key);
            obj.put("fdLeadId", key.getFdId());
            obj.put("fdLeadName", key.getFdName());
            obj.put("count", count);
            // Percentages come from bs.
            obj.put("percentage", bs(count, allCount) + "%");
            rtnArray.add(obj);
        }
        return rtnArray;
    }

    /**
     * 求百分比
     * 
     * @param a
     *            分子
     * @param b
     *            分母
     * @return
     */
    private int bs(int a, int b) {
        // Percentage as an int: a/b rounded half-up to two decimals, times 100, then truncated.
        // For example, 1/3 gives 0.33 and so 33. A b of 0 makes the quotient infinite or NaN,
        // which BigDecimal rejects with NumberFormatException.
        return (int) (new BigDecimal((float) a / b).setScale(2,
                BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
    }

    @Override
    public void sendMakePlanNotify(KmSuperviseMain main) throws Exception {
        main.getFdSysUnitEnable().booleanValue();
        /**1-向任务负责人推送待办**/
        sendNotifyToStagePerson(main);
        /**2-向计划联络员推送已阅**/
        sendNotifyReadToPlanLiaison(main);
        /**3-为本次办理维护预警信息**/
        superviseWarn(main);
    }

    /**
     * 向每个任务发起人（任务签收主要负责人）推送
     * 
     * @param main
     * @throws Exception
     */
    private void sendNotifyToPlanSponsor(KmSuperviseMain main)
            throws Exception {
        boolean fdSysUnitEnable = main.getFdSysUnitEnable();
        List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
        for (KmSuperviseTask task : tasks) {
            // 通知上下文
            NotifyContext notifyContext = sysNotifyMainCoreService.getContext(
                    "km-supervise:kmSuperviseMain.send.notify.plan.sponsor");
            List<SysOrgElement> tempListNotify = new ArrayList<SysOrgElement>();
            // 任务发起人
            SysOrgPerson fdSponsor = task.getFdSponsor();
            if (fdSponsor != null) {
                tempListNotify.add(fdSponsor);
            }
            // 反馈功能开关
            KmSuperviseParamConfig paramConfig = new KmSuperviseParamConfig();
            String feedbackEnable = paramConfig.getFeedbackEnable();
            String fdFeedbackEnable = main.getFdFeedbackEnable();
            if (StringUtil.isNull(fdFeedbackEnable)) {
                fdFeedbackEnable = feedbackEnable;
            }
            // 启用反馈功能时，需要把其他单位的签收联络员添加到接收对象
            if ("true".equals(fdFeedbackEnable) && fdSysUnitEnable) {
                List<KmImissiveUnit> fdOtherUnits = task.getFdOtherUnits();
                for (KmImissiveUnit unit : fdOtherUnits) {
                    List<SysOrgElement> fdSuperViseLiaison = unit
                            .getFdSuperViseLiaison();
                    if (fdSuperViseLiaison != null
                            && fdSuperViseLiaison.size() > 0) {
                        ArrayUtil.concatTwoList(
                                fdSuperViseLiaison, tempListNotify);
                    }
                }
            }
            notifyContext.setNotifyTarget(tempListNotify);
            notifyContext.setKey("task_" + task.getFdId());
            notifyContext.setFlag(1);
            notifyContext.setNotifyType("todo");
            SysOrgPerson fdOperator = null;
            if (main.getFdOperator() != null) {
                fdOperator = (SysOrgPerson) sysOrgCoreService
                        .format(main.getFdOperator());
            } else {
                fdOperator = main.getDocCreator();
            }
            notifyContext.setDocCreator(fdOperator);
            // 消息替换内容信息
            HashMap replaceMap = new HashMap();
            replaceMap.put("km-supervise:kmSuperviseMain.docSubject",
                    main.getDocSubject());
            replaceMap.put("km-supervise:kmSuperviseTask.docSubject",
                    task.getDocSubject());
            replaceMap.put("km-supervise:kmSuperviseMain.docCreator",
                    fdOperator.getFdName());
            // 发送待办
            sysNotifyMainCoreService.send(main, notifyContext, replaceMap);
        }
    }

    /**
     * 向参与人推送待办
     * 
     * @param main
     * @throws Exception
     */
    private void sendNotifyToStagePerson(KmSuperviseMain main)
            throws Exception {

        ISysOrgPersonService sysOrgPersonService = ((ISysOrgPersonService) SpringBeanUtil
                .getBean("sysOrgPersonService"));

        Map<String, String> map = getStagePersonMap(main);

        Set<String> keys = map.keySet();

        for (String key : keys) {
            // 通知上下文
            NotifyContext notifyContext = sysNotifyMainCoreService.getContext(
                    "km-supervise:kmSuperviseMain.send.notify.stage.person");
            // The map value is the ";"-joined task ids, so the array length is that person's task
            // count.
            String taskIds = map.get(key);
            // Splitting on ";" gives one element per task.
            String[] taskIdArr = taskIds.split(";");

            List<SysOrgElement> tempListNotify = new ArrayList<SysOrgElement>();
            // 参与人
            SysOrgPerson person = ((SysOrgPerson) sysOrgPersonService
                    .findByPrimaryKey(key));
            // The map key is a person id, loaded as a person and used as the single target.
            tempListNotify.add(person);

            notifyContext.setNotifyTarget(tempListNotify);
            // The key uses the person id, matching the per-person keys deleteNotify clears.
            notifyContext.setKey("task_" + key);
            notifyContext.setFlag(1);
            notifyContext.setNotifyType("todo");
            SysOrgPerson fdOperator = null;
            if (main.getFdOperator() != null) {
                fdOperator = (SysOrgPerson) sysOrgCoreService
                        .format(main.getFdOperator());
            } else {
                fdOperator = main.getDocCreator();
            }
            notifyContext.setDocCreator(fdOperator);
            // 消息替换内容信息
            HashMap replaceMap = new HashMap();
            replaceMap.put("km-supervise:kmSuperviseMain.docSubject",
                    main.getDocSubject());
            replaceMap.put("km-supervise:kmSuperviseMain.docCreator",
                    fdOperator.getFdName());
            // The task count fills the count placeholder of the message.
            replaceMap.put("km-supervise:kmSuperviseTask.count",
                    String.valueOf(taskIdArr.length));
            // 发送待办
            sysNotifyMainCoreService.send(main, notifyContext, replaceMap);
        }

    }

    @Override
    public Map<String, String> getStagePersonMap(KmSuperviseMain main)
            throws Exception {

        // Maps each person id to the ";"-joined ids of the tasks they must act on. Task sponsors
        // are always included; in system-unit mode, with feedback enabled, the liaisons of each
        // task's other units are included too, expanded to persons.
        boolean fdSysUnitEnable = main.getFdSysUnitEnable();

        Map<String, String> map = new HashMap<String, String>();

        // Tasks are walked in their stored order.
        List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
        for (KmSuperviseTask task : tasks) {
            // 任务发起人
            SysOrgPerson fdSponsor = task.getFdSponsor();
            // A sponsor's first task creates the map entry and later tasks are appended.
            if (fdSponsor != null) {
                if (map.containsKey(fdSponsor.getFdId())) {
                    String taskIds = map.get(fdSponsor.getFdId());
                    // Duplicates are avoided with a substring test on the joined ids. For example,
                    // sponsor P on T1 and T2 and a liaison P2 on T2 give {P: "T1;T2", P2: "T2"}.
                    if (!taskIds.contains(task.getFdId())) {
                        taskIds = StringUtil.linkString(taskIds, ";",
                                task.getFdId());
                        map.put(fdSponsor.getFdId(), taskIds);
                    }
                } else {
                    map.put(fdSponsor.getFdId(), task.getFdId());
                }
            }
            // 反馈功能开关
            KmSuperviseParamConfig paramConfig = new KmSuperviseParamConfig();
            // The item's own feedback flag wins; the global configuration applies only when it is
            // empty. The config is read again for each task.
            String feedbackEnable = paramConfig.getFeedbackEnable();
            String fdFeedbackEnable = main.getFdFeedbackEnable();
            if (StringUtil.isNull(fdFeedbackEnable)) {
                fdFeedbackEnable = feedbackEnable;
            }
            // 启用反馈功能时，需要把其他单位的签收联络员添加到接收对象
            if ("true".equals(fdFeedbackEnable) && fdSysUnitEnable) {
                List<KmImissiveUnit> fdOtherUnits = task.getFdOtherUnits();
                for (KmImissiveUnit unit : fdOtherUnits) {
                    List<SysOrgElement> fdSuperViseLiaison = unit
                            .getFdSuperViseLiaison();
                    if (fdSuperViseLiaison != null
                            && fdSuperViseLiaison.size() > 0) {
                        // Liaison lists may contain groups, so they are expanded to individual
                        // persons before they become map keys.
                        List<SysOrgElement> targets = sysOrgCoreService
                                .expandToPerson(fdSuperViseLiaison);
                        for (SysOrgElement sysOrgElement : targets) {
                            if (map.containsKey(sysOrgElement.getFdId())) {
                                String taskIds = map
                                        .get(sysOrgElement.getFdId());
                                // The same substring test keeps a task id from being added twice
                                // for one liaison.
                                if (!taskIds.contains(task.getFdId())) {
                                    taskIds = StringUtil.linkString(taskIds,
                                            ";", task.getFdId());
                                    map.put(sysOrgElement.getFdId(), taskIds);
                                }
                            } else {
                                map.put(sysOrgElement.getFdId(),
                                        task.getFdId());
                            }
                        }
                    }
                }
            }
        }
        return map;
    }

    /**
     * 向计划涉及单位签收负责人推送已阅消息
     * 
     * @param main
     * @throws Exception
     */
    private void sendNotifyReadToPlanLiaison(KmSuperviseMain main)
            throws Exception {
        NotifyContext notifyContext = sysNotifyMainCoreService.getContext(
                "km-supervise:kmSuperviseMain.send.notify.plan.liaison");
        // The target list is filled per task below.
        List<SysOrgElement> tempListNotify = new ArrayList<SysOrgElement>();
        // 是否维护主办单位信息
        boolean fdSysUnitEnable = main.getFdSysUnitEnable();
        // 反馈功能开关
        KmSuperviseParamConfig paramConfig = new KmSuperviseParamConfig();
        // As elsewhere, an empty item flag falls back to the configuration.
        String feedbackEnable = paramConfig.getFeedbackEnable();
        String fdFeedbackEnable = main.getFdFeedbackEnable();
        if (StringUtil.isNull(fdFeedbackEnable)) {
            fdFeedbackEnable = feedbackEnable;
        }
        // 流程签收单位人员
        List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
        // Each task adds its own unit people.
        for (KmSuperviseTask task : tasks) {
            // The unit mode decides which unit lists are read.
            if (fdSysUnitEnable) {
                // 主办单位
                KmImissiveUnit fdUnit = task.getFdSysUnit();
                // In system-unit mode the liaisons of each task's system unit always receive the
                // notice.
                if (fdUnit != null) {
                    List<SysOrgElement> superviseLiaison = fdUnit
                            .getFdSuperViseLiaison();
                    if (superviseLiaison != null
                            && superviseLiaison.size() > 0) {
                        ArrayUtil
                                .concatTwoList(superviseLiaison, tempListNotify);
                    }
                }
                // 不启用反馈功能时，需要把涉及单位的签收联络员添加到接收对象
                if (!"true".equals(fdFeedbackEnable)) {
                    // With feedback off, other-unit liaisons are added here as read recipients.
                    List<KmImissiveUnit> fdOtherUnits = task.getFdOtherUnits();
                    for (KmImissiveUnit unit : fdOtherUnits) {
                        List<SysOrgElement> fdSuperViseLiaison = unit
                                .getFdSuperViseLiaison();
                        if (fdSuperViseLiaison != null
                                && fdSuperViseLiaison.size() > 0) {
                            ArrayUtil.concatTwoList(
                                    fdSuperViseLiaison, tempListNotify);
                        }
                    }
                }
            } else {
                // In org-unit mode the task's org-element units are the recipients, whatever the
                // feedback flag.
                List<SysOrgElement> fdOUnits = task.getFdOUnits();
                if (fdOUnits != null && !fdOUnits.isEmpty()) {
                    ArrayUtil.concatTwoList(fdOUnits,
                            tempListNotify);
                }
            }
        }
        // The combined list becomes the target.
        notifyContext.setNotifyTarget(tempListNotify);
        // flag 为2代表发送已阅消息
        notifyContext.setFlag(2);
        notifyContext.setNotifyType("todo");
        SysOrgPerson fdOperator = null;
        if (main.getFdOperator() != null) {
            fdOperator = (SysOrgPerson) sysOrgCoreService
                    .format(main.getFdOperator());
        } else {
            fdOperator = main.getDocCreator();
        }
        notifyContext.setDocCreator(fdOperator);
        // 消息替换内容信息
        HashMap replaceMap = new HashMap();
        replaceMap.put("km-supervise:kmSuperviseMain.docCreator",
                fdOperator.getFdName());
        replaceMap.put("km-supervise:kmSuperviseMain.docSubject",
                main.getDocSubject());
        // 发送待办
        sysNotifyMainCoreService.send(main, notifyContext, replaceMap);

    }

	// 向阶段责任人发送待办
	@Override
	public void sendNotifyToPlanSponsor(KmSuperviseMain kmSuperviseMain,
			KmSuperviseTask task) throws Exception{
		NotifyContext notifyContext = sysNotifyMainCoreService
				.getContext("km-supervise:kmSuperviseMain.send.notify.plan.sponsor");
		// Targets are gathered for this one task only.
		List<SysOrgElement> tempListNotify = new ArrayList();
		//通知督办责任人
		SysOrgPerson fdSponsor = task.getFdSponsor();
		// The sponsor is included when set.
		if (fdSponsor != null) {
			tempListNotify.add(fdSponsor);
		}
		//通知统办决办单位办理人
		boolean fdSysUnitEnable = kmSuperviseMain
					.getFdSysUnitEnable();
		// An empty item flag falls back to the configuration.
		KmSuperviseParamConfig paramConfig = new KmSuperviseParamConfig();
		String feedbackEnable = paramConfig.getFeedbackEnable();
				
		String fdFeedbackEnable = kmSuperviseMain.getFdFeedbackEnable();
		if(StringUtil.isNull(fdFeedbackEnable)){
			fdFeedbackEnable=feedbackEnable;
		}
		if ("true".equals(fdFeedbackEnable)) {
			if (fdSysUnitEnable) {
				List<KmImissiveUnit> fdOtherUnits = task.getFdOtherUnits();
				for (KmImissiveUnit unit : fdOtherUnits) {
					List<SysOrgElement> fdSuperViseLiaison = unit
							.getFdSuperViseLiaison();
					if (fdSuperViseLiaison != null
							&& fdSuperViseLiaison.size() > 0) {
						ArrayUtil.concatTwoList(
								fdSuperViseLiaison, tempListNotify);
					}
				}
			} else {
				List<SysOrgElement> fdOUnits = task.getFdOUnits();
				if (fdOUnits != null && !fdOUnits.isEmpty()) {
					ArrayUtil
							.concatTwoList(fdOUnits, tempListNotify);
				}
			}
		}
		notifyContext.setNotifyTarget(tempListNotify);
		// deleteNotify clears this per-task key when the item is finished or stopped.
		notifyContext.setKey("task_"+task.getFdId());
		notifyContext.setFlag(1);
		notifyContext.setNotifyType("todo");
		SysOrgPerson fdOperator = null;
		if (kmSuperviseMain.getFdOperator() != null) {
			fdOperator = (SysOrgPerson) sysOrgCoreService
					.format(kmSuperviseMain.getFdOperator() );
		} else {
			fdOperator = kmSuperviseMain.getDocCreator();
		}
		notifyContext.setDocCreator(fdOperator);
		HashMap replaceMap = new HashMap();
		replaceMap.put("km-supervise:kmSuperviseMain.docSubject",
				kmSuperviseMain.getDocSubject());
		replaceMap.put("km-supervise:kmSuperviseMain.docCreator",
				fdOperator.getFdName());
		sysNotifyMainCoreService.send(kmSuperviseMain, notifyContext, replaceMap);
	}

	// 向阶段主责单位监管员发送通知
	@Override
	public void sendNotifyReadToPlanLiaison(KmSuperviseMain kmSuperviseMain,
			KmSuperviseTask task) throws Exception{
		//处室责任人和统办决办单位监管员
		NotifyContext notifyContext = sysNotifyMainCoreService
				.getContext("km-supervise:kmSuperviseMain.send.notify.plan.liaison");
		List<SysOrgElement> tempListNotify = new ArrayList();
		// 处室监管员通知/统办决办单位通知/阶段负责人通知
		KmImissiveUnit fdUnit = task.getFdSysUnit();// 主责单位
		// The system unit's liaisons are always included when a system unit is set.
		if (fdUnit != null) {
			List<SysOrgElement> superviseLiaison = fdUnit
					.getFdSuperViseLiaison();
			if (superviseLiaison != null && superviseLiaison.size() > 0) {
				ArrayUtil.concatTwoList(
						superviseLiaison, tempListNotify);
			}
		}
		// 处室监管员通知/其他主责单位监管员
		/** 获取配置的参数信息**/
		boolean fdSysUnitEnable = kmSuperviseMain
				.getFdSysUnitEnable();
		// An empty item flag falls back to the configuration.
		KmSuperviseParamConfig paramConfig = new KmSuperviseParamConfig();
		String feedbackEnable = paramConfig.getFeedbackEnable();
		
		String fdFeedbackEnable = kmSuperviseMain.getFdFeedbackEnable();
		if(StringUtil.isNull(fdFeedbackEnable)){
			fdFeedbackEnable=feedbackEnable;
		}
		// Unit people beyond the system unit are added only when feedback is off.
		if (!"true".equals(fdFeedbackEnable)) {
			if (fdSysUnitEnable) {
				List<KmImissiveUnit> fdOtherUnits = task.getFdOtherUnits();
				for (KmImissiveUnit unit : fdOtherUnits) {
					List<SysOrgElement> fdSuperViseLiaison = unit
							.getFdSuperViseLiaison();
					if (fdSuperViseLiaison != null
							&& fdSuperViseLiaison.size() > 0) {
						ArrayUtil.concatTwoList(
								fdSuperViseLiaison, tempListNotify);
					}
				}
			} else {
				List<SysOrgElement> fdOUnits = task.getFdOUnits();// 主责单位
				if (fdOUnits != null && !fdOUnits.isEmpty()) {
					ArrayUtil.concatTwoList(
							fdOUnits, tempListNotify);
				}
			}
		}
		notifyContext.setNotifyTarget(tempListNotify);
		notifyContext.setFlag(2);
		notifyContext.setNotifyType("todo");
		SysOrgPerson fdOperator = null;
		if (kmSuperviseMain.getFdOperator() != null) {
			fdOperator = (SysOrgPerson) sysOrgCoreService
					.format(kmSuperviseMain.getFdOperator() );
		} else {
			fdOperator = kmSuperviseMain.getDocCreator();
		}
		notifyContext.setDocCreator(fdOperator);

		HashMap replaceMap = new HashMap();
		replaceMap.put("km-supervise:kmSuperviseMain.docCreator",
				fdOperator.getFdName());
		replaceMap.put("km-supervise:kmSuperviseMain.docSubject",
				kmSuperviseMain.getDocSubject());
		sysNotifyMainCoreService.send(kmSuperviseMain, notifyContext,
				replaceMap);
	}

	@Override
	public void saveUrgeSupervise(KmSuperviseUrgeForm kmSuperviseUrgeForm)
			throws Exception {
		String fdMainIds = kmSuperviseUrgeForm.getFdMainIds();
		// Item ids arrive comma-separated.
		String ids[] = fdMainIds.split(",");
		// All selected items are loaded in one call.
		List<KmSuperviseMain> mains = (List<KmSuperviseMain>) findByPrimaryKeys(ids);
		// Each item gets its own context and target list.
		for (KmSuperviseMain kmSuperviseMain : mains) {
			//已终止和已完成状态不列入催办
			if (kmSuperviseMain.getFdStatus().equals("50")
					|| kmSuperviseMain.getFdStatus().equals("40")) {
				// 已终止和已完成不需要催办
			} else {
				/** 处理是否统办时逻辑分开 **/
				boolean fdSysUnitEnable = kmSuperviseMain.getFdSysUnitEnable();
				/** 处理是否统办时逻辑分开 **/
				
				NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-supervise:kmSuperviseMain.send.urge");
				// The target codes are read per item from the same form value.
				String fdNotifyPersons = kmSuperviseUrgeForm.getFdNotifyPersons();
				// The list is untyped and collects both org elements and persons; duplicates are
				// possible.
				List listNotify = new ArrayList();
				// 催办通知对象和方式
				String notifyPersons[] = fdNotifyPersons.split(";");
				// For example, "10;30" urges the leads and the people of the tasks running now.
				for (String notifyPerson : notifyPersons) {
					// "10" adds the leads and "20" the sponsor.
					if (notifyPerson.equals("10")) {
						/** 处理综合管理部相关人员 **/
						List<SysOrgElement> fdLeads = kmSuperviseMain.getFdLeads();
						if (fdLeads != null && fdLeads.size() > 0) {
							listNotify.addAll(fdLeads);
						}
					} else if (notifyPerson.equals("20")) {
						/** 督办责任人 **/
						SysOrgPerson fdSponsor = kmSuperviseMain.getFdSponsor();
						if (fdSponsor != null) {
							listNotify.add(fdSponsor);
						}
					} else if (notifyPerson.equals("30")) {
						/** 获取当前时间的阶段负责人 **/
						List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask();
						// "30" applies only to plan items and covers tasks whose planned span
						// strictly contains the current time.
						Date current = new Date();
						// Without plan tracking the "30" code adds nobody.
						boolean fdIsPlan = kmSuperviseMain.getFdIsPlan();// 是否限期催办
						if(fdIsPlan){
							/** 为当前时间所在的阶段的负责人催办 **/
							for (KmSuperviseTask task : tasks) {
								Date startTime = task.getFdPlanStartTime();
								Date endTime = task.getFdPlanEndTime();
								// Both bounds are exclusive, so a task starting or ending exactly
								// now is not included.
								if (startTime.getTime() < current.getTime()
										&& current.getTime() < endTime.getTime()) {
									/** 处理是否统办时逻辑分开 **/
									if (fdSysUnitEnable) {
										KmImissiveUnit fdUnit = task.getFdSysUnit();
										if (fdUnit != null) {
											List<SysOrgElement> superviseLiasion = fdUnit
													.getFdSuperViseLiaison();
											if (superviseLiasion != null
													&& superviseLiasion.size() > 0) {
												listNotify.addAll(superviseLiasion);
											}
										}
									}
									/** 处理是否统办时逻辑分开 **/
									/** 督办阶段负责人 **/
									SysOrgPerson fdSponsor = task.getFdSponsor();
									if (fdSponsor != null) {
										listNotify.add(fdSponsor);
									}
								}
							}
						}
					} else if (notifyPerson.equals("40")) {
						/** 处理是否统办时逻辑分开 **/
						if (fdSysUnitEnable) {
							/** 主办单位监管员 **/
							KmImissiveUnit fdSysUnit = kmSuperviseMain.getFdSysUnit();
							if (fdSysUnit != null) {
								List<SysOrgElement> superviseLiasion = fdSysUnit
										.getFdSuperViseLiaison();
								if (superviseLiasion != null
										&& superviseLiasion.size() > 0) {
									listNotify.addAll(superviseLiasion);
								}
							}
						}
						/** 处理是否统办时逻辑分开 **/
					}
				}

				// "40" adds the liaisons of the item's system unit in system-unit mode.
				notifyContext.setNotifyTarget(listNotify);
				// The key urgeNotify_<id> is the one deleteNotify clears.
				notifyContext.setKey("urgeNotify_"+kmSuperviseMain.getFdId());
				notifyContext.setFlag(1);
				// The notification type is chosen by the user in the form.
				notifyContext.setNotifyType(kmSuperviseUrgeForm.getFdNotifyType());
				notifyContext.setDocCreator(UserUtil.getUser());

				// The message carries the item subject and the user's urge text.
				NotifyReplace replaceMap = new NotifyReplace();
				replaceMap.addReplaceText(
						"km-supervise:kmSuperviseMain.docSubject",
						kmSuperviseMain.getDocSubject());

				replaceMap.addReplaceText(
						"km-supervise:kmSuperviseUrge.notifyMessage",
						kmSuperviseUrgeForm.getFdNotifyMessage());

				// This uses sendNotify with a NotifyReplace, unlike the other senders, which use
				// send with a map.
				sysNotifyMainCoreService.sendNotify(kmSuperviseMain, notifyContext,
						replaceMap);
			}
		}
	}
	
	/**
	 * @Description 获取综合管理中心数据
	 */

	@Override
	public JSONArray getUndertakeAndSupDatas(String fdType, String fdStatus,
			String isDelay, String rowsize, Locale locale) throws Exception {
		// Dispatches to the undertake or support feedback lists; any other type returns an empty
		// array.
		JSONArray rtnArray = new JSONArray();
		if ("myUndertake".equals(fdType)) {
			rtnArray = getUndertakeDatas(fdStatus, isDelay, rowsize,locale);
		} else if ("mySup".equals(fdType)) {
			rtnArray = getSupDatas(fdStatus, isDelay, rowsize,locale);
		}
		return rtnArray;
	}

	/**
	 * @Description 获取督办事项
	 * @param fdStatus
	 *            notBack:当周未反馈, delayNotBack:超期未反馈, 其他:当前反馈
	 * @param isDelay
	 * @return
	 * @throws Exception
	 */
	private JSONArray getSupDatas(String fdStatus, String isDelay,
			String rowsize, Locale locale) throws Exception {
		// Feedback rows for tasks the user supports. Per task it builds current, not-back and
		// overdue entries and returns the array chosen by fdStatus.
		JSONArray rtnArray = new JSONArray();
		JSONArray currentArray = new JSONArray();// 当前反馈
		JSONArray notBackArray = new JSONArray();// 当周未反馈
		JSONArray delayNotBackArray = new JSONArray();// 超期未反馈

		/** 获取配置参数 **/
		KmSuperviseParamConfig paramConfig = new KmSuperviseParamConfig();
		String feedbackEnable = paramConfig.getFeedbackEnable();
		SysOrgPerson user = UserUtil.getUser();

		// The base list comes from findMySup.
		List<KmSuperviseMain> lists = findMySup();
		/** 当前反馈日期 **/
		long current = DateUtil.getDateNumber(new Date());
		// rowsize caps the number of "current" entries; -1 means no cap.
		int count=-1;
		if(StringUtil.isNotNull(rowsize)){
			count=Integer.parseInt(rowsize);
		}
		/** 遍历每个督办事项 **/
		for (KmSuperviseMain main : lists) {

			// With isDelay "true" only items in document status "30" are considered.
			if ("true".equals(isDelay)) {
				/** 获取督办事项是否延期 **/
				String docStatus = main.getDocStatus();
				// Other statuses are skipped in that mode.
				if (!"30".equals(docStatus)) {
					continue;
				}

			}

			// 3、获取已发布督办事项的是否反馈
			String fdFeedbackEnable = main.getFdFeedbackEnable();
			// An empty item flag falls back to the configuration.
			if(StringUtil.isNull(fdFeedbackEnable)){
				fdFeedbackEnable=feedbackEnable;
			}
			/** 反馈周期 **/
			String backType = main.getFdBackType();

			// 1、获取督办事项下的所有阶段信息
			List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
			// Each task is tested for the user's membership.
			for (KmSuperviseTask task : tasks) {
				// 哪些人需要去反馈的和开始结束日期
				/** 主办部门 **/
				List<SysOrgElement> elements = new ArrayList<SysOrgElement>();// 主办单位、配合单位监管员和责任人
				// Supporters are the liaisons of the task's other units plus its org-element
				// units.
				List<KmImissiveUnit> fdOtherUnits = task.getFdOtherUnits();
				if (fdOtherUnits != null && fdOtherUnits.size() > 0) {
					for (KmImissiveUnit kmImissiveUnit : fdOtherUnits) {
						List<SysOrgElement> liasion = kmImissiveUnit
								.getFdSuperViseLiaison();// 配合单位
						if(liasion!=null && liasion.size()>0){
						    ArrayUtil.concatTwoList(liasion, elements);
						}
					}
				}
				// The task's org-element units are added directly.
				List<SysOrgElement> fdOUnits = task.getFdOUnits();// 主责单位
				if (!CollectionUtils.isEmpty(fdOUnits)) {
					ArrayUtil.concatTwoList(fdOUnits, elements);
				}
                task.getFdSponsor();// 责任人
                // Only tasks listing the user produce rows.
                if(elements.contains(user)){
                	// Once the cap is used up, the task loop of each later item breaks
                	// immediately, so no further entries are added.
                	if(count==0){
                		break;
                	}
                	//封装数据
                	Map<String, JSONObject> maps = getBackDataMaps(main,task,locale, fdStatus, isDelay, fdFeedbackEnable);
                	// Only a "current" entry uses up the cap.
                	if(maps.containsKey("current")){
                		currentArray.add(maps.get("current"));
                		// With no cap, count stays at -1.
                		if(count!=-1){
                		   count--;
                		}
                	}
                	// Not-back and overdue rows appear only when feedback is enabled for the item.
                	if ("true".equals(fdFeedbackEnable)) {
                		if(maps.containsKey("notBack")){
                		    notBackArray.add(maps.get("notBack"));
                		}
                		if(maps.containsKey("delayNotBack")){
                		    delayNotBackArray.add(maps.get("delayNotBack"));
                		}
                    }
                	
                }
			}
		}
		// fdStatus selects which collected array is returned.
		if ("notBack".equals(fdStatus)) {
			rtnArray = notBackArray;
		} else if ("delayNotBack".equals(fdStatus)) {
			rtnArray = delayNotBackArray;
		} else {
			rtnArray = currentArray;
		}
		return rtnArray;

	}

	private JSONArray getUndertakeDatas(String fdStatus, String isDelay,
			String rowsize, Locale locale) throws Exception {

		// Feedback rows for tasks the user undertakes, counting feedback from any of the task's
		// people.
		JSONArray rtnArray = new JSONArray();
		JSONArray currentArray = new JSONArray();// 当前反馈
		JSONArray notBackArray = new JSONArray();// 当周未反馈
		JSONArray delayNotBackArray = new JSONArray();// 超期未反馈

		SysOrgPerson user = UserUtil.getUser();

		// The base list comes from findMyUndertake.
		List<KmSuperviseMain> lists = findMyUndertake();
		int count=-1;
		if(StringUtil.isNotNull(rowsize)){
			count=Integer.parseInt(rowsize);
		}
		/** 遍历每个督办事项 **/
		for (KmSuperviseMain main : lists) {

			// With isDelay "true" only status-30 items are considered.
			if ("true".equals(isDelay)) {
				/** 获取督办事项是否延期 **/
				String docStatus = main.getDocStatus();
				if (!"30".equals(docStatus)) {
					continue;
				}
			}

			// 1、获取督办事项下的所有阶段信息
			List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
			for (KmSuperviseTask task : tasks) {
				List<SysOrgElement> elements = new ArrayList<SysOrgElement>();// 阶段负责人、责任人
				KmImissiveUnit unit = task.getFdSysUnit(); // 决办单位
				if(unit!=null){
					List<SysOrgElement> liasion = unit
							.getFdSuperViseLiaison();
					if (liasion != null && liasion.size() > 0) {
						ArrayUtil.concatTwoList(liasion, elements);
					}
				}
				
				SysOrgPerson fdSponsor = task.getFdSponsor();
				if (fdSponsor != null) {
					elements.add(fdSponsor);
				}

				// Undertakers are the liaisons of the task's system unit plus the sponsor; the
				// user must be one of them.
				if (elements.contains(user)) {
					// The cap works as in getSupDatas.
					if(count==0){
                		break;
                	}
					// The whole element list is passed, so feedback from any of them counts for
					// the task.
					Map<String, JSONObject> maps = getUndertakeBackDataMaps(main,task,locale, fdStatus, isDelay, elements);
					if(maps.containsKey("current")){
                		currentArray.add(maps.get("current"));
                		if(count!=-1){
                		   count--;
                		}
                	}
                	if(maps.containsKey("notBack")){
                		notBackArray.add(maps.get("notBack"));
                	}
                	if(maps.containsKey("delayNotBack")){
                		delayNotBackArray.add(maps.get("delayNotBack"));
                	}
				}
			}

		}
		// fdStatus picks the array returned.
		if ("notBack".equals(fdStatus)) {
			rtnArray = notBackArray;
		} else if ("delayNotBack".equals(fdStatus)) {
			rtnArray = delayNotBackArray;
		} else {
			rtnArray = currentArray;
		}

		return rtnArray;

	}
	
	private Map<String, JSONObject> getUndertakeBackDataMaps(
			KmSuperviseMain main, KmSuperviseTask task, Locale locale,
			String fdStatus, String isDelay, List<SysOrgElement> elements)
			throws Exception {
		
		// Classifies each feedback day of the task up to the earliest feedback day. Status is "1"
		// when any element has fed back, "0" when unfed but not yet past on an item whose business
		// status is not "30", and "-1" when overdue or when the item's business status is "30".
		Map<String, JSONObject> maps = new HashMap<String, JSONObject>();
		// 当前反馈日期
		long current = DateUtil.getDateNumber(new Date());
	
		// 周期信息
		/** 反馈周期 **/
		String backType = main.getFdBackType();
		// 时间信息
		Date startTime = task.getFdPlanStartTime();
		Date endTime = task.getFdPlanEndTime();
		// 获取责任人和责任单位信息
		SysOrgPerson fdSponsor = task.getFdSponsor();// 责任人
		// 获取最早可以反馈的日期
		Calendar earlyBackDay = KmSuperviseUtil.getEarlyBackDay(startTime,
				endTime, backType);
		// 获取该阶段下进度反馈时间段
		List<Calendar> backDays = CycleDateUtil.getBackdays(startTime, endTime,
				backType);
		
		// Counts the "-1" days seen so far in iteration order.
		int count = 0;//超期未反馈次数
		// Each feedback day of the task's span is examined.
		for (Calendar backDay : backDays) {
			long backTime = DateUtil.getDateNumber(backDay.getTime());
			// Only days up to and including the earliest feedback day are classified.
			long earlyBackTime = DateUtil.getDateNumber(earlyBackDay.getTime());

			// 获取最早可反馈的时间段
			if (backTime <= earlyBackTime) {
	
				// Each classified day becomes one entry object.
				JSONObject obj = new JSONObject();
				obj.put("href","/km/supervise/km_supervise_main/kmSuperviseMain.do?method=view&fdId=" + main.getFdId());
				obj.put("docSubject", main.getDocSubject());// 督办事项
				obj.put("docStatus", main.getDocStatus());// 当前状态
				obj.put("backDay", DateUtil.convertDateToString(backDay.getTime(), "date", locale));// 反馈时间信息
				obj.put("fdSponsor", fdSponsor.getFdName());// 责任人信息
				obj.put("fdStage", task.getDocSubject());// 所属阶段
				obj.put("feedbackEnable", "true");// 是否反馈
		
				long back = DateUtil.getDateNumber(backDay.getTime());// 反馈日期
				// 获取该周期的ID
				String fdPeriodId = CycleDateUtil.getPeriodId(backType, backDay);
	
				// Any one element having fed back marks the period as done.
				boolean isBack = false;// 已反馈，未反馈
				// The loop runs over every element without stopping early.
				for (SysOrgElement element : elements) {//阶段负责人和责任人 有一个人就算反馈了
					boolean flag = getKmSuperviseBackService().isBack(
							element.getFdId(), task.getFdId(), fdPeriodId);

					if (flag) {
						isBack = true;
					}
				}
				
				// Fed back gives "1", unfed on a day not yet past gives "0" or "-1" by item
				// status, and unfed on a past day gives "-1".
				if (isBack) {//反馈
					obj.put("status", "1");
				} else if (back >= current) {	
					// The item's business status "30" marks even a coming day as "-1".
					if ("30".equals(main.getFdStatus())) {
						obj.put("status", "-1");// 督办事项延期的时候
					} else {
						obj.put("status", "0");// 当周未反馈,但是督办事项在正常状态下
					}

				} else {//超期未反馈
						// A past unfed day is always "-1".
						obj.put("status", "-1");

				}
				
				// The earliest feedback day becomes the "current" entry, carrying the number of
				// earlier "-1" days as dealyCount when fdStatus is empty.
				if(backTime == earlyBackTime){
					if(StringUtil.isNull(fdStatus)){
						obj.put("dealyCount", count);
					}
					
					// With isDelay "true" the current entry is kept only while unfed.
					if ("true".equals(isDelay)) {//督办事项是延期状态下，只展示超期未反馈
						if (!isBack) {
							maps.put("current", obj);
						}
					} else {
						maps.put("current", obj);
					}
				}
				
				
				//轮到当前需要反馈的阶段了，即可以反馈的最早时间。
			    
				String status = (String) obj.get("status");
				
				// notBack keeps the last "0" day seen.
				if ("0".equals(status)) {// 当前阶段需要反馈结果
					maps.put("notBack", obj);
				} else if ("-1".equals(status)){
					// Each "-1" day also raises the count used for dealyCount.
					count++;
					// The first overdue day becomes the overdue entry, and later ones append their
					// dates to it. For example, days 1 and 3 unfed and past give backDay
					// "day1、day3".
					if(!maps.containsKey("delayNotBack")){
						maps.put("delayNotBack", obj);
					}else{
						// The stored entry is updated in place and put back.
						JSONObject delayObj = maps.get("delayNotBack");
						String delayBackDay = (String) delayObj.get("backDay");// 获取存储过的超期未反馈的时间
						String backDayStr = (String) obj.get("backDay");// 获取当前需要反馈的 时间
						// The dates are joined with "、".
						delayObj.put("backDay", delayBackDay + "、" + backDayStr);// 更新过程时间
						
						
						maps.put("delayNotBack", delayObj);
					}
				}
				
			}
		}

			
		return maps;
	}

    /**
     * 按反馈周期汇总当前用户在某个任务上的反馈情况：current 当前周期，notBack 未反馈，delayNotBack 超期未反馈
     */
    private Map<String, JSONObject> getBackDataMaps(KmSuperviseMain main, KmSuperviseTask task, Locale locale,
            String fdStatus, String isDelay, String feedbackEnable) throws Exception {
        // Same classification as getUndertakeBackDataMaps, but only the current user's own
        // feedback counts and a missing sponsor is shown as "".
        Map<String, JSONObject> maps = new HashMap<String, JSONObject>();
        long current = DateUtil.getDateNumber(new Date());
        String backType = main.getFdBackType();
        Date startTime = task.getFdPlanStartTime();
        Date endTime = task.getFdPlanEndTime();
        SysOrgPerson fdSponsor = task.getFdSponsor();
        SysOrgPerson user = UserUtil.getUser();
        // The earliest feedback day bounds the days classified.
        Calendar earlyBackDay = KmSuperviseUtil.getEarlyBackDay(startTime, endTime, backType);
        // All feedback days of the task's span.
        List<Calendar> backDays = CycleDateUtil.getBackdays(startTime, endTime, backType);
        int count = 0;
        for (Calendar backDay : backDays) {
            long backTime = DateUtil.getDateNumber(backDay.getTime());
            long earlyBackTime = DateUtil.getDateNumber(earlyBackDay.getTime());
            // Days after the earliest feedback day are ignored.
            if (backTime <= earlyBackTime) {
                JSONObject obj = new JSONObject();
                obj.put("href", "/km/supervise/km_supervise_main/kmSuperviseMain.do?method=view&fdId=" + main.getFdId());
                obj.put("docSubject", main.getDocSubject());
                obj.put("docStatus", main.getDocStatus());
                obj.put("backDay", DateUtil.convertDateToString(backDay.getTime(), "date", locale));
                obj.put("fdSponsor", fdSponsor == null ? "" : fdSponsor.getFdName());
                obj.put("fdStage", task.getDocSubject());
                obj.put("feedbackEnable", feedbackEnable);
                long back = DateUtil.getDateNumber(backDay.getTime());
                String fdPeriodId = CycleDateUtil.getPeriodId(backType, backDay);
                // Feedback is checked for the current user only.
                boolean isBack = getKmSuperviseBackService().isBack(user.getFdId(), task.getFdId(), fdPeriodId);
                // 1 已反馈，0 未反馈，-1 超期未反馈
                if (isBack) {
                    obj.put("status", "1");
                } else if (back >= current) {
                    if ("30".equals(main.getFdStatus())) {
                        obj.put("status", "-1");
                    } else {
                        obj.put("status", "0");
                    }
                } else {
                    obj.put("status", "-1");
                }
                // The earliest day supplies "current", with dealyCount when fdStatus is empty.
                if (backTime == earlyBackTime) {
                    if (StringUtil.isNull(fdStatus)) {
                        obj.put("dealyCount", count);
                    }
                    if ("true".equals(isDelay)) {
                        if (!isBack) {
                            maps.put("current", obj);
                        }
                    } else {
                        maps.put("current", obj);
                    }
                }
                // The status decides whether the entry feeds notBack or delayNotBack.
                String status = (String) obj.get("status");
                if ("0".equals(status)) {
                    maps.put("notBack", obj);
                } else if ("-1".equals(status)) {
                    count++;
                    if (!maps.containsKey("delayNotBack")) {
                        maps.put("delayNotBack", obj);
                    } else {
                        // 多个超期周期的反馈日期合并显示
                        JSONObject delayObj = maps.get("delayNotBack");
                        // The overdue dates already stored are read back.
                        String delayBackDay = (String) delayObj.get("backDay");
                        // The new overdue date is appended to them.
                        String backDayStr = (String) obj.get("backDay");
                        // The separator is written as a Unicode escape; it is the same character
                        // used in getUndertakeBackDataMaps.
                        delayObj.put("backDay", delayBackDay + "\u3001" + backDayStr);
                        maps.put("delayNotBack", delayObj);
                    }
                }
            }
        }
        return maps;
    }

    @Override
    public JSONArray getNormalCount() throws Exception {
        // Three summary objects for the charge, undertake and support groups, each with a fixed
        // description text and its counts.
        JSONArray rtnArray = new JSONArray();
        JSONObject chargeObj = new JSONObject();
        List<KmSuperviseMain> myChargeList = findMyCharge();
        chargeObj.put("desc", "\u6211\u8d1f\u8d23\u7684");
        chargeObj.put("fdType", "myCharge");
        chargeObj.put("allCount", myChargeList.size());
        chargeObj.put("soonDelayCount", getSoonDelay(myChargeList).size());
        chargeObj.put("delayCount", getDelay(myChargeList).size());
        rtnArray.add(chargeObj);

        JSONObject undertakeObj = new JSONObject();
        List<KmSuperviseMain> myUndertakeList = findMyUndertake();
        undertakeObj.put("desc", "\u6211\u627f\u529e\u7684");
        undertakeObj.put("fdType", "myUndertake");
        // Index 0 holds the unfed count, index 1 the overdue count and index 2 the number of
        // tasks.
        int[] count = getUndertakeCount(myUndertakeList);
        undertakeObj.put("soonDelayCount", count[0]);
        undertakeObj.put("delayCount", count[1]);
        undertakeObj.put("allCount", count[2]);
        rtnArray.add(undertakeObj);

        JSONObject supObj = new JSONObject();
        List<KmSuperviseMain> mySupList = findMySup();
        supObj.put("desc", "\u6211\u534f\u529e\u7684");
        supObj.put("fdType", "mySup");
        // Support counts use the same index layout.
        int[] supCount = getSupCount(mySupList);
        supObj.put("soonDelayCount", supCount[0]);
        supObj.put("delayCount", supCount[1]);
        supObj.put("allCount", supCount[2]);
        rtnArray.add(supObj);
        return rtnArray;
    }

    @Override
    public JSONArray getSuperviseMobileIndexNew(HttpServletRequest request) throws Exception {
        request.getLocale();
        JSONArray ja = new JSONArray();
        JSONObject json = null;
        HQLInfo info = null;
        List list = null;
        UserUtil.getKMSSUser().getPerson().getFdId();
        int auditCount = 0;

        // 待审批
        json = new JSONObject();
        json.put("name", "audit");
        info = new HQLInfo();
        // The approval count is taken from a where block built by KmSuperviseUtil, but queried
        // through the dynamic service.
        String whereBlock = KmSuperviseUtil.bulidMyApprovalByMobile("approval");
        info.setWhereBlock(whereBlock);
        info.setSelectBlock("count(*)");
        // The dynamic service bean is fetched by name.
        list = ((IKmSuperviseDynamicService) SpringBeanUtil.getBean("kmSuperviseDynamicService")).findList(info);
        // The single count row is added to an int counter.
        auditCount = (int) (auditCount + (Long) list.get(0));
        json.put("count", String.valueOf(auditCount));
        ja.add(json);

        json = new JSONObject();
        json.put("name", "myManage");
        List<KmSuperviseMain> myManage = findMyManage();
        List<KmSuperviseMain> delayManage = getDelay(myManage);
        List<KmSuperviseMain> soonDelayManage = getSoonDelay(myManage);
        // Lead-managed items report status-20 and status-30 counts inside fixed text.
        if (myManage != null && myManage.size() > 0) {
            json.put("count", soonDelayManage.size() + "\u6761\u5373\u5c06\u8d85\u671f\uff0c" + delayManage.size()
                    + "\u6761\u5df2\u7ecf\u8d85\u671f");
        } else {
            json.put("count", "0\u6761\u5373\u5c06\u8d85\u671f\uff0c0\u6761\u5df2\u7ecf\u8d85\u671f");
        }
        ja.add(json);

        json = new JSONObject();
        json.put("name", "myCharge");
        List<KmSuperviseMain> myCharge = findMyCharge();
        List<KmSuperviseMain> delayCharge = getDelay(myCharge);
        List<KmSuperviseMain> soonDelayCharge = getSoonDelay(myCharge);
        if (myCharge != null && myCharge.size() > 0) {
            json.put("count", soonDelayCharge.size() + "\u6761\u5373\u5c06\u8d85\u671f\uff0c" + delayCharge.size()
                    + "\u6761\u5df2\u7ecf\u8d85\u671f");
        } else {
            json.put("count", "0\u6761\u5373\u5c06\u8d85\u671f\uff0c0\u6761\u5df2\u7ecf\u8d85\u671f");
        }
        ja.add(json);

        json = new JSONObject();
        json.put("name", "myUndertake");
        List<KmSuperviseMain> myUndertake = findMyUndertake();
        if (myUndertake != null && myUndertake.size() > 0) {
            // Undertake counts report unfed and overdue periods.
            int[] count = getUndertakeCount(myUndertake);
            json.put("count", count[0] + "\u6761\u672a\u53cd\u9988\uff0c" + count[1]
                    + "\u6761\u8d85\u671f\u672a\u53cd\u9988");
        } else {
            json.put("count", "0\u6761\u672a\u53cd\u9988\uff0c0\u6761\u8d85\u671f\u672a\u53cd\u9988");
        }
        ja.add(json);

        json = new JSONObject();
        json.put("name", "mySup");
        List<KmSuperviseMain> mySup = findMySup();
        if (mySup != null && mySup.size() > 0) {
            int[] count = getSupCount(mySup);
            json.put("count", count[0] + "\u6761\u672a\u53cd\u9988\uff0c" + count[1]
                    + "\u6761\u8d85\u671f\u672a\u53cd\u9988");
        } else {
            json.put("count", "0\u6761\u672a\u53cd\u9988\uff0c0\u6761\u8d85\u671f\u672a\u53cd\u9988");
        }
        ja.add(json);

        json = new JSONObject();
        json.put("name", "myLiXiang");
        List<KmSuperviseMain> myCreate = findMyCreate();
        // Created items count as in progress when their business status is 10, 20 or 30.
        int count = 0;
        if (myCreate != null && myCreate.size() > 0) {
            // The three status groups are added together.
            count += getNormal(myCreate).size();
            count += getSoonDelay(myCreate).size();
            count += getDelay(myCreate).size();
            json.put("count", count + "\u6761\u8fdb\u884c\u4e2d");
        } else {
            json.put("count", "0\u6761\u8fdb\u884c\u4e2d");
        }
        ja.add(json);

        json = new JSONObject();
        json.put("name", "myConcern");
        List<KmSuperviseMain> myConcern = findMyConcern();
        int count1 = 0;
        if (myConcern != null && myConcern.size() > 0) {
            count1 += getNormal(myConcern).size();
            count1 += getSoonDelay(myConcern).size();
            count1 += getDelay(myConcern).size();
            json.put("count", count1 + "\u6761\u8fdb\u884c\u4e2d");
        } else {
            json.put("count", "0\u6761\u8fdb\u884c\u4e2d");
        }
        ja.add(json);
        return ja;
    }

    /**
     * 承办统计：[0] 未反馈数，[1] 超期未反馈数，[2] 任务总数
     */
    private int[] getUndertakeCount(List<KmSuperviseMain> mySup) throws Exception {
        // Counts over document-status "30" items: unfed feedback periods not yet past, overdue
        // unfed periods, and tasks the user undertakes. Feedback from any of the task's people
        // counts.
        int dealyCount = 0;
        int notbackCount = 0;
        int allCount = 0;
        // The array receives the three results at the end.
        int[] count = new int[3];
        long current = DateUtil.getDateNumber(new Date());
        for (KmSuperviseMain kmSuperviseMain : mySup) {
            // Only items at "30" are counted.
            String docStatus = kmSuperviseMain.getDocStatus();
            if (!"30".equals(docStatus)) {
                continue;
            }
            List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask();
            String backType = kmSuperviseMain.getFdBackType();
            SysOrgPerson user = UserUtil.getUser();
            // Each task of the item is checked for membership.
            for (KmSuperviseTask task : tasks) {
                // 承办单位联络员和主办人
                List<SysOrgElement> elements = new ArrayList<SysOrgElement>();
                // Undertakers are the system unit's liaisons plus the sponsor.
                KmImissiveUnit unit = task.getFdSysUnit();
                if (unit != null) {
                    List<SysOrgElement> liasion = unit.getFdSuperViseLiaison();
                    if (liasion != null && liasion.size() > 0) {
                        ArrayUtil.concatTwoList(liasion, elements);
                    }
                }
                SysOrgPerson fdSponsor = task.getFdSponsor();
                if (fdSponsor != null) {
                    elements.add(fdSponsor);
                }
                // Each task the user undertakes adds one to the total, whatever its feedback
                // state.
                if (elements.contains(user)) {
                    // The total counts tasks, not periods.
                    allCount++;
                    Date startTime = task.getFdPlanStartTime();
                    Date endTime = task.getFdPlanEndTime();
                    List<Calendar> backDays = CycleDateUtil.getBackdays(startTime, endTime, backType);
                    Calendar earlyBackDay = KmSuperviseUtil.getEarlyBackDay(startTime, endTime, backType);
                    for (Calendar backDay : backDays) {
                        long backTime = DateUtil.getDateNumber(backDay.getTime());
                        long earlyBackTime = DateUtil.getDateNumber(earlyBackDay.getTime());
                        // Only feedback days up to the earliest one are counted. For example,
                        // three such days with one fed back, one past and one coming give one
                        // overdue and one not-back.
                        if (backTime <= earlyBackTime) {
                            long back = DateUtil.getDateNumber(backDay.getTime());
                            String fdPeriodId = CycleDateUtil.getPeriodId(backType, backDay);
                            // 任一相关人员已反馈即视为已反馈
                            boolean isBack = false;
                            // Each person of the task is asked in turn.
                            for (SysOrgElement element : elements) {
                                boolean flag = getKmSuperviseBackService()
                                        .isBack(element.getFdId(), task.getFdId(), fdPeriodId);
                                if (flag) {
                                    isBack = true;
                                }
                            }
                            // Only unfed periods are counted.
                            if (!isBack) {
                                // A past day counts as overdue, otherwise as not yet fed back.
                                if (back < current) {
                                    dealyCount++;
                                } else {
                                    notbackCount++;
                                }
                            }
                        }
                    }
                }
            }
        }
        count[0] = notbackCount;
        count[1] = dealyCount;
        count[2] = allCount;
        return count;
    }

    /**
     * 协办统计：[0] 未反馈数，[1] 超期未反馈数，[2] 任务总数
     */
    private int[] getSupCount(List<KmSuperviseMain> list) throws Exception {
        // Counterpart for supported tasks: membership comes from other-unit liaisons and
        // org-element units, and periods are counted only when feedback is enabled and only from
        // the user's own feedback.
        int dealyCount = 0;
        int notbackCount = 0;
        int allCount = 0;
        int[] count = new int[3];
        long current = DateUtil.getDateNumber(new Date());
        // The global feedback switch serves as the fallback.
        KmSuperviseParamConfig paramConfig = new KmSuperviseParamConfig();
        String feedbackEnable = paramConfig.getFeedbackEnable();
        for (KmSuperviseMain kmSuperviseMain : list) {
            String docStatus = kmSuperviseMain.getDocStatus();
            // Only items at "30" are counted.
            if (!"30".equals(docStatus)) {
                continue;
            }
            // 未单独设置时使用全局配置
            String fdFeedbackEnable = kmSuperviseMain.getFdFeedbackEnable();
            // An empty item flag falls back to the configuration.
            if (StringUtil.isNull(fdFeedbackEnable)) {
                fdFeedbackEnable = feedbackEnable;
            }
            List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask();
            String backType = kmSuperviseMain.getFdBackType();
            SysOrgPerson user = UserUtil.getUser();
            for (KmSuperviseTask task : tasks) {
                List<SysOrgElement> elements = new ArrayList<SysOrgElement>();
                List<KmImissiveUnit> fdOtherUnits = task.getFdOtherUnits();
                if (fdOtherUnits != null && fdOtherUnits.size() > 0) {
                    for (KmImissiveUnit kmImissiveUnit : fdOtherUnits) {
                        List<SysOrgElement> liasion = kmImissiveUnit.getFdSuperViseLiaison();
                        if (liasion != null && liasion.size() > 0) {
                            ArrayUtil.concatTwoList(liasion, elements);
                        }
                    }
                }
                List<SysOrgElement> fdOUnits = task.getFdOUnits();
                if (!CollectionUtils.isEmpty(fdOUnits)) {
                    ArrayUtil.concatTwoList(fdOUnits, elements);
                }
                // Tasks listing the user count toward the total even when feedback is disabled.
                if (elements.contains(user)) {
                    allCount++;
                    // Periods are counted only for feedback-enabled items.
                    if ("true".equals(fdFeedbackEnable)) {
                        Date startTime = task.getFdPlanStartTime();
                        Date endTime = task.getFdPlanEndTime();
                        List<Calendar> backDays = CycleDateUtil.getBackdays(startTime, endTime, backType);
                        Calendar earlyBackDay = KmSuperviseUtil.getEarlyBackDay(startTime, endTime, backType);
                        for (Calendar backDay : backDays) {
                            long backTime = DateUtil.getDateNumber(backDay.getTime());
                            long earlyBackTime = DateUtil.getDateNumber(earlyBackDay.getTime());
                            if (backTime <= earlyBackTime) {
                                long back = DateUtil.getDateNumber(backDay.getTime());
                                String fdPeriodId = CycleDateUtil.getPeriodId(backType, backDay);
                                // Only the user's own feedback counts here.
                                boolean isBack = getKmSuperviseBackService()
                                        .isBack(user.getFdId(), task.getFdId(), fdPeriodId);
                                if (!isBack) {
                                    if (back < current) {
                                        dealyCount++;
                                    } else {
                                        notbackCount++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        count[0] = notbackCount;
        count[1] = dealyCount;
        count[2] = allCount;
        return count;
    }

    @Override
    public JSONArray getNotPlanDatas(KmSuperviseMain main) throws Exception {
        // Lists each task's subject, planned times, unit name and sponsor name for items that are
        // not tracked by plan.
        JSONArray rtnArr = new JSONArray();
        List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
        // Tasks are listed in their stored order.
        for (Iterator<KmSuperviseTask> it = tasks.iterator(); it.hasNext(); ) {
            KmSuperviseTask task = it.next();
            JSONObject obj = new JSONObject();
            obj.put("docSubject", task.getDocSubject());
            obj.put("fdPlanStartTime",
                    DateUtil.convertDateToString(task.getFdPlanStartTime(), DateUtil.PATTERN_DATETIME));
            obj.put("fdPlanEndTime", DateUtil.convertDateToString(task.getFdPlanEndTime(), DateUtil.PATTERN_DATETIME));
            if (task.getFdUnit() != null) {
                obj.put("fdUnitName", task.getFdUnit().getFdName());
            }
            if (task.getFdSponsor() != null) {
                obj.put("fdSponsorName", task.getFdSponsor().getFdName());
            }
            rtnArr.add(obj);
        }
        return rtnArr;
    }

    public static void main(String[] args) {
        String whereBlock = "1=1 and (kmSuperviseMain.fdStatus in ('38','37','36','35'))";
        String reg = "(.*35.*38.*|.*38.*35.*)";
        boolean isMatch = whereBlock.matches(reg);

        System.out.println(isMatch);
    }

    /**
     * @see com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService#findPage(com.selnotix.kmss.common.dao.HQLInfo)
     */
    @Override
    public Page findPage(HQLInfo hqlInfo) throws Exception {
        // 界面的可筛选 延期、逾期 其中35代表办结但 逾期 ，38代表办结但不 逾期
        String whereBlock = hqlInfo.getWhereBlock();
        // Lists may filter on the display-only codes 35 (finished late) and 38 (finished on time).
        // Those codes are rewritten to 40 and, when only one of them is present, combined with a
        // subquery on finish records comparing real and planned finish.
        if (whereBlock.contains("kmSuperviseMain.fdStatus")) {
            // The pattern matches when both "35" and "38" occur, in either order.
            String reg = "(.*35.*38.*|.*38.*35.*)";
            // Both codes together mean all finished items, so both simply become '40'.
            if (whereBlock.matches(reg)) {
                whereBlock = whereBlock.replace("'35'", "'40'");
                whereBlock = whereBlock.replace("'38'", "'40'");
            } else if (whereBlock.contains("'35'")) {
                whereBlock = whereBlock.replace("'35'", "'40'");
                whereBlock = StringUtil.linkString(whereBlock, " and kmSuperviseMain.fdId in ",
                        "( select b.kmSuperviseMain.fdId from KmSuperviseMainFinish b "
                                + "where b.docStatus = '30' and b.fdRealFinishTime > kmSuperviseMain.fdFinishTime  and b.kmSuperviseMain.fdId =kmSuperviseMain.fdId )");
            } else if (whereBlock.contains("'38'")) {
                // '38' alone keeps finished items whose real finish is at or before the planned
                // one.
                whereBlock = whereBlock.replace("'38'", "'40'");
                whereBlock = StringUtil.linkString(whereBlock, " and kmSuperviseMain.fdId in ",
                        "( select b.kmSuperviseMain.fdId from KmSuperviseMainFinish b "
                                + "where b.docStatus = '30' and b.fdRealFinishTime <= kmSuperviseMain.fdFinishTime  and b.kmSuperviseMain.fdId =kmSuperviseMain.fdId )");
            }
            // Items without a business status are excluded whenever the filter mentions fdStatus.
            whereBlock = whereBlock + " and kmSuperviseMain.fdStatus is not null";
            hqlInfo.setWhereBlock(whereBlock);
        }


        // The page comes straight from the DAO with the possibly rewritten where block.
        Page page = this.getBaseDao().findPage(hqlInfo);
        // Empty pages are returned as they are.
        if (page == null || page.getList() == null || page.getList().size() == 0) {
            return page;
        }
        List<KmSuperviseMain> resultList = page.getList();
        // Post-processing applies only when the rows are item entities; projections such as counts
        // are returned untouched.
        if (resultList.size() > 0 && resultList.get(0) instanceof KmSuperviseMain) {
            KmSuperviseMain main = null;
            Date fdFinishTime = null;
            Date fdRealFinishTime = null;
            for (Iterator<KmSuperviseMain> it = resultList.iterator(); it.hasNext(); ) {
                main = it.next();
                String fdStatus = main.getFdStatus();
                // Finished items are relabelled from their first finish record, so list pages show
                // 35 or 38 instead of 40.
                if ("40".equals(fdStatus)) {
                    List list = ((IKmSuperviseMainFinishService) SpringBeanUtil.getBean("kmSuperviseMainFinishService"))
                            .findKmSuperviseMainFinishByMainId(main.getFdId());
                    if (list == null || list.size() == 0) {
                        continue;
                    }
                    // Only the first finish record decides the label.
                    KmSuperviseMainFinish kmSuperviseMainFinish = (KmSuperviseMainFinish) list.get(0);
                    if (kmSuperviseMainFinish == null) {
                        continue;
                    }
                    // 是否延期
                    fdFinishTime = main.getFdFinishTime();
                    fdRealFinishTime = kmSuperviseMainFinish.getFdRealFinishTime();
                    // Equal times count as on time (38), matching getNormalFinsh.
                    if (fdRealFinishTime.getTime() <= fdFinishTime.getTime()) { // 不 延期
                        main.setFdIsDelay("38");
                        main.setFdStatus("38");
                    } else {
                        main.setFdStatus("35");
                        main.setFdIsDelay("35");
                    }
                }
            }
        }
        return page;
    }
	
}
