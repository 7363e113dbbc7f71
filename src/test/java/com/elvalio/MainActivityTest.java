/*
 * Robolectric tests of the main screen after a real login against the stub backend. Setup logs in
 * through LoginActivityTest, builds MainActivity from the resulting intent and waits until the
 * live grid holds four tiles. Helpers read rows out of RecyclerViews, open popup windows from
 * toolbar icons and pick settings-menu entries by position. until waits for a condition and also
 * for the progress bar to hide, so no request is still in flight when a test moves on. The tests
 * cover the live grid, the device sidebar, expired sessions, tab switching, paged history, the
 * ordered password checks and logout.
 */
package com.elvalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.entity.VoListInfoEntity;
import com.elvalio.manager.VoReviewInfoManager;
import com.elvalio.manifest.AppPreference;
import com.elvalio.restful.DataTravellerCallback;
import com.elvalio.restful.FailReason;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void logIn() throws IOException {
        TestSupport.startBackend();
        // The login goes through a ticked LoginActivity, so afterwards the stored username is
        // admin, which the logout test checks.
        controller = Robolectric.buildActivity(MainActivity.class, LoginActivityTest.mainIntent("admin", "123456"))
                .setup();
        main = controller.get();
        // Waiting for four tiles makes sure the first grid load has finished before any test
        // touches the grid.
        TestSupport.idleUntil(() -> grid().getAdapter().getItemCount() == 4);
    }

    private RecyclerView grid() {
        return main.findViewById(R.id.live_recyclerview);
    }

    /** Waits for the condition and for the requests it set off: the progress bar hides again. */
    private void until(BooleanSupplier condition) {
        View progress = main.findViewById(R.id.progress);
        // Requiring both the condition and a hidden progress bar keeps this from returning between
        // a toast and the end of the request that caused it.
        TestSupport.idleUntil(() -> condition.getAsBoolean() && progress.getVisibility() == View.GONE);
    }

    /** Waits for the list to hold count rows, then gives the snCodes shown. */
    private static List<String> shown(RecyclerView list, int count) {
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == count);
        // The extra idle lets the RecyclerView lay out the new rows, so that each position has a
        // view holder to read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            codes.add(((TextView) row(list, i).findViewById(R.id.sn_code)).getText().toString());
        }
        return codes;
    }

    private static View row(RecyclerView list, int position) {
        // Only laid-out rows have a view holder; for a position that is not laid out this gives
        // null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void assertPlays(String snCode) {
        // Consumes the next started activity and checks that it is the live player, carrying the
        // entity with the expected snCode.
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(snCode, ((VoListInfoEntity) play.getSerializableExtra("liveEntity")).getSnCode());
    }

    private PopupWindow popup(int icon) {
        main.findViewById(icon).performClick();
        // Clicking the icon must open a popup; the latest popup window the application shadow
        // recorded is taken to be that popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private void menu(int position) {
        ListView list = (ListView) popup(R.id.setting).getContentView();
        // Builds the row view from the adapter and clicks it, which runs the menu's item click
        // listener for that position: below, 6 is the password entry and 7 is logout.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void liveGridShowsLiveDevicesAndOpensOnlineOnes() {
        RecyclerView grid = grid();
        assertEquals(Arrays.asList("SN001", "SN002", "SN003", "SN004"), shown(grid, 4));
        row(grid, 0).performClick();
        assertPlays("SN001");
        // Tile 0 is online and opens the player; tile 2 is offline, so it only shows a toast and
        // queues no activity.
        row(grid, 2).performClick();
        assertEquals("当前直播不在线，请稍后再试！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void expiredSessionEmptiesGridAndTabsStillSwap() {
        // Replacing the token on the activity's EmpEntity makes the stub refuse every later
        // request that carries it.
        main.empEntity.setToken("expired");
        // The next 10 s refresh is refused: the grid drops its tiles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        until(() -> ShadowToast.showedToast("登录已失效，请重新登录"));
        assertEquals(0, grid().getChildCount());
        // The one after is refused once the live tab has left.
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Switching tab before waiting means the refused answer is handled after the live fragment
        // has been replaced.
        main.findViewById(R.id.selector_video_history).performClick();
        until(() -> ShadowToast.showedToast("登录已失效，请重新登录"));
        // Live and history again, with no directory list and no row chosen.
        main.findViewById(R.id.selector_live).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.selector_video_history).performClick();
        // The count includes the toast awaited above, so this waits for one more refused request,
        // from history, while the tab still ends on HistoryFragment.
        until(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameLayout)
                instanceof com.elvalio.fragment.HistoryFragment);
    }

    @Test
    public void sidebarShowsAllDevicesAndOpensOnlineOnes() {
        PopupWindow popup = popup(R.id.member);
        RecyclerView side = (RecyclerView) popup.getContentView();
        // Five rows here against four live tiles: the sidebar lists every device, including those
        // the grid leaves out.
        assertEquals(Arrays.asList("SN001", "SN002", "SN003", "SN004", "SN005"), shown(side, 5));
        row(side, 0).performClick();
        assertPlays("SN001");
        assertFalse(popup.isShowing());
        // Opening a device closes the sidebar, so it is reopened before the offline row 4 is
        // tapped, and the test keeps using the earlier content view.
        popup(R.id.member);
        shadowOf(Looper.getMainLooper()).idle();
        row(side, 4).performClick();
        assertEquals("当前设备不在线，请稍后再试！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void historyListsRecordingsPageByPage() {
        main.findViewById(R.id.selector_video_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView devices = main.findViewById(R.id.history_recyclerview);
        RecyclerView videos = main.findViewById(R.id.video_recyclerview);
        assertEquals(Arrays.asList("SN001", "SN004"), shown(devices, 2));

        row(devices, 0).findViewById(R.id.real_scene).performClick();
        // Tapping the first device's real-scene button loads its first page, 20 recordings.
        until(() -> videos.getAdapter().getItemCount() == 20);
        // Each page ends below the screen (56dp rows), so only scrolling to the bottom loads more.
        assertTrue(videos.canScrollVertically(1));
        // Dragging to the bottom, and on there before page 2 is in, asks for it once.
        videos.scrollBy(0, 100_000);
        // These extra scrolls fire the scroll listener at the bottom again while page 2 is still
        // pending.
        videos.scrollBy(0, -1);
        videos.scrollBy(0, 1);
        // Page 2 adds 5 rows, so 20 + 5 = 25.
        until(() -> videos.getAdapter().getItemCount() == 25);
        assertTrue(videos.canScrollVertically(1));
        // Reaching row 24 asks for a further page that is empty: the no-more-data toast shows and
        // the count stays at 25.
        videos.scrollToPosition(24);
        until(() -> ShadowToast.showedToast("没有更多数据了"));
        assertEquals(25, videos.getAdapter().getItemCount());

        // The thermal button reloads the list for the same device with its 3 recordings, replacing
        // the 25.
        row(devices, 0).findViewById(R.id.thermal).performClick();
        until(() -> videos.getAdapter().getItemCount() == 3);

        row(devices, 1).findViewById(R.id.real_scene).performClick();
        until(() -> ShadowToast.showedToast("查询不到该设备的实景信息"));
        // The second device has no real-scene recordings, so a toast says so and the list is left
        // empty.
        assertEquals(0, videos.getAdapter().getItemCount());
    }

    @Test
    public void changePasswordChecksInOrderThenChanges() {
        try {
            // Position 6 of the settings menu opens the password dialog.
            menu(6);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Each row also fails the later checks it can, so a change of their order shows.
            String[][] steps = {
                    {"", "", "", "旧密码为空"},
                    {"", "a", "b", "旧密码为空"},
                    {"a", "", "", "新密码为空"},
                    {"a", "", "b", "新密码为空"},
                    {"a", "a", "", "确定密码为空"},
                    {"a", "a", "b", "新旧密码不能设置一样，请重新设置！"},
                    {"a", "c", "b", "两次密码设置不同，请重新设置！"},
                    {"wrong", "654321", "654321", "修改失败，请重新修改"},
                    {"123456", "654321", "654321", "密码修改成功"}};
            int[] fields = {R.id.old_password, R.id.new_password, R.id.confirm_password};
            for (String[] step : steps) {
                assertTrue(dialog.isShowing());
                for (int i = 0; i < 3; i++) {
                    ((EditText) dialog.findViewById(fields[i])).setText(step[i]);
                }
                // Resetting and then waiting for at least one toast makes the assertion read only
                // the toast from this tap.
                ShadowToast.reset();
                dialog.findViewById(R.id.myok).performClick();
                TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > 0);
                assertEquals(step[3], ShadowToast.getTextOfLatestToast());
            }
            // Only the last, successful change closes the dialog, and the new password then works
            // for a fresh login.
            assertFalse(dialog.isShowing());
            assertNotNull(LoginActivityTest.mainIntent("admin", "654321"));
        } finally {
            boolean[] done = {false};
            // Whether the test passed or failed, this sets the password on the shared stub back to
            // 123456 through the manager, so other tests can still log in. The flag array lets the
            // anonymous callback tell idleUntil it has finished, on success or failure.
            VoReviewInfoManager.getInstance().changePassword(main.empEntity.getToken(), "654321", "123456",
                    new DataTravellerCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            done[0] = true;
                        }

                        @Override
                        public void onFail(FailReason e) {
                            done[0] = true;
                        }
                    });
            TestSupport.idleUntil(() -> done[0]);
        }
    }

    @Test
    public void logoutClearsStoredCredentialsAndFinishes() {
        assertEquals("admin", AppPreference.getUsername());
        // Position 7 of the menu is logout.
        menu(7);
        assertEquals("", AppPreference.getUsername());
        assertEquals("", AppPreference.getPassword());
        assertTrue(main.isFinishing());
        // Message 0 is awaited first, so the check after destroy shows that a message really
        // queued has been removed.
        TestSupport.idleUntil(() -> main.handler.hasMessages(0));
        controller.destroy();
        assertFalse("the sidebar poll goes on", main.handler.hasMessages(0));
    }
}
