/*
 * Implements the collection-view service on top of the field-mapping data service, and also serves
 * as an XML data bean and as a delete checker. Requests reach getDataList, which either reports
 * the dynamic input parameters of one view or lists the id/name pairs of a model's views. Each
 * result is a list of JSON strings. Before a view is deleted, checkDelete looks for mobile home
 * pages, navigation entries, operations and business-view tabs that still point to it. Lookup and
 * bulk-delete methods filter by model id or application id through HQL.
 */
package com.selnotix.kmss.sys.modeling.base.views.collection.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.modeling.base.formlog.service.mapping.ModelingFieldMappingDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobile;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppViewtab;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.service.IBaseCheckDeteleService;
import com.selnotix.kmss.sys.modeling.base.util.CheckDeleteUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppListviewEnumUtil;
import com.selnotix.kmss.sys.modeling.base.util.ViewIncParamUtil;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;
import com.selnotix.kmss.sys.modeling.base.views.collection.service.IModelingAppCollectionViewService;
import com.selnotix.kmss.sys.modeling.base.views.collection.util.ModelingAppCollectionViewUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ModelingAppCollectionViewServiceImp extends ModelingFieldMappingDataServiceImp
		implements IModelingAppCollectionViewService, IXMLDataBean, IBaseCheckDeteleService {
	/**
	 * Entry point for XML data-bean requests: the "method" parameter "getIncParams" selects the
	 * input-parameter report, and any other value or no value selects the id/name dictionary for a
	 * model.
	 */
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		String method = requestInfo.getParameter("method");
		if ("getIncParams".equals(method)) {
			return this.getIncParams(requestInfo);
		} else {
			return this.getListviewSimpleDictByFdModel(requestInfo);
		}
	}

	@Override
	public List<String> getIncParams(RequestContext requestInfo) throws Exception {
		// The list is seeded with "[]" so that every early exit still returns a parseable empty
		// array; when parameters are found, getIncParamsArr inserts the real array at index 0,
		// leaving the seed in second place.
		List<String> result = new ArrayList<String>();
		result.add("[]");
		String fdId = requestInfo.getParameter("fdId");
		if (StringUtil.isNull(fdId)) {
			return result;
		}
		IBaseModel model = this.findByPrimaryKey(fdId);
		if (model == null) {
			return result;
		}
		ModelingAppCollectionView listview = (ModelingAppCollectionView) model;
		String fdConfig = listview.getFdConfig();
		if (StringUtil.isNull(fdConfig)) {
			return result;
		}
		JSONObject config = JSONObject.fromObject(fdConfig);
		if (!config.containsKey("fdCommon")) {
			return result;
		}
		JSONObject common = config.getJSONObject("fdCommon");
		if (!common.containsKey("fdWhereBlock")) {
			return result;
		}
		JSONObject fdWhereBlock = common.getJSONObject("fdWhereBlock");
		// Only the first key present is read, in the order commonCfg, pcCfg, mobileCfg; for
		// example, when both commonCfg and mobileCfg exist, the mobile conditions are ignored.
		if (fdWhereBlock.containsKey("commonCfg")) {
			JSONArray arr = fdWhereBlock.getJSONArray("commonCfg");
			this.getIncParamsArr(result, arr, listview);
		} else if (fdWhereBlock.containsKey("pcCfg")) {
			JSONArray pcArr = fdWhereBlock.getJSONArray("pcCfg");
			this.getIncParamsArr(result, pcArr, listview);
		} else if (fdWhereBlock.containsKey("mobileCfg")) {
			JSONArray mobileArr = fdWhereBlock.getJSONArray("mobileCfg");
			this.getIncParamsArr(result, mobileArr, listview);
		}
		return result;
	}

	/**
	 * 获取指定配置的入参集合
	 */
	private List<String> getIncParamsArr(List<String> result, JSONArray arr, ModelingAppCollectionView listview)
			throws Exception {
		if (ArrayUtil.isEmpty(arr)) {
			return result;
		}
		JSONArray resultArr = new JSONArray();
		for (Object obj : arr) {
			JSONObject json = (JSONObject) obj;
			if (!json.containsKey("fieldValue")) {
				continue;
			}
			String inputType = json.getString("fieldValue");
			if (!"!{dynamic}".equals(inputType)) {
				continue;
			}
			String field = json.getString("field");
			String fieldOperator = json.getString("fieldOperator");
			String fieldType = json.getString("fieldType");
			// The parameter name is derived from both the field and its operator, so the same
			// field used with two operators yields two distinct parameters.
			String paramName = ViewIncParamUtil.handleParamName(field, fieldOperator);
			String operator = "";
			if (StringUtil.isNotNull(fieldOperator)) {
				// The type-specific enum that holds operator labels is keyed by the last
				// "|"-separated segment of fieldType; for a value "a|b|c", the lookup uses "c".
				String[] split = fieldType.split("\\|");
				JSONArray enumArr = ViewIncParamUtil.getEnumArrayByFieldType(split[split.length - 1]);
				operator = ViewIncParamUtil.getOperatorText(fieldOperator, enumArr);
			}
			String paramText = ModelingAppListviewEnumUtil.getPropertyByFieldAndType(listview, field, fieldType);
			JSONObject resultJSON = new JSONObject();
			resultJSON.put("paramText", paramText);
			resultJSON.put("operator", operator);
			resultJSON.put("paramName", paramName);
			resultJSON.put("fieldType", fieldType);
			resultArr.add(resultJSON);
		}
		// The array is inserted at index 0 rather than appended, so callers reading the first
		// element get this array ahead of the "[]" seed.
		result.add(0, resultArr.toString());
		return result;
	}

	@SuppressWarnings("unchecked")
	private List<String> getListviewSimpleDictByFdModel(RequestContext requestInfo) throws Exception {
		List<String> result = new ArrayList<String>();
		String fdModelId = requestInfo.getParameter("fdModelId");
		if (StringUtil.isNull(fdModelId)) {
			return result;
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("modelingAppCollectionView.fdModel.fdId = :fdModelId");
		hqlInfo.setParameter("fdModelId", fdModelId);
		hqlInfo.setSelectBlock("modelingAppCollectionView.fdId, modelingAppCollectionView.fdName");
		// With a two-column select block, each row comes back as an Object[] whose index 0 is fdId
		// and index 1 is fdName, in select order.
		List<Object[]> foundValue = (List<Object[]>) findValue(hqlInfo);
		JSONArray arr = new JSONArray();
		for (Object[] objs : foundValue) {
			JSONObject jobj = new JSONObject();
			jobj.put("field", objs[0]);
			jobj.put("fieldText", objs[1]);
			arr.add(jobj);
		}
		result.add(arr.toString());
		return result;
	}

	@Override
	public JSONObject checkNewListView(String fdModelId) throws Exception {
		ModelingAppCollectionViewUtil modelingAppCollectionViewUtil = new ModelingAppCollectionViewUtil();
		boolean isExistNew = modelingAppCollectionViewUtil.checkNewListView(fdModelId);
		boolean isExistOldListview = modelingAppCollectionViewUtil.checkOldListView(fdModelId);
		boolean isExistOldMobile = modelingAppCollectionViewUtil.checkOldMobileListView(fdModelId);
		boolean isExistOld = false;
		if (isExistOldListview || isExistOldMobile) {
			isExistOld = true;
		}
		JSONObject rtn = new JSONObject();
		Map value = new HashMap();
		value.put("isExistNewListView", isExistNew);
		value.put("isExistOldListView", isExistOld);
		rtn.putAll(value);
		return rtn;
	}

	@Override
	public JSONArray getListViewDataByModelId(String fdModelId, String isMobile) throws Exception {
		ModelingAppCollectionViewUtil modelingAppCollectionViewUtil = new ModelingAppCollectionViewUtil();
		JSONArray rtn = new JSONArray();
		if (StringUtil.isNotNull(isMobile) && "true".equals(isMobile)) {
			List<ModelingAppMobileListView> mlistview = modelingAppCollectionViewUtil
					.getMobileListViewByModelId(fdModelId);
			for (ModelingAppMobileListView lv : mlistview) {
				JSONObject obj = new JSONObject();
				obj.put("fdId", lv.getFdId());
				obj.put("fdName", lv.getFdName());
				rtn.add(obj);
			}
		} else {
			List<ModelingAppListviewBase> listview = modelingAppCollectionViewUtil.getListViewByModelId(fdModelId);
			for (ModelingAppListviewBase lv : listview) {
				JSONObject obj = new JSONObject();
				obj.put("fdId", lv.getFdId());
				obj.put("fdName", lv.getFdName());
				rtn.add(obj);
			}
		}
		List<ModelingAppCollectionView> collectionView = modelingAppCollectionViewUtil
				.getCollectionViewByModelId(fdModelId);
		for (ModelingAppCollectionView cv : collectionView) {
			JSONObject obj = new JSONObject();
			obj.put("fdId", cv.getFdId());
			obj.put("fdName", cv.getFdName());
			rtn.add(obj);
		}
		return rtn;
	}

	@Override
	public JSONArray checkDelete(String[] ids) throws Exception {
		JSONArray arr = new JSONArray();
		List<ModelingAppCollectionView> list = this.findByPrimaryKeys(ids);
		if (!ArrayUtil.isEmpty(list)) {
			for (ModelingAppCollectionView listview : list) {
				JSONObject json = checkDelete(listview);
				if (!json.isEmpty()) {
					arr.add(json);
				}
			}
		} else {
			return arr;
		}
		return arr;
	}

	@Override
	public JSONObject checkDelete(IBaseModel modelObj) throws Exception {
		ModelingAppCollectionView listview = (ModelingAppCollectionView) modelObj;
		JSONObject json = new JSONObject();
		this.checkAppMobileRelation(listview, json);
		// Navigation references are found by a shared utility that is given this service, rather
		// than by a private method of this class.
		CheckDeleteUtil.checkNavRelation(this, listview.getFdId(), json);
		this.checkOperRelation(listview, json);
		this.checkViewRelation(listview, json);
		if (!json.isEmpty()) {
			json.put("fdId", listview.getFdId());
			json.put("subject", listview.getFdName());
		}
		return json;
	}

	@Override
	public void deleteByApplication(String fdAppId) throws Exception {

		List<ModelingAppCollectionView> list = this.findByAppId(fdAppId);
		if (list != null && list.size() > 0) {
			for (ModelingAppCollectionView listview : list) {
				this.delete(listview);
			}
		} else {
			return;
		}

	}

	@Override
	public List<ModelingAppCollectionView> findByAppId(String appId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(this.getModelName());
		// The where block is built from the table alias that HQLInfo derives from this service's
		// model name, so the path fdModel.fdApplication.fdId stays tied to that entity.
		String tableName = hqlInfo.getModelTable();
		hqlInfo.setWhereBlock(tableName + ".fdModel.fdApplication.fdId = :fdApplication");
		hqlInfo.setParameter("fdApplication", appId);
		return this.findList(hqlInfo);
	}

	@Override
	public void deleteByAppModel(ModelingAppModel appModel) throws Exception {
		List<ModelingAppCollectionView> list = this.findByModelId(appModel.getFdId());
		if (list != null && list.size() > 0) {
			for (ModelingAppCollectionView listview : list) {
				this.delete(listview);
			}
		} else {
			return;
		}

	}

	@Override
	public List<ModelingAppCollectionView> findByModelId(String fdModelId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("modelingAppCollectionView.fdModel.fdId = :fdModelId");
		hqlInfo.setParameter("fdModelId", fdModelId);
		List list = this.findList(hqlInfo);
		if (list != null) {
			return list;
		}
		return list;
	}

	@Override
	public ModelingAppCollectionView findOneByModelId(String fdModelId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("modelingAppCollectionView.fdModel.fdId = :fdModelId");
		hqlInfo.setParameter("fdModelId", fdModelId);
		return (ModelingAppCollectionView) this.findFirstOne(hqlInfo);
	}

	/**
	 * Collects operations whose fdListView points at this view and stores their names and edit
	 * links under "opers".
	 */
	private void checkOperRelation(ModelingAppCollectionView listview, JSONObject json) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(SysModelingOperation.class.getName());
		hqlInfo.setWhereBlock(" sysModelingOperation.fdListView.fdId = :fdId");
		hqlInfo.setParameter("fdId", listview.getFdId());
		List<SysModelingOperation> operList = this.findList(hqlInfo);
		if (!ArrayUtil.isEmpty(operList)) {
			JSONArray arr = new JSONArray();
			JSONObject obj = new JSONObject();
			for (SysModelingOperation oper : operList) {
				obj.put("text", oper.getFdName());
				obj.put("url", "/sys/modeling/base/sysModelingOperation.do?method=edit&fdId=" + oper.getFdId());
				arr.add(obj);
			}
			json.put("opers", arr);
		}
	}

	/**
	 * Collects business-view tabs that reference this view by fdCollectionViewId, labelling each
	 * entry with its parent view's name and storing the results under "views"; the edit link needs
	 * both the model id and the parent view id.
	 */
	private void checkViewRelation(ModelingAppCollectionView listview, JSONObject json) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName( ModelingAppViewtab.class.getName());
		hqlInfo.setWhereBlock(" modelingAppViewtab.fdCollectionViewId = :fdId");
		hqlInfo.setParameter("fdId", listview.getFdId());
		List<ModelingAppViewtab> viewtabList = this.findList(hqlInfo);
		if (!ArrayUtil.isEmpty(viewtabList)) {
			JSONArray arr = new JSONArray();
			JSONObject obj = new JSONObject();
			for (ModelingAppViewtab viewtab : viewtabList) {
				obj.put("text", viewtab.getFdMain().getFdName());
				obj.put("url", "/sys/modeling/base/modelingAppView.do?method=edit&isInDialog=true&fdModelId="
						+ viewtab.getFdModel().getFdId() + "&fdId=" + viewtab.getFdMain().getFdId());
				arr.add(obj);
			}
			json.put("views", arr);
		}
		
	}

	/**
	 * Mobile home pages have no foreign key to the view, so this check looks for the view id as a
	 * substring anywhere in their design configuration and stores matches under "mobileHome", each
	 * labelled with the application name.
	 */
	private void checkAppMobileRelation(ModelingAppCollectionView listview, JSONObject json) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(ModelingAppMobile.class.getName());
		hqlInfo.setWhereBlock(" modelingAppMobile.fdDesignCfg like :fdId");
		hqlInfo.setParameter("fdId", "%"+listview.getFdId()+"%");
		List<ModelingAppMobile> navList = this.findList(hqlInfo);
		if (!ArrayUtil.isEmpty(navList)) {
			JSONArray arr = new JSONArray();
			JSONObject obj = new JSONObject();
			for (ModelingAppMobile nav : navList) {
				obj.put("text", nav.getFdApplication().getFdName());
				obj.put("url", "/sys/modeling/base/mobile/modelingAppMobile.do?method=edit&fdAppId=" + nav.getFdApplication().getFdId() + "&fdId=" + nav.getFdId());
				arr.add(obj);
			}
			json.put("mobileHome", arr);
		}
		
	}

	@Override
	public List getBizView(String modelMainId)
			throws Exception {
		HQLInfo hql = new HQLInfo();
        hql.setModelName("com.selnotix.kmss.sys.modeling.base.model.ModelingAppView");
        hql.setSelectBlock("fdId,fdName,fdMobile,fdIsNew");
        hql.setWhereBlock("fdModel.fdId=:fdModelId");
        hql.setParameter("fdModelId", modelMainId);
        return findValue(hql);
	}

}
