/*
 * Handles the web requests that list, create, edit, save, delete and copy the view configurations
 * of a modeling form, each tied to a model through fdModelId. A new form is seeded with default
 * operation buttons built from the model's default operations and with default tabs that depend on
 * whether the model has flow enabled. Editing reshapes the stored tabs, fills in missing default
 * tabs and, for views flagged fdIsNew, splits tabs and buttons into separate pc and mobile lists.
 * Saving and updating merge those pc and mobile lists back into the single form lists that the
 * service persists. The tab types "1" to "5" and the numeric fdOrder strings used here decide
 * where tabs are inserted and which ones are kept.
 */
package com.selnotix.kmss.sys.modeling.base.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.module.core.enhance.IBeanEnhance;
import com.selnotix.kmss.common.module.util.ModuleCenter;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.modeling.base.depend.IKmArchivesServiceApi;
import com.selnotix.kmss.sys.modeling.base.formlog.action.ModelingFieldMappingDataAction;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppViewForm;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppViewopersForm;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppViewtabForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppViewService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingOperationService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingDictDataUtil;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.sys.modeling.base.util.SysModelingUtil;
import com.selnotix.kmss.sys.modeling.base.util.ViewActionUtil;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.ArrayUtils;

public class ModelingAppViewAction extends ModelingFieldMappingDataAction {
	private IModelingAppViewService modelingAppViewService;
	/**
	 * Static and filled lazily by getSysModelingOperationService, so one lookup is shared by every
	 * instance and by the static accessor.
	 */
	private static ISysModelingOperationService sysModelingOperationService;

	/**
	 * Looks up the view service bean by name on the first call and reuses it afterwards; every
	 * other method here reaches the service through this accessor.
	 */
	@Override
	public IModelingAppViewService getServiceImp(HttpServletRequest request) {
		if (modelingAppViewService == null) {
			modelingAppViewService = (IModelingAppViewService) getBean("modelingAppViewService");
		}
		return modelingAppViewService;
	}

	public static ISysModelingOperationService getSysModelingOperationService() {
		if (sysModelingOperationService == null) {
			sysModelingOperationService = (ISysModelingOperationService) SpringBeanUtil
					.getBean("sysModelingOperationService");
		}
		return sysModelingOperationService;
	}

	/**
	 * Delegates to the parent loader, which fills the form from the stored view; edit calls this
	 * before it reshapes tabs and buttons.
	 */
	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
			throws Exception {
		ModelingAppViewForm viewForm = (ModelingAppViewForm) form;
		super.loadActionForm(mapping, form, request, response);
	}

	/**
	 * Narrows the list query by model, by the combined-view flag, by the mobile flag and by the
	 * new-view flag. Example: with no parameters the block asks for fdPcAndMobile null or false,
	 * fdMobile = false and fdIsNew is null; with all=true, fdMobile=true and fdIsNew=true it asks
	 * for fdPcAndMobile true, fdMobile true and fdIsNew true.
	 */
	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
		HQLHelper.by(request)
				.buildHQLInfo(hqlInfo, ModelingAppView.class);
		hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
		String whereBlock = hqlInfo.getWhereBlock();
		// 主应用ID
		String fdModelId = request.getParameter("fdModelId");
		// The model condition is added only when a model id is sent; otherwise views of every
		// model match.
		if (!StringUtil.isNull(fdModelId)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					" modelingAppView.fdModel.fdId = :fdModelId");
			hqlInfo.setParameter("fdModelId", fdModelId);
		}
		String all = request.getParameter("all");
		// Any value other than the exact text "true" selects views whose fdPcAndMobile flag is
		// unset or false.
		if (!StringUtil.isNull(all) && "true".equals(all)) {
			whereBlock += " and  modelingAppView.fdPcAndMobile IS TRUE ";
		} else {
			whereBlock += " and ( modelingAppView.fdPcAndMobile IS NULL  or modelingAppView.fdPcAndMobile IS FALSE )";
		}
		// 是否是手机版统计视图
		String fdMobile = request.getParameter("fdMobile");
		// The mobile condition is added on every call; a missing parameter binds false, and
		// Boolean.valueOf turns any text other than "true" (case ignored) into false.
		whereBlock = StringUtil.linkString(whereBlock, " and ",
				" modelingAppView.fdMobile= :fdMobile");
		Boolean mobile = false;
		if (StringUtil.isNotNull(fdMobile)) {
			mobile = Boolean.valueOf(fdMobile);
		}
		hqlInfo.setParameter("fdMobile", mobile);
		String fdIsNew = request.getParameter("fdIsNew");
		// Without fdIsNew only rows whose flag is null match, so views stored with fdIsNew false
		// appear only when the parameter is sent as "false".
		if (StringUtil.isNotNull(fdIsNew)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					" modelingAppView.fdIsNew= :fdIsNew");
			Boolean isNew = false;
			isNew = Boolean.valueOf(fdIsNew);
			hqlInfo.setParameter("fdIsNew", isNew);
		} else {
			whereBlock = StringUtil.linkString(whereBlock, " and ", " modelingAppView.fdIsNew is NULL");
		}
		hqlInfo.setWhereBlock(whereBlock);
		// The date and model filters run after the where block is stored, so they build on the
		// conditions assembled above.
		SysModelingUtil.buildHqlInfoDate(hqlInfo, request, ModelingAppView.class);
		SysModelingUtil.buildHqlInfoModel(hqlInfo, request);
	}

	/**
	 * Builds a new form and picks its page: "edit" by default, "edit.4m" when fdMobile is true,
	 * and "edit.4n" when fdIsNew is true, the last taking precedence. Any exception is collected
	 * and leads to the "failure" page with one button.
	 */
	@Override
	public ActionForward add(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-add", true, getClass());
		KmssMessages messages = new KmssMessages();
		String forword = "edit";
		try {
			// 是否是手机版统计视图
			String fdMobile = request.getParameter("fdMobile");
			Boolean mobile = false;
			if (StringUtil.isNotNull(fdMobile)) {
				mobile = Boolean.valueOf(fdMobile);
			}
			if (mobile) {
				forword = "edit.4m";
			}
			// 是否是新的多端视图
			String fdIsNew = request.getParameter("fdIsNew");
			if (StringUtil.isNotNull(fdIsNew) && Boolean.valueOf(fdIsNew)) {
				forword = "edit.4n";
			}
			ModelingAppViewForm mainForm = (ModelingAppViewForm) createNewForm(mapping, form, request, response);
			// fdMobile is kept as the raw request text; edit compares it to "true" and update and
			// save copy it into the redirect URL.
			mainForm.setFdMobile(fdMobile);
			request.setAttribute(getFormName(mainForm, request), mainForm);
			ViewActionUtil.setModelOperation(request, mainForm.getFdModelId());
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-add", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward(forword, mapping, form, request, response);
	}

	/**
	 * Starts from the parent's empty form and seeds default buttons and tabs. With fdIsNew true
	 * the separate pc and mobile lists are filled; without fdIsNew the single form lists are
	 * filled; fdIsNew sent as false seeds neither. Example: for a model with flow enabled the tabs
	 * get types 1, 2, 3 with orders 0, 1, 2, plus record tabs of types 4 and 5 with orders 3 and
	 * 4.
	 */
	@Override
	public ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// 主应用ID
		String fdModelId = request.getParameter("fdModelId");
		// 是否是手机版统计视图
		String fdMobile = request.getParameter("fdMobile");
		Boolean mobile = false;
		if (StringUtil.isNotNull(fdMobile)) {
			mobile = Boolean.valueOf(fdMobile);
		}
		ModelingAppViewForm modelingAppViewForm = (ModelingAppViewForm) super.createNewForm(mapping, form, request, response);
		getServiceImp(request).initFormSetting((IExtendForm) form, new RequestContext(request));
		ViewActionUtil.setFdAppIdByFdModelId(request, fdModelId);
		// A model id already set by the parent is kept; the request parameter is only a fallback.
		if (modelingAppViewForm.getFdModelId() == null) {
			modelingAppViewForm.setFdModelId(fdModelId);
		}
		// 设置文档表单的字典数据
		ViewActionUtil.setModelDict(request, modelingAppViewForm);
		ViewActionUtil.setModelXformId(request, fdModelId);
		// 是否是新的多端视图
		String fdIsNew = request.getParameter("fdIsNew");
		if (StringUtil.isNotNull(fdIsNew)) {
			if (Boolean.valueOf(fdIsNew)) {
				// The pc list receives default operations of definition types 3, 5 and 8, while
				// the mobile list below receives only type 3.
				AutoArrayList listOpers_pc = modelingAppViewForm.getListOpers_pc();
				String[] type = new String[] { String.valueOf(3),
						String.valueOf(5), String.valueOf(8) };
				List<SysModelingOperation> listOperation = getSysModelingOperationService()
						.getDefOperation(fdModelId, type);
				if (!ArrayUtil.isEmpty(listOperation)) {
					AutoArrayList operation = addSysOperation(listOperation, listOpers_pc, modelingAppViewForm);
					modelingAppViewForm.setListOpers_pc(operation);
				}
				AutoArrayList listOpers_mobile = modelingAppViewForm.getListOpers_mobile();
				String[] typeMobile = new String[] { String.valueOf(3)};
				List<SysModelingOperation> listOperationMobile = getSysModelingOperationService()
						.getDefOperation(fdModelId, typeMobile);
				if (!ArrayUtil.isEmpty(listOperationMobile)) {
					AutoArrayList operation = addSysOperation(listOperationMobile, listOpers_mobile, modelingAppViewForm);
					modelingAppViewForm.setListOpers_mobile(operation);
				}
				// Tabs need the model loaded to read its flow flag and application, so they are
				// seeded only when a model id is present.
				if (StringUtil.isNotNull(fdModelId)) {
					AutoArrayList listTabs_pc = modelingAppViewForm.getListTabs_pc();
					AutoArrayList listTabs_mobile = modelingAppViewForm.getListTabs_mobile();
					ModelingAppModel appModel = (ModelingAppModel) ViewActionUtil.getModelingAppModelService()
							.findByPrimaryKey(fdModelId);
					Boolean enableFlow = appModel.getFdEnableFlow();
					List<String> typePc = new ArrayList<String>();
					typePc.add(ResourceUtil.getString("modeling.tab.statistics", "sys-modeling-base"));
					typePc.add(ResourceUtil.getString("modeling.tab.auth", "sys-modeling-base"));
					// The process tab is offered only when the model has flow enabled, which
					// decides whether NewAddTab builds two tabs or three.
					if (enableFlow) {
						typePc.add(ResourceUtil.getString("modeling.tab.process.process", "sys-modeling-base"));
					}
					// Both channels get the same default tab names, each built into its own list.
					NewAddTab(listTabs_pc, typePc, fdModelId);
					NewAddTab(listTabs_mobile, typePc, fdModelId);
					List<String> type2 = new ArrayList<String>();
					type2.add("4");// 流转记录
					type2.add("5");// 沉淀记录
					// An exit number of 3 gives the record tabs orders 3 and 4 whether or not the
					// process tab was added.
					AddTab(listTabs_pc, fdModelId, type2, 3);
					AddTab(listTabs_mobile, fdModelId, type2, 3);
					modelingAppViewForm.setListTabs_pc(listTabs_pc);
					modelingAppViewForm.setListTabs_mobile(listTabs_mobile);
				}
			}
		} else {
			if (StringUtil.isNotNull(fdModelId)) {
				AutoArrayList listOpers_Form = modelingAppViewForm.getListOpers_Form();
				String[] type = null;
				// Mobile views get only definition type 3, pc views get types 3, 5 and 8.
				if (mobile) {
					type = new String[] { String.valueOf(3) };
				} else {
					type = new String[] { String.valueOf(3),
							String.valueOf(5), String.valueOf(8) };
				}
				List<SysModelingOperation> listOperation = getSysModelingOperationService()
						.getDefOperation(fdModelId, type);
				if (!ArrayUtil.isEmpty(listOperation)) {
					// The same mapping as addSysOperation: definition type 3 gives docIndex "0", 5
					// gives "1", 8 gives "2", and any other type leaves docIndex unset. Judge type
					// "0" with an empty field means setListOpers4PcOrMobile later builds no judge
					// config for the row.
					for (int i = 0; i < listOperation.size(); i++) {
						SysModelingOperation oper = listOperation.get(i);
						ModelingAppViewopersForm viewoper = new ModelingAppViewopersForm();
						viewoper.setFdOperationId(oper.getFdId());
						viewoper.setFdOperationName(oper.getFdName());
						viewoper.setFdField("");
						if (String.valueOf(3).equals(oper.getFdDefType())) {
							viewoper.setDocIndex("0");
						} else if (String.valueOf(5).equals(oper.getFdDefType())) {
							viewoper.setDocIndex("1");
						} else if (String.valueOf(8).equals(oper.getFdDefType())) {
							viewoper.setDocIndex("2");
						}
						viewoper.setDocMainId(modelingAppViewForm.getFdId());
						viewoper.setFdJudgeType("0");
						listOpers_Form.add(viewoper);
					}
					modelingAppViewForm.setListOpers_Form(listOpers_Form);
				}
			}
			// Tab seeding for the single form list follows the same steps as the pc and mobile
			// path above.
			if (StringUtil.isNotNull(fdModelId)) {
				AutoArrayList listTabs_Form = modelingAppViewForm.getListTabs_Form();
				ModelingAppModel appModel = (ModelingAppModel) ViewActionUtil.getModelingAppModelService()
						.findByPrimaryKey(fdModelId);
				Boolean enableFlow = appModel.getFdEnableFlow();
				List<String> type = new ArrayList<String>();
				type.add(ResourceUtil.getString("modeling.tab.statistics", "sys-modeling-base"));
				type.add(ResourceUtil.getString("modeling.tab.auth", "sys-modeling-base"));
				if (enableFlow) {
					type.add(ResourceUtil.getString("modeling.tab.process.process", "sys-modeling-base"));
				}
				NewAddTab(listTabs_Form, type, fdModelId);
				List<String> type2 = new ArrayList<String>();
				type2.add("4");// 流转记录
				type2.add("5");// 沉淀记录
				AddTab(listTabs_Form, fdModelId, type2, 3);
				modelingAppViewForm.setListTabs_Form(listTabs_Form);
			}
		}
		return modelingAppViewForm;
	}

	/**
	 * Appends one button row per operation to the given list and returns that same list; an empty
	 * operation list returns it unchanged. docIndex follows the definition type as noted inline,
	 * and every row links to the form through its fdId.
	 */
	private AutoArrayList addSysOperation(List<SysModelingOperation> listOperation, AutoArrayList listOpers_Form, ModelingAppViewForm modelingAppViewForm) {
		if (!ArrayUtil.isEmpty(listOperation)) {
			for (int i = 0; i < listOperation.size(); i++) {
				SysModelingOperation oper = listOperation.get(i);
				ModelingAppViewopersForm viewoper = new ModelingAppViewopersForm();
				viewoper.setFdOperationId(oper.getFdId());
				viewoper.setFdOperationName(oper.getFdName());
				viewoper.setFdField("");
				if (String.valueOf(3).equals(oper.getFdDefType())) {
					viewoper.setDocIndex("0");// 列表
				} else if (String.valueOf(5).equals(oper.getFdDefType())) {
					viewoper.setDocIndex("1");// 查看
				} else if (String.valueOf(8).equals(oper.getFdDefType())) {
					viewoper.setDocIndex("2");// 编辑
				}
				viewoper.setDocMainId(modelingAppViewForm.getFdId());
				viewoper.setFdJudgeType("0");
				listOpers_Form.add(viewoper);
			}
			return listOpers_Form;
		}
		return listOpers_Form;
	}

	/**
	 * Finds the first dictionary entry whose field equals fdField and whose fieldType is the org
	 * person or org element class. For a match it returns the field with ".fdId" appended and the
	 * name of the org element found by fdInputValue, or an empty text when none is found. With no
	 * match the map is empty and the caller keeps the raw field and value. Example: a person-typed
	 * field "owner" becomes "owner.fdId" and its text becomes the person's name.
	 */
	private Map<String,String> getFdFieldId(JSONArray modelDictJsonArray, String fdField, String fdInputValue) throws Exception {
		Map<String,String> resultMap = new HashMap<>();
		for (int i = 0; i < modelDictJsonArray.size(); i++) {
			JSONObject fieldJson = JSONObject
					.fromObject(modelDictJsonArray.get(i));
			if (fdField.equals(fieldJson.getString("field"))
					&& ("com.selnotix.kmss.sys.organization.model.SysOrgPerson"
							.equals(fieldJson.getString("fieldType"))
							|| "com.selnotix.kmss.sys.organization.model.SysOrgElement"
									.equals(fieldJson.getString("fieldType")))) {
				fdField += ".fdId";
				String fdInputValueText = "";
				ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
				SysOrgElement address = sysOrgCoreService.findByPrimaryKey(fdInputValue);
				if (address != null) {
					fdInputValueText = address.getFdName();
				}
				resultMap.put("fdField", fdField);
				resultMap.put("fdInputValueText", fdInputValueText);
				break;
			}
		}
		return resultMap;
	}

	/**
	 * 根据fdIsNewPc 点分割tab
	 * @param view
	 */
	private void setListTabs4PcOrMobile(ModelingAppViewForm view) {
		// Tabs whose fdIsNewPc is neither "1" nor "0", and entries that are not tab forms, go into
		// neither list but remain in the form list.
		AutoArrayList tabs = view.getListTabs_Form();
		AutoArrayList pcTabs = new AutoArrayList(ModelingAppViewtabForm.class);
		AutoArrayList mobileTabs = new AutoArrayList(ModelingAppViewtabForm.class);
		for (Object tab : tabs) {
			if (tab instanceof ModelingAppViewtabForm) {
				String isNewPc = ((ModelingAppViewtabForm)tab).getFdIsNewPc();
				if ("1".equals(isNewPc)) {
					pcTabs.add(tab);
				} else if ("0".equals(isNewPc)) {
					mobileTabs.add(tab);
				}
			}
		}
		view.setListTabs_pc(pcTabs);
		view.setListTabs_mobile(mobileTabs);
	}

	/**
	 * 根据fdIsNewPc 点分割opers
	 * @param view
	 * @param request
	 * @throws Exception 
	 */
    private void setListOpers4PcOrMobile(ModelingAppViewForm view,
            HttpServletRequest request) throws Exception {
        // Runs after ViewActionUtil.setModelDict, because it reads the dictionary that call leaves
        // in the "modelDict" request attribute.
        AutoArrayList opers = view.getListOpers_Form();
        AutoArrayList pcOpers = new AutoArrayList(ModelingAppViewopersForm.class);
        AutoArrayList mobileOpers = new AutoArrayList(
                ModelingAppViewopersForm.class);
        Object modelDict = request.getAttribute("modelDict");
        JSONArray modelDictJsonArray = new JSONArray();
        // A missing or empty dictionary leaves the array empty, so getFdFieldId matches nothing
        // and fields keep their raw names.
        if (modelDict != null && StringUtil.isNotNull((String) modelDict)) {
            modelDictJsonArray = JSONArray.fromObject(modelDict);
        }
        for (Object oper : opers) {
            if (oper instanceof ModelingAppViewopersForm) {
                ModelingAppViewopersForm modelingAppViewopersForm = (ModelingAppViewopersForm) oper;
                String isNewPc = modelingAppViewopersForm.getFdIsNewPc();
                // Buttons whose fdIsNewPc is neither "1" nor "0" join neither list, yet they still
                // get a judge config marked with the default channel "pc".
                String channel = "pc";
                if ("1".equals(isNewPc)) {
                    pcOpers.add(oper);
                    channel = "pc";
                } else if ("0".equals(isNewPc)) {
                    mobileOpers.add(oper);
                    channel = "mobile";
                }
                // Only single-condition buttons are converted: no stored config, judge type "0"
                // and a non-empty field. Buttons that already carry a config are left untouched.
                if (modelingAppViewopersForm.getFdJudgeConfig() == null
                        && "0"
                                .equals(modelingAppViewopersForm.getFdJudgeType())
                        && StringUtil.isNotNull(
                                modelingAppViewopersForm.getFdField())) {
                    JSONObject fdJudgeConfig = new JSONObject();
                    fdJudgeConfig.put("whereType", "0");
                    List statisticsRuleList = new ArrayList();
                    JSONObject statisticsRule = new JSONObject();
                    String fdField = modelingAppViewopersForm.getFdField();
                    String fdInputValue = modelingAppViewopersForm
                            .getFdInputValue();
                    String fdInputValueText = fdInputValue;
                    Map<String, String> resultMap = getFdFieldId(
                            modelDictJsonArray, fdField, fdInputValue);
                    if (resultMap.size() > 0) {
                        fdField = resultMap.get("fdField");
                        fdInputValueText = resultMap.get("fdInputValueText");
                    }
                    statisticsRule.put("field", fdField);
                    // Operator and value type are wrapped in the "!{…}" form, so an operator "eq"
                    // is stored as "!{eq}".
                    statisticsRule.put("fieldOperator", "!{"
                            + modelingAppViewopersForm.getFdOperator() + "}");
                    statisticsRule.put("fieldValueType", "!{"
                            + modelingAppViewopersForm.getFdValue() + "}");
                    // fieldValue keeps the raw input, while fieldValueText holds the org element's
                    // name for org fields and the raw input otherwise.
                    statisticsRule.put("fieldValue", fdInputValue);
                    statisticsRule.put("fieldValueText", fdInputValueText);
                    statisticsRuleList.add(statisticsRule);
                    fdJudgeConfig.put("statisticsRule", statisticsRuleList);
                    fdJudgeConfig.put("statisticsModel", "1");
                    fdJudgeConfig.put("channel", channel);
                    modelingAppViewopersForm
                            .setFdJudgeConfig(fdJudgeConfig.toString());
                }
            }
        }
        view.setListOpers_pc(pcOpers);
        view.setListOpers_mobile(mobileOpers);
    }

	/**
	 * Prepares a stored view for its edit page: load, dictionary, pc and mobile split for new
	 * views, tab adaptation, filtering, missing record tabs, then the request attributes the pages
	 * read. Any exception, including the runtime exception from doAdapterOldData, leads to
	 * "failure".
	 */
	@Override
	public ActionForward edit(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-edit", true, getClass());
		KmssMessages messages = new KmssMessages();
		String forword = "edit";
		try {
			loadActionForm(mapping, form, request, response);
			ModelingAppViewForm modelingAppViewForm = (ModelingAppViewForm) form;
			// 设置文档表单的字典数据
			ViewActionUtil.setModelDict(request, modelingAppViewForm);
			// 新版本拆分到pc与mobile中
			if (modelingAppViewForm.getFdIsNew() != null && modelingAppViewForm.getFdIsNew()) {
				// 设置listOpers与listTabs
				setListTabs4PcOrMobile(modelingAppViewForm);
				setListOpers4PcOrMobile(modelingAppViewForm, request);
			}
			AutoArrayList listTabs_Form = modelingAppViewForm.getListTabs_Form();
			String fdModelId = modelingAppViewForm.getFdModelId();
			request.setAttribute("fdModelId", fdModelId);
			// The model is loaded only for its flow flag, which decides whether the process tab is
			// added or removed.
			ModelingAppModel appModel = (ModelingAppModel) ViewActionUtil.getModelingAppModelService()
					.findByPrimaryKey(fdModelId);
			Boolean enableFlow = appModel.getFdEnableFlow();
			// Data without a tab of type 1 to 3 gets the default tabs prepended and its orders
			// shifted; newer data only has its process tab matched to the flow flag.
			if (isOldData(listTabs_Form)) {
				doAdapterOldData(listTabs_Form, fdModelId);
			} else {
				IsCopyFormData(listTabs_Form, enableFlow, fdModelId);
			}
			// Filtering runs after adaptation, so tabs just built from the resource names survive,
			// while stored default tabs whose names no longer match the current resource text are
			// dropped.
			doFilterListTab(listTabs_Form);
			List<String> tabType = new ArrayList<String>();
			tabType.add("4");// 流转记录
			tabType.add("5");// 沉淀记录
			// Only the record types not already present are added. Example: a list that already
			// has a type "4" tab gets just the type "5" tab, with order 4.
			List<String> tab = checkListTabs(listTabs_Form, tabType);
			if (!tab.isEmpty()) {
				AddTab(listTabs_Form, fdModelId, tab, 3);
			}
			modelingAppViewForm.setListTabs_Form(listTabs_Form);
			ViewActionUtil.setFdAppIdByFdModelId(request, modelingAppViewForm.getFdModelId());
			ViewActionUtil.setModelXformId(request, modelingAppViewForm.getFdModelId());
			ViewActionUtil.setModelOperation(request, modelingAppViewForm.getFdModelId());
			// For mobile views the button whose name equals the resource text
			// enums.operation.def.5 is removed from the form list before the page renders.
			if ("true".equals(modelingAppViewForm.getFdMobile())) {
				forword = "edit.4m";
				// 移动端视图移除 enums.operation.def.5 对应的操作
				List opersFormList = modelingAppViewForm.getListOpers_Form();
				Iterator<ModelingAppViewopersForm> opersIterator = opersFormList.iterator();
				while(opersIterator.hasNext()){
					ModelingAppViewopersForm opersForm = opersIterator.next();
					if(ResourceUtil.getString("enums.operation.def.5", "sys.modeling.base").equals(opersForm.getFdOperationName())){
						opersIterator.remove();
					}
				}
			}
			// Checked after the mobile branch, so a new view goes to "edit.4n" even when it is
			// also mobile.
			if (modelingAppViewForm.getFdIsNew() != null  && modelingAppViewForm.getFdIsNew()) {
				forword = "edit.4n";
			}
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-edit", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward(forword, mapping, form, request, response);
	}

	/**
	 * Returns a copy of tabType minus the types already present in the tab list; tabType itself is
	 * not changed. Example: tabs of types "1" and "4" with tabType ["4", "5"] give ["5"].
	 */
	private List<String> checkListTabs(AutoArrayList listTabs_Form, List<String> tabType) {
		List<String> type = new ArrayList<String>();
		type.addAll(tabType);
		for (int i = 0; i < listTabs_Form.size(); i++) {
			String fdtabtype = ((ModelingAppViewtabForm) listTabs_Form.get(i)).getFdTabType();
			if (tabType.contains(fdtabtype)) {
				type.remove(fdtabtype);
			}
		}
		return type;
	}

	/**
	 * 移除类型为1、2、3但名称与该类型默认名称不一致的tab
	 *
	 * @param listTabs_Form
	 */
	private void doFilterListTab(AutoArrayList listTabs_Form) {
		// Tabs of types other than "1", "2" and "3" are kept whatever their names. Every tab needs
		// a non-null type here, because a switch on a null String throws NullPointerException.
		Iterator<ModelingAppViewtabForm> opersIterator = listTabs_Form.iterator();
		while(opersIterator.hasNext()){
			ModelingAppViewtabForm opersForm = opersIterator.next();
			switch (opersForm.getFdTabType()) {
			case "1":
				if(!ResourceUtil.getString("modeling.tab.statistics", "sys-modeling-base").equals(opersForm.getFdName())){
					opersIterator.remove();
				}
				break;
			case "2":
				if(!ResourceUtil.getString("modeling.tab.auth", "sys-modeling-base").equals(opersForm.getFdName())){
					opersIterator.remove();
				}
				break;
			case "3":
				if(!ResourceUtil.getString("modeling.tab.process.process", "sys-modeling-base").equals(opersForm.getFdName())){
					opersIterator.remove();
				}
				break;
			}
		}
	}

	/**
	 * With flow enabled, a process tab (type "3", order "0", inserted at index 0) is added only
	 * when the scan reaches the last tab without finding type "3". With flow disabled, every type
	 * "3" tab is removed. edit calls this only for lists with a tab of type 1 to 3, so the list is
	 * never empty at that point.
	 */
	private void IsCopyFormData(AutoArrayList listTabs_Form, Boolean enableFlow, String fdModelId) {
		if (enableFlow) {
			int tabsize = listTabs_Form.size();
			for (int i = 0; i < tabsize; i++) {
				String tabtype = ((ModelingAppViewtabForm) listTabs_Form.get(i)).getFdTabType();
				if ("3".equals(tabtype)) {
					break;
				}
				// Reached only when no earlier tab had type "3", because the loop breaks as soon
				// as one is found.
				if (i == tabsize - 1) {
					List<String> type = new ArrayList<String>();
					type.add(ResourceUtil.getString("modeling.tab.process.process", "sys-modeling-base"));
					NewAddTab(listTabs_Form, type, fdModelId);
				}
			}
		} else {
			Iterator<ModelingAppViewtabForm> opersIterator = listTabs_Form.iterator();
			while(opersIterator.hasNext()){
				ModelingAppViewtabForm opersForm = opersIterator.next();
				if("3".equals(opersForm.getFdTabType())){
					opersIterator.remove();
				}
			}
		}
	}

	/**
	 * Example: a list holding only tabs of types "4" and "5" counts as old data, while a single
	 * tab of type "2" makes it new.
	 */
	private boolean isOldData(AutoArrayList listTabs_Form) {
		// 空 代表旧数据
		if (listTabs_Form.isEmpty()) {
			return true;
		}
		// 遍历tab 如果tab类型只要为1，2,3 代表不是旧数据
		for (int i = 0; i < listTabs_Form.size(); i++) {
			String tabtype = ((ModelingAppViewtabForm) listTabs_Form.get(i)).getFdTabType();
			if ("1".equals(tabtype) || "2".equals(tabtype) || "3".equals(tabtype)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Shifts every stored order by the number of default tabs about to be inserted, 3 with flow
	 * enabled and 2 without, then prepends those tabs. Example with flow enabled: stored orders 0
	 * and 1 become 3 and 4, and the new tabs take orders 0, 1, 2 with types 1, 2, 3. A null or
	 * non-numeric order makes parseInt throw, and that is rethrown as a RuntimeException.
	 */
	private void doAdapterOldData(AutoArrayList listTabs_Form, String fdModelId) {
		TimeCounter.logCurrentTime("Action-doAdapterOldData", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			ModelingAppModel appModel = (ModelingAppModel) ViewActionUtil.getModelingAppModelService()
					.findByPrimaryKey(fdModelId);
			Boolean enableFlow = appModel.getFdEnableFlow();
			int typeIndexNum = 2;
			List<String> type = new ArrayList<String>();
			type.add(ResourceUtil.getString("modeling.tab.statistics", "sys-modeling-base"));
			type.add(ResourceUtil.getString("modeling.tab.auth", "sys-modeling-base"));
			if (enableFlow) {
				typeIndexNum = 3;
				type.add(ResourceUtil.getString("modeling.tab.process.process", "sys-modeling-base"));
			}
			for (int i = 0; i < listTabs_Form.size(); i++) {
				int fdOrder = Integer.parseInt(((ModelingAppViewtabForm) listTabs_Form.get(i)).getFdOrder());
				fdOrder = fdOrder + typeIndexNum;
				((ModelingAppViewtabForm) listTabs_Form.get(i)).setFdOrder(fdOrder + "");
			}
			NewAddTab(listTabs_Form, type, fdModelId);
		} catch (Exception e) {
			messages.addError(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds one tab per name and inserts it at list index i, so the new tabs lead the list in the
	 * given order ahead of existing entries. The tab type is position plus one, except that a list
	 * holding only the process-tab name gives type "3". Example: [statistics, auth] gives types
	 * "1" and "2" with orders "0" and "1". Exceptions are caught and not rethrown, so a failure
	 * leaves whatever tabs were already inserted.
	 */
	private void NewAddTab(AutoArrayList listTabs_Form, List<String> type, String fdModelId) {
		TimeCounter.logCurrentTime("Action-NewAddTab", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			ModelingAppModel appModel = (ModelingAppModel) ViewActionUtil.getModelingAppModelService()
					.findByPrimaryKey(fdModelId);
			for (int i = 0; i < type.size(); i++) {
				ModelingAppViewtabForm viewtab = new ModelingAppViewtabForm();
				viewtab.setFdName(type.get(i));
				viewtab.setFdOrder(i + "");
				if (type.size() == 1 && ResourceUtil.getString("modeling.tab.process.process", "sys-modeling-base").equals(type.get(i))) {
					viewtab.setFdTabType("3");
				} else {
					viewtab.setFdTabType((i + 1) + "");
				}
				viewtab.setFdApplicationId(appModel.getFdApplication().getFdId());
				viewtab.setFdModelId(fdModelId);
				listTabs_Form.add(i, viewtab);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
	}

	/**
	 * fdOrder is type minus 4 plus exitNum: with exitNum 3, type "4" gets order 3 and type "5"
	 * gets order 4. Insertion at list indexes 0, 1 and so on puts these tabs ahead of the ones
	 * NewAddTab placed first, so list position and fdOrder differ. Only types "4" and "5" receive
	 * a name, and as in NewAddTab, exceptions are caught without being rethrown.
	 */
	private void AddTab(AutoArrayList listTabs_Form, String fdModelId, List<String> type, int exitNum) {
		TimeCounter.logCurrentTime("Action-AddTab", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			ModelingAppModel appModel = (ModelingAppModel) ViewActionUtil.getModelingAppModelService()
					.findByPrimaryKey(fdModelId);
			for (int i = 0; i < type.size(); i++) {
				ModelingAppViewtabForm viewtab = new ModelingAppViewtabForm();
				switch (type.get(i)) {
				case "4":
					viewtab.setFdName(ResourceUtil.getString("modeling.tab.circulate.records", "sys-modeling-base"));
					break;
				case "5":
					viewtab.setFdName(ResourceUtil.getString("modeling.tab.precipitation.record", "sys-modeling-base"));
					break;
				}
				viewtab.setFdOrder((Integer.parseInt(type.get(i)) - 4 + exitNum) + "");
				viewtab.setFdTabType(type.get(i));
				viewtab.setFdApplicationId(appModel.getFdApplication().getFdId());
				viewtab.setFdModelId(fdModelId);
				listTabs_Form.add(i, viewtab);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
	}

	/**
	 * Accepts POST only. For new views the pc entries, then the mobile entries, are merged into
	 * the form lists before the service update. On error the "edit" page is shown again with the
	 * messages. On success, isInDialog "true" goes to "success"; otherwise the redirect points at
	 * the new or the old config index page with fdModelId and fdMobile.
	 */
	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-update", true, getClass());
		KmssMessages messages = new KmssMessages();
		String isInDialog = request.getParameter("isInDialog");
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			ModelingAppViewForm viewForm = (ModelingAppViewForm) form;
			// 新版本将pc与mobile的tab、按钮合并回表单列表
			if (viewForm.getFdIsNew() != null && viewForm.getFdIsNew()) {
				// The merged lists hold the pc entries first and the mobile entries after them;
				// mobile tabs first pass through setListTabsFdIsShow.
				viewForm.setListTabs_Form(viewForm.getListTabs_pc());
				viewForm.getListTabs_Form()
						.addAll(setListTabsFdIsShow(viewForm.getListTabs_mobile()));
				viewForm.setListOpers_Form(viewForm.getListOpers_pc());
				viewForm.getListOpers_Form().addAll(viewForm.getListOpers_mobile());
			}
			getServiceImp(request).update((IExtendForm)form,
					new RequestContext(request));
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-update", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			return getActionForward("edit", mapping, form, request, response);
		} else {
			if (StringUtil.isNotNull(isInDialog)
					&& ("true").equals(isInDialog)) {
				return getActionForward("success", mapping, form, request, response);
			}
			ModelingAppViewForm modelingAppViewForm = (ModelingAppViewForm) form;
			if (modelingAppViewForm.getFdIsNew() != null && modelingAppViewForm.getFdIsNew()) {
				String url = "/sys/modeling/base/view/config/new/index_body.jsp?fdModelId="
						+ modelingAppViewForm.getFdModelId() +"&fdMobile="+modelingAppViewForm.getFdMobile();
				request.setAttribute("redirectto", url);
			} else {
				String url = "/sys/modeling/base/view/config/index_body.jsp?fdModelId="
						+ modelingAppViewForm.getFdModelId() +"&fdMobile="+modelingAppViewForm.getFdMobile();
				request.setAttribute("redirectto", url);
			}
			return getActionForward("successAndRedirect", mapping, form, request, response);
		}
	}

	/**
	 * 移动端tab显示类型为配置条件或一直显示，且"是否显示"为空时，默认设为显示
	 * @param listTabs_Mobile
	 * @return
	 */
	private AutoArrayList setListTabsFdIsShow(AutoArrayList<ModelingAppViewtabForm> listTabs_Mobile) {
		// Changes the entries in place and returns the list it was given; tabs with other show
		// types, or with fdIsShow already set, are untouched.
		if (!ArrayUtil.isEmpty(listTabs_Mobile)) {
			for (int i = 0; i < listTabs_Mobile.size(); i++) {
				ModelingAppViewtabForm modelingAppViewtabForm = listTabs_Mobile.get(i);
				//对应表单里面的显示条件：1、配置条件   或者 0、一直显示
				if ("1".equalsIgnoreCase(modelingAppViewtabForm.getFdShowType())
						|| "0".equalsIgnoreCase(modelingAppViewtabForm.getFdShowType())) {
					if(StringUtil.isNull(modelingAppViewtabForm.getFdIsShow())){
						modelingAppViewtabForm.setFdIsShow("1");
					}
				}
			}
			return listTabs_Mobile;
		}
		 return listTabs_Mobile;
	}

	/**
	 * Unlike update, merges the pc and mobile lists whatever fdIsNew holds, and on success
	 * redirects to the new config index page. Errors redisplay "edit" with the messages.
	 */
	@Override
	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			ModelingAppViewForm viewForm = (ModelingAppViewForm) form;
			viewForm.setListTabs_Form(viewForm.getListTabs_pc());
			viewForm.getListTabs_Form().addAll(setListTabsFdIsShow(viewForm.getListTabs_mobile()));
			viewForm.setListOpers_Form(viewForm.getListOpers_pc());
			viewForm.getListOpers_Form().addAll(viewForm.getListOpers_mobile());
			getServiceImp(request).add((IExtendForm)form,
					new RequestContext(request));
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-save", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			return getActionForward("edit", mapping, form, request, response);
		} else {
			ModelingAppViewForm modelingAppViewForm = (ModelingAppViewForm) form;
			String url = "/sys/modeling/base/view/config/new/index_body.jsp?fdModelId="
					+ modelingAppViewForm.getFdModelId() +"&fdMobile="+modelingAppViewForm.getFdMobile();
			request.setAttribute("redirectto", url);
			return getActionForward("successAndRedirect", mapping, form, request, response);
		}
	}

	/**
	 * Accepts POST only. With area authorization on, ids the user may not delete are dropped first
	 * and counted in an info message; the rest are checked for related data and then deleted
	 * through the service.
	 */
	@Override
	public ActionForward deleteall(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-deleteall", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			String[] ids = request.getParameterValues("List_Selected");
			OperLogUtil.setMultiLog(true);
			if (ISysAuthConstant.IS_AREA_ENABLED && ids != null) {
				String[] authIds = SysAuthAreaUtils.removeNoAuthIds(ids, request, "method=delete&fdId=${id}");
				// Example: 5 ids selected and 3 authorized gives a message with the count 2, and
				// only those 3 ids go on to checkDelete and delete.
				int noAuthIdNum = ids.length - authIds.length;
				if (noAuthIdNum > 0) {
					messages.addMsg(new KmssMessage(
							"sys-authorization:area.batch.operation.info", noAuthIdNum));
				}
				if (!ArrayUtils.isEmpty(authIds)) {
					// When related data exists, checkDelete has already written the JSON response,
					// so null is returned and no page is forwarded; the whole batch is left
					// undeleted.
					if (!checkDelete(request, response, authIds)) {
						return null;
					}
					getServiceImp(request).delete(authIds);
				}
			} else {
				if (ids != null) {
					if (!checkDelete(request, response, ids)) {
						return null;
					}
					getServiceImp(request).delete(ids);
				}
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		// The message page is saved whether the outcome is success or failure, with a single
		// button.
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(1).save(request);
		TimeCounter.logCurrentTime("Action-deleteall", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("success", mapping, form, request, response);
		}
	}

	/**
	 * 删除前校验是否存在关联数据，存在则向响应写出错误信息及关联数据
	 * @param request
	 * @param response
	 * @param ids
	 * @return false 表示存在关联数据，不可删除；true 表示可以删除
	 * @throws Exception
	 * @throws IOException
	 */
	private boolean checkDelete(HttpServletRequest request,
			HttpServletResponse response, String[] ids)
			throws Exception, IOException {
		// Any related data returned by the service blocks the deletion: a JSON object with status
		// false, err "related", a title and the related data is written in UTF-8 directly to the
		// response, so the caller must not forward afterwards.
		JSONArray array = getServiceImp(request).checkDelete(ids);
		if (!array.isEmpty()) {
			JSONObject json = new JSONObject();
			json.put("status", false);
			json.put("err","related");
			json.put("title", "删除失败，存在关联的数据");
			json.put("datas", array);
			response.setCharacterEncoding("UTF-8");
			response.getWriter().write(json.toString());
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Writes the model's dictionary data as JSON straight to the response and returns null. On a
	 * missing model id or a failed lookup the error is logged and no JSON is written.
	 */
	public ActionForward getSubjectOption(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		KmssMessages messages = new KmssMessages();
		ModelingDictDataUtil modelingDictDataUtil = new ModelingDictDataUtil();
		String fdModelId = request.getParameter("fdModelId");
		try {
			if (StringUtil.isNull(fdModelId)) {
				throw new IllegalArgumentException("fdAppId is null");
			}
			JSONObject docSubject = modelingDictDataUtil.getDictData(fdModelId);
			response.setCharacterEncoding("UTF-8");
			response.getWriter().write(docSubject.toString());
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			messages.addError(e);
		}
		return null;
	}

	/**
	 * When the archives file config is present and its fdStartFile property is the text "true",
	 * this converts the first core model that the archives API returns into a template form and
	 * stores it under its form name. The "setting" page is shown either way, so without that
	 * config or without a core model no form attribute is set.
	 */
	public ActionForward archivesFileUserSetting(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			String fdModelId = request.getParameter("fdMainModelId");
			String modelName = request.getParameter("fdMainModelName");
			request.setAttribute("modelName", modelName);
			if (StringUtil.isNull(fdModelId)) {
				throw new NoRecordException();
			}
			IBeanEnhance<?> config = ModuleCenter
					.createEnhanceBean("com.selnotix.kmss.km.archives.model.KmArchivesFileConfig");
			// 如果启用密集文件,则将档案的某个主文档转换为密集文件档案的文件模板记录
			if (config != null
					&& "true".equals(config.getProperty("fdStartFile"))) {
				String serviceName = request.getParameter("serviceName");
				String cateName = request.getParameter("cateName");
				// The service bean name and the category property name both come from request
				// parameters, and the category is read from the loaded main model by that property
				// name.
				IBaseService service = (IBaseService) SpringBeanUtil
						.getBean(serviceName);
				IBaseModel mainModel = service.findByPrimaryKey(fdModelId);
				IKmArchivesServiceApi apiProxy = (IKmArchivesServiceApi) ModuleCenter
						.getApiProxy(IKmArchivesServiceApi.class);
				List list = null;
				if (apiProxy != null) {
					list = apiProxy.getCoreModels(
							(IBaseModel) PropertyUtils.getProperty(mainModel,
									cateName), null);
				}
				// Only the first core model is used as the template.
				if (list != null && list.size() > 0) {
					IBeanEnhance<?> template = ModuleCenter
							.enhanceBean(list.get(0));
					IBeanEnhance<?> templateForm = ModuleCenter
							.createEnhanceBean("com.selnotix.kmss.km.archives.forms.KmArchivesFileTemplateForm");
					if (templateForm != null) {
						IExtendForm rtnForm = getServiceImp(request)
								.convertModelToForm(
										templateForm
												.get(IExtendForm.class),
										template
												.get(IBaseModel.class),
										new RequestContext(request));
						String formName = getFormName(rtnForm, request);
						request.setAttribute(formName, rtnForm);
					}
				}
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("setting", mapping, form, request, response);
	}

	/**
	 * Puts the service's JSON verdict for the model into the "lui-source" attribute for the
	 * matching forward.
	 */
	public ActionForward checkNewListView(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-update", true, getClass());
		String fdModelId = request.getParameter("fdModelId");
		JSONObject rtn = getServiceImp(request).checkNewListView(fdModelId);
		request.setAttribute("lui-source", rtn);
		return getActionForward("lui-source", mapping, form, request, response);
	}

	/**
	 * Returns the org element's name under the key "addressId"; a missing id or an unknown element
	 * yields an empty JSON object.
	 */
	public ActionForward getAddressText(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-update", true, getClass());
		String addressId = request.getParameter("addressId");
		ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
		JSONObject rtn = new JSONObject();
		if (StringUtil.isNotNull(addressId)) {
			SysOrgElement address = sysOrgCoreService.findByPrimaryKey(addressId);
			if (address != null) {
				rtn.put("addressId",address.getFdName());
			}
		}
		request.setAttribute("lui-source", rtn);
		return getActionForward("lui-source", mapping, form, request, response);
	}

	/**
	 * 复制视图
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward copyView(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Accepts POST only and copies the selected views through the service, after marking the
		// operation log as a multi-record "copy". Sending no ids copies nothing, yet the result
		// still goes to "success".
		TimeCounter.logCurrentTime("Action-copyView", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			String[] ids = request.getParameterValues("List_Selected");
			OperLogUtil.setMultiLog(true);
			OperLogUtil.setMethod("copy");
			if (ids != null) {
				getServiceImp(request).copyView(ids);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(1).save(request);
		TimeCounter.logCurrentTime("Action-copyView", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("success", mapping, form, request, response);
		}
	}
}
