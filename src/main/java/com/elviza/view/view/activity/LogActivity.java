/*
 * Lets the user write and send a log for the model's current cache, with type, text, date and
 * time, a favorite flag and an optional photo with title and summary. Tapping the date opens a
 * date picker, whose callback opens a time picker, whose callback stores the result in calendar
 * and redisplays it. retrievePhoto prepares a file Uri and opens one chooser offering gallery and
 * camera; onActivityResult shows the thumbnail, and the discard dialog clears it again. submit
 * checks connectivity and runs PostLogTask, which sends the form through CloudAPI and, on status
 * 0, prepends a sent note to the cache notes and finishes with RESULT_OK.
 */
package com.elviza.view.view.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.elviza.view.R;
import com.elviza.view.model.Model;
import com.elviza.view.util.Util;
import com.elviza.view.view.App;
import com.elviza.view.view.fragment.dialog.DatePickerFragment;
import com.elviza.view.view.fragment.dialog.TimePickerFragment;
import com.elviza.view.webservice.CloudAPI;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogActivity extends ActionBarActivity implements DateChosenCallback, TimeChosenCallback {

    /**
     * Request code for the photo chooser; onActivityResult acts only on results carrying it.
     */
    private static final int SELECT_PICTURE = 1;
    @InjectView(R.id.c_l_favorites_onoff)
    SwitchCompat toggleFavorites;
    @InjectView(R.id.c_l_type_spin)
    Spinner typeSpinner;
    @InjectView(R.id.c_l_photo)
    ImageView photoView;
    @InjectView(R.id.c_l_photo_container)
    View photoContainer;
    @InjectView(R.id.c_l_addphoto)
    View addPhotoButton;
    @InjectView(R.id.c_l_date)
    TextView mDateView;
    @InjectView(R.id.c_l_content)
    TextView mLogText;
    @InjectView(R.id.c_l_photo_title)
    TextView photoTitle;
    @InjectView(R.id.c_l_photo_summary)
    TextView photoSummary;
    private ProgressDialog progressDialog;
    /**
     * Log date and time; starts at the moment the activity is created, is replaced in
     * onTimeChosen, and is what postLog receives.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Photo to attach: the file prepared for the camera or the Uri returned by the gallery; null
     * before any choice and after a discard, and PostLogTask passes whatever it holds.
     */
    private Uri mCurrentPhotoUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        // Must follow setContentView, because the views are looked up in the layout it inflated.
        ButterKnife.inject(this);

        mDateView.setText(DateUtils.formatDateTime(this, calendar.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A camera capture that wrote to EXTRA_OUTPUT often returns no data Uri. In that case the
        // file Uri prepared in retrievePhoto is shown instead, if there is one.
        if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK
                && (data != null && data.getData() != null || mCurrentPhotoUri != null)) {
            if(data == null || data.getData() == null) {
                showPhotoThumbnail(mCurrentPhotoUri);
            } else {
                mCurrentPhotoUri = data.getData();
                showPhotoThumbnail(mCurrentPhotoUri);
            }
            // Swaps the add button for the thumbnail block; the discard dialog performs the
            // reverse swap.
            photoContainer.setVisibility(View.VISIBLE);
            addPhotoButton.setVisibility(View.GONE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showPhotoThumbnail(Uri uri) {
        // Square target of 96 dp converted to pixels, so the sampled size follows screen density.
        final int THUMBNAIL_SIZE = (int) Util.convertDpToPixel(96, this);
        Bitmap imageBitmap = decodeSampledBitmapFromUri(uri, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
        photoView.setImageBitmap(imageBitmap);
    }

    /**
     * Reads the stream twice: a bounds-only pass for the size, then a real decode with
     * inSampleSize. Height sets the factor first, and width replaces it if it still leaves the
     * image too wide. Example with a 4000 wide, 1000 high image and a 192 box: round(1000/192) =
     * 5, 4000/5 = 800 is above 192, so round(4000/192) = 21 is used. Returns null if opening or
     * reading fails.
     */
    public Bitmap decodeSampledBitmapFromUri(Uri path, int reqWidth, int reqHeight) {
        Bitmap bm = null;
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream stream = getContentResolver().openInputStream(path);
            BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            // Calculate inSampleSize
            final int height = options.outHeight;
            final int width = options.outWidth;
            // RGB_565 stores two bytes per pixel with no alpha, halving the thumbnail's memory
            // against ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            int inSampleSize = 1;

            if (height > reqHeight) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            }

            int expectedWidth = width / inSampleSize;
            if (expectedWidth > reqWidth) {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }

            options.inSampleSize = inSampleSize;
            // Decode bitmap with inSampleSize set

            options.inJustDecodeBounds = false;
            // A new stream is needed because the bounds pass has already consumed the first one.
            stream = getContentResolver().openInputStream(path);
            bm = BitmapFactory.decodeStream(stream, null, options);
            stream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }

    @OnClick({R.id.c_l_addphoto, R.id.c_l_photo})
    protected void retrievePhoto() {
        // If the file cannot be created, the user is told, but the chooser still opens.
        // mCurrentPhotoUri then keeps its previous value, which may be null, and the camera gets
        // that as its output target.
        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException ex) {
            SnackbarManager.show(Snackbar.with(this)
                    .colorResource(R.color.error)
                    .text(getString(R.string.error_taking_photo))
                    .type(SnackbarType.MULTI_LINE));
        }

        if (photoFile != null) {
            mCurrentPhotoUri = Uri.fromFile(photoFile);
        }


        // The gallery picker is the chooser's main target; the camera is added through
        // EXTRA_INITIAL_INTENTS so both appear in one list.
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Tells the camera to write the full-size image to this Uri, which is why onActivityResult
        // may get no data Uri back.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoUri);

        String title = getString(R.string.choose_photo_intent);

        Intent chooser = Intent.createChooser(galleryIntent, title);
        Intent[] extraIntents = {cameraIntent};
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);


        startActivityForResult(chooser, SELECT_PICTURE);


    }

    @OnClick(R.id.c_l_date)
    protected void pickDate() {
        // Starts the date-then-time chain; the picker is seeded with the current log date.
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.setCalendar(calendar);
        newFragment.setCallback(this);
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @OnClick(R.id.c_l_removephoto)
    protected void showDiscardDialog() {
        AlertDialog ad;
        ad = new AlertDialog.Builder(this)
                .setMessage(R.string.c_l_discard_photo_dialog_content)
                .setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Clearing the Uri makes PostLogTask send null as the photo.
                        mCurrentPhotoUri = null;

                        photoContainer.setVisibility(View.GONE);
                        addPhotoButton.setVisibility(View.VISIBLE);

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create();

        ad.show();
    }

    @OnClick(R.id.c_l_submitbutton)
    protected void submit() {

        // Only connectivity is checked here; failures during the upload come back as a status from
        // PostLogTask.
        if (App.hasInternetAccess(this)) {
            new PostLogTask().execute();
        } else {
            showNoInternet();
        }

    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = Model.getModel().get_curCache().get_gcCode() + "_" + timeStamp + ".jpg";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES + "/ElviZa");
        storageDir.mkdirs();
        File image = new File(storageDir, imageFileName);
        image.createNewFile();
        return image;
    }

    @Override
    public void onDateChosen(Calendar calendar) {
        //Open time picker
        TimePickerFragment newFragment = new TimePickerFragment();
        // Hands the date picker's calendar on to the time picker; the activity's calendar field
        // changes only once onTimeChosen runs.
        newFragment.setCalendar(calendar);
        newFragment.setCallback(this);
        newFragment.show(getSupportFragmentManager(), "datePicker");

    }

    @Override
    public void onTimeChosen(Calendar calendar) {
        // Stores the picked date and time for the post and shows them in the same format as
        // onCreate.
        this.calendar = calendar;
        mDateView.setText(DateUtils.formatDateTime(this, calendar.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
    }

    /**
     * Posts the log off the UI thread while an indeterminate progress dialog is shown. The
     * returned status decides the outcome: -1 asks for login, 0 saves and finishes, other
     * negatives show a communication error, positives change nothing.
     */
    private class PostLogTask extends AsyncTask<Void, Void, Integer> {

        Context mContext;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(LogActivity.this);
            progressDialog.setMessage(LogActivity.this.getString(R.string.sending));
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            // Application context for the background call, taken on the UI thread before
            // doInBackground starts.
            mContext = getApplicationContext();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Stays -3 whenever any exception occurs, including a response without an integer
            // "status", which onPostExecute reports as a communication error.
            int status = -3;
            try {
                Model m = Model.getModel();
                String gccode = m.get_curCache().get_gcCode();
                int type = typeSpinner.getSelectedItemPosition();
                String message = mLogText.getText().toString();

                Uri photoUri = mCurrentPhotoUri;
                String pTitle = photoTitle.getText().toString();
                String pSummary = photoSummary.getText().toString();
                boolean favorite = toggleFavorites.isChecked();
                status = CloudAPI.postLog(mContext, "geocaching.com", gccode, message, type, favorite, calendar, photoUri, pTitle, pSummary).getInt("status");

            } catch (Exception e) {
                Log.w("LogActivity", "Could not post the log", e);
            }

            return status;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The dialog is dismissed before any branch, so it closes even when the status leads
            // to no action.
            progressDialog.dismiss();
            if (result == -1) {
                showDialogLoginFirst();
            } else if (result == 0) {
                Model m = Model.getModel();
                DateFormat df = SimpleDateFormat.getDateTimeInstance();
                String currentDateTime = df.format(new Date());
                // Puts a "Log sent on:" line with the current date and time and a blank line ahead
                // of the existing cache notes.
                String message = "Log sent on: " + currentDateTime + "\r\n\r\n" + m.get_curCacheInfo().get_notes();
                m.set_cache_notes(message);
                // RESULT_OK tells the starting activity that the log went through.
                LogActivity.this.setResult(RESULT_OK);
                LogActivity.this.finish();
            } else if (result < 0) {
                showDialogCommunicationError();
            }
        }

    }

    /**
     * Like the other two alert dialogs here, it cannot be cancelled by back or an outside tap;
     * only its OK button closes it.
     */
    private void showDialogCommunicationError() {
        AlertDialog ad;
        ad = new AlertDialog.Builder(this)
                .setTitle(R.string.AL_communication_alert_title)
                .setMessage(R.string.AL_communication_alert_text)
                .setCancelable(false)
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();

                    }
                })
                .create();

        ad.show();
    }

    private void showNoInternet() {
        AlertDialog ad;
        ad = new AlertDialog.Builder(this)
                .setTitle(R.string.AC_internet_alert_title)
                .setMessage(R.string.AC_internet_alert_text)
                .setCancelable(false)
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create();
        ad.show();
    }

    private void showDialogLoginFirst() {
        AlertDialog ad;
        ad = new AlertDialog.Builder(this)
                .setTitle(R.string.c_l_Login_alert_title)
                .setMessage(R.string.c_l_Login_alert_text)
                .setCancelable(false)
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();

                    }
                })
                .create();

        ad.show();
    }


}
