package com.sc.taxishark.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Empty shadow: the framework's ActivityGroup starts its child activities for real. It extends
 * ShadowActivity because Robolectric's activity controller casts an activity's shadow to it.
 */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ShadowActivity {
}
