package cn.talvoria.dao;

import java.util.Map;

/**
 * This class is used to tune Filemanagement System property, such as Database, server parameters and the corresponding
 * files storage restriction values. The property follows:<br><br><br>
 * Database:
 * <ul><li>SelfdefineDBName</li>
 *       <li>PersistDBName</li>
 *       <li>FilepoolDBName</li></ul>
 *
 * File Pool:
 * <ul><li>FilePoolSpaceSize</li>
 *       <li>FilePoolMaxLimit</li></ul>
 *
 * Persist Storage:
 * <ul><li>PersistSpaceSize</li></ul>
 *
 * File Transfer:
 * <ul><li>DownloadURL</li>
 *       <li>EnableProxyServer</li></ul>
 *
 * Individual User:
 * <ul><li>UserSpaceSize</li>
 *       <li>UserMaxSpaceSize</li>
 *       <li>UserFileSizeLimit</li></ul>
 *
 */
public class Property {

    /**
     * Must be set through setPtyDao before any getter or setter runs, because every read and write
     * goes through it; a null value ends in a NullPointerException.
     */
    private PtyDao ptyDao = null;

    private Map<String, String> property = null;

    /*********** Some properties of FileManagement system*********************/

    /**
     * To find system properties, include database prefix, space size, download URL and so on. @see Property
     *
     * @return system properties
     */
    public Map<String, String> getPropertyMetadata() {

        // A non-null map is returned as is. Otherwise each call asks ptyDao.getDatas() again, so
        // every typed getter below costs one DAO read and sees the stored values of that moment.
        if (property != null) {
            return property;
        }

        return ptyDao.getDatas();
    }

    /**
     * To update the value of system property.
     *
     * @param name  name of system property
     * @param value value of system property
     */
    public void updatePropertyMetadata(String name, String value) {
        ptyDao.updateData(name, value);
    }

    /**
     * To find Selfdefined Database name prefix.
     *
     * @return Selfdefined database prefix name
     */
    public String getSelfdefineDBName() {
        // Key names differ from method names; this pair uses "selfdefineDBPrefix". A missing key
        // returns null here rather than throwing, as in every String getter.
        return getPropertyMetadata().get("selfdefineDBPrefix");
    }

    /**
     * To update Selfdefined Database name prefix.
     *
     * @param selfdefineDBPrefix The new Selfdefined Database name prefix
     */
    public void setSelfdefineDBName(String selfdefineDBPrefix) {
        updatePropertyMetadata("selfdefineDBPrefix", selfdefineDBPrefix);
    }

    /**
     * To find Persist Database name prefix.
     *
     * @return persist database name prefix
     */
    public String getPersistDBName() {
        return getPropertyMetadata().get("persistDBPrefix");
    }

    /**
     * To update Persist Database name prefix.
     *
     * @param persistDBPrefix The new Persist Database name prefix
     */
    public void setPersistDBName(String persistDBPrefix) {
        updatePropertyMetadata("persistDBPrefix", persistDBPrefix);
    }

    /**
     * To find FilePool Database name prefix.
     *
     * @return FilePool database name prefix
     */
    public String getFilepoolDBName() {
        return getPropertyMetadata().get("filepoolDBPrefix");
    }

    /**
     * To update FilePool Database name prefix.
     *
     * @param filepoolDBPrefix The new FilePool Database name prefix
     */
    public void setFilepoolDBName(String filepoolDBPrefix) {
        updatePropertyMetadata("filepoolDBPrefix", filepoolDBPrefix);
    }

    /**
     * To find Max limit day of temporary saving file pool.
     *
     * @return Max limit days
     */
    public long getFilePoolMaxLimitDay() {
        // Long.parseLong throws NumberFormatException when the key is absent (null) or holds
        // non-numeric text: "30" parses to 30, but "" or "30d" fail. Every long getter in this
        // class behaves the same way.
        return Long.parseLong(getPropertyMetadata().get("filePoolMaxLimitDay"));
    }

    /**
     * To update the Max limit days of temporary saving file.
     *
     * @param filePoolMaxLimitDay The new max limit days to be updated.
     */
    public void setFilePoolMaxLimitDay(long filePoolMaxLimitDay) {
        // Stored as the decimal text of the number, so 1024 becomes "1024", which the matching
        // getter parses back. The key must stay the same as the one read in
        // getFilePoolMaxLimitDay.
        updatePropertyMetadata("filePoolMaxLimitDay", filePoolMaxLimitDay + "");
    }

    /**
     * To get FilePool partition size.
     *
     * @return FilePool partition size
     */
    public long getFilePoolSpaceSize() {
        return Long.parseLong(getPropertyMetadata().get("filePoolSpaceSize"));
    }

    /**
     * To update FilePool partition size.
     *
     * @param filePoolSpaceSize New partition size
     */
    public void setFilePoolSpaceSize(long filePoolSpaceSize) {
        updatePropertyMetadata("filePoolSpaceSize", filePoolSpaceSize + "");
    }

    /**
     * To find the space size of persist partition.
     *
     * @return partition size of persist content
     */
    public long getPersistSpaceSize() {
        return Long.parseLong(getPropertyMetadata().get("persistSpaceSize"));
    }

    /**
     * To update persist content partition size.
     *
     * @param persistSpaceSize New partition size of persist content
     */
    public void setPersistSpaceSize(long persistSpaceSize) {
        updatePropertyMetadata("persistSpaceSize", persistSpaceSize + "");
    }

    /**
     * To get space size of user partition.
     *
     * @return user partition size
     */
    public long getUserSpaceSize() {
        return Long.parseLong(getPropertyMetadata().get("userSpaceSize"));
    }

    /**
     * To update user partition size.
     *
     * @param userSpaceSize New user partition size
     */
    public void setUserSpaceSize(long userSpaceSize) {
        updatePropertyMetadata("userSpaceSize", userSpaceSize + "");
    }

    /**
     * To find the max space size of the user partition.
     * It means the ceilling of the total partition storage of the individual user.
     *
     * @return Max max total space of the individual user
     */
    public long getUserMaxSpaceSize() {
        return Long.parseLong(getPropertyMetadata().get("userMaxSpaceSize"));
    }

    /**
     * To update the maximum total partition size of individual user
     *
     * @param userMaxSpaceSize The new max total space size of the individual user
     */
    public void setUserMaxSpaceSize(long userMaxSpaceSize) {
        updatePropertyMetadata("userMaxSpaceSize", userMaxSpaceSize + "");
    }

    /**
     * To get the max user file size limitation.
     *
     * @return the Max user file size limit
     */
    public long getUserFileSizeLimit() {
        return Long.parseLong(getPropertyMetadata().get("userFileSizeLimit"));
    }

    /**
     * To update the max user file size limit
     *
     * @param userFileSizeLimit The new Max user file size limit
     */
    public void setUserFileSizeLimit(long userFileSizeLimit) {
        updatePropertyMetadata("userFileSizeLimit", userFileSizeLimit + "");
    }

    /**
     * To find the Max file size limit of File Pool storage space.
     *
     * @return the max file size of File Pool
     */
    public long getFilePoolFileSizeLimit() {
        return Long.parseLong(getPropertyMetadata().get("filePoolFileSizeLimit"));
    }

    /**
     * To update the Max file size limit of file storage on file pool disk
     *
     * @param filePoolFileSizeLimit The new max file size limit of file storage on file pool disk
     */
    public void setFilePoolFileSizeLimit(long filePoolFileSizeLimit) {
        updatePropertyMetadata("filePoolFileSizeLimit", filePoolFileSizeLimit + "");
    }

    /**
     * To find the max content file size limit on the persist partition.
     *
     * @return the Max persist partition file size limit
     */
    public long getPersistFileSizeLimit() {
        return Long.parseLong(getPropertyMetadata().get("persistFileSizeLimit"));
    }

    /**
     * To update Max Persist partition file size limit.
     *
     * @param persistFileSizeLimit The Max Persist partition file size limit
     */
    public void setPersistFileSizeLimit(long persistFileSizeLimit) {
        updatePropertyMetadata("persistFileSizeLimit", persistFileSizeLimit + "");
    }

    /**
     * To find the download file URL prefix.
     *
     * @return Downfile url prefix
     */
    public String getDownloadURL() {
        return getPropertyMetadata().get("downloadURL");
    }

    /**
     * To update the download file URL prefix.
     *
     * @param downloadURL Download file URL prefix
     */
    public void setDownloadURL(String downloadURL) {
        updatePropertyMetadata("downloadURL", downloadURL);
    }

    /**
     * To check whether the proxy server is enabled.
     *
     * @return Do we enable Proxy server ?
     */
    public boolean isEnableProxyServer() {
        // Boolean.parseBoolean yields true only for "true" in any letter case, so a missing key or
        // any other text reads as false.
        return Boolean.parseBoolean(getPropertyMetadata().get("enableProxyServer"));
    }

    /**
     * To update whether the proxy server is enabled.
     *
     * @param enableProxyServer Enable Proxy server ?
     */
    public void setEnableProxyServer(boolean enableProxyServer) {
        // Stores "true" or "false", which isEnableProxyServer reads back.
        updatePropertyMetadata("enableProxyServer", enableProxyServer + "");
    }

    public PtyDao getPtyDao() {
        return ptyDao;
    }

    /**
     * Replacing the DAO changes where all later reads and writes go, but a non-null property map
     * would still be returned first by getPropertyMetadata.
     */
    public void setPtyDao(PtyDao ptyDao) {
        this.ptyDao = ptyDao;
    }

}
