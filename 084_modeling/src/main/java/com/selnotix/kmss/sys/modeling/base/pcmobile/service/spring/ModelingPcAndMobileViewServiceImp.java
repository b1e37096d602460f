/*
 * Keeps paired PC and mobile views: each pair record owns one PC ModelingAppView and one mobile
 * ModelingAppView, which are created, updated and deleted through the injected view service, while
 * the pair itself is stored by the inherited base service. Saving or updating a pair with the
 * default flag set clears the default flag on the model's other views, leaving out the pair's own
 * two views. The listing methods return the model's pairs followed by its standalone views
 * (fdPcAndMobile null or false), and the standalone views can be filtered by device. The delete
 * check gathers relation findings for each pair and both of its views into one JSON array.
 */
package com.selnotix.kmss.sys.modeling.base.pcmobile.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.formlog.service.mapping.ModelingFieldMappingDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.pcmobile.forms.ModelingAllViewsForm;
import com.selnotix.kmss.sys.modeling.base.pcmobile.forms.ModelingPcAndMobileForm;
import com.selnotix.kmss.sys.modeling.base.pcmobile.forms.ModelingPcAndMobileViewForm;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobileView;
import com.selnotix.kmss.sys.modeling.base.pcmobile.service.IModelingPcAndMobileViewService;
import com.selnotix.kmss.sys.modeling.base.pcmobile.util.ModelingPcAndMobileUtil;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppViewService;
import com.selnotix.kmss.sys.modeling.base.util.CheckDeleteUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ModelingPcAndMobileViewServiceImp
		extends ModelingFieldMappingDataServiceImp
		implements IModelingPcAndMobileViewService {

	/**
	 * Used only to be injected; no method here calls it.
	 */
	private IModelingAppModelService modelingAppModelService;

	public void setModelingAppModelService(
			IModelingAppModelService modelingAppModelService) {
		this.modelingAppModelService = modelingAppModelService;
	}

	/**
	 * 视图服务
	 */
	protected IModelingAppViewService modelingAppViewService;

	public void setModelingAppViewService(IModelingAppViewService modelingAppViewService) {
		this.modelingAppViewService = modelingAppViewService;
	}

	@Override
	public String saveBaseInfoByAjax(ModelingPcAndMobileForm form,
			HttpServletRequest request) throws Exception {
		// The form must be a ModelingPcAndMobileViewForm; any other form type fails with
		// ClassCastException before anything is saved.
		ModelingPcAndMobileViewForm newForm = (ModelingPcAndMobileViewForm) form;
		RequestContext requestContext = new RequestContext(request);
		IBaseModel model = initModelSetting(requestContext);
		ModelingPcAndMobileView pcAndMobileView = (ModelingPcAndMobileView) convertFormToModel(
				newForm, model, requestContext);

		pcAndMobileView.setDocCreateTime(new Date());
		pcAndMobileView.setDocCreator(UserUtil.getUser());

		String fdIsDefault = request.getParameter("fdIsDefault");
		// Only the exact string "true" sets the flag; "TRUE", any other value or a missing
		// parameter (null) all give false.
		Boolean isDefault = "true".equals(fdIsDefault);

		//pc端
		ModelingAppView pcView = ModelingPcAndMobileUtil.getView(pcAndMobileView,false);
		modelingAppViewService.add(pcView);
		pcView.setFdIsDefault(isDefault);
		// Both child views are attached to the pair before the pair is saved at the add call
		// below; getView builds the PC side with false and the mobile side with true.
		pcAndMobileView.setPcView(pcView);
		//移动端视图
		ModelingAppView mobileView = ModelingPcAndMobileUtil.getView(pcAndMobileView,true);
		modelingAppViewService.add(mobileView);
		mobileView.setFdIsDefault(isDefault);
		pcAndMobileView.setMobileView(mobileView);

		// The default reset runs after this add, when both child views have ids, so those two ids
		// can be excluded from the reset.
		String fdId = add(pcAndMobileView);

		//设置默认 前一默认重置
		if(Boolean.TRUE.equals(isDefault)){
			List list = new ArrayList();
			// These are the ids to leave alone: every other view of the same model loses its
			// default flag, and this pair's mobile and PC views keep theirs.
			list.add(pcAndMobileView.getMobileView().getFdId());
			list.add(pcAndMobileView.getPcView().getFdId());
			//重置非当前视图同一模型下默认视图
			modelingAppViewService.updateOtherViewCancelDefault(
					pcAndMobileView.getModelMain().getFdId(), list, null);
		}
		return fdId;
	}

	@Override
	public JSONObject updateBaseInfoByAjax(String fdId, String fdName,
			String authReaderIds, Boolean fdIsDefault) throws Exception {
		// The pair must exist and have both child views; otherwise the getters below throw
		// NullPointerException.
		ModelingPcAndMobileView pcAndMobileView = (ModelingPcAndMobileView)findByPrimaryKey(fdId);
		pcAndMobileView.setFdName(fdName);

		// A null fdIsDefault is written as is, but only Boolean.TRUE starts the reset of other
		// defaults below.
		pcAndMobileView.getMobileView().setFdIsDefault(fdIsDefault);
		pcAndMobileView.getPcView().setFdIsDefault(fdIsDefault);

		ModelingPcAndMobileUtil.updateView(pcAndMobileView,false);
		ModelingPcAndMobileUtil.updateView(pcAndMobileView,true);
		// super.update skips this class's own update override, so here the two child views are
		// changed only by the updateView calls and are not passed to
		// modelingAppViewService.update.
		super.update(pcAndMobileView);

		//设置默认 前一默认重置
		if(Boolean.TRUE.equals(fdIsDefault)){
			List list = new ArrayList();
			list.add(pcAndMobileView.getMobileView().getFdId());
			list.add(pcAndMobileView.getPcView().getFdId());
			//重置非当前视图同一模型下默认视图
			modelingAppViewService.updateOtherViewCancelDefault(
					pcAndMobileView.getModelMain().getFdId(), list, null);
		}
		// Always returns null, whatever was updated.
		return null;
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		ModelingPcAndMobileView pcAndMobileView = (ModelingPcAndMobileView)modelObj;
		// Both child ids are read before the pair row is deleted, so they are still available for
		// the two view deletions that follow.
		String pId = pcAndMobileView.getPcView().getFdId();
		String mId = pcAndMobileView.getMobileView().getFdId();
		super.delete(pcAndMobileView);
		modelingAppViewService.delete(pId);
		modelingAppViewService.delete(mId);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		// A child view that is null is skipped; the pair itself is always saved after its
		// children.
		ModelingPcAndMobileView pcAndMobileView = (ModelingPcAndMobileView)modelObj;
		if(pcAndMobileView.getPcView()!=null){
			modelingAppViewService.update(pcAndMobileView.getPcView());
		}
		if(pcAndMobileView.getMobileView()!=null){
			modelingAppViewService.update(pcAndMobileView.getMobileView());
		}
		super.update(pcAndMobileView);
	}

	@Override
	public List<SysOrgElement> listReaders(String fdId) throws Exception {
		// Always returns null; no readers are looked up.
		return null;
	}

	@Override
	public List<ModelingAllViewsForm> findAll(String fdModelId) throws Exception{
		// Result order is all pairs of the model first, then its standalone views; the list is
		// empty, never null, when neither query finds anything.
		List<ModelingAllViewsForm> result = new ArrayList<>();

		//多端视图
		HQLInfo pamHql = new HQLInfo();
		pamHql.setModelName(ModelingPcAndMobileView.class.getName());
		pamHql.setWhereBlock(" modelingPcAndMobileView.modelMain.fdId = :fdModelId");
		pamHql.setParameter("fdModelId",fdModelId);
		List<ModelingPcAndMobileView> pcAndMobileList = findList(pamHql);
		for (int i = 0; i < pcAndMobileList.size(); i++) {
			result.add(ModelingAllViewsForm.getForm(pcAndMobileList.get(i)));
		}
		//视图
		HQLInfo viewHql = new HQLInfo();
		viewHql.setModelName(ModelingAppView.class.getName());
		// Views whose fdPcAndMobile is true are left out; a null flag counts the same as false.
		viewHql.setWhereBlock(" modelingAppView.fdModel.fdId = :fdModelId and (modelingAppView.fdPcAndMobile IS NULL or  modelingAppView.fdPcAndMobile IS FALSE)");
		viewHql.setParameter("fdModelId",fdModelId);
		List<ModelingAppView> pcList = findList(viewHql);
		for (int i = 0; i < pcList.size(); i++) {
			result.add(ModelingAllViewsForm.getForm(pcList.get(i)));
		}

		return result;
	}

	@Override
	public List<ModelingAllViewsForm> findAllSelect(String fdModelId,String fdDevice) throws Exception{
		List<ModelingAllViewsForm> result = new ArrayList<>();

		//多端视图
		HQLInfo pamHql = new HQLInfo();
		pamHql.setModelName(ModelingPcAndMobileView.class.getName());
		pamHql.setWhereBlock(" modelingPcAndMobileView.modelMain.fdId = :fdModelId");
		pamHql.setParameter("fdModelId",fdModelId);
		List<ModelingPcAndMobileView> pcAndMobileList = findList(pamHql);
		for (int i = 0; i < pcAndMobileList.size(); i++) {
			result.add(ModelingAllViewsForm.getForm(pcAndMobileList.get(i)));
		}

		//视图
		if("pc".equals(fdDevice)){
			// "pc" keeps standalone views with fdMobile = 0.
			HQLInfo viewHql = new HQLInfo();
			viewHql.setModelName(ModelingAppView.class.getName());
			viewHql.setWhereBlock(" modelingAppView.fdModel.fdId = :fdModelId and modelingAppView.fdMobile = 0 and (modelingAppView.fdPcAndMobile IS NULL or  modelingAppView.fdPcAndMobile IS FALSE)");
			viewHql.setParameter("fdModelId",fdModelId);
			List<ModelingAppView> pcList = findList(viewHql);
			for (int i = 0; i < pcList.size(); i++) {
				result.add(ModelingAllViewsForm.getForm(pcList.get(i)));
			}
		}else if("mobile".equals(fdDevice)){
			// "mobile" keeps standalone views with fdMobile = 1, plus every view with fdIsNew = 1,
			// which the fdPcAndMobile condition does not restrict.
			HQLInfo viewHql = new HQLInfo();
			viewHql.setModelName(ModelingAppView.class.getName());
			viewHql.setWhereBlock(" modelingAppView.fdModel.fdId = :fdModelId and ((modelingAppView.fdMobile = 1 and (modelingAppView.fdPcAndMobile IS NULL or  modelingAppView.fdPcAndMobile IS FALSE))" +
					" or modelingAppView.fdIsNew = 1)");
			viewHql.setParameter("fdModelId",fdModelId);
			List<ModelingAppView> pcList = findList(viewHql);
			for (int i = 0; i < pcList.size(); i++) {
				result.add(ModelingAllViewsForm.getForm(pcList.get(i)));
			}
		}else{
			// Any other value, null included, applies the same filter as findAll.
			HQLInfo viewHql = new HQLInfo();
			viewHql.setModelName(ModelingAppView.class.getName());
			viewHql.setWhereBlock(" modelingAppView.fdModel.fdId = :fdModelId and (modelingAppView.fdPcAndMobile IS NULL or  modelingAppView.fdPcAndMobile IS FALSE)");
			viewHql.setParameter("fdModelId",fdModelId);
			List<ModelingAppView> pcList = findList(viewHql);
			for (int i = 0; i < pcList.size(); i++) {
				result.add(ModelingAllViewsForm.getForm(pcList.get(i)));
			}
		}

		return result;
	}

	/**
	 * 是否可删除多端视图
	 */
	@Override
	public JSONArray checkDelete(String[] ids) throws Exception{
		// For each pair found, up to three objects are added in this order: the pair's own
		// findings, then the PC view's, then the mobile view's. Empty objects are skipped, so an
		// empty array means no check reported anything.
		JSONArray arr = new JSONArray();
		List<ModelingPcAndMobileView> list = findByPrimaryKeys(ids);
		// When none of the ids match a pair, the result is an empty array.
		if(ArrayUtil.isEmpty(list)){
			return arr;
		}

		for (ModelingPcAndMobileView pam : list) {
			JSONObject jsonPam = checkDelete(pam);
			if(!jsonPam.isEmpty()){
				arr.add(jsonPam);
			}

			JSONObject jsonPc = modelingAppViewService.checkDelete(pam.getPcView());
			if(!jsonPc.isEmpty()){
				arr.add(jsonPc);
			}

			JSONObject jsonM = modelingAppViewService.checkDelete(pam.getMobileView());
			if(!jsonM.isEmpty()){
				arr.add(jsonM);
			}
		}

		return arr;
	}

	/**
	 * 多端视图
	 */
	public JSONObject checkDelete(ModelingPcAndMobileView pam) throws Exception{
		// CheckDeleteUtil adds entries to json only when it finds relations; fdId and subject are
		// added only then, so a pair with no findings returns an empty object that the caller
		// skips.
		JSONObject json = new JSONObject();
		//1、关联关系
		CheckDeleteUtil.checkPamRelationRelation(this,pam.getFdId(),json);

		if(!json.isEmpty()){
			json.put("fdId",pam.getFdId());
			json.put("subject",pam.getFdName());
		}
		return json;
	}

	@Override
	public String autoGetUrl(String id) throws Exception {
		// The id is looked up as a ModelingAppView id, not a pair id; a blank id or an unknown
		// view gives null.
		if(StringUtil.isNull(id)){
			return null;
		}
		ModelingAppView modelingAppView = (ModelingAppView)modelingAppViewService.findByPrimaryKey(id);
		if(modelingAppView==null){
			return null;
		}
		// The URL is the fixed prefix followed by the id, e.g. a mobile view with id "abc" gives
		// VIEW_MOBILE_URL + "abc".
		if(modelingAppView.getFdMobile()){
			return new StringBuilder(ModelingPcAndMobileUtil.VIEW_MOBILE_URL).append(id).toString();
		}else{
			return new StringBuilder(ModelingPcAndMobileUtil.VIEW_PC_URL).append(id).toString();
		}
	}

	@Override
	public String autoGetNewUrl(HttpServletRequest request, String id) throws Exception {
		// Always returns null.
		return null;
	}

	@Override
	public void deleteByApplication(String fdAppId) throws Exception{
		// Each pair goes through this.delete so that its PC and mobile views are deleted along
		// with it.
		List<ModelingPcAndMobileView> list = this.findByAppId(fdAppId);
		if(list != null && list.size() > 0){
			for(ModelingPcAndMobileView pcAndMobileView: list){
				this.delete(pcAndMobileView);
			}
		}
	}

	@Override
	public void deleteByAppModel(ModelingAppModel appModel) throws Exception{
		// Same cascade as deleteByApplication, but limited to pairs of a single model.
		List<ModelingPcAndMobileView> list = this.findByModelId(appModel.getFdId());
		if(list != null && list.size() > 0){
			for(ModelingPcAndMobileView pcAndMobileView: list){
				this.delete(pcAndMobileView);
			}
		}
	}

	private List<ModelingPcAndMobileView> findByAppId(String fdAppId) throws Exception{
		HQLInfo pamHql = new HQLInfo();
		pamHql.setModelName(ModelingPcAndMobileView.class.getName());
		// The application is reached through the pair's model, so only pairs whose model belongs
		// to that application match.
		pamHql.setWhereBlock(" modelingPcAndMobileView.modelMain.fdApplication.fdId = :fdAppId");
		pamHql.setParameter("fdAppId",fdAppId);
		return findList(pamHql);
	}

	private List<ModelingPcAndMobileView> findByModelId(String fdModelId) throws Exception{
		HQLInfo pamHql = new HQLInfo();
		pamHql.setModelName(ModelingPcAndMobileView.class.getName());
		pamHql.setWhereBlock(" modelingPcAndMobileView.modelMain.fdId = :fdModelId");
		pamHql.setParameter("fdModelId",fdModelId);
		return findList(pamHql);
	}
}
