/*
 * Serves list-view records: it finds them by application or model, answers data requests, reports
 * what still references a view before deletion, deletes in bulk, and decides whether the current
 * user may use a view. getDataList routes on the request's "method" parameter and returns a list
 * whose first element is one JSON array string. checkDelete gathers references from navigation,
 * operations and view tabs into one JSON object per view. isAuthEnabled checks access in order:
 * system admin, business admin, URL access to the application index, then the view's reader list.
 * The collection service is fetched from Spring once and cached for later calls.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.auth.util.SysModelingAuthUtils;
import com.selnotix.kmss.sys.modeling.base.dao.IModelingAppListviewDao;
import com.selnotix.kmss.sys.modeling.base.formlog.service.mapping.ModelingFieldMappingDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppViewtab;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.profile.model.ModelingAppNav;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppListviewBaseService;
import com.selnotix.kmss.sys.modeling.base.util.CheckDeleteUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppListviewEnumUtil;
import com.selnotix.kmss.sys.modeling.base.util.ViewIncParamUtil;
import com.selnotix.kmss.sys.modeling.main.views.service.IModelingAppCollectionService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.query.NativeQuery;
import org.hibernate.query.Query;

/**
 * 视图 业务实现
 * 
 */
public abstract class ModelingAppListviewBaseServiceImp
		extends ModelingFieldMappingDataServiceImp
		implements IModelingAppListviewBaseService {

	private IModelingAppCollectionService modelingAppCollectionService;
	/**
	 * Lazily looks up the bean on first use, so later calls reuse the cached reference; it is
	 * needed only when an id is not a list view.
	 */
	protected IModelingAppCollectionService getModelingAppCollectionService() {
		if(modelingAppCollectionService == null) {
			modelingAppCollectionService = (IModelingAppCollectionService) SpringBeanUtil
					.getBean("modelingAppCollectionService");
		}
		return modelingAppCollectionService;
	}
	
	@Override
	public Query createHbmQuery(HQLInfo hqlInfo) throws Exception {
		// Casting fails with ClassCastException if the configured DAO does not implement
		// IModelingAppListviewDao.
		IModelingAppListviewDao dao = (IModelingAppListviewDao) getBaseDao();
		return dao.createHbmQuery(hqlInfo);
	}

	@Override
	public List<ModelingAppListviewBase> findByAppId(String appId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(getModelName());
		// The where clause is built on the table alias taken from getModelName, so it works for
		// whichever concrete subclass model is set.
		String tableName = hqlInfo.getModelTable();
		hqlInfo.setWhereBlock(tableName + ".fdModel.fdApplication.fdId = :fdApplication");
		hqlInfo.setParameter("fdApplication", appId);
		return this.findList(hqlInfo);
	}

	@Override
	public List<String> getDataList(RequestContext requestInfo)
			throws Exception {
		String method = requestInfo.getParameter("method");
		// Any other or missing "method" value falls through to the per-model simple dictionary.
		if ("getIncParams".equals(method)) {
			return this.getIncParams(requestInfo);
		} else {
			return this.getListviewSimpleDictByFdModel(requestInfo);
		}

	}

	private List<String> getIncParams(RequestContext requestInfo)
			throws Exception {
		// The default "[]" is the only element returned when there is no id, no record, no where
		// block or an empty array.
		List<String> result = new ArrayList<String>();
		result.add("[]");
		String fdId = requestInfo.getParameter("fdId");
		if (StringUtil.isNull(fdId)) {
			return result;
		}
		IBaseModel model = findByPrimaryKey(fdId);
		if (model == null) {
			return result;
		}
		ModelingAppListviewBase listview = (ModelingAppListviewBase) model;

		String fdWhereBlock = listview.getFdWhereBlock();
		if(StringUtil.isNull(fdWhereBlock)) {
			return result;
		}
		
		// fdWhereBlock is parsed as a JSON array of condition objects; only entries whose
		// fieldValue is "!{dynamic}" become incoming parameters.
		JSONArray arr = JSONArray.fromObject(fdWhereBlock);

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

			// In json-lib, getString throws if the key is absent, so dynamic conditions must carry
			// field, fieldOperator and fieldType.
			String field = json.getString("field");
			String fieldOperator = json.getString("fieldOperator");
			String fieldType = json.getString("fieldType");
			String paramName = ViewIncParamUtil.handleParamName(field,
					fieldOperator);
			
			// 操作符
			String operator = "";
			if(StringUtil.isNotNull(fieldOperator)) {
				// Only the last "|" segment of fieldType picks the enum list used to turn the
				// operator into text; for example, "x|y" uses "y".
				String[] split = fieldType.split("\\|");
				JSONArray enumArr = ViewIncParamUtil.getEnumArrayByFieldType(split[split.length - 1]);
				operator = ViewIncParamUtil.getOperatorText(fieldOperator, enumArr);
			}
			
			String paramText = ModelingAppListviewEnumUtil
					.getPropertyByFieldAndType(listview, field, fieldType);

			JSONObject resultJSON = new JSONObject();
			resultJSON.put("paramText", paramText);
			resultJSON.put("operator", operator);
			resultJSON.put("paramName", paramName);
			resultJSON.put("fieldType", fieldType);
			resultArr.add(resultJSON);
		}
		// Inserting at index 0 puts the built array before the default, so the list becomes [built
		// array, "[]"].
		result.add(0, resultArr.toString());
		return result;
	}

	private List<String> getListviewSimpleDictByFdModel(
			RequestContext requestInfo) throws Exception {
		// Returns an empty list, not "[]", when fdModelId is missing.
		List<String> result = new ArrayList<String>();
		String fdModelId = requestInfo.getParameter("fdModelId");
		if (StringUtil.isNull(fdModelId)) {
			return result;
		}

		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("modelingAppListview.fdModel.fdId = :fdModelId");
		hqlInfo.setParameter("fdModelId", fdModelId);
		hqlInfo.setSelectBlock("modelingAppListview.fdId, modelingAppListview.fdName");
		List<Object[]> foundValue = findValue(hqlInfo);
		JSONArray arr = new JSONArray();
		for (Object[] objs : foundValue) {
			JSONObject jobj = new JSONObject();
			// Each row is [fdId, fdName], emitted as {field: id, fieldText: name}.
			jobj.put("field", objs[0]);
			jobj.put("fieldText", objs[1]);
			arr.add(jobj);
		}
		result.add(arr.toString());
		return result;
	}

	@Override
	public void deleteOprsByOprId(String fdOprId) {

		// Native SQL deletes operation links directly, bypassing entity loading; the positional
		// parameter 0 binds the operation id.
		NativeQuery query = getBaseDao().getHibernateSession()
				.createNativeQuery(
						"delete from modeling_app_listview_oper where fd_oper_id = ?");

		// Declaring the table as the query space lets Hibernate limit flushing and cache
		// invalidation to that table instead of every cached entity.
		query.addSynchronizedQuerySpace("modeling_app_listview_oper");
		query.setParameter(0, fdOprId).executeUpdate();

	}

	@Override
	public List<ModelingAppListviewBase> findByModelId(String fdModelId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("modelingAppListview.fdModel.fdId = :fdModelId");
		hqlInfo.setParameter("fdModelId", fdModelId);
		List<ModelingAppListviewBase> list = this.findList(hqlInfo);
		if (list != null) {
			return list;
		} else {
			return list;
		}
	}

	@Override
	public JSONArray checkDelete(String[] ids) throws Exception {
		JSONArray arr = new JSONArray();
		// Only views that still have references are added, so an empty array means every found id
		// can be deleted.
		List<ModelingAppListviewBase> list = this.findByPrimaryKeys(ids);
		if (!ArrayUtil.isEmpty(list)) {
			for (ModelingAppListviewBase listview : list) {
				JSONObject json = this.checkDelete(listview);
				if (json.isEmpty()) {
					continue;
				}
				arr.add(json);
			}
			return arr;
		}
		return arr;
	}

	@Override
	public JSONObject checkDelete(IBaseModel modelObj) throws Exception {
		ModelingAppListviewBase listview = (ModelingAppListviewBase) modelObj;
		JSONObject json = new JSONObject();
		// Each check adds its own key to json only when it finds references, so json stays empty
		// for an unreferenced view.
		CheckDeleteUtil.checkNavRelation(this, listview.getFdId(), json);
		this.checkOperRelation(listview, json);
		this.checkViewRelation(listview, json);
		// Id and subject are added only when a reference was found, which lets callers drop empty
		// results.
		if (!json.isEmpty()) {
			json.put("fdId", listview.getFdId());
			json.put("subject", listview.getFdName());
		}
		return json;
	}

	private void checkViewRelation(ModelingAppListviewBase listview,
			JSONObject json) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(ModelingAppViewtab.class.getName());
		// Matches view tabs whose fdListview is this view; each tab yields its main view's name
		// and an edit URL built from model and main ids.
		hqlInfo.setWhereBlock(" modelingAppViewtab.fdListview.fdId = :fdId");
		hqlInfo.setParameter("fdId", listview.getFdId());
		List<ModelingAppViewtab> viewtabList = this.findList(hqlInfo);
		if (!ArrayUtil.isEmpty(viewtabList)) {
			JSONArray arr = new JSONArray();
			JSONObject obj = new JSONObject();
			for (ModelingAppViewtab viewtab : viewtabList) {
				obj.put("text", viewtab.getFdMain().getFdName());
				obj.put("url",
						"/sys/modeling/base/modelingAppView.do?method=edit&isInDialog=true&fdModelId="
								+ viewtab.getFdModel().getFdId() + "&fdId="
								+ viewtab.getFdMain().getFdId());
				arr.add(obj);
			}
			json.put("views", arr);
			return;
		}
	}

	private void checkOperRelation(ModelingAppListviewBase listview,
			JSONObject json) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(SysModelingOperation.class.getName());
		// Matches operations bound to this view by fdListView; each adds its name and an edit URL.
		hqlInfo.setWhereBlock(" sysModelingOperation.fdListView.fdId = :fdId");
		hqlInfo.setParameter("fdId", listview.getFdId());
		List<SysModelingOperation> operList = this.findList(hqlInfo);
		if (!ArrayUtil.isEmpty(operList)) {
			JSONArray arr = new JSONArray();
			JSONObject obj = new JSONObject();
			for (SysModelingOperation oper : operList) {
				obj.put("text", oper.getFdName());
				obj.put("url",
						"/sys/modeling/base/sysModelingOperation.do?method=edit&fdId="
								+ oper.getFdId());
				arr.add(obj);
			}
			json.put("opers", arr);
			return;
		}
	}

	private void checkNavRelation(ModelingAppListviewBase listview,
			JSONObject json) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(ModelingAppNav.class.getName());
		// Matches navigation records whose fdNavContent contains the view id anywhere, so an id
		// that appears as a substring of other content also matches.
		hqlInfo.setWhereBlock(" modelingAppNav.fdNavContent like :fdId");
		hqlInfo.setParameter("fdId", "%" + listview.getFdId() + "%");
		List<ModelingAppNav> navList = this.findList(hqlInfo);
		if (!ArrayUtil.isEmpty(navList)) {
			JSONArray arr = new JSONArray();
			JSONObject obj = new JSONObject();
			for (ModelingAppNav nav : navList) {
				obj.put("text", nav.getFdApplication().getFdName());
				obj.put("url",
						"/sys/modeling/base/modelingAppNav.do?method=edit&fdAppId="
								+ nav.getFdApplication().getFdId() + "&fdId="
								+ nav.getFdId());
				arr.add(obj);
			}
			json.put("navs", arr);
			return;
		}
	}

	@Override
	public void deleteByAppModel(ModelingAppModel appModel) throws Exception {
		// An empty or null result deletes nothing; otherwise each view goes through the service's
		// delete.
		List<ModelingAppListviewBase> list = this
				.findByModelId(appModel.getFdId());
		if (list != null && list.size() > 0) {
			for (ModelingAppListviewBase listview : list) {
				delete(listview);
			}
			return;
		}
	}

	@Override
	public void deleteByApplication(String fdAppId) throws Exception {
		List<ModelingAppListviewBase> list = this.findByAppId(fdAppId);
		if (list != null && list.size() > 0) {
			for (ModelingAppListviewBase listview : list) {
				delete(listview);
			}
			return;
		}
	}

	@Override
	public boolean isAuthEnabled(String listviewId) throws Exception {
		if (StringUtil.isNull(listviewId)) {
			throw new IllegalArgumentException("listviewId is null");
		}
		
		// A missing list view makes the id be treated as a collection, and the collection service
		// decides.
		ModelingAppListview listview = (ModelingAppListview) findByPrimaryKey(listviewId);
		if (listview == null) {
			return getModelingAppCollectionService().isCollectionAuthEnabled(listviewId);
		}
		if(UserUtil.checkRole("SYSROLE_ADMIN")) {
			return true;
		}

		// 业务管理员，有用使用所以业务权限
		if (SysModelingAuthUtils
				.isBusinessAdmin(listview.getFdModel().getFdApplication())) {
			return true;
		}
		String url = "/sys/modeling/main/index.jsp?fdAppId="
				+ listview.getFdModel().getFdApplication().getFdId();
		// Denied GET access to the application's index page rejects the user before readers are
		// examined.
		if (!UserUtil.checkAuthentication(url, "GET")) {
			return false;
		}
		List<SysOrgElement> readers = listview.getAuthSearchReaders();
		// No configured readers means any user who reached this step may use the view.
		if (ArrayUtil.isEmpty(readers)) {
			return true;
		}
		List<String> readerIds = new ArrayList<String>();
		for (int i = 0; i < readers.size(); i++) {
			readerIds.add(readers.get(i).getFdId());
		}
		// Access is granted if any reader id, whether a person or an organisation element, is
		// among the user's authorised org ids.
		return ArrayUtil.isListIntersect(readerIds,
				UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
	}
	@Override
	public List<String> existListViewId(String ids) throws Exception {
		List<String> lists = new ArrayList();
		if(StringUtil.isNull(ids)) {
			return lists;
		}
		// A ";" triggers the batch path: "a;b;c" becomes an IN clause over the three ids, and only
		// ids that exist are returned.
		if(ids.contains(";")) {
			HQLInfo hqlInfo = new HQLInfo();
			
			String where = HQLUtil.buildLogicIN("modelingAppListview.fdId", Arrays.asList(ids.split(";")));
			hqlInfo.setWhereBlock(where);
			
			List<ModelingAppListview> list = this.findList(hqlInfo);
			for(int i = 0;i < list.size();i++) {
				if(list.get(i) != null) {
					lists.add(list.get(i).getFdId());
				}
			}
			return lists;
		}
		// A single id returns a one-element list if found, otherwise an empty list.
		ModelingAppListview modelingAppListview = (ModelingAppListview) findByPrimaryKey(ids,ModelingAppListview.class, true);
		if(modelingAppListview != null) {
			lists.add(modelingAppListview.getFdId());
		}
		return lists;
	}
}
