/*
 * Holds the game's display texts as public static, non-final fields, so any class can read them or
 * reassign them at run time.
 */
package com.dortavex.BrainTestPro;

public final class GameStrings {
    public static String instructionText    = " Press left-right key to select the number or touch on number to select. press ok key to show the numper.";
    public static String descriptionText    = "Sharpen your memory !!!!\u201cMemory Booster\u201d is a memory game in which you have to show the numbers in increasing order.You have to memorize and identify the correct number. ";
    public static String disclaimerText     = "This game is developed purely for fun by Example Studio.";
    public static String privacyPolicyUrl   = "http://examplestudio.example/privacypolicy.html";
    /**
     * Ten challenge descriptions, so any index used to read them must lie between 0 and 9.
     */
    public static String []challengeTasks   = {"10 balls to hit a homeRun",
            "Score 8000 in 10 balls",       "No strike ball in 3 balls",
            "8 balls to hit a homeRun",     "No strike ball in 5 balls",
            "Score 12000 in 10 balls.",     "Score 12000 in 8 balls.",
            "8 balls to hit 2 homeRuns.",   "No strike in 6 balls.",
            "Score 15000 in 10 balls.",
    };

    static {
        String []help   = {"Touch to bowing.",
                "Touch To play left side shot.", "Touch To play straight shot.",
                "Touch to play Right side shot."};
    }

}
