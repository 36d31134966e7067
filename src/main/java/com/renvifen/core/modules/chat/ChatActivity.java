/*
 * Shows one game's chat by adding a ChatFragment over the content, only on a fresh start, since a
 * restored state brings the fragment back.
 */
package com.renvifen.core.modules.chat;

import android.os.Bundle;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * Hosts the chat of one game.
 */
public class ChatActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChatFragment()).commit();
        }
    }
}
