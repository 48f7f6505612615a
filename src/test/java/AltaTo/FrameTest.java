/*
 * Opens each of the eight map layouts in turn and checks that the content pane holds one field,
 * two dugouts and one each of the dice, text and player-view panels, that the title names both
 * default teams, and that each team's endzone has at least eleven squares.
 */
package AltaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;

import org.junit.Test;

public class FrameTest extends GameHarness
{
	/**
	 * Counts c itself and every nested container that is an instance of type, subclasses included,
	 * by walking the component tree depth first.
	 */
	private int count(Container c, Class type)
	{
		int n = type.isInstance(c) ? 1 : 0;
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++)
			if (children[i] instanceof Container)
				n += count((Container) children[i], type);
		return n;
	}

	@Test
	public void everyLayoutOpensTheWindowWithItsPanelsAndEndzones() throws Exception
	{
		for (int map = 1; map <= 8; map++)
		{
			start(map);
			assertTrue(frame.isVisible());
			Container content = frame.getContentPane();
			assertEquals(1, count(content, AltaToField.class));
			assertEquals(2, count(content, AltaToDugout.class));
			assertEquals(1, count(content, BbowlDice.class));
			assertEquals(1, count(content, BbowlTextPane.class));
			assertEquals(1, count(content, BbowlPlayerView.class));
			assertTrue(frame.getTitle().indexOf("Reikland Rams vs Gouged Grunts") != -1);

			int zone1 = 0;
			int zone2 = 0;
			// Only squares in this 60 by 45 grid from (0,0) are counted.
			for (int x = 0; x < 60; x++)
				for (int y = 0; y < 45; y++)
				{
					if (frame.m_field.isSquareInOpponentEndZone(2, new Point(x, y)))
						zone1++;
					if (frame.m_field.isSquareInOpponentEndZone(1, new Point(x, y)))
						zone2++;
				}
			assertTrue("map " + map, zone1 >= 11 && zone2 >= 11);
			close();
		}
		// The last frame was already disposed by close() in the loop, so clearing it keeps the
		// @After close from disposing it again.
		frame = null;
	}
}
