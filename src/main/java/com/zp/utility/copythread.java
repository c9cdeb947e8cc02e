/*
 * Copies one file from the APK's assets to a path on the device and reports the outcome to the
 * Unity object "GameMain" through UnitySendMessage. SetData must be called before run, and the
 * AssetManager is passed in as Object and cast inside run. OnCopyResult gets the asset path with
 * "_1" on success, or when an existing file is kept, and "_0" otherwise. A finished copy also
 * sends OnCopyTime with the elapsed whole seconds.
 */
package com.zp.utility;

import android.content.res.AssetManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class copythread implements Runnable {


    String oldPath;
    String newPath;
    Object assetManager;
    boolean bIsOverride;


    public void SetData(Object assetManager, String oldPath, String newPath,boolean bIsOverride) {
        this.assetManager = assetManager;
        this.oldPath = oldPath;
        this.newPath = newPath;
        this.bIsOverride = bIsOverride;
    }


    @Override
    public void run() {
        long startTime = System.currentTimeMillis();
        AssetManager assetManager = (AssetManager) this.assetManager;
        if (assetManager == null) {
            Log.v("ZP", "AssetManager Is Null");
            UnityPlayer.UnitySendMessage("GameMain", "OnCopyResult", oldPath + "_0");
            return;
        }
        FileOutputStream fileOutput = null;
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(oldPath);
            if(inputStream == null){
                UnityPlayer.UnitySendMessage("GameMain", "OnCopyResult", oldPath + "_0");
                return;
            }

            // A path that lists children counts as a directory, and it is reported as a failure.
            if (assetManager.list(oldPath).length > 0) {//如果是目录
                // Directories are not copied
                UnityPlayer.UnitySendMessage("GameMain", "OnCopyResult", oldPath + "_0");
            } else {//如果是文件
                File file = new File(newPath);
                if (!file.exists()) {
                    File parentFile = file.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    file.createNewFile();
                } else {
                    // With override off, an existing file is left as it is and the copy still
                    // reports "_1", so a caller cannot tell a skipped copy from a new one.
                    if (bIsOverride) {
                        file.delete();
                        file.createNewFile();
                    } else {
                        UnityPlayer.UnitySendMessage("GameMain", "OnCopyResult", oldPath + "_1");
                        return;
                    }
                }
                fileOutput = new FileOutputStream(file);
                int len;
                byte[] buffer = new byte[1024];
                while ((len = inputStream.read(buffer)) != -1) {
                    fileOutput.write(buffer, 0, len);
                }
                fileOutput.flush();
                // Integer division truncates, so a copy taking 1999 ms reports 1 second and one
                // under 1000 ms reports 0.
                long seconds = (System.currentTimeMillis() - startTime)/1000;
                UnityPlayer.UnitySendMessage("GameMain", "OnCopyResult", oldPath + "_1");
                UnityPlayer.UnitySendMessage("GameMain", "OnCopyTime", oldPath + "--" + Long.toString(seconds));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // fileOutput is set only once the output stream has opened, so a failure while opening
            // the asset or creating the file does not delete anything here.
            if (fileOutput != null) {
                // A file written only in part is removed, so that no later copy keeps it.
                new File(newPath).delete();
            }
            UnityPlayer.UnitySendMessage("GameMain", "OnCopyResult", oldPath + "_0");
        } finally {
            // The streams are closed here so that the early returns are covered too, such as the
            // kept-file return, which leaves the asset stream open.
            try {
                if (fileOutput != null) {
                    fileOutput.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Log.e("ZP", e.toString());
                e.printStackTrace();
            }
        }
    }
}
