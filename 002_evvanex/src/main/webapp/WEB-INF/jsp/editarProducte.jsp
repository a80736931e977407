<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form"%>
<html>
<head><title>EvvaNex - Producte</title></head>
<body>
<h1>Producte</h1>
<p><a href="<c:url value='/admin/mostrarProductes'/>">Productes</a></p>
<%@ include file="missatges.jspf"%>
<form:form modelAttribute="objProducte" action="${pageContext.request.contextPath}/admin/desarProducte" method="post" enctype="multipart/form-data">
	<form:hidden path="idProducte"/>
	<form:hidden path="ordre"/>
	<form:hidden path="imatge"/>
	<p>Títol <form:input path="titol"/> <form:errors path="titol" cssStyle="color:red"/></p>
	<p>Descripció <form:input path="descripcio" size="60"/></p>
	<p>Preu <form:input path="preu"/> <form:errors path="preu" cssStyle="color:red"/></p>
	<p>Visible <form:checkbox path="visible"/></p>
	<p>Família <select name="families">
		<c:forEach var="f" items="${llistaFamilies}">
		<option value="${f.idFamilia}" ${f.idFamilia == (empty param.families ? objProducte.familiaProducte.idFamilia : param.families) ? 'selected' : ''}><c:out value="${f.descripcio}"/></option>
		</c:forEach>
	</select></p>
	<p>Imatge <c:if test="${not empty objProducte.imatge}"><img src="<c:url value='/imatges/${objProducte.imatge}'/>" height="60"/></c:if>
		<input type="file" name="fitxer"/></p>
	<c:set var="idOrdre" value="idProducte"/><c:set var="titolOrdre" value="titol"/>
	<%@ include file="ordrePresentacio.jspf"%>
	<p><input type="submit" value="Desar"/></p>
</form:form>
<c:if test="${objProducte.idProducte != 0}">
<form action="<c:url value='/admin/esborrarProducte'/>" method="post">
	<input type="hidden" name="idProducte" value="${objProducte.idProducte}"/><input type="submit" value="Esborrar el producte"/>
</form>
</c:if>
</body>
</html>
