/*
 * Keeps a running luck ratio over dice events. Each event becomes a success chance and a failure
 * chance, and its outcome adds inverse-probability weights to nom and denom. The event methods map
 * game inputs to those two chances and then call addSuccess, addFailure or addNeutral.
 * getLuckFactor returns nom/denom, which lies between 0 and 1, and reset clears the sums and the
 * roll count. oppLuck is only stored and read, and never enters the ratio.
 */
package AltaTo;

/* Estimates the opponent's luck based on various events evaluated. */

public class LuckCalculator
	{
	/**
	 * nom sums the weights credited to lucky outcomes and denom sums the weights of all recorded
	 * outcomes, so nom never exceeds denom. rolls counts the recorded events.
	 */
	double nom, denom;
        long rolls;
        double probabilities[];
	int oppLuck = 50;
	
	public LuckCalculator()
		{
		reset();
			
		// Entry i holds the chance that a 2D6 total is greater than i. For example, entry 7 is
		// 15/36, the chance of rolling 8 to 12.
		probabilities = new double[13];
		
		// Probability that a 2D6 roll does not exceed the index
		probabilities[0] = 1.0;
		probabilities[1] = 1.0;
		probabilities[2] = 35.0/36.0;
		probabilities[3] = 11.0/12.0;
		probabilities[4] = 5.0/6.0;
		probabilities[5] = 13.0/18.0;
		probabilities[6] = 7.0/12.0;
		probabilities[7] = 5.0/12.0;
		probabilities[8] = 5.0/18.0;
		probabilities[9] = 1.0/6.0;
		probabilities[10] = 1.0/12.0;
		probabilities[11] = 1.0/36.0;
		probabilities[12] = 0.0;


		}
		
	public void reset()
		{
		nom = 0;
		denom = 0;
                rolls = 0;
		}
		
	public void setOppLuck(int opp)
		{
		oppLuck = opp;
		}
		
	public int getOppLuck()
		{
		return(oppLuck);
		}
		
	/**
	 * The neutral share is split evenly between success and failure. A success adds 1/newSuccess
	 * to both sums, so rarer successes weigh more. Summed over outcomes, the expected additions
	 * are 1 to nom and 2 to denom, which keeps fair dice near 0.5. For example, success 1/3 and
	 * failure 1/3 give newSuccess 1/2, which adds 2 to both sums.
	 */
	public void addSuccess(double successPossibility, double failurePossibility)
		{
		double neutralPossibility = 1.0 - successPossibility - failurePossibility;
		double newSuccess = successPossibility + neutralPossibility/2;
		double newFailure = failurePossibility + neutralPossibility/2;
		if (newSuccess > 0)
			{
			rolls ++;
			nom += 1/newSuccess;
			denom += 1/newSuccess;
			}
		}
		
	/**
	 * A failure adds weight only to denom, which pulls the ratio down.
	 */
	public void addFailure(double successPossibility, double failurePossibility)
		{
		double neutralPossibility = 1.0 - successPossibility - failurePossibility;
		double newSuccess = successPossibility + neutralPossibility/2;
		double newFailure = failurePossibility + neutralPossibility/2;
		if (newFailure > 0)
			{
			rolls ++;
			denom += 1/newFailure;
			}
		}
		
	/**
	 * Half credit goes each way. For example, success and failure of 1/2 each add 1 to nom and 2
	 * to denom.
	 */
	public void addNeutral(double successPossibility, double failurePossibility)
		{
		double neutralPossibility = 1.0 - successPossibility - failurePossibility;
		double newSuccess = successPossibility + neutralPossibility/2;
		double newFailure = failurePossibility + neutralPossibility/2;
		if ((newSuccess > 0)&&(newFailure >0))
			{
			rolls ++;
			nom += 1/(2*newSuccess);
			denom += 1/(2*newSuccess) + 1/(2*newFailure);
			}
		}
		
	/**
	 * With no recorded events the result is a neutral 0.5 instead of dividing by zero.
	 */
	public double getLuckFactor()
		{
		if (denom == 0)
			return(0.5);
		else
			return(nom/denom);
		}
		
	public long getRolls()
		{
		return(rolls);
		}
		
	/**
	 * Clamps a target number into the range 2 to 6, since a d6 roll of 1 always fails and 6 always
	 * succeeds.
	 */
	public double fix(int x)
		{
		if (x < 2)
			return(2.0);
		else if (x > 6)
			return(6.0);
		else
			return(x);
		}
		
	/**
	 * For example, ag 3 with modifier 1 gives success (7-2)/6 = 5/6 and failure (2-1)/6 = 1/6. A
	 * roll of 1, or a modified roll below 2, counts as a failure, and a 6 never does. A modified
	 * roll below agility counts as neutral, and anything else counts as a success.
	 */
	public void addPass(int ag, int modifier, int roll)
		{
		int agility = (int)fix(ag);
		
		double successPossibility = (7.0 - fix(agility-modifier))/6.0;
		double failurePossibility = (fix(2-modifier)-1.0)/6.0;
		
		if ((roll != 6)&&((roll == 1)||((roll+modifier) < 2)))
			{
			addFailure(successPossibility,failurePossibility);
			}
		else if ((roll != 6)&&(roll + modifier < agility))
			{
			addNeutral(successPossibility,failurePossibility);
			}
		else
			{
			addSuccess(successPossibility,failurePossibility);
			}	
		}
		
	public void addGoForIt(boolean isYellow, int roll)
		{
		// A yellow roll uses odds of 2/3 and fails below 3. Otherwise the odds are 5/6 and only a
		// roll of 1 fails.
		if (isYellow)
			{
			if (roll < 3)
				addFailure(2.0/3.0,1.0/3.0);
			else
				addSuccess(2.0/3.0,1.0/3.0);
			}
		else
			{
			if (roll < 2)
				addFailure(5.0/6.0,1.0/6.0);
			else
				addSuccess(5.0/6.0,1.0/6.0);
			}
		}
		
	public void addDodge(int agility, boolean dodgeLocking, int roll)
		{
		agility = (int)fix(agility);
		double successPossibility = (7.0 - agility)/6.0;
		double failurePossibility = (agility - 1.0)/6.0;
		// With dodgeLocking the failure chance becomes 0, so the whole non-success share is split
		// as neutral.
		if (dodgeLocking == true)
			failurePossibility = 0;
		if (roll >= agility)
			addSuccess(successPossibility,failurePossibility);
		else
			addFailure(successPossibility,failurePossibility);
		}
		
	public void addCatch(int agility, int roll)
		{
		addD6(agility,roll);
		}
		
	public void addPickup(int agility, int roll)
		{
		addD6(agility,roll);
		}
		
	/**
	 * The target is clamped to 2 to 6. For example, agility 4 gives success 3/6 and failure 3/6,
	 * and a roll of 4 or more is a success.
	 */
	public void addD6(int agility, int roll)
		{
		agility = (int)fix(agility);
		double successPossibility = (7.0 - agility)/6.0;
		double failurePossibility = (agility - 1.0)/6.0;
		if (roll >= agility)
			addSuccess(successPossibility,failurePossibility);
		else
			addFailure(successPossibility,failurePossibility);
		}
		
	/**
	 * dicePicked counts the faces that are good for the attacker: one base face, one more when
	 * only the attacker has block, and one more unless the attacker dodges. dieNegated counts the
	 * bad faces: one, or two without block. For example, 2 dice chosen by the attacker, with only
	 * the attacker having block and no dodge, give success 1-(3/6)^2 = 0.75 and failure (1/6)^2 =
	 * 1/36. Zero dice records nothing.
	 */
	public void addBlock(int dice, boolean opponentChooses, boolean reroll, boolean isPro, boolean attackerHasBlock, boolean defenderHasBlock, boolean defenderIgnoresDodge, boolean attackerDodges)
		{
		if (defenderIgnoresDodge)
			attackerDodges = false;
		
		if (dice == 0)
			return;
		
		double successPossibility, failurePossibility;
		int dicePicked = 1;
		int dieNegated = 1;
		if ((attackerHasBlock)&&(!defenderHasBlock))
			dicePicked ++;
		if (!attackerHasBlock)
			dieNegated ++;
		if (attackerDodges == false)
			dicePicked ++;
		if (!opponentChooses)
			{
			successPossibility = 1.0 - Math.pow((6-dicePicked)/6.0,dice);
			failurePossibility = Math.pow((dieNegated)/6.0,dice);
			}
		else
			{
			successPossibility = Math.pow((dicePicked)/6.0,dice);
			failurePossibility = 1-Math.pow((6-dieNegated)/6.0,dice);
			}
			
		// A reroll records a failure and isPro records a success. Otherwise the result is neutral.
		if (reroll)
			addFailure(successPossibility,failurePossibility);
		else if (isPro)
			addSuccess(successPossibility,failurePossibility);
		else
			addNeutral(successPossibility,failurePossibility);
		}
		
	public void addRerolledBlock(int dice, boolean opponentChooses, boolean attackerHasBlock, boolean defenderHasBlock, boolean defenderIgnoresDodge, boolean attackerDodges)
		{
		addBlock(dice, opponentChooses, true, false, attackerHasBlock, defenderHasBlock, defenderIgnoresDodge, attackerDodges);
		}
		
	/**
	 * The break target av-mods is clamped to 1 to 12, and table[target] is the chance to break.
	 * For example, av 8 with mods 0 gives 5/18. A bash at or below the target is a failure.
	 * Otherwise it is a success, followed by a second event for the injury roll.
	 */
	public void addArmour(int av, int mods, int armourBash, int injuryModifier, int injuryRoll)
		{
		int chanceToBreak = av - mods;
		
		if (chanceToBreak < 1)
			chanceToBreak = 1;
		if (chanceToBreak > 12)
			chanceToBreak = 12;
		
		
		double probNumberHoldsValue = probabilities[chanceToBreak];
		if (armourBash <= chanceToBreak)
			{
			addFailure(probNumberHoldsValue,1.0 - probNumberHoldsValue);
			}
		else
			{
			addSuccess(probNumberHoldsValue,1.0 - probNumberHoldsValue);
			// Second event: success chance is P(2D6 > 9-injuryModifier) and failure chance is
			// 1-P(2D6 > 7-injuryModifier); injuryModifier 0 gives 1/6 and 7/12.
			int maxEquiv = 9-injuryModifier;
			int minEquiv = 7-injuryModifier;
			if (maxEquiv > 12)
				maxEquiv = 12;
			if (maxEquiv < 1)
				maxEquiv = 1;
			if (minEquiv > 12)
				minEquiv = 12;
			if (minEquiv < 1)
				minEquiv = 1;
				
			// A modified injury roll above 9 is a success, 8 or 9 is neutral, and 7 or below is a
			// failure.
			if (injuryRoll+injuryModifier > 9)
				{
				addSuccess(probabilities[maxEquiv], 1.0 - probabilities[minEquiv]);
				}
			else if (injuryRoll+injuryModifier > 7)
				{
				addNeutral(probabilities[maxEquiv], 1.0 - probabilities[minEquiv]);
				}
			else
				{
				addFailure(probabilities[maxEquiv], 1.0 - probabilities[minEquiv]);
				}
			}
		}
		
	/**
	 * Strength is clamped to 1 to 12, and a roll above it is a success with chance table[st]. For
	 * example, st 4 gives 5/6.
	 */
	public void addDauntless(int st, int roll)
		{
		if (st < 1)
			st = 1;
		if (st > 12)
			st = 12;
		if (roll > st)
			addSuccess(probabilities[st], 1.0 - probabilities[st]);
		else
			addFailure(probabilities[st], 1.0 - probabilities[st]);
		}
		
	public String toString()
		{
		// Unlike getLuckFactor, there is no zero guard here, so with no events this prints NaN as
		// the ratio.
		return(""+nom+" / "+denom+" = "+(nom/denom));
		}

	}
