/*
 * Plain holder of two string values, gn and fn, each with a getter and setter and no logic.
 */
package ixrano.platform6.modules.system.plupload.domain;

public class FastDfsLocation {
    private String gn;
    private String fn;

    public String getGn() {
        return gn;
    }

    public void setGn(String gn) {
        this.gn = gn;
    }

    public String getFn() {
        return fn;
    }

    public void setFn(String fn) {
        this.fn = fn;
    }
}
