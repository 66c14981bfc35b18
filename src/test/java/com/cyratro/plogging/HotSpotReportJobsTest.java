/*
 * Robolectric tests of hot-spot reporting, the user's own hot-spot list and the problem report
 * form, run against StubServer. A report runs from the map screen into the description form.
 * Photos come from a content Uri or from a camera file behind the FileProvider, and the form's
 * result is handed back to start the upload and the done page. The server side is then checked
 * through what StubServer stored. The helpers pick a photo source in the grid dialog, press a
 * dialog's confirm button, and make noisy JPEGs whose size is predictable.
 */
package com.cyratro.plogging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyratro.plogging.commands.HotSpotUpdateRequest;
import com.cyratro.plogging.utils.Global;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HotSpotReportJobsTest {

    /**
     * The application context, used for system services, strings and the content resolver.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.setUp();
        // Global's lists are static and outlive a single test. They are cleared so counts such as
        // the list size below start from empty.
        Global.attachedPhotos.clear();
        Global.myHotSpotArray.clear();
        // As on a device: the public DCIM folder lies in the external storage root (FileProvider's external-path).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Creating DCIM lets the camera step write its file there.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
    }

    @Test
    @Config(shadows = TestSupport.FixedGeocoder.class)
    public void reportHotSpotWithGalleryAndCameraPhotosUploadsThemAndOpensDonePage() throws Exception {
        TestSupport.logIn("reporter@example.com");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.0330);
        fix.setLongitude(121.5654);
        // Feeds a GPS fix to the shadow location manager before the screen starts, so the report's
        // point is this position.
        shadowOf(lm).simulateLocation(fix);
        Address address = new Address(Locale.US);
        address.setLocality("Xinyi");
        address.setAdminArea("Taipei City");
        address.setCountryName("Taiwan");
        TestSupport.FixedGeocoder.addresses = List.of(address);

        LocationReportActivity report = Robolectric.buildActivity(LocationReportActivity.class).setup().get();
        TestSupport.waitUntil(() -> true); // the map is ready: the fix becomes the point
        report.findViewById(R.id.hot_spot_form_button).performClick();
        // The form is started for result. Its intent builds the description screen here and later
        // carries the form's result back.
        Intent form = shadowOf(report).getNextStartedActivityForResult().intent;
        HotSpotDescriptionActivity desc = Robolectric.buildActivity(HotSpotDescriptionActivity.class, form).setup().get();
        View upload = desc.findViewById(R.id.upload_button);
        ((TextView) desc.findViewById(R.id.EditTextMessage)).setText("Bottles by the river");
        assertFalse(upload.isEnabled()); // a note without a photo is not enough

        // Gallery: a 2400x1800 JPEG of over 2 MB, served by a content Uri (read twice by the app).
        byte[] big = jpeg(2400, 1800);
        // IMAGE_SIZE_MAX is the 2 MB limit. Random pixels keep this JPEG from compressing below
        // it.
        assertTrue(big.length > LocationReportActivity.IMAGE_SIZE_MAX);
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A77");
        // The supplier is called on each open, so every read of the Uri gets a fresh stream.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(big));
        // Cell 0 and item 0: the first grid cell, with the gallery chosen in the source dialog.
        Intent chooser = chooseSource(desc, 0, 0);
        shadowOf(desc).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(upload.isEnabled());

        // Camera: the picture is written where the FileProvider Uri points.
        Intent camera = chooseSource(desc, 1, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.cyratro.plogging.fileprovider", out.getAuthority());
        byte[] small = jpeg(640, 480);
        assertEquals("/dcim/temp.jpg", out.getPath()); // the provider's external-path "dcim" -> DCIM/
        // The picture is written before the result arrives, as a camera app would. The result
        // intent is null because EXTRA_OUTPUT already named the file.
        Files.write(new File(Environment.getExternalStorageDirectory(), "DCIM/temp.jpg").toPath(), small);
        shadowOf(desc).receiveResult(camera, Activity.RESULT_OK, null);

        upload.performClick();
        assertTrue(desc.isFinishing());
        // Passes the form's result code and intent back to the report screen, which enables its
        // upload button.
        shadowOf(report).receiveResult(form, shadowOf(desc).getResultCode(), shadowOf(desc).getResultIntent());
        assertTrue(report.findViewById(R.id.upload_button).isEnabled());
        // Clears earlier starts, so the next started intent must be the done page.
        shadowOf(report).clearNextStartedActivities();
        report.findViewById(R.id.upload_button).performClick();
        clickConfirm();

        TestSupport.waitUntil(() -> shadowOf(report).peekNextStartedActivity() != null);
        Intent done = shadowOf(report).getNextStartedActivity();
        assertEquals(CommandCompletedActivity.class.getName(), done.getComponent().getClassName());
        // The done page gets its text through the msg extra.
        assertEquals(app.getString(R.string.msg_2), done.getStringExtra("msg"));

        List<Map<String, Object>> spots = StubServer.hotSpots("reporter@example.com");
        assertEquals(1, spots.size());
        Map<String, Object> spot = spots.get(0);
        assertEquals("Bottles by the river", spot.get("note"));
        assertEquals(0, spot.get("type"));
        // The stored latitude equals the simulated GPS fix.
        assertEquals(25.0330, (Double) spot.get("lat"), 1e-9);
        assertEquals("Taiwan", spot.get("country"));
        assertEquals("Taipei City", spot.get("city"));
        List<?> urls = (List<?>) spot.get("img_url");
        assertEquals(2, urls.size());
        // The gallery photo was over 2 MB: resized to 1600x1200 (4:3) and under 2 MB before upload;
        // the small camera photo went up as it was taken.
        byte[] first = new URL((String) urls.get(0)).openStream().readAllBytes();
        BufferedImage resized = ImageIO.read(new ByteArrayInputStream(first));
        assertTrue(first.length <= LocationReportActivity.IMAGE_SIZE_MAX);
        assertEquals(1600, resized.getWidth());
        assertEquals(1200, resized.getHeight());
        // Byte-for-byte equal: the small camera photo was not re-encoded.
        assertTrue(java.util.Arrays.equals(small, new URL((String) urls.get(1)).openStream().readAllBytes()));
    }

    @Test
    public void myHotSpotsListsViewsPhotosAndDeletesFromServerAndList() throws Exception {
        // logIn returns the session token, which the request below needs.
        String token = TestSupport.logIn("owner@example.com");
        File photo = new File(app.getCacheDir(), "spot.jpg");
        Files.write(photo.toPath(), jpeg(2400, 1800));
        ArrayList<AttachedPhoto> photos = new ArrayList<>(List.of(new AttachedPhoto(photo.getPath(), "")));
        TestSupport.Answer answer = new TestSupport.Answer();
        // Posts a spot directly with the token, so the list has something to show; await blocks
        // until the answer arrives.
        new HotSpotUpdateRequest(answer, 1, 24.5, 121.25, "Taiwan", "Yilan", "Su'ao", "Nets on the beach", photos, token)
                .sendRequest(true);
        answer.await();

        ActivityController<LocationReportActivity> controller = Robolectric.buildActivity(LocationReportActivity.class).setup();
        LocationReportActivity report = controller.get();
        // button_right switches to the user's hot-spot list, which queries the server.
        report.findViewById(R.id.button_right).performClick();
        ListView list = report.findViewById(R.id.my_hot_spot_view).findViewById(R.id.listview);
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2); // the spot and the footer
        assertEquals("Nets on the beach", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());

        // Tapping row 0 starts the description screen for that spot.
        list.performItemClick(null, 0, 0);
        Intent view = shadowOf(report).getNextStartedActivity();
        HotSpotDescriptionActivity desc = Robolectric.buildActivity(HotSpotDescriptionActivity.class, view).setup().get();
        assertEquals("Nets on the beach", ((TextView) desc.findViewById(R.id.EditTextMessage)).getText().toString());
        assertEquals(View.VISIBLE, desc.findViewById(R.id.delete_button).getVisibility());
        List<AttachedPhoto> shown = ReflectionHelpers.getField(desc, "attachedPhotos");
        TestSupport.waitUntil(() -> shown.get(0).getBmThumbnail() != null); // thumbnail downloaded
        // The thumbnail was downloaded rather than cut from the 2400-wide original, and it is 240
        // wide.
        assertEquals(240, shown.get(0).getBmThumbnail().getWidth());

        GridView grid = desc.findViewById(R.id.gridView_attached_photos);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.button_attached).performClick();
        TestSupport.waitUntil(() -> desc.findViewById(R.id.viewOfBigImage).getVisibility() == View.VISIBLE);
        ImageView big = desc.findViewById(R.id.big_image);
        assertEquals(1920, ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth()); // full photo, fitted to 1920

        desc.findViewById(R.id.delete_button).performClick();
        clickConfirm();
        // The wait ends once the delete answer closes the screen.
        TestSupport.waitUntil(desc::isFinishing);
        assertTrue(StubServer.hotSpots("owner@example.com").isEmpty());

        controller.pause().resume(); // back on the list, which is queried again
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);
        // The static list is emptied too, not only the adapter.
        assertTrue(Global.myHotSpotArray.isEmpty());
    }

    @Test
    public void problemReportSendsTypeAndTaggedTextThenOpensDonePage() throws Exception {
        TestSupport.logIn("helper@example.com");
        ProblemReportActivity form = Robolectric.buildActivity(ProblemReportActivity.class).setup().get();
        View send = form.findViewById(R.id.upload_button);
        TextView type = form.findViewById(R.id.itemQuestionType).findViewById(R.id.exittext_value);
        ListView types = form.findViewById(R.id.listview);

        // Tapping the type box shows the list of types. Row 3's label is then written into the
        // box.
        type.performClick();
        assertEquals(View.VISIBLE, types.getVisibility());
        types.performItemClick(null, 3, 3);
        assertEquals("Hot spot report", type.getText().toString());
        assertFalse(send.isEnabled()); // empty text keeps send off
        TextView text = form.findViewById(R.id.EditTextMessage);
        text.setText("The map froze");
        assertTrue(send.isEnabled());
        text.setText("");
        assertFalse(send.isEnabled());
        text.setText("The map froze");

        send.performClick();
        TestSupport.waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent done = shadowOf(form).getNextStartedActivity();
        assertEquals(CommandCompletedActivity.class.getName(), done.getComponent().getClassName());
        CommandCompletedActivity page = Robolectric.buildActivity(CommandCompletedActivity.class, done).setup().get();
        assertEquals(app.getString(R.string.msg_3), ((TextView) page.findViewById(R.id.textViewMessage)).getText().toString());
        // StubServer keeps each report as email, type and text; the last entry is this test's.
        String[] last = StubServer.problemReports().get(StubServer.problemReports().size() - 1);
        assertEquals("helper@example.com", last[0]);
        assertEquals("Hot spot report", last[1]);
        // The sent text carries an [Android] prefix before the typed message.
        assertEquals("[Android]The map froze", last[2]);
    }

    @Test
    public void fullTextTakesATypedReplacementOfItsSelectedEnd() {
        ProblemReportActivity form = Robolectric.buildActivity(ProblemReportActivity.class).setup().get();
        EditText text = form.findViewById(R.id.EditTextMessage);
        text.setText("a".repeat(491)); // the form's limit
        // At 491 characters, replacing the last five with three is still taken in full, leaving
        // 489 characters.
        text.getText().replace(486, 491, "map");
        assertEquals("a".repeat(486) + "map", text.getText().toString());
    }

    @Test
    public void smallGalleryPhotoKeepsItsOwnSize() throws Exception {
        Bundle bundle = new Bundle();
        // The form is built from a bundle holding only modeTag, with no report screen behind it.
        bundle.putBoolean("modeTag", true);
        HotSpotDescriptionActivity desc = Robolectric.buildActivity(HotSpotDescriptionActivity.class,
                new Intent(app, HotSpotDescriptionActivity.class).putExtra("bundle", bundle)).setup().get();
        byte[] small = jpeg(640, 480);
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A78");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(small));
        shadowOf(desc).receiveResult(chooseSource(desc, 0, 0), Activity.RESULT_OK, new Intent().setData(picked));
        int width = MediaStore.Images.Media.getBitmap(app.getContentResolver(), picked).getWidth(); // as the device decodes it
        List<AttachedPhoto> photos = ReflectionHelpers.getField(desc, "attachedPhotos");
        // Both the image and its thumbnail keep the decoded width, so a small photo is not scaled
        // down.
        assertEquals(width, photos.get(0).getBmImg().getWidth());
        assertEquals(width, photos.get(0).getBmThumbnail().getWidth());
    }

    @Test
    public void uploadWhosePhotoFileIsGoneEndsInFailure() throws Exception {
        String token = TestSupport.logIn("gone@example.com");
        // The photo was attached, then removed from the device before the upload read it.
        File photo = new File(app.getCacheDir(), "gone.jpg");
        ArrayList<AttachedPhoto> photos = new ArrayList<>(List.of(new AttachedPhoto(photo.getPath(), "")));
        TestSupport.Answer answer = new TestSupport.Answer();
        new HotSpotUpdateRequest(answer, 0, 24.5, 121.25, "Taiwan", "Yilan", "Su'ao", "Cans", photos, token)
                .sendRequest(true);
        answer.await();
        // The missing file ends as a failed answer rather than an exception in the test.
        assertFalse(answer.success);
    }

    @Test
    public void formOpensBeforeAnyFixAndLeavingItWithOnlyAPhotoAsksFirst() throws Exception {
        LocationReportActivity report = Robolectric.buildActivity(LocationReportActivity.class).setup().get();
        report.findViewById(R.id.hot_spot_form_button).performClick(); // no fix, no map tap yet
        Intent form = shadowOf(report).getNextStartedActivityForResult().intent;
        HotSpotDescriptionActivity desc = Robolectric.buildActivity(HotSpotDescriptionActivity.class, form).setup().get();
        byte[] photo = jpeg(640, 480);
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A79");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(photo));
        shadowOf(desc).receiveResult(chooseSource(desc, 0, 0), Activity.RESULT_OK, new Intent().setData(picked));

        desc.findViewById(R.id.back_button).performClick(); // a photo but no note
        // The screen stays open and asks in a dialog instead of closing.
        assertFalse(desc.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void largeGalleryPngThatCannotBeResizedIsUploadedAsItIs() throws Exception {
        TestSupport.logIn("png@example.com");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.0330);
        fix.setLongitude(121.5654);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        LocationReportActivity report = Robolectric.buildActivity(LocationReportActivity.class).setup().get();
        TestSupport.waitUntil(() -> true);
        report.findViewById(R.id.hot_spot_form_button).performClick();
        Intent form = shadowOf(report).getNextStartedActivityForResult().intent;
        HotSpotDescriptionActivity desc = Robolectric.buildActivity(HotSpotDescriptionActivity.class, form).setup().get();
        ((TextView) desc.findViewById(R.id.EditTextMessage)).setText("A screenshot");
        // A screenshot: a PNG of over 2 MB, whose size the EXIF reader does not give.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Re-encoding the noisy 1600x1200 JPEG as PNG makes it larger than the limit.
        ImageIO.write(ImageIO.read(new ByteArrayInputStream(jpeg(1600, 1200))), "png", png);
        assertTrue(png.size() > LocationReportActivity.IMAGE_SIZE_MAX);
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A78");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(desc).receiveResult(chooseSource(desc, 0, 0), Activity.RESULT_OK, new Intent().setData(picked));
        desc.findViewById(R.id.upload_button).performClick();
        shadowOf(report).receiveResult(form, shadowOf(desc).getResultCode(), shadowOf(desc).getResultIntent());
        shadowOf(report).clearNextStartedActivities();
        report.findViewById(R.id.upload_button).performClick();
        clickConfirm();

        TestSupport.waitUntil(() -> shadowOf(report).peekNextStartedActivity() != null);
        assertEquals(CommandCompletedActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
        // One photo is stored: the PNG that could not be resized was sent as it was rather than
        // dropped.
        assertEquals(1, ((List<?>) StubServer.hotSpots("png@example.com").get(0).get("img_url")).size());
    }

    @Test
    public void hotSpotWhoseThumbnailIsGoneEndsTheWait() {
        Bundle bundle = new Bundle();
        bundle.putString("note", "Gone");
        // As the server's list gives them; the server has no such image (404).
        bundle.putString("img_url", "[\"https:\\/\\/server.example\\/hotspot\\/gone.jpg\"]");
        bundle.putString("thumb_url", "[\"https:\\/\\/server.example\\/hotspot\\/gone_t.jpg\"]");
        HotSpotDescriptionActivity desc = Robolectric.buildActivity(HotSpotDescriptionActivity.class,
                new Intent(app, HotSpotDescriptionActivity.class).putExtra("bundle", bundle)).setup().get();
        // isNeedWaiting turns false once the failed thumbnail download is handled, and no waiting
        // dialog may still be showing.
        TestSupport.waitUntil(() -> !(Boolean) ReflectionHelpers.getField(desc, "isNeedWaiting"));
        AlertDialog waiting = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(waiting == null || !waiting.isShowing());
    }

    @Test
    public void myHotSpotsAnswerThatFailsToParseOpensNoDonePage() {
        LocationReportActivity report = Robolectric.buildActivity(LocationReportActivity.class).setup().get();
        shadowOf(report).clearNextStartedActivities();
        // Calls the answer handler directly with a list entry that has no type. The parse fails,
        // and the screen neither finishes nor starts anything.
        report.responseSuccess(200, "{\"Command\":\"queryMyHotspot\",\"data\":[{\"id\":3}]}"); // no type
        assertFalse(report.isFinishing());
        assertEquals(null, shadowOf(report).getNextStartedActivity());
    }

    /** Taps the grid cell, picks the source from the dialog and returns the started intent. */
    private static Intent chooseSource(HotSpotDescriptionActivity desc, int cell, int item) {
        GridView grid = desc.findViewById(R.id.gridView_attached_photos);
        // Gets the cell's view from the adapter and clicks its button, as a tap on the grid would.
        grid.getAdapter().getView(cell, null, grid).findViewById(R.id.button_attached).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Takes the started intent off the queue, so each call returns only the intent its own
        // choice started.
        IntentForResult started = shadowOf(desc).getNextStartedActivityForResult();
        return started.intent;
    }

    private static void clickConfirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Presses the confirm button in the latest dialog; callers open that dialog right before.
        dialog.findViewById(R.id.confirm_button).performClick();
    }

    private static byte[] jpeg(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Seeded with the width, so one size always gives the same bytes. Random pixels make the
        // JPEG large, which the size checks rely on.
        Random random = new Random(width);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                image.setRGB(x, y, random.nextInt());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
