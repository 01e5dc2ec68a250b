/*
 * Hibernate entity for the FILES_TEMP table, describing one upload in progress. It tracks the file
 * name, the current chunk count against the total, and the parent table and record it is attached
 * to. It also holds a storage location for small files, plus category, secret level, size and a
 * date kept as text. Only the ID column is declared non-null, so every other field may be left
 * empty. The service interface reads and updates these rows by file name and parent ids, and
 * updates the chunk count together with a date string.
 */
package ixrano.platform6.modules.system.plupload.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "FILES_TEMP")
public class FilesTemp {

    /**
     * id
     */
    private String id;
    /**
     * 文件名
     */
    private String filename;
    /**
     * 当前上传次数
     */
    private Integer schunk;
    /**
     * 共上传次数
     */
    private Integer schunks;

    //非必须
    /**
     * 附属表名
     */
    private String parentTableId;
    /**
     * 附属表数据id
     */
    private String parentRegisterId;
    /**
     * 存储链接(小文件)
     */
    private String fastdfsLocation;

    //非必须
    /**
     * 附件类型
     */
    private String attachCategory;
    /**
     * 密级
     */
    private String secretLevel;
    /**
     * 文件大小
     */
    private Integer fileSize;
    /**
     * 创建日期
     */
    private String lastdate;

    /**
     * Annotations are on getters, so the entity uses property access. The id is the only required
     * column and holds at most 50 characters.
     */
    @Id
    @Column(name = "ID", nullable = false, length = 50)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * File names longer than 100 characters do not fit this column.
     */
    @Column(name = "FILE_NAME", length = 100)
    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * Read together with schunks. For example, schunk 3 with schunks 5 records three of five
     * uploads done. No check here keeps schunk at or below schunks.
     */
    @Column(name = "SCHUNK", length = 10)
    public Integer getSchunk() {
        return schunk;
    }

    public void setSchunk(Integer schunk) {
        this.schunk = schunk;
    }

    @Column(name = "SCHUNKS", length = 10)
    public Integer getSchunks() {
        return schunks;
    }

    public void setSchunks(Integer schunks) {
        this.schunks = schunks;
    }

    /**
     * Together with the file name, this and the parent record id are what the service uses to look
     * up temp rows.
     */
    @Column(name = "PARENT_TABLE_ID", length = 50)
    public String getParentTableId() {
        return parentTableId;
    }

    public void setParentTableId(String parentTableId) {
        this.parentTableId = parentTableId;
    }

    @Column(name = "PARENT_REGISTER_ID", length = 50)
    public String getParentRegisterId() {
        return parentRegisterId;
    }

    public void setParentRegisterId(String parentRegisterId) {
        this.parentRegisterId = parentRegisterId;
    }

    /**
     * Same column name and 4000-character limit as in FilesFastdfs, but here it is used for a file
     * kept whole rather than split.
     */
    @Column(name = "FASTDFS_LOCATION", length = 4000)
    public String getFastdfsLocation() {
        return fastdfsLocation;
    }

    public void setFastdfsLocation(String fastdfsLocation) {
        this.fastdfsLocation = fastdfsLocation;
    }

    @Column(name = "ATTACH_CATEGORY", length = 32)
    public String getAttachCategory() {
        return attachCategory;
    }

    public void setAttachCategory(String attachCategory) {
        this.attachCategory = attachCategory;
    }

    @Column(name = "SECRET_LEVEL", length = 32)
    public String getSecretLevel() {
        return secretLevel;
    }

    public void setSecretLevel(String secretLevel) {
        this.secretLevel = secretLevel;
    }

    /**
     * Integer caps the value at 2147483647, and it may be null.
     */
    @Column(name = "FILE_SIZE", length = 10)
    public Integer getFileSize() {
        return fileSize;
    }

    public void setFileSize(Integer fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Held as free text up to 100 characters, with no date type or format enforced here.
     */
    @Column(name = "LASTDATE", length = 100)
    public String getLastdate() {
        return lastdate;
    }

    public void setLastdate(String lastdate) {
        this.lastdate = lastdate;
    }
}
