/*
 * Checks how rosters move between HTML files, the dugouts and setup files. The first test builds a
 * two-player team in memory, exports it with HTMLExport through the template and a pictures
 * snippet, then reads the file back with readTeam on a fresh TestFrame. Some values come back
 * changed, among them fan factor, treasury, player numbers, the original counters and the SPP
 * total. The second test renames a player of a bundled roster to number 17, places him and saves a
 * setup that must name him. The third test checks that both rosters fill their dugouts and that
 * hovering over a slot shows the player's card.
 */
package AltaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.Test;

public class RosterTest extends GameHarness
{
	@Test
	public void anExportedRosterReadsBackWithTheSameValues() throws Exception
	{
		TeamInfo team = new TeamInfo();
		team.name = "Test Team";
		team.origRace = "Orc";
		team.coach = "Someone";
		team.rerolls = 2;
		team.fanfactor = 4;
		// Fan factor 4 with a change of 1 reads back as 5.
		team.fanFactorChange = 1;
		team.teamrating = 99;
		team.apothecary = 1;
		team.assistantcoaches = 3;
		team.cheerleaders = 2;
		// The treasury reads back as 35000, 20000 more than this, and winnings of 2 is the only
		// other money field set.
		team.treasury = 15000;
		team.winnings = 2;
		PlayerInfo p = new PlayerInfo();
		p.playerNum = 7;
		p.name = "Grub";
		p.htmlPos = "Black Orc Blocker";
		p.mv = 4;
		p.st = 4;
		p.ag = 2;
		p.av = 9;
		p.skills.add("Block");
		p.origSkills.add("Block");
		p.origSkills.add("Mighty Blow");
		p.skills.add("Mighty Blow");
		p.numNiggling = 1;
		p.numMinusAV = 1;
		p.spp = 10;
		// This game's touchdown and casualty are added to the original counters on reading
		// (touchdowns 2 + 1 = 3), and the SPP total comes back as 10 + 3 + 2.
		p.numTouchdowns = 1;
		p.origNumTouchdowns = 2;
		p.numCasualties = 1;
		p.origNumCompletions = 3;
		p.origNumInterceptions = 1;
		p.origNumMVP = 1;
		p.cost = 80000;
		team.players.add(p);
		// no skills yet: the completion of this game brings his first skill roll
		PlayerInfo rookie = new PlayerInfo();
		rookie.playerNum = 8;
		rookie.name = "Snik";
		rookie.htmlPos = "Orc Lineman";
		rookie.spp = 5;
		rookie.numCompletions = 1;
		rookie.numMinusAG = 1;
		team.players.add(rookie);

		// FileWriter needs the target folder to exist already.
		File file = new File("target/roster-test.html");
		BufferedWriter out = new BufferedWriter(new FileWriter(file));
		// The snippet's alt text matches the player's position, which is how the read player's pic
		// ends up at bo.gif.
		new HTMLExport().exportRoster(new BufferedReader(new FileReader(AltaToFrame.TEMPLATE_FILE)), out, team,
			new BufferedReader(new StringReader("<H3>Team Pictures</H3>\n<TR>\n<TD><IMG SRC=\"pics/bo.gif\" ALT=\"Black Orc Blocker\"></TD>\n</TR>\n")));
		// Closing flushes the buffered writer before readTeam opens the file.
		out.close();

		TeamInfo read = new TeamInfo();
		edt(() -> {
			frame = new TestFrame();
			// With the 100 passed here, roster #7 comes back as player 107.
			assertTrue(frame.readTeam(file.getPath(), read, 100));
		});
		assertEquals("Test Team", read.name);
		assertEquals("Orc", read.origRace);
		assertEquals("Someone", read.coach);
		assertEquals(2, read.rerolls);
		assertEquals(5, read.fanfactor);
		assertEquals(99, read.teamrating);
		assertEquals(1, read.apothecary);
		assertEquals(3, read.assistantcoaches);
		assertEquals(2, read.cheerleaders);
		assertEquals(35000, read.treasury);
		assertEquals(2, read.players.size());
		PlayerInfo r = (PlayerInfo) read.players.elementAt(1);
		assertEquals("[SKILL ROLL]", r.skills.toString());
		assertEquals(0, r.numMinusMV);
		assertEquals(1, r.numMinusAG);
		PlayerInfo q = (PlayerInfo) read.players.elementAt(0);
		assertEquals(107, q.playerNum);
		assertEquals("Grub", q.name);
		assertEquals("Black Orc Blocker", q.type);
		assertEquals(6, q.playerType);
		assertEquals(4, q.mv);
		assertEquals(4, q.st);
		assertEquals(2, q.ag);
		assertEquals(9, q.av);
		assertEquals("[Block, Mighty Blow]", q.skills.toString());
		assertEquals("[Block, Mighty Blow]", q.origSkills.toString());
		assertEquals(1, q.numNiggling);
		assertEquals(1, q.numMinusAV);
		assertEquals(3, q.origNumTouchdowns);
		assertEquals(1, q.origNumCasualties);
		assertEquals(3, q.origNumCompletions);
		assertEquals(1, q.origNumInterceptions);
		assertEquals(1, q.origNumMVP);
		assertEquals(10 + 3 + 2, q.spp);
		assertEquals(80000, q.cost);
		assertTrue(q.pic.endsWith("bo.gif"));
	}

	/** Roster numbers up to 19 fit the dugout and the field, and are kept in setups. */
	@Test
	public void aPlayerNumbered17IsPlacedAndSaved() throws Exception
	{
		String roster = new String(Files.readAllBytes(new File("teams/reikland.html").toPath()));
		// If the roster lacks this exact text, replace changes nothing and no player 17 exists.
		Files.write(new File("target/seventeen.html").toPath(), roster.replace("<TD>12</TD><TD>Georg", "<TD>17</TD><TD>Georg").getBytes());
		start(1, "target/seventeen.html", "teams/gouged.html");
		dugoutClick(frame.m_dugout1, frame.m_dugout1.getPlayerSquare(17));
		assertTrue(frame.m_field.isSquareInOpponentEndZone(2, at(17)));

		File setup = new File("setups/seventeen.set");
		// Deleting first means the check below reads only the file this run writes.
		setup.delete();
		setupFile(true, "seventeen");
		assertTrue(new String(Files.readAllBytes(setup.toPath())).indexOf("17=") != -1);
		setup.delete();
	}

	@Test
	public void theDugoutsHoldBothRostersAndHoverShowsTheCard() throws Exception
	{
		start(1);
		for (int team = 1; team <= 2; team++)
		{
			TeamInfo info = frame.getTeam(team);
			assertEquals(12, info.players.size());
			for (int i = 0; i < info.players.size(); i++)
			{
				int pid = ((PlayerInfo) info.players.elementAt(i)).playerNum;
				// Team 1's players are numbered 1 to 12 and team 2's 101 to 112, all in dugout
				// rows 0 to 7 and off the field (x of -1).
				assertEquals(team == 1 ? i + 1 : i + 101, pid);
				Point slot = frame.getDugout(pid).getPlayerSquare(pid);
				assertTrue(slot.y >= 0 && slot.y <= 7);
				assertEquals(-1, at(pid).x);
			}
		}
		edt(() -> {
			frame.m_dugout2.mouseMoved(new MouseEvent(frame.m_dugout2, MouseEvent.MOUSE_MOVED, 0, 0, 45, 45, 0, false));
			PlayerInfo shown = frame.m_playerView.getPlayer();
			assertEquals(104, shown.playerNum);
			assertTrue(shown.pic.endsWith("blackorc.gif"));
			// Leaving the dugout clears the card, so the view holds no player.
			frame.m_dugout2.mouseExited(new MouseEvent(frame.m_dugout2, MouseEvent.MOUSE_EXITED, 0, 0, -1, -1, 0, false));
			assertNull(frame.m_playerView.getPlayer());
		});
	}
}
