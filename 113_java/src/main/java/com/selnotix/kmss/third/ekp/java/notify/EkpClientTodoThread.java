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

import net.sf.json.JSONObject;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.interceptor.LoggingInInterceptor;
import org.apache.cxf.interceptor.LoggingOutInterceptor;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EkpClientTodoThread {
	private static final Logger logger = LoggerFactory
			.getLogger(EkpClientTodoThread.class);
	public static final int SENDTODO = 1;
	public static final int SETTODODONE = 2;

	public static final int DELETETODO = 3;

	public static final int UPDATETODO = 4;

	/**
	 * Shared by all instances. It is volatile so that the double-checked creation in the
	 * constructor hands other threads a proxy whose setup is complete.
	 */
	private static volatile ISysNotifyTodoWebService notifyTodoWebService = null;

	/**
	 * After this, the next construction builds a new proxy, so a different serviceUrl can take
	 * effect.
	 */
	public static void resetNotifyTodoWebService() {
		notifyTodoWebService = null;

	}

	private IThirdEkpNotifyQueueErrorService thirdEkpNotifyQueueErrorService;

	/**
	 * Looks up the Spring bean on first use and caches it on this instance.
	 */
	public IThirdEkpNotifyQueueErrorService getThirdEkpNotifyQueueErrorService(){
		if(thirdEkpNotifyQueueErrorService==null){
			thirdEkpNotifyQueueErrorService=(IThirdEkpNotifyQueueErrorService) SpringBeanUtil.getBean("thirdEkpNotifyQueueErrorService");
		}
		return thirdEkpNotifyQueueErrorService;
	}


	private Object todoContext;

	private int opt;

	private String notifyId;

	public EkpClientTodoThread(int opt,Object todoContext,String serviceUrl,String notifyId) throws Exception {
		logger.debug(opt + "---" + todoContext.getClass().getName());
		if (notifyTodoWebService == null) {
			synchronized (EkpClientTodoThread.class) {
			if (notifyTodoWebService == null) {
			logger.debug("创建待办webservice对象..");
			String url = null;
			JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
			factory.getInInterceptors().add(new LoggingInInterceptor());
			factory.getOutInterceptors().add(new LoggingOutInterceptor());
			factory.getOutInterceptors().add(new AddSoapHeader());
			factory.setServiceClass(ISysNotifyTodoWebService.class);
			// A value starting with "/" is appended to the configured
			// kmss.java.webservice.urlPrefix; any other value is used as the full address.
			if(serviceUrl.startsWith("/")){
				EkpJavaConfig config =new EkpJavaConfig();
				url=config.getValue("kmss.java.webservice.urlPrefix")+ serviceUrl;
				factory.setAddress(url);
			}else{
				factory.setAddress(serviceUrl);
			}

			ISysNotifyTodoWebService service = (ISysNotifyTodoWebService) factory.create();
			Client proxy=null;
			try {
				proxy = ClientProxy.getClient(service);
				HTTPConduit conduit =(HTTPConduit) proxy.getConduit();
				HTTPClientPolicy policy = new HTTPClientPolicy();
				// Connecting gives up after 5000 ms and waiting for a reply after 30000 ms. The
				// resulting SocketTimeoutException is one of the errors the breaker counts.
				policy.setConnectionTimeout(5000);
				policy.setReceiveTimeout(30000);
				conduit.setClient(policy);
			} catch (Exception e) {
				throw e;
			}
			// Published only after the conduit policy is set, so no thread can pick up a proxy
			// without timeouts.
			notifyTodoWebService = service;
			}
			}

		}
		this.opt = opt;
		this.todoContext = todoContext;
		this.notifyId=notifyId;
	}

	/**
	 * Uses servicePath, which starts with "/", so the address is built from the configured prefix.
	 */
	public EkpClientTodoThread(int opt,Object todoContext,String notifyId) throws Exception{
		this(opt,todoContext,servicePath,notifyId);
	}

	private static CircuitBreaker breaker = null;
	/**
	 * Creates one breaker with a default config on first call and shares it across all instances.
	 * Being synchronized, concurrent first calls still create only one.
	 */
	public static synchronized CircuitBreaker getCircuitBreaker() {
		if (breaker == null) {
			CircuitBreakerConfig config = new CircuitBreakerConfig();
			breaker = new CircuitBreaker("EkpjBreaker", config);
		}
		return breaker;
	}


	public void sendByBreaker() throws Exception{
		try {
			getCircuitBreaker().execute(new ProtectedAction() {

				@Override
				public Object execute() throws Exception {
					send();
					return null;
				}

				// Network failures, directly or as the cause, trip the breaker
				@Override
				public boolean isBreakException(Exception e){
					// Other exceptions, such as a failed cast or a service fault, make this return
					// false. Causes nested deeper than one level are not examined.
					if (e instanceof ConnectException || e instanceof SocketTimeoutException||e instanceof UnknownHostException||e instanceof NoRouteToHostException) {
						return true;
					}else{
						Throwable t= e.getCause();
						if (null!=t&&(
								t instanceof ConnectException || t instanceof SocketTimeoutException||t instanceof UnknownHostException||t instanceof NoRouteToHostException
								)) {
							return true;
						}
					}
					return false;

				}
			});
		}catch (OpenCircuitException e) {
			// Calls rejected while the breaker is open are queued just like failed ones, with the
			// same context, opt and notifyId.
			logger.error("熔断器处于打开状态",e);

			getThirdEkpNotifyQueueErrorService().add(todoContext, opt, e.getMessage(), notifyId);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			getThirdEkpNotifyQueueErrorService().add(todoContext, opt, e.getMessage(), notifyId);
		}
	}

	private void send() throws  Exception{
		logger.debug("EKPJ待办服务调用开始("
				+ DateUtil.convertDateToString(new Date(), null) + ").."
				);
		NotifyTodoAppResult rtnMsg = null;
		try {
			// An unknown opt makes no remote call and leaves rtnMsg null, which handleResonse
			// ignores.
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
			default:
				break;
			}
			// A non-success return state is only logged and raises no exception, so it never
			// reaches the error queue.
			handleResonse(opt, rtnMsg);
		} catch (Exception e) {
			logger.error("EKPJ待办服务调用操作失败！",e);
			// Rethrown so that sendByBreaker's breaker sees the failure and the error gets queued.
			throw e;
		} finally {
			// Runs after success and after failure alike, serializing the context to JSON only
			// when debug logging is on.
			if (logger.isDebugEnabled()) {
				JSONObject o = null;
				switch (opt) {
				case SENDTODO:
					o = ((NotifyTodoSendContext) todoContext).toJson();
					break;
				case SETTODODONE:
					o = ((NotifyTodoRemoveContext) todoContext).toJson(opt);
					break;
				case DELETETODO:
					o = ((NotifyTodoRemoveContext) todoContext).toJson(opt);
					break;
				case UPDATETODO:
					o = ((NotifyTodoUpdateContext) todoContext).toJson();
					break;
				default:
					break;
				}
				logger.debug("EKPJ待办服务调用结束(" + opt + "," + o + ","
						+ DateUtil.convertDateToString(new Date(), null)
						+ ").."
						);

			}
		}
	}

	/**
	 * Works synchronously on the caller's thread. sendByBreaker already catches its own
	 * exceptions, so this catch is a last guard.
	 */
	public void run(){
		try {
			sendByBreaker();
		} catch (Exception e) {
			logger.error("",e);
		}

	}




	/**
	 * A return state of 2 counts as success. Any other state is logged as an error naming the
	 * remote method, and an unknown opt leaves that name empty.
	 */
	private void handleResonse(int opt, NotifyTodoAppResult returnMessage) {
		if (returnMessage == null) {
			return;
		}
		// return state 2 means success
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
			default:
				break;
			}
			String errorMsg = "调用EKPJ待办接口:'"
					+ method
					+ "'失败！错误代码："
					+ returnMessage.getReturnState()
					+ ",错误消息："
					+ returnMessage.getMessage();
			logger.error(errorMsg);
		} else {
			logger.debug("调用EKPJ待办接口成功！返回状态："
					+ returnMessage.getReturnState() + ","
					+ returnMessage.getMessage()
					);
		}
	}

	/**
	 * As a static field it is initialized when the class loads, before any constructor reads it.
	 */
	private static String servicePath="/sys/webservice/sysNotifyTodoWebService";


}
