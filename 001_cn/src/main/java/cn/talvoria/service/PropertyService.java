/*
 * Derives download settings from the injected properties.
 */
package cn.talvoria.service;

import cn.talvoria.dao.Property;

public class PropertyService {

	private Property pty;
	
	public Property getPty() {
		return pty;
	}

	public void setPty(Property pty) {
		this.pty = pty;
	}

	/**
	 * Appends def after a slash, so base 'a' and def 'x' give 'a/x'. A null or empty base yields
	 * null.
	 */
	public String getDownloadURL(String def) {
		String url = null;
		if(null == pty.getDownloadURL() || pty.getDownloadURL().isEmpty())
			url = null;
		else
			url = pty.getDownloadURL()+"/"+def;
		return url;
	}
	
	/**
	 * True only when the proxy flag is set and a non-empty download URL exists.
	 */
	public boolean isEnableProxy(){
		if(pty.isEnableProxyServer()){
			if(null == pty.getDownloadURL() || pty.getDownloadURL().isEmpty())
				return false;
			else
				return true;
		}
		return false;
	}
}
