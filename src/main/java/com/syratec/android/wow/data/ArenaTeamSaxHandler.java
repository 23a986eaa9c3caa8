/*
 * Turns arena-team XML into ArenaTeam objects during a SAX parse. Each finished team goes to the
 * loading task as soon as its closing tag is seen. An arenaTeams element must open before any
 * arenaTeam, because endElement adds to the list that element creates.
 */
package com.syratec.android.wow.data;

import com.syratec.android.wow.ArenaActivity;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

public class ArenaTeamSaxHandler extends HandlerBase {
	private ArenaTeam currentTeam = null;
	private List<ArenaTeam> teams = null;
	private String callerCharName;
	private ArenaActivity.LoadTask loader;

	public ArenaTeamSaxHandler(ArenaActivity.LoadTask loader) {
		this.loader = loader;
		callerCharName = loader.getCallerCharName();
	}

	@Override
	public void startElement(String name, AttributeList attributes) throws SAXException {
		if (name.equals("arenaTeams")) {
			teams = new ArrayList<ArenaTeam>();
		}
		else if (name.equals("arenaTeam")) {
			currentTeam = new ArenaTeam(attributes);
		}
		else if (name.equals("character")) {
			if (currentTeam != null) {
				ArenaTeam.Member member = currentTeam.new Member(attributes);
				currentTeam.addMember(member);
				// The name is compared exactly, case included, against the caller name captured in
				// the constructor.
				if (member.getName().equals(callerCharName)) {
					// on a trouvé le caller
					currentTeam.setCallerContribution(member.getContribution());
				}
			}
		}
	}

	@Override
	public void endElement(String name) throws SAXException {
		if (name.equals("arenaTeam")) {
			teams.add(currentTeam);
			loader.publish(currentTeam);
			// Cleared so that character elements outside a team are ignored.
			currentTeam = null;
		}
	}
}
