/*
 * Builds OKEmptyView in code from an AttributeSet holding emptyText and noticesText and puts it in
 * an activity. It then checks that the inflated children show both texts and that the notice line
 * is visible.
 */
package com.lorvavik.phone.commons.views;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.lorvavik.phone.commons.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The build's chain: aapt-made R ids, styleables and layouts, inflated by the app's own view in an activity. */
@RunWith(RobolectricTestRunner.class)
public class OKEmptyViewTest {
    @Test
    public void inflatesItsLayoutAndAppliesItsAttributes() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The built attribute set takes the place of layout XML, so the view's constructor reads
        // these values through its styleable attributes.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.emptyText, "No resources yet")
                .addAttribute(R.attr.noticesText, "Pull to refresh")
                .build();
        OKEmptyView view = new OKEmptyView(activity, attrs);
        activity.setContentView(view);

        assertEquals("No resources yet", ((TextView) view.findViewById(R.id.empty_text)).getText().toString());
        TextView notice = view.findViewById(R.id.empty_text_notes);
        // With noticesText given, the notice line must be VISIBLE.
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("Pull to refresh", notice.getText().toString());
    }
}
