<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.xform.base.forms.SysFormDbTableForm"%>
<%-- One form's database table. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysFormDbTableForm form = (SysFormDbTableForm) request.getAttribute("sysFormDbTableForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(form.getFdName())%></title></head>
<body>
	<h1 id="fdName"><%=h(form.getFdName())%></h1>
	<p><span id="fdTable"><%=h(form.getFdTable())%></span> <span id="fdFormName"><%=h(form.getFdFormName())%></span>
		<span id="fdFormType"><%=h(form.getFdFormType())%></span> <span id="fdIsPublish"><%=h(form.getFdIsPublish())%></span>
		<span id="docCreatorName"><%=h(form.getDocCreatorName())%></span> <%=h(form.getDocCreateTime())%></p>
</body>
</html>
