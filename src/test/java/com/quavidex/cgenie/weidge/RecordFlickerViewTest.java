/*
 * Lays a RecordFlickerView out 100 pixels from its parent's origin, draws it into a bitmap of its
 * own size, and checks that the pixel at its centre is not fully transparent.
 */
package com.quavidex.cgenie.weidge;

import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recording level bars. */
@RunWith(RobolectricTestRunner.class)
public class RecordFlickerViewTest {

    @Test
    public void theCentreBarIsDrawnAtTheViewsCentreWhereverItSits() {
        RecordFlickerView view = new RecordFlickerView(RuntimeEnvironment.getApplication());
        int exactly = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        view.measure(exactly, exactly);
        // With this offset, a bar placed from the view's left and top rather than from its width
        // and height would miss the centre.
        view.layout(100, 100, 400, 400);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Point 150,150 is the view's own centre, because draw paints in the view's coordinates,
        // where the layout offset does not apply.
        assertNotEquals(0, bitmap.getPixel(150, 150));
    }
}
