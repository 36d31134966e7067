package com.renvifen.core.modules.shared;

/**
 * Posted on the event bus when a resume starts a new session (after the inactivity window).
 */
public class SessionStartEvent {
    public SessionStartEvent(BaseActivity activity) {
    }
}
