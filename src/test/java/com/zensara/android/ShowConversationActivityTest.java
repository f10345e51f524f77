/*
 * Plays a three-line conversation through the player screen in Robolectric. Each tap of next shows
 * one more message, saves the step and writes a numbered screenshot to a folder on external
 * storage. Past the last message, the frames are turned into an MP4, the PNGs are deleted, the
 * video is registered and opened, and the button switches to sharing.
 */
package com.zensara.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowConversationActivityTest {
    private ShowConversationActivity activity;
    private File folder;

    @Before
    public void setUp() {
        // Runs AsyncTask work inline, so screenshot and video work finish inside the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Names and messages come URL-encoded, the same way the editor sends them.
        String json = "[{\"person\":\"Ann%20Lee\",\"message\":\"hi%20there\",\"color\":\"#E91E63\"},"
                + "{\"person\":\"Bob\",\"message\":\"hello\",\"color\":\"#1565C0\"},"
                + "{\"person\":\"Ann%20Lee\",\"message\":\"bye\",\"color\":\"#E91E63\"}]";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowConversationActivity.class);
        intent.putExtra("conversation_json", json);
        activity = Robolectric.buildActivity(ShowConversationActivity.class, intent).setup().get();
        folder = new File(Environment.getExternalStorageDirectory(), "ZensaRa");
    }

    private void next() {
        activity.findViewById(R.id.btnNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String[] files(String suffix) {
        // Sorting makes the order follow the zero-padded names, e.g. image_01 before image_02.
        String[] names = folder.list((dir, name) -> name.endsWith(suffix));
        Arrays.sort(names);
        return names;
    }

    /**
     * The screen starts with one message shown, so two taps show messages two and three and the
     * third tap builds the video.
     */
    private File playToVideo() {
        next();
        next();
        next();
        return new File(folder, files(".mp4")[0]);
    }

    @Test
    public void nextShowsOneMoreMessageSavesTheStepAndWritesAScreenshot() throws Exception {
        RecyclerView rows = activity.findViewById(R.id.rvConversations);
        assertEquals(1, rows.getAdapter().getItemCount());
        next();
        assertEquals(2, rows.getAdapter().getItemCount());
        // The step count is saved as a string preference under "index_completed".
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(activity).getString("index_completed", null));
        assertArrayEquals(new String[] {"image_01.png"}, files(".png"));
        assertTrue(ImageIO.read(new File(folder, "image_01.png")).getHeight() > 0);
        assertTrue(activity.findViewById(R.id.btnNext).isEnabled());
    }

    @Test
    public void nextAtTheEndMakesAndOpensTheVideoAndDeletesTheFrames() throws Exception {
        File video = playToVideo();
        byte[] bytes = Files.readAllBytes(video.toPath());
        // Bytes 4 to 7 of an MP4 file hold the "ftyp" box type.
        assertEquals("ftyp", new String(bytes, 4, 4, "US-ASCII"));
        assertEquals(0, files(".png").length);
        // Three frames, one per screenshot taken on the three taps.
        assertEquals(3, MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(video)).getVideoTrack().getMeta().getTotalFrames());
        // The video is inserted into the MediaStore with its file path and MIME type.
        ContentValues registered = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(video.getPath(), registered.getAsString(MediaStore.Video.Media.DATA));
        assertEquals("video/mp4", registered.getAsString(MediaStore.Video.Media.MIME_TYPE));

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        assertEquals(Uri.fromFile(video), view.getData());
        assertEquals("Video Saved!", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.share), ((Button) activity.findViewById(R.id.btnNext)).getText().toString());
    }

    @Test
    public void aFailedVideoIsTriedAgainOnTheNextTap() throws Exception {
        next();
        next();
        // A file matching the frame pattern that is not a PNG makes the video step fail.
        Files.write(new File(folder, "image_99.png").toPath(), new byte[] {1, 2, 3});
        next();
        // After the failed attempt, no viewer is opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
        new File(folder, "image_99.png").delete();
        // With the bad frame removed, the same tap builds the video and opens it.
        next();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void nextAfterTheVideoSharesIt() {
        File video = playToVideo();
        // Clears the view intent left by playToVideo, so the next one read is the share intent.
        shadowOf(activity).clearNextStartedActivities();
        next();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent whose stream is the file Uri of the video.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
