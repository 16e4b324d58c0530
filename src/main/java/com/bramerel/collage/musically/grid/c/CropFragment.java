/*
 * Hosts a crop editor. On start it builds a CropView around the bitmap given through setBitmap,
 * adds it centred in the layout, and wires eleven mode buttons plus ok, apply and cancel buttons
 * to one click handler. Mode buttons set both the view's crop mode and the highlighted button, so
 * selectMode and CropView.setMode are called together with the same index. Ok and apply report the
 * crop edges to the CropListener, and cancel reports onCancel; both are ignored until onStart has
 * set ready. setBitmap and setCropListener need to be called before the fragment starts and before
 * any button is pressed.
 */
package com.bramerel.collage.musically.grid.c;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import color.photo.gallery.collage.maker2017.R;

public class CropFragment extends Fragment {

    String imagePath;
    String outputPath;
    CropListener listener;
    CropView cropView;
    Button[] modeButtons;
    /**
     * Set in onStart; until then applyCrop and cancelIfReady do nothing, since cropView and the
     * buttons do not exist yet.
     */
    boolean ready = false;

    /**
     * Passed to CropView in onStart. If it is null there, CropView falls back to decoding from
     * imagePath, which onStart has just set to null.
     */
    Bitmap bitmap;

    View.OnClickListener clickListener = new ButtonClickListener();
    Context context;
    Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        return inflater.inflate(R.layout.fragment_crop_editor, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = getActivity();
        this.activity = getActivity();
    }

    /**
     * Must be called before the view is built in onStart(), which passes this bitmap to CropView.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCropListener(CropListener listener) {
        this.listener = listener;
    }

    private void cancelIfReady() {
        if(ready) {
            listener.onCancel();
        }
    }

    /**
     * Reports left, top, right and bottom as CropView maps them back to bitmap pixels, each
     * clamped to at least 0.
     */
    private void applyCrop() {
        if(ready) {
            listener.onCrop(cropView.getLeftPos(), cropView.getTopPos(), cropView.getRightPos(), cropView.getBottomPos());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both paths are cleared, so CropView works only from the bitmap given to setBitmap.
        imagePath = null;
        outputPath = null;

        ready = true;
        // Screen width and height size the view's padding, handles and fit scale. Output scale 1
        // makes the reported edges plain bitmap pixels.
        cropView = new CropView(context, imagePath, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, bitmap, 1);

        RelativeLayout outerLayout = (RelativeLayout) getView().findViewById(R.id.crop_view_container);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // -1 is RelativeLayout.TRUE, so the crop view is centred both ways in its container.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        params.addRule(RelativeLayout.CENTER_VERTICAL, -1);

        outerLayout.addView(cropView, params);

        // The array index equals the CropView mode: button1 is mode 0 (free) and button11 is mode
        // 10.
        modeButtons = new Button[11];
        modeButtons[0] = (Button) getView().findViewById(R.id.button1);
        modeButtons[1] = (Button) getView().findViewById(R.id.button2);
        modeButtons[2] = (Button) getView().findViewById(R.id.button3);
        modeButtons[3] = (Button) getView().findViewById(R.id.button4);
        modeButtons[4] = (Button) getView().findViewById(R.id.button5);
        modeButtons[5] = (Button) getView().findViewById(R.id.button6);
        modeButtons[6] = (Button) getView().findViewById(R.id.button7);
        modeButtons[7] = (Button) getView().findViewById(R.id.button8);
        modeButtons[8] = (Button) getView().findViewById(R.id.button9);
        modeButtons[9] = (Button) getView().findViewById(R.id.button10);
        modeButtons[10] = (Button) getView().findViewById(R.id.button11);

        for (Button bt : modeButtons) {
            bt.setOnClickListener(clickListener);
        }

        // Ok and apply share one action; all three go through the shared listener to
        // myClickHandler.
        getView().findViewById(R.id.button_ok).setOnClickListener(clickListener);
        getView().findViewById(R.id.button_apply_action).setOnClickListener(clickListener);
        getView().findViewById(R.id.button_cancel_action).setOnClickListener(clickListener);

        // Starts in free mode with the first button highlighted, matching CropView's initial mode.
        selectMode(0);
        cropView.setMode(0);
    }

    /**
     * change which button is selected
     * @param ptr index of selected button
     */
    void selectMode(int ptr) {
        // Resets every button to the unselected look first, so exactly one ends up highlighted.
        // ptr must be 0 to 10, or the array access throws.
        for (int i = 0; i < modeButtons.length; i++) {
            modeButtons[i].setBackgroundResource(R.drawable.crop_border);
            modeButtons[i].setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.black_50));
        }
        modeButtons[ptr].setBackgroundResource(R.drawable.crop_border_selected);
        modeButtons[ptr].setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white));

    }

    /**
     * Unlike cancelIfReady, this calls the listener without checking ready or whether a listener
     * was set.
     */
    public void cancel() {
        listener.onCancel();
    }

    /**
     * Receives the user's choice; onCrop edges are in source bitmap pixels scaled by the view's
     * output scale.
     */
    public interface CropListener {

        void onCancel();

        void onCrop(int left, int top, int right, int bottom);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Routes every click to myClickHandler, so one listener instance serves all fourteen buttons.
     */
    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            CropFragment.this.myClickHandler(v);
        }
    }

    //button click listeners

    public void myClickHandler(View view) {
        // Each mode button sets the view's crop mode and the highlight with the same index. Ids
        // that match no button fall through with no effect.
        final int buttonId = view.getId();
        if (buttonId == R.id.button1) {
            cropView.setMode(0);
            selectMode(0);
        }
        else if ( buttonId == R.id.button2) {
            cropView.setMode(1);
            selectMode(1);
        }
        else if ( buttonId == R.id.button3) {
            cropView.setMode(2);
            selectMode(2);
        }
        else if ( buttonId == R.id.button4) {
            cropView.setMode(3);
            selectMode(3);
        }
        else if ( buttonId == R.id.button5) {
            cropView.setMode(4);
            selectMode(4);
        }
        else if ( buttonId == R.id.button6) {
            cropView.setMode(5);
            selectMode(5);
        }
        else if ( buttonId == R.id.button7) {
            cropView.setMode(6);
            selectMode(6);
        }
        else if ( buttonId == R.id.button8) {
            cropView.setMode(7);
            selectMode(7);
        }
        else if ( buttonId == R.id.button9) {
            cropView.setMode(8);
            selectMode(8);
        }
        else if ( buttonId == R.id.button10) {
            cropView.setMode(9);
            selectMode(9);
        }
        else if ( buttonId == R.id.button11) {
            cropView.setMode(10);
            selectMode(10);
        }
        else if ( buttonId == R.id.button_ok || buttonId == R.id.button_apply_action) {
            applyCrop();
        }
        else if ( buttonId == R.id.button_cancel_action) {
            cancelIfReady();
        }
    }
}
