<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%>
<html>
<head><title>存储空间状态</title></head>
<body>
<h1>存储空间状态</h1>
<%@ include file="searchForm.jspf"%>
<c:set var="spaces" value="${persist}"/><c:set var="title" value="持久化空间"/>
<%@ include file="spaceTable.jspf"%>
<c:set var="spaces" value="${filepool}"/><c:set var="title" value="文件池空间"/>
<%@ include file="spaceTable.jspf"%>
<c:set var="spaces" value="${selfdefined}"/><c:set var="title" value="用户空间"/>
<%@ include file="spaceTable.jspf"%>
<c:if test="${showPage}">
	<a href="nextUserStoragePage.do?start=1&amp;size=20&amp;storageType=2">下一页</a>
</c:if>
</body>
</html>
