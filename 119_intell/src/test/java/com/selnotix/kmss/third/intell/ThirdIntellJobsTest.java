package com.selnotix.kmss.third.intell;

import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.third.intell.model.IntellConfig;
import com.selnotix.kmss.third.intell.util.SecretUtils;

import org.junit.Test;

/** The intelligence connector's answers: the signed test of its screen, and the user data of its REST service. */
public class ThirdIntellJobsTest {

	static final String A = "/third/intell/labcOrgnization.do";

	@Test
	public void answersSignedCallsAndUserData() throws Exception {
		String run = "it" + System.nanoTime();
		KmssServer.start();
		IntellConfig config = IntellConfig.newInstance();
		config.setItSecret(run);
		config.save();
		String signature = SecretUtils.buildSignature("third/intell/labcOrgnization.do?method=testAPI&fdId=" + run, run);
		String ok = go(A, "method", "testAPI", "fdId", run, "signature", signature);
		assertTrue(ok, ok.contains("\"errcode\":0"));
		String wrong = go(A, "method", "testAPI", "fdId", run + "x", "signature", signature);
		assertTrue(wrong, wrong.contains("\"errcode\":1") && wrong.contains(run + "x"));
		String user = go("/api/third-intell/rest/userInfo");
		assertTrue(user, user.contains("\"errcode\":0") && user.contains("admin"));
		String none = go("/api/third-intell/rest/propertyInfo", "keys", "");
		assertTrue(none, none.contains("\"errcode\":1"));
	}

	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
