/*
 * Answers whether a field exists in the "ekp" index mapping and, optionally, whether one of its
 * properties has a given value. With the newer config, it fetches the mapping through the REST
 * client and caches every field as JSON under one shared key. The older path reads cluster state
 * through the transport client, fills default property values and caches each field's property map
 * under the field's own name. Both paths share one static cache, so results persist across calls
 * and instances.
 */
package com.selnotix.kmss.third.ftsearch.engine.esimpl;

import com.selnotix.elasticsearch.rest.index.IndexMissingException;
import com.selnotix.elasticsearch.rest.index.Mapping;
import com.selnotix.elasticsearch.rest.json.JsonObjectUtil;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.ftsearch.interfaces.IIndexFieldExists;
import com.selnotix.kmss.third.ftsearch.OneSearchRTException;
import com.selnotix.kmss.third.ftsearch.utils.OnesearchConfigUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.elasticsearch.action.admin.cluster.state.ClusterStateResponse;
import org.elasticsearch.cluster.ClusterState;
import org.elasticsearch.cluster.metadata.IndexMetaData;
import org.elasticsearch.cluster.metadata.MappingMetaData;
import org.elasticsearch.common.collect.ImmutableMap;

/**
 * 验证当前索引名称的字段是否正确
 */
public class IndexFieldExistsImpl implements IIndexFieldExists {
	
	private final static Log log = LogFactory.getLog(IndexFieldExistsImpl.class);
	private static KmssCache mappingCache = new KmssCache(IndexFieldExistsImpl.class, 10000, true,600L,600L);
	// 索引属性缓存key
	private static final String FIELDS_CACHE_KEY = "fieldsCacheKey";

	/**
	 * 判断该字段的属性是否匹配
	 * @param :fieldName 字段名称, propertyName属性名称,propertyValue 属性的值 
	 */
	@Override
	public boolean isFieldExists(String fieldName, String propertyName, String propertyValue) {

		if (OnesearchConfigUtil.isNewVersion()) {
			try {
				// Starts as an empty map so a cache hit can hold just the one requested field.
				Map<String, Mapping.Field> fields = new HashMap<String, Mapping.Field>();
				Map<String,String> strFields = (Map<String, String>) mappingCache.get(FIELDS_CACHE_KEY);
				
				if(strFields == null){
					strFields = new HashMap<String, String>();
					// On a cache miss, the freshly fetched mapping is used directly for this call,
					// and its JSON form is cached only when the fetch returned a non-null map.
					fields = ESRestClientFactry.getClient().getIndexMapping("ekp");
					if(fields!=null){
						for(Map.Entry<String, Mapping.Field> entry:fields.entrySet()){
							strFields.put(entry.getKey(), JsonObjectUtil.object2Json(entry.getValue()));
						}
						mappingCache.put(FIELDS_CACHE_KEY, strFields);
					}
				}else{
					// On a cache hit, only the requested field is turned back from JSON; others
					// stay serialized.
					if(strFields.get(fieldName)!=null){
						fields.put(fieldName, (Mapping.Field) JsonObjectUtil.json2Object(strFields.get(fieldName),Mapping.Field.class));
					}
				}
				if(fields == null){
					return false;
				}
				Mapping.Field field = fields.get(fieldName);
				if(field==null){
					return false;
				}
				// Only the index property with value analyzed or not_analyzed is checked, and then
				// the result is the field's boolean index flag, whichever of the two values was
				// asked.
				if("index".equals(propertyName) && (
						("analyzed".equals(propertyValue))||("not_analyzed".equals(propertyValue)))
						&& field.getIndex() != null){
					if(field.getIndex()){
						return true;
					}else{
						return false;
					}
				}
				// Any other property name or value, or a null index flag, counts as a match once
				// the field exists.
				return true;
			} catch (IndexMissingException e) {
				// A missing index becomes this module's own runtime exception, so callers can tell
				// it apart from other failures, which are wrapped generically below.
				log.error("ekp索引不存在", e);
				throw new OneSearchRTException(e.getMessage(), e);
			} catch (Exception e) {
				log.error("获取索引字段属性失败", e);
				throw new RuntimeException("获取索引字段属性失败:"+e.getMessage(), e);
			}
		} 
		Map<String, HashMap<String, String>> mappingMetaData = null;
		Map<String, String> fieldPropertyMap = null;
		try {
			// The older path keys the cache by field name, and a wrong type in the cache is logged
			// and treated as a miss.
			fieldPropertyMap = (Map<String, String>) mappingCache.get(fieldName);
		} catch (ClassCastException e) {
			log.error("获取索引字段属性失败", e);
		}
		if (fieldPropertyMap == null) {
			// A miss reloads the whole mapping, which also refills the per-field cache entries.
			mappingMetaData = initMapping();
			fieldPropertyMap = mappingMetaData.get(fieldName);
		}
		if (fieldPropertyMap == null) {
			return false;
		}
		// A null or empty property name or value reduces the check to field existence.
		if (StringUtil.isNull(propertyName) || StringUtil.isNull(propertyValue)) {
			return true;
		} else {
			Object value = ((Map<String, ?>) fieldPropertyMap).get(propertyName);
			// The comparison uses toString, so a non-string property value such as a Boolean true
			// matches the text "true".
			if (value == null || !propertyValue.equals(value.toString())) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 初始化属性映射
	 */
	@SuppressWarnings("deprecation")
	private static Map<String, HashMap<String, String>> initMapping() {
		/**
		 * 字段名称与字段属性值的映射
		 */
		Map<String, HashMap<String, String>> mappingMetaData = new HashMap<String, HashMap<String, String>>();
		// Cluster state is restricted to the "ekp" index; if the index is absent, an empty map is
		// returned and the caller answers false.
		ClusterState cs = ESClientFactoryBean.getTransportClient().admin().cluster()
				.prepareState().setFilterIndices(new String[] { "ekp" }).execute().actionGet().getState();
		IndexMetaData imd = cs.getMetaData().index("ekp");
		if (imd == null){
			return mappingMetaData;
		}
		ImmutableMap<String, MappingMetaData> mapping = imd.getMappings();
		// 查找所有的索引库对象
		for (Entry<String, MappingMetaData> indexLibraryEntry : mapping
				.entrySet()) {
			String indexName = indexLibraryEntry.getKey();
			MappingMetaData mmd = indexLibraryEntry.getValue();
			Map<String, Object> indexMapping;
			try {
				// A mapping type whose source cannot be parsed is skipped, so the remaining types
				// still load.
				indexMapping = mmd.getSourceAsMap();
			} catch (IOException e) {
				log.debug("获取索引信息失败", e);
				continue;
			}

			for (Entry<String, Object> indexEntry : indexMapping.entrySet()) {
				String indexPropertyName = indexEntry.getKey();
				Object indexPropertyValue = indexEntry.getValue();
				HashMap indexPropertyValueMap = null;
				try {
					// Each top-level entry of a type's mapping source must be a HashMap whose
					// entries are fields; other values are skipped through the cast failure.
					indexPropertyValueMap = (HashMap) indexPropertyValue;
				} catch (ClassCastException e) {
					log.debug("索引属性数据转换失败", e);
					continue;
				}
				// 查找fields对象
				for (Iterator it = indexPropertyValueMap.entrySet()
						.iterator(); it.hasNext();) {
					Entry fieldEntry = null;
					try {
						fieldEntry = (Entry) it.next();
					} catch (ClassCastException e) {
						log.debug("字段属性数据转换失败", e);
						continue;
					}
					String fieldPropertyName = fieldEntry.getKey().toString();
					Object fieldPropertyValue = fieldEntry.getValue();
					HashMap<String, String> fieldPropertyMap = null;
					try {
						// The generic cast is unchecked, so values inside may be any type; only a
						// non-HashMap field value fails here and is skipped.
						fieldPropertyMap = (HashMap<String, String>) fieldPropertyValue;
					} catch (ClassCastException e) {
						log.debug("字段属性数据转换失败", e);
						continue;
					}
					// 原始索引库中不包含的属性按默认值进行设置
					if (fieldPropertyMap.get("index") == null) {
						fieldPropertyMap.put("index", "analyzed");
					}

					if (fieldPropertyMap.get("store") == null) {
						fieldPropertyMap.put("store", "no");
					}

					if (fieldPropertyMap.get("boost") == null) {
						fieldPropertyMap.put("boost", "1");
					}

					if (fieldPropertyMap.get("term_vector") == null) {
						fieldPropertyMap.put("term_vector", "no");
					}
					if (fieldPropertyMap.get("omit_norms") == null) {
						fieldPropertyMap.put("omit_norms", "false");
					}
					// The same map is cached under the field name and returned. A field name
					// appearing in more than one mapping type keeps the last one read.
					mappingCache.put(fieldPropertyName, fieldPropertyMap);
					mappingMetaData.put(fieldPropertyName, fieldPropertyMap);
					log.debug("索引名称:" + indexName + " | " + "索引属性名称:"
							+ indexPropertyName + " | " + "字段名称:"
							+ fieldPropertyName + " | " + "字段属性："
							+ fieldPropertyMap.toString());
				}
			}
		}
		return mappingMetaData;
	}
}
