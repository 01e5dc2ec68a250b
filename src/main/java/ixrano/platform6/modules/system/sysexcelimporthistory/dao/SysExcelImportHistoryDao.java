/*
 * Spring bean giving Hibernate data access for SysExcelImportHistory entities, keyed by String
 * ids.
 */
package ixrano.platform6.modules.system.sysexcelimporthistory.dao;

import ixrano.platform6.core.dao.hibernate.HibernateDao;
import ixrano.platform6.modules.system.sysexcelimporthistory.domain.SysExcelImportHistory;

import org.springframework.stereotype.Component;

@Component
public class SysExcelImportHistoryDao extends HibernateDao<SysExcelImportHistory, String> {
}
