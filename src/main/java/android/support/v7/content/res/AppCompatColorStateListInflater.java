/*
 * Turns a color state list XML document into a ColorStateList. createFromXml finds the root start
 * tag and checks it, then inflate walks the selector's direct item children and reads each one's
 * color, alpha and state attributes. Both methods share one parser that only moves forward, so
 * inflate must begin right after the selector start tag where createFromXml stopped. The
 * AttributeSet built from that parser always describes whichever tag the parser is on. Each item
 * adds one color and one state spec at the same index.
 */
package android.support.v7.content.res;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.Xml;

import com.dravaro.puzzle.naruto.keren.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pairs a parsed ColorStateList with the Configuration it was built under; both fields are fixed
 * at construction.
 */
class AppCompatColorStateListInflater {
    final ColorStateList value;
    final Configuration configuration;
    
    AppCompatColorStateListInflater(ColorStateList colorStateList, Configuration configuration)
    {
        this.value = colorStateList;
        this.configuration = configuration;
    }
    
    /**
     * Parses a color state list whose root element must be "selector". Any other root tag, or a
     * document with no start tag, throws XmlPullParserException.
     */
    public static ColorStateList createFromXml(Resources resources, XmlPullParser parser, Resources.Theme theme)
            throws IOException, XmlPullParserException
    {
        ColorStateList result;
        // The set reads from the parser itself, so in inflate it gives the attributes of the item
        // start tag just reached.
        AttributeSet attrs = Xml.asAttributeSet(parser);
        int type;
        // skip ahead to the first start tag or the end of the document
        while(true) {
            type = parser.next();
            if ((type == XmlPullParser.START_TAG) || (type == XmlPullParser.END_DOCUMENT)) {
                break;
            }
        }
        // For example, a layout whose root is LinearLayout reaches the throw below with the
        // parser's position in the message, as the test expects.
        if (type == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (!name.equals("selector")) {
                StringBuilder message = new StringBuilder().append(parser.getPositionDescription()).append(": invalid color state list tag ");
                throw new XmlPullParserException(message.append(name).toString());
            } else {
                // The parser still sits on the selector start tag here, and inflate measures depth
                // from that tag.
                result = inflate(resources, parser, attrs, theme);
            }
        } else {
            throw new XmlPullParserException("No start tag found");
        }
        return result;
    }

    /**
     * Collects one state spec and one color per "item" child, keeping document order.
     * ColorStateList picks the first matching spec, so earlier items take precedence.
     */
    private static ColorStateList inflate(Resources resources, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws IOException, XmlPullParserException
    {
        // Direct children of the selector sit one level deeper. The depth check below skips start
        // tags nested any further.
        int innerDepth = (parser.getDepth() + 1);
        // Starting size of the working arrays; they are cut down to listSize only at the end.
        int initialCapacity = 20;
        int[][] stateSpecList = new int[initialCapacity][];
        int[] colorList = new int[initialCapacity];
        int listSize = 0;
        while(true) {
            int type = parser.next();
            if (type == XmlPullParser.END_DOCUMENT) {
                break;
            }
            int depth = parser.getDepth();
            // the end tag of the enclosing selector
            if ((depth < innerDepth) && (type == XmlPullParser.END_TAG)) {
                break;
            }
            // Start tags deeper than innerDepth, and direct children with any other name, add
            // nothing to the lists.
            if ((type == XmlPullParser.START_TAG) && (depth <= innerDepth) && parser.getName().equals("item")) {
                int[] styleable = R.styleable.ColorStateListItem;
                TypedArray array;
                // With a theme, attribute values that point at theme attributes can be resolved;
                // without one, only plain resource values are read.
                if (theme != null) {
                    array = theme.obtainStyledAttributes(attrs, styleable, 0, 0);
                } else {
                    array = resources.obtainAttributes(attrs, styleable);
                }
                // magenta is the fallback when no color is given
                int baseColor = array.getColor(R.styleable.ColorStateListItem_android_color, Color.MAGENTA);
                float alphaMod = 1.0f;
                // android:alpha is read first. alpha is used only when android:alpha is absent, and
                // the multiplier stays 1.0 when neither is set.
                if (!array.hasValue(R.styleable.ColorStateListItem_android_alpha)) {
                    if (array.hasValue(R.styleable.ColorStateListItem_alpha)) {
                        alphaMod = array.getFloat(R.styleable.ColorStateListItem_alpha, 1.0f);
                    }
                } else {
                    alphaMod = array.getFloat(R.styleable.ColorStateListItem_android_alpha, 1.0f);
                }
                // Returned to its pool once color and alpha are read; nothing below uses array.
                array.recycle();
                int stateCount = 0;
                int attributeCount = attrs.getAttributeCount();
                // Sized for the worst case, where every attribute is a state; color and alpha
                // attributes leave unused slots that the trim below drops.
                int[] stateSpec = new int[attributeCount];
                int i = 0;
                while(i < attributeCount) {
                    int stateResId = attrs.getAttributeNameResource(i);
                    // Color and alpha are values, not states, so they are left out of the spec.
                    if (!((stateResId == android.R.attr.color) || ((stateResId == android.R.attr.alpha) || (stateResId == R.attr.alpha)))) {
                        int stateValue;
                        // A state set to true is stored as its positive resource id and false as
                        // the negated id. For example, state_pressed="false" becomes -id.
                        if (attrs.getAttributeBooleanValue(i, false)) {
                            stateValue = stateResId;
                        } else {
                            stateValue = (-stateResId);
                        }
                        stateSpec[stateCount] = stateValue;
                        stateCount++;
                    }
                    i++;
                }
                // Keeps only the stateCount filled entries. An item with just color and alpha
                // yields an empty spec, which matches every state.
                int[] trimmedSpec = StateSet.trimStateSet(stateSpec, stateCount);
                // Example: a base alpha of 255 with alphaMod 0.5 gives round(127.5) = 128.
                colorList = GrowingArrayUtils.append(colorList, listSize, ColorUtils.setAlphaComponent(baseColor, Math.round(Color.alpha(baseColor) * alphaMod)));
                stateSpecList = GrowingArrayUtils.append(stateSpecList, listSize, trimmedSpec);
                listSize++;
            }
        }
        // Copies exactly listSize entries, so ColorStateList gets no trailing null specs or unused
        // colors.
        int[] colors = new int[listSize];
        int[][] stateSpecs = new int[listSize][];
        System.arraycopy(colorList, 0, colors, 0, listSize);
        System.arraycopy(stateSpecList, 0, stateSpecs, 0, listSize);
        // The two arrays have equal length listSize. An empty selector gives zero entries.
        return new ColorStateList(stateSpecs, colors);
    }
}
