package com.sc.taxishark.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Empty shadow: the framework's own TabHost runs instead of Robolectric's fake. It extends
 * ShadowViewGroup because Robolectric casts a view's shadow to ShadowView.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
