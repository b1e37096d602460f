/*
 * Writes documents into Elasticsearch through the REST client and reads them back. getIndexSchema
 * turns an index mapping into an IndexSchema. addDocument builds a source map with buildSource and
 * indexes it into the "ekp" index; when phraseFields is set, it then records phrases from those
 * fields in the "phrase" index. addDocument, the updateDocument overloads, deleteDocument and
 * addDelDocument call checkClusterHealth before writing. addDelDocument does not delete anything:
 * it overwrites the entry with a marker document whose docType is "del". phraseFields is the only
 * instance state and is injected through its setter.
 */
package com.selnotix.kmss.third.ftsearch.engine.esimpl;

import com.selnotix.elasticsearch.rest.client.RestClient;
import com.selnotix.elasticsearch.rest.index.Mapping;
import com.selnotix.elasticsearch.rest.json.JsonObjectUtil;
import com.selnotix.kmss.third.ftsearch.OneSearchRTException;
import com.selnotix.kmss.third.ftsearch.bean.IndexBean;
import com.selnotix.kmss.third.ftsearch.engine._IndexService;
import com.selnotix.kmss.third.ftsearch.phrase.FtsearchPhraseUtils;
import com.selnotix.kmss.third.ftsearch.schema.IndexField;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchemaId;
import com.selnotix.kmss.third.ftsearch.utils.OnesearchConfigUtil;
import com.selnotix.kmss.third.ftsearch.utils.StringUtils;
import com.selnotix.kmss.third.ftsearch.utils.SysConfigUtils;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RestIndexServiceImpl implements _IndexService {

    private static Log log = LogFactory.getLog(RestIndexServiceImpl.class);

    /**
     * Names of bean fields whose values become phrase documents; while this is null, addDocument
     * skips phrase indexing entirely.
     */
    private List<String> phraseFields;

	@Override
    public void addIndexSchema(IndexSchema indSch) {
    }

	/**
	 * The mapping is fetched by index alone; type only goes into the schema key. A null store or
	 * index flag counts as false and is passed to JsonBuilderUtils as the string "false".
	 */
	@Override
    public IndexSchema getIndexSchema(String index, String type) throws OneSearchRTException {
		try {
			Map<String, Mapping.Field> mapping = ESRestClientFactry.getClient().getIndexMapping(index);
			//解析成indexSchema对象
			IndexSchema sch = new IndexSchema();
			IndexSchemaId id = new IndexSchemaId(index, type);
			sch.setPk(id);

			List<IndexField> fs = new ArrayList<IndexField>();

			for (Map.Entry<String, Mapping.Field> entry: mapping.entrySet()) {
				IndexField f = new IndexField();
				f.setName(entry.getKey());

				Mapping.Field field = entry.getValue();
				f.setStored( JsonBuilderUtils.fromStoreJson( field.getStore() != null && field.getStore() ? "true" : "false" ) );
				f.setIndexed( JsonBuilderUtils.fromIndexJson( field.getIndex() != null && field.getIndex() ? "true" : "false" ) );
				f.setType(field.getType());
				fs.add(f);
			}
			sch.setFields(fs);

			return sch;

		} catch (Exception e) {
			// Any failure, including a failed mapping fetch, is logged and rethrown as
			// OneSearchRTException.
			log.error(e.getMessage(), e);
			e.printStackTrace();
            throw new OneSearchRTException("获取索引模式异常："+e.getMessage(),e);
		}
	}

	@Override
    public void addIndexSchemaField(IndexSchema schema) {
		addIndexSchema(schema);
	}

	@Override
    public void deleteIndexSchema(IndexSchema schema) {
		String index = schema.getIndex();
		String type = schema.getType();
		// In single-type mode every schema lives in the shared "ekp" index under type "doc", so
		// the schema's own index and type are replaced.
		if (SysConfigUtils.singleType) {
			index = "ekp";
			type = "doc";
		}
		try {
			// This goes through the transport client, unlike the other methods, which use the REST
			// client.
			ESClientFactoryBean.getTransportClient().admin().indices().prepareDeleteMapping(index).setType(type).execute().actionGet();
		} catch (Exception e) {
            log.error("删除索引模式异常："+e.getMessage(), e);
            throw new OneSearchRTException("删除索引模式异常："+e.getMessage(),e);
		}
	}

	@Override
    public void addDocument(String index, String type, IndexBean indexBean, IndexSchema schema) {
		ESRestClientFactry.checkClusterHealth();
		String id = null;
		// The first id candidate is the bean value of the field the schema names as its id; it
		// stays null when either is missing.
		if (schema.getId() != null) {
			Object oid = indexBean.getValue(schema.getId());
			if (oid != null) {
				id = oid.toString();
			}
		}

		RestClient client = ESRestClientFactry.getClient();

		try {
			Map<String, Object> source = this.buildSource(indexBean, schema);
			
			// A non-blank docKey in the built source overrides that id after trimming, e.g. "
			// km_12 " becomes "km_12".
			if(source.get("docKey") !=null && source.get("docKey").toString().trim().length()>0) {
				id = source.get("docKey").toString().trim();
			}
			
			log.debug(id + ": " + JsonObjectUtil.object2Json(source));

			// The document always goes to "ekp"; the index and type arguments are not used for
			// this write.
			client.index("ekp", id, source);
			
		} catch (Exception e) {
			log.error("新建索引文档异常：", e);
            throw new OneSearchRTException("新建索引文档异常：", e);
		}
		
		// Reached only if indexing succeeded, since any failure above throws before this point.
		if(this.phraseFields !=null) {
			try {
				String authPerm = (String) indexBean.getValue("authPermissions");
				//只有docKey的权限值为all,才需要做索引
				if("all".equals(authPerm)) {
					//验证内容是否重复
					Set<String> phraseSet = new HashSet<String>();
					for(String field:this.phraseFields) {
						Object value = indexBean.getValue(field);
						if(value !=null && value.toString().trim().length()>0) {
							phraseSet.add(JsonBuilderUtils.cleanText(value.toString()));
						}
					}
					for(String phrase:phraseSet) {
						phrase = FtsearchPhraseUtils.cleanPhrase(phrase, " ");
						// The id is the MD5 of the cleaned phrase, so the same text from any
						// document lands on one phrase document.
						String phraseId = StringUtils.md5(phrase);
						Map<String,Object> phraseDoc = getPhraseDocument(phraseId);
						// A new phrase, or a document without an id, gets a fresh phrase entry
						// with count 1.
						if(phraseDoc==null || id == null) {
							FtsearchPhraseUtils.addPhrase(phraseId, phrase, false, 1, id, 0);
						}else {
							String docKeys = (String)phraseDoc.get("docKeys");
							if(docKeys==null) {
								docKeys = "";
							}
							int count = (int)phraseDoc.get("count");
							// Padding both sides with spaces forces a whole-token match. With
							// docKeys "a_1 a_12", id "a_1" is found and skipped. Id "a_2" is
							// appended and the count rises. Once count reaches 100, no more keys
							// are added.
							if((" " + docKeys + " ").indexOf(" " + id + " ")<0 && count<100) {
								docKeys = docKeys + " " + id;
								count++;
								Map<String,Object> param = new HashMap<String,Object>();
								param.put("docKeys", docKeys);
								param.put("count", count);
								client.update("phrase", phraseId , param , null);
							}
						}
					}
				}
			}catch(Exception e) {
				log.error("生成短语索引出错,docKey="+id,e);
			}
		}

	}
	
	/**
	 * Looks up a phrase document by its MD5 id in the "phrase" index; failures surface as
	 * ElasticSearchException.
	 */
	private static Map<String, Object> getPhraseDocument(String id) {
		try {
			return ESRestClientFactry.getClient().get("phrase", id);
		} catch (Exception e) {
			throw new org.elasticsearch.ElasticSearchException("获取文档失败", e);
		}
	}

	/**
	 * Builds one entry per schema field that has a non-blank value; absent or blank fields are
	 * left out of the source.
	 */
	public Map<String, Object> buildSource(IndexBean indexBean, IndexSchema schema) throws Exception {
		Map<String, Object> source = new HashMap<String, Object>();

		for (IndexField f : schema.getFields()) {
			Object value = null;
			// systemName comes from the onesearch configuration rather than from the bean.
			if (f.getName().equals("systemName")) {// 系统id
				@SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) OnesearchConfigUtil.loadOnesearchConfig();
				value = (String) map.get("kmss.onesearch.config.system");
			} else {
				value = indexBean.getValue(f.getName());
			}
			// String values are cleaned except imgLinks, whose text is kept as given.
			if(!"imgLinks".equals(f.getName())) {
				if (value != null && value instanceof String) {
					value = JsonBuilderUtils.cleanText(value.toString());
				}
			}
			log.debug("name:" + f.getName() + " value:" + value);
			if (value != null) {
				if (StringUtil.isNotNull(value.toString())) {
					// creator is also copied to creatorAnalyze, and category to srcCategory, so
					// each value is stored under two field names.
					if ("creator".equals(f.getName())) {// 针对创建人
						source.put(f.getName(), value);
						source.put("creatorAnalyze", value);
					} else if("category".equals(f.getName())) {
						source.put("srcCategory", value);
						source.put(f.getName(), value);
					}else
						source.put(f.getName(), value);
				}
			}
		}
		// The full-text content is added without cleaning.
		if (indexBean.get_content() != null) {// 全文内容
			source.put("_content", indexBean.get_content());
		}
		// The current time is stored as a single long made of year, month, day, hour, minute and
		// second digits, so later times compare larger.
		source.put("lastIndexTime", Long.parseLong(DateUtil.convertDateToString(new Date(), "yyyyMMddHHmmss")));// 索引刷新时间
		// "doc" separates real documents from the "del" markers written by addDelDocument.
		source.put("docType", "doc");//索引类型
		return source;
	}
	
	
	@Override
    public Map<String, Object> getDocument(String index, String type,
			String id) {
		try {
			return ESRestClientFactry.getClient().get(index, id);
		} catch (Exception e) {
			throw new org.elasticsearch.ElasticSearchException("获取文档失败", e);
		}
	}
	
	/**
	 * Returns true exactly when the client returns a non-null map for the id.
	 */
	@Override
    public boolean existsDocument(String index, final String type,
			final String id) {
		try {
			Map<String, Object> document = ESRestClientFactry.getClient().get(index, id);
			if(document!=null){
				return true;
			}
			return false;
		} catch (Exception e) {
			throw new org.elasticsearch.ElasticSearchException("判断文档是否存在失败", e);
		}
	}

	/**
	 * Partial update that sets just this one field.
	 */
	@Override
    public void updateDocument(String index, String type, String id,
			String fieldName, String value) {
		ESRestClientFactry.checkClusterHealth();
		try {
			Map<String, Object> source = new HashMap<String, Object>();
			source.put(fieldName, value);
            ESRestClientFactry.getClient().update(index, id , source , null);
		} catch (Exception e) {
			throw new org.elasticsearch.ElasticSearchException("修改文档失败", e);
		}
	}

	@Override
    public void updateDocument(String index, String type, String id,
			String fieldName, Object[] value) {

		ESRestClientFactry.checkClusterHealth();
		try {
			Map<String, Object> source = new HashMap<String, Object>();
			source.put(fieldName, value);
            ESRestClientFactry.getClient().update(index, id , source , null);
		} catch (Exception e) {
			throw new org.elasticsearch.ElasticSearchException("修改文档失败", e);
		}
	}
	
	/**
	 * A missing document is rethrown as Elasticsearch's DocumentMissingException carrying the id,
	 * so callers can tell it apart from other failures.
	 */
	@Override
	public void updateDocument(String index, String type, String id,
			Map<String, Object> source) {
		ESRestClientFactry.checkClusterHealth();
		try {
			ESRestClientFactry.getClient().update(index, id , source , null);
		} catch (com.selnotix.elasticsearch.rest.index.DocumentMissingException e) {
			throw new org.elasticsearch.index.engine.DocumentMissingException(
		            null, "notFound", id);
		}catch (Exception e) {
			throw new org.elasticsearch.ElasticSearchException("修改文档失败", e);
		}
	}

	@Override
    public void deleteDocument(String index, String type, String id) {
		ESRestClientFactry.checkClusterHealth();
		try {
            ESRestClientFactry.getClient().delete(index, id);
        } catch (Exception e) {
            throw new org.elasticsearch.ElasticSearchException("删除失败", e);
        }
	}

	/**
	 * Ids without "_" are ignored. modelName is the text before the first "_", e.g. "km_12_a"
	 * gives "km". The marker reuses the id, so it replaces the indexed document in "ekp". Errors
	 * are only logged.
	 */
	@Override
    public void addDelDocument(String id) {
		ESRestClientFactry.checkClusterHealth();
		try {
			if (id.indexOf("_") > -1) {
				Map<String, Object> delMap = new HashMap<String, Object>();
				String modelName = id.substring(0, id.indexOf("_"));
				delMap.put("modelName", modelName);
				String systemName = (String) OnesearchConfigUtil.loadOnesearchConfig().get("kmss.onesearch.config.system");
				delMap.put("docKey", id);
				delMap.put("systemName", systemName);
				delMap.put("lastIndexTime", Long.parseLong(DateUtil.convertDateToString(new Date(), "yyyyMMddHHmmss")));// 索引刷新时间
				delMap.put("docType", "del");
                ESRestClientFactry.getClient().index("ekp", id , delMap );
			}

		} catch (Exception e) {
			log.error("添加删除文档索引出错", e);
		}
	}

	/**
	 * Client failures become an unchecked RuntimeException.
	 */
	@Override
    public boolean indexExists(String index) {
		try {
            return ESRestClientFactry.getClient().indexExists(index);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
	}

	public List<String> getPhraseFields() {
		return phraseFields;
	}

	public void setPhraseFields(List<String> phraseFields) {
		this.phraseFields = phraseFields;
	}


}
