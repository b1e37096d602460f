/*
 * Web action handlers that pass admin requests on to an Elasticsearch head service and hand back
 * its JSON. Most handlers call the lazily fetched service and parse the returned string with
 * JSONObject.fromObject. They store the result in the request attribute "lui-source" and forward
 * to the mapping's "lui-source" forward. Input comes from single request parameters, or from a
 * parameter name holding a raw JSON body, picked out by getParam or getParams. The cluster status
 * handlers let exceptions propagate, while the rest log them and substitute a fixed JSON failure
 * object. isNewVersion and convert write to the response directly and return null.
 */
package com.selnotix.kmss.sys.ftsearch.expand.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.sys.ftsearch.expand.model.ElasticSearchConvertResposne;
import com.selnotix.kmss.sys.ftsearch.interfaces.IElasticsearchHeadService;
import com.selnotix.kmss.sys.ftsearch.interfaces.ILoadOnesearchConfigService;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.PrintWriter;
import java.io.Reader;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ElasticsearchHeadAction extends BaseAction {

	/**
	 * Compared case-sensitively with the requestMethod parameter in index to choose between
	 * deletion and creation.
	 */
	private static final String DELETE = "DELETE";

	private static final String PUT = "PUT";

	private static Log logger = LogFactory.getLog(ElasticsearchHeadAction.class);

	/**
	 * Filled on first use by its getter, then reused on later requests.
	 */
	private IElasticsearchHeadService elasticsearchHeadService;

	private ILoadOnesearchConfigService loadOnesearchConfigService;

	/**
	 * Looks up the bean named elasticsearchHeadService on first call and returns the cached
	 * reference afterwards.
	 */
	public IElasticsearchHeadService getElasticsearchHeadService() {
		if (elasticsearchHeadService == null) {
			elasticsearchHeadService = (IElasticsearchHeadService) getBean(
					"elasticsearchHeadService");
		}
		return elasticsearchHeadService;
	}

	/**
	 * Same lazy lookup as the head service, for the bean named loadOnesearchConfigService.
	 */
	public ILoadOnesearchConfigService getLoadOnesearchConfigService() {
		if (loadOnesearchConfigService == null) {
			loadOnesearchConfigService = (ILoadOnesearchConfigService) getBean(
					"loadOnesearchConfigService");
		}
		return loadOnesearchConfigService;
	}

	public ActionForward _base(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// No try here: a service exception, or a reply that fromObject cannot parse as a JSON
		// object, propagates to the caller of the action.
		String jsonStr = getElasticsearchHeadService()._base();
		JSONObject jsonObject = JSONObject.fromObject(jsonStr);
		// The attribute name and the forward name must both match what the "lui-source" view
		// expects.
		request.setAttribute("lui-source", jsonObject);
		return mapping.findForward("lui-source");
	}

	public ActionForward _clusterState(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String jsonStr = getElasticsearchHeadService()._clusterState();
		JSONObject jsonObject = JSONObject.fromObject(jsonStr);
		request.setAttribute("lui-source", jsonObject);
		return mapping.findForward("lui-source");
	}

	public ActionForward _status(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String jsonStr = getElasticsearchHeadService()._status();
		JSONObject jsonObject = JSONObject.fromObject(jsonStr);
		request.setAttribute("lui-source", jsonObject);
		return mapping.findForward("lui-source");
	}

	public ActionForward _nodesStats(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String jsonStr = getElasticsearchHeadService()._nodesStats();
		JSONObject jsonObject = JSONObject.fromObject(jsonStr);
		request.setAttribute("lui-source", jsonObject);
		return mapping.findForward("lui-source");
	}

	public ActionForward _nodes(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String jsonStr = getElasticsearchHeadService()._nodes();
		JSONObject jsonObject = JSONObject.fromObject(jsonStr);
		request.setAttribute("lui-source", jsonObject);
		return mapping.findForward("lui-source");
	}

	public ActionForward _clusterHealth(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String jsonStr = getElasticsearchHeadService()._clusterHealth();
		JSONObject jsonObject = JSONObject.fromObject(jsonStr);
		request.setAttribute("lui-source", jsonObject);
		return mapping.findForward("lui-source");
	}

	public ActionForward _aliases(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Always replaced, either by the service reply or by the failure message in the catch.
		String jsonStr = "";
		try {
			// Yields the first parameter name that begins with "{", or "{}" when there is none.
			String param = getParam(request);
			jsonStr = getElasticsearchHeadService()._aliases(param);
		} catch (Exception e) {
			// The failure text is itself valid JSON, so the parse below still succeeds after an
			// error.
			jsonStr = "{\"info\":\"Operation Failed!\"}";
			logger.error("", e);
		}
		// The parse sits outside the try, so a service reply that is not a JSON object throws from
		// here.
		JSONObject jsonObject = JSONObject.fromObject(jsonStr);
		request.setAttribute("lui-source", jsonObject);
		return mapping.findForward("lui-source");
	}

	public ActionForward _refresh(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String jsonStr = "";
		try {
			// A missing index parameter arrives as null and is passed to the service unchanged.
			String index = request.getParameter("index");
			jsonStr = getElasticsearchHeadService()._refresh(index);
		} catch (Exception e) {
			jsonStr = "{\"info\":\"Operation Failed!\"}";
			logger.error("", e);
		}
		JSONObject jsonObject = JSONObject.fromObject(jsonStr);
		request.setAttribute("lui-source", jsonObject);
		return mapping.findForward("lui-source");
	}

	public ActionForward _flush(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String jsonStr = "";
		try {
			String index = request.getParameter("index");
			jsonStr = getElasticsearchHeadService()._flush(index);
		} catch (Exception e) {
			jsonStr = "{\"info\":\"Operation Failed!\"}";
			logger.error("", e);
		}
		JSONObject jsonObject = JSONObject.fromObject(jsonStr);
		request.setAttribute("lui-source", jsonObject);
		return mapping.findForward("lui-source");
	}

	public ActionForward _optimize(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String jsonStr = "";
		try {
			// The whole parameter map goes to the service, which picks out whatever options it
			// needs.
			Map<String, String[]> params = request.getParameterMap();
			jsonStr = getElasticsearchHeadService()._optimize(params);
		} catch (Exception e) {
			jsonStr = "{\"info\":\"Operation Failed!\"}";
			logger.error("", e);
		}
		JSONObject jsonObject = JSONObject.fromObject(jsonStr);
		request.setAttribute("lui-source", jsonObject);
		return mapping.findForward("lui-source");
	}

	// a raw JSON body arrives as a parameter name; return the first one
	private String getParam(HttpServletRequest request) {
		Map<String, String[]> params = request.getParameterMap();
		if (params != null) {
			for (Iterator iterator = params.keySet().iterator(); iterator
					.hasNext();) {
				String key = (String) iterator.next();
				// Only a key whose first character is "{" counts; if several do, map iteration
				// order decides which is returned.
				if (key.startsWith("{")) {
					return key;
				}
			}
		}
		// With no JSON-like key, or no map at all, the service receives an empty JSON object text.
		return "{}";
	}

	public ActionForward _gatewaySnapshot(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String jsonStr = "";
		try {
			String index = request.getParameter("index");
			jsonStr = getElasticsearchHeadService()._gatewaySnapshot(index);
		} catch (Exception e) {
			jsonStr = "{\"info\":\"Operation Failed!\"}";
			logger.error("", e);
		}
		JSONObject jsonObject = JSONObject.fromObject(jsonStr);
		request.setAttribute("lui-source", jsonObject);
		return mapping.findForward("lui-source");
	}

	public ActionForward _analyze(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String jsonStr = "";
		try {
			String index = request.getParameter("index");
			// Both index and text may be null if the parameters are absent.
			String text = request.getParameter("text");
			jsonStr = getElasticsearchHeadService()._analyze(index, text);
		} catch (Exception e) {
			jsonStr = "{\"info\":\"Operation Failed!\"}";
			logger.error("", e);
		}
		JSONObject jsonObject = JSONObject.fromObject(jsonStr);
		request.setAttribute("lui-source", jsonObject);
		return mapping.findForward("lui-source");
	}

	public ActionForward _close(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String jsonStr = "";
		try {
			String index = request.getParameter("index");
			jsonStr = getElasticsearchHeadService()._close(index);
		} catch (Exception e) {
			jsonStr = "{\"info\":\"Operation Failed!\"}";
			logger.error("", e);
		}
		JSONObject jsonObject = JSONObject.fromObject(jsonStr);
		request.setAttribute("lui-source", jsonObject);
		return mapping.findForward("lui-source");
	}

	public ActionForward _open(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String jsonStr = "";
		try {
			String index = request.getParameter("index");
			jsonStr = getElasticsearchHeadService()._open(index);
		} catch (Exception e) {
			jsonStr = "{\"info\":\"Operation Failed!\"}";
			logger.error("", e);
		}
		JSONObject jsonObject = JSONObject.fromObject(jsonStr);
		request.setAttribute("lui-source", jsonObject);
		return mapping.findForward("lui-source");
	}

	public ActionForward index(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Read up front because the DELETE branch needs it; the PUT branch reads the same
		// parameter again.
		String index = request.getParameter("index");
		String requestMethod = request.getParameter("requestMethod");
		// Stays "{}" when requestMethod is neither exactly "PUT" nor "DELETE", so no service call
		// is made and an empty object is returned.
		String jsonStr = "{}";
		try {
			if (PUT.equals(requestMethod)) {
				// The body JSON is merged with the index name, which overwrites any "index" key
				// already in the body.
				JSONObject params = getParams(request);
				params.put("index", request.getParameter("index"));
				jsonStr = getElasticsearchHeadService().createIndex(params);
			} else if (DELETE.equals(requestMethod)) {
				jsonStr = getElasticsearchHeadService().deleteIndex(index);
			}
		} catch (Exception e) {
			jsonStr = "{\"info\":\"Operation Failed!\"}";
			logger.error("", e);
		}
		JSONObject jsonObject = JSONObject.fromObject(jsonStr);
		request.setAttribute("lui-source", jsonObject);
		return mapping.findForward("lui-source");
	}

	// returns the first parameter name that parses as a JSON object
	private JSONObject getParams(HttpServletRequest request) {
		JSONObject paramsJson = new JSONObject();
		Map<String, String[]> paraMap = request.getParameterMap();
		if (paraMap != null) {
			for (String key : paraMap.keySet()) {
				// fromObject throws on a key that is not JSON object text; that key is skipped and
				// the next one is tried.
				try {
					paramsJson = JSONObject.fromObject(key);
					// The first key that parses wins, so for a body sent as a form parameter name
					// the body becomes the params.
					return paramsJson;
				} catch (Exception e) {
					continue;
				}

			}
		}
		// Empty JSONObject when the map is null or no key parses.
		return paramsJson;
	}

	public ActionForward _clusterNodesStats(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String jsonStr = "{}";
		try {
			jsonStr = getElasticsearchHeadService()._clusterNodesStats();
		} catch (Exception e) {
			jsonStr = "{\"info\":\"Operation Failed!\"}";
			logger.error("", e);
		}
		JSONObject jsonObject = JSONObject.fromObject(jsonStr);
		request.setAttribute("lui-source", jsonObject);
		return mapping.findForward("lui-source");
	}

	public ActionForward _clusterNodes(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String jsonStr = "{}";
		try {
			jsonStr = getElasticsearchHeadService()._clusterNodes();
		} catch (Exception e) {
			jsonStr = "{\"info\":\"Operation Failed!\"}";
			logger.error("", e);
		}
		JSONObject jsonObject = JSONObject.fromObject(jsonStr);
		request.setAttribute("lui-source", jsonObject);
		return mapping.findForward("lui-source");
	}

	public ActionForward _nodesPlugin(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String jsonStr = "{}";
		try {
			jsonStr = getElasticsearchHeadService()._nodesPlugin();
		} catch (Exception e) {
			jsonStr = "{\"info\":\"Operation Failed!\"}";
			logger.error("", e);
		}
		JSONObject jsonObject = JSONObject.fromObject(jsonStr);
		request.setAttribute("lui-source", jsonObject);
		return mapping.findForward("lui-source");
	}

	public ActionForward _template(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String jsonStr = "{}";
		try {
			jsonStr = getElasticsearchHeadService()._template();
		} catch (Exception e) {
			jsonStr = "{\"info\":\"Operation Failed!\"}";
			logger.error("", e);
		}
		JSONObject jsonObject = JSONObject.fromObject(jsonStr);
		request.setAttribute("lui-source", jsonObject);
		return mapping.findForward("lui-source");
	}

	public ActionForward _shutdownCluster(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		String jsonStr = "{}";
		// nodeId is read outside the try and may be null; the service decides what a null id
		// means.
		String nodeId = request.getParameter("nodeId");
		try {
			jsonStr = getElasticsearchHeadService()._shutdownCluster(nodeId);
		} catch (Exception e) {
			jsonStr = "{\"info\":\"Operation Failed!\"}";
			logger.error("", e);
		}
		JSONObject jsonObject = JSONObject.fromObject(jsonStr);
		request.setAttribute("lui-source", jsonObject);
		return mapping.findForward("lui-source");
	}

	public ActionForward _search(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String jsonStr = "{}";
		// path may be null; it is passed to the service together with the body JSON.
		String path = request.getParameter("path");
		try {
			JSONObject paramStr = getParams(request);
			jsonStr = getElasticsearchHeadService()._search(paramStr, path);
		} catch (Exception e) {
			// Only an exception whose text contains ClusterBlockException somewhere after the
			// first character is reported as a 403-style error.
			if (e.toString().indexOf("ClusterBlockException") > 0) {
				// Builds the error reply by plain concatenation of the exception text into the
				// JSON string.
				jsonStr = "{\"error\":\"" + e.toString() + "\",\"status\":403}";
				logger.error("", e);
			} else {
				jsonStr = "{\"info\":\"Operation Failed!\"}";
				logger.error("", e);
			}
		}
		JSONObject jsonObject = JSONObject.fromObject(jsonStr);
		request.setAttribute("lui-source", jsonObject);
		return mapping.findForward("lui-source");
	}

	public ActionForward isNewVersion(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		// The config map is reloaded on every call, so a changed setting shows up on the next
		// request.
		Map<String, String> configMap = this.getLoadOnesearchConfigService().loadOnesearchConfig();
		Object version = configMap.get("kmss.onesearch.config.version");
		String newVersion = "0";
		// Only the exact string "1" switches the flag on; a missing key or any other value, such
		// as "2", leaves "0".
		if (version != null && version.toString().equals("1")) {
			newVersion = "1";
		}
		response.setContentType("text/plain;charset=utf-8");
		PrintWriter pWriter = response.getWriter();
		pWriter.write(newVersion);
		pWriter.flush();
		// Returning null sends no forward, because the reply has already been written directly to
		// the response.
		return null;
	}

	public ActionForward convert(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		// reqMethodType overrides the real HTTP method, so a POST carrying reqMethodType=DELETE is
		// treated as DELETE; a blank value falls back to request.getMethod().
		String method = request.getParameter("reqMethodType");
		if (method == null || method.trim().length() == 0) {
			method = request.getMethod();
		}
		String path = request.getParameter("path");
		// Normalises the path so the service always gets a leading slash or nothing: null becomes
		// "" and "_cat/indices" becomes "/_cat/indices".
		if (path == null) {
			path = "";
		} else if (!path.startsWith("/")){
			path = "/" + path;
		}
		// Must run before getReader, since the servlet API ignores the encoding once the body
		// reader has been obtained.
		request.setCharacterEncoding("UTF-8");
		Reader reader = request.getReader();
		char[] buff = new char[1024];
		int length = -1;
		StringBuilder readSb = new StringBuilder();
		// Reads the body in 1024-char chunks until read returns -1 at end of stream; a 2500-char
		// body takes three reads of 1024, 1024 and 452.
		while ((length = reader.read(buff)) > 0) {
			readSb.append(buff, 0, length);
		}
		String content = null;
		// An empty body is passed as null rather than "", so the service can tell that there was
		// no content.
		if (readSb.length() > 0) {
			content = readSb.toString();
		}
		ElasticSearchConvertResposne ret = this.getElasticsearchHeadService().uriConvert(method, path, content);
		// The HTTP status comes straight from the service result, for example an upstream 404 is
		// returned to the browser as 404.
		response.setStatus(ret.getCode());
		response.setCharacterEncoding("UTF-8");
		// With null content only the status is sent, and the response body stays empty.
		if (ret.getContent() != null) {
			PrintWriter writer = response.getWriter();
			writer.print(ret.getContent());
		}
		return null;
	}
}
