<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>系统版本信息</title>
</head>
<body>
<h3>系统版本信息</h3>
<table id="versionInfo" border="1" cellspacing="0" cellpadding="4" style="font-size:12px;">
    <thead><tr><th>名称</th><th>版本</th><th>构建日期</th></tr></thead>
    <tbody></tbody>
</table>
<script>
fetch('${pageContext.request.contextPath}/platform/systemversion/getJarInfo', {credentials: 'same-origin'})
    .then(function (response) { return response.json(); })
    .then(function (data) {
        var body = document.querySelector('#versionInfo tbody');
        data.rows.forEach(function (row) {
            var tr = document.createElement('tr');
            [row.implementationTitle, row.implementationVersion, row.builtAt].forEach(function (value) {
                var td = document.createElement('td');
                td.textContent = value;
                tr.appendChild(td);
            });
            body.appendChild(tr);
        });
    });
</script>
</body>
</html>
