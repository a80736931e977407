<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html>
<head><title>EvvaNex - Accés</title></head>
<body>
<h1>Accés a l'administració</h1>
<c:if test="${not empty error}"><p style="color:red"><c:out value="${error}"/></p></c:if>
<form action="<c:url value='/j_spring_security_check'/>" method="post">
	<p>Usuari <input type="text" name="j_username"/></p>
	<p>Password <input type="password" name="j_password"/></p>
	<p><input type="submit" value="Entrar"/></p>
</form>
<p><a href="<c:url value='/public/mostrarComandes'/>">Fer una comanda</a></p>
</body>
</html>
