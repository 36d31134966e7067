/*
 * Sends log calls on to Timber.DebugTree and catches IllegalFormatException, so a format string
 * that does not match its arguments is reported rather than thrown to the caller. Verbose, debug,
 * info and warn calls fall back to the error-level method with the exception and the raw message.
 * Error-level calls fall back to printing the stack trace. Debug calls without a throwable are
 * formatted here and split into chunks by the private method.
 */
package com.renvifen.jarcore.util.log;

import java.util.IllegalFormatException;

import timber.log.Timber;

public class AndroidLogger extends Timber.DebugTree {

    @Override
    public void v(String message, Object... args) {
        try {
            super.v(message, args);
        } catch (IllegalFormatException e) {
            // On a bad format, log the exception at error level with the unformatted message.
            e(e, message);
        }
    }

    @Override
    public void v(Throwable t, String message, Object... args) {
        try {
            super.v(t, message, args);
        } catch (IllegalFormatException e) {
            e(e, message);
        }
    }

    @Override
    public void d(String message, Object... args) {
        try {
            // Formatting here means the chunking below measures the final text, and a bad format
            // throws before anything is logged.
            d(String.format(message, args), true);
        } catch (IllegalFormatException e) {
            e(e, message);
        }
    }

    @Override
    public void d(Throwable t, String message, Object... args) {
        try {
            super.d(t, message, args);
        } catch (IllegalFormatException e) {
            e(e, message);
        }
    }

    @Override
    public void i(String message, Object... args) {
        try {
            super.i(message, args);
        } catch (IllegalFormatException e) {
            e(e, message);
        }
    }

    @Override
    public void i(Throwable t, String message, Object... args) {
        try {
            super.i(t, message, args);
        } catch (IllegalFormatException e) {
            e(e, message);
        }
    }

    @Override
    public void w(String message, Object... args) {
        try {
            super.w(message, args);
        } catch (IllegalFormatException e) {
            e(e, message);
        }
    }

    @Override
    public void w(Throwable t, String message, Object... args) {
        try {
            super.w(t, message, args);
        } catch (IllegalFormatException e) {
            e(e, message);
        }
    }

    @Override
    public void e(String message, Object... args) {
        try {
            super.e(message, args);
        } catch (IllegalFormatException e) {
            // Printing the stack trace instead of calling e again keeps this method from calling
            // back into itself.
            e.printStackTrace();
        }
    }

    @Override
    public void e(Throwable t, String message, Object... args) {
        try {
            super.e(t, message, args);
        } catch (IllegalFormatException e) {
            e.printStackTrace();
        }
    }

    // Logs long messages in 4000-character chunks, prefixing each chunk when split.
    private void d(String message, boolean isFirstPass) {
        String open = "";
        // A message of at most 4000 characters gets no prefix on its first pass, but every later
        // pass is marked as a continuation.
        if (message.length() > 4000 || !isFirstPass) {
            if (isFirstPass) {
                open = "Start: ";
            } else {
                open = " Cont: ";
            }
        }

        if (message.length() > 4000) {
            super.d(open + message.substring(0, 4000));
            // For example, 9000 characters log as "Start: " plus 4000, then " Cont: " plus 4000,
            // then " Cont: " plus the last 1000.
            d(message.substring(4000), false);
        } else {
            super.d(open + message);
        }
    }
}
