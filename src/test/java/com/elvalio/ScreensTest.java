/*
 * Robolectric tests of the policy page, tab switching, the settings menu's text and tutorial
 * dialogs, and exiting with back pressed twice. Tests that need a logged-in screen start the stub
 * backend and build MainActivity from the intent a real login gives. The menu helper opens the
 * settings popup, checks its eight entries, clicks one by position and returns the dialog it
 * opened.
 */
package com.elvalio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.elvalio.fragment.HistoryFragment;
import com.elvalio.fragment.LiveFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.Collections;

/** The policy page, the tabs, the action menu but the PDFs, and back twice to exit. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static MainActivity loggedIn() throws Exception {
        TestSupport.startBackend();
        return Robolectric.buildActivity(MainActivity.class, LoginActivityTest.mainIntent("admin", "123456")).setup().get();
    }

    @Test
    public void policyPageOpensFromLoginShowsPolicyAndCloses() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.policy).performClick();
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals(policy.getString(R.string.policy_content), ((TextView) policy.findViewById(R.id.page_content)).getText().toString());
        policy.findViewById(R.id.page_close).performClick();
        assertTrue(policy.isFinishing());
    }

    private static Dialog menu(MainActivity activity, int position) {
        activity.findViewById(R.id.setting).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView titles = (ListView) popup.getContentView();
        assertEquals(8, titles.getAdapter().getCount());
        // A null view is enough here because the menu acts on the position alone.
        titles.performItemClick(null, position, position);
        // Choosing an entry also dismisses the popup.
        assertFalse(popup.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void menuShowsPolicyDisclaimerAndTutorials() throws Exception {
        MainActivity activity = loggedIn();
        // Positions 0 and 1 show the policy and disclaimer texts, and 4 and 5 the two tutorial
        // videos, paired by i.
        int[] texts = {R.string.policy_content, R.string.disclaimer_content};
        String[] uris = {"https://files.example/help/device.mp4", "https://files.example/help/app.mp4"};
        for (int i = 0; i < 2; i++) {
            Dialog dialog = menu(activity, i);
            assertEquals(activity.getString(texts[i]), ((TextView) dialog.findViewById(R.id.page_content)).getText().toString());
            dialog.findViewById(R.id.page_close).performClick();
            assertFalse(dialog.isShowing());

            dialog = menu(activity, 4 + i);
            ShadowVideoView video = shadowOf((VideoView) dialog.findViewById(R.id.tutorial_video));
            assertEquals(uris[i], video.getVideoURIString());
            assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
            dialog.dismiss();
            // The dialog delivers its dismiss callback through the looper, so the looper is idled
            // before the video can be seen stopped.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        }
    }

    private static void assertTab(MainActivity activity, boolean live) {
        // Idles first so that the fragment transaction from the tab click has run.
        shadowOf(Looper.getMainLooper()).idle();
        Object shown = activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        assertTrue(live ? shown instanceof LiveFragment : shown instanceof HistoryFragment);
        // The member icon shows only on the live tab; the selected tab's label takes color_17469F
        // and the other label color_5F5F5F.
        assertEquals(live ? View.VISIBLE : View.GONE, activity.findViewById(R.id.member).getVisibility());
        int on = activity.getColor(R.color.color_17469F), off = activity.getColor(R.color.color_5F5F5F);
        assertEquals(live ? on : off, ((TextView) activity.findViewById(R.id.device_tv)).getCurrentTextColor());
        assertEquals(live ? off : on, ((TextView) activity.findViewById(R.id.history_tv)).getCurrentTextColor());
    }

    @Test
    public void tabsSwapFragmentsAndScreenOnReturnsToLive() throws Exception {
        MainActivity activity = loggedIn();
        activity.findViewById(R.id.selector_video_history).performClick();
        assertTab(activity, false);
        activity.findViewById(R.id.selector_live).performClick();
        assertTab(activity, true);

        activity.findViewById(R.id.selector_video_history).performClick();
        assertTab(activity, false);
        // A screen-on broadcast brings the history tab back to live.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTab(activity, true);
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity activity = loggedIn();
        // The activity exits through an app task, so the shadow activity manager is given one task
        // whose removal can be checked.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        shadowOf(activity.getSystemService(ActivityManager.class)).setAppTasks(Collections.singletonList(task));
        activity.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.onBackPressed();
        // Two seconds passed between the first and second press, so the second press only toasts
        // again; the third follows at once and finishes and removes the task.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(shadowOf(task).isFinishedAndRemoved());
        activity.onBackPressed();
        assertTrue(shadowOf(task).isFinishedAndRemoved());
    }
}
