package com.selnotix.kmss.sys.webservice2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.notify.webservice.ISysNotifyTodoWebService;
import com.selnotix.kmss.sys.notify.webservice.NotifyTodoGetCountContext;
import com.selnotix.kmss.sys.webservice2.model.SysWebserviceLog;
import com.selnotix.kmss.sys.webservice2.model.SysWebserviceUser;
import com.selnotix.kmss.sys.webservice2.service.ISysWebserviceMainService;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.ws.BindingProvider;

import org.apache.cxf.headers.Header;
import org.apache.cxf.jaxws.EndpointImpl;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The SOAP web services at /sys/webservice/&lt;bean&gt;, called by a CXF client at the started program's address; and
 * the helpers of the parts' tests of their services.
 */
public class SysWebserviceJobsTest {

	static final String NS = "http://webservice2.sys.kmss.selnotix.com/";

	/** Every published service answers its WSDL and has its row, made at start. */
	@Test
	public void servicesAnswerTheirWsdl() throws Exception {
		String base = KmssServer.start();
		ISysWebserviceMainService mains = (ISysWebserviceMainService) SpringBeanUtil.getBean("sysWebserviceMainService");
		for (EndpointImpl endpoint : SpringBeanUtil.getApplicationContext().getBeansOfType(EndpointImpl.class).values()) {
			String bean = endpoint.getAddress().substring(1);
			KmssServer.Response wsdl = KmssServer.get(null, "/sys/webservice/" + bean + "?wsdl");
			assertEquals(bean, 200, wsdl.status);
			assertTrue(bean, wsdl.body.contains("wsdl:definitions") && wsdl.body.contains(base + "/sys/webservice/" + bean));
			assertNotNull(bean, mains.findByServiceBean(bean));
		}
	}

	/** A caller no policy of the service names is refused, and the refusal is in the call log. */
	@Test
	public void unknownCallerIsRefusedAndLogged() throws Exception {
		KmssServer.start();
		String nobody = "nobody" + System.nanoTime();
		Date since = new Date(System.currentTimeMillis() - 1000);
		try {
			client(ISysNotifyTodoWebService.class, "sysNotifyTodoWebService", nobody)
					.getTodoCount(new NotifyTodoGetCountContext());
			fail("let through");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("sysWs.errMsg.unauthorized.user"));
		}
		HQLInfo logs = new HQLInfo();
		logs.setWhereBlock("sysWebserviceLog.fdServiceBean = :bean and sysWebserviceLog.fdExecResult = :result"
				+ " and sysWebserviceLog.fdStartTime >= :since");
		logs.setParameter("bean", "sysNotifyTodoWebService");
		logs.setParameter("result", "2");
		logs.setParameter("since", since);
		assertTrue(((IBaseService) SpringBeanUtil.getBean("sysWebserviceLogService")).findList(logs).size() > 0);
	}

	/**
	 * A new account of the service (policy "0": login and password in the request's header, both the answered
	 * login), calling from the given addresses (null: any).
	 */
	public static String account(String bean, String accessIp) throws Exception {
		KmssServer.start();
		String login = "ws" + System.nanoTime();
		SysWebserviceUser user = new SysWebserviceUser();
		user.setFdLoginId(login);
		user.setFdPassword(login);
		user.setFdPolicy("0");
		user.setFdAuthType("0");
		user.setFdAccessIp(accessIp);
		user.getFdService().add(
				((ISysWebserviceMainService) SpringBeanUtil.getBean("sysWebserviceMainService")).findByServiceBean(bean));
		((IBaseService) SpringBeanUtil.getBean("sysWebserviceUserService")).add(user);
		return login;
	}

	/** A CXF client of the service at /sys/webservice/&lt;bean&gt; that sends the account's login and password. */
	public static <T> T client(Class<T> type, String bean, String login) throws Exception {
		JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
		factory.setServiceClass(type);
		factory.setAddress(KmssServer.start() + "/sys/webservice/" + bean);
		T port = type.cast(factory.create());
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element head = doc.createElementNS(NS, "RequestSOAPHeader");
		for (String name : new String[] { "user", "password" }) {
			head.appendChild(doc.createElementNS(NS, name)).setTextContent(login);
		}
		List<Header> headers = new ArrayList<Header>();
		headers.add(new Header(new QName(NS, "RequestSOAPHeader"), head));
		((BindingProvider) port).getRequestContext().put(Header.HEADER_LIST, headers);
		return port;
	}

	/** A call of the service. */
	public interface Call<T> {
		void run(T port) throws Exception;
	}

	/** The call, by an account whose addresses exclude this machine, is refused and logged (result "3"). */
	public static <T> void assertRefused(Class<T> type, String bean, Call<T> call) throws Exception {
		String far = account(bean, "10.255.255.1");
		try {
			call.run(client(type, bean, far));
			fail("let through");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("sysWs.errMsg.illegal.ip"));
		}
		assertEquals(Arrays.asList("3"), calls(far));
	}

	/** The results in the call log of the account's calls, oldest first (null: let through). */
	public static List<String> calls(String login) throws Exception {
		HQLInfo logs = new HQLInfo();
		logs.setWhereBlock("sysWebserviceLog.fdUserName = :login");
		logs.setParameter("login", login);
		logs.setOrderBy("sysWebserviceLog.fdStartTime");
		List<String> results = new ArrayList<String>();
		for (Object log : ((IBaseService) SpringBeanUtil.getBean("sysWebserviceLogService")).findList(logs)) {
			results.add(((SysWebserviceLog) log).getFdExecResult());
		}
		return results;
	}
}
