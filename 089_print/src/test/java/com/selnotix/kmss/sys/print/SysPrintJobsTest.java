package com.selnotix.kmss.sys.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authentication.user.IKmssUserDetailsService;
import com.selnotix.kmss.sys.print.model.SysPrintTemplate;
import com.selnotix.kmss.sys.print.service.ISysPrintTemplateService;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

/** The print jobs as the administrator: two print templates and two printed attachments of one document. */
public class SysPrintJobsTest {

	static final String L = "/sys/print/sys_print_log/sysPrintLog.do", T = "/sys/print/sys_print_template/sysPrintTemplate.do", DOC = "com.example.PrintDoc";

	@Test
	public void listsTemplatesBookmarksAndPrints() throws Exception {
		KmssServer.start();
		String run = "print" + System.nanoTime(), doc = IDGenerator.generateID();
		KMSSUser admin = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService")).loadUserByUsername("admin");
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(admin, null, admin.getAuthorities()));
		ISysAttMainCoreInnerService atts = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
		String[] attIds = new String[2];
		try {
			for (int i = 0; i < 2; i++) {
				SysPrintTemplate template = new SysPrintTemplate();
				template.setFdModelName(DOC);
				template.setFdModelId(doc);
				template.setFdKey("print");
				template.setFdName(run + i);
				((ISysPrintTemplateService) SpringBeanUtil.getBean("sysPrintTemplateService")).add(template);
				SysAttMain att = new SysAttMain();
				att.setFdModelName(DOC);
				att.setFdModelId(doc);
				att.setFdKey("attachment");
				att.setFdFileName(run + "f" + i + ".txt");
				att.setInputStream(new ByteArrayInputStream(("page " + i).getBytes()));
				attIds[i] = atts.add(att);
			}
		} finally {
			SecurityContextHolder.clearContext();
		}
		String data = go(T, "method", "printData", "fdModelId", doc, "fdModelName", DOC);
		assertTrue(data, data.contains("\"fdName\":\"" + run + "0\"") && data.contains("\"fdName\":\"" + run + "1\""));
		assertEquals("[]", go(T, "method", "printData", "fdModelId", "unknown", "fdModelName", DOC));
		String marks = go(T, "method", "bookmark", "fdModelName", "com.selnotix.kmss.km.imissive.model.KmImissiveSendMain",
				"bookmarkData", "[{\"name\":\"docSubject\",\"label\":\"s" + run + "\"},{\"name\":\"x\",\"label\":\"editonline\"}]");
		assertTrue(marks, marks.contains("<li>docSubject: s" + run + "</li>") && !marks.contains("editonline"));
		assertEquals(IDGenerator.generateID().length(), go(T, "method", "generateID").length());

		assertEquals("", go(L, "method", "addAttPrintLog", "fdId", attIds[0]));
		assertEquals("", go(L, "method", "addAttPrintLog", "fdId", attIds[1]));
		assertEquals("", go(L, "method", "addAttPrintLog", "fdId", ""));
		String list = go(L, "method", "list", "modelName", DOC, "modelId", doc, "rowsize", "1000");
		assertTrue(list, list.contains("<td>" + run + "f0.txt</td>") && list.contains("<td>" + run + "f1.txt</td>"));
		assertTrue(list.contains("(2)"));
		assertTrue(go(L, "method", "list", "modelName", DOC).contains("id=\"empty\""));
		assertTrue(go(L, "method", "view", "modelName", DOC, "modelId", doc).contains("modelId=" + doc));
		String json = KmssServer.pageJson("admin", "/data/sys-print/sysPrintLog/list",
				"{\"pageSize\":1000,\"props\":\"fdFileTitle\",\"modelName\":\"" + DOC + "\",\"modelId\":\"" + doc + "\"}").body;
		assertTrue(json, json.contains(run + "f0.txt") && json.contains(run + "f1.txt"));
	}

	@Test
	public void wordPreviewAnswersAnEmptyPageForAnUnknownForm() throws Exception {
		String page = KmssServer.pageGet("admin", "/sys/print/word/file/fdAudit/" + IDGenerator.generateID() + "/unknown/form").body;
		assertEquals("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><title>Insert title here</title>"
				+ "<style type=\"text/css\"></style></head><body></body></html>", page);
	}

	/** SysPrintJspGeneratorTest.main reads table.txt beside it, then stops at the generator: it gives the context no template model. */
	@Test
	public void jspGeneratorMainStopsWithoutATemplate() throws Exception {
		File table = new File(new File(SysPrintJobsTest.class.getResource("/com/selnotix/kmss/sys/print/service/parse").toURI()), "table.txt");
		FileUtils.writeStringToFile(table, "<table><tr><td>a</td></tr></table>", "UTF-8");
		try {
			Class.forName("com.selnotix.kmss.sys.print.service.parse.SysPrintJspGeneratorTest").getMethod("main", String[].class)
					.invoke(null, (Object) new String[0]);
			throw new AssertionError("no failure");
		} catch (InvocationTargetException e) {
			assertTrue(e.getCause() instanceof NullPointerException);
			assertEquals("execute", e.getCause().getStackTrace()[0].getMethodName());
		} finally {
			table.delete();
		}
	}

	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
