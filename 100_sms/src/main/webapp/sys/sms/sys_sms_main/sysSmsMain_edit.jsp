<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.util.DateUtil"%>
<%@ page import="com.selnotix.kmss.sys.sms.forms.SysSmsMainForm"%>
<%-- A new short message (add; save posts it); the settings' default text is offered (content). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-sms");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysSmsMainForm form = (SysSmsMainForm) request.getAttribute("sysSmsMainForm");
	Object content = form.getDocContent() != null ? form.getDocContent() : request.getAttribute("content");
	String action = (String) request.getAttribute("javax.servlet.forward.request_uri");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysSmsMain")%></title>
</head>
<body>
	<h1><%=msg("table.sysSmsMain")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=h(action)%>">
		<input type="hidden" name="method" value="save">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><%=msg("sysSmsMain.fdCreator")%>: <%=h(form.getFdCreatorName())%> <%=h(form.getFdMobileNoS())%></p>
		<p><label><%=msg("sysSmsMain.fdRecPersons")%> <input type="text" name="fdRecPersonIds" value="<%=h(form.getFdRecPersonIds())%>"></label>
			<span id="fdRecPersonNames"><%=h(form.getFdRecPersonNames())%></span> <span id="fdMobileNo"><%=h(form.getFdMobileNo())%></span></p>
		<p><label><%=msg("sysSmsMain.fdOutRecPersons")%> <input type="text" name="fdOutRecPersons" value="<%=h(form.getFdOutRecPersons())%>"></label></p>
		<p><label><%=msg("sysSmsMain.docContent")%> <textarea name="docContent"><%=h(content)%></textarea></label></p>
		<p><label><%=msg("sysSmsMain.fdNotifyType")%> <input type="text" name="fdNotifyType" value="<%=h(form.getFdNotifyType())%>"></label></p>
		<p><input type="submit" value="<%=msg("button.send")%>"></p>
	</form>
</body>
</html>
