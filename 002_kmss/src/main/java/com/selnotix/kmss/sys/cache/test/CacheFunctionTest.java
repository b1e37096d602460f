/*
 * JUnit test of KmssCache keyed by this test class. doTest checks listing, reading, removing and
 * clearing entries under each cache type, and testLoader checks the timing and values seen when a
 * loader fills missing or updated keys. Both tests change the CacheConfig returned for this class,
 * so a setting made in one step persists into later steps.
 */
package com.selnotix.kmss.sys.cache.test;

import com.selnotix.kmss.sys.cache.CacheConfig;
import com.selnotix.kmss.sys.cache.CacheLoader;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class CacheFunctionTest extends TestCase {
	/**
	 * Each load takes 200 ms and returns the next value of one counter shared by every key, so the
	 * number returned shows how many loads have run in total.
	 */
	public static class CacheFunctionTestLoader implements CacheLoader{
		int index;
		@Override
		public Object load(String key) throws Exception{
			Thread.sleep(200);
			index++;
			return Integer.valueOf(index);
		}
	}

	CacheConfig config = CacheConfig.get(getClass());

	String name1 = "com.selnotix.kmss.sys.organization.model.SysOrgElement";
	String name2 = "com.selnotix.kmss.sys.organization.model.SysOrgPerson";
	String name3 = "com.selnotix.kmss.sys.organization.model.SysOrgGroup";
	/**
	 * Uses its own KmssCache for the same class; doTest expects the three entries to be visible
	 * through a different instance.
	 */
	private void resetData() {
		KmssCache c = new KmssCache(getClass());
		c.clear();
		c.put("model1", SysDataDict.getInstance().getModel(name1));
		c.put("model2", SysDataDict.getInstance().getModel(name2));
		c.put("model3", SysDataDict.getInstance().getModel(name3));
	}
	private void doTest() {
		KmssCache c = new KmssCache(getClass());
		resetData();
		List<String> keys = c.getCacheKeys();
		assertEquals(keys.size(), 3);
		assertTrue("keys应包含model1",keys.contains("model1"));
		assertTrue("keys应包含model2",keys.contains("model2"));
		assertTrue("keys应包含model3",keys.contains("model3"));

		SysDictModel m1 = (SysDictModel) c.get("model1");
		assertEquals(name1, m1.getModelName());

		keys = new ArrayList<String>();
		keys.add("model1");
		keys.add("model2");
		// Type 2 removes and clears through the overloads that take an extra true argument; the
		// other types use the single-argument forms.
		if(config.cacheType == 2)
			c.remove(keys,true);
		else
			c.remove(keys);
		m1 = (SysDictModel) c.get("model1");
		SysDictModel m2 = (SysDictModel) c.get("model2");
		SysDictModel m3 = (SysDictModel) c.get("model3");
		assertEquals(c.getCacheKeys().size(), 1);
		assertNull(m1);
		assertNull(m2);
		assertNotNull(m3);

		resetData();
		if(config.cacheType == 2)
			c.clear(true);
		else
			c.clear();
		m1 = (SysDictModel) c.get("model1");
		m2 = (SysDictModel) c.get("model2");
		m3 = (SysDictModel) c.get("model3");
		assertEquals(c.getCacheKeys().size(), 0);
		assertNull(m1);
		assertNull(m2);
		assertNull(m3);
	}

	public void testCRUD() {
		config.setCacheType(1);
		doTest();

		config.setCacheType(2);
		doTest();
		config.setCacheType(3);
		doTest();


	}
	public void testLoader() throws Exception {
		config.setCacheType(1);
		config.autoNewTransaction = false;
		config.setCacheLoader(new CacheFunctionTestLoader());
		KmssCache c = new KmssCache(getClass());
		// With returnNullWhenLoading set, the test expects the first get to return null in under
		// 20 ms rather than wait for the 200 ms load.
		config.returnNullWhenLoading = true;

		long t0 = System.currentTimeMillis();
		Integer value = (Integer) c.get("k1");
		long t1 = System.currentTimeMillis();
		assertNull(value);
		assertTrue(t1-t0 < 20);
		config.returnNullWhenLoading = false;
		t0 = System.currentTimeMillis();
		value = (Integer) c.get("k1");
		t1 = System.currentTimeMillis();
		assertEquals(value.intValue(),1);
		// Taking over 100 ms shows that this get waited for a load, which returned 1.
		assertTrue(t1-t0 > 100);
		c.remove("k2");
		c.remove("k1");
		c.remove("k1");

		c.update("k1");
		t0 = System.currentTimeMillis();
		//初始化值,线程正在执行初始化,重复请求应返回结果
		value = (Integer) c.get("k1");
		t1 = System.currentTimeMillis();
		assertEquals(value.intValue(),1);
		assertTrue(t1-t0 < 20);
		Thread.sleep(250);
		//正在执行更新
		value = (Integer) c.get("k1");
		assertEquals(value.intValue(),2);
		Thread.sleep(250);
		value = (Integer) c.get("k1");
		assertEquals(value.intValue(),3);
		Thread.sleep(250);
		//正在请求3，等待更新3完毕,返回3
		value = (Integer) c.get("k1");
		assertEquals(value.intValue(),3);
		// The loads for k2 and then k1 take counter values 4 and 5, so k1 reads 5.
		c.update("k2");
		Thread.sleep(20);
		c.update("k1");
		Thread.sleep(250);
		value = (Integer) c.get("k1");
		assertEquals(value.intValue(),5);
		// With dirty reads off, the test expects a get after remove to wait for a fresh load and
		// return 6, not an old value.
		config.allowDirtyRead = false;
		c.remove("k1");
		value = (Integer) c.get("k1");
		assertEquals(value.intValue(),6);
		// Restored because the config persists for other tests on this class.
		config.allowDirtyRead = true;
		config.setCacheLoader(null);
	}
}
