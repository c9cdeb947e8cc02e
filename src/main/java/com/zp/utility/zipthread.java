/*
 * Extracts a zip archive stored in the APK's assets into a directory on a background thread and
 * reports to the Unity object "GameMain". SetData must be called before run. Entries are read one
 * at a time from a ZipInputStream. An error on a single entry sets a failure flag and extraction
 * goes on, while an error opening or stepping through the archive stops it with "_0". OnZipResult
 * gets the asset name with "_1" or "_0", and OnZipTime gets only the elapsed whole seconds,
 * without the name.
 */
package com.zp.utility;

import android.content.res.AssetManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class zipthread implements Runnable {

    String zipFile;
    String newPath;
    Object assetManager;
    boolean bIsOverride;

    public void SetData(Object assetManager, String zipFileName, String zipFileSavePath,boolean bIsOverride) {
        this.assetManager = assetManager;
        this.zipFile = zipFileName;
        this.newPath = zipFileSavePath;
        this.bIsOverride = bIsOverride;

        Log.e("ZP", "this.zipFile: " + zipFile + "---this.newPath: " + newPath);
    }

    @Override
    public void run() {
        long startTime = System.currentTimeMillis();
        AssetManager assetManager = (AssetManager) this.assetManager;
        if (assetManager == null) {
            Log.e("ZP", "AssetManager Is Null");
            UnityPlayer.UnitySendMessage("GameMain", "OnZipResult", zipFile + "_0");
            return;
        }

        File saveDir = new File(newPath);
        // The target directory is created before the archive is opened, so it exists even when
        // opening fails.
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        InputStream inputStream;
        ZipInputStream zin = null;
        try {
            inputStream = assetManager.open(zipFile);

            if(inputStream == null){
                UnityPlayer.UnitySendMessage("GameMain", "OnZipResult", zipFile + "_0");
                return;
            }
            zin = new ZipInputStream(inputStream);
            BufferedOutputStream bos = null;
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;
            boolean failed = false;

            // getNextEntry sits outside the per-entry try, so a corrupt entry header goes to the
            // outer catch and ends the extraction.
            while ((ze = zin.getNextEntry()) != null) {
                String zipname;
                try {
                    zipname = ze.getName();

                    // Entries whose names contain "../" are skipped without setting failed, which
                    // keeps them from being written outside newPath.
                    if (zipname.contains("../")) {
                        continue;
                    }

                    // This is plain concatenation, so newPath needs a trailing separator:
                    // "/data/x/" with "a/b.txt" gives "/data/x/a/b.txt", but "/data/x" gives
                    // "/data/xa/b.txt".
                    String outpath = newPath + zipname;
                    if (ze.isDirectory()) {   // 是目录
                        File folder = new File(outpath);
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        zin.closeEntry();
                    } else { //是文件
                        File file = new File(outpath);

                        if (!file.exists()) {
                            File parentFile = file.getParentFile();
                            if (!parentFile.exists()) {
                                parentFile.mkdirs();
                            }
                            file.createNewFile();
                        } else {
                            if (bIsOverride) {
                                file.delete();
                                file.createNewFile();
                            } else {
                                // With override off, an existing file is kept and the entry is
                                // skipped; this does not count as a failure.
                                zin.closeEntry();
                                continue;
                            }
                        }

                        bos = new BufferedOutputStream(new FileOutputStream(outpath));
                        // read returns -1 at the end of the current entry, not at the end of the
                        // archive, so this loop copies exactly one entry.
                        while ((count = zin.read(buffer, 0, 1024)) != -1) {
                            bos.write(buffer, 0, count);
                        }
                        zin.closeEntry();
                        // bos is set back to null after each close, so the catch below deletes
                        // only a file whose write was still in progress.
                        bos.close();
                        bos = null;
                    }

                } catch (Exception e) {
                    // A failing entry is logged, its file written only in part is removed, and
                    // extraction goes on with the next one. "_0" is sent once the archive has been
                    // read through.
                    Log.e("ZP", e.toString());
                    e.printStackTrace();
                    failed = true;
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (Exception closeFailure) {
                            closeFailure.printStackTrace();
                        }
                        new File(newPath + ze.getName()).delete();
                        bos = null;
                    }
                }
            }
            // Closing the ZipInputStream also closes the asset stream it wraps.
            zin.close();

            Log.e("ZP", "finishssssssssssssssssssss");
            long seconds = (System.currentTimeMillis() - startTime)/1000;
            // One failed entry is enough to make the whole result "_0", even though the other
            // entries were written.
            UnityPlayer.UnitySendMessage("GameMain", "OnZipResult", zipFile + (failed ? "_0" : "_1"));
            UnityPlayer.UnitySendMessage("GameMain", "OnZipTime", Long.toString(seconds));


        } catch (Exception e) {
            Log.e("ZP", e.toString());
            e.printStackTrace();
            // There is no finally block, so the archive stream is closed here on the error path.
            try {
                if (zin != null) {
                    zin.close();
                }
            } catch (Exception closeFailure) {
                closeFailure.printStackTrace();
            }
            UnityPlayer.UnitySendMessage("GameMain", "OnZipResult", zipFile + "_0");
        }
    }
}
