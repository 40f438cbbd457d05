/*
 * Gives the SDK's screens small shared helpers: clicks become observer events, and inputs are
 * checked against fixed patterns with a toast on the first failure. One progress dialog is kept in
 * a static field so a later call can close it. The OnUiThread variants cast the context to
 * Activity and post the work through runOnUiThread, so they need an Activity context and can be
 * called from network callbacks.
 */
package com.velvonex.core.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;

/**
 * Helpers shared by the SDK's screens: click events, input checks, toasts and the progress dialog.
 */
public class UiUtil {

    /**
     * Holds only the dialog shown last; showing another closes this one first.
     */
    private static ProgressDialog sProgressDialog;

    /**
     * A view whose tag is an event name reports that event on every click.
     */
    public static void onClick(Context context, View v) {
        // Views whose tag is null or not a String are ignored.
        if (v.getTag() instanceof String) {
            ObserverManager.getInstance().notifyObservers(new EventMessage((String) v.getTag(), context));
        }
    }

    /**
     * 账号4-20位字母、数字或下划线，密码见validatePassword
     */
    public static boolean validateInput(Context context, String account, String password) {
        // The empty check comes first, so a blank field gets its own prompt rather than the format
        // prompt.
        if (account.isEmpty()) {
            showShortToast(context, "请输入账号～");
            return false;
        }
        // matches needs the whole string to fit, so "p1" fails on length and "player 1" fails on
        // the space.
        if (!account.matches("[A-Za-z0-9_]{4,20}")) {
            showShortToast(context, "账号为4-20位字母、数字或下划线～");
            return false;
        }
        return validatePassword(context, password);
    }

    public static boolean validatePassword(Context context, String password) {
        if (password.isEmpty()) {
            showShortToast(context, "请输入密码～");
            return false;
        }
        // Any non-space characters count: "123 45" fails on the space, and "secret12" passes.
        if (!password.matches("\\S{6,20}")) {
            showShortToast(context, "密码为6-20位字符，不含空格～");
            return false;
        }
        return true;
    }

    public static boolean validateTel(Context context, String tel) {
        if (tel.isEmpty()) {
            showShortToast(context, "请输入手机号～");
            return false;
        }
        // Eleven digits starting with 1, for example 13800000001.
        if (!tel.matches("1\\d{10}")) {
            showShortToast(context, "手机号格式不正确～");
            return false;
        }
        return true;
    }

    public static boolean validateSmsCode(Context context, String code) {
        if (code.isEmpty()) {
            showShortToast(context, "请输入验证码～");
            return false;
        }
        if (!code.matches("\\d{6}")) {
            showShortToast(context, "验证码为6位数字～");
            return false;
        }
        return true;
    }

    public static void showProgressDialog(Context context) {
        // Closing the previous dialog keeps at most one on screen, so the field never loses track
        // of a dialog that is still open.
        hideProgressDialog(context);
        sProgressDialog = new ProgressDialog(context);
        sProgressDialog.setMessage("请稍候…");
        // Not cancelable, so the back key does not close it.
        sProgressDialog.setCancelable(false);
        sProgressDialog.show();
    }

    /**
     * Safe from any thread: the dialog dismisses itself on its own thread.
     */
    public static void hideProgressDialog(Context context) {
        if (sProgressDialog != null) {
            sProgressDialog.dismiss();
            sProgressDialog = null;
        }
    }

    public static void showProgressDialogOnUiThread(final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(context);
            }
        });
    }

    public static void hideProgressDialogOnUiThread(final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog(context);
            }
        });
    }

    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToastOnUiThread(final Context context, final String msg) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShortToast(context, msg);
            }
        });
    }

    public static void showShortToastOnUiThread(Context context, int resId) {
        // Resolves the string resource on the calling thread, then posts the toast.
        showShortToastOnUiThread(context, context.getString(resId));
    }

    public static void showLongToastOnUiThread(final Context context, final int resId) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passes the resource id straight to Toast, which resolves it when the posted code
                // runs.
                Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void setPasswordVisibility(boolean visible, EditText editText) {
        editText.setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // Swapping the transformation resets the cursor, so it is moved back to the end of the
        // text.
        editText.setSelection(editText.getText().length());
    }

    public static void startActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    public static void jumpToBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
