/*
 * Drives the base-data pages against a started KmssServer, mostly as admin, and checks the
 * returned HTML, JSON or Excel for expected fragments. Each test makes a unique run prefix from
 * System.nanoTime and builds every name and code from it, so records left by earlier runs never
 * match the assertions. Pages are reached through go, upload and excel. The pages assign their own
 * ids, which id reads back by code. editsAndDeletes takes one record through add, edit, update,
 * view and delete. Some fixtures are added straight through service beans.
 */
package com.selnotix.kmss.fssc.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetItemCom;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseCurrency;
import com.selnotix.kmss.fssc.base.model.FsscBaseMaterialType;
import com.selnotix.kmss.fssc.base.model.FsscBaseSupplier;
import com.selnotix.kmss.fssc.base.webservice.IFsscBaseSupplierWebserviceService;
import com.selnotix.kmss.sys.authorization.SysAuthJobsTest;
import com.selnotix.kmss.sys.webservice2.SysWebserviceJobsTest;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import org.junit.Test;

/** The base data jobs as the administrator: companies, currencies, material, suppliers and budget items. */
public class FsscBaseJobsTest {

	/**
	 * B is the module's base path. BUS is the shared business action that disables, enables,
	 * copies, imports and exports for whatever model modelName names. OK and GONE are the success
	 * and not-found texts that the pages return.
	 */
	static final String B = "/fssc/base/", BUS = B + "fssc_base_business/fsscBaseBusiness.do", OK = "操作成功", GONE = "记录不存在或已被删除";

	/**
	 * Material types are created, listed, viewed, renamed, disabled and enabled through BUS, used
	 * by a material info, deleted and imported. Company groups with a parent follow, and then
	 * cache configs, whose expiry must be numeric.
	 */
	@Test
	public void keepsMaterialAndGroups() throws Exception {
		KmssServer.start();
		// Prefix shared by every record this test makes.
		String run = "fb" + System.nanoTime();
		String T = B + "fssc_base_material_type/fsscBaseMaterialType.do", I = B + "fssc_base_material_info/fsscBaseMaterialInfo.do";
		assertTrue(go(T, "method", "add").contains("name=\"fdName\""));
		assertTrue(go(T, "method", "save", "fdName", run + "a", "fdCode", run + "A", "fdIsAvailable", "true").contains(OK));
		assertTrue(go(T, "method", "save", "fdName", run + "b", "fdCode", run + "B", "fdIsAvailable", "true").contains(OK));
		// The pages assign their own ids, so each id is read back by its code.
		String type = id("fsscBaseMaterialType", run + "A"), other = id("fsscBaseMaterialType", run + "B");
		String list = go(T, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		assertTrue(go(T, "method", "view", "fdId", type).contains("<span id=\"fdCode\">" + run + "A</span>"));
		// Renames the type to "e" + run while keeping code run + "A". The next two lines check the
		// new name on the view and edit pages.
		assertTrue(go(T, "method", "update", "fdId", type, "fdName", "e" + run, "fdCode", run + "A", "fdIsAvailable", "true").contains(OK));
		assertTrue(go(T, "method", "view", "fdId", type).contains("<span id=\"fdName\">e" + run + "</span>"));
		assertTrue(go(T, "method", "edit", "fdId", type).contains("name=\"fdName\" value=\"e" + run + "\""));
		// ids is one string of repeated List_Selected pairs, so both types are disabled in one
		// call.
		assertTrue(go(BUS, "method", "disable", "modelName", FsscBaseMaterialType.class.getName(),
				"ids", "List_Selected=" + type + "&List_Selected=" + other).contains(OK));
		assertFalse(((FsscBaseMaterialType) find("fsscBaseMaterialTypeService", other)).getFdIsAvailable());
		// Only type is enabled again; other stays disabled until it is deleted below.
		assertTrue(go(BUS, "method", "enable", "modelName", FsscBaseMaterialType.class.getName(), "param", run + "A",
				"ids", "List_Selected=" + type).contains(OK));
		assertTrue(((FsscBaseMaterialType) find("fsscBaseMaterialTypeService", type)).getFdIsAvailable());
		assertTrue(go(I, "method", "save", "fdName", run + "i", "fdCode", run + "I", "fdTypeId", type, "fdUnit", "kg",
				"fdIsAvailable", "true").contains(OK));
		// The info list shows its type's current name, "e" + run.
		assertTrue(go(I, "method", "list", "rowsize", "1000").contains("<td>e" + run + "</td>"));
		// The update pairs start with fdName, so the view is checked for run + "j".
		editsAndDeletes(I, id("fsscBaseMaterialInfo", run + "I"), "fdCode", run + "I", "fdName", run + "j", "fdCode", run + "I", "fdTypeId", type,
				"fdUnit", "kg", "fdIsAvailable", "true");
		// This delete goes through pageGet and reads its body, not through go.
		assertTrue(KmssServer.pageGet("admin", T, "method", "delete", "fdId", other).body.contains(OK));
		assertTrue(go(T, "method", "view", "fdId", other).contains(GONE));
		String types = FsscBaseMaterialType.class.getName();
		// One sheet holds two rows of serial, name, code and available. The second row uses 是 for
		// available, and both types must be listed afterwards.
		assertTrue(upload(BUS, new String[][][] { { { "1", run + "c", run + "C", "true" }, { "2", run + "d", run + "D", "是" } } },
				"method", "saveImport", "modelName", types).contains(OK));
		list = go(T, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "c</a>") && list.contains(">" + run + "d</a>"));
		// Two rows with the same code E make the import fail with a message naming rows 1 and 2.
		assertTrue(upload(BUS, new String[][][] { { { "1", run + "e", run + "E", "true" }, { "2", run + "f", run + "E", "true" } } },
				"method", "saveImport", "modelName", types)
				.contains("第1行与第2行数据重复"));
		String G = B + "fssc_base_company_group/fsscBaseCompanyGroup.do";
		assertTrue(go(G, "method", "save", "fdName", run + "g", "fdCode", run + "G", "fdIsAvailable", "true").contains(OK));
		String group = id("fsscBaseCompanyGroup", run + "G");
		// Child group h is placed under g through fdParentId. editsAndDeletes then checks that its
		// edit page shows that parent.
		assertTrue(go(G, "method", "save", "fdName", run + "h", "fdCode", run + "H", "fdParentId", group, "fdIsAvailable", "true").contains(OK));
		list = go(G, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "g</a>") && list.contains(">" + run + "h</a>"));
		editsAndDeletes(G, id("fsscBaseCompanyGroup", run + "H"), "fdParentId", group, "fdName", run + "k", "fdCode", run + "H", "fdIsAvailable", "true");
		String C = B + "fssc_base_cache_config/fsscBaseCacheConfig.do";
		// Cache configs carry no code, so the id is looked up by fdProperty.
		assertTrue(go(C, "method", "save", "fdProperty", run, "fdValue", "v1", "fdExpiresIn", "7200").contains(OK));
		String cache = id("fsscBaseCacheConfig", "fdProperty", run);
		assertTrue(go(C, "method", "view", "fdId", cache).contains("<span id=\"fdValue\">v1</span>"));
		assertTrue(go(C, "method", "list", "rowsize", "1000").contains(">" + run + "</a>"));
		editsAndDeletes(C, cache, "fdValue", "v1", "fdValue", "v2", "fdProperty", run, "fdExpiresIn", "7200");
		// A non-numeric fdExpiresIn is rejected with the form field error.
		assertTrue(go(C, "method", "save", "fdProperty", run + "x", "fdExpiresIn", "x").contains("表单字段“fdExpiresIn”的值不正确"));
	}

	/** The company tree of a user who is neither administrator nor finance staff: none, or all with the companies role. */
	@Test
	public void companiesRoleListsTheCompanies() throws Exception {
		KmssServer.start();
		String run = "fr" + System.nanoTime();
		// The company has no currency; the trees are searched only for its name, run.
		company(run, null);
		// The person named run fetches the company tree data through the datajson page.
		// withoutAndWith returns two bodies: the company must be absent from the first and appear
		// as a node text in the second.
		String[] trees = SysAuthJobsTest.withoutAndWith(SysAuthJobsTest.person(run), "ROLE_FSSCBASE_COMPANY",
				() -> KmssServer.pageGet(run, "/data/sys-common/datajson", "s_bean", "fsscBaseCompanyTreeService").body);
		assertFalse(trees[0], trees[0].contains(run));
		assertTrue(trees[1], trees[1].contains("\"text\":\"" + run + "\""));
	}

	/**
	 * Companies and currencies are found by keyword. Suppliers are saved through the page and
	 * through the JSON and SOAP services, then copied, exported, imported and picked by type.
	 * Company budget items are filtered by company.
	 */
	@Test
	public void findsCompaniesCurrenciesSuppliersAndItems() throws Exception {
		KmssServer.start();
		String run = "fc" + System.nanoTime();
		// The currency is added through the service. Its English name carries the run prefix, so
		// the currency search below finds it by run + "yuan".
		FsscBaseCurrency cny = new FsscBaseCurrency();
		cny.setFdName(run + "元");
		cny.setFdNameEn(run + "yuan");
		cny.setFdChar("CNY");
		cny.setFdIsAvailable(true);
		service("fsscBaseCurrencyService").add(cny);
		// company() gives the codes run + "1C" and run + "2C", which the supplier rows below name
		// as fdCompanyCode.
		FsscBaseCompany one = company(run + "1", cny), two = company(run + "2", cny);
		String data = go(B + "fssc_base_company/fsscBaseCompanyData.do", "method", "fdCompany", "q._keyword", run, "rowsize", "1000");
		assertTrue(data.contains("<td>" + run + "1</td>") && data.contains("<td>" + run + "2</td>"));
		assertTrue(go(B + "fssc_base_company/fsscBaseCompanyData.do", "method", "getCompanyByPerson", "q._keyword", run,
				"rowsize", "1000").contains("<td>" + run + "2</td>"));
		assertTrue(go(B + "fssc_base_currency/fsscBaseCurrencyData.do", "method", "fdCurrency", "q._keyword", run + "yuan",
				"fdCompanyId", one.getFdId()).contains("<td>" + run + "元</td>"));
		// A non-numeric rowsize puts the number parsing error text "For input string" into the
		// page.
		assertTrue(go(B + "fssc_base_company/fsscBaseCompanyData.do", "method", "fdCompany", "rowsize", "x").contains("For input string"));
		String S = B + "fssc_base_supplier/fsscBaseSupplier.do";
		assertTrue(go(S, "method", "save", "fdName", run + "s", "fdCode", run + "S", "fdCompanyId", one.getFdId(), "fdType", "1",
				"fdIsAvailable", "true").contains(OK));
		String ws = "/api/fssc-base/fsscBaseSupplierWebserviceService/outsideBaseSupplier";
		// One supplier row for the JSON service, tied to company one by its code and of type 2. A
		// result of "0" is read as success.
		String row = "{\"fdCompanyCode\":\"" + run + "1C\",\"fdName\":\"" + run + "t\",\"fdCode\":\"" + run + "T\",\"fdTaxNo\":\"91\","
				+ "\"fdSourceLink\":\"\",\"fdErpNo\":\"\",\"fdAddress\":\"\",\"fdPhoneNo\":\"\",\"fdType\":\"2\",\"fdIsAvailable\":\"true\",\"accountDetail\":\"\"}";
		assertEquals("0", JSONObject.fromObject(KmssServer.pageJson("admin", ws, "[" + row + "]").body).getString("result"));
		// The same row with an unknown company code must report that the company does not exist.
		JSONObject bad = JSONObject.fromObject(KmssServer.pageJson("admin", ws, "[" + row.replace(run + "1C", run + "x") + "]").body);
		assertTrue(bad.getString("errormsg").contains("公司编码对应的公司不存在"));
		// the same through the SOAP service, two suppliers one by one
		String bean = "fsscBaseSupplierWebserviceService";
		// A SOAP client for the same bean, given a webservice account. Each loop pass sends one
		// supplier, o or p, with its own name and code.
		IFsscBaseSupplierWebserviceService soap = SysWebserviceJobsTest.client(IFsscBaseSupplierWebserviceService.class, bean,
				SysWebserviceJobsTest.account(bean, null));
		for (String s : new String[] { "o", "p" }) {
			assertEquals("0", JSONObject.fromObject(soap.outsideBaseSupplier("[" + row.replace(run + "t", run + s)
					.replace(run + "T", run + s.toUpperCase()) + "]")).getString("result"));
		}
		// assertRefused must see this call refused.
		SysWebserviceJobsTest.assertRefused(IFsscBaseSupplierWebserviceService.class, bean, p -> p.outsideBaseSupplier("[" + row + "]"));
		String list = go(S, "method", "list", "fdCompanyId", one.getFdId(), "rowsize", "1000");
		assertTrue(list.contains(">" + run + "s</a>") && list.contains(">" + run + "t</a>"));
		assertTrue(list.contains(">" + run + "o</a>") && list.contains(">" + run + "p</a>"));
		String supplier = FsscBaseSupplier.class.getName();
		// Copies supplier S into company two, whose list must then show it.
		assertTrue(go(BUS, "method", "copy", "modelName", supplier, "ids", id("fsscBaseSupplier", run + "S"), "fdCompanyIds",
				two.getFdId()).contains(OK));
		assertTrue(go(S, "method", "list", "fdCompanyId", two.getFdId(), "rowsize", "1000").contains(">" + run + "s</a>"));
		// excel maps one column to the next. exportData must hold the name at column 1 with its
		// code after it, and exportSupplier must hold them at columns 3 and 4.
		assertEquals(run + "S", excel(1, BUS, "method", "exportData", "modelName", supplier, "fdCompanyId", one.getFdId()).get(run + "s"));
		assertEquals(run + "T", excel(3, S, "method", "exportSupplier", "fdCompanyId", one.getFdId()).get(run + "t"));
		// A row of the import template holds 所属公司 at column 1 and 公司编码 at column 2.
		assertEquals("公司编码", excel(1, S, "method", "downloadTemp").get("所属公司"));
		assertTrue(excel(1, BUS, "method", "downloadTemplate", "modelName", supplier).containsKey("供应商名称"));
		// A bank account row for a second sheet; its first cell is the supplier code run + "U".
		String[] account = { run + "U", "0", run + "acc", "bank", "", "6222" };
		// Supplier rows hold serial, a blank, the company code, name, code, five blanks and a last
		// cell of 1 or 2.
		String imported = upload(S, new String[][][] { { { "1", "", run + "1C", run + "u", run + "U", "", "", "", "", "", "1" },
				{ "2", "", run + "1C", run + "v", run + "V", "", "", "", "", "", "2" } }, { account } }, "method", "saveImport");
		assertTrue(imported, imported.contains(OK));
		list = go(S, "method", "list", "fdCompanyId", one.getFdId(), "rowsize", "1000");
		assertTrue(list.contains(">" + run + "u</a>") && list.contains(">" + run + "v</a>"));
		// one code on a row for each company: each company keeps its supplier
		assertTrue(upload(S, new String[][][] { { { "1", "", run + "1C", run + "m", run + "M", "", "", "", "", "", "1" },
				{ "2", "", run + "2C", run + "m", run + "M", "", "", "", "", "", "1" } }, {} }, "method", "saveImport").contains(OK));
		for (FsscBaseCompany company : new FsscBaseCompany[] { one, two }) {
			assertTrue(go(S, "method", "list", "fdCompanyId", company.getFdId(), "rowsize", "1000").contains(">" + run + "m</a>"));
		}
		editsAndDeletes(S, id("fsscBaseSupplier", run + "V"), "fdName", run + "v", "fdName", run + "z", "fdCode", run + "V", "fdCompanyId",
				one.getFdId(), "fdType", "2", "fdIsAvailable", "true");
		// A row whose last cell is empty, where the rows above put 1 or 2, fails with a message
		// naming row 1.
		assertTrue(upload(S, new String[][][] { { { "1", "", run + "1C", run + "w", run + "W", "", "", "", "", "", "" } }, {} },
				"method", "saveImport").contains("第1行"));
		// Detail import columns: fdName at index 1 is required, and fdCode at index 2 is not.
		String props = "[{\"name\":\"fdName\",\"required\":true,\"index\":1},{\"name\":\"fdCode\",\"required\":false,\"index\":2}]";
		Map<String, String> template = excel(0, BUS, "method", "downloadDetailTemplate", "modelName", supplier, "properties", props);
		assertTrue(template.toString(), template.toString().contains("供应商名称"));
		// The detail import must answer with JSON holding the parsed names and codes.
		String detail = upload(BUS, new String[][][] { { { "1", run + "x", run + "X" }, { "2", run + "y", run + "Y" } } },
				"method", "detailImport", "modelName", supplier, "properties", props, "fdCompanyId", one.getFdId());
		assertTrue(detail, detail.contains("\"fdName\":\"" + run + "x\"") && detail.contains("\"fdCode\":\"" + run + "Y\""));
		// A modelName that is no known model is answered with an unknown model message.
		assertTrue(go(S, "method", "exportData", "modelName", "java.lang.String").contains("unknown model: java.lang.String"));
		// Asks only for type 2 suppliers of company one: t is type 2 and s is type 1.
		String picked = go(B + "fssc_base_supplier/fsscBaseSupplierData.do", "method", "getSupplier", "fdCompanyId", one.getFdId(),
				"fdType", "2", "rowsize", "1000");
		assertTrue(picked.contains("<td>" + run + "t</td>") && !picked.contains("<td>" + run + "s</td>"));
		// Budget items are added through the service, a under company one and b under company two.
		for (String code : new String[] { "a", "b" }) {
			FsscBaseBudgetItemCom item = new FsscBaseBudgetItemCom();
			item.setFdName(run + code);
			item.setFdCode(run + code);
			item.setFdCompany(code.equals("a") ? one : two);
			item.setFdStatus("1");
			service("fsscBaseBudgetItemComService").add(item);
		}
		String items = go(B + "fssc_base_budget_item_com/fsscBaseBudgetItemComData.do", "method", "fdBudgetItem", "fdCompanyId", one.getFdId());
		assertTrue(items.contains("<td>" + run + "a</td>") && !items.contains(run + "b"));
		items = go(B + "fssc_base_budget_item_com/fsscBaseBudgetItemComData.do", "method", "fdParent", "fdCompanyId", two.getFdId(), "q._keyword", run);
		// fdParent is asked under company two with the run keyword, and only b may show.
		assertTrue(items.contains("<td>" + run + "b</td>") && !items.contains(run + "a<"));
	}

	/**
	 * The add page offers a new record (its new id); the record's edit page shows the value it was given, its update
	 * (the pairs, the first the one changed, if any) shows on its view, and its delete leaves it gone.
	 */
	public static void editsAndDeletes(String path, String fdId, String field, String given, String... update) throws Exception {
		// The add page must carry a non-empty fdId, the new record's id made by the page.
		String add = go(path, "method", "add");
		assertTrue(path, add.contains("name=\"fdId\" value=\"") && !add.contains("name=\"fdId\" value=\"\""));
		assertTrue(path, go(path, "method", "edit", "fdId", fdId).contains("name=\"" + field + "\" value=\"" + given + "\""));
		// update must hold name/value pairs, which follow method=update and the record's id.
		List<String> pairs = new ArrayList<>(Arrays.asList("method", "update", "fdId", fdId));
		pairs.addAll(Arrays.asList(update));
		String updated = go(path, pairs.toArray(new String[0]));
		assertTrue(path + updated, updated.contains(OK));
		String view = go(path, "method", "view", "fdId", fdId);
		// With no pairs the record only has to still exist. Otherwise update[0] and update[1] are
		// the expected span id and text.
		assertTrue(path, update.length == 0 ? !view.contains(GONE) : view.contains("<span id=\"" + update[0] + "\">" + update[1] + "</span>"));
		// Deletes through pageGet, after which the view must say the record is gone.
		assertTrue(path, KmssServer.pageGet("admin", path, "method", "delete", "fdId", fdId).body.contains(OK));
		assertTrue(path, go(path, "method", "view", "fdId", fdId).contains(GONE));
	}

	/** Posts an Excel file of the sheets (each under a title row) as the import pages upload it, with the pairs. */
	public static String upload(String path, String[][][] sheets, String... nameValues) throws Exception {
		// HSSFWorkbook writes the .xls format, which matches the import.xls name and content type
		// sent below.
		HSSFWorkbook book = new HSSFWorkbook();
		for (String[][] rows : sheets) {
			Sheet sheet = book.createSheet();
			// Row 0 of each sheet is the 序号 title, so rows[0] lands on row 1.
			sheet.createRow(0).createCell(0).setCellValue("序号");
			for (int i = 0; i < rows.length; i++) {
				Row row = sheet.createRow(i + 1);
				for (int j = 0; j < rows[i].length; j++) {
					row.createCell(j).setCellValue(rows[i][j]);
				}
			}
		}
		ByteArrayOutputStream xls = new ByteArrayOutputStream();
		book.write(xls);
		String boundary = "----" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Text parts come from the name/value pairs; a trailing name without a value is dropped.
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + nameValues[i] + "\"\r\n\r\n" + nameValues[i + 1]
					+ "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		// The workbook is sent as the file part named fdFile.
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"fdFile\"; filename=\"import.xls\"\r\n"
				+ "Content-Type: application/vnd.ms-excel\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		xls.writeTo(body);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		// The value KmssServer.start() returns serves as the URL prefix.
		HttpURLConnection conn = (HttpURLConnection) new URL(KmssServer.start() + path).openConnection();
		conn.setRequestMethod("POST");
		// The X-Test-As-User header names admin as the user.
		conn.setRequestProperty("X-Test-As-User", "admin");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			body.writeTo(out);
		}
		// For status 400 or above the error stream is read, so failure pages still come back as
		// text for the assertions.
		try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The Excel file a download answers: each row's cell at the index to the cell after it. */
	public static Map<String, String> excel(int cell, String path, String... nameValues) throws Exception {
		Map<String, String> cells = new HashMap<>();
		// Reads only the first sheet of the response bytes.
		for (Row row : new HSSFWorkbook(new ByteArrayInputStream(KmssServer.dispatch("admin", path, nameValues)
				.getContentAsByteArray())).getSheetAt(0)) {
			// String.valueOf turns a missing cell into "null". A later row with the same key
			// replaces an earlier one.
			cells.put(String.valueOf(row.getCell(cell)), String.valueOf(row.getCell(cell + 1)));
		}
		return cells;
	}

	/**
	 * Adds an enabled company straight through the service. Its code is name + "C", and the one
	 * currency serves as both account and budget currency.
	 */
	public static FsscBaseCompany company(String name, FsscBaseCurrency currency) throws Exception {
		FsscBaseCompany company = new FsscBaseCompany();
		company.setFdName(name);
		company.setFdCode(name + "C");
		company.setFdIsAvailable(true);
		company.setFdAccountCurrency(currency);
		company.setFdBudgetCurrency(currency);
		service("fsscBaseCompanyService").add(company);
		return company;
	}

	/** The id of the record of the given code or property value (the pages make their own ids). */
	static String id(String model, String code) throws Exception {
		return id(model, "fdCode", code);
	}

	/**
	 * The model name prefixes the property in the where block and, with "Service" appended, names
	 * the bean. get(0) throws when no record matches.
	 */
	static String id(String model, String property, String value) throws Exception {
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock(model + "." + property + "=:value");
		hql.setParameter("value", value);
		return ((IBaseModel) service(model + "Service").findList(hql).get(0)).getFdId();
	}

	static IBaseService service(String bean) {
		return (IBaseService) SpringBeanUtil.getBean(bean);
	}

	static Object find(String bean, String id) throws Exception {
		return service(bean).findByPrimaryKey(id, null, true);
	}

	/**
	 * Every go call runs as admin and returns the body text.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
