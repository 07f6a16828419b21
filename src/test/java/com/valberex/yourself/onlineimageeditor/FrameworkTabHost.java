package com.valberex.yourself.onlineimageeditor;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list of its own and never puts their
 * indicators into the TabWidget, which the gallery screen styles. This shadow and its TabSpec,
 * set in robolectric.properties, let the framework's TabHost run as it does on a device.
 */
@Implements(TabHost.class)
public class FrameworkTabHost extends ShadowViewGroup {

    /**
     * Also empty, so each TabSpec's indicator and content are built by the framework and reach the
     * TabWidget.
     */
    @Implements(TabHost.TabSpec.class)
    public static class FrameworkTabSpec {
    }
}
