/*
 * Reads an HTML roster template line by line and writes a filled copy, replacing @@...@@
 * placeholders with team and player values. exportRoster drives the work. A line that starts with
 * the Rowdata or Imagedata marker is used as a row template and repeated for slots 1 to 16 through
 * formatPlayer. Every other line gets the team-level tags. formatPlayer builds each row's injury
 * text, point total and skill list, and can lower a player's stats in place. After the template
 * ends, lines from a second reader are appended, starting at a heading that mentions team pictures
 * or a match record.
 */
package AltaTo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/* Fills an HTML roster template with team and player data. */

public class HTMLExport
	{
	/**
	 * Same as the four-argument form with showZero false, so a zero or negative value prints as
	 * "&nbsp".
	 */
	private String replaceTag(String res, String tag, int value)
		{
		return(replaceTag(res,tag,value,false));
		}

		/**
		 * A value above zero, or any value when showZero is true, is printed in decimal. For
		 * example, 0 rerolls prints "0" with showZero and "&nbsp" without it.
		 */
		private String replaceTag(String res, String tag, int value, boolean showZero)
		{
		if ((value > 0)||(showZero))
			return(replaceTag(res,tag,Integer.toString(value)));
		else
			return(replaceTag(res,tag,"&nbsp"));
		}
		
		/**
		 * Replaces every occurrence of tag, restarting the search from the start of the string
		 * after each replacement. The tag must be non-empty and must not occur inside value, or
		 * the loop never ends.
		 */
		private String replaceTag(String res, String tag, String value)
		{
		int index;
		while ((index = res.indexOf(tag)) >= 0)
			{
			// When the tag ends the string, nothing follows it, so only the prefix and the value
			// are kept.
			if (res.length() > index+tag.length())
				res = res.substring(0,index)+value+res.substring(index+tag.length());
			else
				res = res.substring(0,index)+value;
			}
		return(res);
		}
		
		/**
		 * Fills one row template for slot count. A null player blanks every field except the slot
		 * number. Injury text that names a stat loss raises that loss counter and lowers the stat
		 * on pi itself each time the row is formatted, up to two losses per stat.
		 */
		private String formatPlayer(PlayerInfo pi, String in, boolean pending, int count)
			{
			in = replaceTag(in,"@@#@@",count);
			String blank = "&nbsp";
			if (pi != null)
				{
				in = replaceTag(in,"@@NAME@@",pi.name);
				in = replaceTag(in,"@@POSITION@@",pi.htmlPos);
				String injury = "&nbsp";
				// This branch is taken for a current injury, meaning non-empty injury text or
				// status 10.
				if (((pi.playerInjury != null)&&(pi.playerInjury.equals("") == false))||(pi.playerStatus == 10))
					{
					// Status 10 gives "d". Injury text containing "Niggling" gives "m, n", and any
					// other injury gives "m".
					if (pi.playerStatus == 10)
						injury = "d";
					else if (pi.playerInjury.indexOf("Niggling") != -1)
						injury = "m, n";
					else
						injury = "m";
					if (injury.equals("d") == false)
						{
						// Only the first stat tag found in the injury text is applied. A counter
						// already at two leaves the stat as it is.
						if (pi.playerInjury.indexOf("(-1 MA)") !=-1)
							{
							if (pi.numMinusMV < 2)
								{
								pi.numMinusMV++;
								pi.mv--;
								}
							}
						else if (pi.playerInjury.indexOf("(-1 AG)") !=-1)
							{
							if (pi.numMinusAG < 2)
								{
								pi.numMinusAG++;
								pi.ag--;
								}
							}
						else if (pi.playerInjury.indexOf("(-1 ST)") !=-1)
							{
							if (pi.numMinusST < 2)
								{
								pi.numMinusST++;
								pi.st--;
								}
							}
						else if (pi.playerInjury.indexOf("(-1 AV)") !=-1)
							{
							if (pi.numMinusAV < 2)
								{
								pi.numMinusAV++;
								pi.av--;
								}
							}
						// Stored niggling and stat-loss counts are appended after the base marker.
						// For example, text containing "(-1 AG)" with numMinusAG 0 and numNiggling
						// 0 raises the counter to 1 and yields "m, -ag".
						for (int i=0; i<pi.numNiggling; i++)
							injury += ", n";
						for (int i=0; i<pi.numMinusMV; i++)
							injury += ", -ma";
						for (int i=0; i<pi.numMinusAG; i++)
							injury += ", -ag";
						for (int i=0; i<pi.numMinusST; i++)
							injury += ", -st";
						for (int i=0; i<pi.numMinusAV; i++)
							injury += ", -av";	
						}
					}
				else if ((pi.numNiggling > 0)&&(pi.bDOA == false))
					{
					injury = "n";
					for (int i=1; i<pi.numNiggling; i++)
						injury += ", n";
					for (int i=0; i<pi.numMinusMV; i++)
						injury += ", -ma";
					for (int i=0; i<pi.numMinusAG; i++)
						injury += ", -ag";
					for (int i=0; i<pi.numMinusST; i++)
						injury += ", -st";
					for (int i=0; i<pi.numMinusAV; i++)
						injury += ", -av";	
					}
				else if ((pi.bDOA == false)&&(pi.numMinusMV > 0 || pi.numMinusAG > 0 || pi.numMinusST > 0 || pi.numMinusAV > 0))
					{
					// firstWritten is 1 when an entry was just written without a leading comma, so
					// the following loop adds one fewer.
					int firstWritten = 0;
					// Only stat losses remain in this branch. The first kind with a nonzero count
					// starts the text with no leading comma, and firstWritten makes its loop add
					// one fewer.
					if (((injury == null)||(injury.equals(blank)))&&(pi.numMinusMV > 0))
						{
						injury="-ma";
						firstWritten = 1;
						}
					for (int i=firstWritten; i<pi.numMinusMV; i++)
						injury += ", -ma";
					firstWritten = 0;
					if (((injury == null)||(injury.equals(blank)))&&(pi.numMinusAG > 0))
						{
						injury="-ag";
						firstWritten = 1;
						}
					for (int i=firstWritten; i<pi.numMinusAG; i++)
						injury += ", -ag";
					firstWritten = 0;
					if (((injury == null)||(injury.equals(blank)))&&(pi.numMinusST > 0))
						{
						injury="-st";
						firstWritten = 1;
						}
					for (int i=firstWritten; i<pi.numMinusST; i++)
						injury += ", -st";
					firstWritten = 0;
					// If injury is still blank here, the first three counts were zero, so the
					// branch condition guarantees numMinusAV is at least one. For example,
					// numMinusAG 2 and numMinusAV 1 give "-ag, -ag, -av".
					if ((injury == null)||(injury.equals(blank)))
						{
						injury="-av";
						firstWritten = 1;
						}
					for (int i=firstWritten; i<pi.numMinusAV; i++)
						injury += ", -av";	
					
					
					}
				else if (pi.bDOA == true)
					injury = "d";
				
				in = replaceTag(in,"@@INJ@@",injury);
				in = replaceTag(in,"@@MA@@",pi.mv);
				in = replaceTag(in,"@@ST@@",pi.st);
				in = replaceTag(in,"@@AG@@",pi.ag);
				in = replaceTag(in,"@@AV@@",pi.av);
				// The total is the stored spp plus points from the counted events: 1 per
				// completion, 3 per touchdown, 2 per interception, 2 per casualty and 5 per MVP.
				// For example, spp 4 plus one touchdown gives 7.
				int spp = pi.spp+pi.numCompletions+(pi.numTouchdowns*3)+(pi.numInterceptions*2)+(pi.numCasualties*2)+(pi.numMVP*5);
				in = replaceTag(in,"@@SPP@@",spp);
				String skillText = blank;
				// The original skills are joined with ", ". With no skills the cell stays "&nbsp".
				if (pi.origSkills.isEmpty() == false)
					{
					skillText = (String)pi.origSkills.elementAt(0);
					for (int i=1; i<pi.origSkills.size(); i++)
						skillText += ", "+pi.origSkills.elementAt(i);
					}
				
				// One "SKILL ROLL" is added for each threshold that the total reaches while the
				// stored spp is below it. For example, going from 4 to 17 passes 6 and 16 and adds
				// two.
				if ((spp >= 176)&&(pi.spp < 176))
						skillText += ", SKILL ROLL";	
				if ((spp >= 126)&&(pi.spp < 126))
										skillText += ", SKILL ROLL";	
				if ((spp >= 76)&&(pi.spp < 76))
										skillText += ", SKILL ROLL";	
				if ((spp >= 51)&&(pi.spp < 51))
										skillText += ", SKILL ROLL";	
				if ((spp >= 31)&&(pi.spp < 31))
										skillText += ", SKILL ROLL";	
				if ((spp >= 16)&&(pi.spp < 16))
										skillText += ", SKILL ROLL";	
				if ((spp >= 6)&&(pi.spp < 6))
										skillText += ", SKILL ROLL";	
										
				
				
				in = replaceTag(in,"@@SKILLS@@",skillText);
				in = replaceTag(in,"@@CMP@@",(pi.numCompletions+pi.origNumCompletions));
				in = replaceTag(in,"@@TD@@",(pi.numTouchdowns+pi.origNumTouchdowns));
				in = replaceTag(in,"@@INT@@",(pi.numInterceptions+pi.origNumInterceptions));
				in = replaceTag(in,"@@CAS@@",(pi.numCasualties+pi.origNumCasualties));
				in = replaceTag(in,"@@MVP@@",(pi.numMVP+pi.origNumMVP));
				in = replaceTag(in,"@@COST@@",pi.cost);
				}
			else
				{
				in = replaceTag(in,"@@NAME@@",blank);
				in = replaceTag(in,"@@POSITION@@",blank);
				in = replaceTag(in,"@@MA@@",blank);
				in = replaceTag(in,"@@ST@@",blank);
				in = replaceTag(in,"@@AG@@",blank);
				in = replaceTag(in,"@@AV@@",blank);
				in = replaceTag(in,"@@INJ@@",blank);
				in = replaceTag(in,"@@SPP@@",blank);
				in = replaceTag(in,"@@SKILLS@@",blank);
				in = replaceTag(in,"@@CMP@@",blank);
				in = replaceTag(in,"@@TD@@",blank);
				in = replaceTag(in,"@@INT@@",blank);
				in = replaceTag(in,"@@CAS@@",blank);
				in = replaceTag(in,"@@MVP@@",blank);
				in = replaceTag(in,"@@COST@@",blank);
				}
			return(in);
			}
		
		/**
		 * Reads br to its end and then imagesFile to its end, writing everything to bw. Filling a
		 * row can change ti's players in place, and an empty coach name is written back into ti.
		 */
		public void exportRoster(BufferedReader br, BufferedWriter bw, TeamInfo ti, BufferedReader imagesFile) throws IOException
			{
			String line;
			while ((line = br.readLine()) != null)
				{
				// The marker is checked only at the start of the line. It is removed before the
				// line is used as the row template.
				if (line.startsWith("<!-- Rowdata -->")||(line.startsWith("<!-- Imagedata -->")))
					{
					line = replaceTag(line,"<!-- Rowdata -->","");
					line = replaceTag(line,"<!-- Imagedata -->","");
					// Each row is filled from this unfilled copy, because replaceTag returns a new
					// string and line is reset after every write.
					String origLine = line;
					int numPlayers = ti.players.size();
					int vectorCount = 0;
					// The sixteen slots are filled in order, and players are taken from ti.players
					// in list order.
					for (int count = 1; count < 17; count ++)
						{
						boolean reinstate = false;
						PlayerInfo pi = null;
						if (vectorCount < numPlayers)
							{
							pi = (PlayerInfo)(ti.players.elementAt(vectorCount++));
							}

						if (pi != null)
							{
							// Check if we need to wipe a range...
							if (pi.playerNum > 100)
								{
								// A number above 100 is lowered by 100 for placement, and the
								// original value is restored once the row has been written.
								pi.playerNum -= 100;
								reinstate = true;
								}
							// Blank rows are written for the slots before the player's number. For
							// example, a player numbered 5 at the front of the list gets four
							// blank rows first. A number at or below count places the player in
							// the current slot.
							while (pi.playerNum > count) // Skip...
								{
								bw.write(formatPlayer(null,line,true,count));
								bw.newLine();
								line = origLine;
								count++;
								}
							}

						bw.write(formatPlayer(pi,line,true,count));
						bw.newLine();
						line = origLine;

						// The original player number is put back, so the team data keeps its value
						// above 100.
						if (reinstate == true)
							pi.playerNum += 100;
						}
					}
				else
					{
					line = replaceTag(line,"<!-- Image -->","");
					// Rerolls, fan factor, coaches, cheerleaders, treasury and rating use
					// showZero, so a zero prints as "0" rather than a blank.
					line = replaceTag(line,"@@REROLLS@@",ti.rerolls,true);
					line = replaceTag(line,"@@FANFACTOR@@",ti.fanfactor+ti.fanFactorChange,true);
					line = replaceTag(line,"@@COACHES@@",ti.assistantcoaches,true);
					line = replaceTag(line,"@@CHEERLEADERS@@",ti.cheerleaders,true);
					line = replaceTag(line,"@@APOTHECARY@@",ti.apothecary > 0 ? "Yes" : "No");
					// Winnings are scaled by 10000 and added to the treasury. For example,
					// winnings 3 and treasury 20000 give 50000.
					line = replaceTag(line,"@@TREASURY@@",ti.winnings*10000+ti.treasury,true);
					line = replaceTag(line,"@@NAME@@",ti.name);
					line = replaceTag(line,"@@RACE@@",ti.origRace);
					// Writes "&nbsp" back into ti.coach so an empty coach still fills the cell;
					// this changes the team object.
					if ((line.toUpperCase().indexOf("COACH:") != -1)&&((ti.coach == null)||(ti.coach.equals(""))))
						ti.coach = "&nbsp";
					line = replaceTag(line,"@@COACH@@",ti.coach);
					line = replaceTag(line,"@@RATING@@",ti.teamrating,true);
					bw.write(line);
					bw.newLine();
					}
					
				}
			
			String upCase;
			boolean swapIn = false;
			// Lines are skipped until one contains both TEAM and PICTURES, or both MATCH and
			// RECORD, in any case. A spacer paragraph is written once at that point, and that line
			// and every later line are copied.
			while ((line = imagesFile.readLine()) != null)
				{
				upCase = line.toUpperCase();
				if ((upCase.indexOf("TEAM") > -1)&&(upCase.indexOf("PICTURES") > -1)&&(swapIn == false))
					{
					swapIn = true;
					bw.write("<P>&nbsp</P>");
					bw.newLine();
					}
				if ((upCase.indexOf("MATCH") > -1)&&(upCase.indexOf("RECORD") > -1)&&(swapIn == false))
					{
					swapIn = true;
					bw.write("<P>&nbsp</P>");
					bw.newLine();
					}
				if (swapIn == true)
					{
					bw.write(line);
					bw.newLine();
					}
				}
			}
		
	}
