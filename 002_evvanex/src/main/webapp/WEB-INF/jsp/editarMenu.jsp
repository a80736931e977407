<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form"%>
<html>
<head><title>EvvaNex - Menú</title></head>
<body>
<h1>Menú</h1>
<p><a href="<c:url value='/admin/mostrarMenus'/>">Menús</a></p>
<%@ include file="missatges.jspf"%>
<form:form modelAttribute="objMenu" action="${pageContext.request.contextPath}/admin/desarMenu" method="post" enctype="multipart/form-data">
	<form:hidden path="idMenu"/>
	<form:hidden path="ordre"/>
	<form:hidden path="imatge"/>
	<p>Títol <form:input path="titol"/> <form:errors path="titol" cssStyle="color:red"/></p>
	<p>Descripció <form:input path="descripcio" size="60"/></p>
	<p>Preu <form:input path="preu"/> <form:errors path="preu" cssStyle="color:red"/></p>
	<p>Visible <form:checkbox path="visible"/></p>
	<p>Família <select name="families">
		<c:forEach var="f" items="${llistaFamilies}">
		<option value="${f.idFamilia}" ${f.idFamilia == (empty param.families ? objMenu.familiaMenu.idFamilia : param.families) ? 'selected' : ''}><c:out value="${f.descripcio}"/></option>
		</c:forEach>
	</select></p>
	<p>Imatge <c:if test="${not empty objMenu.imatge}"><img src="<c:url value='/imatges/${objMenu.imatge}'/>" height="60"/></c:if>
		<input type="file" name="fitxer"/></p>
	<p>Productes a triar a cada apartat (els marcats hi són; els altres es poden afegir):</p>
	<table><tr>
	<c:forEach var="tipus" items="A,B,C,D">
	<td>Apartat ${tipus}<br/>
		<select name="llistaproductes${tipus}" multiple size="8">
			<c:forEach var="p" items="${objMenu['productes'.concat(tipus)]}"><option value="${p.idProducte}" selected><c:out value="${p.titol}"/></option></c:forEach>
			<c:forEach var="p" items="${llistaProductes}"><c:set var="triat" value=""/>
				<c:forEach var="id" items="${paramValues['llistaproductes'.concat(tipus)]}"><c:if test="${id == p.idProducte}"><c:set var="triat" value="selected"/></c:if></c:forEach>
				<option value="${p.idProducte}" ${triat}><c:out value="${p.titol}"/></option></c:forEach>
		</select></td>
	</c:forEach>
	</tr></table>
	<c:set var="idOrdre" value="idMenu"/><c:set var="titolOrdre" value="titol"/>
	<%@ include file="ordrePresentacio.jspf"%>
	<p><input type="submit" value="Desar"/></p>
</form:form>
<c:if test="${objMenu.idMenu != 0}">
<form action="<c:url value='/admin/esborrarMenu'/>" method="post">
	<input type="hidden" name="idMenu" value="${objMenu.idMenu}"/><input type="submit" value="Esborrar el menú"/>
</form>
</c:if>
</body>
</html>
