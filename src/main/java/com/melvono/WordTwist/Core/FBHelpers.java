/*
 * Builds the text for a Facebook post about a finished game. A multiplayer win or tie takes
 * priority. Otherwise a non-negative award flag selects an award-specific message, and with no
 * award one of two generic lines is picked at random. Every non-null summary gets a random call to
 * action from resources appended. A null summary yields an empty string with no call to action.
 */
package com.melvono.WordTwist.Core;

import android.app.Activity;

import java.text.DecimalFormat;
import java.util.Random;

public class FBHelpers {
  public String generatePostMessage(Activity activity, GameSummary gameSummary, int awardFlag) {
    String message;
    
    if (gameSummary == null) {
      message = "";
    } else {
      // Groups thousands with no decimals: 12345 becomes "12,345" and 0 becomes "0".
      DecimalFormat myFormatter = new DecimalFormat("#,##0");
      String strScore = myFormatter.format(gameSummary.getScore());
      int opponentScore = gameSummary.getOpponentScore();
      
      // A multiplayer loss falls through to the award or generic branches.
      if (gameSummary.isMultiplayer() && gameSummary.getScore() >= opponentScore) {
        /* check for tie or beat someone's score */
        String formatString;
        
        if (gameSummary.getScore() == opponentScore) {
          formatString = activity.getString(R.string.fb_message_challenge_tie);
        } else {
          formatString = activity.getString(R.string.fb_message_challenge_won);
        }

        String opponentName = gameSummary.getOpponentName();
        int score = gameSummary.getScore();

        // The opponent name and the raw int score fill the format, not the grouped strScore.
        message = String.format(formatString, opponentName, score);
      } else if (awardFlag > -1) {
        /* check for awards */
        
        switch (awardFlag) {
          // The switch is reached for any award flag of 0 or more; a negative flag goes to the
          // generic messages.
          case AwardSystem.TYP_LETTERS_6:
          case AwardSystem.TYP_LETTERS_7:
          case AwardSystem.TYP_LETTERS_8:
          case AwardSystem.TYP_LETTERS_9:
          case AwardSystem.TYP_LETTERS_10:
            // The letter count is derived from the flag by AwardSystem, not read from the game
            // summary.
            int numWords = AwardSystem.getWordLength(awardFlag);

            String formatString = activity.getString(R.string.fb_message_letter);
            message = String.format(formatString, numWords);
            break;
          case AwardSystem.TYP_HIGH_SCORE:
            formatString = activity.getString(R.string.fb_message_high_score);
            
            // The high-score message uses the grouped score string.
            message = String.format(formatString, strScore);
            break;
          case AwardSystem.TYP_HIGH_SCORING_500:
          case AwardSystem.TYP_HIGH_SCORING_750:
          case AwardSystem.TYP_HIGH_SCORING_1000:
          case AwardSystem.TYP_HIGH_SCORING_1500:
          case AwardSystem.TYP_HIGH_SCORING_2000:
          case AwardSystem.TYP_HIGH_SCORING_2500:
            formatString = activity.getString(R.string.fb_message_score);
            
            message = String.format(formatString, strScore);
            break;
          case AwardSystem.TYP_COMPLETE_25:
          case AwardSystem.TYP_COMPLETE_30:
          case AwardSystem.TYP_COMPLETE_35:
          case AwardSystem.TYP_COMPLETE_40:
          case AwardSystem.TYP_COMPLETE_50:
          case AwardSystem.TYP_COMPLETE_75:
          case AwardSystem.TYP_COMPLETE_90:
          case AwardSystem.TYP_COMPLETE_100:
            // The percentage comes from the flag itself, so the message shows the award's
            // threshold rather than the game's actual completion.
            int pctComplete = AwardSystem.getPercentComplete(awardFlag);
            formatString = activity.getString(R.string.fb_message_completed_pct);
            
            message = String.format(formatString, pctComplete);
            break;
          case AwardSystem.TYP_RANK_02:
          case AwardSystem.TYP_RANK_03:
          case AwardSystem.TYP_RANK_04:
          case AwardSystem.TYP_RANK_05:
          case AwardSystem.TYP_RANK_06:
          case AwardSystem.TYP_RANK_07:
          case AwardSystem.TYP_RANK_08:
          case AwardSystem.TYP_RANK_09:
          case AwardSystem.TYP_RANK_10:
            formatString = activity.getString(R.string.fb_message_new_rank);
            // The flag maps to a rank number, and that number maps to the rank name shown in the
            // post.
            int rank = AwardSystem.getAwardRank(awardFlag);
            String rankName = AwardSystem.getRankName(rank);
            
            message = String.format(formatString, rankName);
            break;
          case AwardSystem.TYP_NEW_LEVEL:
            int level = gameSummary.getLevel();
            formatString = activity.getString(R.string.fb_message_new_level);
            
            message = String.format(formatString, level);
            break;
          default:
            // A non-negative flag matched by no case gets a random line from fb_messages.
            message = getMessage(activity);
            break;
        }
      } else {
        // These two lines are built in code rather than taken from resources; nextInt(2) picks
        // index 0 or 1 with equal chance.
        String messages[] = {
          "I scored " + gameSummary.getScore() + " points!",
          "I found " + gameSummary.getFoundWords().size() + " words!"
        };
        
        Random rand = new Random();
        message = messages[rand.nextInt(messages.length)];
      }
  
      message = message + " " + this.getCallToAction(activity); 
    }
    
    return message;
  }

  
  /**
   * Picks a uniformly random entry; an empty array makes nextInt(0) throw
   * IllegalArgumentException.
   */
  public String getCallToAction(Activity activity) {
    String[] fb_ctas = activity.getResources().getStringArray(R.array.fb_ctas);
    Random rand = new Random();
    return fb_ctas[rand.nextInt(fb_ctas.length)];
  }
  
  /**
   * Same uniform pick over fb_messages, used only by the default award case.
   */
  public String getMessage(Activity activity) {
    String[] fb_messages = activity.getResources().getStringArray(R.array.fb_messages);
    Random rand = new Random();
    return fb_messages[rand.nextInt(fb_messages.length)];
  }
}
