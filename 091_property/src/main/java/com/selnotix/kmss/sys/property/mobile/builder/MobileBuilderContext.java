/*
 * Maps a property's display type to the builder that renders it on mobile: a tag builder for form
 * fields and a filter builder for the filter area. Both maps are static. They are filled once when
 * the class loads and only read afterwards, so the single instance from getInstance carries no
 * state of its own. A lookup returns null for a type that has no builder.
 */
package com.selnotix.kmss.sys.property.mobile.builder;

import com.selnotix.kmss.sys.property.builder.jsp.ITagBuilder;
import com.selnotix.kmss.sys.property.constant.SysPropertyConstant;
import com.selnotix.kmss.sys.property.mobile.builder.filter.MobileAddressFilterBuilder;
import com.selnotix.kmss.sys.property.mobile.builder.filter.MobileCheckBoxFilterBuilder;
import com.selnotix.kmss.sys.property.mobile.builder.filter.MobileDatetimeFilterBuilder;
import com.selnotix.kmss.sys.property.mobile.builder.filter.MobileRadioFilterBuilder;
import com.selnotix.kmss.sys.property.mobile.builder.jsp.MobileXformAddressTagBuilder;
import com.selnotix.kmss.sys.property.mobile.builder.jsp.MobileXformCheckTagBuilder;
import com.selnotix.kmss.sys.property.mobile.builder.jsp.MobileXformDateTimeTagBuilder;
import com.selnotix.kmss.sys.property.mobile.builder.jsp.MobileXformRadioTagBuilder;
import com.selnotix.kmss.sys.property.mobile.builder.jsp.MobileXformSelectTagBuilder;
import com.selnotix.kmss.sys.property.mobile.builder.jsp.MobileXformTextTagBuilder;
import com.selnotix.kmss.sys.property.mobile.builder.jsp.MobileXformTextareaTagBuilder;

import java.util.HashMap;
import java.util.Map;

public final class MobileBuilderContext implements SysPropertyConstant {

	private static MobileBuilderContext builderContext = new MobileBuilderContext();

	private MobileBuilderContext() {
	}

	public static MobileBuilderContext getInstance() {
		return builderContext;
	}

	/**
	 * Seven field types have tag builders; only radio, checkbox, calendar and address also have
	 * filter builders.
	 */
	private static final Map<String, ITagBuilder> tagBuilders = new HashMap<String, ITagBuilder>();

	private static final Map<String, IFilterBuilder> filterBuilders = new HashMap<String, IFilterBuilder>();

	static {

		tagBuilders.put("text", new MobileXformTextTagBuilder());
		tagBuilders.put("textarea", new MobileXformTextareaTagBuilder());
		tagBuilders.put("radio", new MobileXformRadioTagBuilder());
		tagBuilders.put("checkbox", new MobileXformCheckTagBuilder());
		tagBuilders.put("select", new MobileXformSelectTagBuilder());
		tagBuilders.put("calendar",new MobileXformDateTimeTagBuilder());
        tagBuilders.put("address", new MobileXformAddressTagBuilder());

		filterBuilders.put("radio", new MobileRadioFilterBuilder());
		filterBuilders.put("checkbox", new MobileCheckBoxFilterBuilder());
		filterBuilders.put("calendar", new MobileDatetimeFilterBuilder());
        filterBuilders.put("address", new MobileAddressFilterBuilder());

	}

	/**
	 * Returns null for an unknown or null type, so callers must check the result; for example,
	 * text yields a tag builder.
	 */
	public ITagBuilder getTagBuilder(String displayType) {
		if (!tagBuilders.containsKey(displayType)) {
			return null;
		}
		return tagBuilders.get(displayType);
	}

	/**
	 * Returns null for any type without a filter builder, so text, textarea and select get null
	 * here even though getTagBuilder serves them.
	 */
	public IFilterBuilder getFilterBuilder(String displayType) {
		if (!filterBuilders.containsKey(displayType)) {
			return null;
		}
		return filterBuilders.get(displayType);
	}
}
