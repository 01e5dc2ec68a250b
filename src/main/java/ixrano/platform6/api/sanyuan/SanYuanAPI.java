package ixrano.platform6.api.sanyuan;

/**
 * 三员管理
 */
public interface SanYuanAPI {

    /** 是否启用三员管理: 启用时选人不显示管理员 */
    boolean sanYuanEnable();
}
