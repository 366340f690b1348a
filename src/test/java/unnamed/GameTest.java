/*
 * Plays the bubble game of BrainTestPro through key presses, touches and direct field changes. It
 * checks scoring, the lines drawn between picks, level changes, lost tries, game over with its top
 * percentage, the high score and the last level. Before each test the game is opened with
 * callGameCanvas; once fulladSkipAction reads 2 the game must be in intro state 0, and if an
 * earlier test left it elsewhere, -7 returns to the menu and the game is opened again. A -3 press
 * then starts play (state 1), and the next correct bubble is read from pickOrder at index
 * compareNum.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dortavex.BrainTestPro.BrainTestPro;
import com.dortavex.BrainTestPro.Emulator;
import com.dortavex.BrainTestPro.MainMenuCanvas;
import com.dortavex.BrainTestPro.SettingsStore;

public class GameTest {

    private static GameCanvas game;

    @BeforeClass
    public static void startTheGame() throws Exception {
        Emulator.waitForNoAdServer();
        Emulator.start("device/device.xml", "com.dortavex.BrainTestPro.BrainTestPro");
        Emulator.waitFor(() -> BrainTestPro.midlet != null && BrainTestPro.midlet.gameCanvas != null, 20000);
        game = BrainTestPro.midlet.gameCanvas;
    }

    @Before
    public void playFromTheIntro() throws Exception {
        BrainTestPro.midlet.callGameCanvas();
        Emulator.waitFor(() -> BrainTestPro.midlet.fulladSkipAction == 2, 5000);
        if (state() != 0) {
            game.keyPressed(-7);
            Emulator.waitFor(() -> BrainTestPro.display.getCurrent() instanceof MainMenuCanvas, 5000);
            BrainTestPro.midlet.callGameCanvas();
        }
        assertEquals(0, state());
        game.keyPressed(-3);
        assertEquals(1, state());
        waitForPicks();
    }

    private static int state() throws Exception {
        Field field = GameCanvas.class.getDeclaredField("currentState");
        field.setAccessible(true);
        // currentState is static, so it is read with a null instance.
        return field.getInt(null);
    }

    private static int intField(String name) throws Exception {
        return (Integer) Emulator.get(game, name);
    }

    /** Waits for the countdown and the number preview to end. */
    private static void waitForPicks() throws Exception {
        Emulator.waitFor(() -> intField("animTiming") > 80, 10000);
    }

    private static int next() throws Exception {
        return ((int[]) Emulator.get(game, "pickOrder"))[intField("compareNum")];
    }

    private static void pickByKeys(int bubble) throws Exception {
        // Each -4 press steps the selection forward until it reaches the bubble, and then -5 picks
        // it.
        while (intField("selectedIndex") != bubble) {
            game.keyPressed(-4);
        }
        game.keyPressed(-5);
    }

    private static void pickByTouch(int bubble) throws Exception {
        BubbleSprite sprite = ((BubbleSprite[]) Emulator.get(game, "buttons"))[bubble];
        // Touching two pixels inside the sprite's top-left corner hits the bubble whatever its
        // size.
        game.pointerPressed(sprite.x + 2, sprite.y + 2);
    }

    private static void loseATry() throws Exception {
        int tries = intField("triesLeft");
        // (next + 1) mod numbersToshow is always a bubble other than the one due, so the pick is
        // wrong; for example, with 3 bubbles and bubble 2 due, bubble 0 is picked.
        int wrong = (next() + 1) % intField("numbersToshow");
        pickByKeys(wrong);
        Emulator.waitFor(() -> intField("triesLeft") == tries - 1, 5000);
    }

    @Test
    public void rightPicksScoreAndDrawLinesAndTheWonRoundLevelsUp() throws Exception {
        MainMenuCanvas.soundOn = true;
        int[] values = ((int[]) Emulator.get(game, "numberOrder")).clone();
        int points = intField("points");
        // A right pick in this first round adds 25 points, 10 + 3 * 5, so two picks raise the
        // score by 50.
        assertEquals(10 + 3 * 5, points);
        int score = intField("score");
        int first = next();
        pickByKeys(first);
        assertEquals(score + points, intField("score"));
        pickByTouch(next());
        assertEquals(score + 2 * points, intField("score"));
        // lines gains one entry for each right pick, so it holds two after two picks.
        assertEquals(2, ((Vector) Emulator.get(game, "lines")).size());
        int last = next();
        pickByKeys(last);
        // picked smallest first
        assertTrue(values[first] < values[last]);
        // Picking the last of the three bubbles wins the round, which shows as state 4 with the
        // level raised to 2.
        Emulator.waitFor(() -> state() == 4, 5000);
        assertEquals(2, intField("level"));

        // Next: through the full-screen ad to a round of four bubbles
        game.keyPressed(-6);
        Emulator.waitFor(() -> state() == 1, 5000);
        assertEquals(4, intField("numbersToshow"));
        MainMenuCanvas.soundOn = false;
    }

    @Test
    public void wrongPicksCostTriesAndLevelsUntilGameOverThenTryAgainKeepsTheHighScore() throws Exception {
        pickByKeys(next());
        int score = intField("score");
        // Level 3 is set so that the wrong pick can drop it to 2, showing that a lost try costs
        // one level but keeps the score.
        Emulator.set(game, "level", 3);
        pickByKeys((next() + 1) % 3);
        // a wrong pick reveals every bubble before the try is charged
        Emulator.waitFor(() -> {
            for (BubbleSprite sprite : (BubbleSprite[]) Emulator.get(game, "buttons")) {
                if (sprite != null && sprite.state == 2) {
                    return false;
                }
            }
            return intField("triesLeft") == 3;
        }, 1000);
        Emulator.waitFor(() -> intField("triesLeft") == 2, 5000);
        assertEquals(2, intField("level"));
        assertEquals(score, intField("score"));
        waitForPicks();
        // The two further lost tries take triesLeft from 2 to 0, which ends the game in state 2.
        loseATry();
        waitForPicks();
        loseATry();
        assertEquals(2, state());
        // topPercent follows 12240 / (11 * score + 12240) * 100 - 8.2; for example, a score of 25
        // gives 12240 / 12515 * 100 - 8.2, about 89.6.
        float expected = 12240.0f / (11 * score + 12240) * 100.0f - 8.2f;
        assertEquals(expected, (Float) Emulator.get(game, "topPercent"), 0.01f);

        // Storing score - 1 makes this game's score the higher one, so Try again must save it as
        // the new high score.
        SettingsStore.writeValue("highScore", "" + (score - 1));
        game.keyPressed(-6);
        Emulator.waitFor(() -> state() == 1, 5000);
        assertEquals("" + score, SettingsStore.readValue("highScore"));
        // A new game starts at score 40 with three tries at level 1.
        assertEquals(40, intField("score"));
        assertEquals(3, intField("triesLeft"));
        assertEquals(1, intField("level"));
    }

    @Test
    public void anUntouchedGameShowsOneHundredPercent() throws Exception {
        loseATry();
        // Before any game over, and with no right pick made, topPercent reads exactly 100 even
        // after a lost try.
        assertEquals(100.0f, (Float) Emulator.get(game, "topPercent"), 0.0f);
    }

    @Test
    public void backFromPlayGoesToTheMenu() throws Exception {
        game.keyPressed(-7);
        Emulator.waitFor(() -> BrainTestPro.display.getCurrent() instanceof MainMenuCanvas, 5000);
        assertEquals(0, state());
    }

    @Test
    public void winningTheLastLevelCompletesTheGameAndLeavingItStartsOverFromLevelOne() throws Exception {
        Emulator.set(game, "level", 15);
        Emulator.set(game, "startLevel", 15);
        Emulator.set(game, "score", 500);
        // Setting compareNum to numbersToshow counts every bubble as picked, so the round is won,
        // and at level 15 the game is completed (state 5).
        Emulator.set(game, "compareNum", intField("numbersToshow"));
        Emulator.waitFor(() -> state() == 5, 5000);
        game.keyPressed(-7);
        Emulator.waitFor(() -> BrainTestPro.display.getCurrent() instanceof MainMenuCanvas, 5000);
        // Leaving the completed game resets the level, score and tries to a new game's values.
        assertEquals(1, intField("level"));
        assertEquals(40, intField("score"));
        assertEquals(3, intField("triesLeft"));
    }

    @Test
    public void theLastLevelHasSeventeenBubblesWithDistinctNumbers() throws Exception {
        Emulator.set(game, "level", 14);
        Emulator.set(game, "startLevel", 14);
        Emulator.set(game, "compareNum", intField("numbersToshow"));
        Emulator.waitFor(() -> state() == 4, 5000);
        assertEquals(15, intField("level"));
        // Seeding Utils.random with 1 makes the level-15 numbers the same on every run.
        Field random = Utils.class.getDeclaredField("random");
        random.setAccessible(true);
        random.set(null, new Random(1));
        game.keyPressed(-6);
        Emulator.waitFor(() -> state() == 1, 5000);
        assertEquals(17, intField("numbersToshow"));
        int[] numbers = (int[]) Emulator.get(game, "numberOrder");
        int[] order = (int[]) Emulator.get(game, "pickOrder");
        // Numbers that rise strictly along pickOrder are also distinct, and the loop checks that
        // bubbles 1 to 16 exist.
        for (int n = 1; n < 17; n++) {
            assertTrue(numbers[order[n - 1]] < numbers[order[n]]);
            assertNotNull(((BubbleSprite[]) Emulator.get(game, "buttons"))[n]);
        }
        // leaving play keeps the level, and an unseeded level-15 round can jam
        Emulator.set(game, "level", 1);
    }
}
