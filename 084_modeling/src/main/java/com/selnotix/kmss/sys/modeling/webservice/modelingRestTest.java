/*
 * Standalone program that posts a multipart form to the modeling addModel REST endpoint and prints
 * the response body. The form carries document fields, JSON form values and one file attachment,
 * and addAuth adds a Basic Authorization header. createAllAtts and createAtt build AttachmentForm
 * objects that wrap local files as DataHandler attachments.
 */
package com.selnotix.kmss.sys.modeling.webservice;

import com.selnotix.kmss.sys.webservice2.forms.AttachmentForm;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.crypto.codec.Base64;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class modelingRestTest {
	public static void main(String[] args) throws Exception {
		testAddNewsInRestTemplate();
	}

	public static void testAddNewsInRestTemplate() throws Exception {
		RestTemplate yourRestTemplate = new RestTemplate();
		String url = "http://localhost:8154/ekp1504R/api/sys-modeling/appModelRestService/addModel";

		MultiValueMap<String, Object> wholeForm = new LinkedMultiValueMap<String, Object>();
		// Re-decoding the UTF-8 bytes as ISO-8859-1 maps each byte to one char, so each Chinese
		// character of the subject becomes three chars holding its UTF-8 bytes.
		wholeForm.add("docSubject", new String("接口自动发起".getBytes("UTF-8"),"ISO-8859-1"));
		// The creator is given as a JSON object keyed by PersonNo.
		wholeForm.add("docCreator", "{\"PersonNo\":\"demo1\"}");
		wholeForm.add("docStatus", 10);

		wholeForm.add("fdModelId", "178255ec8a836a5ec1b588845d08c0b8");
		wholeForm.add("fdFlowId", "178255fbdeda940cbd17bdd476398084");
		
		wholeForm.add("formValues", new String("{\"fd_396533dd13f3a6\":\"002\"}".getBytes("UTF-8"),"ISO-8859-1"));

		MultiValueMap<String, Object> body = new LinkedMultiValueMap<String, Object>();
		
		// 附件信息分为 key + 附件
		wholeForm.add("attachmentForms[0].fdKey", "fd_3967924d3a4156");
		wholeForm.add("attachmentForms[0].fdFileName", new String("a.jpg".getBytes("UTF-8"),"ISO-8859-1")); // 附件名
		wholeForm.add("attachmentForms[0].fdAttachment", new FileSystemResource(
				new File("C:/Users/tester/Pictures/a.jpg"))); // 附件

		HttpHeaders headers = new HttpHeaders();
		// 添加验证
		addAuth(headers, "admin:YOUR_PASSWORD");
		
		// 文件传输方式：
		headers.setContentType(MediaType.MULTIPART_FORM_DATA);
		HttpEntity<MultiValueMap<String, Object>> entity = new HttpEntity<MultiValueMap<String, Object>>(
				wholeForm, headers);
		// The response body is read as a String; with the default error handler a 4xx or 5xx
		// status throws instead.
		ResponseEntity<String> obj = yourRestTemplate.exchange(url,
				HttpMethod.POST, entity, String.class);
		String body1 = obj.getBody();
		System.out.println(body1);
	}

	public static List<AttachmentForm> createAllAtts() throws Exception {
		List<AttachmentForm> attForms = new ArrayList<AttachmentForm>();
		String fileName = "测试文档.txt";
		AttachmentForm attForm01 = createAtt(fileName);
		attForms.add(attForm01);
		return attForms;
	}

	/**
	 * Builds an attachment under a fixed key whose content is the named file in the root of drive
	 * E, read through a FileDataSource.
	 */
	public static AttachmentForm createAtt(String fileName) throws Exception {
		AttachmentForm attForm = new AttachmentForm();
		attForm.setFdFileName(fileName);
		attForm.setFdKey("fd_3731bf4852e8fe");// 附件Key
		File file = new File("E:\\" + fileName);
		DataSource dataSource = new FileDataSource(file);
		DataHandler dataHandler = new DataHandler(dataSource);
		attForm.setFdAttachment(dataHandler);
		return attForm;
	}

	/**
	 * The "user:password" text is Base64-encoded and prefixed with "Basic ", so "a:b" gives "Basic
	 * YTpi".
	 */
	private static void addAuth(HttpHeaders headers, String yourEncryptedWorlds) {
		byte[] encodedAuth = Base64.encode(yourEncryptedWorlds.getBytes(Charset
				.forName("UTF-8")));
		String authHeader = "Basic " + new String(encodedAuth);
		headers.set(HttpHeaders.AUTHORIZATION, authHeader);
	}
}
