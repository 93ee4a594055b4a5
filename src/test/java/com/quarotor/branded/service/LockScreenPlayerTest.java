/*
 * Plays the lock screen's part. It sends the notification's broadcasts to the receivers, takes the
 * service intent each receiver starts and feeds it to a service built by ServiceController. It
 * then checks ShadowMediaPlayer states, the foreground notification and the logged events. The
 * same service instance serves every start, as a running service would.
 */
package com.quarotor.branded.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.R;
import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.receiver.NotificationPlayerBroadcastReceiver;
import com.quarotor.branded.receiver.NotificationPodcastPlayerBroadcastReceiver;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LockScreenPlayerTest {
    /**
     * The same string that the Play action of PlayerService's notification broadcasts.
     */
    private static final String PLAY = "com.quarotor.y95country.BROADCAST_PLAYER_PLAY";
    private final BrandedApplication app = (BrandedApplication) RuntimeEnvironment.getApplication();

    private static void addMedia(String url) {
        // Registers a 60-second clip with no preparation delay, so prepareAsync completes when the
        // looper idles. The URL must equal what the service passes to setDataSource.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** A lock-screen tap: the explicit broadcast to the receiver. */
    private void tap(Class<? extends BroadcastReceiver> receiver, String action) {
        app.sendBroadcast(new Intent(action).setClass(app, receiver));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the lock-screen Play (0) or Stop (1) and runs the start it causes. */
    private static void press(ServiceController<? extends PlayerService> controller, int action) throws Exception {
        // Actions are indexed in the order PlayerService adds them, Play then Stop. send fires the
        // real broadcast to the receiver.
        shadowOf(controller.get()).getLastForegroundNotification().actions[action].actionIntent.send();
        runStartedService(controller, action == 0 ? PlayerService.ACTION_PLAYER_PLAY : PlayerService.ACTION_PLAYER_STOP);
    }

    private static void runStartedService(ServiceController<? extends PlayerService> controller, String expectedAction) {
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records service starts without running them, so the test takes the intent
        // and runs it on the controller itself.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(controller.get().getClass().getName(), started.getComponent().getClassName());
        assertEquals(expectedAction, started.getAction());
        // Calls onStartCommand with flags and startId of 0. The idle after it lets the prepared
        // callback start playback.
        controller.withIntent(started).startCommand(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> analyticsEvents() {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(item -> item.msg).toList();
    }

    @Test
    public void streamPlaysAndStopsFromLockScreen() throws Exception {
        addMedia(app.getString(R.string.stream_url));
        // create() runs without a start, so the first onStartCommand comes from the tap.
        ServiceController<StreamService> controller = Robolectric.buildService(StreamService.class).create();

        tap(NotificationPlayerBroadcastReceiver.class, PLAY);
        runStartedService(controller, PlayerService.ACTION_PLAYER_PLAY);
        // mediaPlayer is protected, so it can be read from this package.
        MediaPlayer player = controller.get().mediaPlayer;
        assertEquals(State.STARTED, shadowOf(player).getState());

        press(controller, 1);
        // Stop releases the stream player, so its shadow ends in the END state.
        assertEquals(State.END, shadowOf(player).getState());
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        // stopForeground with DETACH leaves the notification posted.
        assertEquals(1, app.getSystemService(NotificationManager.class).getActiveNotifications().length);
        // For the stream, Stop is logged as action=pause.
        assertEquals(List.of("streaming_player {action=play, origin=lock screen}", "streaming_player {action=pause, origin=lock screen}"),
                analyticsEvents());
    }

    @Test
    public void podcastPausesAndResumesFromLockScreen() throws Exception {
        // The URL must match the one given to addMedia so the shadow player can prepare it.
        app.setSelectedPodcast(new Podcast("Episode 1", "http://127.0.0.1:8000/episode1.mp3"));
        addMedia("http://127.0.0.1:8000/episode1.mp3");
        ServiceController<PodcastService> controller = Robolectric.buildService(PodcastService.class).create();

        tap(NotificationPodcastPlayerBroadcastReceiver.class, PLAY);
        runStartedService(controller, PlayerService.ACTION_PLAYER_PLAY);
        MediaPlayer player = controller.get().mediaPlayer;
        assertEquals(State.STARTED, shadowOf(player).getState());
        // One Play logs two events: the podcast action and the player event.
        assertEquals(List.of("podcast {action=play, podcast=Episode 1}", "podcast_player {event=AUDIO_PLAYBACK, origin=lock screen, podcast=Episode 1}"),
                analyticsEvents());

        press(controller, 1);
        assertEquals(State.PAUSED, shadowOf(player).getState());
        // Index 3 comes after the two entries from Play and one entry in between that is not
        // checked here.
        assertEquals("podcast_player {event=AUDIO_PAUSE, origin=lock screen, podcast=Episode 1}", analyticsEvents().get(3));

        press(controller, 0);
        // The same Podcast object is still selected, so play resumes the paused player instead of
        // building a new one.
        assertSame(player, controller.get().mediaPlayer);
        assertEquals(State.STARTED, shadowOf(player).getState());
    }

    @Test
    public void podcastControlsDoNothingWithoutSelectedPodcast() {
        tap(NotificationPodcastPlayerBroadcastReceiver.class, PLAY);
        tap(NotificationPodcastPlayerBroadcastReceiver.class, "com.quarotor.y95country.BROADCAST_PLAYER_STOP");

        // No service start is recorded, so title() never runs without a selected podcast.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(analyticsEvents().isEmpty());
    }
}
