package AltaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JOptionPane;

import org.junit.Test;

public class SetupTest extends GameHarness
{
	private void rightClick(Point sq) throws Exception
	{
		edt(() -> {
			frame.m_field.mouseMoved(mouse(MouseEvent.MOUSE_MOVED, sq.x, sq.y));
			// The move comes first so the field knows the square. The release lands at the
			// square's centre, 30 pixels a square: x*30+15.
			frame.m_field.mouseReleased(new MouseEvent(frame.m_field, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON3_MASK,
				sq.x * 30 + 15, sq.y * 30 + 15, 1, false, MouseEvent.BUTTON3));
		});
	}

	private void drag(Point from, Point to) throws Exception
	{
		edt(() -> {
			frame.m_field.mouseMoved(mouse(MouseEvent.MOUSE_MOVED, from.x, from.y));
			frame.m_field.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, from.x, from.y));
			frame.m_field.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, to.x, to.y));
			frame.m_field.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, to.x, to.y));
		});
	}

	/**
	 * Places 11 players by dugout clicks, drags one inside the endzone, saves, sends everyone
	 * back with right clicks and loads the setup again.
	 */
	private void setUpTeam(int team, AltaToDugout dugout, AltaToDugout other) throws Exception
	{
		int base = team == 1 ? 0 : 100;
		int otherCount = other.getNumSetup();
		// A click on the other team's dugout places no one during this team's setup.
		dugoutClick(other, new Point(1, 5));
		assertEquals(otherCount, other.getNumSetup());
		// Twelve clicks, but only 11 may be placed, so #12 stays off the field.
		for (int slot = 0; slot < 12; slot++)
			dugoutClick(dugout, new Point(slot % 2, slot / 2));
		assertEquals(11, dugout.getNumSetup());
		assertEquals(-1, at(base + 12).x);
		for (int pid = base + 1; pid <= base + 11; pid++)
			assertTrue(frame.m_field.isSquareInOpponentEndZone(3 - team, at(pid)));

		// drag player 1 to the last free endzone square
		Point from = at(base + 1);
		Point to = frame.m_field.getEmptyEndzoneSquare(team);
		drag(from, to);
		assertEquals(to, at(base + 1));

		Point[] placed = new Point[12];
		for (int i = 1; i <= 11; i++)
			placed[i] = at(base + i);
		// Answers the save dialog with Yes.
		frame.answers.add(Integer.valueOf(JOptionPane.YES_OPTION));
		setupFile(true, "setuptest" + team);
		for (int i = 1; i <= 11; i++)
			rightClick(placed[i]);
		assertEquals(0, dugout.getNumSetup());
		for (int i = 1; i <= 11; i++)
			assertFalse(frame.m_field.isSquareOnField(at(base + i)));

		setupFile(false, "setuptest" + team);
		for (int i = 1; i <= 11; i++)
			assertEquals(placed[i], at(base + i));
		assertEquals(11, dugout.getNumSetup());
		new File("./setups/setuptest" + team + ".set").delete();
	}

	@Test
	public void bothTeamsSetUpSaveLoadAndThePlayStartsAfterTheRollOff() throws Exception
	{
		start(1);
		setUpTeam(1, frame.m_dugout1, frame.m_dugout2);
		// a setup that cannot be written says so
		setupFile(true, "nofolder/setuptest");
		assertTrue(frame.infos.lastElement().toString().startsWith("The setup could not be saved."));
		edt(() -> frame.endSetup());
		assertEquals(2, frame.m_field.getSetupTeam());
		setUpTeam(2, frame.m_dugout2, frame.m_dugout1);

		// a tie is rolled again, then team 2 wins the roll-off
		d6(3, 3, 2, 5);
		edt(() -> frame.endSetup());
		assertTrue(said("Roll-off: Reikland Rams 3, Gouged Grunts 3."));
		assertEquals(2, frame.m_field.getPhase());
		assertEquals(3, frame.m_dugout1.getPhase());
		assertEquals(2, frame.m_field.getActiveTeam());
	}

	/**
	 * On map 1 (endzones upright) and map 6 (endzones lying): team 1 cannot drop a player in team
	 * 2's endzone; Load brings back a player moved to the free endzone square lowest down (on map
	 * 1 in the endzone's lower half); team 2 loads team 1's setup into its own endzone.
	 */
	@Test
	public void aSetupLoadsForEitherTeamAndDragsStayInTheOwnEndzone() throws Exception
	{
		for (int map = 1; map <= 6; map += 5)
		{
			start(map);
			for (int slot = 0; slot < 11; slot++)
				dugoutClick(frame.m_dugout1, new Point(slot % 2, slot / 2));
			Point[] placed = new Point[12];
			for (int i = 1; i <= 11; i++)
				placed[i] = at(i);
			frame.answers.add(Integer.valueOf(JOptionPane.YES_OPTION));
			setupFile(true, "turned");
			// A drop into team 2's endzone is refused, and the player stays where he was.
			drag(placed[1], frame.m_field.getEmptyEndzoneSquare(2));
			assertEquals(placed[1], at(1));

			// Finds the lowest empty own-endzone square. The strict > keeps the leftmost square of
			// that row.
			Point low = new Point(-1, -1);
			for (int x = 0; x < 60; x++)
				for (int y = 0; y < 45; y++)
					if (y > low.y && frame.m_field.isSquareInOpponentEndZone(2, new Point(x, y))
						&& frame.m_field.isSquareEmpty(new Point(x, y)))
						low = new Point(x, y);
			drag(placed[1], low);
			assertEquals(low, at(1));
			setupFile(false, "turned");
			assertEquals(placed[1], at(1));

			edt(() -> frame.endSetup());
			// After endSetup, team 2 loads team 1's file into its own endzone.
			setupFile(false, "turned");
			assertEquals(11, frame.m_dugout2.getNumSetup());
			for (int i = 1; i <= 11; i++)
				assertTrue(frame.m_field.isSquareInOpponentEndZone(1, at(100 + i)));
			close();
		}
		frame = null;
		new File("./setups/turned.set").delete();
	}
}
