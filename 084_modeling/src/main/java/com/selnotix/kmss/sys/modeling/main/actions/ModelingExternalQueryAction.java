/*
 * Serves the external-query pages of a modeling app: an index page, PC and mobile data lists, and
 * the mobile navigation/header JSON. Each entry point reads a model id from the request, loads
 * that model's ModelingExternalQuery through the lazily fetched external-query service, and turns
 * its stored config into request attributes or JSON. queryForPc and queryForMobile pass the same
 * enable/end gate from doCheckQuery and then hand off to the private query method. That method
 * builds an in-memory listview model from the config, lets the HQL builder produce the HQLInfo,
 * and fetches a page only when dynamic filter entries exist.
 */
package com.selnotix.kmss.sys.modeling.main.actions;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.anonym.service.ISysAnonymMainService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.modeling.base.application.jmodel.config.ExternalQueryConfig;
import com.selnotix.kmss.sys.modeling.base.application.model.ModelingExternalQuery;
import com.selnotix.kmss.sys.modeling.base.application.service.IModelingExternalQueryService;
import com.selnotix.kmss.sys.modeling.base.application.util.ModelingExternalQueryUtil;
import com.selnotix.kmss.sys.modeling.base.formlog.action.ModelingFieldMappingDataAction;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppListviewBaseForm;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppListviewForm;
import com.selnotix.kmss.sys.modeling.base.mobile.service.IModelingAppMobileListViewService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingListHqlContext;
import com.selnotix.kmss.sys.modeling.base.result.model.ListviewCondition;
import com.selnotix.kmss.sys.modeling.base.result.model.ListviewResult;
import com.selnotix.kmss.sys.modeling.base.result.service.IModelingAppModelDataService;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLCtxBuilder;
import com.selnotix.kmss.sys.modeling.base.result.util.hql.ListviewHQLUtil;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppListviewDictUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppListviewEnumUtil;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainBaseService;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Relies on the inherited getBean and getActionForward; every public method ends in a named
 * forward rather than writing the response itself.
 */
public class ModelingExternalQueryAction extends ModelingFieldMappingDataAction {
    private static final Logger logger = LoggerFactory.getLogger(ModelingExternalQueryAction.class);

	/**
	 * Cached after the first bean lookup and shared by every request this action instance serves;
	 * protected so subclasses reuse the same reference.
	 */
	protected IModelingExternalQueryService modelingExternalQueryService;

	@Override
	public IModelingExternalQueryService getServiceImp(HttpServletRequest request) {
	if(modelingExternalQueryService == null){
		modelingExternalQueryService = (IModelingExternalQueryService)getBean("modelingExternalQueryService");
	}
		return modelingExternalQueryService;
	}


	private ISysAnonymMainService sysAnonymMainService;
	/**
	 * Lazily fetched and cached like the external-query service.
	 */
	public ISysAnonymMainService getSysAnonymMainService() {
		if (sysAnonymMainService == null) {
			sysAnonymMainService = (ISysAnonymMainService) getBean("sysAnonymMainService");
		}
		return sysAnonymMainService;
	}

	private IModelingAppModelService modelingAppModelService;
	/**
	 * Lazily fetched and cached in the same way.
	 */
	public IModelingAppModelService getModelingAppModelService() {
		if (modelingAppModelService == null) {
			modelingAppModelService = (IModelingAppModelService) getBean("modelingAppModelService");
		}
		return modelingAppModelService;
	}

	/**
	 * Resolves the service bean named by the data dictionary entry for modelName; unlike the
	 * cached services this lookup is repeated on every call.
	 */
	public IModelingAppModelMainBaseService getModelingAppModelMainBaseService(String modelName) {
	    SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
		return  (IModelingAppModelMainBaseService) getBean(dictModel.getServiceBean());
	}
	
	private IModelingAppMobileListViewService modelingAppMobileListViewService;
	/**
	 * Lazily fetched and cached; used only by transHeader to enrich filter and display fields.
	 */
	public IModelingAppMobileListViewService getModelingAppMobileListViewService() {
		if (modelingAppMobileListViewService == null) {
			modelingAppMobileListViewService = (IModelingAppMobileListViewService) getBean("modelingAppMobileListViewService");
		}
		return modelingAppMobileListViewService;
	}

	/**
	 * Prepares the index page: checks the id, the query record and its enabled flag, then
	 * publishes the title, filter conditions and display settings for the view.
	 */
	public ActionForward index(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Paired with the false call before each return so the elapsed time of this action is
        // logged under one label.
        TimeCounter.logCurrentTime("Action-index", true, getClass());
        KmssMessages messages = new KmssMessages();
        try{
            String modelId = request.getParameter("fdAppModelId");
            request.setAttribute("fdAppModelId",modelId);
            // A missing id goes to the failure page with an empty message set, before any service
            // call is made.
            if(StringUtil.isNull(modelId)){
                KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
                return getActionForward("failure", mapping, form, request, response);
            }
            ModelingExternalQuery modelingExternalQuery = (ModelingExternalQuery) getServiceImp(request).findExternalQueryByModelId(modelId);
            if(modelingExternalQuery == null){
                KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
                return getActionForward("failure", mapping, form, request, response);
            }
            // The returned Boolean is auto-unboxed by the negation below.
            Boolean isEnable = getServiceImp(request).checkExternalQueryFromIsEnable(modelId);
            if(!isEnable){
                KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
                return getActionForward("failure", mapping, form, request, response);
            }
            // The model name is wrapped in double quotes and followed by the localized label, e.g.
            // a model named Orders gives "Orders" plus the resource text.
            request.setAttribute("indexTitle", "\"" + modelingExternalQuery.getFdModel().getFdName() + "\"" + ResourceUtil.getString("sys-modeling-base:table.modelingExternalQuery"));
            ListviewCondition listviewCondition = ModelingExternalQueryUtil.getListviewCondition(modelingExternalQuery);
            request.setAttribute("viewConditionInfo",listviewCondition);
            request.setAttribute("fdDisplay",ModelingExternalQueryUtil.getListviewDisplay(modelingExternalQuery));
        }catch(NoRecordException ne){
            messages.addError(ne);
            TimeCounter.logCurrentTime("Action-index", false, getClass());
            return getActionForward("noRecord", mapping, form, request, response);
        }catch (Exception e){
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-index", false, getClass());
	    if(messages.hasError()){
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
		return getActionForward("index", mapping, form, request, response);
	}



	/**
	 * PC entry point; after the id, record and gate checks it returns whatever forward query
	 * produces.
	 */
	public ActionForward queryForPc(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-query", true, getClass());
		KmssMessages messages = new KmssMessages();
		try{
			String modelId = request.getParameter("fdAppModelId");
			request.setAttribute("fdAppModelId", modelId);
			if(StringUtil.isNull(modelId)){
				KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
				return getActionForward("failure", mapping, form, request, response);
			}
			ModelingExternalQuery modelingExternalQuery = (ModelingExternalQuery) getServiceImp(request).findExternalQueryByModelId(modelId);
			if(modelingExternalQuery == null){
				KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
				return getActionForward("failure", mapping, form, request, response);
			}
	        // The result map carries two Boolean flags, isEnable and isEnd, both unboxed directly,
	        // so each key has to be present.
	        HashMap<String, Object> resultMap = getServiceImp(request).doCheckQuery(modelingExternalQuery);
	        if(!(Boolean)resultMap.get("isEnable")){
				KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
				return getActionForward("failure", mapping, form, request, response);
	        }
	        // Unlike the disabled case, this failure forward saves no return page.
	        if((Boolean)resultMap.get("isEnd")){
				return getActionForward("failure", mapping, form, request, response);
	        }
	        // Returned straight away, so the code after the try runs only when an exception was
	        // caught.
	        ActionForward query = query(mapping, form, request, response,modelingExternalQuery);
	        return query;
		}catch(NoRecordException e){
			// A missing record is reported with a fixed global message alongside the exception.
			messages.addError(new KmssMessage("global.message", "该视图不存在"),e);
		}catch(Exception e){
			messages.addError(e);
		}
		if(messages.hasError()){
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("data", mapping, form, request, response);
	}
	
	//获取移动端导航信息，头部信息
	public ActionForward getMobileNavInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Reads fdModelId, not the fdAppModelId parameter the other entry points use.
		String fdModelMainId = request.getParameter("fdModelId");
		ModelingExternalQuery modelingExternalQuery = (ModelingExternalQuery) getServiceImp(request).findExternalQueryByModelId(fdModelMainId);
		if (modelingExternalQuery == null) {
			KmssReturnPage.getInstance(request).addMessages(new KmssMessages()).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		// The config is parsed from the stored fdConfig string; the display field set below
		// changes only this copy.
		ExternalQueryConfig externalQueryConfig = new ExternalQueryConfig(modelingExternalQuery.getFdConfig());
		// For display type "0" the configured display fields are replaced by columns built from
		// all listview dictionary properties of the model.
		if ("0".equals(externalQueryConfig.getDisplayType())) {
			// The form carries only the model id and main model name, which is all the dictionary
			// lookup reads.
			ModelingAppListviewBaseForm mainForm = new ModelingAppListviewForm();
			mainForm.setFdModelId(modelingExternalQuery.getFdModel().getFdId());
			mainForm.setFdModelName(modelingExternalQuery.getFdModel().getFdMainModelName());
			List<SysDictCommonProperty> propertyList = ModelingAppListviewDictUtil.getDictPropertyList(mainForm, "listview");
			JSONArray formFields = ModelingExternalQueryUtil.getColumns(propertyList);
			externalQueryConfig.setDisplayField(formFields.toString());
		}
		JSONObject nav = new JSONObject();
		// Language info for the model, used by transHeader to replace field texts.
		JSONArray langInfo = ModelingAppListviewEnumUtil.getFormTemplateLangInfo(fdModelMainId);
		SysDictModel dictModel = ModelingAppListviewDictUtil.getSysDictModel(modelingExternalQuery.getFdModel().getFdMainModelName(),modelingExternalQuery.getFdModel().getFdId());
		// Same title format as the index page.
		nav.put("name","\"" + modelingExternalQuery.getFdModel().getFdName() + "\"" + ResourceUtil.getString("sys-modeling-base:table.modelingExternalQuery") );
		nav.put("headerInfo", transHeader(externalQueryConfig,langInfo,dictModel));
		nav.put("appModelId",fdModelMainId);
		nav.put("operations",new JSONArray());
		// Points the mobile client back to queryForMobile for the same model id.
		nav.put("url","/sys/modeling/main/externalQuery.do?method=queryForMobile&fdAppModelId=" + fdModelMainId);
		// The response holds a single tab, shaped as {tabInfo:[nav]}.
		JSONArray tabInfo = new JSONArray();
		tabInfo.add(nav);
		JSONObject rs = new JSONObject();
		rs.put("tabInfo", tabInfo);
		// Rendered by the lui-source forward from this request attribute.
		request.setAttribute("lui-source", rs);
		return getActionForward("lui-source", mapping, form, request, response);
	}

	/**
	 * Mobile entry point; the same flow as queryForPc, with its own timer label.
	 */
	public ActionForward queryForMobile(ActionMapping mapping, ActionForm form, HttpServletRequest request,
								  HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-queryForMobile", true, getClass());
		KmssMessages messages = new KmssMessages();
		try{
			String modelId = request.getParameter("fdAppModelId");
			request.setAttribute("fdAppModelId",modelId);
			if(StringUtil.isNull(modelId)){
				KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
				return getActionForward("failure", mapping, form, request, response);
			}
			ModelingExternalQuery modelingExternalQuery = (ModelingExternalQuery) getServiceImp(request).findExternalQueryByModelId(modelId);
			if(modelingExternalQuery == null){
				KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
				return getActionForward("failure", mapping, form, request, response);
			}
	        HashMap<String, Object> resultMap = getServiceImp(request).doCheckQuery(modelingExternalQuery);
	        if(!(Boolean)resultMap.get("isEnable")){
				KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
				return getActionForward("failure", mapping, form, request, response);
			}
	        if((Boolean)resultMap.get("isEnd")){
				return getActionForward("failure", mapping, form, request, response);
	        }
	        ActionForward query = query(mapping, form, request, response,modelingExternalQuery);
	        return query;
		}catch(NoRecordException e){
			messages.addError(new KmssMessage("global.message", "该视图不存在"),e);
		}catch(Exception e){
			messages.addError(e);
		}
		if(messages.hasError()){
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("data", mapping, form, request, response);
	}

	/**
	 *  外部查询查数逻辑
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @param modelingExternalQuery
	 * @return
	 * @throws Exception
	 */
	private ActionForward query(ActionMapping mapping, ActionForm form, HttpServletRequest request,
					   HttpServletResponse response,ModelingExternalQuery modelingExternalQuery) throws Exception {
		// Errors are collected here and turned into a failure forward, so callers only ever
		// receive a forward.
		KmssMessages messages = new KmssMessages();
        try {
            String modelId = request.getParameter("fdAppModelId");
            request.setAttribute("fdAppModelId",modelId);
            // The service is chosen by the query model's main model name; its model name then
            // drives both the HQL and the isWfMain flag.
            IBaseService baseService = getModelingAppModelMainBaseService(modelingExternalQuery.getFdModel().getFdMainModelName());
            String modelName = baseService.getModelName();
            ExternalQueryConfig externalQueryConfig = new ExternalQueryConfig(modelingExternalQuery.getFdConfig());
            // A transient listview model that only carries the config's data-filter where block
            // and type, the model, the model name and the condition fields for the HQL builder.
            ModelingAppListviewBase listviewModel = new ModelingAppListview();
            listviewModel.setFdWhereBlock(externalQueryConfig.getDataFilterWhereFormat());
            listviewModel.setFdWhereType(externalQueryConfig.getDataFilterWhereType());
            listviewModel.setFdModel(modelingExternalQuery.getFdModel());
            listviewModel.setFdModelName(modelName);
            listviewModel.setFdCondition(externalQueryConfig.getConditionField());
            // True only when the resolved model name equals the ModelingAppModelMain class name.
            request.setAttribute("isWfMain",ModelingAppModelMain.class.getName().equals(modelName));
            request.setAttribute("viewResultInfo",new ListviewResult(modelingExternalQuery,request.getLocale()));
            // The builder combines request parameters with the listview model; buildHQLInfo then
            // fills the HQLInfo held by the context.
            ModelingListHqlContext listHqlContext = ModelingHQLCtxBuilder.buildHqlCxt(modelName ,listviewModel, request,baseService);
            ListviewHQLUtil.buildHQLInfo(listHqlContext);
            HQLInfo hqlInfo = listHqlContext.getHqlInfo();
            String pageSetting = listviewModel.getFdPageSetting();
            String s_pagingType = request.getParameter("pagingtype");
            // Simple paging applies when the request sends pagingtype=simple or the page setting
            // is "2"; either alone is enough.
            if ("simple".equals(s_pagingType) || "2".equals(pageSetting)) {
            	hqlInfo.setPagingType("simple");
            }
    		// For flow-enabled models the where block is extended so the upper-cased docStatus
    		// must equal one of two bound values, "30" or "00".
    		if (modelingExternalQuery.getFdModel().getFdEnableFlow()){
    			String endStatus = "30";
    			String abandonedStatus = "00";
    			hqlInfo.setWhereBlock(hqlInfo.getWhereBlock()+"and ( UPPER(modelingAppModelMain.docStatus) = :endStatus or UPPER(modelingAppModelMain.docStatus) = :abandonedStatus)");
    			hqlInfo.setParameter("endStatus",endStatus);
    			hqlInfo.setParameter("abandonedStatus",abandonedStatus);
    		}
            Page page = null;
            // With no dynamic where entries no query runs and an empty Page is published, so the
            // list stays empty until filter values arrive.
            if (!listHqlContext.getDyWhereEntryList().isEmpty()) {
                // Sets the AllCheck check type to NO on this HQL before the page is fetched.
                hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
				page = getServiceImp(request).findPage(hqlInfo);
                IModelingAppModelDataService modelDataService = (IModelingAppModelDataService) SpringBeanUtil.getBean("modelingAppModelDataService");
                // The fetched page is passed through findPageDistinct and replaced by its result.
                page = modelDataService.findPageDistinct(page);
            } else {
                page = new Page();
            }
            request.setAttribute("queryPage",page);
            // Built only when a query string exists: method=result becomes method=exportResult,
            // e.g. method=result&k=1 gives the request URI plus ?method=exportResult&k=1.
            String queryString = request.getQueryString();
            if(StringUtil.isNotNull(queryString)){
                queryString = queryString.replaceAll("method=result","method=exportResult");
                String exportURL = request.getRequestURI() + "?" + queryString;
                request.setAttribute("exportURL",exportURL);
            }
        }catch(NoRecordException e){
			messages.addError(new KmssMessage("global.message", "该视图不存在"),e);
		}catch (Exception e){
            messages.addError(e);
        }
		if(messages.hasError()){
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("data", mapping, form, request, response);
	}

	/**
	 * 转化Header数据
	 * @param externalQueryConfig
	 * @return
	 */
	private JSONObject transHeader(ExternalQueryConfig externalQueryConfig,JSONArray langInfo,SysDictModel sysDictModel){
		/**
		 * header格式：
		 * 	{
		 * 	order:[] //排序的属性
		 * 	filter: //筛选信息
		 * 	showField //显示的属性
		 * 	}
		 */
		JSONObject header = new JSONObject();
		header.put("order",new JSONArray());
		JSONArray filter = JSONArray.fromObject(externalQueryConfig.getConditionField());
		getModelingAppMobileListViewService().pubFillPropertyInfos(filter,sysDictModel);
		getModelingAppMobileListViewService().pubUpdateText(filter,langInfo);
		header.put("filter",filter);
		JSONArray showField = JSONArray.fromObject(externalQueryConfig.getDisplayField());
		getModelingAppMobileListViewService().pubFillPropertyInfos(showField,sysDictModel);
		getModelingAppMobileListViewService().pubUpdateText(showField,langInfo);
		header.put("showField",showField);
		header.put("mobileTitleField",externalQueryConfig.getMobileTitleField());
		header.put("mobileTitleText",externalQueryConfig.getMobileTitleText());
		return header;
	}

}
