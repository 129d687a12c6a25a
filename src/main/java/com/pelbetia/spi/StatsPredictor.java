/*
 * Rates teams from game results: a team's margin (APM) is its points scored minus points allowed,
 * each averaged per distinct opponent, and its rank adds the average rank of the teams it met.
 * Init must run first, zeroing totals, building the opponent table and seeding ranks with APM.
 * getPowerRankings adds later games to the same running totals, recomputes APM and repeats damped
 * passes until ranks settle. explode turns each comma-separated row into fields named by the
 * header row.
 */
package com.pelbetia.spi;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class StatsPredictor implements Predictor {
	
	public static final boolean debugMode = false;
	
	private String ranks;
	
	private static StatsPredictor instance = null; 
	/**
	 * Creates the instance on first call and returns it on each later one, so totals gathered
	 * through it persist.
	 */
	public static StatsPredictor getInstance()
	{
		if (instance  == null)
			instance = new StatsPredictor();
		return instance;		
	}	
	// maps the comma separated header row (index 0) to the values of the record at recNum,
	// whose first character is skipped
	public static HashMap<String, String> explode(Vector<String> relation, int recNum)
	{
		HashMap<String, String> output = new HashMap<String, String>();
		
		Vector<String> keys = new Vector<String>();
		String temp = "";
		// Splits on commas, but a comma met while the token is empty is kept as text: header
		// "a,,b" gives keys "a" and ",b".
		for (int s=0; s < relation.get(0).length(); s++) 
			if (relation.get(0).charAt(s) == ',' && !temp.equals(""))
			{
				keys.add(temp);
				temp = "";
			}
			else
				temp += relation.get(0).charAt(s);
		if (!temp.equals(""))
			keys.add(temp);	
		
		Vector<String> vals = new Vector<String>();
		temp = "";
		for (int s=1; s < relation.get(recNum).length(); s++)
			if (relation.get(recNum).charAt(s) == ',' && !temp.equals(""))
			{
				vals.add(temp);
				temp = "";
			}
			else
				temp += relation.get(recNum).charAt(s);
		if (!temp.equals(""))
			vals.add(temp);
		
		// A row whose field count differs from the header's prints both lists and ends the program
		// with status 1.
		if (keys.size() != vals.size()) {
			System.out.println("illegal relation to explode");
			System.out.println("KEYS");
			for (int k=0; k < keys.size(); k++)
				System.out.println("\t" + keys.get(k));
			System.out.println("VALS");
			for (int v=0; v < vals.size(); v++)
				System.out.println("\t" + vals.get(v));			
			System.exit(1);
		}	
		
		for (int k=0; k < keys.size(); k++)
			output.put(keys.get(k), vals.get(k));
		return output;
	}
	
	@Override
	public Map<String, Double> getPowerRankings(Vector<String> week)
	{
		current_week = week;
		// Game rows start at index 2, as in Init, and need Home, Away, HomeScore and AwayScore
		// fields.
		for (int j =2; j < current_week.size(); j++) {
			
			HashMap<String, String> game_map = explode(current_week, j); 

			if ( ! team_and_opponents.containsKey(game_map.get("Home")))
			{
				team_and_opponents.put(game_map.get("Home"), new HashMap<String, Double>());
			}
			if ( ! team_and_opponents.containsKey(game_map.get("Away")))
			{
				team_and_opponents.put(game_map.get("Away"), new HashMap<String, Double>());
			}
			// Each side's entry for its opponent is overwritten with the opponent's points, so a
			// rematch keeps only the latest score and still counts as one opponent.
			team_and_opponents.get(game_map.get("Home")).put(game_map.get("Away"), Double.parseDouble(game_map.get("AwayScore")));
			team_and_opponents.get(game_map.get("Away")).put(game_map.get("Home"), Double.parseDouble(game_map.get("HomeScore")));	
			
			// Adds to totals left by Init and earlier calls; a team missing from Init's games has
			// no total, so unboxing null throws NullPointerException.
			Double newHomeTotal = total_scores.get(game_map.get("Home")) + Double.parseDouble(game_map.get("HomeScore"));
			Double newHomeOppTotal = total_opp_scores.get(game_map.get("Home")) + Double.parseDouble(game_map.get("AwayScore"));
			Double newAwayTotal = total_scores.get(game_map.get("Away")) + Double.parseDouble(game_map.get("AwayScore")); 
			Double newAwayOppTotal = total_opp_scores.get(game_map.get("Away")) + Double.parseDouble(game_map.get("HomeScore"));
			
			total_scores.put(game_map.get("Home"), newHomeTotal);
			total_opp_scores.put(game_map.get("Home"), newHomeOppTotal);
			total_scores.put(game_map.get("Away"), newAwayTotal); 
			total_opp_scores.put(game_map.get("Away"), newAwayOppTotal);
			
		}
	
		for (Map.Entry<String, Double> entry : total_scores.entrySet())
		{
			String name = entry.getKey();
			// Divides by distinct opponents, not games: 17 and 24 points in two meetings with one
			// team give an average of 41.
			Double avg = entry.getValue() / team_and_opponents.get(name).size();
			Double opp_avg = total_opp_scores.get(name) / team_and_opponents.get(name).size();
			current_APM.put(name, avg - opp_avg);
		}
		
		
		// a team's rank is its APM plus the average rank of its opponents; repeat until
		// no rank changes at compare_precision
		Boolean rank_changed = true;
		// Opponent ranks are read from current_rank while new ones go to temp_rank, so each pass
		// uses only the previous pass's values.
		temp_rank = new HashMap<String, Double>(current_rank);
		while (rank_changed)
		{
			rank_changed = false;
			for (Map.Entry<String, Double> entry : total_scores.entrySet())
			{
				String name = entry.getKey();
				
				double old_rank = temp_rank.get(name);
				Map<String, Double> opponents = team_and_opponents.get(name);
				double opp_pr_totals = 0;
				
				for (Map.Entry<String, Double> oppEntry : opponents.entrySet()) 
					opp_pr_totals += current_rank.get(oppEntry.getKey());
				
				// Example: old rank 0, APM 3, opponent average 1 gives (0 + 3 + 1) / 2 = 2 this
				// pass.
				double opp_pr_avg = opp_pr_totals / opponents.size();
				// Each pass moves a rank halfway to APM + opp_pr_avg; a full step makes ranks swing
				// forever when teams split into two sides that only meet each other.
				temp_rank.put(name, (old_rank + current_APM.get(name) + opp_pr_avg) / 2);				
				// Ranks are scaled by compare_precision and truncated to int, so 1.234561 and
				// 1.234569 both give 123456 and count as unchanged.
				if ((int)(temp_rank.get(name) * compare_precision) != (int)(old_rank * compare_precision)) {
					rank_changed = true;
				}
				
			}
			// Copies the pass's ranks back so the next pass reads them.
			for (Map.Entry<String, Double> entry : total_scores.entrySet())
				current_rank.put(entry.getKey(), temp_rank.get(entry.getKey()));		
		}
		for (Map.Entry<String, Double> entry : total_scores.entrySet())
			current_rank.put(entry.getKey(), temp_rank.get(entry.getKey()));

		// This is the instance's own map, so later calls change what an earlier caller holds.
		return current_rank;

		
	}
	private static double compare_precision = 1000*100;
	private HashMap<String, Double> current_rank = new HashMap<String, Double>();
	private HashMap<String, Double> current_APM = new HashMap<String, Double>();
	private HashMap<String, Double> temp_rank = new HashMap<String, Double>();
	private HashMap<String, Double> total_scores = new HashMap<String, Double>();
	private HashMap<String, Double> total_opp_scores = new HashMap<String, Double>();
	private Vector<HashMap<String, Double>> weekly_ranks = new Vector<HashMap<String, Double>>();
	private Vector<HashMap<String, Double>> weekly_APM = new Vector<HashMap<String, Double>>();
	/**
	 * Team to opponent to the points that opponent scored in their latest meeting; the inner map's
	 * size divides both averages.
	 */
	private HashMap<String, HashMap<String, Double>> team_and_opponents = new HashMap<String, HashMap<String, Double>>();	
	private String year;
	@Override
	public Map<String, Double> Init(Vector<String> preseason_games, String year) 
	{
		this.preseason_games = preseason_games;
		this.year = year;
	
		// Zeros both totals for every team first so the summing loop below always finds a value.
		for (int j =2; j < preseason_games.size(); j++) {
			HashMap<String, String> game_map = explode(preseason_games, j); 
			total_scores.put(game_map.get("Home"), 0.0);
			total_scores.put(game_map.get("Away"), 0.0);
			total_opp_scores.put(game_map.get("Home"), 0.0);
			total_opp_scores.put(game_map.get("Away"), 0.0);			
		}
		
		for (int j =2; j < preseason_games.size(); j++) {
			
			HashMap<String, String> game_map = explode(preseason_games, j); 

			if ( ! team_and_opponents.containsKey(game_map.get("Home")))
			{
				team_and_opponents.put(game_map.get("Home"), new HashMap<String, Double>());
			}
			if ( ! team_and_opponents.containsKey(game_map.get("Away")))
			{
				team_and_opponents.put(game_map.get("Away"), new HashMap<String, Double>());
			}
			team_and_opponents.get(game_map.get("Home")).put(game_map.get("Away"), Double.parseDouble(game_map.get("AwayScore")));
			team_and_opponents.get(game_map.get("Away")).put(game_map.get("Home"), Double.parseDouble(game_map.get("HomeScore")));	
			
			Double newHomeTotal = total_scores.get(game_map.get("Home")) + Double.parseDouble(game_map.get("HomeScore"));
			Double newHomeOppTotal = total_opp_scores.get(game_map.get("Home")) + Double.parseDouble(game_map.get("AwayScore"));
			Double newAwayTotal = total_scores.get(game_map.get("Away")) + Double.parseDouble(game_map.get("AwayScore")); 
			Double newAwayOppTotal = total_opp_scores.get(game_map.get("Away")) + Double.parseDouble(game_map.get("HomeScore"));
			
			total_scores.put(game_map.get("Home"), newHomeTotal);
			total_opp_scores.put(game_map.get("Home"), newHomeOppTotal);
			total_scores.put(game_map.get("Away"), newAwayTotal); 
			total_opp_scores.put(game_map.get("Away"), newAwayOppTotal);
			
		}
	
		for (Map.Entry<String, Double> entry : total_scores.entrySet())
		{
			String name = entry.getKey();
			Double avg = entry.getValue() / team_and_opponents.get(name).size();
			Double opp_avg = total_opp_scores.get(name) / team_and_opponents.get(name).size();
			current_APM.put(name, avg - opp_avg);
			// Seeds each rank with APM, the start point for getPowerRankings' passes.
			current_rank.put(name, current_APM.get(name));
		}

		return current_rank;
		
	}
	private Vector<String> preseason_games = new Vector<String>();
	private Vector<String> current_week = new Vector<String>();
}
