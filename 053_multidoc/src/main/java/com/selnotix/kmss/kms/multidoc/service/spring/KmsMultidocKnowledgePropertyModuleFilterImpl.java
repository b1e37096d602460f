package com.selnotix.kmss.kms.multidoc.service.spring;

import com.selnotix.kmss.kms.common.util.KmsEditionUtil;
import com.selnotix.kmss.sys.property.interfaces.ISysPropertyModuleFilter;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

/**
 * Hides the knowledge module entry from the property module list unless the professional edition
 * is active, editing the passed list in place.
 */
public class KmsMultidocKnowledgePropertyModuleFilterImpl implements ISysPropertyModuleFilter {

	/**
	 * kms-knowledge:module.kms.knowledge
	 */
	private String messageKey = "kms-knowledge:module.kms.knowledge";
	
	@Override
	public void moduleFilter(List<Map<String, String>> listData) {
		if(KmsEditionUtil.isProfessional()) {
			return;
		}
		if(CollectionUtils.isEmpty(listData)) {
			return;
		}
		Iterator<Map<String, String>> iterator = listData.iterator();
		while(iterator.hasNext()) {
			Map<String, String> dataMap = iterator.next();
			// An entry matches when its "text" equals the label resolved from messageKey; it is
			// removed through the iterator so the list can shrink safely during the loop.
			if(dataMap.get("text").equals(ResourceUtil.getString(this.messageKey))) {
				iterator.remove();
				continue;
			}
		}
	}
}
