package cn.talvoria.dao;

import java.util.Map;

/**
 * This interface encapsulates access operations for system properties in database, include query property and
 * update property
 *
 */
public interface PtyDao {
    /**
     * To get system property value
     *
     * @param name property name
     * @return property value
     */
    String getData(String name);

    /**
     * To find system property entity
     *
     * @return system property entity
     */
    Map<String, String> getDatas();

    /**
     * To update value of system property
     *
     * @param name property name
     * @param value property value
     */
    void updateData(String name, String value);

    /**
     * To add a new system property
     *
     * @param name property name
     * @param value property value
     */
    void insertData(String name, String value);
}
