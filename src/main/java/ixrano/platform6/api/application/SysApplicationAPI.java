package ixrano.platform6.api.application;

import ixrano.platform6.api.application.dto.SysApplication;

import java.util.List;

/**
 * 应用
 */
public interface SysApplicationAPI {

    List<SysApplication> getAllSysApplicationList();
}
