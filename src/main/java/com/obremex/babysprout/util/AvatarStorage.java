/*
 * Saves and loads bitmaps as JPEG files in one folder on external storage. Avatar names are built
 * as baby_avatar_ plus an id, with a .JPEG suffix. Saving creates the folder when it is missing,
 * replaces any existing file and writes at quality 90. Loading returns null when the file does not
 * exist.
 */
package com.obremex.babysprout.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AvatarStorage {
	
	/**
	 * The path ends with a slash, so callers append a bare file name, and fileExists("") and
	 * createSdDir("") test and create the folder itself.
	 */
	public static String avatarDir = Environment.getExternalStorageDirectory()+"/babytree/avatar/";

	public static Bitmap loadAvatar(int id) {
		return loadBitmap("baby_avatar_"+id);
	}
	
	public static Bitmap loadBitmap(String photoName) {
		String filePath = avatarDir + photoName +".JPEG";
		File file = new File(filePath);
		if(!file.exists())
			return null;
		return  BitmapFactory.decodeFile(filePath);
	}
	
	public static void saveAvatar(Bitmap bitmap, int id) {
		saveBitmap(bitmap, "baby_avatar_"+id);
	}
	
	public static void saveBitmap(Bitmap bitmap, String photoName)  {
		try {  
			if (!fileExists("")) {  
				createSdDir("");  
			}  
			File file = new File(avatarDir, photoName + ".JPEG");  
			if (file.exists()) {  
				file.delete();  
			}  
			// Open or write failures are only printed, so the method returns normally whether or
			// not the file was written.
			FileOutputStream out = new FileOutputStream(file);  
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);  
			out.flush();  
			out.close();  
	      } catch (FileNotFoundException e) {  
	          e.printStackTrace();  
	      } catch (IOException e) {  
	          e.printStackTrace();  
	      }
	}
	
    /** 
    * 在SD卡上创建文件夹 
    *  
    */  
    public static File createSdDir(String dirName) {  
        File dir = new File(avatarDir + dirName);  
        // The folder is created only when external storage is mounted; the File is returned in
        // both cases, whether or not the folder exists.
        if (android.os.Environment.getExternalStorageState().equals(  
                      android.os.Environment.MEDIA_MOUNTED)) {  
            System.out.println("createSDDir:" + dir.getAbsolutePath());  
            System.out.println("createSDDir:" + dir.mkdirs());  
        }  
        return dir;  
    }  
    
    /** 
    * 判断SD卡上的文件或文件夹是否存在 
    */  
    public static boolean fileExists(String fileName) {  
        File file = new File(avatarDir + fileName);  
        file.isFile();  
        return file.exists();  
    }  
}
