/*
 * Builds arrays of opaque RGB colours that run from green through yellow to red. Each method makes
 * one band by stepping channel values per index and parsing a "#rrggbb" string with
 * Color.parseColor. The bands have different lengths, from 2 to 80 entries. Most bands start at or
 * near the channel values where the previous band ends.
 */
package com.brasadex.elliscar.utils;

import android.graphics.Color;

import com.brasadex.elliscar.common.LogUtils;

public class RiskGradientGenerator {

    private static final String TAG = "RiskGradientGenerator";

    public int[] generateColors0_10() {
        int[] colors1 = new int[32];

        int greenValue = 0x8D;
        int blueValue = 0x0A;

        for (int i = 0; i < colors1.length; i++) {
            ++greenValue;

            // Blue steps down at i = 0, 8, 16 and 24, which is once per block of eight colours.
            if (i % 8 == 0) {
                --blueValue;
            }

            // blueValue fills the last slot of the format; it drops from 0x09 to 0x06 while
            // green climbs from 0x8E to 0xAD.
            colors1[i] = Color.parseColor(String.format("#%02x%02x%02x", 0, greenValue, blueValue));
        }
        LogUtils.LOGD(TAG, colors1[0] + " " + colors1[colors1.length - 1]);
        return colors1;
    }

    /**
     * Red counts up one step per colour, from 0x01 to 0x2E.
     */
    public int[] generateColors10_20() {
        int[] colors1 = new int[46];

        int blueValue = 6;
        int greenValue = 0xAD;
        int redValue = 0;

        for (int i = 0; i < colors1.length; i++) {
            ++redValue;
            // i % 5.5 is a floating-point remainder and is zero only at i = 0, 11, 22, 33 and 44.
            // So green rises five times, from 0xAE to 0xB2.
            if (i % 5.5 == 0) {
                ++greenValue;
            }

            // Blue drops at every sixth index but stops at 1: it goes 5, 4, 3, 2, 1 and then stays
            // at 1.
            if (i % 6 == 0) {
                if (blueValue>1)
                    --blueValue;
            }

            colors1[i] = Color.parseColor(String.format("#%02x%02x%02x", redValue, greenValue, blueValue));
        }
        return colors1;
    }

    public int[] generateColors20_30() {
        int[] colors1 = new int[33];

        int redValue = 0x2D;
        int greenValue = 0xB3;
        int blueValue = 0x01;
        for (int i = 0; i < colors1.length; i++) {
            ++redValue;

            if (i % 3 == 0) {
                ++greenValue;
            }

            // Blue is 0x01 for the first 16 colours and 0x00 from index 16 on, while red runs from
            // 0x2E to 0x4E.
            if (i == 16){
                blueValue = 0;
            }

            colors1[i] = Color.parseColor(String.format("#%02x%02x%02x", redValue, greenValue, blueValue));
        }
        return colors1;
    }

    public int[] generateColors30_40() {
        int[] colors1 = new int[22];

        int redValue = 0x4E;
        int greenValue = 0xBD;

        for (int i = 0; i < colors1.length; i++) {
            // From this band on, the colour is written before the channels change, so the first
            // entry uses the starting values unchanged.
            colors1[i] = Color.parseColor(String.format("#%02x%02x%02x", redValue, greenValue, 0));

            ++redValue;
            if (i % 7 == 0) {
                ++greenValue;
            }
        }
        return colors1;
    }

    /**
     * Red 0x64 and green 0xC0 carry on from the last step of generateColors30_40. Green rises
     * after indexes 0, 5, …, 40.
     */
    public int[] generateColors40_50() {
        int[] colors1 = new int[43];

        int redValue = 0x64;
        int greenValue = 0xC0;

        for (int i = 0; i < colors1.length; i++) {
            colors1[i] = Color.parseColor(String.format("#%02x%02x%02x", redValue, greenValue, 0));

            ++redValue;
            if (i % 5 == 0) {
                ++greenValue;
            }
        }
        return colors1;
    }

    /**
     * Green rises every fourth index but reaches its cap after eleven steps (0xC9 + 11 = 0xD4).
     * Red ends at 0xC0.
     */
    public int[] generateColors50_60() {
        int[] colors1 = new int[50];

        LogUtils.LOGD(TAG, "generateColors30_40");

        int redValue = 0x8F;
        int greenValue = 0xC9;

        for (int i = 0; i < colors1.length; i++) {
            colors1[i] = Color.parseColor(String.format("#%02x%02x%02x", redValue, greenValue, 0));

            ++redValue;

            if (i % 4 == 0) {
                // green rises only up to 0xD4
                if (greenValue < 0xD4)
                    ++greenValue;
            }
        }
        return colors1;
    }

    /**
     * With 62 colours red ends at 0xFE, so it never passes 0xFF. Green reaches its 0xB7 floor
     * after 29 of its 31 even indexes.
     */
    public int[] generateColors60_70() {
        int[] colors1 = new int[62];

        LogUtils.LOGD(TAG, "generateColors30_40");

        int redValue = 0xC1;
        int greenValue = 0xD4;

        for (int i = 0; i < colors1.length; i++) {
            colors1[i] = Color.parseColor(String.format("#%02x%02x%02x", redValue, greenValue, 0));

            ++redValue;


            if (i % 2 == 0) {
                // green falls only down to 0xB7
                if (greenValue > 0xB7)
                    --greenValue;
            }
        }
        return colors1;
    }

    /**
     * Red stays at 0xFF while green falls one per colour, from 0xB7 to 0x86. The next band starts
     * at 0x85.
     */
    public int[] generateColors70_80() {
        int[] colors1 = new int[10 * 5];

        LogUtils.LOGD(TAG, "generateColors30_40");

        int redValue = 0xFF;
        int greenValue = 0xB7;

        for (int i = 0; i < colors1.length; i++) {
            colors1[i] = Color.parseColor(String.format("#%02x%02x%02x", redValue, greenValue, 0));

            --greenValue;
        }
        return colors1;
    }

    public int[] generateColors80_90() {
        int[] colors1 = new int[53];

        LogUtils.LOGD(TAG, "generateColors30_40");
        int redValue;
        redValue = 0xFF;

        int greenValue = 0x85;

        for (int i = 0; i < colors1.length; i++) {
            colors1[i] = Color.parseColor(String.format("#%02x%02x%02x", redValue, greenValue, 0));

            --greenValue;
        }
        return colors1;
    }

    /**
     * Green falls from 0x50 to 0x01 over 80 colours, so every channel stays within 0x00 to 0xFF.
     */
    public int[] generateColors90_99() {
        int[] colors1 = new int[80];

        LogUtils.LOGD(TAG, "generateColors30_40");
        int redValue = 0xFF;

        int greenValue = 0x50;

        for (int i = 0; i < colors1.length; i++) {
            colors1[i] = Color.parseColor(String.format("#%02x%02x%02x", redValue, greenValue, 0));

            --greenValue;
        }
        return colors1;
    }

    public int[] generateColors100() {
        int[] colors1 = new int[2];

        colors1[0] = Color.parseColor(String.format("#%02x%02x%02x", 0xFF, 0, 0));
        colors1[1] = Color.parseColor(String.format("#%02x%02x%02x", 0xFF, 0, 0));

        return colors1;
    }

}
