/*
 * Base screen that every Activity in the app extends: it owns one reusable message dialog and one
 * progress dialog, and implements BaseView so that presenters, fragments and sub views can drive
 * them. onCreate applies the entry slide animation and builds the message dialog up front.
 * showMessage creates that dialog again if onDestroy has nulled it. dispatchTouchEvent closes the
 * soft keyboard when a tap ends outside a focused text field. onDestroy dismisses both dialogs and
 * drops the references.
 */
package com.valrinor.weatherforecast2018.base;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;

public abstract class BaseActivity extends AppCompatActivity implements BaseView {
    /**
     * Built once by onCreate and reused for every message; set back to null in onDestroy.
     */
    private MaterialDialog messageDialog;
    /**
     * Replaced by a new dialog each time showProgress opens one, so it holds the most recent one.
     */
    private ProgressDialog progressDialog;

    ///////////////////////////////////////////////////////////////////
    // PRIVATE VIEWS
    ///////////////////////////////////////////////////////////////////
    private void initMessageDialog() {
        // Only builds the dialog; showMessage fills in its text before showing it.
        messageDialog = WeatherUtils.buildOkDialog(this);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applySlideTransition() {
        // The annotation only hides the lint warning, so this runtime check is what keeps older
        // devices from running the call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Must run right after super.onCreate so it replaces the window's default enter animation.
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
    }


    ///////////////////////////////////////////////////////////////////
    // PUBLIC FUNCTIONS
    ///////////////////////////////////////////////////////////////////

    public boolean isMessageDialogShowing() {
        return messageDialog != null && messageDialog.isShowing();
    }

    public boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }


    ///////////////////////////////////////////////////////////////////
    // OVERRIDE FROM BASE VIEW
    ///////////////////////////////////////////////////////////////////
    @Override
    public void showProgress(String message) {
        // Returns early so repeated calls while loading keep one dialog and do not stack new ones.
        if (isProgressShowing()) {
            return;
        }
        // Dismisses a dialog that exists but is no longer showing before a new one replaces the
        // reference.
        hideProgress();
        progressDialog = WeatherUtils.showProgressDialog(this, message);
    }

    /**
     * Hide Progress Dialog
     */
    @Override
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    ///////////////////////////////////////////////////////////////////
    // OVERRIDE FUNCTIONS
    ///////////////////////////////////////////////////////////////////

    // Hides the soft keyboard when a touch ends outside the focused EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatch, because handling the touch can move focus to another
        // view.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the focused view's parent coordinates, the frame
            // getLeft and getRight use. Example: a view with left 20 at screen x 100, touched at
            // raw x 50, gives 50 + 20 - 100 = -30, which is below 20 and so counts as outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // Acts only on ACTION_UP, so a drag or scroll that starts outside does not close the
            // keyboard mid-gesture.
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom()) ) {
                try {
                    // Any exception from the input method service is swallowed, so the touch
                    // result below is still returned.
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {

                }
            }
        }
        // The result comes from the normal dispatch, so hiding the keyboard never consumes the
        // touch.
        return ret;
    }

    @Override
    public void showMessage(final String message) {
        // The previous message is dismissed first, even when the new one is empty.
        hideMessageDialog();
        // A null or blank message only closes the open dialog and shows nothing.
        if(message == null || message.trim().isEmpty()){
            return;
        }
        // The dialog is null again after onDestroy, so it is rebuilt here when needed.
        if (messageDialog == null) {
            initMessageDialog();
        }
        try {
            messageDialog.setContent(message);
            messageDialog.show();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applySlideTransition();
        // Built eagerly so later showMessage calls only set the text.
        initMessageDialog();
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before super.onDestroy so they do not outlive the window they
        // belong to.
        hideProgress();
        hideMessageDialog();
        messageDialog = null;
        progressDialog = null;
        super.onDestroy();
    }

    /**
     * The screen's data is shown: any progress dialog is closed.
     */
    public void onDataReady() {
        hideProgress();
    }

    /**
     * Empty hook; BaseFragment and BaseSubView call it when they bind to this activity.
     */
    public void onBaseAttached() {

    }

    /**
     * Hide Message Dialog
     */
    @Override
    public void hideMessageDialog() {
        // Dismissal errors are ignored, for example when the dialog's window has already gone.
        if (messageDialog != null && messageDialog.isShowing()) {
            try {
                messageDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Nothing to reset at this level.
     */
    @Override
    public void reset() {

    }

    @Override
    public Context getContext() {
        // Returns the activity itself, so views and presenters can use it as their context.
        return this;
    }
}
