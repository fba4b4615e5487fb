/*
 * Tests the service request form: the order of its checks, the mail it sends for a typed location
 * or a GPS fix, photo attachments, and failure when the server is down. The @Before method points
 * the stubs.mail.dir property at a TemporaryFolder and opens the form through the options menu, so
 * each test starts on a new form with an empty mail folder. Each sent mail is a directory whose
 * files to, from, subject, body and attachment are read back through part() and assertJpeg().
 */
package com.selvibex.saltlake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.selvibex.saltlake.views.ReportView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Rule
    public TemporaryFolder mails = new TemporaryFolder();

    private ReportView report;

    @Before
    public void openReport() throws Exception {
        // Set before the app starts, so the mails of this test land in the TemporaryFolder that
        // JUnit deletes after the test.
        System.setProperty("stubs.mail.dir", mails.getRoot().getPath());
        AppStart.launch();
        Activity list = AppStart.follow();
        Menu menu = new RoboMenu(list);
        list.onCreateOptionsMenu(menu);
        list.onPrepareOptionsMenu(menu);
        list.onMenuItemSelected(0, menu.findItem(R.id.menu_item_service_requests));
        report = (ReportView) AppStart.follow();
    }

    @Test
    public void checksTypeThenLocation() throws Exception {
        // With no type picked, the type error comes first even though a location is typed.
        type(R.id.location_edit_text, "200 S Main St");
        assertDialog(R.string.report_type_error);
        pick(2);
        // A single space counts as no location; focus moves to the phone field first so the check
        // below shows focus coming back.
        type(R.id.location_edit_text, " ");
        report.findViewById(R.id.phone_edit_text).requestFocus();
        assertDialog(R.string.report_location_error);
        assertTrue(report.findViewById(R.id.location_edit_text).isFocused());
        // Picking entry 0 again gives the type error, so the first entry counts as no type.
        pick(0);
        assertDialog(R.string.report_type_error);
    }

    @Test
    public void typedLocationSendsMail() throws Exception {
        // Entry 5 is the type whose name, Pothole, appears in the subject below.
        pick(5);
        type(R.id.location_edit_text, "200 S Main St");
        type(R.id.first_name_edit_text, "Ann");
        type(R.id.email_edit_text, "ann@mail.example");
        type(R.id.phone_edit_text, "555-0100");
        assertEquals(report.getString(R.string.succesful_message_sending), send());
        File mail = lastMail();
        assertEquals("support@company.example", part(mail, "to"));
        assertEquals("ann@mail.example", part(mail, "from"));
        assertEquals("User Report: Pothole", part(mail, "subject"));
        // Body lines follow the form's fields in order, each ending in a newline.
        assertEquals("User Location: 200 S Main St\nFirst Name: Ann\nEmail: ann@mail.example\nPhone: 555-0100\n",
                part(mail, "body"));
        // No photo was added, so no attachment file is written.
        assertFalse(new File(mail, "attachment").exists());
    }

    @Test
    public void gpsFixWithCameraThenGalleryPhoto() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.76);
        fix.setLongitude(-111.89);
        // Simulated before any pick or send, so the screen has a fix by the time it sends.
        shadowOf((LocationManager) report.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        pick(3);
        // Entry 0 is the camera; its result carries a 40x30 bitmap in the data extra.
        photo(0, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        assertEquals(report.getString(R.string.succesful_message_sending), send());
        // With no typed location the body carries the fix, longitude before latitude.
        assertEquals("GPS: -111.89, 40.76\n", part(lastMail(), "body"));
        assertJpeg(lastMail(), 40);

        // A picked image wins over the camera image the screen still holds.
        File picked = File.createTempFile("picked", ".jpg");
        picked.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Entry 1 is the gallery; its result carries the picked file's URI.
        photo(1, new Intent().setData(Uri.fromFile(picked)));
        send();
        // Only the start of the body is checked, to show the fix is still used.
        assertTrue(part(lastMail(), "body").startsWith("GPS: "));
        assertJpeg(lastMail(), 20);
    }

    @Test
    public void serverDownShowsFailure() throws Exception {
        pick(1);
        type(R.id.location_edit_text, "Liberty Park");
        StubServer.stop();
        try {
            assertEquals(report.getString(R.string.failure_message_sending), send());
        } finally {
            StubServer.start();
        }
        // The failed send left no mail directory behind.
        assertEquals(0, mails.getRoot().list().length);
    }

    @Test
    public void nextOnPhoneOpensTypeSpinner() {
        ((TextView) report.findViewById(R.id.phone_edit_text)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertTrue(ShadowListPopupWindow.getLatestListPopupWindow().isShowing());
    }

    // Opens the type spinner and taps its entry.
    private void pick(int entry) {
        report.findViewById(R.id.report_type_spinner).performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(entry);
        // Idles the main looper so the selection is delivered before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) report.findViewById(id)).setText(text);
    }

    // Taps the photo button, the dialog's item, and hands the started activity's result back.
    private void photo(int item, Intent result) {
        // Hands RESULT_OK back for the exact intent the screen started, as Android does when the
        // camera or gallery returns.
        report.findViewById(R.id.add_photo_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Intent asked = shadowOf(report).getNextStartedActivityForResult().intent;
        shadowOf(report).receiveResult(asked, Activity.RESULT_OK, result);
    }

    private void assertDialog(int messageId) {
        // Submitting a form that fails a check shows an alert; the newest alert's message must
        // equal the given string.
        report.findViewById(R.id.submit_report_button).performClick();
        assertEquals(report.getString(messageId),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // Submits and waits for the toast; returns its text.
    private String send() throws Exception {
        // Counts toasts before submitting and waits for a higher count, so a toast from an earlier
        // send does not end the wait.
        int shown = ShadowToast.shownToastCount();
        report.findViewById(R.id.submit_report_button).performClick();
        AppStart.idleUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private File lastMail() {
        // Takes the directory that sorts last by name as the latest mail; with no directory the
        // array is empty and indexing it throws.
        File[] all = mails.getRoot().listFiles(File::isDirectory);
        Arrays.sort(all);
        return all[all.length - 1];
    }

    private static String part(File mail, String name) throws Exception {
        // Read whole and decoded as UTF-8.
        return new String(Files.readAllBytes(new File(mail, name).toPath()), "UTF-8");
    }

    private static void assertJpeg(File mail, int width) throws Exception {
        byte[] jpeg = Files.readAllBytes(new File(mail, "attachment").toPath());
        // A JPEG file starts with the bytes FF D8; the decoded width then tells the camera image
        // (40) from the gallery image (20).
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
        assertEquals(width, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }
}
