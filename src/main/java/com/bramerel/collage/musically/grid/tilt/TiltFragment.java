/*
 * A fragment that shows a TiltView built from a source bitmap, a mask bitmap, the display size and
 * optional settings. The bitmaps, settings and listener are read when the view is created, so they
 * must be set before onCreateView runs. Three mode buttons switch the view's controller between
 * none, radial and linear and highlight the chosen button. OK passes the controller's current
 * settings to the Listener, and Cancel reports cancellation to it.
 */
package com.bramerel.collage.musically.grid.tilt;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import color.photo.gallery.collage.maker2017.R;

import com.bramerel.collage.musically.grid.tilt.TiltSettings.Mode;

public class TiltFragment extends Fragment {
    Listener listener;
    TiltView tiltView;
    TiltSettings settings;
    public Bitmap sourceBitmap;
    public Bitmap maskBitmap;
    /**
     * Filled in onCreateView as none, radial and linear; highlightMode indexes this array with
     * Mode.index(), so it must not be used before the view is created.
     */
    Button[] buttons = new Button[3];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup baseView = (ViewGroup) inflater.inflate(R.layout.fragment_tilt_art, container, false);

        // The TiltView is sized from the full display, not from the container.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        tiltView = new TiltView(getActivity(),
                sourceBitmap,
                maskBitmap,
                display.getWidth(),
                display.getHeight(),
                settings);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        FrameLayout tiltContainer = (FrameLayout) baseView.findViewById(R.id.tilt_view_container);
        tiltContainer.addView(tiltView, params);

        Button noneButton = (Button) baseView.findViewById(R.id.tilt_button_none);
        noneButton.setOnClickListener(clickListener);
        Button radialButton = (Button) baseView.findViewById(R.id.tilt_button_radial);
        radialButton.setOnClickListener(clickListener);
        Button linearButton = (Button) baseView.findViewById(R.id.tilt_button_linear);
        linearButton.setOnClickListener(clickListener);

        buttons[0] = noneButton;
        buttons[1] = radialButton;
        buttons[2] = linearButton;

        // Without preset settings, the button for the controller's own starting mode is
        // highlighted instead, if that mode is available.
        if (settings != null) {
            highlightMode(settings.mode);
        } else {
            if (tiltView != null && tiltView.tiltController != null && tiltView.tiltController.settings != null) {
                highlightMode(tiltView.tiltController.settings.mode);
            }
        }

        View okButton = baseView.findViewById(R.id.tilt_ok);
        okButton.setOnClickListener(clickListener);

        View cancelButton = baseView.findViewById(R.id.tilt_cancel);
        cancelButton.setOnClickListener(clickListener);

        return baseView;
    }

    /**
     * Resets every button to the normal selector, then marks the chosen one, so exactly one button
     * stays highlighted.
     */
    private void highlightMode(Mode mode) {
        for (Button button : buttons) {
            button.setBackgroundResource(R.drawable.selector_btn_tilt_mode);
        }
        buttons[mode.index()].setBackgroundResource(R.color.lib_footer_button_color_pressed);
    }

    /**
     * One handler serves all five buttons and dispatches on the view id.
     */
    View.OnClickListener clickListener = new ClickHandler();

    class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tilt_button_none) {
                tiltView.tiltController.setMode(Mode.NONE);
                highlightMode(Mode.NONE);
            } else if (id == R.id.tilt_button_radial) {
                tiltView.tiltController.setMode(Mode.RADIAL);
                highlightMode(Mode.RADIAL);
            } else if (id == R.id.tilt_button_linear) {
                tiltView.tiltController.setMode(Mode.LINEAR);
                highlightMode(Mode.LINEAR);
            } else if (id == R.id.tilt_ok) {
                // With no listener set, OK and Cancel do nothing.
                if (listener != null) {
                    // The settings sent are the controller's live ones, which reflect any mode
                    // change and view edits, not the settings field passed in.
                    listener.onApply(tiltView.tiltController.settings);
                }
            } else if (id == R.id.tilt_cancel) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        }
    }

    /**
     * Lets the host report a cancel through the same listener path as the Cancel button.
     */
    public void notifyCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }


    /**
     * Read only in onCreateView, so a call made after the view exists does not reach the current
     * TiltView.
     */
    public void setBitmaps(Bitmap source, Bitmap mask) {
        this.sourceBitmap = source;
        this.maskBitmap = mask;
    }

    public void setSettings(TiltSettings settings) {
        this.settings = settings;
    }

    public static interface Listener {
        public void onApply(TiltSettings settings);

        public void onCancel();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
