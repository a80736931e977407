package cn.talvoria.clean;

import cn.talvoria.StorageType;
import cn.talvoria.po.PhysicalFile;
import cn.talvoria.service.CleanService;
import cn.talvoria.service.DeleteFileService;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 实体文档回收
 *
 */
public class PhysicalFileCleanContext {

    /** The logger. */
    private static Log log = LogFactory.getLog(PhysicalFileCleanContext.class);

    /**
     * 清理服务
     */
    private CleanService cleanService;

    /**
     * 文档服务
     */
    private DeleteFileService delService;

    /**
     * Gets the clean service.
     *
     * @return the clean service
     */
    public CleanService getCleanService() {
        return cleanService;
    }

    /**
     * Sets the clean service.
     *
     * @param cleanService
     *            the new clean service
     */
    public void setCleanService(CleanService cleanService) {
        this.cleanService = cleanService;
    }

    /**
     * Gets the del service.
     *
     * @return the del service
     */
    public DeleteFileService getDelService() {
        return delService;
    }

    /**
     * Sets the del service.
     *
     * @param delService
     *            the new del service
     */
    public void setDelService(DeleteFileService delService) {
        this.delService = delService;
    }

    /**
     * <ol>
     * <li>取出文档引擎管理下的应清理物理文档。</li>
     * <li>取出专库专用下的应清理物理文档。</li>
     * <li>删除实体文档。</li>
     * </ol>
     * 
     */
    public void clean() {
        // Both lists are taken from cleanService before anything is deleted from storage.
        List<PhysicalFile> pfs1 = cleanService.removePF(StorageType.FILEPOOL);
        List<PhysicalFile> pfs2 = cleanService.removePF(StorageType.SELFDEFINED);
        // The SELFDEFINED files are deleted even if deleting the FILEPOOL files throws, because
        // both lists were already taken.
        try {
            delService.removeFiles(pfs1);
            // The count is the size of the list handed over, not a confirmed number of deletions.
            log.info("recycle FILEPOOL PhysicalFile amount:" + pfs1.size());
        } finally {
            delService.removeFiles(pfs2);
            log.info("recycle SELFDEFINED PhysicalFile amount:" + pfs2.size());
        }
    }
}
