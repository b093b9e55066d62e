/*
 * Holds app-wide static state (the signed-in user, a new-task flag and a cache-clearing interval)
 * plus shared request codes, time spans in milliseconds and gender codes.
 */
package calneza.com.yunshow;

import calneza.com.yunshow.bean.ModelUser;

public class VData {
    public static ModelUser mModelUser = new ModelUser();
    public static boolean hasNewTask = false;
    /**
     * Defaults to one day in milliseconds: 60*60*24*1000 = 86,400,000.
     */
    private static long clearCacheTime = 60 * 60 * 24 * 1000;
    /**
     * Null is ignored, so the previously stored user is kept rather than cleared.
     */
    public static void setUserData(ModelUser data){
        if (data!=null){
            mModelUser=data;
        }
    }
    public static ModelUser getUserData(){
        return mModelUser;
    }

    public static boolean hasNewTask() {
        return hasNewTask;
    }

    public static void setNewTask(boolean hasNewTask) {
        VData.hasNewTask = hasNewTask;
    }

    public static long getClearCacheTime() {
        return clearCacheTime;
    }

    public static void setClearCacheTime(long clearCacheTime) {
        VData.clearCacheTime = clearCacheTime;
    }

    /**
     * 选地址请求
     */
    public static final int REQUEST_CODE_SEARCH_LOCATION = 10;

    public static final int  REQUEST_CODE_EDIT =20 ;

    public static final long HOUR = 1000 * 60 * 60;
    /**
     * HOUR is a long, so DAY and MOUTH are computed in long arithmetic; MOUTH is 30 days, or
     * 2,592,000,000 ms, which would overflow an int.
     */
    public static final long DAY = HOUR * 24;
    public static final long MOUTH = DAY * 30;
    public static final long MINUTE = 1000 * 60;

    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;
    public static final int GENDER_UNKNOWN = 0;
    public static final int TIME_OUT = 10000;
}
