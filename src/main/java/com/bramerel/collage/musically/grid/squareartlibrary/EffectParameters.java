/*
 * Holds everything the editor renders from: six list choices, nine private slider values behind
 * setters, the public levels those setters derive, and optional tilt settings. Each setter stores
 * its slider value and recomputes the matching level, so the levels agree with the sliders only
 * when writes go through the setters. The parcel form is the one serialized layout. writeToParcel
 * packs the ints, then the tilt floats when tilt settings exist. readFrom unpacks them through the
 * setters. copyFrom and differsFrom both reuse that form rather than visiting fields one by one.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.collage.musically.grid.tilt.TiltSettings;

import java.util.Arrays;

/**
 * Everything the editor renders from: the list choices, the nine sliders (0-100 each) with the
 * levels the render reads, and the tilt-shift settings.
 */
public class EffectParameters implements Parcelable {
    /**
     * The list choices and the adjustment type have no setters, so writing them changes nothing
     * else. All six go first in the parcel's int array.
     */
    public int textureIndex;
    public int frameIndex;
    public int lightIndex;
    public int filterIndex;
    public int effectIndex;
    public int adjustmentType;
    /**
     * The Saturation slider's value, 50 neutral.
     */
    public int saturation;
    /**
     * Levels the render compares with neutral: 0 for each, kept in step by the setters.
     */
    public int brightnessLevel;
    /**
     * contrastLevel is contrast minus 50, so slider 80 gives 30. sharpenLevel and blurLevel are
     * their slider divided by 100, 0 to 1.0 for 0-100. toneLevel is (highlights - shadows) / 100.
     */
    public int contrastLevel;
    public float sharpenLevel;
    public float toneLevel;
    public float blurLevel;
    /**
     * Null until tilt shift is first applied.
     */
    public TiltSettings tiltSettings;

    /**
     * The raw 0-100 slider values. Writing them only through the setters keeps the derived levels
     * above in step.
     */
    private int brightness;
    private int contrast;
    private int temperature;
    private int tint;
    private int sharpen;
    private int blur;
    private int highlights;
    private int shadows;

    /**
     * Starts from reset, so every derived level already matches its slider before anything else is
     * set.
     */
    public EffectParameters() {
        reset();
    }

    /**
     * Every slider neutral, every index 0, no tilt settings.
     */
    public void reset() {
        textureIndex = 0;
        frameIndex = 0;
        lightIndex = 0;
        filterIndex = 0;
        effectIndex = 0;
        // Going through the setters brings brightnessLevel, contrastLevel, sharpenLevel, blurLevel
        // and toneLevel back to 0 too. toneLevel only reaches 0 once setShadows has also run,
        // because setHighlights reads the old shadows value.
        setBrightness(50);
        setContrast(50);
        setTemperature(50);
        setSaturation(50);
        setTint(50);
        setSharpen(0);
        setBlur(0);
        setHighlights(50);
        setShadows(50);
        tiltSettings = null;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
        brightnessLevel = brightness - 50;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
        contrastLevel = contrast - 50;
    }

    public int getContrast() {
        return contrast;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getTemperature() {
        return temperature;
    }

    /**
     * Slider 70 gives 20, 50 gives 0.
     */
    public int getTemperatureLevel() {
        return temperature - 50;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    /**
     * 1.0 is neutral, 0 gray, 2.0 twice as saturated.
     */
    public float getSaturationLevel() {
        // Slider 25 gives 0.5 and 100 gives 2.0.
        return saturation / 50f;
    }

    public void setTint(int tint) {
        this.tint = tint;
    }

    public int getTint() {
        return tint;
    }

    /**
     * Above 0 towards magenta, below towards green.
     */
    public int getTintLevel() {
        return tint - 50;
    }

    public void setSharpen(int sharpen) {
        this.sharpen = sharpen;
        sharpenLevel = sharpen / 100f;
    }

    public int getSharpen() {
        return sharpen;
    }

    public void setBlur(int blur) {
        this.blur = blur;
        blurLevel = blur / 100f;
    }

    public int getBlur() {
        return blur;
    }

    /**
     * Highlights and Shadows both reach the render through toneLevel: raising highlights makes it
     * positive, raising shadows negative.
     */
    public void setHighlights(int highlights) {
        this.highlights = highlights;
        // Highlights 70 with shadows 50 gives 0.2, and shadows 70 with highlights 50 gives -0.2.
        // Equal values cancel, so both at 80 render like both at 50.
        toneLevel = (this.highlights - shadows) / 100f;
    }

    public int getHighlights() {
        return highlights;
    }

    public void setShadows(int shadows) {
        this.shadows = shadows;
        toneLevel = (highlights - this.shadows) / 100f;
    }

    public int getShadows() {
        return shadows;
    }

    /**
     * Copies every field through the parcel form, so the copy and the parcel never disagree.
     */
    public void copyFrom(EffectParameters other) {
        // Writes then rewinds before reading. Without setDataPosition(0), readFrom would start at
        // the end of the written data. The pooled parcel is returned with recycle once read.
        Parcel parcel = Parcel.obtain();
        other.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        readFrom(parcel);
        parcel.recycle();
    }

    public boolean differsFrom(EffectParameters other) {
        // Compares the marshalled parcel bytes, so only parcelled values count. These are the
        // choices, the raw sliders and the tilt settings. The derived levels follow from the
        // sliders.
        return !Arrays.equals(marshall(), other.marshall());
    }

    private byte[] marshall() {
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Sixteen ints: six choices, nine sliders, then the tilt mode's ordinal or -1 for none.
        // Three floats follow only when tilt settings exist. readFrom depends on exactly this
        // order.
        dest.writeIntArray(new int[]{textureIndex, frameIndex, lightIndex, filterIndex, effectIndex,
                adjustmentType, brightness, contrast, temperature, saturation, tint, sharpen, blur,
                highlights, shadows, tiltSettings == null ? -1 : tiltSettings.mode.ordinal()});
        if (tiltSettings != null) {
            dest.writeFloatArray(new float[]{tiltSettings.centerX, tiltSettings.centerY, tiltSettings.size});
        }
    }

    private void readFrom(Parcel in) {
        int[] v = in.createIntArray();
        textureIndex = v[0];
        frameIndex = v[1];
        lightIndex = v[2];
        filterIndex = v[3];
        effectIndex = v[4];
        adjustmentType = v[5];
        // The setters rebuild each derived level. toneLevel is final only after setShadows, which
        // comes after setHighlights.
        setBrightness(v[6]);
        setContrast(v[7]);
        setTemperature(v[8]);
        setSaturation(v[9]);
        setTint(v[10]);
        setSharpen(v[11]);
        setBlur(v[12]);
        setHighlights(v[13]);
        setShadows(v[14]);
        // Cleared first, so copying a parcel with no tilt into an object that had tilt settings
        // drops them.
        tiltSettings = null;
        if (v[15] >= 0) {
            float[] area = in.createFloatArray();
            tiltSettings = new TiltSettings();
            // The mode travels as its ordinal, so reordering TiltSettings.Mode would change what a
            // stored parcel maps back to.
            tiltSettings.mode = TiltSettings.Mode.values()[v[15]];
            tiltSettings.centerX = area[0];
            tiltSettings.centerY = area[1];
            tiltSettings.size = area[2];
        }
    }

    public static final Creator<EffectParameters> CREATOR = new Creator<EffectParameters>() {
        @Override
        public EffectParameters createFromParcel(Parcel in) {
            // Built neutral, then every parcelled field is overwritten by readFrom.
            EffectParameters parameters = new EffectParameters();
            parameters.readFrom(in);
            return parameters;
        }

        @Override
        public EffectParameters[] newArray(int size) {
            return new EffectParameters[size];
        }
    };
}
