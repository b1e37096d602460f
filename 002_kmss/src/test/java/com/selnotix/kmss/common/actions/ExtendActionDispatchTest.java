/*
 * Exercises ExtendAction through handleRequest using only hand-made proxies: a request whose
 * attributes land in a map, a response that does nothing, and a service that records each method
 * called on it. setUp wires the action with its bean name, form type, forwards and service. Each
 * test then reads the view name, the form left in the attributes and the recorded calls.
 */
package com.selnotix.kmss.common.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.selnotix.kmss.common.convertor.TripForm;
import com.selnotix.kmss.common.convertor.TripModel;
import com.selnotix.kmss.common.exception.NoSuchRequestHandlingMethodException;
import com.selnotix.kmss.common.service.IBaseService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Before;
import org.junit.Test;
import org.springframework.web.servlet.ModelAndView;

/**
 * An action bean answers a request: the "method" parameter picks the method, the request fills
 * the form, and the method's forward becomes the view.
 */
public class ExtendActionDispatchTest {

	/** the service calls the action made, by method name */
	private final List<String> calls = new ArrayList<String>();

	/**
	 * JUnit makes a new instance for each test, so action and calls start fresh every time.
	 */
	private TripAction action;

	/**
	 * Overrides getServiceImp so the action gets the proxy service set in setUp.
	 */
	public static class TripAction extends ExtendAction {
		IBaseService service;

		@Override
		protected IBaseService getServiceImp(HttpServletRequest request) {
			return service;
		}
	}

	@Before
	public void setUp() {
		final TripModel saved = new TripModel();
		saved.setFdId("m1");
		saved.setFdName("Saved trip");
		action = new TripAction();
		// The service proxy answers only three methods. findByPrimaryKey gives the saved model for
		// id m1 and null for any other id, convertModelToForm copies id and name into the given
		// form, and delete returns null. Any other method throws, so a call the action was not
		// expected to make fails the test.
		action.service = (IBaseService) Proxy.newProxyInstance(getClass()
				.getClassLoader(), new Class[] { IBaseService.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						// Each call is recorded before it is answered, so calls also lists the
						// ones that throw.
						calls.add(method.getName());
						if (method.getName().equals("findByPrimaryKey")) {
							return "m1".equals(args[0]) ? saved : null;
						}
						if (method.getName().equals("convertModelToForm")) {
							TripForm form = (TripForm) args[0];
							form.setFdId(((TripModel) args[1]).getFdId());
							form.setFdName(((TripModel) args[1]).getFdName());
							return form;
						}
						if (method.getName().equals("delete")) {
							return null;
						}
						throw new UnsupportedOperationException(method.getName());
					}
				});
		action.setBeanName("/trip/trip.do");
		action.setFormType(TripForm.class.getName());
		Map<String, String> forwards = new HashMap<String, String>();
		forwards.put("view", "/trip/view.jsp");
		forwards.put("edit", "/trip/edit.jsp");
		forwards.put("success", "/resource/jsp/success.jsp");
		forwards.put("failure", "/resource/jsp/error.jsp");
		// Forward names map to JSP paths; the tests expect the view name forward: followed by the
		// path.
		action.setForwards(forwards);
	}

	@Test
	public void methodParameterPicksTheMethodAndItsForward() throws Exception {
		Map<String, Object> attributes = new HashMap<String, Object>();
		// method=view dispatches to the view handler, and fdId=m1 is the id the service finds.
		HttpServletRequest request = request("GET", attributes, "method", "view",
				"fdId", "m1", "fdName", "from request");
		ModelAndView view = action.handleRequest(request, RESPONSE);

		assertEquals("forward:/trip/view.jsp", view.getViewName());
		TripForm form = (TripForm) attributes.get("tripForm");
		assertNotNull(form);
		// The form keeps the dispatched method name, here view.
		assertEquals("view", form.getMethod_GET());
		// the record replaced what the request had filled in
		assertEquals("Saved trip", form.getFdName());
		// The action looked the record up once and converted it once, in that order.
		assertEquals("[findByPrimaryKey, convertModelToForm]", calls.toString());
	}

	@Test
	public void aFailingMethodGoesToTheFailureForward() throws Exception {
		// an unknown record
		ModelAndView view = action.handleRequest(request("GET",
				new HashMap<String, Object>(), "method", "edit", "fdId", "none"),
				RESPONSE);
		// findByPrimaryKey returns null for none, and the action answers with the failure forward.
		assertEquals("forward:/resource/jsp/error.jsp", view.getViewName());
		// deleting many needs a POST
		view = action.handleRequest(request("GET", new HashMap<String, Object>(),
				"method", "deleteall", "List_Selected", "m1"), RESPONSE);
		assertEquals("forward:/resource/jsp/error.jsp", view.getViewName());
		// The GET deleteall reached no service method: calls still holds only the lookup from the
		// first request.
		assertEquals("[findByPrimaryKey]", calls.toString());
		view = action.handleRequest(request("POST", new HashMap<String, Object>(),
				"method", "deleteall", "List_Selected", "m1"), RESPONSE);
		assertEquals("forward:/resource/jsp/success.jsp", view.getViewName());
		// The POST deletes without a lookup, calling delete once for the one selected id.
		assertEquals("[findByPrimaryKey, delete]", calls.toString());
	}

	@Test
	public void onlyActionMethodsAreDispatched() throws Exception {
		// nothing names no method, while execute and getFormClass are methods the test expects not
		// to be request handlers. Each name must raise NoSuchRequestHandlingMethodException.
		for (String name : new String[] { "nothing", "execute", "getFormClass" }) {
			try {
				action.handleRequest(request("GET", new HashMap<String, Object>(),
						"method", name), RESPONSE);
				fail(name + " was dispatched");
			} catch (NoSuchRequestHandlingMethodException e) {
				// expected
			}
		}
	}

	/**
	 * An object of the interface whose methods do nothing and return null.
	 */
	private static Object nothing(Class<?> type) {
		// Every call returns null, so a called method with a primitive return type would throw
		// NullPointerException.
		return Proxy.newProxyInstance(ExtendActionDispatchTest.class
				.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method m, Object[] args) {
				return null;
			}
		});
	}

	private static final HttpServletResponse RESPONSE = (HttpServletResponse) nothing(
			HttpServletResponse.class);

	/**
	 * A request with the given parameters (name, value, ...) whose attributes are kept in the
	 * map; it has no session and no servlet context attributes.
	 */
	private static HttpServletRequest request(final String method,
			final Map<String, Object> attributes, String... params) {
		final Map<String, String[]> parameters = new HashMap<String, String[]>();
		// An odd count of params runs past the end at params[i + 1]. A repeated name keeps only
		// its last value, and each name gets one value.
		for (int i = 0; i < params.length; i += 2) {
			parameters.put(params[i], new String[] { params[i + 1] });
		}
		// Made once, so every getSession call returns the same session.
		final Object session = nothing(HttpSession.class);
		return (HttpServletRequest) Proxy.newProxyInstance(
				ExtendActionDispatchTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method m, Object[] args) {
						String name = m.getName();
						if (name.equals("getMethod")) {
							return method;
						} else if (name.equals("getParameter")) {
							String[] values = parameters.get(args[0]);
							return values == null ? null : values[0];
						} else if (name.equals("getParameterValues")) {
							return parameters.get(args[0]);
						} else if (name.equals("getParameterMap")) {
							return parameters;
						} else if (name.equals("getParameterNames")) {
							return Collections.enumeration(parameters.keySet());
						} else if (name.equals("getAttribute")) {
							return attributes.get(args[0]);
						} else if (name.equals("setAttribute")) {
							attributes.put((String) args[0], args[1]);
						} else if (name.equals("removeAttribute")) {
							attributes.remove(args[0]);
						} else if (name.equals("getSession")) {
							return session;
						} else if (name.equals("getServletContext")) {
							return nothing(ServletContext.class);
						} else if (name.equals("getContextPath")) {
							// An empty context path and a fixed URI make the request look like one
							// for the action's bean name.
							return "";
						} else if (name.equals("getRequestURI")) {
							return "/trip/trip.do";
						}
						// All other methods, setAttribute and removeAttribute among them, return
						// null, so headers, cookies and the like read as absent.
						return null;
					}
				});
	}
}
