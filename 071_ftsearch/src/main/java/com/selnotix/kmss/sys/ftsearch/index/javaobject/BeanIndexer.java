/*
 * Builds search-index fields for a Java bean. The field list configured for the bean's class, or
 * else for the indexer's model name, is copied. Each field's value is then read in one of several
 * ways: a property path, a "colname:valuename" list path, HTML extraction, or a pluggable getter
 * class. The value is turned into a string and post-processed by field name. getContent gathers
 * only the text of fields named content. Values are set on the copies, so the shared configuration
 * objects are not changed.
 */
package com.selnotix.kmss.sys.ftsearch.index.javaobject;

import com.selnotix.kmss.sys.ftsearch.config.IFullTextPropertyGetter;
import com.selnotix.kmss.sys.ftsearch.config.LksDocumentProperty;
import com.selnotix.kmss.sys.ftsearch.config.LksField;
import com.selnotix.kmss.sys.ftsearch.index.Indexer;
import com.selnotix.kmss.sys.ftsearch.index.html.HtmlParserExtractor;
import com.selnotix.kmss.util.ObjectXML;
import com.selnotix.kmss.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.htmlparser.Parser;
import org.htmlparser.beans.StringBean;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.lexer.Page;
import com.selnotix.kmss.util.ClassUtils;

/**
 * JAVA对象索引器
 */
public class BeanIndexer extends Indexer {
	private static final Log logger = LogFactory.getLog(BeanIndexer.class);

	/**
	 * 获取类型
	 */
	@Override
	public int getType() {
		// Type code 2 marks bean indexing; the Word indexer returns 1.
		return 2;
	}

	/**
	 * 判断是否合法
	 */
	@Override
	public boolean isConfigured() {
		boolean configured = false;
		// Only checks that a bean field map exists; it may still have no entry for a given class.
		if (this.getLksConfig().getJavaBeansFields() != null) {
			configured = true;
			return true;
		}
		return configured;
	}

	/**
	 * 获取配置
	 */
	@Override
	public Collection getConfigurationFields() {
		List fields = new ArrayList();
		// The whole bean field configuration is added as a single element, so the list always has
		// one entry.
		fields.add(this.getLksConfig().getJavaBeansFields());
		return fields;
	}

	private Object getListValue(Object bean, String valueName)
			throws IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		// With no value name the list element itself is the value, as for "items:".
		if (valueName == null) {
			return bean;
		}
		return PropertyUtils.getProperty(bean, valueName);
	}

	private String getXmlContentString(String value) {
		StringBuilder result = new StringBuilder(value.length());
		try {
			// The string is XML-decoded and cast to a List; every element that is a Map adds its
			// non-null values, space separated. Any decode or cast failure yields an empty string.
			List<?> xmlist = (List<?>) ObjectXML.objectXMLDecoderByString(value);
			for (Object obj : xmlist) {
				if(obj instanceof Map) {
					Map<?, ?> map = (Map<?, ?>) obj;
					for (Map.Entry<?, ?> entry : map.entrySet()) {
						if(entry.getValue() != null) {
							result.append(entry.getValue().toString() + " ");
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error("getXmlContentString", e);
			return "";
		}
		return result.toString().trim();
	}

	private String getListValueByString(Collection list, String valueName)
			throws IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		if (list == null || list.size() <= 0) {
			return "";
		}
		// Values are joined with semicolons, skipping null elements and null values; e.g. a, null,
		// b builds ";a;b", and dropping the first char gives "a;b".
		StringBuffer sb = new StringBuffer();
		for (Iterator it = list.iterator(); it.hasNext();) {
			Object bean = it.next();
			if (bean != null) {
				Object value = this.getListValue(bean, valueName);
				if (value != null) {
					sb.append(";").append(value);
				}
			}
		}
		if (sb.length() > 0) {
			return sb.substring(1);
		} else {
			return "";
		}
	}

	/**
	 * 格式为 colname:valuename
	 *
	 * @param obj
	 * @param property
	 * @return
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 */
	private Object getObjectToIndexProperty(Object obj, String property)
			throws IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		if(property == null) {
			return null;
		}
		// A colon after the first character selects list mode, e.g. "attachments:fileName" joins
		// the fileName of each attachment. A leading colon is not list mode, so the whole text is
		// used as a property path.
		if (property.indexOf(':') > 0) {
			String[] names = property.split(":");
			if (names.length > 0) {
				String listName = names[0];
				String valueName = null;
				// With any part count other than two, such as "items:" (split drops the trailing
				// empty part) or "a:b:c", the value name stays null and the elements themselves
				// are joined.
				if (names.length == 2) {
					valueName = names[1];
				}

				Collection list = (Collection) PropertyUtils.getProperty(obj,
						listName);
				return this.getListValueByString(list, valueName);
			}
			return ""; 
		} else {
			return PropertyUtils.getProperty(obj, property);
		}
	}

	@Override
	public Collection getPopulatedLksFields() {
		Collection collRes = new ArrayList();
		// An exception not handled per field, such as a missing property, ends the loop and
		// returns the fields collected so far.
		try {
			Class beanClass = getObjectToIndex().getClass();
			Collection lksFields = getLksFields(beanClass);
			Iterator fieldIterator = lksFields.iterator();
			while (fieldIterator.hasNext()) {
				Object field = fieldIterator.next();
				if (field instanceof LksField) {
					LksField lf = (LksField) field;
					Object obj = null;
					try {
						// A non-blank getter decides how the raw value is read. "html" (any case)
						// parses the property as UTF-8 markup and keeps its text. Any other value
						// is a class name, instantiated reflectively for each field as an
						// IFullTextPropertyGetter.
						if(lf.getPropertyValueGetter() != null && lf.getPropertyValueGetter().trim().length() != 0) {
							if(lf.getPropertyValueGetter().equalsIgnoreCase("html")) {
								Object objs = this.getObjectToIndexProperty(getObjectToIndex(), lf.getProperty());
								if(objs != null) {
									Parser parser = new Parser();
									Lexer lexer = new Lexer();
									Page page = new Page(objs.toString(), "UTF-8");
									lexer.setPage(page);
									parser.setLexer(lexer);
									StringBean stringBean = new StringBean();
									parser.visitAllNodesWith(stringBean);
									String result = stringBean.getStrings();
									obj = (result == null) ? "" : result;
								} else {
									obj = null;
								}
							} else {
								IFullTextPropertyGetter propertyGetter = 
									(IFullTextPropertyGetter) ClassUtils.forName(lf.getPropertyValueGetter().trim()).newInstance();
								obj = propertyGetter.getPropertyToString(lf.getProperty(), getObjectToIndex());
							}
						} else {
							obj = this.getObjectToIndexProperty(getObjectToIndex(), lf.getProperty());
						}
					}catch (NestedNullException e) {
						obj = null;
					}
					String value = "";
					// Dates become eight digits, year then month then day, and collections are
					// joined with semicolons.
					if (obj instanceof Date) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
						value = sdf.format((Date) obj);
					} else if (obj instanceof Collection) {
						value = this.getListValueByString((Collection) obj,
								null);
					} else if (obj != null) {
						value = obj.toString();
					}
					// Post-processing goes by field name and runs after any getter, so a content
					// field read with the html getter has its text passed through
					// HtmlParserExtractor a second time.
					if (lf.getName().equalsIgnoreCase("xmlcontent") && StringUtil.isNotNull(value)) {
						value = getXmlContentString(value);
					}
					if (lf.getName().equalsIgnoreCase("content") && StringUtil.isNotNull(value)) {
						value = HtmlParserExtractor.extractText(value, "utf-8");
					}				
					// An empty creator falls back to the bean's outerAuthor property; any error
					// reading it, including a missing property, is ignored.
					if (lf.getName().equalsIgnoreCase("creator") && (value == null || value.trim().length() == 0) ) {
						// 异常都忽略处理
						String outerAuthor = null;
						try {
							outerAuthor = (String) PropertyUtils.getProperty(this.getObjectToIndex(), "outerAuthor");
						} catch(Exception e) {}
						if(outerAuthor != null && outerAuthor.trim().length() > 0) {
							value = outerAuthor;
						}
					}
					lf.setValue(value);

					// categoryFieldName and setCategoryField come from Indexer; the matching field
					// is still added to the result as well.
					if (lf.getName().equalsIgnoreCase(categoryFieldName)) {
						setCategoryField(lf);
					}
					
					collRes.add(lf);
				} else {
					// Entries that are not LksField, i.e. the copied document properties, pass
					// through unchanged.
					collRes.add(field);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}
		return collRes;
	}

	@Override
	public String getContent() {
		StringBuffer sb = new StringBuffer();
		try {
			Class beanClass = getObjectToIndex().getClass();
			Collection lksFields = getLksFields(beanClass);
			Iterator fieldIterator = lksFields.iterator();
			while (fieldIterator.hasNext()) {
				Object field = fieldIterator.next();
				if (field instanceof LksField) {
					LksField lf = (LksField) field;
					// Unlike getPopulatedLksFields, this reads the property path directly,
					// ignoring any configured getter, and appends each content field's text with
					// no separator.
					Object obj = this.getObjectToIndexProperty(getObjectToIndex(),
							lf.getProperty());
					String value = (obj == null) ? "" : obj.toString();
					if (lf.getName().equalsIgnoreCase("content")) {
						value = HtmlParserExtractor.extractText(value, "utf-8");
						sb.append(value);
					}
				}
			}
		} catch (Exception e) {
			// A failure is logged, and the text gathered so far is still returned.
			logger.error(e.getMessage());
		}
		return sb.toString();
	}

	private Collection getLksFields(Class c) {
		// Fields are looked up by the class name with any CGLIB suffix removed, falling back to
		// the indexer's own model name.
		Collection lksFields = (Collection) this.getLksConfig()
				.getJavaBeansFields().get(getModelName(c));
		if (lksFields == null) {
			lksFields = (Collection) this.getLksConfig().getJavaBeansFields()
					.get(this.getModelName());
		}
		Collection reLksFields = new ArrayList();
		if (lksFields != null) {
			if (lksFields.size() > 0) {
				for (Iterator it = lksFields.iterator(); it.hasNext();) {
					Object obj = it.next();
					// Copies let setValue and setCategoryField act on per-call objects; entries of
					// any other type are dropped.
					if (obj instanceof LksField) {
						// 逐字段复制，不直接修改配置中的对象
						LksField oldLks = (LksField) obj;
						LksField lf = new LksField();
						lf.setName(oldLks.getName());
						lf.setProperty(oldLks.getProperty());
						lf.setType(oldLks.getType());
						lf.setPropertyValueGetter(oldLks.getPropertyValueGetter());
						lf.setIsBoosted(oldLks.getIsBoosted());
						lf.setBoost(oldLks.getBoost());
						reLksFields.add(lf);
					} else if (obj instanceof LksDocumentProperty) {
						// 文档属性只复制boost
						LksDocumentProperty oldLdp = (LksDocumentProperty) obj;
						// Only the boost is carried over for document properties.
						LksDocumentProperty ldp = new LksDocumentProperty();
						ldp.setBoost(oldLdp.getBoost());
						reLksFields.add(ldp);
					}
				}
				return reLksFields;
			}
			return reLksFields;
		}
		// Without configuration the list is empty, so callers iterate nothing.
		return reLksFields;
	}

	private String getModelName(Class c) {
		// E.g. "com.x.Doc$$EnhancerByCGLIB$$1a2b" becomes "com.x.Doc"; names without the marker
		// are returned whole.
		String modelName = c.getName();
		// 对于cglib生成的类名，只截取原来的模型类名
		int index = modelName.indexOf("$$EnhancerByCGLIB$$");
		if (index >= 0) {
			modelName = modelName.substring(0, index);
		}
		return modelName;
	}
}
