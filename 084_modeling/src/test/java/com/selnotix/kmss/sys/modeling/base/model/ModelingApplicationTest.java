package com.selnotix.kmss.sys.modeling.base.model;

import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class ModelingApplicationTest {

	/**
	 * The end-time licence check stops an application whose key has expired; a key that cannot
	 * be read must count as expired, never as valid.
	 */
	@Test
	public void unreadableLicenceKeyCountsAsExpired() {
		ModelingApplication app = new ModelingApplication();
		assertTrue(app.getMaturityTime("bm90IGEga2V5").before(new Date(1000L)));
		assertTrue(app.getMaturityTime("").before(new Date(1000L)));
	}
}
