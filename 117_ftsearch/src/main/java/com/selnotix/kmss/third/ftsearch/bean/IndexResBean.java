/*
 * Wraps one object to be indexed, optionally with a content stream, and turns its property values
 * into schema index fields. The constructors that take a target record the property names
 * DTOUtils.getFieldName returns for the target's class. addPropertyFields then reads each of those
 * properties, matches it to a schema field or creates one, and stores the value as a string. A
 * schema must be set before addPropertyFields runs, and that method rewrites the schema's field
 * list as a side effect.
 */
package com.selnotix.kmss.third.ftsearch.bean;

import com.selnotix.kmss.third.ftsearch.core.AbstractDTO;
import com.selnotix.kmss.third.ftsearch.indexer.support.ListModelFullTextPropertyGetter;
import com.selnotix.kmss.third.ftsearch.schema.IndexField;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;
import com.selnotix.kmss.third.ftsearch.utils.DTOUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import java.util.Collection;

public class IndexResBean extends AbstractDTO {

	private String index;

	private String type;

	/**
	 * Field target.
	 */
	private Object target;

	/**
	 * Field content.
	 */
	private InputStream content;

	/**
	 * Field names.
	 */
	private String[] names;

	/**
	 * Field schema.
	 */
	private IndexSchema schema;

	public IndexResBean() {
	}

	public IndexResBean(Object target) {
		this.target = target;
		// Only the target-taking constructors fill names, so addPropertyFields needs one of them
		// to have been used.
		this.names = DTOUtils.getFieldName(target.getClass());
	}

	public IndexResBean(InputStream content) {
		this.content = content;
	}

	public IndexResBean(Object target, InputStream content) {
		this.target = target;
		this.content = content;
		this.names = DTOUtils.getFieldName(target.getClass());
	}

	/**
	 * Method getFieldNames.
	 * 
	 * @return String[]
	 */
	public String[] getFieldNames() {
		return this.names;
	}

	/**
	 * Method getFieldValueByAlias.
	 * 
	 * @param alias
	 * @return Object
	 */
	public Object getFieldValueByAlias(String alias) {

		Object value = null;
		try {

			value = PropertyUtils.getProperty(target, alias);
		} catch (Exception e) {
			// The value stays null when the property cannot be read.
		}
		return value;
	}

	/**
	 * Method addPropertyFields.
	 * 
	 * @return List<IndexField>
	 */
	public List<IndexField> addPropertyFields() {
		List<IndexField> list = new ArrayList<IndexField>();
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			Object value = null;
			try {
				value = PropertyUtils.getProperty(target, name);
			} catch (Exception e) {
				e.printStackTrace();
				// A property that cannot be read is skipped instead of aborting the whole list.
				continue;
			}
			// 有些属性因为值类型比较大就不索引或不存储。
			if (value != null && DTOUtils.isSimpleValueType(value.getClass())) {
				// Lookup goes by alias first, then by name; a property unknown to the schema gets
				// a new stored, not-analyzed field.
				IndexField field = schema.getIndexFieldByAlias(name);
				if (field == null)
					field = schema.getIndexFieldByName(name);
				if (field == null)
					field = new IndexField(name, IndexField.STORE_YES, IndexField.INDEX_NOT_ANALYZED, null);
				else {
					// Removing the field here and re-adding every listed field at the end keeps
					// each field in the schema once rather than twice.
					schema.getFields().remove(field);// 先删除，在后面添加。
				}

				field.setAlias(name);// 覆盖别名。
				String value2 = value.toString();
				// Dates become epoch milliseconds, so a Date one second after the epoch is stored
				// as "1000".
				if (Date.class.isAssignableFrom(value.getClass())) {
					value2 = String.valueOf(((Date) value).getTime());
				} else if (Collection.class.isAssignableFrom(value.getClass())) {
					// Collections are marked with the collectionPropertyGetter name, and their
					// text comes from ListModelFullTextPropertyGetter instead of the collection's
					// own toString.
					field.setGetter("collectionPropertyGetter");
					ListModelFullTextPropertyGetter getter = new ListModelFullTextPropertyGetter();
					value2 = getter.getter(target, name).toString();
				}
				field.setValue(value2);
				list.add(field);
			}
		}
		// 将此field在IndexSchema.xml 中没有定义的加入到IndexSchema中去。
		schema.getFields().addAll(list);
		// The result holds only the fields filled by this call, each of which is now also in the
		// schema.
		return list;
	}

	/**
	 * @return the content
	 */
	public InputStream getContent() {
		return content;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String[] getNames() {
		return names;
	}

	public void setTarget(AbstractDTO target) {
		this.target = target;
	}

	public void setContent(InputStream file) {
		this.content = file;
	}

	/**
	 * @return the schema
	 */
	public IndexSchema getSchema() {
		return schema;
	}

	/**
	 * @param schema
	 *            the schema to set
	 */
	public void setSchema(IndexSchema schema) {
		this.schema = schema;
	}

	public Object getTarget() {
		return target;
	}

	public void setTarget(Object target) {
		this.target = target;
	}

	private boolean isParsedContent;

	/**
	 * @return the isParsedContent
	 */
	public boolean isParsedContent() {
		return isParsedContent;
	}

	/**
	 * @param isParsedContent
	 *            the isParsedContent to set
	 */
	public void setParsedContent(boolean isParsedContent) {
		this.isParsedContent = isParsedContent;
	}

}
