/*
 * Tests the variable getter nested in RuleFormulaValidate by reflection, through a request whose
 * "x.type" parameter names a class. A model class must yield an instance of that class, and the
 * same name with "[]" appended must yield a list whose first element is one. A class that is no
 * model must be refused with VarNotFoundException.
 */
package com.selnotix.kmss.sys.rule.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.formula.exception.VarNotFoundException;
import com.selnotix.kmss.sys.formula.parser.IForumlaVarProvider;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.lang.reflect.Constructor;
import java.util.List;

import org.junit.Test;

/** The sample value of a rule's variable, by the type the rule's formula screen sends for it. */
public class RuleFormulaValidateTest {

	@Test
	public void makesAModelOfAModelTypeAndRefusesAClassThatIsNoModel() throws Exception {
		String type = SysOrgElement.class.getName();
		assertEquals(SysOrgElement.class, value(type).getClass());
		assertEquals(SysOrgElement.class, ((List<?>) value(type + "[]")).get(0).getClass());
		try {
			// If value returns, fail throws an AssertionError that this catch does not take, so
			// only the refusal lets the test pass.
			fail("made: " + value(RequestContext.class.getName()));
		} catch (VarNotFoundException e) {
			// refused, as an unknown type is
		}
	}

	private static Object value(String type) throws Exception {
		// The getter is reached by its binary name, and its constructor takes a
		// RuleFormulaValidate because an inner class is built from an instance of its outer class.
		Constructor<?> getter = Class.forName(RuleFormulaValidate.class.getName() + "$RuleValidateVarGetter")
				.getDeclaredConstructor(RuleFormulaValidate.class);
		getter.setAccessible(true);
		RequestContext request = new RequestContext();
		request.setParameter("x.type", type);
		return ((IForumlaVarProvider) getter.newInstance(new RuleFormulaValidate())).getValue(request, "x");
	}
}
