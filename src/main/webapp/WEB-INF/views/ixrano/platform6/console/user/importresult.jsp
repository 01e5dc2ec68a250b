<% request.setAttribute("listUrl", "allImportResultsjq"); %>
<%@ include file="/WEB-INF/views/ixrano/platform6/modules/system/sysexcelimporthistory/excelimportresult.jsp" %>
