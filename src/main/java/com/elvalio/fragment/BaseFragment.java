/*
 * Base for the app's fragments, giving them toast helpers, one progress dialog at a time and a
 * delete confirmation dialog, all built on the shared context field. context is set from
 * getActivity() in onCreate, so the helpers need that to have run first; subclasses may assign it
 * again. The progress dialog lives in mLoadingDialog, and showing a new one first dismisses the
 * old one through dismissLoadingDialog.
 */
package com.elvalio.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.elvalio.R;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment{

    /**
     * At most one progress dialog is tracked; null while none is shown.
     */
    private ProgressDialog mLoadingDialog;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=getActivity();
    }

    /**
     * Resolves the string resource through the fragment, so the fragment must be attached to a
     * context.
     */
    protected void showMsg(int resId) {
        showMsg(getString(resId));
    }

    protected void showMsgLongTime(int resId) {
        showMsgLongTime(getString(resId));
    }

    protected void showMsg(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * Uses the passed context instead of the field.
     */
    protected void showMsg(Context context,String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showMsgLongTime(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    protected void showLoadingDialog(String msg) {
        showLoadingDialog(true, msg, null);
        Log.w("------","---------");
    }

    /**
     * A null msg falls back to the R.string.loading text; a null listener means nothing extra runs
     * on dismiss.
     */
    protected void showLoadingDialog(boolean isCancelable, String msg,
                                     DialogInterface.OnDismissListener onDismissListener) {

        // Each call closes the dialog still shown, then builds a new one in the field.
        dismissLoadingDialog();
        mLoadingDialog = new ProgressDialog(context);
        mLoadingDialog.setMessage(msg == null ? context
                .getString(R.string.loading) : msg);
        mLoadingDialog.setCancelable(isCancelable);
        mLoadingDialog.setOnDismissListener(onDismissListener);
        mLoadingDialog.show();

    }
    /**
     * 隐藏进度Dialog
     */
    protected void dismissLoadingDialog() {
        // The null check makes repeated calls harmless, and clearing the field lets the next show
        // start fresh.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }
    /***是否删除*/
    protected void DeleteDialog(DialogInterface.OnClickListener onClickListener) {

        // Yes runs the caller's listener and No only closes the dialog, so the deletion itself
        // happens only in that listener.
        new AlertDialog.Builder(context).setIcon(null).setTitle(null)
                .setMessage(getString(R.string.isDelete))
                .setPositiveButton(getString(R.string.yes),
                        onClickListener).setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

}
