/*
 * Drives the transport module's export and import actions through KmssServer as the admin user,
 * and checks the date parser of an import directly. The export test first adds two tag groups with
 * unique names through the service bean. It then saves an export setting by page call and builds a
 * second setting with two properties through the senior export service. Finally it reads the Excel
 * answers back with POI. The helpers book and text turn a dispatched response into a Workbook and
 * a sheet into one string, so a check can look for a run of cells.
 */
package com.selnotix.kmss.sys.transport;

import static com.selnotix.kmss.test.KmssServer.dispatchGet;
import static com.selnotix.kmss.test.KmssServer.page;
import static com.selnotix.kmss.test.KmssServer.pageGet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.tag.model.SysTagGroup;
import com.selnotix.kmss.sys.transport.model.SysTransportExportConfig;
import com.selnotix.kmss.sys.transport.model.SysTransportExportProperty;
import com.selnotix.kmss.sys.transport.service.parse.SysTransportImportDateParse;
import com.selnotix.kmss.sys.transport.service.spring.ImportInDetailsCellContext;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.io.ByteArrayInputStream;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;

/**
 * Export settings and the detail tables' Excel files as the administrator, on two tag groups (a
 * model with a data dictionary and a detail table, fdDetails).
 */
public class SysTransportJobsTest {

	static final String E = "/sys/transport/sys_transport_export/sysTransportExport.do",
			I = "/sys/transport/sys_transport_import/sysTransportImport.do", GROUP = SysTagGroup.class.getName();

	@Test
	public void exportsSettingsAndTemplates() throws Exception {
		KmssServer.start();
		// The nanoTime suffix keeps this run's names apart from rows left by earlier runs; saved
		// is an id chosen ahead, so the same setting can be viewed after its save.
		String n = "x" + System.nanoTime(), saved = IDGenerator.generateID();
		for (String name : new String[] { n + "1", n + "2" }) {
			SysTagGroup group = new SysTagGroup();
			group.setFdName(name);
			group.setFdOrder(1);
			service("sysTagGroupService").add(group);
		}
		// The add form must offer the model field before a save is posted.
		assertTrue(page("admin", E, "method", "add").body.contains("name=\"fdModelName\""));
		assertTrue(page("admin", E, "method", "save", "fdId", saved, "fdName", n + "s", "fdModelName", GROUP).body
				.contains("操作成功"));
		assertTrue(pageGet("admin", E, "method", "view", "fdId", saved).body.contains(n + "s"));
		assertTrue(page("admin", E, "method", "list", "rowsize", "1000").body.contains(n + "s"));

		SysTransportExportConfig config = new SysTransportExportConfig();
		config.setFdName(n + "e");
		config.setFdModelName(GROUP);
		for (String name : new String[] { "fdName", "fdOrder" }) {
			SysTransportExportProperty property = new SysTransportExportProperty();
			property.setFdName(name);
			// Each property's order is its index in the list, so fdName gets 0 and fdOrder gets 1.
			property.setFdOrder(config.getPropertyList().size());
			property.setConfig(config);
			config.getPropertyList().add(property);
		}
		String id = service("sysTransportSeniorExportService").add(config);
		// The export action writes the workbook as the response bytes, and only the first sheet is
		// read.
		String all = text(book(E, "method", "export", "fdId", id).getSheetAt(0));
		// The headers and then each group's name and order 1 must appear as consecutive cells; the
		// whole text is the assertion message, so a failure shows the sheet.
		assertTrue(all, all.contains("分组名称|排序号|") && all.contains(n + "1|1|") && all.contains(n + "2|1|"));

		Sheet template = book(E, "method", "deTableExportTemplate", "modelName", GROUP, "itemName", "fdDetails",
				"propertyName", "fdName,fdOrder", "isXform", "false").getSheetAt(0);
		assertTrue(text(template), text(template).contains("明细名称|明细排序号|"));
		// An empty field list yields an empty body.
		assertEquals("", page("admin", E, "method", "exportDataResult", "field", "[]").body);
		// an upload without its file
		assertTrue(page("admin", I, "method", "detailTableUpload").body.contains("uploadFailure"));
	}

	/** A date cell of an import written as text, its month and day without a leading zero. */
	@Test
	public void importsADateWithoutLeadingZeros() throws Exception {
		KmssServer.start();
		SysDictCommonProperty date = new SysDictCommonProperty();
		date.setType("Date");
		ImportInDetailsCellContext cell = new ImportInDetailsCellContext();
		cell.setProperty(date);
		cell.setCellString("2020-1-5");
		cell.setContentMessage(new KmssMessages());
		cell.setTemp(new HashMap<String, String>());
		assertTrue(new SysTransportImportDateParse().parse(cell));
		assertEquals(DateUtil.convertDateToString(new GregorianCalendar(2020, 0, 5).getTime(), "date", null),
				cell.getCellString());
	}

	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}

	/**
	 * Dispatches a GET as admin and parses the response bytes with WorkbookFactory, which accepts
	 * either xls or xlsx content.
	 */
	static Workbook book(String path, String... nameValues) throws Exception {
		return WorkbookFactory.create(new ByteArrayInputStream(dispatchGet("admin", path, nameValues)
				.getContentAsByteArray()));
	}

	/** The cells of a sheet, each followed by "|". */
	static String text(Sheet sheet) {
		StringBuilder text = new StringBuilder();
		// Rows and cells come in sheet order with no row separator, so a row holding a and b
		// followed by a row holding c gives a|b|c|.
		sheet.forEach(row -> row.forEach(cell -> text.append(cell.toString()).append('|')));
		return text.toString();
	}
}
