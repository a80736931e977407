/*
 * Runs once at web-app startup and wires the static database handles. It takes the Spring bean
 * "dbfactory" from the root web application context and reads four database names from servlet
 * context init parameters. It then passes the resulting DB objects to MongodbHelper's and
 * HttpHelper's static setters. Spring's context must already exist when this runs.
 */
package com.talvoria.fileService;

import com.talvoria.versionUpdate.HttpHelper;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.springframework.data.mongodb.MongoDbFactory;
import org.springframework.web.context.ContextLoader;

public class FileServiceListener implements ServletContextListener {

	/**
	 * Nothing is released on shutdown; the static handles stay set.
	 */
	public void contextDestroyed(ServletContextEvent sce) {
		
	}

	public void contextInitialized(ServletContextEvent sce) {
		MongoDbFactory dbfactory = (MongoDbFactory)ContextLoader.getCurrentWebApplicationContext().getBean("dbfactory");	
		// The init-parameter keys come from MongodbHelper's public constants, so renaming those
		// changes which web.xml parameters are read.
		MongodbHelper.setImagesDB(dbfactory.getDb(sce.getServletContext().getInitParameter(MongodbHelper.MongoDBName)));
		MongodbHelper.setFilesDB(dbfactory.getDb(sce.getServletContext().getInitParameter(MongodbHelper.MongoFilesDBName)));
		MongodbHelper.setInfoDB(dbfactory.getDb(sce.getServletContext().getInitParameter(MongodbHelper.MongoFileInfoName)));
		HttpHelper.setDB(dbfactory.getDb(sce.getServletContext().getInitParameter("mongodb.userVersionInfo")));
	}

}
