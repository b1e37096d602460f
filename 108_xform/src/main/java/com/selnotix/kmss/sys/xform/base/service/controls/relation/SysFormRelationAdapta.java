/*
 * Base for relation mappings whose parameter template comes from an XML file and whose result rows
 * come from a subclass. A subclass supplies the file for a key and the row data for given search
 * and input fields. getParamsTemplate parses that file into ins and outs, and execute passes the
 * caller's searchs and ins to getData, then flattens the returned rows into a template's outs,
 * stamping each field with its row and column. Parsing errors are logged, not thrown.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.relation;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public abstract class SysFormRelationAdapta implements SysFormRelation {

	private final Log logger = LogFactory.getLog(getClass());

	/**
	 * Returns result rows, each a list of fields in column order; a null or empty list gives an
	 * empty result from execute.
	 */
	protected abstract List<List<RelationParamsField>> getData(String key, List<RelationParamsField> searchs, List<RelationParamsField> ins);

	/**
	 * Overload that pulls the search and input lists out of a template before delegating to the
	 * abstract form.
	 */
	protected List<List<RelationParamsField>> getData(String key,RelationParamsTemplate paramsTemplate) {
		List<RelationParamsField> searchs = paramsTemplate.getSearchs();			
		List<RelationParamsField> ins = paramsTemplate.getIns();
		return getData(key, searchs, ins);
	}

	protected abstract File getTemplateFile(String key);

	/* (non-Javadoc)
	 * @see com.selnotix.kmss.sys.xform.base.service.controls.relation.SysFormRelation#execute(java.lang.String, com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsTemplate)
	 */
	@Override
	public RelationParamsTemplate execute(String key, RelationParamsTemplate params) {
		// Same as getData(key, params) followed by flattening; the returned template has only its
		// outs filled.
		List<RelationParamsField> searchs = params.getSearchs();		
		return this.getOutTemplateByRows(this.getData(key, searchs, params.getIns()));
	}

	/* (non-Javadoc)
	 * @see com.selnotix.kmss.sys.xform.base.service.controls.relation.SysFormRelation#getParamsTemplate(java.lang.String)
	 */
	@Override
	public RelationParamsTemplate getParamsTemplate(String key) {
		RelationParamsTemplate t = new RelationParamsTemplate();
		try {
			SAXReader sax = new SAXReader();
			// 禁止解析外部实体
			sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// With both external entity features off, the parser does not load entities referenced
			// from outside the template file.
			sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The file for key comes from the subclass; if reading fails, the exception is logged
			// and the still empty template is returned.
			Document doc = sax.read(this.getTemplateFile(key));
			@SuppressWarnings("unchecked")
			// ins
			List<Element> fields = (List) doc.selectNodes("/template/ins/field");

			for (Element field : fields) {
				RelationParamsField paramsField = new RelationParamsField();
				// In dom4j, attribute() returns null for a missing attribute, so a field without
				// fieldId, fieldName or _required throws here; the catch then returns the template
				// holding only the fields added before it.
				paramsField.setFieldId(field.attribute("fieldId").getValue());
				String fileNameLang = field.attribute("fieldName").getValue();
				// A blank fieldName becomes an empty key before the resource lookup, and the
				// looked-up text, not the key, becomes the display name.
				fileNameLang = StringUtil.isNull(fileNameLang) ? "" : fileNameLang;
				String filedName = ResourceUtil.getString(fileNameLang);
				paramsField.setFieldName(filedName);
				paramsField.set_required(field.attribute("_required").getValue());
				// 是否显示字段属性
				Attribute showSelectAttribute = field.attribute("isShowSelect");
				// isShowSelect is optional: absent or blank keeps the default true, and any text
				// other than "true" in any case sets false.
				if (showSelectAttribute != null) {
					String isShowSelect = showSelectAttribute.getValue();
					if (StringUtil.isNotNull(isShowSelect)) {
						paramsField.setShowSelect(Boolean.valueOf(isShowSelect));
					}
				}
				t.getIns().add(paramsField);

			}

			// outs
			fields = (List) doc.selectNodes("/template/outs/field");
			for (Element field : fields) {
				RelationParamsField paramsField = new RelationParamsField();
				paramsField.setFieldId(field.attribute("fieldId").getValue());
				String fileNameLang = field.attribute("fieldName").getValue();
				fileNameLang = StringUtil.isNull(fileNameLang) ? "" : fileNameLang;
				String filedName = ResourceUtil.getString(fileNameLang);
				paramsField.setFieldName(filedName);
				// canSearch must be present on output fields; Boolean.valueOf gives true only for
				// "true", ignoring case.
				paramsField.setCanSearch(Boolean.valueOf(field.attribute("canSearch").getValue()));
				t.getOuts().add(paramsField);
			}
			return t;
		} catch (Exception e) {
			logger.error("解析模板" + key + "的xml时出现异常", e);
		}
		return t;
	}

	protected RelationParamsTemplate getOutTemplateByRows(
			List<List<RelationParamsField>> rows) {
		RelationParamsTemplate t = new RelationParamsTemplate();
		if (rows == null || rows.isEmpty()) {
			return t;
		}
		// Flattens the rows into one outs list; for rows [[a, b], null, [c]] the outs are a(0,0),
		// b(0,1), c(2,0), since a null row is skipped but still counts toward the row index.
		for (int i = 0; i < rows.size(); i++) {
			List<RelationParamsField> columns = rows.get(i);
			if (columns != null) {
				for (int j = 0; j < columns.size(); j++) {
					RelationParamsField f = columns.get(j);
					// The indexes are written into the field objects the subclass returned, not
					// into copies.
					f.setRowIndex(i);
					f.setColumnIndex(j);
					t.getOuts().add(f);
				}
			}
		}
		return t;
	}

	/**
	 * 供业务模型数据填充用的方法
	 */
	public List<List<RelationParamsField>> getDataForBusinessData(String key,RelationParamsTemplate paramsTemplate){
		return getData(key,paramsTemplate);
	}
	
	public List<List<RelationParamsField>> getDataForBusinessData(String key,
			List<RelationParamsField> searchs, List<RelationParamsField> ins){
		return getData(key,searchs,ins);
	}
	
}
