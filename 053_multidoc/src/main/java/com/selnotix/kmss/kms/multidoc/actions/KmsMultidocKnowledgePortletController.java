/*
 * Serves three JSON portal endpoints. Each one builds a RequestContext from the request and asks a
 * lazily fetched portlet service bean for a JSONArray. On success it wraps the array in
 * RestResponse.ok. On any exception it returns RestResponse.error with a 500 message key and the
 * exception's message. The first two endpoints make the same findPortlet call, passing the
 * knowledge service's model name; the third calls findDocIntrCountPortlet instead.
 */
package com.selnotix.kmss.kms.multidoc.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.kms.multidoc.service.IKmsMultidocKnowledgeService;
import com.selnotix.kmss.kms.multidoc.service.spring.KmsMultidocPortletService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.RestResponse;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value="/data/kms-multidoc/kmsMultidocKnowledgePortletController")
public class KmsMultidocKnowledgePortletController {

	/**
	 * Null until the first request needs it, then holds the bean for the rest of this controller
	 * instance's life.
	 */
	private KmsMultidocPortletService kmsMultidocPortletService;
	
	/**
	 * Looks up the bean named kmsMultidocPortletService only while the field is still null. A bean
	 * of another type makes the cast throw ClassCastException.
	 */
	private KmsMultidocPortletService getMultidocPortletServiceImp(
			HttpServletRequest request) {
		if (kmsMultidocPortletService == null) {
			kmsMultidocPortletService = (KmsMultidocPortletService) SpringBeanUtil
					.getBean("kmsMultidocPortletService");
		}
		return kmsMultidocPortletService;
	}
	
	/**
	 * Protected, so a subclass can set it ahead of time, and the lookup below is then skipped.
	 */
	protected IKmsMultidocKnowledgeService kmsMultidocKnowledgeService;
	
	/**
	 * Resolves the bean named kmsMultidocKnowledgeService lazily, the same way as the portlet
	 * service above.
	 */
	protected IKmsMultidocKnowledgeService getServiceImp(HttpServletRequest request) {
		if(kmsMultidocKnowledgeService==null){
			kmsMultidocKnowledgeService=(IKmsMultidocKnowledgeService)SpringBeanUtil.getBean("kmsMultidocKnowledgeService");
		}
		return kmsMultidocKnowledgeService;
	}

	/**
	 * 门户知识文档组件
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/getKmsMultidocKnowledge", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	@ResponseBody
	public RestResponse<JSONArray> getKmsMultidocKnowledge(
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		RequestContext requestCtx = new RequestContext(request, true);
		JSONArray rtnArray = null;
		try {
			// Both bean lookups run inside the try, so a failed lookup also ends in the error
			// response rather than propagating.
			rtnArray = getMultidocPortletServiceImp(request).findPortlet(requestCtx,
					getServiceImp(request).getModelName());
		} catch (Exception e) {
			return RestResponse.error("error.httpStatus.500",e.getMessage());
		}
		return RestResponse.ok(rtnArray);
	}

	/**
	 * 门户知识文档组件(含图片Gallery)
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/getKmsMultidocKnowledgeImage", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	@ResponseBody
	public RestResponse<JSONArray>  getKmsMultidocKnowledgeImage(
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		RequestContext requestCtx = new RequestContext(request, true);
		JSONArray rtnArray = null;
		try {
			// Same call and arguments as the plain knowledge endpoint, so for one request both
			// endpoints return the same array.
			rtnArray = getMultidocPortletServiceImp(request).findPortlet(requestCtx,
					getServiceImp(request).getModelName());
		} catch (Exception e) {
			return RestResponse.error("error.httpStatus.500",e.getMessage());
		}
		return RestResponse.ok(rtnArray);
	}

	/**
	 * 门户知识列表视图数量
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/getKmsMultidocKnowledgeDocIntrCount", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	@ResponseBody
	public RestResponse<JSONArray> getKmsMultidocKnowledgeDocIntrCount(
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		RequestContext requestCtx = new RequestContext(request, true);
		JSONArray rtnArray = null;
		try {
			// Needs no model name; only the request context is passed.
			rtnArray = getMultidocPortletServiceImp(request)
					.findDocIntrCountPortlet(requestCtx);
		} catch (Exception e) {
			return RestResponse.error("error.httpStatus.500",e.getMessage());
		}
		return RestResponse.ok(rtnArray);
	}
}
