package com.sc.taxishark.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** Empty shadow: the framework's ActivityGroup starts its child activities for real. */
@Implements(ActivityGroup.class)
public class RealActivityGroup {
}
