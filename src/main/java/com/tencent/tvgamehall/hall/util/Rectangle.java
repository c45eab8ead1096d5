package com.tencent.tvgamehall.hall.util;

/**
 * 矩形区域：左上角坐标(x, y)与宽高，字段可直接读写。
 */
public class Rectangle {
	public int x;
	public int y;
	public int width;
	public int height;

	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	@Override
	public String toString() {
		return "Rectangle[x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + "]";
	}
}
