/*
 * Forwards to-do operations to a remote SOAP service through an Apache CXF proxy, picking the
 * remote operation by an integer code and optionally running the call inside a shared circuit
 * breaker. `getService` builds the proxy once, on first use, from the configured URL prefix plus
 * `servicePath`, then caches it in the instance. `send` dispatches a code to one of the private
 * wrappers, and each wrapper calls the matching operation on that proxy. `sendByBreaker` wraps
 * `send` in the static breaker, which all instances share.
 */
package com.selnotix.kmss.third.ekp.java.notify;

import com.selnotix.kmss.third.ekp.java.AddSoapHeader;
import com.selnotix.kmss.third.ekp.java.EkpJavaConfig;
import com.selnotix.kmss.third.ekp.java.notify.client.v2.ISysNotifyTodoWebServiceEkpj;
import com.selnotix.kmss.third.ekp.java.notify.client.v2.NotifyTodoAppResult;
import com.selnotix.kmss.third.ekp.java.notify.client.v2.NotifyTodoClearContext;
import com.selnotix.kmss.third.ekp.java.notify.client.v2.NotifyTodoGetAllContext;
import com.selnotix.kmss.third.ekp.java.notify.client.v2.NotifyTodoSendContext;
import com.selnotix.kmss.sys.notify.webservice.ekpj.NotifyTodoUpdateContext;
import com.selnotix.kmss.util.breaker.CircuitBreaker;
import com.selnotix.kmss.util.breaker.CircuitBreakerConfig;
import com.selnotix.kmss.util.breaker.OpenCircuitException;
import com.selnotix.kmss.util.breaker.ProtectedAction;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.interceptor.LoggingInInterceptor;
import org.apache.cxf.interceptor.LoggingOutInterceptor;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EkpClientTodoEkpjServiceImpl implements IEkpClientTodoEkpjService {

	private static final Logger logger = LoggerFactory
			.getLogger(EkpClientTodoEkpjServiceImpl.class);

	/**
	 * Appended to the configured prefix; a change made after the first call has no effect, because
	 * the proxy is already cached.
	 */
	private String servicePath = "/sys/webservice/sysNotifyTodoWebServiceEkpj";

	public void setServicePath(String servicePath) {
		this.servicePath = servicePath;
	}

	/**
	 * Stays null until the first `getService` call, then every later call reuses it.
	 */
	private ISysNotifyTodoWebServiceEkpj notifyTodoWebService = null;

	private ISysNotifyTodoWebServiceEkpj getService() throws Exception {
		if (notifyTodoWebService == null) {
			logger.debug("创建待办webservice对象..");
			JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
			// 拦截器
			factory.getInInterceptors().add(new LoggingInInterceptor());
			factory.getOutInterceptors().add(new LoggingOutInterceptor());
			// Adds the project's `AddSoapHeader` interceptor to the outbound chain of every
			// request sent through this proxy.
			factory.getOutInterceptors().add(new AddSoapHeader());
			factory.setServiceClass(ISysNotifyTodoWebServiceEkpj.class);
			// The address is the config value of `kmss.java.webservice.urlPrefix` followed by
			// `servicePath`; for a prefix P the default gives P +
			// "/sys/webservice/sysNotifyTodoWebServiceEkpj".
			factory.setAddress(new EkpJavaConfig()
					.getValue("kmss.java.webservice.urlPrefix")
					+ servicePath);

			notifyTodoWebService = (ISysNotifyTodoWebServiceEkpj) factory
					.create();
			Client proxy = null;
			try {
				proxy = ClientProxy.getClient(notifyTodoWebService);
				HTTPConduit conduit = (HTTPConduit) proxy
						.getConduit();
				HTTPClientPolicy policy = new HTTPClientPolicy();
				// CXF timeouts are in milliseconds: 10 s to connect and 600 s (ten minutes) to
				// wait for a reply.
				policy.setConnectionTimeout(10000L);
				policy.setReceiveTimeout(600000l);
				conduit.setClient(policy);
			} catch (Exception e) {
				throw e;
			}
		}
		return notifyTodoWebService;
	}

	/**
	 * Each private wrapper below resolves the proxy through `getService` and calls the remote
	 * operation of the same name unchanged.
	 */
	private NotifyTodoAppResult add(NotifyTodoSendContext todoContext)
			throws Exception {
		return getService().add(todoContext);
	}

	private NotifyTodoAppResult remove(NotifyTodoClearContext todoContext)
			throws Exception {
		return getService().remove(todoContext);
	}

	private NotifyTodoAppResult clearTodoPersons(
			NotifyTodoClearContext todoContext) throws Exception {
		return getService().clearTodoPersons(todoContext);
	}

	private NotifyTodoAppResult setPersonsDone(
			NotifyTodoClearContext todoContext) throws Exception {
		return getService().setPersonsDone(todoContext);
	}

	private NotifyTodoAppResult setTodoDone(NotifyTodoClearContext todoContext)
			throws Exception {
		return getService().setTodoDone(todoContext);
	}

	private NotifyTodoAppResult removeDonePerson(
			NotifyTodoClearContext todoContext) throws Exception {
		return getService().removeDonePerson(todoContext);
	}

	private NotifyTodoAppResult updateTodo(NotifyTodoUpdateContext todoContext)
			throws Exception {
		return getService().updateTodo(todoContext);
	}

	private NotifyTodoAppResult getAllTodo(NotifyTodoGetAllContext todoContext)
			throws Exception {
		return getService().getAllTodo(todoContext);
	}

	private NotifyTodoAppResult getAllTodoId(NotifyTodoGetAllContext todoContext)
			throws Exception {
		return getService().getAllTodoId(todoContext);
	}

	/**
	 * One breaker, named `EkpjBreakerV2` with a default config, is shared by all instances of this
	 * class.
	 */
	private static CircuitBreaker breaker = null;

	/*
	 * 获取熔断器
	 */
	public static synchronized CircuitBreaker getCircuitBreaker() {
		// The method is synchronized, so concurrent first calls still create just one breaker.
		if (breaker == null) {

			CircuitBreakerConfig config = new CircuitBreakerConfig();
			breaker = new CircuitBreaker("EkpjBreakerV2", config);
		}
		return breaker;
	}

	/**
	 * Codes map as 1 add, 2 remove, 3 setTodoDone, 4 setPersonsDone, 5 clearTodoPersons, 6
	 * removeDonePerson, 7 updateTodo, 10 getAllTodo and 11 getAllTodoId; any other code, 8 for
	 * example, throws. The context must be the type cast for that code, or a `ClassCastException`
	 * follows. A null `method` fails when the switch unboxes it.
	 */
	public Object send(final Integer method, final Object context)
			throws Exception {
		switch (method) {
		case 1:
			return add((NotifyTodoSendContext) context);
		case 2:
			return remove((NotifyTodoClearContext) context);
		case 3:
			return setTodoDone((NotifyTodoClearContext) context);
		case 4:
			return setPersonsDone((NotifyTodoClearContext) context);
		case 5:
			return clearTodoPersons((NotifyTodoClearContext) context);
		case 6:
			return removeDonePerson((NotifyTodoClearContext) context);
		case 7:
			return updateTodo((NotifyTodoUpdateContext) context);
		case 10:
			return getAllTodo((NotifyTodoGetAllContext) context);
		case 11:
			return getAllTodoId((NotifyTodoGetAllContext) context);
		default:
			throw new Exception("找不到对应的方法，" + method);
		}
	}

	/**
	 * Runs `send` through the shared breaker and returns its result unchanged.
	 */
	@Override
	public Object sendByBreaker(final Integer method, final Object context)
			throws Exception {
		try {
			Object result = getCircuitBreaker().execute(
					new ProtectedAction() {
						@Override
						public Object execute() throws Exception {
							return send(method, context);
						}

						@Override
						public boolean isBreakException(Exception e) {
							// Only connection refused, socket timeout, unknown host and no route
							// to host count as break exceptions.
							if (e instanceof ConnectException
									|| e instanceof SocketTimeoutException
									|| e instanceof UnknownHostException
									|| e instanceof NoRouteToHostException) {
								return true;
							}
							// Only one level of cause is checked, so a `ConnectException` wrapped
							// twice returns false.
							Throwable t = e.getCause();
							if (t != null
									&& (t instanceof ConnectException
											|| t instanceof SocketTimeoutException
											|| t instanceof UnknownHostException || t instanceof NoRouteToHostException)) {
								return true;
							}
							return false;
						}

					});
			return result;
		} catch (OpenCircuitException e) {
			// An open breaker is logged under its own message, and every other failure is logged
			// as well; both are rethrown, so the caller sees every exception.
			logger.error("熔断器处于打开状态", e);
			throw e;
		} catch (Exception e) {
			logger.error("", e);
			throw e;
		}

	}

}
