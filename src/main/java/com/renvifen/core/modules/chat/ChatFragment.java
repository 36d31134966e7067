/*
 * Shows one game's chat with one opponent and sends new messages. onNewIntent takes the game,
 * opponent and room from the intent, shows the room's cached messages and fetches the game. The
 * reply to that fetch and to each sent message goes to one handler, which builds the messages,
 * hands them to the room, marks them read if the fragment is resumed and redraws. Until such an
 * intent arrives room is null, so sending and marking read do nothing.
 */
package com.renvifen.core.modules.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.modules.chat.api.ChatMessageCreateRequest;
import com.renvifen.core.modules.game.api.v2.V2GameGetRequest;
import com.renvifen.core.modules.newGameMenu.api.v2.Message;
import com.renvifen.core.modules.newGameMenu.api.v2.V2GameGetResponse;
import com.renvifen.core.modules.shared.LaunchIntentFragment;
import com.renvifen.jarcore.chat.model.ChatMessage;

import java.util.ArrayList;

/**
 * The chat of one game with one opponent: its messages, read while shown, and a field to send one.
 */
public class ChatFragment extends LaunchIntentFragment {
    public static final String EXTRA_OPPONENT_DISPLAY_NAME = "chat.opponentDisplayName";

    /**
     * Shared through ChatManager per opponent and game, so its unread count outlives this
     * fragment.
     */
    private ChatRoom room;
    private String gameId;
    private String opponentName;
    private TextView title;
    private EditText text;
    private ArrayAdapter<ChatMessage> adapter;

    /** The game's messages, from loading it or from sending one. */
    private final TypedAsyncHttpResponseHandler<V2GameGetResponse> messagesHandler =
            new TypedAsyncHttpResponseHandler<V2GameGetResponse>(new TypeToken<APIResponse<V2GameGetResponse>>() { }) {
                @Override
                public void onSuccess(APIResponse<V2GameGetResponse> response) {
                    ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
                    for (Message m : response.getData().getMessages()) {
                        messages.add(m.build());
                    }
                    room.onMessagesLoaded(messages);
                    // Messages that arrive while the fragment is not resumed stay unread until
                    // onResume marks them read.
                    if (isResumed()) {
                        room.markRead();
                    }
                    show();
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_fragment, container, false);
        title = (TextView) view.findViewById(R.id.chatOpponent);
        text = (EditText) view.findViewById(R.id.chatText);
        adapter = new ArrayAdapter<ChatMessage>(getActivity(), android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                ChatMessage message = getItem(position);
                // The user's own messages get the you label and sit on the right; the opponent's
                // get the opponent's name and sit on the left.
                boolean mine = message.getSenderId() == prefs.getUserId();
                row.setText(getString(R.string.chat_message, mine ? getString(R.string.chat_you) : opponentName, message.getText()));
                row.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
                row.setTextColor(getResources().getColor(R.color.home_text));
                return row;
            }
        };
        ((ListView) view.findViewById(R.id.chatMessages)).setAdapter(adapter);
        view.findViewById(R.id.chatSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = text.getText().toString().trim();
                // An empty message is not sent.
                if (room != null && message.length() > 0) {
                    // The field is cleared at once; the list changes only when the server answers
                    // with the game.
                    text.setText("");
                    APIAsyncClient.run(new ChatMessageCreateRequest(gameId, message), messagesHandler);
                }
            }
        });
        return view;
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (Intents.isTargetAction(intent, "chat.VIEW")) {
            gameId = intent.getStringExtra("game.id");
            opponentName = intent.getStringExtra(EXTRA_OPPONENT_DISPLAY_NAME);
            // Without a sender id this is 0, which keys a different room than the real opponent.
            long opponent = intent.getLongExtra("com.renvifen.core.push.senderId", 0);
            room = ChatManager.getInstance().getRoomForOpponentAndGameId(opponent, gameId);
            title.setText(getString(R.string.chat_title, opponentName));
            show();
            APIAsyncClient.run(new V2GameGetRequest(gameId), messagesHandler);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (room != null) {
            room.markRead();
        }
    }

    private void show() {
        // Before onCreateView the adapter is null and nothing is drawn; room must already be set.
        if (adapter != null) {
            adapter.clear();
            adapter.addAll(room.getMessages());
        }
    }
}
