package calneza.com.yunshow.tools;

/**
 * Process-wide switches.
 */
public class ConstServer {

	/**
	 * Set to true when the user logs out (Tab4Fragment); FrameworkActivity.finish then closes at
	 * once instead of asking for a second Back.
	 */
	public static boolean ISDEBUG_LOGOUT = false;

}
