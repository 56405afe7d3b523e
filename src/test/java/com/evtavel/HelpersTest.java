/*
 * Robolectric tests that pin down helper behaviour: screen measurement under a fixed device
 * qualifier, the dp cut-off between phone and tablet, how orientation names and ordinals map to
 * values, JSON reading of plain, string-wrapped and truncated text, and which types an edition's
 * map holds after a Java serialization round trip. Each test builds its own input and shares no
 * state with the others.
 */
package com.evtavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evtavel.display.ScreenUtility;
import com.evtavel.enums.DeviceClassification;
import com.evtavel.enums.PageOrientation;
import com.evtavel.model.Edition;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void screenUtilityMeasuresTheDisplayByOrientation() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The qualifier gives 360x640 dp at xhdpi, whose density is 2.0, so portrait is 720x1280
        // px and landscape swaps the pair to 1280x720.
        assertArrayEquals(new int[]{720, 1280}, ScreenUtility.getDimensions(activity, PageOrientation.Portrait));
        assertArrayEquals(new int[]{1280, 720}, ScreenUtility.getDimensionsWithoutSoftNavigationBar(activity, PageOrientation.Landscape));
        assertArrayEquals(new int[]{720, 1280}, ScreenUtility.getDimensions(activity));
        assertEquals(2.0f, ScreenUtility.getDensity(activity), 0f);
        // The string puts 1280 before 720 while the portrait array puts 720 first, so callers must
        // not read it in width_height order.
        assertEquals("1280_720", ScreenUtility.getRealDimensionString(activity));
        assertEquals(360f, ScreenUtility.getMinimumScreenWidthDp(activity), 0f);
    }

    @Test
    public void tabletsStartAt640Dp() {
        // Built without setup(): the dp width is passed in, so the activity's lifecycle need not
        // run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();

        // The cut-off is inclusive: 640 is a tablet and 639.9 is still a phone.
        assertEquals(DeviceClassification.DEVICE_TABLET, activity.getDeviceClassification(640f));
        assertEquals(DeviceClassification.DEVICE_PHONE, activity.getDeviceClassification(639.9f));
        assertEquals(DeviceClassification.DEVICE_TABLET, DeviceClassification.getEnum(1));
        // A code with no matching classification gives null rather than throwing.
        assertNull(DeviceClassification.getEnum(2));
    }

    @Test
    public void unknownOrientationsArePortrait() {
        assertEquals(PageOrientation.Both, PageOrientation.getEnum("both"));
        assertEquals(PageOrientation.Landscape, PageOrientation.getEnum("landscape"));
        // Name matching is case-sensitive, so "Landscape" misses and falls back to Portrait, as
        // does the None ordinal below.
        assertEquals(PageOrientation.Portrait, PageOrientation.getEnum("Landscape"));
        assertEquals(PageOrientation.Portrait, PageOrientation.getEnum(PageOrientation.None.ordinal()));
    }

    @Test
    public void readJSONObjectParsesPlainAndEncodedJsonAndRejectsBrokenText() {
        // Numbers come back as Long, and a JSON string that holds escaped JSON is unwrapped and
        // parsed a second time.
        assertEquals(1L, EvtavelHelper.readJSONObject("{\"a\":1}").get("a"));
        assertEquals(1L, EvtavelHelper.readJSONObject("\"{\\\"a\\\":1}\"").get("a"));
        // Truncated text gives null instead of an exception.
        assertNull(EvtavelHelper.readJSONObject("{\"a\":"));
    }

    @Test
    public void editionMapKeepsItsTypesThroughSerialization() throws Exception {
        Edition edition = new Edition();
        edition.setEditionAppId(9);
        edition.setEditionInternalTimePublic(5L);
        edition.setEditionTimePublic(6);
        edition.setLocal(true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The map is read from the deserialized copy, so it shows what survives serialization.
        new ObjectOutputStream(bytes).writeObject(edition);
        HashMap<Object, Object> map = ((Edition) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject()).getEditionMap();

        assertEquals(23, map.size());
        assertNull(map.get("edition_id"));
        // Int and long setters keep their boxed types (9 as Integer, 5L as Long), but the boolean
        // comes back as the String "true", so readers must compare strings.
        assertEquals(9, map.get("edition_application_id"));
        assertEquals(5L, map.get("edition_internal_time_public"));
        assertEquals(6, map.get("edition_time_public"));
        assertEquals("true", map.get("is_local"));
    }
}
