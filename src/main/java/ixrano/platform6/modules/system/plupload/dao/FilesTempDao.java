/*
 * Spring bean giving Hibernate data access for FilesTemp entities, keyed by String ids.
 */
package ixrano.platform6.modules.system.plupload.dao;

import ixrano.platform6.core.dao.hibernate.HibernateDao;
import ixrano.platform6.modules.system.plupload.domain.FilesTemp;

import org.springframework.stereotype.Component;

@Component
public class FilesTempDao extends HibernateDao<FilesTemp, String> {
}
