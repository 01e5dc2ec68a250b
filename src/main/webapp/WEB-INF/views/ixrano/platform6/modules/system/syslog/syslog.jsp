<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>系统日志</title>
<style>
    body { font-size: 12px; } table { border-collapse: collapse; } td, th { border: 1px solid #ccc; padding: 3px; }
</style>
</head>
<body>
<form id="search" onsubmit="load(1); return false;">
    <span style="${m ? '' : 'display:none'}">应用 <select id="appId" onchange="loadArchives()"></select></span>
    日志表 <select id="logTable" onchange="load(1)"></select>
    标题 <input name="syslogTitle">
    操作人 <input name="syslogUsernameZh">
    日志类型 <select name="syslogType" id="syslogType"><option value=""></option></select>
    操作类型 <select name="syslogOp"><option value=""></option><option value="insert">新增</option><option value="update">修改</option>
        <option value="delete">删除</option><option value="select">查询</option><option value="login">登录</option></select>
    开始时间 <input name="syslogTimeBegin" placeholder="yyyy-MM-dd HH:mm:ss">
    结束时间 <input name="syslogTimeEnd" placeholder="yyyy-MM-dd HH:mm:ss">
    <button type="submit">查询</button>
    <button type="button" onclick="exportLog('exportClient')">导出本页</button>
    <button type="button" onclick="exportLog('exportServer')">导出全部</button>
    <button type="button" onclick="archive()">归档</button>
</form>
<p id="warning" style="color:red"></p>
<table id="grid"><thead></thead><tbody></tbody></table>
<p><button onclick="load(page - 1)">上一页</button> <span id="pager"></span> <button onclick="load(page + 1)">下一页</button></p>
<form id="export" method="post"><input type="hidden" name="fileName" value="系统日志"></form>
<script>
var base = '${pageContext.request.contextPath}/platform/syslog/';
var columns = [{field: 'syslogTime', title: '操作时间'}, {field: 'syslogTitle', title: '标题'}, {field: 'syslogModule', title: '模块'},
    {field: 'syslogUsernameZh', title: '操作人'}, {field: 'syslogIp', title: 'IP'}, {field: 'syslogType', title: '日志类型'},
    {field: 'syslogOp', title: '操作类型'}, {field: 'syslogResult', title: '操作结果'}, {field: 'sysApplicationId', title: '应用'}];
var page = 1, rows = 20, total = 0, data = [];

function getJson(url, options) {
    return fetch(url, Object.assign({credentials: 'same-origin'}, options)).then(function (r) { return r.json(); });
}
function options(select, items, value, text) {
    select.innerHTML = '';
    items.forEach(function (item) { select.add(new Option(item[text], item[value])); });
}
function appId() { return document.getElementById('appId').value || '1'; }
function logTable() { return document.getElementById('logTable').value || '-1'; }
function param() {
    var conditions = {};
    new FormData(document.getElementById('search')).forEach(function (value, key) { if (value) conditions[key] = value; });
    return Object.keys(conditions).length ? JSON.stringify(conditions) : '';
}
function load(p) {
    if (p < 1 || (p > 1 && (p - 1) * rows >= total)) return;
    page = p;
    var query = new URLSearchParams({page: page, rows: rows, param: param()});
    getJson(base + 'getSysLogDataByPage/' + appId() + '/' + logTable() + '?' + query).then(function (result) {
        total = result.total; data = result.rows;
        document.querySelector('#grid thead').innerHTML = '<tr>' + columns.map(function (c) { return '<th>' + c.title + '</th>'; }).join('') + '</tr>';
        var body = document.querySelector('#grid tbody');
        body.innerHTML = '';
        data.forEach(function (row) {
            var tr = body.insertRow();
            columns.forEach(function (c) {
                tr.insertCell().textContent = c.field === 'syslogTime' ? new Date(row[c.field]).toLocaleString() : (row[c.field] || '');
            });
        });
        document.getElementById('pager').textContent = page + ' / ' + Math.max(1, Math.ceil(total / rows)) + '，共 ' + total + ' 条';
    });
    getJson(base + 'sysLogCount?' + new URLSearchParams({appId: appId(), logTable: logTable()})).then(function (count) {
        document.getElementById('warning').textContent = count.total > count.threshold ? '日志数已超过 ' + count.threshold + ' 条，请归档。' : '';
    });
}
function loadArchives() {
    getJson(base + 'getSysLogArchived?appId=' + appId()).then(function (result) {
        var archives = result.json.length ? result.json : [{archiveTableName: '-1', archiveName: '当前日志'}];
        options(document.getElementById('logTable'), archives, 'archiveTableName', 'archiveName');
        document.getElementById('logTable').value = '-1';
        load(1);
    });
}
function exportLog(action) {
    var form = document.getElementById('export');
    form.action = base + action;
    var fields = {dataGridFields: JSON.stringify(columns), datas: JSON.stringify(data), appid: appId(), logTable: logTable(),
        total: String(total), param: param()};
    Object.keys(fields).forEach(function (name) {
        var input = form.elements[name] || form.appendChild(Object.assign(document.createElement('input'), {type: 'hidden', name: name}));
        input.value = fields[name];
    });
    form.submit();
}
function archive() {
    if (!confirm('归档当前日志？')) return;
    getJson(base + 'archiveLog/' + appId(), {method: 'POST'}).then(function (result) {
        alert(result.flag === 'success' ? '归档完成' : '归档失败：' + result.msg);
        loadArchives();
    });
}
getJson('${pageContext.request.contextPath}/platform/h5/view/common/select/SelectController/selectAppName').then(function (apps) {
    options(document.getElementById('appId'), apps, 'id', 'applicationName');
    loadArchives();
});
getJson(base + 'initSysLogType').then(function (types) {
    types.forEach(function (type) { document.getElementById('syslogType').add(new Option(type.lookupName, type.lookupCode)); });
});
</script>
</body>
</html>
