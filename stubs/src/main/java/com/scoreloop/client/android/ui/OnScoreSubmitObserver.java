// Stand-in for the leaderboard service's observer: no such library is served here.
package com.scoreloop.client.android.ui;

public interface OnScoreSubmitObserver {

	void onScoreSubmit(int status, Exception error);
}
