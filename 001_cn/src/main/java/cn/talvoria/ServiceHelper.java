/*
 * Gives code outside Spring injection access to beans of the current web application context,
 * looked up by bean name. Most getters fetch their bean on first call, keep it in a static field
 * and return that instance afterwards. getCleanStrategy is the one exception: it looks its bean up
 * on every call and picks the bean name from the CleanType. Every lookup depends on ContextLoader
 * having a current web application context for the calling class loader. Without one,
 * getCurrentWebApplicationContext returns null and the lookup throws NullPointerException.
 */
package cn.talvoria;

import cn.talvoria.clean.CleanStrategy;
import cn.talvoria.clean.CleanType;
import cn.talvoria.clean.PhysicalFileCleanContext;
import cn.talvoria.service.CleanService;
import cn.talvoria.service.CreateSpaceService;
import cn.talvoria.service.DeleteFileService;
import cn.talvoria.service.DeleteSpaceService;
import cn.talvoria.service.DownloadFileService;
import cn.talvoria.service.GetFileUploadRecordService;
import cn.talvoria.service.GetSpaceInfoService;
import cn.talvoria.service.PropertyService;
import cn.talvoria.service.UploadFileService;

import org.springframework.web.context.ContextLoader;

public class ServiceHelper {

	/**
	 * Static caches, one per bean, each null until its getter is first called; the cache never
	 * drops or refreshes a bean.
	 */
	private static CreateSpaceService createSpaceService;
	private static CleanService cleanService;
	private static DeleteFileService deleteFileService;
	private static DownloadFileService downloadFile;
	private static UploadFileService uploadFileService;
	private static GetSpaceInfoService getSpaceInfoService;
	private static DeleteSpaceService deleteSpaceService;
	private static PropertyService propertyService;
	private static GetFileUploadRecordService getFileUploadRecordService;
	private static PhysicalFileCleanContext physicalFileCleanContext;

	/**
	 * Casting to the service type throws ClassCastException if the bean under that name has
	 * another type.
	 */
	public static CreateSpaceService getCreateSpaceService() {
		if (createSpaceService==null)				
		{
			createSpaceService = (CreateSpaceService) ContextLoader.getCurrentWebApplicationContext().getBean("createSpaceService");
		}
		
		return createSpaceService;
	}
	
	public static CleanService getCleanService() {
		if (cleanService==null) {
			cleanService = (CleanService) ContextLoader.getCurrentWebApplicationContext().getBean("cleanService");
		}
		return cleanService;
	}

	
	public static DeleteFileService getDeleteFileService() {
		if (deleteFileService==null) {
			deleteFileService = (DeleteFileService) ContextLoader.getCurrentWebApplicationContext().getBean("deleteFileService");
		}
		return deleteFileService;
	}
	
	/**
	 * Looks up the bean named downloadFileService, though the getter and field are named
	 * downloadFile.
	 */
	public static DownloadFileService getDownloadFile() {
		if (downloadFile==null) {
			downloadFile = (DownloadFileService) ContextLoader.getCurrentWebApplicationContext().getBean("downloadFileService");
		}
		return downloadFile;
	}
	
	public static UploadFileService getUploadFileService() {
		if (uploadFileService==null) {
			uploadFileService = (UploadFileService) ContextLoader.getCurrentWebApplicationContext().getBean("uploadFileService");
		}
		return uploadFileService;
	}

	/**
	 * Not cached: each call asks the context again. Manul, Reference and Time map to their own
	 * bean names, while any other constant falls back to manulStrategy. A null type throws
	 * NullPointerException at the switch.
	 */
	public static CleanStrategy getCleanStrategy(CleanType type) {
		switch(type)
		{
		case Manul:
			return (CleanStrategy) ContextLoader.getCurrentWebApplicationContext().getBean("manulStrategy");				
		case Reference:
			return (CleanStrategy) ContextLoader.getCurrentWebApplicationContext().getBean("referenceCleanStrategy");
		case Time:
			return (CleanStrategy) ContextLoader.getCurrentWebApplicationContext().getBean("timeCleanStrategy");
		default:
			return (CleanStrategy) ContextLoader.getCurrentWebApplicationContext().getBean("manulStrategy");
		}
	}
	
	/**
	 * Same lazy lookup as the other getters; the bean name is getSpaceInfoService.
	 */
	public static GetSpaceInfoService getGetSpaceInfoService() {
		if (getSpaceInfoService==null) {
			getSpaceInfoService = (GetSpaceInfoService) ContextLoader.getCurrentWebApplicationContext().getBean("getSpaceInfoService");
		}
		
		return getSpaceInfoService;
	}
	
	public static DeleteSpaceService getDeleteSpaceService()
	{
		if (deleteSpaceService==null) {
			deleteSpaceService = (DeleteSpaceService) ContextLoader.getCurrentWebApplicationContext().getBean("deleteSpaceService");
		}
		
		return deleteSpaceService;	
		
	}
	
	public static PropertyService getPropertyService()
	{
		if (propertyService==null) {
			propertyService = (PropertyService) ContextLoader.getCurrentWebApplicationContext().getBean("propertyService");
		}
		
			
		return propertyService;
	}
	
	public static GetFileUploadRecordService getGetFileUploadRecordService()
	{
		if (getFileUploadRecordService==null) {
			getFileUploadRecordService = (GetFileUploadRecordService) ContextLoader.getCurrentWebApplicationContext().getBean("getFileUploadRecordService");
		}
		
		return getFileUploadRecordService;
	}

	/**
	 * Caches the physicalFileCleanContext bean on first request, like the service getters.
	 */
	public static PhysicalFileCleanContext getPhysicalFileCleanContext() {
		if (physicalFileCleanContext==null) {
			physicalFileCleanContext = (PhysicalFileCleanContext) ContextLoader.getCurrentWebApplicationContext().getBean("physicalFileCleanContext");
		}
		
		return physicalFileCleanContext;
	}
}
