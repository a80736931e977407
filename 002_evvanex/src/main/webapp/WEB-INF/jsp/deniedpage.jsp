<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html>
<head><title>EvvaNex - Accés denegat</title></head>
<body>
<h1>Accés denegat</h1>
<p>No teniu permís per entrar en aquesta pàgina.</p>
<p><a href="<c:url value='/auth/login'/>">Tornar a l'accés</a></p>
</body>
</html>
