/*
 * Keeps the list of configuration locations with all whitespace removed, falling back to the
 * subclass defaults when none were set. Adding locations appends them to the current list and
 * refreshes the whole context.
 */
package com.selnotix.kmss.framework.plugin.core.context;

import org.springframework.util.StringUtils;

/**
 * 配置化的工厂上下文
 */
public abstract class AbstractConfigurableApplicationContext extends AbstractFactoryApplicationContext implements
		IExtendConfigurableApplicationContext {

	private String[] configLocations;

	@Override
	public void setConfigLocations(String[] locations) {
		configLocations = new String[locations.length];
		for (int i = 0; i < locations.length; i++) {
			// All whitespace is removed, including inner spaces. For example, " a b.xml " becomes
			// "ab.xml".
			configLocations[i] = StringUtils.trimAllWhitespace(locations[i]);
		}
	}

	protected String[] getConfigLocations() {
		return (this.configLocations != null ? this.configLocations : getDefaultConfigLocations());
	}

	@Override
	public final void addConfigLocations(String[] locations) throws IllegalStateException {
		// 追加到已有的配置位置之后
		String[] merged = StringUtils.concatenateStringArrays(this.configLocations, locations);
		// The merge uses the stored field, not getConfigLocations, so default locations are left
		// out when none were set explicitly. If one array is empty, the other is returned
		// unchanged. Only when both are null is nothing done, and then no refresh happens.
		if (merged != null) {
			setConfigLocations(merged);
			this.refresh();
		}
	}

	/**
	 * Null here means refresh loads no files unless locations were set.
	 */
	protected String[] getDefaultConfigLocations() {
		return null;
	}

	@Override
	public void refresh() throws IllegalStateException {
		super.refresh();
	}
}
