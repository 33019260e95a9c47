/*
 * Lists the available extra packages with a search field in the action bar, and opens the detail
 * page for a tapped package. The adapter starts with an empty list. filterCases re-runs
 * PackageFilter over the model's packages with the current query, which fills and sorts the rows;
 * it runs on each resume, and SearchController receives it through the CaseFilterable interface.
 * Back and home presses first collapse or consume the search before leaving the screen.
 */
package com.evdador.activities.exercise.extrapackage;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evdador.R;
import com.evdador.activities.CustomActionBarRoboActivity;
import com.evdador.model.api.exercise.ExtraPackage;
import com.evdador.utils.billing.IabHelper;
import com.evdador.utils.billing.IabResult;
import com.evdador.utils.billing.Inventory;
import com.evdador.utils.billing.SkuDetails;
import com.evdador.utils.interfaces.CaseFilterable;

import java.util.ArrayList;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class PackagesActivity extends CustomActionBarRoboActivity implements View.OnClickListener, CaseFilterable {

	// Injected
	@InjectView(R.id.packages_list) protected ListView listPackages;
	@InjectResource(R.drawable.actionbar_background_back_arrow) protected Drawable imgActionbarBackground;

	// Local
	protected Menu menu;
	protected SearchController searchController;
	protected PackageListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_packages);
		setup();
	}

	/**
	 * Reports in-app billing SKU details for the ids "test", "sub" and "list" as log lines and
	 * toasts. A failed query reports the failure, and an inventory holding none of the three is
	 * dumped whole.
	 */
	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				Log.d("evdador", "Problem getting data: " + result);
				Toast.makeText(PackagesActivity.this, "Problem getting data: " + result, 1).show();
				
			} else {
				SkuDetails data = inventory.getSkuDetails("test");
				SkuDetails list = inventory.getSkuDetails("list");
				SkuDetails sub = inventory.getSkuDetails("sub");
				// The || chain stops at the first SKU found, so at most one price is shown,
				// checked in the order test, sub, list.
				if (! (showData(data, "Test price: ") || showData(sub, "Sub price: ") || showData(list, "List price: ")) ) {
					Log.d("evdador", "No data: " + inventory.toString());
					Toast.makeText(PackagesActivity.this, "No data: " + inventory.toString(), 1).show();
				}
			}
		}
	};

	/**
	 * Returns true only when details were present and shown, which is what stops the chain above.
	 */
	private boolean showData(SkuDetails data, String text) {
		boolean success = true;
		if (data != null) {
			Log.d("evdador", text + data.getPrice());
			Toast.makeText(PackagesActivity.this, text + data.getPrice(), 1).show();
			
		} else {
			success = false;
		}
		return success;
	}

	private void setup() {

		// Starts empty; the first filter pass in onResume supplies the rows.
		adapter = new PackageListAdapter(this, new ArrayList<ExtraPackage>());

		listPackages.setAdapter(adapter);
		listPackages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ExtraPackage extraPackage = adapter.getItem(position);
				// Rows without a package or id open nothing; otherwise the id goes to the detail
				// page as an int extra.
				if (extraPackage != null && extraPackage.id != null) {
					Intent intent = new Intent(PackagesActivity.this, PackageOverviewActivity.class);
					intent.putExtra(PackageOverviewActivity.PACKAGE_ID_EXTRA, extraPackage.id.intValue());
					PackagesActivity.this.startActivity(intent);
				}

			}
		});

	}

	private void bindBillingService() {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
	}

	@Override
	public void filterCases() {
		// Before the options menu exists there is no controller, and the empty query keeps every
		// package.
		adapter.getFilter().filter((searchController != null) ? searchController.getSearchQuery() : "");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-filtering on each resume rebuilds the rows from the model's current packages.
		filterCases();
	}


	@Override
	public void onBackPressed() {
		// The search controller, once the options menu made it, gets the back press first. The
		// activity closes only when the controller did not consume it.
		if (searchController == null || searchController.onBackPressed() == false) {
			super.onBackPressed();
		}
	}

	@Override
	protected void setupActionBar() {
		super.setupActionBar();

		// Setup actionbar
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(imgActionbarBackground);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case android.R.id.home:
				onHomeClick();
				break;

			default:
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu inMenu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.packages, inMenu);
		menu = inMenu;

		// Created here because it needs the inflated menu. Until this runs, searchController stays
		// null, which both filterCases and onBackPressed handle.
		searchController = new SearchController(this, inMenu, this);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = false;

		switch (item.getItemId()) {
			case android.R.id.home:
				isHandled = onHomeClick();
				break;

			default:
				break;
		}

		if (!isHandled) {
			isHandled = super.onOptionsItemSelected(item);
		}

		return isHandled;
	}

	/**
	 * Clears and collapses an open search, then leaves through super.onBackPressed, so the search
	 * controller's back handling is bypassed; it always reports the press as handled. It relies on
	 * menu having been set by onCreateOptionsMenu.
	 */
	private boolean onHomeClick() {
		MenuItem searchViewItem = menu.findItem(R.id.action_search);
		if (searchViewItem == null) {
			super.onBackPressed();

		} else {
			SearchView searchView = (SearchView)MenuItemCompat.getActionView(searchViewItem);
			if (searchView == null) {
				super.onBackPressed();

			} else {
				if (MenuItemCompat.isActionViewExpanded(searchViewItem) || searchView.isIconified() == false) {
					searchView.setQuery("", false);
					searchView.onActionViewCollapsed();
				}

				super.onBackPressed();
			}
		}

		return true;
	}
}
