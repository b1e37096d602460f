<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The search page (forward searchCondition): posts the words and the page wanted to method=result. --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>search</title></head>
<body>
	<form method="post" action="<%=request.getContextPath()%>/kms/common/kms_attachment_outer_search/kmsAttachmentOuterSearch.do">
		<input type="hidden" name="method" value="result">
		<p><label>queryString <input type="text" name="queryString"></label></p>
		<p><label>pageno <input type="text" name="pageno"></label></p>
		<p><label>rowsize <input type="text" name="rowsize"></label></p>
		<p><label>isFacet <input type="checkbox" name="isFacet" value="true"></label></p>
		<p><input type="submit"></p>
	</form>
</body>
</html>
