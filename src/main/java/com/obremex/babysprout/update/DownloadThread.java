/*
 * Downloads the new package on a worker thread into download/ on external storage and reports
 * through the manager's handler. It posts message 2 after every read and message 3 once the stream
 * ends. The sizes go into manager fields that the handler reads on its own thread. The manager's
 * cancelled flag ends the loop early without message 3, so no install follows. Without mounted
 * storage nothing is fetched and only the dialog is dismissed.
 */
package com.obremex.babysprout.update;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class DownloadThread extends Thread{
    final UpdateManager manager;    
    
    DownloadThread(UpdateManager manager) {
        this.manager = manager;
    }
    
    @Override
    public void run() {
        try {
            //判断SD卡.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                manager.savePath = Environment.getExternalStorageDirectory() + "/download";
                URL url = new URL(manager.versionInfo.getApkUrl());
                // 创建连接
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // 获取文件大小
                manager.totalSize = conn.getContentLength();
                // 创建输入流
                InputStream is = conn.getInputStream();

                File file = new File(manager.savePath);
                // 判断文件目录是否存在
                if (!file.exists()) {
                    file.mkdir();
                }
                File apkFile = new File(manager.savePath,
                        manager.versionInfo.getApkFileName());
                FileOutputStream fos = new FileOutputStream(apkFile);
                int count = 0;
                // 缓存
                byte buf[] = new byte[1024];
                
                do {
                    int numRead = is.read(buf);
                    // read returns -1 at the end of the stream; clamping to 0 keeps the count from
                    // dropping on that last call.
                    count += Math.max(numRead, 0);
                    manager.downloadedSize = count;
                    // 更新进度
                    manager.handler.sendEmptyMessage(2);
                    // A read of 0 or less is taken as the end, so message 3 follows the last
                    // progress message.
                    if (numRead <= 0) {
                        // 下载完成通知安装
                        manager.handler.sendEmptyMessage(3);
                        break;
                    }
                    fos.write(buf, 0, numRead);
                } while (!manager.cancelled);// 点击取消就停止下载
                fos.close();
                is.close();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 取消下载对话框显示
        manager.progressDialog.dismiss();
    }
}
