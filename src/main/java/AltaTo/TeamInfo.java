/*
 * Holds one team's details (name, race, coach, rerolls, fan factor, staff and player list)
 * together with the per-game tallies such as gate, winnings, casualties and score. clear() returns
 * every field to its default so one instance can be reused for another team.
 */
package AltaTo;

import java.util.Vector;

public class TeamInfo
{
    String name = "";
    String race = "";
    String origRace = "";
    String coach = "";
    int rerolls = 0;
    int fanfactor = 0;
    int teamrating = 0;
    int apothecary = 0;
    int assistantcoaches = 0;
    int cheerleaders = 0;
    String pic = "";
    Vector players = new Vector();
    
    // game stats
    int apothecaryUsed = 0;
    int treasury = 0;
    int gate = 0;
    int winnings = 0;
    int numCompletions = 0;
    int numInterceptions = 0;
    int numBH = 0;
    int numSI = 0;
    int numRIP = 0;
    int score = 0;
    int fanFactorChange = 0;
    boolean bConceding = false;
    
    public TeamInfo()
    {
        ;
    }
    
    /**
     * Resets every field.
     */
    public void clear()
    {
        name = "";
        race = "";
        origRace = "";
        coach = "";
        rerolls = 0;
        fanfactor = 0;
        teamrating = 0;
        apothecary = 0;
        assistantcoaches = 0;
        cheerleaders = 0;
        pic = "";
        // Empties the existing Vector in place rather than making a new one, so any other holder
        // of this list also sees it empty.
        players.clear();
        
        // game stats
        apothecaryUsed = 0;
        treasury = 0;
        gate = 0;
        winnings = 0;
        numCompletions = 0;
        numInterceptions = 0;
        numBH = 0;
        numSI = 0;
        numRIP = 0;
        score = 0;
        fanFactorChange = 0;
        bConceding = false;
    }
}
