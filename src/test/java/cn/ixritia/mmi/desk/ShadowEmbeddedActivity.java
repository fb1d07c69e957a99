/*
 * Shadows every Activity so that getParent also returns a parent the framework recorded itself,
 * not only one a test set.
 */
package cn.ixritia.mmi.desk;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * An activity that LocalActivityManager starts inside another (MainActivity's four pages) has
 * that activity as its parent, as on a phone; Robolectric's own shadow only knows parents that a
 * test sets.
 */
@Implements(Activity.class)
public class ShadowEmbeddedActivity extends ShadowActivity {
	@Implementation
	protected Activity getParent() {
		Activity parent = super.getParent();
		// The shadow's own parent wins. Otherwise the real activity's mParent field is read by
		// reflection; the framework's attach fills it for an activity started inside another. A
		// top-level activity still gives null.
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}
}
