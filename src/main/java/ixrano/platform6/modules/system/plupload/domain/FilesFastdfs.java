/*
 * Hibernate entity mapped to the FILES_FASTDFS table, one row per stored piece. Each row links to
 * a temp record and carries a storage location string and an ordering number.
 */
package ixrano.platform6.modules.system.plupload.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "FILES_FASTDFS")
public class FilesFastdfs {

    /**
     * id
     */
    private String id;

    /**
     * Maps to TEMP_FAST_ID, which is declared non-null and at most 50 characters, so every row
     * must carry it before saving.
     */
    private String tempFastId;
    /**
     * fastdfs分卷存储链接
     */
    private String fastdfsLocation;
    /**
     * 排序
     */
    private Integer orderBy;

    /**
     * Mapping annotations sit on the getters, so the persistence provider reads and writes these
     * values through the accessors.
     */
    @Id
    @Column(name = "ID", nullable = false, length = 50)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    @Column(name = "TEMP_FAST_ID", nullable = false, length = 50)
    public String getTempFastId() {
        return tempFastId;
    }

    public void setTempFastId(String tempFastId) {
        this.tempFastId = tempFastId;
    }

    @Column(name = "FASTDFS_LOCATION", length = 4000)
    public String getFastdfsLocation() {
        return fastdfsLocation;
    }

    public void setFastdfsLocation(String fastdfsLocation) {
        this.fastdfsLocation = fastdfsLocation;
    }

    /**
     * Nullable Integer, so rows without an ordering value are allowed.
     */
    @Column(name = "ORDER_BY", length = 10)
    public Integer getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(Integer orderBy) {
        this.orderBy = orderBy;
    }
}
