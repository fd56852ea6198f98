// Stand-in for the leaderboard service: it keeps the last submitted score on this device and
// tells the observer at once, with no network.
package com.scoreloop.client.android.ui;

public class ScoreloopManagerSingleton {

	static final ScoreloopManagerSingleton manager = new ScoreloopManagerSingleton();

	static Double lastScore;

	OnScoreSubmitObserver observer;

	public static ScoreloopManagerSingleton get() {
		return manager;
	}

	public void setOnScoreSubmitObserver(OnScoreSubmitObserver observer) {
		this.observer = observer;
	}

	public void onGamePlayEnded(Double score, Integer mode) {
		lastScore = score;
		if (observer != null)
			observer.onScoreSubmit(0, null);
	}
}
