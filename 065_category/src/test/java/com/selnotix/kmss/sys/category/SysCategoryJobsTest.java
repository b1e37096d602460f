/*
 * Drives a running server over HTTP. It saves and reads back the category settings page, builds
 * category trees and checks what the mobile category REST paths return for the administrator and
 * for a second person. It also checks a provider import with and without the category maintainer
 * role. start runs once and sets shared state that every test uses: a clock-based suffix n, a
 * model name built from it, and the saved person p2. Helpers post JSON as a chosen user through a
 * test header and unwrap the status and body.
 */
package com.selnotix.kmss.sys.category;

import static com.selnotix.kmss.test.KmssServer.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authentication.user.IKmssUserDetailsService;
import com.selnotix.kmss.sys.authorization.SysAuthJobsTest;
import com.selnotix.kmss.sys.category.model.SysCategoryBaseModel;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.model.SysCategoryProperty;
import com.selnotix.kmss.sys.category.service.ISysCategoryConfigService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

/** The category settings page and the category data the REST paths answer, for two users. */
public class SysCategoryJobsTest {

	/**
	 * Prefix of the REST paths; send appends the path after the server address and this prefix.
	 */
	static final String D = "/data/sys-category/";

	static String n, model;

	static SysOrgPerson p2;

	@BeforeClass
	public static void start() throws Exception {
		KmssServer.start();
		// A clock-based suffix, so this run's names and model differ from earlier runs against the
		// same data.
		n = "" + System.nanoTime();
		model = "com.selnotix.test.M" + n;
		p2 = new SysOrgPerson();
		p2.setFdName("p" + n);
		// The login name equals fdName, so tests can post as this person through
		// p2.getFdLoginName().
		p2.setFdLoginName("p" + n);
		((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService")).add(p2);
	}

	@Test
	public void keepsTheCategorySettings() throws Exception {
		String c = "/sys/category/sys_category_config/sysCategoryConfig.do";
		// the settings are saved as a whole: the ones there are, and two more
		Map<?, ?> saved = ((ISysCategoryConfigService) SpringBeanUtil.getBean("sysCategoryConfigService")).findByKey();
		// Flat name,value form pairs: the method first, then value(key) fields, with the model key
		// set to 1 and the key with suffix b set to 0.
		ArrayList<String> pairs = new ArrayList<String>(Arrays.asList("method", "saveConfig", "value(" + model + ")",
				"1", "value(" + model + "b)", "0"));
		for (Map.Entry<?, ?> e : saved.entrySet()) {
			pairs.addAll(Arrays.asList("value(" + e.getKey() + ")", String.valueOf(e.getValue())));
		}
		assertTrue(page("admin", c, pairs.toArray(new String[0])).body.contains("操作成功"));
		String edit = page("admin", c, "method", "edit").body;
		// The edit page must show each stored value inside its input.
		assertTrue(edit, edit.contains("name=\"value(" + model + ")\" value=\"1\""));
		assertTrue(edit.contains("name=\"value(" + model + "b)\" value=\"0\""));
	}

	@Test
	public void answersTheCategoriesEachUserMayUse() throws Exception {
		IBaseService mains = (IBaseService) SpringBeanUtil.getBean("sysCategoryMainService");
		// Names starting a, b and t give one and two lower orders than top, which fixes the order
		// the lists are checked in.
		SysCategoryMain top = category(new SysCategoryMain(), "t" + n, null), one = category(new SysCategoryMain(),
				"a" + n, top), two = category(new SysCategoryMain(), "b" + n, top);
		// Only one gets a reader; top and two keep empty reader lists.
		one.setAuthReaders(new ArrayList<Object>(Arrays.asList(p2)));
		// Top is saved first, since one and two point to it as parent.
		for (SysCategoryMain cate : Arrays.asList(top, one, two)) {
			cate.setFdModelName(model);
			mains.add(cate);
		}
		// Only top's children come back: one, then two, in fdOrder.
		JSONArray list = data("admin", "mobileCategory/cateList", "modelName", model, "categoryId", top.getFdId());
		assertEquals(2, list.size());
		assertEquals("a" + n, list.getJSONObject(0).getString("text"));
		assertEquals(two.getFdId(), list.getJSONObject(1).getString("value"));
		// The path runs from the root down to the category itself.
		list = data("admin", "mobileCategory/pathList", "categoryId", two.getFdId());
		assertEquals("t" + n, list.getJSONObject(0).getString("text"));
		assertEquals("b" + n, list.getJSONObject(1).getString("text"));
		// The keyword is n, which all three names contain.
		list = data("admin", "mobileCategory/searchList", "modelName", model, "keyword", n);
		assertEquals(3, list.size());
		// the administrator may use and keep both; the second person only uses the one he reads
		assertEquals("true/true", auth("admin", two));
		assertEquals("true/false", auth(p2.getFdLoginName(), one));
		assertEquals("false/false", auth(p2.getFdLoginName(), two));
		// with no model the search refuses
		String refused = send("admin", "mobileCategory/searchList", "keyword", n);
		// A refusal comes back as status 500 with the error key in the body, and send keeps both
		// in one string.
		assertTrue(refused, refused.startsWith("500 ") && refused.contains("sys-category:error.noenoughparameter"));

		IBaseService properties = (IBaseService) SpringBeanUtil.getBean("sysCategoryPropertyService");
		// Property categories use the same helper; p, q and r get orders 15, 16 and 17, so q comes
		// before r.
		SysCategoryProperty parent = category(new SysCategoryProperty(), "p" + n, null);
		properties.add(parent);
		properties.add(category(new SysCategoryProperty(), "q" + n, parent));
		properties.add(category(new SysCategoryProperty(), "r" + n, parent));
		list = data("admin", "sysCategoryProperty/getDataList", "categoryId", parent.getFdId());
		assertEquals(2, list.size());
		assertEquals("q" + n, list.getJSONObject(0).getString("text"));
		assertEquals("r" + n, list.getJSONObject(1).getString("text"));
		// the counted tree of a model the data dictionary does not know
		assertTrue(send("admin", "sysCategoryCountTree/listTree", "modelName", model).startsWith("500 "));
	}

	/** A provider import (037) keeps a row only in a category the importer may use, or with the category maintainers' role. */
	@Test
	public void maintainerImportsIntoAnyCategory() throws Exception {
		// run is used as the category name, the importing person and the row's first three cells.
		// admin is the administrator's person id.
		String run = "cm" + n, admin = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService"))
				.loadUserByUsername("admin").getPerson().getFdId();
		// The category is saved with only the administrator as reader.
		assertTrue(page("admin", "/km/provider/km_provider_category/kmProviderCategory.do", "method", "save", "fdName", run,
				"fdOrder", "1", "authReaderIds", admin).body.contains("操作成功"));
		HSSFWorkbook book = new HSSFWorkbook();
		HSSFRow head = book.createSheet().createRow(0), row = book.getSheetAt(0).createRow(1);
		// Cells of the single data row. The array has 18 entries, and empty strings leave their
		// cell uncreated.
		String[] cells = { run, run, run, "", "", "", "", "", "", "", "Li", "139", "", "acct", "", "bank", "", "6222" };
		// Nineteen header cells, h0 to h18. Cell 18 of the data row lies past the array, so it
		// stays absent.
		for (int j = 0; j < 19; j++) {
			head.createCell(j).setCellValue("h" + j);
			if (j < cells.length && !cells[j].isEmpty()) {
				row.createCell(j).setCellValue(cells[j]);
			}
		}
		ByteArrayOutputStream xls = new ByteArrayOutputStream(), body = new ByteArrayOutputStream();
		book.write(xls);
		// Hand-built multipart body with boundary b: one file part named file, then the workbook
		// bytes, then the closing boundary.
		body.write("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.xls\"\r\n\r\n".getBytes(StandardCharsets.UTF_8));
		xls.writeTo(body);
		body.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
		// Runs the same upload as person run twice. The test reads index 0 as the answer without
		// the maintainer role and index 1 as the answer with it.
		String[] imports = SysAuthJobsTest.withoutAndWith(SysAuthJobsTest.person(run), "ROLE_SYSCATEGORY_MAINTAINER", () -> {
			// KmssServer.start() is called again here to get the base address, as in send.
			HttpURLConnection conn = (HttpURLConnection) new URL(KmssServer.start()
					+ "/km/provider/km_provider_main/kmProviderMain.do?method=saveExcel").openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("X-Test-As-User", run);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				body.writeTo(out);
			}
			return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		});
		// Without the role, the answer reports an error under key 2 and zero rows saved.
		assertTrue(imports[0], imports[0].contains("\"2\":\"供应商分类&不存在\"") && imports[0].contains("\"success\":0"));
		assertTrue(imports[1], imports[1].contains("\"success\":1"));
	}

	/** reader/editor of the category for the user */
	static String auth(String user, SysCategoryMain cate) throws Exception {
		// Joins the two booleans as reader/editor, e.g. true/false.
		JSONObject data = post(user, "mobileCategory/authData", "categoryId", cate.getFdId()).getJSONObject("data");
		return data.getBoolean("reader") + "/" + data.getBoolean("editor");
	}

	static <T extends SysCategoryBaseModel> T category(T cate, String name, T parent) {
		cate.setFdName(name);
		// Order comes from the first letter of the name: a gives 0, b gives 1, t gives 19.
		cate.setFdOrder(name.charAt(0) - 'a');
		// Goes through the cycle check. A null parent leaves a new category at the root, since
		// nothing changes.
		cate.setFdParent(parent);
		return cate;
	}

	static JSONArray data(String user, String path, String... nameValues) throws Exception {
		JSONObject answer = post(user, path, nameValues);
		// Fails with the whole answer as the message when success is not true.
		assertTrue(answer.toJSONString(), answer.getBoolean("success"));
		return answer.getJSONArray("data");
	}

	/** a JSON body of name, value pairs posted as the user, its JSON answer */
	static JSONObject post(String user, String path, String... nameValues) throws Exception {
		String answer = send(user, path, nameValues);
		// send puts the three-digit status and a space before the body, so substring(4) drops "200
		// ".
		assertTrue(answer, answer.startsWith("200 "));
		return JSON.parseObject(answer.substring(4));
	}

	/** the status and body of the answer to a JSON body of name, value pairs posted as the user */
	static String send(String user, String path, String... nameValues) throws Exception {
		JSONObject body = new JSONObject();
		// Reads name,value pairs. The i + 1 bound drops an odd trailing name; e.g. with five
		// arguments, index 4 is ignored.
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			body.put(nameValues[i], nameValues[i + 1]);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(KmssServer.start() + D + path).openConnection();
		conn.setRequestMethod("POST");
		// The test header picks the user the request runs as.
		conn.setRequestProperty("X-Test-As-User", user);
		conn.setRequestProperty("Content-Type", "application/json");
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// For statuses of 400 and above the body is on the error stream, so refusals can be read
		// as well as successes.
		try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			in.transferTo(out);
		}
		// HttpURLConnection keeps the status after the first read, so asking for it again returns
		// the same code.
		return conn.getResponseCode() + " " + new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
