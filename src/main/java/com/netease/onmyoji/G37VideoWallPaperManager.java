/*
 * Sets a video as a live wallpaper by storing its path, asking the system picker to apply one of
 * two wallpaper service classes, and reporting the outcome to the game. State lives in static
 * fields and in the "g37_live_wall" preferences. setToWallPaper must therefore run before the
 * static onActivityResult, which compares against the service name captured there. The game gets
 * "1" under "G37CreateLivePhoto" only when the running wallpaper service has changed.
 */
package com.netease.onmyoji;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.netease.neox.NativeInterface;

public class G37VideoWallPaperManager {
    /**
     * Name of the wallpaper service running just before the picker opened; onActivityResult
     * compares the new name against it.
     */
    private static String runningWallPaperServiceName;
    private static String sVideoPath;
    private final static int RUNNING_WALLPAPERSERVICE_1 = 201;
    private final static int RUNNING_WALLPAPERSERVICE_2 = 202;
    private final static int WALLPAPERSERVICE_REQUESTCODE = 207;

    public void setToWallPaper(Context context, String videoPath) {

        sVideoPath = videoPath;
        saveVideoPath(context, videoPath);


        Activity activity = (Activity) context;
        ComponentName componentName = null;
        String currentServiceName = getRunningWallpaper(activity);
        // Alternates between the two service classes. If G37LiveWallPaperService is running,
        // G37LiveWallPaperService2 is requested; in every other case, including no live wallpaper
        // at all, G37LiveWallPaperService is requested. The requested one is stored under
        // "service" as 202 or 201.
        int wallPaperType = G37LiveWallPaperService.class.getCanonicalName().equals(currentServiceName)
                ? RUNNING_WALLPAPERSERVICE_1 : RUNNING_WALLPAPERSERVICE_2;
        if (wallPaperType == RUNNING_WALLPAPERSERVICE_1) {
            componentName = new ComponentName(activity.getPackageName(), G37LiveWallPaperService2.class.getCanonicalName());
            setRunningWallPaperService(activity, RUNNING_WALLPAPERSERVICE_2);
        } else {
            componentName = new ComponentName(activity.getPackageName(), G37LiveWallPaperService.class.getCanonicalName());
            setRunningWallPaperService(activity, RUNNING_WALLPAPERSERVICE_1);
        }
        Intent intent = new Intent(android.app.WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(
                WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);

        // Captured before the picker starts, so the later comparison sees the wallpaper as it was
        // before any change.
        runningWallPaperServiceName = G37VideoWallPaperManager.getRunningWallpaper(activity);
        Log.d("NgWallPaper", "runningWallPaperServiceName = " + runningWallPaperServiceName);

        activity.startActivityForResult(intent, WALLPAPERSERVICE_REQUESTCODE);
    }

    public static void onActivityResult(Activity activity, int requestCode) {

        // The result code is ignored; success means only that a non-empty service name now differs
        // from the captured one. For example, captured G37LiveWallPaperService and now
        // G37LiveWallPaperService2 reports "1", while an unchanged or empty name reports "0".
        if (requestCode == WALLPAPERSERVICE_REQUESTCODE) {
            // 用户把服务设置为壁纸后APP的处理
            String nowRunningWallPaperServiceName = G37VideoWallPaperManager.getRunningWallpaper(activity);
            Log.d("NgWallPaper", "nowRunningWallPaperServiceName = " + nowRunningWallPaperServiceName);
            if (!TextUtils.isEmpty(nowRunningWallPaperServiceName)) {
                if (!nowRunningWallPaperServiceName.equals(runningWallPaperServiceName)) {
                    Toast.makeText(activity, R.string.g37_set_wallpaper_success, Toast.LENGTH_SHORT).show();
                    NativeInterface.NativeOnAnyCallBack("G37CreateLivePhoto", "1");
                } else {
                    NativeInterface.NativeOnAnyCallBack("G37CreateLivePhoto", "0");
                }
            } else {
                NativeInterface.NativeOnAnyCallBack("G37CreateLivePhoto", "0");
            }
            return;
        }
    }

    /**
     * Returns null when the current wallpaper is not a live wallpaper service.
     */
    private static String getRunningWallpaper(Context context) {
        android.app.WallpaperManager wallPaperManager = android.app.WallpaperManager.getInstance(context);
        WallpaperInfo info = wallPaperManager.getWallpaperInfo();
        if (info != null) {
            return info.getServiceName();
        }
        return null;
    }

    /**
     * commit writes synchronously, so the path is stored before the picker activity starts.
     */
    private static void saveVideoPath(Context context, String videoPath) {
        context.getSharedPreferences("g37_live_wall", Context.MODE_PRIVATE)
                .edit()
                .putString("path", videoPath)
                .commit();
    }

    private static int getRunningWallPaperService(Context context) {
        return context.getSharedPreferences("g37_live_wall", Context.MODE_PRIVATE).getInt("service", 0);
    }

    private static void setRunningWallPaperService(Context context, int type) {
        context.getSharedPreferences("g37_live_wall", Context.MODE_PRIVATE)
                .edit()
                .putInt("service", type)
                .commit();
    }

}
