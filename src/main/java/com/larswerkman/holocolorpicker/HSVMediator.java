/*
 * Keeps a hue wheel, a saturation bar and a brightness seek bar in step through one shared HSV
 * array, and forwards user edits to an Accessory. The constructor and setColor split a packed
 * color into the array and push it into all three widgets, while setColorUI loads them from the
 * accessory's stored hue, saturation and brightness. Each widget callback updates its own slot of
 * the array, refreshes the wheel's result color, and sends a matching command to the accessory.
 * Brightness is sent only when the finger leaves the seek bar, not on every step.
 */
package com.larswerkman.holocolorpicker;

import android.graphics.Color;
import android.widget.SeekBar;

import com.tutk.smarthome.dev.Accessory.Accessory;

public class HSVMediator implements ColorPicker.OnColorChangedListener, SeekBar.OnSeekBarChangeListener, SaturationBar.OnSaturationChangedListener {
	
    private ColorPicker hue;
    private SaturationBar saturation;
    private SeekBar value;
    /**
     * Uses Android's HSV layout: index 0 is hue in degrees, index 1 is saturation from 0 to 1, and
     * index 2 is value from 0 to 1.
     */
    private float[] hsv = new float[3];
    private Accessory accessory;

    public HSVMediator(ColorPicker hue, SaturationBar saturation, SeekBar value, int color, Accessory accessory) {
        Color.colorToHSV(color, hsv);
        this.hue = hue;
        this.hue.setHue(hsv[0]);
        this.hue.setResultColor(color);

        this.saturation = saturation;
        this.saturation.setSaturation(hsv[1]);
        // The bar is tinted with the current hue at full saturation and full brightness, so its
        // gradient runs toward that hue.
        this.saturation.setUiColor(Color.HSVToColor(new float[]{hsv[0], 1, 1}));

        this.value = value;
        // Value becomes a 0–100 progress, rounded: a value of 0.456 becomes 46.
        this.value.setProgress(Math.round(hsv[2] * 100));

        this.accessory = accessory;

        // Listeners are attached only after every widget is set, so the setProgress call above is
        // not reported back through onProgressChanged.
        this.hue.setOnColorChangedListener(this);
        this.saturation.setOnSaturationChangedListener(this);
        this.value.setOnSeekBarChangeListener(this);
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    /**
     * Each widget is touched only if present, so the array is still updated when a widget is null.
     */
    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        if (hue != null) {
            hue.setHue(hsv[0]);
            hue.setResultColor(color);
        }
        if (saturation != null) {
            saturation.setUiColor(Color.HSVToColor(new float[]{hsv[0], 1, 1}));
            saturation.setSaturation(hsv[1]);
        }
        if (value != null) {
            value.setProgress(Math.round(hsv[2] * 100));
        }
    }
    
    public void setColorUI(Accessory accessory) throws NoSuchMethodException 
    {
    	if (hue != null) {
    		hsv[0] = accessory.getHueAngle();
    		hue.setHue(hsv[0]);
    		hue.setResultColor(Color.HSVToColor(hsv));
        }
        if (saturation != null) 
        {
        	// The accessory reports saturation and brightness as percentages, which are scaled
        	// down: 75 becomes 0.75.
        	hsv[1] = accessory.getSaturation()/100f;
            saturation.setUiColor(Color.HSVToColor(new float[]{hsv[0], 1, 1}));
            saturation.setSaturation(hsv[1]);
            
        }
        int tempValue = accessory.getBrightness();
        if (value != null) {
        	hsv[2] = accessory.getBrightness()/100f;
            value.setProgress(tempValue);
        }
    }

    public void setCircleColor(int color) {
        hue.setCircleColor(color);
    }

    @Override
    public void onColorSendCmd(int color) {
            try {
				if (accessory != null) {
					accessory.setColor(color);
					// After the color is stored, the hue angle is read back from the accessory and
					// sent, rather than taken from the wheel.
					accessory.sendEditColorHue(accessory.getHueAngle());
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}

    }

    @Override
    public void onSaturationPointer(int saturationValue, int coord) {
    	try {
			// The percentage is compared with the rounded stored saturation, so 0.504 and 50 count
			// as equal and the array is left alone; the command below is still sent either way.
			if (saturationValue != Math.round(hsv[1] * 100)) {
				hsv[1] = saturationValue / 100f;
				if (hue != null) {
					hue.setResultColor(Color.HSVToColor(hsv));
				}
			}
			
			if (accessory != null) {
				accessory.sendChangeColorSaturation(saturationValue);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

        
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The same rounding check as for saturation; the wheel's result color is recomputed only
        // when the brightness percentage really changed.
        if (progress != Math.round(hsv[2] * 100)) {
            hsv[2] = progress / 100f;
            if (hue != null) {
                hue.setResultColor(Color.HSVToColor(hsv));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Brightness goes to the accessory only once the drag ends, using the seek bar's final
     * progress.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    	try {
			if (accessory != null) {
				accessory.sendChangeBrightness(seekBar.getProgress());
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

    }

}
