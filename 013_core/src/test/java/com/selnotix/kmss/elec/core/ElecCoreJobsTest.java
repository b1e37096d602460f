/*
 * Drives the electronic-signature core actions through KmssServer as the admin account, sending
 * name and value pairs and checking the returned page or JSON text. Certificate bindings go
 * through a full add, list, view, update, edit and delete cycle. Certificates are inserted through
 * the elecCaInfoService bean, then listed and password-checked over HTTP. The face-verification
 * tests change ElecCoreFaceVerifyTask counts through their service and watch what faceResult
 * reports. Names carry a System.nanoTime suffix so rows left by earlier runs never match, and the
 * test that sets elec.auth.url clears it again.
 */
package com.selnotix.kmss.elec.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.elec.core.authentication.model.ElecCoreFaceVerifyTask;
import com.selnotix.kmss.elec.core.certification.model.ElecCaInfo;
import com.selnotix.kmss.elec.core.signature.vo.ElecSignVO;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.profile.password.util.PasswordConfusionUtil;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;

import org.junit.Test;

/** The electronic-signature core jobs as the administrator; no certification provider is deployed and the
 * authentication centre is a stand-in; the module's own certificates are managed here. */
public class ElecCoreJobsTest {

	static final String B = "/elec/core/elec_core_cert_bind/elecCoreCertBind.do",
			I = "/elec/core/elec_core_info_data/elecCoreInfoData.do", V = "/elec/core/elec_core_verify/elecCoreVerify.do",
			OK = "操作成功";

	@Test
	public void keepsCertificateBindings() throws Exception {
		// Both ids are generated here so the test can view, update and delete the same records,
		// and run marks this run's names apart from rows of earlier runs.
		String run = "cert" + System.nanoTime(), one = IDGenerator.generateID(), two = IDGenerator.generateID();
		assertTrue(go(B, "method", "add").contains("name=\"fdCertId\""));
		// The first binding names a person model and carries a DN, which its view page must later
		// show inside the fdDn span.
		assertTrue(go(B, "method", "save", "fdId", one, "fdCertId", "c1", "fdCertName", run + "a", "fdDn", "CN=" + run,
				"fdModelName", "com.selnotix.kmss.sys.organization.model.SysOrgPerson", "fdModelId", one).contains(OK));
		// The second binding saves only its id, certificate id and name.
		assertTrue(go(B, "method", "save", "fdId", two, "fdCertId", "c2", "fdCertName", run + "b").contains(OK));
		// rowsize 1000 puts both new rows on one page, so the contains checks are not defeated by
		// paging.
		String list = go(B, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		assertTrue(go(B, "method", "view", "fdId", one).contains("<span id=\"fdDn\">CN=" + run + "</span>"));
		// The update replaces the certificate id and the name, which becomes "e" plus run; the
		// view heading and the edit form's value must then show that name.
		assertTrue(go(B, "method", "update", "fdId", one, "fdCertId", "c3", "fdCertName", "e" + run).contains(OK));
		assertTrue(go(B, "method", "view", "fdId", one).contains("<h1 id=\"fdCertName\">e" + run + "</h1>"));
		assertTrue(go(B, "method", "edit", "fdId", one).contains("value=\"e" + run + "\""));
		assertTrue(KmssServer.pageGet("admin", B, "method", "delete", "fdId", two).body.contains(OK));
		// After the delete, viewing the second id must give the page text for a missing or deleted
		// record.
		assertTrue(go(B, "method", "view", "fdId", two).contains("记录不存在或已被删除"));
		// the list's selection deleted
		String three = IDGenerator.generateID();
		// A third binding is saved so that deleteall receives two ids as repeated List_Selected
		// values: the updated first binding and this one.
		assertTrue(go(B, "method", "save", "fdId", three, "fdCertId", "c4", "fdCertName", run + "c").contains(OK));
		assertTrue(go(B, "method", "deleteall", "List_Selected", one, "List_Selected", three).contains(OK));
		list = go(B, "method", "list", "rowsize", "1000");
		// Neither name may remain on the list page, and the second binding was already gone.
		assertTrue(!list.contains(run + "c</a>") && !list.contains("e" + run + "</a>"));
	}

	@Test
	public void listsAndChecksCertificates() throws Exception {
		// the module's own certificates, through the certificate management registered in plugin.xml
		String run = "ca" + System.nanoTime(), one = IDGenerator.generateID();
		go(I, "method", "validtaCertPwd");
		// The array holds the very String object in one, so id == one is true only on the first
		// pass. That certificate gets suffix a and status 1; the second gets suffix b and status
		// 2.
		for (String id : new String[] { one, IDGenerator.generateID() }) {
			ElecCaInfo cert = new ElecCaInfo();
			cert.setFdId(id);
			cert.setFdName(run + (id == one ? "a" : "b"));
			// The stored password is the AES result of PasswordConfusionUtil.encrypt on "pw" plus
			// run, and the checks below send that plain text.
			cert.setFdCertPassword(PasswordConfusionUtil.encrypt("pw" + run, "AES"));
			cert.setFdCertStatus(id == one ? "1" : "2");
			((IBaseService) SpringBeanUtil.getBean("elecCaInfoService")).add(cert);
		}
		String list = go(I, "method", "fdCaInfo", "q._keyword", run, "rowsize", "1000");
		assertTrue(list.contains("<td>" + run + "a</td>") && list.contains("<td>" + run + "b</td>"));
		// Adding fdCertStatus 1 to the keyword search must keep the first certificate and drop the
		// second, whose status is 2.
		list = go(I, "method", "fdCaInfo", "q._keyword", run, "fdCertStatus", "1", "rowsize", "1000");
		assertTrue(list.contains("<td>" + run + "a</td>") && !list.contains("<td>" + run + "b</td>"));
		// The right plain password for the first certificate gives result true; trim removes
		// whitespace around the JSON body.
		assertEquals("{\"result\":true}", go(I, "method", "validtaCertPwd", "fdCertId", one, "pwd", "pw" + run).trim());
		// a wrong password
		assertEquals("{\"result\":false}", go(I, "method", "validtaCertPwd", "fdCertId", one, "pwd", "pw").trim());
		// An id that no certificate has gives result false rather than an error page.
		assertEquals("{\"result\":false}", go(I, "method", "validtaCertPwd", "fdCertId", "x" + one, "pwd", "pw" + run).trim());
	}

	@Test
	public void answersWithoutProviders() throws Exception {
		// the authentication centre's stand-in authenticates nobody, so no QR code
		assertTrue(go(V, "method", "getFaceVerifyCode").contains("<span id=\"isAuth\">false</span>"));
		// Nothing has been scanned under this fresh timeMillis, so the poll reports resp false and
		// an empty task id.
		assertEquals("{\"resp\":false,\"taskFdId\":\"\"}", go(V, "method", "isSweep", "timeMillis", "" + System.nanoTime()).trim());
		// face verification goes through the authentication centre's stand-ins to the provider, which refuses
		assertTrue(go(V, "method", "faceVerify", "timeMillis", "" + System.nanoTime()).contains("no authentication provider here"));
		// the task it opened for the administrator: no outcome yet, then a failure counted
		HQLInfo hql = new HQLInfo();
		// The query picks the admin's open task: fewer than 3 failures, no success, and created
		// within the last 600 * 1000 ms (ten minutes), so tasks from older runs are not picked.
		hql.setWhereBlock("elecCoreFaceVerifyTask.modelId = :id and elecCoreFaceVerifyTask.failCount < 3 and "
				+ "elecCoreFaceVerifyTask.successCount < 1 and elecCoreFaceVerifyTask.docCreateTime > :t");
		hql.setParameter("id", ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin").getFdId());
		hql.setParameter("t", new Date(System.currentTimeMillis() - 600 * 1000));
		IBaseService tasks = (IBaseService) SpringBeanUtil.getBean("elecCoreFaceVerifyTaskService");
		ElecCoreFaceVerifyTask task = (ElecCoreFaceVerifyTask) tasks.findFirstOne(hql);
		// Before any count changes, the poll answers resp false with an empty result. After one
		// failure is added through the service, it must answer resp true with fail.
		assertEquals("{\"resp\":false,\"result\":\"\"}", go(V, "method", "faceResult", "fdId", task.getFdId()).trim());
		task.setFailCount(task.getFailCount() + 1);
		tasks.update(task);
		assertEquals("{\"resp\":true,\"result\":\"fail\"}", go(V, "method", "faceResult", "fdId", task.getFdId()).trim());
	}

	@Test
	public void answersThePollOfAnUnknownTask() throws Exception {
		// no verification opened under this id, so no counts kept for it
		assertEquals("{\"resp\":false,\"result\":\"\"}", go(V, "method", "faceResult", "fdId", IDGenerator.generateID()).trim());
	}

	@Test
	public void verifiesFacesAtTheCentre() throws Exception {
		// the authentication centre's stand-in, pointed at a page of this machine, counts the user authenticated
		String page = KmssServer.start() + "/elec/core/verified";
		// The property points verification at a page of the running test server, and the finally
		// block clears it so that no other test sees it.
		System.setProperty("elec.auth.url", page);
		try {
			String code = go(V, "method", "getFaceVerifyCode");
			assertTrue(code.contains("<span id=\"isAuth\">true</span>"));
			// (?s) lets . cross line breaks, so the whole page is replaced by the digits of the
			// timeMillis span. Those digits must also appear in the faceVerify link on the page.
			String time = code.replaceAll("(?s).*<span id=\"timeMillis\">([0-9]+)</span>.*", "$1");
			assertTrue(code.contains("method=faceVerify&amp;timeMillis=" + time + "&amp;personId="));
			// the scan opens the user's verification task and sends the phone to the centre's page for it
			KmssServer.Response verify = KmssServer.page("admin", V, "method", "faceVerify", "timeMillis", time);
			// The redirect must go to the configured page with the task model name and a
			// fdModelId; the message argument prints the location when it does not.
			assertTrue(verify.location, verify.location.startsWith(page + "?fdModelName=" + ElecCoreFaceVerifyTask.class.getName()
					+ "&fdModelId="));
			// "&fdModelId=" is 11 characters long, so the text after it, up to the end of the
			// location, is the task id.
			String task = verify.location.substring(verify.location.indexOf("&fdModelId=") + 11);
			// Once faceVerify has run under that timeMillis, the poll reports resp true with the
			// same task id.
			assertEquals("{\"resp\":true,\"taskFdId\":\"" + task + "\"}", go(V, "method", "isSweep", "timeMillis", time).trim());
			IBaseService tasks = (IBaseService) SpringBeanUtil.getBean("elecCoreFaceVerifyTaskService");
			ElecCoreFaceVerifyTask one = (ElecCoreFaceVerifyTask) tasks.findByPrimaryKey(task);
			// Adding one success through the service makes faceResult answer resp true with its
			// success result string.
			one.setSuccessCount(one.getSuccessCount() + 1);
			tasks.update(one);
			assertEquals("{\"resp\":true,\"result\":\"sueecss\"}", go(V, "method", "faceResult", "fdId", task).trim());
		} finally {
			System.clearProperty("elec.auth.url");
		}
	}

	@Test
	public void mainSharesItsSigner() throws Exception {
		// the command-line main of ElecSignVO: the signer changed through the signers list is the sign info's one
		String[] lines = KmssServer.printed(() -> ElecSignVO.main(new String[0])).split("\\R");
		// The line before last must read true, the first line must show 1111111 and not 333333,
		// and the last line the other way round.
		assertEquals("true", lines[lines.length - 2]);
		assertTrue(lines[0].contains("1111111") && !lines[0].contains("333333"));
		assertTrue(lines[lines.length - 1].contains("333333") && !lines[lines.length - 1].contains("1111111"));
	}

	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
