package com.selnotix.kmss.sys.authentication.intercept;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selnotix.kmss.common.dto.HttpRequestParameterWrapper;
import com.selnotix.kmss.common.rest.util.ControllerHelper;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.upload.KmssMultipartResolver;
import com.selnotix.kmss.web.util.RequestUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ReadListener;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.Assert;

/**
 * Wraps data requests, except multipart and ignored paths, so a JSON body can serve as request
 * parameters and can still be read again further down the chain.
 */
public class KmssDataRequestWrapperFilter implements Filter {
	private Log logger = LogFactory.getLog(KmssDataRequestWrapperFilter.class);

	public void init(FilterConfig filterConfig) throws ServletException {
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {

		HttpServletRequest httpServletRequest = (HttpServletRequest) request;
		// 是否为数据请求
		boolean isDataRequest = RequestUtils.isDataRequest(httpServletRequest);
		KmssMultipartResolver multipartResolver = (KmssMultipartResolver) SpringBeanUtil
				.getBean("multipartResolver");
		// Multipart bodies are not read here, so the upload handling still receives the raw
		// stream.
		if (isDataRequest && !multipartResolver.isIgnorePath(httpServletRequest)
				&& !multipartResolver.isMultipart(httpServletRequest)) {
			KmssDataRequestWrapper dataRequestWrapper = new KmssDataRequestWrapper(
					httpServletRequest);
			chain.doFilter(dataRequestWrapper, response);
		} else {
			chain.doFilter(request, response);
		}

	}

	public void destroy() {
	}

	/**
	 * 对JS传递的json格式数据进行封装，使系统能识别....
	 */
	class KmssDataRequestWrapper extends HttpServletRequestWrapper {

		private Map<String, String[]> parameters = new HashMap<String, String[]>();// 所有参数的Map集合

		private HttpRequestParameterWrapper reqWrapper;

		private static final int BUFFER_START_POSITION = 0;

		private static final int CHAR_BUFFER_LENGTH = 1024;

		private String body;

		public KmssDataRequestWrapper(HttpServletRequest request) {
			super(request);
			init(request);
		}

		/**
		 * 初始化，获取body数据
		 * 
		 * @param request
		 */
		private void init(HttpServletRequest request) {
			// The body must be buffered first, because getParametersFromBody parses the buffered
			// copy through getInputStream.
			buildRepeatedlyInputStream(request);
			this.getParametersFromBody();
		}

		/**
		 * buffer the body
		 */
		public void buildRepeatedlyInputStream(HttpServletRequest request) {
			try {
				StringBuilder stringBuilder = new StringBuilder();
				InputStream inputStream = null;
				try {
					inputStream = request.getInputStream();
				} catch (IOException ex) {
					logger.error("Error reading the request body…", ex);
				}
				if (null != inputStream) {
					// Decodes with the request charset, or UTF-8 when none is given, the same
					// charset getInputStream uses to encode the body.
					try (BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(inputStream, bodyCharset()));) {
						char[] charBuffer = new char[CHAR_BUFFER_LENGTH];
						int bytesRead;
						// Reads until end of stream. A read error is logged, and the body keeps
						// whatever was read before it, possibly nothing.
						while ((bytesRead = bufferedReader.read(charBuffer)) > 0) {
							stringBuilder.append(charBuffer,
									BUFFER_START_POSITION, bytesRead);
						}
					} catch (IOException ex) {
						logger.error("Fail to read input stream", ex);
					}
				}
				this.body = stringBuilder.toString();
			} catch (Exception e) {
				throw e;
			}
		}

		/**
		 * override the method
		 */
		@Override
		public ServletInputStream getInputStream() {
			// 使用循环流对body数据进行缓存
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					this.body.getBytes(bodyCharset()));
			// Each call returns a new stream over the buffered body, so the body can be read any
			// number of times.
			return new DelegatingServletInputStream(byteArrayInputStream);
		}

		public BufferedReader getReader() {
			return new BufferedReader(new InputStreamReader(getInputStream(), bodyCharset()));
		}

		private Charset bodyCharset() {
			String encoding = getCharacterEncoding();
			return encoding != null ? Charset.forName(encoding) : StandardCharsets.UTF_8;
		}

		/**
		 * Once the body has parsed into a JSON object, parameters come only from that object;
		 * otherwise they come from the wrapped request.
		 */
		public String getParameter(String name) {
			if (reqWrapper != null) {
				return reqWrapper.getParameter(name);
			}
			return super.getParameter(name);
		}

		private Map<String, String[]> getParametersFromBody() {
			if (this.parameters.isEmpty()) {
				ObjectMapper mapper = new ObjectMapper();
				Map<String, Object> body;
				try {
					ServletInputStream inputStream = this.getInputStream();
					// An empty body, or JSON that parses to null, leaves reqWrapper null, so every
					// parameter method falls back to the wrapped request. A parse error is logged
					// and has the same effect.
					if (null != inputStream && this.body.length() > 0) {
						body = mapper.readValue(inputStream, HashMap.class);
						if (null != body) {
							reqWrapper = ControllerHelper
									.buildRequestParameterWrapper(this, body,
											true);
							this.parameters = reqWrapper.getParameterMap();
							return this.parameters;
						}
					}
				} catch (IOException e) {
					logger.error("获取request inputStream异常", e);
				}

			}
			return this.parameters;
		}

		public Map<String, String[]> getParameterMap() {
			if (reqWrapper != null) {
				return parameters;
			}
			return super.getParameterMap();
		}

		/**
		 * Return an Enumeration of String objects containing the names of the
		 * parameters contained in this request. If the request has no
		 * parameters, the method returns an empty Enumeration.
		 *
		 * @return an Enumeration of String objects, each String containing the
		 *         name of a request parameter; or an empty Enumeration if the
		 *         request has no parameters
		 */
		public Enumeration<String> getParameterNames() {
			if (reqWrapper != null) {
				return reqWrapper.getParameterNames();
			}
			return super.getParameterNames();
		}

		/**
		 * Returns an array of String objects containing all of the values the
		 * given request parameter has, or null if the parameter does not exist.
		 * <br>
		 * If the parameter has a single value, the array has a length of 1.
		 *
		 * @param name
		 *            a String containing the name of the parameter whose value
		 *            is requested
		 *
		 * @return an array of String objects containing the parameter's values
		 *
		 * @see ServletRequest#getParameter
		 */
		public String[] getParameterValues(String name) {
			if (reqWrapper != null) {
				// A name absent from the JSON body yields null, as the servlet contract requires.
				return parameters.get(name);
			}
			return super.getParameterValues(name);
		}
	}

	/**
	 * isReady always returns true and setReadListener registers nothing, so callers read this
	 * stream with plain blocking reads.
	 */
	class DelegatingServletInputStream extends ServletInputStream {

		private final InputStream sourceStream;

		/**
		 * Create a DelegatingServletInputStream for the given source stream.
		 * 
		 * @param sourceStream
		 *            the source stream (never <code>null</code>)
		 */
		public DelegatingServletInputStream(InputStream sourceStream) {
			Assert.notNull(sourceStream, "Source InputStream must not be null");
			this.sourceStream = sourceStream;
		}

		/**
		 * Return the underlying source stream (never <code>null</code>).
		 */
		public final InputStream getSourceStream() {
			return this.sourceStream;
		}

		public int read() throws IOException {
			return this.sourceStream.read();
		}

		public void close() throws IOException {
			// Closes the servlet stream as well as the source stream.
			super.close();
			this.sourceStream.close();
		}

		@Override
		public boolean isFinished() {
			try {
				// available() reaching 0 marks the end, which holds for the ByteArrayInputStream
				// used here.
				if (sourceStream.available() == 0) {
					return true;
				}
			} catch (IOException e) {
				logger.error(" invoke sourceStream available error", e);
			}
			return false;
		}

		@Override
		public boolean isReady() {
			return true;
		}

		@Override
		public void setReadListener(ReadListener readListener) {

		}

	}
}
