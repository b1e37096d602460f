/*
 * Manages modeling behavior records. It looks them up by target, main scene, main operation or
 * owning model through HQL queries that bind the related entity's fdId as a named parameter, and
 * turns the results into name/id lists for request callers. Before deletion it collects the
 * operation and scene relations that still point at each behavior, and it removes every behavior
 * of an application or of one app model one entity at a time. The notify and form-dictionary
 * services are fetched lazily from Spring by bean name on first use.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.modeling.base.formlog.service.mapping.ModelingFieldMappingDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingScenes;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingBehaviorService;
import com.selnotix.kmss.sys.modeling.base.util.CheckDeleteUtil;
import com.selnotix.kmss.sys.modeling.base.util.SysModelingUtil;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.service.SysFormDictTreeVarService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysModelingBehaviorServiceImp extends ModelingFieldMappingDataServiceImp
		implements ISysModelingBehaviorService, IXMLDataBean {

	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	/**
	 * Stays null until getSysFormDictVarTree first runs, so code in this class should read it
	 * through that getter and not use the field directly.
	 */
	private SysFormDictTreeVarService sysFormDictVarTree;

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm iform, IBaseModel imodel, ConvertorContext requestContext)
			throws Exception {
		imodel = super.convertBizFormToModel(iform, imodel, requestContext);
		return imodel;
	}

	public SysFormDictTreeVarService getSysFormDictVarTree() {
		if (sysFormDictVarTree == null) {
			sysFormDictVarTree = (SysFormDictTreeVarService) SpringBeanUtil
					.getBean("sysFormDictVarTree");
		}
		return sysFormDictVarTree;
	}

	/**
	 * Fills in the creation time, the current user and an fdType of "0", and only then applies
	 * request values through SysModelingUtil.initModelFromRequest, so request values are applied
	 * after these defaults.
	 */
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		SysModelingBehavior sysModelingBehavior =  new SysModelingBehavior();
		sysModelingBehavior.setDocCreateTime(new Date());
		sysModelingBehavior.setDocCreator(UserUtil.getUser());
		sysModelingBehavior.setFdType("0");
		SysModelingUtil.initModelFromRequest(sysModelingBehavior, requestContext);
		return sysModelingBehavior;
	}

	public void initCoreServiceFormSetting(IExtendForm iform, IBaseModel imodel, RequestContext requestContext) throws Exception {
		SysModelingBehavior sysModelingBehavior =  (SysModelingBehavior)imodel;
	}

	@Override
	public List<SysModelingBehavior> findByModelTarget(SysModelingBehavior modelTarget)
			throws Exception {
		HQLInfo hqlInfo=new HQLInfo();
		hqlInfo.setWhereBlock("sysModelingBehavior.modelTarget.fdId=:fdId");
		// A null modelTarget fails here with a NullPointerException before any query is run.
		hqlInfo.setParameter("fdId", modelTarget.getFdId());
		return findList(hqlInfo);
	}

	@Override
	public List<SysModelingBehavior> findByMainTirgger(SysModelingScenes mainScenes)
			throws Exception {
		HQLInfo hqlInfo=new HQLInfo();
		hqlInfo.setWhereBlock("sysModelingBehavior.mainScenes.fdId=:fdId");
		hqlInfo.setParameter("fdId", mainScenes.getFdId());
		return findList(hqlInfo);
	}

	@Override
	public List<SysModelingBehavior> findByMainOperation(SysModelingOperation mainOperation)
			throws Exception {
		HQLInfo hqlInfo=new HQLInfo();
		hqlInfo.setWhereBlock("sysModelingBehavior.mainOperation.fdId=:fdId");
		hqlInfo.setParameter("fdId", mainOperation.getFdId());
		return findList(hqlInfo);
	}

	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		if (sysNotifyMainCoreService == null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
					.getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}

	public List getDataList(RequestContext requestInfo)
			throws Exception {
		// Backs the IXMLDataBean contract: behaviors of the model named by the fdAppModelId
		// request parameter become maps, so two behaviors give two maps each holding "name" and
		// "id".
		List<Map<String, String>> rs = new ArrayList();
		String fdModelId = requestInfo.getParameter("fdAppModelId");
		List<SysModelingBehavior> records = getBehaviorRecords(fdModelId);
		for (int i = 0; i < records.size(); i++) {
			SysModelingBehavior sysModelingBehavior = records.get(i);
			Map<String, String> node = new HashMap();
			node.put("name", sysModelingBehavior.getFdName());
			node.put("id", sysModelingBehavior.getFdId());
			rs.add(node);
		}
		return rs;
	}

	@Override
	public SysFormTemplate getFormByModelId(String modelMainId) throws Exception {
		// Looks the form up by the model main id with the "template" type, then casts it through
		// Object to SysFormTemplate.
		return (SysFormTemplate) (Object) getSysFormDictVarTree().getFormByTempId(modelMainId,"template");
	}

	public JSONObject findInfosByModelId(HttpServletRequest request) throws Exception {
		JSONObject infos = new JSONObject();
		JSONArray listViewInfos = new JSONArray();
		String fdModelId = request.getParameter("fdAppModelId");
		HQLInfo hql = new HQLInfo();
		// HQLHelper first fills this HQLInfo from the request, and the model filter below is
		// joined to its existing where block with " and " by StringUtil.linkString, so any
		// conditions built from the request are kept.
		HQLHelper.by(request).buildHQLInfo(hql, SysModelingBehavior.class);
		String tableName = hql.getModelTable();
		StringBuffer whereBlock = new StringBuffer();
		// The alias comes from hql.getModelTable(), so the filter matches whatever alias the
		// HQLHelper set up for SysModelingBehavior.
		whereBlock.append(tableName + ".modelMain.fdId=:fdModelId");
		hql.setParameter("fdModelId", fdModelId);
		hql.setWhereBlock(
				StringUtil.linkString(hql.getWhereBlock(), " and ", whereBlock.toString()));

		List<SysModelingBehavior> records = findList(hql);
		for (int i = 0; i < records.size(); i++) {
			SysModelingBehavior sysModelingBehavior = records.get(i);
			JSONObject info = new JSONObject();
			info.put("name", sysModelingBehavior.getFdName());
			info.put("id", sysModelingBehavior.getFdId());
			listViewInfos.add(info);
		}
		// The result has the shape {"datas":[{"name":...,"id":...}]}, and "datas" is an empty
		// array when no behavior matches.
		infos.put("datas", listViewInfos);
		return infos;
	}

	private List<SysModelingBehavior> getBehaviorRecords(String fdModelId) throws Exception {
		HQLInfo hql = new HQLInfo();
		// The model name is set before getModelTable is read from the same HQLInfo, and that alias
		// then prefixes the where block.
		hql.setModelName(getModelName());
		String tableName = hql.getModelTable();
		hql.setWhereBlock(tableName + ".modelMain.fdId=:fdModelId");
		hql.setParameter("fdModelId", fdModelId);
		return findList(hql);
	}

	@Override
	public JSONArray checkDelete(String[] ids) throws Exception {
		JSONArray arr = new JSONArray();
		List<SysModelingBehavior> list = this.findByPrimaryKeys(ids);
		if (!ArrayUtil.isEmpty(list)) {
			for (SysModelingBehavior modelingBehavior : list) {
				JSONObject json = this.checkDelete(modelingBehavior);
				if (!json.isEmpty()) {
					arr.add(json);
				}
			}
			return arr;
		}
		return arr;

	}

	public JSONObject checkDelete(IBaseModel modelObj) throws Exception {
		SysModelingBehavior modelingBehavior = (SysModelingBehavior) modelObj;
		JSONObject json = new JSONObject();
		// Both helpers write any relations they find into the same json, with operations matched
		// through the "fdBehavior" field.
		CheckDeleteUtil.checkOperRelation(this, "fdBehavior", modelingBehavior.getFdId(), null, json);
		CheckDeleteUtil.checkScenesRelation(this, modelingBehavior.getFdId(), json);
		// fdId and subject are added only when a relation was found, so an empty object means
		// nothing blocks deleting this behavior.
		if (!json.isEmpty()) {
			json.put("fdId", modelingBehavior.getFdId());
			json.put("subject", modelingBehavior.getFdName());
		}
		return json;
	}

	@Override
	public void deleteByApplication(String s_fdAppId) throws Exception {
		HQLInfo hqlInfo=new HQLInfo();
		// The left join on modelMain lets the filter reach the application that owns each
		// behavior's model.
		hqlInfo.setJoinBlock("left join sysModelingBehavior.modelMain modelMain");
		hqlInfo.setWhereBlock("modelMain.fdApplication.fdId = :fdAppId");
		hqlInfo.setParameter("fdAppId", s_fdAppId);
		List<SysModelingBehavior> mainList = findList(hqlInfo);
		for(int i=0;i<mainList.size();i++) {
			SysModelingBehavior sysModelingBehavior = mainList.get(i);
			// Each behavior is deleted individually with delete rather than by one bulk statement.
			delete(sysModelingBehavior);
		}

	}

	@Override
	public void deleteByAppModel(ModelingAppModel appModel) throws Exception {
		HQLInfo hqlInfo=new HQLInfo();
		hqlInfo.setJoinBlock("left join sysModelingBehavior.modelMain modelMain");
		// Same as deleteByApplication, but it matches only behaviors whose modelMain is the given
		// app model.
		hqlInfo.setWhereBlock("modelMain.fdId = :modelId");
		hqlInfo.setParameter("modelId", appModel.getFdId());
		List<SysModelingBehavior> mainList = findList(hqlInfo);
		for(int i=0;i<mainList.size();i++) {
			SysModelingBehavior sysModelingBehavior = mainList.get(i);
			delete(sysModelingBehavior);
		}

	}
}
