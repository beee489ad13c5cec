package com.lorrotor.lib_base.helper;

import android.content.Context;

import com.android.tu.loadingdialog.LoadingDailog;

public class LoadingDialogHelper {

    public static LoadingDailog mLoadingDailog;

    public static void showLoadingDialog(Context context, String msg){
        // One shared dialog. A second show before dismiss reuses it and keeps the first call's
        // context and message.
        if(mLoadingDailog==null){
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
