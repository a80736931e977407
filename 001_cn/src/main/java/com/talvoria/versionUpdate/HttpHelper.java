/*
 * Holds one static Mongo DB handle shared by every caller, null until setDB runs, and returns a
 * request's direct peer address.
 */
package com.talvoria.versionUpdate;

import com.mongodb.DB;

import javax.servlet.http.HttpServletRequest;

public class HttpHelper {
	private static DB db = null;

	public static void setDB(DB database) {
		db = database;
	}

	public static DB getDB() {
		return db;
	}

	public static String getIp(HttpServletRequest request) {
		return request.getRemoteAddr();
	}
}
