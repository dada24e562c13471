package com.sc.taxishark.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Empty shadow: the framework's own TabHost runs instead of Robolectric's fake. */
@Implements(TabHost.class)
public class RealTabHost {
}
