/*
 * Extends AsyncCommend with three more no-argument methods for implementers to supply.
 */
package calneza.com.yunshow.tools;

public interface PostTask extends AsyncCommend{

	public void gbkPrevUI();
	public void gbkDo();
	public void gbkPostUI();
}
