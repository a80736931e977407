<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html>
<head><title>EvvaNex - Administració</title></head>
<body>
<h1>Administració</h1>
<ul>
	<li><a href="<c:url value='/admin/mostrarFamilies'/>">Famílies</a></li>
	<li><a href="<c:url value='/admin/mostrarProductes'/>">Productes</a></li>
	<li><a href="<c:url value='/admin/mostrarMenus'/>">Menús</a></li>
</ul>
<p><a href="<c:url value='/public/mostrarComandes'/>">Plana de comandes</a></p>
</body>
</html>
