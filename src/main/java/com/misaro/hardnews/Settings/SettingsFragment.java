/*
 * Lets the user edit a profile (name, email, picture) and a set of notification switches, all kept
 * in one private SharedPreferences file. onCreateView fills the views from that file. An image
 * picked from the gallery arrives in onActivityResult and is held in the bitmap field. The Save
 * button writes the switches, the name, a valid email and any held image back, then sends each
 * switch as a OneSignal tag. A layout listener hides the heading and the notification table while
 * the soft keyboard covers more than 15% of the root view's height.
 */
package com.misaro.hardnews.Settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misaro.hardnews.R;
import com.onesignal.OneSignal;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SettingsFragment extends Fragment {

    /**
     * Root of the inflated layout; the keyboard listener reads its visible frame and looks up
     * views inside it on each layout pass.
     */
    private View fragmentView;

    private TableLayout tlSettings;
    private Switch swReceiveNotifications;
    private Switch swNotificationNews;
    private Switch swNotificationBlogs;
    private Switch swNotificationLivesets;
    private Switch swNotificationReports;
    private Switch swNotificationInterviews;
    private EditText etProfileName;
    private EditText etProfileEmail;
    private ImageView ivProfileImage;

    /**
     * Master switch as read from preferences at creation; it decides whether the five topic
     * switches show their stored values or all start unchecked.
     */
    private boolean receiveNotifications;

    private Button btSave;

    /**
     * Last image decoded, either from a gallery pick or by loadImageFromStorage; Save writes it to
     * storage only when it is non-null, so a stored picture loaded at start is written again on
     * each Save.
     */
    private Bitmap bitmap;
    /**
     * Request code passed to startActivityForResult and checked in onActivityResult to recognise
     * the gallery result.
     */
    private static final int PICK_IMAGE = 0;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the filler menu; onOptionsItemSelected claims its item without doing anything else.
        inflater.inflate(R.menu.filler_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int action = item.getItemId();

        // Returns true only for the filler item, so any other item is reported as unhandled.
        return action == R.id.action_filler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.settings);
        // Without this call the framework does not invoke onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);

        fragmentView = inflater.inflate(R.layout.fragment_settings, container, false);

        // Initialise views
        swReceiveNotifications = (Switch) fragmentView.findViewById(R.id.swReceiveNotifications);
        swNotificationNews = (Switch) fragmentView.findViewById(R.id.swNotificationNews);
        swNotificationBlogs = (Switch) fragmentView.findViewById(R.id.swNotificationBlogs);
        swNotificationLivesets = (Switch) fragmentView.findViewById(R.id.swNotificationLivesets);
        swNotificationReports = (Switch) fragmentView.findViewById(R.id.swNotificationReports);
        swNotificationInterviews = (Switch) fragmentView.findViewById(R.id.swNotificationInterviews);
        etProfileName = (EditText) fragmentView.findViewById(R.id.etProfileName);
        etProfileEmail = (EditText) fragmentView.findViewById(R.id.etProfileEmail);
        ivProfileImage = (ImageView) fragmentView.findViewById(R.id.ivProfileImage);

        // Pick an image from gallery when ivProfileImage is pressed
        ivProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
                getIntent.setType("image/*");
                startActivityForResult(getIntent, PICK_IMAGE);
            }
        });

        // Initialise the SharedPreferences
        SharedPreferences settings = getContext().getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE);

        // Set the correct values from SharedPreferences
        etProfileName.setText(settings.getString("profileName", ""));
        // Both text fields default to an empty string, so they stay blank until a value has been
        // saved.
        etProfileEmail.setText(settings.getString("email", ""));

        // The stored value is the directory returned by saveToInternalStorage, not the file
        // itself; loadImageFromStorage appends profile.jpg to it.
        String imagePath = settings.getString("profileImage", "No image set");
        if (imagePath != "No image set") {
            ivProfileImage.setImageBitmap(loadImageFromStorage(imagePath));
        }

        // Set the switches from SharedPreferences
        if (settings.getBoolean("receiveNotifications", true)) {
            // A missing key defaults to true, so on first use notifications show as enabled.
            swReceiveNotifications.setChecked(true);
            receiveNotifications = true;
        }
        else {
            swReceiveNotifications.setChecked(false);
            receiveNotifications = false;
        }

        // Each topic switch shows its own stored value, which also defaults to true, only while
        // the master switch is on.
        if (receiveNotifications) {
            if (settings.getBoolean("notificationNews", true)) {
                swNotificationNews.setChecked(true);
            }
            else {
                swNotificationNews.setChecked(false);
            }

            if (settings.getBoolean("notificationBlogs", true)) {
                swNotificationBlogs.setChecked(true);
            }
            else {
                swNotificationBlogs.setChecked(false);
            }

            if (settings.getBoolean("notificationLivesets", true)) {
                swNotificationLivesets.setChecked(true);
            }
            else {
                swNotificationLivesets.setChecked(false);
            }

            if (settings.getBoolean("notificationReports", true)) {
                swNotificationReports.setChecked(true);
            }
            else {
                swNotificationReports.setChecked(false);
            }

            if (settings.getBoolean("notificationInterviews", true)) {
                swNotificationInterviews.setChecked(true);
            }
            else {
                swNotificationInterviews.setChecked(false);
            }
        }
        else {
            // Uncheck all the switches (without overwriting values in SharedPreferences)
            swNotificationNews.setChecked(false);
            swNotificationBlogs.setChecked(false);
            swNotificationLivesets.setChecked(false);
            swNotificationReports.setChecked(false);
            swNotificationInterviews.setChecked(false);
        }

        btSave = (Button) fragmentView.findViewById(R.id.btSave);

        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This must open the same file as onCreateView. The name is the text of the
                // resource, which stays the same when resource ids are renumbered.
                SharedPreferences.Editor prefsEditor = getContext().getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE).edit();

                // The switch states are read once into locals, so the same values go both into the
                // preferences and into the OneSignal tags below.
                boolean receiveNotificationsBool = swReceiveNotifications.isChecked();
                boolean notificationNewsBool = swNotificationNews.isChecked();
                boolean notificationBlogsBool = swNotificationBlogs.isChecked();
                boolean notificationLivesetsBool = swNotificationLivesets.isChecked();
                boolean notificationReportsBool = swNotificationReports.isChecked();
                boolean notificationInterviewsBool = swNotificationInterviews.isChecked();

                prefsEditor.putBoolean("receiveNotifications", receiveNotificationsBool);
                prefsEditor.putBoolean("notificationNews", notificationNewsBool);
                prefsEditor.putBoolean("notificationBlogs", notificationBlogsBool);
                prefsEditor.putBoolean("notificationLivesets", notificationLivesetsBool);
                prefsEditor.putBoolean("notificationReports", notificationReportsBool);
                prefsEditor.putBoolean("notificationInterviews", notificationInterviewsBool);

                // The name is saved exactly as typed, including an empty string.
                prefsEditor.putString("profileName", etProfileName.getText().toString());

                int stringToShow;

                // An email that fails the pattern, such as "name@" or an empty field, is not
                // written, so the previously saved email stays; everything else is still saved and
                // a different toast text is chosen.
                if (isValidEmail(etProfileEmail.getText().toString())) {
                    prefsEditor.putString("email", etProfileEmail.getText().toString());
                    stringToShow = R.string.settingsSave;
                }
                else {
                    stringToShow = R.string.settingsSaveInvalidEmail;
                }

                // A picture is written only when a bitmap is held; the preferences receive the
                // directory path that saveToInternalStorage returns.
                if (bitmap != null) {
                    prefsEditor.putString("profileImage", saveToInternalStorage(bitmap));
                }

                // apply() updates the in-memory preferences at once and writes them to disk in the
                // background.
                prefsEditor.apply();

                // Send the notification preferences as OneSignal tags
                OneSignal.sendTag("general", String.valueOf(receiveNotificationsBool));
                // Tag values are the strings "true" or "false" produced by String.valueOf.
                OneSignal.sendTag("news", String.valueOf(notificationNewsBool));
                OneSignal.sendTag("blog", String.valueOf(notificationBlogsBool));
                OneSignal.sendTag("liveset", String.valueOf(notificationLivesetsBool));
                OneSignal.sendTag("report", String.valueOf(notificationReportsBool));
                OneSignal.sendTag("interview", String.valueOf(notificationInterviewsBool));

                // stringToShow holds a string resource id, so Toast looks up the matching text.
                Toast.makeText(getContext(), stringToShow, Toast.LENGTH_SHORT).show();
            }
        });

        // Hide the heading and the notification table while the keyboard is shown
        fragmentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        // Fills r with the part of the window not covered by system decorations
                        // such as the soft keyboard.
                        fragmentView.getWindowVisibleDisplayFrame(r);
                        int screenHeight = fragmentView.getRootView().getHeight();

                        // r.bottom is the position above soft keypad or device button.
                        // If keypad is shown, the r.bottom is smaller than that before.
                        int keypadHeight = screenHeight - r.bottom;

                        // These views are looked up again on every layout pass, which fires on
                        // each keyboard change and each relayout.
                        final TableLayout tlNotifications = (TableLayout) fragmentView.findViewById(R.id.tlNotifications);
                        final TextView tvSettings = (TextView) fragmentView.findViewById(R.id.tvSettings);

                        // Example: with a root height of 2000, hiding starts once keypadHeight
                        // exceeds 300. An r.bottom of 1200 gives 800 and hides the views; a gap of
                        // 100 from a navigation bar does not.
                        if (keypadHeight > screenHeight * 0.15) {
                            // Slides the heading down by its own height while fading it out, then
                            // sets it to GONE so the form gains room.
                            tvSettings.animate()
                                    .translationY(tvSettings.getHeight())
                                    .alpha(0.0f)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            tvSettings.setVisibility(View.GONE);
                                        }
                                    });

                            // Same slide-and-fade for the notification table, which is also set to
                            // GONE when its animation ends.
                            tlNotifications.animate()
                                    .translationY(tlNotifications.getHeight())
                                    .alpha(0.0f)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            tlNotifications.setVisibility(View.GONE);
                                        }
                                    });
                        }

                        else {
                            // The heading is reset at once rather than animated back, unlike the
                            // table below.
                            tvSettings.setAlpha(1.0f);
                            tvSettings.setTranslationY(0.0f);
                            tvSettings.setVisibility(View.VISIBLE);

                            // The table slides and fades back in, and is set to VISIBLE only when
                            // the animation ends.
                            tlNotifications.animate()
                                    .translationY(0.0f)
                                    .alpha(1.0f)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            tlNotifications.setVisibility(View.VISIBLE);
                                        }
                                    });
                        }
                    }
                }
        );

        return fragmentView;
    }

    /**
     * Null gives false; otherwise the whole text must match Android's email pattern, so any
     * surrounding space makes it fail.
     */
    private boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        }
        else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks (any result other than RESULT_OK) and other request codes are ignored.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            try {
                // Decodes the picked content URI into the bitmap field so that Save can persist
                // it; until Save, the image is only shown.
                InputStream inputStream = getContext().getContentResolver().openInputStream(data.getData());
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                // If the data cannot be decoded, bitmap becomes null, the view is cleared and Save
                // writes no picture.
                bitmap = BitmapFactory.decodeStream(bufferedInputStream);
                bufferedInputStream.close();
                ivProfileImage.setImageBitmap(bitmap);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compresses the bitmap with quality 100 into profile.jpg in the private app directory
     * imageDir, replacing any earlier picture. It returns the directory path. Errors are only
     * printed, so the path is returned even when writing failed.
     */
    private String saveToInternalStorage(Bitmap bitmapImage){
        ContextWrapper cw = new ContextWrapper(getContext());
        // getDir creates the directory if it does not exist yet, so the first save needs no
        // separate setup.
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory,"profile.jpg");

        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(mypath);

            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing in finally releases the file handle whether or not compress succeeded.
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    /**
     * Reads profile.jpg from the given directory and also stores the result in the bitmap field. A
     * missing or unreadable file gives null, which leaves the image view empty in onCreateView.
     */
    private Bitmap loadImageFromStorage(String path)
    {
            try {
                File f=new File(path, "profile.jpg");
                FileInputStream in = new FileInputStream(f);
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return null;
            }
            return bitmap;
    }
}
