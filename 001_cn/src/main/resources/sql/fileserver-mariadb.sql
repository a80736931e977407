-- Metadata tables of the file server for MariaDB (Spring profile "mariadb"). Load them into the
-- database that jdbc.url names:
--   mariadb -u root -e "CREATE DATABASE IF NOT EXISTS ncfileserver"
--   mariadb -u root ncfileserver < 001_cn/src/main/resources/sql/fileserver-mariadb.sql
-- Ids are the 24-character hex ids that cn.talvoria.util.ObjectId gives; storageType is
-- StorageType.getValue(); fileReceivers is a comma-separated list.

CREATE TABLE IF NOT EXISTS StorageSpace (
  storageId CHAR(24) NOT NULL PRIMARY KEY,
  createDate DATETIME(3),
  storageType INT NOT NULL,
  owner VARCHAR(255),
  spaceSize BIGINT NOT NULL DEFAULT 0,
  logicUsedSize BIGINT NOT NULL DEFAULT 0,
  limitSize BIGINT NOT NULL DEFAULT 0,
  KEY (storageType)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS FileUploadRecord (
  recordId CHAR(24) NOT NULL PRIMARY KEY,
  md5 VARCHAR(64),
  appDesc VARCHAR(255),
  deleteMethod INT NOT NULL DEFAULT 0,
  fileName VARCHAR(255),
  fileReceivers TEXT,
  fileSize BIGINT NOT NULL DEFAULT 0,
  fileType VARCHAR(255),
  limitDay BIGINT NOT NULL DEFAULT 0,
  path VARCHAR(255),
  sender VARCHAR(255),
  storageType INT NOT NULL,
  uploadTime DATETIME(3),
  physicalFileId CHAR(24),
  storageId CHAR(24),
  KEY (storageType),
  KEY (storageId)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS PhysicalFile (
  fileId CHAR(24) NOT NULL PRIMARY KEY,
  md5 VARCHAR(64),
  readTime INT NOT NULL DEFAULT 0,
  createTime DATETIME(3),
  fileSize BIGINT NOT NULL DEFAULT 0,
  fileType VARCHAR(255),
  storageType INT NOT NULL,
  fileAddress VARCHAR(255),
  dbFileId VARCHAR(255),
  KEY (md5, storageType)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS FileDownloadRecord (
  recordId CHAR(24) NOT NULL PRIMARY KEY,
  downloadTime DATETIME(3),
  receiver VARCHAR(255),
  uploadRecordId CHAR(24),
  KEY (uploadRecordId)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS Property (
  propertyName VARCHAR(64) NOT NULL PRIMARY KEY,
  propertyValue VARCHAR(1024)
) DEFAULT CHARSET=utf8mb4;
