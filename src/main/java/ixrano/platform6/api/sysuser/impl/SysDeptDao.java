package ixrano.platform6.api.sysuser.impl;

import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.core.dao.hibernate.HibernateDao;

import org.springframework.stereotype.Repository;

/**
 * 部门的 Hibernate DAO
 */
@Repository
public class SysDeptDao extends HibernateDao<SysDept, String> {
}
