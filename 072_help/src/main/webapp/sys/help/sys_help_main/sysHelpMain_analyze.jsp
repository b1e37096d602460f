<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/help/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.help.forms.SysHelpMainForm"%>
<%-- A help document from a Word (.docx) file: the id of its uploaded attachment (key
     sysHelpImport), each heading becomes a catalog. --%>
<%
	SysHelpMainForm form = (SysHelpMainForm) request.getAttribute("sysHelpMainForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("sysHelpMain.analyze")%></title></head>
<body>
	<h1><%=msg("sysHelpMain.analyze")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/help/sys_help_main/sysHelpMain.do">
		<input type="hidden" name="method" value="analyze">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("sysHelpMain.docSubject")%> <input type="text" name="docSubject" value="<%=h(form.getDocSubject())%>"></label></p>
		<p><label><%=msg("sysHelpMain.fdModuleName")%> <input type="text" name="fdModuleName" value="<%=h(form.getFdModuleName())%>"></label>
			<input type="text" name="fdModulePath" value="<%=h(form.getFdModulePath())%>"></p>
		<p><label><%=msg("sysHelpMain.word")%> <input type="text" name="attachmentForms.sysHelpImport.attachmentIds"></label></p>
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
