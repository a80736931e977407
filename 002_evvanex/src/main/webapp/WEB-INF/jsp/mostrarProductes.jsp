<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html>
<head><title>EvvaNex - Productes</title></head>
<body>
<h1>Productes</h1>
<p><a href="<c:url value='/admin/indexAdmin'/>">Administració</a> | <a href="<c:url value='/admin/editarProducte?producteId=0'/>">Nou producte</a></p>
<form action="<c:url value='/admin/mostrarProductes'/>" method="get">
	Títol <input type="text" name="descripcio" value="<c:out value='${descripcio}'/>"/>
	Visible <select name="visible">
		<option value="">Tots</option>
		<option value="1" ${visible == '1' ? 'selected' : ''}>Sí</option>
		<option value="0" ${visible == '0' ? 'selected' : ''}>No</option>
	</select>
	<input type="submit" value="Filtrar"/>
</form>
<table border="1">
	<tr><th></th><th>Títol</th><th>Descripció</th><th>Preu</th><th>Visible</th><th>Ordre</th><th></th><th></th></tr>
	<c:forEach var="p" items="${llistaProductes}">
	<tr>
		<td><c:if test="${not empty p.imatge}"><img src="<c:url value='/imatges/${p.imatge}'/>" height="40"/></c:if></td>
		<td><c:out value="${p.titol}"/></td>
		<td><c:out value="${p.descripcio}"/></td>
		<td>${p.preu}</td>
		<td>${p.visible ? 'Sí' : 'No'}</td>
		<td>${p.ordre}</td>
		<td><a href="<c:url value='/admin/editarProducte?producteId=${p.idProducte}'/>">Editar</a></td>
		<td><form action="<c:url value='/admin/esborrarProducte'/>" method="post">
			<input type="hidden" name="idProducte" value="${p.idProducte}"/><input type="submit" value="Esborrar"/></form></td>
	</tr>
	</c:forEach>
</table>
</body>
</html>
