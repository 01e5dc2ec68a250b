<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="ixrano.platform6.commons.utils.JsonHelper" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>修改任务</title>
<style> body { font-size: 12px; } label { display: inline-block; width: 80px; } </style>
</head>
<body>
<form id="job" onsubmit="save(); return false;">
    <input type="hidden" name="id">
    <p><label>名称</label><input name="name" required></p>
    <p><label>分组</label><select name="group" id="group"></select></p>
    <p><label>类型</label><select name="type">
        <option value="clazz">clazz</option><option value="quartzClazz">quartzClazz</option><option value="sql">sql</option>
        <option value="spring">spring</option><option value="sp">sp</option><option value="jar">jar</option></select></p>
    <p><label>执行程序</label><input name="program" size="60"></p>
    <p><label>cron</label><input name="cron" required></p>
    <p><label>状态</label><select name="status"><option value="S">停止</option><option value="R">运行</option></select></p>
    <p><label>描述</label><input name="description" size="60"></p>
    <p><label>日历</label><span id="calendars"></span></p>
    <p><label>变量</label><button type="button" onclick="addVariable({})">添加</button></p>
    <table id="variables"><tr><th>名称</th><th>数据类型</th><th>值</th><th></th></tr></table>
    <p><button type="submit">保存</button> <span id="result"></span></p>
</form>
<script>
var base = '${pageContext.request.contextPath}/platform/';
var job = <%= JsonHelper.getBaseInstance().writeValueAsString(request.getAttribute("job")) %> || {};
var jobCalendarIds = '${jobCalendarIds}'.split(',');
var form = document.getElementById('job');

function getJson(url) { return fetch(url, {credentials: 'same-origin'}).then(function (r) { return r.json(); }); }
function addVariable(variable) {
    var row = document.getElementById('variables').insertRow();
    ['name', 'dataType', 'value'].forEach(function (field) {
        var input = row.insertCell().appendChild(document.createElement('input'));
        input.dataset.field = field;
        input.value = variable[field] || (field === 'dataType' ? 'string' : '');
    });
    var remove = row.insertCell().appendChild(document.createElement('button'));
    remove.type = 'button'; remove.textContent = '删除'; remove.onclick = function () { row.remove(); };
}
function save() {
    ['name', 'group', 'type', 'program', 'cron', 'status', 'description'].forEach(function (key) { job[key] = form.elements[key].value; });
    var variables = [];
    document.querySelectorAll('#variables tr').forEach(function (row) {
        var inputs = row.querySelectorAll('input');
        if (inputs.length) variables.push({name: inputs[0].value, dataType: inputs[1].value, value: inputs[2].value});
    });
    var calendars = Array.from(document.querySelectorAll('#calendars input:checked')).map(function (c) { return c.value; });
    var body = new URLSearchParams({job: JSON.stringify(job), jobCalendarIds: calendars.join(','), variables: JSON.stringify(variables)});
    fetch(base + 'jobMaintainController/' + (job.id ? 'updateJob' : 'addJob'), {method: 'POST', credentials: 'same-origin', body: body})
        .then(function (r) { return r.json(); })
        .then(function (result) { document.getElementById('result').textContent = result.flag === 'success' ? '已保存' : '保存失败 ' + (result.error || ''); });
}
['name', 'type', 'program', 'cron', 'status', 'description', 'id'].forEach(function (key) { if (job[key]) form.elements[key].value = job[key]; });
getJson(base + 'jobMaintainController/loadGroupsRows').then(function (result) {
    result.rows.forEach(function (group) { document.getElementById('group').add(new Option(group.description, group.name)); });
    if (job.group) form.elements.group.value = job.group;
});
getJson(base + 'jobCalendarController/loadJobCalendars').then(function (result) {
    result.rows.forEach(function (calendar) {
        var label = document.getElementById('calendars').appendChild(document.createElement('label'));
        var box = label.appendChild(document.createElement('input'));
        box.type = 'checkbox'; box.value = calendar.id; box.checked = jobCalendarIds.indexOf(calendar.id) >= 0;
        label.appendChild(document.createTextNode(calendar.name));
    });
});
if (job.id) {
    getJson(base + 'jobMaintainController/findJobVariables?jobId=' + job.id).then(function (result) { (result.rows || []).forEach(addVariable); });
}
</script>
</body>
</html>
