/*
 * Checks the HQL text that HQLUtil builds. It covers in-clauses with quoted values, split into
 * or-joined groups once a list has more than 1000 items, and the prepared form, which binds one
 * list parameter per group. It also covers id text turned into a quoted list and ids followed
 * through an inheritance map.
 */
package com.selnotix.kmss.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.dao.HQLWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class HQLUtilTest {

	@Test
	public void inClauseQuotesValuesAndSplitsLongLists() {
		// A single quote inside a value is doubled, so it's becomes 'it''s'.
		assertEquals("m.fdId in ('a','it''s')",
				HQLUtil.buildLogicIN("m.fdId", Arrays.asList("a", "it's")));
		// An empty list gives 1=2, a condition no row meets.
		assertEquals("1=2", HQLUtil.buildLogicIN("m.fdId", Collections.emptyList()));
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < 1001; i++) {
			ids.add("id" + i);
		}
		// 1001 ids give two groups, id0 to id999 and then id1000, wrapped in one pair of
		// parentheses.
		String hql = HQLUtil.buildLogicIN("m.fdId", ids);
		assertTrue(hql.startsWith("(m.fdId in ('id0',"));
		assertTrue(hql.endsWith(" or m.fdId in ('id1000'))"));
	}

	@Test
	public void preparedInClauseBindsOneParameterPerThousand() {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < 2500; i++) {
			ids.add("id" + i);
		}
		HQLWrapper wrapper = HQLUtil.buildPreparedLogicIN("m.fdId", "p_", ids);
		// 2500 ids make groups of 1000, 1000 and 500, bound as p_0, p_1 and p_2.
		assertEquals("(m.fdId in (:p_0) or m.fdId in (:p_1) or m.fdId in (:p_2))",
				wrapper.getHql());
		List<HQLParameter> params = wrapper.getParameterList();
		assertEquals(3, params.size());
		assertEquals("p_2", params.get(2).getName());
		assertEquals(500, ((List<?>) params.get(2).getValue()).size());
	}

	@Test
	public void idTextBecomesQuotedList() {
		// Both comma and semicolon separate ids.
		assertEquals("'a','b','c'", HQLUtil.replaceToSQLString("a,b;c"));
	}

	@Test
	public void inheritedIdsAreFollowedToTheEnd() {
		Map<String, List<String>> inherit = new HashMap<String, List<String>>();
		inherit.put("r1", Arrays.asList("r2"));
		// r2 points back to r1, so the walk must skip ids already seen; the result keeps
		// first-seen order.
		inherit.put("r2", Arrays.asList("r3", "r1"));
		assertEquals(Arrays.asList("r1", "r2", "r3"),
				HQLUtil.fetchManyToManyIDList(Arrays.asList("r1"), inherit));
	}
}
