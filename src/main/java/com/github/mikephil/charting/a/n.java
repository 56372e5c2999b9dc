package com.github.mikephil.charting.a;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import java.util.ArrayList;

public class n extends o<l> {

	/**
	 * the size the filled form
	 */
	private float h = 0.2f;

	/**
	 * the radius of the circle-shape drawn at each data-point
	 */
	private float g = 4f;

	/**
	 * 绘制圆点的颜色
	 */
	private ArrayList<Integer> f = null;

	/**
	 * this is the 'dash' dashed line configuration
	 */
	private DashPathEffect i = null;

	/**
	 * is dashed-line enabled?
	 */
	private boolean j = true;

	private boolean k = false;

	public n(ArrayList<l> yVals, String label) {
		super(yVals, label);

		// initialize colors
		f = new ArrayList<Integer>();

		// default color
		f.add(Color.rgb(140, 234, 255));
	}

	public float b() {
		return h;
	}

	/**
	 * 设置圆点半径
	 * @param size
	 */
	public void a(float size) {
		// The stored radius is the output of l.a, so c() returns that value rather than size.
		this.g = com.github.mikephil.charting.e.l.a(size);
	}
	
	/**
	 * 开启虚线
	 *
	 * @param enabled
	 */
	public void a(boolean enabled) {
		this.j = enabled;
	}

	public void b(boolean enabled) {
		this.k = enabled;
	}
	
	public float c() {
		return g;
	}

	public DashPathEffect d() {
		return i;
	}

	public boolean e() {
		return j;
	}

	public boolean q() {
		return k;
	}

	public int g(int index) {
		// The index wraps around; with 3 colors, index 4 gives color 1. An empty list, as left by
		// r(), throws ArithmeticException.
		return f.get(index % f.size());
	}
	
	/**
	 * Resets the colors array and adds the given color.
	 *
	 * @param color
	 */
	public void h(int color) {
		// Resetting first leaves exactly one color.
		r();
		f.add(color);
	}

	/**
	 * 重置颜色
	 */
	public void r() {
		// Leaves the list empty until h(int) adds a color.
		f = new ArrayList<Integer>();
	}

}
