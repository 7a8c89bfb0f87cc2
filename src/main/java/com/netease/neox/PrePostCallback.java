/*
 * Before crash logs are posted from a dialog, copies the client's external log.txt into the crash
 * log directory as prelog.txt.other. Nothing is copied when not in a dialog, when log.txt.other
 * already exists in that directory, when the activity is not a NeoXClient, or when log.txt is
 * missing.
 */
package com.netease.neox;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PrePostCallback implements PluginCrashHunter.IPrePostListener {

    @Override
    public void onPrePost(Activity activity, String log_dir, boolean in_dialog) {
        if(!in_dialog){
            return;
        }
        String prelog_path_other = log_dir + "/log.txt.other";
        File check_file = new File(prelog_path_other);
        if(check_file.exists()){
            return;
        }
        if(activity instanceof NeoXClient){
            NeoXClient neoxclient = (NeoXClient)activity;
            String log_path = neoxclient.getExternalDataDirectory() + "/log.txt";
            File log_file = new File(log_path);
            if(!log_file.exists()){
                return;
            }
            String prelog_path = log_dir + "/prelog.txt.other";
            File prelog_file = new File(prelog_path);
            try {
                // If prelog.txt.other already exists, createNewFile leaves it and the output
                // stream overwrites it. The copy runs in 1024-byte chunks, and any exception is
                // printed, not rethrown.
                prelog_file.createNewFile();
                InputStream is = new FileInputStream(log_file);
                OutputStream os = new FileOutputStream(prelog_file);
                byte[] buf = new byte[1024];
                int len;
                while((len = is.read(buf))>0){
                    os.write(buf, 0, len);
                }
                is.close();
                os.close();
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
