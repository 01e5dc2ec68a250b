package ixrano.platform6.modules.system.quartz.core.db.dao;

import ixrano.platform6.modules.system.quartz.core.domain.Variable;

import java.util.Collection;

public interface VariableDao {

    void insertVariable(Variable property);
    void updateVariable(Variable property);
    void deleteVariable(Variable property);

    /**
     * Five Strings in a fixed order, so swapped arguments still compile; keep call sites aligned
     * with it.
     */
    Collection<Variable> findVariable(String variableName, String variableType, String entryId,
            String entryTable, String value);
}
