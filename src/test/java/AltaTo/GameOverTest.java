/*
 * Plays a short game on map 4 in which team 2 kills a team 1 player with a block and then scores,
 * after which the game is over. Checks the game-over message, fan factor changes, the log file and
 * chat dice rolls, then restarts from the rosters the game wrote and checks the carried-over
 * touchdown, casualty, removed dead player, fan factors and treasury.
 */
package AltaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextField;

import org.junit.Test;

public class GameOverTest extends GameHarness
{
	/**
	 * The harness makes the text field unfocusable, so Enter is delivered straight to each of its
	 * key listeners.
	 */
	private void chat(String text) throws Exception
	{
		edt(() -> {
			JTextField field = frame.m_textPane.getJTextField();
			field.setText(text);
			KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n');
			KeyListener[] listeners = field.getKeyListeners();
			for (int i = 0; i < listeners.length; i++)
				listeners[i].keyReleased(enter);
		});
	}

	@Test
	public void theRostersCarryTheGameIntoTheNextOneAndTheChatRollsDice() throws Exception
	{
		// Deleting the log first means the file read below holds only this game's lines.
		new File(AltaToFrame.LOG_FILE).delete();
		start(4);
		frame.m_bLog = true;
		frame.m_bWinnings2k1 = true;
		put(104, 5, 3);
		put(6, 6, 3);
		put(106, 4, 3);
		play(2);
		chat("/2d6");
		// While the game runs the chat command rolls nothing; after game over the same command
		// does.
		assertFalse(said("Rolls ("));

		// #4 blocks #6 of team 1 to death: pushed to (7,3), no follow-up, armour and injury 6+6, dead
		click(5, 3);
		key(KeyEvent.VK_B);
		d6(1, 1, 6, 6, 6, 6, 6);
		click(6, 3);
		// Picks the first block die directly on the dice panel instead of by mouse.
		edt(() -> frame.m_dice.displaySelectedDie(0));
		click(7, 3);
		click(5, 3);
		assertEquals(10, frame.getPlayer(6).playerStatus);

		// #6 of team 2 picks the ball up (AG 2: 4+1) and scores
		edt(() -> frame.m_field.setBallLocation(new Point(4, 2)));
		click(4, 3);
		d6(4);
		click(4, 2);
		click(4, 1);
		assertTrue(frame.m_bGameOver);
		assertTrue(said("GAME OVER: Reikland Rams 0 - 1 Gouged Grunts, Gouged Grunts win."));
		assertTrue(said("Reikland Rams luck: "));
		assertEquals(1, frame.m_team2.fanFactorChange);
		assertEquals(-1, frame.m_team1.fanFactorChange);

		chat("/2d6");
		assertTrue(said("Rolls (2d6)= "));
		String log = new String(Files.readAllBytes(new File(AltaToFrame.LOG_FILE).toPath()));
		assertTrue(log.indexOf("chat: /2d6") != -1);
		assertTrue(log.indexOf("GAME OVER") != -1);
		new File(AltaToFrame.LOG_FILE).delete();

		int winnings = frame.m_team2.winnings;
		assertTrue(winnings >= 2 && winnings <= 7);
		close();
		// These are the rosters written by the finished game, next to the copies start(map) made
		// in target/.
		start(4, "target/reikland_played.html", "target/gouged_played.html");
		PlayerInfo scorer = frame.getPlayer(106);
		assertEquals(1, scorer.origNumTouchdowns);
		assertTrue(scorer.spp == 3 || scorer.spp == 8 || scorer.spp == 13);
		assertEquals(1, frame.getPlayer(104).origNumCasualties);
		// The killed player is gone from the written roster.
		assertEquals(null, frame.getPlayer(6));
		assertEquals(6, frame.m_team2.fanfactor);
		assertEquals(4, frame.m_team1.fanfactor);
		// The treasury grows by 10000 per point of winnings, so winnings of 4 give 30000 + 40000 =
		// 70000.
		assertEquals(30000 + winnings * 10000, frame.m_team2.treasury);
	}
}
