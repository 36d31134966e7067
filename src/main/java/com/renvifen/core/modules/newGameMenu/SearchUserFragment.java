/*
 * Lets the player search users by name and start a game with a result. The search button and any
 * editor action both call search, which sends a UserSearchRequest. On success, found and the
 * adapter's names are rebuilt together, so a list position maps to the same user. A tap shows the
 * spinner and passes that user's id to CreateGameDataSource.createGame, with OpenCreatedGame as
 * the listener.
 */
package com.renvifen.core.modules.newGameMenu;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.modules.home.api.v3.User;
import com.renvifen.core.modules.newGameMenu.api.v3.UserSearchRequest;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * The user search for starting a game: the users whose name holds the text; a tap starts a
 * game with one. An empty name is not searched.
 */
public class SearchUserFragment extends BaseFragment {
    private EditText name;
    private ListView list;
    private TextView empty;
    /**
     * Users from the latest answer, in the same order as the adapter's names; item clicks index
     * into it by position.
     */
    private final List<User> found = new ArrayList<User>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_user_fragment, container, false);
        name = (EditText) view.findViewById(R.id.searchUserName);
        list = (ListView) view.findViewById(R.id.searchUserList);
        empty = (TextView) view.findViewById(R.id.searchUserEmpty);
        view.findViewById(R.id.searchUserButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        // Any editor action, not only a search key, runs the search; returning true marks the
        // action as handled.
        name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return true;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Application.getAnalytics().log(Analytics.NEW_username_started);
                showSpinner();
                // Uses allowDuplicate false and the Username context; OpenCreatedGame hides the
                // spinner shown just above.
                CreateGameDataSource.createGame(found.get(position).getUserId(), false,
                        new NewGameMenuFragment.OpenCreatedGame(SearchUserFragment.this), Enums.StartContext.Username);
            }
        });
        return view;
    }

    private void search() {
        // Trims first, so text of only spaces counts as empty and no request is sent.
        String text = name.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        APIAsyncClient.run(new UserSearchRequest(text), new TypedAsyncHttpResponseHandler<List<User>>(new TypeToken<APIResponse<List<User>>>() { }) {
            @Override
            public void onSuccess(APIResponse<List<User>> response) {
                // The answer may arrive after the fragment has left its activity; with no activity
                // there is no context for the adapter, so the answer is dropped.
                if (getActivity() == null) {
                    return;
                }
                // Clears and refills found in step with names, so found.get(position) matches the
                // tapped row.
                found.clear();
                List<String> names = new ArrayList<String>();
                for (User user : response.getData()) {
                    found.add(user);
                    names.add(user.getName());
                }
                list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
                // The empty-results text shows only when the answer held no users.
                empty.setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(APIResponse<List<User>> response) {
                // Failure and error both show the network toast and leave the previous results on
                // screen.
                SafeToast.showShort(R.string.having_some_network_issues_);
            }

            @Override
            public void onError(Throwable error) {
                SafeToast.showShort(R.string.having_some_network_issues_);
            }
        });
    }
}
