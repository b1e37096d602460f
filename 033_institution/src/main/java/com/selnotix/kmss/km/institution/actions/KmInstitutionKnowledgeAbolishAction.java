/*
 * Handles starting an abolish workflow for an institution knowledge document and checking whether
 * one is already active. Both request methods look for abolish records on the target document
 * whose status is not '30'. Any such record that is not a '00' draft counts as active. abolish
 * only accepts POST, validates the input and builds a new abolish model. It passes the model
 * through a form so the dispatch core can apply the template's "abolishDoc" workflow settings,
 * picks the initial status from the current workflow nodes, and saves the record. checkIsAbolish
 * reports the same check as JSON.
 */
package com.selnotix.kmss.km.institution.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.institution.forms.KmInstitutionKnowledgeAbolishForm;
import com.selnotix.kmss.km.institution.model.KmInstitutionKnowledge;
import com.selnotix.kmss.km.institution.model.KmInstitutionKnowledgeAbolish;
import com.selnotix.kmss.km.institution.service.IKmInstitutionKnowledgeAbolishService;
import com.selnotix.kmss.km.institution.service.IKmInstitutionKnowledgeService;
import com.selnotix.kmss.sys.doc.actions.SysDocBaseInfoAction;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.service.NodeDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.NodeInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpmservice.node.draftnode.DraftNode;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.InternalLbpmProcessForm;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessModel;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * 知识制度失效申请 Action
 */
public class KmInstitutionKnowledgeAbolishAction extends SysDocBaseInfoAction {

	/**
	 * Cached service, filled lazily by getServiceImp; both request methods reach it only through
	 * that getter.
	 */
	protected IKmInstitutionKnowledgeAbolishService kmInstitutionKnowledgeAbolishService;

	@Override
	protected IKmInstitutionKnowledgeAbolishService getServiceImp(
			HttpServletRequest request) {
		// The bean is looked up on the first call only; later calls return the stored field.
		if (kmInstitutionKnowledgeAbolishService == null) {
			kmInstitutionKnowledgeAbolishService = (IKmInstitutionKnowledgeAbolishService) getBean(
					"kmInstitutionKnowledgeAbolishService");
		}
		return kmInstitutionKnowledgeAbolishService;
	}

	protected String getParentProperty() {
		return "kmInstitutionTemplate";
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
        // The base criteria are applied first, then CriteriaUtil adds the filters carried in the
        // request's criteria parameters, checked against the abolish model class.
        super.changeFindPageHQLInfo(request, hqlInfo);
        CriteriaValue cv = new CriteriaValue(request);
        CriteriaUtil.buildHql(cv, hqlInfo, KmInstitutionKnowledgeAbolish.class);
    }


	/**
	 * 发起制度失效流程
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward abolish(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// 知识制度Service对象
		IKmInstitutionKnowledgeService kmInstitutionKnowledgeService = (IKmInstitutionKnowledgeService) getBean("kmInstitutionKnowledgeService");
		// 知识制度失效Service对象
		IKmInstitutionKnowledgeAbolishService kmInstitutionKnowledgeAbolishService = getServiceImp(request);

		// Opens the timing entry that is closed by the matching false call just before the method
		// returns.
		TimeCounter.logCurrentTime("Action-abolish", true, getClass());

		KmssMessages messages = new KmssMessages();

		try {
			// POST请求方式
			if (request.getMethod().equals("POST")) {
				// 获取请求参数
				String fdAbolishDocId = request.getParameter("fdAbolishDocId");
				String fdAbolishTime = request.getParameter("fdAbolishTime");
				String fdAbolishDescription = request.getParameter("fdAbolishDescription");
				// 失效时间对象
				Date abolishTime = null;
				// 设置失效时间
				try {
					// Parsed with the "date" pattern in the request locale; a parse failure is
					// swallowed, so an empty or malformed value falls through to the current time
					// below.
					abolishTime = DateUtil.convertStringToDate(fdAbolishTime,
							"date", request.getLocale());
				} catch (Exception e) {
					// 转换失败，则默认为当前时间
				}

				if (abolishTime == null) {
					abolishTime = new Date();
				}

				// The description is checked before the document id, so a request missing both
				// reports the missing description.
				if (StringUtil.isNull(fdAbolishDescription)) {
					throw new KmssException(new KmssMessage("errors.required",
							ResourceUtil
							.getString(
								"kmInstitution.fdAbolishDescription",
								"km-institution")));

				}

				if (StringUtil.isNull(fdAbolishDocId)) {
					throw new NoRecordException();
				}

				// 查找制度失效流程是否重复提交
				HQLInfo abolishHqlInfo = new HQLInfo();
				// Selects every abolish record for this document that is not in status '30'; the
				// loop below only rejects when one of them is not a '00' draft. Example: existing
				// statuses '00','00' let a new request through, while '00','20' stop it.
				abolishHqlInfo.setWhereBlock("kmInstitutionKnowledgeAbolish.fdAbolishDoc.fdId = :fdAbolishDocId"
						+ " and kmInstitutionKnowledgeAbolish.docStatus != '30'");
				abolishHqlInfo.setParameter("fdAbolishDocId", fdAbolishDocId);
				List list = kmInstitutionKnowledgeAbolishService.findList(abolishHqlInfo);
				if (list != null && list.size() > 0) { // 查询制度失效表是否存在可用记录
					int size = list.size();
					for (int i = 0; i < size; i++) { // 循环出已存在的制度失效
						KmInstitutionKnowledgeAbolish emObj =
								(KmInstitutionKnowledgeAbolish) list.get(i);
						if (!("00".equals(emObj.getDocStatus()))) { // 已存在非草稿状态的失效流程
							// 报错并终止生成制度失效流程
							throw new KmssException(new KmssMessage(
									"km-institution:kmInstitution.abolishDoc.repeat"));
						}
					}
				}

				// 查询待失效的制度文档
				KmInstitutionKnowledge kmInstitutionKnowledge = (KmInstitutionKnowledge) kmInstitutionKnowledgeService
						.findByPrimaryKey(fdAbolishDocId);


				// 创建失效文档对象
				KmInstitutionKnowledgeAbolish knowledgeAbolish = new KmInstitutionKnowledgeAbolish();
				// 生成FdId
				knowledgeAbolish.setFdId(IDGenerator.generateID());
				// 设置失效描述
				knowledgeAbolish.setFdAbolishDescription(fdAbolishDescription);
				// 设置文档主题
				knowledgeAbolish.setDocSubject(ResourceUtil
						.getString(
							"kmInstitution.fdAbolishDoc.subject",
							"km-institution")+ kmInstitutionKnowledge.getDocSubject());
				// 文档对象
				knowledgeAbolish.setFdAbolishDoc(kmInstitutionKnowledge);
				// 设置文档文档创建者
				knowledgeAbolish.setDocCreator(UserUtil.getUser());
				// 设置失效时间
				knowledgeAbolish.setFdAbolishTime(abolishTime);

				// The model is turned into a form so the dispatch core can fill in workflow
				// settings, then turned back so the model carries the resulting workflow business
				// model.
				KmInstitutionKnowledgeAbolishForm knowledgeAbolishForm =
						(KmInstitutionKnowledgeAbolishForm) kmInstitutionKnowledgeAbolishService
								.convertModelToForm(
									new KmInstitutionKnowledgeAbolishForm(),
									knowledgeAbolish,
									new RequestContext(request));
				try {
					// Uses the "abolishDoc" setting of the document's template; any failure here
					// is rethrown as a KmssException, so it ends up as an error message rather
					// than escaping the method.
					getDispatchCoreService()
							.initFormSetting(knowledgeAbolishForm,
									"abolishDoc",
									kmInstitutionKnowledge.getKmInstitutionTemplate(),
									"abolishDoc", new RequestContext(request));
				} catch (Exception e) {
					throw new KmssException(
							new KmssMessage(
									"km-institution:kmInstitutionTemplate.abolished.default.undefined"),
							e);
				}

				knowledgeAbolish = (KmInstitutionKnowledgeAbolish) kmInstitutionKnowledgeAbolishService
						.convertFormToModel(knowledgeAbolishForm, knowledgeAbolish,
								new RequestContext(request));

				// Set when any current node is a draft node whose mustModifyHandlerNodeIds is
				// non-empty.
				boolean mustNodifyhandlerFlag = false;
				SysWfBusinessModel sysWfBusinessModel = knowledgeAbolish.getSysWfBusinessModel();
				InternalLbpmProcessForm internalLbpmProcessForm = (InternalLbpmProcessForm)sysWfBusinessModel.getInternalForm();
				ProcessInstanceInfo processInstanceInfo = internalLbpmProcessForm.getProcessInstanceInfo();
				List<NodeInstanceInfo> currentNodeInfos = processInstanceInfo.getCurrentNodeInfos();
				Iterator iterator = currentNodeInfos.iterator();
				while (iterator.hasNext()) {
					NodeInstanceInfo nodeInstanceInfo = (NodeInstanceInfo)iterator.next();
					NodeDefinitionInfo nodeDefinitionInfo = nodeInstanceInfo.getNodeDefinitionInfo();
					NodeDefinition node = nodeDefinitionInfo.getDefinition();
					if (node instanceof DraftNode) {
						DraftNode draftNode = (DraftNode)node;
						AbstractManualNode manualNode = (AbstractManualNode)draftNode;
						String mustModifyHandlerNodeIds = manualNode.getMustModifyHandlerNodeIds();
						if (StringUtil.isNotNull(mustModifyHandlerNodeIds)) {
							mustNodifyhandlerFlag = true;
						}
					}
				}
				// Status "10" is used when a draft node requires handler changes, "20" otherwise;
				// for example, an empty mustModifyHandlerNodeIds on every draft node gives "20".
				if(mustNodifyhandlerFlag){
					knowledgeAbolish.setDocStatus("10");
				}else {
					knowledgeAbolish.setDocStatus("20");
				}
				getServiceImp(request).add(knowledgeAbolish);
				// The event type is recorded only when operation logging is enabled for "abolish"
				// on this model.
				if (UserOperHelper.allowLogOper("abolish", getServiceImp(request)
						.getModelName())) {
					UserOperHelper.setEventType("申请失效");
				}
			}else {
				throw new UnexpectedRequestException();
			}
		} catch (KmssException e) {
			// Only KmssException is collected into messages; other exceptions propagate out of the
			// method.
			messages.addError(e);
		}
		// The messages and a button are saved on the request for the page reached by the forward
		// below.
		KmssReturnPage.getInstance(request)
	    .addMessages(messages)
			.addButton(0).save(request);
		TimeCounter.logCurrentTime("Action-abolish", false, getClass());
		// Any collected error chooses the "failure" forward; otherwise "success".
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("success", mapping, form, request,
					response);
		}
	}


	/**
	 * 判断是否发起过 知识制度失效流程
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward checkIsAbolish(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-checkIsAbolish", true, getClass());
		KmssMessages messages = new KmssMessages();
		// The id is not validated here; a missing parameter is passed into the query as is.
		String fdAbolishDocId = request.getParameter("fdAbolishDocId");

		// The response stays as an empty JSON object unless an active abolish record is found.
		JSONObject result = new JSONObject();

		//查询制度下是否有 失效流程在处理中
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("kmInstitutionKnowledgeAbolish.fdAbolishDoc.fdId = :fdAbolishDocId"
					+ " and kmInstitutionKnowledgeAbolish.docStatus != '30'");
			hqlInfo.setParameter("fdAbolishDocId", fdAbolishDocId);
			// Same where block as in abolish, so both methods agree on what counts as an existing
			// workflow.
			List knowledgeList = getServiceImp(request).findList(hqlInfo);

			if (knowledgeList != null && !knowledgeList.isEmpty()) { // 集合不为空

				for (int i = 0; i < knowledgeList.size(); i++) {
					KmInstitutionKnowledgeAbolish emObj =
							(KmInstitutionKnowledgeAbolish) knowledgeList.get(i);
					// Uses the same rule as abolish: the first record that is not a '00' draft
					// sets the flag, and the loop stops.
					if (!("00".equals(emObj.getDocStatus()))) { // 非草稿状态
						// 已存在未结束的失效流程
						result.put("fdIsAbolish", "true");
						break;
					}
				}
			}

		} catch (Exception e) {
			// Errors only go into messages, which are never written out; the client still receives
			// the JSON built so far.
			messages.addError(e);
		}

		//返回 是否已经发起过失效流程
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(result.toString());
		response.getWriter().flush();
		response.getWriter().close();
		// Returns null because the JSON has already been written to the response, so no forward is
		// needed.
		return null;
	}
}
