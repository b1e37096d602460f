/*
 * Builds the JSON a category list page uses to filter by template properties: a "filters" array
 * with one entry per template filter that offers a fixed option list, and a "buttons" array with a
 * single list button. getPropertyFilter reads the request, calls getFilterOptionWithTemplate, and
 * then calls buildButtons. getFilterOptionWithTemplate finds the template through the service bean
 * named in the template model's data dictionary, loads the extended dictionary once, and passes it
 * to buildFilterOption for each filter. Any exception sends the request to the failure forward
 * with its messages. Otherwise the JSON goes to the request attribute filterDetail and the
 * filterDetail forward is taken.
 */
package com.selnotix.kmss.sys.property.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.property.filter.FilterItem;
import com.selnotix.kmss.sys.property.filter.FilterOption;
import com.selnotix.kmss.sys.property.filter.ISysPropertyFilter;
import com.selnotix.kmss.sys.property.interfaces.ISysPropertyTemplate;
import com.selnotix.kmss.sys.property.model.SysPropertyFilter;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterSetting;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.property.service.ISysPropertyDictLoader;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysPropertyFilterPdaAction extends BaseAction {
	/**
	 * Filled from the Spring context on the first call to getSysPropertyDictLoader, and read
	 * through that getter in this class.
	 */
	private ISysPropertyDictLoader sysPropertyDictLoader;
	
	/**
	 * 获取分类模板的属性筛选项及按钮
	 * 
	 * @param response
	 * @param request
	 * @throws Exception
	 */
	public ActionForward getPropertyFilter(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		String fdCategoryId = request.getParameter("fdCategoryId");
		// 模板模块名
		String modelName = request.getParameter("modelName");
		JSONObject propertyFilter = new JSONObject();
		try {
			// If either parameter is missing, filterDetail is an empty JSON object and the success
			// forward is still taken.
			if (StringUtil.isNotNull(fdCategoryId) && StringUtil.isNotNull(modelName)) {
				JSONArray rtnArr = new JSONArray();
				getFilterOptionWithTemplate(rtnArr, fdCategoryId, modelName);
				propertyFilter.accumulate("filters", rtnArr);
				// Runs after the filters are built, so a missing or undictionaried mainModelName
				// throws here and the whole request goes to failure, even though the filters were
				// already built.
				buildButtons(propertyFilter, request);
				
			}
			// Skipped when an exception was thrown, so on failure the attribute is never set.
			request.setAttribute("filterDetail", propertyFilter);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-list", false, this.getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("filterDetail");
		}
	}
	
	
	
	/**
	  * 获取模板的扩展字段筛选设置
	  * 
	  */
	 protected void getFilterOptionWithTemplate(JSONArray rtnArr, String templateId, String templateModelName)
			 throws Exception {
		 SysPropertyTemplate sysPropertyTemplate = getSysPropertyTemplate(templateId, templateModelName);
		 if (sysPropertyTemplate != null) {
			 SysDictModel sysDictModel = null;
			 // The dictionary is loaded once per template and shared by every filter built below.
			 sysDictModel = getSysPropertyDictLoader().loadDict(sysPropertyTemplate.getFdExtendFilePath(),
					 sysPropertyTemplate.getFdModelName());
			 List<SysPropertyFilter> fdFilters = sysPropertyTemplate.getFdFilters();
			 if (fdFilters != null && !fdFilters.isEmpty()) {
				 for (SysPropertyFilter sysPropertyFilter : fdFilters) {
					 SysPropertyFilterSetting sysPropertyFilterSetting = sysPropertyFilter
				    .getFdFilterSetting();
					 // The caller passes the setting's own name as the title, so
					 // buildFilterOption's fallback gives the same value here.
					 buildFilterOption(rtnArr, sysPropertyFilterSetting, sysPropertyFilterSetting.getFdName(),
						sysPropertyFilter, sysDictModel);
				 }
			 }
		 }
	 }
	 
	 /**
	  * Configuration errors (no dictionary entry, no serviceBean, bean not found) throw, while an
	  * id with no record returns null, which the caller treats as "no filters".
	  */
	 private SysPropertyTemplate getSysPropertyTemplate(String templateId, String templateModelName)
			 throws Exception {
		 SysDictModel sysDictModel = SysDataDict.getInstance().getModel(templateModelName);
		 if (sysDictModel == null) {
			 throw new RuntimeException("模板：[" + templateModelName + "] 没有配置数据字典！");
		 }
		 String serviceName = sysDictModel.getServiceBean();
		 if (StringUtil.isNull(serviceName)) {
			 throw new RuntimeException("模板：[" + templateModelName + "] 数据字典没有配置serviceBean！");
		 }
		 IBaseService service = (IBaseService)SpringBeanUtil.getBean(serviceName);
		 if (service == null) {
			 throw new RuntimeException("模板：[" + templateModelName + "] 数据字典配置serviceBean可能不正确！");
		 }
		 // The service's record must implement ISysPropertyTemplate, or the cast fails.
		 ISysPropertyTemplate template = (ISysPropertyTemplate)service.findByPrimaryKey(templateId, null, true);
		 if (template == null) {
			 return null;
		 }
		 // May itself be null when the record has no linked property template; the caller checks
		 // for that.
		 return template.getSysPropertyTemplate();
	 }
	 
	 
	 protected ISysPropertyDictLoader getSysPropertyDictLoader(){
			if(sysPropertyDictLoader == null){
				sysPropertyDictLoader = (ISysPropertyDictLoader)SpringBeanUtil.getBean("sysPropertyDictLoader");
			}
			return sysPropertyDictLoader;
	 }
	 
	 protected void buildButtons(JSONObject rtnArr, HttpServletRequest request) throws Exception {
		 // Uses the request's mainModelName, not the template modelName passed in
		 // getPropertyFilter.
		 String mainModle = request.getParameter("mainModelName");
		 String fdCategoryId = request.getParameter("fdCategoryId");
		 if(StringUtil.isNotNull(fdCategoryId)){
			 JSONArray buttons = new JSONArray();
			 JSONObject button = new JSONObject();
			 // 主文档模块名
		 	if (StringUtil.isNull(mainModle) || SysDataDict.getInstance().getModel(mainModle) == null) {
		 		throw new RuntimeException("模块：[" + mainModle + "] 没有配置数据字典！");
		 	}
		 	// The main model class must be instantiable with a no-argument constructor; the
		 	// instance is used only to work out its URL.
		 	Class clas = ClassUtils.forName(mainModle);
		 	Object mainModel = clas.newInstance();
		 	String modelURL = ModelUtil.getModelUrl(mainModel);
		 	// Keeps the URL up to and including the first '?', for example
		 	// "/a/b.do?method=view&fdId=1" becomes "/a/b.do?". With no '?', indexOf gives -1 and
		 	// the prefix becomes empty.
		 	modelURL = modelURL.substring(0, modelURL.indexOf("?") + 1);
		 	modelURL += "method=listChildren&categoryId=" + fdCategoryId;
		 	button.accumulate("url", modelURL);
		 	button.accumulate("type", "list");
		 	JSONObject dataField = new JSONObject();
		 	dataField.accumulate("filterField", "filterSetting");
		 	button.accumulate("dataField", dataField);
		 	buttons.element(button);
		 	// rtnArr here is the top-level JSON object, so "buttons" sits beside "filters".
		 	rtnArr.accumulate("buttons", buttons);
		 }
	 }
	 
	 
	 protected void buildFilterOption(JSONArray rtnArr,
			 SysPropertyFilterSetting sysPropertyFilterSetting, String filterSettingName,
			 SysPropertyFilter sysPropertyFilter, SysDictModel sysDictModel) throws Exception {
		 String filterBean = sysPropertyFilterSetting.getFdFilterBean();
		 ISysPropertyFilter filter = (ISysPropertyFilter) SpringBeanUtil.getBean(filterBean);
		 FilterItem filterItem = filter.doOptionFilter(sysDictModel, sysPropertyFilterSetting);
		 if (filterItem == null) {
			 return;
		 }
		 // Text, organization, tree, calendar and range filters, and those with custom "other" or
		 // dialog options, are dropped, so only plain option lists reach the result.
		 if (filterItem.getIsText() || filterItem.getIsOrg() || filterItem.getIsTree()
				 || filterItem.getIsCalendar() || filterItem.getIsRange()
				 || StringUtil.isNotNull(filterItem.getOther())
				 || StringUtil.isNotNull(filterItem.getDialogJsOption())) {
			 return;
		 }
		 JSONObject rtnObj = new JSONObject();
		 rtnObj.put("title", filterSettingName == null ? sysPropertyFilterSetting.getFdName() : filterSettingName);
		 rtnObj.put("settingId", sysPropertyFilterSetting.getFdId());
		 List<FilterOption> options = filterItem.getOptions();
		 JSONArray arr = new JSONArray();
		 // The "no limit" entry with an empty value comes first, so two options give three
		 // entries. When options is null, the array stays empty and has no such entry.
		 if (options != null) {
			JSONObject no = new JSONObject();
			// The label comes from the third-pda resource bundle, so it follows the user's locale.
			no.put("name", ResourceUtil.getString("phone.button.unlimit", "third-pda"));
			no.put("value", "");
			arr.add(no);
			for (FilterOption filterOption : options) {
				JSONObject obj = new JSONObject();
				obj.put("name", filterOption.getName());
				obj.put("value", filterOption.getValue());
				arr.add(obj);
			}
		 }

		 rtnObj.put("options", arr);
		 rtnArr.add(rtnObj);
	 }
}
