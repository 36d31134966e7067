package com.renvifen.core.modules.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvifen.core.modules.shared.BaseFragment;

/**
 * The chat of one game with one opponent; opening it reads the messages.
 */
public class ChatFragment extends BaseFragment {
    public static final String EXTRA_OPPONENT_DISPLAY_NAME = "chat.opponentDisplayName";

    private ChatRoom room;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();
        long opponent = intent.getLongExtra("com.renvifen.core.push.senderId", 0);
        room = ChatManager.getInstance().getRoomForOpponentAndGameId(opponent, intent.getStringExtra("game.id"));
        TextView text = new TextView(getActivity());
        text.setText(intent.getStringExtra(EXTRA_OPPONENT_DISPLAY_NAME));
        return text;
    }

    @Override
    public void onResume() {
        super.onResume();
        room.markRead();
    }
}
