<%@ page contentType="application/json; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="java.util.List,net.sf.json.JSONArray"%>
<%-- The modules found (moduleList: fdId, fdName) as a JSON array. --%>
<%=JSONArray.fromObject((List) request.getAttribute("moduleList"))%>
