package com.valberix.base;

import android.os.Environment;

import java.io.File;

public class SDhelper {
	public static String SDPATH;
	
	static {
		if(hasSDCard()) {
			SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/";
		} else {
			// Used when external storage is not mounted: the app's own data directory, the only
			// place under /data/data it may write.
			SDPATH = Environment.getDataDirectory().getAbsolutePath()+"/data/com.valberix/";
		}
	}

	/**
	 * 判断系统是否安装了SD卡
	 * @return
	 */
	public static boolean hasSDCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	
	/**
	 * 获取SD卡可用路径
	 * @return
	 */
	public static String getSDPATH() {
		return SDPATH;
	}
	
	/**
	 * 是否有文件在SD卡中
	 * @param filepath
	 * @return
	 */
	public static boolean checkFileExists(String filepath) {
		File file = new File(SDPATH+filepath);
		return file.exists();
	}
	
	
	/**
	 * 创建目录
	 * @param dirpath
	 * @return
	 */
	public static File createDIR(String dirpath) {
		File dir = new File(SDPATH+dirpath);
		if(!dir.exists()){
			dir.mkdirs();
		}
		return dir;
	}

}
