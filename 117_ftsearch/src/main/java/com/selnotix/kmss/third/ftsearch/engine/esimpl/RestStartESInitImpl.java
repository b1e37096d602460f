/*
 * Sets up the Elasticsearch indices at startup through the REST client. It replaces a catch-all
 * index template, creates the "ekp" and "phrase" indices from schemas read through IndexSchemaDao,
 * adds the "del" schema's fields to "ekp", and then checks cluster health. initIndexStruct runs
 * these steps in order. initIndex and addIndexFieldIfNotExist both turn an IndexSchema into field
 * mappings through buildFields. The template is written first so that its "*" pattern applies to
 * the indices created next, and any failure is logged and rethrown as a single RuntimeException.
 */
package com.selnotix.kmss.third.ftsearch.engine.esimpl;

import com.selnotix.elasticsearch.rest.index.AcknowledgedResponse;
import com.selnotix.elasticsearch.rest.index.CreateIndexRequest;
import com.selnotix.elasticsearch.rest.index.CreateIndexResponse;
import com.selnotix.elasticsearch.rest.index.CreateTemplateRequest;
import com.selnotix.elasticsearch.rest.index.DynamicTemplates;
import com.selnotix.elasticsearch.rest.index.Mapping;
import com.selnotix.elasticsearch.rest.index.Mapping.Field;
import com.selnotix.elasticsearch.rest.index.TemplateMapping;
import com.selnotix.kmss.sys.ftsearch.exception.ClusterStatusException;
import com.selnotix.kmss.sys.ftsearch.interfaces.IStartESInit;
import com.selnotix.kmss.third.ftsearch.schema.IndexField;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;
import com.selnotix.kmss.third.ftsearch.schema.IndexSettings;
import com.selnotix.kmss.third.ftsearch.schema.dao.IndexSchemaDao;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class RestStartESInitImpl implements IStartESInit {

	private static final Logger log = Logger.getLogger(RestStartESInitImpl.class);

	/**
	 * When reCreateMapping is true, both indices are dropped and rebuilt from their schemas. A
	 * missing IndexSchemaDao bean aborts before anything is sent to the cluster.
	 */
	@Override
	public void initIndexStruct(boolean reCreateMapping) {
		IndexSchemaDao indexSchemaDao = (IndexSchemaDao) SpringBeanUtil
				.getBean("indexSchemaDao");
		if (indexSchemaDao == null) {
			log.error("获取不到IndexSchemaDao");
			throw new RuntimeException("获取不到IndexSchemaDao");
		} else {
			try {
				addDefaultTempalte();
				initIndex("ekp",
						"doc", reCreateMapping,
						indexSchemaDao);
				initIndex("phrase",
						"doc", reCreateMapping,
						indexSchemaDao);
				// The schema is looked up under type "del" but applied to the existing "ekp"
				// index, so an older index gets those fields without being recreated.
				addIndexFieldIfNotExist("ekp",
						"del", indexSchemaDao);
				try {
					// If the first check throws ClusterStatusException, it is retried once after
					// 10 seconds. A second failure reaches the outer catch and becomes a
					// RuntimeException.
					ESRestClientFactry.checkClusterHealth();
				} catch (ClusterStatusException e) {
					Thread.sleep(10000);
					ESRestClientFactry.checkClusterHealth();
				}
			} catch (Exception e) {
				log.error("初始化索引出错", e);
				throw new RuntimeException("初始化索引出错", e);
			}
		}
	}

	/**
	 * Any existing "default_template" is deleted first, so the definition below fully replaces it
	 * rather than being merged with it.
	 */
	private void addDefaultTempalte() throws Exception {
		String defaultTemplate = "default_template";
		if (ESRestClientFactry.getClient().templateExists(defaultTemplate)) {
			ESRestClientFactry.getClient().deleteTemplate(defaultTemplate);
		}
		// 创建template
		Map<String, Object> settings = new HashMap<>();
		settings.put("index.number_of_shards", 5);
		settings.put("index.number_of_replicas", 1);
		TemplateMapping mappings = new TemplateMapping();
		mappings.setSource(Mapping.Source.ENABLED);
		List<Map<String, DynamicTemplates>> tems = new ArrayList<Map<String, DynamicTemplates>>();
		Map<String, DynamicTemplates> dynaMap = new HashMap<String, DynamicTemplates>();
		DynamicTemplates dyna = new DynamicTemplates();
		// Matching every field name makes any field that has no explicit mapping an indexed
		// keyword without doc values, so such values are never analyzed.
		dyna.setMatch("*");
		Field field = new Field();
		field.setType("keyword");
		field.setDocValues(false);
		field.setIndex(true);
		dyna.setMapping(field);
		dynaMap.put("template", dyna);
		tems.add(dynaMap);
		mappings.setDynamicTemplates(tems);
		CreateTemplateRequest template = new CreateTemplateRequest();
		template.setSettings(settings);
		template.setIndexPatterns(Arrays.asList("*"));
		// Order 0 is the lowest priority, so a template with a higher order that also matches an
		// index overrides these settings.
		template.setOrder(0);
		template.setMappings(mappings);
		ESRestClientFactry.getClient()
				.createTemplate(defaultTemplate, template);
	}

	private void initIndex(String index, String type, boolean reCreateMapping,
			IndexSchemaDao indexSchemaDao) throws Exception {
		boolean indexExists = ESRestClientFactry.getClient().indexExists(index);
		// With reCreateMapping set, the index is deleted and then treated as missing, so it is
		// rebuilt below and its existing documents are lost.
		if (indexExists && reCreateMapping) {
			ESRestClientFactry.getClient().deleteIndex(index);
			indexExists = false;
		}
		IndexSchema indexSchema = indexSchemaDao.getIndexSchema2(index,
				type);
		// When no schema is found, the index is neither created nor checked, and only an error is
		// logged.
		if (indexSchema != null) {
			if (!indexExists) {// 创建索引
				// Five shards are used only when the schema has no settings; for example, settings
				// with 3 shards give "index.number_of_shards" = 3.
				int numberOfShards = 5;
				IndexSettings indexSettings = indexSchema.getSettings();
				if (indexSettings != null) {
					numberOfShards = indexSettings.getNumberOfShards();
				}
				Map<String, Object> settings = new HashMap<>();
				settings.put("index.number_of_shards", numberOfShards);
				settings.put("index.similarity.default.type", "os_similarity");
				settings.put("index.analysis.analyzer.default.type", "index");
				Mapping mappings = new Mapping();
				mappings.setSource(Mapping.Source.ENABLED);
				mappings.setProperties(buildFields(type, indexSchema));
				CreateIndexRequest createIndexReq = new CreateIndexRequest();
				createIndexReq.setSettings(settings);
				createIndexReq.setMappings(mappings);
				CreateIndexResponse indexResp = ESRestClientFactry.getClient()
						.createIndex(index, createIndexReq);
				// An unacknowledged creation throws, which the outer catch in initIndexStruct
				// turns into a startup failure.
				if (!indexResp.isAcknowledged()) {
					throw new Exception(
							new StringBuilder("创建索引：").append(index)
									.append("失败").toString());
				}
			}
		} else {
			log.error(new StringBuilder("索引初始化脚本中未能找到索引：index=").append(index)
					.append("  indexType=").append(type).toString());
		}
	}

	private void addIndexFieldIfNotExist(String index, String type,
			IndexSchemaDao indexSchemaDao) throws Exception {
		IndexSchema indexSchema = indexSchemaDao.getIndexSchema2(index,
				type);
		if (indexSchema != null) {
			// 插入索引中尚不存在的fields
			Mapping mappings = new Mapping();
			mappings.setProperties(buildFields(type, indexSchema));
			// The full field map built from the schema is sent, including the "docType" entry, and
			// a response that is not acknowledged throws.
			AcknowledgedResponse resp = ESRestClientFactry.getClient()
					.addIndexFieldIfNotExist(index, mappings);
			if (!resp.isAcknowledged()) {
				throw new Exception(
						new StringBuilder("添加索引字段：").append(index).append("失败")
								.toString());
			}
		} else {
			log.error(new StringBuilder("索引初始化脚本中未能找到索引：index=").append(index)
					.append("  indexType=").append(type).toString());
		}
	}

	/**
	 * Every result contains "docType" as a keyword field. Schema fields with a blank name are
	 * skipped, and a schema field named "docType" replaces the default entry because it is added
	 * later.
	 */
	private Map<String, Field> buildFields(String type,
			IndexSchema indexSchema) throws Exception {
		Map<String, Field> mapFields = new HashMap<>();
		Field typeField = new Field();
		typeField.setType("keyword");
		typeField.setDocValues(false);
		mapFields.put("docType", typeField);
		List<IndexField> fields = indexSchema.getFields();
		if (fields != null) {
			String fieldName = null;
			String fieldType = null;
			String fieldAnalyzed = null;
			String fieldSearchAnalyzed = null;
			String fieldFormat = null;
			for (IndexField field : fields) {
				fieldName = null;
				fieldType = null;
				if (StringUtil.isNull(fieldName = field.getName())) {
					continue;
				}
				Field mapField = new Field();
				fieldType = field.getType();
				// 0 gives an unindexed keyword; 1 gives an indexed field where "string" becomes
				// analyzed "text"; 2 gives an indexed field where "string" becomes exact
				// "keyword". Other types pass through unchanged, and any other indexed value
				// leaves both type and index unset.
				switch (field.getIndexed()) {
					case 0:
						mapField.setIndex(false);
						mapField.setType("keyword");
						break;
					case 1:
						mapField.setIndex(true);
						if ("string".equals(fieldType)) {
							mapField.setType("text");
						} else {
							mapField.setType(fieldType);
						}
						break;
					case 2:
						if ("string".equals(fieldType)) {
							mapField.setType("keyword");
						} else {
							mapField.setType(fieldType);
						}
						mapField.setIndex(true);
						break;
				}
				mapField.setStore(false);
				mapField.setDocValues(field.isDocValues());
				if (field.isFielddata())
					mapField.setFielddata(true);
				// The schema's index-options name is converted to the client enum by
				// Mapping.IndexOptions.fromName.
				if (field.getIndexOptions() != null) {
					mapField.setIndexOptions(
							Mapping.IndexOptions.fromName(field.getIndexOptions()));
				}
				// Analyzer, search analyzer and format are set only when non-blank, so otherwise
				// the index defaults apply.
				fieldAnalyzed = field.getAnalyzer();
				if (StringUtil.isNotNull(fieldAnalyzed)) {
					mapField.setAnalyzer(fieldAnalyzed);
				}
				fieldSearchAnalyzed = field.getQueryAnalyzer();
				if (StringUtil.isNotNull(fieldSearchAnalyzed)) {
					mapField.setSearchAnalyzer(fieldSearchAnalyzed);
				}
				fieldFormat = field.getFormat();
				if (StringUtil.isNotNull(fieldFormat)) {
					mapField.setFormat(fieldFormat);
				}
				// If a name appears twice in the schema, the later field's mapping overwrites the
				// earlier one.
				mapFields.put(fieldName, mapField);
			}
		}
		return mapFields;
	}
}
