package com.belnotro.factory.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.belnotro.factory.R;

/**
 * The stored session and profile values, and the app's progress dialog. Callers read the key
 * names as fields (myPref.USER_ID).
 */
public class MyPref {
    public final String USER_ID = "USER_ID";
    public final String UID = "UID";
    public final String USER_CODE = "USER_CODE";
    public final String NAME = "NAME";
    public final String FACTORY_ID = "FACTORY_ID";
    public final String POSITION = "POSITION";
    public final String MOBILE = "MOBILE";
    public final String IMAGE = "IMAGE";
    public final String SELECTED_FACTORY_ID = "SELECTED_FACTORY_ID";

    private final Context context;
    private final SharedPreferences preferences;
    private Dialog progressDialog;

    public MyPref(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    /** Null when the key was never set or was cleared. */
    public String getPref(String key) {
        return preferences.getString(key, null);
    }

    /** A null value removes the key. */
    public void setPref(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** A session is stored once OTP verification has saved both the user id and the uid. */
    public boolean isLogin() {
        String userId = getPref(USER_ID);
        String uid = getPref(UID);
        return userId != null && !userId.isEmpty() && uid != null && !uid.isEmpty();
    }

    /** Shows one progress dialog at a time; a second show while it is up does nothing. */
    public void myProgressDialogShow() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = new Dialog(context);
        progressDialog.setContentView(R.layout.custom_dialog_layout);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /** Safe to call when no dialog is showing. */
    public void myProgressDialogDismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
