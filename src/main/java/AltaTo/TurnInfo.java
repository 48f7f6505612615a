/*
 * Tracks which once-per-turn actions a side has used and which players have moved, and clearTurn()
 * resets all of it for the next turn.
 */
package AltaTo;

import java.util.Vector;

public class TurnInfo
{
    boolean bUsedBlitz = false;
    boolean bUsedPass = false;
    boolean bUsedHandoff = false;
    boolean bUsedFoul = false;
    boolean bUsedTeamReroll = false;
    boolean bUsedArgueCall = false;
    Vector vPlayersMoved = new Vector();
    int numPlayersToMove = 0;
    
    public void clearTurn()
    {
        // clear only what needs to be cleared for a new turn
        bUsedBlitz = false;
        bUsedPass = false;
        bUsedHandoff = false;
        bUsedFoul = false;
        bUsedTeamReroll = false;
        bUsedArgueCall = false;
        // Clears the same Vector in place, so references held elsewhere stay valid but empty.
        vPlayersMoved.clear();
        numPlayersToMove = 0;
    }
}
