package AltaTo;

import java.util.Vector;

/**
 ** The class used to hold all the information for each player.
 **
 **/
public class PlayerInfo
{
	String name = "";
	String type = "";
	String htmlPos = "";
	int playerType = -1;
	int playerStatus = -1;
	/**
	 * Starts at -1 until assigned; numbers of 100 or more are displayed minus 100 by
	 * MultipleInjuryDialog.
	 */
	int playerNum = -1;
	String playerInjury = "";
	int numNiggling = 0;
	int mv = 0;
	int st = 0;
	int ag = 0;
	int av = 0;
	/**
	 * These count reductions to the matching base stat and are kept separately from mv, st, ag and
	 * av.
	 */
	int numMinusMV = 0;
	int numMinusST = 0;
	int numMinusAG = 0;
	int numMinusAV = 0;
	int spp = 0;
	String pic = "";
	String icon = "";
	String iconLetter = "";
	Vector skills = new Vector();     //Vector of Strings
	Vector origSkills = new Vector(); //Vector of Strings
	/**
	 * The orig* counters sit alongside the current counters, so the totals before and after a game
	 * can be compared.
	 */
	int origNumCasualties = 0;
	int origNumTouchdowns = 0;
	int origNumCompletions = 0;
	int origNumInterceptions = 0;
	int origNumMVP = 0;
	int numCasualties = 0;
	int numTouchdowns = 0;
	int numCompletions = 0;
	int numInterceptions = 0;
	int numMVP = 0;
	int cost = 0;
	boolean bHeatExhaustion = false;
	boolean bOutFromOFAB = false;
	boolean bTakeRoot = false;
	boolean bMissedGame = false;
	boolean bDOA = false;
	
	public PlayerInfo()
	{
	}
	
} // end of class PlayerInfo
