/*
 * Robolectric tests for the summary, achievement and badge screens and for the code scanner, run
 * against the stub server. Each test registers its own account through TestSupport and uploads
 * runs with the app's UpdateTrashInfoRequest. It then opens a screen as a user would, through a
 * SettingActivity row, and polls the views until the server's answers have filled them. Some tests
 * swap StubServer's static achievements or badges lists and put them back in finally, since those
 * lists outlive a test. Scans are delivered by posting a decode-succeeded message to the barcode
 * view's result handler.
 */
package com.cyratro.plogging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyratro.plogging.commands.UpdateTrashInfoRequest;
import com.cyratro.plogging.utils.Preferences;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TotalsBadgesJobsTest {
    /**
     * The badge code the scan tests expect to add the Beach Cleanup badge; it is also sent in
     * upper case.
     */
    private static final String BEACH = "1aa94a2a-9b26-4941-b6cc-59a24e4d9cb8";
    /**
     * The fifteen item counters in the order run() sends them, so COUNTERS[i] shows the sum of
     * argument i across a user's runs.
     */
    private static final int[] COUNTERS = {R.id.pet_data, R.id.can_data, R.id.straw_data, R.id.ciga_data,
            R.id.disposable_tableware_data, R.id.takeaway_drink_cup_data, R.id.glass_bottle_data,
            R.id.cigarette_case_data, R.id.crab_bait_box_data, R.id.lighter_data, R.id.zhejiang_buoy_data,
            R.id.floating_data, R.id.betelnut_bag_data, R.id.food_bag_data, R.id.mask_data};

    @Before
    public void setUp() {
        TestSupport.setUp();
        // The scanner's beep: Robolectric's media player plays any sound given to it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @Test
    public void personalTotalsSumTheUsersRuns() throws Exception {
        String token = TestSupport.logIn("totals@example.com");
        run(token, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 1800, 2000);
        // The second run adds 10 to every counter, so counter i shows (i+1)+10 = 11+i. Distances
        // 2000 + 340 = 2340 m show as 2.3 KM, and times 1800 + 0 s show as 30 minutes.
        run(token, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 0, 340);

        Activity totals = open(R.id.personal_data, PersonalDataSummaryActivity.class);
        // Waits for the last counter in COUNTERS to be filled before reading any of them.
        TestSupport.waitUntil(() -> !text(totals, R.id.mask_data).isEmpty());
        for (int i = 0; i < COUNTERS.length; i++)
            assertEquals(String.valueOf(11 + i), text(totals, COUNTERS[i]));
        assertEquals("2.3 KM", text(totals, R.id.total_distance_data));
        // Only the shape yyyy/MM/dd~yyyy/MM/dd is checked, as the dates vary with the day the test
        // runs.
        assertTrue(text(totals, R.id.period_data).matches("\\d{4}/\\d\\d/\\d\\d~\\d{4}/\\d\\d/\\d\\d"));
        // 30 minutes were reported; the run began that long before its upload, so all of it shows.
        assertEquals("00 : 30 : 00", text(totals, R.id.total_time_data));
    }

    @Test
    public void globalTotalsSumEveryUserAndCountParticipants() throws Exception {
        TestSupport.logIn("global1@example.com");
        // The starting numbers are read rather than assumed, so only the change made by one new
        // user's run is checked.
        Activity before = open(R.id.global_data, GlobalDataSummaryActivity.class);
        TestSupport.waitUntil(() -> !text(before, R.id.participants_data).isEmpty());
        int members = Integer.parseInt(text(before, R.id.participants_data));
        int pet = Integer.parseInt(text(before, R.id.pet_data));

        // A second account uploads 7 PET bottles and nothing else, which is expected to add one
        // participant and 7 to the PET count.
        run(TestSupport.logIn("global2@example.com"), 7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 60, 100);
        Activity after = open(R.id.global_data, GlobalDataSummaryActivity.class);
        TestSupport.waitUntil(() -> !text(after, R.id.participants_data).isEmpty());
        assertEquals(String.valueOf(members + 1), text(after, R.id.participants_data));
        assertEquals(String.valueOf(pet + 7), text(after, R.id.pet_data));
    }

    @Test
    public void achievementsByCupAndBadgesWithTheirIcons() throws Exception {
        String token = TestSupport.logIn("cups@example.com");
        // 12 PET bottles, 100 straws, 10 food bags, 10 masks, 12 km: Straw Chief (silver) and five copper ones.
        run(token, 12, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 10, 600, 12000);
        PersonalAchievementBadgeActivity page = open(R.id.personal_achievements, PersonalAchievementBadgeActivity.class);
        ListView copper = page.findViewById(R.id.cup_copper).findViewById(R.id.listview);
        // The adapter counts the list's footer, so one row means no achievements yet and more than
        // one means they have arrived.
        TestSupport.waitUntil(() -> copper.getAdapter().getCount() > 1);
        // Cup labels read earned/total: for the run above, 0 of 5 gold, 1 of 18 silver and 5 of 12
        // copper.
        assertEquals("Gold cup (0/5)", cupText(page, R.id.cup_gold));
        assertEquals("Silver cup (1/18)", cupText(page, R.id.cup_silver));
        assertEquals("Copper cup (5/12)", cupText(page, R.id.cup_copper));
        // Rows are built fresh from the adapter with no view to recycle, so they reflect its
        // current data.
        View notYet = copper.getAdapter().getView(0, null, copper);
        assertEquals("Hot Spot Agent", text(notYet, R.id.line1));
        assertSameIcon(page, R.drawable.medal_24d, notYet);
        View obtained = copper.getAdapter().getView(2, null, copper);
        assertEquals("Bottle Peace", text(obtained, R.id.line1));
        assertSameIcon(page, R.drawable.medal_26, obtained);

        // button_right switches to the badges tab, whose list fills later; the next wait is for
        // its four badges.
        page.findViewById(R.id.button_right).performClick();
        ListView badges = page.findViewById(R.id.view_of_right_tabs).findViewById(R.id.listview);
        TestSupport.waitUntil(() -> badges.getAdapter().getCount() == 4);
        View beach = badges.getAdapter().getView(0, null, badges);
        assertEquals("Beach Cleanup", text(beach, R.id.line1));
        ImageView icon = beach.findViewById(R.id.badge_icon);
        // The badge icon is only checked for becoming a bitmap, not for which image it shows.
        TestSupport.waitUntil(() -> icon.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, page.findViewById(R.id.text_no_badge).getVisibility());
    }

    @Test
    public void shortAchievementListFillsTheCupsItReaches() throws Exception {
        TestSupport.logIn("short@example.com");
        List<String[]> kept = ReflectionHelpers.getStaticField(StubServer.class, "achievements");
        // Keeps only the first six achievements. The check below expects copper to end up with
        // just its footer (count 1) and silver to read 0/18.
        ReflectionHelpers.setStaticField(StubServer.class, "achievements", new ArrayList<>(kept.subList(0, 6)));
        try {
            PersonalAchievementBadgeActivity page = open(R.id.personal_achievements, PersonalAchievementBadgeActivity.class);
            ListView silver = page.findViewById(R.id.cup_silver).findViewById(R.id.listview);
            ListView copper = page.findViewById(R.id.cup_copper).findViewById(R.id.listview);
            TestSupport.waitUntil(() -> silver.getAdapter().getCount() > 1);
            assertEquals("Silver cup (0/18)", cupText(page, R.id.cup_silver));
            assertEquals(1, copper.getAdapter().getCount());
            // Both open cards show their ends: each list lays out a footer that is its own child.
            page.findViewById(R.id.cup_silver).performClick();
            page.findViewById(R.id.cup_copper).performClick();
            // Lets a second of queued main-looper work, such as the cards opening, run before the
            // lists are checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (ListView list : new ListView[] {silver, copper})
                assertSame(list, list.getChildAt(list.getChildCount() - 1).getParent());
        } finally {
            ReflectionHelpers.setStaticField(StubServer.class, "achievements", kept);
        }
    }

    @Test
    public void serverWithoutBadgesShowsNoBadgeText() throws Exception {
        TestSupport.logIn("nobadge@example.com");
        List<String[]> kept = ReflectionHelpers.getStaticField(StubServer.class, "badges");
        // An empty badge list on the stub server, put back in finally.
        ReflectionHelpers.setStaticField(StubServer.class, "badges", new ArrayList<String[]>());
        try {
            Activity page = open(R.id.personal_achievements, PersonalAchievementBadgeActivity.class);
            TestSupport.waitUntil(() -> ((ListView) page.findViewById(R.id.cup_gold).findViewById(R.id.listview)).getAdapter().getCount() > 1);
            page.findViewById(R.id.button_right).performClick();
            TestSupport.waitUntil(() -> page.findViewById(R.id.text_no_badge).getVisibility() == View.VISIBLE);
            // With no badges, the list itself is hidden rather than left empty.
            assertEquals(View.GONE, page.findViewById(R.id.view_of_right_tabs).findViewById(R.id.listview).getVisibility());
        } finally {
            ReflectionHelpers.setStaticField(StubServer.class, "badges", kept);
        }
    }

    @Test
    public void scannedBadgeCodeUnlocksTheBadge() throws Exception {
        TestSupport.logIn("scan@example.com");
        PersonalAchievementBadgeActivity page = open(R.id.personal_achievements, PersonalAchievementBadgeActivity.class);
        TestSupport.waitUntil(() -> ((ListView) page.findViewById(R.id.cup_gold).findViewById(R.id.listview)).getAdapter().getCount() > 1);
        page.findViewById(R.id.button_right).performClick();
        ListView badges = page.findViewById(R.id.view_of_right_tabs).findViewById(R.id.listview);
        TestSupport.waitUntil(() -> badges.getAdapter().getCount() == 4);
        // Before the scan, the Beach Cleanup title is drawn in the disabled badge colour;
        // afterwards it is drawn in text_color_2.
        assertEquals(page.getColor(R.color.badge_disable), titleColor(badges));

        page.findViewById(R.id.code_scan_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        // The request code the badges page starts the scanner with; receiveResult below uses the
        // started intent to route the result back under this code.
        assertEquals(105, started.requestCode);
        CodeScanActivity scanner = Robolectric.buildActivity(CodeScanActivity.class, started.intent).setup().get();
        // Scanned in upper case; the scanner returns the code exactly as it was read.
        scan(scanner, BEACH.toUpperCase());
        TestSupport.waitUntil(scanner::isFinishing);
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals(BEACH.toUpperCase(), result.getStringExtra("codeResult"));

        // Hands the scanner's result back to the page as an activity result.
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, result);
        View added = page.findViewById(R.id.view_badge_added);
        // The overlay appears at once, then shows the added badge's title once the reload answers,
        // and hides itself afterwards.
        assertEquals(View.VISIBLE, added.getVisibility());
        TestSupport.waitUntil(() -> text(page, R.id.textViewHead).equals("Beach Cleanup badge added!"));
        assertEquals("Beach Cleanup", text(page, R.id.textViewMessage));
        TestSupport.waitUntil(() -> added.getVisibility() == View.GONE);
        assertEquals(page.getColor(R.color.text_color_2), titleColor(badges));
    }

    @Test
    public void scanResultMissingFromTheReloadedBadgesClosesTheOverlay() throws Exception {
        TestSupport.logIn("missing@example.com");
        PersonalAchievementBadgeActivity page = open(R.id.personal_achievements, PersonalAchievementBadgeActivity.class);
        TestSupport.waitUntil(() -> ((ListView) page.findViewById(R.id.cup_gold).findViewById(R.id.listview)).getAdapter().getCount() > 1);
        page.findViewById(R.id.button_right).performClick();
        TestSupport.waitUntil(() -> ((ListView) page.findViewById(R.id.view_of_right_tabs).findViewById(R.id.listview)).getAdapter().getCount() == 4);
        page.findViewById(R.id.code_scan_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        List<String[]> kept = ReflectionHelpers.getStaticField(StubServer.class, "badges");
        // Badges are emptied after the scan starts but before the result returns, so the reload
        // that follows finds no Beach Cleanup entry.
        ReflectionHelpers.setStaticField(StubServer.class, "badges", new ArrayList<String[]>());
        try {
            shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("codeResult", BEACH));
            TestSupport.waitUntil(() -> page.findViewById(R.id.text_no_badge).getVisibility() == View.VISIBLE);
            // The overlay must not stay open waiting for a badge that is not in the list.
            assertEquals(View.GONE, page.findViewById(R.id.view_badge_added).getVisibility());
        } finally {
            ReflectionHelpers.setStaticField(StubServer.class, "badges", kept);
        }
    }

    @Test
    public void badgeCodeTheServerRejectsShowsWarningAndScanningGoesOn() throws Exception {
        TestSupport.logIn("rejected@example.com");
        CodeScanActivity scanner = Robolectric.buildActivity(CodeScanActivity.class).setup().get();
        // A well-formed UUID the stub server does not know, so the warning comes from the server's
        // answer, hence the wait below.
        scan(scanner, "00000000-0000-4000-8000-000000000000");
        TestSupport.waitUntil(() -> scanner.findViewById(R.id.tvWarning).getVisibility() == View.VISIBLE);
        assertEquals(scanner.getString(R.string.alert_uuid), text(scanner, R.id.tvWarning));
        // A rejected code leaves the scanner running so that another code can be read.
        assertFalse(scanner.isFinishing());
        scan(scanner, BEACH);
        TestSupport.waitUntil(scanner::isFinishing);
    }

    @Test
    public void codeThatIsNotAUuidShowsWarningAndScanningGoesOn() throws Exception {
        TestSupport.logIn("warning@example.com");
        CodeScanActivity scanner = Robolectric.buildActivity(CodeScanActivity.class).setup().get();
        scan(scanner, "https://example.com/not-a-badge");
        // Checked right after the scan with no wait, since this code is turned down without
        // waiting on a server answer.
        assertEquals(scanner.getString(R.string.alert_uuid), text(scanner, R.id.tvWarning));
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.tvWarning).getVisibility());
        assertFalse(scanner.isFinishing());
        // The scanner decodes again: the next code, a badge's, is sent and ends the scan.
        scan(scanner, BEACH);
        TestSupport.waitUntil(scanner::isFinishing);
        assertEquals(BEACH, shadowOf(scanner).getResultIntent().getStringExtra("codeResult"));
    }

    @Test
    public void flashButtonTogglesTheStoredFlashSetting() {
        // Reports a camera flash to the app before the scanner is built.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CodeScanActivity scanner = Robolectric.buildActivity(CodeScanActivity.class).setup().get();
        // The starting value is read, not assumed; two clicks must bring it back.
        boolean before = Preferences.getSettingValueOfCameraFlash();
        scanner.findViewById(R.id.buttonFlash).performClick();
        assertEquals(!before, Preferences.getSettingValueOfCameraFlash());
        scanner.findViewById(R.id.buttonFlash).performClick();
        assertEquals(before, Preferences.getSettingValueOfCameraFlash());
    }

    /** A decoded frame, delivered where the decoder thread delivers it. */
    private static void scan(CodeScanActivity scanner, String code) {
        // The barcode view's private resultHandler is where decoded frames arrive; posting zxing's
        // decode-succeeded message to it delivers a code without a camera.
        Handler decoded = ReflectionHelpers.getField(barcodeView(scanner), "resultHandler");
        // The Result carries only the text and the QR format; raw bytes and points are null, and
        // the BarcodeResult has no source image.
        decoded.obtainMessage(com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();
        // Runs the queued message, so the scanner has handled the code when scan returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BarcodeView barcodeView(CodeScanActivity scanner) {
        return ((DecoratedBarcodeView) scanner.findViewById(R.id.zxing_barcode_scanner)).getBarcodeView();
    }

    private static int titleColor(ListView badges) {
        // Row 0 is Beach Cleanup here, so its title colour shows whether that badge is unlocked.
        return ((TextView) badges.getAdapter().getView(0, null, badges).findViewById(R.id.line1)).getCurrentTextColor();
    }

    private static void assertSameIcon(Activity page, int drawable, View row) {
        ImageView icon = row.findViewById(R.id.badge_icon);
        // Compares constant states because getDrawable gives a new Drawable each call, while
        // drawables loaded from the same resource share one state.
        assertEquals(page.getDrawable(drawable).getConstantState(), icon.getDrawable().getConstantState());
    }

    private static String cupText(Activity page, int cup) {
        return text(page.findViewById(cup), R.id.list_of_subjects);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens a Settings row and the screen it starts. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(int row, Class<T> screen) {
        // A fresh SettingActivity is built on each call. The shadow records the screen its row
        // click starts instead of launching it.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(row).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // Fails if the row opens a screen other than the one the caller expects.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The unchecked cast holds because the class name was just checked.
        return (T) Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void run(String token, int... c) {
        // c holds 15 item counts, then time in seconds and distance in metres, as the totals test
        // shows; it needs at least 17 values, or indexing throws.
        TestSupport.send(handler -> new UpdateTrashInfoRequest(handler, c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8],
                c[9], c[10], c[11], c[12], c[13], c[14], c[15], c[16], token));
    }
}
