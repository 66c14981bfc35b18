/*
 * Exercises the run flow against the test server: the map centres on the position and draws nearby
 * hot spots, a run in the foreground service feeds fixes to the map, the end of a run opens the
 * trash form, the form uploads its counts, and the record screen shares and saves a picture whose
 * result goes back to the map. Tests that need a token log in through TestSupport first, build
 * screens with the helpers at the end, and wait with TestSupport.waitUntil for work the app does
 * off the main thread. The shared LocationManager shadow is set up by openMap, or by the test
 * itself, before a screen is built.
 */
package com.cyratro.plogging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyratro.plogging.commands.HotSpotUpdateRequest;
import com.cyratro.plogging.commands.PersonalDataSummaryRequest;
import com.cyratro.plogging.utils.Global;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapRunJobsTest {
    /**
     * Base position for every fix and hot spot; an offset of 0.0009 degrees of latitude is about
     * 100 m, and 1 degree about 111 km.
     */
    private static final double LAT = 23.5655, LNG = 119.5793;
    /** The 15 boxes of the trash form, in the order of the server's counters below. */
    private static final int[] BOXES = {R.id.pet_amount, R.id.can_amount, R.id.straw_amount, R.id.ciga_amount,
            R.id.disposable_tableware_amount, R.id.takeaway_drink_cup_amount, R.id.glass_bottle_amount,
            R.id.cigarette_case_amount, R.id.crab_bait_box_amount, R.id.lighter_amount, R.id.zhejiang_buoy_amount,
            R.id.floating_amount, R.id.betelnut_bag_amount, R.id.food_bag_amount, R.id.mask_amount};
    /**
     * Index i here is the server's name for the box at index i of BOXES; the trash test fills box
     * i with i + 1 and reads the same value back under this name.
     */
    private static final String[] COUNTERS = {"pet_bottle", "tin_can", "straw", "cigarette_butts",
            "disposable_tableware", "takeaway_drink_cup", "glass_bottle", "cigarette_case", "crab_bait_box", "lighter",
            "fishing_net_float", "float_item", "betelnut_bag", "food_bag", "mask"};

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void mapCentresPositionAndDrawsHotSpotsThatOpenOrShowInfo() throws Exception {
        String token = TestSupport.logIn("map@example.com");
        File photo = new File(app.getCacheDir(), "spot1.png");
        Files.copy(Paths.get("stubs/server/data/img/group_sun.png"), photo.toPath());
        // The two nearby spots lie 0.002 degrees away, about 220 m north and about 200 m east;
        // only the first carries a photo, and its id is kept to match the marker's intent.
        int withPhoto = uploadHotSpot(token, 0, LAT + 0.002, LNG, photo);
        uploadHotSpot(token, 1, LAT, LNG + 0.002, null);
        uploadHotSpot(token, 0, LAT + 1, LNG, null); // about 111 km away: outside the query's 30 km

        JoggingMapActivity map = openMap();
        // Three markers are the own position plus the two nearby spots, while the user's own hot
        // spot list holds all three uploads, the far one included, so only the map query is
        // limited by distance.
        TestSupport.waitUntil(() -> map.getGoogleMap().getMarkers().size() == 3 && Global.myHotSpotArray.size() == 3);
        GoogleMap g = map.getGoogleMap();
        assertEquals(LAT, g.getCameraTarget().latitude, 0);
        assertEquals(18f, g.getCameraZoom(), 0);
        assertEquals(1, g.getCircles().size());
        // Markers come in the order own position, then the spots in upload order; the own marker
        // has no tag and each spot's MarkerInfo type is the type passed to uploadHotSpot.
        Marker me = g.getMarkers().get(0), spot = g.getMarkers().get(1), station = g.getMarkers().get(2);
        assertNull(me.getTag());
        assertEquals(0, ((MarkerInfo) spot.getTag()).getType());
        assertEquals(1, ((MarkerInfo) station.getTag()).getType());

        // A hot spot with photos opens its description in view mode, known as one of mine.
        g.performMarkerClick(spot);
        Intent open = shadowOf(map).getNextStartedActivity();
        assertEquals(HotSpotDescriptionActivity.class.getName(), open.getComponent().getClassName());
        Bundle keys = open.getBundleExtra("bundle");
        // The defaults are the opposite of the expected values, so each assertion fails if its key
        // is absent.
        assertFalse(keys.getBoolean("modeTag", true));
        assertTrue(keys.getBoolean("MyHotSpot"));
        assertEquals(withPhoto, keys.getInt("HotSpotId"));
        assertTrue(keys.getString("img_url").contains("hs" + withPhoto));

        // One without photos toggles its info window instead.
        g.performMarkerClick(station);
        // No activity starts for a spot without photos, and a second click closes the info window
        // the first one opened.
        assertTrue(station.isInfoWindowShown());
        assertNull(shadowOf(map).getNextStartedActivity());
        g.performMarkerClick(station);
        assertFalse(station.isInfoWindowShown());
    }

    @Test
    @Config(shadows = TestSupport.FixedGeocoder.class)
    public void addressOfPositionFillsLocationTextAndEnablesStart() {
        Address address = new Address(Locale.US);
        address.setCountryName("Taiwan");
        address.setAdminArea("Penghu County");
        address.setLocality("Magong");
        TestSupport.FixedGeocoder.addresses = List.of(address);
        JoggingMapActivity map = openMap();
        assertEquals("Taiwan, Penghu County\nMagong", text(map, R.id.location_text));
        assertTrue(map.findViewById(R.id.start_end_button).isEnabled());
    }

    @Test
    public void mapWithoutAnyFixClosesItsLoadingDialog() {
        // Both providers are on but no last known location is set, so the map gets no fix; it
        // reports unknown in a toast and must still dismiss its loading dialog.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        JoggingMapActivity map = Robolectric.buildActivity(JoggingMapActivity.class).setup().get();
        TestSupport.waitUntil(() -> map.getGoogleMap() != null);
        assertEquals(map.getString(R.string.unknown), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void runInForegroundServiceFollowsFixesAndEndOpensTrashForm() throws Exception {
        TestSupport.logIn("run@example.com");
        JoggingMapActivity map = openMap();
        // With network off the click only toasts and starts no service, which the next two
        // assertions check.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false); // both must be on
        map.findViewById(R.id.start_end_button).performClick();
        assertEquals(map.getString(R.string.please_turn_location_on), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        map.findViewById(R.id.start_end_button).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(JoggingLocationService.class.getName(), start.getComponent().getClassName());
        // Robolectric records startService without running the service, so the test builds it from
        // the captured intent and drives create and onStartCommand itself.
        ServiceController<JoggingLocationService> service =
                Robolectric.buildService(JoggingLocationService.class, start).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification().getSmallIcon()); // else the system refuses it

        // Three fixes 30 s and ~100 m apart, broadcast by the service to the map. The app reads the
        // wall clock, not Robolectric's, so the stopwatch gets one real second.
        long begin = System.currentTimeMillis();
        // Just over a second, so the second field shows at least 1 while the minute stays 00.
        Thread.sleep(1100);
        for (int i = 1; i <= 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            // Each fix is 0.0009 degrees further north and stamped 30 s later than the one before;
            // idling afterwards delivers the service's broadcast to the map.
            shadowOf(lm).simulateLocation(fix(LAT + i * 0.0009, LNG, begin + i * 30000));
            shadowOf(Looper.getMainLooper()).idle();
        }
        GoogleMap g = map.getGoogleMap();
        // One polyline per segment, start to fix 1, fix 1 to 2, fix 2 to 3, about 100 m each, so
        // the odometer reads 0.3 km and the lat array further down holds the start point plus
        // three fixes, four in all.
        assertEquals(3, g.getPolylines().size());
        assertEquals(LAT + 3 * 0.0009, g.getCameraTarget().latitude, 1e-9);
        assertEquals("0.3 km", text(map, R.id.odometer));
        assertEquals("00", text(map, R.id.minute));
        assertTrue(Integer.parseInt(text(map, R.id.second)) >= 1);

        map.findViewById(R.id.start_end_button).performClick();
        assertEquals(JoggingLocationService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the service must remove its location listener, so no update reaches the map
        // after the run.
        service.destroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        IntentForResult form = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(InputGarbageAmountActivity.class.getName(), form.intent.getComponent().getClassName());
        // 101 is the request code the map starts the form under; the same code is used further
        // down to hand the record's result back to the map.
        assertEquals(101, form.requestCode);
        Bundle run = form.intent.getBundleExtra("bundle");
        // The time extra is whole seconds since begin and may differ by one from the test's own
        // count.
        assertEquals((System.currentTimeMillis() - begin) / 1000, run.getInt("time"), 1);
        assertEquals(4, run.getDoubleArray("lat").length);
        assertEquals(300, run.getDouble("distance_m"), 1);
    }

    @Test
    public void trashFormSendsEveryCountUnderItsKeyAndOpensRecord() throws Exception {
        String token = TestSupport.logIn("trash@example.com");
        InputGarbageAmountActivity form = openForm();
        for (int i = 0; i < BOXES.length; i++)
            ((EditText) form.findViewById(BOXES[i])).setText(String.valueOf(i + 1));
        form.findViewById(R.id.upload_button).performClick();

        TestSupport.waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent record = shadowOf(form).getNextStartedActivity();
        assertEquals(JoggingRecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(13, record.getBundleExtra("bundle").getInt("betelnut_bag"));
        assertEquals(15, record.getBundleExtra("bundle").getInt("mask"));

        // What the server stored, read back through the app's own summary request.
        TestSupport.Answer summary = TestSupport.send(handler -> new PersonalDataSummaryRequest(handler, token));
        assertTrue(summary.text, summary.success);
        // The first entry of data is read as the run just sent: besides the counts it holds
        // runBundle's 754 s, and its 1234.9 m stored as 1234, so the fraction is dropped rather
        // than rounded.
        JSONObject mine = new JSONObject(summary.text).getJSONArray("data").getJSONObject(0);
        for (int i = 0; i < COUNTERS.length; i++)
            assertEquals(COUNTERS[i], i + 1, mine.getInt(COUNTERS[i]));
        assertEquals(754, mine.getInt("running_time"));
        assertEquals(1234, mine.getInt("running_distance"));
    }

    @Test
    public void countOutsideZeroTo9999ShowsNoticeAndGoesBackToZero() {
        InputGarbageAmountActivity form = openForm();
        EditText pet = form.findViewById(R.id.pet_amount);
        // 9999 is the largest accepted count and raises no dialog; one more triggers the range
        // notice as the text changes, and the box is reset to 0.
        pet.setText("9999");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        pet.setText("10000");
        assertEquals(form.getString(R.string.value_valid_range),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("0", pet.getText().toString());
    }

    @Test
    public void recordShowsRunSharesWithGroupIconAndFinishSavesPicture() throws Exception {
        TestSupport.logIn("record@example.com");
        Bundle run = runBundle();
        run.putInt("pet", 2);
        run.putInt("can", 1);
        run.putInt("straw", 5);
        run.putInt("food_bag", 7);
        run.putInt("mask", 9);
        // The bundle holds pet 2, can 1, straw 5, food bag 7 and mask 9; the four pet, can, straw
        // and ciga slots show them sorted high to low as 9 7 5 2, can's 1 drops out, and the first
        // slot's icon becomes the mask icon.
        JoggingRecordActivity record = Robolectric.buildActivity(JoggingRecordActivity.class,
                new Intent(app, JoggingRecordActivity.class).putExtra("bundle", run)).setup().get();
        // runBundle's 1234.9 m shows as 1.2 km and its 754 s as 00:12:34.
        assertEquals("1.2 km", text(record, R.id.odometer));
        assertEquals("00:12:34", text(record, R.id.hour) + ":" + text(record, R.id.minute) + ":" + text(record, R.id.second));
        assertEquals("Taiwan, Penghu County\nMagong", text(record, R.id.location_text));
        assertEquals("9 7 5 2", text(record, R.id.pet_data) + " " + text(record, R.id.can_data) + " "
                + text(record, R.id.straw_data) + " " + text(record, R.id.ciga_data));
        assertEquals(R.drawable.mask_icon,
                shadowOf(((ImageView) record.findViewById(R.id.pet_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(2, record.getGoogleMap().getMarkers().size());
        assertEquals(1, record.getGoogleMap().getPolylines().size());

        // Share: pick a group icon, then the picture goes out through SecretFileProvider.
        record.findViewById(R.id.share_button).performClick();
        // The share click starts the group icon picker for a result; pickGroupIcon only peeks at
        // it, so getNextStartedActivityForResult two lines down still finds it for receiveResult.
        Intent leaf = pickGroupIcon(record);
        assertEquals(new File(app.getFilesDir(), "group_leaf.png").getPath(), leaf.getStringExtra("group_icon_file"));
        shadowOf(record).receiveResult(shadowOf(record).getNextStartedActivityForResult().intent, Activity.RESULT_OK, leaf);
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult chooser = shadowOf(record).getNextStartedActivityForResult();
        // 104 is the chooser's request code, and the ACTION_SEND inside it carries the picture as
        // EXTRA_STREAM.
        assertEquals(104, chooser.requestCode);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(SecretFileProvider.NAME, picture.getAuthority());
        File secret = new File(app.getFilesDir(), "secrets/your_jogging_record.jpg");
        // The shared picture lands under the files directory's secrets folder, must be non-empty,
        // and must no longer be open in this process once the chooser is started.
        assertTrue(secret.length() > 0);
        assertFalse(isOpen(secret));

        // Finish: save the picture under Pictures and hand saveFile back to the map.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The Pictures directory is created first so the save has a place to write.
        pictures.mkdirs();
        record.findViewById(R.id.finish_button).performClick();
        // Finish asks for confirmation, then picks a group icon again under 102 before saving; the
        // leaf result from the share step is reused as the answer.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_button).performClick();
        IntentForResult pick = shadowOf(record).getNextStartedActivityForResult();
        assertEquals(102, pick.requestCode);
        shadowOf(record).receiveResult(pick.intent, Activity.RESULT_OK, leaf);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(record.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
        Intent saved = shadowOf(record).getResultIntent();
        assertTrue(saved.getBooleanExtra("saveFile", false));
        // Exactly one file starting with Plogging_ and ending in .jpg shows the save wrote a
        // single picture.
        assertEquals(1, pictures.listFiles((d, n) -> n.startsWith("Plogging_") && n.endsWith(".jpg")).length);

        JoggingMapActivity map = openMap();
        // The map must have drawn markers first, so that their clearing after the result can be
        // seen.
        TestSupport.waitUntil(() -> !map.getGoogleMap().getMarkers().isEmpty());
        // The record's result intent goes to the map under the form's request code 101; with
        // saveFile true the map shows the saved message, clears its markers and resets the
        // odometer.
        map.onActivityResult(101, Activity.RESULT_OK, saved);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(map.getString(R.string.saved_successfully), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertTrue(map.getGoogleMap().getMarkers().isEmpty());
        assertEquals("0.0 KM", text(map, R.id.odometer));
        TestSupport.waitUntil(() -> !dialog.isShowing()); // closed by the app's 3 s timer
    }

    @Test
    public void groupIconCutOffMidDownloadIsDownloadedAgainNextTime() throws Exception {
        // The first download of group_tree.png stalls after half its bytes, past the app's 2 s read timeout.
        byte[] icon = Files.readAllBytes(Paths.get("stubs/server/data/img/group_tree.png"));
        char[] pw = "changeit".toCharArray();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(KeyStore.getInstance(new File(System.getProperty("stubserver.keystore")), pw), pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Port 0 takes any free port, with a backlog of one and on loopback only; the server side
        // uses the key store named by the stubserver.keystore property.
        ServerSocket stalling = ssl.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread server = new Thread(() -> {
            try (Socket s = stalling.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                // Reads the request line and headers up to the blank line that ends them, so the
                // reply starts only after the whole request is in.
                while (!in.readLine().isEmpty()) {
                }
                // Content-Length announces the full icon but only half is written, so the client
                // keeps waiting for the rest; the 3 s sleep holds the socket open past the read
                // timeout, so the client times out instead of seeing the stream end.
                s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + icon.length + "\r\n\r\n").getBytes());
                s.getOutputStream().write(icon, 0, icon.length / 2);
                s.getOutputStream().flush();
                Thread.sleep(3000);
            } catch (Exception e) {
            }
        });
        // A daemon thread cannot keep the test JVM alive if accept never returns.
        server.setDaemon(true);
        server.start();
        // The URL carries the stalling socket's port, so this download meets the cut-off reply.
        ImageView cut = groupIcon("https://server.example:" + stalling.getLocalPort() + "/img/group_tree.png");
        TestSupport.waitUntil(() -> cut.getBackground() != null); // no icon: a white cell
        // Closing the listening socket frees the port; the thread's own connection closes when its
        // try block ends.
        stalling.close();

        ImageView again = groupIcon("https://server.example/img/group_tree.png");
        TestSupport.waitUntil(() -> again.getDrawable() != null || again.getBackground() != null);
        // The full icon on disk shows the half-written file from the cut download was not kept as
        // the icon.
        assertArrayEquals(icon, Files.readAllBytes(new File(app.getFilesDir(), "group_tree.png").toPath()));
        assertNotNull(again.getDrawable());
    }

    /** A cell of the group icon grid, as SelectGroupIconActivity's adapter makes it: its icon is downloaded. */
    private ImageView groupIcon(String url) {
        // getView is called with no convertView and no parent, so the adapter inflates a fresh
        // cell.
        return new ImageAdapter(app, new String[] {url}).getView(0, null, null).findViewById(R.id.icon_normal);
    }

    /** SelectGroupIconActivity as started by the record: the server's icons are downloaded; picks the second. */
    private Intent pickGroupIcon(JoggingRecordActivity record) throws Exception {
        IntentForResult pick = shadowOf(record).peekNextStartedActivityForResult();
        assertEquals(102, pick.requestCode);
        SelectGroupIconActivity picker = Robolectric.buildActivity(SelectGroupIconActivity.class, pick.intent).setup().get();
        picker.findViewById(R.id.confirm_button).performClick(); // nothing picked yet: the warning
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(picker.getString(R.string.select_your_group_please), ((TextView) ShadowAlertDialog
                .getLatestAlertDialog().findViewById(R.id.message)).getText().toString());
        GridView grid = picker.findViewById(R.id.group_icon_layout);
        File leaf = new File(app.getFilesDir(), "group_leaf.png");
        // The grid fills with six icons and group_leaf.png is saved into the files directory, and
        // its bytes must equal the server's copy.
        TestSupport.waitUntil(() -> grid.getChildCount() == 6 && leaf.length() > 0);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/img/group_leaf.png")), Files.readAllBytes(leaf.toPath()));
        // Position 1 is the second icon, group_leaf, whose file path the result carries as
        // group_icon_file.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        picker.findViewById(R.id.confirm_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    /** Whether this process still holds the file open. */
    private static boolean isOpen(File file) throws Exception {
        // Each entry in /proc/self/fd is a link for one of this process's open descriptors, and
        // its canonical form resolves to the file it points at, so any match means the file is
        // still open; this needs a /proc file system, as on Linux.
        for (File fd : new File("/proc/self/fd").listFiles())
            if (fd.getCanonicalFile().equals(file.getCanonicalFile()))
                return true;
        return false;
    }

    private JoggingMapActivity openMap() {
        // All location switches on and a last known fix at LAT, LNG, so the map has a position to
        // centre on and geocode.
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LAT, LNG, System.currentTimeMillis()));
        JoggingMapActivity map = Robolectric.buildActivity(JoggingMapActivity.class).setup().get();
        // getGoogleMap stays null until the map is ready, so the wait keeps callers from touching
        // it early.
        TestSupport.waitUntil(() -> map.getGoogleMap() != null);
        return map;
    }

    private static Location fix(double lat, double lng, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(time);
        // The elapsed time is the SystemClock reading at the moment the fix is built, while the
        // wall time is the caller's.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    private InputGarbageAmountActivity openForm() {
        return Robolectric.buildActivity(InputGarbageAmountActivity.class,
                new Intent(app, InputGarbageAmountActivity.class).putExtra("bundle", runBundle())).setup().get();
    }

    /** What the map hands the trash form: 12 min 34 s, 1234.9 m, the place and a two-point route. */
    private static Bundle runBundle() {
        Bundle run = new Bundle();
        run.putInt("time", 754);
        run.putDouble("distance_m", 1234.9);
        run.putString("city", "Magong");
        run.putString("state", "Penghu County");
        run.putString("country", "Taiwan");
        run.putDoubleArray("lat", new double[] {LAT, LAT + 0.01});
        run.putDoubleArray("lng", new double[] {LNG, LNG});
        return run;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int uploadHotSpot(String token, int type, double lat, double lng, File photo) {
        ArrayList<AttachedPhoto> photos = new ArrayList<>();
        // A photo is listed under its own path twice; without one the spot is uploaded with an
        // empty photo list.
        if (photo != null)
            photos.add(new AttachedPhoto(photo.getPath(), photo.getPath()));
        TestSupport.Answer answer = new TestSupport.Answer();
        new HotSpotUpdateRequest(answer, type, lat, lng, "Taiwan", "Magong", "Penghu County", "note", photos, token)
                .sendRequest(true);
        // The assertion checks answer.success, with the awaited reply as its message; the new
        // spot's id is then read from the reply's id field.
        assertTrue(answer.await(), answer.success);
        return Integer.parseInt(Global.getResponseValue(answer.text, "id"));
    }
}
