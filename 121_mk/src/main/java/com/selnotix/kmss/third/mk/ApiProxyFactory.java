/*
 * Builds JDK dynamic proxies for interfaces annotated with EkpCloudApiClientDescriptor, so that a
 * call to an EkpCloudApiMapping method becomes a request through an IEkpCloudClient. doCreate
 * reads the descriptor's path prefix and gives it, with the client, to a RemoteInvocationHandler.
 * That handler joins the prefix with each method's mapped path, checks the arguments of UPLOAD and
 * DOWLOAD calls, and sends the first argument as the body to requestVO, using the method's return
 * type as the response type. valid checks the shape of an interface and logs a warning for each
 * reason it rejects one.
 */
package com.selnotix.kmss.third.mk;

import com.selnotix.kmss.sys.restservice.client.AbstractRemoteProxyFactory;
import com.selnotix.kmss.sys.restservice.client.cloud.IEkpCloudClient;
import com.selnotix.kmss.third.mk.cloud.EkpCloudApiClientDescriptor;
import com.selnotix.kmss.third.mk.cloud.EkpCloudApiMapping;
import com.selnotix.kmss.util.StringUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.util.ClassUtils;
import org.springframework.util.LinkedMultiValueMap;

public class ApiProxyFactory extends AbstractRemoteProxyFactory<IEkpCloudClient> {
	
	@Override
	protected final <T> T doCreate(Class<T> descriptorInterface,
			IEkpCloudClient cloudClient) {
		
		// desc is used without a null check, so the interface must carry
		// EkpCloudApiClientDescriptor, which is the condition valid checks.
		EkpCloudApiClientDescriptor desc = AnnotationUtils.findAnnotation(descriptorInterface, EkpCloudApiClientDescriptor.class);
		String urlPrefix = desc.value();
		
		InvocationHandler handler = new RemoteInvocationHandler( urlPrefix, cloudClient);
		
		// The proxy implements only descriptorInterface and uses Spring's default class loader, so
		// the unchecked cast to T matches that one interface.
		return (T) Proxy.newProxyInstance(ClassUtils.getDefaultClassLoader(), new Class[] { descriptorInterface }, handler);
	}
	
	/**
	 * Returns true only when the class is an interface, carries EkpCloudApiClientDescriptor, has
	 * an empty value or one starting with '/', and declares at least one EkpCloudApiMapping
	 * method. Methods without the mapping only trigger a warning.
	 */
	protected <T> boolean valid(Class<T> descriptorInterface) {
		boolean ok = false;
		
		if(descriptorInterface == null || !descriptorInterface.isInterface()) {
			if(logger.isWarnEnabled())
				logger.warn("descriptorInterface must be an interface, return null.");
			return ok;
		}
		
		EkpCloudApiClientDescriptor desc = AnnotationUtils.findAnnotation(descriptorInterface, EkpCloudApiClientDescriptor.class);
		if(desc == null) {
			if(logger.isWarnEnabled())
				logger.warn("descriptorInterface must be annotated by EkpCloudApiClientDescriptor, return null.");
			return ok;
		}
		
		String value = desc.value();
		
		if(StringUtil.isNotNull(value)) {
			if(!value.startsWith("/")) {
				if(logger.isWarnEnabled())
					logger.warn("EkpCloudApiClientDescriptor.value must start with '/', return null.");
				return ok;
			}
		}
		
		
		boolean hasMapping = false; 
		// getDeclaredMethods skips inherited methods, so mappings declared on super-interfaces do
		// not count toward hasMapping.
		for(Method method : descriptorInterface.getDeclaredMethods()) {
			EkpCloudApiMapping mappingAnnotation = AnnotationUtils.getAnnotation(method, EkpCloudApiMapping.class);
			if(mappingAnnotation!=null)
				hasMapping = true;
			else {
				if(logger.isWarnEnabled())
					logger.warn("Non-EkpCloudApiMapping annotated method be found: "
								+ method
								+ ", this method will return null at runtime.");
			}
		}
		
		if(!hasMapping) {
			if(logger.isWarnEnabled())
				logger.warn("descriptorInterface should contain one EkpCloudApiMapping annotated method at least, return null.");
			return ok;
		}
		
		ok = true;
		return ok;
	}

	
	private static class RemoteInvocationHandler implements InvocationHandler {

		private final IEkpCloudClient cloudClient;
		private final String urlPrefix;
		
		public RemoteInvocationHandler(String urlPrefix, IEkpCloudClient cloudClient) {
			this.cloudClient = cloudClient;
			this.urlPrefix = urlPrefix;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				
				// equals and hashCode compare by identity, so the proxy can sit in hash
				// collections without a remote call. Other Object methods fall through to the
				// mapping lookup below.
				if(method.getDeclaringClass() == Object.class) {
					if("equals".equals(method.getName()))
						return proxy == args[0];
					if("hashCode".equals(method.getName()))
						return System.identityHashCode(proxy);
				}
				
				EkpCloudApiMapping mapping = AnnotationUtils.getAnnotation(method, EkpCloudApiMapping.class);
				
				if(mapping == null)
					return null;
				
				String url = mapping.value();
				
				if(StringUtil.isNull(url))
					throw new IllegalArgumentException("EkpCloudApiMapping.value should not be empty.");
				
				// 加入urlPrefix前缀
				boolean isCompletedUrl = url.startsWith("http") || url.startsWith("https");
				// A value starting with http is used as given. Otherwise one slash joins the
				// trimmed prefix and path, e.g. prefix '/api/x/' and value '/list' give
				// '/api/x/list'. An empty prefix leaves the value unchanged, slashes included.
				if(!isCompletedUrl) {
					if(StringUtil.isNotNull(urlPrefix)) {
						String _pre = StringUtils.stripEnd(urlPrefix, "/");
						String _url = StringUtils.strip(url, "/");
						url = new StringBuilder(_pre).append("/").append(_url).toString();
					}
				}
		
				boolean isForm = mapping.type() == ApiRequestType.UPLOAD;
				boolean isDownload = mapping.type() == ApiRequestType.DOWLOAD;
				
				// Only the first argument becomes the request body and any further arguments are
				// ignored. A method with no arguments sends null.
				Object body = args != null && args.length > 0 ? args[0] : null;
				
				// UPLOAD calls need a non-empty LinkedMultiValueMap body; other MultiValueMap
				// implementations fail the instanceof check.
				if(isForm) {
					if(!(body instanceof LinkedMultiValueMap))
						throw new IllegalArgumentException("Must be a MultiValueMap<String,Object> argument when invoke an upload API.");
					LinkedMultiValueMap<String,Object> map = (LinkedMultiValueMap<String,Object>) body;
					if(map.isEmpty())
						throw new IllegalArgumentException("Must be a Map<String,Object> argument when invoke an upload API.");
				}
				
				Class<?> returnType = method.getReturnType();
				
				// DOWLOAD calls must declare byte[], so byte[] is the response type handed to
				// requestVO.
				if(isDownload && returnType != byte[].class)
					throw new IllegalArgumentException("The return type must be byte[].class when invoke an download API.");
				
				Object result = null;
				
				// The method's declared return type becomes the response type; the same requestVO
				// call serves COMMON, DOWLOAD and UPLOAD.
				result = this.cloudClient.requestVO(url,body, (Class<Object>) returnType);
			return result;
		}
		
	}


}
