/*
 * Serves application categories and the flow templates that can be picked under them. The lookup
 * services are fetched lazily from Spring by bean name. getDataList returns every category as a
 * name/id pair. checkHasApplication asks the application service for at most one application in a
 * category. loadSysModelingAppModelFlow builds one HQL query over valid flows of valid, published
 * applications, narrowed by category, the user's reader rights and search text. It then drops rows
 * whose add URL fails the user's authentication check and turns the rest into JSON template nodes.
 * add, update and delete call the base service first and write an operation log only after it
 * returns.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppCategory;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppCategoryService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppFlowService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingAppCategoryServiceImp extends BaseServiceImp
		implements IModelingAppCategoryService, IXMLDataBean {

	private Logger logger = LoggerFactory.getLogger(this.getClass());
	private IModelingApplicationService modelingApplicationService;
	protected IModelingAppFlowService modelingAppFlowService;

	/**
	 * Looked up by bean name on the first call and cached in the field, so later calls reuse the
	 * same instance.
	 */
	public IModelingApplicationService getModelingApplicationService() {
		if (modelingApplicationService == null) {
			modelingApplicationService = (IModelingApplicationService) SpringBeanUtil
					.getBean("modelingApplicationService");
		}
		return modelingApplicationService;
	}

	protected IModelingAppFlowService getModelingAppFlowService() {
		if (modelingAppFlowService == null) {
			modelingAppFlowService = (IModelingAppFlowService) SpringBeanUtil
					.getBean("modelingAppFlowService");
		}
		return modelingAppFlowService;
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		// Each category becomes a map with keys name and id, in ascending fdOrder; an empty table
		// gives an empty list.
		List<Map<String, String>> rs = new ArrayList<Map<String, String>>();
		HQLInfo hql = new HQLInfo();
		hql.setOrderBy("fdOrder");
		List<ModelingAppCategory> records = this.findList(hql);
		for (int i = 0; i < records.size(); i++) {
			ModelingAppCategory category = records.get(i);
			Map<String, String> node = new HashMap<String, String>();
			node.put("name", category.getFdName());
			node.put("id", category.getFdId());
			rs.add(node);
		}
		return rs;
	}

	/**
	 * 检查分类下面是否有应用
	 * 
	 * @param id
	 * @return
	 * @throws Exception
	 */
	@Override
	public boolean checkHasApplication(String id) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Only existence matters, so page 1 with a row size of 1 fetches at most one application.
		hqlInfo.setRowSize(1);
		hqlInfo.setPageNo(1);
		hqlInfo.setWhereBlock("modelingApplication.fdCategory.fdId = :fdCategoryId");
		hqlInfo.setParameter("fdCategoryId", id);
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
		Page page = getModelingApplicationService().findPage(hqlInfo);
		// 检查没有
		if (page.getList().isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * 加载模块下相关模板或者空白模板(带有流程)
	 */
	@Override
	public JSONArray loadSysModelingAppModelFlow(HttpServletRequest request)
			throws Exception {
		String searchText = request.getParameter("searchText");

		// 大分类
		String categoryId = request.getParameter("categoryId");
		// Both categoryId and qq.categoryKey narrow by category, and "-1" in either one means
		// applications with no category. When both are given their conditions are ANDed, so two
		// different ids match no rows.
		String categoryKey = request.getParameter("qq.categoryKey");
		HQLInfo hqlInfo = new HQLInfo();
		String tableName = "modelingAppFlow";
		hqlInfo.setModelName("com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow");
		StringBuilder whereBlock = new StringBuilder();
		// The left join reaches each flow's application through its model, so the where block can
		// require an application that is both valid and published and a flow that is valid.
		hqlInfo.setJoinBlock(
				" left join modelingAppFlow.fdModel.fdApplication fdApplication ");
		whereBlock.append(" fdApplication.fdValid=:fdValid ")
				.append(" and fdApplication.fdPublish=:fdPublish")
				.append(" and modelingAppFlow.fdValid =:flowFdValid ");
		hqlInfo.setParameter("fdValid", Boolean.TRUE);
		hqlInfo.setParameter("fdPublish", Boolean.TRUE);
		hqlInfo.setParameter("flowFdValid", Boolean.TRUE);
		if (StringUtil.isNotNull(categoryId)) {
			if ("-1".equals(categoryId)) {
				whereBlock.append(" and fdApplication.fdCategory is null ");
			} else {
				whereBlock.append(
						" and fdApplication.fdCategory.fdId=:fdCategoryId ");
				hqlInfo.setParameter("fdCategoryId", categoryId);
			}
		}

		if (StringUtil.isNotNull(categoryKey)) {
			if ("-1".equals(categoryKey)) {
				whereBlock.append(" and fdApplication.fdCategory is null ");
			} else {
				whereBlock.append(
						" and fdApplication.fdCategory.fdId =:categoryKey ");
				hqlInfo.setParameter("categoryKey", categoryKey);
			}
		}

		// 非管理员只查询自己可阅读或可管理的应用
		if (!UserUtil.getKMSSUser().isAdmin()) {
			whereBlock.append(
					" and ((fdApplication.authNotReaderFlag=:authNotReaderFlag and fdApplication.authReaders.fdId=:readerId) ");
			whereBlock.append(
					" or (fdApplication.authNotReaderFlag=:notReaderFlag) or (fdApplication.fdBusinessAdmins.fdId=:readerId))");
			hqlInfo.setParameter("authNotReaderFlag", Boolean.FALSE);
			hqlInfo.setParameter("notReaderFlag", Boolean.TRUE);
			hqlInfo.setParameter("readerId", UserUtil.getUser().getFdId());
		}
		hqlInfo.setWhereBlock(whereBlock.toString());
		// Each result row is an Object[] of flow name, flow id and model id; the loop below and
		// listToJson read these by index 0, 1 and 2.
		hqlInfo.setSelectBlock(
				"modelingAppFlow.fdName, modelingAppFlow.fdId, modelingAppFlow.fdModel.fdId");
		hqlInfo.setOrderBy("modelingAppFlow.docCreateTime");
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
				SysAuthConstant.AuthCheck.SYS_READER);
		// This must come after setWhereBlock, because buildSearchHQLInfo reads the current where
		// block and appends to it.
		if (StringUtil.isNotNull(searchText)) {
			this.buildSearchHQLInfo(hqlInfo, tableName, searchText);
		}

		List<Object[]> result = this.getModelingAppFlowService().findList(hqlInfo);
		List<Object[]> list = new ArrayList<Object[]>();
		for (int i = 0; i < result.size(); i++) {
			Object[] obj = result.get(i);
			// The URL is built from model id obj[2] and flow id obj[1], e.g. model m1 and flow f1
			// give ...method=add&fdAppModelId=m1&fdAppFlowId=f1.
			String addURL = getAddURL(obj[2].toString(), obj[1].toString());
			try {
				if (!UserUtil.checkAuthentication(addURL, null)) {
					continue;
				}
			} catch (Exception e) {
				logger.error("检查URL：" + addURL + "的权限时发现异常，忽略该模板");
				continue;
			}
			list.add(obj);
		}
		JSONArray _array = new JSONArray();
		listToJson(list, _array, "template", null);
		return _array;
	}

	/**
	 * For searchText "abc" this appends " and (modelingAppFlow.fdName like :searchText)" and binds
	 * "%abc%", so it matches the text anywhere in the name.
	 */
	private void buildSearchHQLInfo(HQLInfo hqlInfo, String tableName,
			String searchText) {
		if (StringUtil.isNotNull(searchText)) {
			hqlInfo.setWhereBlock(StringUtil.linkString(
					hqlInfo.getWhereBlock(), " and ",
					new StringBuilder("(").append(tableName)
							.append(".fdName like :searchText)").toString()));
			hqlInfo.setParameter("searchText", "%" + searchText + "%");
		}
	}

	private String getAddURL(String fdAppModelId, String fdAppFlowId) {
		return "/sys/modeling/main/modelingAppModelMain.do?method=add"
				+ "&fdAppModelId=" + fdAppModelId + "&fdAppFlowId="
				+ fdAppFlowId;
	}

	/**
	 * For the template type, value is the flow id plus "&fdAppModelId=" and the model id, e.g.
	 * "f1&fdAppModelId=m1"; any other type appends "&nodeType=" instead. With a null selectedId,
	 * selected is false for every node.
	 */
	private void listToJson(List<Object[]> list, JSONArray array,
			String nodeType, String selectedId) {
		for (int i = 0; i < list.size(); i++) {
			Object[] obj = list.get(i);
			JSONObject pObj = new JSONObject();
			pObj.put("text", obj[0].toString());
			pObj.put("value", obj[1]
					+ (("template".equals(nodeType)) ? "&fdAppModelId=" + obj[2]
							: "&nodeType=" + nodeType));
			pObj.put("nodeType", nodeType);
			pObj.put("selected", obj[1].equals(selectedId));
			pObj.put("moduleName", obj[0].toString());
			array.add(pObj);
		}
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// The log is written only after the base add returns, so an add that throws leaves no log
		// entry; update and delete follow the same order.
		String fdId = super.add(modelObj);
		OperLogUtil.log(modelObj, "add", false);
		return fdId;
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		super.update(modelObj);
		OperLogUtil.log(modelObj, "update", false);
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
        super.delete(modelObj);
        OperLogUtil.log(modelObj, "delete", false);
	}

}
