/*
 * Robolectric tests that drive the GFXSurface game through touches and frames and then check its
 * public fields, sounds, vibration, stored preferences and started activities. start builds the
 * activity, installs Screen as its surface holder, seeds its Random and draws one frame. Each test
 * then mixes touch calls, frames(n), which runs the render loop on the test thread for n frames,
 * and direct calls to the surface's move and collision steps. Enemies are placed with enemyAt,
 * which adds them to the static GFXSurface.enemies list, so tests clear that list before they
 * count on what is in it.
 */
package com.valrivio.slingshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scoreloop.client.android.ui.ShowResultOverlayActivity;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

	// A 480 x 800 screen: the sling point is (240, 534), the pause menu's reset and play
	// buttons span y 350 to 450.
	static final int W = 480, H = 800, SX = 240, SY = 534;

	Application app = RuntimeEnvironment.getApplication();
	ActivityController<GFXSurface> controller;
	GFXSurface game;
	Screen screen;

	// Stands in for the device's surface: a bitmap canvas that stops the render loop after a
	// given number of frames.
	static class Screen extends ShadowSurfaceView.FakeSurfaceHolder {
		/**
		 * An ARGB_8888 bitmap of the full screen size, so getPixel returns the exact drawn
		 * colours.
		 */
		Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		GFXSurface.MyBringBackSurface view;
		int frames;

		@Override
		public Surface getSurface() {
			// A surface that always reports valid, so the render loop draws every frame.
			return new Surface() {
				@Override
				public boolean isValid() {
					return true;
				}
			};
		}

		@Override
		public Canvas lockCanvas() {
			// Each frame gets a new canvas on the same bitmap, so pixels drawn earlier stay there
			// for the asserts.
			return new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			// Counts down the frames and clears isRunning at zero, which ends the run loop; a
			// count of 0 or less still stops it after one frame.
			if (--frames <= 0)
				view.isRunning = false;
		}
	}

	/**
	 * ShadowMediaPlayer needs media info for the alien sound's resource, here 500 ms long, before
	 * the game prepares that sound.
	 */
	@Before
	public void media() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.alien),
				new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	/**
	 * Wires the holder before any frame, so drawing goes to the bitmap and the frame count stops
	 * the loop.
	 */
	GFXSurface start(int level) {
		controller = Robolectric.buildActivity(GFXSurface.class, new Intent(app, GFXSurface.class).putExtra("key", level)).create();
		game = controller.get();
		screen = new Screen();
		screen.view = game.ourSurfaceView;
		game.ourSurfaceView.ourHolder = screen;
		// A fixed seed makes spawns and random choices the same on every run.
		game.rand = new Random(7);
		frames(1);
		return game;
	}

	void frames(int n) {
		screen.frames = n;
		game.ourSurfaceView.isRunning = true;
		// run is called directly rather than on a thread, so it returns only after the holder has
		// stopped it.
		game.ourSurfaceView.run();
	}

	void touch(int action, float x, float y) {
		// The event has down time, event time and meta state 0 and goes straight to the activity's
		// onTouch.
		game.onTouch(game.ourSurfaceView, MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void play() {
		// Presses the pause menu's play button, at x 290 and y 400.
		touch(MotionEvent.ACTION_DOWN, W / 2 + 50, H / 2);
	}

	void shoot(float x, float y) {
		// Setting slingable first lets the down and up touches fire a shot whatever state the last
		// shot left.
		game.slingable = true;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	Enemies enemyAt(float x, float y, boolean crate) {
		// Drift 1 gives (1 - 1) * 0.5 = 0, so the enemy falls straight; the crate flag replaces
		// the random one.
		Enemies e = new Enemies(x, y, 1, 1, W, true);
		e.crate = crate;
		GFXSurface.enemies.add(e);
		return e;
	}

	@Test
	public void launcherOpensTheLevelPausedOnItsBackground() throws InterruptedException {
		// The launcher part checks only the intent: the level 2 button sends key 2 to GFXSurface.
		Menu menu = Robolectric.setupActivity(Menu.class);
		menu.findViewById(R.id.level2).performClick();
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(GFXSurface.class.getName(), started.getComponent().getClassName());
		assertEquals(2, started.getIntExtra("key", 0));

		int[] backgrounds = { 0, 0xff66bb6a, 0xff0d1b3d };
		for (int level = 1; level <= 3; level++) {
			controller = Robolectric.buildActivity(GFXSurface.class, new Intent(app, GFXSurface.class).putExtra("key", level)).create();
			game = controller.get();
			screen = new Screen();
			screen.view = game.ourSurfaceView;
			game.ourSurfaceView.ourHolder = screen;
			screen.frames = 3;
			// Here the render loop runs on the game's own thread, started by the lifecycle, not by
			// frames.
			controller.start().resume();
			game.ourSurfaceView.ourThread.join(); // the render thread stops itself after 3 frames
			// Pausing the activity must leave the game in its paused state.
			controller.pause();
			assertTrue(game.paused);
			assertEquals(0xff1a1a2e, screen.bitmap.getPixel(5, 110)); // the highscore banner
			// The background colour is read at the right edge, away from the banner and the sling.
			int pixel = screen.bitmap.getPixel(470, 300);
			if (level == 1)
				assertTrue(pixel == 0xff4fc3f7 || pixel == 0xffb3e5fc);
			else
				assertEquals(backgrounds[level - 1], pixel);
		}
	}

	@Test
	public void playLeavesThePauseMenuAndEnemiesAndLeavesFall() {
		start(1);
		play();
		assertFalse(game.paused);
		// Two hundred frames with the seeded Random are enough for at least one enemy to spawn.
		frames(200);
		assertFalse(GFXSurface.enemies.isEmpty());
		Enemies e = (Enemies) GFXSurface.enemies.get(0);
		float y = e.getY();
		frames(1);
		// One frame lowers the enemy by the game's move value, not by the enemy's own speed of 1.
		assertEquals(y + game.move, e.getY(), 0.001);

		// Speeds become 0 + 1 = 1 and 2 + 1 = 3, so one move takes y from -40 to -39 and -37.
		Powerups right = new Powerups(-40, 0, W, true), left = new Powerups(-40, 2, W, false);
		GFXSurface.powerups.add(right);
		GFXSurface.powerups.add(left);
		float rx = right.getX(), lx = left.getX();
		game.ourSurfaceView.movePowerups();
		assertEquals(-39, right.getY(), 0.001);
		assertEquals(rx + 1, right.getX(), 0.001);
		assertEquals(-37, left.getY(), 0.001);
		assertEquals(lx - 1, left.getX(), 0.001);

		// prob at zero must not stop the next frame from running.
		game.prob = 0; // about a thousand hits after a reset
		frames(1);
	}

	@Test
	public void shotFliesOppositeTheDragAndHitsScoreWithCombo() {
		start(1);
		play();
		// A drag from 65 right of and 130 below the sling point; the asserts expect each offset
		// divided by 13, giving 5 and 10.
		touch(MotionEvent.ACTION_DOWN, SX + 65, SY + 130);
		touch(MotionEvent.ACTION_UP, SX + 65, SY + 130);
		assertEquals(5, game.scaledX, 0.001);
		assertEquals(10, game.scaledY, 0.001);
		GFXSurface.enemies.clear();
		frames(1);
		// One frame later the ball is at 65 - 5 = 60 and 130 - 10 = 120 from the sling, so it
		// moves against the drag.
		assertEquals(SX + 60, game.x, 0.001);
		assertEquals(SY + 120, game.y, 0.001);

		// Three enemies on the ball's path, each counted once over two frames: 300 points, a
		// combo of 50 then 100.
		for (int i = 0; i < 3; i++)
			enemyAt(game.xInt - 10, game.yInt - 10, false);
		// Each hit is expected to lower prob by one, so three hits give prob - 3.
		int prob = game.prob;
		frames(2);
		assertEquals(300, game.score);
		assertEquals(100, game.bonus);
		assertEquals(prob - 3, game.prob);
		// After the three hits the game's move value is expected at 1.03.
		assertEquals(1.03, game.move, 0.0001);

		// The bonus doubles up to 3200 and stops there; the next pull adds it to the score.
		game.bonus = 1600;
		enemyAt(game.xInt, game.yInt, false);
		enemyAt(game.xInt, game.yInt, false);
		// With the bonus at 1600, two hits give 1600 * 2 = 3200 and then stay at 3200.
		game.ourSurfaceView.checkCollisions();
		assertEquals(3200, game.bonus);
		shoot(SX, SY + 100);
		// Five hits so far at 100 each make 500, and the next shot adds the whole 3200 bonus and
		// clears it.
		assertEquals(500 + 3200, game.score);
		assertEquals(0, game.bonus);
	}

	@Test
	public void pullIsHeldFiftyAboveTheSlingAndGravityActsPastIt() {
		start(1);
		play();
		// A gravity of 0.4 is set by hand, so the part past the sling does not rest on stored
		// settings.
		game.gravity = 0.4f;
		touch(MotionEvent.ACTION_DOWN, SX, SY + 100);
		// Dragging 200 above the sling point is held at 50 above it.
		touch(MotionEvent.ACTION_MOVE, SX, SY - 200);
		assertEquals(SY - 50, game.y, 0.001);
		touch(MotionEvent.ACTION_UP, SX, SY - 200);
		// The held offset of -50 over 13 gives the shot step.
		assertEquals(-50 / 13f, game.scaledY, 0.001);

		// Pulled 130 below the sling, the ball starts below it, where gravity does not act.
		shoot(SX, SY + 130);
		frames(1);
		assertEquals(10, game.scaledY, 0.001); // still below the sling: no gravity
		frames(15);
		assertTrue(game.pastSlingshot);
		assertTrue(game.scaledY < 10);
	}

	@Test
	public void enemyPastTheBottomCostsHealthUntilTheEndScreen() {
		start(1);
		play();
		GFXSurface.enemies.clear();
		// Both start just past the bottom edge, so they leave the screen within the two moves.
		enemyAt(100, H + 1, false);
		enemyAt(200, H + 1, true);
		game.ourSurfaceView.moveEnemies();
		game.ourSurfaceView.moveEnemies();
		// One ordinary enemy costs one health, from 4 to 3.
		assertEquals(3, game.health); // the crate costs none
		assertTrue(GFXSurface.enemies.isEmpty());
		// Losing health starts a 300 ms vibration.
		assertEquals(300, shadowOf(game.v).getMilliseconds());

		game.health = 1;
		game.score = 500;
		enemyAt(100, H + 1, false);
		// Three frames are enough for the last health to go and the end screen to show.
		frames(3);
		assertEquals(0, game.health);
		assertTrue(game.dead);
		// The sad sound plays once, not once a frame.
		assertEquals(1, shadowOf(game.sp).getResourcePlaybacks(R.raw.sad).size());
		assertEquals(500, game.hScore);

		// A later, lower score leaves the saved highscore, which a new start reads.
		touch(MotionEvent.ACTION_DOWN, W / 2, H - 60); // the end screen's reset
		assertFalse(game.dead);
		game.score = 200;
		game.health = 0;
		frames(2);
		// The lower score of 200 must not replace the 500 already saved, and a new game at level 2
		// reads 500 back.
		assertEquals(500, start(2).ourSurfaceView.highscore());
	}

	@Test
	public void vibrateOffAndGravityAreReadFromSettings() {
		// Both values go to the preferences files the game reads when it starts, before start is
		// called.
		app.getSharedPreferences("vibrate", 0).edit().putBoolean("vibrate", false).commit();
		app.getSharedPreferences("gamegrav", 0).edit().putFloat("gamegrav", 0.5f).commit();
		start(1);
		// A stored gravity of 0.5 is expected to give 0.6 in the game.
		assertEquals(0.6f, game.gravity, 0.0001);
		play();
		GFXSurface.enemies.clear();
		enemyAt(100, H + 1, false);
		game.ourSurfaceView.moveEnemies();
		game.ourSurfaceView.moveEnemies();
		assertEquals(3, game.health);
		// With vibration turned off, health is still lost but the device does not vibrate.
		assertFalse(shadowOf(game.v).isVibrating());
	}

	@Test
	public void crateHitGivesSpecialShotsThatBounceOrWrap() {
		start(1);
		play();
		shoot(SX, SY + 130);
		GFXSurface.enemies.clear();
		// The crate sits where the ball is, so the collision check hits it at once.
		enemyAt(game.xInt, game.yInt, true);
		game.ourSurfaceView.checkCollisions();
		// A crate gives no points; it sets a special shot type of 1 or 2 with 6 to 10 shots.
		assertEquals(0, game.score);
		assertTrue(game.type == 1 || game.type == 2);
		assertTrue(game.bonusLeft >= 6 && game.bonusLeft <= 10);

		int left = game.bonusLeft, type = game.type;
		for (int i = 0; i < left; i++)
			shoot(SX, SY + 130);
		assertEquals(type, game.type);
		assertEquals(0, game.bonusLeft);
		// Once the special shots are used up, the next shot is back to type 0.
		shoot(SX, SY + 130);
		assertEquals(0, game.type);

		// A bouncing ball at the right edge turns back; a wrapping one comes in on the left.
		game.x = W - 2;
		// With scaledX -5, a type 1 ball at x W - 2 is expected at W - 7, turned back inside the
		// edge.
		game.scaledX = -5;
		game.ourSurfaceView.moveBall(1);
		assertEquals(W - 7, game.x, 0.001);
		// A type 2 ball past the right edge is expected to wrap to a negative x.
		game.x = W + 50;
		game.ourSurfaceView.moveBall(2);
		assertTrue(game.x < 0);
	}

	@Test
	public void ufoComesWithItsSoundTurnsTwiceThenLeavesAndAHitClearsTheEnemies() {
		start(1);
		play();
		// nextInt always returns 1, so each random choice in createUfos comes out the same.
		game.rand = new Random() {
			@Override
			public int nextInt(int bound) {
				return 1;
			}
		};
		game.ourSurfaceView.createUfos();
		// A second call must not add a second UFO while one is on screen.
		game.ourSurfaceView.createUfos();
		assertEquals(1, GFXSurface.ufos.size());
		assertTrue(game.alienSound.isPlaying());
		UFO ufo = (UFO) GFXSurface.ufos.get(0);
		int frames = 0;
		// The 2000 limit ends the loop if the UFO never leaves; the UFO turns back at most twice,
		// each time it reaches an edge.
		while (GFXSurface.ufos.contains(ufo) && frames++ < 2000) {
			assertTrue(ufo.getVisible() || ufo.edgeCount > 1);
			game.ourSurfaceView.moveUfos();
		}
		assertEquals(2, ufo.edgeCount);
		assertFalse(GFXSurface.ufos.contains(ufo));
		assertFalse(game.alienSound.isPlaying());

		ufo = new UFO(W, false);
		GFXSurface.ufos.add(ufo);
		game.alienSound.start();
		shoot(SX, SY + 130);
		GFXSurface.enemies.clear();
		enemyAt(10, 10, false);
		enemyAt(60, 10, false);
		// The ball is put inside the UFO's sprite, 10 px in from its corner.
		game.xInt = ufo.xInt + 10;
		game.yInt = ufo.yInt + 10;
		game.ourSurfaceView.checkCollisions();
		assertTrue(GFXSurface.ufos.isEmpty());
		// Hitting the UFO clears both enemies, and each counts as a hit: 200 points and a bonus of
		// 100.
		assertEquals(200, game.score);
		assertEquals(100, game.bonus);
		assertFalse(game.alienSound.isPlaying());
	}

	@Test
	public void pauseMenuResumesResetsMutesAndReturnsToTheLauncher() {
		start(1);
		play();
		// A UFO on screen makes the alien sound play once the game runs.
		GFXSurface.ufos.add(new UFO(W, true));
		touch(MotionEvent.ACTION_DOWN, 20, 20); // the pause icon
		assertTrue(game.paused);
		play();
		assertFalse(game.paused);
		assertTrue(game.alienSound.isPlaying());
		// Going to the background must pause the game and stop the sound; play starts it again.
		controller.start().resume().pause(); // to the background: the game waits paused, silent
		assertTrue(game.paused);
		assertFalse(game.alienSound.isPlaying());
		play();
		assertTrue(game.alienSound.isPlaying());

		game.score = 300;
		game.health = 2;
		touch(MotionEvent.ACTION_DOWN, 20, 20);
		// Reset is the pause menu's left button, at x 190, and it restores score 0 and health 4.
		touch(MotionEvent.ACTION_DOWN, W / 2 - 50, H / 2); // reset
		assertFalse(game.paused);
		assertEquals(0, game.score);
		assertEquals(4, game.health);

		touch(MotionEvent.ACTION_DOWN, 20, 20);
		// Mute is at the top right of the pause menu.
		touch(MotionEvent.ACTION_DOWN, W - 20, 20); // mute
		assertTrue(game.mute);
		touch(MotionEvent.ACTION_DOWN, 20, H - 20); // menu
		assertTrue(game.isFinishing());
		controller.destroy();
		// Mute is stored, so a new game started after destroy is still muted.
		assertTrue(start(1).mute);
	}

	@Test
	public void submitSendsTheSavedBestScoreToTheLeaderboard() {
		// The saved best of 700 is above this game's 300, so the result must show the saved best.
		app.getSharedPreferences("highscore", 0).edit().putInt("highscore", 700).commit();
		start(1);
		play();
		game.score = 300;
		game.health = 0;
		frames(1);
		assertTrue(game.dead);
		// The end screen's submit button is near the top centre.
		touch(MotionEvent.ACTION_DOWN, W / 2, 30); // submit
		Intent overlay = shadowOf(game).getNextStartedActivity();
		assertEquals(ShowResultOverlayActivity.class.getName(), overlay.getComponent().getClassName());
		ShowResultOverlayActivity result = Robolectric.buildActivity(ShowResultOverlayActivity.class, overlay).setup().get();
		// The result overlay sets a TextView as its content, so the first child of the content
		// view holds the score text.
		TextView text = (TextView) ((ViewGroup) result.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(text.getText().toString().contains("700"));
	}
}
