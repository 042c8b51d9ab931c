/*
 * Runs the ringtone search screen: an autocomplete input, one list that shows either trend
 * keywords or search results, and an ad banner. An empty key makes processSearch load the keyword
 * list into a ListProclivityAdapter, and any other key loads its first page of ringtones into a
 * SearchAdapter, each on an AsyncTask. Typing actions, suggestion clicks, keyword clicks and
 * setKeySearch all go through doSearchListener, which stores the key, resets the page and starts
 * processSearch. The fields keySearch and lastPage are shared by the first-page search and the
 * load-more path, and processSearchRingtone raises lastPage before each fetch, so callers reset it
 * to 0 before a new search.
 */
package com.cytetra.funnyringtones.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.cytetra.apprater.RateUtils;
import com.cytetra.funnyringtones.MainActivity;
import com.cytetra.funnyringtones.MainApplication;
import com.cytetra.funnyringtones.R;
import com.cytetra.funnyringtones.SearchAutoCompleteTextView;
import com.cytetra.funnyringtones.ThePlayer;
import com.cytetra.funnyringtones.Utils;
import com.cytetra.funnyringtones.adapter.AdapterListRing;
import com.cytetra.funnyringtones.adapter.ListProclivityAdapter;
import com.cytetra.funnyringtones.adapter.SearchAdapter;
import com.cytetra.funnyringtones.adapter.SearchAutoCompleteAdapter;
import com.cytetra.funnyringtones.listener.Event;
import com.cytetra.funnyringtones.listener.EventListener;
import com.cytetra.funnyringtones.model.Ringtone;
import com.cytetra.funnyringtones.request.DownService;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class FragmentSearch extends Fragment implements View.OnClickListener {

    /**
     * Created only when the ad layout exists and the network is up at view creation; otherwise it
     * stays null and the resume, pause and destroy steps skip it.
     */
    protected AdView mAdView = null;
    protected View mLayoutAd = null;
    private static final int THRESHOLD = 2;
    /**
     * Each doSearchListener call sends every listener here an Event of type "Search" holding the
     * key.
     */
    private List<EventListener<String>> mListSearchListener = new ArrayList<>();
    private SearchAdapter searchAdapter;
    private RecyclerView recyclerView;
    private SearchAutoCompleteTextView inputSearch;
    private ImageButton btnSearchTop;
    /**
     * Built on the first empty-key load and then kept, so later keyword loads put this same
     * adapter back on the list.
     */
    private ListProclivityAdapter listProclivityAdapter;
    /**
     * Empty selects the keyword list, one of the two top-list labels selects that list, and any
     * other text runs a paged search.
     */
    private String keySearch;
    /**
     * Number of the last page fetched; because processSearchRingtone increments it first, a value
     * of 0 makes the next fetch ask for page 1.
     */
    private int lastPage = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The cast requires the host activity to be a MainActivity; any other host throws
     * ClassCastException.
     */
    private MainActivity getMainActivty() {
        return (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search_fragment, container, false);
        mLayoutAd = rootView.findViewById(R.id.layout_gms_ads_search);
        // The ad is loaded here only when both checks pass, so a screen opened offline shows no ad
        // until it is created again.
        if (mLayoutAd != null && RateUtils.isNetworkConnected(getActivity())) {
            mLayoutAd.setVisibility(View.VISIBLE);
            // Look up the AdView as a resource and load a request.
            mAdView = mLayoutAd.findViewById(R.id.ad_search);
            mAdView.loadAd(MainApplication.buildAdRequest());
        }
        btnSearchTop = rootView.findViewById(R.id.button_search_top);
        btnSearchTop.setOnClickListener(this);

        inputSearch = rootView.findViewById(R.id.input);
        // Key events from the input arrive in editListener, which decides when a typed key becomes
        // a search.
        inputSearch.setEventListener(editListener);
        inputSearch.setThreshold(THRESHOLD);//will start working from second characters
        inputSearch.setAdapter(new SearchAutoCompleteAdapter(getMainActivty()));
        inputSearch.setLoadingIndicator(rootView.findViewById(R.id.pb_loading_indicator));
        // Choosing a suggestion copies its name into the input and starts a fresh search from page
        // 1 with that name.
        inputSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Ringtone selectedRingtone = (Ringtone) adapterView.getItemAtPosition(position);
                setTextInput(selectedRingtone.name());
                lastPage = 0;
                doSearchListener(selectedRingtone.name());
            }
        });
        recyclerView = rootView.findViewById(R.id.list_search_media);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getMainActivty());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The starting key comes from MainActivity; it must be non-null, because setTextInput
        // reads its length.
        keySearch = getMainActivty().getKeySearch();
        setTextInput(keySearch);
        lastPage = 0;
        processSearch();
        return rootView;
    }

    /**
     * Records the key in the autocomplete adapter before setting the text, then puts the cursor at
     * the end, e.g. "dog" places it at position 3.
     */
    private void setTextInput(String input) {
        ((SearchAutoCompleteAdapter) inputSearch.getAdapter()).setLastKeySearch(input);
        inputSearch.setText(input);
        inputSearch.setSelection(input.length());
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Handed to SearchAdapter as its load-more callback; the first search leaves lastPage at 1, so
     * the first load here fetches page 2, then page 3.
     */
    private AdapterListRing.OnLoadMoreListener onLoadMoreListener = new AdapterListRing.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // With an empty key the list holds trend keywords, and the two top lists are one page
            // each, so there is no next page to load.
            if (!Utils.isEmpty(keySearch) && !isTopList(keySearch)) {
                // The loading row is shown at once, before the delay and the fetch start.
                searchAdapter.showLoading();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Once the 1000 ms delay ends, the next page is fetched on a background
                        // task, and every load moves lastPage up by one.
                        new AsyncTask<String, Void, List<Ringtone>>() {
                            @Override
                            protected List<Ringtone> doInBackground(String... params) {
                                return processSearchRingtone(params[0]);
                            }

                            @Override
                            protected void onPostExecute(List<Ringtone> result) {
                                // Later pages go to updateListRing, while a new search replaces
                                // the rows through setListRing.
                                searchAdapter.updateListRing(result);
                            }
                        }.execute(keySearch);
                    }
                }, 1000);
            }


        }
    };

    /**
     * The event's type string is used as the search key, and its source is the KeyEvent whose
     * action and key code are checked.
     */
    private EventListener<KeyEvent> editListener = new EventListener<KeyEvent>() {
        @Override
        public void onEvent(Event<KeyEvent> evt) {
            KeyEvent event = evt.getSource();
            int actionId = event.getAction();
            String val = evt.getEventType();
            int keyCode = event.getKeyCode();
            if ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
                    (actionId == EditorInfo.IME_ACTION_DONE) ||
                    (actionId == EditorInfo.IME_ACTION_GO) ||
                    (keyCode == KeyEvent.KEYCODE_ENTER) ||
                    ((keyCode == KeyEvent.KEYCODE_DEL) && (val.length() <= 1))) {
                // A Delete that passes the test above, with a key of length 1 or less, becomes an
                // empty key, which brings back the keyword list.
                if (keyCode == KeyEvent.KEYCODE_DEL)
                    val = "";
                lastPage = 0;
                doSearchListener(val);
                // The suggestion list is closed after the search starts.
                inputSearch.dismissDropDown();
            }
        }
    };

    /**
     * Hides the keyboard, stores the key and resets the page before searching, then notifies the
     * listeners; the search starts before any listener runs.
     */
    public void doSearchListener(String key) {
        doFocusEditSearch(View.GONE);
        keySearch = key;
        lastPage = 0;
        processSearch();
        for (EventListener<String> listener : mListSearchListener) {
            // An exception from one listener is logged and the loop goes on to the next one.
            try {
                listener.onEvent(new Event<String>("Search", key));
                System.out.println("Search key: " + key);
            } catch (Exception e) {
                Utils.LOG(e, "Search error");
            }
        }
    }


    /**
     * Focus is always requested; View.VISIBLE shows the keyboard and any other code hides it. The
     * fragment must be attached, as getActivity() supplies the input service.
     */
    public void doFocusEditSearch(int code) {
        inputSearch.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (code == View.VISIBLE)
            inputManager.showSoftInput(inputSearch, InputMethodManager.SHOW_IMPLICIT);
        else
            inputManager.hideSoftInputFromWindow(inputSearch.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * Shows the wait bar and starts the background load for the current keySearch; both branches
     * hide the bar in onPostExecute.
     */
    private void processSearch() {
        final MainActivity activity = getMainActivty();
        activity.showWaitProgressBar();
        if (Utils.isEmpty(keySearch)) {
            lastPage = 0;
            new AsyncTask<String, Void, List<String>>() {
                @Override
                protected List<String> doInBackground(String... params) {
                    List<String> listSearch = new ArrayList<>();
                    // The first row is the upper-cased trends heading, then the two top lists'
                    // labels, followed by the keywords.
                    listSearch.add(MainApplication.get().getString(R.string.search_trends).toUpperCase());
                    listSearch.add(MainApplication.get().getString(R.string.top_new));
                    listSearch.add(MainApplication.get().getString(R.string.top_downloads));
                    // Every row label, the heading included, is sent to doSearchListener as a key
                    // when clicked, so a click on a top-list label leads processSearchRingtone to
                    // that list.
                    listSearch.addAll(DownService.getKeywords());
                    return listSearch;
                }

                @Override
                protected void onPostExecute(List<String> result) {
                    // The bar is hidden before the isAdded check, so it is cleared even when the
                    // fragment has been detached.
                    activity.hideWaitProgressBar();
                    // The user may have left the search meanwhile; a detached fragment shows nothing.
                    if (!isAdded()) {
                        return;
                    }
                    if (listProclivityAdapter == null) {
                        listProclivityAdapter = new ListProclivityAdapter(getMainActivty(), result);
                        listProclivityAdapter.setClickItemListProclivity(new ListProclivityAdapter.ClickItemListProclivity() {
                            @Override
                            public void onItemClick(String itemLabel) {
                                doFocusEditSearch(View.GONE);
                                setTextInput(itemLabel);
                                doSearchListener(itemLabel);
                            }
                        });
                    }
                    // Set on every keyword load, so it replaces a SearchAdapter that was showing
                    // results.
                    recyclerView.setAdapter(listProclivityAdapter);
                }
            }.execute("");
        } else {
            doFocusEditSearch(View.GONE);
            new AsyncTask<String, Void, List<Ringtone>>() {
                @Override
                protected List<Ringtone> doInBackground(String... params) {
                    String key = params[0];
                    return processSearchRingtone(key);
                }

                @Override
                protected void onPostExecute(List<Ringtone> result) {
                    // Update the UI
                    activity.hideWaitProgressBar();
                    if (!isAdded()) {
                        return;
                    }
                    // With no results a toast is shown and the list keeps whatever adapter it had.
                    if (result == null || result.size() == 0) {
                        Toast.makeText(getActivity(), R.string.no_record, Toast.LENGTH_SHORT).show();
                    } else {
                        // The first results create the adapter bound to this RecyclerView with the
                        // load-more callback; later searches reuse it, replacing its rows and
                        // calling setLoaded.
                        if (searchAdapter == null) {
                            searchAdapter = new SearchAdapter(getMainActivty(), result, recyclerView);
                            searchAdapter.setmOnLoadMoreListener(onLoadMoreListener);
                        } else {
                            searchAdapter.setListRing(result);
                            searchAdapter.setLoaded();
                        }
                        // The adapter is attached only when the list holds another one, such as
                        // the keyword adapter, so an attached SearchAdapter is not set again.
                        if (!(recyclerView.getAdapter() instanceof SearchAdapter)) {
                            recyclerView.setAdapter(searchAdapter);
                        }

                    }
                }

            }.execute(keySearch);

        }

    }

    /**
     * Exact, case-sensitive match against the two localized top-list labels; the key must be
     * non-null.
     */
    private boolean isTopList(String key) {
        return key.equals(getString(R.string.top_new)) || key.equals(getString(R.string.top_downloads));
    }

    /**
     * Fetches the next page for key, or the top list that the key labels. A hit that is already
     * downloaded is swapped for the local copy, using Ringtone.equals, which matches hash, id or
     * url.
     */
    private List<Ringtone> processSearchRingtone(String key) {
        // Raised before the fetch, so after a reset to 0 this call asks for page 1; a top-list
        // fetch takes no page but still raises the count.
        lastPage++;
        List<Ringtone> ringtones = new ArrayList<>();
        List<Ringtone> result = key.equals(MainApplication.get().getString(R.string.top_new)) ? DownService.topnewRingtone()
                : key.equals(MainApplication.get().getString(R.string.top_downloads)) ? DownService.topdownRingtone()
                : DownService.searchRingtone(key, lastPage);
        // Results keep their server order, and each one is replaced by its first match in the
        // downloaded list; the fetch result must be non-null, since it is iterated.
        List<Ringtone> downloadedList = Utils.dataDownloaded();
        for (Ringtone ringtone : result) {
            int index = downloadedList.indexOf(ringtone);
            if (index >= 0) {
                Ringtone r = downloadedList.get(index);
                ringtones.add(r);
            } else {
                ringtones.add(ringtone);
            }
        }
        return ringtones;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume the ad reloads when the network is up; if it was never created, the
        // layout is hidden even when the network is now up.
        if (mAdView != null && RateUtils.isNetworkConnected(getActivity())) {
            mLayoutAd.setVisibility(View.VISIBLE);
            mAdView.loadAd(MainApplication.buildAdRequest());
        } else if (mLayoutAd != null) {
            mLayoutAd.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // onDestroyView runs before this method, and both destroy the ad whenever it exists.
        if (mAdView != null) {
            mLayoutAd.setVisibility(View.GONE);
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (mAdView != null) {
            mLayoutAd.setVisibility(View.GONE);
            mAdView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // The shared player is paused whenever this screen is paused.
        ThePlayer.getInstances().pause();
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    public String getKeySearch() {
        return keySearch;
    }

    /**
     * Fills the input and runs a full search, so the search listeners are notified as well.
     */
    public void setKeySearch(String keySearch) {
        setTextInput(keySearch);
        lastPage = 0;
        this.doSearchListener(keySearch);
    }
}
