/*
 * Holds one arena team and its members, read from SAX attribute lists. The constructor fills the
 * scalar fields once, addMember adds members one at a time, and the caller's contribution is set
 * separately by code that recognises the caller among the members. Numeric attributes go through
 * getInt, so a missing or malformed value becomes 0 instead of stopping the parse.
 */
package com.syratec.android.wow.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.AttributeList;

public class ArenaTeam {
	/**
	 * Inner, non-static class: each Member must be created through a team instance, as in team.new
	 * Member(attrs), yet it is not added to that team until addMember is called.
	 */
	public class Member {
		private String name;
		private String url;
		private String genderId;
		private String raceId;
		private String classId;
		private int seasonGamesPlayed;
		private int seasonGamesWon;
		private int contribution;

		/**
		 * Absent string attributes stay null; the member URL is read from charUrl, whereas the
		 * team URL comes from url.
		 */
		public Member(AttributeList attr) {
			name = attr.getValue("name");
			url = attr.getValue("charUrl");
			genderId = attr.getValue("genderId");
			raceId = attr.getValue("raceId");
			classId = attr.getValue("classId");
			seasonGamesPlayed = getInt(attr, "seasonGamesPlayed");
			seasonGamesWon = getInt(attr, "seasonGamesWon");
			contribution = getInt(attr, "contribution");
		}

		public String getName() {
			return name;
		}

		public String getUrl() {
			return url;
		}

		public String getGenderId() {
			return genderId;
		}

		public String getClassId() {
			return classId;
		}

		public String getRaceId() {
			return raceId;
		}

		public int getSeasonGamesPlayed() {
			return seasonGamesPlayed;
		}

		public int getSeasonGamesWon() {
			return seasonGamesWon;
		}

		public int getContribution() {
			return contribution;
		}
	}

	private String name;
	private String battleGroup;
	private int teamSize;
	private String url;
	private int gamesPlayed;
	private int gamesWon;
	private int lastSeasonRanking;
	private int ranking;
	private int rating;
	private int seasonGamesPlayed;
	private int seasonGamesWon;
	/**
	 * Not set by the constructor; it stays 0 unless setCallerContribution is called.
	 */
	private int callerContribution;
	/**
	 * Null until the first addMember call; getMembers returns this list itself rather than a copy.
	 */
	private List<Member> members;

	public String getName() {
		return name;
	}

	public String getBattleGroup() {
		return battleGroup;
	}

	public int getTeamSize() {
		return teamSize;
	}

	public String getUrl() {
		return url;
	}

	public int getGamesPlayed() {
		return gamesPlayed;
	}

	public int getGamesWon() {
		return gamesWon;
	}

	public int getLastSeasonRanking() {
		return lastSeasonRanking;
	}

	public int getRanking() {
		return ranking;
	}

	public int getRating() {
		return rating;
	}

	public int getSeasonGamesPlayed() {
		return seasonGamesPlayed;
	}

	public int getSeasonGamesWon() {
		return seasonGamesWon;
	}

	public int getCallerContribution() {
		return callerContribution;
	}

	public List<Member> getMembers() {
		return members;
	}

	public ArenaTeam(AttributeList attr) {
		battleGroup = attr.getValue("battleGroup");
		url = attr.getValue("url");
		name = attr.getValue("name");
		teamSize = getInt(attr, "teamSize");
		gamesPlayed = getInt(attr, "gamesPlayed");
		gamesWon = getInt(attr, "gamesWon");
		lastSeasonRanking = getInt(attr, "lastSeasonRanking");
		ranking = getInt(attr, "ranking");
		rating = getInt(attr, "rating");
		seasonGamesPlayed = getInt(attr, "seasonGamesPlayed");
		seasonGamesWon = getInt(attr, "seasonGamesWon");
	}

	/**
	 * Integer.parseInt throws NumberFormatException both on null and on text such as "abc", so a
	 * missing attribute and a non-numeric one both yield 0.
	 */
	private static final int getInt(final AttributeList attr, final String name) {
		int i = 0;
		try {
			i = Integer.parseInt(attr.getValue(name));
		}
		catch (NumberFormatException e) {

		}
		return i;
	}

	/**
	 * Creates the list on first use and keeps members in insertion order, with duplicates allowed.
	 */
	public void addMember(Member member) {
		if (members == null) {
			members = new ArrayList<Member>();
		}
		members.add(member);
	}

	public void setCallerContribution(int contribution) {
		callerContribution = contribution;
	}

	/**
	 * Names come out in member order, e.g. members A then B give {A, B}.
	 */
	public CharSequence[] getMemberNames() {
		String[] names = new String[members.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = members.get(i).getName();
		}
		return names;
	}
}
