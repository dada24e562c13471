package com.sc.taxishark.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Empty shadow: the framework's own TabSpec runs instead of Robolectric's fake. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
