/*
 * Signs a user in with credentials kept in AppPreference, then opens MainActivity with the
 * returned EmpEntity. On the first login the typed values are copied into AppPreference. Every
 * attempt (initData) reads from AppPreference rather than from the text fields, and hashes the
 * password with MD5Utils before calling VoReviewInfoManager. A stored checkbox flag gates
 * navigation after a successful response. A failed response clears the stored credentials, so the
 * next tap goes back through the typed-input path.
 */
package com.elvalio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.entity.EmpEntity;
import com.elvalio.manager.VoReviewInfoManager;
import com.elvalio.manifest.AppPreference;
import com.elvalio.restful.DataTravellerCallback;
import com.elvalio.restful.FailReason;
import com.elvalio.utils.MD5Utils;

public class LoginActivity extends Activity {
    CheckBox checkbox;
    TextView policy;
    ProgressBar progress;
    private EditText password_ed;
    private EditText user_ed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        password_ed = findViewById(R.id.password_ed);
        user_ed = findViewById(R.id.user_ed);
        progress = findViewById(R.id.progress);
        policy = findViewById(R.id.policy);

        checkbox = findViewById(R.id.checkbox);
        // Stores the privacy-policy checkbox state at once, because the success callback in
        // initData reads this stored flag rather than the view.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreference.setCheck(isChecked);
                Log.d("LoginActivity"," checkbox B"+isChecked);
            }
        });
        policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, PolicyActivity.class);
                startActivity(intent);
            }
        });
        // Logs in automatically when either stored value is present, so a returning user needs no
        // tap. A failure clears both values, which stops this from repeating on the next launch.
        if(!TextUtils.isEmpty(AppPreference.getUsername())||!TextUtils.isEmpty(AppPreference.getPassword())){
            initData();
        }
        findViewById(R.id.login_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text fields are validated only when nothing is stored. Otherwise the stored
                // pair is reused and whatever is typed is ignored.
                if(TextUtils.isEmpty(AppPreference.getUsername())&&TextUtils.isEmpty(AppPreference.getPassword())){
                    if (user_ed.getText().toString().isEmpty()) {
                        Toast.makeText(LoginActivity.this,"请输入用户名",Toast.LENGTH_LONG).show();
                    } else if (password_ed.getText().toString().isEmpty()) {
                        Toast.makeText(LoginActivity.this,"请输入密码",Toast.LENGTH_LONG).show();
                    } else {
                        // Reaching this branch means both stored values are empty, so this check
                        // passes and the typed pair is saved before initData reads it.
                        if(TextUtils.isEmpty(AppPreference.getUsername())||TextUtils.isEmpty(AppPreference.getPassword())) {
                            AppPreference.setUsername(user_ed.getText().toString());
                            AppPreference.setPassword(password_ed.getText().toString());
                        }
                        initData();
                    }
                }else{
                    initData();
                }


            }

        });
        // Shows the installed versionName prefixed with "v". If the package lookup fails, the
        // label keeps its layout text.
        try {
            PackageInfo pi=this.getPackageManager().getPackageInfo(this.getPackageName(),PackageManager.GET_CONFIGURATIONS);
            TextView version= findViewById(R.id.version);
            version.setText("v"+pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println(e.getMessage());
        }

    }

    /**
     * Sends the stored username and the MD5 hash of the stored password. The spinner shown here is
     * hidden again in both callbacks.
     */
    private void initData() {
        progress.setVisibility(View.VISIBLE);
        VoReviewInfoManager.getInstance().login(AppPreference.getUsername(),
                MD5Utils.md5(AppPreference.getPassword()), new DataTravellerCallback<EmpEntity>(){
                    @Override
                    public void onSuccess(EmpEntity empEntity) {
                        // A successful response proceeds only if the privacy flag is stored as
                        // true. Otherwise a toast asks the user to tick the policy first, and no
                        // login state or token is saved.
                        if (AppPreference.getCheck()) {
                            AppPreference.setLOGIN(true);
                            AppPreference.setTOKEN(empEntity.getToken());
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            intent.putExtra("empEntity", empEntity);
                            startActivity(intent);
                        } else {
                            Toast.makeText(LoginActivity.this,"请先勾选隐私策略，再进行登录",Toast.LENGTH_LONG).show();
                        }
                        progress.setVisibility(View.GONE);

                    }
                    @Override
                    public void onFail(FailReason failReason) {
                        progress.setVisibility(View.GONE);
                        // Clearing both stored values makes the next button tap validate and store
                        // the typed fields again, instead of retrying the same pair.
                        AppPreference.setLOGIN(false);
                        Toast.makeText(LoginActivity.this,"登入失败，请重新登录",Toast.LENGTH_LONG).show();
                        AppPreference.setUsername("");
                        AppPreference.setPassword("");
                    }
                });
    }

    @Override
    protected void onRestart() {
        // Refills the fields and checkbox from AppPreference on return, for example from
        // PolicyActivity, so they match what the next login will send.
        super.onRestart();
        user_ed.setText(AppPreference.getUsername());
        password_ed.setText(AppPreference.getPassword());
        checkbox.setChecked(AppPreference.getCheck());
    }
}
