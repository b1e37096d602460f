package com.selnotix.kmss.sys.datainit.service.spring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.selnotix.kmss.framework.plugin.core.context.PluginContext;
import com.selnotix.kmss.framework.plugin.service.ExternalService;

import java.awt.Point;
import java.beans.PersistenceDelegate;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.xml.sax.SAXException;

/** The init data files: what exportToFile writes is read back, a file holding anything else is refused. */
public class SysDatainitProcessServiceImpTest {

	@Test
	public void readsBackWhatTheExportWrites() throws Exception {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("fdId", "1");
		data.put("class", "com.selnotix.kmss.sys.organization.model.SysOrgDept");
		data.put("fdName", "a\u0001<b>");
		data.put("fdOrder", 3);
		data.put("fdSize", 4L);
		data.put("fdIsAvailable", Boolean.TRUE);
		data.put("fdRate", 1.5d);
		data.put("fdAmount", new BigDecimal("12.50"));
		data.put("docCreateTime", new Date(1000L));
		Timestamp time = new Timestamp(2000L);
		time.setNanos(123456789);
		data.put("fdAlterTime", time);
		data.put("fdMemo", null);
		Map<String, Object> child = new HashMap<String, Object>();
		child.put("fdId", "2");
		child.put("class", "com.selnotix.kmss.sys.organization.model.SysOrgElement");
		data.put("fdParent", child);
		List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
		children.add(child);
		children.add(child);
		data.put("fdChildren", children);
		Map<String, String> dynamicMap = new HashMap<String, String>();
		dynamicMap.put("fdNameUS", "a");
		data.put("dynamicMap", dynamicMap);
		Map<String, Object> read = readData(write(data, new byte[] { 1, 2 }));
		assertArrayEquals(new byte[] { 1, 2 }, (byte[]) read.remove("fdContent"));
		assertEquals(data, read);
	}

	@Test
	public void refusesAFileWithAValueTheExportDoesNotWrite() throws Exception {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("fdId", "1");
		data.put("fdPoint", new Point(1, 2));
		assertRefused(write(data, null));
	}

	@Test
	public void refusesAFileThatCallsAMethodTheExportDoesNotWrite() throws Exception {
		File file = File.createTempFile("datainit", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<java class=\"java.beans.XMLDecoder\">\n"
				+ " <object class=\"java.util.HashMap\">\n  <void method=\"put\"><string>fdId</string><string>1</string></void>\n"
				+ "  <void method=\"clear\"/>\n </object>\n</java>\n").getBytes(StandardCharsets.UTF_8));
		assertRefused(file);
	}

	private static void assertRefused(File file) throws Exception {
		try {
			fail("read: " + readData(file));
		} catch (InvocationTargetException e) {
			assertEquals(SAXException.class, e.getCause().getClass());
		}
	}

	/** Written as exportToFile writes it, with the service's BigDecimal delegate. */
	private static File write(Map<String, Object> data, byte[] content) throws Exception {
		if (content != null) {
			data.put("fdContent", content);
		}
		File file = File.createTempFile("datainit", ".xml");
		file.deleteOnExit();
		Field delegate = SysDatainitProcessServiceImp.class.getDeclaredField("bigDecimalPersistenceDelegate");
		delegate.setAccessible(true);
		XMLEncoder out = new XMLEncoder(new FileOutputStream(file));
		try {
			out.setPersistenceDelegate(BigDecimal.class, (PersistenceDelegate) delegate.get(null));
			out.writeObject(data);
		} finally {
			out.close();
		}
		if (content != null) {
			data.remove("fdContent");
		}
		return file;
	}

	/** The service's own reading of a data file; without the program, the service is made with no extensions. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> readData(File file) throws Exception {
		Method read = SysDatainitProcessServiceImp.class.getDeclaredMethod("readData", File.class);
		read.setAccessible(true);
		PluginContext context = ExternalService.getPluginContext();
		if (context == null) {
			ExternalService.setPluginContext((PluginContext) Proxy.newProxyInstance(PluginContext.class.getClassLoader(),
					new Class<?>[] { PluginContext.class }, (proxy, method, args) -> null));
		}
		try {
			return (Map<String, Object>) read.invoke(new SysDatainitProcessServiceImp(), file);
		} finally {
			ExternalService.setPluginContext(context);
		}
	}
}
