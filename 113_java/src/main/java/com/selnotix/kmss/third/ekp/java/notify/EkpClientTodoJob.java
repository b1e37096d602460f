/*
 * Sends one to-do operation (send, set done, delete or update) to a SOAP to-do service and records
 * failures in an error queue instead of throwing them. The CXF proxy is static and is built by the
 * first constructor call; later jobs reuse it and ignore their own `serviceUrl` until
 * `resetNotifyTodoWebService` clears it. A job is constructed with an operation code and a
 * context, then `run` or `sendByBreaker` runs `send` inside the static breaker. Any failure inside
 * the breaker, an open breaker included, is stored through the Spring bean
 * `thirdEkpNotifyQueueErrorService`.
 */
package com.selnotix.kmss.third.ekp.java.notify;

import com.selnotix.kmss.third.ekp.java.AddSoapHeader;
import com.selnotix.kmss.third.ekp.java.EkpJavaConfig;
import com.selnotix.kmss.third.ekp.java.notify.client.ISysNotifyTodoWebService;
import com.selnotix.kmss.sys.notify.webservice.NotifyTodoAppResult;
import com.selnotix.kmss.third.ekp.java.notify.client.NotifyTodoRemoveContext;
import com.selnotix.kmss.third.ekp.java.notify.client.NotifyTodoSendContext;
import com.selnotix.kmss.third.ekp.java.notify.client.NotifyTodoUpdateContext;
import com.selnotix.kmss.third.ekp.java.notify.queue.service.IThirdEkpNotifyQueueErrorService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.breaker.CircuitBreaker;
import com.selnotix.kmss.util.breaker.CircuitBreakerConfig;
import com.selnotix.kmss.util.breaker.OpenCircuitException;
import com.selnotix.kmss.util.breaker.ProtectedAction;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.interceptor.LoggingInInterceptor;
import org.apache.cxf.interceptor.LoggingOutInterceptor;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * java版EKP待办客户端
 */
public class EkpClientTodoJob {

	private static final Logger logger = LoggerFactory
			.getLogger(EkpClientTodoJob.class);

	/**
	 * These codes choose the remote operation in `send` and the name logged in `handleResonse`.
	 */
	public static final int SENDTODO = 1;

	public static final int SETTODODONE = 2;

	public static final int DELETETODO = 3;

	public static final int UPDATETODO = 4;

	/**
	 * Shared by all jobs; the URL passed to whichever constructor runs first decides the address.
	 */
	private static volatile ISysNotifyTodoWebService notifyTodoWebService = null;

	/**
	 * Clearing the proxy makes the next constructor build a new one, for example so that a new URL
	 * takes effect.
	 */
	public static void resetNotifyTodoWebService() {
		notifyTodoWebService = null;
	}

	private IThirdEkpNotifyQueueErrorService thirdEkpNotifyQueueErrorService;

	/**
	 * Looked up lazily by bean name on first use and cached per job.
	 */
	public IThirdEkpNotifyQueueErrorService getThirdEkpNotifyQueueErrorService() {
		if (thirdEkpNotifyQueueErrorService == null) {
			thirdEkpNotifyQueueErrorService = (IThirdEkpNotifyQueueErrorService) SpringBeanUtil
					.getBean("thirdEkpNotifyQueueErrorService");
		}
		return thirdEkpNotifyQueueErrorService;
	}

	/* 待发送的对象 */
	private Object todoContext;

	private int opt;

	private static String servicePath = "/sys/webservice/sysNotifyTodoWebService";

	/**
	 * 
	 * @param opt
	 *            操作类型
	 * @param todoContext
	 *            待发送对象
	 * @param serviceUrl
	 * @throws Exception
	 */
	public EkpClientTodoJob(int opt, Object todoContext, String serviceUrl,
			String notifyId) throws Exception {
		if (notifyTodoWebService == null) {		
			logger.debug("创建待办webservice对象..");
			JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
			// 拦截器
			factory.getInInterceptors().add(new LoggingInInterceptor());
			factory.getOutInterceptors().add(new LoggingOutInterceptor());
			factory.getOutInterceptors().add(new AddSoapHeader());
			factory.setServiceClass(ISysNotifyTodoWebService.class);
			// A `serviceUrl` beginning with "/" is relative, so the configured prefix is prepended
			// to it (the default gives prefix + "/sys/webservice/sysNotifyTodoWebService");
			// anything else is used as the full address.
			if (serviceUrl.startsWith("/")) {
				factory.setAddress(new EkpJavaConfig()
					.getValue("kmss.java.webservice.urlPrefix")
					+ serviceUrl);
			} else {
				factory.setAddress(serviceUrl);
			}
				
			// Built in a local variable and published to the volatile field only after the
			// timeouts are set, so other threads see either null or a configured proxy.
			ISysNotifyTodoWebService service = (ISysNotifyTodoWebService) factory
					.create();
			Client proxy = null;
			try {
				proxy = ClientProxy.getClient(service);
				HTTPConduit conduit = (HTTPConduit) proxy
						.getConduit();
				HTTPClientPolicy policy = new HTTPClientPolicy();
				// 5 s to connect and 30 s to wait for a reply, much shorter than the V2 client's
				// limits.
				policy.setConnectionTimeout(5000L);
			    policy.setReceiveTimeout(30000l);
			    conduit.setClient(policy);
			} catch (Exception e) {
				throw e;
			}
			notifyTodoWebService = service;
		}
		this.opt = opt;
		this.todoContext = todoContext;
	}

	/**
	 * Uses the default relative service path.
	 */
	public EkpClientTodoJob(int opt, Object todoContext, String notifyId)
			throws Exception {
		this(opt, todoContext, servicePath, notifyId);
	}

	/**
	 * A breaker separate from the V2 client's; its name is `EkpjBreaker`.
	 */
	private static CircuitBreaker breaker = null;

	/*
	 * 获取熔断器
	 */
	public static synchronized CircuitBreaker getCircuitBreaker() {
		if (breaker == null) {
			
            CircuitBreakerConfig config = new CircuitBreakerConfig();
			breaker = new CircuitBreaker("EkpjBreaker", config);
		}
		return breaker;
	}

	public void sendByBreaker() throws Exception {
		try {
			getCircuitBreaker().execute(
					new ProtectedAction() {
						@Override
						public Object execute() throws Exception {
							send();
							return null;
						}

						@Override
						public boolean isBreakException(Exception e) {
							// Same classification as in the V2 client: the four network
							// exceptions, checked directly or as the immediate cause.
							if (e instanceof ConnectException 
									|| e instanceof SocketTimeoutException
									|| e instanceof UnknownHostException
									|| e instanceof NoRouteToHostException) {
								return true;
							}
							Throwable t = e.getCause();
							if (t != null
									&& (t instanceof ConnectException 
											|| t instanceof SocketTimeoutException
											|| t instanceof UnknownHostException
											|| t instanceof NoRouteToHostException)) {
								return true;
							}
							return false;
						}
						
					});

		} catch (OpenCircuitException e) {
			logger.error("熔断器处于打开状态",e);
			getThirdEkpNotifyQueueErrorService().add(todoContext, opt,
					e.getMessage(), null);
		} catch (Exception e) {
			logger.error("", e);
			getThirdEkpNotifyQueueErrorService().add(todoContext, opt,
					e.getMessage(), null);
		}

	}

	// 发送待办数据
	private void send() throws Exception {
		logger.debug("EKPJ待办服务调用开始("
				+ DateUtil.convertDateToString(new Date(), null) + ")..");
		NotifyTodoAppResult rtnMsg = null;
		try {
			// An `opt` outside 1–4 matches no case, so no remote call is made; `rtnMsg` stays null
			// and `handleResonse` returns early.
			switch (opt) {
			case SENDTODO:
				rtnMsg = notifyTodoWebService
						.sendTodo((NotifyTodoSendContext) todoContext);
				break;
			case SETTODODONE:
				rtnMsg = notifyTodoWebService
						.setTodoDone((NotifyTodoRemoveContext) todoContext);
				break;
			case DELETETODO:
				rtnMsg = notifyTodoWebService
						.deleteTodo((NotifyTodoRemoveContext) todoContext);
				break;
			case UPDATETODO:
				rtnMsg = notifyTodoWebService
						.updateTodo((NotifyTodoUpdateContext) todoContext);
				break;
			}
			// A failed return state is only logged, so the breaker sees a success and nothing is
			// queued.
			handleResonse(opt, rtnMsg);
		} catch (Exception e) {
			logger.error("EKPJ待办服务调用操作失败！", e);
			throw e;
		} finally {
			logger.debug("EKPJ待办服务调用结束("
					+ DateUtil.convertDateToString(new Date(), null) + ")..");
		}
	}

	/**
	 * 执行发送
	 */
	public void run() {
		// A catch-all that logs anything escaping `sendByBreaker`, in practice a failure of the
		// error queue itself.
		try {
			sendByBreaker();
		} catch (Exception e) {
			logger.error("", e);
		}
	}

	private void handleResonse(int opt, NotifyTodoAppResult returnMessage) {
		if (returnMessage == null) {	
			return;
		}
		// Return state 2 means success. Any other value is logged as an error with the operation
		// name; for example, state 0 on `opt` 1 logs a `sendTodo` failure with code 0.
		if (returnMessage.getReturnState() != 2) {
			String method = "";
			switch (opt) {
			case SENDTODO:
				method = "sendTodo";
				break;
			case SETTODODONE:
				method = "setTodoDone";
				break;
			case DELETETODO:
				method = "deleteTodo";
				break;
			case UPDATETODO:
				method = "updateTodo";
				break;
			}
			String errorMsg = "调用EKPJ待办接口:'" + method + "'失败！错误代码："
					+ returnMessage.getReturnState() + ",错误消息："
					+ returnMessage.getMessage();
			logger.error(errorMsg);
		} else {
			logger.debug("调用EKPJ待办接口成功！返回状态："
					+ returnMessage.getReturnState());
		}
	}

}
