package mobi.mivino.vega.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.ActionBar;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;
import androidx.appcompat.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import mobi.mivino.vega.AnimRes;
import mobi.mivino.vega.ArrayResIds;
import mobi.mivino.vega.DrawableRes;
import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.PluralsRes;
import mobi.mivino.vega.SettingsManager;
import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.VegaFeature;
import mobi.mivino.vega.ViewResIds;
import mobi.mivino.vega.fragment.ChoiceDialogFragment;
import mobi.mivino.vega.fragment.MessageDialog;
import mobi.mivino.vega.util.LabelMap;
import mobi.mivino.vega.util.TextFormat;

/**
 * The Class VegaSessionActivity.  Provide basic facilities used by the operational screens of
 * Vega (such as browsing folders, viewing videos, etc.).
 */
public class VegaSessionActivity extends BaseActivity implements Handler.Callback
{

    /** True if the device is running 3.0 or above. */
	private static final boolean isHoneycombOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    // internal references
    private MenuItem refreshItem, searchItem;
    private TextView titleView;
    private Toast toast;
    
    Handler handler;

    // properties
    /** The current path featured by the screen. */
    String currentPath;
    /** Whether refresh button should be enabled. */
    private boolean refreshEnabled;
    /** Whether search button should be enabled. */
    private boolean searchEnabled;
    /** Whether refresh operation is still in progress. */
    private boolean refreshing;
    /** Whether the search view is open. */
    boolean searching;
    /** The last reported progress value. */
    private int progress;
    
    /** The name labels for the sorting options. */
    private LabelMap sortHelper;
    
    /** The media router used for finding Google Cast devices. */
    MediaRouter mediaRouter;
    
    /** 
     * The media route selector used to define what type of Google Cast 
     * devices can be discovered. 
     */
    private MediaRouteSelector routeSelector;
    
    /** A route callback for acting on Google Cast routes. */
    private MediaRouter.Callback routeCallback;
    
    /** Creates an instance. */
	protected VegaSessionActivity()
	{
		// 3 sets bits 1 and 2, so the refresh button is shown and search stays off. Bit 1 is only
		// passed on to the base class.
		this(3);
	}

    /**
     * Instantiates a new activity.
     *
     * @param features the feature flags; bit 2 shows the refresh button
     * and bit 4 the search item
     */
	protected VegaSessionActivity(int features)
	{
    	// The base class gets the full mask. Here only bit 2 (refresh) and bit 4 (search) are
    	// read.
    	super(features);
    	refreshEnabled = (features & 2) != 0;
    	searchEnabled = (features & 4) != 0;
	}

    /**
     * Message 1 carries the chosen sort option's index in arg1. Message 2 collapses the search
     * view. Returning false lets the Handler's own handleMessage run as well.
     */
    public boolean handleMessage(Message msg)
    {
    	if (msg.what == 1)
    	{
            // arg1 is an index into the sorting labels loaded in onCreate. The matching key, not
            // the label, is handed on.
            onSortOrderChanged(sortHelper.getKey(msg.arg1));
    	}
    	else if (msg.what == 2)
    	{
			resetSearch();
    	}
    	return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    // Window features must be requested before any content view is set. The determinate bar is
	    // only used on 3.0 and above.
	    if (isHoneycombOrLater)
	    {
			supportRequestWindowFeature(Window.FEATURE_PROGRESS);
	    }
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		handler = new Handler(this);
	    sortHelper = new LabelMap(this).addResources(ArrayResIds.list_sorting, ArrayResIds.list_sorting_values);
		// Starts in the refreshing state, so the refresh item is created disabled until
		// stopLoading runs.
		refreshing = true;
	    searching = false;
	    
	    // establish a media router from the application context
	    mediaRouter = MediaRouter.getInstance(getApplicationContext());
        routeSelector = new MediaRouteSelector.Builder()
        .addControlCategory("android.media.intent.category.LIVE_AUDIO")
        .addControlCategory("android.media.intent.category.REMOTE_PLAYBACK")
        .build();
        
        // establish a callback that reverts Google Cast selections which are not allowed
        routeCallback = new SessionRouteCallback(this);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	    // Discovery is requested only between onStart and onStop, and the callback is removed in
	    // onStop.
	    if (mediaRouter != null)
	    {
	    	mediaRouter.addCallback(routeSelector, routeCallback, 
	    			MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
	    	// Makes the selected route match the selector again when the screen becomes visible.
	    	mediaRouter.updateSelectedRoute(routeSelector);
	    }
	}
	
	@Override
	protected void onStop()
	{
	    if (mediaRouter != null)
	    {
	    	mediaRouter.removeCallback(routeCallback);
	    }
		super.onStop();
	}

    @Override
	public boolean onSearchRequested()
    {
		return searchEnabled ? openSearch() : super.onSearchRequested();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if (refreshEnabled)
		{
			refreshItem = menu.add(0, 0, 0, StringIds.menu_refresh)
					.setIcon(DrawableRes.op_refresh)
		    		.setOnMenuItemClickListener(new RefreshMenuListener(this));
			MenuItemCompat.setShowAsAction(refreshItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
			// Applies a refreshing state set before the menu existed, when refreshItem was still
			// null.
			setRefreshing(refreshing);
		}
		
		if (searchEnabled)
		{
			// Order values place items as search 40, sort 50, cast 90 (30 below 3.0) and logout
			// 99, so logout is always last.
			searchItem = menu.add(0, 0, 40, StringIds.menu_search)
					.setIcon(DrawableRes.op_search);
			MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
			setupSearchView();
		}

		// display sort options
		if (currentSortOrder() != null)
		{
			// The sort item only appears when a subclass reports a current sort order, so
			// SortMenuListener never passes null from the base implementation.
			MenuItem sortItem = menu.add(0, 0, 50, StringIds.menu_sorting)
					.setIcon(DrawableRes.op_sort)
		    		.setOnMenuItemClickListener(new SortMenuListener(this));
			MenuItemCompat.setShowAsAction(sortItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		
	    if (mediaRouter != null)
	    {
			MediaRouteActionProvider mediaRouteActionProvider = 
					new MediaRouteActionProvider(this);
			mediaRouteActionProvider.setRouteSelector(routeSelector);
		    // Below 3.0 the cast item gets order 30, ahead of search and sort.
		    final MenuItem mediaRouteMenuItem = menu.add(0, 0, 
		    		Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? 90 : 30, 
		    		StringIds.menu_google_cast);
		    MenuItemCompat.setActionProvider(mediaRouteMenuItem, mediaRouteActionProvider);
			MenuItemCompat.setShowAsAction(mediaRouteMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
	    }
	    
		// display logout button
		MenuItem logoutItem = menu.add(0, 0, 99, StringIds.menu_logout)
				.setIcon(DrawableRes.op_logout)
	    		.setOnMenuItemClickListener(new LogoutMenuListener(this));
		MenuItemCompat.setShowAsAction(logoutItem, MenuItem.SHOW_AS_ACTION_NEVER);
		return super.onCreateOptionsMenu(menu);
	}
	
	private void setupSearchView()
    {
		// attach the collapsible search view to the search item
		MenuItemCompat.setActionView(searchItem, LayoutRes.bar_search);
		MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
	    MenuItemCompat.setOnActionExpandListener(searchItem, new SearchActionListener(this));
		
	    // The cast relies on LayoutRes.bar_search inflating a support SearchView.
	    final SearchView searchView = (SearchView)MenuItemCompat.getActionView(searchItem);
		searchView.setOnQueryTextListener(new SearchQueryListener(this, searchView));
		searchView.setOnCloseListener(new SearchCloseListener(this));
    }

	/**
	 * Returns true only when the search item exists and is expanded. A true result from
	 * showUpgradeDialog keeps it closed.
	 */
	protected boolean openSearch()
    {
		boolean blocked = VegaFeature.showUpgradeDialog(this, StringIds.menu_search);
		if (!blocked && searchItem != null)
		{
	        MenuItemCompat.expandActionView(searchItem);
	        return true;
		}
        return false;
    }

	protected void resetSearch()
    {
        if (searchItem != null)
        {
        	MenuItemCompat.collapseActionView(searchItem);
        }
        // Dropping the toast makes the next showSearchResult build a new one.
        if (toast != null)
        {
        	toast.cancel();
        	toast = null;
        }
    }

	/**
	 * result > 0 shows "done", result < 0 shows "halted", and 0 shows how many of total items were
	 * found. Nothing is shown unless the search view is open.
	 */
	protected void showSearchResult(int total, int result)
    {
        if (searching)
        {
        	if (toast == null)
        	{
        		// One toast is reused so repeated results replace the text rather than stacking.
        		toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        	}
        	if (result > 0)
        	{
        		toast.setText(StringIds.msg_search_done);
        	}
        	else if (result < 0)
        	{
        		toast.setText(StringIds.msg_search_halted);
        	}
        	else
        	{
                String items = getResources().getQuantityString(
                		PluralsRes.item_count, total, total);
        		toast.setText(getString(StringIds.msg_search_found, items));
        	}
        	toast.show();
        }
    }

	/**
	 * Surrounds a non-empty query without wildcards with '*'.
	 *
	 * @param query the search query.
	 * @return the query to search for.
	 */
	static String wrapWildcard(String query)
	{
		// Non-empty queries without '*' or '?' are wrapped: "abc" becomes "*abc*", while "a*c" and
		// "" are unchanged. query must not be null.
		return query.length() > 0 && !query.contains("*") && !query.contains("?") ? "*" + query + "*" : query;
	}

	protected boolean isSearching()
	{
		return searching;
	}
	
	protected void onSearchOpened()
	{
	}
	
	protected void onSearchChanged(String query)
	{
	}
	
	protected void onSearchSubmitted(String query)
	{
	}
	
	protected void onSearchClosed()
	{
	}

    @Override
	public void onLowMemory()
	{
		super.onLowMemory();
		SettingsManager.getInstance().clearTransientValues();
	}
    
    private void setRefreshing(boolean state)
    {
        refreshing = state;
        // Resetting progress to 0 lets updateProgress show the bar again on the next load.
        progress = 0;
        if (refreshItem != null)
        {
        	refreshItem.setEnabled(!refreshing);
        }
    }
    
    /**
     * Returns the path of the currently displayed folder or media.
     *
     * @return the current folder or media.
     */
    protected String currentSortOrder()
    {
    	return null;
    }
    
    protected void onRefresh()
    {
    	// to be implemented by subclasses
    }

	protected Handler getHandler()
	{
		return handler;
	}
	
	/**
	 * This method should be implemented by the subclasses
	 * to apply the desired path.
	 * 
	 * @param path the path to activate.
	 */
	protected void navigateToPath(String path)
	{
		// The base class handles only null, empty and "/" by returning to the server list.
		// Subclasses handle other paths.
		if (path == null || path.length() == 0 || path.equals("/"))
		{
			openServerList();
		}
	}
	
	protected void updateTitle(String text)
	{
		currentPath = text;
	    ActionBar actionBar = getSupportActionBar();
	    if (honeycombOrLater)
	    {
		    actionBar.setTitle(TextFormat.getFileName(text, true));
	    }
	    else
	    {
	    	// Below 3.0 a clickable custom title view is built once and reused. Tapping it opens
	    	// the parent folder popup.
	    	if (titleView == null)
	    	{
		    	actionBar.setDisplayShowTitleEnabled(false);
		    	actionBar.setDisplayShowCustomEnabled(true);
		    	actionBar.setCustomView(LayoutRes.bar_title);
				View view = actionBar.getCustomView();
			    titleView = (TextView)view.findViewById(ViewResIds.bar_title);
			    view.setClickable(true);
			    view.setOnClickListener(new FolderClickListener(this));
	    	}
	    	titleView.setText(TextFormat.getFileName(text, true));
	    }
	}
	
	protected void onSortOrderChanged(String sortOrder)
	{
		// to be implemented by the subclass
	}

    protected void startLoading()
    {
        setRefreshing(true);
        // Loading starts indeterminate. The determinate bar stays hidden until updateProgress gets
        // a value.
        if (isHoneycombOrLater)
        {
            setSupportProgress(0);
            setSupportProgressBarVisibility(false);
        }
        setSupportProgressBarIndeterminateVisibility(true);
    }

    protected void updateProgress(int value)
    {
        if (isHoneycombOrLater)
        {
        	// The bar is shown only on the first value strictly between 0 and 10000, the window
        	// progress maximum. Later values just move it.
        	if (progress == 0 && value > 0 && value < Window.PROGRESS_END)
        	{
                // show the progress bar
            	setSupportProgressBarVisibility(true);
        	}
        	setSupportProgress(value);
        }
        // Also stored below 3.0, so the first-value check stays consistent.
        progress = value;
    }

	protected void stopLoading()
    {
        setRefreshing(false);
        if (isHoneycombOrLater)
        {
            setSupportProgressBarVisibility(false);
        }
        setSupportProgressBarIndeterminateVisibility(false);
    }

	protected void openServerList()
	{
        Intent intent = new Intent("mobi.mivino.vega.action.VIEW_SERVER").setPackage(getPackageName());
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance and drops the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(AnimRes.slide_right_in, AnimRes.slide_right_out);
	}

	protected void openMainScreen()
	{
        Intent intent = new Intent("mobi.mivino.vega.action.MAIN").setPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(AnimRes.transition_in, AnimRes.transition_out);
	}
	
	protected void showInfoFailDialog()
	{
		// Showing a dialog after the state is saved throws IllegalStateException. The dialog is
		// then not shown.
		try
		{
			MessageDialog.newFatal(StringIds.title_info_fail,
					StringIds.msg_info_fail).show(getSupportFragmentManager(), "info-fail");
		}
		catch (IllegalStateException e)
		{
		}
	}
	
	protected void showAudioFailDialog()
	{
		try
		{
			MessageDialog.newFatal(StringIds.title_audio_fail,
					StringIds.msg_audio_fail).show(getSupportFragmentManager(), "audio-fail");
		}
		catch (IllegalStateException e)
		{
		}
	}
	
	protected void showSortDialog(String selected)
	{
		try
		{
			// The dialog gets a message with what 1, which handleMessage maps through sortHelper.
			ChoiceDialogFragment.newInstance(StringIds.menu_sorting,
					sortHelper, selected, handler.obtainMessage(1))
					.show(getSupportFragmentManager(), "sort");
		}
		catch (IllegalStateException e)
		{
		}
	}
	
}
