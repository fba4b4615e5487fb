package com.selvibex.core.city.views;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.selvibex.core.views.CommonView;

import java.util.List;

/**
 * The service request form: report type, location or GPS fix, comments, contact fields and an
 * optional photo.
 */
public abstract class CityReportView extends CommonView {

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

    protected String currentReportType;

    protected Double latitude;

    protected Double longitude;

    protected String selectedImagePath;

    protected Bitmap cameraImage;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    public static void restartGpsWorkingTime() {
    }

    protected void showActionsDialog() {
    }

    protected void closeProgressDialog() {
    }

    protected abstract void initListeners();

    protected abstract List<String> getReportTypes();
}
