/*
 * Serves the web requests for survey documents: it prepares new or copied forms from a category
 * template, filters list queries by view, saves surveys as reusable templates, starts, stops and
 * reminds, rebuilds result statistics, pages through responders and absentees, and reconciles the
 * participant list. Services are looked up by bean name on first use and cached in instance
 * fields. Three static maps keyed by survey id are shared by every request: STATISTIC_FLAG and
 * STATISTIC_TIME mark a statistics rebuild in progress and when it began. UPDATE_PROVALUE_FLAG is
 * raised by updateProValue so that the next resultsView call rebuilds the statistics once.
 * resultsView hands each rebuilt statistic to genHtmlFile, which writes a script file under the
 * web content path for the results page to load.
 */
package com.selnotix.kmss.km.pindagate.actions;

import com.selnotix.kmss.common.actions.CategoryNodeAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.pindagate.bridge.util.KmPindagateBridgeUtil;
import com.selnotix.kmss.km.pindagate.forms.KmPindagateMainForm;
import com.selnotix.kmss.km.pindagate.forms.KmPindagateMainTempForm;
import com.selnotix.kmss.km.pindagate.forms.KmPindagateQuestionForm;
import com.selnotix.kmss.km.pindagate.model.KmPindagateMain;
import com.selnotix.kmss.km.pindagate.model.KmPindagateResponse;
import com.selnotix.kmss.km.pindagate.model.KmPindagateStatistic;
import com.selnotix.kmss.km.pindagate.model.KmPindagateTemplate;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateMainService;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateMainTempService;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateQuestionService;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateResponseService;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateStatisticService;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateTemplateService;
import com.selnotix.kmss.km.pindagate.util.PindagateTypeEnum;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaForm;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.excel.ExcelOutput;
import com.selnotix.kmss.util.excel.ExcelOutputImp;
import com.selnotix.kmss.util.excel.WorkBook;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.hibernate.SQLQuery;

/**
 * 问卷调查主要信息 Action
 */
public class KmPindagateMainAction extends CategoryNodeAction {

	// 统计结果是否正在生成中
	private static Map<String, Boolean> STATISTIC_FLAG = new ConcurrentHashMap<String, Boolean>();

	// 统计开始生成时间
	private static Map<String, Date> STATISTIC_TIME = new ConcurrentHashMap<String, Date>();

	// 已存在统计文件，修改了可调查人员执行过一次统计文件重新生成，后面如果可调查人员没有更新，则用原来的统计文件
	private static Map<String, Boolean> UPDATE_PROVALUE_FLAG = new ConcurrentHashMap<String, Boolean>();

	/**
	 * Filled by getServiceImp on first use. delInvestigator, addInvestigator, updateProValue and
	 * updatePindagaterRes read this field directly, and each of those request paths calls
	 * getServiceImp before reaching that read.
	 */
	protected IKmPindagateMainService kmPindagateMainService;

	protected IKmPindagateTemplateService kmPindagateTemplateService;

	protected IKmPindagateQuestionService kmPindagateQuestionService;

	protected ISysNotifyTodoService sysNotifyTodoService;

	protected ISysNotifyMainCoreService sysNotifyMainCoreService;

	protected ISysOrgCoreService sysOrgCoreService;

	protected IKmPindagateMainTempService kmPindagateMainTempService;

	protected IKmPindagateResponseService kmPindagateResponseService;

	private IKmPindagateStatisticService kmPindagateStatisticService;

	private ICoreOuterService dispatchCoreService;

	protected ISysAttMainCoreInnerService sysAttMainService;

	/**
	 * Looks the bean up by name only while the field is still null and returns the cached instance
	 * afterwards. The other service getters below follow the same lazy pattern, each with its own
	 * bean name.
	 */
	@Override
	protected IKmPindagateMainService getServiceImp(HttpServletRequest request) {
		if (kmPindagateMainService == null) {
			kmPindagateMainService = (IKmPindagateMainService) getBean("kmPindagateMainService");
		}
		return kmPindagateMainService;
	}

	protected ISysNotifyMainCoreService getSysNotifyMainCoreServiceImp(HttpServletRequest request) {
		if (sysNotifyMainCoreService == null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}

	protected ISysNotifyTodoService getSysNotifyTodoServiceImp(HttpServletRequest request) {
		if (sysNotifyTodoService == null) {
			sysNotifyTodoService = (ISysNotifyTodoService) getBean("sysNotifyTodoService");
		}
		return sysNotifyTodoService;
	}

	protected ISysOrgCoreService getSysOrgCoreServiceImp(HttpServletRequest request) {
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) getBean("sysOrgCoreService");
		}
		return sysOrgCoreService;
	}

	protected IKmPindagateMainTempService getKmPindagateMainTempService(
			HttpServletRequest request) {
		if (kmPindagateMainTempService == null) {
			kmPindagateMainTempService = (IKmPindagateMainTempService) getBean("kmPindagateMainTempService");
		}
		return kmPindagateMainTempService;
	}

	public IKmPindagateResponseService getKmPindagateResponseService(
			HttpServletRequest request) {
		if (kmPindagateResponseService == null) {
			kmPindagateResponseService = (IKmPindagateResponseService) getBean("kmPindagateResponseService");
		}
		return kmPindagateResponseService;
	}

	public IKmPindagateStatisticService getKmPindagateStatisticService(HttpServletRequest request) {
		if (kmPindagateStatisticService == null) {
			kmPindagateStatisticService = (IKmPindagateStatisticService) getBean("kmPindagateStatisticService");
		}
		return kmPindagateStatisticService;
	}

	protected ICoreOuterService getDispatchCoreService() {
		if (dispatchCoreService == null) {
			dispatchCoreService = (ICoreOuterService) getBean("dispatchCoreService");
		}
		return dispatchCoreService;
	}

	protected ISysAttMainCoreInnerService getSysAttMainCoreInnerServiceImp(
			HttpServletRequest request) {
		if (sysAttMainService == null) {
			sysAttMainService = (ISysAttMainCoreInnerService) getBean("sysAttMainService");
		}
		return sysAttMainService;
	}

	private static final Log logger = LogFactory.getLog(KmPindagateMainAction.class);

	/**
	 * Returns kmPindagateTemplate, the property name given to the category node handling that this
	 * class inherits from CategoryNodeAction.
	 */
	protected String getParentProperty() {
		return "kmPindagateTemplate";
	}

	public IKmPindagateTemplateService getKmPindagateTemplateService() {
		if (kmPindagateTemplateService == null) {
			kmPindagateTemplateService = (IKmPindagateTemplateService) getBean("kmPindagateTemplateService");
		}
		return kmPindagateTemplateService;
	}

	public IKmPindagateQuestionService getKmPindagateQuestionService() {
		if (kmPindagateQuestionService == null) {
			kmPindagateQuestionService = (IKmPindagateQuestionService) getBean("kmPindagateQuestionService");
		}
		return kmPindagateQuestionService;
	}

	/**
	 * Builds the form for a new survey. Participation recording defaults to "true", and the auth
	 * area comes from the current user when the form supports one. With copyPindagate=true,
	 * template defaults are applied first and the survey named by fdPindagateId is then cloned
	 * over them, so its values replace the template's. Otherwise only the template defaults are
	 * applied.
	 */
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		KmPindagateMainForm kmPindagateMainForm = (KmPindagateMainForm) form;
		kmPindagateMainForm.setFdRecordPartic("true");
		// Only forms that implement ISysAuthAreaForm carry an auth area, so other forms skip this
		// step.
		if (form instanceof ISysAuthAreaForm) {
			ISysAuthAreaForm sysAuthAreaForm = (ISysAuthAreaForm) form;
			KMSSUser user = UserUtil.getKMSSUser();
			sysAuthAreaForm.setAuthAreaId(user.getAuthAreaId());
			sysAuthAreaForm.setAuthAreaName(user.getAuthAreaName());
		}
		String copyPindagate = request.getParameter("copyPindagate");
		if ("true".equals(copyPindagate)) {
			// The template is applied before the clone so that its request attribute fdIsAvailable
			// and its dispatch settings exist even for copies. The cloned survey's fields then
			// overwrite whatever the template filled in.
			kmPindagateMainForm = this.initTemplateToForm(request, kmPindagateMainForm);
			KmPindagateMain pindagateMain = (KmPindagateMain) this
					.getServiceImp(request).findByPrimaryKey(
							request.getParameter("fdPindagateId"));
			// The copy is recorded in the operation log only when logging is allowed for the
			// copyPindagate operation on this model.
			if (UserOperHelper.allowLogOper("copyPindagate", this.getServiceImp(request)
					.getModelName())) {
				UserOperHelper.setEventType(ResourceUtil
						.getString("km-pindagate:kmPindagateMain.copyAsNewPindagateMain"));
				UserOperContentHelper.putFind(pindagateMain);
			}
			KmPindagateMainForm copyPindagateMainForm = kmPindagateMainForm;
			// cloneModelToForm fills the form that initTemplateToForm already prepared, so both
			// layers end up in the one returned form.
			copyPindagateMainForm = (KmPindagateMainForm) this.getServiceImp(request)
					.cloneModelToForm(copyPindagateMainForm, pindagateMain,
							new RequestContext(request));
			return copyPindagateMainForm;
		}
		kmPindagateMainForm = this.initTemplateToForm(request, kmPindagateMainForm);
		return kmPindagateMainForm;
	}

	/**
	 * After the base add has run, checks the fdIsAvailable attribute that initTemplateToForm sets
	 * from the chosen template. If the attribute is present and not "true", the user is sent to
	 * the invalid-category page instead of the new form. If no template id was given, the
	 * attribute is absent and the normal forward is kept.
	 */
	@Override
	public ActionForward add(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		ActionForward actionForward = super.add(mapping, form, request, response);
		Object isAvailable = request.getAttribute("fdIsAvailable");
		if (isAvailable != null && !Boolean.parseBoolean(isAvailable.toString())) {
			return new ActionForward("/km/pindagate/category_invalid.jsp");
		}
		return actionForward;
	}

	/**
	 * Copies the template named by the fdTemplateId parameter into the form: its id and name, the
	 * dispatch-core form settings and the bridge settings. It also makes sure the current user can
	 * read the results and sets fixed notification defaults. If no template id is passed, only the
	 * reader and notification steps run.
	 */
	private KmPindagateMainForm initTemplateToForm(HttpServletRequest request,
			KmPindagateMainForm kmPindagateMainForm) throws Exception {
		String templateId = request.getParameter("fdTemplateId");
		if (StringUtil.isNotNull(templateId)) {
			KmPindagateTemplate kmPindagateTemplate = (KmPindagateTemplate) this
					.getKmPindagateTemplateService().findByPrimaryKey(
							templateId);
			// Publishes the template's availability so that add can reject a category that is no
			// longer available.
			request.setAttribute("fdIsAvailable",
					kmPindagateTemplate.getFdIsAvailable());
			kmPindagateMainForm.setFdTemplateId(kmPindagateTemplate.getFdId());
			kmPindagateMainForm.setFdTemplateName(kmPindagateTemplate.getFdName());
			RequestContext requestCtx = new RequestContext(request);
			// The dispatch settings are read from the template under the key pindagateMain and
			// written to the form under the same key.
			this.getDispatchCoreService().initFormSetting(kmPindagateMainForm,
					"pindagateMain", kmPindagateTemplate, "pindagateMain",
					requestCtx);

			KmPindagateBridgeUtil.initBridgeFormSetting(kmPindagateMainForm,
					requestCtx);
		}
		// The reader ids form a semicolon-joined string, and the check is a substring search, so
		// the current user's id counts as present if it appears anywhere in it. Otherwise the id
		// and name are appended with ";" as the separator, for example "a1" becomes "a1;u9". This
		// keeps the creator among the people who can read the results.
		if (kmPindagateMainForm.getIndagateResultReaderIds() == null
				|| kmPindagateMainForm.getIndagateResultReaderIds().indexOf(
						UserUtil.getUser().getFdId()) == -1) {
			kmPindagateMainForm
					.setIndagateResultReaderIds(StringUtil.linkString(
							kmPindagateMainForm.getIndagateResultReaderIds(),
							";", UserUtil.getUser().getFdId()));
			kmPindagateMainForm
					.setIndagateResultReaderNames(StringUtil.linkString(
							kmPindagateMainForm.getIndagateResultReaderNames(),
							";", UserUtil.getUser().getFdName()));
		}
		// These run last, so the 60 interval and frequency 1 replace any value an earlier step put
		// in these two fields.
		kmPindagateMainForm.setFdNotifyInterval("60");
		kmPindagateMainForm.setFdNotifyFrequency("1");
		return kmPindagateMainForm;
	}

	/**
	 * Extends the base list query with filters picked by request parameters. nodeType selects a
	 * view, isResult and status add status limits, myFlow limits rows to the user's approved (1)
	 * or pending (0) workflow items, and some views change how permissions are checked. The
	 * docStatus limits compare strings, and the stored codes shown here are two digits long, so a
	 * comparison such as > '30' orders them the same way as numbers would.
	 */
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		String whereBlock = hqlInfo.getWhereBlock();
		// With " 1=1 " as the seed, each later condition can be appended with a leading " and "
		// whether or not the base class left a where block.
		if (StringUtil.isNull(whereBlock)) {
			whereBlock = " 1=1 ";
		}
		String status = request.getParameter("status");
		request.getParameter("departmentId");
		String isResult = request.getParameter("isResult");
		String nodeType = request.getParameter("nodeType");
		// My-created view: only rows whose creator is the current user, bound as a named
		// parameter.
		if ("myDoc".equals(nodeType)) {// 我创建的调查
			whereBlock = whereBlock + " and kmPindagateMain.docCreator.fdId=:creatorId";
			hqlInfo.setParameter("creatorId", UserUtil.getUser().getFdId());

		} else if ("myJoin".equals(nodeType)) { // 我参与的调查
			// My-participation view: the survey must be in status 31 or 32 and one of its
			// participants must be among the user's auth org ids. buildLogicIN builds that IN
			// test, and linkString joins it to the existing block with " and ".
			List authOrgIds = UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds();
			whereBlock = StringUtil
					.linkString(
							whereBlock,
							" and ",
							" ( kmPindagateMain.docStatus in('31','32') and "
									+ HQLUtil.buildLogicIN(
											"kmPindagateMain.indagateParticipants.fdId", authOrgIds)
									+ ")");
		} else if ("indagateResults".equals(nodeType)) { // 调查结果
			// The results view keeps only statuses above 30, and the all view drops status 10
			// drafts by requiring more than 11.
			whereBlock = whereBlock + " and kmPindagateMain.docStatus > '30'";
		} else if ("all".equals(nodeType)) {
			// 不包括草稿文档
			whereBlock = whereBlock + " and kmPindagateMain.docStatus > '11'";
		}

		// isResult=true adds the same above-30 limit independently of nodeType, so it can be
		// combined with any view.
		if ("true".equals(isResult)) {
			whereBlock = whereBlock + " and kmPindagateMain.docStatus > '30'";
		}
		// An explicit status parameter narrows the rows to that exact status, on top of the view
		// filters.
		if (StringUtil.isNotNull(status)) {
			whereBlock = whereBlock + " and kmPindagateMain.docStatus=:status";
			hqlInfo.setParameter("status", status);
		}
		hqlInfo.setWhereBlock(whereBlock);
		String myFlow = request.getParameter("myFlow");
		String myDoc = request.getParameter("myDoc");
		// The workflow limits are added after setWhereBlock, because SysFlowUtil works on the
		// hqlInfo object itself.
		if ("1".equals(myFlow)) {
			SysFlowUtil.buildLimitBlockForMyApproved("kmPindagateMain", hqlInfo);
		}
		if ("0".equals(myFlow)) {
			SysFlowUtil.buildLimitBlockForMyApproval("kmPindagateMain", hqlInfo);
		}
		// Each of these branches already narrows rows to the current user's workflow items, own
		// documents or participation. For them the AllCheck parameter is set to NO. The my-created
		// case needs both the myDoc parameter and nodeType myDoc.
		if ("1".equals(myFlow) || "0".equals(myFlow)
				|| (StringUtil.isNotNull(myDoc) && "myDoc".equals(nodeType))
				|| (StringUtil.isNotNull(nodeType) && nodeType.equals("myJoin"))) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
		}
		// 设置hqlInfo的权限校验查询方式为：readresult
		if ("indagateResults".equals(nodeType)) {
			// The results view checks the readresult right instead of the default right, so result
			// readers see surveys they could not otherwise open.
			hqlInfo.setAuthCheckType("readresult");
		}
	}

	/**
	 * Accepts POST only. Turns the submitted survey form into a new template: category, subject,
	 * current user as creator and the current time in the request's locale. Every question is
	 * cloned so that it belongs to the template and not to the survey. Any failure is collected
	 * into messages, and the failure forward is chosen, instead of being thrown.
	 */
	public ActionForward saveAsTemplate(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-saveAsTemplate", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		// A non-POST request throws before the try block, so it is not turned into a message.
		if (!request.getMethod().equals("POST")) {
			throw new UnexpectedRequestException();
		}
		try {
			KmPindagateMainForm kmPindagateMainForm = (KmPindagateMainForm) form;
			// 生成调查模板
			KmPindagateMainTempForm kmPindagateMainTempForm = new KmPindagateMainTempForm();
			// The template's category is the survey's document category, taken from the submitted
			// form rather than from a stored record.
			kmPindagateMainTempForm.setFdCategoryId(kmPindagateMainForm
					.getDocCategoryId());
			kmPindagateMainTempForm
					.setDocSubject(kmPindagateMainForm.getDocSubject());
			kmPindagateMainTempForm.setDocCreatorId(UserUtil.getUser()
					.getFdId());
			kmPindagateMainTempForm.setDocCreateTime(DateUtil
					.convertDateToString(new Date(), "datetime",
							request.getLocale()));

			// 复制调查表单项
			AutoArrayList fdItems = new AutoArrayList(
					KmPindagateQuestionForm.class);
			// Iterates the questions held in the submitted form, so unsaved edits on the page end
			// up in the template.
			Iterator iterator = kmPindagateMainForm.getFdItems().iterator();
			while (iterator.hasNext()) {
				KmPindagateQuestionForm kmPindagateQuestionForm = (KmPindagateQuestionForm) iterator
						.next();
				KmPindagateQuestionForm kmPindagateQuestionNewForm = (KmPindagateQuestionForm) ModelUtil
						.clone(kmPindagateQuestionForm);
				// Clearing the survey id and setting the template id, a fresh fdId and no
				// fdFromTmp makes each clone a new template question. The original question is
				// left untouched.
				kmPindagateQuestionNewForm.setKmPindagateMainId(null);
				kmPindagateQuestionNewForm
						.setKmPindagateMainTempId(kmPindagateMainTempForm
								.getFdId());
				kmPindagateQuestionNewForm.setFdFromTmp(null);
				kmPindagateQuestionNewForm.setFdId(IDGenerator.generateID());

				// 拷贝调查表单附件信息
				String questDef = kmPindagateQuestionNewForm.getFdQuestionDef();
				// The question definition can refer to attachments. cloneAttachmentInfo copies
				// them under the template's model class and id and returns the rewritten
				// definition, which replaces the copied text.
				questDef = this.getServiceImp(request).cloneAttachmentInfo(
						kmPindagateMainTempForm.getModelClass().getName(),
						kmPindagateMainTempForm.getFdId(), questDef);
				kmPindagateQuestionNewForm.setFdQuestionDef(questDef);

				fdItems.add(kmPindagateQuestionNewForm);
			}
			kmPindagateMainTempForm.setFdItems(fdItems);

			// Saving goes through the template service with the form's fdId, the same id the
			// questions were pointed at in the loop.
			this.getKmPindagateMainTempService(request).add(
					kmPindagateMainTempForm, new RequestContext(request));
		} catch (Exception e) {
			messages.addError(e);
		}
		// The result page gets button 1, while most other actions in this class use button 0.
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(1).save(request);
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}
	/**
	 * Builds a template from a stored survey instead of a submitted form. The survey with id fdId
	 * is loaded and converted to a form, its questions are cloned into a new template in category
	 * fdCategoryId, and the template is saved. Errors are collected into messages, and both
	 * outcomes save the same result page with button 0. Only the success or failure forward
	 * differs.
	 */
	public ActionForward copyAsTemplate(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-saveAsTemplate", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		IExtendForm rtnForm = null;
		try {
			String fdId = request.getParameter("fdId");
			String fdCategoryId = request.getParameter("fdCategoryId");
			KmPindagateMain kmPindagateMain = (KmPindagateMain)this.getServiceImp(request).findByPrimaryKey(fdId);
			// A null form is passed, so convertModelToForm supplies the form that holds the stored
			// questions.
			KmPindagateMainForm KmPindagateMainForm1 = (KmPindagateMainForm)this.getServiceImp(request).convertModelToForm(null, kmPindagateMain, new RequestContext(request));
			
			
			// 生成调查模板
			KmPindagateMainTempForm kmPindagateMainTempForm = new KmPindagateMainTempForm();
			// The category comes from the request, not from the survey, so the template can be
			// filed under any category the caller names.
			kmPindagateMainTempForm.setFdCategoryId(fdCategoryId);
			kmPindagateMainTempForm
					.setDocSubject(kmPindagateMain.getDocSubject());
			kmPindagateMainTempForm.setDocCreatorId(UserUtil.getUser()
					.getFdId());
			kmPindagateMainTempForm.setDocCreateTime(DateUtil
					.convertDateToString(new Date(), "datetime",
							request.getLocale()));

			// 复制调查表单项
			AutoArrayList fdItems = new AutoArrayList(
					KmPindagateQuestionForm.class);
			// Unlike saveAsTemplate, fdFromTmp is kept as cloned here. Attachments are copied by
			// the question service from the old question to the new one rather than by rewriting
			// the definition text.
			Iterator iterator = KmPindagateMainForm1.getFdItems().iterator();
			while (iterator.hasNext()) {
				KmPindagateQuestionForm kmPindagateQuestionForm = (KmPindagateQuestionForm) iterator
						.next();
				KmPindagateQuestionForm kmPindagateQuestionNewForm = (KmPindagateQuestionForm) ModelUtil
						.clone(kmPindagateQuestionForm);
				kmPindagateQuestionNewForm.setKmPindagateMainId(null);
				kmPindagateQuestionNewForm
						.setKmPindagateMainTempId(kmPindagateMainTempForm
								.getFdId());
				// A new id makes the clone a separate question, and cloneAttachment then copies
				// the attachments from the original to this new copy.
				kmPindagateQuestionNewForm.setFdId(IDGenerator.generateID());
				//复制附件
				this.getKmPindagateQuestionService().cloneAttachment(kmPindagateQuestionForm, kmPindagateQuestionNewForm);
				fdItems.add(kmPindagateQuestionNewForm);
			}
			kmPindagateMainTempForm.setFdItems(fdItems);

			this.getKmPindagateMainTempService(request).add(
					kmPindagateMainTempForm, new RequestContext(request));
		} catch (Exception e) {
			messages.addError(e);
		}
		// The result page is saved the same way in both branches, so callers see the collected
		// messages either way.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
			.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			KmssReturnPage.getInstance(request).addMessages(messages)
			.addButton(0).save(request);
			return getActionForward("success", mapping, form, request, response);
		}
		
	}
	/**
	 * After the base view has filled the form, a missing survey type is shown as "normal". The
	 * hasImage attribute is true when at least one attachment is stored for this survey under the
	 * key "pic".
	 */
	@Override
	public ActionForward view(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		ActionForward forward = super.view(mapping, form, request, response);
		KmPindagateMainForm kmPindagateMainForm = (KmPindagateMainForm) form;
		if (StringUtil.isNull(kmPindagateMainForm.getFdPindagateType())) {
			kmPindagateMainForm.setFdPindagateType("normal");
		}
		List sysAttMains = this.getSysAttMainCoreInnerServiceImp(request)
				.findByModelKey("com.selnotix.kmss.km.pindagate.model.KmPindagateMain",
						((KmPindagateMainForm) form).getFdId(), "pic");
		boolean hasImage = sysAttMains.size() > 0;
		request.setAttribute("hasImage", hasImage);
		return forward;
	}

	/**
	 * Resets the form, then loads the survey named by fdId with the extra arguments null and true,
	 * converts it into that form and logs the read. The result is stored in the request under the
	 * form's name. NoRecordException is thrown both when fdId is empty and when no record is
	 * found, since rtnForm stays null in both cases.
	 */
	protected void loadActionForm(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		form.reset(mapping, request);
		IExtendForm rtnForm = null;
		String id = request.getParameter("fdId");
		if (!StringUtil.isNull(id)) {
			IBaseModel model = this.getServiceImp(request).findByPrimaryKey(id,
					null, true);
			if (model != null) {
				rtnForm = this.getServiceImp(request).convertModelToForm(
						(IExtendForm) form, model, new RequestContext(request));
				UserOperHelper.logFind(model);
			}
		}
		if (rtnForm == null) {
			throw new NoRecordException();
		}
		request.setAttribute(this.getFormName(rtnForm, request), rtnForm);
	}

	/**
	 * Shows the statistics for survey fdId and rebuilds them when needed. A rebuild happens when
	 * no statistic or statistic URL exists, when a participant update is pending, or when
	 * flag=updateStatisticResult is given for a survey not in status 32 and either the participant
	 * count changed, a participant update is pending, or the survey allows repeated answers per
	 * person. STATISTIC_FLAG lets only one rebuild per survey run at a time, and a second caller
	 * gets the error page with the elapsed minutes. The HTML file is written whenever it is
	 * missing or the data was rebuilt.
	 */
	public ActionForward resultsView(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-statistic", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		String forward = request.getParameter("forward");
		String StatisticFlagId = "";
		// Without a forward parameter the page is resultsView. Any other value, such as the data
		// analysis page, also logs the statistic record as read.
		if (StringUtil.isNull(forward)) {
			forward = "resultsView";
		}
		try {
			String fdId = request.getParameter("fdId");
			String flag = request.getParameter("flag");
			KmPindagateMain kmPindagateMain = (KmPindagateMain) this.getServiceImp(request).findByPrimaryKey(fdId);
			// The statistic is fetched before the null check on the survey, so it may be null for
			// a survey that has never been counted.
			KmPindagateStatistic kmPindagateStatistic = (KmPindagateStatistic) this.getKmPindagateStatisticService(request).getKmPindagateStatistic(fdId, true);
			if (kmPindagateMain == null) {
				throw new NoRecordException();
			}
			StatisticFlagId = kmPindagateMain.getFdId();
			if (UserOperHelper.allowLogOper("Action_Find", this.getServiceImp(request)
					.getModelName())) {
				if (!"resultsView".equals(forward)) {
					UserOperHelper.setEventType(ResourceUtil
							.getString("km-pindagate:kmPindagateMain.toolControl.surveyDataAnalysis"));
					UserOperContentHelper.putFind(kmPindagateStatistic.getFdId(),
							kmPindagateStatistic.getFdStatistic(),
							this.getServiceImp(request).getModelName());
				}
				UserOperContentHelper.putFind(kmPindagateMain);
			}
			// isShow tells the page whether the survey records who took part.
			request.setAttribute("isShow", kmPindagateMain.getFdRecordPartic().booleanValue());
			Long participateNumber = this.getKmPindagateResponseService(request).getParticipateNumber(fdId); // 参与人数
			// A pending true value here means updateProValue changed the participants since the
			// last rebuild.
			Boolean updateProValueFlag = UPDATE_PROVALUE_FLAG.get(StatisticFlagId);
			boolean isPersonMulti = BooleanUtils.isTrue(kmPindagateMain.getFdPersonMulti());
			Boolean isUpdateStatisticResult = new Boolean(false);
			// Example: the current participant count is 12 and fdLastStatNum is 10. The difference
			// is 2, not 0, so an explicit update request rebuilds. With both counts at 10 and no
			// other trigger, the stored statistic is reused. The check against status 32 stops an
			// explicit request from rebuilding a survey in that state, which the inline comment
			// calls ended.
			if ("updateStatisticResult".equals(flag)
					// 调查结束 不更新统计结果
					&& !"32".equals(kmPindagateMain.getDocStatus())
					&& (
						// 初次生成统计结果
					kmPindagateStatistic == null || StringUtil
							.isNull(kmPindagateStatistic.getFdStatisticUrl())
					|| (participateNumber // 参与人数有变化
							- kmPindagateStatistic.getFdLastStatNum() != 0)
					|| (updateProValueFlag != null && updateProValueFlag)
					|| isPersonMulti)) {// 可调查人员修改过
				// A survey with no statistic yet is rebuilt without looking at the in-progress
				// flag. The lock below still stops a second rebuild from starting at the same
				// time.
				if (kmPindagateStatistic == null) {
					isUpdateStatisticResult = new Boolean(true);
				} else {
					// This quick check runs without the lock, so it only spares a needless
					// attempt. The synchronized block below makes the real decision.
					if (STATISTIC_FLAG.get(StatisticFlagId) != null
							&& STATISTIC_FLAG.get(StatisticFlagId)) {
						Date currDate = new Date();
						Date lastStatTime = STATISTIC_TIME
								.get(StatisticFlagId);
						// Minutes since the running rebuild began, using integer division. For
						// example, 150000 ms gives 150000 / 60000 = 2.
						request.setAttribute("min", (currDate.getTime() - lastStatTime.getTime()) / (1000 * 60));
						return getActionForward("error", mapping, form, request, response);
					}
					isUpdateStatisticResult = new Boolean(true);
				}
			}
			// A pending participant change forces a rebuild even when the request did not ask for
			// one.
			if (updateProValueFlag != null && updateProValueFlag) {
				isUpdateStatisticResult = new Boolean(true);
			}
			KmPindagateMainForm kmPindagateMainForm = new KmPindagateMainForm();
			kmPindagateMainForm = (KmPindagateMainForm) this.getServiceImp(request)
					.convertModelToForm(kmPindagateMainForm, kmPindagateMain,
							new RequestContext(request));
			request.setAttribute("kmPindagateMainForm", kmPindagateMainForm);
			// The rebuild also runs when the statistic or its URL is missing, because the page has
			// no file to show in that case.
			if (isUpdateStatisticResult
					|| kmPindagateStatistic == null
					|| StringUtil.isNull(kmPindagateStatistic
							.getFdStatisticUrl())) {
				// Checking and setting the flag inside one synchronized block means only one of
				// two simultaneous requests can claim the rebuild for a survey. The other request
				// sees the flag set and gets the error page.
				synchronized (STATISTIC_FLAG) {
					if (Boolean.TRUE.equals(STATISTIC_FLAG.get(StatisticFlagId))) {
						Date lastStatTime = STATISTIC_TIME.get(StatisticFlagId);
						request.setAttribute("min", (new Date().getTime() - lastStatTime.getTime()) / (1000 * 60));
						return getActionForward("error", mapping, form, request, response);
					}
					// The start time is stored before the flag is raised, so any request that sees
					// the flag also finds a start time for its minutes message.
					STATISTIC_TIME.put(StatisticFlagId, new Date());
					STATISTIC_FLAG.put(StatisticFlagId, true);
				}
				// Returns the new statistic, whose URL and data are used for the file below. The
				// flag is lowered straight after, and on an exception the catch block lowers it
				// instead, so a survey is not left marked as busy.
				kmPindagateStatistic = getKmPindagateResponseService(request).updateStatisticResult(kmPindagateMain);
				//可调查人员重新执行了一次统计，放开标志
				STATISTIC_FLAG.put(StatisticFlagId, false);
				// Clearing the pending participant mark makes the next visit reuse this statistic
				// unless the participants change again.
				if (updateProValueFlag != null && updateProValueFlag) {
					UPDATE_PROVALUE_FLAG.put(StatisticFlagId, false);
				}
			}
			// The statistic URL is taken relative to the web content path, and this is the same
			// path genHtmlFile writes to.
			File file = new File(ConfigLocationsUtil
					.getWebContentPath()
					+ "/"
					+ kmPindagateStatistic.getFdStatisticUrl());
			// The file is rewritten after every rebuild, or when it has gone missing from disk
			// even though the data is unchanged.
			if (!file.exists() || isUpdateStatisticResult) {
				genHtmlFile(request, kmPindagateMainForm, kmPindagateStatistic);
			}
			request.setAttribute("kmPindagateStatistic", kmPindagateStatistic);
			// The result is viewable only when at least one person has taken part.
			Boolean canViewResult = participateNumber > 0;
			request.setAttribute("canViewResult", canViewResult);
		} catch (Exception e) {
			// StatisticFlagId is set only once the survey has been found, so an earlier failure
			// does not touch the shared flags.
			if (StringUtil.isNotNull(StatisticFlagId)) {
				STATISTIC_FLAG.put(StatisticFlagId, false);
			}
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-statistic", false, this.getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward(forward, mapping, form, request, response);
	}

	/**
	 * Builds a JSON array with one entry per question, in the form's order, and writes it into the
	 * statistic's HTML file wrapped in a script call. The statistic's fdStatistic is a JSON object
	 * keyed by question id, and each value is copied onto the matching question as a string.
	 * Missing folders and the file are created when needed, and the content is written in UTF-8.
	 * Opening a FileOutputStream without append truncates the file, so any earlier content is
	 * replaced.
	 */
	private void genHtmlFile(HttpServletRequest request, KmPindagateMainForm form, KmPindagateStatistic statistic) throws IOException {
		// Each value is read as a string so it can be parsed again per question below. A question
		// with no entry gets an empty statistic object.
		JSONObject jsonMap = JSONObject.fromObject(statistic.getFdStatistic());
		Iterator<String> iterator = jsonMap.keys();
		Map<String, String> map = new HashMap<String, String>();
		while (iterator.hasNext()) {
			String key = iterator.next();
			map.put(key, jsonMap.getString(key));
		}
		// serialNum is the question number shown to users and advances only on real questions.
		// index counts every item, including splitters.
		JSONArray questionsJson = new JSONArray();
		int serialNum = 0;
		/**
		 * 流水号
		 */
		int index = 0;
		// Example: with the items question, splitter, question, index runs 0, 1, 2 and serialNum
		// runs 1, 1, 2.
		for (Object item : form.getFdItems()) {
			JSONObject questionJson = new JSONObject();
			KmPindagateQuestionForm questionForm = (KmPindagateQuestionForm) item;
			// An item whose fdSplit is "true" is a splitter. It gets empty definition and
			// statistic objects and keeps the previous serial number.
			if (!"true"
					.equals(questionForm.getFdSplit())) {
				serialNum = serialNum + 1;
				questionJson.put("fdQuestionDef", JSONObject
						.fromObject(questionForm.getFdQuestionDef()));
				// The statistic is looked up by the question's fdId, which is the key used in the
				// fdStatistic JSON.
				if (StringUtil.isNotNull(map.get(questionForm.getFdId()))) {
					questionJson.put("fdStatistic", JSONObject
							.fromObject(map.get(questionForm.getFdId())));
				} else {
					questionJson.put("fdStatistic", new JSONObject());
				}
				
			} else {
				questionJson.put("fdQuestionDef", new JSONObject());
				questionJson.put("fdStatistic", new JSONObject());
			}
			questionJson.put("index", index++);
			questionJson.put("fdType", questionForm.getFdType());
			questionJson.put("fdSplit", questionForm.getFdSplit());
			questionJson.put("serialNum", serialNum);
			questionJson.put("fdTitle", questionForm.getFdName());
			questionJson.put("quesTypeName", questionForm.getFdTypeName());
			questionJson.put("questionId", questionForm.getFdId());
			questionsJson.add(questionJson);
		}
		// The folder is the URL up to its last "/", created with mkdirs so that missing parent
		// folders are made too.
		String folderName = statistic.getFdStatisticUrl().substring(0,
				statistic.getFdStatisticUrl().lastIndexOf("/"));
		File folder = new File(ConfigLocationsUtil.getWebContentPath() + "/"
				+ folderName);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File file = new File(ConfigLocationsUtil.getWebContentPath() + "/"
				+ statistic.getFdStatisticUrl());
		if (!file.exists()) {
			file.createNewFile();
		}
		// The writer is closed after the single write, which flushes the buffered text to the
		// file.
		OutputStreamWriter write = new OutputStreamWriter(
				new FileOutputStream(file), "UTF-8");
		BufferedWriter writer = new BufferedWriter(write);
		writer.write(genHTML(questionsJson.toString()));
		writer.close();
	}

	/**
	 * Wraps the JSON text in a script tag that calls kmPindagateStatictisInit. The results page is
	 * expected to define that function.
	 */
	private String genHTML(String str) {
		StringBuffer sb = new StringBuffer();
		sb.append("<script>kmPindagateStatictisInit(" + str + ");</script>");
		return sb.toString();
	}

	/**
	 * Streams the statistics workbook for survey fdId as an .xls attachment. It returns null on
	 * success because the response body has already been written. Errors are collected, the output
	 * stream is flushed and closed in finally, and the failure page is then chosen.
	 */
	public ActionForward exportResultExcel(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		logger.warn("=====开始导出调查结果=====");
		TimeCounter.logCurrentTime("Action-exportResultExcel", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		String fdId = request.getParameter("fdId");
		String filename = ResourceUtil.getString(
				"kmPindagateQuestion.statistic.export", "km-pindagate");
		// The localized name is encoded as GBK and those bytes are read back as ISO-8859-1
		// characters. The header therefore carries the GBK bytes unchanged, and ".xls" is appended
		// afterwards.
		filename = new String(filename.getBytes("GBK"), "ISO-8859-1") + ".xls";
		ServletOutputStream out = null;
		try {
			HSSFWorkbook workbook = this.getServiceImp(request).buildWorkBook(fdId);
			response.setContentType("application/vnd.ms-excel; charset=UTF-8");
			response.addHeader("Content-Disposition", "attachment;filename="
					+ filename);
			out = response.getOutputStream();
			workbook.write(out);
		} catch (Exception e) {
			messages.addError(e);
			e.printStackTrace();
		} finally {
			if (out != null) {
				out.flush();
				out.close();
			}
		}
		TimeCounter.logCurrentTime("Action-exportResultExcel", false, this.getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return null;
	}

	/**
	 * Loads the survey named by fdId into the form through loadActionForm and shows the person
	 * page, or the page named by the forward parameter. A missing or unknown id becomes an error
	 * message and the failure page.
	 */
	public ActionForward person(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-statistic", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		String forward = request.getParameter("forward");
		if (StringUtil.isNull(forward)) {
			forward = "person";
		}
		try {
			this.loadActionForm(mapping, form, request, response);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-statistic", false, this.getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward(forward, mapping, form, request, response);
	}

	/**
	 * 启动调查
	 */
	public ActionForward startIndagate(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The single fdId is wrapped in a one-element array, so one survey goes through the same
		// service call as a batch.
		TimeCounter.logCurrentTime("Action-startIndagate", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String fdId = request.getParameter("fdId");
			String[] ids = new String[] { fdId };
			this.getServiceImp(request).updateStartIndagate(ids);
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * 启动调查
	 */
	public ActionForward startIndagateAll(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-startIndagate", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String[] ids = request
					.getParameterValues("List_Selected");
			// An empty or missing selection does nothing and still reports success.
			if (!(ids == null || ids.length == 0)) {
				this.getServiceImp(request).updateStartIndagate(ids);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
				.save(request);
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * 停止调查
	 */
	public ActionForward stopIndagateAll(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-stopIndagate", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String[] ids = request
					.getParameterValues("List_Selected");
			// Same empty-selection rule as startIndagateAll: without List_Selected ids no survey
			// is stopped, and the success page is shown.
			if (!(ids == null || ids.length == 0)) {
				this.getServiceImp(request).updateStopIndagate(ids);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
				.save(request);
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * 停止调查
	 */
	public ActionForward stopIndagate(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter
				.logCurrentTime("Action-startIndagate", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String fdId = request.getParameter("fdId");
			String[] ids = new String[] { fdId };
			this.getServiceImp(request).updateStopIndagate(ids);
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
				.save(request);
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * 更新结束时间
	 */
	public ActionForward updateIndagateEndTime(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-startIndagate", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String fdId = request.getParameter("fdId");
			String endTime = request.getParameter("endtime");
			// The endtime parameter is passed as text, and the service handles parsing and saving
			// it.
			this.getServiceImp(request).updateIndagateEndTime(fdId, endTime,
					new RequestContext(request));
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
				.save(request);
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * 更新调查结果阅读人员
	 */
	public ActionForward updateIndagateResultReaders(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-startIndagate", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			KmPindagateMainForm kmPindagateMainForm = (KmPindagateMainForm) form;
			// Only the id and the reader ids from the request are copied onto the form, so the
			// service receives a form carrying just these values.
			kmPindagateMainForm.setFdId(request.getParameter("fdId"));
			kmPindagateMainForm.setIndagateResultReaderIds(request.getParameter("indagateResultReaderIds"));
			this.getServiceImp(request).updateIndagateResultReaders(kmPindagateMainForm, request);
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * 催办-全部
	 */
	public ActionForward pressAbsentAll(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-stopIndagate", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String[] ids = request
					.getParameterValues("List_Selected");
			// Sends reminders for every selected survey. An empty selection sends nothing and
			// still reports success.
			if (!(ids == null || ids.length == 0)) {
				this.getServiceImp(request).updatePressAbsentAll(ids);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
				.save(request);
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}
	/**
	 * 催办-一个
	 */
	public ActionForward pressAbsent(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-startIndagate", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String fdId = request.getParameter("fdId");
			// A single survey is reminded through the same batch service call, using a one-element
			// array.
			String[] ids = new String[] { fdId };
			this.getServiceImp(request).updatePressAbsentAll(ids);
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
				.save(request);
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * Loads the survey and returns its fdRecordPartic flag unboxed to a plain boolean.
	 */
	private boolean getFdRecordParticById(String fdId, HttpServletRequest request) throws Exception {
		return ((KmPindagateMain) this.getServiceImp(request).findByPrimaryKey(fdId)).getFdRecordPartic();
	}

	/**
	 * Pages through the people of a survey according to flag. "already" lists those with a
	 * submitted response in status 30, "absent" lists people still on the absent list, and
	 * "reject" lists the rejecting persons. Any other flag shows the person page with no list.
	 * Pages default to page 1 with 100 rows.
	 */
	public ActionForward viewIndagatePersonInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-statistic", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		String forward = "person";
		try {
			String flag = request.getParameter("flag");
			String fdId = ((KmPindagateMain) this.getServiceImp(request)
					.findByPrimaryKey(request.getParameter("fdId"))).getFdId();
			// isShow follows the survey's participation recording. When it is off, the queries
			// select only a count under the same fd_name column name, so the page gets a number
			// and not the people's names.
			boolean isShow = true;
			if (!getFdRecordParticById(fdId, request)) {
				isShow = false;
			}
			int pageno = 1;
			int rowSize = 100;
			if ("already".equals(flag)) {
				String alreadyGoto = request.getParameter("alreadyGoto");
				String alreadyRowPerPage = request
						.getParameter("alreadyRowPerPage");
				// Example: alreadyGoto=3 and alreadyRowPerPage=20 give page 3 with 20 rows. A row
				// count of 0 is ignored and 100 is kept. Text that is not a number makes parseInt
				// throw, which ends on the failure page.
				if (StringUtil.isNotNull(alreadyGoto)) {
					pageno = Integer.parseInt(alreadyGoto);
				}
				if (StringUtil.isNotNull(alreadyRowPerPage)
						&& Integer.parseInt(alreadyRowPerPage) != 0) {
					rowSize = Integer.parseInt(alreadyRowPerPage);
				}
				String doneSql = null;
				// distinct on the org id means a person who answered more than once is listed, or
				// counted, only once.
				if (isShow) {
					doneSql = "select distinct(org.fd_id),org.fd_name as fd_name from km_pindagate_response response left join sys_org_element org on org.fd_id=response.doc_responser_id where response.doc_status='30' and response.fd_pindatate_id="
							+ "'"
							+ fdId + "'";
				} else {
					doneSql = "select count(distinct(org.fd_id)) as fd_name from km_pindagate_response response left join sys_org_element org on org.fd_id=response.doc_responser_id where response.doc_status='30' and response.fd_pindatate_id="
							+ "'"
							+ fdId + "'";
				}
				// getDataFromAll pages the SQL with pageno and rowSize. The current page and page
				// size are added to the returned map for the page's pager.
				Map<String, Object> doneMap = this.getServiceImp(request)
						.getDataFromAll(doneSql, pageno, rowSize);
				doneMap.put("currentPage", pageno);
				doneMap.put("rowPerPage", rowSize);
				request.setAttribute("doneMap", doneMap);
				forward = "alreadyList";
			} else if ("absent".equals(flag)) {
				String absentGoto = request.getParameter("absentGoto");
				String absentRowPerPage = request
						.getParameter("absentRowPerPage");
				if (StringUtil.isNotNull(absentGoto)) {
					pageno = Integer.parseInt(absentGoto);
				}
				if (StringUtil.isNotNull(absentRowPerPage)
						&& Integer.parseInt(absentRowPerPage) != 0) {
					rowSize = Integer.parseInt(absentRowPerPage);
				}
				String absentSql = null;
				// The right join with the extra join conditions limits rows to org elements that
				// are available and have a hierarchy id, and the where clause keeps only this
				// survey's absent records.
				if (isShow) {
					absentSql = "select org.fd_name as fd_name from  km_pindagate_absent pindagate right join sys_org_element org on org.fd_id=pindagate.org_person_id  and org.fd_is_available=1 and org.fd_hierarchy_id is not null where pindagate.pindagate_id="
							+ "'"
							+ fdId
							+ "'";
				} else {
					absentSql = "select count(org.fd_name) as fd_name from km_pindagate_absent pindagate right join sys_org_element org on org.fd_id=pindagate.org_person_id  and org.fd_is_available=1 and org.fd_hierarchy_id is not null where pindagate.pindagate_id="
							+ "'"
							+ fdId
							+ "'";
				}
				// People who already have a submitted response are left out, so someone still on
				// the absent list after answering is not shown as absent.
				absentSql = absentSql
						+ " and org.fd_id not in (select org.fd_id from km_pindagate_response response left join sys_org_element org on org.fd_id=response.doc_responser_id where response.doc_status='30' and response.fd_pindatate_id="
						+ "'" + fdId + "')";

				Map<String, Object> absentMap = this.getServiceImp(request)
						.getDataFromAll(absentSql, pageno, rowSize);
				absentMap.put("currentPage", pageno);
				absentMap.put("rowPerPage", rowSize);
				request.setAttribute("absentMap", absentMap);
				forward = "absentList";
			}else if ("reject".equals(flag)) {
				try{
					String rejectGoto = request.getParameter("rejectGoto");
					String rejectRowPerPage = request
							.getParameter("rejectRowPerPage");
					if (StringUtil.isNotNull(rejectGoto)) {
						pageno = Integer.parseInt(rejectGoto);
					}
					if (StringUtil.isNotNull(rejectRowPerPage)
							&& Integer.parseInt(rejectRowPerPage) != 0) {
						rowSize = Integer.parseInt(rejectRowPerPage);
					}
					String rejectSql = null;
					if (isShow) {
						rejectSql = "select org.fd_name as fd_name from  km_pindagate_reject_person pindagate right join sys_org_element org on org.fd_id=pindagate.reject_person_id  and org.fd_is_available=1 and org.fd_hierarchy_id is not null where pindagate.kmpindagate_id="
								+ "'"
								+ fdId
								+ "'";
					}
					Map<String, Object> rejectMap = this.getServiceImp(request)
							.getDataFromAll(rejectSql, pageno, rowSize);
					rejectMap.put("currentPage", pageno);
					rejectMap.put("rowPerPage", rowSize);
					request.setAttribute("rejectMap", rejectMap);
					forward = "rejectList";
				}catch(Exception e){
					
				}
				
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-statistic", false, this.getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward(forward, mapping, form, request, response);
	}

	public ActionForward changeDocPersonRight(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		KmPindagateMainForm kmPindagateMainForm = (KmPindagateMainForm) form;
		RequestContext requestContext = new RequestContext(request);
		requestContext.setParameter("fdIds", request.getParameter("fdIds"));
		requestContext.setParameter("oprType", request.getParameter("oprType"));
		requestContext.setParameter("checks", request.getParameter("checks"));
		// The service gets the form and a request context carrying the fdIds, oprType and checks
		// parameters. Returning null means no page is forwarded to.
		this.getServiceImp(request).changeDocPersonRight(kmPindagateMainForm, requestContext);
		return null;
	}

	/**
	 * Saves the submitted survey as a new record in draft status. On success, the result page
	 * offers a back button to the edit page of the new id. Errors are reported through the failure
	 * forward. The forwards are looked up on the mapping directly.
	 */
	public ActionForward savedraft(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmPindagateMainForm mainForm = (KmPindagateMainForm) form;
		KmssMessages messages = new KmssMessages();
		// Status 10 marks a draft, which the list filters treat as below the "all" threshold of
		// 11.
		mainForm.setDocStatus("10");// 草稿状态
		try {
			String fdId = getServiceImp(request).add((KmPindagateMainForm) form, new RequestContext(request));
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton("button.back",
							"kmPindagateMain.do?method=edit&fdId=" + fdId, false)
					.addButton(0).save(request);
			return mapping.findForward("success");
		} catch (Exception e) {
			messages.addError(e);
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
	}

	/**
	 * Accepts POST only and updates an existing draft from the submitted form. On success, a back
	 * link to its edit page is added. On failure, the messages are saved and the edit page is
	 * shown again, keeping the user's input.
	 */
	public ActionForward updatedraft(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-update", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// The POST check runs inside the try block, so a wrong method becomes an error message
			// and the edit page, not an exception.
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			this.getServiceImp(request).update((IExtendForm) form,
					new RequestContext(request));
			KmssReturnPage
					.getInstance(request)
					.addMessages(messages)
					.addButton("button.back",
							"kmPindagateMain.do?method=edit&fdId="
									+ ((IExtendForm) form).getFdId(), false)
					.addButton(0).save(request);
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-update", false, this.getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			return getActionForward("edit", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * 下载地址Excel导入模板
	 */
	public ActionForward downloadTemplate(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Writes the import template workbook straight into the response and returns null. A
		// failure shows the failure page with the messages.
		KmssMessages messages = new KmssMessages();
		try {
			WorkBook wb = this.getServiceImp(request).buildTemplateWorkbook(request);
			ExcelOutput output = new ExcelOutputImp();
			output.output(wb, response);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return null;
	}

	/**
	 * 导入调查者
	 */
	public ActionForward importAddressData(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Imports participant data from the uploaded file and reports the outcome to the caller as
		// a script call. otherErrors is created first so the catch block can always append the
		// exception message. A successful import replaces the whole object with the service's
		// result.
		JSONObject importResult = new JSONObject();
		InputStream is = null;
		try {
			importResult.put("otherErrors", new JSONArray());
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}

			KmPindagateMainForm mainForm = (KmPindagateMainForm) form;
			FormFile file = mainForm.getFile();
			is = file.getInputStream();
			// The service reads its own stream from the file, and the stream opened above is
			// closed in finally.
			importResult = this.getServiceImp(request).addImportData(file.getInputStream(), request.getLocale());
		} catch (Exception e) {
			importResult.put("hasError", 1);
			importResult.put("importMsg", ResourceUtil.getString("km-pindagate:kmPindagateMain.import.fail"));
			importResult.getJSONArray("otherErrors").add(e.getMessage());
		} finally {
			if (is != null) {
				is.close();
			}
		}

		// The JSON is written inside a script tag that calls parent.callback, so a page that
		// posted the upload into a frame receives the result through its parent window.
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write("<script>parent.callback(" + importResult + ");</script>");
		return null;
	}

	/**
	 * 修改属性
	 */
	public ActionForward updatePropert(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-statistic", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		// Before the form is loaded, the survey's fdLastStatNum is exposed to the page as a
		// request attribute.
		String id = request.getParameter("fdId");
		if (!StringUtil.isNull(id)) {
			KmPindagateMain model = (KmPindagateMain) this.getServiceImp(request).findByPrimaryKey(id, null, true);
			Long fdLastStatNum = model.getFdLastStatNum();
			request.setAttribute("fdLastStatNum", fdLastStatNum);
		}
		// loadActionForm throws NoRecordException when fdId is empty or unknown, and the exception
		// leaves this method. The form's GET method is then set to edit for the property page.
		this.loadActionForm(mapping, form, request, response);
		KmPindagateMainForm pinForm = (KmPindagateMainForm) form;
		pinForm.setMethod_GET("edit");
		TimeCounter.logCurrentTime("Action-statistic", false, this.getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("updatePropert", mapping, form, request, response);
	}

	/**
	 * Saves edited survey properties and reconciles who is being surveyed. The old and new
	 * participant lists are expanded to distinct person ids and compared. Removed people lose
	 * their reminders and answers, new people get a reminder and an absent record, and the stored
	 * lists, count, explanation and end time are updated. Finally UPDATE_PROVALUE_FLAG is raised
	 * so the next results view rebuilds the statistics once.
	 */
	public ActionForward updateProValue(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-updatProValue", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		String fdId = request.getParameter("fdId");
		KmPindagateMainForm pinForm = (KmPindagateMainForm) form;
		String personIds = pinForm.getIndagateParticipantIds();

		String endNotifier = pinForm.getIndagateResultNotifierIds();
		String showNotifier = pinForm.getIndagateResultReaderIds();
		String endTime = pinForm.getDocFinishedTime();

		String fdQuestionExplain = pinForm.getFdQuestionExplain();
		String fdParticipantNum = pinForm.getFdParticipantNum();
		String type = pinForm.getFdPindagateType();
		KmPindagateMain kmPindagateMain = (KmPindagateMain) this.getServiceImp(request).findByPrimaryKey(fdId);
		// alreadyList holds the creator id of every response to this survey, which is used below
		// to skip people who already answered.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fdQuetionair.fdId = :fdQuetionairId");
		hqlInfo.setParameter("fdQuetionairId", fdId);
		hqlInfo.setSelectBlock("docCreator.fdId");
		List<String> alreadyList = this.getKmPindagateResponseService(request).findList(hqlInfo);
		//获取原有调查人员
		List<String> oldPersonIdList = new ArrayList<String>();
		// expandToPersonIds turns the stored participants into person ids, and the HashSet pass
		// removes duplicates, for example when a person is reached through two departments.
		List participants = kmPindagateMain.getIndagateParticipants();
		if (participants != null) {
			oldPersonIdList = this.getSysOrgCoreServiceImp(request).expandToPersonIds(participants);
			Set<String> oldPersonIdSet = new HashSet<String>(oldPersonIdList);
			oldPersonIdList = new ArrayList<String>(oldPersonIdSet);
		}

		//获得提交表单的可调查人员
		List<String> newPersonIdList = new ArrayList<String>();
		if (StringUtil.isNotNull(personIds)) {
			String[] newPersonIds = personIds.split(";");
			newPersonIdList = this.getSysOrgCoreServiceImp(request).expandToPersonIds(Arrays.asList(newPersonIds));
			Set<String> newPersonIdSet = new HashSet<String>(newPersonIdList);
			newPersonIdList = new ArrayList<String>(newPersonIdSet);
		}

		// Example: old {A, B, C} and new {B, C, D} give addList {D} and delList {A}.
		List<String> addList = new ArrayList<String>();
		addList.addAll(newPersonIdList);
		addList.removeAll(oldPersonIdList);

		List<String> delList = new ArrayList<String>();
		delList.addAll(oldPersonIdList);
		delList.removeAll(newPersonIdList);

		// Removal happens only when the survey type equals PindagateTypeEnum.NORMAL. When nothing
		// was removed from the participant list, the absent records are checked instead, and any
		// absentee missing from the new list is removed, again only for that type.
		if (!delList.isEmpty() && Objects.equals(PindagateTypeEnum.NORMAL,type)) {
			delInvestigator(delList,request,kmPindagateMain);
		} else {
			List<String> absentsList = kmPindagateMainService.getAbsents(fdId);
			List<String> ckDelList = new ArrayList<String>();
			ckDelList.addAll(absentsList);
			ckDelList.removeAll(newPersonIdList);
			if (!ckDelList.isEmpty() && Objects.equals(PindagateTypeEnum.NORMAL,type)) {
				delInvestigator(ckDelList,request,kmPindagateMain);
			}
		}

		// When the participant list gained nobody, people in the new list who are neither absent
		// nor have answered are added anyway. Example: new {B, C}, absents {B}, already {C} adds
		// nobody, while new {B, C, E} with the same lists adds E.
		if (!addList.isEmpty()) {
			addInvestigator(addList,request,kmPindagateMain,fdId);
		} else {
			List<String> absentsList = kmPindagateMainService.getAbsents(fdId);
			List<String> checkAddList = new ArrayList<String>();
			checkAddList.addAll(newPersonIdList);
			checkAddList.removeAll(absentsList);
			checkAddList.removeAll(alreadyList);
			if (!checkAddList.isEmpty()) {
				addInvestigator(checkAddList,request,kmPindagateMain,fdId);
			}
		}

		// Investigated people who are no longer in the new list are removed too, again only for
		// the NORMAL type.
		List<String> investigated = kmPindagateMainService.getInvestigated(fdId);
		List<String> delOrgList = new ArrayList<String>();
		delOrgList.addAll(investigated);
		delOrgList.removeAll(newPersonIdList);
		if (!delOrgList.isEmpty() && Objects.equals(PindagateTypeEnum.NORMAL,type)) {
			delInvestigator(delOrgList,request,kmPindagateMain);
		}

		String[] personArr = null;
		String[] endNotifierArr = null;
		String[] showNotifierArr = null;
		// Exceptions thrown by the reconciliation above are not caught in this method. Only the
		// saving steps in this block become error messages that return the user to the edit page.
		try {
			// With new participant ids, the count is the number of distinct expanded persons, not
			// the number of selected org entries. Without them, the count is parsed from the
			// submitted fdParticipantNum, and text that is not a number becomes an error message.
			if (StringUtil.isNotNull(personIds)) {
				personArr = personIds.split(";");
				List personList = this.getSysOrgCoreServiceImp(request).findByPrimaryKeys(personArr);
				kmPindagateMain.setIndagateParticipants(personList);
				kmPindagateMain.setFdParticipantNum(newPersonIdList.size());
			} else {
				Integer fdParticipantInt = Integer.valueOf(fdParticipantNum);
				kmPindagateMain.setFdParticipantNum(fdParticipantInt);
			}
			// Notifiers and readers are replaced only when the form sends a non-empty list, so a
			// blank field keeps the stored list.
			if (StringUtil.isNotNull(endNotifier)) {
				endNotifierArr = endNotifier.split(";");
				List endNotifierList = this.getSysOrgCoreServiceImp(request)
						.findByPrimaryKeys(endNotifierArr);
				kmPindagateMain.setIndagateResultNotifiers(endNotifierList);
			}
			if (StringUtil.isNotNull(showNotifier)) {
				showNotifierArr = showNotifier.split(";");
				List showNotifierList = this.getSysOrgCoreServiceImp(request)
						.findByPrimaryKeys(showNotifierArr);

				kmPindagateMain.setIndagateResultReaders(showNotifierList);

			}

			kmPindagateMain.setFdQuestionExplain(fdQuestionExplain);
			this.getServiceImp(request).update(kmPindagateMain);
			this.getServiceImp(request).updateIndagateEndTime(fdId, endTime, new RequestContext(request));
			// The mark is set only after the update and end-time change succeed, so a failed save
			// does not force a rebuild of the statistics.
			UPDATE_PROVALUE_FLAG.put(kmPindagateMain.getFdId(), true);			

		} catch (Exception err) {
			messages.addError(err);
			logger.error("更新可调查人员失败", err);
		}
		TimeCounter.logCurrentTime("Action-updatProValue", false, this.getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			return getActionForward("edit", mapping, form, request, response);
		} else {
			return getActionForward("success", mapping, form, request, response);
		}
	}

	/**
	 * Takes people off a survey. Their start reminders are removed first, then each person is
	 * deleted from the survey. Anyone who already answered then has their statistic sources and
	 * responses deleted, so they no longer count in the results.
	 */
	public void delInvestigator(List<String> delList,HttpServletRequest request,KmPindagateMain kmPindagateMain)throws Exception {
		String[] delIds = new String[delList.size()];
		delList.toArray(delIds);
		List<SysOrgElement> orgList = this.getSysOrgCoreServiceImp(request).findByPrimaryKeys(delIds);
		// Reminders are removed for the whole list in one call. The kmPindagate.notify.titleStart
		// key selects the start reminders.
		this.getSysNotifyMainCoreServiceImp(request).getTodoProvider().removePersons(kmPindagateMain,
								"kmPindagate.notify.titleStart", orgList);
		for (int i = 0; i < orgList.size(); i++) {
			kmPindagateMainService.deletePersion(kmPindagateMain, orgList.get(i).getFdId());
		}
		// getIsResponse is checked per person, so people who never answered skip the two
		// deletions.
		for (int j = 0; j < orgList.size(); j++) {
			if (this.getServiceImp(request).getIsResponse(kmPindagateMain,orgList.get(j).getFdId())) {
				this.getServiceImp(request).deleteStatisticSources(kmPindagateMain, orgList.get(j).getFdId());
				this.getServiceImp(request).deleteAreadyResponse(kmPindagateMain, orgList.get(j).getFdId());
			}
		}
	}

	/**
	 * Adds people to a survey by sending them reminders through addPersonSendTodo and recording
	 * them as absent, so they appear in the absent list until they answer.
	 */
	public void addInvestigator(List<String> addList,HttpServletRequest request,KmPindagateMain kmPindagateMain,String fdId)throws Exception {
		String[] addIds = new String[addList.size()];
		addList.toArray(addIds);
		kmPindagateMain.setFdNotifyType(kmPindagateMain.getFdNotifyType());
		List<SysOrgElement> addPersons = this.getSysOrgCoreServiceImp(request).findByPrimaryKeys(addIds);
		kmPindagateMainService.addPersonSendTodo(kmPindagateMain, 1, addPersons);
		kmPindagateMainService.addAbsents(fdId, addList);
	}

	/**
	 * Lists the survey's current participants for the edit page as two parallel semicolon-joined
	 * strings of ids and names.
	 */
	public ActionForward updatePindagater(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-statistic", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		String fdId = request.getParameter("fdId");
		KmPindagateMain kmPindagateMain = (KmPindagateMain) this.getServiceImp(request).findByPrimaryKey(fdId);
		List<SysOrgElement> personList = kmPindagateMain.getIndagateParticipants();
		StringBuffer personIds = new StringBuffer();
		StringBuffer personNames = new StringBuffer();

		// A null entry leaves its slot empty but still gets a separator, so [A, null, B] gives
		// "A;;B" and the id and name strings stay aligned by position.
		for (int i = 0; i < personList.size(); i++) {
			if (personList.get(i) != null) {
				personIds.append(personList.get(i).getFdId());
				personNames.append(personList.get(i).getFdName());
			}
			if (i != (personList.size() - 1)) {
				personIds.append(";");
				personNames.append(";");
			}
		}
		request.setAttribute("personIds", personIds);
		request.setAttribute("personNames", personNames);
		TimeCounter.logCurrentTime("Action-statistic", false, this.getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		
		}
		return getActionForward("updatePindagater", mapping, form, request, response);
	}

	/**
	 * Looks up every response by this user to this survey with a parameterized SQL query, then
	 * empties each response's items and saves it. The two placeholders are bound in order: first
	 * the user id, then the survey id. Exceptions while loading or updating responses are caught
	 * and not reported.
	 */
	private void removeQuestionres(HttpServletRequest request, KmPindagateMain kmPindagateMain, String userId)
			throws Exception {
		String doneSql = "select fd_id from km_pindagate_response where doc_responser_id=? and fd_pindatate_id=?";
		SQLQuery query = this.getServiceImp(request).getBaseDao().getHibernateSession()
				.createSQLQuery(doneSql);
		query.setString(0, userId);
		query.setString(1, kmPindagateMain.getFdId());
		List list = query.list();
		try {
			KmPindagateResponse response = null;
			for (int i = 0; i < list.size(); i++) {
				response = (KmPindagateResponse) kmPindagateResponseService.findByPrimaryKey(list.get(i).toString());
				response.getFdItems();
				if (response != null) {
					// Items are replaced by an empty list and not deleted one by one, so the
					// response record itself remains.
					response.setFdItems(new ArrayList<>());
					kmPindagateResponseService.update(response);
				}

			}

		} catch (Exception e) {
		}

	}

	/**
	 * Writes the survey's document status as plain text, or "false" when no fdId is given, and
	 * returns null because the response is already written.
	 */
	public ActionForward getDocStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String fdId = request.getParameter("fdId");
		if (StringUtil.isNotNull(fdId)) {
			KmPindagateMain kmPindagate = (KmPindagateMain) this.getServiceImp(request).findByPrimaryKey(fdId);
			String docStatus = kmPindagate.getDocStatus();
			response.getWriter().println(docStatus);
		} else {
			response.getWriter().println("false");
		}
		return null;
	}

	/**
	 * Replaces a survey's participants with the personIds parameter, using the same expanded-id
	 * comparison as updateProValue but without its type check and absent-list repair. Removed
	 * people lose their reminders and answers, and added people get reminders and absent records.
	 * The participant list and count are saved only when personIds is not empty.
	 */
	public ActionForward updatePindagaterRes(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-statistic", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		String fdId = request.getParameter("fdId");
		String personIds = request.getParameter("personIds");
		KmPindagateMain kmPindagateMain = (KmPindagateMain) this.getServiceImp(request).findByPrimaryKey(fdId);
		// 获取原有调查人员
		List<String> oldPersonIdList = new ArrayList<String>();
		List participants = kmPindagateMain.getIndagateParticipants();
		if (participants != null) {
			oldPersonIdList = this.getSysOrgCoreServiceImp(request).expandToPersonIds(participants);
			Set<String> oldPersonIdSet = new HashSet<String>(oldPersonIdList);
			oldPersonIdList = new ArrayList<String>(oldPersonIdSet);
		}

		// 获取提交的调查人员
		List<String> newPersonIdList = new ArrayList<String>();
		if (StringUtil.isNotNull(personIds)) {
			String[] newPersonIds = personIds.split(";");
			newPersonIdList = this.getSysOrgCoreServiceImp(request)
					.expandToPersonIds(Arrays.asList(newPersonIds));
			Set<String> newPersonIdSet = new HashSet<String>(newPersonIdList);
			newPersonIdList = new ArrayList<String>(newPersonIdSet);
		}
		// 新添加的
		List<String> addList = new ArrayList<String>();
		// Both lists are built from distinct person ids, so a person reached through several org
		// entries is counted once.
		addList.addAll(newPersonIdList);
		addList.removeAll(oldPersonIdList);
		// 删除的
		List<String> delList = new ArrayList<String>();
		delList.addAll(oldPersonIdList);
		delList.removeAll(newPersonIdList);

		if (!delList.isEmpty()) {
			String[] delIds = new String[delList.size()];
			delList.toArray(delIds);
			List<SysOrgElement> orgList = this.getSysOrgCoreServiceImp(request).findByPrimaryKeys(delIds);
			this.getSysNotifyMainCoreServiceImp(request).getTodoProvider()
					.removePersons(kmPindagateMain,
							"kmPindagate.notify.titleStart", orgList);
			for (int i = 0; i < orgList.size(); i++) {
				kmPindagateMainService.deletePersion(kmPindagateMain, orgList.get(i).getFdId());
			}
			for (int j = 0; j < orgList.size(); j++) {
				if (this.getServiceImp(request).getIsResponse(kmPindagateMain, orgList.get(j).getFdId())) {
					this.getServiceImp(request).deleteStatisticSources(kmPindagateMain, orgList.get(j).getFdId());
					this.getServiceImp(request).deleteAreadyResponse(kmPindagateMain, orgList.get(j).getFdId());
				}
			}
		}
		if (!addList.isEmpty()) {
			String[] addIds = new String[addList.size()];
			addList.toArray(addIds);
			kmPindagateMain.setFdNotifyType("todo");
			List<SysOrgElement> addPersons = this.getSysOrgCoreServiceImp(request).findByPrimaryKeys(addIds);
			kmPindagateMainService.addPersonSendTodo(kmPindagateMain, 1, addPersons);
			kmPindagateMainService.addAbsents(fdId, addList);
		}

		String[] personArr = null;
		try {
			// Saving sits inside the try block and turns failures into messages. The removals and
			// additions above have already run by this point and are not caught here.
			if (StringUtil.isNotNull(personIds)) {
				personArr = personIds.split(";");
				List personList = this.getSysOrgCoreServiceImp(request).findByPrimaryKeys(personArr);
				kmPindagateMain.setIndagateParticipants(personList);
				kmPindagateMain.setFdParticipantNum(newPersonIdList.size());
				this.getServiceImp(request).update(kmPindagateMain);
			}

		} catch (Exception err) {
			messages.addError(err);
			logger.error("更新可调查人员失败", err);
		}
		TimeCounter.logCurrentTime("Action-statistic", false, this.getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}
}
