/*
 * Lists the user's Facebook friends, grouped under the first letter of each name, and starts a
 * game with whichever friend is tapped. onCreateView builds the adapter over displayedList and
 * wires the tap and connect handlers. If Facebook is already authenticated it loads friends at
 * once; otherwise it shows only the connect button. loadFacebookFriends keeps the contacts with a
 * positive id in contactList and copies them into displayedList, which the adapter holds by
 * reference. Text typed in the menu's search view goes to the adapter's filter, which applies
 * filterFunction to each contact.
 */
package com.renvifen.core.modules.invite;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.cydero.functional.FP;
import com.cydero.viewutils.GroupComparator;
import com.cydero.viewutils.ModelDrivenListView;
import com.cydero.viewutils.adapters.GroupableAdapter;
import com.cydero.viewutils.interfaces.FilterFunction;
import com.cydero.viewutils.interfaces.ModelDrivenViewProvider;
import com.cydero.viewutils.providers.ModelDrivenViewProviderImpl;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.invite.contacts.Contact;
import com.renvifen.core.modules.invite.contacts.ContactManager;
import com.renvifen.core.modules.invite.widgets.ContactView;
import com.renvifen.core.modules.login.ConnectContext;
import com.renvifen.core.modules.newGameMenu.CreateGameDataSource;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.social.facebook.FacebookHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StartGameTabFragment extends BaseFragment {

    private static final String TAG = StartGameTabFragment.class.getCanonicalName();
    /**
     * loadFacebookFriends replaces this reference with a new filtered list. displayedList below is
     * never reassigned, because the adapter was handed that exact list object; it is only cleared
     * and refilled in place.
     */
    List<Contact> contactList = new ArrayList<Contact>();
    List<Contact> displayedList = new ArrayList<Contact>();
    private View facebookButton;
    private ModelDrivenListView<Contact> listView;
    private GroupableAdapter<Contact, View, String, View> adapter;
    /**
     * Handler for the connect button. A successful connection loads friends; a cancel leaves the
     * button as it is.
     */
    private View.OnClickListener facebookConnectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FacebookConnectHelper.connect(StartGameTabFragment.this.getActivity(), new FacebookConnectHelper.OnConnectListener() {
                @Override
                public void onConnect() {
                    loadFacebookFriends();
                }

                @Override
                public void onCancel() {
                    // Do nothing
                }
            }, ConnectContext.INVITE_FRIENDS);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is not invoked, so the search view would never be
        // added.
        setHasOptionsMenu(true);
        final View root = inflater.inflate(R.layout.invite_tab_fragment, container, false);
        listView = (ModelDrivenListView) root.findViewById(R.id.contactList);
        listView.setFastScrollEnabled(true);
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        facebookButton = root.findViewById(R.id.connectToFacebook);
        facebookButton.setOnClickListener(facebookConnectOnClickListener);
        final String text = gimmeString(R.string.start_a_new_game);
        // The adapter gets displayedList itself, so the in-place refill in loadFacebookFriends
        // shows up after notifyDataSetChanged. groupComparator and groupProvider supply the letter
        // header rows.
        adapter = new GroupableAdapter<Contact, View, String, View>(
                getActivity(),
                displayedList,
                new ContactView.ContactViewProvider(text),
                groupComparator,
                groupProvider
        );
        adapter.setFilterFunction(filterFunction);
        listView.setModelDrivenAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include group header rows. isItem skips taps on headers, so only
                // real contact rows are cast to Contact.
                if (adapter.isItem(position)) {
                    // Creates a game against the tapped contact's user id. On success it opens the
                    // game screen with a "game.VIEW" intent that carries the new game id; a failed
                    // creation is ignored.
                    CreateGameDataSource.createGame(((Contact) adapter.getItem(position)).getUserId(), true, new CreateGameDataSource.GameCreateListener() {
                        @Override
                        public void onGameCreated(@NotNull String gameId) {
                            startActivity(new Intents.Builder("game.VIEW").add("game.id", gameId).toIntent());
                        }

                        @Override
                        public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason) {
                        }
                    }, Enums.StartContext.Friend);
                }
            }
        });
        // An authenticated user sees the list straight away and the fetch starts now. Otherwise
        // only the connect button is visible until the user connects.
        if (FacebookHelper.getInstance().isAuthenticated()) {
            facebookButton.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            loadFacebookFriends();
        } else {
            facebookButton.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        return root;
    }

    private void loadFacebookFriends() {
        // The spinner stays up until the fetch callback hides it.
        showSpinner(R.string.loading);
        ContactManager.getInstance().fetchFacebookContacts(new ContactManager.ContactListener() {
            @Override
            public void onContactsLoaded(List<? extends Contact> contacts) {
                hideSpinner();
                // Keeps only contacts whose id is above zero. For example, ids [5, 0, -1] leave
                // just the contact with id 5.
                StartGameTabFragment.this.contactList = FP.filter(new Predicate<Contact>() {
                    @Override
                    public boolean apply(Contact contact) {
                        return contact.getId() > 0;
                    }
                }, contacts);

                // Refills in place rather than assigning a new list, since the adapter still
                // points at this object.
                displayedList.clear();
                displayedList.addAll(contactList);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.invite_menu, menu);
        // Removes the send action from the shared invite menu and moves share into the overflow,
        // leaving search as the visible action.
        menu.removeItem(R.id.action_send);
        menu.findItem(R.id.menu_item_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        final MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchItem = ((SearchView) item.getActionView());
        searchItem.setQueryHint(this.getActivity().getString(R.string.name));
        searchItem.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Every change to the query re-runs the adapter filter, which calls filterFunction
                // for each contact. Returning true marks the change as handled, while submit
                // returns false and leaves it to the default behaviour.
                adapter.getFilter().filter(s);
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Builds the header rows, using one layout for every group. recycle reuses the base view and
     * sets its text to the group string, which is the first character produced by
     * groupComparator.getGroup.
     */
    private final ModelDrivenViewProvider<String, View> groupProvider = new ModelDrivenViewProviderImpl<String, View>() {
        @Override
        public View recycle(LayoutInflater inflater, @Nullable View convertView, ViewGroup parent, String item) {
            View view = super.recycle(inflater, convertView, parent, item);
            ((TextView) view.findViewById(R.id.headerText)).setText(item);
            return view;
        }

        @Override
        protected int[] defineLayouts() {
            return new int[]{R.layout.home_gamelist_category_header};
        }

        @Override
        public int getLayout(String item) {
            return R.layout.home_gamelist_category_header;
        }
    };

    /**
     * A contact matches when any space-separated word of its lowercased name starts with the
     * lowercased query. For example, "Anna Lee" with query "Le" splits into ["anna", "lee"], and
     * "lee" starts with "le", so it matches. Query "nn" does not match, because it is not a prefix
     * of either word.
     */
    private final FilterFunction<Contact> filterFunction = new FilterFunction<Contact>() {
        @Override
        public boolean filter(final Contact item, final CharSequence constraint) {
            final Predicate<String> startsWithQuery = new Predicate<String>() {
                @Override
                public boolean apply(String name) {
                    return name.startsWith(constraint.toString().toLowerCase());
                }
            };

            final Predicate<Contact> matchingContacts = new Predicate<Contact>() {
                @Override
                public boolean apply(Contact contact) {
                    String[] splitName = contact.getName().toLowerCase().split(" ");
                    List<String> splitNameList = (Arrays.asList(splitName));
                    return FP.find(startsWithQuery, splitNameList) != null;
                }
            };
            return matchingContacts.apply(item);
        }
    };

    /**
     * The group key is the name's first character with its case kept. Groups are ordered by
     * String.compareTo, so "B" sorts before "a". Within a group, contacts are ordered by Contact's
     * own compareTo.
     */
    private final GroupComparator<Contact, String> groupComparator = new GroupComparator<Contact, String>() {
        @Override
        public String getGroup(Contact item) {
            return item.getName().substring(0, 1);
        }

        @Override
        protected int groupCompare(String lhs, String rhs) {
            return lhs.compareTo(rhs);
        }

        @Override
        protected int itemCompare(Contact lhs, Contact rhs) {
            return lhs.compareTo(rhs);
        }
    };

}
