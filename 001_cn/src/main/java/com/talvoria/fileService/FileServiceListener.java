package com.talvoria.fileService;

import com.talvoria.versionUpdate.HttpHelper;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.springframework.data.mongodb.MongoDbFactory;
import org.springframework.web.context.ContextLoader;

public class FileServiceListener implements ServletContextListener {

	public void contextDestroyed(ServletContextEvent arg0) {
		
	}

	public void contextInitialized(ServletContextEvent arg0) {
		MongoDbFactory dbfactory = ((MongoDbFactory)ContextLoader.getCurrentWebApplicationContext().getBean("dbfactory"));	
		MongodbHelper.setImagesDB(dbfactory.getDb(arg0.getServletContext().getInitParameter(MongodbHelper.MongoDBName)));
		MongodbHelper.setFilesDB(dbfactory.getDb(arg0.getServletContext().getInitParameter(MongodbHelper.MongoFilesDBName)));
		MongodbHelper.setInfoDB(dbfactory.getDb(arg0.getServletContext().getInitParameter(MongodbHelper.MongoFileInfoName)));
		HttpHelper.setDB(dbfactory.getDb(arg0.getServletContext().getInitParameter("mongodb.userVersionInfo")));
	}

}
