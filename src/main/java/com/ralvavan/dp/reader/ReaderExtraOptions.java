/*
 * Holds reader display and logging options in one lazily created instance shared by all callers,
 * filled either from an Android Bundle of launch extras or through individual setters. readExtras
 * overwrites every field at once, so values set earlier through setters are replaced, while
 * setters called after it override the bundle values.
 */
package com.ralvavan.dp.reader;

import android.os.Bundle;

/**
 * Utility class to pass extra options to the reader layer
 */
public class ReaderExtraOptions {

    /**
     * Created on the first getInstance call and never replaced, so every caller reads and writes
     * the same option values.
     */
    private static ReaderExtraOptions _instance;

    /**
     * These defaults apply only until readExtras runs; that method then supplies its own defaults
     * for absent keys, and they match the ones here.
     */
    private boolean _logEnable = false;
    private String _logFileName = null;

    private boolean _sublayoutScrollBarsEnable = false;
    private boolean _sublayoutScrollBarsAlwaysVisible = false;

    private boolean _richTextScrollBarAlwaysVisible = false;
    /**
     * These three options default to enabled, unlike the others, both here and when their bundle
     * keys are absent.
     */
    private boolean _allowsPinchToZoom = true;
    private boolean _displayLoadingErrors = true;
    private boolean _displayGlassPan = true;

    /**
     * Singleton pattern
     *
     * @return instance
     */
    public static ReaderExtraOptions getInstance() {
        // The first call builds the instance and every later call returns that same object.
        if (_instance == null) {
            _instance = new ReaderExtraOptions();
        }

        return _instance;
    }

    /**
     * Read extras options from the bundle
     *
     * @param extra
     */
    public void readExtras(Bundle extra) {

        // The bundle must be non-null; each missing key falls back to the default given in the
        // call, so a bundle without the log flag leaves logging off.
        _logEnable = extra.getBoolean("ExtraOptionLogEnable", false);
        // getString returns null for an absent key, so a bundle without it resets the log file
        // name to null rather than keeping a value set earlier.
        _logFileName = extra.getString("ExtraOptionLogFile");

        _sublayoutScrollBarsEnable = extra.getBoolean("ExtraOptionSubLayoutScrollBarEnable", false);
        _sublayoutScrollBarsAlwaysVisible = extra.getBoolean("ExtraOptionSubLayoutScrollBarAlwaysVisible", false);

        _richTextScrollBarAlwaysVisible = extra.getBoolean("ExtraOptionRichTextScrollBarAlwaysVisible", false);

        // Key strings must match the ones put into the bundle character for character; a key that
        // differs yields the default true.
        _allowsPinchToZoom = extra.getBoolean("ExtraOptionAlloxsPinchToZoom", true);
        _displayLoadingErrors = extra.getBoolean("ExtraOptionDisplayloadingErrors", true);
        _displayGlassPan = extra.getBoolean("ExtraOptionDisplayGlassPan", true);
    }

    // Log
    public boolean isLogEnable() {
        return _logEnable;
    }

    public void setLogEnable(boolean logEnable) {
        _logEnable = logEnable;
    }

    public String getLogFileName() {
        return _logFileName;
    }

    public void setLogFileName(String logFileName) {
        _logFileName = logFileName;
    }

    // SublayoutScrollBars
    public boolean isSublayoutScrollBarsEnable() {
        return _sublayoutScrollBarsEnable;
    }

    public void setSublayoutScrollBarsEnable(boolean sublayoutScrollBarsEnable) {
        _sublayoutScrollBarsEnable = sublayoutScrollBarsEnable;
    }

    public boolean isSublayoutScrollBarsAlwaysVisible() {
        return _sublayoutScrollBarsAlwaysVisible;
    }

    public void setSublayoutScrollBarsAlwaysVisible(boolean sublayoutScrollBarsAlwaysVisible) {
        _sublayoutScrollBarsAlwaysVisible = sublayoutScrollBarsAlwaysVisible;
    }

    // RichTextScrollBar
    public boolean isRichTextScrollBarAlwaysVisible() {
        return _richTextScrollBarAlwaysVisible;
    }

    public void setRichTextScrollBarAlwaysVisible(boolean richTextScrollBarAlwaysVisible) {
        _richTextScrollBarAlwaysVisible = richTextScrollBarAlwaysVisible;
    }

    // Others

    public void setAllowsPinchToZoom(boolean allowsPinchToZoom) {
        _allowsPinchToZoom = allowsPinchToZoom;
    }

    public boolean isAllowedPinchToZoom() {
        return _allowsPinchToZoom;
    }

    public void setDisplayLoadingErrors(boolean displayLoadingErrors) {
        _displayLoadingErrors = displayLoadingErrors;
    }

    public boolean displayLoadingErrors() {
        return _displayLoadingErrors;
    }

    /**
     * Set whether to display or not the glass pan
     *
     * @param displayGlassPan
     */
    public void setDisplayGlassPan(boolean displayGlassPan) {
        _displayGlassPan = displayGlassPan;
    }

    public boolean displayGlassPan() {
        return _displayGlassPan;
    }
}
