<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="org.springframework.web.util.HtmlUtils" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Excel导入</title>
<style>body { font-size: 12px; }</style>
</head>
<body>
<%-- the model (path, excelFileId, fileName = the import's bean name, ext, extParam) as escaped data attributes --%>
<form id="upload" onsubmit="importExcel(); return false;"
      data-path="<%= HtmlUtils.htmlEscape(String.valueOf(request.getAttribute("path"))) %>"
      data-file-id="<%= HtmlUtils.htmlEscape(String.valueOf(request.getAttribute("excelFileId"))) %>"
      data-template="<%= HtmlUtils.htmlEscape(String.valueOf(request.getAttribute("fileName"))) %>.xls"
      data-ext-param="<%= HtmlUtils.htmlEscape(String.valueOf(request.getAttribute("extParam"))) %>">
    <p><a id="template">下载导入模版</a></p>
    <p>Excel文件(.xls 或 .xlsx) <input type="file" name="impExcelFile" accept=".xls,.xlsx"> <button id="submit" type="submit">导入</button></p>
</form>
<p id="message"></p>
<p><a id="errorFile" style="display:none">下载错误文件</a></p>
<script>
var root = '${pageContext.request.contextPath}/';
var form = document.getElementById('upload');
var fileId = form.dataset.fileId;
document.getElementById('template').href = root + 'platform/excelImportController/templateDown?fileName='
    + encodeURIComponent(form.dataset.template);

function post(url, body) {
    return fetch(root + url, {method: 'POST', body: body, credentials: 'same-origin'});
}
function importExcel() {
    var file = form.impExcelFile.files[0];
    var message = document.getElementById('message');
    if (!file) {
        message.textContent = '请选择Excel文件';
        return;
    }
    var upload = new FormData();
    upload.append('impExcelFile', file);
    document.getElementById('submit').disabled = true;
    message.textContent = '正在导入...';
    post('platform/excelImportController/uploadExcel/' + fileId, upload).then(function (r) { return r.text(); }).then(function (text) {
        if (text) throw new Error(text);
        return post(form.dataset.path, new URLSearchParams({datas: JSON.stringify({excelFileId: fileId}), extPara: form.dataset.extParam}));
    }).then(function (r) { return r.json(); }).then(function (result) {
        message.textContent = result.msg;
        // the error workbook has the uploaded file's name: <excelFileId>.<ext>
        var failed = /失败 (\d+) 条/.exec(result.msg);
        if (failed && failed[1] !== '0') {
            var link = document.getElementById('errorFile');
            link.href = root + 'platform/excelImportController/downErroeFile?fileName='
                + encodeURIComponent(fileId + '.' + file.name.split('.').pop().toLowerCase());
            link.style.display = '';
        }
    }).catch(function (e) {
        message.textContent = '导入失败：' + e.message;
    });
}
</script>
</body>
</html>
