/*
 * Supplies, per model name, the property names to filter out during transport. This applies only
 * outside the professional edition; there, and whenever nothing is configured, it returns an empty
 * set.
 */
package com.selnotix.kmss.kms.multidoc.service.spring;

import com.selnotix.kmss.kms.common.util.KmsEditionUtil;
import com.selnotix.kmss.sys.transport.service.extendsion.ISysTransportFilter;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 专业版功能过滤，在社区版使用
 * 
 */
public class KmsMultidocKnowledgeTransportFilterImpl implements ISysTransportFilter {

	/**
	 * Maps a model class name to the property names to filter for that model; it is set through
	 * setModuleFilterProps and may be left empty.
	 */
	private Map<String, Set<String>> moduleFilterProps;

	@Override
	public Set<String> getFilterProps(String modelName) {
		if (KmsEditionUtil.isProfessional()) {
			// 专业版不过滤
			return Collections.EMPTY_SET;
		}
		// 模块定义为空不过滤
		if (MapUtils.isEmpty(moduleFilterProps)) {
			return Collections.EMPTY_SET;
		}
		// 模型名称为空不过滤
		if (StringUtils.isBlank(modelName)) {
			return Collections.EMPTY_SET;
		}
		Set<String> properties = moduleFilterProps.get(modelName);
		if (CollectionUtils.isEmpty(properties)) {
			// 为空不过滤
			return Collections.EMPTY_SET;
		}
		// Returns the set held in the map itself, so callers see the configured instance, not a
		// copy.
		return properties;
	}

	public Map<String, Set<String>> getModuleFilterProps() {
		return moduleFilterProps;
	}

	public void setModuleFilterProps(Map<String, Set<String>> moduleFilterProps) {
		this.moduleFilterProps = moduleFilterProps;
	}
}
