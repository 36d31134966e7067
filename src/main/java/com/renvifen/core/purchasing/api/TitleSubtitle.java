/*
 * Holds text as a title and an optional subtitle, each either a plain string or another instance,
 * so a list of strings becomes a chain nested through the subtitle. getText renders this tree
 * depth first, with a newline between each title and its subtitle, and lays each level's spans
 * over the whole range its part produced. Adding spans, prefixing and upper-casing change the
 * instances in place, and nested instances are held by reference.
 */
package com.renvifen.core.purchasing.api;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A title and a subtitle, each a String or a nested TitleSubtitle, with spans for each part.
 * The text is the title, a line break and the subtitle (when there is one).
 */
public class TitleSubtitle {
    /**
     * Typed as Object so one field can hold either form. Only a String, a TitleSubtitle or null is
     * ever stored, which flatten, append and upper rely on when they cast.
     */
    private Object title;
    private Object subtitle;
    /**
     * The spans for each part, applied in order over that part's full rendered range.
     */
    private final List<Object> titleSpans = new ArrayList<Object>();
    private final List<Object> subtitleSpans = new ArrayList<Object>();

    public TitleSubtitle(String title, String subtitle) {
        // The Object cast selects the private constructor; without it the call would resolve to
        // this same constructor.
        this((Object) title, subtitle);
    }

    public TitleSubtitle(TitleSubtitle title, String subtitle) {
        this((Object) title, subtitle);
    }

    public TitleSubtitle(String title, TitleSubtitle subtitle) {
        this((Object) title, subtitle);
    }

    public TitleSubtitle(TitleSubtitle title, TitleSubtitle subtitle) {
        this((Object) title, subtitle);
    }

    private TitleSubtitle(Object title, Object subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    /**
     * The strings in order as a chain: the first is the title, the rest nest in the subtitle.
     */
    public static TitleSubtitle titleSubtitleFromStringCollection(Collection<String> strings) {
        // The collection must hold at least one string, since chain calls next without a hasNext
        // check.
        return chain(strings.iterator());
    }

    private static TitleSubtitle chain(Iterator<String> strings) {
        String first = strings.next();
        // E.g. [a, b, c] gives (a, (b, (c, null))), which getText renders as a, b and c on three
        // lines.
        return new TitleSubtitle(first, strings.hasNext() ? chain(strings) : null);
    }

    public List<String> getTitleList() {
        List<String> result = new ArrayList<String>();
        // Flattening is depth first, so the strings come out in the same order getText renders
        // them.
        flatten(title, result);
        flatten(subtitle, result);
        return result;
    }

    private static void flatten(Object part, List<String> result) {
        if (part instanceof TitleSubtitle) {
            result.addAll(((TitleSubtitle) part).getTitleList());
        } else if (part != null) {
            result.add((String) part);
        }
    }

    public CharSequence getText() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        append(text, title, titleSpans);
        // With no subtitle, no trailing newline is added.
        if (subtitle != null) {
            text.append('\n');
            append(text, subtitle, subtitleSpans);
        }
        return text;
    }

    private static void append(SpannableStringBuilder text, Object part, List<Object> spans) {
        // start is taken before appending, so the spans cover exactly this part, including all of
        // its nested text.
        int start = text.length();
        if (part instanceof TitleSubtitle) {
            text.append(((TitleSubtitle) part).getText());
        } else if (part != null) {
            text.append((String) part);
        }
        for (Object span : spans) {
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing over text that is appended
            // later at either edge.
            text.setSpan(span, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * A null argument skips that side, so a span can be added to the title alone.
     */
    public void applySpan(Object titleSpan, Object subtitleSpan) {
        if (titleSpan != null) {
            titleSpans.add(titleSpan);
        }
        if (subtitleSpan != null) {
            subtitleSpans.add(subtitleSpan);
        }
    }

    /**
     * Nested styles go to nested parts; a span for a nested part covers all of it.
     */
    public void applySpan(TitleSubtitleStyle style) {
        applyStyle(title, style.titleStyle, titleSpans);
        applyStyle(subtitle, style.subtitleStyle, subtitleSpans);
    }

    private static void applyStyle(Object part, Object style, List<Object> spans) {
        // A nested style only takes effect on a nested part; if the part is a plain string, the
        // style is dropped.
        if (style instanceof TitleSubtitleStyle) {
            if (part instanceof TitleSubtitle) {
                ((TitleSubtitle) part).applySpan((TitleSubtitleStyle) style);
            }
        } else if (style != null) {
            spans.add(style);
        }
    }

    /**
     * Puts the prefix before the subtitle's first string.
     */
    public TitleSubtitle prependToSubtitle(String prefix) {
        // E.g. (a, (b, c)) with the prefix "x " becomes (a, ("x b", c)): the prefix descends
        // through nested titles to the first string. A null subtitle becomes the prefix itself.
        subtitle = prepend(subtitle, prefix);
        return this;
    }

    private static Object prepend(Object part, String prefix) {
        if (part instanceof TitleSubtitle) {
            TitleSubtitle nested = (TitleSubtitle) part;
            nested.title = prepend(nested.title, prefix);
            return nested;
        }
        return part == null ? prefix : prefix + part;
    }

    /**
     * Uses the default locale and recurses into nested parts in place.
     */
    public void toUppercase() {
        title = upper(title);
        subtitle = upper(subtitle);
    }

    private static Object upper(Object part) {
        if (part instanceof TitleSubtitle) {
            ((TitleSubtitle) part).toUppercase();
            return part;
        }
        return part == null ? null : ((String) part).toUpperCase();
    }
}
