/*
 * Contract for a mapping control that feeds a tree picker: it lists or searches categories and
 * functions for a plugin key and app type, builds a parameter template from stored data, and
 * offers hooks for template XML, execution and caching.
 */
package com.selnotix.kmss.tic.core.mapping.plugins.control;

import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsTemplate;
import com.selnotix.kmss.tic.core.cacheindb.spi.model.TicCacheParameter;

import java.util.List;

public interface ITicCoreMappingControlDispatcher {

	/**
	 * cfgId selects the parent category whose direct children are listed.
	 */
	List<TicCoreMappingControlTreeVo> getCateInfo(String cfgId, String pluginKey, String fdAppType)
			throws Exception;

	List<TicCoreMappingControlTreeVo> getFuncDataList(String cateId, String pluginKey, String fdAppType)
			throws Exception;

	List<TicCoreMappingControlTreeVo> searchDataList(String cateId, String pluginKey, String fdAppType,
			String keyword) throws Exception;

	String getTemplateXml(String data) throws Exception;

	RelationParamsTemplate getParamsTemplate(String key, String data) throws Exception;

	RelationParamsTemplate execute(String funcName, RelationParamsTemplate params, String source) throws Exception;

	void cache(TicCacheParameter parameter) throws Exception;

}
