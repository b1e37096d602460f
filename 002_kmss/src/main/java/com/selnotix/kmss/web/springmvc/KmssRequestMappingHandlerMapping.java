package com.selnotix.kmss.web.springmvc;

import com.selnotix.kmss.sys.restservice.client.cloud.EkpCloudConstants;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.annotation.RestApi;
import com.selnotix.kmss.web.util.RequestUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.condition.RequestCondition;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * support @RestApi
 *
 */
public class KmssRequestMappingHandlerMapping
		extends RequestMappingHandlerMapping {

	private boolean forceRestApi = false;


	public void setForceRestApi(boolean forceRestApi) {
		this.forceRestApi = forceRestApi;
	}

	@Override
	protected void initHandlerMethods() {
		// Match on the full path within the context rather than the path after the servlet
		// mapping; this must be set before handler methods are registered.
		super.getUrlPathHelper().setAlwaysUseFullPath(true);
		super.initHandlerMethods();
	}

	/**
	 * 定制Controller判定条件，使用@Controller + @RequestMapping<br/>
	 * ，以便于定义无视图的提供接口的Handler
	 */
	@Override
	protected boolean isHandler(Class<?> clazz) {
		Controller controller = AnnotationUtils.findAnnotation(clazz,
				Controller.class);
		RequestMapping requestMapping = AnnotationUtils.findAnnotation(clazz,
				RequestMapping.class);
		// Only classes carrying both @Controller and a type-level @RequestMapping are handlers, so
		// a @Controller without a class mapping is skipped.
		boolean isHandler = controller != null && requestMapping != null;
		if (isHandler) {
			RestApi restApi = AnnotationUtils.findAnnotation(clazz,
					RestApi.class);
			boolean isApi = restApi != null;
			// Logging only; @RestApi has no effect on whether the class is a handler.
			if (logger.isInfoEnabled()) {
				String[] value = requestMapping.value();
				String concat = ArrayUtil.concat(value, ',');
				logger.info(new StringBuilder("Load @Controller ")
						.append(clazz.getName()).append(", mapping to :")
						.append(concat).append(", isRestApi:").append(isApi)
						.toString());
			}
		}
		return isHandler;
	}


	@Override
	protected HandlerMethod getHandlerInternal(HttpServletRequest request)
			throws Exception {
		HandlerMethod handlerMethod = super.getHandlerInternal(request);
		if (handlerMethod != null) {
			// Non-API requests skip the @RestApi check entirely.
			if (!RequestUtils.isApiRequest(request)) {
				// 如果不是API请求，不使用RestApi
				return handlerMethod;
			}
			Class<?> beanType = handlerMethod.getBeanType();
			RestApi restApi = AnnotationUtils.findAnnotation(beanType,
					RestApi.class);
			// A @RestApi with an empty name counts the same as a missing one.
			if (restApi == null || StringUtil.isNull(restApi.name())) {
				String errMsg = new StringBuilder(
						"Attemp to access an unknown restApi at ")
								.append(beanType.getSimpleName()).toString();
				if (this.forceRestApi) {
					throw new AccessDeniedException(errMsg);
				}
			}
		}
		return handlerMethod;
	}

	/**
	 * 将@RequestMapping的映射Key转化为系统路径
	 */
	@Override
	protected String[] resolveEmbeddedValuesInPatterns(String[] pattern) {
		// With cloud access on, each pattern is registered as written plus its cloud shadow URI
		// unless the two are equal. For example, ["/a"] becomes ["/a", shadow of "/a"], so one
		// handler answers on both paths.
		if (EkpCloudConstants.CLOUD_ACCESSABLE) {
			List<String> combination = new ArrayList<>();
			for (String p : pattern) {
				combination.add(p);
				String shadow = RequestUtils.createCloudUsedShadowUri(p);
				if (!p.equals(shadow)) {
					combination.add(shadow);
				}
			}
			pattern = combination.toArray(new String[combination.size()]);
		}
		// Placeholders are resolved after the shadow patterns are added, so shadows are derived
		// from the unresolved pattern text.
		return super.resolveEmbeddedValuesInPatterns(pattern);
	}

	@Override
	protected void detectHandlerMethods(Object handler) {
		super.detectHandlerMethods(handler);
	}

	@Override
	protected void registerHandlerMethod(Object handler, Method method,
			RequestMappingInfo mapping) {
		super.registerHandlerMethod(handler, method, mapping);
	}

	/**
	 * Subclasses should implement this method to extend the registered
	 * handler methods. It is called once during initialization when all
	 * handler methods are detected.
	 */
	protected void handlerMethodsInitialized(
			Map<RequestMappingInfo, HandlerMethod> handlerMethods) {
		// subclasses can override
	}

	/**
	 * Subclasses should implement this method to extend the list of
	 * interceptors based on the request mapping. Note that the provided
	 * interceptors may be shared among multiple handlers depending on the
	 * presence of path variables and therefore interceptors should not modify
	 * the list directly as it may impact other requests.
	 */
	@Override
	protected void extendInterceptors(List<Object> interceptors) {
		super.extendInterceptors(interceptors);
	}

	/**
	 * Provide a custom method-level request condition.
	 */
	protected RequestCondition<?> getCustomMethodCondition(Method method) {
		// null means no extra method-level condition.
		return null;
	}

	/**
	 * Provide a custom type-level request condition.
	 */
	protected RequestCondition<?> getCustomTypeCondition(Class<?> handlerType) {
		return null;
	}
}
