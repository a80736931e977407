/*
 * Marker interface with no methods; both configuration-seeding data providers implement it.
 */
package cn.talvoria.util;

public interface DataOperation {
}
