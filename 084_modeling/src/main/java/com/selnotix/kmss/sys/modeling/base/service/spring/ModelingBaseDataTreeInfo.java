/*
 * Builds the fixed parameter template for the modeling base-data relation control: no input
 * parameters and two output fields, the name and the id. No relation results are produced here,
 * since execute always returns null.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsField;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsTemplate;
import com.selnotix.kmss.util.ResourceUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class ModelingBaseDataTreeInfo {

	/**
	 * None of the three arguments is read, so every key yields the same template; ins is set to an
	 * empty list rather than left unset.
	 */
	public RelationParamsTemplate getParamsTemplate(String funcId, String source, String key) throws Exception {

		RelationParamsTemplate paramsTemplate = new RelationParamsTemplate();
		List<RelationParamsField> insParamsField = new ArrayList<>();
		List<RelationParamsField> outsParamsField = new ArrayList<>();
		// 设置输出参数
		List<RelationParamsField> fieldList = new ArrayList<RelationParamsField>();
		fieldList.add(getFieldAttr("fdName", ResourceUtil.getString("sys-modeling-base:sysModelingRelationServ.fdName")));
		fieldList.add(getFieldAttr("fdId", "ID"));
		outsParamsField.addAll(fieldList);
		paramsTemplate.setIns(insParamsField);
		paramsTemplate.setOuts(outsParamsField);
		return paramsTemplate;
	}

	private RelationParamsField getFieldAttr(String field, String fieldName) throws Exception {
		// 设置输出参数
		RelationParamsField childField = new RelationParamsField();
		// The flags are passed as strings, and "0" is used for multi, required and minimum length
		// alike.
		childField.set_multi("0");
		childField.set_required("0");
		childField.set_minlength("0");
		// The uuid is the Base64 form of the field name's UTF-8 bytes, so "fdId" becomes
		// "ZmRJZA==", which decodes back to the name.
		childField.setUuId(new String(Base64.encodeBase64(field.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
		childField.setFieldName(fieldName);
		return childField;
	}


	public RelationParamsTemplate execute(String key, RelationParamsTemplate params) {
	    return null;
	}
}
