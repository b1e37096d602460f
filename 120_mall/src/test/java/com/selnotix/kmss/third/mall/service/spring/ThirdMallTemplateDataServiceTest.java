/*
 * Checks that ThirdMallTemplateDataService.startImport reads a data-init package laid out the way
 * the export writes it, and throws SAXException when the data file also holds a java.awt.Point
 * value. The helper unpacked XML-encodes a map into uploadinit.zip in a new temp folder. The
 * helper service() builds the service with a real SysDatainitProcessServiceImp set by reflection.
 * A PluginContext proxy that answers null to every call is installed only when none exists, and
 * the earlier context, even null, is put back in finally.
 */
package com.selnotix.kmss.third.mall.service.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.framework.plugin.core.context.PluginContext;
import com.selnotix.kmss.framework.plugin.service.ExternalService;
import com.selnotix.kmss.sys.datainit.service.spring.SysDatainitProcessServiceImp;

import java.awt.Point;
import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.xml.sax.SAXException;

/** A mall template's init data package, as the data init export writes it, read after its download. */
public class ThirdMallTemplateDataServiceTest {

	@Test
	public void readsWhatTheExportWritesAndRefusesAFileHoldingMore() throws Exception {
		// Kept so the finally block can restore exactly this value, including null, for later
		// tests.
		PluginContext context = ExternalService.getPluginContext();
		if (context == null) {
			// without the program, the data init service is made with no extensions
			ExternalService.setPluginContext((PluginContext) Proxy.newProxyInstance(PluginContext.class.getClassLoader(),
					new Class<?>[] { PluginContext.class }, (proxy, method, args) -> null));
		}
		try {
			// The record as XMLEncoder will write it: an id, the model class name and a name, all
			// strings.
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("fdId", "1");
			data.put("class", "com.selnotix.kmss.sys.rule.model.SysRuleTemplate");
			data.put("fdName", "a");
			String directory = unpacked(data);
			// One data file in the package gives a path list of size 1.
			assertEquals(1, service().startImport(directory, new ArrayList<IBaseModel>(), "x").getFilePathList().size());
			// The same map plus a Point, which XMLEncoder writes as an object of a class other
			// than the strings above.
			data.put("fdPoint", new Point(1, 2));
			try {
				// fail is reached only if startImport returns; its message then shows the paths it
				// read.
				fail("read: " + service().startImport(unpacked(data), new ArrayList<IBaseModel>(), "x").getFilePathList());
			} catch (SAXException e) {
				// refused before XMLDecoder reads it
			}
		} finally {
			ExternalService.setPluginContext(context);
		}
	}

	/**
	 * A new service on each call, so the two imports share no state; the private field is filled
	 * by reflection rather than by Spring.
	 */
	private static ThirdMallTemplateDataService service() throws Exception {
		ThirdMallTemplateDataService service = new ThirdMallTemplateDataService();
		Field field = ThirdMallTemplateDataService.class.getDeclaredField("dataInitProcessService");
		field.setAccessible(true);
		field.set(service, new SysDatainitProcessServiceImp());
		return service;
	}

	/** A folder holding the package (uploadinit.zip) with one data file, as getZipFile leaves it after the download. */
	private static String unpacked(Map<String, Object> data) throws Exception {
		// A fresh temp directory per call keeps the two packages apart.
		File directory = Files.createTempDirectory("mall").toFile();
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		XMLEncoder encoder = new XMLEncoder(xml);
		encoder.writeObject(data);
		// close flushes the encoder, so the byte array is complete before it is written into the
		// zip.
		encoder.close();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(directory, "uploadinit.zip")));
		try {
			// A directory-style entry with no data, written before the data file.
			zip.putNextEntry(new ZipEntry("WEB-INF/datainit"));
			zip.putNextEntry(new ZipEntry("WEB-INF/KmssConfig/sys/rule/initdata/1_SysRuleTemplate.xml"));
			zip.write(xml.toByteArray());
		} finally {
			zip.close();
		}
		// The folder path ends in "/", the form in which it is given to startImport.
		return directory.getPath() + "/";
	}
}
