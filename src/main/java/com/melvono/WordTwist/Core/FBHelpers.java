package com.melvono.WordTwist.Core;

import android.app.Activity;

import java.text.DecimalFormat;
import java.util.Random;

public class FBHelpers {
  /**
   * Returns "" for a null summary, with no call to action. Otherwise it returns the chosen
   * message, a space, and a random call to action.
   */
  public String generatePostMessage(Activity activity, GameSummary gameSummary, int awardFlag) {
    String message;
    
    if (gameSummary == null) {
      message = "";
    } else {
      // Groups thousands, so 12345 becomes "12,345" (the separator depends on the locale). Only
      // the high-score and score-award messages use this form. Win and tie messages use the raw
      // int.
      DecimalFormat myFormatter = new DecimalFormat("#,##0");
      String strScore = myFormatter.format(gameSummary.getScore());
      int opponentScore = gameSummary.getOpponentScore();
      
      // A multiplayer win or tie takes precedence over any award flag.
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

        message = String.format(formatString, opponentName, score);
      } else if (awardFlag > -1) {
        /* check for awards */
        
        switch (awardFlag) {
          case 1060:
          case 1070:
          case 1080:
          case 1090:
          case 1100:
            int numWords = AwardSystem.getWordLength(awardFlag);

            String formatString = activity.getString(R.string.fb_message_letter);
            message = String.format(formatString, numWords);
            break;
          case 1:
            formatString = activity.getString(R.string.fb_message_high_score);
            
            message = String.format(formatString, strScore);
            break;
          case 10500:
          case 10750:
          case 11000:
          case 11500:
          case 12000:
          case 12500:
            formatString = activity.getString(R.string.fb_message_score);
            
            message = String.format(formatString, strScore);
            break;
          case 2025:
          case 2030:
          case 2035:
          case 2040:
          case 2050:
          case 2075:
          case 2090:
          case 2100:
            int pctComplete = AwardSystem.getPercentComplete(awardFlag);
            formatString = activity.getString(R.string.fb_message_completed_pct);
            
            message = String.format(formatString, pctComplete);
            break;
          case 20020:
          case 20030:
          case 20040:
          case 20050:
          case 20060:
          case 20070:
          case 20080:
          case 20090:
          case 20100:
            formatString = activity.getString(R.string.fb_message_new_rank);
            int rank = AwardSystem.getAwardRank(awardFlag);
            String rankName = AwardSystem.getRankName(rank);
            
            message = String.format(formatString, rankName);
            break;
          case 0:
            int level = gameSummary.getLevel();
            formatString = activity.getString(R.string.fb_message_new_level);
            
            message = String.format(formatString, level);
            break;
          // Flags not listed above fall back to a random line from fb_messages.
          default:
            message = getMessage(activity);
            break;
        }
      } else {
        // Used when awardFlag is below 0 and the game was not a multiplayer win or tie.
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

  
  public String getCallToAction(Activity activity) {
    String[] fb_ctas = activity.getResources().getStringArray(R.array.fb_ctas);
    Random rand = new Random();
    // nextInt needs a positive bound, so an empty fb_ctas array throws IllegalArgumentException.
    // The same holds for fb_messages.
    return fb_ctas[rand.nextInt(fb_ctas.length)];
  }
  
  public String getMessage(Activity activity) {
    String[] fb_messages = activity.getResources().getStringArray(R.array.fb_messages);
    Random rand = new Random();
    return fb_messages[rand.nextInt(fb_messages.length)];
  }
}
