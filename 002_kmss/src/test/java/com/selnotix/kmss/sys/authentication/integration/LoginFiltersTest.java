/*
 * Tests the login filters as a browser meets them. Most tests start the embedded server, and the
 * login tests post to the check URL through KmssServer's get and post, which take a cookie string
 * and answer the status, redirect location, cookie and body. The tests that change the password
 * security settings hold the login settings lock and restore the old values with settings() in
 * finally, before the lock closes. Two tests only read and write token and RSA keys locally, and
 * two call a filter bean or an entry point directly with Spring's mock request and response.
 */
package com.selnotix.kmss.sys.authentication.integration;

import static com.selnotix.kmss.test.KmssServer.get;
import static com.selnotix.kmss.test.KmssServer.post;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authentication.ssoclient.EKPSSOClient;
import com.selnotix.kmss.sys.authentication.token.LRTokenGenerator;
import com.selnotix.kmss.sys.authentication.token.Token;
import com.selnotix.kmss.sys.authentication.token.TokenGenerator;
import com.selnotix.kmss.sys.authentication.user.LoginConfig;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.crypt.rsa.RSACrypt;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.IKmssPasswordEncoder;
import com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.test.KmssServer.Response;
import com.selnotix.kmss.util.DESEncrypt;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.Filter;
import javax.servlet.http.HttpSession;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.context.WebApplicationContext;

/** The filters of the login in the security chain, on requests from a browser. */
public class LoginFiltersTest {

	/**
	 * Where the login form posts; a redirect location that holds login marks a failed login, and
	 * one without it marks a success.
	 */
	static final String CHECK = "/j_acegi_security_check";

	/** Once a login failed, the next one needs the code that /vcode drew. */
	@Test
	public void verificationCodeAfterAFailedLogin() throws Exception {
		KmssServer.start();
		try (Connection lock = KmssServer.loginSettingsLock()) {
			// Asks for the code after one failed login; before holds the old values for the
			// finally block.
			Map<String, String> before = settings("kmssVerifycodeEnabled", "true", "kmssVerifycodeTimes", "1");
			try {
				Response r = post(null, CHECK, "j_username", "admin", "j_password", "wrong");
				// The cookie carries the session in which the failure was counted.
				String cookie = r.cookie;
				assertTrue(r.location.contains("login_error"));
				assertTrue(get(cookie, "/login.jsp?login_error=1").body.contains("j_validation_code"));
				// A wrong code refuses even the password that succeeds later: the answer is either
				// no redirect or a redirect back to the login.
				r = post(cookie, CHECK, "j_username", "admin", "j_password", "1", "j_validation_code", "none");
				assertTrue(r.location == null || r.location.contains("login"));
				get(cookie, "/vcode");
				// The /vcode request left the drawn code in the session, which is read here from
				// the server side.
				String code = (String) session(cookie).getAttribute("VALIDATION_CODE");
				r = post(cookie, CHECK, "j_username", "admin", "j_password", "1", "j_validation_code", code);
				assertFalse(r.location.contains("login"));
			} finally {
				settings(before);
			}
		}
	}

	/** Each failed login of a person counts; the last one allowed locks him: then his right password is refused too. */
	@Test
	public void lockAfterFailedLogins() throws Exception {
		KmssServer.start();
		IBaseService people = (IBaseService) SpringBeanUtil.getBean("sysOrgPersonService");
		SysOrgPerson person = new SysOrgPerson();
		String login = "l" + System.nanoTime();
		person.setFdName(login);
		person.setFdLoginName(login);
		// The password is the login itself, encoded as the server stores it.
		person.setFdPassword(((IKmssPasswordEncoder) SpringBeanUtil.getBean("passwordEncoder")).encodePassword(login));
		people.add(person);
		try (Connection lock = KmssServer.loginSettingsLock()) {
			// Two failures lock the person. After the first failure the login page tells of one
			// try left, and after the second it tells of a 15-minute wait, the lock interval set
			// here.
			Map<String, String> before = settings("kmssAuthlockEnabled", "true", "kmssAuthlockTimes", "2",
					"kmssAuthlockErrorinterval", "10", "kmssAuthlockLockinterval", "15");
			try {
				String cookie = post(null, CHECK, "j_username", login, "j_password", "x").cookie;
				assertTrue(get(cookie, "/login.jsp?login_error=1").body.contains("还可以尝试1次"));
				post(cookie, CHECK, "j_username", login, "j_password", "x");
				assertTrue(get(cookie, "/login.jsp?login_error=1").body.contains("请15分钟后再试"));
				// the filter locks him after the answer has gone out: the lock follows shortly
				for (int i = 0; i < 50 && LoginConfig.lockTime((SysOrgPerson) people.findByPrimaryKey(person.getFdId())) <= 0; i++) {
					// At most 50 waits of 100 ms, five seconds in all, for the stored person to
					// get a lock time.
					Thread.sleep(100);
				}
				// A new session with the right password is still refused, so the lock belongs to
				// the person, not to the session.
				Response r = post(null, CHECK, "j_username", login, "j_password", login);
				assertTrue(r.location, r.location.contains("login_error"));
				assertTrue(get(r.cookie, "/login.jsp?login_error=1").body.contains("请15分钟后再试"));
			} finally {
				settings(before);
				people.delete(person.getFdId());
			}
		}
	}

	/** With the token filter in the single sign-on chain, the LRToken cookie logs its user in. */
	@Test
	public void ssoTokenLogsIn() throws Exception {
		KmssServer.start();
		// The key file is made once and kept for later runs.
		File key = new File(ConfigLocationsUtil.getKmssConfigPath() + "/LRToken");
		if (!key.exists()) {
			LRTokenGenerator generator = new LRTokenGenerator();
			generator.generateKeys();
			generator.setCookieName("LRToken");
			generator.setDomain("127.0.0.1");
			generator.storeToKeyFile(key.getPath());
		}
		File config = new File(ConfigLocationsUtil.getKmssConfigPath() + "/sso-test.properties");
		// A chain of just the token filter, which reads the key file named LRToken.
		Files.write(config.toPath(), "filter.chain=TokenFilter\nTokenFilter.keyFilePath=LRToken\n".getBytes());
		// the client's chain as the program started it: an init with no chain keeps the last one, so it is put back as it was
		Field chain = EKPSSOClient.class.getDeclaredField("processingFilters");
		chain.setAccessible(true);
		// Put back in finally, after init has reloaded the usual config.
		Object started = chain.get(null);
		new EKPSSOClient().init("/KmssConfig/sso-test.properties");
		try (Connection lock = KmssServer.loginSettingsLock()) {
			String name = TokenGenerator.getInstance().getCookieName();
			// Cookie pair made of the token cookie's name and a token for admin.
			String token = name + "=" + TokenGenerator.getInstance().generateTokenByUserName("admin").getTokenString();
			// A fresh session each time, so one step's sign-in does not carry into the next step.
			String session = get(null, "/login.jsp").cookie;
			get(session + "; " + token, "/login.jsp");
			// signed in: the licence check answers instead of the login page
			Response r = get(session + "; " + token, "/sys/readlog/mobile/nav.json");
			assertFalse(r.location.contains("/login.jsp"));
			// the login form's address with a token: signed in by it, on to the page asked for
			session = get(null, "/login.jsp").cookie;
			// No password is posted; the token signs in and the redirect goes to j_redirectto.
			r = post(session + "; " + token, CHECK, "j_username", "admin", "j_redirectto", "/sys/asked.jsp");
			assertTrue(r.location, r.location.endsWith("/sys/asked.jsp"));
			session = get(null, "/login.jsp").cookie;
			get(session + "; " + name + "=00ff", "/login.jsp");
			// A token that does not read leaves the session signed out, so the page redirects to
			// the login.
			assertTrue(get(session + "; " + name + "=00ff", "/sys/readlog/mobile/nav.json").location
					.contains("/login.jsp"));
		} finally {
			new EKPSSOClient().init("/KmssConfig/sso-config.properties");
			chain.set(null, started);
			config.delete();
		}
	}

	/**
	 * A key pair from generateKeys carries a login name of 20 Chinese characters in a token, and a
	 * token of a 1024-bit key pair, as key files issued before hold, is still read.
	 */
	@Test
	public void tokenKeysCarryLongNamesAndOldKeysStillRead() throws Exception {
		LRTokenGenerator generator = new LRTokenGenerator();
		generator.generateKeys();
		// The token must give back this same twenty-character name.
		String name = "欧阳明华市场营销部华东大区上海分公司经理";
		Token token = generator.generateTokenByUserName(name);
		assertNotNull(token);
		assertEquals(name, generator.generateTokenByTokenString(token.getTokenString()).getUsername());

		KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
		keys.initialize(1024);
		KeyPair pair = keys.generateKeyPair();
		Properties prop = new Properties();
		// The 1024-bit pair is stored hex-encoded under the generator's own property keys and then
		// given to its private init(Properties) by reflection.
		prop.setProperty(LRTokenGenerator.SECURITY_KEY_PUBLIC, StringUtil.toHexString(pair.getPublic().getEncoded()));
		prop.setProperty(LRTokenGenerator.SECURITY_KEY_PRIVATE, StringUtil.toHexString(pair.getPrivate().getEncoded()));
		LRTokenGenerator old = new LRTokenGenerator();
		Method init = LRTokenGenerator.class.getDeclaredMethod("init", Properties.class);
		init.setAccessible(true);
		init.invoke(old, prop);
		assertEquals("test01", old.generateTokenByTokenString(old.generateTokenByUserName("test01").getTokenString())
				.getUsername());
	}

	/**
	 * A keystore from RSACrypt.createJKSCertificate holds a 2048-bit key, which encrypts 200 bytes in
	 * one call, and a keystore of a 1024-bit key, as made before, is still read.
	 */
	@Test
	public void rsaKeystoresHold2048BitKeysAndOldOnesStillRead() throws Exception {
		String[] info = { "kmss", "it", "example", "CN", "Shanghai", "", "2020-01-01", "2040-01-01", "1" };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Writes the new keystore into out, which is reopened below with the same store password.
		assertTrue(new RSACrypt("store01").createJKSCertificate(info, out));
		RSACrypt crypt = new RSACrypt("store01");
		crypt.initKey(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(2048, ((RSAPublicKey) crypt.getPubKey()).getModulus().bitLength());
		byte[] text = new byte[200];
		Arrays.fill(text, (byte) 'a');
		// 200 bytes go into one publicEncrypt call and must decrypt to the same bytes.
		byte[] sealed = crypt.publicEncrypt(text, 0, text.length);
		assertNotNull(sealed);
		assertArrayEquals(text, crypt.privateDecrypt(sealed, 0, sealed.length));

		KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
		keys.initialize(1024);
		KeyPair pair = keys.generateKeyPair();
		// A self-signed certificate for the 1024-bit key, signed with SHA1WithRSA through the BC
		// provider.
		X509V3CertificateGenerator certs = new X509V3CertificateGenerator();
		certs.setSerialNumber(BigInteger.ONE);
		certs.setIssuerDN(new X509Name("CN=kmss"));
		certs.setSubjectDN(new X509Name("CN=kmss"));
		certs.setNotBefore(new Date(0));
		certs.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
		certs.setPublicKey(pair.getPublic());
		certs.setSignatureAlgorithm("SHA1WithRSA");
		X509Certificate cert = certs.generateX509Certificate(pair.getPrivate(), "BC");
		KeyStore store = KeyStore.getInstance("JKS");
		store.load(null, "store01".toCharArray());
		// The key and its certificate go under private and the certificate alone under public, in
		// a JKS under the store password.
		store.setKeyEntry("private", pair.getPrivate(), "store01".toCharArray(), new X509Certificate[] { cert });
		store.setCertificateEntry("public", cert);
		// out is reused for the old-style store.
		out.reset();
		store.store(out, "store01".toCharArray());
		RSACrypt old = new RSACrypt("store01");
		old.initKey(new ByteArrayInputStream(out.toByteArray()));
		// 100 bytes fit in one block of a 1024-bit key, whose modulus is 128 bytes.
		sealed = old.publicEncrypt(text, 0, 100);
		assertArrayEquals(Arrays.copyOf(text, 100), old.privateDecrypt(sealed, 0, sealed.length));
	}

	/** The encoding filter's request decrypts a password sent as des: with the session's key. */
	@Test
	public void desPasswordLogsIn() throws Exception {
		String cookie = get(null, "/login.jsp").cookie;
		// The session id from the cookie, cut at its first dot, is the DES key the filter uses.
		String id = cookie.substring(cookie.indexOf('=') + 1);
		id = id.contains(".") ? id.substring(0, id.indexOf('.')) : id;
		try (Connection lock = KmssServer.loginSettingsLock()) {
			// The des: prefix marks the password as DES-encrypted with that key, and the login
			// succeeds.
			Response r = post(cookie, CHECK, "j_username", "admin", "j_password", "des:" + new DESEncrypt(id).encryptString("1"));
			assertFalse(r.location.contains("login"));
			// a value sealed with another key; one whose padding still reads right under the session's key is passed over
			String wrong = null;
			// Keys other0, other1 and so on are tried until one gives a value that fails to
			// decrypt under the session key.
			for (int k = 0; wrong == null; k++) {
				wrong = new DESEncrypt("other" + k).encryptString("1");
				try {
					new DESEncrypt(id).decryptString(wrong);
					wrong = null;
				} catch (Exception cannotBeDecrypted) {
				}
			}
			r = post(cookie, CHECK, "j_username", "admin", "j_password", "des:" + wrong);
			// A value that cannot be decrypted ends the request with status 500.
			assertEquals(500, r.status);
		}
	}

	/** A JSON body of a data request becomes its parameters. */
	@Test
	public void dataRequestBodyBecomesParameters() throws Exception {
		KmssServer.start();
		Filter filter = (Filter) SpringBeanUtil.getBean("kmssDataRequestWrapperFilter");
		// Slot 0 records the s_bean seen after the data URI, and slot 1 the one seen after the .do
		// URI.
		String[] seen = new String[2];
		for (String uri : new String[] { "/data/sys-common/datajson", "/sys/x.do" }) {
			MockHttpServletRequest request = new MockHttpServletRequest("POST", uri);
			request.setServletPath(uri);
			request.setContentType("application/json");
			request.setContent("{\"s_bean\":\"a\"}".getBytes());
			// The filter is called directly, and the lambda stands in for the rest of the chain.
			filter.doFilter(request, new MockHttpServletResponse(),
					(req, res) -> seen[uri.endsWith(".do") ? 1 : 0] = req.getParameter("s_bean"));
		}
		assertEquals("a", seen[0]);
		// Only the data URI turns the JSON body into parameters.
		assertEquals(null, seen[1]);
	}

	/** An absolute login address carries the whole address asked for, its path info too. */
	@Test
	public void loginAddressKeepsThePathAsked() throws Exception {
		KmssServer.start();
		KmssAuthenticationEntryPoint entry = new KmssAuthenticationEntryPoint();
		// The ${url} placeholder takes the address that was asked for.
		entry.setLoginFormUrl("http://sso.test/login?to=${url}");
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/api/sys/a");
		request.setServletPath("/api");
		request.setPathInfo("/sys/a");
		request.setQueryString("x=1");
		MockHttpServletResponse response = new MockHttpServletResponse();
		entry.commence(request, response, null);
		// The mock request's default scheme, host and port give the absolute address. Path info
		// and query are kept, with only the question mark percent-encoded.
		assertEquals("http://sso.test/login?to=http://localhost/api/sys/a%3Fx=1", response.getRedirectedUrl());
	}

	/** Saves the password security settings; answers the values they had. */
	static Map<String, String> settings(String... nameValues) throws Exception {
		Map<String, String> values = new HashMap<>();
		// Names and values come in pairs, and a trailing name without a value is skipped, so (a,
		// 1, b) sets only a.
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			values.put(nameValues[i], nameValues[i + 1]);
		}
		return settings(values);
	}

	static Map<String, String> settings(Map<String, String> values) throws Exception {
		PasswordSecurityConfig config = new PasswordSecurityConfig();
		Map<String, String> before = new HashMap<>();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			// The old value, or null for an unset key, is recorded before the new one goes in, so
			// passing the result back restores the settings.
			before.put(entry.getKey(), config.getDataMap().get(entry.getKey()));
			config.getDataMap().put(entry.getKey(), entry.getValue());
		}
		// One save writes all the changes.
		config.save();
		return before;
	}

	static HttpSession session(String cookie) {
		ContextHandler.Context context = (ContextHandler.Context) ((WebApplicationContext) SpringBeanUtil
				.getApplicationContext()).getServletContext();
		// The id follows the first '=' of the cookie and, as in desPasswordLogsIn, everything from
		// its first dot on is cut.
		String id = cookie.substring(cookie.indexOf('=') + 1);
		return ((ServletContextHandler) context.getContextHandler()).getSessionHandler()
				.getSession(id.contains(".") ? id.substring(0, id.indexOf('.')) : id);
	}
}
