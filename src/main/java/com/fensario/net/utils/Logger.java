/*
 * Provides static logging helpers that print to logcat only while Debug.isDebug is true. They can
 * also append text to files at the external storage root. File writes are handed to one
 * single-thread executor, so they leave the caller's thread and run in submission order without
 * interleaving. LogChannle writes to its own file whatever Debug.isDebug says.
 */
package com.fensario.net.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志输出
 */
public class Logger {

	public static final String LOGGER_TASK = "LOGGER_TASK";
	public static final String LOGGER_NATIVE = "LOGGER_NATIVE";
	
	/**
	 * The Thread objects passed in are used only as Runnables: the executor calls their run() on
	 * its own worker thread and never starts them.
	 */
	public static ExecutorService pool = Executors.newSingleThreadExecutor();

	public static void d(String tag, String log) {
		if(Debug.isDebug){
			Log.d(tag, log);
		}
	}
	
	public static void stackTrace(String tag,String log){
		// Appends the current call stack, minus the frames that getStackTrace skips, to the logcat
		// message.
		if(Debug.isDebug)
			Log.d(tag, log+"\n  StackTrace :  \n"+getStackTrace());
	}
	
	/**
	 * Does not check Debug.isDebug and always appends to channle_d.txt; catching Throwable keeps
	 * any error from escaping the task.
	 */
	public static void LogChannle(String log){
		final String logfinal = log;
		pool.execute(new Thread(){
			@Override
			public void run() {
				try {
					Logger.writetoLocal(logfinal, "channle_d.txt");
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public static void d(String tag, final String log,boolean isWriteToLocal) {
		if(Debug.isDebug){
			Log.d(tag, log);
			if(isWriteToLocal){
				// The caller's stack, taken here before the write moves to the pool's thread.
				final String stackTrace = getStackTrace();
				pool.execute(new Thread(){
					@Override
					public void run() {
						// The message and stack trace are joined with no separator; each stack
						// line ends with "\n".
						Logger.writetoLocal(log+stackTrace);
					}
				});
			}
		}
	}
	
	public static void e(String tag, String log) {
		if(Debug.isDebug)
			Log.e(tag, log);
	}

	public static void e(String tag, final String log, boolean isWriteToLocal) {
		if(Debug.isDebug){
			// The logcat line uses warning level, and the file gets the message followed by a
			// newline.
			Log.w(tag, log);
			if(isWriteToLocal){
				pool.execute(new Thread(){
					@Override
					public void run() {
						Logger.writetoLocal(log+"\n");
					}
				});
			}
		}
	}

	
	/**
	 * Creates statisticlogs.txt if it is missing and then opens it in append mode; every
	 * IOException is printed and swallowed, and getBytes uses the platform default charset.
	 */
	private static void writetoLocal(String str){

		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		File f1 = new File(filePath+"/statisticlogs.txt");
		if(!f1.exists()){
			try {f1.createNewFile();} catch (IOException e) {e.printStackTrace();}
		}
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(f1,true);
			stream.write(str.getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(stream!=null)
					stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same as the single-argument version, but appends to the named file in the external storage
	 * root.
	 */
	private static void writetoLocal(String str,String filename){

		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		File f1 = new File(filePath+"/"+filename);
		if(!f1.exists()){
			try {f1.createNewFile();} catch (IOException e) {e.printStackTrace();}
		}
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(f1,true);
			stream.write(str.getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(stream!=null)
					stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns one line per frame of the calling thread; e.g. a 12-frame stack yields frames 5 to
	 * 11, seven lines.
	 */
	private static String getStackTrace(){
		Map<Thread,StackTraceElement[]> ts= Thread.getAllStackTraces();  
		StackTraceElement[] ste=ts.get(Thread.currentThread());  
		StringBuffer sb=new StringBuffer("");  
		// 跳过前5帧（日志工具自身的调用）
		for(int i=0;i<ste.length;i++){  
			if(i >= 5){
				sb.append(ste[i].toString()).append("\n");
			}
		} 
		return sb.toString();
	}
	
}
