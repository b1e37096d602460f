/*
 * Static helpers that turn an object's class or an Indexer into field metadata for the full-text
 * index. getIndexField reads the Indexer's fixed attributes first, then its populated LksField
 * entries, and returns IndexField objects in that order. getFieldName lists, by reflection, the
 * declared fields that have a matching getter. isSimpleValueType and getObjectType classify a
 * value's class. The methods share no state and can be called in any order.
 */
package com.selnotix.kmss.third.ftsearch.utils;

import com.selnotix.kmss.sys.ftsearch.config.LksField;
import com.selnotix.kmss.sys.ftsearch.index.Indexer;
import com.selnotix.kmss.third.ftsearch.schema.IndexField;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.springframework.util.ClassUtils;

/**
 * java对象转成DTO的工具类
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class DTOUtils {

	/**
	 * 根据java类，获取字段类的名称
	 * 
	 * @param bean
	 *            java类
	 * @return
	 */
	public static String[] getFieldName(Class<? extends Object> bean) {
		// Only members declared on this class are read, so fields and getters inherited from
		// superclasses never appear in the result.
		Field[] fields = bean.getDeclaredFields();
		Method[] methods = bean.getDeclaredMethods();

		Set<String> keySet = new HashSet<String>();
		for (Method method : methods) {
			String methodName = method.getName();
			// The bare name "get" is skipped because substring(3, 4) would throw on it. A getter
			// name becomes a key by lowercasing its fourth character, so getFdName gives fdName.
			if (methodName.startsWith("get") && !methodName.equals("get")) {
				methodName = methodName.substring(3, 4).toLowerCase()
						+ methodName.substring(4);
				keySet.add(methodName);
			}
		}

		List<String> fieldNames = new ArrayList<String>();
		// The result keeps the fields' declaration order. A field without a matching getter is
		// left out, and so is a getter without a field.
		for (int i = 0; i <= fields.length - 1; i++) {
			String fieldName = fields[i].getName();
			if (keySet.contains(fieldName)) {
				fieldNames.add(fieldName);
			}
		}
		return fieldNames.toArray(new String[0]);
	}

	/**
	 * 生成DTOIndexField列表
	 * 
	 * @param index
	 * @return
	 */
	public static List<IndexField> getIndexField(Indexer index) {

		// Each fixed entry is added only when its Indexer value is non-null. The order is:
		// category, file path, file name, model, system, MIME type, key, link, creator, create
		// time, then the populated LKS fields.
		List<IndexField> indexFields = new ArrayList<IndexField>();

		// 获取indexField
		if (index.getCategoryField() != null) {
			LksField field = index.getCategoryField();
			IndexField indexField = new IndexField(field.getName(),
					IndexField.STORE_YES, IndexField.INDEX_ANALYZED,
					field.getValue());
			indexField.setAlias(field.getProperty());
			indexField.setMappingStrategy("categoryPathPropertyGetter");
			indexFields.add(indexField);
		}
		if (index.getDocToIndexPath() != null) {
			IndexField indexField = new IndexField("filePath",
					IndexField.STORE_YES, IndexField.INDEX_NOT_ANALYZED,
					index.getDocToIndexPath());
			indexFields.add(indexField);
		}
		if (index.getFileName() != null) {

			// A file-name field that is non-empty after trimming replaces the default name
			// fileName. A blank or whitespace-only one falls back to fileName.
			if (index.getFileNameField() != null && index.getFileNameField().trim().length() != 0) {
				IndexField indexField = new IndexField(
						index.getFileNameField(), IndexField.STORE_YES,
						IndexField.INDEX_ANALYZED, index.getFileName());
				indexFields.add(indexField);
			} else {
				IndexField indexField = new IndexField("fileName",
						IndexField.STORE_YES, IndexField.INDEX_ANALYZED,
						index.getFileName());
				indexFields.add(indexField);
			}
		}
		if (index.getModelName() != null) {
			IndexField indexField = new IndexField("modelName",
					IndexField.STORE_YES, IndexField.INDEX_NOT_ANALYZED,
					index.getModelName());
			indexFields.add(indexField);
		}
		if (index.getSystemName() != null) {
			IndexField indexField = new IndexField("systemName",
					IndexField.STORE_YES, IndexField.INDEX_NOT_ANALYZED,
					index.getSystemName());
			indexFields.add(indexField);
		}
		if (index.getMimeType() != null) {
			IndexField indexField = new IndexField("mimeType",
					IndexField.STORE_YES, IndexField.INDEX_NOT_ANALYZED,
					index.getMimeType());
			indexFields.add(indexField);
		}
		if (index.getDocKey() != null) {
			IndexField indexField = new IndexField("docKey",
					IndexField.STORE_YES, IndexField.INDEX_NOT_ANALYZED,
					index.getDocKey());
			indexFields.add(indexField);
		}
		if (index.getLinkStr() != null) {
			IndexField indexField = new IndexField("linkStr",
					IndexField.STORE_YES, IndexField.INDEX_NOT_ANALYZED,
					index.getLinkStr());
			indexFields.add(indexField);
		}

		if (index.getAttCreator() != null) {
			IndexField indexField = new IndexField("creator",
					IndexField.STORE_YES, IndexField.INDEX_NOT_ANALYZED,
					index.getAttCreator());
			indexFields.add(indexField);
			// 创建者另存一份做拆分词索引
			indexField = new IndexField("creatorAnalyze",
					IndexField.STORE_YES, IndexField.INDEX_ANALYZED,
					index.getAttCreator());
			indexFields.add(indexField);
		}
		if (index.getAttCreateTime() != null) {
			String attCreateTime = index.getAttCreateTime();
			// Separators are stripped so the time becomes one run of characters; for example
			// "ab-cd/ef gh" becomes "abcdefgh". Each removal runs only when indexOf returns a
			// position above zero, so a separator standing only at the first character stays.
			if (attCreateTime.indexOf("-") > 0) {
				attCreateTime = attCreateTime.replaceAll("-", "");
			}
			if (attCreateTime.indexOf("/") > 0) {
				attCreateTime = attCreateTime.replaceAll("/", "");
			}
			if (attCreateTime.indexOf(" ") > 0) {
				attCreateTime = attCreateTime.replaceAll(" ", "");
			}
			if (attCreateTime.indexOf("\\") > 0) {
				// Backslash and dot use replace, not replaceAll, because as regular expressions
				// they mean an escape and any character. replaceAll(".", "") would empty the whole
				// string.
				attCreateTime = attCreateTime.replace("\\", "");
			}
			if (attCreateTime.indexOf(".") > 0) {
				attCreateTime = attCreateTime.replace(".", "");
			}
			IndexField indexField = new IndexField("createTime",
					IndexField.STORE_YES, IndexField.INDEX_NOT_ANALYZED,
					attCreateTime);
			indexFields.add(indexField);
		}

		// Entries that are not LksField are skipped. Each remaining one is stored and analyzed
		// under its own name, with no alias.
		Collection pindexs = index.getPopulatedLksFields();

		Iterator it = pindexs.iterator();

		IndexField indexField;

		while (it.hasNext()) {
			Object property = it.next();
			if (!(property instanceof LksField))
				continue;

			LksField field = (LksField) property;
			indexField = new IndexField(field.getName(), IndexField.STORE_YES,
					IndexField.INDEX_ANALYZED, field.getValue());
			indexFields.add(indexField);
		}
		return indexFields;
	}

	/**
	 * 判断是否是基础值对象
	 * 
	 * @param clazz
	 * @return
	 */
	public static boolean isSimpleValueType(Class<?> clazz) {
		// Primitives and wrappers include boolean and char. Any CharSequence, Number or Date
		// subclass also counts, so BigDecimal or java.sql.Timestamp is simple, while collections
		// and beans are not.
		return ClassUtils.isPrimitiveOrWrapper(clazz) || clazz.isEnum()
				|| CharSequence.class.isAssignableFrom(clazz)
				|| Number.class.isAssignableFrom(clazz)
				|| Date.class.isAssignableFrom(clazz);
	}

	// value must not be null, since getClass is called on it. The first matching check wins. A
	// BigDecimal or a Character matches none of these and gives "object".
	public static String getObjectType(Object value) {
		if (Double.class.isAssignableFrom(value.getClass())) {
			return "double";
		} else if (Float.class.isAssignableFrom(value.getClass())) {
			return "float";
		} else if (Integer.class.isAssignableFrom(value.getClass())) {
			return "integer";
		} else if (Byte.class.isAssignableFrom(value.getClass())) {
			return "byte";
		} else if (Short.class.isAssignableFrom(value.getClass())) {
			return "short";
		} else if (Long.class.isAssignableFrom(value.getClass())) {
			return "long";
		} else if (Boolean.class.isAssignableFrom(value.getClass())) {
			return "boolean";
		} else if (Date.class.isAssignableFrom(value.getClass())) {
			return "date";
		} else if (CharSequence.class.isAssignableFrom(value.getClass())) {
			return "string";
		} else {
			return "object";
		}
	}
}
