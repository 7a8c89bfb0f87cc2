/*
 * Turns a download list file into DownFile entries. Blank lines and lines starting with "#" are
 * ignored, and the first param_offset of the remaining lines are skipped. Each later line with
 * exactly six comma-separated fields becomes one entry, until param_count entries have been added.
 * Exceptions are only logged, so entries added before the failure stay in the list.
 */
package com.dev.downloader.io;

import android.text.TextUtils;

import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.okio.BufferedSource;
import com.netease.ntunisdk.okio.Okio;

import java.io.File;
import java.util.List;

public class ParamFileIo {

    public void read(BaseModel baseModel, short dlflag, File chf, List<DownFile> downFileList) {
        read(baseModel, chf, downFileList, baseModel.dltOffset, baseModel.dltCount, dlflag);
    }

    public void read(BaseModel baseModel, File chf, List<DownFile> downFileList, int param_offset, int param_count, short dlflag) {
        try {
            int pre_size = downFileList.size();

            BufferedSource bs = Okio.buffer(Okio.source(chf));
            String line;
            while (null != (line = bs.readUtf8Line())) {
                line = line.trim();
                if (TextUtils.isEmpty(line) || line.startsWith("#")) {
                    continue;
                }

                // Example: with offset 2 the counter drops to 1 and then 0 on the first two data
                // lines, which are skipped; at -1 the third line is parsed.
                param_offset--;
                if (0 <= param_offset) {
                    continue;
                }

                String[] a_parms = line.split(",");
                if (6 != a_parms.length) {
                    continue;
                }

                for (int i = 0; i != a_parms.length; i++) {
                    a_parms[i] = a_parms[i].trim();
                }

                DownFile df = DownFile.newInstance(baseModel, a_parms, dlflag);
                downFileList.add(df);

                param_count--;
                if (0 >= param_count) {
                    LogUtil.i("ParamFileIo", "count file reached");
                    break;
                }
            }
            bs.close();

            // Running out of lines before count entries were read, after adding at least one,
            // records a list error.
            if (0 < param_count && downFileList.size() != pre_size) {
                baseModel.dlListError = "invalid [count] or [offset] in downlist";
            }
        } catch (Exception e) {
            LogUtil.w("ParamFileIo", "" + e);
        }
    }
}
