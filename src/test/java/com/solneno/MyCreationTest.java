/*
 * Robolectric tests of My Creation, which lists the output folders under APP_DIRECTORY. A tap
 * opens a folder's images, a long press enters edit mode where taps tick check boxes, and the
 * delete item removes the ticked folders. Back first leaves edit mode, then returns to the
 * launcher. Setup writes two folders of images and one empty folder before opening the screen.
 */
package com.solneno;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solneno.application.VideoImageApplication;
import com.solneno.model.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the app's output folders, opened, chosen and deleted. */
@RunWith(RobolectricTestRunner.class)
public class MyCreationTest {
    private ActivityController<MyCreation> controller;
    private MyCreation activity;
    private RecyclerView grid;

    @Before
    public void openFromLauncher() throws Exception {
        // With no videos, device() still clears the output folders left by earlier tests.
        AppDriver.device();
        for (String image : new String[]{"a.mp4/IMG_0.jpg", "a.mp4/IMG_1000.jpg", "b.mp4/IMG_0.jpg"}) {
            AppDriver.writeJpeg(new File(FileUtils.APP_DIRECTORY, image));
        }
        // The grid lists 2 items, so the empty folder is left out.
        new File(FileUtils.APP_DIRECTORY, "empty").mkdirs();
        controller = AppDriver.open(R.id.btnMyCreation, MyCreation.class);
        activity = controller.get();
        grid = activity.findViewById(R.id.rvCreationAlbum);
    }

    private View folder(String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            // The folder name is shown in the TextView whose id is ivImageFolder.
            if (name.equals(((TextView) item.findViewById(R.id.ivImageFolder)).getText().toString())) {
                return item;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private int checkBox(String name) {
        return folder(name).findViewById(R.id.cbSelectedFolder).getVisibility();
    }

    private void longPress() {
        // A long press on any item enters edit mode for the whole grid.
        grid.getChildAt(0).performLongClick();
        AppDriver.idle();
    }

    @Test
    public void listsFoldersOpensOneAndDeletesTheChosen() {
        assertEquals(2, grid.getAdapter().getItemCount());
        folder("a.mp4").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowCapturedImages.class.getName(), next.getComponent().getClassName());
        // A folder opened from here carries ALBUM_IMAGE false, and its two images fill
        // mAlbumFolderImageList.
        assertFalse(next.getBooleanExtra("ALBUM_IMAGE", true));
        assertEquals(2, VideoImageApplication.getApplication().mAlbumFolderImageList.size());

        longPress();
        assertEquals(View.VISIBLE, checkBox("b.mp4"));
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_del_folder));
        // Deleting with nothing ticked shows a Snackbar, leaves edit mode and removes nothing.
        shadowOf(activity).clickMenuItem(R.id.action_del_folder);
        AppDriver.idle();
        assertTrue(AppDriver.shows(activity.getWindow().getDecorView(), "Please Choose Folder First"));
        assertEquals(View.INVISIBLE, checkBox("b.mp4"));
        assertEquals(2, grid.getAdapter().getItemCount());

        longPress();
        // In edit mode a tap ticks the folder instead of opening it.
        folder("b.mp4").performClick();
        assertTrue(((CheckBox) folder("b.mp4").findViewById(R.id.cbSelectedFolder)).isChecked());
        shadowOf(activity).clickMenuItem(R.id.action_del_folder);
        AppDriver.idle();
        assertFalse(new File(FileUtils.APP_DIRECTORY, "b.mp4").exists());
        assertEquals(1, grid.getAdapter().getItemCount());
        assertTrue(new File(FileUtils.APP_DIRECTORY, "a.mp4/IMG_0.jpg").exists());
    }

    @Test
    public void backLeavesEditModeDroppingTheChoiceThenReturnsToLauncherAndComingBackRescans() throws Exception {
        longPress();
        folder("a.mp4").performClick();
        // Back in edit mode only leaves the mode: the tick is dropped and nothing is started.
        activity.onBackPressed();
        AppDriver.idle();
        assertEquals(View.INVISIBLE, checkBox("a.mp4"));
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_del_folder));
        assertNull(shadowOf(activity).getNextStartedActivity());

        longPress();
        // Re-entering edit mode starts with no folder ticked.
        assertFalse(((CheckBox) folder("a.mp4").findViewById(R.id.cbSelectedFolder)).isChecked());
        folder("b.mp4").performClick();
        shadowOf(activity).clickMenuItem(R.id.action_del_folder);
        AppDriver.idle();
        assertFalse(new File(FileUtils.APP_DIRECTORY, "b.mp4").exists());
        assertTrue(new File(FileUtils.APP_DIRECTORY, "a.mp4").exists());

        // Outside edit mode, back starts the launcher with CLEAR_TOP.
        activity.onBackPressed();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewLauncherActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        AppDriver.writeJpeg(new File(FileUtils.APP_DIRECTORY, "c.mp4/IMG_0.jpg"));
        // Folders are rescanned on resume: b.mp4 is gone and c.mp4 is new, so the grid has a.mp4
        // and c.mp4.
        controller.pause().resume();
        AppDriver.idle();
        assertEquals(2, grid.getAdapter().getItemCount());
        assertNotNull(folder("c.mp4"));
    }
}
