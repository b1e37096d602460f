<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,com.selnotix.kmss.common.forms.IExtendForm,com.selnotix.kmss.util.StringUtil"%>
<%-- The forms whose attachments are reloaded (formBeanName names the caller's form): each with its id. --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>loadAttachmentInfo</title></head>
<body>
	<h1 id="forward">loadAttachmentInfo</h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<p id="formBeanName"><%=StringUtil.XMLEscape(String.valueOf(request.getAttribute("formBeanName")))%></p>
	<% for (Enumeration<String> e = request.getAttributeNames(); e.hasMoreElements();) {
		String name = e.nextElement();
		if (request.getAttribute(name) instanceof IExtendForm) { %>
	<p><%=StringUtil.XMLEscape(name)%>: <span class="fdId"><%=StringUtil.XMLEscape(((IExtendForm) request.getAttribute(name)).getFdId())%></span></p>
	<% } } %>
</body>
</html>
