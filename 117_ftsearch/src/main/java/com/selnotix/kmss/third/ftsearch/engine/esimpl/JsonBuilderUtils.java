/*
 * Translates the schema's short codes to Elasticsearch mapping strings and back, and builds JSON
 * for both a type mapping and one document. buildMappingContent writes the type's _source flag and
 * one properties entry per schema field, using the to* converters. buildIndexContent writes each
 * schema field's value from the bean. The systemName value is read from a properties file, string
 * values pass through tag, script and XSS cleaning, and _content is added when present. cleanText
 * applies that same cleaning to a single string.
 */
package com.selnotix.kmss.third.ftsearch.engine.esimpl;

import com.selnotix.kmss.third.ftsearch.bean.IndexBean;
import com.selnotix.kmss.third.ftsearch.schema.IndexField;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;
import com.selnotix.kmss.third.ftsearch.utils.OnesearchConfigUtil;
import com.selnotix.kmss.third.ftsearch.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;

public abstract class JsonBuilderUtils {
	private static Log log= LogFactory.getLog(JsonBuilderUtils.class);
	public final static String ES_JSON_Properties="properties";
	public static String toStoreJson(short v) {
		// Only code 1 gives "yes"; every other code, 0 included, gives "no".
		if (1 == v)
			return "yes";
		else
			return "no";
	}

	public static String toIndexJson(short v) {
		
		// Codes 0 and 4 are not indexed, 2 and 3 are not analyzed, and any other code, 1 included,
		// is analyzed.
		if (0 == v || 4 == v)
			return "no";
		if (2 == v || 3 == v)
			return "not_analyzed";
		return "analyzed";
	}

	public static String toIndexNormsJson(short v) {
		// Reads the same indexed code: 3 and 4 omit norms, so code 3 gives "not_analyzed" with
		// norms omitted.
		if (3 == v || 4 == v)
			return "true";
		return "false";
	}

	public static String toTermVector(short v) {
		// Code 1 gives yes, 2 positions, 3 offsets and 4 both; any other code gives "no".
		if (1 == v) {
			return "yes";
		} else if (3 == v) {
			return "with_offsets";
		} else if (2 == v) {
			return "with_positions";
		} else if (4 == v) {
			return "with_positions_offsets";
		}
		return "no";
	}

	public static short fromStoreJson(String v) {
		// Null and any text other than "yes" give 0, so this reverses toStoreJson for codes 0 and
		// 1.
		if(v==null)return 0;
		if (v.equals("yes"))
			return 1;
		return 0;
	}

	public static short fromIndexJson(String v) {
		// Null and unknown text give 1; the codes 3 and 4 do not survive a round trip, since
		// toIndexJson(4) is "no" and that reads back as 0.
		if(v==null)return 1;
		if(v.equals("no"))return 0;
		if (v.equals("not_analyzed"))return 2;
		return 1;
	}

	public static XContentBuilder buildMappingContent(IndexSchema indSch)
			throws IOException {
		// The shape is {type: {_source: {enabled}, properties: {...}}}; "enabled" is written as
		// the string "true" or "false".
		XContentBuilder xb = XContentFactory.jsonBuilder().startObject().startObject(
				indSch.getType()).startObject("_source").field("enabled",
				indSch.getIsSource()?"true":"false").endObject().startObject(
				ES_JSON_Properties);

		for (IndexField f : indSch.getFields()) {
			xb.startObject(f.getName());
			xb.field("type", f.getType());
			xb.field("store", JsonBuilderUtils.toStoreJson(f.getStored()));
			xb.field("index", JsonBuilderUtils.toIndexJson(f.getIndexed()));
			xb.field("omit_norms",JsonBuilderUtils.toIndexNormsJson(f.getIndexed()));
			xb.field("term_vector", JsonBuilderUtils.toTermVector(f.getTermVector())); // term_vector
			// Format and the two analyzers are written only when they are set.
			if (f.getFormat()!=null)xb.field("format", f.getFormat());
			if (f.getAnalyzer()!=null)xb.field("index_analyzer", f.getAnalyzer());
			if (f.getQueryAnalyzer()!=null)xb.field("search_analyzer", f.getQueryAnalyzer());
			xb.endObject();
		}
		// Closes properties, then the type object, then the root.
		xb.endObject().endObject().endObject();
		return xb;
	}

	
	public static XContentBuilder buildIndexContent(IndexBean indexBean, IndexSchema schema) throws IOException {
		XContentBuilder xb = XContentFactory.jsonBuilder().startObject();
		for (IndexField f : schema.getFields()) {
			Object value =null;
			// The properties file is read again for every systemName field. FILE_NAME is used if
			// it exists, otherwise DEFAULT_FILE_NAME; a missing key yields null.
			if (f.getName().equals("systemName")) {
				Properties configuration = new Properties();
				String sources = "";
				if (new File(OnesearchConfigUtil.ROOT_PATH
						+ OnesearchConfigUtil.FILE_NAME).exists()) {
					sources = OnesearchConfigUtil.ROOT_PATH
							+ OnesearchConfigUtil.FILE_NAME;
				} else {
					sources = OnesearchConfigUtil.ROOT_PATH
							+ OnesearchConfigUtil.DEFAULT_FILE_NAME;
				}
				// The stream is closed on exit, and any IOException propagates to the caller.
				try (FileInputStream in = new FileInputStream(sources)) {
					configuration.load(in);
				}
				value = configuration
						.getProperty("kmss.onesearch.config.system");
			} else {
				value = indexBean.getValue(f.getName());
			}
			if (value != null) {
				// Only String values are cleaned, in the order tags, script tags, then XSS; other
				// types are written unchanged.
				if (value instanceof String) {// 防止XSS
					value = StringUtils.dealTagFromText(value.toString());
					value = StringUtils.removeJSTagFromText(value.toString());
					value = StringUtils.cleanXSS(value.toString());
				}
			}
			log.debug("name:"+f.getName()+" value:"+value);
			xb.field(f.getName(),value);
		}
		
		// _content is written after the schema fields and only when non-null.
		if(indexBean.get_content()!=null){
			xb.field("_content", indexBean.get_content());
		}
		
		xb.endObject();
		return xb;
	}

	/**
	 * The text as the index stores it: tags and scripts taken out and what could run as script
	 * removed, the same steps buildIndexContent applies to string values.
	 */
	public static String cleanText(String value) {
		// Null passes through as null rather than failing.
		if (value == null) {
			return null;
		}
		value = StringUtils.dealTagFromText(value);
		value = StringUtils.removeJSTagFromText(value);
		return StringUtils.cleanXSS(value);
	}

}
