/*
 * Builds the REST login response: when the authenticated principal is a KMSSUser, its person info
 * is fetched from the PersonInfoService by user id, wrapped by ControllerHelper.standardizeResult
 * and RestResponse.ok, and written to the response as JSON. Lookup or write failures are logged
 * and not rethrown.
 */
package com.selnotix.kmss.sys.authentication.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selnotix.kmss.common.rest.util.ControllerHelper;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.person.interfaces.PersonInfoService;
import com.selnotix.kmss.sys.person.interfaces.PersonInfoServiceGetter;
import com.selnotix.kmss.web.RestResponse;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;

/**
 * Rest服务登录成功Handler，返回用户信息
 *
 */
public class KmssRestAuthenticationSuccessHandler implements AuthenticationSuccessHandler {

	private final Log log = LogFactory.getLog(KmssRestAuthenticationSuccessHandler.class);

	private final ObjectMapper mapper = new ObjectMapper();

	@Override
	public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response,
											Authentication authentication) {

		// 获取登陆用户
		Object principal = authentication.getPrincipal();
		// Any other principal type gets no body at all.
		if(principal instanceof KMSSUser) {
			KMSSUser user = (KMSSUser)principal;
			//获取用户信息
			try {
				PersonInfoService service = PersonInfoServiceGetter.getPersonInfoService();
				String person = service.getPersonInfo(user.getUserId());
				// A null person info leaves the response unwritten.
				if(person != null) {
					Object data = ControllerHelper.standardizeResult(person);
					responseVO(response, RestResponse.ok(data));
				}
			} catch (Exception e) {
				// The exception is swallowed, so login still succeeds but the client receives no
				// user data.
				log.error("Error get person info.", e);
			}	
		}
	}
	
	private void responseVO(HttpServletResponse response, Object result) {
		// The content type with its charset is set before getWriter is called, since the servlet
		// writer takes its encoding from it at that point.
		response.setContentType("application/json;charset=UTF-8");
		try {
			response.getWriter().println(mapper.writeValueAsString(result));
			// Closing the writer commits the response, so nothing can be added to it afterwards.
			response.getWriter().close();
		} catch (IOException e) {
			log.error("Error write person VO.", e);
		}
	}

}
