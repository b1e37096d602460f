/*
 * Adds Content-Type and Content-Disposition headers for KmssFileResource bodies before the
 * standard resource converter writes them. Other resources pass straight to the superclass. The
 * type comes from FileMimeTypeUtil applied to the resource's file name, which may be its alias.
 */
package com.selnotix.kmss.web.springmvc.convert;

import com.selnotix.kmss.util.FileMimeTypeUtil;

import java.io.IOException;

import org.springframework.core.io.Resource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.InvalidMediaTypeException;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.web.util.UriUtils;

public class KmssResourceHttpMessageConverter
		extends ResourceHttpMessageConverter {


	/**
	 * 对KmssFileResource资源设置ContentType及Content-Disposition，解决ContentType缺失及文件名称编码问题
	 */
	@Override
	protected void writeInternal(Resource resource,
			HttpOutputMessage outputMessage)
					throws IOException, HttpMessageNotWritableException {

		if (resource instanceof KmssFileResource) {
			KmssFileResource kmssResource = KmssFileResource.class
					.cast(resource);
			HttpHeaders headers = outputMessage.getHeaders();
			MediaType contentType = null;
			// An unparsable type string is swallowed, so writing still goes ahead with the headers
			// left as they were.
			try {
				contentType = MediaType.parseMediaType(
						FileMimeTypeUtil.getContentType(kmssResource.getFilename()));
			} catch(InvalidMediaTypeException  e) {
				// 无法识别的类型，contentType保持为null
			}
			if (contentType != null && !contentType.isWildcardType()
					&& !contentType.isWildcardSubtype()) {
				headers.setContentType(contentType);
				addContentDispositionHeader(kmssResource, outputMessage);
			}
		}
		super.writeInternal(resource, outputMessage);
	}


	private void addContentDispositionHeader(KmssFileResource fileResource, HttpOutputMessage outputMessage) {
		HttpHeaders headers = outputMessage.getHeaders();
		// A disposition already set upstream is kept, so a caller's own header takes precedence
		// over this default.
		if (headers.containsKey(HttpHeaders.CONTENT_DISPOSITION)) {
			return;
		}
		String fileName = fileResource.getFilename();
		boolean inline = fileResource.isInline();
		String dispositionType = inline ? "inline" : "attachment";
		try {
			// The name is percent-encoded as UTF-8 query text, so a space becomes %20. If encoding
			// throws, the raw name is used.
			fileName = UriUtils.encodeQuery(fileName, "UTF-8");
		} catch (Exception ex) {
			// ignore
		}
		headers.add(HttpHeaders.CONTENT_DISPOSITION, dispositionType + ";filename=\"" + fileName + "\"");
	}
}
