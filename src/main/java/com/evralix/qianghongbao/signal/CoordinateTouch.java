package com.evralix.qianghongbao.signal;

import com.google.gson.annotations.SerializedName;

/**
 * Where a tap went down and up on an ad; serialised with Gson into the Mindhit click URL.
 */
public class CoordinateTouch {
	@SerializedName("down_x")
	private int down_x;

	@SerializedName("down_y")
	private int down_y;

	@SerializedName("up_x")
	private int up_x;

	@SerializedName("up_y")
	private int up_y;

	public CoordinateTouch() {
	}

	public void setDown_x(int down_x) {
		this.down_x = down_x;
	}

	public void setDown_y(int down_y) {
		this.down_y = down_y;
	}

	public void setUp_x(int up_x) {
		this.up_x = up_x;
	}

	public void setUp_y(int up_y) {
		this.up_y = up_y;
	}
}
