/*
 * Robolectric tests for the actions on a feed card (MyItemViewHolder) as TagsActivity binds it:
 * sharing to one app or to any app, the coin check, watermark and bottom-strip composition,
 * template previews, downloads through MyImagesDownloadService, and the links that open other
 * screens. setUp logs in a fixed user, installs a package named com.whatsapp, and resets the
 * static Constants and MyAdapter flags the composition reads, then waits for the wallet. Helpers
 * open a tag feed, scroll to a card by its description, click a share button and unwrap the
 * chooser, and decode the shared image through the FileProvider. Most image checks go by height
 * and by one pixel: a 16x12 photo, plus 160 for the brand strip or 12 for a template, with the
 * watermark PNG's centre colour.
 */
package com.valrerex.openupapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerex.openupapp.activities.PaidLogoActivity;
import com.valrerex.openupapp.activities.ServicesActivity;
import com.valrerex.openupapp.activities.TagsActivity;
import com.valrerex.openupapp.adapters.MyAdapter;
import com.valrerex.openupapp.edit_image.EditImageActivity;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.model.ImageData;
import com.valrerex.openupapp.services.MyImagesDownloadService;
import com.valrerex.openupapp.util.SharedPref;
import com.valrerex.openupapp.view_holder.MyItemViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Sharing and downloading a feed image from its card (MyItemViewHolder), as bound in a tag feed. */
@RunWith(RobolectricTestRunner.class)
public class ShareImageTest {
    /**
     * Every test logs in with this number, and the share text is expected to carry it after +91-.
     */
    static final String PHONE = "9876500009";
    /** The placeholder PNG's centre pixel: the watermark (and the logo) is that PNG, the photo a JPEG. */
    static final int PNG_CENTRE = 0xffffc107;
    /**
     * The application the tests use for preferences, the package manager, permissions and the
     * content resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before public void setUp() throws Exception {
        logInAndStart(app);
    }

    /** A new user with WhatsApp installed, and what the app's start (HomeActivity) sets; the wallet comes from the backend. */
    static void logInAndStart(Application app) throws Exception {
        Backend.start();
        Backend.logIn(PHONE);
        // Keeps the rating dialog away, so that it cannot become the latest dialog or stand in
        // front of the share flow.
        SharedPref.getSharedPrefEditor(app).putBoolean(Constants.KEY_DONT_SHOW_RATING_DIALOGUE_BOX, true).commit();
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        // These are statics read when an image is composed, so each test sets its starting values
        // here and does not depend on an earlier test.
        Constants.SHOW_BRAND_NAME_ON_IMAGE = Constants.SHOW_TEMPLATE_ON_IMAGE = MyAdapter.checkBoxState = true;
        Constants.USER_DEFAULT_TEMPLATE_URL = Constants.WALLET_AMOUNT = "";
        Constants.PAID_FOR_WATERMARK_REMOVAL = "false";
        // No action-button data; the test that needs it sets its own before opening a feed.
        Constants.getNowDataArray = null;
        Constants.setWalletAmount(app);
        // WALLET_AMOUNT was emptied two lines up, so a non-empty value means setWalletAmount's
        // backend read has arrived.
        Backend.idleUntil(() -> !Constants.WALLET_AMOUNT.isEmpty(), 15000);
    }

    static TagsActivity openTag(String tag) throws Exception {
        // Wraps the tag in an explicit TagsActivity intent and hands it to the overload that waits
        // for cards.
        return openTag(new Intent(RuntimeEnvironment.getApplication(), TagsActivity.class).putExtra("TAG", tag));
    }

    /** Opens the tag feed the intent names and waits for its first cards. */
    static TagsActivity openTag(Intent intent) throws Exception {
        TagsActivity a = Robolectric.buildActivity(TagsActivity.class, intent).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerViewTagsActivity);
        // Waits for the adapter and at least one item, since the feed loads after setup.
        Backend.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0, 15000);
        return a;
    }

    /** The bound card whose description reads so, scrolled into view. */
    static View card(Activity a, String description) {
        RecyclerView rv = a.findViewById(R.id.recyclerViewTagsActivity);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Scrolls each position into view and idles the looper so that layout has bound a
            // holder; off-screen positions have none.
            rv.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            TextView d = h == null ? null : h.itemView.findViewById(R.id.tvImageDescription);
            // getText returns a CharSequence, so contentEquals compares its characters and not
            // object identity.
            if (d != null && description.contentEquals(d.getText())) return h.itemView;
        }
        // Fails the test if no card in the feed carries the description.
        throw new AssertionError("no card " + description);
    }

    /** Clicks the view and waits for the share chooser; answers the intent it offers. */
    static Intent shareThrough(Activity a, View button) throws Exception {
        button.performClick();
        // peekNextStartedActivity leaves the intent in the queue, so the test can wait for the
        // chooser and then take it with getNextStartedActivity.
        Backend.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null
                && Intent.ACTION_CHOOSER.equals(shadowOf(a).peekNextStartedActivity().getAction()), 15000);
        // The chooser wraps the actual send intent in EXTRA_INTENT, and that inner intent is what
        // the helper returns.
        return shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The shared image as the receiving app reads it through the FileProvider. */
    static Bitmap sharedImage(Intent send) throws Exception {
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream has to come from the app's FileProvider authority, because a receiving app
        // can only read the image through it.
        assertEquals("com.valrerex.okkapp.fileprovider", uri.getAuthority());
        return BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri));
    }

    @Test public void whatsAppShareOfAPaidImageBuysItAndSharesTheComposedImageToWhatsApp() throws Exception {
        TagsActivity a = openTag("diwali");
        View card = card(a, "Diwali greetings");
        Intent send = shareThrough(a, card.findViewById(R.id.btnshareWhatsapp));

        assertEquals("com.whatsapp", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Made with the app\nCall: +91-" + PHONE));
        Bitmap shared = sharedImage(send);
        // 12 is the photo's height and 160 the white strip with the brand and phone number, so the
        // shared image is 172 pixels tall.
        assertEquals(12 + 160, shared.getHeight()); // 16x12 photo plus the white strip with brand and phone
        // (8, 6) is the centre of the 16x12 photo; finding the PNG colour there shows the
        // watermark was drawn over it.
        assertEquals(PNG_CENTRE, shared.getPixel(8, 6)); // watermark over the photo
        assertTrue(Backend.lastRequest("/v1/feed/update/img002").get("body").getAsString().contains("whatsAppShare="));
        assertTrue(Backend.lastRequest("/v1/freeShareApi/create").get("body").getAsString().contains("freeImages=paid"));
        // The wallet holds 100 at setup; after the 10 coin debit and the wallet read that follows,
        // it shows 90.
        Backend.idleUntil(() -> Constants.WALLET_AMOUNT.equals("90"), 15000); // shareAction debited 10, wallet re-read
    }

    @Test public void shareToAnyAppSendsTheSameImageWithoutACoinCheck() throws Exception {
        // An empty wallet: the share-to-any-app path still goes through, so it does no coin check.
        Constants.WALLET_AMOUNT = "0";
        TagsActivity a = openTag("diwali");
        View card = card(a, "Diwali greetings");
        Intent send = shareThrough(a, card.findViewById(R.id.btnShareImageFree));

        assertNull(send.getPackage());
        assertEquals(12 + 160, sharedImage(send).getHeight());
        assertTrue(Backend.lastRequest("/v1/feed/update/img002").get("body").getAsString().contains("shared="));
        assertNotNull(Backend.lastRequest("/v1/freeShareApi/create"));
        // The free path records the share but sends no shareAction call, so no coins are debited.
        assertNull(Backend.lastRequest("/v1/shareAction/actionN"));
    }

    @Test public void coinCheckRefusesShortWalletAndSubscriptionSkipsIt() throws Exception {
        TagsActivity a = openTag("diwali");
        View card = card(a, "Diwali greetings");
        // 5 coins are too few for the 10 this share costs, so it is refused with a toast.
        Constants.WALLET_AMOUNT = "5";
        card.findViewById(R.id.btnshareWhatsapp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No sufficient coins", ShadowToast.getTextOfLatestToast());
        // A refused share starts no chooser and records no free share.
        assertNull(shadowOf(a).peekNextStartedActivity());
        assertNull(Backend.lastRequest("/v1/freeShareApi/create"));

        // The finally block restores the flag, because a static value left at "true" would let
        // later tests skip the coin check.
        Constants.SUBSCRIBED = "true";
        try {
            shareThrough(a, card.findViewById(R.id.btnshareWhatsapp));
            assertTrue(Backend.lastRequest("/v1/freeShareApi/create").get("body").getAsString().contains("freeImages=free"));
            // A subscriber's share action carries a base price of 0, which is why the wallet stays
            // at 100.
            assertTrue(Backend.lastRequest("/v1/shareAction/actionN").get("url").getAsString().contains("imageBasePrice=0"));
            Backend.idleUntil(() -> Constants.WALLET_AMOUNT.equals("100"), 15000); // nothing debited
        } finally {
            Constants.SUBSCRIBED = "false";
        }
    }

    @Test public void watermarkAndBottomStripFollowTheSettings() throws Exception {
        TagsActivity a = openTag("goodmorning");
        View share = card(a, "Good morning wishes").findViewById(R.id.btnShareImageFree);

        Constants.PAID_FOR_WATERMARK_REMOVAL = "true";
        MyAdapter.checkBoxState = false;
        // With watermark removal paid for and the checkbox state off, the image keeps its plain 12
        // pixel height and no PNG colour at its centre.
        Bitmap plain = sharedImage(shareThrough(a, share));
        assertEquals(12, plain.getHeight());
        assertNotEquals(PNG_CENTRE, plain.getPixel(8, 6));

        MyAdapter.checkBoxState = true;
        Constants.SHOW_TEMPLATE_ON_IMAGE = false;
        // With the checkbox back on but the template setting off, the strip is still left out: the
        // height stays 12.
        assertEquals(12, sharedImage(shareThrough(a, share)).getHeight());

        // the template the user chose (written as the template order does) goes below the image
        Constants.SHOW_TEMPLATE_ON_IMAGE = true;
        String template = "https://storage.example/BGaaTemplate021202.jpg";
        SharedPref.getSharedPrefEditor(app).putString(Constants.KEY_DEFAULT_TEMPLATE_TYPE, "template")
                .putString(Constants.KEY_DEFAULT_TEMPLATE_URL, template).commit();
        // The static is set as well as the preference, because composition reads
        // USER_DEFAULT_TEMPLATE_URL and setUp left it empty.
        Constants.USER_DEFAULT_TEMPLATE_URL = template;
        // The chosen template is a 12 pixel tall image added under the 12 pixel photo, giving 24.
        assertEquals(12 + 12, sharedImage(shareThrough(a, share)).getHeight());
        assertNotNull(Backend.lastRequest("storage.example/BGaaTemplate021202.jpg"));
    }

    @Test public void feedCardPreviewsTheChosenTemplate() throws Exception {
        SharedPref.getSharedPrefEditor(app).putString(Constants.KEY_DEFAULT_TEMPLATE_TYPE, "template").commit();
        // one of the three fixed templates: its background image with the brand drawn over it
        Constants.USER_DEFAULT_TEMPLATE_URL = "https://storage.example/BGaaTemplate021201.jpg";
        TagsActivity a = openTag("goodmorning");
        View card = card(a, "Good morning wishes");
        assertEquals(View.VISIBLE, card.findViewById(R.id.template_bg_view).getVisibility());
        // A fixed template shows its background view, and its preview drawable is 200 pixels tall
        // instead of the 12 of a loaded image.
        assertEquals(200, ((ImageView) card.findViewById(R.id.template_view)).getDrawable().getIntrinsicHeight());
        // The first feed is finished before the second opens, so the card lookup below finds the
        // new feed's card.
        a.finish();

        // any other template: the image itself is loaded
        Constants.USER_DEFAULT_TEMPLATE_URL = "https://storage.example/ordered/mytemplate.png";
        a = openTag("goodmorning");
        ImageView preview = card(a, "Good morning wishes").findViewById(R.id.template_view);
        // Any other template URL is downloaded, so the test waits for a drawable with the fetched
        // image's 12 pixel height.
        Backend.idleUntil(() -> preview.getDrawable() != null && preview.getDrawable().getIntrinsicHeight() == 12, 15000);
        assertNotNull(Backend.lastRequest("/ordered/mytemplate.png"));
    }

    @Test public void downloadOfATagSavesEachComposedImageToPictures() throws Exception {
        // The download path needs write permission to external storage, which is granted here
        // first.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TagsActivity a = openTag("goodmorning");
        card(a, "Good morning wishes").findViewById(R.id.buttonDownloadImage).performClick();
        NumberPicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.number_picker);
        picker.setValue(2);
        // setValue does not notify the change listener, so the test calls the listener the way a
        // user's scroll would before pressing OK.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 1, 2); // as the user's scroll reports it
        ShadowDialog.getLatestDialog().findViewById(R.id.number_picker_button_ok).performClick();

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MyImagesDownloadService.class.getName(), start.getComponent().getClassName());
        // The picker's value of 2 reaches the service as the NUMBER extra, telling it how many
        // images to save.
        assertEquals(2, start.getIntExtra("NUMBER", 0));
        // the media store as the device has it (Robolectric's own refuses the "image/jpg" type the app names)
        Pictures pictures = new Pictures();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, pictures);
        for (int i = 1; i <= 3; i++)
            shadowOf(app.getContentResolver()).registerOutputStream(pictures.uri(i), pictures.saved[i]);
        // Creating the service and starting it with command id 1 runs the download; ShadowService
        // reports whether it stopped itself.
        ShadowService service = shadowOf(Robolectric.buildService(MyImagesDownloadService.class, start).create().startCommand(0, 1).get());
        Backend.idleUntil(() -> "Downloading images".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertFalse(service.isStoppedBySelf()); // it stays in the foreground until the images are saved
        // Both images have to be written before the service counts as finished.
        Backend.idleUntil(() -> pictures.saved[2].size() > 0 && pictures.saved[1].size() > 0, 20000);
        assertTrue(service.isStoppedBySelf());

        // The overlay read asks for exactly as many images as were picked.
        assertTrue(Backend.lastRequest("/v1/feed/imageoverlay/readN").get("url").getAsString().contains("limit=2"));
        ContentValues values = pictures.inserted.get(0);
        assertEquals("Pictures/OpenUp Images", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".jpg"));
        assertEquals(12 + 160, pictures.image(1).getHeight());
        // One free share is recorded per saved image, so two downloads make two calls.
        assertEquals(2, Backend.count("/v1/freeShareApi/create"));

        // with the strip setting off the image is still saved, as it is
        Constants.SHOW_TEMPLATE_ON_IMAGE = false;
        // A second run with NUMBER 1 and start id 2 causes the third insert, so its bytes arrive
        // in saved[3].
        Robolectric.buildService(MyImagesDownloadService.class, start.putExtra("NUMBER", 1)).create().startCommand(0, 2);
        Backend.idleUntil(() -> pictures.saved[3].size() > 0, 20000);
        // With the strip setting off, the saved image is just the 12 pixel photo.
        assertEquals(12, pictures.image(3).getHeight());
    }

    /** Records the images inserted into the media store; their bytes go to the streams registered for them. */
    static class Pictures extends ContentProvider {
        /**
         * Values of each insert, in call order; index 0 belongs to the first insert.
         */
        final List<ContentValues> inserted = new ArrayList<>();
        /**
         * Slot 0 stays null so that slot n lines up with uri(n); three slots cover the two images
         * of the first run and the one of the second.
         */
        final ByteArrayOutputStream[] saved = {null, new ByteArrayOutputStream(), new ByteArrayOutputStream(), new ByteArrayOutputStream()};
        Uri uri(int n) { return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(n)); }
        Bitmap image(int n) { return BitmapFactory.decodeByteArray(saved[n].toByteArray(), 0, saved[n].size()); }
        /**
         * Returns uri(1) for the first insert, uri(2) for the second, and so on, which are the
         * URIs whose output streams were registered.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { inserted.add(values); return uri(inserted.size()); }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test public void hashtagAddLogoBusinessInfoAndActionButtonOpenTheirScreens() throws Exception {
        // One action-button entry, a label and an image service, for the card's action button to
        // use.
        Constants.getNowDataArray = new String[][]{{"Order a poster", "orderposter"}};
        TagsActivity a = openTag("logo");
        View card = card(a, "Get your logo designed");

        card.findViewById(R.id.tvImageTag).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TagsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("logo", next.getStringExtra("TAG"));

        card.findViewById(R.id.btnAddLogo).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), next.getComponent().getClassName());
        // Add logo opens the editor with the card's own image data, identified by its image id.
        assertEquals("img007", ((ImageData) next.getSerializableExtra("editable_image_data")).getImageId());

        card.findViewById(R.id.add_business_info_text_view).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(PaidLogoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MyItemViewHolder.SERVICE_TYPE_ORDER_POSTER, next.getStringExtra("TYPE"));

        card.findViewById(R.id.my_item_action_button).performClick(); // imageService with background "logo"
        // The logo card's action button reads the image service whose background is "logo", and so
        // opens PaidLogoActivity with the logo type.
        assertEquals(MyItemViewHolder.SERVICE_TYPE_LOGO, shadowOf(a).getNextStartedActivity().getStringExtra("TYPE"));

        // a picture with two tags opens a feed of either
        a = openTag("diwali");
        card(a, "Diwali greetings").findViewById(R.id.tvImageTag).performClick();
        next = shadowOf(a).getNextStartedActivity();
        // The tag link passes both tags of the picture as one comma-joined TAG extra.
        assertEquals("diwali,festival", next.getStringExtra("TAG"));
        // The feed for both tags also holds a card that has the festival tag, so it shows pictures
        // from either tag.
        assertNotNull(card(openTag("diwali,festival"), "Christmas greetings"));

        a = openTag("watermark");
        card(a, "Remove the watermark").findViewById(R.id.my_item_action_button).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(ServicesActivity.class.getName(), next.getComponent().getClassName());
        // The watermark card's action button opens ServicesActivity on its remove-watermark page,
        // named through EXTRA_SERVICES_TITLE.
        assertEquals("remove_watermark", next.getStringExtra(ServicesActivity.EXTRA_SERVICES_TITLE));
    }
}
