/*
 * A launcher with three level buttons, where a click starts GFXSurface with the chosen level, 1 to
 * 3, in the int extra "key".
 */
package com.valrivio.slingshot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

public class Menu extends Activity implements OnClickListener {

	// The launcher screen: each button opens GFXSurface at its level.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		findViewById(R.id.level1).setOnClickListener(this);
		findViewById(R.id.level2).setOnClickListener(this);
		findViewById(R.id.level3).setOnClickListener(this);
	}

	/**
	 * One click handler serves all three buttons and tells them apart by view id.
	 */
	public void onClick(View v) {
		Intent game = new Intent(this, GFXSurface.class);
		if (v.getId() == R.id.level1)
			game.putExtra("key", 1);
		else if (v.getId() == R.id.level2)
			game.putExtra("key", 2);
		else
			game.putExtra("key", 3);
		startActivity(game);
	}
}
