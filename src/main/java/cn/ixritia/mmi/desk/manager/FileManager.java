/*
 * Builds File handles under a fixed external-storage root with subfolders for images, temporary
 * APKs, logs and downloaded APKs, and creates each folder on demand. The create methods return
 * paths only, leaving the file itself to writeToFile or the caller. loadApkFile looks in Temp for
 * AppContext.APK_NAME, a name that changeApkName can give a file there.
 */
package cn.ixritia.mmi.desk.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.ixritia.mmi.desk.app.AppContext;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * @ClassName: FileManager
 */
public class FileManager {
	private static FileManager fileManager;
	public static final String ROOTPATH = "/mnt/sdcard/YiDesk";
	public static final String IMAGEPATH = ROOTPATH + "/Image/";
	public static final String TEMP = ROOTPATH + "/Temp/";
	public static final String LOG = ROOTPATH + "/LOG/";
	public static final String APK = ROOTPATH + "/App/";
	
	private FileManager() {
	}
	
	public static FileManager getInstance() {
		if(fileManager == null) {
			fileManager = new FileManager();
		}
		return fileManager;
	}
	
	/**
	 * Only this create method is synchronized; it makes the image folder if absent and returns the
	 * path without creating the file.
	 */
	public synchronized File createImageFile(String fileName) {
		File f = new File(IMAGEPATH);
		if(f != null && !f.exists()) {
			f.mkdirs();
		}
		return new File(IMAGEPATH + fileName);
	}
	
	/**
	 * Takes a full path as is, without the image folder prefix.
	 */
	public File createImageAbsoultFile(String path) {
		return new File(path);
	}
	
	public File createErrorLog(String fileName) {
		File f = new File(LOG);
		if(f != null && !f.exists()) {
			f.mkdirs();
		}
		return new File(LOG + fileName);
	}
	
	/**
	 * Deletes every file already in Temp before returning the new path, so only one temporary APK
	 * exists at a time.
	 */
	public File createTempAPK(String fileName) {
		File f = new File(TEMP);
		if(f != null && !f.exists()) {
			f.mkdirs();
		}else if(f.exists()) {
			File[] fs = f.listFiles();
			for (File temp : fs) {
				temp.delete();
			}
		}
		f = new File(TEMP + fileName);
		return f;
	}
	
	/**
	 * Unlike createTempAPK, this removes only a file with the same name, and other downloads in
	 * the folder stay.
	 */
	public File createTempDownloadAPK(String fileName) {
		File f = new File(APK);
		if(f != null && !f.exists()) {
			f.mkdirs();
		}else if(f.exists()) {
			File[] fs = f.listFiles();
			for (File temp : fs) {
				if(temp.getName().equals(fileName)){
					temp.delete();
				}
			}
		}
		f = new File(APK + fileName);
		return f;
	}
	
	public void changeApkName(File f,String newName) {
		f.renameTo(new File(TEMP + newName));
	}
	
	public void changeDownloadApkName(File f,String newName){
		f.renameTo(new File(APK + newName));
	}
	
	/**
	 * Returns null rather than a handle when the image is not on disk.
	 */
	public File loadImageFileFromSDCard(String imageName){
		File f = new File(IMAGEPATH + imageName);
		if(!f.exists()) {
			f = null;
		}
		return f;
	}
	
	public File loadApkFile() {
		File f = new File(TEMP + AppContext.APK_NAME);
		if(!f.exists()) {
			f = null;
		}
		return f;
	}
	
	/**
	 * Returns null if the file is missing or BitmapFactory cannot decode it.
	 */
	public Bitmap loadBitmapFromSDCard(String imageName){
		Bitmap bmp = null;
		File f = new File(IMAGEPATH + imageName);
		if(f != null && f.exists()) {
			bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
		}
		return bmp;
	}
	
	/**
	 * Overwrites the file. A null file is skipped, and open or write errors are printed, not
	 * thrown.
	 */
	public void writeToFile(byte[] bytes,File f) {
		if(f != null) {
			try {
				FileOutputStream out = new FileOutputStream(f);
				try {
					out.write(bytes);
				} finally {
					out.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * @Description 通过流写入文件
	 * @param is
	 * @param f      
	 */
	public void writeToFile(InputStream is,File f) {
		// Copies in 1 KB chunks and closes the input stream, copied or not, so the caller must not
		// reuse it. Errors are only printed.
		if(f != null) {
			try {
				FileOutputStream bos = new FileOutputStream(f);
				try {
					byte[] tmp = new byte[1024];
					int len =0;
					while((len=is.read(tmp)) != -1) {
						bos.write(tmp, 0, len);
						bos.flush();
					}
					bos.flush();
				} finally {
					bos.close();
					is.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
