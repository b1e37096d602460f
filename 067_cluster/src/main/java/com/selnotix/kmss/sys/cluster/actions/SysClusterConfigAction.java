/*
 * Handles cluster configuration requests. Each method writes a plain-text reply straight to the
 * response and returns null, so no page is forwarded. address reports the first configured
 * server's host and its groupNames port, and key returns a fresh Base64 DESede key. group and
 * syncConfig accept group data pushed from peer nodes, pass it to the group service or the config
 * storer, and answer success or failure. Both receiving methods first run HttpSecurity.verify and
 * reject the request with AccessDeniedException before any parameter is read.
 */
package com.selnotix.kmss.sys.cluster.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.sys.cluster.group.GroupConfigStorerImp;
import com.selnotix.kmss.sys.cluster.model.SysClusterParameter;
import com.selnotix.kmss.sys.cluster.model.SysClusterServer;
import com.selnotix.kmss.sys.cluster.service.ISysClusterGroupService;
import com.selnotix.kmss.sys.cluster.util.HttpSecurity;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.access.AccessDeniedException;

public class SysClusterConfigAction extends BaseAction {
	private static final Log logger = LogFactory
			.getLog(SysClusterConfigAction.class);
	/**
	 * 加载群组地址
	 */
	public ActionForward address(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Only the first server in the configured list is used to build the address.
		SysClusterServer server = SysClusterParameter
				.getInstance().getAllServers().get(0);
		Integer port = server.getPort("groupNames");
		// If no port is registered under groupNames, nothing is written and the caller gets an
		// empty body; otherwise the body is host:port.
		if (port != null)
			response.getWriter().write(
					new StringBuilder(String.valueOf(server.getFdAddress()))
							.append(":").append(port).toString());
		return null;
	}

	/**
	 * 更新群组信息
	 */
	public ActionForward group(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		if (!HttpSecurity.verify(request))
			throw new AccessDeniedException("您没有权限访问该页面");
		try {
			ISysClusterGroupService sysClusterGroupService = (ISysClusterGroupService)getBean("sysClusterGroupService");
			// The data parameter holds the JSON payload that SysClusterGroupAction.syncGroup posts
			// with method=group, which carries the groups, funcs and local entries.
			JSONObject json = JSONObject.fromObject(request.getParameter("data"));
			//更新多机集群组信息
			sysClusterGroupService.update(json);
			response.getWriter().write("success");
		} catch (Exception e) {
			response.getWriter().write("failure");
			logger.error("更新群组信息时发生错误！", e);
		}
		return null;
	}

	/**
	 * 产生新的密钥
	 */
	public ActionForward key(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KeyGenerator generator = KeyGenerator.getInstance("DESede");
		SecureRandom random = new SecureRandom();
		// Initialising with only a SecureRandom leaves the provider's default DESede key size in
		// place; the raw key bytes are Base64-encoded so they can be written as text.
		generator.init(random);
		byte[] key = Base64
				.encodeBase64(generator.generateKey().getEncoded());
		response.getWriter().write(new String(key));
		return null;
	}
	/**
	 * 接收群组配置变更
	 */
	public ActionForward syncConfig(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		if (!HttpSecurity.verify(request))
			throw new AccessDeniedException("您没有权限访问该页面");
		try {
			String type = request.getParameter("type");
			String groupKey = request.getParameter("groupKey");
			String content = request.getParameter("content");
			GroupConfigStorerImp groupConfigStorer = (GroupConfigStorerImp)getBean("groupConfigStorer");
			// The content is encoded as UTF-8 before it is handed on; a missing content parameter
			// fails here and is answered with failure by the catch below.
			groupConfigStorer.onGroupConfigChange(type, groupKey, content.getBytes("UTF-8"));
			response.getWriter().write("success");
		} catch (Exception e) {
			response.getWriter().write("failure");
			logger.error("更新群组信息时发生错误！", e);
		}
		return null;

	}
}
