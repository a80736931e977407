<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form"%>
<html>
<head><title>EvvaNex - Família</title></head>
<body>
<h1>Família</h1>
<p><a href="<c:url value='/admin/mostrarFamilies'/>">Famílies</a></p>
<%@ include file="missatges.jspf"%>
<form:form modelAttribute="objFamilia" action="${pageContext.request.contextPath}/admin/desarFamilia" method="post">
	<form:hidden path="idFamilia"/>
	<form:hidden path="ordre"/>
	<p>Descripció <form:input path="descripcio"/> <form:errors path="descripcio" cssStyle="color:red"/></p>
	<p>Visible <form:checkbox path="visible"/></p>
	<table><tr>
	<td>Productes de la família<br/>
		<select name="productes" multiple size="8">
			<c:forEach var="p" items="${objFamilia.productes}"><option value="${p.idProducte}" selected><c:out value="${p.titol}"/></option></c:forEach>
		</select></td>
	<td>Afegir-hi productes<br/>
		<select name="productes" multiple size="8">
			<c:forEach var="p" items="${llistaProductes}">
				<c:set var="vinculat" value="false"/>
				<c:forEach var="fp" items="${objFamilia.productes}"><c:if test="${fp.idProducte == p.idProducte}"><c:set var="vinculat" value="true"/></c:if></c:forEach>
				<c:if test="${!vinculat}"><option value="${p.idProducte}"><c:out value="${p.titol}"/></option></c:if>
			</c:forEach>
		</select></td>
	<td>Menús de la família<br/>
		<select name="menus" multiple size="8">
			<c:forEach var="m" items="${objFamilia.menus}"><option value="${m.idMenu}" selected><c:out value="${m.titol}"/></option></c:forEach>
		</select></td>
	<td>Afegir-hi menús<br/>
		<select name="menus" multiple size="8">
			<c:forEach var="m" items="${llistaMenus}">
				<c:set var="vinculat" value="false"/>
				<c:forEach var="fm" items="${objFamilia.menus}"><c:if test="${fm.idMenu == m.idMenu}"><c:set var="vinculat" value="true"/></c:if></c:forEach>
				<c:if test="${!vinculat}"><option value="${m.idMenu}"><c:out value="${m.titol}"/></option></c:if>
			</c:forEach>
		</select></td>
	</tr></table>
	<input type="hidden" name="_productes" value="on"/>
	<input type="hidden" name="_menus" value="on"/>
	<c:set var="idOrdre" value="idFamilia"/><c:set var="titolOrdre" value="descripcio"/>
	<%@ include file="ordrePresentacio.jspf"%>
	<p><input type="submit" value="Desar"/></p>
</form:form>
<c:if test="${objFamilia.idFamilia != 0}">
<form action="<c:url value='/admin/esborrarFamilia'/>" method="post">
	<input type="hidden" name="idFamilia" value="${objFamilia.idFamilia}"/><input type="submit" value="Esborrar la família"/>
</form>
</c:if>
</body>
</html>
