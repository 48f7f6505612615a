package AltaTo;

import java.awt.Color;
import java.awt.Font;

/**
 * Fonts and colours shared by the field, the dugouts and the setup dialog.
 */
public interface AltaToResources
{
	/**
	 * Interface fields are implicitly public static final, so every implementing class shares
	 * these same objects and reads them by bare name.
	 */
	Font m_Font = new Font("Dialog", Font.BOLD, 12);
	Font m_Font2 = new Font("Dialog", Font.BOLD, 10);

	// cursor square highlight (XOR)
	Color m_HLforeColor = Color.yellow;
	Color m_HLbackColor = Color.black;

	// squares of the current action (XOR)
	Color m_zoneForeColor = Color.cyan;
	Color m_zoneBackColor = Color.black;

	// pass ranges: quick, short, long, bomb, and a possible interceptor
	Color m_QpassColor = new Color(0, 200, 0);
	Color m_SpassColor = new Color(255, 255, 0);
	Color m_LpassColor = new Color(255, 150, 0);
	Color m_BpassColor = new Color(255, 0, 0);
	Color m_InteceptionColor = new Color(255, 0, 255);
}
