package cn.talvoria.clean;

import cn.talvoria.po.FileUploadRecord;

import java.util.List;

/**
 * 清理策略
 *
 */
public interface CleanStrategy {

    /**
     * 清理文档，但文档实体还存在。
     * 
     * @param fur
     */
    public void clean(FileUploadRecord fur);

    /**
     * 批量清理文档，但文档实体还存在。
     * 
     * @param furs
     */
    public void cleanBatch(List<FileUploadRecord> furs);

    /**
     * 根据数据库条件删除文档，但文档实体还存在。
     */
    public void cleanByDB();
}
