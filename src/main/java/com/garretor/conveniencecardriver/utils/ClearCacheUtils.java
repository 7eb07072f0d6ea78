package com.garretor.conveniencecardriver.utils;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Sizes include everything inside subdirectories.
 */
public class ClearCacheUtils {
	private Context context;
	
	public ClearCacheUtils(Context context) {		
		this.context = context;
	}
	public float getInternalCacheSize() {		
		String internalPath = context.getCacheDir().getPath();
		
		File internalFile = new File(internalPath);
		
		File[] listFiles = internalFile.listFiles();
		
		long size = 0;	
		for (File file: listFiles) {
			size += sizeOf(file);
		}
		float mb = (float) size/1024/1024;
		// The pattern "#.00" rounds to two decimals and prints a value under 1 without a leading
		// zero, as ".50", which parseFloat still reads; the point is always '.', whatever the locale.
		DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
		String format = df.format(mb);
		return Float.parseFloat(format);
	}
	
	public float getExternalCacheSize() {	
		
		File externalCacheDir = context.getExternalCacheDir();
		long size = 0;
		// The external cache dir can be null when shared storage is unavailable, and then the size
		// stays 0.
		if (  null != externalCacheDir ) {
			File[] listFiles = externalCacheDir.listFiles();
			
			
			for (File file: listFiles) {
				size += sizeOf(file);
			}
		}
		
		float mb = (float) size/1024/1024;
		DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
		String format = df.format(mb);
		return Float.parseFloat(format);
	}
	
	
	/**
	 * Returns 0 for a null or empty path, a missing path, or a path that is not a directory; in
	 * the last two cases only a stack trace is logged.
	 */
	public static float getCacheSizeFromPath(String path) {
		if (  null == path || "".equals(path)) {
			return 0;
		} 
		File file = new File(path);
		
		if( !file.exists() ) {
			try {
				throw new FileNotFoundException("没有找到该路径,请验证路径是否有效!");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return 0;
		}
		if( !file.isDirectory() ) {
			try {
				throw new FileIsNotDirectoryException("给定的path不是路径");
			} catch (FileIsNotDirectoryException e) {
				e.printStackTrace();
			}
			return 0;
		}
		File[] listFiles = file.listFiles();
		long size = 0;
		
		for (File child : listFiles) {
			size += sizeOf(child);
		}
		
		float mb = (float) size/1024/1024;
		DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
		String format = df.format(mb);
		return Float.parseFloat(format);
	}
	
	
	static class FileIsNotDirectoryException extends Exception {
		public FileIsNotDirectoryException(String detailMessage) {
			super(detailMessage);
		}
	}
	
	/** Bytes of a file, or of a directory with everything inside it. */
	private static long sizeOf(File file) {
		long size = file.length();
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	/** Deletes a file, or a directory after everything inside it. */
	private static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}

	/**
	 * Deletes every file and subdirectory; stops at the first entry that fails to delete and
	 * returns false, leaving the remaining entries in place.
	 */
	public boolean clearInternalCache(){
		boolean isSuccess = false;
		String internalPath = context.getCacheDir().getPath();
		
		File internalFile = new File(internalPath);
		
		File[] listFiles = internalFile.listFiles();
		
		for (File file: listFiles) {
			isSuccess = delete(file);
			if( !isSuccess) {
				return isSuccess;
			}
		}
		return true;
	}
	
	public static void clearExternalCache() {
		

	}
	
	public static void clearCacheFromPath(String path) {
		
	}
	
	/**
	 * The argument is a path passed to getCacheSizeFromPath, and the total adds three sizes that
	 * were each rounded separately.
	 */
	public float getAllCacheSize(String s) {
		return getCacheSizeFromPath(s) + getExternalCacheSize() + getInternalCacheSize();
	}
}
