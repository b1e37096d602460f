/*
 * Records recommendations of a document to a shared essence area, to chosen persons and to the
 * news module, and keeps the recommended document's introduced flag, recommendation count and
 * reader lists in step with them. add converts the form to a SysIntroduceMain and handles each
 * requested target in turn, saving the record in each branch and saving the main document once at
 * the end. For person targets, markIntroduceGoals sets an owerAdd flag on each goal, and
 * setMainOtherReadersByMarkGoals uses it to widen the document's readers. updatePersonIntroduce
 * later relies on the same flag in preReCallMainReaders to remove exactly those readers.
 * onApplicationEvent finishes a recommendation when its workflow ends, and delete and
 * cancelIntroduce reverse the count and the essence flag.
 */
package com.selnotix.kmss.sys.introduce.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.introduce.dao.ISysIntroduceMainDao;
import com.selnotix.kmss.sys.introduce.forms.SysIntroduceMainForm;
import com.selnotix.kmss.sys.introduce.interfaces.ISysIntroduceCountModel;
import com.selnotix.kmss.sys.introduce.interfaces.ISysIntroduceModel;
import com.selnotix.kmss.sys.introduce.model.SysIntroduceGoal;
import com.selnotix.kmss.sys.introduce.model.SysIntroduceMain;
import com.selnotix.kmss.sys.introduce.service.ISysIntroduceMainService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.news.dao.ISysNewsMainDao;
import com.selnotix.kmss.sys.news.model.SysNewsMain;
import com.selnotix.kmss.sys.news.model.SysNewsTemplate;
import com.selnotix.kmss.sys.news.service.ISysNewsTemplateService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyTodoProvider;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplace;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.workflow.engine.WorkflowEngineContext;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfProcessSubService;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessModel;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * Spring service for recommendation records, wired through setters; as an ApplicationListener it
 * receives every application event but acts only on events whose source is a SysIntroduceMain.
 */
public class SysIntroduceMainServiceImp extends BaseCoreInnerServiceImp
		implements ISysIntroduceMainService, ApplicationContextAware,
		ApplicationListener {
	
	private ISysNotifyMainCoreService notifyMainCoreService;
	
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	private final static String INTRODUCEMAIN = "introduceMain";
	
	@Override
	public int getRecordCountByModel(ISysIntroduceModel sysIntroduceModel) {
		// Requires the configured base DAO to be an ISysIntroduceMainDao, otherwise the cast
		// throws ClassCastException.
		return ((ISysIntroduceMainDao) getBaseDao())
				.getRecordCountByModel(sysIntroduceModel);
	}

	private ISysNewsTemplateService sysNewsTemplateService;
	private ISysNewsMainDao sysNewsMainDao;

	public void setSysNewsTemplateService(
			ISysNewsTemplateService sysNewsTemplateService) {
		this.sysNewsTemplateService = sysNewsTemplateService;
	}

	public void setSysNewsMainDao(ISysNewsMainDao sysNewsMainDao) {
		this.sysNewsMainDao = sysNewsMainDao;
	}

	/**
	 * Starts the approval workflow of the news document created when a recommendation targets the
	 * news module.
	 */
	private ISysWfProcessSubService sysWfProcessSubService = null;

	public void setSysWfProcessSubService(
			ISysWfProcessSubService sysWfProcessSubService) {
		this.sysWfProcessSubService = sysWfProcessSubService;
	}

	/**
	 * Request attribute key under which initFormSetting leaves the newly built model for later
	 * steps of the same request.
	 */
	private static final String MAIN_MODEL_CACHE = "EXTENDDATASERVICE_MAIN_MODEL_CACHE";

	private void logIntroduce(SysIntroduceMain main) {
		// Logs only when operation logging of Service_Add is enabled for this model; it is called
		// just before each super.add, so the logged fdLinkUrl and docStatus are the values being
		// saved.
		if (UserOperHelper.allowLogOper("Service_Add", getModelName())) {
			UserOperContentHelper.putAdd(main, new String[] { "fdLinkUrl",
					"docStatus" });
		}
	}

	@Override
	public String add(IExtendForm form, RequestContext requestContext)
			throws Exception {
		SysIntroduceMainForm introduceMainForm = (SysIntroduceMainForm) form;
		UserOperHelper.logAdd(getModelName());
		SysIntroduceMain sysIntroduceMain = (SysIntroduceMain) convertFormToModel(
				form, null, requestContext);
		// The client IP comes from the current HTTP request, so add must run inside a request.
		sysIntroduceMain.setFdIp(Plugin.currentRequest().getRemoteAddr());
		sysIntroduceMain.setFdIsNotifyStr(introduceMainForm.getFdIsNotify());
		String fdId = "";
		// Resolved before any save so the person and news branches have a target even when no
		// essence recommendation is made; the essence branch resolves it again after its save.
		ISysIntroduceModel mainModel = (ISysIntroduceModel) getMainModel(sysIntroduceMain);
		// 未推荐到精华区时，推荐给个人的记录直接置为发布状态
		Boolean statusFlag = false;
		// statusFlag is true only when the essence target is off; the person branch then publishes
		// its record at once with status "30".
		if (sysIntroduceMain.getFdIntroduceToEssence() != null
				&& sysIntroduceMain.getFdIntroduceToEssence()) {
			String fdModelName = introduceMainForm.getFdModelName();
			// The recommended document must implement ISysIntroduceModel, or the cast below throws
			// ClassCastException.
			IBaseModel baseModel = findByPrimaryKey(
					introduceMainForm.getFdModelId(), fdModelName, false);

			ISysIntroduceModel introduceModel = (ISysIntroduceModel) baseModel;
			
			String url = ModelUtil.getModelUrl(introduceModel);
			sysIntroduceMain.setFdLinkUrl(url);

			String fdCateModelName = null;
			// Without an fdCateModelName request attribute the essence recommendation is published
			// immediately (status "30") and the main document is flagged introduced; with one, the
			// status stays as converted from the form.
			if (requestContext.getAttribute("fdCateModelName") != null) {
				fdCateModelName = requestContext.getAttribute("fdCateModelName")
						.toString();
			}
			if (StringUtil.isNull(fdCateModelName)) {
				sysIntroduceMain.setDocStatus("30");
			}
			logIntroduce(sysIntroduceMain);
			// When several targets are chosen, the same record goes through super.add in each
			// branch, and fdId ends up holding the id from the last branch that saved.
			fdId = super.add(sysIntroduceMain);
			mainModel = (ISysIntroduceModel) getMainModel(sysIntroduceMain);
			if (StringUtil.isNull(fdCateModelName)) {
				mainModel.setDocIsIntroduced(new Boolean(true));
			}
		} else {
			statusFlag = true;
		}
		if (sysIntroduceMain.getFdIntroduceToPerson() != null
				&& sysIntroduceMain.getFdIntroduceToPerson()) {
			if (statusFlag) {
				sysIntroduceMain.setDocStatus("30");
			}
			sysIntroduceMain.setSysWfBusinessModel(new SysWfBusinessModel());
			logIntroduce(sysIntroduceMain);
			// Must run before setMainOtherReadersByMarkGoals, which reads the owerAdd flags set
			// here, and before super.add, so that the flags are stored with the goals.
			markIntroduceGoals(mainModel, sysIntroduceMain);
			setMainOtherReadersByMarkGoals(mainModel, sysIntroduceMain);
			fdId = super.add(sysIntroduceMain);
			// 发送待办
			NotifyContext notifyContext = notifyMainCoreService.getContext("sys-introduce:sysIntroduceMain.notify");
			notifyContext.setNotifyType(introduceMainForm.getFdNotifyType());
			notifyContext.setNotifyTarget(sysIntroduceMain.getIntroduceGoalList());
			notifyContext.setLink(getMainModelLinkUrl(mainModel));
			notifyContext.setKey(INTRODUCEMAIN);
			NotifyReplace notifyReplace=new NotifyReplace();
			notifyReplace.addReplaceModel("fdIntroducer", sysIntroduceMain.getFdIntroducer(), "fdName");
			notifyReplace.addReplaceText("docSubject", mainModel.getDocSubject());
			notifyMainCoreService.sendNotify(sysIntroduceMain, notifyContext,notifyReplace);
			 //推荐人数+1
			if (mainModel instanceof ISysIntroduceCountModel) {
				// The count changes only in memory and is written by saveMainModel at the end of
				// add; a null count becomes 1 and 4 becomes 5.
				ISysIntroduceCountModel countModel = (ISysIntroduceCountModel) mainModel;
				Integer count = countModel.getDocIntrCount();
				countModel.setDocIntrCount((count == null) ? 1 : count
						.intValue() + 1);
			}
			//通知发起人
			sendNotifyToCreator(sysIntroduceMain,mainModel);
		}
		// 推荐到新闻
		if (sysIntroduceMain.getFdIntroduceToNews() != null
				&& sysIntroduceMain.getFdIntroduceToNews()) {
			logIntroduce(sysIntroduceMain);
			fdId = super.add(sysIntroduceMain);

			SysNewsMain sysNewsMain = new SysNewsMain();
			sysNewsMain.setDocSubject(introduceMainForm.getFdNewsTitle());
			// Long.valueOf throws NumberFormatException when the importance field is null or not
			// numeric, which aborts the news branch.
			sysNewsMain.setFdImportance(Long.valueOf(introduceMainForm
					.getFdNewsImportance()));

			// The news body is HTML with one label per line separated by <br>; labels come from
			// the sys-introduce resources, and the user-entered reason, author and subject are
			// HTML-escaped.
			StringBuffer docContent = new StringBuffer();
			docContent.append(ResourceUtil.getOfficialString(
					"sysIntroduceMain.fdIntroduceTimes", "sys-introduce")
					+ DateUtil.convertDateToString(new Date(), "datetime",
							requestContext.getLocale())+ "<br>");
			docContent.append(ResourceUtil.getOfficialString(
					"sysIntroduceMain.fdIntroducers", "sys-introduce")
					+ UserUtil.getUser().getFdName() +  "<br>");
			docContent.append(ResourceUtil.getOfficialString(
					"sysIntroduceMain.fdIntroduceReasons", "sys-introduce")
					+ StringEscapeUtils.escapeHtml(introduceMainForm.getFdIntroduceReason()) + "<br>");
			docContent.append(ResourceUtil.getOfficialString(
					"sysIntroduceMain.fdOriginalAuthorName", "sys-introduce")
					+ StringEscapeUtils.escapeHtml(introduceMainForm.getFdOriginalAuthorName()) + "<br>");
			// 获取源文档的链接
			String hrefStr = "<a href='"
					+ requestContext.getContextPath()
					+ ModelUtil.getModelUrl(mainModel) + "'>";
			// The single quotes in the anchor are turned into double quotes, so the link becomes
			// <a href="contextPath+modelUrl"> followed by the escaped subject and </a>.
			docContent.append(ResourceUtil.getOfficialString(
					"sysIntroduceMain.fdOriginalDocSubject",
					"sys-introduce")
					+ hrefStr.replaceAll("'", "\"") 
					+ StringEscapeUtils.escapeHtml(introduceMainForm.getFdOriginalDocSubject()) + "</a>");

			sysNewsMain.setDocCreator(UserUtil.getUser());
			sysNewsMain.setDocAlterTime(new Date());
			sysNewsMain.setFdAuthor(UserUtil.getUser());
			sysNewsMain.setFdDepartment(UserUtil.getUser().getFdParent());
			sysNewsMain.setDocContent(docContent.toString());
			// Copies the source document's reader restriction onto the news document, so a
			// restricted source gives restricted news.
			setAuthAllReaders(introduceMainForm, sysNewsMain);
			// The news document is set to status "20" before it is saved and its workflow starts.
			sysNewsMain.setDocStatus("20");
			// 发起流程
			SysNewsTemplate fdTemplate = (SysNewsTemplate) sysNewsTemplateService
					.findByPrimaryKey(introduceMainForm.getFdNewsCategoryId(),
							null, true);
			sysNewsMain.setFdTemplate(fdTemplate);
			String fdKey = "newsMainDoc";
			// The news document is saved before the workflow is initialised, so init and doAction
			// work on a persisted record.
			sysNewsMainDao.add(sysNewsMain);
			WorkflowEngineContext subContext = sysWfProcessSubService.init(
					sysNewsMain, fdKey, fdTemplate, fdKey);
			sysWfProcessSubService.doAction(subContext, sysNewsMain);
			//推荐人数+1
			if (mainModel instanceof ISysIntroduceCountModel) {
				// Person and news targets each add one, so choosing both raises a count of 3 to 5
				// before the final save.
				ISysIntroduceCountModel countModel = (ISysIntroduceCountModel) mainModel;
				Integer count = countModel.getDocIntrCount();
				countModel.setDocIntrCount((count == null) ? 1 : count
						.intValue() + 1);
			}
		}
		// 统一保存
		saveMainModel(mainModel);
		// Stays an empty string when none of the three target flags is true.
		return fdId;
	}

	private void markIntroduceGoals(ISysIntroduceModel mainModel,
			SysIntroduceMain sysIntroduceMain) {
		// Sets each goal's back-reference to the record; with no goals the owerAdd flags stay
		// untouched and no readers are added.
		List<SysIntroduceGoal> sysIntroduceGoals = sysIntroduceMain
				.getHbmIntroduceGoalList();
		if (CollectionUtils.isEmpty(sysIntroduceGoals)) {
			return;
		}
		boolean mainAuthReaderFlag = mainModel.getAuthReaderFlag();
		List<SysOrgElement> mainAllReaders = mainModel.getAuthAllReaders();
		for (SysIntroduceGoal goal : sysIntroduceGoals) {
			goal.setSysIntroduceMain(sysIntroduceMain);
			// 如果主文档可见范围已经是所有人可见，则不需要标记了
			if (mainAuthReaderFlag) {
				goal.setOwerAdd(Boolean.FALSE);
				continue;
			}
			markIntroduceGoal(goal, mainAllReaders);
		}
	}

	private void markIntroduceGoal(SysIntroduceGoal goal,
			List<SysOrgElement> mainModelAllReaders) {
		// owerAdd starts true and becomes false only when the goal's org element id matches a
		// reader already in the document's full reader list; with readers [A, B], goal B is false
		// and goal C is true.
		goal.setOwerAdd(Boolean.TRUE);
		if (CollectionUtils.isEmpty(mainModelAllReaders)) {
			return;
		}
		for (SysOrgElement mainReader : mainModelAllReaders) {
			if (mainReader.getFdId().contentEquals(
					goal.getSysOrgElement().getFdId())) {
				goal.setOwerAdd(Boolean.FALSE);
				break;
			}
		}
	}

	private void setMainOtherReadersByMarkGoals(ISysIntroduceModel mainModel,
			SysIntroduceMain sysIntroduceMain) {
		// A null other-reader list is replaced by a new list and set on the main model, so later
		// additions and preReCallMainReaders have a list to work on.
		List<SysOrgElement> mainOtherReaders = mainModel.getAuthOtherReaders();
		if (mainOtherReaders == null) {
			mainOtherReaders = new ArrayList<SysOrgElement>();
		}
		mainModel.setAuthOtherReaders(mainOtherReaders);
		List<SysIntroduceGoal> sysIntroduceGoals = sysIntroduceMain
				.getHbmIntroduceGoalList();
		if (CollectionUtils.isEmpty(sysIntroduceGoals)) {
			return;
		}
		for (SysIntroduceGoal goal : sysIntroduceGoals) {
			if (!goal.getOwerAdd()) {
				continue;
			}
			// Only goals added by this recommendation are appended; the list is not checked for
			// duplicates.
			mainOtherReaders.add(goal.getSysOrgElement());
		}
	}

	private SysOrgElement getCreator(Object mainModel) {
		try {
			// docCreator is read by reflection, and any failure, such as a missing property or a
			// wrong type, yields null, so sendNotifyToCreator sends nothing.
			return (SysOrgElement) PropertyUtils
					.getProperty(mainModel, "docCreator");
		} catch (Exception e) {
			return null;
		}
	}

	private void setAuthAllReaders(SysIntroduceMainForm introduceMainForm,
			SysNewsMain sysNewsMain) throws Exception {
		String fdModelId = introduceMainForm.getFdModelId();
		String fdModelName = introduceMainForm.getFdModelName();
		Object modelInfo = ClassUtils.forName(fdModelName);
		// Reloads the source document using the class named in the form rather than the main model
		// resolved in add.
		IBaseModel baseModel = findByPrimaryKey(fdModelId, modelInfo, false);
		ISysIntroduceModel sysIntroduceModel = (ISysIntroduceModel) baseModel;
		Boolean authReaderFlag = sysIntroduceModel.getAuthReaderFlag();
		sysNewsMain.setAuthReaderFlag(authReaderFlag);
		// A null or true reader flag is copied as is and adds no readers; only a restricted source
		// copies its full reader list into the news document's readers.
		if (authReaderFlag == null || authReaderFlag) {
			return;
		}
		List<SysOrgElement> authReaderAllList = new ArrayList<SysOrgElement>(
				sysIntroduceModel.getAuthAllReaders());
		if (authReaderAllList == null || authReaderAllList.isEmpty()) {
			return;
		}
		sysNewsMain.getAuthReaders().addAll(authReaderAllList);
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		SysIntroduceMain sysIntroduceMain = (SysIntroduceMain) modelObj;
		ISysIntroduceModel mainModel = (ISysIntroduceModel) getMainModel(sysIntroduceMain);
		// The count drops by one but never below zero: null gives 0, 0 gives -1 and is clamped to
		// 0, and 3 gives 2. The main document is saved before the record is deleted.
		if (mainModel instanceof ISysIntroduceCountModel) {
			ISysIntroduceCountModel countModel = (ISysIntroduceCountModel) mainModel;
			Integer count = countModel.getDocIntrCount();
			count = count == null ? 0 : count - 1;
			countModel.setDocIntrCount(count < 0 ? 0 : count);
			saveMainModel(mainModel);
		}
		super.delete(modelObj);
	}
	

	@Override
	public void cancelIntroduce(String[] fdModelIds,String fdModelName,  IExtendForm form,
			RequestContext requestContext) throws Exception {
		// 取消推荐至公共精华区
		
		for (int i= 0; i < fdModelIds.length; i++) {
			// Ids whose document cannot be found are skipped without error.
			ISysIntroduceModel model =  (ISysIntroduceModel) findByPrimaryKey(fdModelIds[i],
					 fdModelName,true );
			
			if(model != null) {
				// Each found document loses its introduced flag and is saved before its
				// cancellation record is built.
				model.setDocIsIntroduced(new Boolean(false));
				saveMainModel(model);
				String fdModelId=fdModelIds[i];
				SysIntroduceMainForm introduceMainForm = (SysIntroduceMainForm) form;
				// The shared form gets status "30" only when fdModelName is blank; the same form
				// object is reused for every id in the loop.
				if(StringUtil.isNull(fdModelName)){
					introduceMainForm.setDocStatus("30");
				}
				introduceMainForm.setFdIp(Plugin.currentRequest().getRemoteAddr());
				String fdIntrodocName = (String) requestContext
						.getAttribute("fdIntrodocName");
				introduceMainForm.setDocSubject(fdIntrodocName);
				UserOperHelper.logAdd(getModelName());
				SysIntroduceMain sysIntroduceMain=(SysIntroduceMain) convertFormToModel(form, null, requestContext);
				
				String url = ModelUtil.getModelUrl(model);
				sysIntroduceMain.setFdLinkUrl(url);
				// 点击取消时取消推荐将之前的推荐状态设为1.
				SysIntroduceMain dbSysIntroduceMain = getByIntroduceToEssence(
						fdModelName, fdModelId);
				if (dbSysIntroduceMain == null) {
					throw new NoRecordException();
				}
				// The earlier essence record is kept but flagged with fdCancelFlag 1 instead of
				// being deleted.
				dbSysIntroduceMain.setFdCancelFlag(1);
				this.update(dbSysIntroduceMain);
				
				// A fresh id makes the cancellation a new row instead of reusing any fdId the form
				// carries; it inherits the reason of the record it cancels.
				sysIntroduceMain.setFdId(IDGenerator.generateID());
				sysIntroduceMain.setFdIntroduceReason(dbSysIntroduceMain
						.getFdIntroduceReason());
				sysIntroduceMain.setFdModelId(fdModelId);
				sysIntroduceMain.setFdIntroduceToEssence(Boolean.TRUE);
				super.add(sysIntroduceMain);
			}
		}
	}


	private SysIntroduceMain getByIntroduceToEssence(String fdModelName,
			String fdModelId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Matches records on model name, model id and the essence flag; the result is the first
		// match findFirstOne returns, or null.
		hqlInfo.setWhereBlock(
				"sysIntroduceMain.fdModelName = :fdModelName and fdModelId = :fdModelId  and  sysIntroduceMain.fdIntroduceToEssence=:introduceToEssence ");
		hqlInfo.setParameter("fdModelName", fdModelName);
		hqlInfo.setParameter("fdModelId", fdModelId);
		hqlInfo.setParameter("introduceToEssence", true);
		return (SysIntroduceMain) findFirstOne(hqlInfo);
		
	}

	public void setNotifyMainCoreService(
			ISysNotifyMainCoreService notifyMainCoreService) {
		this.notifyMainCoreService = notifyMainCoreService;
	}
	
	@Override
	public IExtendForm initFormSetting(IExtendForm form,
			RequestContext requestContext) throws Exception {
		// With no model the form is returned unchanged; a null form is replaced by a new instance
		// of the model's form class.
		IBaseModel model = initModelSetting(requestContext);
		if (model == null) {
			return form;
		}
		if (form == null) {
			form = (IExtendForm) model.getFormClass().newInstance();
		}
		ConvertorContext context = new ConvertorContext();
		context.setBaseService(this);
		context.setObjMap(new HashMap<>());
		context.setRequestContext(requestContext);
		initCoreServiceFormSetting(form, model, requestContext);
		// The model is cached for the rest of the request after the category settings have been
		// applied.
		requestContext.setAttribute(MAIN_MODEL_CACHE, model);
		return form;
	}
	
	public IBaseModel initModelSetting(RequestContext requestContext)
			throws Exception {
		IBaseModel model = initBizModelSetting(requestContext);
		if (model == null) {
			return null;
		}
		// A non-blank fdId request parameter gives the blank model the id of the record being
		// edited.
		String fdId = requestContext.getParameter("fdId");
		if (StringUtil.isNotNull(fdId)) {
			model.setFdId(fdId);
		}
		return model;
	}

	protected void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		String fdCateModelName = requestContext
				.getParameter("fdCateModelName");
		String fdCateModelId = requestContext.getParameter("fdCateModelId");
		// 分类模型只取数据字典中的模型，未给出时没有分类的推荐设置
		if (StringUtil.isNull(fdCateModelName)
				|| SysDataDict.getInstance().getModel(fdCateModelName) == null) {
			return;
		}
		IBaseModel classmodel = (IBaseModel) ClassUtils.forName(
				fdCateModelName).newInstance();
		// The category instance uses the given category id, or a generated one when none is given,
		// and is passed with the "introDoc" key.
		classmodel.setFdId(StringUtil.isNotNull(fdCateModelId) ? fdCateModelId
				: IDGenerator.generateID());
		dispatchCoreService.initFormSetting(form, "introDoc", classmodel,
				"introDoc", requestContext);
	}

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if (event == null) {
			return;
		}
		Object obj = event.getSource();
		// Every event whose source is a SysIntroduceMain stamps the record's publish time,
		// whatever the event type.
		if (!(obj instanceof SysIntroduceMain)) {
			return;
		}
		if (obj instanceof SysIntroduceMain) {
			SysIntroduceMain sysIntroduceMain = (SysIntroduceMain) obj;
			sysIntroduceMain.setFdPublishTime(new Date());
		}
		if (event instanceof Event_SysFlowFinish) {
			try {
				// When the workflow finishes, the main document is flagged introduced and saved;
				// errors in this block are logged and not rethrown.
				ISysIntroduceModel mainModel = (ISysIntroduceModel) getMainModel((BaseCoreInnerModel)obj);
				mainModel.setDocIsIntroduced(new Boolean(true));
				saveMainModel(mainModel);
				if(getMainModel((BaseCoreInnerModel) obj) instanceof ISysIntroduceCountModel ){
					ISysIntroduceCountModel model = (ISysIntroduceCountModel) getMainModel((BaseCoreInnerModel) obj);
					// A null count is treated as 0, so it becomes 1 after the increment.
					int num = model.getDocIntrCount() == null ? 0 : model.getDocIntrCount();
			 		num++;
			 		model.setDocIntrCount(num);
			 		saveMainModel(model);
			 		if("30".equals(model.getDocStatus())){
			 			Set<String> otherStatus = new HashSet<String>();
			 			otherStatus.add("00");
			 			otherStatus.add("30");
			 			handOtherIntroduce(mainModel.getFdId(), otherStatus);
			 			//向发起人发送通知
						sendNotifyToCreator((SysIntroduceMain)obj,mainModel);
			 		}
				}
			} catch (Exception e1) {
				logger.error(e1.getMessage(), e1);
			}
			
			if (obj instanceof ISysIntroduceCountModel) {
				// Applies only if the record itself implements ISysIntroduceCountModel; its count
				// is unboxed to int here, so it must not be null.
				int count = ((ISysIntroduceCountModel) obj).getDocIntrCount();
				count++;
				((ISysIntroduceCountModel) obj).setDocIntrCount(count);
				ISysIntroduceCountModel sysIntroduceMain = (ISysIntroduceCountModel) obj;
				try {
					saveMainModel(sysIntroduceMain);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
	}
	//向发起人发送发布通知
	public void sendNotifyToCreator(SysIntroduceMain sysIntroduceMain,ISysIntroduceModel mainModel){
		// Sends a notice only when both arguments are present and the record's notify flag is
		// exactly "1"; the introducer must be set, because its name is read for the message.
		if(mainModel == null || sysIntroduceMain == null){
			return;
		}else if(!"1".equals(sysIntroduceMain.getFdIsNotifyStr())){
			return;
		}
		SysOrgElement creator = getCreator(mainModel);
		if (creator != null) {
			List sendList = new ArrayList();
			sendList.add(creator);
			NotifyContext notifyContext = notifyMainCoreService.getContext("sys-introduce:sysIntroduceMain.notify.me");
			notifyContext.setNotifyType(sysIntroduceMain.getFdNotifyType());
			notifyContext.setNotifyTarget(sendList);
			HashMap replaceMap = new HashMap();
			replaceMap.put("docSubject", mainModel.getDocSubject());
			replaceMap.put("fdIntroducer", sysIntroduceMain.getFdIntroducer().getFdName());
			try {
				// A failed send is logged and does not undo the recommendation.
				notifyMainCoreService.send(mainModel, notifyContext, replaceMap);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
	}
	
	protected IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		// Builds a blank instance of this service's model class; subclasses can override it to
		// supply another model.
		return (IBaseModel) ClassUtils.forName(getModelName()).newInstance();
	}

	private ApplicationContext applicationContext;

	/**
	 * 将容器赋值给自定义Context.
	 * 
	 * @param applicationContext
	 * @throws BeansException
	 */

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}
	
	
	/**
	 * 处理其他启阅文档
	 * @param fdModelId
	 * @param otherStatus
	 */
	private void handOtherIntroduce(String fdModelId, Set<String> otherStatus) throws Exception {
		// A blank document id does nothing; a null status set is treated as empty, so every record
		// for that document would be reset.
		if (StringUtils.isBlank(fdModelId)) {
			return;
		}
		otherStatus = (otherStatus == null) ? new HashSet<String>() : otherStatus;
		// Matches on fdModelId only, not on model name.
		String hql = "FROM SysIntroduceMain WHERE fdModelId = :modelId";
		Query query = this.getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameter("modelId", fdModelId);
		List<SysIntroduceMain> datas = query.list();
		if (datas == null || datas.isEmpty()) {
			return;
		}
		for (SysIntroduceMain d : datas) {
			if (otherStatus.contains(d.getDocStatus())) {
				continue;
			}
			// No explicit update follows; the status change depends on these entities being
			// managed by the current Hibernate session and flushed with it.
			d.setDocStatus("00");
			//把相关待办的处理人置为已处理
			setPersonsDone(d.getFdId());
		}
	}
	
	/**
	 * 将相关待办的处理人置为已处理
	 */
	private void setPersonsDone(String fdModelId) throws Exception {
		String hql = "FROM SysNotifyTodo WHERE fdModelId = :modelId";
		Query query = this.getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameter("modelId", fdModelId);
		List<SysNotifyTodo> notifys = query.list();
		if (notifys == null || notifys.isEmpty()) {
			return;
		}
		ISysNotifyTodoService sysNotifyTodoService = (ISysNotifyTodoService) SpringBeanUtil.getBean("sysNotifyTodoService");
		for (SysNotifyTodo sysNotifyTodo : notifys) {
			List targets = sysNotifyTodo.getHbmTodoTargets();
			sysNotifyTodoService.setPersonsDone(sysNotifyTodo, targets);
		}
	}
	
	@Override
	public void updatePersonIntroduce(String fdId) throws Exception {
		SysIntroduceMain sysIntroduceMain = (SysIntroduceMain) findByPrimaryKey(
				fdId, SysIntroduceMain.class, true);
		// An unknown id throws NoRecordException before anything changes.
		if (sysIntroduceMain == null) {
			throw new NoRecordException();
		}
		ISysIntroduceModel mainModel = (ISysIntroduceModel) getMainModel(sysIntroduceMain);
		// Unboxes the essence flag, so a record with a null flag throws here; an essence
		// recommendation also clears the document's introduced flag.
		if (sysIntroduceMain.getFdIntroduceToEssence()) {
			mainModel.setDocIsIntroduced(new Boolean(false));
		}
		// 预先撤回主文档该推荐人员的已阅权限
		preReCallMainReaders(mainModel, sysIntroduceMain);
		// 待办调整(之前向该文档推荐人员发送的待办删除掉)
		ISysNotifyTodoProvider sysNotifyTodoProvider = notifyMainCoreService
				.getTodoProvider();
		sysNotifyTodoProvider.remove(sysIntroduceMain, INTRODUCEMAIN);
		// The record is kept and flagged as cancelled with time and user, and the main document is
		// saved last so that reader and flag changes go out together.
		sysIntroduceMain.setFdCancelFlag(1);
		sysIntroduceMain.setFdCancelTime(new Date());
		sysIntroduceMain.setFdCancelBy(UserUtil.getUser());
		this.update(sysIntroduceMain);
		UserOperHelper.logAdd(getModelName());
		// 统一保存
		saveMainModel(mainModel);
	}

	private void preReCallMainReaders(ISysIntroduceModel mainModel,
			SysIntroduceMain sysIntroduceMain) throws Exception {
		if (mainModel == null) {
			return;
		}
		// Mirrors markIntroduceGoals: when everyone can read the document, nothing was added, so
		// nothing is removed.
		boolean mainAuthReaderFlag = mainModel.getAuthReaderFlag();
		// 如果可见范围为全部都可见，那么也不需要撤回
		if (mainAuthReaderFlag) {
			return;
		}
		List<SysIntroduceGoal> introduceGoalList = sysIntroduceMain
				.getHbmIntroduceGoalList();
		if (CollectionUtils.isEmpty(introduceGoalList)) {
			return;
		}
		List<SysOrgElement> mainOtherReaders = mainModel.getAuthOtherReaders();
		List<SysOrgElement> mainAllReaders = mainModel.getAuthAllReaders();
		for (SysIntroduceGoal introduceGoal : introduceGoalList) {
			// 如果是主文档的可见范围，则撤回时不需要处理
			if (!introduceGoal.getOwerAdd()) {
				continue;
			}
			SysOrgElement introducer = introduceGoal.getSysOrgElement();
			if (introducer == null) {
				continue;
			}
			if (CollectionUtils.isNotEmpty(mainOtherReaders)) {
				// List.remove drops only the first element equal to the org element, in both the
				// other-reader and the full reader lists.
				mainOtherReaders.remove(introducer);
			}
			if (CollectionUtils.isNotEmpty(mainAllReaders)) {
				mainAllReaders.remove(introducer);
			}
		}
	}
	
	private String getMainModelLinkUrl(ISysIntroduceModel mainModel) {
		return ModelUtil.getModelUrl(mainModel);
	}
}
