/*
 * Spring bean giving Hibernate data access for FilesFastdfs entities, keyed by String ids.
 */
package ixrano.platform6.modules.system.plupload.dao;

import ixrano.platform6.core.dao.hibernate.HibernateDao;
import ixrano.platform6.modules.system.plupload.domain.FilesFastdfs;

import org.springframework.stereotype.Component;

@Component
public class FilesFastdfsDao extends HibernateDao<FilesFastdfs, String> {
}
