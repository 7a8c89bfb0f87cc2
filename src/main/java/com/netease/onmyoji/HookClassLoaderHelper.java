/*
 * Stages downloaded native libraries for use by copying the .so files from the neox root's
 * "neox_lib_new" folder into a folder of the same name under the app's files directory. It shares
 * the "neox_native_lib_loader" preferences with HookPackageManagerHelper. There, a non-empty
 * "lastMsg" left from a previous launch means that launch with patched libraries did not finish,
 * so the staged folder is wiped instead of refreshed. The static m_need_use_new_so flag marks that
 * libclient.so is staged and the class loader hack succeeded.
 */
package com.netease.onmyoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class HookClassLoaderHelper {
    /**
     * One folder name serves both as the download source under the neox root and as the staging
     * target under the files directory.
     */
    public static final String m_patched_engine_so_path = "neox_lib_new";

    // 客户端代码
    private Context m_client_context = null;

    // neox目录
    private String m_neox_root = "";

    // 需要启用新的so库
    public static boolean m_need_use_new_so = false;

    /**
     * Must run before getNeoxPatchLibPath, which reads the m_client_context set here.
     */
    public void installDownloadedSo(Context client_context, String neox_root) {
        m_client_context = client_context;
        m_neox_root = neox_root;
        SharedPreferences sp = m_client_context.getSharedPreferences("neox_native_lib_loader", Context.MODE_PRIVATE);
        try {
            // 确保目标文件夹存在
            File patched_so_folder = new File(getNeoxPatchLibPath());
            if (!patched_so_folder.exists()) {
                patched_so_folder.mkdirs();
            }
            // 检查上次patch so过程是否失败了
            if (!sp.getString("lastMsg", "").isEmpty()) {
                Launcher.removeDirectory(patched_so_folder.getPath());
                patched_so_folder.mkdirs();
                return;
            }
            NativeLibararyLoader.installNavitveLibraryABI(m_client_context, patched_so_folder.getPath());
            String downloaded_so_folder = getNeoxDownloadedLibPath();
            copySoFolder(new File(downloaded_so_folder), patched_so_folder);
            // The downloaded libclient.so is deleted after the copy, so one download is staged at
            // most once.
            Launcher.removeFile(downloaded_so_folder + "/libclient.so");
            File client_lib = new File(patched_so_folder, "libclient.so");
            // Both conditions must hold: a staged libclient.so only counts when
            // NativeLibararyLoader reports the class loader as hacked.
            if (NativeLibararyLoader.isClassLoaderHacked && client_lib.exists()) {
                m_need_use_new_so = true;
            }
        } catch (Throwable e) {
            NativeLibararyLoader.onThrowable(e);
        }
        finally {
            // Runs on every path, including the early return. It records the hack flag and a
            // message such as "neox_native_lib_loader_true" followed by each collected error on
            // its own line.
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("isClassLoaderHacked", NativeLibararyLoader.isClassLoaderHacked);
            StringBuilder msgBuilder = new StringBuilder("neox_native_lib_loader_");
            msgBuilder.append(String.valueOf(NativeLibararyLoader.isClassLoaderHacked));
            for (String msg : NativeLibararyLoader.errorMsg) {
                msgBuilder.append("\n");
                msgBuilder.append(msg);
            }
            editor.putString("msg", msgBuilder.toString());
            editor.commit();
        }
    }

    /**
     * Copies only top-level entries whose names end in ".so", replacing any existing target. For
     * example, libclient.so is copied while readme.txt is skipped. Missing or non-directory
     * folders make the call a no-op.
     */
    private void copySoFolder(File srcDir, File dstDir) {
        if (!dstDir.exists() || !dstDir.isDirectory() || !srcDir.exists() || !srcDir.isDirectory()) {
            return;
        }
        // 遍历所有的文件和文件夹
        File[] files = srcDir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        for (File file : files) {
            String fileName = file.getName();
            if (!fileName.endsWith(".so")) {
                continue;
            }
            File dstFile = new File(dstDir, fileName);
            if (dstFile.exists()) {
                dstFile.delete();
            }
            FileChannel fci = null;
            FileChannel fco = null;
            try {
                fci = new FileInputStream(file).getChannel(); // 得到对应的文件通道
                fco = new FileOutputStream(dstFile).getChannel(); // 得到对应的文件通道
                fci.transferTo(0, fci.size(), fco); // 连接两个通道，并且从in通道读取，然后写入out通道
            } catch (IOException e) {
                // A failed copy deletes the partial target and rethrows as RuntimeException,
                // leaving later files uncopied; installDownloadedSo catches it and passes it to
                // NativeLibararyLoader.onThrowable.
                Log.e("NeoXDevice", "failed to copy so file " + fileName);
                e.printStackTrace();
                dstFile.delete();
                throw new RuntimeException(e);
            } finally {
                try {
                    if (fci != null) {
                        fci.close();
                    }
                } catch (IOException ee) {
                }
                try {
                    if (fco != null) {
                        fco.close();
                    }
                } catch (IOException ee) {
                }
            }
        }
    }

    // 获取HookClassLoader需要的so库patch的路径
    public String getNeoxPatchLibPath() {
        return new File(m_client_context.getFilesDir(), m_patched_engine_so_path).getPath();
    }

    // 获取patch里面的so库路径
    private String getNeoxDownloadedLibPath() {
        return new File(m_neox_root, m_patched_engine_so_path).getPath();
    }
}
