/*
 * Logging contract with five levels, v, d, i, w and e, each taking a tag and message and
 * optionally a Throwable, and returning an int, the same shape as android.util.Log's static
 * methods, so an implementation can delegate to them.
 */
package calneza.com.yunshow.photoview.log;

public interface Logger {
    
    public int v(String tag, String msg);
    
    public int v(String tag, String msg, Throwable tr);
    
    public int d(String tag, String msg);
    
    public int d(String tag, String msg, Throwable tr);
    
    public int i(String tag, String msg);
    
    public int i(String tag, String msg, Throwable tr);
    
    public int w(String tag, String msg);
    
    public int w(String tag, String msg, Throwable tr);
    
    public int e(String tag, String msg);
    
    public int e(String tag, String msg, Throwable tr);
}
