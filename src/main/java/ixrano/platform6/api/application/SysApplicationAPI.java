/*
 * Contract for reading registered applications: list all of them, look one up by id, and give the
 * id of the running application.
 */
package ixrano.platform6.api.application;

import ixrano.platform6.api.application.dto.SysApplication;

import java.util.List;

/**
 * 应用
 */
public interface SysApplicationAPI {

    List<SysApplication> getAllSysApplicationList();

    /** 应用, 没有时为 null */
    SysApplication getSysApplication(String appId);

    /** 本应用的id */
    String getCurrentAppId();
}
