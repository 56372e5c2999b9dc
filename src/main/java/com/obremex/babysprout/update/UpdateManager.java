/*
 * Drives an in-app update across threads. checkUpdate starts VersionCheckTask, which fills
 * versionInfo and posts message 1 when the remote version code beats the installed one. The
 * prompt's confirm button opens a progress dialog and starts DownloadThread, which writes sizes
 * into this object and posts progress and completion messages. UpdateHandler applies those
 * messages and finally calls installApk. installApk opens the package only if it is signed like
 * the running app. The package-private fields are the state these threads and listeners share.
 */
package com.obremex.babysprout.update;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;

import com.obremex.babysprout.R;

import java.io.File;
import java.util.Arrays;

@SuppressWarnings("deprecation")
public class UpdateManager {
    
    private Context context;

    VersionInfo versionInfo = new VersionInfo();
    
    /**
     * Written by the cancel button on the UI thread and polled by the download loop; volatile
     * makes that write visible to the loop.
     */
    volatile boolean cancelled = false; 
    
    /**
     * Built with the default Handler constructor during field setup. Messages therefore run on the
     * thread that constructs this manager, which needs a Looper.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new UpdateHandler(this);
    
    ProgressDialog progressDialog;
    
    String savePath;
    
    int totalSize;
    int downloadedSize;
    boolean progressMaxSet;
    
	
    
    public UpdateManager(Context context) {
        this.context = context;
    }
    
    /**  
     * 是否有新版本
     */ 
    final boolean hasNewVersion(){
        // The comparison is strict, so an equal remote code means no update.
        return versionInfo.getVersionCode() > getLocalVersionCode();
    }

    private int getLocalVersionCode() {
        int localVersion = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            localVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }
        return localVersion;
    }
    
    /**  
     * 显示版本更新通知对话框
     */ 
    final void showUpdateDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.sw_update_title);
        builder.setMessage(R.string.sw_update_message);
        //更新
        builder.setPositiveButton(R.string.OK, new DownloadConfirmListener(this));
        //稍后更新
        builder.setNegativeButton(R.string.cancel, new CancelUpdateListener(this));
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }
    
    /**  
     * 显示下载进度对话框
     */
    final void showProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
        progressDialog.setTitle(R.string.sw_download_title);
        // Back presses and outside touches don't close the dialog, so its negative button is the
        // only way to stop the download.
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.cancel), new DismissDialogListener(this));
        progressDialog.show();
        
        // The dialog must exist before the thread starts, because the thread updates it and
        // finally dismisses it through this manager.
        startDownload();
    }
    
    private void startDownload() {
        new DownloadThread(this).start();
    }
    
    /**  
     * 安装文件
     */
    final void installApk(){
        File apkFile = new File(savePath, versionInfo.getApkFileName());
        // A missing or mismatched file is skipped silently, with no message to the user.
        if (!apkFile.exists() || !isSignedLikeInstalledPackage(apkFile)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
    
    private boolean isSignedLikeInstalledPackage(File apkFile) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || !context.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signature lists element by element in order, so both the
            // count and each signature must match.
            return archiveInfo.signatures != null && installedInfo.signatures != null
                    && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**  
     * 外部接口，检查更新
    */
    public void checkUpdate() {
        // The network check runs off the calling thread, and its result comes back through
        // handler.
        new Thread(new VersionCheckTask(this)).start();
        
    }
   

    
    
}
