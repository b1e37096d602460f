/*
 * Builds one system log record per request in a per-thread holder and then persists it.
 * initRequest clears the thread's record and fills in the client IP, URI, start time, request
 * headers and type. The public setters add the subject, messages, user, description and status
 * while the request runs. initResponse then adds the end time, duration, response headers, a text
 * body copy when the response is a ResponseCopier, and a status-derived success code unless one
 * was already set. saveLog writes the record to sysLogSystemService and optionally to a second
 * service, so initRequest must run on the thread before initResponse.
 */
package com.selnotix.kmss.sys.log.util;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.log.common.model.BaseSystemLog;
import com.selnotix.kmss.sys.log.common.service.IBaseSystemLogService;
import com.selnotix.kmss.sys.log.constant.SystemLogConstant;
import com.selnotix.kmss.sys.log.forms.SysLogSystemForm;
import com.selnotix.kmss.sys.log.service.ISysLogSystemService;
import com.selnotix.kmss.sys.log.thread.SystemLogThreadLocal;
import com.selnotix.kmss.sys.log.util.http.stream.ResponseCopier;
import com.selnotix.kmss.sys.log.util.http.stream.ResponseStreamCopier;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.io.OutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.ResponseEntity;

/**
 * 系统级别日志工具类
 */
public class SystemLogHelper {
	private static final Log logger = LogFactory.getLog(SystemLogHelper.class);
	/**
	 * Fetched from Spring once, when the class is initialized, and shared by every saveLog call.
	 */
	private static ISysLogSystemService sysLogSystemService = (ISysLogSystemService)SpringBeanUtil.getBean("sysLogSystemService");
	
	//日志初始化
	public static void initRequest(HttpServletRequest request, IBaseSystemLogService service, int type) {
		//清空日志信息
		SystemLogThreadLocal.unset();
		// After unset this always creates a fresh record and stores it in the thread local.
		BaseSystemLog log = getLog();
		//设置日志基本信息
		String clientIp = request.getRemoteAddr();
		String originUri = request.getRequestURI();
		log.setFdClientIp(clientIp);
		log.setFdOriginUri(originUri);
		log.setFdStartTime(new Date());
		log.setFdRequestHeader(loadRequestHeader(request));
		log.setFdType(type);
		setLog(log);
	}

	/**
	 * 获取Request信息
	 *
	 * @param req
	 * @return String
	 */
	private static String loadRequestHeader(HttpServletRequest req) {
		StringBuilder head = new StringBuilder();
		Enumeration<String> headerNames = req.getHeaderNames();
		while (headerNames.hasMoreElements()) {
			String nextElement = headerNames.nextElement();
			// getHeader gives only the first value of a repeated header, so extra values are lost
			// here.
			head.append(nextElement + ": " + req.getHeader(nextElement));
			head.append("\r\n");
		}
		if (logger.isDebugEnabled()) {
			logger.debug("RestApiAuthFilter invoked, Headers:\r\n"
					+ head.toString());
		}
		return head.toString();
	}
	
	//结束日志
	public static void initResponse(HttpServletResponse response) {
		BaseSystemLog log = getLog();
		log.setFdEndTime(new Date());
		// fdStartTime is set only by initRequest, so that call must come first on this thread.
		long startTimeInMillis = log.getFdStartTime().getTime();
		long endTimeInMillis = log.getFdEndTime().getTime();
		// Example: a start at 10:00:00.000 and an end at 10:00:01.250 give 1250 ms.
		long runTimeMillis = endTimeInMillis - startTimeInMillis;
		log.setFdTaskDuration(runTimeMillis);
		log.setFdResponseHeader(loadResponseHeader(response));
		//设置响应报文
		if(response instanceof ResponseCopier) {
			log.setFdResponseMsg(loadResponseBody((ResponseCopier)response));
		}
		// A code set earlier, for example by setExceptionResponse or setFdSuccess, is kept instead
		// of the status-derived one.
		if(log.getFdSuccess() == null) {
			//判断接口请求状态
			log.setFdSuccess(checkSuccess(response.getStatus()));
		}
		setLog(log);
	}
	
	//判断请求状态
	private static int checkSuccess(int httpStatus) {
		// Only exactly 200 counts as success; 500 maps to the server exception code, and anything
		// else maps to the request exception code, including 201 or 204.
		if(httpStatus == 200) {
			//请求正常response（200）
			return SystemLogConstant.FDSUCCESS_SUCCESS;
		}
		else if(httpStatus == 500) {
			return SystemLogConstant.FDSUCCESS_EXCEPTION_SERVER;
		}else {
			//请求异常response
			return SystemLogConstant.FDSUCCESS_EXCEPTION_REQUEST;
		}
	}	
	
	/**
	 * 获取Response信息
	 *
	 * @return String
	 */
	private static String loadResponseHeader(HttpServletResponse response) {
		// The wrapper's headers are read first, then the wrapped response's; putAll lets the
		// wrapped value replace the wrapper's for the same name.
		Map<String, String> headerMap = loadResponseHeader2Map(response);
		if (response instanceof ResponseCopier) {
			ServletResponse response2 = ((ResponseCopier) response)
					.getResponse();
			if (response2 instanceof HttpServletResponse) {
				headerMap.putAll(loadResponseHeader2Map((HttpServletResponse) response2));
			}
		}
		String head = expendHeaderMap(headerMap);
		if (logger.isDebugEnabled()) {
			logger.debug("RestApiAuthFilter Over, Response Headers:\r\n"
					+ head);
		}
		return head;
	}
	
	/**
	 * Lines follow HashMap iteration order, not the order the headers were set.
	 */
	private static String expendHeaderMap(Map<String,String> map) {
		StringBuilder sb = new StringBuilder();
		Set<String> keySet = map.keySet();
		for(String name : keySet) {
			sb.append(name + ": " + map.get(name));
			sb.append("\r\n");
		}
		return sb.toString();
	}

	/**
	 * 取得返回消息头
	 *
	 * @param response
	 * @return Map
	 */
	private static Map<String, String> loadResponseHeader2Map(
			HttpServletResponse response) {
		Map<String, String> headerMap = new HashMap<String, String>();
		Collection<String> headerNames = response.getHeaderNames();
		// A null or empty name collection yields an empty map.
		if (headerNames == null || headerNames.size() < 1) {
			return headerMap;
		}
		Iterator<String> it = headerNames.iterator();
		while (it.hasNext()) {
			String name = it.next();
			// Several values for one header are joined with ";".
			String value = expendCollection(response.getHeaders(name),";");
			headerMap.put(name, value);
		}
		return headerMap;
	}

	/**
	 * The separator goes only between values, so ["a","b"] gives "a;b" and an empty collection
	 * gives "".
	 */
	private static String expendCollection(Collection<String> values,String chart) {
		Iterator<String> it = values.iterator();
		StringBuilder sb = new StringBuilder();
		while (it.hasNext()) {
			sb.append(it.next());
			if (it.hasNext()) {
				sb.append(chart);
			}
		}
		return sb.toString();
	}
	
	/**
	 * 设置content type为text时，返回响应报文
	 *
	 * @param response
	 * @return String
	 */
	private static String loadResponseBody(ResponseCopier response) {
		if (response == null) {
			return null;
		}
		// Bodies are kept only when setStreamTextType marked the stream as text.
		if (response.getStreamType() != ResponseCopier.STREAM_TYPE_TEXT) {
			return null;
		}
		byte[] copy = response.getCopy();
		if (copy != null && copy.length > 0) {
			// Bytes are decoded with the platform default charset.
			return new String(copy);
		}
		return null;
	}
	
	//保存日志信息
	public static String saveLog(IBaseSystemLogService service){
		try {
			BaseSystemLog log = getLog();
			// A record with no subject is skipped entirely, including by sysLogSystemService.
			if(log.getFdSubject() == null) {
				//不保存错误信息
				return null;
			}
			//保存到日志服务
			SysLogSystemForm dto = sysLogSystemService.convertModel(log);
			sysLogSystemService.add(dto);
			//保存到具体的service
			if(service != null) {
				IBaseModel model = service.convertModel(log);
				return service.saveLog(model);
			}
			return log.getFdId();
		} catch (Exception e) {
			// Failures are logged and swallowed, so the caller only sees null.
			logger.error(e);
		}
		return null;
	}

	/**
	 * Creates and registers a record on first use, so the setters below never get null.
	 */
	private static BaseSystemLog getLog() {
		BaseSystemLog log = SystemLogThreadLocal.getLog();
		if (log == null) {
			log = new BaseSystemLog();
			SystemLogThreadLocal.setLog(log);
		}
		return log;
	}

	private static void setLog(BaseSystemLog log) {
		SystemLogThreadLocal.setLog(log);
	}

	public static void setOthersVal(String name, Object val) {
		// Goes through getLog(), so a log is created here if none exists yet.
		getLog().getOthers().put(name, val);
	}
	
	/**
	 * Unlike setOthersVal, this does not create a record, and it returns null when none exists.
	 */
	public static Object getOthersVal(String name) {
		BaseSystemLog log = SystemLogThreadLocal.getLog();
		return log == null ? null : log.getOthersVal(name);
	}

	public static void setFdRequestMsg(String msg) {
		getLog().setFdRequestMsg(msg);
	}
	
	//获取请求体
	public static void setFdRequestMsg(HttpServletRequest request) {
		ServletInputStream inputStream = null;
		try {
			inputStream = request.getInputStream();
			// Reads the whole body with the platform default charset; the stream is closed in
			// finally, so the body is consumed here.
			String requestMsg = IOUtils.toString(inputStream);
			getLog().setFdRequestMsg(requestMsg);
		} catch (Exception e) {
			// On failure the record's request message is left as it was.
			logger.error("\u83b7\u53d6\u8bf7\u6c42\u4f53\u5185\u5bb9\u65f6\u51fa\u9519", e);
		}finally {
			IOUtils.closeQuietly(inputStream);
		}
	}
	
	
	public static void setFdResponseMsg(String msg) {
		getLog().setFdResponseMsg(msg);
	}
	
	public static void setFdSubject(String subject) {
		getLog().setFdSubject(subject);
	}
	
	public static void setFdServiceBean(String serviceBean) {
		getLog().setFdServiceBean(serviceBean);
	}
	
	public static void setFdUserName(String fdUserName) {
		getLog().setFdUserName(fdUserName);
	}
	
	public static void setFdSuccess(int fdSuccess) {
		getLog().setFdSuccess(fdSuccess);
	}
	
	public static void setFdDesc(String fdDesc) {
		getLog().setFdDesc(fdDesc);
	}
	
	/**
	 * 400，500等异常报错时调用
	 * @param responseEntity
	 */
	public static void setExceptionResponse(ResponseEntity<Object> responseEntity){
		// Example: a 404 status gives "404 Not Found".
		String fdDesc = responseEntity.getStatusCode().value() + " " + responseEntity.getStatusCode().getReasonPhrase();
		// Setting fdSuccess here keeps initResponse from replacing it with a status-derived value.
		setFdSuccess(checkSuccess(responseEntity.getStatusCode().value()));
		setFdDesc(fdDesc);
	}

	/**
	 * Does nothing unless out is a ResponseStreamCopier with a non-null response.
	 */
	public static void setStreamTextType(OutputStream out) {
		if(out instanceof ResponseStreamCopier) {
			ResponseCopier response = ((ResponseStreamCopier) out).getResponse();
			if(response != null) {
				response.setStreamType(ResponseCopier.STREAM_TYPE_TEXT);
			}
		}
	}
}
