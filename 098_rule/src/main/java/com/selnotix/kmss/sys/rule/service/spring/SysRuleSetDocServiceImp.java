/*
 * Service for rule-set documents. On save it records who created or changed a document and when.
 * It toggles availability, refuses to delete a document that any template quotes, and maps reader
 * rights between form and model. Its largest part, getDataList, reads request parameters and
 * builds the lists of maps that tree and selection views use: type roots, category nodes, document
 * nodes, keyword hits, or the deduplicated parameters of a document's rules. Two private query
 * helpers fetch available documents and then filter them against the request's already-mapped ids
 * or by whether they carry parameters.
 */
package com.selnotix.kmss.sys.rule.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.rule.constant.SysRuleConstant;
import com.selnotix.kmss.sys.rule.forms.SysRuleSetDocForm;
import com.selnotix.kmss.sys.rule.model.SysRuleSetCate;
import com.selnotix.kmss.sys.rule.model.SysRuleSetDoc;
import com.selnotix.kmss.sys.rule.model.SysRuleSetParam;
import com.selnotix.kmss.sys.rule.model.SysRuleSetRule;
import com.selnotix.kmss.sys.rule.service.ISysRuleSetCateService;
import com.selnotix.kmss.sys.rule.service.ISysRuleSetDocService;
import com.selnotix.kmss.sys.rule.service.ISysRuleTemplateService;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysRuleSetDocServiceImp extends BaseServiceImp implements
		ISysRuleSetDocService, IXMLDataBean {
	/**
	 * Category service, filled on first use by its getter rather than injected; read it through
	 * the getter so it is never null.
	 */
	private ISysRuleSetCateService sysRuleSetCateServiceImp;
	/**
	 * Looks up the "sysRuleSetCateService" bean on the first call and caches it in the field for
	 * later calls.
	 */
	public ISysRuleSetCateService getSysRuleSetCateServiceImp() {
		if (sysRuleSetCateServiceImp == null) {
			sysRuleSetCateServiceImp = (ISysRuleSetCateService) SpringBeanUtil
					.getBean("sysRuleSetCateService");
		}
		return sysRuleSetCateServiceImp;
	}

	/**
	 * Template service, resolved lazily like the category service; go through the getter.
	 */
	private ISysRuleTemplateService sysRuleTemplateService;

	/**
	 * Fetches the "sysRuleTemplateService" bean once and reuses the cached reference afterwards.
	 */
	protected ISysRuleTemplateService getSysRuleTemplateServiceImp() {
		if (sysRuleTemplateService == null) {
			sysRuleTemplateService = (ISysRuleTemplateService) SpringBeanUtil
					.getBean("sysRuleTemplateService");
		}
		return sysRuleTemplateService;
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysRuleSetDoc sysRuleSetDoc = (SysRuleSetDoc) modelObj;
		// Creation time and creator come from the server clock and the current user, overriding
		// whatever the caller set.
		sysRuleSetDoc.setDocCreateTime(new Date());
		sysRuleSetDoc.setDocCreator(UserUtil.getUser());
		// A new document with no availability flag starts as available, so the queries filtering
		// on fdIsAvailable = 1 pick it up.
		if (sysRuleSetDoc.getFdIsAvailable() == null) {
			sysRuleSetDoc.setFdIsAvailable(Boolean.valueOf(true));
		}
		return super.add(modelObj);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		SysRuleSetDoc sysRuleSetDoc = (SysRuleSetDoc) modelObj;
		// Every update, including the availability toggle below, restamps the alteration time and
		// user.
		sysRuleSetDoc.setDocAlterTime(new Date());
		sysRuleSetDoc.setDocAlteror(UserUtil.getUser());
		super.update(modelObj);
	}

	/**
	 * Flips the availability flag of each listed document; ids that match no document are skipped
	 * silently.
	 */
	public void updateInvalidated(String[] ids, RequestContext requestContext)
			throws Exception {
		for (String id : ids) {
			SysRuleSetDoc sysRuleSetDoc = (SysRuleSetDoc) this
					.findByPrimaryKey(id);
			if (sysRuleSetDoc != null) {
				sysRuleSetDoc
						.setFdIsAvailable(!sysRuleSetDoc.getFdIsAvailable());
				// Saving goes through this class's update so the toggle is also recorded as an
				// alteration.
				this.update(sysRuleSetDoc);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String, Object>> rtnList = new ArrayList<Map<String, Object>>();
		// 类型树初始化
		String getType = requestInfo.getParameter("getType");
		String parentId = requestInfo.getParameter("parentId");
		String fdId = requestInfo.getParameter("fdId");
		String fdIds = requestInfo.getParameter("fdIds");
		String key = requestInfo.getParameter("key");
		// The first matching parameter chooses the branch. Types come first (only without
		// parentId), then keyword search, single fdId, the fdIds list, and finally the category
		// tree.
		if (StringUtil.isNotNull(getType) && StringUtil.isNull(parentId)) {
			// TYPES and TYPEVALUES are read in parallel by index: the first supplies each root
			// node's value, the second its shown text.
			for (int i = 0; i < SysRuleConstant.TYPES.length; i++) {
				String type = SysRuleConstant.TYPES[i];
				String typeValue = SysRuleConstant.TYPEVALUES[i];
				Map<String, Object> node = new HashMap<String, Object>();
				node.put("text", typeValue);
				node.put("nodeType", "CATEGORY");
				node.put("value", type);
				node.put("isShowCheckBox", "false");
				rtnList.add(node);
			}
		} else if (StringUtil.isNotNull(key)) {
			List<SysRuleSetDoc> sysRuleSetDocs = this
					.searchSysRuleSetDoc(requestInfo);
			for (SysRuleSetDoc sysRuleSetDoc : sysRuleSetDocs) {
				Map<String, Object> node = new HashMap<String, Object>();
				node.put("id", sysRuleSetDoc.getFdId());
				node.put("name", sysRuleSetDoc.getFdName());
				node.put("info", sysRuleSetDoc.getFdDesc());
				rtnList.add(node);
			}
		} else if (StringUtil.isNotNull(fdId)) {
			String type = requestInfo.getParameter("type");
			if (StringUtil.isNotNull(type)) {
				if ("ruleParam".equals(type)) {
					SysRuleSetDoc sysRuleSetDoc = (SysRuleSetDoc) findByPrimaryKey(fdId);
					List<SysRuleSetParam> sysRuleSetParams = getAllRuleParams(sysRuleSetDoc);
					for (SysRuleSetParam sysRuleSetParam : sysRuleSetParams) {
						Map<String, Object> elem = new HashMap<String, Object>();
						elem.put("paramId", sysRuleSetParam.getFdId());
						elem.put("paramName", sysRuleSetParam.getFdName());
						elem.put("paramType", sysRuleSetParam.getFdType());
						elem.put("isMulti", sysRuleSetParam.getIsMulti());
						rtnList.add(elem);
					}
				}
			} else {
				SysRuleSetDoc sysRuleSetDoc = (SysRuleSetDoc) this
						.findByPrimaryKey(fdId);
				Map<String, Object> elem = new HashMap<String, Object>();
				elem.put("fdId", sysRuleSetDoc.getFdId());
				elem.put("fdName", sysRuleSetDoc.getFdName());
				elem.put("fdVersion", sysRuleSetDoc.getFdVersion());
				rtnList.add(elem);
			}
		} else if (StringUtil.isNotNull(fdIds)) {
			// fdIds is a semicolon-separated id list; each document yields one entry holding docId
			// and a JSON list of its parameters. Other type values return an empty list.
			String type = requestInfo.getParameter("type");
			if ("ruleParam".equals(type)) {
				List<SysRuleSetDoc> sysRuleSetDocs = this
						.findByPrimaryKeys(fdIds.split(";"));
				for (SysRuleSetDoc sysRuleSetDoc : sysRuleSetDocs) {
					Map<String, Object> parentElem = new HashMap<String, Object>();
					// 组装子节点
					List parentList = new ArrayList();
					List<SysRuleSetParam> sysRuleSetParams = getAllRuleParams(sysRuleSetDoc);
					for (SysRuleSetParam sysRuleSetParam : sysRuleSetParams) {
						JSONObject childElem = new JSONObject();
						childElem.put("paramId", sysRuleSetParam.getFdId());
						childElem.put("paramName", sysRuleSetParam.getFdName());
						childElem.put("paramType", sysRuleSetParam.getFdType());
						childElem.put("isMulti", sysRuleSetParam.getIsMulti());
						parentList.add(childElem);
					}
					parentElem.put("docId", sysRuleSetDoc.getFdId());
					parentElem.put("value", parentList);
					rtnList.add(parentElem);
				}
			}
		} else {
			// The else branch below is reached only when parentId is "AlreadyMap" and that value
			// is also one of TYPES.
			if (!Arrays.asList(SysRuleConstant.TYPES).contains(parentId)
					|| !"AlreadyMap".equals(parentId)) {
				// 分类树初始化
				String mapObjs = requestInfo.getParameter("mapObjs");
				String dataMode = requestInfo.getParameter("dataMode");
				String mode = requestInfo.getParameter("mode");// 获取参数
																// 判断是基准还是分类
				if (StringUtil.isNotNull(mapObjs)
						&& ("rule".equals(mode) || "ruleSet".equals(dataMode))) {
					// mapObjs arrives URL-encoded and decodes to a JSON array of mapping objects,
					// each needing an "id" for the match below.
					mapObjs = URLDecoder.decode(mapObjs, "UTF-8");
					JSONArray jsonArray = JSONArray.fromObject(mapObjs);
					Iterator it = jsonArray.iterator();
					while (it.hasNext()) {
						JSONObject mapObj = JSONObject.fromObject(it.next());
						// Only mapping entries whose id equals parentId become nodes, so these are
						// children of the node being expanded.
						if (mapObj.getString("id").equals(parentId)) {
							Map<String, Object> node = new HashMap<String, Object>();
							if ("rule".equals(mode) || "rule".equals(dataMode)) {
								// 基准组装值
								node.put("text", mapObj.getString("docName"));
								// In rule mode the whole mapping object is carried in the node
								// value, prefixed with "mapObj=".
								node.put("value", "mapObj=" + mapObj.toString());
							} else {
								if ("ruleSet".equals(dataMode)) {
									// 分类组装值
									String mapId = mapObj.getString("id");
									String mapName = mapObj.getString("name");
									String docId = mapObj.getString("docId");
									// In ruleSet mode the node describes the mapped document,
									// looked up by the entry's docId, plus the mapping's own id
									// and name.
									SysRuleSetDoc sysRuleSetDoc = (SysRuleSetDoc) findByPrimaryKey(docId);
									node.put("id", sysRuleSetDoc.getFdId());
									node.put("name", sysRuleSetDoc.getFdName());
									node.put("info", sysRuleSetDoc.getFdDesc());
									node.put("mapId", mapId);
									node.put("mapName", mapName);
								}
							}
							rtnList.add(node);
						}
					}
				}
				List<SysRuleSetCate> sysRuleSetCates = this
						.getSysRuleSetCateServiceImp().getSysRuleDocCateList(
								requestInfo);
				for (SysRuleSetCate sysRuleSetCate : sysRuleSetCates) {
					Map<String, Object> node = new HashMap<String, Object>();
					node.put("text", sysRuleSetCate.getFdName());
					node.put("nodeType", "CATEGORY");
					node.put("value", sysRuleSetCate.getFdId());
					// A category node's value carries the type down the tree. Under type T it is
					// "cateId;T"; under "c1;T" a child c2 gets "c2;T".
					if (Arrays.asList(SysRuleConstant.TYPES).contains(parentId)) {
						node.put("value", sysRuleSetCate.getFdId() + ";"
								+ parentId);
					} else if (parentId != null && parentId.contains(";")) {
						String[] parentIds = parentId.split(";");
						int length = parentIds.length;
						String type = parentIds[length - 1];
						node.put("value", sysRuleSetCate.getFdId() + ";" + type);
					}
					node.put("isShowCheckBox", "false");
					rtnList.add(node);
				}
				// && binds tighter than ||, so documents are listed in rule mode, rule dataMode,
				// or when both mode and dataMode are empty.
				if ("rule".equals(mode) || "rule".equals(dataMode)
						|| StringUtil.isNull(mode)
						&& StringUtil.isNull(dataMode)) {
					// Document leaves follow the category nodes, so each tree level shows
					// subcategories first and documents after them.
					List<SysRuleSetDoc> sysRuleSetDocs = this
							.getSysRuleSetDocList(requestInfo);
					for (SysRuleSetDoc sysRuleSetDoc : sysRuleSetDocs) {
						Map<String, Object> node = new HashMap<String, Object>();
						node.put("text", sysRuleSetDoc.getFdName());
						node.put("value", sysRuleSetDoc.getFdId());
						rtnList.add(node);
					}
				} else if ("ruleSet".equals(dataMode)) {
					List<SysRuleSetDoc> sysRuleSetDocs = this
							.getSysRuleSetDocList(requestInfo);
					for (SysRuleSetDoc sysRuleSetDoc : sysRuleSetDocs) {
						Map<String, Object> node = new HashMap<String, Object>();
						node.put("id", sysRuleSetDoc.getFdId());
						node.put("name", sysRuleSetDoc.getFdName());
						node.put("info", sysRuleSetDoc.getFdDesc());
						rtnList.add(node);
					}
				}
			} else {
				// 已经添加数据树初始化
				String mapObjs = requestInfo.getParameter("mapObjs");
				String mode = requestInfo.getParameter("mode");
				if (StringUtil.isNotNull(mapObjs) && StringUtil.isNotNull(mode)) {
					mapObjs = URLDecoder.decode(mapObjs, "UTF-8");
					JSONArray jsonArray = JSONArray.fromObject(mapObjs);
					Iterator it = jsonArray.iterator();
					while (it.hasNext()) {
						JSONObject mapObj = JSONObject.fromObject(it.next());
						// Entries marked as changed and also as updated or deleted are left out of
						// the already-mapped list.
						if ("true".equals(mapObj.optString("isChange"))
								&& ("true".equals(mapObj.optString("isUpdate")) || "true"
										.equals(mapObj.optString("isDel")))) {
							continue;
						}
						Map<String, Object> node = new HashMap<String, Object>();
						// 组装值
						node.put("text", mapObj.getString("name"));
						node.put("value", mapObj.getString("id"));
						// In rule mode each mapped entry appears as a category node without a
						// checkbox, so it can be expanded further.
						if ("rule".equals(mode)) {
							node.put("nodeType", "CATEGORY");
							node.put("isShowCheckBox", "false");
						}
						rtnList.add(node);
					}
				}
			}
		}
		return rtnList;
	}

	/**
	 * Gathers the parameters of all the document's rules in first-seen order. A parameter shared
	 * by several rules appears once, matched by fdId.
	 */
	private List<SysRuleSetParam> getAllRuleParams(SysRuleSetDoc sysRuleSetDoc) {
		List<SysRuleSetParam> rtnList = new ArrayList<SysRuleSetParam>();
		List<SysRuleSetRule> sysRuleSetRules = sysRuleSetDoc
				.getSysRuleSetRules();
		List<String> paramIds = new ArrayList<String>();
		for (SysRuleSetRule sysRuleSetRule : sysRuleSetRules) {
			List<SysRuleSetParam> sysRuleSetParams = sysRuleSetRule
					.getSysRuleSetParams();
			for (SysRuleSetParam sysRuleSetParam : sysRuleSetParams) {
				String paramId = sysRuleSetParam.getFdId();
				if (!paramIds.contains(paramId)) {
					paramIds.add(paramId);
					rtnList.add(sysRuleSetParam);
				}
			}
		}
		return rtnList;
	}

	/**
	 * Keyword search over available documents, used by getDataList when the request has a key.
	 */
	@SuppressWarnings("unchecked")
	private List searchSysRuleSetDoc(RequestContext requestInfo)
			throws Exception {
		String key = requestInfo.getParameter("key");
		String type = requestInfo.getParameter("type");
		// With no type the filter defaults to "NotMap", so already-mapped documents are normally
		// left out.
		if (StringUtil.isNull(type)) {
			type = "NotMap";
		}
		StringBuffer whereBlock = new StringBuffer();
		HQLInfo hqlInfo = new HQLInfo();
		// Any where clause already on the HQLInfo is kept ahead of the conditions added here.
		if (StringUtil.isNotNull(hqlInfo.getWhereBlock())) {
			whereBlock.append(hqlInfo.getWhereBlock() + " and ");
		}
		// 基准有效
		whereBlock.append("sysRuleSetDoc.fdIsAvailable = 1 and ");
		if (StringUtil.isNotNull(key)) {
			// The key matches anywhere in the name: key "tax" becomes the pattern "%tax%".
			whereBlock.append("sysRuleSetDoc.fdName like :key and ");
			hqlInfo.setParameter("key", "%" + key + "%");
		}
		// The trailing "1=1" closes the chain of conditions that each end in " and ".
		whereBlock.append("1=1");
		hqlInfo.setWhereBlock(whereBlock.toString());
		// The query goes through the framework's full authorization check, so only documents the
		// current user may see come back.
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
				SysAuthConstant.AllCheck.DEFAULT);
		List<SysRuleSetDoc> sysRuleSetDocs = this.findList(hqlInfo);
		List rtnList = new ArrayList();
		if (sysRuleSetDocs.isEmpty()) {
			return sysRuleSetDocs;
		}
		if (StringUtil.isNotNull(type)) {
			// alreadyMapIds is a semicolon-separated list of document ids already mapped by the
			// caller.
			String alreadyMapIds = requestInfo.getParameter("alreadyMapIds");
			List<String> idList = new ArrayList<String>();
			if (StringUtil.isNotNull(alreadyMapIds)) {
				idList = Arrays.asList(alreadyMapIds.split(";"));
			}
			if (type.equals("NotMap")) {
				for (SysRuleSetDoc sysRuleSetDoc : sysRuleSetDocs) {
					// 不能添加已经添加过的基准
					if (!idList.contains(sysRuleSetDoc.getFdId())
							&& !rtnList.contains(sysRuleSetDoc)) {
						rtnList.add(sysRuleSetDoc);
					}
				}
			}
		}
		// If filtering leaves nothing, the unfiltered query result is returned instead.
		if (rtnList.isEmpty()) {
			return sysRuleSetDocs;
		}
		return rtnList;
	}

	/**
	 * Lists available documents for one tree level, optionally keeping only those with parameters
	 * or those not yet mapped.
	 */
	@SuppressWarnings("unchecked")
	private List getSysRuleSetDocList(RequestContext requestInfo)
			throws Exception {
		String parentId = requestInfo.getParameter("parentId");
		String hasParam = requestInfo.getParameter("hasParam");
		String type = null;
		if (Arrays.asList(SysRuleConstant.TYPES).contains(parentId)) {
			type = parentId;
		}
		// A compound parentId "cateId;type" is split: "c1;NotMap" queries category c1 and filters
		// with type NotMap.
		if (parentId != null && parentId.contains(";")) {
			String[] parentIds = parentId.split(";");
			int length = parentIds.length;
			parentId = parentIds[0];
			type = parentIds[length - 1];
		}
		StringBuffer whereBlock = new StringBuffer();
		HQLInfo hqlInfo = new HQLInfo();
		if (StringUtil.isNotNull(hqlInfo.getWhereBlock())) {
			whereBlock.append(hqlInfo.getWhereBlock() + " and ");
		}
		// 基准有效
		whereBlock.append("sysRuleSetDoc.fdIsAvailable = 1 and ");
		// A parentId that is empty or is a bare type selects documents that have no category.
		if (StringUtil.isNotNull(parentId)
				&& !Arrays.asList(SysRuleConstant.TYPES).contains(parentId)) {
			whereBlock.append("sysRuleSetDoc.sysRuleSetCate.fdId = :categoryId and ");
			hqlInfo.setParameter("categoryId", parentId);
		} else {
			whereBlock.append("sysRuleSetDoc.sysRuleSetCate.fdId is null and ");
		}
		whereBlock.append("1=1");
		hqlInfo.setWhereBlock(whereBlock.toString());
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
				SysAuthConstant.AllCheck.DEFAULT);
		List<SysRuleSetDoc> sysRuleSetDocs = this.findList(hqlInfo);
		List rtnList = new ArrayList();
		if (sysRuleSetDocs.isEmpty()) {
			return sysRuleSetDocs;
		}
		// Once either filter is requested, the filtered list is returned even when it ends up
		// empty.
		Boolean isFilter = false;
		if (StringUtil.isNotNull(hasParam)) {
			isFilter = true;
			// Documents kept by the parameter filter and by the NotMap filter are merged into one
			// list, each document at most once.
			for (SysRuleSetDoc sysRuleSetDoc : sysRuleSetDocs) {
				List<SysRuleSetParam> sysRuleSetParams = getAllRuleParams(sysRuleSetDoc);
				if (!sysRuleSetParams.isEmpty()
						&& !rtnList.contains(sysRuleSetDoc)) {
					rtnList.add(sysRuleSetDoc);
				}
			}
		}
		if (StringUtil.isNotNull(type)) {
			isFilter = true;
			String alreadyMapIds = requestInfo.getParameter("alreadyMapIds");
			List<String> idList = new ArrayList<String>();
			if (StringUtil.isNotNull(alreadyMapIds)) {
				idList = Arrays.asList(alreadyMapIds.split(";"));
			}
			if (type.equals("NotMap")) {
				for (SysRuleSetDoc sysRuleSetDoc : sysRuleSetDocs) {
					// 不能添加已经添加过的基准
					if (!idList.contains(sysRuleSetDoc.getFdId())
							&& !rtnList.contains(sysRuleSetDoc)) {
						rtnList.add(sysRuleSetDoc);
					}
				}
			}
		}
		if (isFilter) {
			return rtnList;
		} else {
			return sysRuleSetDocs;
		}
	}

	@Override
	public IBaseModel convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		SysRuleSetDocForm sysRuleSetDocForm = (SysRuleSetDocForm) form;
		// An empty reader list is stored as the "everyone" user, so the document is readable by
		// all.
		if (StringUtil.isNull(sysRuleSetDocForm.getAuthReaderIds())) {
			sysRuleSetDocForm
					.setAuthReaderIds(UserUtil.getEveryoneUser().getFdId());
			sysRuleSetDocForm.setAuthReaderNames(UserUtil.getEveryoneUser()
					.getFdName());
		}
		return super.convertFormToModel(form, model, requestContext);
	}

	public IExtendForm convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		SysRuleSetDocForm sysRuleSetDocForm = (SysRuleSetDocForm) super
				.convertModelToForm(form, model, requestContext);
		// Reverses the default set on save: a reader list that is exactly "everyone" is shown in
		// the form as empty.
		if ((sysRuleSetDocForm != null)
				&& (sysRuleSetDocForm.getAuthReaderIds().equals(UserUtil
						.getEveryoneUser().getFdId()))) {
			sysRuleSetDocForm.setAuthReaderIds(null);
			sysRuleSetDocForm.setAuthReaderNames(null);
		}
		return sysRuleSetDocForm;
	}

	@Override
	public List<SysRuleSetDoc> getSysRuleSetDocsByCateIds(List<String> cateIds)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Builds an IN clause over the given category ids, returning the documents in any of those
		// categories.
		hqlInfo.setWhereBlock(HQLUtil.buildLogicIN("sysRuleSetCate.fdId",
				cateIds));
		return findList(hqlInfo);
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		// Deletion is refused with a constraint-violation message while any template still quotes
		// this document.
		if (!canDel(modelObj.getFdId())) {
			throw new KmssRuntimeException(new KmssMessage(
					"error.constraintViolationException"));
		}
		super.delete(modelObj);
	}

	/**
	 * Returns false if any template is linked through a quote record to this document. A null or
	 * empty id drops the document condition, so any quote at all blocks deletion.
	 */
	private Boolean canDel(String sysRuleSetDocId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setDistinctType(1);
		hqlInfo.setModelName("com.selnotix.kmss.sys.rule.model.SysRuleTemplate");
		hqlInfo.setJoinBlock(",com.selnotix.kmss.sys.rule.model.SysRuleQuoteInfo sysRuleQuoteInfo");
		StringBuffer whereBlock = new StringBuffer();
		if (StringUtil.isNotNull(hqlInfo.getWhereBlock())) {
			whereBlock.append(hqlInfo.getWhereBlock() + " and ");
		}
		if (StringUtil.isNotNull(sysRuleSetDocId)) {
			whereBlock
					.append("sysRuleQuoteInfo.sysRuleSetDoc.fdId=:sysRuleSetDocId and ");
			hqlInfo.setParameter("sysRuleSetDocId", sysRuleSetDocId);
		}
		// Joins each quote record to its template, so only quotes belonging to an existing
		// template count.
		whereBlock.append("sysRuleQuoteInfo.sysRuleTemplate = sysRuleTemplate and ");
		whereBlock.append("1 = 1");
		hqlInfo.setWhereBlock(whereBlock.toString());
		hqlInfo.setDistinctType(1);
		Page page = super.findPage(hqlInfo);
		if (page.getList() != null && !page.getList().isEmpty()) {
			return false;
		}
		return true;
	}
}
