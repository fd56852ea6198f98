package com.valrivio.slingshot;

import java.util.Random;

public class Enemies {

	float x, y, speed, drift;
	int xInt, yInt, screenWidth;
	boolean visible, pic, crate, screenend;

	static Random rand = new Random();

	// A parachutist that falls by speed at each move and drifts sideways by -0.5, 0 or 0.5 px,
	// turning back at the screen sides. About one in ten is a supply crate.
	public Enemies(float x, float y, float speed, int drift, int screenWidth, boolean pic) {
		this.x = x;
		this.y = y;
		this.speed = speed;
		this.drift = (drift - 1) * 0.5f;
		this.screenWidth = screenWidth;
		this.pic = pic;
		crate = rand.nextInt(10) == 0;
		visible = true;
		screenend = false;
		xInt = (int) x;
		yInt = (int) y;
	}

	public void move() {
		y += speed;
		x += drift;
		if (x < 0 || x > screenWidth - 50)
			drift *= -1;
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
