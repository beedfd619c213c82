/*
 * Shows the loading layout in a non-cancelable AlertDialog with no dimmed background, then closes
 * it after a fixed delay. showLoadingDig waits 2000 ms, then starts the given activity with
 * CLEAR_TOP and finishes the current one; LoadingDig only dismisses its dialog after 1000 ms.
 */
package com.gallador.ztp2p.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.gallador.ztp2p.R;

public class LoadingData {

    public static SharedPreferences sp;


    public static void showLoadingDig(final Activity act, final Class<? extends Activity> clazz) {
        View view = LayoutInflater.from(act).inflate(R.layout.loading, null);
        final Dialog dialog = new AlertDialog.Builder(act).create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 取消对话框背景变暗
        window.clearFlags(lp.FLAG_DIM_BEHIND);
        dialog.setCancelable(false);
        dialog.show();
        // Set after show() so the loading view replaces AlertDialog's own content.
        dialog.setContentView(view);
        // The Handler binds to the calling thread's Looper, so this must be called from the UI
        // thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Intent intent = new Intent(act, clazz);
                // If clazz is already in the task, the activities above it are closed instead of a
                // second copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                act.startActivity(intent);
                act.finish();
            }
        }, 2000);
    }

    public static void LoadingDig(final Activity act) {
        View view = LayoutInflater.from(act).inflate(R.layout.loading, null);
        final Dialog dialog = new AlertDialog.Builder(act).create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 取消对话框背景变暗
        window.clearFlags(lp.FLAG_DIM_BEHIND);
        window.setAttributes(lp);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setContentView(view);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, 1000);
    }
}
