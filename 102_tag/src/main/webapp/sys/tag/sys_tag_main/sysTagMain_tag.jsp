<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.sunbor.web.tag.Page"%>
<%@ page import="com.selnotix.kmss.sys.tag.interfaces.ISysTagMainForm"%>
<%-- The tags of a document (addTag: saveTag adds to them; editTag: updateTag replaces them). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-tag");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	ISysTagMainForm form = (ISysTagMainForm) request.getAttribute("tag_MainForm");
	boolean isAdd = "addTag".equals(request.getParameter("method"));
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysTagMain")%></title>
</head>
<body>
	<form method="post" action="<%=request.getContextPath()%>/sys/tag/sys_tag_main/sysTagMain.do">
		<input type="hidden" name="method" value="<%=isAdd ? "saveTag" : "updateTag"%>">
		<input type="hidden" name="fdModelId" value="<%=h(request.getParameter("fdModelId"))%>">
		<input type="hidden" name="fdModelName" value="<%=h(request.getParameter("fdModelName"))%>">
		<p><label><%=msg("sysTagMain.fdTagNames")%> <input type="text" name="sysTagMainForm.fdTagNames"
			value="<%=isAdd ? "" : h(form.getSysTagMainForm().getFdTagNames())%>"></label></p>
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
