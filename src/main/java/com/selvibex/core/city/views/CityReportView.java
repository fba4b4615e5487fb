/*
 * An abstract screen that lays out a service-request form, binds its widgets in init() and leaves
 * the report types and button actions to subclasses through getReportTypes() and initListeners().
 * The spinner choice is kept in currentReportType. GPS fixes overwrite latitude and longitude. The
 * photo dialog's result lands in cameraImage or selectedImagePath. GPS runs only inside a window
 * that starts at the static gpsStartTime, which every instance shares: onResume listens while time
 * is left and schedules stopGps for the end, and onPause cancels that and stops at once.
 */
package com.selvibex.core.city.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.selvibex.core.R;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.core.views.CommonView;

import java.util.List;

/**
 * The service request form: report type, location or GPS fix, comments, contact fields and an
 * optional photo.
 */
public abstract class CityReportView extends CommonView {

    /** How long GPS is listened to after restartGpsWorkingTime(), in milliseconds. */
    private static final long GPS_WORKING_TIME = 5 * 60 * 1000;

    /**
     * Request code sent with the camera intent; onActivityResult matches it to read the returned
     * bitmap.
     */
    private static final int CAMERA_REQUEST = 1;

    /**
     * Request code for the gallery pick; onActivityResult matches it to resolve the picked Uri to
     * a path.
     */
    private static final int GALLERY_REQUEST = 2;

    /**
     * Uptime in milliseconds when the window began. It stays 0 until restartGpsWorkingTime() is
     * first called, and while it is 0 onResume starts no GPS.
     */
    private static long gpsStartTime;

    protected Button addPhotoButton;

    protected Button submitReportButton;

    protected Spinner reportTypeSpinner;

    protected EditText locationEditText;

    protected EditText issueEditText;

    protected EditText firstNameEditText;

    protected EditText lastNameEditText;

    protected EditText emailEditText;

    protected EditText phoneEditText;

    protected ProgressDialog progress;

    /**
     * Label of the chosen report type, or null while the prompt or nothing is selected.
     */
    protected String currentReportType;

    /**
     * Null until the first fix arrives, so a null latitude or longitude means no fix.
     */
    protected Double latitude;

    protected Double longitude;

    /**
     * Set only from a gallery pick; null when the pick could not be resolved to a row.
     */
    protected String selectedImagePath;

    /**
     * Set only from a camera result.
     */
    protected Bitmap cameraImage;

    /**
     * Assigned in init(). onResume and stopGps use it, so they rely on init() having run.
     */
    private LocationManager locationManager;

    // Keeps the last fix.
    private final LocationListener gpsListener = new LocationListener() {

        public void onLocationChanged(Location location) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    };

    /**
     * Stops the listener; it runs from the delayed post when the window ends and directly from
     * onPause.
     */
    private final Runnable stopGps = new Runnable() {

        public void run() {
            locationManager.removeUpdates(gpsListener);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.report_layout;
    }

    @Override
    protected void init() {
        super.init();
        reportTypeSpinner = (Spinner) findViewById(R.id.report_type_spinner);
        locationEditText = (EditText) findViewById(R.id.location_edit_text);
        issueEditText = (EditText) findViewById(R.id.issue_edit_text);
        firstNameEditText = (EditText) findViewById(R.id.first_name_edit_text);
        lastNameEditText = (EditText) findViewById(R.id.last_name_edit_text);
        emailEditText = (EditText) findViewById(R.id.email_edit_text);
        phoneEditText = (EditText) findViewById(R.id.phone_edit_text);
        addPhotoButton = (Button) findViewById(R.id.add_photo_button);
        submitReportButton = (Button) findViewById(R.id.submit_report_button);
        progress = ViewUtils.getProgressDialog(this, R.string.sending_report, false);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // The adapter shows getReportTypes() in order, so the subclass list must be ready when
        // init() runs, and its entry 0 serves as the prompt.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getReportTypes());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reportTypeSpinner.setAdapter(adapter);
        reportTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Entry 0 is the prompt: it leaves no report type.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                currentReportType = position == 0 ? null : (String) parent.getItemAtPosition(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
                currentReportType = null;
            }
        });
        // Called last so subclass listeners find every widget field already bound.
        initListeners();
    }

    /**
     * Starts the GPS working time anew.
     */
    public static void restartGpsWorkingTime() {
        // Uses uptime, which keeps counting through sleep and ignores changes to the wall clock.
        gpsStartTime = SystemClock.elapsedRealtime();
    }

    // GPS is listened to while the screen is shown, until the working time is over.
    @Override
    protected void onResume() {
        super.onResume();
        // Example: start 1,000,000 ms, now 1,120,000 ms gives left = 1,000,000 + 300,000 −
        // 1,120,000 = 180,000, so GPS runs 3 more minutes; past 1,300,000 left is ≤ 0 and nothing
        // starts.
        long left = gpsStartTime + GPS_WORKING_TIME - SystemClock.elapsedRealtime();
        if (gpsStartTime != 0 && left > 0) {
            // Minimum time and distance of 0 ask for every fix the GPS provider reports.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
            // Posted through the button's view, the stop runs on the main thread after exactly the
            // time left.
            submitReportButton.postDelayed(stopGps, left);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pending stop is cancelled first so it cannot fire while paused, then updates are
        // removed at once.
        submitReportButton.removeCallbacks(stopGps);
        stopGps.run();
    }

    /**
     * Offers the camera or the gallery for the report's photo.
     */
    protected void showActionsDialog() {
        new AlertDialog.Builder(this).setItems(R.array.photo_actions,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 of photo_actions opens the camera; any other item opens the
                        // gallery picker.
                        if (which == 0) {
                            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                                    CAMERA_REQUEST);
                        } else {
                            startActivityForResult(new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY_REQUEST);
                        }
                    }
                }).show();
    }

    /**
     * The camera's bitmap becomes cameraImage; a picked image's file path becomes
     * selectedImagePath.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result returns early, so earlier photo values stay as they were.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == CAMERA_REQUEST) {
            // With no output Uri given, the camera returns a small bitmap under the "data" extra.
            cameraImage = (Bitmap) data.getExtras().get("data");
        } else if (requestCode == GALLERY_REQUEST) {
            selectedImagePath = getImagePath(data.getData());
        }
    }

    // A content Uri is looked up in the media store; any other Uri (a file Uri) is its path.
    private String getImagePath(Uri uri) {
        // Asks only for the DATA column, the image's file path.
        Cursor cursor = getContentResolver().query(uri,
                new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            // No matching row gives a null path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // Closes the cursor even if reading it throws.
            cursor.close();
        }
    }

    /**
     * Dismisses only a showing dialog, so calling it more than once does nothing further.
     */
    protected void closeProgressDialog() {
        if (progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * Called at the end of init(), once every widget is bound.
     */
    protected abstract void initListeners();

    /**
     * Entry 0 is treated as the prompt; the rest are the selectable report types.
     */
    protected abstract List<String> getReportTypes();
}
