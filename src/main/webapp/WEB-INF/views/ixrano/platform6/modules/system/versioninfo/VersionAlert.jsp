<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>关于</title>
</head>
<body>
<div id="getVersionInfo"></div>
<div id="getLicenseInfo"></div>
<script>
['getVersionInfo', 'getLicenseInfo'].forEach(function (name) {
    fetch('${pageContext.request.contextPath}/platform/systemversion/' + name, {credentials: 'same-origin'})
        .then(function (response) { return response.text(); })
        .then(function (html) { document.getElementById(name).innerHTML = html; });
});
</script>
</body>
</html>
