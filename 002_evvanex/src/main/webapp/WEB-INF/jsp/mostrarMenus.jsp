<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html>
<head><title>EvvaNex - Menús</title></head>
<body>
<h1>Menús</h1>
<p><a href="<c:url value='/admin/indexAdmin'/>">Administració</a> | <a href="<c:url value='/admin/editarMenu?menuId=0'/>">Nou menú</a></p>
<form action="<c:url value='/admin/mostrarMenus'/>" method="get">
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
	<c:forEach var="m" items="${llistaMenus}">
	<tr>
		<td><c:if test="${not empty m.imatge}"><img src="<c:url value='/imatges/${m.imatge}'/>" height="40"/></c:if></td>
		<td><c:out value="${m.titol}"/></td>
		<td><c:out value="${m.descripcio}"/></td>
		<td>${m.preu}</td>
		<td>${m.visible ? 'Sí' : 'No'}</td>
		<td>${m.ordre}</td>
		<td><a href="<c:url value='/admin/editarMenu?menuId=${m.idMenu}'/>">Editar</a></td>
		<td><form action="<c:url value='/admin/esborrarMenu'/>" method="post">
			<input type="hidden" name="idMenu" value="${m.idMenu}"/><input type="submit" value="Esborrar"/></form></td>
	</tr>
	</c:forEach>
</table>
</body>
</html>
