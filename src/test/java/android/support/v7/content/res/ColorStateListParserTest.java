/*
 * Robolectric tests that run createFromXml on framework resources: one compares the result with
 * the framework's own parse of the same selector, and one feeds a layout and expects a rejection.
 */
package android.support.v7.content.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.res.ColorStateList;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class ColorStateListParserTest {
    private final Resources resources = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void selectorGivesTheFrameworkColours() throws Exception {
        ColorStateList parsed = AppCompatColorStateListInflater.createFromXml(resources,
                resources.getXml(android.R.color.primary_text_dark), null);
        ColorStateList expected = resources.getColorStateList(android.R.color.primary_text_dark, null);
        // A negated id asks for enabled false, the same form inflate stores for a state set to
        // false.
        int[] disabled = {-android.R.attr.state_enabled};
        assertEquals(expected.getColorForState(disabled, 0), parsed.getColorForState(disabled, 0));
        assertEquals(expected.getDefaultColor(), parsed.getDefaultColor());
    }

    @Test
    public void otherRootTagThrows() {
        assertThrows(XmlPullParserException.class,
                () -> AppCompatColorStateListInflater.createFromXml(resources,
                        resources.getXml(android.R.layout.simple_list_item_1), null));
    }
}
