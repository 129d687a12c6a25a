/*
 * Contract mapping game lists to per-team numbers: Init seeds them, getPowerRankings updates them.
 */
package com.pelbetia.spi;

import java.util.Map;
import java.util.Vector;

public interface Predictor{
	public Map<String, Double> Init(Vector<String> preseason_games, String year);
	public Map<String, Double> getPowerRankings(Vector<String> completed_games_since_playoffs);
}
