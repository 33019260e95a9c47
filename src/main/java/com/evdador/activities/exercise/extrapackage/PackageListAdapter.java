/*
 * Binds the package list into rows that show the localized title, activity count, level, supplier,
 * price and a thumbnail. The rows come from a replaceable values list rather than ArrayAdapter's
 * own list: PackageFilter swaps in filtered results through setValues, and getCount and getItem
 * read that list. Thumbnails come from the model's bitmap cache, with a BitmapLoader fetch when
 * the cache has none and a tag check that guards against recycled rows.
 */
package com.evdador.activities.exercise.extrapackage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.evdador.R;
import com.evdador.model.ExerciseModel;
import com.evdador.model.api.exercise.ExtraPackage;
import com.evdador.model.api.exercise.PackageLevel;
import com.evdador.model.api.exercise.PackageSupplier;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;
import com.evdador.utils.network.BitmapLoader;
import com.evdador.utils.parse.LanguageUtil;

import java.util.List;

import roboguice.RoboGuice;
import roboguice.inject.InjectResource;

public class PackageListAdapter extends ArrayAdapter<ExtraPackage> {

	// Injected
	@InjectResource(R.string.package_free) protected String free;
	@InjectResource(R.string.package_price_sign) protected String priceSign;
	@InjectResource(R.string.installed) protected String installed;
	@Inject protected LanguageUtil languageUtil;
	@Inject protected ExerciseModel exerciseModel;

	// Local
	private Activity activity;
	private List<ExtraPackage> values;
	private PackageFilter filter;
	private static ViewHolder holder;

	public PackageListAdapter(Activity activity, List<ExtraPackage> list) {
		super(activity, R.layout.package_item, list);
		values = list;
		this.activity = activity;
		filter = new PackageFilter(activity, this);
		RoboGuice.injectMembers(activity, this);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// A fresh row is inflated and its six child views are cached in a ViewHolder tag; a
		// recycled row reuses its holder, so the view lookups happen once per row view.
		if (rowView == null) {
			rowView = LayoutInflater.from(activity).inflate(R.layout.package_item, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) rowView.findViewById(R.id.avatar_img);
			holder.title = (TextView) rowView.findViewById(R.id.title_lbl);
			holder.activities = (TextView) rowView.findViewById(R.id.activities_lbl);
			holder.level = (TextView) rowView.findViewById(R.id.level_lbl);
			holder.supplier = (TextView) rowView.findViewById(R.id.supplier_lbl);
			holder.price = (TextView) rowView.findViewById(R.id.price_lbl);
			rowView.setTag(holder);

		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		// A position past the end of the current list leaves the recycled row's old content in
		// place.
		if (position < values.size()) {
			final ExtraPackage extraPackage = values.get(position);
			if (extraPackage != null) {
				String titleText;
				if (languageUtil.isSwedish()) {
					titleText = extraPackage.svTitle;

				} else {
					titleText = extraPackage.title;
				}

				holder.title.setText(titleText);

				String activities = "" + extraPackage.count;
				holder.activities.setText(activities);

				String levelName = "";
				PackageLevel level = exerciseModel.getLevelById(extraPackage.levelId);
				if (level != null) {
					if (languageUtil.isSwedish()) {
						levelName = level.svTitle;

					} else {
						levelName = level.title;
					}
				}

				holder.level.setText(levelName);

				String supplierName = "";
				PackageSupplier supplier = exerciseModel.getSupplierById(extraPackage.supplierId);
				if (supplier != null) {
					supplierName = supplier.title;
				}

				holder.supplier.setText(supplierName);

				// The price string is parsed as a number, so "29" shows as the price sign followed
				// by "29.0", while a missing or zero price shows the free text; a non-numeric
				// string makes parseDouble throw out of getView.
				Double priceNumber = extraPackage.price != null ? Double.parseDouble(extraPackage.price) : 0;
				String price = (priceNumber > 0) ? (priceSign + priceNumber) : free;
				// A package with any exercises counts as installed, and that label replaces the
				// price.
				if (extraPackage.exercises != null && !extraPackage.exercises.isEmpty()) {
					price = installed;
				}

				holder.price.setText(price);

				// Launch task to get image eventually
				setupAvatarThumb(holder.avatar, extraPackage);
			}
		}

		return rowView;
	}

	/**
	 * A cached thumbnail is shown at once. Otherwise the row is cleared, BitmapLoader fetches it,
	 * and the cache is read again on completion, unless the row shows another package by then. A
	 * load error leaves the row without an image.
	 */
	private void setupAvatarThumb(final ImageView avatar, final ExtraPackage extraPackage) {
		// The completion callback compares this tag by identity, so a row recycled for another
		// package in the meantime keeps its new image.
		avatar.setTag(extraPackage);
		// Try to set bitmap if it's in cache
		if (!setBitmap(avatar, extraPackage)) {
			// Clearing the image stops a recycled row from showing the previous package's
			// thumbnail while this one loads.
			avatar.setImageDrawable(null);
			// Otherwise load and retry
			BitmapLoader bitmapLoader = new BitmapLoader(activity, new OnSimpleCompleteListener() {

				@Override
				public void onError(String resultCode, Exception ex) {
				}

				@Override
				public void onComplete(SimpleCompleteResult result) {
					if (avatar.getTag() == extraPackage) {
						setBitmap(avatar, extraPackage);
					}
				}
			});

			bitmapLoader.execute(extraPackage.avatarThumb);
		}
	}

	/**
	 * Reads the model's bitmap cache by the thumbnail key and reports whether an image was set,
	 * which decides whether a load is started.
	 */
	private boolean setBitmap(ImageView avatar, ExtraPackage extraPackage) {
		boolean isHandled = false;
		Bitmap bitmap = exerciseModel.getBitmap(extraPackage.avatarThumb);
		if (bitmap != null) {
			avatar.setImageBitmap(bitmap);
			isHandled = true;
		}

		return isHandled;
	}


	@Override
	public int getCount() {
		// When values is null the count falls back to ArrayAdapter's own list; any exception is
		// printed and yields zero rows.
		int count = 0;

		try {
			if (values != null) {
				count = values.size();

			} else {
				count = super.getCount();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	@Override
	public ExtraPackage getItem(int position) {
		ExtraPackage item = null;
		if (values != null) {
			item = values.get(position);

		} else {
			item = super.getItem(position);
		}

		return item;
	}

	@Override
	public Filter getFilter() {
		// The constructor already builds the filter, so this branch runs only if the field is
		// null; the new filter is then injected here as well as in its own constructor.
		if (filter == null) {
			filter = new PackageFilter(activity, this);
			Injector injector = RoboGuice.getInjector(activity);
			injector.injectMembers(filter);
		}

		return filter;
	}

	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged afterwards, as
	 * PackageFilter does after sorting.
	 */
	public void setValues(List<ExtraPackage> list) {
		values = list;
	}

	private class ViewHolder {
		public ImageView avatar;
		public TextView title;
		public TextView activities;
		public TextView level;
		public TextView supplier;
		public TextView price;
	}
}
