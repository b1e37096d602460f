/*
 * Service for a combined list view that pairs one PC list view with one mobile list view under a
 * main model. Creating one adds the PC view, then the mobile view, links both, and saves the
 * combined record last. Update and delete carry over to both paired views through their own
 * services. The query methods build ModelingAllViewsForm lists from combined views, collection
 * views, and standalone PC and mobile list views. Other methods check delete relations, turn a
 * view id into a URL, and merge the filter parameters of the paired views.
 */
package com.selnotix.kmss.sys.modeling.base.pcmobile.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.formlog.service.mapping.ModelingFieldMappingDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;
import com.selnotix.kmss.sys.modeling.base.mobile.service.IModelingAppMobileListViewService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.pcmobile.forms.ModelingAllViewsForm;
import com.selnotix.kmss.sys.modeling.base.pcmobile.forms.ModelingPcAndMobileForm;
import com.selnotix.kmss.sys.modeling.base.pcmobile.forms.ModelingPcAndMobileListViewForm;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobileListView;
import com.selnotix.kmss.sys.modeling.base.pcmobile.service.IModelingPcAndMobileListViewService;
import com.selnotix.kmss.sys.modeling.base.pcmobile.util.ModelingPcAndMobileUtil;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppListviewService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.util.CheckDeleteUtil;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;
import com.selnotix.kmss.sys.modeling.base.views.collection.service.IModelingAppCollectionViewService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ModelingPcAndMobileListViewServiceImp extends ModelingFieldMappingDataServiceImp implements IModelingPcAndMobileListViewService {

	/**
	 * Used only in saveBaseInfoByAjax, to load the main model when the converted record has none.
	 */
	private IModelingAppModelService modelingAppModelService;

	protected IModelingAppListviewService modelingAppListviewService;

	public void setModelingAppModelService(
			IModelingAppModelService modelingAppModelService) {
		this.modelingAppModelService = modelingAppModelService;
	}

	public void setModelingAppListviewService(
			IModelingAppListviewService modelingAppListviewService) {
		this.modelingAppListviewService = modelingAppListviewService;
	}

	protected IModelingAppMobileListViewService modelingAppMobileListViewService;

	public void setModelingAppMobileListViewService(
			IModelingAppMobileListViewService modelingAppMobileListViewService) {
		this.modelingAppMobileListViewService = modelingAppMobileListViewService;
	}

	
	private IModelingAppCollectionViewService modelingAppCollectionViewService;
	/**
	 * Unlike the other services, this one is not set by a setter: the first call looks the bean up
	 * by name and keeps it. Every use in this class goes through this getter rather than the
	 * field, so the lookup always happens before use.
	 */
	public IModelingAppCollectionViewService getModelingAppCollectionViewService() {
		if (modelingAppCollectionViewService == null) {
			modelingAppCollectionViewService = (IModelingAppCollectionViewService) SpringBeanUtil.getBean("modelingAppCollectionViewService");
		}
		return modelingAppCollectionViewService;
	}

	@Override
	public String saveBaseInfoByAjax(ModelingPcAndMobileForm form, HttpServletRequest request) throws Exception {
		// The caller must pass a ModelingPcAndMobileListViewForm, or the cast throws
		// ClassCastException.
		ModelingPcAndMobileListViewForm newForm = (ModelingPcAndMobileListViewForm) form;
		RequestContext requestContext = new RequestContext(request);
		// A fresh model is built from the request context and then filled from the form by
		// convertFormToModel.
		IBaseModel model = this.initModelSetting(requestContext);
		ModelingPcAndMobileListView pcAndMobileListView = (ModelingPcAndMobileListView) this.convertFormToModel(newForm, model, requestContext);
		// This fails only when neither the converted model nor the form carries a main model id. A
		// form id alone is used to look up and set modelMain.
		if(pcAndMobileListView.getModelMain() == null) {
			String mainModelId = newForm.getModelMainId();
			if(mainModelId == null) {
				throw new NullPointerException();
			}
			pcAndMobileListView.setModelMain((ModelingAppModel) modelingAppModelService.findByPrimaryKey(mainModelId));
		}
		// Creation time and creator are set here on the server, after conversion, so they replace
		// anything the form carried.
		pcAndMobileListView.setDocCreateTime(new Date());
		pcAndMobileListView.setDocCreator(UserUtil.getUser());
		
		// Each child view is built from the combined record and added through its own service
		// before being attached. The combined record is therefore saved last and refers to views
		// already added.
		ModelingAppListview pcView = ModelingPcAndMobileUtil.getListview(pcAndMobileListView);
		modelingAppListviewService.add(pcView);

		pcAndMobileListView.setPcView(pcView);

		ModelingAppMobileListView mobileView = ModelingPcAndMobileUtil.getMobileListView(pcAndMobileListView);
		modelingAppMobileListViewService.add(mobileView);

		pcAndMobileListView.setMobileView(mobileView);
		// The return value is whatever the inherited add returns for the combined record.
		return this.add(pcAndMobileListView);
	}

	@Override
	public JSONObject updateBaseInfoByAjax(String fdId, String fdName, String authReaderIds, Boolean fdIsDefault)
			throws Exception {
		// 重新设置模型名
		ModelingPcAndMobileListView pcAndMobileListView = (ModelingPcAndMobileListView) this.findByPrimaryKey(fdId);
		// The name is written onto the combined record before the util calls below, which work
		// from this record.
		pcAndMobileListView.setFdName(fdName);
		//重新设置阅读者列表
		if(StringUtil.isNotNull(authReaderIds)) {
			// Reader ids come as one semicolon-separated string, for example "a;b" becomes
			// ["a","b"], and are loaded in one findByPrimaryKeys call. A null or empty string
			// falls to the else branch and clears the readers.
			List auth = ((ISysOrgElementService) SpringBeanUtil.getBean("sysOrgElementService")).findByPrimaryKeys(authReaderIds.split(";"));
			pcAndMobileListView.setReaders(auth);
		}else{
			pcAndMobileListView.setReaders(new ArrayList<>());
		}
		//更新视图名称和阅读者信息
		ModelingPcAndMobileUtil.updateListview(pcAndMobileListView);
		ModelingPcAndMobileUtil.updateMobileListView(pcAndMobileListView);

		// This calls super.update, not this.update, so only the combined record goes through the
		// inherited update here. The paired views are not passed to their own services' update.
		super.update(pcAndMobileListView);
		return null;
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		ModelingPcAndMobileListView pcAndMobileListView = (ModelingPcAndMobileListView) modelObj;
		// Both ids are read before anything is deleted, because the combined record is removed
		// first. Both getPcView and getMobileView must be non-null here, or a NullPointerException
		// is thrown before any delete happens.
		String pcId = pcAndMobileListView.getPcView().getFdId();
		String mobileId = pcAndMobileListView.getMobileView().getFdId();
		super.delete(pcAndMobileListView);
		// The paired views are deleted by id after the combined record, PC first, then mobile.
		modelingAppListviewService.delete(pcId);
		modelingAppMobileListViewService.delete(mobileId);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		ModelingPcAndMobileListView pcAndMobileListView = (ModelingPcAndMobileListView) modelObj;
		// Each side is null-checked, so a record missing one view still updates the other view and
		// itself.
		if(pcAndMobileListView.getPcView() != null){
            modelingAppListviewService.update(pcAndMobileListView.getPcView());
        }
        if(pcAndMobileListView.getMobileView() != null){
            modelingAppMobileListViewService.update(pcAndMobileListView.getMobileView());
        }
		// The combined record is updated last, after whichever paired views exist.
		super.update(pcAndMobileListView);
	}

	@Override
	public List<SysOrgElement> listReaders(String fdId) throws Exception {
		ModelingPcAndMobileListView listView = (ModelingPcAndMobileListView) this.findByPrimaryKey(fdId);
		List<SysOrgElement> readers = listView.getReaders();
		// When the loaded association is empty, readers are read instead with a native SQL query
		// on modeling_pmlv_reader, keyed by this record's fdId. The query's rows are turned into
		// the returned list by ModelingPcAndMobileUtil.listReaders.
		if (readers.size() == 0) {
			String sql = new StringBuilder().append("select readers.auth_reader_id as auth_reader_id from modeling_pmlv_reader readers where readers.pc_list_view_id='").append(listView.getFdId()).append("'").toString();
			readers = ModelingPcAndMobileUtil.listReaders(sql);
		}
		return readers;
	}

	@Override
	public List<ModelingAllViewsForm> findAll(String fdModelId) throws Exception {
		// Results are added in a fixed order: combined views, then collection views, then
		// standalone PC list views, then standalone mobile list views. For example, a model with
		// one combined view, no collection views and two PC views with a null fdPcAndMobile yields
		// three forms, with the combined view first.
		List<ModelingAllViewsForm> result = new ArrayList<>();
		HQLInfo pamHql = new HQLInfo();
		pamHql.setModelName(ModelingPcAndMobileListView.class.getName());
		pamHql.setWhereBlock(" modelingPcAndMobileListView.modelMain.fdId = :fdModelId");
		pamHql.setParameter("fdModelId", fdModelId);
		// Each kind of view is queried with its own HQLInfo. The model name and the where block
		// name the entity, and the model id is bound as a named parameter.
		List<ModelingPcAndMobileListView> pcAndMobileList =  this.findList(pamHql);
		for (int i=0; i < pcAndMobileList.size(); i++) {
			result.add(ModelingAllViewsForm.getForm(pcAndMobileList.get(i)));
		}
		HQLInfo collectionHql = new HQLInfo();
		collectionHql.setModelName(ModelingAppCollectionView.class.getName());
		collectionHql.setWhereBlock(" modelingAppCollectionView.fdModel.fdId = :fdModelId");
		collectionHql.setParameter("fdModelId", fdModelId);
		// Collection views are queried through the collection view service, not through this
		// service's findList.
		List<ModelingAppCollectionView> collectionViewsList = this.getModelingAppCollectionViewService().findList(collectionHql);
		for(int i = 0; i< collectionViewsList.size();i++){
			result.add(ModelingAllViewsForm.getForm(collectionViewsList.get(i)));
		}
		//当pc和mobile属性为false时，表面这个是分离pc或移动端列表
		HQLInfo pcHql = new HQLInfo();
		pcHql.setModelName(ModelingAppListview.class.getName());
		pcHql.setWhereBlock(" modelingAppListview.fdModel.fdId = :fdModelId and (modelingAppListview.fdPcAndMobile IS NULL or  modelingAppListview.fdPcAndMobile IS FALSE)");
		pcHql.setParameter("fdModelId", fdModelId);
		// PC list views are queried through this service's findList, with the HQLInfo model name
		// set to the PC list view class. Views whose fdPcAndMobile is true are left out here,
		// since they are already covered by their combined view.
		List<ModelingAppListview> pcList = this.findList(pcHql);
		for (int i=0; i < pcList.size(); i++) {
			result.add(ModelingAllViewsForm.getForm(pcList.get(i)));
		}
		
		HQLInfo mobileHql = new HQLInfo();
		mobileHql.setModelName(ModelingAppMobileListView.class.getName());
		mobileHql.setWhereBlock(" modelingAppMobileListView.fdModel.fdId = :fdModelId  and (modelingAppMobileListView.fdPcAndMobile IS  NULL or  modelingAppMobileListView.fdPcAndMobile IS FALSE)");
		mobileHql.setParameter("fdModelId", fdModelId);
		// The same null-or-false filter on fdPcAndMobile keeps mobile views that belong to a
		// combined view out of the list.
		List<ModelingAppMobileListView> mobileList = this.findList(mobileHql);
		for(int i = 0; i < mobileList.size(); i++){
			result.add(ModelingAllViewsForm.getForm(mobileList.get(i)));
		}
		
		return result;
	}

	/**
	 * @param fdDevice pc 或者 mobile，如果为空，则默认返回所有
	 */
	@Override
	public List<ModelingAllViewsForm> findAllSelect(String fdModelId, String fdDevice) throws Exception {
		// Combined and collection views are always included; only the standalone PC and mobile
		// views depend on fdDevice.
		List<ModelingAllViewsForm> result = new ArrayList<>();
		HQLInfo pamHql = new HQLInfo();
		pamHql.setModelName(ModelingPcAndMobileListView.class.getName());
		pamHql.setWhereBlock(" modelingPcAndMobileListView.modelMain.fdId = :fdModelId");
		pamHql.setParameter("fdModelId", fdModelId);
		List<ModelingPcAndMobileListView> pcAndMobileList =  this.findList(pamHql);
		for (int i=0; i < pcAndMobileList.size(); i++) {
			result.add(ModelingAllViewsForm.getForm(pcAndMobileList.get(i)));
		}
		HQLInfo collectionHql = new HQLInfo();
		collectionHql.setModelName(ModelingAppCollectionView.class.getName());
		collectionHql.setWhereBlock(" modelingAppCollectionView.fdModel.fdId = :fdModelId");
		collectionHql.setParameter("fdModelId", fdModelId);
		List<ModelingAppCollectionView> collectionViewsList = this.getModelingAppCollectionViewService().findList(collectionHql);
		for(int i = 0; i< collectionViewsList.size();i++){
			result.add(ModelingAllViewsForm.getForm(collectionViewsList.get(i)));
		}

		// The match is exact and case-sensitive. "pc" gives PC views only and "mobile" gives
		// mobile views only. Null, or any other value such as "PC", falls to the last branch and
		// gives both, the same list as findAll.
		if ("pc".equals(fdDevice)) {
			//当pc和mobile属性为false时，表面这个是分离pc或移动端列表
			HQLInfo pcHql = new HQLInfo();
			pcHql.setModelName(ModelingAppListview.class.getName());
			pcHql.setWhereBlock(" modelingAppListview.fdModel.fdId = :fdModelId and (modelingAppListview.fdPcAndMobile IS NULL or  modelingAppListview.fdPcAndMobile IS FALSE)");
			pcHql.setParameter("fdModelId", fdModelId);
			List<ModelingAppListview> pcList = this.findList(pcHql);
			for (int i=0; i < pcList.size(); i++) {
				result.add(ModelingAllViewsForm.getForm(pcList.get(i)));
			}
		} else if ("mobile".equals(fdDevice)) {
			HQLInfo mobileHql = new HQLInfo();
			mobileHql.setModelName(ModelingAppMobileListView.class.getName());
			mobileHql.setWhereBlock(" modelingAppMobileListView.fdModel.fdId = :fdModelId  and (modelingAppMobileListView.fdPcAndMobile IS  NULL or  modelingAppMobileListView.fdPcAndMobile IS FALSE)");
			mobileHql.setParameter("fdModelId", fdModelId);
			List<ModelingAppMobileListView> mobileList = this.findList(mobileHql);
			for(int i = 0; i < mobileList.size(); i++){
				result.add(ModelingAllViewsForm.getForm(mobileList.get(i)));
			}
		} else {
			//当pc和mobile属性为false时，表面这个是分离pc或移动端列表
			HQLInfo pcHql = new HQLInfo();
			pcHql.setModelName(ModelingAppListview.class.getName());
			pcHql.setWhereBlock(" modelingAppListview.fdModel.fdId = :fdModelId and (modelingAppListview.fdPcAndMobile IS NULL or  modelingAppListview.fdPcAndMobile IS FALSE)");
			pcHql.setParameter("fdModelId", fdModelId);
			List<ModelingAppListview> pcList = this.findList(pcHql);
			for (int i=0; i < pcList.size(); i++) {
				result.add(ModelingAllViewsForm.getForm(pcList.get(i)));
			}

			HQLInfo mobileHql = new HQLInfo();
			mobileHql.setModelName(ModelingAppMobileListView.class.getName());
			mobileHql.setWhereBlock(" modelingAppMobileListView.fdModel.fdId = :fdModelId  and (modelingAppMobileListView.fdPcAndMobile IS  NULL or  modelingAppMobileListView.fdPcAndMobile IS FALSE)");
			mobileHql.setParameter("fdModelId", fdModelId);
			List<ModelingAppMobileListView> mobileList = this.findList(mobileHql);
			for(int i = 0; i < mobileList.size(); i++){
				result.add(ModelingAllViewsForm.getForm(mobileList.get(i)));
			}
		}

		return result;
	}

	@Override
	public JSONArray checkDelete(String[] ids) throws Exception {
		JSONArray arr=new JSONArray();
		// Each combined record found can add up to three JSON objects: its own relations, its PC
		// view's, and its mobile view's. Empty results are dropped. For example, two ids where
		// only one mobile view has relations give an array of one object.
		List<ModelingPcAndMobileListView> list=(List<ModelingPcAndMobileListView>) this.findByPrimaryKeys(ids);
		if(!ArrayUtil.isEmpty(list)){
			JSONObject jsonPam;
			JSONObject jsonPc;
			JSONObject jsonMobile;
			for(ModelingPcAndMobileListView pam : list){
				jsonPam=checkDelete(pam);
				if(!jsonPam.isEmpty()){
					arr.add(jsonPam);
				}
				//校验列表视图
				jsonPc=modelingAppListviewService.checkDelete(pam.getPcView());
				if(!jsonPc.isEmpty()){
					arr.add(jsonPc);
				}
				
				//校验移动端列表视图
				jsonMobile=checkDeleteMobile(pam.getMobileView());
				if(!jsonMobile.isEmpty()){
					arr.add(jsonMobile);
				}
			}
		}
		return arr;
	}
	/**
	 * 移动端相关视图关联、流程和任务关联校验
	 * @param listView
	 * @return
	 * @throws Exception
	 */
	public JSONObject checkDeleteMobile(ModelingAppMobileListView listView) throws Exception {
		// CheckDeleteUtil fills the JSON object with any relations found for this mobile view id.
		// The id and name are added only when something was found, so an empty object means no
		// relation was found.
		JSONObject json = new JSONObject();
		CheckDeleteUtil.checkMobileRelation(this, listView.getFdId(), json);
		if (!json.isEmpty()) {
			json.put("fdId", listView.getFdId());
			json.put("subject", listView.getFdName());
		}
		return json;
	}

	/**
	 * 分离式视图关联、流程和任务关联校验
	 * @param pam
	 * @return
	 * @throws Exception
	 */
	public JSONObject checkDelete(ModelingPcAndMobileListView pam) throws Exception{
		// Works the same way as checkDeleteMobile but runs the relation check for the combined
		// record's own id. An empty object again means nothing was found.
		JSONObject json = new JSONObject();
		CheckDeleteUtil.checkPamRelationRelation(this, pam.getFdId(), json);
		if (!json.isEmpty()) {
			json.put("fdId", pam.getFdId());
			json.put("subject", pam.getFdName());
		}
		return json;
	}

	@Override
	public String autoGetUrl(String id) throws Exception {
		// A null or empty id returns null without any lookup.
		if (StringUtil.isNull(id)) {
			return null;
		}

		// The id is tried against PC list views, then mobile list views, then collection views.
		// The first store that finds it picks the URL prefix, and the id is appended to it. An id
		// found in none of them returns null.
		ModelingAppListview modelingAppListview = (ModelingAppListview) modelingAppListviewService.findByPrimaryKey(id);
		if (modelingAppListview == null) {
			ModelingAppMobileListView modelingAppMobileListView = (ModelingAppMobileListView) modelingAppMobileListViewService.findByPrimaryKey(id);
			if (modelingAppMobileListView == null) {
				ModelingAppCollectionView modelingAppCollectionView = (ModelingAppCollectionView) this.getModelingAppCollectionViewService().findByPrimaryKey(id);
				if(modelingAppCollectionView == null) {
					return null;

				}
				return new StringBuilder().append(ModelingPcAndMobileUtil.COLLECTION_LIST_URL).append(id).toString();
			} else {
				return new StringBuilder().append(ModelingPcAndMobileUtil.LIST_MOBILE_URL).append(id).toString();
			}
		} else {
			return new StringBuilder().append(ModelingPcAndMobileUtil.LIST_PC_URL).append(id).toString();
		}
	}

	@Override
	public String autoGetNewUrl(HttpServletRequest request,String id) throws Exception {
		if (StringUtil.isNull(id)) {
			return null;
		}

		// Only collection view ids resolve here; any other id returns null.
		ModelingAppCollectionView modelingAppCollectionView = (ModelingAppCollectionView) this.getModelingAppCollectionViewService().findByPrimaryKey(id);
		if(modelingAppCollectionView == null) {
			return null;
		}
		// The device is judged from the request. PC requests get the collection list prefix, and
		// all other requests get the mobile list prefix, each followed by the id.
		if(ModelingPcAndMobileUtil.judgePc(request)){
			return 	new StringBuilder().append(ModelingPcAndMobileUtil.COLLECTION_LIST_URL).append(id).toString();
		}else{
			return 	new StringBuilder().append(ModelingPcAndMobileUtil.LIST_MOBILE_URL).append(id).toString();
		}

	}

	@Override
	public void deleteByApplication(String fdAppId) throws Exception {
		// Each record is removed through this.delete, so its paired PC and mobile views are
		// deleted too. An empty or null list does nothing.
		List<ModelingPcAndMobileListView> list = this.findByAppId(fdAppId);
		if (list != null && list.size() > 0){
			for (ModelingPcAndMobileListView pcandMobileList : list){
				this.delete(pcandMobileList);
			}
			return;
		}
	}
	@Override
	public void deleteByAppModel(ModelingAppModel appModel) throws Exception {
		// appModel must be non-null, since its fdId is read before the query. Each match is
		// removed through this.delete, as in deleteByApplication.
		List<ModelingPcAndMobileListView> list = this.findByModelId(appModel.getFdId());
		if(list!=null&&list.size()>0){
			for(ModelingPcAndMobileListView pcandMobileList:list){
				this.delete(pcandMobileList);
			}
			return;
		}
	}

	private List<ModelingPcAndMobileListView> findByAppId(String fdAppId) throws Exception {
		HQLInfo pamHql = new HQLInfo();
		pamHql.setModelName(ModelingPcAndMobileListView.class.getName());
		// The HQL follows the main model to its application, so the query matches on the
		// application id rather than a model id.
		pamHql.setWhereBlock(" modelingPcAndMobileListView.modelMain.fdApplication.fdId = :fdAppId");
		pamHql.setParameter("fdAppId", fdAppId);
		return this.findList(pamHql);

	}
	private List<ModelingPcAndMobileListView> findByModelId(String fdModelId) throws Exception {
		HQLInfo pamHql = new HQLInfo();
		pamHql.setModelName(ModelingPcAndMobileListView.class.getName());
		pamHql.setWhereBlock(" modelingPcAndMobileListView.modelMain.fdId = :fdModelId");
		pamHql.setParameter("fdModelId", fdModelId);
		return this.findList(pamHql);
	}

	/**获取默认关联的视图过滤器
	 * @param requestContext
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<String> getIncParams(RequestContext requestContext) throws Exception {
		// The list starts as ["[]"]. When fdId is missing or no record matches, it is returned as
		// it is.
		List<String> result = new ArrayList<>();
		result.add("[]");
		String fdId  = requestContext.getParameter("fdId");
		// fdId为空则直接返回
		if(StringUtil.isNull(fdId)) {
			return result;
		}

		ModelingPcAndMobileListView model = (ModelingPcAndMobileListView) findByPrimaryKey(fdId);
		//如果关联的实体对象为空则直接返回
		if(model==null) {
			return result;
		}
		//获取移动导航型的过滤器
		RequestContext mobile = new RequestContext();
		// The mobile view's filters come from the first element of its service's getIncParams.
		// model.getMobileView() must be non-null here.
		mobile.setParameter("fdId", model.getMobileView().getFdId());
		List<String> mobileInc = modelingAppMobileListViewService.getIncParams(mobile);
		JSONArray mArr = JSONArray.fromObject(mobileInc.get(0));
		//获取传统的辅助信息(分类导航和筛选器)以此获取pc端过滤器
		RequestContext pc = new RequestContext();
		pc.setParameter("fdId", model.getPcView().getFdId());
		// PC filters are fetched through getDataList with method set to getIncParams, and the
		// first element is used. Both first elements must parse as JSON arrays.
		pc.setParameter("method","getIncParams");
		List<String> pcInc = modelingAppListviewService.getDataList(pc);
		JSONArray pArr = JSONArray.fromObject(pcInc.get(0));
		JSONArray resultArr = new JSONArray();
		// Mobile filters come first, then PC filters. For example, one mobile filter and two PC
		// filters give a three-item array.
		resultArr.addAll(mArr);
		resultArr.addAll(pArr);
		// The merged array is inserted at index 0, so the returned list has two entries: the
		// merged array, then the original "[]".
		result.add(0,resultArr.toString());
		return result;
	}
}
