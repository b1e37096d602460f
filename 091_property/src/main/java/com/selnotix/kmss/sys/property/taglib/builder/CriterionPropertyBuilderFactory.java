/*
 * Picks the builder for a field's options by asking a fixed, ordered list of builder instances
 * whether they support them. The first one that does is returned, or null when none does.
 */
package com.selnotix.kmss.sys.property.taglib.builder;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

public class CriterionPropertyBuilderFactory {

	private static final List<CriterionPropertyBuilder> cbuilder = new ArrayList<CriterionPropertyBuilder>();

	static {
		cbuilder.add(new TextCriterionPropertyBuilder());
		cbuilder.add(new EnumCriterionPropertyBuilder());
		cbuilder.add(new SimpleCategoryPropertyCriterionBuilder());
		cbuilder.add(new CategoryPropertyPropertyCriterionBuilder());
		cbuilder.add(new CalendarCriterionPropertyBuilder());
		cbuilder.add(new RangeCriterionPropertyBuilder());
		cbuilder.add(new TreeCriterionPropertyBuilder());
		cbuilder.add(new DepCriterionPropertyBuilder());
		cbuilder.add(new PersonCriterionPropertyBuilder());
		cbuilder.add(new PostCriterionPropertyBuilder());
		cbuilder.add(new OrgCriterionPropertyBuilder());
	}

	/**
	 * Order settles overlaps: a lone "ORG_TYPE_POST" or "ORG_TYPE_PERSON" reaches the Post or
	 * Person builder before the Org builder. Null options give null, because each listed builder
	 * rejects them.
	 */
	public static CriterionPropertyBuilder getBuilder(JSONObject options) {
		for (CriterionPropertyBuilder builder : cbuilder) {
			if (builder.support(options)) {
				return builder;
			}
		}
		return null;
	}
}
