/*
 * Resolves which view drives the operation buttons shown for a record, reports what still refers
 * to a view before it is deleted, and removes views by model or by application. loadOpersVO takes
 * the view from a view id, else from a listview id, else from the main model name. For a listview
 * id it tries a desktop listview, then a mobile listview with its paired desktop listview, then a
 * collection search model built from the request. When no view is found that way, it uses the
 * model's default view for the current client type. The chosen view, or its absence, goes to
 * ViewoperUtil to build the button list. Helper services are fetched by bean name on first use and
 * kept in fields, and subclasses supply the listview service.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.modeling.base.constant.ViewIncParamConstant;
import com.selnotix.kmss.sys.modeling.base.formlog.service.mapping.ModelingFieldMappingDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppViewBase;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppViewtab;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobileListView;
import com.selnotix.kmss.sys.modeling.base.pcmobile.service.IModelingPcAndMobileListViewService;
import com.selnotix.kmss.sys.modeling.base.pcmobile.util.ModelingPcAndMobileUtil;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppListviewBaseService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppListviewCategoryDictLoader;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppListviewDictLoader;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppViewBaseService;
import com.selnotix.kmss.sys.modeling.base.util.CheckDeleteUtil;
import com.selnotix.kmss.sys.modeling.base.util.ViewoperUtil;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.views.actions.ModelingAppCollectionListviewAction;
import com.selnotix.kmss.sys.modeling.main.views.actions.ModelingBaseCollectionViewAction;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormDbTableService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 操作视图
 */
public abstract class ModelingAppViewBaseServiceImp extends ModelingFieldMappingDataServiceImp implements IModelingAppViewBaseService, ViewIncParamConstant {

	private static final Logger log = LoggerFactory.getLogger(ModelingAppViewBaseServiceImp.class);

	private ISysFormDbTableService sysFormDbTableService;

	/**
	 * Resolved by bean name on the first call and kept in the field for later calls.
	 */
	public ISysFormDbTableService getSysFormDbTableService() {
		if (sysFormDbTableService == null) {
			sysFormDbTableService = (ISysFormDbTableService) SpringBeanUtil
					.getBean("sysFormDbTableService");
		}
		return sysFormDbTableService;
	}
	private IModelingAppListviewDictLoader modelingAppListviewCategoryDictLoader;

	/**
	 * Returns the bean named modelingAppListviewCategoryDictLoader; getSqlTableField and
	 * getColumnProperty cast it to IModelingAppListviewCategoryDictLoader to call loadDict.
	 */
	public IModelingAppListviewDictLoader getModelingAppListviewModelDictService() {
		if (modelingAppListviewCategoryDictLoader == null) {
			modelingAppListviewCategoryDictLoader = (IModelingAppListviewDictLoader) SpringBeanUtil
					.getBean("modelingAppListviewCategoryDictLoader");
		}
		return modelingAppListviewCategoryDictLoader;
	}

	/**
	 * Supplied by each subclass; loadOpersVO uses it to look up both desktop and mobile listviews
	 * by id.
	 */
	abstract public IModelingAppListviewBaseService getModelingAppListviewService();

	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		if (sysNotifyMainCoreService == null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
					.getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}
	
	/**
	 * Empty body, so no form setting is applied by this class.
	 */
	public void initCoreServiceFormSetting(IExtendForm form,
			IBaseModel model,
			RequestContext requestContext) throws Exception {

	}

	/**
	 * Selects every view whose fdModel id equals the given model's id, using the table alias
	 * HQLInfo derives from this service's model name; fdModel must be non-null.
	 */
	@Override
	public List<ModelingAppViewBase> findByFdModel(ModelingAppModel fdModel) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(this.getModelName());
		String tableName = hqlInfo.getModelTable();

		hqlInfo.setWhereBlock(tableName + ".fdModel.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdModel.getFdId());

		return findList(hqlInfo);
	}

	/**
	 * Requires fdId and at least one of viewId, listviewId or modelName; e.g. id "a" with all
	 * three empty throws, while id "a" with only modelName set passes.
	 */
	public void checkParams(String id, String modelName, String listviewId, String viewId) throws IllegalArgumentException {
		if(StringUtil.isNull(id)) {
			throw new IllegalArgumentException("参数fdId不可为空");
		}
		if(StringUtil.isNull(viewId) && StringUtil.isNull(listviewId) && StringUtil.isNull(modelName)) {
			throw new IllegalArgumentException("必须有一个可选参数：viewId、listviewId、modelName");
		}
	}

	@Override
	public List<Map<String, String>> loadOpersVO(String fdMainModelId, String fdMainModelName, String listviewId, String viewId, HttpServletRequest request) throws IllegalArgumentException {
		// Argument errors from checkParams reach the caller; later failures are caught below and
		// give an empty list.
		checkParams(fdMainModelId, fdMainModelName, listviewId, viewId);

		List<Map<String, String>> operList = new ArrayList<Map<String, String>>();

		try {
			ModelingAppViewBase view = null;
			ModelingAppListviewBase listview = null;

			String fdModelId = null;

			// viewId wins over listviewId, which wins over modelName; only the first non-empty one
			// is used.
			if (StringUtil.isNotNull(viewId)) {
				view = (ModelingAppViewBase) findByPrimaryKey(viewId);
				if (view == null) {
					throw new NoRecordException();
				}
			} else if (StringUtil.isNotNull(listviewId)) {
				listview = (ModelingAppListviewBase) getModelingAppListviewService().findByPrimaryKey(listviewId);
				if (listview == null) {
					// A listview id that is not found as a desktop listview is retried as a mobile
					// listview.
					ModelingAppMobileListView mobileListView = (ModelingAppMobileListView) getModelingAppListviewService()
							.findByPrimaryKey(listviewId, ModelingAppMobileListView.class, true);
					if (mobileListView == null) {
						// When neither listview type matches, the request itself is asked for a
						// collection search model, whose view and main model name are then used.
						ModelingBaseCollectionViewAction modelingBaseCollectionViewAction = new ModelingAppCollectionListviewAction();

						listview = modelingBaseCollectionViewAction.getModelingSearchModel(request);
						if (listview == null) {
							throw new NoRecordException();
						} else {
							view = listview.getFdView();
							fdMainModelName = listview.getFdModel().getFdMainModelName();
						}
					} else {
						// A mobile listview shared with the desktop client takes its paired
						// desktop listview's view; otherwise view stays null here and the default
						// view is looked up below.
						if (mobileListView.getFdPcAndMobile()) {
							//启用PC端请求时，请求PC视图所启用的操作
							//查询当前移动端视图所对应的PC端视图
							ModelingPcAndMobileListView pcAndMobileView = this.getPcAndMobileListViewByMobileViewId(mobileListView.getFdId());
							if (pcAndMobileView == null) {
								view = null;
							} else {
								view = pcAndMobileView.getPcView().getFdView();
							}
						}
						fdMainModelName = mobileListView.getFdModel().getFdMainModelName();
						// Kept because listview stays null on the mobile path, so the default-view
						// lookup below needs the mobile listview's model id.
						fdModelId = mobileListView.getFdModel().getFdId();
					}
				} else {
					view = listview.getFdView();
					fdMainModelName = listview.getFdModel().getFdMainModelName();
				}
				// Any listview path that ends without a view falls back to the model's default
				// view for the client type read from the request.
				if (view == null) {
					view = findDefaultView(listview != null ? listview.getFdModel().getFdId() : fdModelId, ModelingPcAndMobileUtil.judgePc(request));
				}
			} else if (StringUtil.isNotNull(fdMainModelName)) {
				// The class must be a ModelingAppModelMainBase subclass.
				if (!ModelingAppModelMainBase.class.isAssignableFrom(ClassUtils.forName(fdMainModelName))) {
					throw new IllegalArgumentException("modelName instance class must be instanceof ModelingAppModelMainBase");
				}

				// Loads the record by id from the named entity; when the result is not a
				// ModelingAppModelMainBase, such as when no row is found, view stays null.
				IBaseModel mainModel = getMainModel(fdMainModelName, fdMainModelId);
				ModelingAppModelMainBase modelingAppModelMainBase;

				if (mainModel instanceof ModelingAppModelMainBase) {
					modelingAppModelMainBase = (ModelingAppModelMainBase) mainModel;
					view = findDefaultView(modelingAppModelMainBase.getFdModel().getFdId(), ModelingPcAndMobileUtil.judgePc(request));
				}
			}

			// With no view, the list is built from the record id and model name alone.
			if (view == null) {
				return ViewoperUtil.buildDefaultOperList(fdMainModelId, fdMainModelName);
			}
			// listview is null on the viewId, mobile and modelName paths.
			return ViewoperUtil.buildOperList(fdMainModelId, view, request, listview, ModelingPcAndMobileUtil.judgePc(request));
		} catch (Exception e) {
			// Exceptions, including NoRecordException for an unknown id, are logged as warnings
			// and the empty operList is returned.
			log.warn("读取业务操作按钮展现所需的数据", e);
		}

		return operList;
	}

	/**
	 * Returns the first pairing record whose mobileView id matches the given mobile listview id;
	 * the query parameter keeps the name pcViewId.
	 */
	public ModelingPcAndMobileListView getPcAndMobileListViewByMobileViewId(String listViewId) throws Exception {
		IModelingPcAndMobileListViewService viewService = (IModelingPcAndMobileListViewService) SpringBeanUtil.getBean("modelingPcAndMobileListViewService");
		HQLInfo pamHql = new HQLInfo();
		pamHql.setModelName(ModelingPcAndMobileListView.class.getName());

		pamHql.setWhereBlock(" modelingPcAndMobileListView.mobileView.fdId = :pcViewId");
		pamHql.setParameter("pcViewId", listViewId);
		return (ModelingPcAndMobileListView) viewService.findFirstOne(pamHql);
	}


	/**
	 * Strips the package and lowercases the first letter, e.g. com.x.ModelingAppModelMain becomes
	 * modelingAppModelMain; a name without a dot is used whole.
	 */
	public String getSimpleName(String className) {
		className = className.substring(className.lastIndexOf('.') + 1);
		return className.substring(0, 1).toLowerCase() + className.substring(1);
	}

	/**
	 * Appends to the caller's builder; e.g. id abc with com.x.ModelingAppModelMain adds
	 * /sys/modeling/main/modelingAppModelMain.do?method=view&fdId=abc.
	 */
	public void buildViewUrl(StringBuilder urlRef, String id, String viewModelName) {
		urlRef.append("/sys/modeling/main/")
			  .append(getSimpleName(viewModelName))
			  .append(".do?method=view&fdId=")
			  .append(id);
	}

	/**
	 * 查找标签中对应的表单id
	 */
	public String findSubFdId(String id, ModelingAppViewBase view, ModelingAppViewtab tab) {
		// Reads the tab's relation column for row id from the view model's table. When the tab has
		// no sub-field, it returns that value only if it is a document id of an existing record of
		// the tab's model.
		try {
			String[] sqlTableField = getSqlTableField(view.getFdModel(),tab.getFdRelationMainField());
			String tableName = sqlTableField[0];
			String fdColumn = sqlTableField[1];
			// Table and column names are joined into the SQL text; only the row id is bound as a
			// parameter.
			String sql = "select " + fdColumn + " from " + tableName + " where fd_id = :fdId";
			Object mainTableValue = getBaseDao().getHibernateSession().createNativeQuery(sql).setParameter("fdId", id).uniqueResult();
			// 表单数据
			if (StringUtil.isNull(tab.getFdRelationSubField())) {
				// Values shorter than 32 characters are not taken as document ids, so null, empty
				// or short values give null.
				if (mainTableValue == null || mainTableValue.toString().length() < 32) {
					return null;
				}

				if (!getBaseDao().isExist(tab.getFdModel().getFdMainModelName(), mainTableValue.toString())) {
					log.info("该文档不存在，"+tab.getFdModel().getFdMainModelName()+"(" + mainTableValue.toString() + ")");
					return null;
				}

				return mainTableValue.toString();
			}
		} catch (Exception e) {
			// Any exception from the lookup or the query is logged, and null is returned.
			log.error("查找标签中对应表单时发生异常", e);
		}
		return null;
	}
	/**
	 * Returns {table, column}. For an extended simple property the column is the property name and
	 * the table is the form table found by model id; for other properties it is the mapped column
	 * and the table of the model's loaded dictionary.
	 */
	private String[] getSqlTableField(ModelingAppModel model,String fdField)throws Exception{
		String fdColumn = "";
		String tableName = "";
		SysDictCommonProperty property = getColumnProperty(model, fdField);
		if(property instanceof SysDictExtendSimpleProperty){
			fdColumn = property.getName();
			tableName = findTableName(model.getFdId());
		}else{
			fdColumn = property.getColumn();
			SysDictModel dictModel = ((IModelingAppListviewCategoryDictLoader) getModelingAppListviewModelDictService()).loadDict(model.getFdMainModelName(), model.getFdId());
			tableName = dictModel.getTable();
		}
		return new String[]{tableName,fdColumn};
	}
	/**
	 * Takes the first fdTable value among form table records for the model id, or null when there
	 * are none; the id is written straight into the condition string.
	 */
	public String findTableName(String fdModelId) throws Exception{
		List<String> xformList = getSysFormDbTableService().findValue("fdTable", "fdModelId='" + fdModelId + "'", null);
		if(!ArrayUtil.isEmpty(xformList)){
			return xformList.get(0);
		}
		return null;
	}
	/**
	 * Searches the model's loaded dictionary in order for a property whose name equals fdField;
	 * null when the dictionary is missing or nothing matches. fdField must be non-null.
	 */
	public SysDictCommonProperty getColumnProperty(ModelingAppModel model,String fdField)throws Exception{
		SysDictModel dictModel = ((IModelingAppListviewCategoryDictLoader) getModelingAppListviewModelDictService()).loadDict(model.getFdMainModelName(), model.getFdId());
		if(dictModel != null){
			List<SysDictCommonProperty> propertyList = dictModel.getPropertyList();
			for(SysDictCommonProperty property : propertyList){
				if(fdField.equals(property.getName())){
					return property;
				}
			}
		}
		return null;
	}
	/**
	 * Lists the views whose model id matches; used by deleteByAppModel.
	 */
	private List<ModelingAppViewBase> findByModelId(String fdModelId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("modelingAppView.fdModel.fdId = :fdModelId");
		hqlInfo.setParameter("fdModelId", fdModelId);

		List<ModelingAppViewBase> list  = this.findList(hqlInfo);
		if(list!=null){
			return list;
		}
		return list;
	}
	/**
	 * Lists the views whose model belongs to the given application; used by deleteByApplication.
	 */
	private List<ModelingAppViewBase> findByAppId(String fdAppId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("modelingAppView.fdModel.fdApplication.fdId = :fdAppId");
		hqlInfo.setParameter("fdAppId", fdAppId);

		List<ModelingAppViewBase> list  = this.findList(hqlInfo);
		if(list!=null){
			return list;
		}
		return list;
	}

	/**
	 * Deletes each view of the model one at a time through this service's delete; a null or empty
	 * result does nothing.
	 */
	@Override
	public void deleteByAppModel(ModelingAppModel appModel) throws Exception {
		List<ModelingAppViewBase> list = findByModelId(appModel.getFdId());
		if(list==null || list.size()<=0){
			return ;
		}
		for(ModelingAppViewBase view: list){
			delete(view);
		}
	}

	@Override
	public void deleteByApplication(String fdAppId) throws Exception {
		List<ModelingAppViewBase> list = findByAppId(fdAppId);
		if(list==null || list.size()<=0){
			return ;
		}
		for(ModelingAppViewBase view: list){
			delete(view);
		}
	}

	@Override
	public JSONArray checkDelete(String[] ids) throws Exception {
		JSONArray arr = new JSONArray();
		List<ModelingAppViewBase> list = findByPrimaryKeys(ids);
		if(ArrayUtil.isEmpty(list)){
			return arr;
		}
		for(ModelingAppViewBase listview: list){
			JSONObject json = checkDelete(listview);
			if(!json.isEmpty()){
				arr.add(json);
			}
		}
		return arr;
	}

	@Override
	public JSONObject checkDelete(IBaseModel modelObj) throws Exception {
		ModelingAppViewBase view = (ModelingAppViewBase) modelObj;
		JSONObject json = new JSONObject();
		checkOperRelation(view,json);
		checkViewRelation(view,json);
		CheckDeleteUtil.checkRelationRelation(this, view.getFdId(), json);
		if(!json.isEmpty()){
			json.put("fdId", view.getFdId());
			json.put("subject", view.getFdName());
		}
		return json;
	}
	/**
	 * Adds a listviews array of name and edit-URL pairs for every listview bound to this view;
	 * adds nothing when there are none.
	 */
	private void checkViewRelation(ModelingAppViewBase view,JSONObject json) throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(ModelingAppListview.class.getName());
		hqlInfo.setWhereBlock(" modelingAppListview.fdView.fdId = :fdId");
		hqlInfo.setParameter("fdId", view.getFdId());
		List<ModelingAppListview> listviewList = this.findList(hqlInfo);
		if(ArrayUtil.isEmpty(listviewList)){
			return ;
		}
		JSONArray arr = new JSONArray();
		JSONObject obj;
		for(ModelingAppListview listview : listviewList){
			obj = new JSONObject();
			obj.put("text", listview.getFdName());
			obj.put("url", "/sys/modeling/base/modelingAppListview.do?method=edit&isInDialog=true&fdModelId="+listview.getFdModel().getFdId()+"&fdId="+listview.getFdId());
			arr.add(obj);
		}
		json.put("listviews",arr);
	}
	/**
	 * Adds an opers array of name and edit-URL pairs for every operation bound to this view; adds
	 * nothing when there are none.
	 */
	private void checkOperRelation(ModelingAppViewBase view,JSONObject json) throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(SysModelingOperation.class.getName());
		hqlInfo.setWhereBlock(" sysModelingOperation.fdView.fdId = :fdId");
		hqlInfo.setParameter("fdId", view.getFdId());
		List<SysModelingOperation> operList = this.findList(hqlInfo);
		if(ArrayUtil.isEmpty(operList)){
			return ;
		}
		JSONArray arr = new JSONArray();
		JSONObject obj;
		for(SysModelingOperation oper : operList){
			obj = new JSONObject();
			obj.put("text", oper.getFdName());
			obj.put("url", "/sys/modeling/base/sysModelingOperation.do?method=edit&fdId="+oper.getFdId());
			arr.add(obj);
		}
		json.put("opers",arr);
	}

	/**
	 * Queries the named entity by fdId and returns the first row, or null when there is none; the
	 * caller's class name is used as the HQL model name.
	 */
	private IBaseModel getMainModel(String mainModelName, String fdId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(mainModelName);
		hqlInfo.setWhereBlock("fdId = :fdId");
		hqlInfo.setParameter("fdId", fdId);
		List models = this.findList(hqlInfo);
		if(models!=null && !models.isEmpty()) {
			return (IBaseModel) models.get(0);
		}
		return null;
	}

	/**
	 * Finds one view of the model that is marked default and either matches the client type or is
	 * flagged new. isMobile is true only when isPC is FALSE, so a null isPC counts as desktop.
	 */
	private ModelingAppViewBase findDefaultView(String fdModelId, Boolean isPC) throws Exception {
		HQLInfo pamHql = new HQLInfo();
		pamHql.setModelName(ModelingAppView.class.getName());
		String whereBlock = " modelingAppView.fdModel.fdId = :fdModelId and modelingAppView.fdIsDefault = :fdIsDefault and (modelingAppView.fdMobile = :isMobile or modelingAppView.fdIsNew = :fdIsNew)";
		pamHql.setWhereBlock(whereBlock);
		pamHql.setParameter("fdModelId", fdModelId);
		pamHql.setParameter("fdIsDefault", Boolean.TRUE);
		pamHql.setParameter("isMobile", Boolean.FALSE.equals(isPC));
		pamHql.setParameter("fdIsNew", true);
		pamHql.setAuthCheckType("SYS_NONE");
		// Only a first page of one row is fetched, so with several matches just one is returned.
		pamHql.setRowSize(1);
		pamHql.setPageNo(1);
		Page page=this.findPage(pamHql);
		ModelingAppViewBase defaultView = null;
		List<ModelingAppView> list = page.getList();
		if(list!=null && !list.isEmpty()) {
			defaultView = list.get(0);
		}
		return defaultView;
	}
}
