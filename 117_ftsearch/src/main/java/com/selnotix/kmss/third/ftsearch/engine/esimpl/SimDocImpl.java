/*
 * Finds documents similar to a given document or attachment by sending a SimDoc request through
 * the Elasticsearch transport client. When the config selects the new version, the call is
 * delegated to RestSimDocImpl instead. The request weights subject over file name, and a bool
 * filter limits hits to the configured system, the module, docStatus "30", the current user's
 * authorization areas and read permissions, while excluding the source document. Each hit's
 * returned fields are copied into one map. Both authorization filters depend on the current user
 * returned by UserUtil.
 */
package com.selnotix.kmss.third.ftsearch.engine.esimpl;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.authorization.service.ISysAuthAreaService;
import com.selnotix.kmss.sys.authorization.util.SysAuthAreaHelper;
import com.selnotix.kmss.sys.ftsearch.interfaces.ISearchPermissionsService;
import com.selnotix.kmss.sys.ftsearch.interfaces.ISimDoc;
import com.selnotix.kmss.third.ftsearch.utils.OnesearchConfigUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.simdoc.SimDocRequest;
import org.elasticsearch.action.simdoc.SimDocRequestBuilder;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.index.query.BoolFilterBuilder;
import org.elasticsearch.index.query.FilterBuilder;
import org.elasticsearch.index.query.PrefixFilterBuilder;
import org.elasticsearch.index.query.TermFilterBuilder;
import org.elasticsearch.index.query.TermsFilterBuilder;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHitField;
import org.hibernate.Query;

public class SimDocImpl implements ISimDoc {

	private final Log log = LogFactory.getLog(SimDocImpl.class);

	@Override
	public List<Map<String, Object>> getSimilarDocuments(String id,
			String modelName, String attachmentId, int topSize) {
		// In the new version the whole call is delegated, so none of the filters below apply.
		if (OnesearchConfigUtil.isNewVersion()) {
			return new RestSimDocImpl().getSimilarDocuments(id,
					modelName, attachmentId, topSize);
		}
		String indexName = "ekp";
		String type = "doc";

		// 拼接docKey
		String docKey = new StringBuilder(String.valueOf(modelName)).append("_").append(id)
				.toString();
		// The key is modelName_id, extended with _attachmentId when one is given; for example,
		// model "A", id "1" and attachment "x" give "A_1_x".
		if (StringUtil.isNotNull(attachmentId)) {
			docKey = new StringBuilder(docKey).append("_").append(attachmentId)
					.toString();
		}

		// A match in subject weighs nine times as much as a match in fileName.
		Map<String, Float> fields = new HashMap<String, Float>();
		fields.put("subject", 9f);
		fields.put("fileName", 1f);
		String[] retFields = new String[]{"subject", "fileName", "createTime",
				"author", "linkStr", "creator", "docKey"};

		TransportClient client = ESClientFactoryBean.getTransportClient();
		SimDocRequest request = new SimDocRequest(indexName, type, docKey,
				fields, retFields);

		// The default is "0.7". A configured value above 1 or below 0 is reset to "0.7", and a
		// missing key or unparsable value throws inside the try and also falls back to "0.7"; for
		// example, "1.5" becomes "0.7".
		String similarity = "0.7";
		try {
			Map map = OnesearchConfigUtil.loadOnesearchConfig();
			similarity = map.get("kmss.onesearch.config.doc.min.similarity")
					.toString();
			if (Float.parseFloat(similarity) > 1f
					|| Float.parseFloat(similarity) < 0f) {
				similarity = "0.7";
			}
		} catch (Exception e) {
			log.error("获取相似度错误", e);
			similarity = "0.7";
		}

		request.similarity(similarity);
		request.maxLength(100);

		SimDocRequestBuilder builder = new SimDocRequestBuilder(client, request);

		BoolFilterBuilder filter = new BoolFilterBuilder();
		// If the system name cannot be read, the error is only logged and no system filter is
		// added, so documents from any system can match.
		try {
			// 系统名称
			Map map = OnesearchConfigUtil.loadOnesearchConfig();
			String systemName = map.get("kmss.onesearch.config.system")
					.toString();
			FilterBuilder sysName = new TermFilterBuilder("systemName",
					systemName);
			filter.must(sysName);
		} catch (Exception e) {
			log.error("获取系统名错误", e);
		}
		// 模块过滤
		if (StringUtil.isNotNull(modelName)) {
			FilterBuilder modelNameFB = new TermFilterBuilder("modelName",
					modelName);
			filter.must(modelNameFB);
		}
		// 文档状态过滤
		FilterBuilder docStatusFilter = new TermFilterBuilder("docStatus",
				"30");
		// Only documents whose docStatus is exactly "30" are returned.
		filter.must(docStatusFilter);

		builder.filter(filter);

		// 分页
		builder.from(0);
		// A non-positive topSize becomes 10. Combined with from 0, only the first page of hits is
		// fetched.
		if (topSize <= 0) {
			topSize = 10;
		}
		builder.size(topSize);

		// 集团分级、阅读权限过滤
		FilterBuilder subfilter = null;
		// Unlike the config lookups, failures here abort the whole call, because skipping them
		// would return hits without the area or permission restriction.
		try {
			subfilter = groupAreaFilter();
		} catch (Exception e1) {
			log.error("集团分级授权过滤错误", e1);
			throw new RuntimeException("集团分级授权过滤错误", e1);
		}
		// A null filter means no area restriction applies: isolation is off or no area ids were
		// found.
		if (subfilter != null) {
			filter.must(subfilter);
		}

		subfilter = null;
		try {
			subfilter = authPermissionFilter(modelName);
		} catch (Exception e1) {
			log.error("文档阅读权限过滤错误", e1);
			throw new RuntimeException("文档阅读权限过滤错误", e1);
		}
		if (subfilter != null) {
			filter.must(subfilter);
		}
		// 排除自己
		FilterBuilder selfFilter = new PrefixFilterBuilder("docKey",
				new StringBuilder(String.valueOf(modelName)).append("_").append(id).toString());
		// The prefix modelName_id excludes the source document together with every attachment
		// entry keyed modelName_id_attachmentId.
		filter.mustNot(selfFilter);

		SearchResponse response = builder.execute().actionGet();
		// 没有用到scroll
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		// No scroll is used, so only the hits from this one response are returned. Each map is
		// keyed by the names of the fields present on that hit.
		if (response.hits() != null && response.hits().totalHits() > 0) {
			Iterator<SearchHitField> it = null;
			for (SearchHit hit : response.hits().hits()) {
				Map<String, Object> simDoc = new HashMap<String, Object>();
				result.add(simDoc);
				it = hit.iterator();
				while (it.hasNext()) {
					SearchHitField shf = it.next();
					simDoc.put(shf.getName(), shf.getValue());
				}
			}
		}
		return result;
	}

	/**
	 * Applies only when both area and isolation are enabled. It collects the upper areas and/or
	 * the available descendant areas of the user's current area, and returns a terms filter on
	 * authArea.fdId, or null when no ids were collected.
	 */
	private FilterBuilder groupAreaFilter() throws Exception {
		TermsFilterBuilder builder = null;
		if (ISysAuthConstant.IS_AREA_ENABLED
				&& ISysAuthConstant.IS_ISOLATION_ENABLED) {
			String currentAuthAreaId = UserUtil.getKMSSUser().getAuthAreaId();
			ISysAuthAreaService sysAuthAreaService = (ISysAuthAreaService) SpringBeanUtil
					.getBean("sysAuthAreaTarget");

			List<String> authAreaIdList = new ArrayList<String>();

			// 上级
			if (ISysAuthConstant.ISOLATION_TYPE_SUPER) {
				String[] areaIds = SysAuthAreaHelper
						.getUpperAreaId(currentAuthAreaId, false);
				if (areaIds != null) {
					for (String id : areaIds) {
						authAreaIdList.add(id);
					}
				}
			}

			// 子级
			if (ISysAuthConstant.ISOLATION_TYPE_CHILD) {
				SysAuthArea sysAuthArea = (SysAuthArea) sysAuthAreaService
						.findByPrimaryKey(currentAuthAreaId);

				// Appending "%" to the current area's hierarchy id matches that area and every
				// area under it, restricted to those marked available.
				String hql = "select SysAuthArea.fdId from com.selnotix.kmss.sys.authorization.model.SysAuthArea as SysAuthArea   where SysAuthArea.fdIsAvailable = true and SysAuthArea.fdHierarchyId like :fdHierarchyId ";
				Query dbQuery = sysAuthAreaService.getBaseDao()
						.getHibernateSession().createQuery(hql);
				dbQuery.setParameter("fdHierarchyId",
						sysAuthArea.getFdHierarchyId() + "%");
				List<String> areaIds = dbQuery.list();

				for (String id : areaIds) {
					authAreaIdList.add(id);
				}
			}

			Object[] authAreaIdArray = authAreaIdList.toArray();
			// An empty id list leaves builder null, so no area filter is added.
			if (authAreaIdArray != null && authAreaIdArray.length > 0) {
				builder = new TermsFilterBuilder("authArea.fdId",
						authAreaIdArray);
			}
		}
		return builder;
	}

	/**
	 * Admins get no filter. Other users are limited to the comma-separated AUTHPERMISSIONS values
	 * from the "default" extension; a null or blank value leaves only documents open to all ("all").
	 */
	private FilterBuilder authPermissionFilter(String modelName)
			throws Exception {
		TermsFilterBuilder builder = null;
		if (!UserUtil.getKMSSUser().isAdmin()) {
			String point = "com.selnotix.kmss.sys.ftsearch.authPermissions";
			IExtension[] extensions = Plugin.getExtensions(point, "*");
			IExtension defaultExt = Plugin.getExtension(extensions, "model",
					"default");
			ISearchPermissionsService defaultPermissionsService = (ISearchPermissionsService) Plugin
					.getParamValue(defaultExt, "bean");
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("modelName", modelName);
			Map defaultPermission = defaultPermissionsService
					.setPermissionQuery(parameters);
			String permissionStr = (String) defaultPermission.get("AUTHPERMISSIONS");
			if (permissionStr == null || permissionStr.trim().length() == 0) {
				permissionStr = "all";
			}
			if (permissionStr != null && permissionStr.trim().length() > 0) {
				// A value such as "a,b" becomes the terms ["a","b"], which matches documents whose
				// authPermissions contains either value.
				String[] permissionStrs = permissionStr.split(",");
				if (permissionStrs != null && permissionStrs.length > 0) {
					builder = new TermsFilterBuilder("authPermissions",
							permissionStrs);
				}
			}
		}
		return builder;
	}
}
