/*
 * An empty HttpServlet subclass that declares only a serialization version.
 */
package cc.netcall.versionUpdate;

import javax.servlet.http.HttpServlet;

public class VersionServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

}
