/*
 * Derives the file counts and elapsed times shown in a report, each as a two-element array whose
 * second entry excludes locally checked work. getFilesCnt and getCost branch on the group's append
 * mode to the matching helper.
 */
package com.dev.downloader.model;

import com.dev.downloader.task.GroupTask;
import com.dev.downloader.utils.TimeRecordUtil;

public class ReportCostTimeModel {
    private final ReportInfo reportInfo;

    ReportCostTimeModel(ReportInfo reportInfo) {
        this.reportInfo = reportInfo;
    }

    int[] getFilesCnt() {
        if (reportInfo.groupTask.base.appendmode) return getAppendFilesCnt();
        else return getNormalFilesCnt();
    }

    int[] getNormalFilesCnt() {
        GroupTask groupTask = reportInfo.groupTask;
        // Finished tasks include failures, so these are subtracted; for example, 10 finished, 2
        // failed and 3 checked locally gives {8, 5}.
        int finish = groupTask.finishCnt.get() - groupTask.failCnt.get();
        return new int[]{finish, finish - reportInfo.localCheckCnt};
    }

    int[] getAppendFilesCnt() {
        int fileCnt = reportInfo.groupTask.sucCnt.get();
        return new int[]{fileCnt, fileCnt - reportInfo.localCheckCnt};
    }

    long[] getCost() {
        if (reportInfo.groupTask.base.appendmode) return getAppendModeCost();
        else return getNormalModeCost();
    }

    long[] getNormalModeCost() {
        //calc speed time count from download threads
        GroupTask groupTask = reportInfo.groupTask;
        // A recorded positive timeConsumed wins; otherwise the elapsed time is read from the
        // group's timer.
        long downCount = (0 < groupTask.timeConsumed ? groupTask.timeConsumed : TimeRecordUtil.getConsumedMilSec(groupTask, false));

        //get local check time from the report info
        long localCheckCount = Math.max(reportInfo.localCheckTime, 0);
        //time left after the local check, or 0 when there was no local check
        localCheckCount = (0 == localCheckCount ? 0 : downCount - localCheckCount);
        return new long[]{
                Math.max(0, downCount + 0),
                Math.max(0, localCheckCount)};
    }

    long[] getAppendModeCost() {
        // Append mode adds the earlier segment time to the time of the appended tasks and reports
        // the same value in both slots.
        long downCount = reportInfo.appendSegmentTime + TimeRecordUtil.getConsumedMilSec(reportInfo.groupTask.appendedItemTasks, false);
        return new long[]{Math.max(0, downCount), Math.max(0, downCount)};
    }
}
