/*
 * Robolectric tests for two list rows of the app. The first renders LocationAdapter rows for two
 * places, where only the second place is chosen. It inflates row 0 fresh and then passes that same
 * view back for row 1, so the check mark has to be set for each position rather than carried over
 * from the old row. The second test checks that three numeric drawable ids name the expected
 * resources and that each one decodes as a bitmap.
 */
package com.melbevex.gx.ipioffice.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.model.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdapterRowsTest {

    /**
     * Robolectric's application supplies the resources and the inflation context for both tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void locationRowsTickOnlyTheChosenPlace() {
        ArrayList<Location> places = new ArrayList<Location>();
        for (String name : new String[] { "当前位置", "图书馆" }) {
            Location place = new Location();
            place.name = name;
            place.address = name + "地址";
            places.add(place);
        }
        // Only index 1 is marked, so row 0 must show its tick as INVISIBLE, which keeps the row's
        // layout space, and not as GONE.
        places.get(1).isChecked = true;
        LocationAdapter adapter = new LocationAdapter(app, places);
        // The FrameLayout only serves as the parent passed to getView; it never holds the rows.
        FrameLayout list = new FrameLayout(app);
        View first = adapter.getView(0, null, list);
        assertEquals("当前位置", ((TextView) first.findViewById(R.id.tv_location_name)).getText().toString());
        assertEquals("当前位置地址", ((TextView) first.findViewById(R.id.tv_location_address)).getText().toString());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.tv_location_checked).getVisibility());
        // A recycled row follows the new place's choice.
        assertEquals(View.VISIBLE, adapter.getView(1, first, list).findViewById(R.id.tv_location_checked).getVisibility());
    }

    @Test
    public void pictureIdsWrittenAsNumbersAreTheirImages() {
        // "drawable://" + id as PictureForSendAdapter and MyFileAdapter write them: the image
        // loader opens the raw resource and decodes it.
        Resources res = app.getResources();
        // Checking each literal id's entry name ties the number to its drawable, so this fails as
        // soon as a resource build gives those names other ids.
        assertEquals("img_take_photo", res.getResourceEntryName(2131165553));
        assertEquals("img_yunfile_wenjianjia", res.getResourceEntryName(2131165742));
        assertEquals("img_yunfile_wenjianjia_encode", res.getResourceEntryName(2131165743));
        for (int id : new int[] { 2131165553, 2131165742, 2131165743 }) {
            // BitmapFactory.decodeStream returns null for a stream it cannot decode, so
            // assertNotNull shows that each raw resource is a real image.
            assertNotNull(BitmapFactory.decodeStream(res.openRawResource(id)));
        }
    }
}
