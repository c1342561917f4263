/*
 * Robolectric tests of the images screen opened from a My Creation folder. A long press enters
 * edit mode, and taps then choose or unchoose images, which are tracked in the application's
 * mCapturedImageList. Deleting, sharing, back and done each end edit mode. mAlbumFolderImageList
 * holds the folder's image paths in grid order.
 */
package com.solneno;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solneno.application.VideoImageApplication;
import com.solneno.model.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: a folder's images, chosen in edit mode, deleted and shared. */
@RunWith(RobolectricTestRunner.class)
public class ShowCapturedImagesTest {
    private ShowCapturedImages activity;
    private RecyclerView grid;
    private VideoImageApplication application;

    @Before
    public void openFromMyCreation() throws Exception {
        AppDriver.device();
        for (String name : new String[]{"IMG_0.jpg", "IMG_1000.jpg", "IMG_2000.jpg"}) {
            AppDriver.writeJpeg(new File(FileUtils.APP_DIRECTORY, "a.mp4/" + name));
        }
        MyCreation creation = AppDriver.open(R.id.btnMyCreation, MyCreation.class).get();
        ((RecyclerView) creation.findViewById(R.id.rvCreationAlbum)).getChildAt(0).performClick();
        activity = AppDriver.next(creation, ShowCapturedImages.class).get();
        grid = activity.findViewById(R.id.rvShowCapturedImages);
        application = VideoImageApplication.getApplication();
    }

    private View image(int position) {
        return AppDriver.item(grid, position).findViewById(R.id.ivCapturedImage);
    }

    /**
     * The first position is chosen by a long press, which also starts edit mode. Each later
     * position is a tap.
     */
    private void select(int... positions) {
        image(positions[0]).performLongClick();
        AppDriver.idle();
        for (int i = 1; i < positions.length; i++) {
            image(positions[i]).performClick();
            AppDriver.idle();
        }
    }

    @Test
    public void longPressAndTapsChooseImagesThatDeleteRemoves() throws Exception {
        assertEquals(3, grid.getAdapter().getItemCount());
        AppDriver.waitUntil(() -> ((android.widget.ImageView) image(2)).getDrawable() != null);
        // The second tap on 2 unchooses it, leaving 0 and 1 chosen.
        select(0, 1, 2, 2);
        assertTrue(ShowCapturedImages.isEditModeOn);
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_del_img));
        assertEquals(View.VISIBLE, AppDriver.item(grid, 1).findViewById(R.id.vSelectedImage).getVisibility());
        assertEquals(View.INVISIBLE, AppDriver.item(grid, 2).findViewById(R.id.vSelectedImage).getVisibility());
        // A long press while already in edit mode changes nothing: two images remain chosen.
        image(0).performLongClick();
        assertEquals(2, application.mCapturedImageList.size());
        // Position 2 is the one image not chosen, so it is the one that should survive.
        String kept = application.mAlbumFolderImageList.get(2);

        // Delete removes the chosen files and their list entries, then leaves edit mode.
        shadowOf(activity).clickMenuItem(R.id.action_del_img);
        AppDriver.idle();
        assertEquals(Arrays.asList(kept), application.mAlbumFolderImageList);
        assertEquals(1, new File(FileUtils.APP_DIRECTORY, "a.mp4").list().length);
        assertFalse(ShowCapturedImages.isEditModeOn);
    }

    @Test
    public void shareSendsTheChosenImages() {
        select(0, 2);
        String first = application.mAlbumFolderImageList.get(0);
        String third = application.mAlbumFolderImageList.get(2);
        activity.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/jpeg", share.getType());
        // The share list is in reverse order of choosing, third before first. Sharing also ends
        // edit mode and empties the chosen list.
        assertEquals(Arrays.asList(Uri.fromFile(new File(third)), Uri.fromFile(new File(first))),
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertFalse(ShowCapturedImages.isEditModeOn);
        assertTrue(application.mCapturedImageList.isEmpty());
    }

    @Test
    public void backLeavesEditModeDoneOpensMyCreationMoreOpensStore() {
        select(1);
        // Back in edit mode only leaves the mode. A tap afterwards chooses nothing.
        activity.onBackPressed();
        AppDriver.idle();
        assertFalse(ShowCapturedImages.isEditModeOn);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_del_img));
        assertEquals(View.INVISIBLE, AppDriver.item(grid, 1).findViewById(R.id.vSelectedImage).getVisibility());
        image(1).performClick();
        assertTrue(application.mCapturedImageList.isEmpty());

        select(1);
        // Done starts My Creation.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertEquals(MyCreation.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btnMore).performClick();
        assertEquals(Uri.parse("market://details?id=com.solneno"), shadowOf(activity).getNextStartedActivity().getData());
        // Once activities must resolve, no store app is found, so More falls back to a toast. Its
        // text starts with a space.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.btnMore).performClick();
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }
}
