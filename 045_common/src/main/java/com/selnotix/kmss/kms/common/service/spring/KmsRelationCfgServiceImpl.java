/*
 * Filters the relation search conditions offered for a model when the edition is not professional.
 * editionFilters, injected through its setter, maps a model name to property names.
 * getSysCfgRelation returns the entry unchanged in the professional edition, for a blank or
 * unmapped model, or for an empty property set; otherwise it edits the entry's condition list in
 * place once for each non-blank property.
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.kms.common.util.KmsEditionUtil;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationSearchFilter;
import com.selnotix.kmss.sys.relation.web.RelationCondition;
import com.selnotix.kmss.sys.relation.web.RelationEntry;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 
 * @Description: 相关过滤
 */
public class KmsRelationCfgServiceImpl implements ISysRelationSearchFilter {
	/**
	 * Maps a model name to the property names to hide; stays null until the setter is called.
	 */
	private Map<String, Set<String>> editionFilters;

	@Override
	public RelationEntry getSysCfgRelation(String modelName,
			RelationEntry relationEntry) {
		if (KmsEditionUtil.isProfessional()) {
			return relationEntry;
		}
		if (StringUtils.isBlank(modelName)) {
			return relationEntry;
		}
		if (editionFilters == null || !editionFilters.containsKey(modelName)) {
			return relationEntry;
		}
		Set<String> props = editionFilters.get(modelName);
		if (CollectionUtils.isEmpty(props)) {
			return relationEntry;
		}
		List<RelationCondition> allConditions = relationEntry.getConditions();
		for (String prop : props) {
			if (StringUtils.isBlank(prop)) {
				continue;
			}
			filterConditionList(prop, allConditions);
		}
		return relationEntry;
	}

	/**
	 * Removes conditions through the iterator, which avoids ConcurrentModificationException. It
	 * drops null conditions, conditions without a property, the condition whose property name
	 * equals prop, and any whose property name starts with att_. Because of that last rule, each
	 * call strips att_ properties even when prop matches nothing.
	 */
	private void filterConditionList(String prop,
			List<RelationCondition> allConditions) {
		if (CollectionUtils.isEmpty(allConditions)) {
			return;
		}
		Iterator<RelationCondition> it = allConditions.iterator();
		RelationCondition condition;
		SysDictCommonProperty property;
		while (it.hasNext()) {
			condition = it.next();
			if (condition == null) {
				it.remove();
				continue;
			}
			property = condition.getProperty();
			if (property == null) {
				it.remove();
				continue;
			}
			if (prop.equals(property.getName())) {
				it.remove();
				continue;
			}
			// 相关设置过滤掉特殊字段
			if (property.getName().startsWith("att_")) {
				it.remove();
			}
		}
	}

	@SuppressWarnings("unused")
	private void filterConditionMap(String prop,
			Map<String, RelationCondition> conditionMap) {
		if (MapUtils.isEmpty(conditionMap)) {
			return;
		}
		conditionMap.remove(prop);
	}

	public void setEditionFilters(Map<String, Set<String>> editionFilters) {
		this.editionFilters = editionFilters;
	}
}
