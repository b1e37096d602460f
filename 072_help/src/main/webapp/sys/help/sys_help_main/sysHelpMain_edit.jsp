<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/help/resource/page.jspf"%>
<%@ page import="java.util.List,com.selnotix.kmss.sys.help.forms.SysHelpMainForm,com.selnotix.kmss.sys.help.forms.SysHelpCatelogForm"%>
<%-- A new (add: save) or an existing (edit: update) help document with its catalogs (one empty
     row more to add one); a catalog is the help of the page fdConfigId. --%>
<%
	SysHelpMainForm form = (SysHelpMainForm) request.getAttribute("sysHelpMainForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
	List<SysHelpCatelogForm> cates = form.getSysHelpCatelogList();
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysHelpMain")%></title></head>
<body>
	<h1><%=msg("table.sysHelpMain")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/help/sys_help_main/sysHelpMain.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<input type="hidden" name="docStatus" value="<%=h(form.getDocStatus())%>">
		<p><label><%=msg("sysHelpMain.docSubject")%> <input type="text" name="docSubject" value="<%=h(form.getDocSubject())%>"></label></p>
		<p><label><%=msg("sysHelpMain.fdModuleName")%> <input type="text" name="fdModuleName" value="<%=h(form.getFdModuleName())%>"></label>
			<input type="text" name="fdModulePath" value="<%=h(form.getFdModulePath())%>"></p>
		<table id="catelogs" border="1">
			<tr><th><%=msg("sysHelpCatelog.fdOrder")%></th><th><%=msg("sysHelpCatelog.docSubject")%></th><th><%=msg("sysHelpCatelog.fdLevel")%></th><th><%=msg("sysHelpCatelog.docContent")%></th><th><%=msg("sysHelpCatelog.fdConfig")%></th></tr>
			<% for (int i = 0; i <= cates.size(); i++) {
				SysHelpCatelogForm cate = i < cates.size() ? cates.get(i) : new SysHelpCatelogForm();
				String p = "sysHelpCatelogList[" + i + "]."; %>
			<tr>
				<td><input type="hidden" name="<%=p%>fdId" value="<%=h(cate.getFdId())%>">
					<input type="hidden" name="<%=p%>fdParentDir" value="<%=h(cate.getFdParentDir())%>">
					<input type="text" name="<%=p%>fdOrder" value="<%=h(cate.getFdOrder())%>"></td>
				<td><input type="text" name="<%=p%>docSubject" value="<%=h(cate.getDocSubject())%>"></td>
				<td><input type="text" name="<%=p%>fdLevel" value="<%=h(cate.getFdLevel())%>"></td>
				<td><textarea name="<%=p%>docContent"><%=h(cate.getDocContent())%></textarea></td>
				<td><input type="text" name="<%=p%>fdConfigId" value="<%=h(cate.getFdConfigId())%>"> <%=h(cate.getFdConfigFdName())%></td>
			</tr>
			<% } %>
		</table>
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
