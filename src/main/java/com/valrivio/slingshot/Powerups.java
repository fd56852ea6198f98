package com.valrivio.slingshot;

import java.util.Random;

public class Powerups {

	float x, y, speed;
	boolean visible, plusX;

	// A leaf that starts at a random place across the screen, falls by 1 to 3 px and drifts
	// 1 px a move, towards +x when plusX.
	public Powerups(int y, int speed, int screenWidth, boolean plusX) {
		this.y = y;
		this.speed = speed + 1;
		this.plusX = plusX;
		x = new Random().nextInt(screenWidth);
		visible = true;
	}

	public void move() {
		y += speed;
		if (plusX)
			x++;
		else
			x--;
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
