/*
 * Shows a long, centered toast with the given text and puts the platform close-clear icon before
 * the text inside the toast's own layout.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

class QrcodeToastUtil {

    static void showErrorToast(Context context, String toastText) {
        Toast toast = Toast.makeText(context.getApplicationContext(), toastText, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        LinearLayout toastView = (LinearLayout) toast.getView();
        ImageView imageCodeProject = new ImageView(context.getApplicationContext());
        imageCodeProject.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // getView can return null, and then the toast shows only its text.
        if (toastView != null) {
            toastView.addView(imageCodeProject, 0);
        }
        toast.show();
    }
}
