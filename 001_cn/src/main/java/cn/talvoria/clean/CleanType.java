package cn.talvoria.clean;

/**
 * 文档清理类型
 * <ul>
 * <li>Time:按照时间清理</li>
 * <li>Reference:按引用清理</li>
 * <li>Manul:手动清理</li>
 * </ul>
 *
 */
public enum CleanType {

    /**
     * CleanJob only runs the Reference and Time strategies. Manul is not scheduled by it.
     */
    Time, Reference, Manul
}
