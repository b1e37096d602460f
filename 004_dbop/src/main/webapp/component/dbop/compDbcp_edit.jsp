<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,java.util.Iterator"%>
<%@ page import="com.selnotix.kmss.component.dbop.forms.CompDbcpForm,com.selnotix.kmss.web.Globals"%>
<%@ page import="com.selnotix.kmss.web.action.ActionMessages,com.selnotix.kmss.web.action.ActionMessage"%>
<%-- A new (add: save) or an existing (edit: update) data source, with the result of a connection test
     or of a refused save; the password is never shown: left empty it stays as it was. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "component-dbop");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	CompDbcpForm form = (CompDbcpForm) request.getAttribute("compDbcpForm");
	String methodGet = StringUtil.isNull(form.getMethod_GET()) ? request.getParameter("method_GET") : form.getMethod_GET();
	boolean isAdd = "add".equals(methodGet);
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.compDbcp")%></title>
</head>
<body>
	<h1><%=msg("table.compDbcp")%></h1>
	<% for (String key : new String[] { Globals.MESSAGE_KEY, Globals.ERROR_KEY }) {
		ActionMessages messages = (ActionMessages) request.getAttribute(key);
		for (Iterator<ActionMessage> it = messages == null ? null : messages.get(); it != null && it.hasNext();) { %>
	<p class="message"><%=h(it.next().getKey())%></p>
	<% } } %>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/component/dbop/compDbcp.do">
		<input type="hidden" name="method_GET" value="<%=h(methodGet)%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("compDbcp.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("compDbcp.fdType")%> <input type="text" name="fdType" value="<%=h(form.getFdType())%>"></label></p>
		<p><label><%=msg("compDbcp.fdDriver")%> <input type="text" name="fdDriver" value="<%=h(form.getFdDriver())%>"></label></p>
		<p><label><%=msg("compDbcp.fdUrl")%> <input type="text" name="fdUrl" size="80" value="<%=h(form.getFdUrl())%>"></label></p>
		<p><label><%=msg("compDbcp.fdUsername")%> <input type="text" name="fdUsername" value="<%=h(form.getFdUsername())%>"></label></p>
		<p><label><%=msg("compDbcp.fdPassword")%> <input type="password" name="fdPassword" value=""></label></p>
		<p><label><%=msg("compDbcp.fdDescription")%> <textarea name="fdDescription"><%=h(form.getFdDescription())%></textarea></label></p>
		<p><button type="submit" name="method" value="<%=isAdd ? "save" : "update"%>"><%=msg("compDbcp.button.save")%></button>
			<button type="submit" name="method" value="test"><%=msg("compDbcp.button.test")%></button></p>
	</form>
</body>
</html>
