/*
 * Checks the start-up path under Robolectric against a faked video store. Granting the storage
 * permission scans the videos into albums kept by the application object, and the two launcher
 * buttons then open their screens. Without permission or videos, the choose button only shows a
 * toast.
 */
package com.solneno;


import com.solneno.application.VideoImageApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: start, ask for the storage permission, scan the videos into albums. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void grantedStartScansAlbumsAndOpensBothScreens() throws Exception {
        // Read as album, name and duration, Movies gets a.mp4 then c.mp4, so c.mp4 is index 1 and
        // albums keep first-seen order.
        AppDriver.device("Movies", "a.mp4", 4000L, "Camera", "b.mp4", 3000L, "Movies", "c.mp4", 5000L);
        NewLauncherActivity launcher = AppDriver.launch();
        AppDriver.grant(launcher);

        VideoImageApplication application = VideoImageApplication.getApplication();
        assertEquals("duration > '0'", AppDriver.lastSelection);
        assertEquals(Arrays.asList("Movies", "Camera"), application.getAllAlbumTitels());
        assertEquals("c.mp4", application.getAlbumWiseVideoList().get("Movies").get(1).videoName);
        assertEquals("Camera", application.getAlbumWiseVideoList().get("Camera").get(0).videoBucketName);

        launcher.findViewById(R.id.btnChooseVideo).performClick();
        AppDriver.next(launcher, ChooseVideoActivity.class).get();
        launcher.findViewById(R.id.btnMyCreation).performClick();
        AppDriver.next(launcher, MyCreation.class).get();
    }

    @Test
    public void withoutPermissionOrVideosChooseVideoStaysClosed() throws Exception {
        AppDriver.device();
        NewLauncherActivity launcher = AppDriver.launch();
        // Before the grant no scan has run, so titles are null rather than an empty list.
        assertNull(VideoImageApplication.getApplication().getAllAlbumTitels());
        launcher.findViewById(R.id.btnChooseVideo).performClick();
        assertEquals("No video found", ShadowToast.getTextOfLatestToast());

        AppDriver.grant(launcher);
        // Clears the first toast so the next assert sees a new one.
        ShadowToast.reset();
        launcher.findViewById(R.id.btnChooseVideo).performClick();
        assertEquals("No video found", ShadowToast.getTextOfLatestToast());
        // Even after a grant with no videos, no activity starts.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
