<%@ include file="/WEB-INF/views/ixrano/platform6/modules/system/sysexcelxml/importfromexcel/excelimport.jsp" %>
