/*
 * Checks that the base service turns a form into a model and a model back into a form, using the
 * property maps that TripForm and TripModel declare. The service gets a proxy dao that answers
 * lookups from the in-memory store, so owner and tag ids resolve to the very models saved in
 * setUp. One test converts into a new model and back again. The other converts into an existing
 * model to show which form values clear it and which leave it alone.
 */
package com.selnotix.kmss.common.convertor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.service.BaseServiceImp;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * A form goes to its model and back through the service's conversion and the convertors its
 * property maps name: plain values by type, an id to a model, ids to a model list.
 */
public class ConvertorRoundTripTest {

	/**
	 * Models by id, filled by saved() and read by the proxy dao; JUnit makes a new test instance
	 * for each test, so each test starts from the three models of setUp.
	 */
	private final Map<String, TripModel> store = new HashMap<String, TripModel>();

	private BaseServiceImp service;

	private TripModel saved(String id, String name) {
		TripModel model = new TripModel();
		model.setFdId(id);
		model.setFdName(name);
		store.put(id, model);
		return model;
	}

	@Before
	public void setUp() {
		saved("o1", "Owner");
		saved("t1", "Red");
		saved("t2", "Blue");
		// the dao finds the saved models by id
		IBaseDao dao = (IBaseDao) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { IBaseDao.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						// An id with no stored model, such as missing in the first test, gets null
						// here; that test shows such an id adds no tag.
						if (method.getName().equals("findByPrimaryKey")) {
							return store.get(args[0]);
						}
						if (method.getName().equals("getModelName")) {
							return TripModel.class.getName();
						}
						// Any other dao call fails the test with the method's name, so a
						// conversion that needs more of the dao shows up at once.
						throw new UnsupportedOperationException(method.getName());
					}
				});
		service = new BaseServiceImp();
		service.setBaseDao(dao);
	}

	@Test
	public void formToModelAndBack() throws Exception {
		TripForm form = new TripForm();
		form.setFdId("m1");
		form.setFdName("Trip");
		form.setFdCount("12");
		form.setFdOwnerId("o1");
		form.setFdTagIds("t2;t1;missing");

		TripModel model = (TripModel) service.convertFormToModel(form, null,
				new RequestContext());
		assertEquals("m1", model.getFdId());
		assertEquals("Trip", model.getFdName());
		assertEquals(Integer.valueOf(12), model.getFdCount());
		assertSame(store.get("o1"), model.getFdOwner());
		assertEquals(2, model.getFdTags().size());
		// Tags keep the order of the ids, so t2 comes before t1.
		assertSame(store.get("t2"), model.getFdTags().get(0));

		TripForm back = (TripForm) service.convertModelToForm(null, model,
				new RequestContext());
		assertEquals("m1", back.getFdId());
		assertEquals("Trip", back.getFdName());
		assertEquals("12", back.getFdCount());
		assertEquals("o1", back.getFdOwnerId());
		assertEquals("Owner", back.getFdOwnerName());
		assertEquals("t2;t1", back.getFdTagIds());
		assertEquals("Blue;Red", back.getFdTagNames());
	}

	@Test
	public void emptyValuesClearAndMissingOnesKeep() throws Exception {
		TripModel model = saved("m2", "Kept");
		model.setFdCount(5);
		model.setFdOwner(store.get("o1"));
		model.getFdTags().add(store.get("t1"));

		TripForm form = new TripForm();
		form.setFdId("m2");
		// Empty strings clear the count, the owner and the tags, while fdName, left null on the
		// form, keeps the model's name.
		form.setFdCount("");
		form.setFdOwnerId("");
		form.setFdTagIds("");
		service.convertFormToModel(form, model, new RequestContext());

		assertEquals("Kept", model.getFdName());
		assertNull(model.getFdCount());
		assertNull(model.getFdOwner());
		assertEquals(0, model.getFdTags().size());
	}
}
