<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html>
<head><title>EvvaNex - Comandes</title></head>
<body>
<h1>EvvaNex</h1>
<p>
<c:forEach var="f" items="${llistaFamilies}">
	<a href="<c:url value='/public/productesFamilia?familiaId=${f.idFamilia}'/>"><c:out value="${f.descripcio}"/></a> |
</c:forEach>
</p>

<c:if test="${productesFamilia != null}">
<h2>Productes</h2>
<table>
	<c:forEach var="p" items="${productesFamilia}">
	<tr>
		<td><c:if test="${not empty p.imatge}"><img src="<c:url value='/imatges/${p.imatge}'/>" height="60"/></c:if></td>
		<td><b><c:out value="${p.titol}"/></b><br/><c:out value="${p.descripcio}"/></td>
		<td>${p.preu}</td>
		<td><button type="button" class="afegir" data-descripcio="<c:out value='${p.titol}'/>" data-preu="${p.preu}">Afegir</button></td>
	</tr>
	</c:forEach>
</table>
<h2>Menús</h2>
<div id="menus"></div>
</c:if>

<h2>Cistella</h2>
<form id="cistella" action="<c:url value='/public/desarCistella'/>" method="post">
	<table id="linies" border="1"></table>
	<p>Total: <span id="total">0</span></p>
	<p><input type="submit" value="Fer la comanda i obtenir el tiquet"/> <button type="button" id="buidar">Buidar</button></p>
</form>

<script>
// La cistella es guarda al navegador mentre es canvia de família: línies {quantitat, descripcio, preu unitari}.
var cistella = JSON.parse(sessionStorage.getItem('cistella') || '[]');
function text(s) { var d = document.createElement('div'); d.textContent = s; return d.innerHTML; }

function afegeix(descripcio, preu) {
	var linia = cistella.filter(function (l) { return l.descripcio == descripcio; })[0];
	if (linia) linia.quantitat++; else cistella.push({quantitat: 1, descripcio: descripcio, preu: preu});
	mostra();
}

// Camps productesCistella[i].quantitat, .descripcio i .preu (el total de la línia), com els llegeix el tiquet
function mostra() {
	sessionStorage.setItem('cistella', JSON.stringify(cistella));
	var html = '', total = 0;
	cistella.forEach(function (l, i) {
		var import_ = Math.round(l.quantitat * l.preu * 100) / 100;
		total += import_;
		html += '<tr><td>' + l.quantitat + '</td><td>' + text(l.descripcio.split('::').join(' - ')) + '</td><td>' + import_
			+ '<input type="hidden" name="productesCistella[' + i + '].quantitat" value="' + l.quantitat + '"/>'
			+ '<input type="hidden" name="productesCistella[' + i + '].descripcio" value="' + text(l.descripcio).replace(/"/g, '&quot;') + '"/>'
			+ '<input type="hidden" name="productesCistella[' + i + '].preu" value="' + import_ + '"/></td></tr>';
	});
	document.getElementById('linies').innerHTML = html;
	document.getElementById('total').textContent = Math.round(total * 100) / 100;
}

document.querySelectorAll('.afegir').forEach(function (b) {
	b.onclick = function () { afegeix(b.dataset.descripcio, parseFloat(b.dataset.preu)); };
});
document.getElementById('buidar').onclick = function () { cistella = []; mostra(); };
document.getElementById('cistella').onsubmit = function () {
	if (cistella.length == 0) return false;
	setTimeout(function () { cistella = []; mostra(); }, 500);
};

// Els menús de la família, i per a cada menú un producte a triar de cada apartat
<c:if test="${productesFamilia != null}">
fetch('<c:url value="/public/menusFamiliaJSON?familiaId=${param.familiaId}"/>').then(function (r) { return r.json(); }).then(function (menus) {
	menus.forEach(function (menu) {
		var div = document.createElement('div');
		div.innerHTML = '<p><b>' + text(menu.titol) + '</b> ' + menu.preu + '</p>';
		document.getElementById('menus').appendChild(div);
		fetch('<c:url value="/public/productesMenuJSON"/>?menuId=' + menu.idMenu).then(function (r) { return r.json(); }).then(function (productes) {
			var apartats = {};
			productes.forEach(function (p) { (apartats[p.tipus] = apartats[p.tipus] || []).push(p.titol); });
			var selects = Object.keys(apartats).sort().map(function (tipus) {
				var s = document.createElement('select');
				s.name = 'apartat' + tipus;
				apartats[tipus].forEach(function (t) { s.add(new Option(t, t)); });
				div.appendChild(s);
				return s;
			});
			var b = document.createElement('button');
			b.type = 'button';
			b.textContent = 'Afegir el menú';
			b.onclick = function () {
				afegeix([menu.titol].concat(selects.map(function (s) { return s.value; })).join('::'), menu.preu);
			};
			div.appendChild(b);
		});
	});
});
</c:if>
mostra();
</script>
</body>
</html>
