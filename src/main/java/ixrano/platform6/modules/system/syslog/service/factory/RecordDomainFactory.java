/*
 * Turns the untyped new and old objects of a log call into a RecordDomain, accepting only BeanBase
 * instances. A null new object yields a record that later builds no log, and any other type raises
 * IllegalArgumentException.
 */
package ixrano.platform6.modules.system.syslog.service.factory;

import ixrano.platform6.core.domain.BeanBase;
import ixrano.platform6.modules.system.syslog.service.Record;

public class RecordDomainFactory implements RecordFactory {
    @Override
    public Record createRecord(Object newObj, Object oldObj) {
        BeanBase newBean = null;
        BeanBase oldBean = null;
        BeanBase cloneBean = null;
        if (newObj == null){
            return new RecordDomain(newBean,cloneBean);
        }else if (newObj instanceof BeanBase){
            newBean = (BeanBase) newObj;
            if (oldObj == null){
                // do nothing
            }
            else if (oldObj instanceof BeanBase){
                // 记录修改前数据的副本
                oldBean = (BeanBase) oldObj;
                // The record gets the result of clone() rather than the caller's object, so
                // reassigning the original's fields afterwards does not alter the prior state the
                // record keeps. How deep the copy goes depends on BeanBase.clone.
                cloneBean = (BeanBase) oldBean.clone();
            }else {
                throw new IllegalArgumentException(getClass().getSimpleName()+"参数obj2仅支持BeanBase");
            }
        }else {
            throw new IllegalArgumentException(getClass().getSimpleName()+"参数obj1仅支持BeanBase");
        }
        return new RecordDomain(newBean,cloneBean);
    }
}
