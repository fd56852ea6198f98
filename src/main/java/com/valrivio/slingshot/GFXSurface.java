/*
 * A full-screen portrait slingshot game: onCreate loads bitmaps, sounds and saved settings, then
 * shows a SurfaceView whose own thread draws and advances every frame, while the activity's touch
 * handler aims, fires and works the pause and game-over menus. The two threads share the
 * activity's fields: touch writes the drag position and the released, slingable and paused flags,
 * and the render loop reads them to move the ball, spawn and move enemies, leaf powerups and UFOs,
 * and test hits. Health drops as enemies fall off the bottom; at zero the loop sets dead, saves a
 * new highscore and draws the game-over screen, from which the score can be submitted. onResume
 * starts the loop thread and onPause stops it with a join.
 */
package com.valrivio.slingshot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;

import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.scoreloop.client.android.ui.ShowResultOverlayActivity;

import java.util.ArrayList;
import java.util.Random;

/**
 * The activity is also the touch listener of its own surface and the observer for score
 * submissions, so onScoreSubmit runs once a submitted score comes back.
 */
public class GFXSurface extends Activity implements OnTouchListener, OnScoreSubmitObserver{

	
	MyBringBackSurface ourSurfaceView;
	
	/**
	 * released is true from finger-up until the next finger-down; combo and firstHit are set on
	 * each release so the first enemy hit of a shot adds no bonus; dead is set by the render loop
	 * when health reaches 0 and cleared by reset.
	 */
	boolean released, scoreShown, played, firstHit, combo, dead;
	
	int score = 0;
	int type = 0;
	
	/**
	 * x and y are the ball position, sX and sY the slingshot anchor recomputed every frame, fX and
	 * fY the release point, dX and dY the pull from the anchor, and scaledX and scaledY the
	 * per-frame step that moveBall subtracts, so the ball flies opposite to the pull.
	 */
	float x, y, sX, sY, fX, fY, dX, dY, scaledX, scaledY, volume;
	
	Bitmap ball, sling, backgroundsky, enemy, pause, play, reset, enemy1, square;
	Bitmap menu, backgroundskylight, backgroundnight, backgroundgrass, crate;
	Bitmap submit, one, two, three, four, zeroFace, oneFace, twoFace, threeFace, fourFace;
	Bitmap leafl, leafr, ufo1, ufo2, ufo3;
	MediaPlayer alienSound;
	SoundPool sp;
	
	Vibrator v;
	
	float screenWidth, screenHeight;
	int screenWidthInt, screenHeightInt, health, xInt, yInt;
	/**
	 * prob is the denominator of one enemy spawn chance and falls by one per enemy hit; pop and
	 * sad are the ids from SoundPool.load, popStream and sadStream the ids from play; bonus is the
	 * combo bonus of the current shot and bonusLeft the special shots left.
	 */
	int prob, hScore, pop = 0, sad = 0, popStream, sadStream, bonus, bonusLeft;	
	
	Random rand;
	
	/**
	 * Raw lists holding Enemies, Powerups and UFO objects, cast back on every read; onCreate
	 * replaces them with new empty lists each time the activity is created.
	 */
	static 	ArrayList enemies;
	static ArrayList powerups;
	static ArrayList ufos;
	
	/**
	 * gravity is taken off scaledY once per frame after the ball passes the slingshot; move is the
	 * speed handed to new enemies and grows by 0.01 per hit; degreel and degreer are the canvas
	 * angles for the two leaf sprites.
	 */
	float gravity;
	float move, degreel, degreer;	
	
	Paint textPaint; 
	Paint bonusPaint;
	
	float myRand;
	
	/**
	 * slingable is false for 400 ms after a release; paused starts true so the game opens on the
	 * pause menu; firstRun makes the first frame size the screen and scale the backgrounds.
	 */
	boolean slingable, paused, firstRun, vibrate;
	boolean pastSlingshot; 
	
	Typeface textFont;
	Typeface bonusFont;
	
	SharedPreferences data; // This is where the save of the highscore is saved
	SharedPreferences sound; // This is where the mute of the game is saved
	SharedPreferences vibrateSP; // This is where the vibration of the game is saved
	SharedPreferences gravitySP; // This is where the gravity of the game gets saved
				
	boolean mute; // Asked if the game was muted
	Bitmap muteoff, muteon; // These are the pictures to turn the sound on and off
	int level;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		
		// The launching intent must carry the int extra "key": 1, 2 and 3 pick the sky, grass and
		// night backgrounds, and any other value leaves only the black fill.
		level = getIntent().getExtras().getInt("key");
		
		ourSurfaceView = new MyBringBackSurface(this);
		ourSurfaceView.setOnTouchListener(this);
		// Registering here makes onScoreSubmit open the result overlay after a submission started
		// from the game-over screen.
		ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(this);
		
		// SoundPool plays up to 5 streams at once. load returns the ids that play takes; play
		// returns the stream ids that stop takes.
		sp = new SoundPool( 5, AudioManager.STREAM_MUSIC, 0 );  
        // pop is compared with 0 in checkCollisions before the enemy hit sound is played.
        pop = sp.load( this, R.raw.pop, 1); 
        sad = sp.load(this, R.raw.sad, 1);
        
        v = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		
		degreer = degreel = scaledY = scaledX = dY = dX = fY = fX = sY = sX = y = x = volume = 0f;
		
		move = 1f;
			
		bonusLeft = type = bonus = score = 0;
		
		health = 4;
		
		// Enemies start at a 1 in 1500 chance per frame from this path; reset later uses 1000.
		prob = 1500;
		
		ball = BitmapFactory.decodeResource(this.getResources(), R.drawable.smiley);
		sling = BitmapFactory.decodeResource(this.getResources(), R.drawable.slingshot);
		enemy = BitmapFactory.decodeResource(this.getResources(), R.drawable.para);
		enemy1 = BitmapFactory.decodeResource(this.getResources(), R.drawable.para1);
		backgroundsky = BitmapFactory.decodeResource(this.getResources(), R.drawable.sky);
		backgroundskylight = BitmapFactory.decodeResource(this.getResources(), R.drawable.skylight);
		backgroundgrass = BitmapFactory.decodeResource(this.getResources(), R.drawable.grass);
		backgroundnight = BitmapFactory.decodeResource(this.getResources(), R.drawable.night);
		pause = BitmapFactory.decodeResource(this.getResources(), R.drawable.pause);
		play = BitmapFactory.decodeResource(this.getResources(), R.drawable.play);
		reset = BitmapFactory.decodeResource(this.getResources(), R.drawable.restart);
		square = BitmapFactory.decodeResource(this.getResources(), R.drawable.square);
		muteoff = BitmapFactory.decodeResource(this.getResources(), R.drawable.muteoff);
		muteon = BitmapFactory.decodeResource(this.getResources(), R.drawable.muteon);
		submit = BitmapFactory.decodeResource(this.getResources(), R.drawable.button);
		menu = BitmapFactory.decodeResource(this.getResources(), R.drawable.menu);
		crate = BitmapFactory.decodeResource(this.getResources(), R.drawable.crate);
		
		one = BitmapFactory.decodeResource(this.getResources(), R.drawable.one);
		two = BitmapFactory.decodeResource(this.getResources(), R.drawable.two);
		three = BitmapFactory.decodeResource(this.getResources(), R.drawable.three);
		four = BitmapFactory.decodeResource(this.getResources(), R.drawable.four);
		
		zeroFace = BitmapFactory.decodeResource(this.getResources(), R.drawable.cry);
		oneFace = BitmapFactory.decodeResource(this.getResources(), R.drawable.mysad);
		twoFace = BitmapFactory.decodeResource(this.getResources(), R.drawable.plain);
		threeFace = BitmapFactory.decodeResource(this.getResources(), R.drawable.smile);
		fourFace = BitmapFactory.decodeResource(this.getResources(), R.drawable.bigsmile);
		
		leafr = BitmapFactory.decodeResource(this.getResources(), R.drawable.swirlleafr);
		leafl = BitmapFactory.decodeResource(this.getResources(), R.drawable.swirlleaf);
		
		ufo1 = BitmapFactory.decodeResource(this.getResources(), R.drawable.ufo1);
		ufo2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.ufo2);
		ufo3 = BitmapFactory.decodeResource(this.getResources(), R.drawable.ufo3);
		
		enemies = new ArrayList();
		powerups = new ArrayList();
		ufos = new ArrayList();
		
		
		rand = new Random();
		
		// Because paused starts true, the first frames draw the pause menu and nothing moves until
		// the play button is touched.
		paused = true;
		slingable = true;
		firstRun = true;
		
		textFont = Typeface.createFromAsset(getAssets(), "actionj.ttf");
		bonusFont = Typeface.createFromAsset(getAssets(), "boom.TTF");
		
		textPaint = new Paint(); 
		textPaint.setARGB(255, 223, 235, 2); // Bright yellow
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setTextSize(40);
		textPaint.setTypeface(textFont);
		
		bonusPaint = new Paint();
		bonusPaint.setTextAlign(Align.RIGHT);
		bonusPaint.setARGB(255, 223, 235, 2);
		bonusPaint.setTextSize(25);
		bonusPaint.setTypeface(bonusFont);
		
		scoreShown = played = dead = released = firstHit = combo = false;
		
		sound = getSharedPreferences("mute",0); // getting information from the mute save
		
		mute = sound.getBoolean("mute",false); // getting the information and storing it in boolean mute
		
		vibrateSP = getSharedPreferences("vibrate",0); // getting information from the vibrate save
		
		vibrate = vibrateSP.getBoolean("vibrate",true); // getting the information and storing it in boolean vibrate

		gravitySP = getSharedPreferences("gamegrav",0); // This is where the gravity of the game gets saved
		
		// Falls back to 0.3 when no gravity was ever saved; with the 0.1 added next, that default
		// gives 0.4 taken off scaledY per frame.
		gravity = gravitySP.getFloat("gamegrav",0.3f) ;
		
		gravity += .1;
		
		alienSound = MediaPlayer.create(this, R.raw.alien);
		
		setContentView(ourSurfaceView);
	}

	
	@Override // Saving the information to the shared preference settings.
	protected void onDestroy() {
		super.onDestroy();
		
		// Only mute is written back; the vibrate and gravity settings are read in onCreate and
		// never saved here.
		SharedPreferences.Editor editor = sound.edit(); // This opens the mute save to edit, so we can save the new mute status
		editor.putBoolean("mute", mute); // Stores the updated mute status
		editor.commit(); // Stores the new mute status
		alienSound.release();
		sp.release();

	}

	protected void onPause(){
		super.onPause();
		// pause joins the loop thread, so no frame is drawn after this returns; paused set to true
		// brings the player back to the pause menu.
		ourSurfaceView.pause();
		paused = true;
		if(alienSound.isPlaying())
			alienSound.pause(); // play on the pause menu starts it again
	}
	
	protected void onResume(){
		super.onResume();
		// onResume also runs right after onCreate, so this is what starts the loop thread the
		// first time.
		ourSurfaceView.resume();
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		
		try {
			// Every touch event is held up 40 ms before it is handled, which limits how often the
			// drag position is updated.
			Thread.sleep(40); // sleep for 40 milliseconds
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// While aiming, the ball follows the finger, but never more than 50 px above the anchor:
		// with sY at 534, a touch at y 400 puts the ball at y 484.
		if (slingable && !released && !dead && !paused){
			x = event.getX();
			y = event.getY();
			
			if(y < sY - 50)
				y = sY - 50;
			
			xInt = (int) x;
			yInt = (int) y;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			// The top-left 50 by 50 corner covers the pause icon drawn at (7, 7).
			if( event.getX() < 50 && event.getY() < 50 && !dead)
				{ 
		    		
				paused = true;
				
				alienSound.pause();
				
		    	}
			
		    	else if (slingable && !dead && !paused) {
					
					// A new shot clears the old velocity so the ball sits under the finger, and
					// any combo bonus of the last shot is banked into the score here.
					fY = fX = scaledY = scaledX = dY = dX = 0;
					
					x = event.getX();
			        y = event.getY();
			        
					pastSlingshot = false;
		    		released = false;
		    		
		    		combo = false;
		    		score += bonus;
		    		bonus = 0;
		    		firstHit = false;
		    		
		    	} 
		    	
				else if (paused){
				
					// The reset button is drawn at (width/2 - 100, height/2 - 50), so this box is
					// the 100 px square left of center; the play button is the square right of
					// center.
					if(event.getY() >screenHeight/2 - 50 && event.getY() < screenHeight/2 + 50 && event.getX() > screenWidth/2 - 100 && event.getX() < screenWidth/2 )
					{
						ourSurfaceView.reset();
						
						scoreShown=false;
						
						paused = false;
				        
						sp.stop(sadStream);
						sp.stop(popStream);
						
					}
					
					if(event.getY() >screenHeight/2 - 50 && event.getY() < screenHeight/2 + 50 && event.getX() > screenWidth/2 && event.getX() < screenWidth/2 + 100)
					{
						paused = false;
						
						// The UFO sound is started again only if a UFO is still on screen and
						// sound is not muted.
						if(ufos.size() > 0 && !mute)
							alienSound.start();
					}
				    
				    // The mute toggle in the top-right 45 px corner only flips the flag; it is
				    // saved to preferences in onDestroy.
				    if( event.getX() > screenWidth - 45 && event.getY() < 45)
				    {
				    	if(mute)
				    		mute = false;
				    	else
				    		mute = true;
				    }
				    
				    if( event.getY() > screenHeight - 45 && event.getX() < menu.getWidth())
				    { 
				    	finish(); 
				    }
				    
		    	} else if (dead){ // Menu Buttons for when the user is dead
		    		
		    		// Reset sets dead back to false and health to 4, and since paused is already
		    		// false the next frame resumes play.
		    		if(event.getY() > screenHeight - 120 && event.getX() > screenWidth/2 - 50 && event.getX() < screenWidth/2 + 50){
		    			
		    			ourSurfaceView.reset();
		    			
		    		}
		    		
		    		// hScore is filled by the highscore call the render loop makes every frame
		    		// while health is 0, so the submitted value is the stored best score.
		    		if(event.getY() < submit.getHeight() + 5 && event.getX() > screenWidth/2 - submit.getWidth()/2 && event.getX() < screenWidth/2 + submit.getWidth()/2){
		    			
		    			ScoreloopManagerSingleton.get().onGamePlayEnded(Double.valueOf(hScore), null);
		    			
		    		}
		    		
		    		if( event.getY() > screenHeight - 45 && event.getX() < menu.getWidth()) finish();
		    		
		    		
		    	}
		    	break;
		case MotionEvent.ACTION_UP:
			
			if (slingable && !released && !dead && !paused) {
				
				// The release point gets the same 50 px clamp above the anchor as the drag.
				if(event.getY() < sY - 50)
					fY = sY - 50;
				else
					fY = event.getY();
				
				fX = event.getX();
	    		
	    		dX = fX - sX;
	    		
	    		dY = fY - sY;
	    		
	    		// Example: anchor (240, 534), release at (200, 700) gives dX -40 and dY 166, so
	    		// scaledX is about -3.08 and scaledY about 12.77; moveBall subtracts these,
	    		// sending the ball 3.08 px right and 12.77 px up each frame before gravity bends
	    		// it down.
	    		scaledX = dX/13;
	    		scaledY = dY/13;
	    		
	    		released = true;
	    	    combo = true;
	    	    firstHit = true;
	    		slingable = false;
	    		
	    		// A new shot cannot start until this thread sets slingable back to true 400 ms
	    		// after the release.
	    		Thread timer = new Thread() {
	    		
	    			public void run() {
	    				try {
	    					sleep(400);
	    				} catch (InterruptedException e) {
	    					e.printStackTrace();
	    				} finally{
	    					
	    					slingable = true;
	    				}
	    				
	    			}
	    		};
	    		timer.start();
	    		
	    		// Each release uses up one special shot; once none are left the ball goes back to
	    		// the straight type 0.
	    		if(bonusLeft > 0){
	    			bonusLeft--;
	    		} else { type = 0; }
	    		
			}
			
			break;
		}
		return true;
	}
		
	/**
	 * Owns the drawing surface and the game loop thread; every game field it uses belongs to the
	 * outer activity.
	 */
	public class MyBringBackSurface extends SurfaceView implements Runnable {
		Thread ourThread = null;
		boolean isRunning = false;
		SurfaceHolder ourHolder;

		public MyBringBackSurface(Context context) {
			super(context);
			ourHolder = getHolder();
		}

		/**
		 * Setting isRunning to false ends the while loop in run, and the join waits for the frame
		 * in progress to be posted.
		 */
		public void pause() {

			isRunning = false;
			
			try {
			ourThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
			
			ourThread = null;
		}
		
		public void resume() {
			isRunning = true;
			ourThread = new Thread(this);
			ourThread.start();
		}
		
		/**
		 * Each pass locks the canvas, draws background, slingshot, health, ball, enemies, leaves,
		 * UFOs and either advances the game or draws the pause menu, then posts the frame.
		 */
		public void run() {
			
			Paint linepaint = new Paint();
			linepaint.setColor(Color.argb(200, 210, 220 , 160));
			linepaint.setStrokeWidth(3);
			
			while (isRunning) { 
				// When the surface is not ready, nothing is drawn and the loop tries again on its
				// next pass.
				if (ourHolder.getSurface().isValid()) { 
					Canvas canvas = ourHolder.lockCanvas();
					
					// On the first frame the screen size comes from the canvas, the backgrounds
					// are scaled to fill it, and square becomes a full-width, 125 px tall menu
					// panel.
					if(firstRun){
						setScreenSize();
						screenWidth = canvas.getWidth();
						screenHeight = canvas.getHeight();
						screenWidthInt = canvas.getWidth();
				    	screenHeightInt = canvas.getHeight();
				    	
				    	backgroundsky = Bitmap.createScaledBitmap(backgroundsky, screenWidthInt, screenHeightInt, true);
						square = Bitmap.createScaledBitmap(square, screenWidthInt, 125, true);
						backgroundskylight = Bitmap.createScaledBitmap(backgroundskylight, screenWidthInt, screenHeightInt, true);
						backgroundgrass = Bitmap.createScaledBitmap(backgroundgrass, screenWidthInt, screenHeightInt, true);
						backgroundnight = Bitmap.createScaledBitmap(backgroundnight, screenWidthInt, screenHeightInt, true);
					}
					
					// Spawn x for any enemy created this frame, from 0 to width - 51 so the sprite
					// starts on screen.
					myRand = rand.nextInt(screenWidthInt - 50);
					
					// Anchor at the horizontal center, two thirds down; on a 480 by 800 canvas the
					// integer division gives 800 - 266, so sY is 534.
					sX = canvas.getWidth()/2;
					sY = canvas.getHeight() - (canvas.getHeight()/3);
					
					canvas.drawARGB(255, 0, 0, 0);

					if(level == 1) {
					
						// A 1 in 100 chance each frame draws the lighter sky instead, giving the
						// level 1 background a flicker.
						if(rand.nextInt(100) == 1)
						{
							canvas.drawBitmap(backgroundskylight, 0,0, null);
						} else {
							canvas.drawBitmap(backgroundsky, 0,0, null);
						}
						
					} else if(level == 2) {
						
						canvas.drawBitmap(backgroundgrass, 0,0, null);
						
					} else if(level == 3) {
						
						canvas.drawBitmap(backgroundnight, 0, 0, null);
						
					}
					
					canvas.drawBitmap(sling, (sX - (sling.getWidth()/2)), sY, null);
					canvas.drawBitmap(pause, 7, 7, null);
					
					// Health from 4 down to 1 picks the digit and face; 0 marks the player dead
					// and draws the game-over screen on every frame, with highscore saving the
					// score only if it beats the stored one.
					switch(health){
						
						case 0:
							dead = true;
							
							canvas.drawBitmap(square, 0, 100, null);
							canvas.drawBitmap(submit, screenWidth/2 - submit.getWidth()/2, 5, null);
							canvas.drawBitmap(zeroFace, screenWidth/2 - zeroFace.getWidth()/2, screenHeight/2 - 125, null);
							canvas.drawBitmap(reset, screenWidth/2 - 50, screenHeight - 110, null);
							canvas.drawBitmap(menu, 5, screenHeight - (menu.getHeight() + 5), null);
							
							hScore = highscore();
							
							canvas.drawText("Highscore: " + hScore, (canvas.getWidth() / 2), 190, textPaint);
							
							// played keeps the sad sound to a single play per death; reset clears
							// it.
							if(!played && !mute)
							{
								sadStream = sp.play(sad, 1, 1, 0, 0, 1);
								
								played = true;
								
								alienSound.setLooping(false);
			        			alienSound.pause();
								
							}
							
							break;
							
						case 1: 
							
							canvas.drawBitmap(one, 5 , screenHeight/2 - 100, null);
							canvas.drawBitmap(oneFace, screenWidth/2 - oneFace.getWidth()/2, screenHeight - oneFace.getHeight()/2 + 10, null);
							
							break;
							
						case 2:
							canvas.drawBitmap(two, 5 , screenHeight/2 - 100, null);
							canvas.drawBitmap(twoFace, screenWidth/2 - twoFace.getWidth()/2, screenHeight - twoFace.getHeight()/2 + 10, null);
							
							break;
							
						case 3:
							
							canvas.drawBitmap(three, 5 , screenHeight/2 - 100, null);
							canvas.drawBitmap(threeFace, screenWidth/2 - threeFace.getWidth()/2, screenHeight - threeFace.getHeight()/2 + 10, null);
							
							break;
							
						case 4:
							
							canvas.drawBitmap(four, 5 , screenHeight/2 - 100, null);
							canvas.drawBitmap(fourFace, screenWidth/2 - fourFace.getWidth()/2, screenHeight - fourFace.getHeight()/2 + 10, null);
							
							break;
					}
					
					// The ball is drawn only once a touch has set both x and y away from 0.
					if (x != 0f && y != 0f){	
						
						canvas.drawBitmap(ball, x - ball.getWidth()/2, y - ball.getHeight() / 2, null);
						
						// The bands stay drawn while aiming and after release while the ball is
						// still below the anchor; once it rises past, pastSlingshot turns on and
						// gravity starts acting.
						if(!released)
						{
						 canvas.drawLine(sX + 20, sY + 18, x + 10, y, linepaint);
				         canvas.drawLine(sX - 20, sY + 18, x - 10, y, linepaint);	
				         
						} 
				        else if(y > sY && !pastSlingshot && released)
				        {
				         canvas.drawLine(sX + 20, sY + 18, x + 10, y, linepaint);
				         canvas.drawLine(sX - 20, sY + 18, x - 10, y, linepaint);	
				         
				        } 
				        else
				        {
				        	pastSlingshot = true;
				        }
			            
																
					}
				
			         // The combo text shows while the shot is flying and the bonus is at least 50.
			         if(combo && bonus > 1 && health > 0){
			        	 canvas.drawText("Combo +" + bonus, (canvas.getWidth() / 2) + 50, 190, bonusPaint);
			         }	         
								
					if (pastSlingshot && !paused){	
					
						scaledY -= gravity;
						
					} 
					
					for (int w = 0; w < enemies.size(); w++) {
			        	Enemies m = (Enemies) enemies.get(w);
			        	
			        	if (m.getVisible()) {
			        		if (m.pic && !m.crate)
			        		 canvas.drawBitmap(enemy, m.getX(), m.getY(), null);
			        		else if (!m.crate)
			        		 canvas.drawBitmap(enemy1, m.getX(), m.getY(), null);
			        		else if (m.crate)
			        		 canvas.drawBitmap(crate, m.getX(), m.getY(), null);
			        	}
					}
					
					// Canvas.rotate turns around the canvas origin, so leaf positions sweep with
					// the angle; while paused neither save nor rotate runs, the angles stop
					// changing and the leaves are drawn unturned.
					if(!paused){
			        	canvas.save();
						canvas.rotate(degreer);
						degreer += 1;
			        }
						
					for (int w = 0; w < powerups.size(); w++) {
			        	Powerups m = (Powerups) powerups.get(w);
			        	
			        	if (m.getVisible() && m.plusX) {

			        			canvas.drawBitmap(leafl, m.getX(), m.getY(), null);
 
			        	}
						 
					}
					
					// The first rotation is restored before the second save so the right-leaf
					// angle does not add onto the left one.
					if(!paused){
			        	canvas.restore();
			        	canvas.save();
						canvas.rotate(degreel);
						degreel -= 1;
			        }
						
					for (int w = 0; w < powerups.size(); w++) {
			        	Powerups m = (Powerups) powerups.get(w);
			        	
			        	if (m.getVisible() && !m.plusX) {
			        		
			        			canvas.drawBitmap(leafr, m.getX(), m.getY(), null);

			        	}
						
								
					}
					
					if(!paused){
			        	canvas.restore();
			        }
							
					for (int w = 0; w < ufos.size(); w++) { // Drawing the ufos onto the screen with every possible sprite they can be.
			        	UFO m = (UFO) ufos.get(w);
			        	
			        	if (m.getVisible()) {
			        		
			        		// picCount 0 to 6 uses the first frame, 7 to 13 the second and 14 to
			        		// 20 the third; any other count draws nothing.
			        		if(m.picCount < 7)
			        			canvas.drawBitmap(ufo1, m.getX(), m.getY(), null);
			        		else if(m.picCount > 6 && m.picCount < 14)
			        			canvas.drawBitmap(ufo2, m.getX(), m.getY(), null);
			        		else if(m.picCount > 13 && m.picCount < 21)
			        			canvas.drawBitmap(ufo3, m.getX(), m.getY(), null);
			        		
			        	}
					}
						
					// The ball moves before checkCollisions so hits are tested at this frame's
					// position; new enemies are tested before their first move.
					if (!paused) 
					{
				         moveBall(type);
				         createEnemies();
				         checkCollisions();
				         moveEnemies();
				         createPowerups();
				         movePowerups();
				         createUfos();
				         moveUfos();
					}
					
					else { // Pause menu
				         // The pause screen also calls highscore each frame, so a score above the
				         // stored best is saved while paused.
				         hScore = highscore();
				         
				         canvas.drawBitmap(square, 0, 100, null);
				         canvas.drawText("Highscore: " + hScore, (canvas.getWidth() / 2), 190, textPaint);
				         canvas.drawBitmap(reset, screenWidth/2 - 100, screenHeight/2 - 50, null);
				         canvas.drawBitmap(play, screenWidth/2 , screenHeight/2 - 50, null);
				         canvas.drawBitmap(menu, 5, screenHeight - (menu.getHeight() + 5), null);
				         
				         if(mute)
				         	canvas.drawBitmap(muteon, screenWidth - 40, 5, null);
				         else
				         	canvas.drawBitmap(muteoff, screenWidth - 40, 5, null);
				         
					}
					
			      canvas.drawText("Score: " + score, (canvas.getWidth() / 2), 140, textPaint);
			      
			      // The count of special shots left is drawn just above the slingshot.
			      if(bonusLeft > 0 && !paused && !dead){
			     	 canvas.drawText("" + bonusLeft, (canvas.getWidth() / 2), (sY) - 15, textPaint);
			      }
					
					// Every lockCanvas must be matched by this post, or the surface stays locked.
					ourHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
		
		public void createEnemies(){
			
			// Two chances per frame: 1 in prob while prob is above 100, and if that misses, 1 in
			// 45; each new enemy starts just above the top edge.
			if(prob > 100 && rand.nextInt(prob) == 1 && !dead)
			{
				Enemies z = new Enemies(myRand, 0 - enemy.getHeight() - 10, move, rand.nextInt(3), screenWidthInt, rand.nextBoolean());
		        enemies.add(z);
			} else if(rand.nextInt(45) == 1 && !dead)
			{
				Enemies z = new Enemies(myRand, 0 - enemy.getHeight() - 10, move, rand.nextInt(3), screenWidthInt, rand.nextBoolean());
		        enemies.add(z);
			}
			
		}
		
		public void moveEnemies(){
			
			for (int w = 0; w < enemies.size(); w++) {
	        	Enemies m = (Enemies) enemies.get(w);
	        	if (m.getVisible()) {
	        		m.move();	   
	        	} else {
	        		// Only an enemy marked screenend by the bottom check costs health; enemies
	        		// hidden by a hit or by reset and all crates are removed free.
	        		if(m.screenend && health > 0 && !m.crate)
	        		{
	        			health--;
	        			if(vibrate)
	        			v.vibrate(300);
	        		}
	        		enemies.remove(w--); // w-- so the next enemy is not skipped and counted again as hit
	        	}
	        	
	        	// The bottom check comes after the move, so an enemy that falls off is hidden now
	        	// and removed, with its health cost, on the next frame.
	        	if(m.getY() > screenHeight){m.setVisible(false); m.screenend = true; } 
			 }
			
		}
		
		public void createPowerups(){
			
			if(rand.nextInt(500) == 1 && !dead)
			{
				// A leaf has a 1 in 500 chance per frame and starts one ball height above the top.
				Powerups z = new Powerups(0 - ball.getHeight(), rand.nextInt(3), screenWidthInt, rand.nextBoolean());
				powerups.add(z);
			}
			
		}
		
		public void movePowerups(){
			
			for (int w = 0; w < powerups.size(); w++) {
	        	Powerups m = (Powerups) powerups.get(w);
	        	if (m.getVisible()) {
	        		m.move();	   
	        	} else {
	        		powerups.remove(w);
	        	}
	        	if(m.getY() > screenHeight){ m.setVisible(false); } 
			 }
			
		}
		
		public void createUfos(){ // Creating the ufo  and playing ufo sound as long as the user is not dead and is under 1 on screen.
			
			if(rand.nextInt(5000) == 1 && !dead && ufos.size() < 1)
			{
				UFO z = new UFO(screenWidthInt,  rand.nextBoolean());
				ufos.add(z);
				// The alien sound loops until the UFO is hit or removed in moveUfos, both of which
				// turn looping off and pause it.
				alienSound.setLooping(true);
				if(!mute){
					 alienSound.start();
				 }
			}
			
		}
		
		public void moveUfos(){ // Move the ufo. if screen off, delete ufo.
			
			for (int w = 0; w < ufos.size(); w++) {
	        	UFO m = (UFO) ufos.get(w);
	        	if (m.getVisible()) {
	        		m.move();	   
	        	} else {
	        		ufos.remove(w);
	        		alienSound.setLooping(false);
        			alienSound.pause();
	        	}
	        	// A UFO past either side edge is hidden only once its edgeCount is above 1, and is
	        	// removed on the next pass.
	        	if(m.getX() > screenWidth && m.edgeCount > 1) 
	        			{
	        			
	        			m.setVisible(false); 
	        			}
	        	else if(m.getX() < 0 - ufo1.getWidth() && m.edgeCount > 1)
	        			{	
	        			m.setVisible(false);  

	        			}
			 } 
			
			
		}
		 /**
		  * Clears firstRun so the screen sizing and scaling in run happen once.
		  */
		 public void setScreenSize(){
	    		
	    		firstRun = false;
	    	}
	    /**
	     * Reads the stored best, 1 when none exists, and writes the score back only when it is
	     * higher: stored 1200 and score 1500 saves and returns 1500, while score 900 returns 1200.
	     */
	    public int highscore(){
	        	
				int highscore;
				
	        	data = getSharedPreferences("highscore",0);
	        	
	        	hScore = data.getInt("highscore",1);
	        	
				
	        	if (hScore >= score)	
	        		highscore = hScore;
	        	else
	        	{
	        	SharedPreferences.Editor editor = data.edit();
	        	editor.putInt("highscore",score);
	        	editor.commit();
	        	highscore = score;
	        	}
	        	return highscore;
	        }
	        
	        /**
	         * Enemies hidden here that have not gone past the bottom are removed next frame
	         * without costing health; powerups and UFOs are left as they are, and prob restarts at
	         * 1000 instead of the 1500 set in onCreate.
	         */
	        public void reset(){
	        	
	        	for (int w = 0; w < enemies.size(); w++) {
		        	Enemies m = (Enemies) enemies.get(w);
		        	m.setVisible(false);
				 }
	        	
	            played = false;
	            dead = false;
	            score = 0;
	            health = 4;
	            prob = 1000;
	            move = 1;
	            bonus = 0;
	            bonusLeft = 0;
	            type = 0;

	        }
	        
	        /**
	         * type is set by hitting a crate: 0 flies straight, 1 bounces off the side edges, 2
	         * wraps around them.
	         */
	        public void moveBall(int type){		
				
		        switch(type){
		        
		        case 0: //Regular Shot
		        	
		        	x = x - scaledX;
		    		y = y - scaledY;
		    		
		    		xInt = (int) x;
		    		yInt = (int) y;
		    		
		    		break;
		    		
		        case 1: // Bounces off the screen edges
		        	
		        	// Moving right (scaledX negative) the ball steps on until the next step would
		        	// pass the right edge: width 480, x 478, scaledX -3 fails 478 < 477, so
		        	// scaledX flips to 3 and the block below moves it to 475 in the same frame.
		        	if(scaledX < 0)
		        	{
		        		if(x < (screenWidth + scaledX)){
		        		
		        			x = x - scaledX;
		        		} else {
		        			scaledX *= -1;
		        		}
		        		
		        	}
		        	
		        	if(scaledX > 0)
		        	{
		        		if(x > scaledX){
		        		
		        			x = x - scaledX;
		        		} else {
		        			scaledX *= -1;
		        		}
		        		
		        	}
		    			    	
		    		y = y - scaledY;
		    		
		    		xInt = (int) x;
		    		yInt = (int) y;
		    		
		    		break;
		    		
		        case 2: // Wraps around the screen edges
		        	
		        	// A ball more than its width plus 5 px off one side is placed just off the
		        	// other side before this frame's step.
		        	if(x > screenWidth + ball.getWidth() + 5)
		        		{x = 0 - ball.getWidth();}
		        	else if(x < 0 - ball.getWidth() - 5)
		        		{x = screenWidth + ball.getWidth();}
		        	
		        	x = x - scaledX;
		    		y = y - scaledY;
		    		
		    		xInt = (int) x;
		    		yInt = (int) y;
		    		
		    		break;
		    		
		    	default:
		    		break;  		
				}
			}

	        public void checkCollisions(){
	        	
	        	// The ball's box is centered on its position; enemies and crates alike are tested
	        	// with the enemy bitmap's size.
	        	Rect ballRect = new Rect(xInt - (ball.getWidth() / 2), 
	        						 yInt - (ball.getHeight() / 2),
	        						 xInt + (ball.getWidth() / 2),
	        						 yInt + (ball.getHeight() / 2));
	        	
	        	for (int f = 0; f < enemies.size(); f++) { 
	        		
	        	Enemies e = (Enemies) enemies.get(f);
			        
	        	Rect eRect = new Rect(e.xInt, e.yInt, 
						 e.xInt + enemy.getWidth(), 
						 e.yInt + enemy.getHeight());
			        
				// Requiring released keeps the ball that sits under the finger while aiming from
				// hitting anything.
				if (Rect.intersects(ballRect, eRect) && released && !dead){ // Hitting the enemies.
					
					 if(!e.crate){ score += 100; prob--; move+=.01; if(pop != 0 && !mute){popStream = sp.play( pop, 1, 1, 0, 0, 1 );} e.setVisible(false);
					 
					 	// In a shot the first enemy adds no bonus, the second sets it to 50, and
					 	// each later one doubles it up to 3200; every hit also lowers prob and
					 	// speeds new enemies by 0.01.
					 	if(combo && firstHit){
					 		
					 		firstHit = false;
					 		
					 	} else if(combo){
					 		
					 		if(bonus == 0){ bonus += 50; } else
					 		
					 		if(bonus < 3200){ bonus *= 2; }
					 		
					 		
					 	}
				
					 } 
					 else { 
						 
						 if(pop != 0 && !mute){popStream = sp.play( pop, 1, 1, 0, 0, 1 );} e.setVisible(false);
						 // A crate picks bounce or wrap at random with 6 to 10 special shots;
						 // moveBall reads type each frame, so the shot already flying switches at
						 // once.
						 if(rand.nextBoolean()){ type = 1; } else { type = 2; }
						 bonusLeft = rand.nextInt(5) + 6; 
						 
					 }
			        
			       	     			       
				}
	        		
	        	}
	        	
	        	for (int f = 0; f < ufos.size(); f++) { 
	        		
	        	UFO e = (UFO) ufos.get(f);
			        
	        	Rect UFORect = new Rect(e.xInt, e.yInt, 
						 e.xInt + ufo1.getWidth(), 
						 e.yInt + ufo1.getHeight());
			        
				if (Rect.intersects(ballRect, UFORect) && released && !dead){
					// Hitting the UFO clears every enemy still in play. Each one gives 100 points
					// and a bonus step, whether or not a combo is running.
					for(int z = 0; z < enemies.size(); z++){
					 	Enemies ene = (Enemies) enemies.get(z);
					 	if(!ene.getVisible()) continue; // already hit or past the bottom
				        
				       ene.setVisible(false);
				       
				       score += 100; 
				       
				       if(bonus == 0){ bonus += 50; } else
				 		
				 		if(bonus < 3200){ bonus *= 2; }
				       
				     }
						// createUfos allows only one UFO, so the hit UFO is the first entry; the
						// pop plays at half rate.
						alienSound.setLooping(false);
        				alienSound.pause();
        				ufos.remove(0);
				        	if(!mute){popStream = sp.play( pop, 1, 1, 0, 0, 0.5f);}	     			       
					}
	        		
	        	}
	        	
	        	}
	}
	
    /**
     * The result overlay is opened whatever status or error the submission reports.
     */
    @Override
	public void onScoreSubmit(final int status, final Exception error) {
    	
    	startActivity(new Intent(this, ShowResultOverlayActivity.class));
		
    }
}
