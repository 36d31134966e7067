package com.renvifen.core.purchasing.api;

/**
 * Styles for the two parts of a TitleSubtitle: each a span, a TitleSubtitleStyle for a nested
 * part, or null for none.
 */
public class TitleSubtitleStyle {
    final Object titleStyle;
    final Object subtitleStyle;

    public TitleSubtitleStyle(Object titleStyle, Object subtitleStyle) {
        this.titleStyle = titleStyle;
        this.subtitleStyle = subtitleStyle;
    }
}
