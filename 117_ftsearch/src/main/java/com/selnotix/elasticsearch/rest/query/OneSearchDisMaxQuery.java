package com.selnotix.elasticsearch.rest.query;

/**
 * dis_max of the search box; ignoreLower is the plug-in's scoring switch and is not sent.
 */
public class OneSearchDisMaxQuery extends DisMaxQuery {

	public OneSearchDisMaxQuery ignoreLower(boolean ignoreLower) {
		return this;
	}
}
