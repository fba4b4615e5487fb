package com.selvibex.core.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * Small helpers for toasts, dialogs and views.
 */
public class ViewUtils {

    public static void showShortToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A dialog with the message and an OK button that closes it.
     */
    public static void showInfoDialog(Context context, int messageId) {
        new AlertDialog.Builder(context).setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Shows the first view and hides the second.
     */
    public static void switchViewsVisibility(View shown, View hidden) {
        shown.setVisibility(View.VISIBLE);
        hidden.setVisibility(View.GONE);
    }

    public static View loadLayout(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    /**
     * An indeterminate progress dialog with the message, not shown yet.
     */
    public static ProgressDialog getProgressDialog(Context context, int messageId, boolean cancelable) {
        ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage(context.getString(messageId));
        progress.setIndeterminate(true);
        progress.setCancelable(cancelable);
        return progress;
    }

    /**
     * A web view showing the ad page at the URL.
     */
    public static View getAdsWebView(Context context, String url) {
        WebView banner = new WebView(context);
        banner.loadUrl(url);
        return banner;
    }
}
