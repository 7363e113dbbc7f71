/*
 * Robolectric tests of the two video players and the screenshot flow. Each activity is built
 * directly from an intent carrying an entity made with Gson, without a login. The live tests check
 * which URL of the device's list the VideoView plays, the real-scene/thermal switch and its
 * refusal on empty URLs; the recording test checks the media controller and the stop on close. The
 * error tests call the shadow's error listener and step the looper to see the delayed toast and
 * finish. The screenshot test walks the consent and storage-permission round trips, and the last
 * test checks the capture service's foreground notification.
 */
package com.elvalio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjectionManager;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.elvalio.entity.ReviewEntity;
import com.elvalio.entity.VoListInfoEntity;
import com.elvalio.service.MediaProjectionService;
import com.elvalio.utils.MediaProjectionHelper;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.Serializable;
import java.time.Duration;

/** The live player, the recording player and the screenshot, up to the capture. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    /**
     * Fixed URLs that the assertions compare with the path the video shadow recorded.
     */
    private static final String REAL = "rtsp://127.0.0.1/real", THERMAL = "rtsp://127.0.0.1/thermal",
            RECORDING = "http://127.0.0.1/SN001.mp4";

    private static ActivityController<PlayVideoActivity> live(String... urls) {
        // Building the entity from JSON sets only liveUrlList; the first URL is the real scene and
        // the second the thermal one, as the switch tests assume.
        return open(PlayVideoActivity.class, "liveEntity", new Gson().fromJson(
                "{\"liveUrlList\":" + new Gson().toJson(urls) + "}", VoListInfoEntity.class));
    }

    private static ActivityController<PlayVideoMP4Activity> recording() {
        // Only the url field of the recording entity is filled.
        return open(PlayVideoMP4Activity.class, "historyEntity",
                new Gson().fromJson("{\"url\":\"" + RECORDING + "\"}", ReviewEntity.class));
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> type, String key, Serializable entity) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, entity);
        // setup() runs the activity through create, start and resume, so playback has begun before
        // the test looks at it.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static ShadowVideoView video(Activity activity, int id) {
        return shadowOf((VideoView) activity.findViewById(id));
    }

    @Test
    public void livePlaysRealSceneSwitchesToThermalAndCloses() {
        PlayVideoActivity activity = live(REAL, THERMAL).get();
        ShadowVideoView video = video(activity, R.id.ijkVideoView);
        assertEquals(REAL, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        View progress = activity.findViewById(R.id.progress_live);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Calling the prepared listener makes the stream count as ready, and only then is the
        // loading spinner hidden.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, progress.getVisibility());

        // The change button toggles between the two URLs, so two taps bring the player back to the
        // real scene.
        activity.findViewById(R.id.change).performClick();
        assertEquals(THERMAL, video.getVideoPath());
        activity.findViewById(R.id.change).performClick();
        assertEquals(REAL, video.getVideoPath());
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void liveSkipsAnEmptyUrlAtStartAndRefusesToSwitchToOne() {
        // With an empty first URL the player starts on thermal; with either URL empty, switching
        // to it shows a toast and leaves the path unchanged.
        assertSwitchRefused(live("", THERMAL).get(), THERMAL, "没有实景数据");
        assertSwitchRefused(live(REAL, "").get(), REAL, "没有热成像数据");
        // A device whose only url is empty: no thermal url to fall back to.
        assertEquals("", video(live("").get(), R.id.ijkVideoView).getVideoPath());
    }

    private static void assertSwitchRefused(Activity activity, String playing, String toast) {
        ShadowVideoView video = video(activity, R.id.ijkVideoView);
        assertEquals(playing, video.getVideoPath());
        activity.findViewById(R.id.change).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(playing, video.getVideoPath());
    }

    @Test
    public void recordingPlaysWithControllerAndCloses() {
        PlayVideoMP4Activity activity = recording().get();
        VideoView view = activity.findViewById(R.id.videoview);
        ShadowVideoView video = shadowOf(view);
        assertEquals(RECORDING, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Reads VideoView's private mMediaController field to check that the activity attached its
        // own controller.
        assertSame(activity.mediaController, ReflectionHelpers.getField(view, "mMediaController"));
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_live).getVisibility());
        activity.findViewById(R.id.close).performClick();
        // Closing stops playback as well as finishing the activity.
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playErrorsToastAfterOneSecondAndLeave() {
        assertLeavesAfterError(live(REAL, THERMAL).get(), R.id.ijkVideoView, "设备已离线！");
        assertLeavesAfterError(recording().get(), R.id.videoview, "视频播放失败");
    }

    private static void assertLeavesAfterError(Activity activity, int videoId, String toast) {
        // After an error the toast and the finish wait exactly one second: at 999 ms nothing has
        // happened, and one more millisecond brings both.
        video(activity, videoId).getOnErrorListener().onError(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenshotAsksConsentAndStorageUntilGrantedAndStopsServiceOnClose() {
        // The same consent flow is run for both player activities.
        assertScreenshotConsent(live(REAL, ""));
        assertScreenshotConsent(recording());
    }

    private static void assertScreenshotConsent(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        String service = MediaProjectionService.class.getName(), storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // The expected consent intent comes from the same system service and is compared with
        // filterEquals, which ignores extras.
        Intent consentIntent = activity.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent();
        // storage request refused, then granted: only the grant ends the asking
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            // Each tap starts the capture service and asks for projection consent with the
            // helper's request code.
            activity.findViewById(R.id.show_screen).performClick();
            assertEquals(service, app.getNextStartedService().getComponent().getClassName());
            ShadowActivity.IntentForResult consent = shadow.getNextStartedActivityForResult();
            assertEquals(MediaProjectionHelper.REQUEST_CODE, consent.requestCode);
            assertTrue(consentIntent.filterEquals(consent.intent));

            // An OK consent then triggers a storage permission request, whose answer is sent back
            // through the result intent of Robolectric's permission activity.
            shadow.receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
            assertArrayEquals(new String[]{storage}, shadow.getLastRequestedPermission().requestedPermissions);
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{storage})
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{answer}));
        }
        // After the grant, a further tap starts neither the service nor another consent request.
        activity.findViewById(R.id.show_screen).performClick();
        assertNull(app.getNextStartedService());
        assertNull(shadow.getNextStartedActivityForResult());
        // Destroying the activity stops the capture service that was started earlier.
        controller.destroy();
        assertEquals(service, app.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void captureServiceGoesForegroundWithItsNotification() {
        // After create and one start command the service must be in the foreground, and its
        // notification and type are read back from the shadow.
        MediaProjectionService service = Robolectric.buildService(MediaProjectionService.class)
                .create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(service.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(service.getString(R.string.screen_capture_running),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's channel must be registered with the notification manager.
        assertNotNull(service.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION, service.getForegroundServiceType());
    }
}
