/*
 * Handles combined PC-and-mobile list-view records. The list-view service is looked up lazily, and
 * paged queries are narrowed by request criteria against the list-view entity. A submitted form
 * carries two JSON config strings. updateChildModel filters each one to a fixed key set and turns
 * it into a PC or a mobile list-view form, both bound to the form's main model id. The URL methods
 * append the PC or mobile child view id to a fixed prefix. Every method overrides a hook of the
 * base action, which decides when each is called.
 */
package com.selnotix.kmss.sys.modeling.base.pcmobile.action;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppListviewForm;
import com.selnotix.kmss.sys.modeling.base.mobile.forms.ModelingAppMobileListViewForm;
import com.selnotix.kmss.sys.modeling.base.pcmobile.forms.ModelingPcAndMobileForm;
import com.selnotix.kmss.sys.modeling.base.pcmobile.forms.ModelingPcAndMobileListViewForm;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobile;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobileListView;
import com.selnotix.kmss.sys.modeling.base.pcmobile.service.IModelingPcAndMobileListViewService;
import com.selnotix.kmss.sys.modeling.base.pcmobile.service.IModelingPcAndMobileService;
import com.selnotix.kmss.sys.modeling.base.pcmobile.util.ModelingPcAndMobileUtil;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.web.action.ActionForm;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

public class ModelingListViewAction extends ModelingPcAndMobileBaseAction {

	/**
	 * Service cache, filled by a bean lookup on the first getServiceImp call and reused after
	 * that.
	 */
	private IModelingPcAndMobileListViewService modelingPcAndMobileListViewService;
	@Override
	protected IModelingPcAndMobileService getServiceImp(HttpServletRequest request) {
		if (modelingPcAndMobileListViewService == null) {
			modelingPcAndMobileListViewService = (IModelingPcAndMobileListViewService) getBean("modelingPcAndMobileListViewService");
		}
		return modelingPcAndMobileListViewService;
	}
	
	@Override
	protected String getModuleName() {
		// The module name for operation logs comes from a fresh, empty list-view model, so it
		// depends only on the entity type.
		return OperLogUtil.getModuleSimpleName(new ModelingPcAndMobileListView());
	}
	
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// Base filtering runs first. The request's criteria are then added to the same HQLInfo,
		// built against the list-view entity class.
		super.changeFindPageHQLInfo(request, hqlInfo);
		CriteriaUtil.buildHql(new CriteriaValue(request), hqlInfo,
				ModelingPcAndMobileListView.class);
	}

	@Override
	public ModelingPcAndMobileForm updateChildModel(ActionForm form)
			throws Exception {
		ModelingPcAndMobileListViewForm pcAndMobileForm = (ModelingPcAndMobileListViewForm) form;
		JSONObject pcJson = JSONObject.fromObject(pcAndMobileForm.getPcViewCfg()); 
		// Whitelist for the PC config: keys outside this list are dropped before bean conversion.
		// The two entries ending in '[' never appear verbatim as keys, so they always take the
		// substring path below.
		String[] needKey = new String[]{"fdId","fdModelName","fdName","fdModelId","fdDisplay","fd_display",
				"fdDisplayText","fdCondition","fd_condition","fdConditionText","fdOrderBy","fdOrderType",
				"fdWhereType","fdWhereBlock","fdInWhereType","fdViewFlag","fdViewId","authSearchReaderIds",
				"authSearchReaderNames","fdAuthEnabled","fdPageSetting","fdDisplayCssSet","method_GET",
				"listOperationIds","listOperationNames","fdOperOrder","fdOperNameOrder","docCreateTime",
				"docCreatorName","listOperationIdArr[","listOperationNameArr["};
		JSONObject needPcJson = new JSONObject();
		for(String key : needKey) {
			if(!pcJson.containsKey(key)) {
				// keys not present as-is (e.g. indexed array entries) are matched by substring
				Iterator iterator = pcJson.keys();
				while (iterator.hasNext()) {
					String jsonKey = (String)iterator.next();
					// A missing key keeps every JSON key that contains it. With
					// 'listOperationIdArr[' absent, keys 'listOperationIdArr[0]' and
					// 'listOperationIdArr[1]' are both copied. A missing 'fdDisplay' would
					// likewise pull in 'fdDisplayText' or 'fdDisplayCssSet' if they are present.
					if(jsonKey.indexOf(key) > -1) {
						needPcJson.put(jsonKey, pcJson.get(jsonKey));
					}
				}
			} else {
				needPcJson.put(key, pcJson.get(key));
			}
		}
		ModelingAppListviewForm pcViewForm = (ModelingAppListviewForm) JSONObject.toBean(needPcJson, ModelingAppListviewForm.class);
		// The model id from the JSON is always replaced by the form's main model id, and the view
		// is flagged as one half of a PC-and-mobile pair.
		pcViewForm.setFdModelId(pcAndMobileForm.getModelMainId());
		pcViewForm.setFdPcAndMobile(true);
		pcAndMobileForm.setPcViewForm(pcViewForm);
		JSONObject mobileJson = JSONObject.fromObject(pcAndMobileForm.getMobileViewCfg());
		// Mobile keys are matched exactly; an absent key is skipped, with no substring fallback.
		String[] needMoblieKey = new String[]{"fdId","fdModelName","fdName","fdModelId","authSearchReaderIds",
				"authSearchReaderNames","fdAuthEnabled","fdPageSetting","method_GET","docCreateTime",
				"docCreatorName","fdViewCfg"};
		JSONObject needMobileJson = new JSONObject();
		for(String key : needMoblieKey) {
			if(mobileJson.containsKey(key)) {
				needMobileJson.put(key,mobileJson.get(key));
			}
		}
		ModelingAppMobileListViewForm mobileViewForm = (ModelingAppMobileListViewForm) JSONObject.toBean(needMobileJson, ModelingAppMobileListViewForm.class);
		mobileViewForm.setFdModelId(pcAndMobileForm.getModelMainId());
		mobileViewForm.setFdPcAndMobile(true);
		pcAndMobileForm.setMobileViewForm(mobileViewForm);
		return pcAndMobileForm;
	}

	@Override
	public String getMobileActionUrl(ModelingPcAndMobile pcAndMobile) {
		ModelingPcAndMobileListView mobileListView = (ModelingPcAndMobileListView) pcAndMobile;
		// Expects the record to be a list-view pair whose mobile child is set; the id is appended
		// to the prefix with no separator.
		String id = mobileListView.getMobileView().getFdId();
		return ModelingPcAndMobileUtil.LIST_MOBILE_URL + id;
	}

	@Override
	public String getPCActionUrl(ModelingPcAndMobile pcAndMobile) {
		ModelingPcAndMobileListView mobileView = (ModelingPcAndMobileListView) pcAndMobile;
		// The same rule applies on the PC side: the PC child view must be set, or the lookup
		// fails.
		String id = mobileView.getPcView().getFdId();
		return ModelingPcAndMobileUtil.LIST_PC_URL + id;
	}
	
}
