/*
 * Holds play statistics for four groups (n1, n3, v1, v3), plus points, undo count, score, current
 * streak, draw-three mode and scoring mode. toString writes every field into a JSON object under
 * short keys, and toBytes encodes that text. fromJson reads the same keys back into a temporary
 * instance and copies them in with copyFrom only after every key has been read. A missing key or a
 * wrong type therefore leaves the current values untouched. A new field must be added to toString,
 * fromJson and copyFrom together.
 */
package com.aldebex.sol3d;

import com.aldebex.sol3d.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveData {
	
	int n1Played = 0;
	int n1Wins = 0;
	int n1Hands = 0;
	int n1WinStreak = 0;
	int n1LossStreak = 0;
	long n1BestTime = 0;
	
	int n3Played = 0;
	int n3Wins = 0;
	int n3Hands = 0;
	int n3WinStreak = 0;
	int n3LossStreak = 0;
	long n3BestTime = 0;
	
	int v1Played = 0;
	int v1Wins = 0;
	int v1MaxWin = 0;
	int v1MaxLoss = 0;
	int v1WinStreak = 0;
	int v1LossStreak = 0;
	long v1BestTime = 0;
	
	int v3Played = 0;
	int v3Wins = 0;
	int v3MaxWin = 0;
	int v3MaxLoss = 0;
	int v3WinStreak = 0;
	int v3LossStreak = 0;
	long v3BestTime = 0;
	
	int points = 0;
	int undoCount = 0;
	
	public int score = 0;
	int currentStreak = 0;
	public boolean draw3Cards = true;
	public int scoringMode = 1;

	public SaveData() {
		//Empty
	}
	
	/**
	 * Uses the platform default charset, the same one new String(data) uses when
	 * ScoresSnapshotCallback decodes a loaded snapshot.
	 */
	public byte[] toBytes() {
		return this.toString().getBytes();
	}
	
	@Override
	public String toString() {
        try {
        	// These keys must match the ones fromJson reads exactly. A renamed or dropped key
        	// makes getInt throw on load, and the whole load is skipped.
        	JSONObject json = new JSONObject();
        	json.put("n1_p", n1Played);
        	json.put("n1_w", n1Wins);
        	json.put("n1_h", n1Hands);
        	json.put("n1_ws", n1WinStreak);
        	json.put("n1_ls", n1LossStreak);
        	json.put("n1_bt", n1BestTime);
        	
        	json.put("n3_p", n3Played);
        	json.put("n3_w", n3Wins);
        	json.put("n3_h", n3Hands);
        	json.put("n3_ws", n3WinStreak);
        	json.put("n3_ls", n3LossStreak);
        	json.put("n3_bt", n3BestTime);
        	
        	json.put("v1_p", v1Played);
        	json.put("v1_w", v1Wins);
        	json.put("v1_mw", v1MaxWin);
        	json.put("v1_ml", v1MaxLoss);
        	json.put("v1_ws", v1WinStreak);
        	json.put("v1_ls", v1LossStreak);
        	json.put("v1_bt", v1BestTime);
        	
        	json.put("v3_p", v3Played);
        	json.put("v3_w", v3Wins);
        	json.put("v3_mw", v3MaxWin);
        	json.put("v3_ml", v3MaxLoss);
        	json.put("v3_ws", v3WinStreak);
        	json.put("v3_ls", v3LossStreak);
        	json.put("v3_bt", v3BestTime);
        	
        	json.put("_pt", points);
        	json.put("_ul", undoCount);
        	json.put("_sc", score);
        	json.put("_cs", currentStreak);
        	json.put("_d3c", draw3Cards);
        	json.put("_ks", scoringMode);

			return json.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
			// Rethrown as an unchecked exception so toString keeps its standard signature and
			// callers still see the failure.
			throw new RuntimeException("Error converting save data to JSON.", e);
		}
	}

	public void fromJson(String json) {
		//Ignore null or blank strings
		if (json == null || json.trim().equals("")) return;
        try {
			JSONObject jso = new JSONObject(json);
			// Values are staged here. If any get call throws, for example because "_ks" is absent,
			// execution jumps to a catch before copyFrom, so no field of this object changes.
			SaveData tempData = new SaveData();

        	tempData.n1Played = jso.getInt("n1_p");
        	tempData.n1Wins = jso.getInt("n1_w");
        	tempData.n1Hands = jso.getInt("n1_h");
        	tempData.n1WinStreak = jso.getInt("n1_ws");
        	tempData.n1LossStreak = jso.getInt("n1_ls");
        	tempData.n1BestTime = jso.getLong("n1_bt");
        	
        	tempData.n3Played = jso.getInt("n3_p");
        	tempData.n3Wins = jso.getInt("n3_w");
        	tempData.n3Hands = jso.getInt("n3_h");
        	tempData.n3WinStreak = jso.getInt("n3_ws");
        	tempData.n3LossStreak = jso.getInt("n3_ls");
        	tempData.n3BestTime = jso.getLong("n3_bt");
        	
        	tempData.v1Played = jso.getInt("v1_p");
        	tempData.v1Wins = jso.getInt("v1_w");
        	tempData.v1MaxWin = jso.getInt("v1_mw");
        	tempData.v1MaxLoss = jso.getInt("v1_ml");
        	tempData.v1WinStreak = jso.getInt("v1_ws");
        	tempData.v1LossStreak = jso.getInt("v1_ls");
        	tempData.v1BestTime = jso.getLong("v1_bt");
        	
        	tempData.v3Played = jso.getInt("v3_p");
        	tempData.v3Wins = jso.getInt("v3_w");
        	tempData.v3MaxWin = jso.getInt("v3_mw");
        	tempData.v3MaxLoss = jso.getInt("v3_ml");
        	tempData.v3WinStreak = jso.getInt("v3_ws");
        	tempData.v3LossStreak = jso.getInt("v3_ls");
        	tempData.v3BestTime = jso.getLong("v3_bt");
        	
        	tempData.points = jso.getInt("_pt");
        	tempData.undoCount = jso.getInt("_ul");
        	tempData.score = jso.getInt("_sc");
        	tempData.currentStreak = jso.getInt("_cs");
        	// getBoolean throws JSONException for a missing key or a value that is not a boolean,
        	// with the same all-or-nothing effect as the integer reads.
        	tempData.draw3Cards = jso.getBoolean("_d3c");
        	tempData.scoringMode = jso.getInt("_ks");
			
			this.copyFrom(tempData);
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSONException, whether from a syntax error or a missing or mistyped key, is only
			// logged. The call returns normally and the old values are kept.
			Logger.error("Scores", "Save data has a syntax error: " + json, e);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// Unlike a JSONException, a bad number is turned into an unchecked exception that
			// reaches the caller.
			throw new RuntimeException("Save data has an invalid number in it: " + json, e);
		}
	}
	
	/**
	 * Copies every field, including the public score, draw3Cards and scoringMode, so the target
	 * becomes a full copy of other.
	 */
	public void copyFrom(SaveData other) {
		n1Played = other.n1Played;
		n1Wins = other.n1Wins;
		n1Hands = other.n1Hands;
		n1WinStreak = other.n1WinStreak;
		n1LossStreak = other.n1LossStreak;
		n1BestTime = other.n1BestTime;
		
		n3Played = other.n3Played;
		n3Wins = other.n3Wins;
		n3Hands = other.n3Hands;
		n3WinStreak = other.n3WinStreak;
		n3LossStreak = other.n3LossStreak;
		n3BestTime = other.n3BestTime;
		
		v1Played = other.v1Played;
		v1Wins = other.v1Wins;
		v1MaxWin = other.v1MaxWin;
		v1MaxLoss = other.v1MaxLoss;
		v1WinStreak = other.v1WinStreak;
		v1LossStreak = other.v1LossStreak;
		v1BestTime = other.v1BestTime;
		
		v3Played = other.v3Played;
		v3Wins = other.v3Wins;
		v3MaxWin = other.v3MaxWin;
		v3MaxLoss = other.v3MaxLoss;
		v3WinStreak = other.v3WinStreak;
		v3LossStreak = other.v3LossStreak;
		v3BestTime = other.v3BestTime;
		
		points = other.points;
		undoCount = other.undoCount;
		score = other.score;
		currentStreak = other.currentStreak;
		draw3Cards = other.draw3Cards;
		scoringMode = other.scoringMode;
	}
}
