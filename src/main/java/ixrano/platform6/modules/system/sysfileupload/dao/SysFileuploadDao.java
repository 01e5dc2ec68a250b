/*
 * Reads one attachment row by its string primary key straight from the current Hibernate session.
 */
package ixrano.platform6.modules.system.sysfileupload.dao;

import ixrano.platform6.core.dao.hibernate.HibernateDao;
import ixrano.platform6.modules.system.sysfileupload.domain.SysFileUpload;

import org.springframework.stereotype.Component;

/**
 * 附件数据访问类
 */
@Component
public class SysFileuploadDao extends HibernateDao<SysFileUpload, String> {
    @Override
    public SysFileUpload get(String id){
        // Session.get returns null when no row has this id.
        return this.getSession().get(SysFileUpload.class, id);
    }
}
