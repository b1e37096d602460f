/*
 * Serves the combined pages of the document module that span its send, receive and sign kinds:
 * summed counts and a share chart, paged cross-kind lists built as native SQL, batch printing,
 * audit-note loading, signed downloads of converted files, and several small JSON checks. Each
 * kind has its own service, and the count, chart, list and print handlers call all three and merge
 * the results, either by adding counts or by joining three SELECTs with union all. Services are
 * fetched by bean name on first use and cached in fields of the action. Page handlers collect
 * failures in KmssMessages and, when any exist, save them to KmssReturnPage and forward to
 * failure; JSON handlers write straight to the response and return null.
 */
package com.selnotix.kmss.km.imissive.actions;

import com.selnotix.kmss.common.actions.CategoryNodeAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.interfaces.ISuperviseProvider;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.imissive.ext.KmImissiveExtPluginUtil;
import com.selnotix.kmss.km.imissive.forms.KmImissiveReceiveMainForm;
import com.selnotix.kmss.km.imissive.forms.KmImissiveSendMainForm;
import com.selnotix.kmss.km.imissive.forms.KmImissiveSignMainForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveData;
import com.selnotix.kmss.km.imissive.model.KmImissiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveTemplate;
import com.selnotix.kmss.km.imissive.service.IKmImissiveAttTrackService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveConvertService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveNumberService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSignKeyService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSignMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSsSignService;
import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.km.imissive.util.KmImissiveConfigUtil;
import com.selnotix.kmss.sys.attachment.io.IOUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.category.model.SysCategoryBaseModel;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.filestore.model.SysAttFile;
import com.selnotix.kmss.sys.filestore.service.ISysAttUploadService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmPostscriptService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessCurrentInfoService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.LbpmAuditNoteLoader;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfProcessCoreService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.HtmlToMht;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.hibernate.query.Query;
import org.json.simple.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends CategoryNodeAction, so getBean, getActionForward, createNewForm, getFormName,
 * loadActionForm and changeFindPageHQLInfo come from the base class, and getServiceImp is
 * overridden to return the main document service.
 */
public class KmImissiveMainAction extends CategoryNodeAction {
	private static final Logger logger = LoggerFactory
			.getLogger(KmImissiveMainAction.class);
	protected IKmImissiveNumberService kmImissiveNumberService;

	/**
	 * Looks the bean up by name on the first call, keeps it in the field and reuses it afterwards;
	 * the other service getters below follow the same pattern, some through SpringBeanUtil and
	 * some through the inherited getBean.
	 */
	public IKmImissiveNumberService getKmImissiveNumberService() {
		if (kmImissiveNumberService == null) {
			kmImissiveNumberService = (IKmImissiveNumberService) SpringBeanUtil
					.getBean("kmImissiveNumberService");
		}
		return kmImissiveNumberService;
	}

	private IKmImissiveSignKeyService kmImissiveSignKeyService;

	public IKmImissiveSignKeyService getKmImissiveSignKeyService() {
		if (kmImissiveSignKeyService == null) {
			kmImissiveSignKeyService = (IKmImissiveSignKeyService) getBean(
					"kmImissiveSignKeyService");
		}
		return kmImissiveSignKeyService;
	}

	private IKmImissiveMainService kmImissiveMainService;

	/**
	 * The request argument is never read, which is why getImissiveSignAtts can call this with
	 * null.
	 */
	@Override
	protected IKmImissiveMainService getServiceImp(HttpServletRequest request) {
		if (kmImissiveMainService == null) {
			kmImissiveMainService = (IKmImissiveMainService) getBean(
					"kmImissiveMainService");
		}
		return kmImissiveMainService;
	}

	protected String getParentProperty() {
		return "fdTemplate";
	}

	private ISysWfProcessCoreService sysWfProcessCoreService;

	public ISysWfProcessCoreService getSysWfProcessCoreService() {
		if (sysWfProcessCoreService == null) {
			sysWfProcessCoreService = (ISysWfProcessCoreService) getBean(
					"sysWfProcessCoreService");
		}

		return sysWfProcessCoreService;
	}

	private ICoreOuterService dispatchCoreService;

	protected ICoreOuterService getDispatchCoreService() {
		if (dispatchCoreService == null) {
			dispatchCoreService = (ICoreOuterService) getBean(
					"dispatchCoreService");
		}

		return dispatchCoreService;
	}

	/**
	 * Unlike the neighbouring getters, this one does not cache and performs a fresh bean lookup on
	 * every call.
	 */
	private ILbpmProcessCurrentInfoService getProcessCurrentInfoService() {
		return (ILbpmProcessCurrentInfoService) SpringBeanUtil
				.getBean("lbpmProcessCurrentInfoService");
	}

	private IKmImissiveSendMainService kmImissiveSendMainService;

	public IKmImissiveSendMainService getKmImissiveSendMainService() {
		if (kmImissiveSendMainService == null) {
			kmImissiveSendMainService = (IKmImissiveSendMainService) getBean(
					"kmImissiveSendMainService");
		}
		return kmImissiveSendMainService;
	}

	private IKmImissiveReceiveMainService kmImissiveReceiveMainService;

	public IKmImissiveReceiveMainService getKmImissiveReceiveMainService() {
		if (kmImissiveReceiveMainService == null) {
			kmImissiveReceiveMainService = (IKmImissiveReceiveMainService) getBean(
					"kmImissiveReceiveMainService");
		}
		return kmImissiveReceiveMainService;
	}

	private IKmImissiveSignMainService kmImissiveSignMainService;

	public IKmImissiveSignMainService getKmImissiveSignMainService() {
		if (kmImissiveSignMainService == null) {
			kmImissiveSignMainService = (IKmImissiveSignMainService) getBean(
					"kmImissiveSignMainService");
		}
		return kmImissiveSignMainService;
	}

	private ISysAttMainCoreInnerService sysAttMainService = null;

	/**
	 * The request is ignored; the attachment service is resolved once through SpringBeanUtil and
	 * then kept in the field.
	 */
	public ISysAttMainCoreInnerService getSysAttMainService(
			HttpServletRequest request) {
		if (sysAttMainService == null) {
			sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
					.getBean("sysAttMainService");
		}
		return sysAttMainService;
	}

	protected IKmImissiveAttTrackService kmImissiveAttTrackService;

	public IKmImissiveAttTrackService getKmImissiveAttTrackService() {
		if (kmImissiveAttTrackService == null) {
			kmImissiveAttTrackService = (IKmImissiveAttTrackService) getBean(
					"kmImissiveAttTrackService");
		}
		return kmImissiveAttTrackService;
	}

	/**
	 * 根据业务id获取督办信息
	 * 
	 * @param fdModelId
	 * @param fdModelName
	 */
	public JSONObject getSupervise(String fdModelId, String fdModelName)
			throws Exception {
		// Fetches the supervise provider registered under the key gkp and hands the model id and
		// name to it unchanged, returning whatever JSON the provider builds.
		ISuperviseProvider provider = KmImissiveExtPluginUtil
				.getSuperviseProviderByKey("gkp");
		return provider.getSupervise(fdModelId,
				fdModelName);

	}

	/**
	 * 获取流程实例,优先从wfCache中获取
	 * 
	 * @param id
	 */
	private IBaseModel getProcess(String id, ServletRequest request)
			throws Exception {
		// The request attribute _wfCache, when present, is a map from process id to an already
		// loaded model, so a hit avoids a second lookup for the same id during one request.
		Map<?, ?> wfCache = (Map) request.getAttribute("_wfCache");
		IBaseModel model = null;
		if (wfCache != null && wfCache.get(id) != null) {
			model = (IBaseModel) wfCache.get(id);
		} else {

			ILbpmProcessService lbpmProcessService = (ILbpmProcessService) SpringBeanUtil
					.getBean("lbpmProcessService");
			// On a cache miss, or when the cached entry is null, the process is loaded by primary
			// key from the process service.
			model = lbpmProcessService.findByPrimaryKey(id, null, true);

		}
		return model;

	}

	/**
	 * 获取当前处理节点
	 * 
	 * @param request
	 * @param fdId
	 */
	public String getCurNode(HttpServletRequest request, String fdId)
			throws Exception {
		// Builds a comma-separated list of the fact node ids of every node in the process;
		// anything other than an LbpmProcess, including a missing one, yields an empty string.
		IBaseModel model = getProcess(fdId, request);
		if (model != null && model instanceof LbpmProcess) {
			LbpmProcess process = (LbpmProcess) model;
			// The separator is added before every node except the first, so nodes with fact ids N1
			// and N2 give N1,N2 and a process with no nodes gives an empty string.
			StringBuffer sb = new StringBuffer();
			int n = 0;
			for (LbpmNode node : process.getFdNodes()) {
				if (n > 0) {
					sb.append(",");
				}
				sb.append(node.getFdFactNodeId());
				n++;
			}
			return sb.toString();
		}
		return "";
	}

	/**
	 * 选择类别跳转到编辑页面
	 */
	public ActionForward add(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-add", true, getClass());
		KmssMessages messages = new KmssMessages();
		// A request attribute fdIsAvailable whose text parses as false sends the user to the
		// invalid page before any form is built; a missing attribute lets the add continue.
		Object isAvailable = request.getAttribute("fdIsAvailable");
		if (isAvailable != null
				&& !Boolean.parseBoolean(isAvailable.toString())) {
			return new ActionForward("/km/imissive/imissiveSend_invalid.jsp");
		}

		try {
			// When createNewForm returns a different object from the incoming form, it is stored
			// in the request under its form name so the edit page can read it.
			ActionForm newForm = createNewForm(mapping, form, request,
					response);
			if (newForm != form) {
				request.setAttribute(getFormName(newForm, request), newForm);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-add", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			// The edit view depends on configuration: singletab display with vertical navigation
			// uses singletabeditV, singletab with any other navigation uses singletabeditH, and
			// every other display mode uses edit.
			if ("singletab"
					.equals(KmImissiveConfigUtil.getDisplayMode())) {
				if ("vertical".equals(
						KmImissiveConfigUtil.getNavMode())) {
					return getActionForward("singletabeditV", mapping, form,
							request, response);
				}
				return getActionForward("singletabeditH", mapping, form,
						request, response);
			} else {
				return getActionForward("edit", mapping, form, request,
						response);
			}
		}
	}

	protected String getCategoryPath(KmImissiveTemplate fdTemplate) {
		String templatePath = "";
		// Builds a slash-separated path of category names from the root down to the template's own
		// category; a null template gives an empty string.
		if (fdTemplate != null) {
			SysCategoryMain sysCategoryMain = fdTemplate.getDocCategory();
			SysCategoryBaseModel sysCategoryBaseModel = (SysCategoryBaseModel) sysCategoryMain
					.getFdParent();
			if (sysCategoryBaseModel != null) {
				// Each pass prepends the current ancestor, so for category C under B under A the
				// path grows from empty to B/ and then A/B/, and the category's own name is
				// appended after the loop to give A/B/C.
				do {
					templatePath = sysCategoryBaseModel.getFdName() + "/"
							+ templatePath;
					sysCategoryBaseModel = (SysCategoryBaseModel) sysCategoryBaseModel
							.getFdParent();
				} while (sysCategoryBaseModel != null);
				templatePath = templatePath + sysCategoryMain.getFdName();
			} else {
				// A category with no parent is its own path, with no leading slash.
				templatePath = sysCategoryMain.getFdName();
			}
		}
		return templatePath;
	}

	/**
	 * 生成两个新的ID并以JSON输出
	 */
	public ActionForward generate2Id(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-generate2Id", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Writes a JSON object with two freshly generated ids under id1 and id2 straight to
			// the response, then flushes and closes the writer.
			org.json.simple.JSONObject json = new org.json.simple.JSONObject();
			json.put("id1", IDGenerator.generateID());
			json.put("id2", IDGenerator.generateID());
			response.setCharacterEncoding("UTF-8");
			response.getWriter().append(json.toString());
			response.getWriter().flush();
			response.getWriter().close();
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}
		// The return page is saved whether or not an error occurred, and the method returns null
		// because the response body has already been written.
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(1).save(request);
		TimeCounter.logCurrentTime("Action-generate2Id", false, getClass());
		return null;

	}

	// 公文库文件数量查询
	public ActionForward getImissiveLibraryCount(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			/**
			 * 发文数量
			 */
			IKmImissiveSendMainService kmImissiveSendMainService = getKmImissiveSendMainService();
			// Counts are requested with status argument 1 and no date bounds from each of the
			// three kind services and then added together.
			Long sendCount = kmImissiveSendMainService.getStatisticalCount("1",
					null, null);
			/**
			 * 收文数量
			 */
			IKmImissiveReceiveMainService kmImissiveReceiveMainService = getKmImissiveReceiveMainService();
			Long receiveCount = kmImissiveReceiveMainService
					.getStatisticalCount("1", null, null);
			/**
			 * 签报数量
			 */
			IKmImissiveSignMainService kmImissiveSignMainService = getKmImissiveSignMainService();
			Long signCount = kmImissiveSignMainService.getStatisticalCount("1",
					null, null);

			// The three Long values are unboxed, added and boxed again, and the sum is published
			// as JSON under lui-source for the lui-source forward.
			Long total = sendCount + receiveCount + signCount;
			org.json.simple.JSONObject json = new org.json.simple.JSONObject();
			json.put("count", total);
			request.setAttribute("lui-source", json);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return mapping.findForward("lui-source");
	}

	// 公文库审批文件数量查询
	public ActionForward getImissiveApprovalCount(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			/**
			 * 发文数量
			 */
			IKmImissiveSendMainService kmImissiveSendMainService = getKmImissiveSendMainService();
			// Same flow as the library count, with status argument 2 passed to each service.
			Long sendCount = kmImissiveSendMainService.getStatisticalCount("2",
					null, null);
			/**
			 * 收文数量
			 */
			IKmImissiveReceiveMainService kmImissiveReceiveMainService = getKmImissiveReceiveMainService();
			Long receiveCount = kmImissiveReceiveMainService
					.getStatisticalCount("2", null, null);
			/**
			 * 签报数量
			 */
			IKmImissiveSignMainService kmImissiveSignMainService = getKmImissiveSignMainService();
			Long signCount = kmImissiveSignMainService.getStatisticalCount("2",
					null, null);

			Long total = sendCount + receiveCount + signCount;
			org.json.simple.JSONObject json = new org.json.simple.JSONObject();
			json.put("count", total);
			request.setAttribute("lui-source", json);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return mapping.findForward("lui-source");
	}

	// 公文库已审批文件数量查询
	public ActionForward getImissiveApprovaledCount(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			/**
			 * 发文数量
			 */
			IKmImissiveSendMainService kmImissiveSendMainService = getKmImissiveSendMainService();
			// Same flow again, with status argument 3, the same argument the share chart uses.
			Long sendCount = kmImissiveSendMainService.getStatisticalCount("3",
					null, null);
			/**
			 * 收文数量
			 */
			IKmImissiveReceiveMainService kmImissiveReceiveMainService = getKmImissiveReceiveMainService();
			Long receiveCount = kmImissiveReceiveMainService
					.getStatisticalCount("3", null, null);
			/**
			 * 签报数量
			 */
			IKmImissiveSignMainService kmImissiveSignMainService = getKmImissiveSignMainService();
			Long signCount = kmImissiveSignMainService.getStatisticalCount("3",
					null, null);

			Long total = sendCount + receiveCount + signCount;
			org.json.simple.JSONObject json = new org.json.simple.JSONObject();
			json.put("count", total);
			request.setAttribute("lui-source", json);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return mapping.findForward("lui-source");
	}

	// 公文库已审批文件占比图表
	public ActionForward approvedImissiveChart(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();

		try {
			// dateType selects the window: year, month or week give the begin and end of the
			// current period from DateUtil, and any other value leaves both bounds null.
			String dateType = request.getParameter("dateType");
			Date startTime = null;
			Date endTime = null;
			// A switch on a null String throws NullPointerException, so a request without dateType
			// ends in the catch block and the failure forward.
			switch (dateType) {
			case "year":
				startTime = DateUtil.getBeginDayOfYear();
				endTime = DateUtil.getEndDayOfYear();
				break;
			case "month":
				startTime = DateUtil.getBeginDayOfMonth();
				endTime = DateUtil.getEndDayOfMonth();
				break;
			case "week":
				startTime = DateUtil.getBeginDayOfWeek();
				endTime = DateUtil.getEndDayOfWeek();
				break;
			}
			/**
			 * 发文
			 */
			IKmImissiveSendMainService kmImissiveSendMainService = getKmImissiveSendMainService();
			Long approvedSendCount = kmImissiveSendMainService
					.getStatisticalCount("3", startTime, endTime);
			/**
			 * 收文
			 */
			IKmImissiveReceiveMainService kmImissiveReceiveMainService = getKmImissiveReceiveMainService();
			Long approvedReceiveCount = kmImissiveReceiveMainService
					.getStatisticalCount("3", startTime, endTime);
			/**
			 * 签报
			 */
			IKmImissiveSignMainService kmImissiveSignMainService = getKmImissiveSignMainService();
			Long approvedSignCount = kmImissiveSignMainService
					.getStatisticalCount("3", startTime, endTime);
			// The sum of the three status-3 counts is the denominator for each share below.
			Long allApprovedCount = approvedSendCount + approvedReceiveCount
					+ approvedSignCount;

			JSONArray datas = new JSONArray();
			org.json.simple.JSONObject sendJson = new org.json.simple.JSONObject();
			sendJson.put("name",
					ResourceUtil.getString("kmImissive.tree.Send", "km-imissive"));
			// Each chart entry carries a localized label and the kind's percentage of all counted
			// documents, for example 2 send, 1 receive and 1 sign give 50.0, 25.0 and 25.0.
			sendJson.put("value", calculateApprovedProportion(
					approvedSendCount.longValue(), allApprovedCount.longValue()));
			datas.add(sendJson);

			org.json.simple.JSONObject receiveJson = new org.json.simple.JSONObject();
			receiveJson.put("name",
					ResourceUtil.getString("kmImissive.tree.Receive", "km-imissive"));
			receiveJson.put("value", calculateApprovedProportion(
					approvedReceiveCount.longValue(), allApprovedCount.longValue()));
			datas.add(receiveJson);

			org.json.simple.JSONObject signJson = new org.json.simple.JSONObject();
			signJson.put("name", ResourceUtil.getString("kmImissive.tree.Sign", "km-imissive"));
			signJson.put("value", calculateApprovedProportion(
					approvedSignCount.longValue(), allApprovedCount.longValue()));
			datas.add(signJson);

			request.setAttribute("datas", datas);

		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("approvedImissiveChart", mapping, form,
				request, response);
	}

	private double calculateApprovedProportion(double part, double total) {
		double result = 0;
		// Returns part as a percentage of total, rounded to two decimals with half-up rounding; a
		// total of zero yields 0 instead of dividing, so an empty period charts as zeros.
		if (new BigDecimal(total).compareTo(new BigDecimal(0)) != 0) {
			// For part 1 and total 3 the raw quotient times 100 is 33.333…, which setScale turns
			// into 33.33; part 3 and total 8 give exactly 37.5.
			result = new BigDecimal(part / total * 100).setScale(2,
					BigDecimal.ROUND_HALF_UP).doubleValue();
		}
		return result;
	}

	public ActionForward loadDictProperties(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-loadDictProperties", true, getClass());
		KmssMessages messages = new KmssMessages();
		String className = request.getParameter("className");
		String fdLimits = request.getParameter("fdLimits");

		try {
			Map rtnMap = new HashMap();
			// Looks up the data dictionary model for className and copies only the requested
			// properties into rtnMap for the showCondition page.
			SysDictModel model = SysDataDict.getInstance().getModel(className);
			Map dictMap = model.getPropertyMap();
			// fdLimits is a semicolon-separated list of property names; with docSubject;unknown
			// only docSubject is kept if the dictionary has no unknown entry, and a missing
			// fdLimits throws inside the try and leads to the failure forward.
			String[] arr = fdLimits.split(";");
			for (int i = 0; i < arr.length; i++) {
				if (dictMap.get(arr[i]) != null) {
					rtnMap.put(arr[i], dictMap.get(arr[i]));
				}
			}
			request.setAttribute("rtnMap", rtnMap);
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-loadDictProperties", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("showCondition", mapping, form, request,
					response);
		}
	}

	private LbpmAuditNoteLoader lbpmAuditNoteLoader;

	/**
	 * @return the lbpmAuditNoteLoader
	 */
	private LbpmAuditNoteLoader getLbpmAuditNoteLoader() {
		if (lbpmAuditNoteLoader == null) {
			lbpmAuditNoteLoader = (LbpmAuditNoteLoader) getBean(
					"lbpmAuditNoteLoader");
		}
		return lbpmAuditNoteLoader;
	}

	public ActionForward listNote(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Loads the audit notes for the current request, attaches the postscripts found for them
		// and stores a filtered copy of the notes for the view; no forward is returned.
		List<LbpmAuditNote> notes = getLbpmAuditNoteLoader()
				.listNote(new RequestContext(request));

		// 附言处理
		ILbpmPostscriptService lbpmPostscriptService = (ILbpmPostscriptService) SpringBeanUtil
				.getBean("lbpmPostscriptService");
		// Postscripts are fetched for the full note list before filtering, so the map can hold
		// entries for notes the filter later drops.
		Map<String, List<?>> lbpmPostscriptMap = lbpmPostscriptService
				.findByAuditNotes(notes);
		request.setAttribute("lbpmPostscriptMap", lbpmPostscriptMap);
		request.setAttribute("auditNotes", ImissiveUtil.notesFilter(notes));
		request.setAttribute("processStatus", "");
		// processStatus defaults to an empty string and is replaced by the status of the process
		// behind the first note only when at least one note was loaded.
		if (notes != null && notes.size() > 0) {
			request.setAttribute("processStatus",
					notes.get(0).getFdProcess().getFdStatus());
		}
		return null;
	}

	public ActionForward listNote4Mobile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The mobile variant filters with notesFilter4m and then lets the note loader reshape the
		// result for mobile display before storing it as auditNotes.
		List<LbpmAuditNote> notes = getLbpmAuditNoteLoader()
				.listNote(new RequestContext(request));
		request.setAttribute("auditNotes", getLbpmAuditNoteLoader()
				.notes4mobile(ImissiveUtil.notesFilter4m(notes),
						new RequestContext(request)));
		return null;
	}

	public ActionForward view(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-view", true, getClass());
		KmssMessages messages = new KmssMessages();
		String fdType = request.getParameter("fdType");
		String forwardUrl = null;
		try {
			String id = request.getParameter("fdId");
			// A blank fdId raises NoRecordException so the user sees the failure page instead of a
			// redirect.
			if (StringUtil.isNull(id)) {
				throw new NoRecordException();
			}
			// fdType picks the view action of the matching kind; a null fdType makes the switch
			// throw and leads to the failure page, and an unknown value leaves forwardUrl null.
			switch (fdType) {
			case "send":
				forwardUrl = "/km/imissive/km_imissive_send_main/kmImissiveSendMain.do?method=view&fdId="
						+ id;
				break;
			case "receive":
				forwardUrl = "/km/imissive/km_imissive_receive_main/kmImissiveReceiveMain.do?method=view&fdId="
						+ id;
				break;
			case "sign":
				forwardUrl = "/km/imissive/km_imissive_sign_main/kmImissiveSignMain.do?method=view&fdId="
						+ id;
				break;

			}
			// The target URL is handed to redirect.jsp through the redirectto attribute rather
			// than by a server-side forward.
			request.setAttribute("redirectto", forwardUrl);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-view", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return new ActionForward("/resource/jsp/redirect.jsp");
	}

	public Boolean isSqlServer() {
		// Reports whether the configured hibernate.dialect text contains sqlserver; the list
		// queries use this to switch between two SQL forms.
		String dialect = ResourceUtil
				.getKmssConfigString("hibernate.dialect").toLowerCase();
		// indexOf returns 0 for a match at the first character, so only a match after the start
		// counts, as in a dialect class name where sqlserver follows a package prefix.
		if (dialect.toLowerCase().indexOf("sqlserver") > 0) {
			return true;
		}
		return false;
	}

	public ActionForward listDoc(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-listDoc", true, getClass());
		KmssMessages messages = new KmssMessages();
		String getCount = request.getParameter("getCount");
		String totalCount = "0";
		try {
			// pageno starts at 0 and rowsize at the configured default; a parameter replaces them
			// only when it parses to a positive int, and non-numeric text throws
			// NumberFormatException, which ends on the failure page.
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();
			if (s_pageno != null && s_pageno.length() > 0) {
				int tmp = Integer.parseInt(s_pageno);
				if (tmp > 0) {
					pageno = Integer.parseInt(s_pageno);
				}
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				int tmp = Integer.parseInt(s_rowsize);
				if (tmp > 0) {
					rowsize = Integer.parseInt(s_rowsize);
				}
			}

			String doc_subject = request.getParameter("q.doc_subject");

			String fd_doc_num = request.getParameter("q.fd_doc_num");

			String fd_drafter = request.getParameter("q.fd_drafter");

			String fd_draft_time[] = request
					.getParameterValues("q.fd_draft_time");

			String fd_emergency = request.getParameter("q.fd_emergency");

			String fd_secret = request.getParameter("q.fd_secret");
			// One WHERE fragment is kept per kind because the columns differ: receive documents
			// use fd_receive_num, fd_record_time and the recorder instead of the document number,
			// draft time and drafter, and every fragment uses its own table aliases.
			String sendConditionStr = "";
			String receiveConditionStr2 = "";
			String signConditionStr = "";
			// 查询条件的绑定参数
			Map<String, Object> params = new HashMap<String, Object>();

			// 条件过滤
			if (StringUtil.isNotNull(doc_subject)) {
				// Every filter adds the same named parameter to all three fragments, so a single
				// params map can bind whichever SELECTs end up in the final query.
				sendConditionStr = StringUtil.linkString(sendConditionStr,
						" and ", " send.doc_subject like :docSubject");
				receiveConditionStr2 = StringUtil.linkString(
						receiveConditionStr2, " and ",
						"receive.doc_subject like :docSubject");
				signConditionStr = StringUtil.linkString(signConditionStr,
						" and ", " sign.doc_subject like :docSubject");
				// Text filters become contains-matches, so a subject filter of plan is bound as
				// %plan%.
				params.put("docSubject", "%" + doc_subject + "%");
			}
			if (StringUtil.isNotNull(fd_doc_num)) {
				sendConditionStr = StringUtil.linkString(sendConditionStr,
						" and ", " send.fd_doc_num like :docNum");
				receiveConditionStr2 = StringUtil.linkString(
						receiveConditionStr2, " and ",
						"receive.fd_receive_num like :docNum");
				signConditionStr = StringUtil.linkString(signConditionStr,
						" and ", " sign.fd_doc_num like :docNum");
				params.put("docNum", "%" + fd_doc_num + "%");
			}
			if (StringUtil.isNotNull(fd_drafter)) {
				sendConditionStr = StringUtil.linkString(sendConditionStr,
						" and ",
						" sysorg1.fd_name like :drafter");
				receiveConditionStr2 = StringUtil.linkString(
						receiveConditionStr2, " and ",
						" sysorg2.fd_name like :drafter");
				signConditionStr = StringUtil.linkString(signConditionStr,
						" and ",
						" sysorg3.fd_name like :drafter");
				params.put("drafter", "%" + fd_drafter + "%");
			}
			// The draft-time range needs two values, at least one of them non-blank; a blank start
			// becomes min and a blank end becomes max before the branch below picks a clause.
			if ((fd_draft_time != null)
					&& (fd_draft_time.length > 1)
					&& (StringUtil.isNotNull(fd_draft_time[0]) || StringUtil
							.isNotNull(fd_draft_time[1]))) {
				if (StringUtil.isNull(fd_draft_time[0])) {
					fd_draft_time[0] = "min";
				}
				if (StringUtil.isNull(fd_draft_time[1])) {
					fd_draft_time[1] = "max";
				}
				// Start equal to min gives only an upper bound, end equal to max gives only a
				// lower bound, and otherwise BETWEEN is used, so values empty and X give
				// fd_draft_time <= X with only draftTimeEnd bound.
				if ("min".equalsIgnoreCase(fd_draft_time[0])) {
					sendConditionStr = StringUtil.linkString(sendConditionStr,
							" and ", " send.fd_draft_time <= :draftTimeEnd");
					receiveConditionStr2 = StringUtil.linkString(
							receiveConditionStr2, " and ",
							" receive.fd_record_time <= :draftTimeEnd");
					signConditionStr = StringUtil.linkString(signConditionStr,
							" and ", " sign.fd_draft_time <= :draftTimeEnd");
					params.put("draftTimeEnd", fd_draft_time[1]);
				} else if ("max".equalsIgnoreCase(fd_draft_time[1])) {
					sendConditionStr = StringUtil.linkString(sendConditionStr,
							" and ", " send.fd_draft_time >= :draftTimeStart");
					receiveConditionStr2 = StringUtil.linkString(
							receiveConditionStr2, " and ",
							" receive.fd_record_time >= :draftTimeStart");
					signConditionStr = StringUtil.linkString(signConditionStr,
							" and ", " sign.fd_draft_time >= :draftTimeStart");
					params.put("draftTimeStart", fd_draft_time[0]);
				} else {
					sendConditionStr = StringUtil.linkString(sendConditionStr,
							" and ", " send.fd_draft_time BETWEEN :draftTimeStart and :draftTimeEnd");
					receiveConditionStr2 = StringUtil.linkString(
							receiveConditionStr2, " and ",
							" receive.fd_record_time BETWEEN :draftTimeStart and :draftTimeEnd");
					signConditionStr = StringUtil.linkString(signConditionStr,
							" and ", " sign.fd_draft_time BETWEEN :draftTimeStart and :draftTimeEnd");
					params.put("draftTimeStart", fd_draft_time[0]);
					params.put("draftTimeEnd", fd_draft_time[1]);
				}
			}
			if (StringUtil.isNotNull(fd_emergency)) {
				sendConditionStr = StringUtil.linkString(sendConditionStr,
						" and ",
						" emergencygrade1.fd_name like :emergency");
				receiveConditionStr2 = StringUtil.linkString(
						receiveConditionStr2, " and ",
						" emergencygrade2.fd_name like :emergency");
				signConditionStr = StringUtil.linkString(signConditionStr,
						" and ",
						" emergencygrade3.fd_name like :emergency");
				params.put("emergency", "%" + fd_emergency + "%");
			}

			if (StringUtil.isNotNull(fd_secret)) {

				sendConditionStr = StringUtil.linkString(sendConditionStr,
						" and ",
						" secretgrade1.fd_name like :secret");
				receiveConditionStr2 = StringUtil.linkString(
						receiveConditionStr2, " and ",
						" secretgrade2.fd_name like :secret");

				signConditionStr = StringUtil.linkString(signConditionStr,
						" and ",
						" secretgrade3.fd_name like :secret");
				params.put("secret", "%" + fd_secret + "%");
			}

			String sql = "";
			String countSql = "";
			String mydoc = request.getParameter("mydoc");

			// In approval mode a document is listed when an active expecter-log entry outside the
			// draft workitem names one of the user's authorised org ids as handler and the
			// document's doc_status is not 00.
			if ("approval".equals(mydoc)) {
				List authOrgIds = UserUtil.getKMSSUser().getUserAuthInfo()
						.getAuthOrgIds();
				// All three SELECTs return the same nine columns in the same order (id, subject,
				// number, draftTime, person name, emergency name, secret name, type literal,
				// fd_order) so that union all can stack them and the row mapping below can read
				// them by position.
				String sendSql = "select send.fd_id,"
						+ "send.doc_subject,"
						+ "send.fd_doc_num,"
						+ "send.fd_draft_time as draftTime,"
						+ "sysorg1.fd_name,"
						+ "emergencygrade1.fd_name as fd_emergencyName,"
						+ "secretgrade1.fd_name as fd_secretname,"
						+ "'send' as type, "
						+ "emergencygrade1.fd_order as fd_order "
						+ " from km_imissive_send_main send left join sys_org_element sysorg1 on send.fd_draft_id=sysorg1.fd_id "
						+ " left join km_imissive_emergency_grade emergencygrade1 on send.fd_emergency_grade=emergencygrade1.fd_id "
						+ " left join km_imissive_secret_grade secretgrade1 on send.fd_secret_grade = secretgrade1.fd_id"
						+ " where send.fd_id in (select ";

				// On a SQL Server dialect the IN subquery is opened with top 100 percent.
				if (isSqlServer()) {
					sendSql = sendSql + "top 100 percent ";
				}
				// The handler list comes from HQLUtil.buildLogicIN over authOrgIds, wrapped in
				// parentheses so it joins the rest of the subquery condition with and.
				sendSql = sendSql
						+ " kmimissive1_.fd_id from km_imissive_send_main kmimissive1_, lbpm_expecter_log lbpmexpect1_  where 1=1 and kmimissive1_.doc_status<>'00' and kmimissive1_.fd_id=lbpmexpect1_.fd_process_id and ("
						+ HQLUtil.buildLogicIN("lbpmexpect1_.fd_handler_id",
								authOrgIds) + ") " + " and "
						+ "lbpmexpect1_.fd_task_type<>'draftWorkitem' "
						+ "and lbpmexpect1_.fd_is_active=1)";
				if (StringUtil.isNotNull(sendConditionStr)) {
					sendSql = StringUtil.linkString(sendSql, " and ",
							sendConditionStr);
				}
				// The receive SELECT joins the organisation table on fd_recorder and selects
				// fd_record_time as draftTime, so its rows line up with the send and sign columns.
				String receiveSql = "select receive.fd_id,"
						+ "receive.doc_subject,"
						+ "receive.fd_receive_num,"
						+ "receive.fd_record_time as draftTime,"
						+ "sysorg2.fd_name,"
						+ "emergencygrade2.fd_name as fd_emergencyName,"
						+ "secretgrade2.fd_name as fd_secretname "
						+ ","
						+ "'receive' as type, "
						+ "emergencygrade2.fd_order as fd_order "
						+ " from km_imissive_receive_main receive "
						+ "left join sys_org_element sysorg2 on receive.fd_recorder=sysorg2.fd_id "
						+ " left join km_imissive_emergency_grade emergencygrade2 on receive.fd_emergency_grade=emergencygrade2.fd_id "
						+ " left join km_imissive_secret_grade secretgrade2 on receive.fd_secret_grade = secretgrade2.fd_id"
						+ " where receive.fd_id in (select ";

				if (isSqlServer()) {
					receiveSql = receiveSql + "top 100 percent ";
				}
				receiveSql = receiveSql
						+ " kmimissive2_.fd_id from km_imissive_receive_main kmimissive2_, lbpm_expecter_log lbpmexpect2_ "
						+ " where 1=1 and kmimissive2_.doc_status<>'00' and kmimissive2_.fd_id=lbpmexpect2_.fd_process_id and "
						+ "("
						+ HQLUtil.buildLogicIN("lbpmexpect2_.fd_handler_id",
								authOrgIds) + ") " + " and "
						+ "lbpmexpect2_.fd_task_type<>'draftWorkitem' "
						+ "and lbpmexpect2_.fd_is_active=1)";
				if (StringUtil.isNotNull(receiveConditionStr2)) {
					receiveSql = StringUtil.linkString(receiveSql, " and ",
							receiveConditionStr2);
				}
				String signSql = "select sign.fd_id,"
						+ "sign.doc_subject,"
						+ "sign.fd_doc_num,"
						+ "sign.fd_draft_time as draftTime,"
						+ "sysorg3.fd_name,"
						+ "emergencygrade3.fd_name as fd_emergencyName,"
						+ "secretgrade3.fd_name as fd_secretname "
						+ ","
						+ "'sign' as type, "
						+ "emergencygrade3.fd_order as fd_order "
						+ " from km_imissive_sign_main sign "
						+ "left join sys_org_element sysorg3 on sign.fd_draft_id=sysorg3.fd_id "
						+ " left join km_imissive_emergency_grade emergencygrade3 on sign.fd_emergency_grade=emergencygrade3.fd_id "
						+ " left join km_imissive_secret_grade secretgrade3 on sign.fd_secret_grade = secretgrade3.fd_id"
						+ " where sign.fd_id in (select ";

				if (isSqlServer()) {
					signSql = signSql + "top 100 percent ";
				}
				signSql = signSql
						+ " kmimissive3_.fd_id from km_imissive_sign_main kmimissive3_, lbpm_expecter_log lbpmexpect3_ "
						+ " where 1=1 and kmimissive3_.doc_status<>'00' and kmimissive3_.fd_id=lbpmexpect3_.fd_process_id and "
						+ "("
						+ HQLUtil.buildLogicIN("lbpmexpect3_.fd_handler_id",
								authOrgIds) + ") " + " and "
						+ "lbpmexpect3_.fd_task_type<>'draftWorkitem' "
						+ "and lbpmexpect3_.fd_is_active=1)";
				if (StringUtil.isNotNull(signConditionStr)) {
					signSql = StringUtil.linkString(signSql, " and ",
							signConditionStr);
				}
				// q.fd_main_type restricts the list to one kind; any other value, including none,
				// unions all three.
				String fd_main_type = request.getParameter("q.fd_main_type");
				if ("send".equals(fd_main_type)) {
					sql = sendSql;
				} else if ("receive".equals(fd_main_type)) {
					sql = receiveSql;
				} else if ("sign".equals(fd_main_type)) {
					sql = signSql;
				} else {
					sql = sendSql + " union all " + receiveSql + " union all "
							+ signSql;
				}

				// ORDER BY is added only for other dialects, because countSql below wraps sql in a
				// derived table and SQL Server does not accept ORDER BY there without TOP; on SQL
				// Server the rows come back in no defined order.
				if (!isSqlServer()) {
					sql = sql + " order by fd_order desc,draftTime  desc";
				}

				// The count runs the same SQL as a derived table aliased t, so filters and unions
				// affect the total exactly as they affect the rows.
				countSql = "select count(*) from (" + sql + ") t";
			} else if ("approved".equals(mydoc)) {
				String sendSql = "select send.fd_id,"
						+ "send.doc_subject,"
						+ "send.fd_doc_num,"
						+ "send.fd_draft_time as draftTime,"
						+ "sysorg1.fd_name,"
						+ "emergencygrade1.fd_name as fd_emergencyName,"
						+ "secretgrade1.fd_name as fd_secretname,"
						+ "'send' as type, "
						+ "emergencygrade1.fd_order as fd_order "
						+ " from km_imissive_send_main send left join sys_org_element sysorg1 on send.fd_draft_id=sysorg1.fd_id "
						+ " left join km_imissive_emergency_grade emergencygrade1 on send.fd_emergency_grade=emergencygrade1.fd_id "
						+ " left join km_imissive_secret_grade secretgrade1 on send.fd_secret_grade = secretgrade1.fd_id"
						+ " where send.fd_id in (select ";

				if (isSqlServer()) {
					sendSql = sendSql + "top 100 percent ";
				}
				// The current user's id is concatenated into the SQL text here rather than bound
				// through params.
				sendSql = sendSql
						+ " kmimissive1_.fd_id from km_imissive_send_main kmimissive1_, lbpm_history_workitem lbpmhistor1_ "
						+ " where 1=1 and kmimissive1_.doc_status<>'00' and kmimissive1_.fd_id=lbpmhistor1_.fd_process_id  and"
						+ " lbpmhistor1_.fd_handler_id='"
						+ UserUtil.getUser().getFdId() + "' and"
						+ " lbpmhistor1_.fd_activity_type<>'draftWorkitem') and send.doc_status <> '30' and send.doc_status <> '00'";
				if (StringUtil.isNotNull(sendConditionStr)) {
					sendSql = StringUtil.linkString(sendSql, " and ",
							sendConditionStr);
				}

				String receiveSql = "select receive.fd_id,"
						+ "receive.doc_subject,"
						+ "receive.fd_receive_num,"
						+ "receive.fd_record_time as draftTime,"
						+ "sysorg2.fd_name,"
						+ "emergencygrade2.fd_name as fd_emergencyName,"
						+ "secretgrade2.fd_name as fd_secretname "
						+ ","
						+ "'receive' as type, "
						+ "emergencygrade2.fd_order as fd_order "
						+ " from km_imissive_receive_main receive "
						+ "left join sys_org_element sysorg2 on receive.fd_recorder=sysorg2.fd_id "
						+ " left join km_imissive_emergency_grade emergencygrade2 on receive.fd_emergency_grade=emergencygrade2.fd_id "
						+ " left join km_imissive_secret_grade secretgrade2 on receive.fd_secret_grade = secretgrade2.fd_id"
						+ " where receive.fd_id in (select ";

				if (isSqlServer()) {
					receiveSql = receiveSql + "top 100 percent ";
				}
				receiveSql = receiveSql
						+ " kmimissive2_.fd_id from km_imissive_receive_main kmimissive2_, lbpm_history_workitem lbpmhistor2_  where "
						+ "1=1 and kmimissive2_.doc_status<>'00' and kmimissive2_.fd_id=lbpmhistor2_.fd_process_id  and "
						+ "lbpmhistor2_.fd_handler_id='"
						+ UserUtil.getUser().getFdId()
						+ "' and"
						+ " lbpmhistor2_.fd_activity_type<>'draftWorkitem') and receive.doc_status <> '30' and receive.doc_status <> '00'";
				if (StringUtil.isNotNull(receiveConditionStr2)) {
					receiveSql = StringUtil.linkString(receiveSql, " and ",
							receiveConditionStr2);
				}

				String signSql = "select sign.fd_id,"
						+ "sign.doc_subject,"
						+ "sign.fd_doc_num,"
						+ "sign.fd_draft_time as draftTime,"
						+ "sysorg3.fd_name,"
						+ "emergencygrade3.fd_name as fd_emergencyName,"
						+ "secretgrade3.fd_name as fd_secretname "
						+ ","
						+ "'sign' as type, "
						+ "emergencygrade3.fd_order as fd_order "
						+ " from km_imissive_sign_main sign "
						+ "left join sys_org_element sysorg3 on sign.fd_draft_id=sysorg3.fd_id "
						+ " left join km_imissive_emergency_grade emergencygrade3 on sign.fd_emergency_grade=emergencygrade3.fd_id "
						+ " left join km_imissive_secret_grade secretgrade3 on sign.fd_secret_grade = secretgrade3.fd_id"
						+ " where sign.fd_id in (select ";

				if (isSqlServer()) {
					signSql = signSql + "top 100 percent ";
				}
				signSql = signSql
						+ " kmimissive3_.fd_id from km_imissive_sign_main kmimissive3_, lbpm_history_workitem lbpmhistor3_ "
						+ " where 1=1 and kmimissive3_.doc_status<>'00' and kmimissive3_.fd_id=lbpmhistor3_.fd_process_id "
						+ " and "
						+ "lbpmhistor3_.fd_handler_id='"
						+ UserUtil.getUser().getFdId()
						+ "' and"
						+ " lbpmhistor3_.fd_activity_type<>'draftWorkitem') and sign.doc_status <> '30' and sign.doc_status <> '00'";
				if (StringUtil.isNotNull(signConditionStr)) {
					signSql = StringUtil.linkString(signSql, " and ",
							signConditionStr);
				}

				String fd_main_type = request.getParameter("q.fd_main_type");
				if ("send".equals(fd_main_type)) {
					sql = sendSql;
				} else if ("receive".equals(fd_main_type)) {
					sql = receiveSql;
				} else if ("sign".equals(fd_main_type)) {
					sql = signSql;
				} else {
					sql = sendSql + " union all " + receiveSql + " union all "
							+ signSql;
				}

				if (!isSqlServer()) {
					sql = sql + " order by fd_order desc,draftTime  desc";
				}

				countSql = "select count(*) from (" + sql + ") t";
			}

			List rtn = new ArrayList();

			// Both native queries run on the Hibernate session of the send service's DAO, even
			// when only receive or sign rows are selected.
			Query countQuery = getKmImissiveSendMainService()
					.getBaseDao().getHibernateSession()
					.createNativeQuery(countSql);
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				countQuery.setParameter(entry.getKey(), entry.getValue());
			}

			int total = 0;
			// The count arrives as a driver-specific numeric object, so it is read through
			// toString and parsed as an int; a null result leaves the total at 0.
			Object result = countQuery.uniqueResult();
			if (result != null) {
				total = Integer.parseInt(result.toString());
			}
			totalCount = String.valueOf(total);

			// When getCount is true only the total is needed and the row query is skipped.
			if (!"true".equals(getCount)) {
				Query query = getKmImissiveSendMainService()
						.getBaseDao().getHibernateSession().createNativeQuery(sql);
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					query.setParameter(entry.getKey(), entry.getValue());
				}
				// Page.excecute works out the start row from pageno, rowsize and the total, and
				// those figures become the offset and limit of the native query.
				Page page = new Page();
				page.setRowsize(rowsize);
				page.setPageno(pageno);
				page.setTotalrows(total);
				page.excecute();

				query.setFirstResult(page.getStart());// 设置分页查询位置 位置从0开始
				query.setMaxResults(page.getRowsize());// 设置每页显示记录数

				List l = query.list();
				for (int i = 0; i < l.size(); i++) {
					KmImissiveData kmImissiveData = new KmImissiveData();
					// Each row is an Object array read by position; columns 0 to 7 fill id,
					// subject, number, draft time, person, emergency, secret and type, nulls
					// become empty strings, and fd_order at index 8 serves only for sorting.
					Object[] objectArray = (Object[]) l.get(i);
					for (int j = 0; j < objectArray.length; j++) {
						kmImissiveData
								.setFdId(objectArray[0] != null
										? (String) objectArray[0]
										: "");
						kmImissiveData.setDocSubject(
								objectArray[1] != null
										? (String) objectArray[1]
										: "");
						kmImissiveData
								.setFdDocNum(objectArray[2] != null
										? (String) objectArray[2]
										: "");
						// The draft time is converted through its string form with
						// DateUtil.PATTERN_DATE, so whatever type the driver returns is reduced to
						// a date parsed from that text.
						Object fdDraftTime = objectArray[3];
						if (fdDraftTime != null) {
							kmImissiveData
									.setFdDraftTime(DateUtil.convertStringToDate(
											objectArray[3].toString(),
											DateUtil.PATTERN_DATE));
						} else {
							kmImissiveData.setFdDraftTime(null);
						}
						kmImissiveData.setFdDrafter(
								objectArray[4] != null
										? (String) objectArray[4]
										: "");
						kmImissiveData
								.setFdEmergency(objectArray[5] != null
										? (String) objectArray[5]
										: "");
						kmImissiveData
								.setFdSecret(objectArray[6] != null
										? (String) objectArray[6]
										: "");
						kmImissiveData.setFdType(objectArray[7] != null
								? (String) objectArray[7]
								: "");
					}
					rtn.add(kmImissiveData);
				}

				page.setList(rtn);

				if (page == null) {
					page = Page.getEmptyPage();
				}
				request.setAttribute("queryPage", page);
			}

		} catch (Exception e) {
			messages.addError(e);
		}
		// In count mode the JSON count is returned before the error check, so a failed query
		// yields a count of 0 rather than the failure page.
		if ("true".equals(getCount)) {
			org.json.simple.JSONObject count = new org.json.simple.JSONObject();
			count.put("count", totalCount);
			request.setAttribute("lui-source", count);
			return mapping.findForward("lui-source");
		}

		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("listDoc", mapping, form, request,
					response);
		}

	}

	/**
	 * 传阅
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 */
	public ActionForward listRead(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Lists circulated documents for the current user with the same filters, paging, count
		// mode and row mapping as listDoc; only the SQL that picks the rows differs.
		TimeCounter.logCurrentTime("Action-listDoc", true, getClass());
		KmssMessages messages = new KmssMessages();
		String getCount = request.getParameter("getCount");
		String totalCount = "0";
		try {
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();
			if (s_pageno != null && s_pageno.length() > 0) {
				int tmp = Integer.parseInt(s_pageno);
				if (tmp > 0) {
					pageno = Integer.parseInt(s_pageno);
				}
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				int tmp = Integer.parseInt(s_rowsize);
				if (tmp > 0) {
					rowsize = Integer.parseInt(s_rowsize);
				}
			}

			String doc_subject = request.getParameter("q.doc_subject");

			String fd_doc_num = request.getParameter("q.fd_doc_num");

			String fd_drafter = request.getParameter("q.fd_drafter");

			String fd_draft_time[] = request
					.getParameterValues("q.fd_draft_time");

			String fd_emergency = request.getParameter("q.fd_emergency");

			String fd_secret = request.getParameter("q.fd_secret");
			String sendConditionStr = "";
			String receiveConditionStr2 = "";
			String signConditionStr = "";
			// 查询条件的绑定参数
			Map<String, Object> params = new HashMap<String, Object>();

			// 条件过滤
			if (StringUtil.isNotNull(doc_subject)) {
				sendConditionStr = StringUtil.linkString(sendConditionStr,
						" and ", " send.doc_subject like :docSubject");
				receiveConditionStr2 = StringUtil.linkString(
						receiveConditionStr2, " and ",
						"receive.doc_subject like :docSubject");
				signConditionStr = StringUtil.linkString(signConditionStr,
						" and ", " sign.doc_subject like :docSubject");
				params.put("docSubject", "%" + doc_subject + "%");
			}
			if (StringUtil.isNotNull(fd_doc_num)) {
				sendConditionStr = StringUtil.linkString(sendConditionStr,
						" and ", " send.fd_doc_num like :docNum");
				receiveConditionStr2 = StringUtil.linkString(
						receiveConditionStr2, " and ",
						"receive.fd_receive_num like :docNum");
				signConditionStr = StringUtil.linkString(signConditionStr,
						" and ", " sign.fd_doc_num like :docNum");
				params.put("docNum", "%" + fd_doc_num + "%");
			}
			if (StringUtil.isNotNull(fd_drafter)) {
				sendConditionStr = StringUtil.linkString(sendConditionStr,
						" and ",
						" sysorg1.fd_name like :drafter");
				receiveConditionStr2 = StringUtil.linkString(
						receiveConditionStr2, " and ",
						" sysorg2.fd_name like :drafter");
				signConditionStr = StringUtil.linkString(signConditionStr,
						" and ",
						" sysorg3.fd_name like :drafter");
				params.put("drafter", "%" + fd_drafter + "%");
			}
			if ((fd_draft_time != null)
					&& (fd_draft_time.length > 1)
					&& (StringUtil.isNotNull(fd_draft_time[0]) || StringUtil
							.isNotNull(fd_draft_time[1]))) {
				if (StringUtil.isNull(fd_draft_time[0])) {
					fd_draft_time[0] = "min";
				}
				if (StringUtil.isNull(fd_draft_time[1])) {
					fd_draft_time[1] = "max";
				}
				if ("min".equalsIgnoreCase(fd_draft_time[0])) {
					sendConditionStr = StringUtil.linkString(sendConditionStr,
							" and ", " send.fd_draft_time <= :draftTimeEnd");
					receiveConditionStr2 = StringUtil.linkString(
							receiveConditionStr2, " and ",
							" receive.fd_record_time <= :draftTimeEnd");
					signConditionStr = StringUtil.linkString(signConditionStr,
							" and ", " sign.fd_draft_time <= :draftTimeEnd");
					params.put("draftTimeEnd", fd_draft_time[1]);
				} else if ("max".equalsIgnoreCase(fd_draft_time[1])) {
					sendConditionStr = StringUtil.linkString(sendConditionStr,
							" and ", " send.fd_draft_time >= :draftTimeStart");
					receiveConditionStr2 = StringUtil.linkString(
							receiveConditionStr2, " and ",
							" receive.fd_record_time >= :draftTimeStart");
					signConditionStr = StringUtil.linkString(signConditionStr,
							" and ", " sign.fd_draft_time >= :draftTimeStart");
					params.put("draftTimeStart", fd_draft_time[0]);
				} else {
					sendConditionStr = StringUtil.linkString(sendConditionStr,
							" and ", " send.fd_draft_time BETWEEN :draftTimeStart and :draftTimeEnd");
					receiveConditionStr2 = StringUtil.linkString(
							receiveConditionStr2, " and ",
							" receive.fd_record_time BETWEEN :draftTimeStart and :draftTimeEnd");
					signConditionStr = StringUtil.linkString(signConditionStr,
							" and ", " sign.fd_draft_time BETWEEN :draftTimeStart and :draftTimeEnd");
					params.put("draftTimeStart", fd_draft_time[0]);
					params.put("draftTimeEnd", fd_draft_time[1]);
				}
			}
			if (StringUtil.isNotNull(fd_emergency)) {
				sendConditionStr = StringUtil.linkString(sendConditionStr,
						" and ",
						" emergencygrade1.fd_name like :emergency");
				receiveConditionStr2 = StringUtil.linkString(
						receiveConditionStr2, " and ",
						" emergencygrade2.fd_name like :emergency");
				signConditionStr = StringUtil.linkString(signConditionStr,
						" and ",
						" emergencygrade3.fd_name like :emergency");
				params.put("emergency", "%" + fd_emergency + "%");
			}

			if (StringUtil.isNotNull(fd_secret)) {

				sendConditionStr = StringUtil.linkString(sendConditionStr,
						" and ",
						" secretgrade1.fd_name like :secret");
				receiveConditionStr2 = StringUtil.linkString(
						receiveConditionStr2, " and ",
						" secretgrade2.fd_name like :secret");

				signConditionStr = StringUtil.linkString(signConditionStr,
						" and ",
						" secretgrade3.fd_name like :secret");
				params.put("secret", "%" + fd_secret + "%");
			}

			String sql = "";
			String countSql = "";
			String mydoc = request.getParameter("mydoc");
			// 未阅读
			if ("approval".equals(mydoc)) {
				// The unread branch joins each kind to sys_circulation_main by model id and keeps
				// circulations that hold an opinion with doc_status 10 belonging to the current
				// user.
				String sendSql = "select send.fd_id, send.doc_subject,send.fd_doc_num,send.fd_draft_time,"
						+ "sysorg1.fd_name,emergencygrade1.fd_name as fd_emergencyName,secretgrade1.fd_name as fd_secretname, "
						+ "'send' as type, "
						+ "emergencygrade1.fd_order  from km_imissive_send_main send left join sys_org_element sysorg1 on send.fd_draft_id=sysorg1.fd_id "
						+ " left join km_imissive_emergency_grade emergencygrade1 on send.fd_emergency_grade=emergencygrade1.fd_id "
						+ " left join km_imissive_secret_grade secretgrade1 on send.fd_secret_grade = secretgrade1.fd_id  "
						+ " left join sys_circulation_main syscir on send.fd_id = syscir.fd_model_id "
						+ "where syscir.fd_id in (select  ";

				if (isSqlServer()) {
					sendSql = sendSql + "top 100 percent ";
				}
				// The circulation must also belong to the matching model class and have fd_regular
				// and fd_opinion_required both different from 1.
				sendSql = sendSql
						+ " cirOp.fd_main_id from sys_circulation_opinion cirOp where 1=1 and cirOp.doc_status ='10'  and cirOp.fd_belong_personid ='"
						+ UserUtil.getUser().getFdId() + "') "
						+ "and syscir.fd_model_name='com.selnotix.kmss.km.imissive.model.KmImissiveSendMain' " + " and syscir.fd_regular !='1' and syscir.fd_opinion_required != '1'";
				if (StringUtil.isNotNull(sendConditionStr)) {
					sendSql = StringUtil.linkString(sendSql, " and ",
							sendConditionStr);
				}

				String receiveSql = "select receive.fd_id,"
						+ "receive.doc_subject,"
						+ "receive.fd_receive_num,"
						+ "receive.fd_record_time,"
						+ "sysorg2.fd_name,"
						+ "emergencygrade2.fd_name as fd_emergencyName,"
						+ "secretgrade2.fd_name as fd_secretname "
						+ ","
						+ "'receive' as type, "
						+ "emergencygrade2.fd_order "
						+ " from km_imissive_receive_main receive "
						+ "left join sys_org_element sysorg2 on receive.fd_recorder=sysorg2.fd_id "
						+ " left join km_imissive_emergency_grade emergencygrade2 on receive.fd_emergency_grade=emergencygrade2.fd_id "
						+ " left join km_imissive_secret_grade secretgrade2 on receive.fd_secret_grade = secretgrade2.fd_id "
						+ " left join sys_circulation_main syscir on receive.fd_id = syscir.fd_model_id "
						+ "where syscir.fd_id in (select ";

				if (isSqlServer()) {
					receiveSql = receiveSql + "top 100 percent ";
				}
				receiveSql = receiveSql
						+ " cirOp.fd_main_id from sys_circulation_opinion cirOp where 1=1 and cirOp.doc_status ='10'  and cirOp.fd_belong_personid ='"
						+ UserUtil.getUser().getFdId() + "') "
						+ "and syscir.fd_model_name='com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain' " + " and syscir.fd_regular !='1' and syscir.fd_opinion_required != '1'";
				if (StringUtil.isNotNull(receiveConditionStr2)) {
					receiveSql = StringUtil.linkString(receiveSql, " and ",
							receiveConditionStr2);
				}
				String signSql = "select sign.fd_id,"
						+ "sign.doc_subject,"
						+ "sign.fd_doc_num,"
						+ "sign.fd_draft_time,"
						+ "sysorg3.fd_name,"
						+ "emergencygrade3.fd_name as fd_emergencyName,"
						+ "secretgrade3.fd_name as fd_secretname "
						+ ","
						+ "'sign' as type, "
						+ "emergencygrade3.fd_order "
						+ " from km_imissive_sign_main sign "
						+ "left join sys_org_element sysorg3 on sign.fd_draft_id=sysorg3.fd_id "
						+ " left join km_imissive_emergency_grade emergencygrade3 on sign.fd_emergency_grade=emergencygrade3.fd_id "
						+ " left join km_imissive_secret_grade secretgrade3 on sign.fd_secret_grade = secretgrade3.fd_id "
						+ " left join sys_circulation_main syscir on sign.fd_id = syscir.fd_model_id "
						+ "where syscir.fd_id in (select  ";

				if (isSqlServer()) {
					signSql = signSql + "top 100 percent ";
				}
				signSql = signSql
						+ " cirOp.fd_main_id from sys_circulation_opinion cirOp where 1=1 and cirOp.doc_status ='10'  and cirOp.fd_belong_personid ='"
						+ UserUtil.getUser().getFdId() + "') "
						+ "and syscir.fd_model_name='com.selnotix.kmss.km.imissive.model.KmImissiveSignMain' " + " and syscir.fd_regular !='1' and syscir.fd_opinion_required != '1'";
				if (StringUtil.isNotNull(signConditionStr)) {
					signSql = StringUtil.linkString(signSql, " and ",
							signConditionStr);
				}
				String fd_main_type = request.getParameter("q.fd_main_type");
				if ("send".equals(fd_main_type)) {
					sql = sendSql;
				} else if ("receive".equals(fd_main_type)) {
					sql = receiveSql;
				} else if ("sign".equals(fd_main_type)) {
					sql = signSql;
				} else {
					sql = sendSql + " union all " + receiveSql + " union all "
							+ signSql;
				}

				// These lists sort only by fd_order, and the same derived-table rule keeps ORDER
				// BY off on SQL Server.
				if (!isSqlServer()) {
					sql = sql + " order by fd_order  desc";
				}
				countSql = "select count(*) from (" + sql + ") t";
			}
			// 已阅读
			else if ("approved".equals(mydoc)) {
				// The read branch is the same query with the opinion condition inverted to
				// doc_status other than 10.
				String sendSql = "select send.fd_id, send.doc_subject,send.fd_doc_num,send.fd_draft_time,"
						+ "sysorg1.fd_name,emergencygrade1.fd_name as fd_emergencyName,secretgrade1.fd_name as fd_secretname, "
						+ "'send' as type, "
						+ "emergencygrade1.fd_order  from km_imissive_send_main send left join sys_org_element sysorg1 on send.fd_draft_id=sysorg1.fd_id "
						+ " left join km_imissive_emergency_grade emergencygrade1 on send.fd_emergency_grade=emergencygrade1.fd_id "
						+ " left join km_imissive_secret_grade secretgrade1 on send.fd_secret_grade = secretgrade1.fd_id  "
						+ " left join sys_circulation_main syscir on send.fd_id = syscir.fd_model_id "
						+ "where syscir.fd_id in (select  ";

				if (isSqlServer()) {
					sendSql = sendSql + "top 100 percent ";
				}
				// As in the unread branch, the current user's id is concatenated into the subquery
				// text.
				sendSql = sendSql
						+ " cirOp.fd_main_id from sys_circulation_opinion cirOp where 1=1 and cirOp.doc_status !='10'  and cirOp.fd_belong_personid ='"
						+ UserUtil.getUser().getFdId() + "') "
						+ "and syscir.fd_model_name='com.selnotix.kmss.km.imissive.model.KmImissiveSendMain' " + " and syscir.fd_regular !='1' and syscir.fd_opinion_required != '1'";

				if (StringUtil.isNotNull(sendConditionStr)) {
					sendSql = StringUtil.linkString(sendSql, " and ",
							sendConditionStr);
				}

				String receiveSql = "select receive.fd_id,"
						+ "receive.doc_subject,"
						+ "receive.fd_receive_num,"
						+ "receive.fd_record_time,"
						+ "sysorg2.fd_name,"
						+ "emergencygrade2.fd_name as fd_emergencyName,"
						+ "secretgrade2.fd_name as fd_secretname "
						+ ","
						+ "'receive' as type, "
						+ "emergencygrade2.fd_order "
						+ " from km_imissive_receive_main receive "
						+ "left join sys_org_element sysorg2 on receive.fd_recorder=sysorg2.fd_id "
						+ " left join km_imissive_emergency_grade emergencygrade2 on receive.fd_emergency_grade=emergencygrade2.fd_id "
						+ " left join km_imissive_secret_grade secretgrade2 on receive.fd_secret_grade = secretgrade2.fd_id "
						+ " left join sys_circulation_main syscir on receive.fd_id = syscir.fd_model_id "
						+ "where syscir.fd_id in (select ";

				if (isSqlServer()) {
					receiveSql = receiveSql + "top 100 percent ";
				}
				receiveSql = receiveSql
						+ " cirOp.fd_main_id from sys_circulation_opinion cirOp where 1=1 and cirOp.doc_status !='10'  and cirOp.fd_belong_personid ='"
						+ UserUtil.getUser().getFdId() + "') "
						+ "and syscir.fd_model_name='com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain' " + " and syscir.fd_regular !='1' and syscir.fd_opinion_required != '1'";

				if (StringUtil.isNotNull(receiveConditionStr2)) {
					receiveSql = StringUtil.linkString(receiveSql, " and ",
							receiveConditionStr2);
				}
				String signSql = "select sign.fd_id,"
						+ "sign.doc_subject,"
						+ "sign.fd_doc_num,"
						+ "sign.fd_draft_time,"
						+ "sysorg3.fd_name,"
						+ "emergencygrade3.fd_name as fd_emergencyName,"
						+ "secretgrade3.fd_name as fd_secretname "
						+ ","
						+ "'sign' as type, "
						+ "emergencygrade3.fd_order"
						+ " from km_imissive_sign_main sign "
						+ "left join sys_org_element sysorg3 on sign.fd_draft_id=sysorg3.fd_id "
						+ "left join km_imissive_emergency_grade emergencygrade3 on sign.fd_emergency_grade=emergencygrade3.fd_id "
						+ "left join km_imissive_secret_grade secretgrade3 on sign.fd_secret_grade = secretgrade3.fd_id "
						+ "left join sys_circulation_main syscir on sign.fd_id = syscir.fd_model_id "
						+ "where syscir.fd_id in (select  ";

				if (isSqlServer()) {
					signSql = signSql + "top 100 percent ";
				}
				signSql = signSql
						+ "cirOp.fd_main_id from sys_circulation_opinion cirOp where 1=1 and cirOp.doc_status !='10'  and cirOp.fd_belong_personid ='"
						+ UserUtil.getUser().getFdId() + "') "
						+ "and syscir.fd_model_name='com.selnotix.kmss.km.imissive.model.KmImissiveSignMain' " + " and syscir.fd_regular !='1' and syscir.fd_opinion_required != '1'";
				if (StringUtil.isNotNull(signConditionStr)) {
					signSql = StringUtil.linkString(signSql, " and ",
							signConditionStr);
				}
				String fd_main_type = request.getParameter("q.fd_main_type");
				if ("send".equals(fd_main_type)) {
					sql = sendSql;
				} else if ("receive".equals(fd_main_type)) {
					sql = receiveSql;
				} else if ("sign".equals(fd_main_type)) {
					sql = signSql;
				} else {
					sql = sendSql + " union all " + receiveSql + " union all "
							+ signSql;
				}

				if (!isSqlServer()) {
					sql = sql + " order by fd_order  desc";
				}
				countSql = "select count(*) from (" + sql + ") t";
			}

			List rtn = new ArrayList();

			// From here counting, paging, row mapping and the count-mode response repeat listDoc
			// step by step, so the nine-column layout of the SELECTs above must stay in the same
			// order.
			Query countQuery = getKmImissiveSendMainService()
					.getBaseDao().getHibernateSession()
					.createNativeQuery(countSql);
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				countQuery.setParameter(entry.getKey(), entry.getValue());
			}

			int total = 0;
			Object result = countQuery.uniqueResult();
			if (result != null) {
				total = Integer.parseInt(result.toString());
			}
			totalCount = String.valueOf(total);

			if (!"true".equals(getCount)) {
				Query query = getKmImissiveSendMainService()
						.getBaseDao().getHibernateSession().createNativeQuery(sql);
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					query.setParameter(entry.getKey(), entry.getValue());
				}
				Page page = new Page();
				page.setRowsize(rowsize);
				page.setPageno(pageno);
				page.setTotalrows(total);
				page.excecute();

				query.setFirstResult(page.getStart());// 设置分页查询位置 位置从0开始
				query.setMaxResults(page.getRowsize());// 设置每页显示记录数

				List l = query.list();
				for (int i = 0; i < l.size(); i++) {
					KmImissiveData kmImissiveData = new KmImissiveData();
					Object[] objectArray = (Object[]) l.get(i);
					for (int j = 0; j < objectArray.length; j++) {
						kmImissiveData
								.setFdId(objectArray[0] != null
										? (String) objectArray[0]
										: "");
						kmImissiveData.setDocSubject(
								objectArray[1] != null
										? (String) objectArray[1]
										: "");
						kmImissiveData
								.setFdDocNum(objectArray[2] != null
										? (String) objectArray[2]
										: "");
						Object fdDraftTime = objectArray[3];
						if (fdDraftTime != null) {
							kmImissiveData
									.setFdDraftTime(DateUtil.convertStringToDate(
											objectArray[3].toString(),
											DateUtil.PATTERN_DATE));
						} else {
							kmImissiveData.setFdDraftTime(null);
						}
						kmImissiveData.setFdDrafter(
								objectArray[4] != null
										? (String) objectArray[4]
										: "");
						kmImissiveData
								.setFdEmergency(objectArray[5] != null
										? (String) objectArray[5]
										: "");
						kmImissiveData
								.setFdSecret(objectArray[6] != null
										? (String) objectArray[6]
										: "");
						kmImissiveData.setFdType(objectArray[7] != null
								? (String) objectArray[7]
								: "");
					}
					rtn.add(kmImissiveData);
				}

				page.setList(rtn);

				if (page == null) {
					page = Page.getEmptyPage();
				}
				request.setAttribute("queryPage", page);
			}

		} catch (Exception e) {
			messages.addError(e);
		}
		// As in listDoc, count mode answers with the JSON count even after an error, the count
		// staying 0.
		if ("true".equals(getCount)) {
			org.json.simple.JSONObject count = new org.json.simple.JSONObject();
			count.put("count", totalCount);
			request.setAttribute("lui-source", count);
			return mapping.findForward("lui-source");
		}

		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("listRead", mapping, form, request,
					response);
		}

	}

	// 获取文档个数
	public ActionForward getContentCount(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-getContentCount", true, getClass());
		KmssMessages messages = new KmssMessages();
		String countNum = "0";
		try {
			// Lets the inherited changeFindPageHQLInfo apply the request's list criteria, then
			// asks for a count instead of rows, with the AllCheck default authorisation check.
			HQLInfo hqlInfo = new HQLInfo();
			changeFindPageHQLInfo(request, hqlInfo);
			hqlInfo.setGettingCount(true);
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
					SysAuthConstant.AllCheck.DEFAULT);
			List<Long> list = getServiceImp(request).getBaseDao().findValue(hqlInfo);
			// findValue is expected to return one count value; an empty list leaves countNum at 0.
			if (list.size() > 0) {
				countNum = list.get(0).toString();
			}

		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-getContentCount", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			org.json.simple.JSONObject count = new org.json.simple.JSONObject();
			count.put("count", countNum);
			request.setAttribute("lui-source", count);
			return mapping.findForward("lui-source");
		}

	}

	// 批量打印
	public ActionForward printBatch(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// fdIds is a comma-separated list in which each entry is an id, an underscore and a kind,
		// such as a1_send,b2_sign; missing fdIds gives an empty array and an empty print page.
		String fdIds = request.getParameter("fdIds");
		String[] fdId = fdIds != null ? fdIds.split(",") : new String[0];
		List<KmImissiveSendMainForm> sendFormList = new ArrayList<KmImissiveSendMainForm>();
		List<KmImissiveReceiveMainForm> receiveFormList = new ArrayList<KmImissiveReceiveMainForm>();
		List<KmImissiveSignMainForm> signFormList = new ArrayList<KmImissiveSignMainForm>();
		List<IBaseModel> sendLogList = new ArrayList<IBaseModel>();
		List<IBaseModel> receiveLogList = new ArrayList<IBaseModel>();
		List<IBaseModel> signLogList = new ArrayList<IBaseModel>();
		for (String id : fdId) {
			// Entries without an underscore, with an unknown kind, or whose record is not found
			// are skipped silently, so the printed lists may be shorter than the request.
			String[] arr = id.split("_");
			if (arr.length > 1) {
				String fdType = arr[1];
				switch (fdType) {
				case "send":
					KmImissiveSendMain kmImissiveSendMain = null;
					KmImissiveSendMainForm sendForm = null;
					// Each found model is converted to a new form for the print page and also kept
					// in a per-kind list for operation logging.
					kmImissiveSendMain = (KmImissiveSendMain) getKmImissiveSendMainService()
							.findByPrimaryKey(arr[0],
									KmImissiveSendMain.class, true);
					if (kmImissiveSendMain != null) {
						sendForm = (KmImissiveSendMainForm) getKmImissiveSendMainService()
								.convertModelToForm(sendForm,
										kmImissiveSendMain,
										new RequestContext(request));
						sendFormList.add(sendForm);
						sendLogList.add(kmImissiveSendMain);
					}
					break;
				case "receive":
					KmImissiveReceiveMain kmImissiveReceiveMain = null;
					KmImissiveReceiveMainForm receiveForm = null;
					kmImissiveReceiveMain = (KmImissiveReceiveMain) getKmImissiveReceiveMainService()
							.findByPrimaryKey(arr[0],
									KmImissiveReceiveMain.class, true);
					if (kmImissiveReceiveMain != null) {
						receiveForm = (KmImissiveReceiveMainForm) getKmImissiveReceiveMainService()
								.convertModelToForm(receiveForm,
										kmImissiveReceiveMain,
										new RequestContext(request));
						receiveFormList.add(receiveForm);
						receiveLogList.add(kmImissiveReceiveMain);
					}
					break;
				case "sign":
					KmImissiveSignMain kmImissiveSignMain = null;
					KmImissiveSignMainForm signForm = null;
					kmImissiveSignMain = (KmImissiveSignMain) getKmImissiveSignMainService()
							.findByPrimaryKey(arr[0], KmImissiveSignMain.class,
									true);
					if (kmImissiveSignMain != null) {
						signForm = (KmImissiveSignMainForm) getKmImissiveSignMainService()
								.convertModelToForm(signForm, kmImissiveSignMain,
										new RequestContext(request));
						signFormList.add(signForm);
						signLogList.add(kmImissiveSignMain);
					}
					break;
				}
			}
		}
		// Operation logging is checked separately for each kind's model name, and the loaded
		// models are recorded only when that kind's list is non-empty.
		if (UserOperHelper.allowLogOper("Action_printBatch",
				getKmImissiveSendMainService().getModelName())) {
			if (!ArrayUtil.isEmpty(sendLogList)
					&& sendLogList.get(0) instanceof IBaseModel) {
				UserOperContentHelper.putFinds(sendLogList);
			}
		}
		if (UserOperHelper.allowLogOper("Action_printBatch",
				getKmImissiveReceiveMainService().getModelName())) {
			if (!ArrayUtil.isEmpty(receiveLogList)
					&& receiveLogList.get(0) instanceof IBaseModel) {
				UserOperContentHelper.putFinds(receiveLogList);
			}
		}
		if (UserOperHelper.allowLogOper("Action_printBatch",
				getKmImissiveSignMainService().getModelName())) {
			if (!ArrayUtil.isEmpty(signLogList)
					&& signLogList.get(0) instanceof IBaseModel) {
				UserOperContentHelper.putFinds(signLogList);
			}
		}
		// isPrintBatch tells the print page that it is rendering several documents from the three
		// form lists.
		request.setAttribute("isPrintBatch", "true");
		request.setAttribute("kmSendFormList", sendFormList);
		request.setAttribute("kmReceiveFormList", receiveFormList);
		request.setAttribute("kmSignFormList", signFormList);
		return mapping.findForward("printBatch");
	}

	public ActionForward updateConfirmSupervise(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();
		String content = "";
		String fdModelId = request.getParameter("fdModelId");
		String fdModelName = request.getParameter("fdModelName");
		try {
			// Marks the logged operation as successful and answers with an empty UTF-8 body; the
			// model id and name are read but play no part in the reply.
			UserOperHelper.setOperSuccess(true);
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
			UserOperHelper.setOperSuccess(false);
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().append(content);
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}

	public ActionForward viewXformInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			String sign = request.getParameter("Signature");
			String fdModelId = request.getParameter("fdId");
			String fdModelName = request.getParameter("fdModelName");
			String expires = request.getParameter("Expires");
			// Access depends on a signature check over the model id, model name and Expires value;
			// a failed check returns the failure forward directly, skipping the return-page save
			// further down.
			boolean result = getKmImissiveSignKeyService().validateSign(fdModelId,
					fdModelName, expires, sign);
			if (!result) {
				messages.addError(new Exception("Signature is invailid."));
				return mapping.findForward("failure");
			}
			// 导出时设置语言环境
			HtmlToMht.setLocaleWhenExport(request);
			// The locale is set for export before the form is loaded, so localized text in the
			// loaded form follows the export locale.
			loadActionForm(mapping, form, request, response);
		} catch (Exception e) {
			messages.addError(e);
			e.printStackTrace();
		}
		// The return page is saved even on success; only a recorded error switches the forward to
		// failure.
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(1)
				.save(request);
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("viewXformInfo", mapping, form, request,
				response);
	}

	public ActionForward queryIsExistViewPath(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-queryIsExistViewPath", true,
				getClass());
		// Replies with JSON whose existViewPath value is the string true or false; the content
		// type is set before the id check, so a missing id returns with that header and no body.
		response.setHeader("Content-type", "text/json;charset=UTF-8");

		String fdAttMainId = request.getParameter("fdAttMainId");
		if (StringUtil.isNull(fdAttMainId)) {
			return null;
		}

		KmssMessages messages = new KmssMessages();
		PrintWriter out = response.getWriter();
		org.json.simple.JSONObject fillData = new org.json.simple.JSONObject();
		try {

			// An exception is logged and leaves fillData empty, so the client then receives {}.
			boolean existViewPath = ImissiveUtil.isExistViewPath(fdAttMainId);
			fillData.put("existViewPath", String.valueOf(existViewPath));

		} catch (Exception e) {
			messages.addError(e);
			logger.error("", e);
			e.printStackTrace();
		}

		out.print(fillData.toJSONString());

		return null;
	}

	/**
	 * 对外开放接口，临时签名下载
	 */
	public ActionForward downloadFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		String sign = request.getParameter("Signature");
		String expires = request.getParameter("Expires");
		String reqType = request.getParameter("reqType");
		String fdId = request.getParameter("fdId");
		// reqType rest chooses the REST form of the download signature check and every other value
		// the standard form; either failure saves an error page and forwards to failure without
		// touching the file.
		if ("rest".equals(reqType)) {
			if (!getSysAttMainService(request).validateDownloadSignatureRest(
					expires, fdId, sign)) {
				messages.addError(new Exception("Signature is invailid."));
				KmssReturnPage.getInstance(request).addMessages(messages)
						.addButton(0).save(request);
				return mapping.findForward("failure");
			}
		} else {
			if (!getSysAttMainService(request).validateDownloadSignature(expires,
					fdId, sign)) {
				messages.addError(new Exception("Signature is invailid."));
				KmssReturnPage.getInstance(request).addMessages(messages)
						.addButton(0).save(request);
				return mapping.findForward("failure");
			}
		}
		// After a valid signature the request is served by download with the same parameters.
		return download(mapping, form, request, response);
	}

	/**
	 * 下载附件
	 *
	 */
	public ActionForward download(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		OutputStream out = null;
		FileInputStream in = null;
		String convertFileName = null;
		String fdId = request.getParameter("fdId");
		String convertType = request.getParameter("convertType");
		String path = request.getParameter("path");
		try {

			// Streams the converted PDF or .ofd copy of an attachment rather than the original
			// file; every outcome returns null, and failures are only logged.
			SysAttMain sysAttMain = (SysAttMain) getSysAttMainService(request)
					.findByPrimaryKey(fdId);
			// convertType toOFD selects the configured OFD file name and every other value the
			// configured PDF file name.
			if ("toOFD".equals(convertType)) {
				convertFileName = KmImissiveConfigUtil.getOfdFileServiceName();
			} else {
				convertFileName = KmImissiveConfigUtil.getPdfFileServiceName();
			}
			// 查询原始文件
			ISysAttUploadService sysAttUploadService = (ISysAttUploadService) SpringBeanUtil
					.getBean("sysAttUploadService");
			// The attachment's stored file is resolved to its absolute path, which is the base for
			// the default converted-file location.
			SysAttFile attFile = sysAttUploadService
					.getFileById(sysAttMain.getFdFileId());
			String officePath = sysAttUploadService
					.getAbsouluteFilePath(attFile, true);// 附件地址
			String convertFileFullPath = "";
			// When path is given it is resolved under the configured kmss.resource.path and must
			// stay inside that folder, otherwise nothing is sent.
			if (StringUtil.isNotNull(path)) {
				String resourcePath = ResourceUtil
						.getKmssConfigString("kmss.resource.path");
				convertFileFullPath = resourcePath + path;
				File resourceFolder = new File(
						StringUtil.isNull(resourcePath) ? "" : resourcePath);
				if (!isInsideFolder(resourceFolder,
						new File(convertFileFullPath))) {
					logger.error(convertType + "转换失败" + ",path=" + path);
					return null;
				}
			} else {
				// Without path the converted file is read from a folder named after the original
				// file plus _convert, under the chosen file name.
				convertFileFullPath = officePath + "_convert" + File.separator
						+ convertFileName;
			}

			File convertFile = new File(convertFileFullPath);
			// A converted file that does not exist is logged and answered with an empty response.
			if (convertFile == null || !convertFile.exists()) {
				logger.error(
						convertType + "转换失败" + ",path=" + officePath);
				return null;
			}

			in = new FileInputStream(convertFile);
			String fileType = "";
			if ("toOFD".equals(convertType)) {
				fileType = ".ofd";
			} else {
				fileType = ".pdf";
			}
			// The download name is the current date in DateUtil.PATTERN_DATE with every dash and
			// colon replaced by an underscore, plus .ofd or .pdf.
			String dateFile = DateUtil.convertDateToString(new Date(),
					DateUtil.PATTERN_DATE);
			dateFile = dateFile.replaceAll("-", "_").replaceAll(":", "_");
			String fileName = dateFile + fileType;
			// 设置下载消息头
			response.setHeader("Content-Disposition",
					"attachment;filename=\"" + fileName + "\"");// 注意不要忘掉attachment后的这个分号！
			// The file is copied to the response output stream by IOUtil.write after the
			// Content-Disposition header is set.
			out = response.getOutputStream();
			// 写出数据
			IOUtil.write(in, out);
		} catch (Exception e) {
			// Streams are closed in the catch block and again in finally; streamClose checks for
			// null and catches its own exceptions, so both calls are tolerated.
			streamClose(in, out);
			messages.addError(e);
			logger.error("download错误", e);

			return null;
		} finally {

			streamClose(in, out);
		}
		return null;
	}

	private static boolean isInsideFolder(File folder, File file)
			throws IOException {
		// Compares canonical paths, which resolve .. segments and links; for folder /data/res and
		// file /data/res/../etc/x the file's canonical path is /data/etc/x, which does not start
		// with /data/res/, so the result is false.
		String folderPath = folder.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// Adding the separator to the folder prefix keeps a sibling such as /data/res2/x from
		// matching folder /data/res.
		String prefix = folderPath.endsWith(File.separator) ? folderPath
				: folderPath + File.separator;
		return filePath.startsWith(prefix);
	}

	private void streamClose(InputStream in, OutputStream out) {
		try {
			// Closes the input first and then flushes and closes the output; an exception is
			// logged and stops any remaining close in this call.
			if (in != null) {
				in.close();
				in = null;
			}
			if (out != null) {
				out.flush();
				out.close();
				out = null;
			}
		} catch (Exception e) {
			logger.error("流关闭错误，错误信息", e);

		}
	}

	/**
	 * 获取签章后附件
	 *
	 * @param kmImissiveMain
	 */
	protected List<SysAttMain> getImissiveSignAtts(
			KmImissiveMain kmImissiveMain)
			throws Exception {
		// Delegates to the main service; passing null is possible because getServiceImp ignores
		// its request argument.
		return getServiceImp(null).getImissiveSignAtts(kmImissiveMain);
	}

	public ActionForward convertTypeInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-convertTypeInfo", true, getClass());
		response.setHeader("Content-type", "text/json;charset=UTF-8");

		String fdMainId = request.getParameter("fdMainId");
		String converterKey = request.getParameter("converterKey");
		String modelName = request.getParameter("modelKey");
		String convertKey = request.getParameter("fdKey");
		// Both fdMainId and converterKey are required; without either the method returns with only
		// the JSON content-type header set.
		if (StringUtil.isNull(fdMainId) || StringUtil.isNull(converterKey)) {
			return null;
		}

		KmssMessages messages = new KmssMessages();
		PrintWriter out = response.getWriter();
		org.json.simple.JSONObject fillData = new org.json.simple.JSONObject();
		try {
			IKmImissiveConvertService kmImissiveConvertService = (IKmImissiveConvertService) SpringBeanUtil
					.getBean("kmImissiveConvertService");
			// Only convertStatus and resultMsg are copied from the service's answer; on an
			// exception the reply is {}.
			JSONObject contentStatus = kmImissiveConvertService.getConvertTypeInfo(
					fdMainId, converterKey, modelName, convertKey);

			fillData.put("convertStatus", contentStatus.get("convertStatus"));
			fillData.put("resultMsg", contentStatus.get("resultMsg"));
		} catch (Exception e) {
			messages.addError(e);
			logger.error("", e);
			e.printStackTrace();
		}

		out.print(fillData.toJSONString());

		return null;
	}

	public ActionForward revokeContentChange(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String fdModelName = request.getParameter("fdModelName");
		String fdKey = request.getParameter("fdKey");
		String fdTrackId = request.getParameter("fdTrackId");

		com.alibaba.fastjson.JSONObject resObj = new com.alibaba.fastjson.JSONObject();
		try {
			// Asks the main service to undo a content change for the given model name, key and
			// track id, and reports the outcome as a success flag.
			boolean res = this.getServiceImp(request).updateRevokeContentChange(
					fdModelName, fdKey, fdTrackId);
			resObj.put("success", res);
		} catch (Exception e) {
			resObj.put("success", false);
			resObj.put("msg", e.getMessage());
			e.printStackTrace();
		}

		// The reply is always JSON with success, and with msg holding the exception message when
		// the service throws.
		response.setCharacterEncoding("UTF-8");
		response.getWriter().append(resObj.toJSONString());
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}

	/**
	 * 判断督办模板是否存在
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 */
	public ActionForward existSuperviseTemplate(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		String curTemplateId = request.getParameter("curTemplateId");
		// The flag starts as true and becomes false only when a non-blank curTemplateId matches no
		// available supervise template, so a blank id or a failing query still answers true.
		Boolean flag = Boolean.TRUE;
		try {
			if (StringUtil.isNotNull(curTemplateId)) {
				HQLInfo hqlInfo = new HQLInfo();
				// The template model is queried by class name through the send service's findList,
				// selecting only the id of an available template with that id.
				hqlInfo.setModelName(
						"com.selnotix.kmss.km.supervise.model.KmSuperviseTemplet");
				hqlInfo.setWhereBlock(
						"kmSuperviseTemplet.fdId = :curTemplateId and kmSuperviseTemplet.fdIsAvailable = :fdIsAvailable");
				hqlInfo.setSelectBlock("kmSuperviseTemplet.fdId");
				hqlInfo.setParameter("curTemplateId", curTemplateId);
				hqlInfo.setParameter("fdIsAvailable", Boolean.TRUE);
				List list = getKmImissiveSendMainService().findList(hqlInfo);
				if (CollectionUtils.isEmpty(list)) {
					flag = Boolean.FALSE;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}
		// The answer is the bare text true or false, not JSON.
		response.getWriter().print(flag);
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}

	/**
	 * 根据正文生成OFD签章文件并输出结果
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 */
	public ActionForward existSursenSignFile(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			// The request is passed to the service, which builds the result JSON itself; only a
			// successful call writes a body, and an exception leaves the response empty.
			IKmImissiveSsSignService kmImissiveSsSignService = (IKmImissiveSsSignService) SpringBeanUtil
					.getBean("kmImissiveSsSignService");
			com.alibaba.fastjson.JSONObject json = kmImissiveSsSignService
					.convertBodyToOFDFile(request);
			response.setCharacterEncoding("UTF-8");
			response.getWriter().append(json.toString());
			response.getWriter().flush();
			response.getWriter().close();
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}
		return null;
	}

	/**
	 * 判断公文是否存在历史标识文件
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 */
	public ActionForward existAttTrack(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		String fdModelId = request.getParameter("entityId");
		String fdFileType = request.getParameter("fileType");
		try {
			// Looks for any attachment-track record with the given main id and file type and
			// answers with the plain text true or false.
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setSelectBlock("kmImissiveAttTrack.fdId");
			hqlInfo.setWhereBlock(
					"kmImissiveAttTrack.fdMainId = :fdModelId and kmImissiveAttTrack.fileType = :fdFileType");
			hqlInfo.setParameter("fdModelId", fdModelId);
			hqlInfo.setParameter("fdFileType", fdFileType);
			List<Object[]> list = getKmImissiveAttTrackService().findList(hqlInfo);
			// Only whether the list is empty matters; the selected ids are not used.
			Boolean flag = Boolean.FALSE;
			if (CollectionUtils.isNotEmpty(list)) {
				flag = Boolean.TRUE;
			}
			response.setCharacterEncoding("UTF-8");
			response.getWriter().append(flag.toString());
			response.getWriter().flush();
			response.getWriter().close();
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}
		return null;
	}
}
