/*
 * Runs the same checks on each validator through its inner ValidateVarGetter. A model class name
 * yields a model instance, the same name with [] yields a list of them, and a non-model class name
 * is refused.
 */
package com.selnotix.kmss.sys.formula.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.formula.exception.VarNotFoundException;
import com.selnotix.kmss.sys.formula.parser.IForumlaVarProvider;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.lang.reflect.Constructor;
import java.util.List;

import org.junit.Test;

/** The sample value of a variable, by the type the formula screen sends for it, in each of the three validators. */
public class SysFormulaValidateTest {

	@Test
	public void sysFormulaValidateMakesOnlyModels() throws Exception {
		checkTypes(new SysFormulaValidate());
	}

	@Test
	public void byJSMakesOnlyModels() throws Exception {
		checkTypes(new SysFormulaValidateByJS());
	}

	@Test
	public void byScriptEngineMakesOnlyModels() throws Exception {
		checkTypes(new SysFormulaValidateByScriptEngine());
	}

	private static void checkTypes(Object validator) throws Exception {
		String type = SysOrgElement.class.getName();
		assertEquals(SysOrgElement.class, value(validator, type).getClass());
		assertEquals(SysOrgElement.class, ((List<?>) value(validator, type + "[]")).get(0).getClass());
		try {
			// If a value comes back, fail throws an AssertionError, which the catch below does not
			// take.
			fail("made: " + value(validator, RequestContext.class.getName()));
		} catch (VarNotFoundException e) {
			// refused, as an unknown type is
		}
	}

	private static Object value(Object validator, String type) throws Exception {
		// The getter is an inner class, so its constructor takes the validator as the enclosing
		// instance.
		Constructor<?> getter = Class.forName(validator.getClass().getName() + "$ValidateVarGetter")
				.getDeclaredConstructor(validator.getClass());
		getter.setAccessible(true);
		RequestContext request = new RequestContext();
		// The type is read from a parameter named after the variable plus .type, here x.type for
		// the variable x.
		request.setParameter("x.type", type);
		return ((IForumlaVarProvider) getter.newInstance(validator)).getValue(request, "x");
	}
}
