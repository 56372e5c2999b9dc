package com.github.mikephil.charting.a;

import java.util.ArrayList;

/**
 * Holds the x labels and the datasets, with totals cached at construction.
 */
public abstract class j<T extends k<? extends l>> {

	/**
	 * the maximum y-value over all DataSets
	 */
	protected float a = 0f;

	/**
	 * the minimum y-value over all DataSets
	 */
	protected float b = 0f;

	/**
	 * all x values of this data object
	 */
	protected ArrayList<String> c;

	/**
	 * array that holds all the different DataSet objects this data object represents
	 */
	protected ArrayList<T> d;

	/**
	 * sum of the absolute y-value sums of all DataSets
	 */
	private float e = 0f;

	/**
	 * total entry count across all DataSets
	 */
	private int f = 0;

	/**
	 * average length of the x-value labels
	 */
	private float g = 0f;

	/**
	 * The DataSet objects are associated with the given x-values.
	 *
	 * @param xVals   a string-array of x-values the chart represents
	 * @param dataSets an array of DataSet objects containing y-value data
	 */
	public j(ArrayList<String> xVals, ArrayList<T> dataSets) {
		this.c = xVals;
		this.d = dataSets;
		
		// Totals are computed only here, so later edits to c or d leave them unchanged.
		a();
	}

	private void a() {
		// The length check runs first, so a dataset longer than the labels throws before any
		// totals are set.
		d(d);
		a(d);

		b(d);

		c(d);

		b();
	}

	/**
	 * calculates the average length (in characters) across all x-vals strings
	 */
	private void b() {
		// Empty labels give an average of 1.
		if (c.size() != 0) {

			// The sum starts at 1, not 0. For example, "Mon" and "Tue" give (1 + 6) / 2 = 3.5.
			float labelLength = 1f;
			
			for (int i = 0; i < c.size(); i++) {
				labelLength += c.get(i).length();
			}

			g = labelLength / c.size();
		} else {
			g = 1f;
		}
	}

	/**
	 * throws if any DataSet has more entries than there are x-values
	 */
	private void d(ArrayList<T> sets) {
		if(sets != null)
		for (int i = 0; i < sets.size(); i++) {
			// xVals must not be null, or c.size() throws here.
			if (sets.get(i).h().size() > c.size())
				throw new IllegalArgumentException("One or more of the DataSet Entry arrays " +
						"are longer than the x-values array of this ChartData object.");
		}
	}

	/**
	 * Returns the DataSet at the given index, or null if the index is out of range.
	 */
	public T a(int index) {
		if (d == null || index < 0 || index >= d.size())
			return null;

		return d.get(index);
	}

	/**
	 * Returns the DataSet object that contains the given Entry object. Or null, if the Entry does not exist in any DataSet.
	 */
	public T a(l e) {

		if (e == null)
			return null;

		// Unlike a(int), this needs d to be non-null.
		for (int i = 0; i < d.size(); i++) {

			T set = d.get(i);

			for (int j = 0; j < set.g(); j++) {

				if (e.a(set.d(e.f()))) // not really efficient implementation
					return set;
			}
		}

		return null;
	}

	/**
	 * 获取最小y值和最大y
	 * calculates the minimum and maximum y-values over all datasets
	 *
	 * @param dataSets the dataset array to evaluate (possible null )
	 */
	protected void a(ArrayList<T> dataSets) {

		// A null or empty list sets both min and max to 0.
		if (dataSets == null || dataSets.size() < 1) { // empty data

			a = 0f;
			b = 0f;
		} else {

			// Seeding from the first set, not from 0, keeps a max below zero or a min above zero.
			b = dataSets.get(0).j();
			a = dataSets.get(0).k();

			for (int i = 0; i < dataSets.size(); i++) {

				if (dataSets.get(i).j() < b)
					b = dataSets.get(i).j();

				if (dataSets.get(i).k() > a)
					a = dataSets.get(i).k();
			}
		}
	}

	protected void b(ArrayList<T> sets) {

		e = 0;
		if (sets != null) {
			for (int i = 0; i < sets.size(); i++) {
				// Each set's sum counts as its absolute value, so sums of -5 and 5 give 10.
				e += Math.abs(sets.get(i).i());
			}
		}
	}

	/**
	 * Returns the number of DataSets this object contains.
	 */
	public int c() {
		return d == null ? 0 : d.size();
	}

	protected void c(ArrayList<T> sets) {
		f = 0;
		if (sets != null) {
			int count = 0;
			for (int i = 0; i < sets.size(); i++) {
				count += sets.get(i).g();
			}
			f = count;
		}
	}

	/**
	 * Returns the minimum y-value this data object contains.
	 */
	public float d() {
		return b;
	}

	/**
	 * Returns the maximum y-value this data object contains.
	 */
	public float e() {
		return a;
	}

	public float f() {
		return g;
	}

	/**
	 * Returns the sum of the absolute values across all DataSets.
	 */
	public float g() {
		return e;
	}

	/**
	 * Returns the total entry count across all DataSets the ChartData represents.
	 */
	public int h() {
		return f;
	}

	public ArrayList<String> i() {
		return c;
	}

	public ArrayList<T> j() {
		return d;
	}
	
	public int k() {
		// Throws if the x-value list is null.
		return c.size();
	}
	
}
