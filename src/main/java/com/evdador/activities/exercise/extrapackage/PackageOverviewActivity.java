/*
 * Shows the detail page of one extra package, chosen by an integer id in the launching intent:
 * localized title and description, activity count, category, level, supplier, price and a large
 * avatar. The price button starts a payment through SendPaymentCommand and passes this activity as
 * the listener. A reported payment completion or any error closes the page. Activity results go to
 * the payment command before the default handling.
 */
package com.evdador.activities.exercise.extrapackage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.evdador.R;
import com.evdador.activities.CustomActionBarRoboActivity;
import com.evdador.model.ExerciseModel;
import com.evdador.model.api.exercise.ExtraPackage;
import com.evdador.model.api.exercise.PackageLevel;
import com.evdador.model.api.exercise.PackageSupplier;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;
import com.evdador.utils.network.BitmapLoader;
import com.evdador.utils.parse.LanguageUtil;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class PackageOverviewActivity extends CustomActionBarRoboActivity implements View.OnClickListener, OnSimpleCompleteListener {

	// Constants
	private static final int NO_ID = -1;
	/**
	 * Intent extra key for the package id; PackagesActivity puts the id here as an int.
	 */
	public static final String PACKAGE_ID_EXTRA = "PackageIdExtra";

	// Injected
	@InjectView(R.id.avatar_img) protected ImageView imgAvatar;
	@InjectView(R.id.title_lbl) protected TextView lblTitle;
	@InjectView(R.id.activities_lbl) protected TextView lblActivities;
	@InjectView(R.id.primary_category_lbl) protected TextView lblPrimaryCategory;
	@InjectView(R.id.level_lbl) protected TextView lblLevel;
	@InjectView(R.id.supplier_lbl) protected TextView lblSupplier;
	@InjectView(R.id.description_lbl) protected TextView lblDescription;
	@InjectView(R.id.price_btn) protected TextView btnPrice;
	@InjectResource(R.drawable.actionbar_background_back_arrow) protected Drawable imgActionbarBackground;
	@InjectResource(R.string.package_free) protected String free;
	@InjectResource(R.string.package_price_sign) protected String priceSign;
	@InjectResource(R.string.installed) protected String installed;
	@InjectResource(R.string.bought) protected String bought;
	@InjectResource(R.array.categories) protected String[] categories;
	@Inject protected LanguageUtil languageUtil;
	@Inject protected ExerciseModel exerciseModel;
	@Inject protected SendPaymentCommand sendPayment;

	// Local
	private ExtraPackage extraPackage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_package_overview);
		setup();
	}

	private void setup() {
		// A missing extra yields NO_ID, and the model is still queried. If the id is NO_ID or
		// unknown, every view keeps its layout content.
		int id = getIntent().getIntExtra(PACKAGE_ID_EXTRA, NO_ID);
		extraPackage = exerciseModel.getPackageById(id);
		if (id != NO_ID && extraPackage != null) {
			String titleText;
			if (languageUtil.isSwedish()) {
				titleText = extraPackage.svTitle;

			} else {
				titleText = extraPackage.title;
			}

			lblTitle.setText(titleText);

			String activities = "" + extraPackage.count;
			lblActivities.setText(activities);

			int categoryId = extraPackage.categoryId;
			// Index 0 and out-of-range ids are never shown; with five categories, categoryId 2
			// shows categories[2] and categoryId 5 shows nothing.
			if (categoryId > 0 && categoryId < categories.length) {
				lblPrimaryCategory.setText(categories[categoryId]);
			}

			String levelName = "";
			PackageLevel level = exerciseModel.getLevelById(extraPackage.levelId);
			if (level != null) {
				if (languageUtil.isSwedish()) {
					levelName = level.svTitle;

				} else {
					levelName = level.title;
				}
			}

			lblLevel.setText(levelName);

			String supplierName = "";
			PackageSupplier supplier = exerciseModel.getSupplierById(extraPackage.supplierId);
			if (supplier != null) {
				supplierName = supplier.title;
			}

			lblSupplier.setText(supplierName);

			String descriptionText = (languageUtil.isSwedish()) ? extraPackage.svDescription : extraPackage.description;
			lblDescription.setText(descriptionText);

			setupPrice(extraPackage);

			setupAvatar(extraPackage);
		}
	}

	/**
	 * Uses the same cache-then-load pattern as the list rows, but keyed by the full avatar rather
	 * than the thumbnail. There is no tag check, since the page shows a single package.
	 */
	private void setupAvatar(final ExtraPackage extraPackage) {
		// Try to set bitmap if it's in cache
		if (!setBitmap(extraPackage)) {
			// Otherwise load and retry
			BitmapLoader bitmapLoader = new BitmapLoader(this, new OnSimpleCompleteListener() {

				@Override
				public void onError(String resultCode, Exception ex) {
				}

				@Override
				public void onComplete(SimpleCompleteResult result) {
					setBitmap(extraPackage);
				}
			}, 360, 176);

			bitmapLoader.execute(extraPackage.avatar);
		}
	}

	/**
	 * Draws the cached avatar as the view's background, not as its image, and returns false when
	 * the cache has nothing yet.
	 */
	private boolean setBitmap(ExtraPackage extraPackage) {
		boolean isHandled = false;
		Bitmap bitmap = exerciseModel.getBitmap(extraPackage.avatar);
		if (bitmap != null) {
			// View.setBackground is only available from API 16
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				imgAvatar.setBackground(new BitmapDrawable(getResources(), bitmap));

			} else {
				imgAvatar.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
			}


			isHandled = true;
		}

		return isHandled;
	}

	private void setupPrice(ExtraPackage extraPackage) {
		// An installed package (any exercises present) gets a non-clickable button with no
		// listener, so onPriceClick cannot run for it.
		if (extraPackage.exercises != null && !extraPackage.exercises.isEmpty()) {
			btnPrice.setClickable(false);
			btnPrice.setText(installed);

		} else {
			// Uses the same parsing as the list rows: a price of "29" displays as the price sign
			// plus "29.0", and an absent or zero price shows the free text.
			Double priceNumber = extraPackage.price != null ? Double.parseDouble(extraPackage.price) : 0;
			String priceText = priceNumber > 0 ? priceSign + priceNumber : free;
			btnPrice.setText(priceText);

			btnPrice.setOnClickListener(this);
		}
	}

	@Override
	protected void setupActionBar() {
		super.setupActionBar();

		// Setup actionbar
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(imgActionbarBackground);
			// The home-as-up arrow arrives in onOptionsItemSelected as android.R.id.home and is
			// treated as back.
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		default:
			isHandled = super.onOptionsItemSelected(item);
			break;
		}

		return isHandled;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		case R.id.price_btn:
			onPriceClick();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the payment identifier as "g" followed by the package id, so id 42 becomes "g42", and
	 * passes this activity as both context and result listener. extraPackage is non-null here
	 * because the button only gets its listener after setup found the package.
	 */
	private void onPriceClick() {
		sendPayment.execute(this, this, "g" + extraPackage.id.toString());
	}

	/**
	 * Closes the page only when the payment command reports the result code "PaymentSendComplete";
	 * any other result leaves it open.
	 */
	@Override
	public void onComplete(SimpleCompleteResult result) {
		if (result != null && result.getResultCode() != null && result.getResultCode().equals("PaymentSendComplete")) {
			finish();
		}
	}

	/**
	 * Any payment error closes the page.
	 */
	@Override
	public void onError(String resultCode, Exception ex) {
		finish();
	}

	/**
	 * The payment command gets the first chance at the result; only results it does not claim
	 * reach the default handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!sendPayment.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
