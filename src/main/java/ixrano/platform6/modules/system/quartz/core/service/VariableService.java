/*
 * Abstract store for Variable records: save, update, delete, and a search on the owner, module,
 * type and the two meta fields.
 */
package ixrano.platform6.modules.system.quartz.core.service;

import ixrano.platform6.modules.system.quartz.core.domain.Variable;

import java.util.Collection;

/**
 * 变量
 */
public abstract class VariableService {

    public abstract void saveVariable(Variable variable);

    public abstract void updateVariable(Variable variable);

    public abstract void deleteVariable(Variable variable);

    /** 条件为 null 时不限 */
    public abstract Collection<Variable> findVariable(String masterId, String module, String type, String meta1, String meta2);
}
