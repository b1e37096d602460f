/*
 * Jackson JSON converter that reads the whole request body into memory, records it through
 * SystemLogHelper, then deserializes it. Both read paths, by class and by generic type, share
 * readJavaType. On writing, it hands the output stream to SystemLogHelper before the standard
 * write. It declines Resource types so that a resource converter handles them. Once properties are
 * set, the object mapper ignores unknown JSON properties instead of failing.
 */
package com.selnotix.kmss.web.springmvc.convert;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.selnotix.kmss.sys.log.util.SystemLogHelper;

import java.io.IOException;
import java.lang.reflect.Type;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.lang.Nullable;

public class MappingJackson2HttpMessageConverter
		extends org.springframework.http.converter.json.MappingJackson2HttpMessageConverter
		implements InitializingBean {

	@Override
	protected Object readInternal(Class<?> clazz, HttpInputMessage inputMessage)
			throws IOException, HttpMessageNotReadableException {
		JavaType javaType = getJavaType(clazz, null);
		return this.readJavaType(javaType, inputMessage);
	}

	public Object read(Type type, Class<?> contextClass,
			HttpInputMessage inputMessage)
			throws IOException, HttpMessageNotReadableException {
		JavaType javaType = getJavaType(type, contextClass);
		return this.readJavaType(javaType, inputMessage);
	}

	@Override
	public boolean canWrite(Class<?> clazz, MediaType mediaType) {
		// Returning false for any Resource subtype, such as KmssFileResource, leaves those bodies
		// to a resource converter instead of serializing them as JSON beans.
		if (Resource.class.isAssignableFrom(clazz)) {
			return false;
		}
		return super.canWrite(clazz, mediaType);
	}

	private Object readJavaType(JavaType javaType,
			HttpInputMessage inputMessage) {
		try {
			// The body is buffered in full so the same bytes can be both logged and parsed, since
			// the stream itself can be read only once.
			byte[] bytes = IOUtils.toByteArray(inputMessage.getBody());
			SystemLogHelper.setFdRequestMsg(new String(bytes));
			return this.getObjectMapper().readValue(bytes, javaType);
		} catch (IOException ex) {
			// Any IOException, including Jackson parse errors, becomes this unchecked exception
			// with the target JavaType as additional info. Its message therefore names the type
			// that failed to bind.
			KmssHttpMessageNotReadableException notReadable = new KmssHttpMessageNotReadableException(
					"Could not read JSON document: " + ex.getMessage(), ex);
			notReadable.setAdditionalInfo(javaType);
			throw notReadable;
		}
	}

	@Override
	protected void writeInternal(Object object, @Nullable Type type,
			HttpOutputMessage outputMessage)
			throws IOException, HttpMessageNotWritableException {
		SystemLogHelper.setStreamTextType(outputMessage.getBody());
		super.writeInternal(object, type, outputMessage);
	}

	@Override
	protected void writeInternal(Object object, HttpOutputMessage outputMessage)
			throws IOException, HttpMessageNotWritableException {
		SystemLogHelper.setStreamTextType(outputMessage.getBody());
		super.writeInternal(object, outputMessage);
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Runs as an InitializingBean callback. After it, unknown JSON fields are ignored, so
		// {"id":1,"extra":2} binds to a type that has only id.
		this.getObjectMapper().configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}
}
