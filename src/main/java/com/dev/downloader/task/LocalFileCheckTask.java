/*
 * Marks item tasks whose files are already complete on disk so they are not downloaded again, and
 * reports whether the whole group was covered that way. Renew and RAM-mode groups skip the check,
 * and checkDl applies the same rules, plus list-type exclusion, to a single file.
 */
package com.dev.downloader.task;

import com.dev.downloader.constant.Via;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.thread.CommonThreads;

import java.util.concurrent.ExecutorService;

public class LocalFileCheckTask {

    public final static ExecutorService LocalFileCheckExecutor = CommonThreads.getInstance().getExecutor();

    /**
     * Read before each item; once set it stays set, so the remaining items are left unchecked.
     */
    private boolean cancel = false;

    /**
     * local pre-check; marks already downloaded files as done
     * @return true if every item was found on disk
     */
    public boolean check(GroupTask groupTask) {
        boolean suc = false;
        if (groupTask.base.isrenew) {
        } else if (groupTask.base.rammode) {
        } else {
            for (ItemTask itemTask : groupTask.itemTasks) {
                if (cancel) {
                    break;
                }
                if (itemTask.downFile.dlFinished()) {
                    ++groupTask.reportInfo.localCheckCnt;
                    itemTask.via = Via.Disk;
                    // A zero or negative total is filled from the local file length so progress
                    // reports are not empty.
                    if (0L >= itemTask.bytesTotal) {
                        itemTask.bytesTotal = itemTask.downFile.fmFileLength();
                    }
                    itemTask.taskAlreadyDone();
                }
            }
            // Ten items all found gives true; cancelling after four gives false. Renew and
            // RAM-mode groups always return false.
            suc = groupTask.itemTasks.size() == groupTask.reportInfo.localCheckCnt;
        }
        return suc;
    }

    public void cancel() {
        cancel = true;
    }

    public static boolean checkDl(DownFile file) {
        if (file.base.isrenew)
            return false;
        if (file.base.isListType()) {
            return false;
        }
        if (file.base.rammode) {
            return false;
        }
        return file.dlFinished();
    }


}
