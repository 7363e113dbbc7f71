/*
 * Hosts the main screen after login: a container that switches between a live fragment and a
 * history fragment, plus a device side list and a settings menu that share one popup window. The
 * employee entity from the launching intent supplies the token for both server calls here, the
 * device list fetch and the password change. The device list is fetched during creation and then
 * fetched again every 10 seconds through the handler. Handler message 0 drives that refresh, and
 * message 99 ends the window for a second back press. A screen-on broadcast resets the screen to
 * the live tab, and onStop and onDestroy dismiss or release the popup, dialog, receiver and
 * pending refresh.
 */
package com.elvalio;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.adapter.MemberPopAdapter;
import com.elvalio.entity.EmpEntity;
import com.elvalio.entity.VoListInfoEntity;
import com.elvalio.fragment.HistoryFragment;
import com.elvalio.fragment.LiveFragment;
import com.elvalio.manager.VoReviewInfoManager;
import com.elvalio.manifest.AppPreference;
import com.elvalio.restful.DataTravellerCallback;
import com.elvalio.restful.FailReason;
import com.elvalio.utils.HelpDialog;
import com.elvalio.utils.MyDialog;
import com.elvalio.utils.PasswordDialog;
import com.elvalio.utils.TutorialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";

    /**
     * Message code that clears the back-press flag. It must differ from 0, because the handler
     * treats every other code as a device list refresh.
     */
    private static final int returnToNormalMsg = 99;


    private LinearLayout video_history, selector_live;
    private ImageView member, setting;
    PasswordDialog passwordDialog;

    private List<VoListInfoEntity> mVoListInfoEntities;

    private ProgressBar progress;
    private ImageView historyIv, deviceIv;
    private TextView historyTv, deviceTv;

    public EmpEntity empEntity;

    ScreenStatusReceiver screenStatusReceiver;
    private PopupWindow popWindow;
    private ListView listView;
    private RecyclerView recyclerView;
    private HelpDialog helpDialog;

    /**
     * Menu labels, in the order that the settings listener uses for positions 0 to 7. All eight
     * are shown, because the adapter is given this whole array.
     */
    private String[] titles = new String[]{"私密政策", "负责声明", "用户手册", "用户与设备管理", "消防员使用视频", "手机端使用视频", "修改密码", "登出"};


    /**
     * Initial empty list handed to the side bar adapter. Each fetched result goes into
     * mVoListInfoEntities instead and is then passed to the adapter.
     */
    private List<VoListInfoEntity> voListInfoEntities = new ArrayList<>();

    private MemberPopAdapter memberPopAdapter;

    private FrameLayout frameLayout;
    private Fragment mFragment;
    private HistoryFragment historyFragment;
    private LiveFragment liveFragment;
    private FragmentManager fm;

    /**
     * True only during the 2 second window after a first back press. While it is true, a second
     * press exits the app.
     */
    private Boolean waitForExist = false;
    MyDialog dialog;
    private TutorialDialog tutorialDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Read before initView, because initSideBar starts the first list fetch, which calls
        // getToken on this entity.
        empEntity = (EmpEntity) getIntent().getSerializableExtra("empEntity");

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON); // 亮屏
        filter.addAction(Intent.ACTION_SCREEN_OFF); // 锁屏
        screenStatusReceiver = new ScreenStatusReceiver();
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity lifetime.
        registerReceiver(screenStatusReceiver, filter);// 注册

        initView();
    }


    private void initView() {
        video_history = findViewById(R.id.selector_video_history);
        selector_live = findViewById(R.id.selector_live);
        member = findViewById(R.id.member);
        setting = findViewById(R.id.setting);
        member.setOnClickListener(this);
        setting.setOnClickListener(this);
        video_history.setOnClickListener(this);
        selector_live.setOnClickListener(this);

        deviceTv = findViewById(R.id.device_tv);
        historyTv = findViewById(R.id.history_tv);
        deviceIv = findViewById(R.id.device_iv);
        historyIv = findViewById(R.id.history_iv);

        frameLayout = findViewById(R.id.frameLayout);
        progress = findViewById(R.id.progress);
        // The side bar goes first because it creates the RecyclerView and adapter that the member
        // popup later shows. It also starts the periodic fetch.
        initSideBar();
        initActionMenus();
        initData();
    }

    private void initData() {
        if (liveFragment == null) {
            liveFragment = new LiveFragment();
        }
        fm = getSupportFragmentManager();
        FragmentTransaction beginTransaction = fm.beginTransaction();
        // Uses add rather than replace because the container is still empty. Later tab switches go
        // through replaceFragment.
        beginTransaction.add(R.id.frameLayout, liveFragment);
        mFragment = liveFragment;
        beginTransaction.commit();

        // The history fragment is only created here. It is not attached until the history tab is
        // tapped.
        if (historyFragment == null) {
            historyFragment = new HistoryFragment();
        }

    }

    private void replaceFragment(Fragment fragment) {
        FragmentTransaction beginTransaction = fm.beginTransaction();
        beginTransaction.replace(R.id.frameLayout, fragment);
        // Keeps track of which fragment is currently shown in the container.
        mFragment = fragment;
        beginTransaction.commit();
    }

    private void initSideBar() {
        recyclerView = new RecyclerView(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        memberPopAdapter = new MemberPopAdapter(this, voListInfoEntities);
        recyclerView.setBackgroundResource(R.color.white);
        recyclerView.setAdapter(memberPopAdapter);

        initVoList();

        // Reads the tapped row from the latest fetched list by its position. Only a device whose
        // live flag is set opens playback; any other device shows a toast. The popup is dismissed
        // in both cases.
        memberPopAdapter.setOnItemClickLitener(new MemberPopAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                VoListInfoEntity info = mVoListInfoEntities.get(position);
                if (info.isLiveFlag()) {
                    Intent intent = new Intent(MainActivity.this, PlayVideoActivity.class);
                    // The entity is passed to the playback screen under the key "liveEntity".
                    intent.putExtra("liveEntity", info);
                    startActivity(intent);
                } else {
                    Toast.makeText(MainActivity.this, "当前设备不在线，请稍后再试！", Toast.LENGTH_LONG).show();
                }
                popWindow.dismiss();
            }
        });

    }

    private void initActionMenus() {
        listView = new ListView(this);
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < 2; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("text", titles[i]);
            list.add(map);
        }
        // The adapter inflates pop_title for each row and puts each title into item_title.
        ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.pop_title, R.id.item_title, titles);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        listView.setBackgroundResource(R.color.white);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 6 first close the popup and then open their own dialog. Position
                // 0 shows the policy text, 1 the disclaimer, 2 and 3 two PDF help files, 4 and 5
                // two tutorial videos from a URL, and 6 the password dialog.
                if (position == 0) {
                    if (popWindow != null) {
                        popWindow.dismiss();
                    }
                    showPrivacyDialog();
                } else if (position == 1) {
                    if (popWindow != null) {
                        popWindow.dismiss();
                    }
                    showDialog();
                } else if (position == 2) {
                    if (popWindow != null) {
                        popWindow.dismiss();
                    }
                    showHelpDialog("manual.pdf");
                } else if (position == 3) {
                    if (popWindow != null) {
                        popWindow.dismiss();
                    }
                    showHelpDialog("mngt.pdf");
                } else if (position == 4) {
                    if (popWindow != null) {
                        popWindow.dismiss();
                    }
                    showTurialDialog("https://files.example/help/device.mp4");
                } else if (position == 5) {
                    if (popWindow != null) {
                        popWindow.dismiss();
                    }
                    showTurialDialog("https://files.example/help/app.mp4");
                } else if (position == 6) {
                    if (popWindow != null) {
                        popWindow.dismiss();
                    }
                    showPasswordDialog();
                } else if (position == 7) {
                    // Logout clears the saved username and password. It then dismisses the
                    // disclaimer dialog if one is open and finishes this activity.
                    AppPreference.setUsername("");
                    AppPreference.setPassword("");
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    finish();
                }
            }
        });
    }

    private void showHelpDialog(String name) {
        helpDialog = new HelpDialog(this, name);
        helpDialog.show();
    }

    private void showTurialDialog(String url) {
        // The URL string is parsed into a Uri before the tutorial dialog receives it.
        Uri uri = Uri.parse(url);
        tutorialDialog = new TutorialDialog(this, uri);
        tutorialDialog.show();
    }


    /**
     * One PopupWindow is built lazily and reused. It is set up once to wrap its content height,
     * close on outside touch, and take focus. When flags is true it shows the device list at a
     * third of the screen width; otherwise it shows the settings menu at a sixth. For a screen
     * 1080 px wide, that gives 360 px and 180 px. Each call swaps the content view and anchors the
     * popup below the tapped icon.
     */
    private void setPopWindow(View view, boolean flags) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int popDialogWidth = dm.widthPixels;
        int displayHeight = dm.heightPixels;

        if (popWindow == null) {
            popWindow = new PopupWindow(this);
            popWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popWindow.setOutsideTouchable(true);
            popWindow.setFocusable(true);
            // A fully transparent background is set on the popup.
            ColorDrawable dw = new ColorDrawable(0x00000000);
            popWindow.setBackgroundDrawable(dw);
        }
        if (flags) {
            popWindow.setWidth(popDialogWidth / 3);
            popWindow.setContentView(recyclerView);
        } else {
            popWindow.setWidth(popDialogWidth / 6);
            popWindow.setContentView(listView);
        }
        popWindow.showAsDropDown(view, 0, 0);
    }

    private void scheduleUpdateSidebar() {
        // Converted to milliseconds below, so 10 seconds becomes 10000 ms.
        int intervalInSeconds = 10;
        // Once the activity is destroyed, no new refresh is queued, and that stops the callback
        // chain started by initVoList.
        if (!isDestroyed())
            handler.sendEmptyMessageDelayed(0, intervalInSeconds * 1000L);
    }

    /**
     * Each call schedules the next one, on success and on failure alike, so a single call keeps
     * the list refreshing every 10 seconds until the activity is destroyed.
     */
    private void initVoList() {
        // Both callbacks use the adapter created in initSideBar, so this fetch must not start
        // before that adapter exists.
        VoReviewInfoManager.getInstance().getAllInfoList(empEntity.getToken(), new DataTravellerCallback<List<VoListInfoEntity>>() {
            @Override
            public void onSuccess(List<VoListInfoEntity> result) {
                // The whole list is replaced by the latest result, and the side bar is redrawn
                // from it.
                mVoListInfoEntities = result;
                memberPopAdapter.setVoListInfoEntities(mVoListInfoEntities);
                memberPopAdapter.notifyDataSetChanged();
                if (result.isEmpty() && mVoListInfoEntities == null) {
                    Toast.makeText(MainActivity.this, "当前没有在播的设备", Toast.LENGTH_LONG).show();
                }
                scheduleUpdateSidebar();
            }

            @Override
            public void onFail(FailReason reason) {
                // The error is reported only while no fetch has ever succeeded and the initial
                // list is still empty. Failures after a successful fetch only reschedule the next
                // try.
                if (voListInfoEntities.isEmpty() && mVoListInfoEntities == null) {
                    Toast.makeText(MainActivity.this, reason.getMessage(), Toast.LENGTH_LONG).show();
                    Log.w(TAG, "reason =" + reason.getErrorCode() + "  reason.getMessage =" + reason.getMessage());
                }
                scheduleUpdateSidebar();
            }
        });
    }

    /**
     * Serves two purposes. Code 99 comes from onBackPressed and re-arms the exit prompt. Code 0
     * comes from scheduleUpdateSidebar and fetches the device list again.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == returnToNormalMsg) {
                waitForExist = false;
            } else {
                initVoList();
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the disclaimer dialog and the popup so neither stays on screen after the activity
        // is no longer visible.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (popWindow != null) {
            popWindow.dismiss();
        }

    }

    private void showPrivacyDialog() {
        // The policy dialog is not stored in a field, so onStop and logout do not dismiss it,
        // unlike the disclaimer in showDialog.
        new MyDialog(this, getString(R.string.policy_title), getString(R.string.policy_content)).show();
    }

    private void showDialog() {
        dialog = new MyDialog(this, getString(R.string.disclaimer_title), getString(R.string.disclaimer_content));
        dialog.show();
    }

    private void showPasswordDialog() {
        passwordDialog = new PasswordDialog(this,R.style.MyDialog,new PasswordDialog.LeaveMyDialogListener(){

            @Override
            public void onClick(View view) {
                // The OK button runs its checks in order, and the first one that fails shows a
                // toast and returns with the dialog still open. The order is: old, new and confirm
                // fields must not be empty, then the new password must differ from the old one,
                // then the new password must match the confirmation. For example, old "a", new "b"
                // and confirm "c" passes the first four checks and stops at the last one. Only
                // input that passes every check reaches changePassword.
                switch (view.getId()){
                    //确定
                    case R.id.myok:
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
        // Darkens the screen behind the password dialog at 0.8 dim.
        passwordDialog.getWindow().setDimAmount(0.8f);
        passwordDialog.show();
    }

    private void changePassword(String oldPassword,String newPassword){
        // Passing false shows the progress bar. Both callbacks pass true to hide it again.
        setProgressVisibility(false);
        VoReviewInfoManager.getInstance().changePassword(empEntity.getToken(), oldPassword, newPassword, new DataTravellerCallback() {
            @Override
            public void onSuccess(Object o) {
                // Only a successful change closes the dialog. After a failure it stays open, so
                // the user can edit the fields and submit again.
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
            // Refreshes the live fragment's data before showing it, and shows the progress bar. It
            // also shows the device list button, marks the live tab as selected, and dims the
            // history tab.
            case R.id.selector_live:
                if (liveFragment == null)
                    liveFragment = new LiveFragment();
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
                // Resets the history fragment's page index before it is shown. The device list
                // button is hidden while this tab is active.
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
        // Clears the live fragment's public handler field. The receiver is unregistered, and any
        // pending refresh (code 0) is removed from this activity's handler.
        liveFragment.handler = null;
        unregisterReceiver(screenStatusReceiver);
        handler.removeMessages(0);
    }

    /**
     * The parameter works in reverse of its name: true hides the progress bar and false shows it.
     */
    public void setProgressVisibility(boolean b) {
        if (b)
            progress.setVisibility(View.GONE);
        else
            progress.setVisibility(View.VISIBLE);
    }


    @Override
    public void onBackPressed() {
        // The first press arms the flag, shows a short toast, and asks the handler to clear the
        // flag after 2000 ms. A second press inside that window exits.
        if (waitForExist == false) {
            waitForExist = true;
            Toast.makeText(MainActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(returnToNormalMsg, 2000);
        }else
            exitAPP();
    }

    private void exitAPP() {
        ActivityManager mActivityManager;
        mActivityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Finishes and removes every task of this app, not just this activity.
        final List<ActivityManager.AppTask> mAppTaskList = mActivityManager.getAppTasks();
        for (ActivityManager.AppTask task : mAppTaskList) {
            task.finishAndRemoveTask();
        }
    }

    /**
     * An inner class, so it acts directly on this activity's views and fragments. On screen on it
     * restores the live tab's look and shows the live fragment, without calling initDate or
     * showing the progress bar as a tab tap does. Screen off is only logged.
     */
    class ScreenStatusReceiver extends BroadcastReceiver {
        String SCREEN_ON = "android.intent.action.SCREEN_ON";
        String SCREEN_OFF = "android.intent.action.SCREEN_OFF";
        @Override
        public void onReceive(Context context, Intent intent) {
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
