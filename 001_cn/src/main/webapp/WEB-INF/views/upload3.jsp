<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html>
<head><title>版本记录</title></head>
<body>
<h1>版本记录</h1>
<c:if test="${result == 'success'}"><p>保存成功</p></c:if>
<c:if test="${result == 'fail' && pageContext.request.method == 'POST'}"><p>保存失败：请填写文件名、版本号和下载地址</p></c:if>
<form action="submitFile.do" method="post">
	<p>文件名 <input type="text" name="filename"/></p>
	<p>版本号 <input type="text" name="version"/></p>
	<p>下载地址 <input type="text" name="address"/></p>
	<p><input type="submit" value="保存"/></p>
</form>
<p><a href="getClientInfo.do">客户端版本</a></p>
</body>
</html>
