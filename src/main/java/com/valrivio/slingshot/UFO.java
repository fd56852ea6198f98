package com.valrivio.slingshot;

public class UFO {

	float x, y, speed;
	int xInt, yInt, screenWidth, edgeCount, picCount;
	boolean visible;

	// A UFO crosses at y 200 from the left when fromLeft, else from the right, turns back at
	// each screen edge and, after two turns, flies out. 100 is the width of its sprites.
	public UFO(int screenWidth, boolean fromLeft) {
		this.screenWidth = screenWidth;
		x = fromLeft ? -100 : screenWidth;
		y = 200;
		speed = fromLeft ? 3 : -3;
		edgeCount = picCount = 0;
		visible = true;
		xInt = (int) x;
		yInt = (int) y;
	}

	public void move() {
		x += speed;
		if (edgeCount < 2 && ((speed > 0 && x > screenWidth - 100) || (speed < 0 && x < 0))) {
			speed *= -1;
			edgeCount++;
		}
		picCount = (picCount + 1) % 21;
		xInt = (int) x;
		yInt = (int) y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
