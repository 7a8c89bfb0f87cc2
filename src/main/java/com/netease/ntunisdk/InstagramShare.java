/*
 * Builds an Instagram Story share intent from a ShareInfo whose fields are reused: title holds a
 * foreground image path, text and desc hold the top and bottom background colors, and link holds
 * the content URL. A foreground file, a background image and a background video each set a bit in
 * state. When none of them is attached, the share fails through inst.shareFinished(false). For an
 * image share with no path but a bitmap, SaveBitmapAsyncTask saves the bitmap and its callback
 * calls share again with the ShareInfo it receives. Each file becomes a URI through
 * inst.getUriForFile, and the Instagram package gets read access before the activity is started
 * for result with CODE.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;

/**
 * 分享到 Instagram Story
 */

class InstagramShare {
    private static final String TAG = "InstagramShare";
    static final int CODE = Math.abs(TAG.hashCode()) & 0xffff;

    private static final int TYPE_NONE = 0; // 无效请求
    private static final int TYPE_FT_ONLY = 1; // 前景图
    private static final int TYPE_BG_IMAGE = 1 << 1; // 背景图
    private static final int TYPE_BG_VIDEO = 1 << 2; // 背景视频

    private static final String MEDIA_TYPE_IMAGE = "image/*";
    private static final String MEDIA_TYPE_VIDEO = "video/*";

    static void share(
            final Activity activity,
            ShareInfo shareInfo,
            final SdkFacebook inst) {

        String share_type = shareInfo.getType();
        String img_url = shareInfo.getImage();
        String video_url = shareInfo.getVideoUrl();
        String ft_image_url = shareInfo.getTitle();
        String topBackgroundColor = shareInfo.getText();
        String bottomBackgroundColor = shareInfo.getDesc();
        String contentUrl = shareInfo.getLink();

        final Intent intent;
        // IG Story 分享
        intent = new Intent("com.instagram.share.ADD_TO_STORY");
        // setFlags replaces all flags, so it must come before addFlags.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (!TextUtils.isEmpty(contentUrl)) {
            intent.putExtra("content_url", contentUrl);
        }

        try {
            // start sharing
            int state = TYPE_NONE;
            boolean ready = false;

            // 检查前景
            if (!TextUtils.isEmpty(ft_image_url) && new File(ft_image_url).exists()) {
                Uri ft_uri = inst.getUriForFile(ft_image_url);
                intent.putExtra("interactive_asset_uri", ft_uri);
                // A later setDataAndType replaces this type when a background is attached.
                intent.setType(MEDIA_TYPE_IMAGE);
                // 授予 Instagram 读取该 Uri 的权限
                activity.grantUriPermission("com.instagram.android", ft_uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                state |= TYPE_FT_ONLY;
                ready = true;
            }

            // 检查背景颜色
            if (!TextUtils.isEmpty(topBackgroundColor) && topBackgroundColor.startsWith("#")) {
                intent.putExtra("top_background_color", topBackgroundColor);
            }
            if (!TextUtils.isEmpty(bottomBackgroundColor) && bottomBackgroundColor.startsWith("#")) {
                intent.putExtra("bottom_background_color", bottomBackgroundColor);
            }

            if ("TYPE_IMAGE".equals(share_type)) {
                // The bitmap is saved only when no image path is given; returning here leaves the
                // rest of the work to the callback's second call to share.
                if (TextUtils.isEmpty(img_url) && shareInfo.getShareBitmap() != null) {
                    SaveBitmapAsyncTask.save(activity, shareInfo, new FbMediaProcessCallback() {
                        @Override
                        public void done(boolean success, ShareInfo shareInfo) {
                            if (!success) {
                                inst.shareFinished(false);
                            } else {
                                share(activity, shareInfo, inst);
                            }
                        }
                    });
                    return;
                } else {
                    // A missing file leaves state unchanged, so the share can still end up not
                    // ready.
                    if (!TextUtils.isEmpty(img_url) && new File(img_url).exists()) {
                        Uri uri = inst.getUriForFile(img_url);
                        intent.setDataAndType(uri, MEDIA_TYPE_IMAGE);
                        // 授予 Instagram 读取该 Uri 的权限
                        activity.grantUriPermission("com.instagram.android", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        state |= TYPE_BG_IMAGE;
                        ready = true;
                    }
                }
            }

            if ("TYPE_VIDEO".equals(share_type)) {
                if (!TextUtils.isEmpty(video_url) && new File(video_url).exists()) {
                    Uri uri = inst.getUriForFile(video_url);
                    intent.setDataAndType(uri, MEDIA_TYPE_VIDEO);
                    activity.grantUriPermission("com.instagram.android", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    state |= TYPE_BG_VIDEO;
                    ready = true;
                }
            }

            // 未准备好（没有前景图、背景图/视频）
            if (!ready) {
                UniSdkUtils.e(TAG, "parameters not ready, please check your ShareInfo: " + shareInfo);
                inst.shareFinished(false);
                return;
            }

            // Only a foreground was attached, e.g. share_type is neither TYPE_IMAGE nor
            // TYPE_VIDEO. An existing image file is then added as the background, or failing that
            // an existing video file, whatever the share type.
            if (state == TYPE_FT_ONLY) {
                if (!TextUtils.isEmpty(img_url) && new File(img_url).exists()) {
                    Uri uri = inst.getUriForFile(img_url);
                    intent.setDataAndType(uri, MEDIA_TYPE_IMAGE);
                    activity.grantUriPermission("com.instagram.android", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else if (!TextUtils.isEmpty(video_url) && new File(video_url).exists()) {
                    Uri uri = inst.getUriForFile(video_url);
                    intent.setDataAndType(uri, MEDIA_TYPE_VIDEO);
                    activity.grantUriPermission("com.instagram.android", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }

            // A missing handler fails the share only below Android R. From R on, the activity is
            // started anyway, and a failed launch lands in the catch below.
            if (activity.getPackageManager().resolveActivity(intent, 0) == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                UniSdkUtils.e(TAG, "can not handle this intent: " + intent);
                inst.shareFinished(false);
            } else {
                activity.startActivityForResult(intent, CODE);
            }
        } catch (Exception e) {
            // Any exception, including a failed launch, reports the share as failed.
            e.printStackTrace();
            inst.shareFinished(false);
        }
    }
}
