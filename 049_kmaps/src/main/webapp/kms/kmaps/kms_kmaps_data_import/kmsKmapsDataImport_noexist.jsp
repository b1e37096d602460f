<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- No map template to export. --%>
<p id="noexist"><%=com.selnotix.kmss.util.ResourceUtil.getString("kmsKmaps.export.noexist", "kms-kmaps")%></p>
