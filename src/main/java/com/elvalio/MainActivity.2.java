package com.elvalio;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.elvalio.entity.EmpEntity;
import com.elvalio.entity.VoListInfoEntity;
import com.elvalio.fragment.HistoryFragment;
import com.elvalio.fragment.LiveFragment;
import com.elvalio.manager.VoReviewInfoManager;
import com.elvalio.restful.DataTravellerCallback;
import com.elvalio.restful.FailReason;
import com.elvalio.utils.PasswordDialog;

import java.util.List;

/**
 * Hosts the live and history tabs, the password-change dialog, double-back-to-exit, and the
 * screen-on return to the live tab.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView member;
    private ImageView setting;
    private TextView deviceTv;
    private TextView historyTv;
    private ImageView deviceIv;
    private ImageView historyIv;

    private LiveFragment liveFragment;
    private HistoryFragment historyFragment;

    public EmpEntity empEntity;
    private ProgressBar progress;
    PasswordDialog passwordDialog;
    private Boolean waitForExist = false;
    ScreenStatusReceiver screenStatusReceiver;

    /**
     * Created with no looper argument, so it binds to the thread that builds the activity. Any
     * message other than 99 reloads the list via initVoList.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 99 ends the "press back again to exit" window
            if (msg.what == 99) {
                waitForExist = false;
            }else {
                initVoList();
            }
        }
    };

    private void showPasswordDialog() {
        passwordDialog = new PasswordDialog(this,R.style.MyDialog,new PasswordDialog.LeaveMyDialogListener(){

            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    //确定
                    case R.id.myok:
                        // Checks run in order and stop at the first failure with a toast, leaving
                        // the dialog open. The request is sent only when all three fields are
                        // filled, the new password differs from the old, and the confirmation
                        // matches.
                        if (passwordDialog.getUserOldStr().isEmpty()) {
                            Toast.makeText(MainActivity.this, "旧密码为空", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (passwordDialog.getUserNewStr().isEmpty()) {
                            Toast.makeText(MainActivity.this, "新密码为空", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (passwordDialog.getUserNewConfirmStr().isEmpty()) {
                            Toast.makeText(MainActivity.this, "确定密码为空", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (passwordDialog.getUserNewStr().equals(passwordDialog.getUserOldStr())) {
                            Toast.makeText(MainActivity.this, "新旧密码不能设置一样，请重新设置！", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (!passwordDialog.getUserNewStr().equals(passwordDialog.getUserNewConfirmStr())) {
                            Toast.makeText(MainActivity.this, "两次密码设置不同，请重新设置！", Toast.LENGTH_LONG).show();
                            return;
                        }
                        changePassword(passwordDialog.getUserOldStr(),passwordDialog.getUserNewStr());
                        break;

                    case R.id.mycancle:
                        passwordDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        passwordDialog.getWindow().setDimAmount(0.8f);
        passwordDialog.show();
    }

    private void changePassword(String oldPassword,String newPassword){
        // Shows the progress bar for the request. Both callbacks hide it again, but only success
        // dismisses the dialog, so a failed change can be retried with the fields still filled in.
        setProgressVisibility(false);
        VoReviewInfoManager.getInstance().changePassword(empEntity.getToken(), oldPassword, newPassword, new DataTravellerCallback() {
            @Override
            public void onSuccess(Object o) {
                passwordDialog.dismiss();
                Toast.makeText(MainActivity.this, "密码修改成功", Toast.LENGTH_LONG).show();
                setProgressVisibility(true);
            }

            @Override
            public void onFail(FailReason failReason) {
                Toast.makeText(MainActivity.this, "修改失败，请重新修改", Toast.LENGTH_LONG).show();
                setProgressVisibility(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selector_live:
                if (liveFragment == null)
                    liveFragment = new LiveFragment();
                // Only the live tab shows the progress bar here; this method never hides it again.
                setProgressVisibility(false);
                liveFragment.initDate();
                member.setVisibility(View.VISIBLE);
                deviceTv.setTextColor(getResources().getColor(R.color.color_17469F));
                historyTv.setTextColor(getResources().getColor(R.color.color_5F5F5F));
                deviceIv.setBackgroundResource(R.mipmap.live_selected);
                historyIv.setBackgroundResource(R.mipmap.review);
                replaceFragment(liveFragment);
                break;
            case R.id.selector_video_history:
                if (historyFragment == null)
                    historyFragment = new HistoryFragment();
                historyFragment.initPageIndex();
                member.setVisibility(View.GONE);
                deviceTv.setTextColor(getResources().getColor(R.color.color_5F5F5F));
                historyTv.setTextColor(getResources().getColor(R.color.color_17469F));
                deviceIv.setBackgroundResource(R.mipmap.live);
                historyIv.setBackgroundResource(R.mipmap.review_selected);
                replaceFragment(historyFragment);
                break;
            case R.id.member:
                setPopWindow(member, true);
                break;
            case R.id.setting:
                setPopWindow(setting, false);
                break;
            default:
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requires liveFragment to exist by now and the receiver to be registered. Unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        liveFragment.handler = null;
        unregisterReceiver(screenStatusReceiver);
    }

    /**
     * Inverted flag: true hides the progress bar and false shows it. Callers pass false before a
     * request and true once it finishes.
     */
    public void setProgressVisibility(boolean b) {
        if (b)
            progress.setVisibility(View.GONE);
        else
            progress.setVisibility(View.VISIBLE);
    }


    @Override
    public void onBackPressed() {
        // The first press arms a two-second window and schedules message 99 to close it. A second
        // press inside that window exits the app.
        if (waitForExist == false) {
            waitForExist = true;
            Toast.makeText(MainActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(99, 2000);
        }else
            exitAPP();
    }

    /**
     * Finishes and removes every task of this app, not just this activity, so the app also leaves
     * the recents list.
     */
    private void exitAPP() {
        ActivityManager mActivityManager;
        mActivityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.AppTask> mAppTaskList = mActivityManager.getAppTasks();
        for (ActivityManager.AppTask task : mAppTaskList) {
            task.finishAndRemoveTask();
        }
    }

    class ScreenStatusReceiver extends BroadcastReceiver {
        String SCREEN_ON = "android.intent.action.SCREEN_ON";
        String SCREEN_OFF = "android.intent.action.SCREEN_OFF";
        @Override
        public void onReceive(Context context, Intent intent) {
            // Turning the screen on switches back to the live tab with the same styling as tapping
            // it. Unlike the tap, it neither calls initDate nor shows the progress bar.
            if (SCREEN_ON.equals(intent.getAction())) {
                Log.i("--Main--","onConfigurationChanged");
                if (liveFragment == null)
                    liveFragment = new LiveFragment();
                member.setVisibility(View.VISIBLE);
                deviceTv.setTextColor(getResources().getColor(R.color.color_17469F));
                historyTv.setTextColor(getResources().getColor(R.color.color_5F5F5F));
                deviceIv.setBackgroundResource(R.mipmap.live_selected);
                historyIv.setBackgroundResource(R.mipmap.review);
                replaceFragment(liveFragment);
            } else if (SCREEN_OFF.equals(intent.getAction())) {
                Log.e("MainActivity",SCREEN_OFF);
            }
        }
    }
    private void initDataText(VoListInfoEntity voListManageResultEntity) {

    }
}
