package com.lorrotor.lib_base.helper;

import android.content.Context;
import android.content.ContextWrapper;

import com.android.tu.loadingdialog.LoadingDailog;

public class LoadingDialogHelper {

    public static LoadingDailog mLoadingDailog;

    public static void showLoadingDialog(Context context, String msg){
        // One shared dialog. A second show before dismiss on the same screen reuses it and keeps the
        // first call's message; another screen gets a new one, as a dialog is bound to its screen's window.
        if(mLoadingDailog==null || ((ContextWrapper) mLoadingDailog.getContext()).getBaseContext()!=context){
            mLoadingDailog = new LoadingDailog.Builder(context)
                    .setMessage(msg)
                    .setCancelable(true)
                    .setCancelOutside(false)
                    .create();
        }
        mLoadingDailog.show();
    }

    public static void dissmissLoadingDialog(){
        if(mLoadingDailog!=null){
            mLoadingDailog.dismiss();
        }
        // Cleared so the next show builds a new dialog with its own message.
        mLoadingDailog = null;
    }
}
