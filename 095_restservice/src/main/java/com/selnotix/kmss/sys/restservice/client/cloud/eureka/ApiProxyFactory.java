/*
 * Builds runtime proxies for interfaces annotated with EkpCloudApiClientDescriptor and routes each
 * annotated method call to an IEkpCloudClient. valid checks an interface's annotations before use.
 * doCreate reads the URL prefix and binds it, together with the client, into a
 * RemoteInvocationHandler. On each call the handler resolves the method's EkpCloudApiMapping path
 * against the prefix and checks the upload and download constraints. It then forwards the first
 * argument as the body, along with the method's return type, to requestVO.
 */
package com.selnotix.kmss.sys.restservice.client.cloud.eureka;

import com.selnotix.kmss.sys.restservice.client.AbstractRemoteProxyFactory;
import com.selnotix.kmss.sys.restservice.client.cloud.ApiRequestType;
import com.selnotix.kmss.sys.restservice.client.cloud.EkpCloudApiClientDescriptor;
import com.selnotix.kmss.sys.restservice.client.cloud.EkpCloudApiMapping;
import com.selnotix.kmss.sys.restservice.client.cloud.IEkpCloudClient;
import com.selnotix.kmss.util.StringUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.util.ClassUtils;
import org.springframework.util.LinkedMultiValueMap;

class ApiProxyFactory extends
		AbstractRemoteProxyFactory<IEkpCloudClient> {

	@Override
	@SuppressWarnings("unchecked")
	protected final <T> T doCreate(Class<T> descriptorInterface,
			final IEkpCloudClient cloudClient) {
		// desc is read without a null check, so the interface is expected to have passed valid;
		// findAnnotation also finds the annotation on a superinterface.
		EkpCloudApiClientDescriptor desc = AnnotationUtils.findAnnotation(
				descriptorInterface, EkpCloudApiClientDescriptor.class);
		String urlPrefix = desc.value();
		InvocationHandler handler = new RemoteInvocationHandler(urlPrefix, cloudClient);
		//create client
		return (T) Proxy.newProxyInstance(ClassUtils.getDefaultClassLoader(),
				new Class<?>[] { descriptorInterface }, handler);
	}


	@Override
	protected <T> boolean valid(Class<T> descriptorInterface) {
		//要求:1.必须标识EkpCloudApiClientDescriptor
		//2.EkpCloudApiClientDescriptor.value如果不为空则必须以/起始
		//3.至少包含一个EkpCloudApiMapping标识方法
		boolean ok = false;
		if(descriptorInterface==null|| !descriptorInterface.isInterface()){
			if (logger.isWarnEnabled()) {
				logger.warn("descriptorInterface must be an interface, return null.");
			}
			return ok;
		}
		EkpCloudApiClientDescriptor desc = AnnotationUtils.findAnnotation(
				descriptorInterface, EkpCloudApiClientDescriptor.class);
		if(desc==null){
			if (logger.isWarnEnabled()) {
				logger.warn("descriptorInterface must be annotated by EkpCloudApiClientDescriptor, return null.");
			}
			return ok;
		}
		String value = desc.value();
		if(StringUtil.isNotNull(value)&&!value.startsWith("/")){
			if (logger.isWarnEnabled()) {
				logger.warn("EkpCloudApiClientDescriptor.value must start with '/', return null.");
			}
			return ok;
		}
		boolean hasMapping = false;
		// getDeclaredMethods lists only the methods declared on this interface, so mappings on
		// inherited methods don't count toward hasMapping.
		Method[] methods = descriptorInterface.getDeclaredMethods();
		for (Method method : methods) {
			EkpCloudApiMapping mappingAnnotation = AnnotationUtils
					.getAnnotation(method, EkpCloudApiMapping.class);
			if(mappingAnnotation!=null){
				hasMapping = true;
			}else{
				if (logger.isWarnEnabled()) {
					logger.warn(new StringBuilder("Non-EkpCloudApiMapping annotated method be found: ").append(method).append(", this method will return null at runtime.").toString());
				}
			}
		}
		if(!hasMapping){
			if (logger.isWarnEnabled()) {
				logger.warn("descriptorInterface should contain one EkpCloudApiMapping annotated method at least, return null.");
			}
			return ok;
		}
		ok = true;
		return ok;
	}

	private static class RemoteInvocationHandler implements
			InvocationHandler {
		
		private final IEkpCloudClient cloudClient;
		
		private final String urlPrefix;

		public RemoteInvocationHandler(String urlPrefix,
				IEkpCloudClient cloudClient) {
			this.cloudClient = cloudClient;
			this.urlPrefix = urlPrefix;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			// equals and hashCode are answered by identity here, because Object's methods carry no
			// mapping and would otherwise return null.
			if (method.getDeclaringClass() == Object.class) {
				if ("equals".equals(method.getName())) {
					return proxy == args[0];
				}
				if ("hashCode".equals(method.getName())) {
					return System.identityHashCode(proxy);
				}
			}
			EkpCloudApiMapping mapping = AnnotationUtils.getAnnotation(method,
					EkpCloudApiMapping.class);
			if(mapping==null){
				return null;
			}
			String url = mapping.value();
			if(StringUtil.isNull(url)){
				throw new IllegalArgumentException("EkpCloudApiMapping.value should not be empty.");
			}
			// Any path starting with "http" counts as a full URL and is sent without the prefix.
			boolean isCompletedUrl = url.startsWith("http") || url.startsWith("https");
			// Slashes are trimmed so exactly one joins the parts. For example, prefix "/api/" and
			// path "/user/get" become "/api" + "/" + "user/get", giving "/api/user/get". With an
			// empty prefix the path is used unchanged.
			if(!isCompletedUrl&&StringUtil.isNotNull(urlPrefix)){
				String _pre = StringUtils.stripEnd(urlPrefix, "/");
				String _url = StringUtils.strip(url, "/");
				url = new StringBuilder(_pre).append("/").append(_url).toString();
			}
			boolean isForm = mapping.type()==ApiRequestType.UPLOAD;
			boolean isDownload = mapping.type()==ApiRequestType.DOWLOAD;
			// Only the first argument is sent as the request body; extra arguments are ignored,
			// and a method with no arguments sends null.
			Object body = (args!=null&&args.length>0) ? args[0] : null;
			// An upload needs a non-empty LinkedMultiValueMap body; other MultiValueMap
			// implementations fail the instanceof check.
			if(isForm) {
				//上传
				if (!(body instanceof LinkedMultiValueMap<?, ?>)) {
					throw new IllegalArgumentException(
							"Must be a MultiValueMap<String,Object> argument when invoke an upload API.");
				}
				@SuppressWarnings("unchecked")
				LinkedMultiValueMap<String, Object> map = (LinkedMultiValueMap<String, Object>) body;
				if (map.isEmpty()) {
					throw new IllegalArgumentException(
							"Must be a Map<String,Object> argument when invoke an upload API.");
				}
			}
			Class<?> returnType = method.getReturnType();
			// A download must declare byte[] as its return type, since the method's return type is
			// handed to requestVO along with the URL and body.
			if(isDownload&&returnType!=byte[].class){
				throw new IllegalArgumentException("The return type must be byte[].class when invoke an download API.");
			}
			Object result = null;
			result = cloudClient.requestVO(url, body, returnType);
			
			return result;
		}


	}

}
