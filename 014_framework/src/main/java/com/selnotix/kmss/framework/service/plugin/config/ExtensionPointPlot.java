/*
 * Supplies a comparator that orders extension points for loading by their type attribute:
 * framework first, then service, then all others.
 */
package com.selnotix.kmss.framework.service.plugin.config;

import com.selnotix.kmss.framework.plugin.core.config.IExtensionPointDefinition;
import com.selnotix.kmss.framework.plugin.core.event.IExtensionPointPlot;

import java.util.Comparator;

public class ExtensionPointPlot implements IExtensionPointPlot {
    
    /**
     * 表示扩展点的类型，用于排序
     */
    private static final String EXTENSION_POINT_TYPE_ATTRIBUTE = "type";
    
	private class PointComparator implements Comparator<IExtensionPointDefinition> {

		public int compare(IExtensionPointDefinition o1, IExtensionPointDefinition o2) {
			int i1 = getOrder(o1);
			int i2 = getOrder(o2);
			return i1 < i2 ? -1 : (i1 > i2 ? 1 : 0);
		}
		
		private int getOrder(IExtensionPointDefinition definition) {
			String type = definition.getAttribute(EXTENSION_POINT_TYPE_ATTRIBUTE);
			// Types compare case-insensitively. A missing type ranks 3 with the others, and points
			// of equal rank compare as 0.
			if ("framework".equalsIgnoreCase(type)) {
				return 1;
			} else if ("service".equalsIgnoreCase(type)) {
				return 2;
			} else {
				return 3;
			}
		}
		
	}
	
	/**
	 * A single stateless comparator instance is shared by every caller.
	 */
	private final Comparator<IExtensionPointDefinition> comparator = new PointComparator();

	public Comparator<IExtensionPointDefinition> getLoadComparator() {
		return this.comparator;
	}

}
