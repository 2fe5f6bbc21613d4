/*
 * Robolectric tests that drive the app's screens end to end against the stubbed Backend: they open
 * a tag feed, find a card by its title, click its buttons, and build each started intent's
 * activity by hand. Replies arrive asynchronously, so results are checked by polling with
 * Backend.idleUntil and by searching the recorded requests. The wallet balance lives in the static
 * Constants.WALLET_AMOUNT, which tests set low or high before a share to make the coin check
 * refuse or pass, then watch change once the share is counted. The shared setup from
 * ShareImageTest runs before every test.
 */
package com.valrerex.openupapp;

import static com.valrerex.openupapp.ShareImageTest.card;
import static com.valrerex.openupapp.ShareImageTest.openTag;
import static com.valrerex.openupapp.ShareImageTest.shareThrough;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.valrerex.openupapp.activities.ServicesActivity;
import com.valrerex.openupapp.activities.ServicesActivity2;
import com.valrerex.openupapp.activities.TagsActivity;
import com.valrerex.openupapp.activities.VideoActivity;
import com.valrerex.openupapp.edit_image.EditImageActivity;
import com.valrerex.openupapp.edit_image.MyPhotoEditorView;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.util.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The video card and its player, the logo editor, and the profile picture laid over a feed image. */
@RunWith(RobolectricTestRunner.class)
public class VideoAndProfileImageTest {
    /**
     * The Robolectric application, used for the cache directory, string resources and granting
     * permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before public void setUp() throws Exception {
        // Uses the same start-up helper as ShareImageTest, so each test here begins from the same
        // state as those tests.
        ShareImageTest.logInAndStart(app);
    }

    /**
     * Searches the string form of every recorded request at once, so the fragment can match a path
     * or a body field. For example, "like=16" matches a body carrying that field.
     */
    static boolean sent(String text) {
        return Backend.requests().toString().contains(text);
    }

    /** A picture in the gallery, as a picker hands it back. */
    Uri galleryPicture() throws Exception {
        // The file sits in the app cache and is rewritten on each call, so every pick hands back
        // the same file Uri.
        File file = new File(app.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40x30 bitmap is enough for the cropper to decode. PNG is lossless, so the
            // quality argument of 100 has no effect.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file Uri, set as the data of a result intent the way a picker returns it.
        return Uri.fromFile(file);
    }

    /** Runs the started crop screen (picking the gallery picture when it asks for one) and returns its result to the caller. */
    void cropFor(Activity caller, Intent cropIntent) throws Exception {
        // Fails at once if the caller started some other screen instead of the cropper.
        assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
        // setup() runs create, start and resume, so the crop layout exists before its button is
        // clicked.
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        // A started activity here means the cropper is asking for a source image, and it gets the
        // gallery picture. With no request pending, the crop already has its image and the branch
        // is skipped.
        Intent pick = shadowOf(crop).getNextStartedActivity();
        if (pick != null) shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPicture()));
        ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // The click just above pressed the second child of the content root. RESULT_OK proves the
        // crop finished rather than being cancelled.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The result goes back under the same intent that started the crop, so the caller's result
        // handler sees the request code it used.
        shadowOf(caller).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
    }

    @Test public void videoCardPlaysLikesSharesAndShowsItsPrice() throws Exception {
        TagsActivity a = openTag("offers");
        View card = card(a, "Festive offer video");

        // The play button starts the player screen; the intent is taken from the tag screen and
        // the activity is built from it.
        card.findViewById(R.id.imageButtonPlay).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, play).setup();
        video.get().findViewById(R.id.volume_up).performClick(); // mute
        assertEquals(View.VISIBLE, video.get().findViewById(R.id.volume_off).getVisibility());
        video.get().findViewById(R.id.btn_refresh).performClick(); // replay
        // Calling pause and resume without stop mimics a dialog covering the player rather than
        // the player leaving the screen.
        video.pause().resume(); // paused under a dialog, not stopped: the player is back
        video.get().findViewById(R.id.volume_off).performClick(); // unmute
        // A full teardown releases the player before the card checks go on.
        video.pause().stop().destroy();

        CheckBox like = card.findViewById(R.id.like_button);
        like.performClick();
        // idleUntil polls the backend for up to 15000 ms until the like count reaches the expected
        // value.
        Backend.idleUntil(() -> sent("like=16"), 15000); // 15 likes + this one
        like.performClick();
        Backend.idleUntil(() -> sent("like=15"), 15000); // back to 15
        // The third click below should add exactly one more update request to this count.
        long likes = Backend.count("/v1/feed/update/") + 1;
        like.performClick(); // liked again; a scroll that binds the row again sends nothing
        Backend.idleFor(2000);
        // After 2000 ms of idling, only the one update from the third click has arrived.
        assertEquals(likes, Backend.count("/v1/feed/update/"));
        RecyclerView rv = a.findViewById(R.id.recyclerViewTagsActivity);
        ((RecyclerView.Adapter) rv.getAdapter()).bindViewHolder(rv.getChildViewHolder(card), rv.getChildViewHolder(card).getAdapterPosition());
        // The adapter call above rebinds the same holder at its own position, as a scroll would.
        // The count must not grow and the box must stay checked, so binding must not trigger a
        // like request.
        Backend.idleFor(1000);
        assertEquals(likes, Backend.count("/v1/feed/update/"));
        assertTrue(like.isChecked());

        Intent send = shareThrough(a, card.findViewById(R.id.btnshareWhatsapp));
        assertEquals("video/*", send.getType());
        assertEquals("com.whatsapp", send.getPackage());
        // The shared stream is a file-provider Uri for the copy downloaded into the cache, and the
        // next line checks that copy is not empty.
        assertEquals("content://com.valrerex.okkapp.fileprovider/videos/video.mp4", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(Files.size(new File(app.getCacheDir(), "videos/video.mp4").toPath()) > 0);
        Backend.idleUntil(() -> sent("/v1/freeShareApi/create"), 15000); // sent alongside the download, not before the chooser
        assertTrue(Backend.lastRequest("/v1/freeShareApi/create").get("body").getAsString().contains("freeImages=videoP"));
        // The balance comes back from the stub after the share is counted. It is a static field,
        // so the test polls it rather than any view.
        Backend.idleUntil(() -> Constants.WALLET_AMOUNT.equals("80"), 15000);

        card.findViewById(R.id.tvimagePrice).performClick();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.tvppotext1);
        // Once paid, the price tap opens a dialog with the already-paid text instead of a payment
        // prompt.
        assertEquals(app.getString(R.string.already_paid), text.getText().toString());
    }

    @Test public void aFailedVideoDownloadClosesItsDialogAndSaysSo() throws Exception {
        View card = card(openTag("offers"), "Festive offer video");
        Backend.failNext("video005.mp4"); // the download, and the share count that names it
        Backend.failNext("video005.mp4");
        card.findViewById(R.id.btnshareWhatsapp).performClick();
        // The slow-internet toast is the sign that the failed download was handled. Every dialog
        // shown during the share must then be closed.
        Backend.idleUntil(() -> ShadowToast.showedToast(app.getString(R.string.all_internet_slow)), 15000);
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
        // the share's own calls are answered before the test ends, so none is still in flight when the next one starts
        Backend.idleUntil(() -> sent("/v1/shareAction/") && sent("/v1/freeShareApi/create"), 15000);
    }

    @Test public void logoEditorAddsTextAndACroppedLogoAndSharesWithTheCoinCheck() throws Exception {
        TagsActivity a = openTag("diwali");
        card(a, "Diwali greetings").findViewById(R.id.btnAddLogo).performClick();
        EditImageActivity edit = Robolectric.buildActivity(EditImageActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        MyPhotoEditorView editor = edit.findViewById(R.id.photoEditorView);
        // When loading is done, the editor holds exactly two children. Text and logos added later
        // are appended after them.
        Backend.idleUntil(() -> editor.getChildCount() == 2, 15000); // the picture and the brand-name image

        edit.findViewById(R.id.add_text_button).performClick();
        // Idling the main looper commits the dialog fragment's transaction, so its view can be
        // found by tag.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = edit.getSupportFragmentManager().findFragmentByTag("TextEditorDialogFragment").getView();
        ((EditText) dialog.findViewById(R.id.text_editor_edit_text)).setText("Open today");
        dialog.findViewById(R.id.text_editor_done_text_view).performClick();
        // The new text view is appended as the third child, at index 2.
        assertEquals("Open today", ((TextView) editor.getChildAt(2)).getText().toString());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission is granted first, then the callback is called directly with request code
        // 10, as the system would after the prompt.
        edit.onRequestPermissionsResult(10, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        edit.findViewById(R.id.imgGallery).performClick();
        Intent gallery = shadowOf(edit).getNextStartedActivity();
        // Answering the gallery pick makes the editor start the crop, which cropFor then runs.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(galleryPicture()));
        cropFor(edit, shadowOf(edit).getNextStartedActivity());
        // Four children: the picture, the brand-name image, the text, and the cropped logo.
        assertEquals(4, editor.getChildCount());
        // The cropped logo is also listed once in the logo strip.
        assertEquals(1, ((RecyclerView) edit.findViewById(R.id.rvLogoImages)).getAdapter().getItemCount());

        // With a balance of 5 the coin check refuses: a toast is shown and no share screen is
        // started.
        Constants.WALLET_AMOUNT = "5";
        edit.findViewById(R.id.fabShareWapp).performClick();
        assertEquals(app.getString(R.string.toast_balance_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(edit).peekNextStartedActivity());

        Constants.WALLET_AMOUNT = "100";
        Intent send = shareThrough(edit, edit.findViewById(R.id.fabShareWapp));
        assertEquals("com.whatsapp", send.getPackage());
        // Both the share count request and the lower balance of 90 must arrive before the failure
        // case runs.
        Backend.idleUntil(() -> sent("/v1/freeShareApi/create") && Constants.WALLET_AMOUNT.equals("90"), 15000);

        // the watermark logo does not arrive: the sharing dialog closes and says so
        Backend.failNext("/OverLapLogo4.png");
        // The failure queued just above hits the watermark logo download that this share starts.
        edit.findViewById(R.id.fabShareWapp).performClick();
        Backend.idleUntil(() -> app.getString(R.string.all_internet_slow).equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test public void profilePictureIsChosenOrCroppedAndUploadedThenSharedOverTheImage() throws Exception {
        TagsActivity a = openTag("diwali");
        ViewGroup overlay = card(a, "Diwali with your photo").findViewById(R.id.relative_layout_item_card);
        // The first child of the overlay card opens the image screen for that feed item.
        overlay.getChildAt(0).performClick();
        ActivityController<ServicesActivity> image = Robolectric.buildActivity(ServicesActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        // On start, the image screen at once opens a second instance of the same activity that
        // lists profile images, picked by the title extra.
        Intent listIntent = shadowOf(image.get()).getNextStartedActivity();
        assertEquals("Feed_Profile_Images_List", listIntent.getStringExtra(ServicesActivity.EXTRA_SERVICES_TITLE));

        // a new picture: permission asked (53), then the crop, whose result the activity hands to the list on screen
        ServicesActivity list = Robolectric.buildActivity(ServicesActivity.class, listIntent).setup().get();
        RecyclerView grid = list.findViewById(R.id.feed_profile_images_recycler_view);
        // Waits until the adapter is set and position 0 is laid out, since the list loads from the
        // backend.
        Backend.idleUntil(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(0) != null, 15000);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageViewProfileFeed).performClick();
        // Robolectric records a permission request as a started activity with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(list).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list.onRequestPermissionsResult(53, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        cropFor(list, shadowOf(list).getNextStartedActivity());
        // The upload of the crop adds a second item to the grid.
        Backend.idleUntil(() -> grid.getAdapter().getItemCount() == 2, 15000);
        assertTrue(sent("userUploadedImageforImageOverLaySourceLink=https%3A%2F%2Ffirebase.example%2Fstorage"));

        // choosing it makes it the current picture and returns to the image
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 is the picture just uploaded. Tapping it selects it, and the list screen
        // finishes.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageViewProfileFeed).performClick();
        Backend.idleUntil(list::isFinishing, 15000);
        // The selection also stores 1 under the "OnlyOnce" key in shared preferences.
        assertEquals(1, SharedPref.getSharedPref(app).getInt("OnlyOnce", 0));
        // Resuming the image screen makes it read the user again, so the new picture is shown.
        image.pause().resume();
        Backend.idleUntil(() -> sent("/v1/user/read"), 15000);

        Constants.WALLET_AMOUNT = "5";
        image.get().findViewById(R.id.btnshareWhatsapp_fip).performClick();
        // This screen shows a literal message, not the string resource the editor uses.
        assertEquals("No sufficient coins", ShadowToast.getTextOfLatestToast());
        Constants.WALLET_AMOUNT = "100";
        Intent send = shareThrough(image.get(), image.get().findViewById(R.id.btnshareWhatsapp_fip));
        assertEquals("com.whatsapp", send.getPackage());
        // After the share is counted, the balance falls from 100 to 85.
        Backend.idleUntil(() -> Constants.WALLET_AMOUNT.equals("85"), 15000);
    }

    @Test public void profileImagesListUploadsACropAndFinishesItsOwnScreenOnError() throws Exception {
        // A second screen is opened first, so the test can check that an error closes only the
        // list.
        ServicesActivity other = Robolectric.buildActivity(ServicesActivity.class,
                new Intent(app, ServicesActivity.class).putExtra(ServicesActivity.EXTRA_SERVICES_TITLE, "pp")).setup().get();
        ServicesActivity2 list = Robolectric.buildActivity(ServicesActivity2.class,
                new Intent(app, ServicesActivity2.class).putExtra(ServicesActivity2.EXTRA_SERVICES_TITLE, "User_Profile_Images_List")).setup().get();
        RecyclerView grid = list.findViewById(R.id.feed_profile_images_recycler_view);
        Backend.idleUntil(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(0) != null, 15000);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageViewProfile).performClick();
        cropFor(list, shadowOf(list).getNextStartedActivity());
        Backend.idleUntil(() -> grid.getAdapter().getItemCount() == 2, 15000);

        String user = Constants.USER;
        Constants.USER = "someone-else"; // the backend refuses the change
        // The user is restored in finally, so a failed wait cannot leave the static field changed
        // for later tests.
        try {
            // Idling lets the grid lay out the new item before it is tapped.
            shadowOf(Looper.getMainLooper()).idle();
            grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageViewProfile).performClick();
            Backend.idleUntil(list::isFinishing, 15000);
        } finally {
            Constants.USER = user;
        }
        assertEquals("Error occurred", ShadowToast.getTextOfLatestToast());
        // Only the list screen finishes on the error; the other screen stays open.
        assertFalse(other.isFinishing());
    }
}
