/*
 * Generic data access for one entity type through the current Hibernate session. A subclass fixes
 * the entity type with its type argument, which the constructor reads by reflection, and all HQL
 * built here names that class. save and update first stamp audit properties through
 * PojoUtil.setSysProperties. Queries written with ? placeholders are renumbered into ordinal
 * parameters before their values are bound.
 */
package ixrano.platform6.core.dao.hibernate;

import ixrano.platform6.commons.utils.PojoUtil;
import ixrano.platform6.core.dao.Paging;
import ixrano.platform6.core.dao.PropertyFilter;
import ixrano.platform6.core.properties.PlatformConstant;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 单实体的 Hibernate 泛型 DAO
 */
public class HibernateDao<T, PK extends Serializable> {

    @Autowired
    protected SessionFactory sessionFactory;

    protected final Class<T> entityClass;

    @SuppressWarnings("unchecked")
    public HibernateDao() {
        // This only works for a subclass with concrete type arguments, such as class UserDao
        // extends HibernateDao<User, String>. Instantiating HibernateDao directly has no
        // ParameterizedType superclass and fails with ClassCastException.
        this.entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Session getSession() {
        // Unlike CommonHibernateDao2, there is no fallback here, so this needs a session bound to
        // the current context.
        return sessionFactory.getCurrentSession();
    }

    public T get(PK id) {
        return getSession().get(entityClass, id);
    }

    public List<T> get(Collection<PK> ids) {
        List<T> list = new ArrayList<T>();
        for (PK id : ids) {
            // Ids with no matching row are skipped, so the list can be shorter than ids. It
            // follows the iteration order of ids.
            T entity = get(id);
            if (entity != null) {
                list.add(entity);
            }
        }
        return list;
    }

    public List<T> getAll() {
        return find("from " + entityClass.getName());
    }

    public void save(T entity) {
        // Audit properties are stamped before save so that they go into the insert.
        PojoUtil.setSysProperties(entity, PlatformConstant.OpType.insert);
        getSession().save(entity);
    }

    public void update(T entity) {
        PojoUtil.setSysProperties(entity, PlatformConstant.OpType.update);
        getSession().update(entity);
    }

    public void delete(T entity) {
        getSession().delete(entity);
    }

    public void delete(PK id) {
        // load never returns null, so the reference can be passed straight to delete without a
        // check.
        getSession().delete(getSession().load(entityClass, id));
    }

    /**
     * @param hql    以 ? 为位置参数的 HQL, 执行前编号为 ?1, ?2 ...
     */
    @SuppressWarnings("unchecked")
    public <X> List<X> find(String hql, Object... values) {
        return (List<X>) createQuery(hql, values).list();
    }

    @SuppressWarnings("unchecked")
    public <X> X findUnique(String hql, Object... values) {
        return (X) createQuery(hql, values).uniqueResult();
    }

    @SuppressWarnings("unchecked")
    public <X> X findUnique(String hql, Map<String, ?> values) {
        // Named parameters are used here: setProperties binds each :name in the HQL to the map
        // entry with the same key.
        return (X) getSession().createQuery(hql).setProperties(values).uniqueResult();
    }

    public T findUniqueBy(String propertyName, Object value) {
        // findUniqueBy("loginName", "a") runs from Entity where loginName = ?1 with "a" bound. No
        // match returns null, and more than one match makes uniqueResult throw.
        return findUnique("from " + entityClass.getName() + " where " + propertyName + " = ?", value);
    }

    /**
     * 按属性过滤并按 page 的排序分页查询, 结果和总数写回 page
     */
    @SuppressWarnings("unchecked")
    public Paging<T> findPage(Paging<T> page, List<PropertyFilter> filters) {
        StringBuilder where = new StringBuilder();
        // Filter i becomes property = :pi, so two filters give where name = :p0 and dept = :p1.
        for (int i = 0; i < filters.size(); i++) {
            where.append(i == 0 ? " where " : " and ").append(filters.get(i).getPropertyName()).append(" = :p").append(i);
        }
        String from = "from " + entityClass.getName() + where;
        // The count query shares the same from and where text but has no order by.
        Query<Long> count = getSession().createQuery("select count(*) " + from);
        // orderBy and order are joined into the HQL as text, not bound as parameters.
        String order = page.getOrderBy() == null ? "" : " order by " + page.getOrderBy() + " " + page.getOrder();
        Query<T> query = getSession().createQuery(from + order);
        // Both queries get identical values, so the total count and the page describe the same
        // rows.
        for (int i = 0; i < filters.size(); i++) {
            count.setParameter("p" + i, filters.get(i).getMatchValue());
            query.setParameter("p" + i, filters.get(i).getMatchValue());
        }
        // count(*) returns a Long, and it is 0 when no rows match.
        page.setTotalCount(count.uniqueResult());
        // pageNo 1 with pageSize 10 reads rows 0 to 9. pageNo must be at least 1 for the offset to
        // be non-negative.
        query.setFirstResult((page.getPageNo() - 1) * page.getPageSize()).setMaxResults(page.getPageSize());
        page.setResult(query.list());
        return page;
    }

    private Query<?> createQuery(String hql, Object... values) {
        StringBuilder numbered = new StringBuilder();
        int index = 0;
        // Each ? gets the next number, so a = ? and b = ? becomes a = ?1 and b = ?2. A ? inside a
        // string literal is numbered as well.
        for (char c : hql.toCharArray()) {
            numbered.append(c);
            if (c == '?') {
                numbered.append(++index);
            }
        }
        Query<?> query = getSession().createQuery(numbered.toString());
        for (int i = 0; i < values.length; i++) {
            // values[i] binds to position i + 1, matching the numbering above, so values[0] fills
            // ?1.
            query.setParameter(i + 1, values[i]);
        }
        return query;
    }
}
