/*
 * A NumberPicker of values 1 to 10 whose background shows one of ten fixed palette colours, with
 * the chosen index kept in static state shared by every instance and by the static helpers.
 * SampleSkintoneFromImage reads one pixel from an image in a given directory, finds the nearest
 * palette entry and stores its index, so a picker inflated afterwards starts there. Picking a
 * value writes the index back and recolours the background. Indices are 0-based and picker values
 * 1-based.
 */
package com.ea.gp.nbalivecompanion.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.io.File;

public class SkintonePicker extends NumberPicker implements NumberPicker.OnValueChangeListener {

    /**
     * Zero-based index into Colors; 3 until something sets it.
     */
    private static int SkintoneIndex = 3;
    /**
     * Filled lazily by GetClosestColor or rebuilt by init with the same ten entries.
     */
    private static int[] Colors;

    public static void SampleSkintoneFromImage(File path) {
        // Reset to 3 first; if the image cannot be decoded, decodeFile returns null and the index
        // becomes 2.
        SkintoneIndex = 3;

        Bitmap imageBitmap = BitmapFactory.decodeFile(path.getPath() + "/view000.jpg");

        if (imageBitmap != null) {

            int w = imageBitmap.getWidth();
            int h = imageBitmap.getHeight();

            // Samples the horizontal centre, a quarter of the way down; an 800x600 image is read
            // at (400, 150).
            int pixel = imageBitmap.getPixel(w / 2, h / 4);
            // get pixel color
            int red = Color.red(pixel);
            int green = Color.green(pixel);
            int blue = Color.blue(pixel);

            SkintoneIndex = GetClosestColor(red, green, blue);   
        }
        else
        {
            SkintoneIndex = 2;
        }
    }

    private static int GetClosestColor(int red, int green, int blue)
    {
        if(Colors == null)
        {
            Colors = new int[10];
            Colors[0] = Color.parseColor("#C69674");
            Colors[1] = Color.parseColor("#B3886F");
            Colors[2] = Color.parseColor("#AA7B5D");
            Colors[3] = Color.parseColor("#845938");
            Colors[4] = Color.parseColor("#714A33");
            Colors[5] = Color.parseColor("#65412E");
            Colors[6] = Color.parseColor("#664633");
            Colors[7] = Color.parseColor("#63412E");
            Colors[8] = Color.parseColor("#543B2E");
            Colors[9] = Color.parseColor("#523525");   
        }

        // nearest palette entry by squared RGB distance
        int minD = Integer.MAX_VALUE;
        int minI = 0;
        for(int i = 0; i < 10; i++)
        {
            int r = red - Color.red(Colors[i]);
            int g = green - Color.green(Colors[i]);
            int b = blue - Color.blue(Colors[i]);

            // At most 3 * 255 * 255 = 195075, well inside int range. Strict less-than keeps the
            // lower index on ties.
            int d = (r * r) + (g * g) + (b * b);

            if(d < minD)
            {
                minD = d;
                minI = i;
            }
        }

        return minI;
    }

    public static void SetSkintoneIndex(int skintoneIndex)
    {
        SkintoneIndex = skintoneIndex;
    }

    public static int GetSkintoneIndex()
    {
        return SkintoneIndex;
    }

    public static int GetSkintoneValue()
    {
        // Converts the 0-based index to the picker's 1-based value.
        return SkintoneIndex + 1;
    }

    public SkintonePicker(Context context) {
        super(context);

        // Blocking descendant focus keeps the picker's text field from taking focus.
        setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    public SkintonePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Starts at the stored index, shifted to the 1-based value.
        init(attrs, SkintoneIndex + 1);
    }

    private void init(AttributeSet attrs, int value) {

        this.setMinValue(1);
        this.setMaxValue(10);
        this.setValue(value);

        Colors = new int[10];
        Colors[0] = Color.parseColor("#C69674");
        Colors[1] = Color.parseColor("#B3886F");
        Colors[2] = Color.parseColor("#AA7B5D");
        Colors[3] = Color.parseColor("#845938");
        Colors[4] = Color.parseColor("#714A33");
        Colors[5] = Color.parseColor("#65412E");
        Colors[6] = Color.parseColor("#664633");
        Colors[7] = Color.parseColor("#63412E");
        Colors[8] = Color.parseColor("#543B2E");
        Colors[9] = Color.parseColor("#523525");

        // value - 1 maps the picker value back to its palette index.
        this.setBackgroundColor(Colors[value - 1]);

        this.setOnValueChangedListener(this); 
    } 

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Min and max keep newVal in 1..10, so the index stays in 0..9.
        SkintoneIndex = newVal - 1;
        this.setBackgroundColor(Colors[SkintoneIndex]);
    }

}
