<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html>
<head><title>EvvaNex - Famílies</title></head>
<body>
<h1>Famílies</h1>
<p><a href="<c:url value='/admin/indexAdmin'/>">Administració</a> | <a href="<c:url value='/admin/editarFamilia?familiaId=0'/>">Nova família</a></p>
<form action="<c:url value='/admin/mostrarFamilies'/>" method="get">
	Descripció <input type="text" name="descripcio" value="<c:out value='${descripcio}'/>"/>
	Visible <select name="visible">
		<option value="">Totes</option>
		<option value="1" ${visible == '1' ? 'selected' : ''}>Sí</option>
		<option value="0" ${visible == '0' ? 'selected' : ''}>No</option>
	</select>
	<input type="submit" value="Filtrar"/>
</form>
<table border="1">
	<tr><th>Descripció</th><th>Visible</th><th>Ordre</th><th></th><th></th></tr>
	<c:forEach var="f" items="${llistaFamilies}">
	<tr>
		<td><c:out value="${f.descripcio}"/></td>
		<td>${f.visible ? 'Sí' : 'No'}</td>
		<td>${f.ordre}</td>
		<td><a href="<c:url value='/admin/editarFamilia?familiaId=${f.idFamilia}'/>">Editar</a></td>
		<td><form action="<c:url value='/admin/esborrarFamilia'/>" method="post">
			<input type="hidden" name="idFamilia" value="${f.idFamilia}"/><input type="submit" value="Esborrar"/></form></td>
	</tr>
	</c:forEach>
</table>
</body>
</html>
