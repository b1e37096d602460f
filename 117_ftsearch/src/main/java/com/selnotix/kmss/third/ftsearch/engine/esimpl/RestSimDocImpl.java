/*
 * Finds documents similar to a given one through a simDoc request on the "ekp" index. It builds
 * the document's docKey and sets field boosts, returned fields and a similarity threshold taken
 * from configuration. It then adds a filter of must clauses: system name, model name, docStatus
 * "30", area authorization, read permission and docType "doc", plus a must-not on the document's
 * own key prefix. The sources of the hits are returned. A failed search yields an empty list,
 * while a failure building the area or permission filter throws RuntimeException.
 */
package com.selnotix.kmss.third.ftsearch.engine.esimpl;

import com.selnotix.elasticsearch.rest.query.BoolQuery;
import com.selnotix.elasticsearch.rest.query.PrefixQuery;
import com.selnotix.elasticsearch.rest.query.Query;
import com.selnotix.elasticsearch.rest.query.TermQuery;
import com.selnotix.elasticsearch.rest.search.SearchHit;
import com.selnotix.elasticsearch.rest.search.SearchResponse;
import com.selnotix.elasticsearch.rest.simdoc.SimDocRequest;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RestSimDocImpl implements ISimDoc {

	private final Log log = LogFactory.getLog(RestSimDocImpl.class);

	@Override
    public List<Map<String, Object>> getSimilarDocuments(String id, String modelName, String attachmentId, int topSize) {

		String index = "ekp";
		// Example: modelName "km", id "12" and attachmentId "a" give "km_12_a"; with no attachment
		// the key is "km_12".
		String docKey = modelName + "_" + id;

		if (StringUtil.isNotNull(attachmentId)) {
			docKey += "_" + attachmentId;
		}

		//对比字段及其权重
		Map<String, Float> fieldBoosts = new HashMap<String, Float>();
		fieldBoosts.put("subject", 9f);
		fieldBoosts.put("fileName", 1f);

		//返回的字段列表
		List<String> retFields = Arrays.asList("subject", "fileName", "createTime", "author", "linkStr", "creator", "docKey");

		SimDocRequest simDocRequest = new SimDocRequest();
		simDocRequest.setRetFields(retFields);

		simDocRequest.addFieldBoost("subject", 9f);
		simDocRequest.addFieldBoost("fileName", 1f);

		// "0.7" is the fallback whenever the configured value is missing, unparsable or outside 0
		// to 1; e.g. "1.5" becomes "0.7".
		String similarity = "0.7";
		try {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) OnesearchConfigUtil.loadOnesearchConfig();
			similarity = map.get("kmss.onesearch.config.doc.min.similarity").toString();
			if((Float.parseFloat(similarity))> 1f || (Float.parseFloat(similarity))<0f) {
				similarity = "0.7";
			}
		} catch (Exception e1) {
			log.error("获取相似度错误", e1);
			similarity = "0.7";
		}

		simDocRequest.setSimilarity(Float.parseFloat(similarity));
		simDocRequest.setMaxLength(100);
		simDocRequest.setId(docKey);

		simDocRequest.setFrom(0);
		// topSize caps how many similar documents are returned, starting from the first hit.
		simDocRequest.setSize(topSize);
		
		
		BoolQuery filter = new BoolQuery();

		// 获取系统名
		try {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) OnesearchConfigUtil.loadOnesearchConfig();
			String systemName = map.get("kmss.onesearch.config.system").toString();// 系统名
			TermQuery sysName = new TermQuery("systemName", systemName );
			filter.must(sysName);
		} catch (Exception e) {
			log.error("获取系统名错误", e);
		}

		// 获取模块名
		if (StringUtil.isNotNull(modelName)) {
			TermQuery modelNameFB = new TermQuery("modelName", modelName );
			filter.must(modelNameFB);
		}

		TermQuery docStatusFilter = new TermQuery("docStatus", "30");
		filter.must(docStatusFilter);

		//集团分级授权过滤
		try {
			Query authAreaFilter = this.groupAreaFilter();
			if (authAreaFilter != null) {
				filter.must(authAreaFilter);
			}
		} catch (Exception e) {
			log.error("集团分级授权过滤错误", e);
			throw new RuntimeException("集团分级授权过滤错误", e);
		}

		//设置权限过滤
		try {
			Query authPermFilter = this.authPermissionFilter(modelName);
			if (authPermFilter != null) {
				filter.must(authPermFilter);
			}
		} catch (Exception e) {
			log.error("文档阅读权限过滤错误", e);
			throw new RuntimeException("文档阅读权限过滤错误", e);
		}

		//排除自身
		PrefixQuery selfFilter = new PrefixQuery("docKey", modelName + "_" + id);
		filter.mustNot(selfFilter);

		//只查询类型是 doc 的文档
        filter.must( new TermQuery("docType", "doc") );

		simDocRequest.setFilter(filter);

		try {
			SearchResponse response = ESRestClientFactry.getClient().simDoc(index, simDocRequest);
			List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
			// A missing hits object or a zero total yields an empty list.
			if (response.getHits() != null && response.getHits().getTotalHits() != null && response.getHits().getTotalHits().getValue() > 0) {
				for (SearchHit hit:response.getHits().getHits()) {
                    result.add(hit.getSource());
                }
			}
			return result;

		} catch (Exception e) {
			log.error("获取相似文档失败", e);
			return new ArrayList<Map<String, Object>>();
		}

	}


	/**
     * 集团分级授权过滤器
     */
    private Query groupAreaFilter() throws Exception {
        // Applies only when both area and isolation are enabled; otherwise null is returned and no
        // area filter is added.
        if (ISysAuthConstant.IS_AREA_ENABLED && ISysAuthConstant.IS_ISOLATION_ENABLED) { //集团模式 分级授权模式
            String currentAuthAreaId = UserUtil.getKMSSUser().getAuthAreaId();
			ISysAuthAreaService sysAuthAreaService = (ISysAuthAreaService) SpringBeanUtil.getBean("sysAuthAreaTarget");

            List<String> authAreaIdList = new ArrayList<String>();

            // With the SUPER isolation type, ancestor area ids are allowed.
            if (ISysAuthConstant.ISOLATION_TYPE_SUPER) { // 可以看到上级区域
                String[] areaIds = SysAuthAreaHelper.getUpperAreaId(currentAuthAreaId, false);
                if (areaIds != null) {
                    for (String id : areaIds) {
                        authAreaIdList.add(id);
                    }
                }
            }

            // With the CHILD isolation type, every available area whose hierarchy id starts with
            // the current area's hierarchy id is allowed. For a hierarchy id H, this includes H
            // itself if available and every area below it.
            if (ISysAuthConstant.ISOLATION_TYPE_CHILD) { // 可以看到下级区域
                SysAuthArea sysAuthArea = (SysAuthArea) sysAuthAreaService.findByPrimaryKey(currentAuthAreaId);

				String hql = "select SysAuthArea.fdId from com.selnotix.kmss.sys.authorization.model.SysAuthArea as SysAuthArea  "
						+ " where SysAuthArea.fdIsAvailable = true and SysAuthArea.fdHierarchyId like :fdHierarchyId ";
                org.hibernate.Query dbQuery = sysAuthAreaService.getBaseDao().getHibernateSession().createQuery(hql);
				dbQuery.setParameter("fdHierarchyId", sysAuthArea.getFdHierarchyId() + "%");

				List<String> areaIds = dbQuery.list();
                for (String id : areaIds) {
                    authAreaIdList.add(id);
                }
            }

			// A single id becomes one term query, several become should clauses, and none gives
			// null.
			if (authAreaIdList != null && authAreaIdList.size() > 0) {
				if (authAreaIdList.size() == 1) {
					return new TermQuery("authArea.fdId", authAreaIdList.get(0));
				}
				BoolQuery boolQuery = new BoolQuery();
				for (String authArea : authAreaIdList) {
					boolQuery.should(new TermQuery("authArea.fdId", authArea));
				}
				return boolQuery;
			}
        }
        return null;
    }

    /**
     * 设置权限过滤
     */
    private Query authPermissionFilter(String modelName) throws Exception {
		// 权限字段
		if (!UserUtil.getKMSSUser().isAdmin()) { //管理员不需要过滤
			String point = "com.selnotix.kmss.sys.ftsearch.authPermissions";
			IExtension[] extensions = Plugin.getExtensions(point, "*");

			// 默认扩展点
			IExtension defaultExt = Plugin.getExtension(extensions, "model", "default");
			ISearchPermissionsService defaultPermissionsService = (ISearchPermissionsService) Plugin.getParamValue(defaultExt, "bean");
			Map<String, String> parameters=new HashMap<String, String>();
			parameters.put("modelName", modelName);
			// The default extension's service receives the model name and returns a map whose
			// AUTHPERMISSIONS entry holds comma-separated values.
			Map<String, String> defaultPermission = defaultPermissionsService.setPermissionQuery(parameters);
			//获取权限字段
			String permissionStr = defaultPermission.get("AUTHPERMISSIONS");
			// without any permission value only documents open to all ("all") are readable
			if (permissionStr == null || permissionStr.trim().length() == 0) {
				permissionStr = "all";
			}

			//设置权限字段搜索范围
			if (permissionStr != null && permissionStr.trim().length() > 0) {

				// Example: "all,u1" yields a bool query with should terms "all" and "u1"; a single
				// value yields one term query.
				String[] permissionStrs = permissionStr.split(",");
				if (permissionStrs != null && permissionStrs.length > 0) {
					if (permissionStrs.length == 1) {
						return new TermQuery("authPermissions", permissionStrs[0] );
					}
					BoolQuery boolQuery = new BoolQuery();
					for (String perm : permissionStrs) {
						boolQuery.should(new TermQuery("authPermissions", perm));
					}
					return boolQuery;
				}

			}
		}
		return null;
	}

}
