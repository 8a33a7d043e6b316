// Stand-in for androidx.preference's PreferenceInflater (an AAR served only by Google's repository):
// builds a preference hierarchy from preference XML read with the Resources' XmlResourceParser.
// A tag is a class name, either in androidx.preference (PreferenceScreen, PreferenceCategory,
// Preference, CheckBoxPreference, SwitchPreference, ListPreference, ...) or fully qualified; an
// <intent> tag sets its parent's intent and an <extra> tag adds to its extras.
package androidx.preference;

import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * Turns a preference XML resource into a tree. The first start tag becomes the root group unless
 * one is passed in. Each child tag is built by reflection through a (Context, AttributeSet)
 * constructor, cached per tag name in a static map, then added to its parent and filled
 * recursively. Intent and extra tags fill in the parent's intent and extras. Bare tag names
 * resolve only in androidx.preference, and class-lookup and XML-parse failures come out as
 * InflateException.
 */
final class PreferenceInflater {
    private static final String DEFAULT_PACKAGE = "androidx.preference.";
    private static final String INTENT_TAG_NAME = "intent";
    private static final String EXTRA_TAG_NAME = "extra";
    private static final HashMap<String, Constructor<?>> CONSTRUCTOR_MAP = new HashMap<>();

    private final Context mContext;
    private final PreferenceManager mPreferenceManager;

    PreferenceInflater(Context context, PreferenceManager preferenceManager) {
        mContext = context;
        mPreferenceManager = preferenceManager;
    }

    Preference inflate(int resource, PreferenceGroup root) {
        XmlResourceParser parser = mContext.getResources().getXml(resource);
        try {
            return inflate(parser, root);
        } finally {
            parser.close();
        }
    }

    private Preference inflate(XmlPullParser parser, PreferenceGroup root) {
        AttributeSet attrs = Xml.asAttributeSet(parser);
        try {
            int type;
            do {
                type = parser.next();
            } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
            if (type != XmlPullParser.START_TAG) {
                throw new InflateException(parser.getPositionDescription() + ": No start tag found!");
            }
            Preference xmlRoot = createItemFromTag(parser.getName(), attrs);
            PreferenceGroup result;
            if (root == null) {
                result = (PreferenceGroup) xmlRoot;
                result.onAttachedToHierarchy(mPreferenceManager);
            } else {
                result = root;
            }
            rInflate(parser, result, attrs);
            return result;
        } catch (XmlPullParserException | IOException e) {
            InflateException ex = new InflateException(e.getMessage());
            ex.initCause(e);
            throw ex;
        }
    }

    private Preference createItemFromTag(String name, AttributeSet attrs) {
        try {
            Constructor<?> constructor = CONSTRUCTOR_MAP.get(name);
            if (constructor == null) {
                Class<?> clazz = null;
                ClassLoader classLoader = mContext.getClassLoader();
                if (name.indexOf('.') < 0) {
                    clazz = Class.forName(DEFAULT_PACKAGE + name, false, classLoader);
                } else {
                    clazz = Class.forName(name, false, classLoader);
                }
                constructor = clazz.getConstructor(Context.class, AttributeSet.class);
                constructor.setAccessible(true);
                CONSTRUCTOR_MAP.put(name, constructor);
            }
            return (Preference) constructor.newInstance(mContext, attrs);
        } catch (ReflectiveOperationException | ClassCastException e) {
            InflateException ie = new InflateException(attrs.getPositionDescription()
                    + ": Error inflating class " + name);
            ie.initCause(e);
            throw ie;
        }
    }

    private void rInflate(XmlPullParser parser, Preference parent, AttributeSet attrs)
            throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        int type;
        while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                && type != XmlPullParser.END_DOCUMENT) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (INTENT_TAG_NAME.equals(name)) {
                try {
                    parent.setIntent(Intent.parseIntent(mContext.getResources(), parser, attrs));
                } catch (IOException e) {
                    XmlPullParserException ex = new XmlPullParserException("Error parsing preference");
                    ex.initCause(e);
                    throw ex;
                }
            } else if (EXTRA_TAG_NAME.equals(name)) {
                mContext.getResources().parseBundleExtra(EXTRA_TAG_NAME, attrs, parent.getExtras());
                skipCurrentTag(parser);
            } else {
                Preference item = createItemFromTag(name, attrs);
                ((PreferenceGroup) parent).addItemFromInflater(item);
                rInflate(parser, item, attrs);
            }
        }
    }

    private static void skipCurrentTag(XmlPullParser parser) throws XmlPullParserException, IOException {
        int outerDepth = parser.getDepth();
        int type;
        do {
            type = parser.next();
        } while (type != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth));
    }
}
