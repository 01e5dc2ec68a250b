/*
 * Variable service that forwards insert, update, delete and lookup of Variable records to a
 * VariableDao injected through the setter; saveVariable maps to the DAO's insert.
 */
package ixrano.platform6.modules.system.quartz.core.service.impl;

import ixrano.platform6.modules.system.quartz.core.db.dao.VariableDao;
import ixrano.platform6.modules.system.quartz.core.domain.Variable;
import ixrano.platform6.modules.system.quartz.core.service.VariableService;

import java.util.Collection;

public class VariableServiceImpl extends VariableService
{
	@Override
    public void saveVariable(Variable variable)
    {
        variableDao.insertVariable(variable);
    }

	@Override
    public void updateVariable(Variable variable)
    {
        variableDao.updateVariable(variable);
    }

	@Override
    public void deleteVariable(Variable variable)
    {
        variableDao.deleteVariable(variable);
    }

	/**
	 * All five filter values reach the DAO unchanged, and its collection is returned as is.
	 */
	@Override
    public Collection<Variable> findVariable(String masterId, String module, String type, String meta1, String meta2)
    {
        return variableDao.findVariable(masterId, module, type, meta1, meta2);
    }

	/**
	 * Null until setVariableDao is called, so every operation needs it set first.
	 */
	private VariableDao variableDao;

    public VariableDao getVariableDao()
    {
        return variableDao;
    }

    public void setVariableDao(VariableDao variableDao)
    {
        this.variableDao = variableDao;
    }
}
