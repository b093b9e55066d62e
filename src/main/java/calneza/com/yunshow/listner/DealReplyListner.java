/*
 * Single callback receiving a position and a String value.
 */
package calneza.com.yunshow.listner;

public interface DealReplyListner {
    void dealReplyListner(int position, String data);
}
