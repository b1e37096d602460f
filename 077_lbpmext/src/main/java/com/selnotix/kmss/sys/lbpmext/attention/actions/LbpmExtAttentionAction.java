/*
 * Serves the list, edit, save, update and criteria requests for attention records. List queries
 * only return records tied to the current user, either as creator or as followed person, with
 * optional name and scope filters read from the request. Scope entries travel to and from the edit
 * page as seven semicolon-joined strings. loadActionForm flattens the stored scope list into them
 * through reloadScopeFormFields, and save and update rebuild the list from them through
 * constructScopeFormList before calling the service. Every method reaches the service through
 * getServiceImp, which caches the bean in a field on first use.
 */
package com.selnotix.kmss.sys.lbpmext.attention.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.lbpmext.attention.forms.LbpmExtAttentionForm;
import com.selnotix.kmss.sys.lbpmext.attention.forms.LbpmExtAttentionScopeForm;
import com.selnotix.kmss.sys.lbpmext.attention.model.LbpmExtAttention;
import com.selnotix.kmss.sys.lbpmext.attention.service.ILbpmExtAttentionService;
import com.selnotix.kmss.sys.lbpmext.attention.util.LbpmExtAttentionUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class LbpmExtAttentionAction extends ExtendAction {

	/**
	 * Holds the service bean once it has been looked up. It stays null until getServiceImp runs,
	 * so other code should read it only through that method.
	 */
	private ILbpmExtAttentionService LbpmExtAttentionService;

	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		// The first call looks up the lbpmExtAttentionService bean, and later calls return the
		// cached instance.
		if (LbpmExtAttentionService == null) {
			LbpmExtAttentionService = (ILbpmExtAttentionService) getBean("lbpmExtAttentionService");
		}
		return LbpmExtAttentionService;
	}

	/**
	 * Keeps whatever where block the helper and utility calls produce, then appends user, name and
	 * scope conditions, each starting with " and ".
	 */
	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		HQLHelper.by(request).buildHQLInfo(hqlInfo, LbpmExtAttention.class);
		hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
		LbpmExtAttentionUtil.buildHqlInfoDate(hqlInfo, request,
				LbpmExtAttention.class);
		LbpmExtAttentionUtil.buildHqlInfoModel(hqlInfo, request);

		StringBuilder sb = new StringBuilder();
		if (StringUtil.isNotNull(hqlInfo.getWhereBlock())) {
			sb.append(hqlInfo.getWhereBlock());
		} else {
			// This placeholder lets every later condition begin with " and " even when the helpers
			// produced no where block.
			sb.append(" 1=1 ");
		}

		String type = request.getParameter("dataType");
		String fdName = request.getParameter("q.fdName");
		// A dataType of "1" lists records the current user created and matches q.fdName against
		// the followed person. Any other value, or none, lists records where the current user is
		// the followed person and matches q.fdName against the creator.
		if("1".equals(type)){
			sb.append(" and lbpmExtAttention.docCreator.fdId=:docCreatorId");
			hqlInfo.setParameter("docCreatorId", UserUtil.getUser().getFdId());
			if(StringUtil.isNotNull(fdName)){
				sb.append(" and lbpmExtAttention.fdPerson.fdName like :fdName");
				// The value is wrapped for a contains match, e.g. a q.fdName of "li" becomes
				// "%li%".
				hqlInfo.setParameter("fdName", "%" + fdName + "%");
			}
		}else{
			sb.append(" and lbpmExtAttention.fdPerson.fdId=:fdPersonId");
			hqlInfo.setParameter("fdPersonId", UserUtil.getUser().getFdId());
			if(StringUtil.isNotNull(fdName)){
				sb.append(" and lbpmExtAttention.docCreator.fdName like :fdName");
				hqlInfo.setParameter("fdName", "%" + fdName + "%");
			}
		}
		String fdModuleName = request.getParameter("q.fdModuleName");
		// Here q.fdModuleName carries key=value pairs. A value with no well-formed pair yields an
		// empty map and adds no join or scope condition.
		if(StringUtil.isNotNull(fdModuleName)){
			Map<String, String> map = getParameters(request);
			if(map.size() > 0){
				// The inner join gives one row per matching scope, so the select block is narrowed
				// to the attention alias and a distinct mode is set with it. Once the join is set,
				// attentions with no scope rows drop out of the result.
				hqlInfo.setSelectBlock(" lbpmExtAttention ");
				hqlInfo.setDistinctType(1);
				hqlInfo.setJoinBlock(" inner join lbpmExtAttention.lbpmExtAttentionScopeList scope ");
				// Only one key is used, checked in the order templateId, categoryId, modelName.
				// For example, "categoryId=c1_modelName=m1" takes the category branch and passes
				// m1 to getCategoryMap.
				if (map.containsKey("templateId")) {
					sb.append(" and scope.fdTemplateId = :fdTemplateId");
					hqlInfo.setParameter("fdTemplateId", map.get("templateId"));
				} else if (map.containsKey("categoryId")) {
					String categoryId = map.get("categoryId");
					String modelName = map.containsKey("modelName") ? map
							.get("modelName") : null;
					// Each non-empty list under "template" or "category" adds an IN condition.
					// When both lists are present both conditions must hold; when neither is, only
					// the join narrows the result.
					Map<String, List<String>> categoryMap = ((ILbpmExtAttentionService) getServiceImp(request))
							.getCategoryMap(categoryId, modelName);
					if (categoryMap.containsKey("template")) {
						List<String> templates = categoryMap.get("template");
						if (templates != null && !templates.isEmpty()) {
							sb.append(" and "
									+ HQLUtil.buildLogicIN(
											"scope.fdTemplateId", templates));
						}
					}
					if (categoryMap.containsKey("category")) {
						List<String> categoryIds = categoryMap.get("category");
						if (categoryIds != null && !categoryIds.isEmpty()) {
							sb.append(" and "
									+ HQLUtil.buildLogicIN(
											"scope.fdAttentionCateId",
											categoryIds));
						}
					}
				} else if (map.containsKey("modelName")) {
					sb.append(" and scope.fdModelName = :fdModelName");
					hqlInfo.setParameter("fdModelName", map.get("modelName"));
				}
			}
		}

		// Replaces the where block with the combined text. The named parameters it uses were
		// already set on hqlInfo above.
		hqlInfo.setWhereBlock(sb.toString());
	}

	@Override
	public ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The parent builds the form, and the service then fills in its initial settings before
		// the form is returned.
		LbpmExtAttentionForm lbpmExtAttentionForm = (LbpmExtAttentionForm) super.createNewForm(
				mapping, form, request, response);
		((ILbpmExtAttentionService) getServiceImp(request)).initFormSetting(
				(IExtendForm) form, new RequestContext(request));
		return lbpmExtAttentionForm;

	}

	@Override
	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Non-POST requests throw here. The catch turns this, and any service failure, into an
			// error message, and the edit page is shown again.
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			LbpmExtAttentionForm sysWfAttentionForm = (LbpmExtAttentionForm) form;
			// The scope list must be rebuilt from the joined strings before add, since those
			// strings are what the edit page submits.
			sysWfAttentionForm.setLbpmExtAttentionScopeFormList(constructScopeFormList(sysWfAttentionForm));
			if (!messages.hasError()) {
				getServiceImp(request).add(sysWfAttentionForm,
						new RequestContext(request));
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-save", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			return getActionForward("edit", mapping, form, request, response);
		} else {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("success", mapping, form, request,
					response);
		}
	}

	/**
	 * Rebuilds scope forms from seven parallel strings. Entry i of each split array forms scope i,
	 * and the number of attention category ids sets how many scopes are made. A single space marks
	 * a null field and keeps its slot, because String.split drops trailing empty strings; e.g.
	 * template ids "t1; ;" split to ["t1"," "], giving t1 and null. Each other string must hold at
	 * least as many entries, or indexing throws and save or update reports the error. Empty
	 * category ids give an empty list.
	 */
	private List<LbpmExtAttentionScopeForm> constructScopeFormList(
			LbpmExtAttentionForm sysWfAttentionForm) {
		List<LbpmExtAttentionScopeForm> rtnList = new AutoArrayList(
				LbpmExtAttentionScopeForm.class);
		String fdScopeFormAttentionCateIds = sysWfAttentionForm
				.getFdScopeFormAttentionCateIds();
		if (StringUtil.isNotNull(fdScopeFormAttentionCateIds)) {

			String[] cateIdArray = fdScopeFormAttentionCateIds.split(";");
			String fdScopeFormAttentionCateNames = sysWfAttentionForm
					.getFdScopeFormAttentionCateNames();
			String[] cateNameArray = fdScopeFormAttentionCateNames.split(";");
			String fdScopeFormAttentionCateShowtexts = sysWfAttentionForm
					.getFdScopeFormAttentionCateShowtexts();
			String[] showtextArray = fdScopeFormAttentionCateShowtexts
					.split(";");
			String fdScopeFormModelNames = sysWfAttentionForm
					.getFdScopeFormModelNames();
			String[] modelNameArray = fdScopeFormModelNames.split(";");
			String fdScopeFormModuleNames = sysWfAttentionForm
					.getFdScopeFormModuleNames();
			String[] moduleNameArray = fdScopeFormModuleNames.split(";");
			String fdScopeFormTemplateIds = sysWfAttentionForm
					.getFdScopeFormTemplateIds();
			String[] templateIdArray = fdScopeFormTemplateIds.split(";");
			String fdScopeFormTemplateNames = sysWfAttentionForm
					.getFdScopeFormTemplateNames();
			String[] templateNameArray = fdScopeFormTemplateNames.split(";");
			for (int i = 0; i < cateIdArray.length; ++i) {
				LbpmExtAttentionScopeForm sysWfAttentionScopeForm = new LbpmExtAttentionScopeForm();
				sysWfAttentionScopeForm
						.setFdAttentionCateId(" ".equals(cateIdArray[i]) ? null
								: cateIdArray[i]);
				sysWfAttentionScopeForm
						.setFdAttentionCateName(" ".equals(cateNameArray[i]) ? null
								: cateNameArray[i]);
				sysWfAttentionScopeForm
						.setFdAttentionCateShowtext((" ".equals(showtextArray[i])) ? null
								: showtextArray[i]);
				sysWfAttentionScopeForm
						.setFdModelName(" ".equals(modelNameArray[i]) ? null
								: modelNameArray[i]);
				sysWfAttentionScopeForm
						.setFdModuleName((" ".equals(moduleNameArray[i])) ? null
								: moduleNameArray[i]);
				sysWfAttentionScopeForm
						.setFdTemplateId((" ".equals(templateIdArray[i])) ? null
								: templateIdArray[i]);
				sysWfAttentionScopeForm
						.setFdTemplateName((" ".equals(templateNameArray[i])) ? null
								: templateNameArray[i]);
				// Each rebuilt scope points at the parent form's id.
				sysWfAttentionScopeForm.setFdAttentionId(sysWfAttentionForm
						.getFdId());
				rtnList.add(sysWfAttentionScopeForm);
			}
			return rtnList;
		}
		return rtnList;
	}

	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-update", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			LbpmExtAttentionForm sysWfAttentionForm = (LbpmExtAttentionForm) form;
			sysWfAttentionForm.setLbpmExtAttentionScopeFormList(constructScopeFormList(sysWfAttentionForm));
			RequestContext rq = new RequestContext(request);
			// This context parameter, passed on to the service's update, is the only difference
			// from save.
			rq.setParameter("noneStop", "true");
			if (!messages.hasError()) {
				getServiceImp(request).update(sysWfAttentionForm, rq);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-update", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			return getActionForward("edit", mapping, form, request, response);
		} else {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("success", mapping, form, request,
					response);
		}
	}

	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The form is reset before the loaded model is converted into it.
		form.reset(mapping, request);
		LbpmExtAttentionForm rtnForm = null;
		String id = request.getParameter("fdId");
		// A missing fdId, or an id with no stored record, leaves rtnForm null and ends in
		// NoRecordException.
		if (!StringUtil.isNull(id)) {
			IBaseModel model = getServiceImp(request).findByPrimaryKey(id,
					null, true);
			if (model != null) {
				rtnForm = (LbpmExtAttentionForm) getServiceImp(request)
						.convertModelToForm((IExtendForm) form, model,
								new RequestContext(request));
				UserOperHelper.logFind(model);
				// Flattening the scopes here lets the edit page post them back in the layout that
				// constructScopeFormList reads.
				rtnForm = reloadScopeFormFields(rtnForm);
			}
		}
		if (rtnForm == null) {
			throw new NoRecordException();
		}
		request.setAttribute(getFormName(rtnForm, request), rtnForm);
	}

	/**
	 * Does the reverse of constructScopeFormList. Each scope appends its value, or a single space
	 * for null, plus a ";" terminator to each of the seven strings, so all strings hold the same
	 * number of entries. For example, two scopes with template ids t1 and null give "t1; ;". A
	 * null or empty list leaves the strings on the form unchanged.
	 */
	private LbpmExtAttentionForm reloadScopeFormFields(
			LbpmExtAttentionForm rtnForm) {
		List sysWfAttentionScopeFormList = rtnForm
				.getLbpmExtAttentionScopeFormList();
		if ((sysWfAttentionScopeFormList != null)
				&& (!(sysWfAttentionScopeFormList.isEmpty()))) {
			String fdScopeFormAttentionCateIds = "";
			String fdScopeFormAttentionCateNames = "";
			String fdScopeFormAttentionCateShowtexts = "";
			String fdScopeFormModelNames = "";
			String fdScopeFormModuleNames = "";
			String fdScopeFormTemplateIds = "";
			String fdScopeFormTemplateNames = "";
			for (int i = 0; i < sysWfAttentionScopeFormList.size(); ++i) {
				LbpmExtAttentionScopeForm sysWfAttentionScopeForm = (LbpmExtAttentionScopeForm) sysWfAttentionScopeFormList
						.get(i);
				fdScopeFormAttentionCateIds = fdScopeFormAttentionCateIds
						+ ((sysWfAttentionScopeForm.getFdAttentionCateId() == null) ? " "
								: sysWfAttentionScopeForm.getFdAttentionCateId())
						+ ";";
				fdScopeFormAttentionCateNames = fdScopeFormAttentionCateNames
						+ ((sysWfAttentionScopeForm.getFdAttentionCateName() == null) ? " "
								: sysWfAttentionScopeForm
										.getFdAttentionCateName()) + ";";
				fdScopeFormAttentionCateShowtexts = fdScopeFormAttentionCateShowtexts
						+ ((sysWfAttentionScopeForm.getFdAttentionCateShowtext() == null) ? " "
								: sysWfAttentionScopeForm.getFdAttentionCateShowtext())
						+ ";";
				fdScopeFormModelNames = fdScopeFormModelNames
						+ ((sysWfAttentionScopeForm.getFdModelName() == null) ? " "
								: sysWfAttentionScopeForm.getFdModelName())
						+ ";";
				fdScopeFormModuleNames = fdScopeFormModuleNames
						+ (sysWfAttentionScopeForm.getFdModuleName() == null ? " "
								: sysWfAttentionScopeForm.getFdModuleName())
						+ ";";
				fdScopeFormTemplateIds = fdScopeFormTemplateIds
						+ (sysWfAttentionScopeForm.getFdTemplateId() == null ? " "
								: sysWfAttentionScopeForm.getFdTemplateId())
						+ ";";
				fdScopeFormTemplateNames = fdScopeFormTemplateNames
						+ (sysWfAttentionScopeForm.getFdTemplateName() == null ? " "
								: sysWfAttentionScopeForm.getFdTemplateName())
						+ ";";
			}
			rtnForm.setFdScopeFormAttentionCateIds(fdScopeFormAttentionCateIds);
			rtnForm.setFdScopeFormAttentionCateNames(fdScopeFormAttentionCateNames);
			rtnForm.setFdScopeFormAttentionCateShowtexts(fdScopeFormAttentionCateShowtexts);
			rtnForm.setFdScopeFormModelNames(fdScopeFormModelNames);
			rtnForm.setFdScopeFormModuleNames(fdScopeFormModuleNames);
			rtnForm.setFdScopeFormTemplateIds(fdScopeFormTemplateIds);
			rtnForm.setFdScopeFormTemplateNames(fdScopeFormTemplateNames);
			return rtnForm;
		}
		return rtnForm;
	}

	/**
	 * Only logs timing and forwards to docpage. No error is added to messages before the check.
	 */
	public ActionForward docpage(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-docpage", true, getClass());
		KmssMessages messages = new KmssMessages();
		TimeCounter.logCurrentTime("Action-docpage", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("docpage", mapping, form, request, response);
	}

	public ActionForward criteria(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-criteria", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// The "_all" value is compared ignoring case. When it is true, the data array is
			// placed under "datas" in an object alongside what loadCategoryParent adds; otherwise
			// the bare array becomes the lui-source attribute.
			boolean loadAll = "true".equalsIgnoreCase(request
					.getParameter("_all"));
			JSONArray array = new JSONArray();
			array =  ((ILbpmExtAttentionService) getServiceImp(request))
					.getDataJSON(new RequestContext(request));
			if (loadAll) {
				JSONObject result = new JSONObject();
				((ILbpmExtAttentionService) getServiceImp(request))
						.loadCategoryParent(new RequestContext(request), result);
				result.put("datas", array);
				request.setAttribute("lui-source", result);
			}
			else {
				request.setAttribute("lui-source",
						array);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-criteria", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("lui-source", mapping, form, request, response);
	}
	
	/**
	 * Splits q.fdModuleName on "_" and then splits each part on "=". Only parts with exactly two
	 * pieces are kept, and a repeated key keeps its last value. For example,
	 * "templateId=t1_modelName=m1" gives {templateId=t1, modelName=m1}, while "a=b=c" is skipped.
	 * A value containing "_" or "=" is cut apart. An empty map is returned when the parameter is
	 * null or empty.
	 */
	private Map<String, String> getParameters(HttpServletRequest request){
		String parentId = request.getParameter("q.fdModuleName");
		Map<String, String> map = new HashMap<String, String>();
		if(StringUtil.isNotNull(parentId)){
			String[] parentIds = parentId.split("_");
			for(String id : parentIds){
				String[] ids = id.split("=");
				if(ids.length == 2){
					map.put(ids[0], ids[1]);
				}
			}
			return map;
		}
		
		return map;
	}

}
