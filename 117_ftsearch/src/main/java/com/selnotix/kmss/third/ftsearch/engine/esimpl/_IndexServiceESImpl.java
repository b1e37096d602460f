/*
 * Stores and reads index mappings and documents in Elasticsearch through the shared transport
 * client from ESClientFactoryBean, blocking on each request with actionGet. The schema and
 * document methods swap the caller's index and type for "ekp" and "doc" when
 * SysConfigUtils.singleType is on, so all models share one index and type in that mode.
 * addDelDocument always writes to "ekp"/"doc", and indexExists uses the name as given. Schemas
 * read back from the cluster go into the optional cache under "index:type", and writing a mapping
 * clears the whole cache so later reads fetch it again. Documents are written from IndexBean
 * values, updated by scripts whose values travel as script parameters, and deleted after a lookup
 * on their docKey field.
 */
package com.selnotix.kmss.third.ftsearch.engine.esimpl;

import com.selnotix.kmss.third.ftsearch.OneSearchRTException;
import com.selnotix.kmss.third.ftsearch.bean.IndexBean;
import com.selnotix.kmss.third.ftsearch.cache.Cache;
import com.selnotix.kmss.third.ftsearch.engine._IndexService;
import com.selnotix.kmss.third.ftsearch.schema.IndexField;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchemaId;
import com.selnotix.kmss.third.ftsearch.utils.OnesearchConfigUtil;
import com.selnotix.kmss.third.ftsearch.utils.StringUtils;
import com.selnotix.kmss.third.ftsearch.utils.SysConfigUtils;
import com.selnotix.kmss.util.DateUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.cluster.ClusterState;
import org.elasticsearch.cluster.metadata.IndexMetaData;
import org.elasticsearch.cluster.metadata.MappingMetaData;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.search.SearchHit;

/**
 * 通过ElasticSearch实现创建和管理索引的搜索引擎接口实现类
 */
public class _IndexServiceESImpl implements _IndexService {

	private static Log log = LogFactory.getLog(_IndexServiceESImpl.class);
	/**
	 * Optional; when null, schemas are neither cached nor invalidated.
	 */
	private Cache cache;

	@Override
	public void addIndexSchema(IndexSchema indSch) throws OneSearchRTException {
		String index = indSch.getIndex();
		String type = indSch.getType();
		// In single-type mode the schema object itself is rewritten, so after the call the
		// caller's schema carries "ekp"/"doc".
		if (SysConfigUtils.singleType) {
			index = "ekp";
			type = "doc";
			indSch.setIndex(index);
			indSch.setType(type);
		}
		try {
			ESClientFactoryBean.getTransportClient().admin().indices().preparePutMapping(index)
					.setType(type)
					.setSource(JsonBuilderUtils.buildMappingContent(indSch))
					.execute().actionGet();

			// The whole cache is cleared, not just this schema's entry, so every later lookup
			// reloads from the cluster.
			if (cache != null) {
				cache.clear();
			}
		} catch (Exception e) {
			// Any failure is rethrown as OneSearchRTException, keeping only the message text.
			throw new OneSearchRTException("新建索引模式异常："+ e.getMessage());
		}
	}

	@Override
	public IndexSchema getIndexSchema(String pindex,String ptype) throws OneSearchRTException {
		String index = pindex;
		String type = ptype;
		if (SysConfigUtils.singleType) {
			index = "ekp";
			type = "doc";
		}
		try {
			// Cluster state is requested for this one index only, then its mapping for the type is
			// read from the metadata.
			ClusterState cs = ESClientFactoryBean.getTransportClient().admin()
					.cluster().prepareState().setFilterIndices(index).execute()
					.actionGet().getState();

			IndexMetaData imd = cs.getMetaData().index(index);
			MappingMetaData mdd = imd.mapping(type);

			// A type with no mapping yields null rather than an exception, and nothing is cached
			// in that case.
			if (mdd == null) {
				return null;
			}

			Map<String, Object> root = mdd.sourceAsMap();
			@SuppressWarnings("unchecked")
			Map<String, Object> mapping = (Map<String, Object>) root.get("properties");
			IndexSchema sch = new IndexSchema();
			IndexSchemaId id = new IndexSchemaId(index,type);
			sch.setPk(id);

			List<IndexField> fs = new ArrayList<IndexField>();
			// Each top-level property becomes one IndexField, with its store and index settings
			// converted back through JsonBuilderUtils.
			for (String key : mapping.keySet()) {
				@SuppressWarnings("unchecked")
				Map<String, String> attr = (Map<String, String>) mapping.get(key);
				IndexField f = new IndexField();
				f.setName(key);

				f.setStored(JsonBuilderUtils.fromStoreJson(attr.get("store")));
				f.setIndexed(JsonBuilderUtils.fromIndexJson(attr.get("index")));
				f.setType(attr.get("type"));
				fs.add(f);
			}
			sch.setFields(fs);

			if (cache != null) {
				// The key uses the names after any remapping, e.g. "ekp:doc" in single-type mode.
				cache.put(index + ":" + type, sch);
			}
			return sch;
		} catch (Exception e) {
			// The error is logged and printed, then rethrown wrapped, so callers still see the
			// failure.
			log.error(e.getMessage());
			e.printStackTrace();
			throw new OneSearchRTException("获取索引模式异常："+ e.getMessage());
		} 
	}

	@Override
	public void addIndexSchemaField(IndexSchema schema) {
		// Adding fields puts the whole schema mapping again, which also clears the cache.
		addIndexSchema(schema);
	}

	@Override
	public void deleteIndexSchema(IndexSchema schema) {
		String index = schema.getIndex();
		String type = schema.getType();
		if (SysConfigUtils.singleType) {
			index = "ekp";
			type = "doc";
		}
		try {
			// Unlike addIndexSchema, this leaves the cache as it is, so a cached schema for this
			// type stays until something else clears it.
			ESClientFactoryBean.getTransportClient().admin().indices().prepareDeleteMapping(index)
					.setType(type)
					.execute().actionGet();
		} catch (Exception e) {
			throw new OneSearchRTException("删除索引模式异常："+ e.getMessage());
		} 
	}

	@Override
	public void addDocument(String pindex,String ptype,IndexBean indexBean, IndexSchema schema) {
		String index = pindex;
		String type = ptype;
		// Single-type mode also sets the schema's id field to "docKey", so the document id is
		// taken from the bean's docKey value.
		if (SysConfigUtils.singleType) {
			index = "ekp";
			type = "doc";
			schema.setIndex(index);
			schema.setType(type);
			schema.setId("docKey");
		}
		XContentBuilder xb;
		//新建索引文档
		try {
			// The bean is serialized against the schema before anything is sent, so an IOException
			// here ends the call with nothing indexed.
			xb = JsonBuilderUtils.buildIndexContent(indexBean, schema);
		} catch (IOException e) {
			log.error("新建索引文档异常：", e);
			throw new OneSearchRTException("新建索引文档异常：", e);
		}
		// When the schema has no id field or the bean has no value for it, id stays null and
		// Elasticsearch generates one, so indexing the same bean again adds a second document
		// instead of replacing the first.
		String id = null;
		if (schema.getId() != null) {
			Object oid = indexBean.getValue(schema.getId());
			if (oid != null)
				id = oid.toString();
		}
		
		ESClientFactoryBean.getTransportClient().prepareIndex().setIndex(index)
				.setType(type).setId(id).setSource(xb).execute()
				.actionGet();
	}

	@Override
	public void updateDocument(String pindex,String ptype,String id, String fieldName, String value) {
		String index = pindex;
		String type = ptype;
		if (SysConfigUtils.singleType) {
			index = "ekp";
			type = "doc";
		}

		// Tags are stripped from the text by StringUtils.dealTagFromText before it is stored; null
		// is passed on unchanged.
		if (value != null) {
			value = StringUtils.dealTagFromText(value);
		}
		// 字段值作为脚本参数传入，避免拼接进脚本文本
		String script = "ctx._source." + fieldName + "=" + "value";
		// The script assigns the parameter named "value"; e.g. fieldName "title" gives
		// "ctx._source.title=value" with the cleaned string bound to value.
		ESClientFactoryBean.getTransportClient().prepareUpdate(index, type, id)
		.setScript(script).addScriptParam("value", value).execute().actionGet();
	}
	
	@Override
	public void updateDocument(String pindex,String ptype,String id, String fieldName, Object[] value) {
		String index = pindex;
		String type = ptype;
		if (SysConfigUtils.singleType) {
			index = "ekp";
			type = "doc";
		}

		// Null becomes an empty list, so the field is set to [] rather than removed; the array is
		// copied into a mutable list that becomes the script parameter.
		List<Object> values = value == null ? new ArrayList<Object>() : new ArrayList<Object>(Arrays.asList(value));
		// 字段值作为脚本参数传入，避免拼接进脚本文本
		String script = "ctx._source." + fieldName + "=" + "value";
		ESClientFactoryBean.getTransportClient().prepareUpdate(index, type, id)
		.setScript(script).addScriptParam("value", values).execute().actionGet();
	}
	
	@Override
	public boolean existsDocument(String pindex,String ptype,String id) {
		String index = pindex;
		String type = ptype;
		if (SysConfigUtils.singleType) {
			index = "ekp";
			type = "doc";
		}

		// Blocking get by Elasticsearch id; exists() is false when no document has that id.
		GetResponse response = ESClientFactoryBean.getTransportClient().prepareGet(index, type, id).execute().actionGet();
		return response.exists();
	}

	@Override
	public Map<String, Object> getDocument(String pindex, String ptype, String id) {
		String index = pindex;
		String type = ptype;
		if (SysConfigUtils.singleType) {
			index = "ekp";
			type = "doc";
		}

		// Looks up by Elasticsearch id, not by docKey, and returns the stored source as a map.
		GetResponse response = ESClientFactoryBean.getTransportClient().prepareGet(index, type, id).execute().actionGet();
		return response.sourceAsMap();
	}
	
	@Override
	public void deleteDocument(String pindex, String ptype, String id) {
		String index = pindex;
		String type = ptype;
		if (SysConfigUtils.singleType) {
			index = "ekp";
			type = "doc";
		}

		// The id is matched against the docKey field rather than the Elasticsearch id, so
		// documents indexed with a generated id can still be found.
		String exp = "{ \"bool\" :"
			+"{ \"must\" : ["
			+"{ \"term\" : {\"docKey\" : \""+ id + "\"}}"
			+"]"
			+"}"
			+"}";
		log.debug("query for delete:"+exp);

		SearchRequestBuilder builder = ESClientFactoryBean.getTransportClient().prepareSearch(index).setTypes(type)
		.setSearchType(SearchType.DEFAULT);

		builder.setQuery(exp);

		SearchResponse response = builder.execute().actionGet();
		// Hit ids are collected first and then each is deleted with its own request; a docKey with
		// no match deletes nothing.
		SearchHit[] ids = response.hits().getHits();
		
		String[] idstr = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			SearchHit hit = ids[i];
			idstr[i] = hit.getId();
		}
		
		for (int i = 0; i < idstr.length; i++) {
			String idsStrId = idstr[i];
			ESClientFactoryBean.getTransportClient().prepareDelete(index, type, idsStrId).execute().actionGet();
		}
	}


	@Override
	public void updateDocument(String pindex, String ptype, String id, Map<String, Object> source) {
		String index = pindex;
		String type = ptype;
		if (SysConfigUtils.singleType) {
			index = "ekp";
			type = "doc";
		}
		// 每个字段值作为脚本参数传入，避免拼接进脚本文本
		StringBuilder script = new StringBuilder();
		// Each entry gets its own parameter pN; e.g. {title=a, size=3} gives
		// "ctx._source.title=p0;ctx._source.size=p1;" with p0=a and p1=3, in the map's iteration
		// order.
		Map<String, Object> params = new HashMap<String, Object>();
		int i = 0;
		for (Map.Entry<String, Object> e : source.entrySet()) {
			script.append("ctx._source.").append(e.getKey()).append("=p").append(i).append(";");
			params.put("p" + i, e.getValue());
			i++;
		}
		ESClientFactoryBean.getTransportClient().prepareUpdate(index, type, id)
				.setScript(script.toString()).setScriptParams(params).execute().actionGet();
	}

	/**
	 * The "del" marker replaces the document under the same id; modelName is the text before the
	 * first "_" of the key, and keys without one are ignored.
	 */
	@Override
	public void addDelDocument(String id) {
		// Null keys and keys without "_" are dropped without any message.
		if (id == null || id.indexOf("_") < 0) {
			return;
		}
		try {
			Map<String, Object> delMap = new HashMap<String, Object>();
			// E.g. key "km_123" gives modelName "km".
			delMap.put("modelName", id.substring(0, id.indexOf("_")));
			delMap.put("systemName", OnesearchConfigUtil.loadOnesearchConfig().get(
					"kmss.onesearch.config.system"));
			delMap.put("docKey", id);
			// The time is stored as a 14-digit number built from the yyyyMMddHHmmss form of the
			// current time.
			delMap.put("lastIndexTime", Long.parseLong(DateUtil.convertDateToString(new Date(),
					"yyyyMMddHHmmss")));
			delMap.put("docType", "del");
			// Always written to "ekp"/"doc" whatever singleType says, with the key as id, so an
			// earlier document under the same id is overwritten.
			ESClientFactoryBean.getTransportClient().prepareIndex().setIndex("ekp")
					.setType("doc").setId(id).setSource(delMap).execute().actionGet();
		} catch (Exception e) {
			// Failures are only logged, so the caller is not told that the marker was not written.
			log.error("添加删除文档索引出错", e);
		}
	}

	@Override
	public boolean indexExists(String index) {
		// The name is checked as given, with no single-type remapping.
		return ESClientFactoryBean.getTransportClient().admin().indices()
				.prepareExists(index).execute().actionGet().exists();
	}

	public Cache getCache() {
		return cache;
	}

	public void setCache(Cache cache) {
		this.cache = cache;
	}

}
