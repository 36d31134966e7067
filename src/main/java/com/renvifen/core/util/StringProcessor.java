package com.renvifen.core.util;

/**
 * Fills app-specific tokens into text.
 */
public interface StringProcessor {
    String process(String string);

    String process(int stringRes);
}
