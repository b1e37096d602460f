/*
 * Adapts the relation control base class to business data sources: each key carries a prefix
 * before its first underscore, which is stripped to get the source bean name. Data lookup and
 * template files are then delegated to the injected tree bean. That bean must be set through its
 * setter before any other method is called.
 */
package com.selnotix.kmss.sys.xform.maindata.extend.bean;

import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsField;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsTemplate;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.SysFormRelationAdapta;

import java.io.File;
import java.util.List;

/**
 * 企业业务数据表单继承类
 */
public class SysFormBusinessDataControlRelation extends SysFormRelationAdapta {

	private SysFormBusinessDataControlTreeBean sysFormBusinessDataControlTreeBean;

	@Override
	public RelationParamsTemplate execute(String key,RelationParamsTemplate searchAndOutTemplate) {
		// Fetches the rows for the key and search template, then passes them to
		// getOutTemplateByRows to build the output template.
		return getOutTemplateByRows(getData(key,searchAndOutTemplate));
	}

	@Override
	public RelationParamsTemplate getParamsTemplate(String key) {
		// Only the first underscore splits the key, so "biz_a_b" gives "a_b"; with no underscore
		// indexOf returns -1, and the whole key is used.
		String funcId = key.substring(key.indexOf("_")+1);
		return super.getParamsTemplate(funcId);
	}

	@Override
	protected List<List<RelationParamsField>> getData(String key,List<RelationParamsField> searchs, List<RelationParamsField> ins) {
		String funcId = key.substring(key.indexOf("_")+1);
		return sysFormBusinessDataControlTreeBean.getData(funcId,searchs,ins);
	}


	@Override
	protected List<List<RelationParamsField>> getData(String key,RelationParamsTemplate paramsTemplate) {
		String funcId = key.substring(key.indexOf("_")+1);
		return sysFormBusinessDataControlTreeBean.getData(funcId,paramsTemplate);
	}

	@Override
	protected File getTemplateFile(String funId) {
		// Unlike the other overrides, this method passes the id on unchanged, with no prefix
		// stripped.
		return sysFormBusinessDataControlTreeBean.getTemplateFile(funId);
	}

	public void setSysFormBusinessDataControlTreeBean(
			SysFormBusinessDataControlTreeBean sysFormBusinessDataControlTreeBean) {
		this.sysFormBusinessDataControlTreeBean = sysFormBusinessDataControlTreeBean;
	}

}
