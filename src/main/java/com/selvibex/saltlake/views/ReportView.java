/*
 * Supplies the city report form's listeners and report types, and sends a filled-in report as an
 * email with an optional JPEG photo. The views, progress dialog, location fields and selected
 * image come from CityReportView. submitReport first requires a report type, then either a typed
 * location or both coordinates. It picks an image from the selected path or from the camera bitmap
 * and calls sendEmail. sendEmail builds the body on the calling thread. An AsyncTask then sends
 * everything through CityHttpUtils and shows a success or failure toast depending on whether the
 * reply contains "200".
 */
package com.selvibex.saltlake.views;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.selvibex.core.AppManager;
import com.selvibex.core.city.utils.CityHttpUtils;
import com.selvibex.core.city.views.CityReportView;
import com.selvibex.core.utils.ImageUtils;
import com.selvibex.core.utils.ValidUtils;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.saltlake.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ReportView extends CityReportView {

    private static String EMAIL_TO = "support@company.example";
    private static String IMAGE_NAME = "serviceRequest.jpg";
    private static String IMAGE_MIME_TYPE = "image/jpeg";
    /**
     * The subject is this prefix plus the report type, for example "User Report: Pothole".
     */
    private static String EMAIL_SUBJECT = "User Report: ";

    @Override
    protected void initListeners() {
        addPhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showActionsDialog();
            }
        });

        submitReportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitReport();
            }
        });
        
        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The Next key on the phone field opens the report type spinner instead of moving
                // focus; other actions are left unhandled.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    reportTypeSpinner.performClick();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    protected String getActivityName() {
        return "report";
    }

    @Override
    protected List<String> getReportTypes() {
        // The list order is the display order; the first entry is a prompt text, not a category.
        List<String> reportTypes = new ArrayList<String>();

        reportTypes.add("Select a report type");
        reportTypes.add("Animal Control");
        reportTypes.add("Code Violation");
        reportTypes.add("Graffiti");
        reportTypes.add("Police");
        reportTypes.add("Pothole");
        reportTypes.add("Snow Removal");
        reportTypes.add("Street Light");
        reportTypes.add("Street Sign");
        reportTypes.add("Water Leak");
        reportTypes.add("Other");

        return reportTypes;
    }

    private void submitReport() {

        String location = locationEditText.getText().toString();
        String issueInfo = issueEditText.getText().toString();
        String firstName = firstNameEditText.getText().toString();
        String lastName = lastNameEditText.getText().toString();
        String emailFrom = emailEditText.getText().toString();
        String phone = phoneEditText.getText().toString();

        // Checks run in order: the type first, then the location. A location is accepted when the
        // text is not blank or both coordinates are set. For example, blank text with latitude set
        // but longitude null gives the location error.
        if (currentReportType == null) {
            ViewUtils.showInfoDialog(this, R.string.report_type_error);
        } else if ((location == null || location.trim().length() == 0)
                && (latitude == null || longitude == null)) {
            locationEditText.requestFocus();
            ViewUtils.showInfoDialog(this, R.string.report_location_error);
        } else {
            Bitmap currentBitmap = null;
            // A picked image path wins over a camera bitmap, and the file is loaded with 800 and
            // 800 passed as size limits. With neither, the bitmap stays null and no image is
            // attached.
            if (selectedImagePath != null) {
                currentBitmap = ImageUtils.getBitmapByPath(selectedImagePath, 800, 800);
            } else if (cameraImage != null) {
                currentBitmap = cameraImage;
            }
            sendEmail(currentReportType, location, issueInfo, firstName, lastName, emailFrom,
                    phone, EMAIL_TO, currentBitmap);
        }
    }

    private void sendEmail(final String reportType, final String location, final String issueInfo,
            final String firstName, final String lastName, final String emailFrom,
            final String phone, final String emailTo, final Bitmap scaledBitmap) {

        // The body is built before the task starts, so it uses the latitude and longitude values
        // from the moment of submit.
        final String emailBodyText = getEmailBodyText(reportType, location, issueInfo, firstName,
                lastName, emailFrom, phone);

        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                progress.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                // Runs off the UI thread. The image bytes are null when no bitmap was chosen.
                return CityHttpUtils.sendEmail(AppManager.instance().user().getUserCredentials(),
                        EMAIL_TO, emailFrom, EMAIL_SUBJECT + reportType, emailBodyText, IMAGE_NAME,
                        IMAGE_MIME_TYPE, convertImageToBytes(scaledBitmap));
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                final String SUCCESS_CODE = "200";
                // Success means the substring "200" appears anywhere in the reply, for example
                // "HTTP 200 OK". A null reply counts as failure.
                if (result != null && result.contains(SUCCESS_CODE)) {
                    closeProgressDialog();
                    ViewUtils.showShortToast(getApplicationContext(),
                            R.string.succesful_message_sending);
                } else {
                    closeProgressDialog();
                    ViewUtils.showShortToast(getApplicationContext(),
                            R.string.failure_message_sending);
                }
            }

        }.execute((Void[]) null);
    }

    private String getEmailBodyText(String reportType, String location, String issueInfo,
            String firstName, String lastName, String email, String phone) {

        // Only non-empty fields add a line, each ending in a newline. GPS prints longitude first,
        // so longitude -111.9 and latitude 40.7 give "GPS: -111.9, 40.7".
        StringBuilder textBody = new StringBuilder();
        final String lf = "\n";
        if (longitude != null && latitude != null) {
            textBody.append("GPS: " + longitude + ", " + latitude).append(lf);
        }
        if (ValidUtils.isNotEmptyString(location)) {
            textBody.append("User Location: " + location).append(lf);
        }
        if (ValidUtils.isNotEmptyString(issueInfo)) {
            textBody.append("Comments: " + issueInfo).append(lf);
        }
        if (ValidUtils.isNotEmptyString(firstName)) {
            textBody.append("First Name: " + firstName).append(lf);
        }
        if (ValidUtils.isNotEmptyString(lastName)) {
            textBody.append("Last Name: " + lastName).append(lf);
        }
        if (ValidUtils.isNotEmptyString(email)) {
            textBody.append("Email: " + email).append(lf);
        }
        if (ValidUtils.isNotEmptyString(phone)) {
            textBody.append("Phone: " + phone).append(lf);
        }

        return textBody.toString();
    }

    private byte[] convertImageToBytes(Bitmap scaledBitmap) {
        byte[] imageBytes;
        if (scaledBitmap == null) {
            imageBytes = null;
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Compresses to JPEG at quality 75, matching the image/jpeg type sent with it.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
            imageBytes = baos.toByteArray();
        }
        return imageBytes;
    }
}
