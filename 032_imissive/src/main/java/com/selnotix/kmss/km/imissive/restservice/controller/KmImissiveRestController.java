/*
 * Receives data-exchange callbacks on POST /api/km-imissive/kmImissiveRestService/notify. A
 * request passes two gates in order: the exchange switch from SysUnitUtil.getExchangeEnable, then
 * sysUnitAuthService.authCenterCode on the Authorization header and centerCode parameter; each
 * gate that fails returns a fixed refusal text. JSON bodies go straight to
 * kmImissiveRestService.notifyMsg, while XML bodies are unmarshalled into DataCallback, converted
 * to JSON by JAXBUtil.parserCallbcak and passed on as a string. Both services arrive through
 * setters.
 */
package com.selnotix.kmss.km.imissive.restservice.controller;

import com.selnotix.kmss.km.imissive.dto.DataCallback;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRestService;
import com.selnotix.kmss.km.imissive.util.JAXBUtil;
import com.selnotix.kmss.sys.unit.service.ISysUnitAuthService;
import com.selnotix.kmss.sys.unit.util.SysUnitUtil;
import com.selnotix.kmss.web.annotation.RestApi;

import java.io.StringReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/api/km-imissive/kmImissiveRestService", method = RequestMethod.POST)
@RestApi(docUrl = "/km/imissive/restservice/kmImissiveRestServiceHelp.jsp", name = "kmImissiveRestService", resourceKey = "km-imissive:kmImissiveRestService.title")
public class KmImissiveRestController {
	private static final Logger logger = LoggerFactory.getLogger(KmImissiveRestController.class);

	private IKmImissiveRestService kmImissiveRestService;
	private ISysUnitAuthService sysUnitAuthService;

	public void setKmImissiveRestService(IKmImissiveRestService kmImissiveRestService) {
		this.kmImissiveRestService = kmImissiveRestService;
	}
	public void setSysUnitAuthService(ISysUnitAuthService sysUnitAuthService) {
		this.sysUnitAuthService = sysUnitAuthService;
	}


	/**
	 * Returns the service's answer text or a refusal message; any content type other than the two
	 * handled yields the empty string.
	 */
	@ResponseBody
	@RequestMapping("/notify")
	public String notifyMsg(HttpServletRequest request, HttpServletResponse response, @RequestBody String reqBody,
			@RequestParam("centerCode") String centerCode, @RequestHeader("Authorization") String basic)
			throws Exception {
		JSONObject json;
		String result="";
		String contentType=request.getContentType();
		if(SysUnitUtil.getExchangeEnable()) {
			boolean flag=sysUnitAuthService.authCenterCode(basic, centerCode);//验证权限
			if(flag) {
				// Matching is exact: a header of "application/json;charset=UTF-8" equals neither
				// literal, so the body is skipped and "" comes back.
				if("application/json".equals(contentType)) {
					result=kmImissiveRestService.notifyMsg(reqBody);
				}else if("application/xml".equals(contentType)) {
					Unmarshaller resultUnmarshaller = JAXBUtil.getUnMarshaller(DataCallback.class);
					// DTD and external entities are disabled to prevent XXE
					XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
					xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
					xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
					// The reader comes from the configured factory, so the unmarshaller reads
					// through those settings rather than parsing the raw string itself.
					XMLStreamReader xmlStreamReader = xmlInputFactory.createXMLStreamReader(new StringReader(reqBody));
					DataCallback dataCallback = (DataCallback) resultUnmarshaller.unmarshal(xmlStreamReader);
					// The XML path converts to a JSONObject and serialises it, so notifyMsg
					// receives a string in both branches.
					json=JAXBUtil.parserCallbcak(dataCallback);
					result=kmImissiveRestService.notifyMsg(json.toString());
				}
			}else {
				result= "无权限！";
			}
		}else {
			result="该业务系统未开启数据对接，请求被拒绝！";
		}

		return result;
	}
}
