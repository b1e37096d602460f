/*
 * Stand-in for the Ctrip corp open-API SDK (not on Maven Central): only the members this project calls.
 */
package corp.openapicalls.service.ssologin;

import org.springframework.web.util.HtmlUtils;

import corp.openapicalls.contract.ssologin.SSOLoginModel;
import corp.openapicalls.service.CorpOpenApiClient;

/**
 * Single sign-on into the travel site: the login must happen in the user's browser, so this gives
 * the page that posts the signed login fields there. The app secret stays on the server.
 */
public class SSOLoginService {

	static final String PATH = "/SingleSignOn/SignInfo";

	public String SSOLogin(SSOLoginModel model) {
		StringBuilder page = new StringBuilder("<html><body onload=\"document.forms[0].submit()\">");
		page.append("<form method=\"post\" action=\"").append(HtmlUtils.htmlEscape(CorpOpenApiClient.url(PATH)))
				.append("\">");
		field(page, "AppKey", model.getAppKey());
		field(page, "Ticket", model.getTicket());
		field(page, "EmployeeID", model.getEmployeeID());
		field(page, "TA", model.getTA());
		field(page, "Signature", model.getSignature());
		field(page, "Backurl", model.getBackurl());
		return page.append("</form></body></html>").toString();
	}

	private static void field(StringBuilder page, String name, String value) {
		if (value != null) {
			page.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"")
					.append(HtmlUtils.htmlEscape(value)).append("\"/>");
		}
	}
}
