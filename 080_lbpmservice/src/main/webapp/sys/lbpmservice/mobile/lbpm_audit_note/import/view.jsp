<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.common.forms.IExtendForm"%>
<%-- The audit notes of a document on the mobile page: the new form its action's add made, under whose id the notes are read. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Object form = request.getAttribute("com.selnotix.kmss.web.taglib.FormBean");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>lbpmAuditNote</title></head>
<body>
	<p>fdId: <span id="fdId"><%=h(form instanceof IExtendForm ? ((IExtendForm) form).getFdId() : null)%></span></p>
</body>
</html>
