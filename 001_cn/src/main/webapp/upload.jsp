<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html>
<head><title>上传新版本</title></head>
<body>
<h1>上传新版本</h1>
<c:if test="${param.success == 'true'}"><p>上传成功</p></c:if>
<c:if test="${param.success == 'false'}"><p>上传失败</p></c:if>
<form action="VersionServlet" method="post" enctype="multipart/form-data">
	<p>文件名 <input type="text" name="filename"/></p>
	<p>版本号 <input type="text" name="version"/></p>
	<p>下载地址 <input type="text" name="address"/></p>
	<p>文件 <input type="file" name="fileInput"/></p>
	<p><input type="submit" value="上传"/></p>
</form>
</body>
</html>
