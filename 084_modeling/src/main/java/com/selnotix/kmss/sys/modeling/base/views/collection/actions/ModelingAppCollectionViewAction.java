/*
 * Serves the admin screens for a model's collection list views, which are created, edited, saved,
 * listed, checked and batch-copied through the collection view service. The add and edit actions
 * both call initBaseInfo, which puts the model's dictionary fields, attachments, operations and
 * business views into request attributes as JSON text for the page. Edit also calls initOprName,
 * which refreshes stored operation names inside the view's JSON config. Most actions gather
 * exceptions into KmssMessages and pick a "failure" forward or a type-specific forward. The three
 * service fields are looked up by bean name on first use and then cached on the action instance.
 */
package com.selnotix.kmss.sys.modeling.base.views.collection.actions;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.modeling.base.constant.ModelingConstant;
import com.selnotix.kmss.sys.modeling.base.formlog.action.ModelingFieldMappingDataAction;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingOperationService;
import com.selnotix.kmss.sys.modeling.base.service.spring.ModelingAppListviewModelDictService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingDictDataUtil;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.sys.modeling.base.util.ViewActionUtil;
import com.selnotix.kmss.sys.modeling.base.views.collection.forms.ModelingAppCollectionViewForm;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;
import com.selnotix.kmss.sys.modeling.base.views.collection.service.IModelingAppCollectionViewService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

/**
 * Inherits the generic find, save and forward machinery from ModelingFieldMappingDataAction and
 * overrides the steps that need model-specific data.
 */
public class ModelingAppCollectionViewAction extends ModelingFieldMappingDataAction {
	
	/**
	 * Filled lazily by getServiceImp; the request argument plays no part in the lookup.
	 */
	private IModelingAppCollectionViewService modelingAppCollectionViewService;
	
	@Override
	protected IModelingAppCollectionViewService getServiceImp(
			HttpServletRequest request) {
		if (modelingAppCollectionViewService == null) {
			modelingAppCollectionViewService = (IModelingAppCollectionViewService) getBean("modelingAppCollectionViewService");
		}
		return modelingAppCollectionViewService;
	}
	
	private ModelingAppListviewModelDictService modelingAppListviewModelDictService;
	
	public ModelingAppListviewModelDictService getModelingAppListviewModelDictService() {
		if (modelingAppListviewModelDictService == null) {
			modelingAppListviewModelDictService = (ModelingAppListviewModelDictService) getBean("modelingAppListviewModelDictService");
		}
		return modelingAppListviewModelDictService;
	}

    private ISysModelingOperationService sysModelingOperationService;

    public ISysModelingOperationService getSysModelingOperationService() {
        if (sysModelingOperationService == null) {
            sysModelingOperationService = (ISysModelingOperationService) getBean("sysModelingOperationService");
        }
        return sysModelingOperationService;
    }

	/**
	 * When fdType names a known collection type, that type and its matching forward replace the
	 * defaults (type LIST_COLLECTION_TYPE[0], forward "edit").
	 */
	@Override
	public ActionForward add(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-add", true,
				this.getClass());
		KmssMessages messages = new KmssMessages();
		String forword = "edit";
		try {
			ModelingAppCollectionViewForm mainForm = (ModelingAppCollectionViewForm) createNewForm(
					mapping, form, request, response);
			mainForm.setFdType(ModelingConstant.LIST_COLLECTION_TYPE[0]);
			String fdModelId = request.getParameter("fdModelId");
			String fdType= request.getParameter("fdType");
			if(StringUtil.isNotNull(fdType) && ArrayUtil.asList(ModelingConstant.LIST_COLLECTION_TYPE).contains(fdType)) {
				// The type string is also an index into the forward table. For example, if "1" is
				// in LIST_COLLECTION_TYPE, the forward used is LIST_COLLECTION_FORWORD[1], so both
				// constant arrays must stay aligned.
				forword = ModelingConstant.LIST_COLLECTION_FORWORD[Integer.parseInt(fdType)];
				mainForm.setFdType(fdType);
			}
			mainForm.setFdModelId(fdModelId);
			// Without a model id, no app id or base info is set, and the page gets only the bare
			// form.
			if (StringUtil.isNotNull(fdModelId)) {
				// 设置模块ID
				ViewActionUtil.setFdAppIdByFdModelId(request, fdModelId);
				// 初始化基础信息
				initBaseInfo(request, fdModelId);
			}
			request.setAttribute(getFormName(mainForm, request), mainForm);
			 
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-add", false, this.getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			// The failure page carries the collected errors and button 0.
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward(forword, mapping, form, request, response);
		}
	}

	/**
	 * Builds the "baseInfo" JSON for the list view designer. The "listview" dialog type is passed
	 * only here; loadModelDict omits it.
	 */
	protected void initBaseInfo(HttpServletRequest request, String fdModelId) throws Exception {
		RequestContext requestInfo = new RequestContext();
		requestInfo.setParameter("fdAppModelId", fdModelId);
		requestInfo.setParameter("dialogType", "listview");
		ViewActionUtil.setModelXformId(request, fdModelId);
		JSONObject baseInfo = new JSONObject();
		List<String> modelDictList = getModelingAppListviewModelDictService().getDataList(requestInfo);
		if(!ArrayUtil.isEmpty(modelDictList)) {
			// Uses entries 0 and 2 of the dictionary list and skips entry 1, so a non-empty list
			// must hold at least three entries.
			baseInfo.put("modelDict", JSONArray.fromObject(modelDictList.get(0)));
			baseInfo.put("fieldInfos", JSONArray.fromObject(modelDictList.get(2)));
		}
		//获取附件信息
		ModelingDictDataUtil dictDataUtil = new ModelingDictDataUtil();
		net.sf.json.JSONObject attachments = dictDataUtil.getDictDataBy(fdModelId, "attachments");
		// Only the values of the attachments dictionary are kept, in iteration order. The keys are
		// dropped when the array is built.
		Iterator keys = attachments.keys();
		JSONArray ja = new JSONArray();
		while(keys.hasNext()){
			ja.add(attachments.get(keys.next()));
		}
		request.setAttribute("attachments", ja.toString());
		List operations = getSysModelingOperationService().getOperationsByModelId(fdModelId);
		baseInfo.put("operations", operations);
		List views = getServiceImp(request).getBizView(fdModelId);
		baseInfo.put("views", views);
		request.setAttribute("baseInfo", baseInfo.toString());
	}
	
	/**
	 * The model lookup and initBaseInfo run before the try block, so their exceptions propagate to
	 * the caller instead of producing the failure page.
	 */
	@Override
	public ActionForward edit(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		String fdModelId = request.getParameter("fdModelId");
		String forword = "edit";
		if (StringUtil.isNotNull(fdModelId)) {
			ModelingAppModel model = (ModelingAppModel) getServiceImp(request).findByPrimaryKey(
					fdModelId, ModelingAppModel.class.getName(), false);
			// isFlowBoolean is set only when the model exists. An unknown id leaves the attribute
			// absent.
			if (model != null) {
				// 是否开启流程
				Boolean isFlowBoolean = model.getFdEnableFlow();
				request.setAttribute("isFlowBoolean", isFlowBoolean);
			}
			// 设置模块ID
			ViewActionUtil.setFdAppIdByFdModelId(request, fdModelId);
			// 设置模块基础信息
			initBaseInfo(request, fdModelId);
		}
		TimeCounter.logCurrentTime("Action-edit", true,
				this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// The form must be loaded before initOprName and the type check read from it.
			loadActionForm(mapping, form, request, response);
			String fdType = ((ModelingAppCollectionViewForm)form).getFdType();

			// 获取操作名称
			initOprName((ModelingAppCollectionViewForm)form);

			if(StringUtil.isNotNull(fdType) && ArrayUtil.asList(ModelingConstant.LIST_COLLECTION_TYPE).contains(fdType)) {
				forword = ModelingConstant.LIST_COLLECTION_FORWORD[Integer.parseInt(fdType)];
			}

			/**
			 * 进行特殊字符处理
			 */
			String fdConfig = ((ModelingAppCollectionViewForm) form).getFdConfig();
			// The first pattern matches the two-character text sequences backslash-r and
			// backslash-n (already escaped line breaks), not real newline characters, and turns
			// each into "<br>". Apostrophes become U+2018, then every remaining backslash is
			// doubled. For example, a\nb becomes a<br>b and C:\x becomes C:\\x. The line-break
			// step runs first so those backslashes are not doubled. A null config throws here and
			// is reported through the failure page.
			fdConfig = fdConfig.replaceAll("\\\\r\\\\n|\\\\n|\\\\r", "<br>").replaceAll("'", "\u2018").replaceAll("\\\\","\\\\\\\\");
			((ModelingAppCollectionViewForm) form).setFdConfig(fdConfig);
			// Runs even when fdModelId is empty, because it sits outside the earlier model-id
			// check.
			ViewActionUtil.setModelOperationJSON(request,fdModelId);
			 
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-edit", false,
				this.getClass());

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward(forword, mapping, form, request, response);
		}
	}

	/**
	 * A non-POST request is treated as an error. Errors send the user back to the "edit" forward,
	 * with no return button added.
	 */
	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-update", true,
				this.getClass());
		KmssMessages messages = new KmssMessages();
		String isInDialog = request.getParameter("isInDialog");
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			getServiceImp(request).update((IExtendForm) form,
					new RequestContext(request));
		} catch (Exception e) {
			messages.addError(e);
		}

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			return getActionForward("edit", mapping, form, request, response);
		} else {
			// Inside a dialog, the plain "success" forward is used. Otherwise the user is
			// redirected to the model's collection index page, with fdMobile fixed to false.
			if (StringUtil.isNotNull(isInDialog)
					&& "true".equals(isInDialog)) {
				return getActionForward("success", mapping, form, request, response);
			}
			ModelingAppCollectionViewForm modelingAppCollectionView = (ModelingAppCollectionViewForm) form;
			String url = "/sys/modeling/base/views/collection/index_body.jsp?fdModelId="
					+ modelingAppCollectionView.getFdModelId()+"&fdMobile=false";
			request.setAttribute("redirectto", url);
			return getActionForward("successAndRedirect", mapping, form, request, response);
		}
	}

	/**
	 * Unlike initBaseInfo, this stores the raw dictionary strings (entries 0 and 2) as separate
	 * attributes instead of wrapping them in JSON.
	 */
	protected void loadModelDict(HttpServletRequest request, String fdModelId) throws Exception {
		RequestContext requestInfo = new RequestContext();
		requestInfo.setParameter("fdAppModelId", fdModelId);
		ViewActionUtil.setModelXformId(request, fdModelId);
		List<String> modelDictList = getModelingAppListviewModelDictService().getDataList(requestInfo);
		if(!ArrayUtil.isEmpty(modelDictList)) {
			request.setAttribute("modelDict", modelDictList.get(0));
			request.setAttribute("allField", modelDictList.get(2));
		}
	}
	
	/**
	 * The parent's changes are applied first, and then the model name is forced to the collection
	 * view model.
	 */
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		hqlInfo.setModelName(getServiceImp(request).getModelName());
		String tableName = hqlInfo.getModelTable();
		String whereBlock = hqlInfo.getWhereBlock();
		if (StringUtil.isNull(whereBlock)) {
			// The "1=1 " placeholder lets the model filter always be appended with " and ". With
			// an empty block and fdModelId "abc", the result is "1=1  and <table>.fdModel.fdId =
			// :fdModelId", with the parameter bound to "abc".
			whereBlock = "1=1 ";
		}
		String fdModelId = request.getParameter("fdModelId");
		if (!StringUtil.isNull(fdModelId)) {
			whereBlock += " and " + tableName + ".fdModel.fdId = :fdModelId";
			hqlInfo.setParameter("fdModelId", fdModelId);
		}
		hqlInfo.setWhereBlock(whereBlock);
		CriteriaValue cv = new CriteriaValue(request);
		// Request criteria are added last, on top of the model filter.
		CriteriaUtil.buildHql(cv, hqlInfo, ModelingAppCollectionView.class);
	}
	
	/**
	 * Passes the service's JSON answer to the "lui-source" forward as a request attribute. The
	 * timer label reads "Action-update" as it stands.
	 */
	public ActionForward checkNewListView(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-update", true,
				this.getClass());
		String fdModelId = request.getParameter("fdModelId");
		net.sf.json.JSONObject rtn = getServiceImp(request).checkNewListView(fdModelId);
		request.setAttribute("lui-source", rtn);
		return getActionForward("lui-source", mapping, form, request, response);
	}
	
	public ActionForward getListViewDataByModelId(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-update", true,
				this.getClass());
		// This action reads the model id from the "modelId" parameter, not "fdModelId". isMobile
		// is passed on as the raw string, possibly null.
		String fdModelId = request.getParameter("modelId");
		String isMobile = request.getParameter("isMobile");
		JSONArray rtn = getServiceImp(request)
				.getListViewDataByModelId(fdModelId, isMobile);
		request.setAttribute("lui-source", rtn);
		return getActionForward("lui-source", mapping, form, request, response);
	}
	
	/**
	 * 批量复制列表视图功能
	 */
	public ActionForward copyViews(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Each selected id that still resolves to a view is copied as a new record. Ids that are
		// not found are skipped, and no ids at all still ends in "success".
		TimeCounter.logCurrentTime("Action-copyViews", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			String[] ids = request.getParameterValues("List_Selected");
			// 想要批量记录日志，则启用
			OperLogUtil.setMultiLog(true);
			OperLogUtil.setMethod("copy");
			if (ids != null) {
				String newViewName = null;
				ModelingAppCollectionView modelingAppCollectionView = null;
				ModelingAppCollectionView copyModelingAppCollectionView = null;
				// One timestamp is taken for the whole batch, so all copies share the same HHmm
				// suffix and creation time. For example, "Orders" copied at 14:05 becomes
				// "Orders_1405" followed by the fixed suffix.
				Date nowDate = new Date();
				for (int i = 0; i < ids.length; i++) {
					IBaseModel baseModel = getServiceImp(request).findByPrimaryKey(ids[i]);
					if (baseModel != null) {
						modelingAppCollectionView = (ModelingAppCollectionView) baseModel;
						// 创建新实体，将原有数据的属性赋值到新实体中
						copyModelingAppCollectionView = new ModelingAppCollectionView();
						// 名称：原名（名称_时分+复制）
						newViewName = modelingAppCollectionView.getFdName() + "_" + new SimpleDateFormat("HHmm").format(nowDate)
								+ "\u590d\u5236";
						copyModelingAppCollectionView.setFdName(newViewName);
						// 将ID置空，防止覆盖原有数据
						copyModelingAppCollectionView.setFdId(null);
						// 将配置信息设置到新实体中
						copyModelingAppCollectionView.setFdConfig(modelingAppCollectionView.getFdConfig());
						// 将视图类型设置到新实体中
						copyModelingAppCollectionView.setFdType(modelingAppCollectionView.getFdType());
						// 所属模块
						copyModelingAppCollectionView.setFdModel(modelingAppCollectionView.getFdModel());
						// The reader lists are copied into new ArrayLists, so the new view does
						// not hold the source's list instances. A null source list would throw in
						// addAll.
						List<SysOrgElement> mobileAuthReaders = new ArrayList<SysOrgElement>();
						mobileAuthReaders.addAll(modelingAppCollectionView.getMobileAuthReaders());
						copyModelingAppCollectionView.setMobileAuthReaders(mobileAuthReaders);
						List<SysOrgElement> pcAuthReaders = new ArrayList<SysOrgElement>();
						pcAuthReaders.addAll(modelingAppCollectionView.getPcAuthReaders());
						copyModelingAppCollectionView.setPcAuthReaders(pcAuthReaders);
						copyModelingAppCollectionView.setDocCreateTime(nowDate);
						// 创建者默认为当前
						copyModelingAppCollectionView.setDocCreator(UserUtil.getUser());
						getServiceImp(request).add(copyModelingAppCollectionView);
					}
				}
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		// The message page is saved with button 1 on both success and failure, before the forward
		// is chosen.
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1).save(request);
		TimeCounter.logCurrentTime("Action-copyViews", false, this.getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("success", mapping, form, request, response);
		}
	}


	/**
	 * 初始化操作名称
	 */
	private void initOprName(ModelingAppCollectionViewForm form) throws Exception {
		//当前所使用的模块
		String fdModelId = form.getFdModelId();
		// With no model id, the config is left exactly as loaded.
		if(StringUtil.isNotNull(fdModelId)){
			//查询该模块的所有操作，用于获取操作名称
			HQLInfo hqlInfo=new HQLInfo();
			hqlInfo.setWhereBlock("modelMain.fdId=:fdModelId");
			hqlInfo.setParameter("fdModelId",fdModelId);
			List<SysModelingOperation> oprations = getSysModelingOperationService().findList(hqlInfo);
			JSONObject obj = new JSONObject();
			JSONObject objTemp = null;
			// Builds a lookup keyed by operation id. A later duplicate id would replace an earlier
			// entry.
			for(SysModelingOperation opration : oprations) {
				objTemp = new JSONObject();
				objTemp.put("fdName",opration.getFdName());
				objTemp.put("fdId",opration.getFdId());
				objTemp.put("fdType",opration.getFdType());
				obj.put(opration.getFdId(),objTemp);
			}

			//将 ‘操作名称’ 重置
			String fdConfig = form.getFdConfig();
			if(StringUtil.isNotNull(fdConfig)){
				JSONObject configJson = JSONObject.parseObject(fdConfig);
				JSONObject pcJson = configJson.getJSONObject("fdPcCfg");
				JSONObject mobileJson = configJson.getJSONObject("fdMobileCfg");

				if(pcJson != null){
					com.alibaba.fastjson.JSONArray pcOpr = pcJson.getJSONArray("fdOperation");
					if(pcOpr != null) {
						// Each PC operation entry must be a JSON object. Its fdName is overwritten
						// with the operation's current name when its fdId is still found;
						// otherwise the stored name is kept.
						for (Object objArray : pcOpr) {
							JSONObject temp = (JSONObject) objArray;
							JSONObject oprInfo = obj.getJSONObject(temp.getString("fdId"));
							if(oprInfo != null){
								temp.put("fdName",oprInfo.getString("fdName"));
							}
						}
					}
				}
				if(mobileJson != null){
					com.alibaba.fastjson.JSONArray mobileOpr = mobileJson.getJSONArray("fdOperation");
					if(mobileOpr != null) {
						// The same refresh as for the PC entries, applied to the mobile
						// configuration's operation list.
						for (Object objArray : mobileOpr) {
							JSONObject temp = (JSONObject) objArray;
							JSONObject oprInfo = obj.getJSONObject(temp.getString("fdId"));
							if(oprInfo != null){
								temp.put("fdName",oprInfo.getString("fdName"));
							}
						}
					}
				}
				// The config is re-serialized even when no name changed, so key order and
				// formatting may differ from the stored text.
				form.setFdConfig(configJson.toString());
			}
		}
	}
}
