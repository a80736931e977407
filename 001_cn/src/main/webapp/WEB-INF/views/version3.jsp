<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<html>
<head><title>客户端版本</title></head>
<body>
<h1>客户端版本</h1>
<table border="1">
	<tr><th>公司名称</th><th>IP</th><th>版本</th><th>更新时间</th></tr>
	<c:forEach var="info" items="${infos}">
	<tr>
		<td><c:out value="${info.companyName}"/></td>
		<td><c:out value="${info.companyIP}"/></td>
		<td><c:out value="${info.netcallVersion}"/></td>
		<td><fmt:formatDate value="${info.updateTime}" pattern="yyyy-MM-dd HH:mm:ss"/></td>
	</tr>
	</c:forEach>
</table>
<p><a href="submitFile.do">版本记录</a></p>
</body>
</html>
