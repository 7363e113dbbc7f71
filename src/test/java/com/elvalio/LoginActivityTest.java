/*
 * Robolectric tests of the login screen against the stub backend. Each test enters the login
 * fields, sets the checkbox and taps the button, then waits on the main looper for the progress
 * bar to hide before it checks the started activity, the toast text and the stored preferences.
 * The other screen tests reuse the static login and mainIntent helpers to get a logged-in
 * MainActivity intent.
 */
package com.elvalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalio.entity.EmpEntity;
import com.elvalio.manifest.AppPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Runs before every test; startBackend starts the server only once, so calling it again costs
     * nothing.
     */
    @Before
    public void backend() throws IOException {
        TestSupport.startBackend();
    }

    /** Types the credentials, sets the box and taps login; returns with the answer in, if one was asked. */
    static LoginActivity login(String user, String password, boolean tick) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Stored credentials log in first and, if refused, are cleared; wait so the typed ones count.
        View progress = activity.findViewById(R.id.progress);
        TestSupport.idleUntil(() -> progress.getVisibility() == View.GONE);
        ((EditText) activity.findViewById(R.id.user_ed)).setText(user);
        ((EditText) activity.findViewById(R.id.password_ed)).setText(password);
        ((CheckBox) activity.findViewById(R.id.checkbox)).setChecked(tick);
        activity.findViewById(R.id.login_bt).performClick();
        // This second wait covers the login request itself; when validation rejects the input
        // before any request, the bar never shows and the wait returns at once.
        TestSupport.idleUntil(() -> progress.getVisibility() == View.GONE);
        return activity;
    }

    /** The Intent a ticked login with these credentials starts, or null. */
    static Intent mainIntent(String user, String password) {
        // Ticking the box lets the request go out. getNextStartedActivity consumes the queued
        // intent, so calling it a second time on the same activity gives null.
        return shadowOf(login(user, password, true)).getNextStartedActivity();
    }

    @Test
    public void startsWithFieldsAndVersion() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.user_ed));
        assertNotNull(activity.findViewById(R.id.password_ed));
        assertEquals("v22.01.19", ((TextView) activity.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void rightCredentialsOpenMainWithToken() {
        Intent main = mainIntent("admin", "123456");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A non-empty token on the passed EmpEntity shows that the login response reached
        // MainActivity through the intent extra.
        assertFalse(((EmpEntity) main.getSerializableExtra("empEntity")).getToken().isEmpty());
    }

    @Test
    public void storedCredentialsLogInAtStart() {
        AppPreference.setUsername("admin");
        AppPreference.setPassword("123456");
        AppPreference.setCheck(true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A stored username and password, with the check flag set, make the activity log in on its
        // own at start. Peeking only waits for a queued start without consuming it, so the
        // assertion below can still take it.
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mistakesToastAndStay() {
        // Empty fields stop before any request: nothing is stored.
        login("", "123456", false);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        login("admin", "", false);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppPreference.getUsername());
        // Valid credentials with the box left unticked are also refused before any request: the
        // policy toast shows, no activity starts and the login screen stays open.
        LoginActivity unticked = login("admin", "123456", false);
        assertEquals("请先勾选隐私策略，再进行登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(unticked).getNextStartedActivity());
        assertFalse(unticked.isFinishing());
    }

    @Test
    public void wrongPasswordToastsAndClearsStoredCredentials() {
        // A refused password starts no activity, so mainIntent returns null, and the stored
        // username and password are both reset to empty strings.
        assertNull(mainIntent("admin", "wrong"));
        assertEquals("登入失败，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppPreference.getUsername());
        assertEquals("", AppPreference.getPassword());
    }
}
