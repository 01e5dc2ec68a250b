/*
 * Insert, update and delete for Variable records, plus a lookup filtered by master id, module,
 * type and two meta values.
 */
package ixrano.platform6.modules.system.quartz.core.db.dao;

import ixrano.platform6.modules.system.quartz.core.domain.Variable;

import java.util.Collection;

public interface VariableDao {

    void insertVariable(Variable variable);
    void updateVariable(Variable variable);
    void deleteVariable(Variable variable);

    Collection<Variable> findVariable(String masterId, String module, String type, String meta1,
            String meta2);
}
