<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Excel导入记录</title>
<style>
    body { font-size: 12px; } table { border-collapse: collapse; } td, th { border: 1px solid #ccc; padding: 3px; }
</style>
</head>
<body>
<form id="search" onsubmit="load(1); return false;">
    导入名称 <input name="sysLookupName">
    操作人 <input name="operatorPerson">
    <button type="submit">查询</button>
    <button type="button" onclick="remove()">删除</button>
</form>
<table id="grid">
    <thead><tr><th></th><th>导入名称</th><th>总条数</th><th>成功条数</th><th>失败条数</th><th>错误文件</th><th>操作人</th><th>导入时间</th></tr></thead>
    <tbody></tbody>
</table>
<p><button onclick="load(page - 1)">上一页</button> <span id="pager"></span> <button onclick="load(page + 1)">下一页</button></p>
<script>
var base = '${pageContext.request.contextPath}/platform/';
// the jqGrid form of the list (allImportResultsjq) gives the row count as records, the EasyUI form as total
var list = '${empty listUrl ? "allImportResults" : listUrl}';
var page = 1, rows = 20, count = 0;

function text(value) {
    var cell = document.createElement('td');
    cell.textContent = value == null ? '' : value;
    return cell;
}
function param() {
    var conditions = {};
    new FormData(document.getElementById('search')).forEach(function (value, key) { if (value) conditions[key] = value; });
    return Object.keys(conditions).length ? JSON.stringify(conditions) : '';
}
function load(p) {
    if (p < 1 || (p > 1 && (p - 1) * rows >= count)) return;
    page = p;
    var query = new URLSearchParams({page: page, rows: rows, param: param()});
    fetch(base + 'excelImportResult/' + list + '?' + query, {credentials: 'same-origin'}).then(function (r) { return r.json(); })
        .then(function (result) {
            count = result.records !== undefined ? result.records : result.total;
            var body = document.querySelector('#grid tbody');
            body.innerHTML = '';
            result.rows.forEach(function (row) {
                var tr = document.createElement('tr');
                var check = document.createElement('td');
                check.innerHTML = '<input type="checkbox">';
                check.firstChild.value = row.ID;
                tr.appendChild(check);
                [row.SYS_LOOKUP_NAME, row.TOTAL_COUNT, row.SUCCESS_COUNT, row.FAIL_COUNT].forEach(function (v) { tr.appendChild(text(v)); });
                var file = text('');
                if (row.FILE_URL) {
                    var link = document.createElement('a');
                    link.href = base + 'excelImportController/downErroeFile?fileName=' + encodeURIComponent(row.FILE_URL);
                    link.textContent = '下载';
                    file.appendChild(link);
                }
                tr.appendChild(file);
                tr.appendChild(text(row.OPERATOR_PERSON));
                tr.appendChild(text(row.CREATION_DATE));
                body.appendChild(tr);
            });
            document.getElementById('pager').textContent = '第 ' + page + ' 页, 共 ' + count + ' 条';
        });
}
function remove() {
    var ids = Array.prototype.map.call(document.querySelectorAll('#grid tbody input:checked'), function (c) { return c.value; });
    if (!ids.length || !confirm('删除选中的导入记录及其错误文件?')) return;
    fetch(base + 'excelImportResult/deleteImportResults', {method: 'POST', credentials: 'same-origin',
        body: new URLSearchParams({ids: ids.join(',')})}).then(function () { load(1); });
}
load(1);
</script>
</body>
</html>
