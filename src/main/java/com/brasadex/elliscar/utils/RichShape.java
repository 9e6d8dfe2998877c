package com.brasadex.elliscar.utils;

import android.graphics.Bitmap;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Shader;

import com.google.android.gms.maps.Projection;

import java.util.List;

/**
 * A shape drawn onto a bitmap through a map projection, with its stroke settings.
 */
public abstract class RichShape {
    protected final int zIndex;
    protected final List<RichPoint> points;
    protected final int strokeWidth;
    protected final Paint.Cap strokeCap;
    protected final Paint.Join strokeJoin;
    protected final PathEffect pathEffect;
    protected final MaskFilter maskFilter;
    protected final Shader strokeShader;
    protected final boolean antialias;
    protected final Integer strokeColor;
    protected final boolean closed;
    protected final boolean linearGradient;

    RichShape(int zIndex, List<RichPoint> points, int strokeWidth, Paint.Cap strokeCap, Paint.Join strokeJoin, PathEffect pathEffect, MaskFilter maskFilter, Shader strokeShader, boolean antialias, Integer strokeColor, boolean closed, boolean linearGradient) {
        this.zIndex = zIndex;
        this.points = points;
        this.strokeWidth = strokeWidth;
        this.strokeCap = strokeCap;
        this.strokeJoin = strokeJoin;
        this.pathEffect = pathEffect;
        this.maskFilter = maskFilter;
        this.strokeShader = strokeShader;
        this.antialias = antialias;
        this.strokeColor = strokeColor;
        this.closed = closed;
        this.linearGradient = linearGradient;
    }

    public abstract void doDraw(Bitmap dest, Projection proj, int boundsX, int boundsY, int width, int height);
}
