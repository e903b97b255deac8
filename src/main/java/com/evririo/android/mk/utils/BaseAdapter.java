/*
 * Generic list adapter that keeps a List<T> and hands view creation to subclasses through
 * getItemView, passing the inflater and application context captured at construction. The mutator
 * methods change the backing list directly and do not call notifyDataSetChanged, so callers must
 * do that to refresh the view.
 */
package com.evririo.android.mk.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

	/**
	 * The constructor replaces this empty list with the caller's own list object, so changes made
	 * to that list outside the adapter show up here.
	 */
	protected List<T> items = new ArrayList<>();

	protected LayoutInflater inflater;
	private final Context context;

	public BaseAdapter(Activity activity, List<T> items) {
		// Null activity or items fail fast with IllegalStateException.
		if (activity == null || items == null) {
			throw new IllegalStateException("don't pass null values to BaseAdapter");
		}
		this.items = items;

		inflater = activity.getLayoutInflater();
		// The application context is kept instead of the activity, so item views receive a context
		// not tied to one activity's lifecycle.
		context = activity.getApplicationContext();
	}

	public abstract View getItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater, Context context);

	protected Context getApplicationContext() {
		return context;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = getItemView(position, convertView, parent, inflater, context);
		if (v == null) {
			throw new NullPointerException("getItemView() cannot return null");
		}
		return v;
	}

	@Override public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	public Context getContext() {
		return context;
	}

	public List<T> getItems() {
		return items;
	}

	public void setItems(List<T> items) {
		this.items = items;
	}

	public void removeItem(int position) {
		items.remove(position);
	}

	public void removeItem(T item) {
		items.remove(item);
	}

	public void addAll(List<T> items) {
		this.items.addAll(items);
	}

	public void add(T item) {
		this.items.add(item);
	}

	public void add(int position, T item) {
		this.items.add(position, item);
	}

	public void clear() {
		items.clear();
	}

	@Override
	public int getCount() {
		// A null list, for example after setItems(null), counts as zero items.
		if (items != null) {
			return items.size();
		} else {
			return 0;
		}
	}

	@Override
	public T getItem(int position) {
		// Positions outside the list, or no list at all, yield null instead of an exception.
		final boolean inBounds = items != null && position >= 0 && position < this.items.size();
		if (inBounds) {
			return items.get(position);
		} else {
			return null;
		}
	}

	@Override
	public boolean isEmpty() {
		return items.isEmpty();
	}

}
