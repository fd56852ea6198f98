// Stand-in for the leaderboard service's result screen: it shows the last submitted score.
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ShowResultOverlayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView result = new TextView(this);
		result.setText("Score submitted: " + ScoreloopManagerSingleton.lastScore.intValue());
		setContentView(result);
	}
}
