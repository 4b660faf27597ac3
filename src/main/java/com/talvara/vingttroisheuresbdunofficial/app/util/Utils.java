/*
 * Sets fonts on text views and makes random numbers. The three public font methods differ only in
 * the bold and italic flags they pass to one private method. That method loads all three asset
 * typefaces into static fields on first use and reuses them afterwards. randInt returns a random
 * integer inside an inclusive range.
 */
package com.talvara.vingttroisheuresbdunofficial.app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.Random;

public class Utils {

    /**
     * The regular and italic paths name the same asset, but each is loaded into its own Typeface
     * object.
     */
    private static final String FONT_REGULAR = "fonts/Roboto-Light.ttf";
    private static final String FONT_BOLD = "fonts/Roboto-Regular.ttf";
    private static final String FONT_ITALIC = "fonts/Roboto-Light.ttf";
    private static Typeface fontRegular = null;
    private static Typeface fontBold = null;

    private static Typeface fontItalic = null;

    public static void setFont(Context context, TextView... viewsList) {
        setFontGivenArguments(context, viewsList, false, false);
    }

    public static void setFontBold(Context context, TextView... viewsList) {
        setFontGivenArguments(context, viewsList, true, false);
    }

    public static void setFontItalic(Context context, TextView... viewsList) {
        setFontGivenArguments(context, viewsList, false, true);
    }

    private static void setFontGivenArguments(Context context, TextView[] viewsList, boolean bold, boolean italic) {
        // With a null context or a null array nothing happens; a null element inside the array
        // throws at setTypeface.
        if (context != null && viewsList != null) {
            // All three fonts are loaded on the first call, whichever variant was asked for.
            if (fontRegular == null) {
                fontRegular = Typeface.createFromAsset(context.getAssets(), FONT_REGULAR);
            }
            if (fontBold == null) {
                fontBold = Typeface.createFromAsset(context.getAssets(), FONT_BOLD);
            }

            if (fontItalic == null) {
                fontItalic = Typeface.createFromAsset(context.getAssets(), FONT_ITALIC);
            }

            Typeface fontUsed = bold ? fontBold : fontRegular;
            // The italic flag overrides the bold choice when both are set.
            if (italic) {
                fontUsed = fontItalic;
            }

            for (TextView view : viewsList) {
                view.setTypeface(fontUsed);
            }
        }
    }

    /**
     * Both bounds are included: randInt(1, 6) calls nextInt(6) and adds 1, giving 1 to 6. If max
     * is less than min, the bound is not positive and nextInt throws.
     */
    public static int randInt(int min, int max) {
        // A new Random is created on every call.
        Random rand = new Random();
        int randomNum = rand.nextInt((max - min) + 1) + min;
        return randomNum;
    }
}
