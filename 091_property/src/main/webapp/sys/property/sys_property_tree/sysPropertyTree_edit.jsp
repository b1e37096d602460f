<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.property.forms.SysPropertyTreeForm"%>
<%-- A new (add: save) or an existing (edit: update) node of a property tree. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysPropertyTreeForm form = (SysPropertyTreeForm) request.getAttribute("sysPropertyTreeForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>sysPropertyTree</title></head>
<body>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/property/sys_property_tree/sysPropertyTree.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<input type="hidden" name="treeRootId" value="<%=h(form.getFdTreeRootId())%>">
		<p><span id="fdTreeRootName"><%=h(form.getFdTreeRootName())%></span></p>
		<p><input type="text" name="fdName" value="<%=h(form.getFdName())%>"></p>
		<p><input type="text" name="fdOrder" value="<%=h(form.getFdOrder())%>"></p>
		<p><input type="text" name="fdParentId" value="<%=h(form.getFdParentId())%>"> <span id="fdParentName"><%=h(form.getFdParentName())%></span></p>
		<p><input type="submit" value="save"></p>
	</form>
</body>
</html>
