/*
 * Takes scores from game end to storage in the emulator. A finished game whose score beats the
 * table opens NameEntry, digit keys type a name by multi-tap, and a soft key stores it through
 * ScoreTable, whose rows the title then shows. The table is also driven directly, to check where a
 * score ranks and that it is written to and read back from the record store DRmagicmine2. Because
 * that store lasts for the whole JVM, tests make their score beat whatever the top row already
 * holds.
 */
package brisavo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

// Name entry, the high-score table and the record store, in the headless host.
public class ScoresTest
{
    GameCanvas canvas;
    NameEntry entry;

    void key(int code)
    {
        Host.key(canvas, code);
    }

    void type(String keys, String expected)
    {
        // Each character is sent as its own key code, so '2' presses the digit-2 key; the text is
        // compared only after the last one.
        for (int i = 0; i < keys.length(); i++)
            key(keys.charAt(i));
        assertEquals(expected, entry.text);
    }

    // lets the blink window run out, as a pause between two keys does
    void pause()
    {
        Host.frames(canvas, c -> entry.blink == 9);
    }

    // Starts a game and opens the name entry on it, with the frames stepped by the test.
    void openEntry() throws Exception
    {
        canvas = Host.startGame();
        entry = canvas.nameEntry;
        // start is given the game screen directly, so the entry opens without a game having ended.
        entry.start(canvas.data);
    }

    @Test
    public void aScoreAboveTheFifthIsEnteredWithANameAndTheTableShows() throws Exception
    {
        canvas = Host.startGame();
        entry = canvas.nameEntry;
        ScoreTable table = canvas.mainMenu.scores;
        // 100 above the current top row, so the score ranks first whatever earlier tests stored.
        int score = table.scores[0] + 100;
        canvas.data.board.score = score;
        canvas.data.board.timeLeft = 1;
        // Spending the time ends the game; frames run until the entry becomes the screen.
        Host.frames(canvas, c -> c.screen == entry);
        assertTrue(entry.active);
        type("22", " b");
        pause();
        // After the pause, 2 then 3 type a and d as two characters, because a different key ends
        // the previous one at once.
        type("23", " bad");
        key(-3);
        assertEquals(" ba", entry.text);
        // -6 saves the name in the top row and returns to the title with the table shown.
        key(-6);
        assertFalse(entry.active);
        assertSame(canvas.mainMenu, canvas.screen);
        assertTrue(canvas.mainMenu.showingScores);
        assertEquals(" ba", table.names[0]);
        assertEquals(score, table.scores[0]);
    }

    @Test
    public void theTitlesHighScoresShowFiveRowsAndAnyKeyClosesThem() throws Exception
    {
        canvas = Host.start().canvas;
        Host.stopFrames(canvas);
        // Down then the left soft key chooses the second title entry, the high scores.
        key(-2);
        key(-6);
        assertTrue(canvas.mainMenu.showingScores);
        canvas.screen.render();
        // The colour at (5,120) serves as background; each of the five 18-pixel rows must hold a
        // pixel unlike it in the band where its text goes.
        int cover = Host.pixel(canvas, 5, 120);
        assertTrue(Host.shows(canvas, new Sprite("/brisavo/top.png"), 0, 0, 5, 5));
        for (int row = 0; row < 5; row++)
        {
            boolean written = false;
            for (int y = 20 + row * 18; y < 32 + row * 18; y++)
                for (int x = 18; x < 40; x++)
                    written |= Host.pixel(canvas, x, y) != cover;
            assertTrue(written);
        }
        // Any key closes the table, and the second entry stays selected.
        key(-1);
        assertFalse(canvas.mainMenu.showingScores);
        assertEquals(1, canvas.mainMenu.selected);
    }

    @Test
    public void scoresAreKeptInTheRecordStoreAcrossARestart() throws Exception
    {
        canvas = Host.start().canvas;
        ScoreTable table = canvas.mainMenu.scores;
        int score = table.scores[0] + 100;
        // addScore writes the store, so the second start of the MIDlet reads the same top row
        // back.
        table.addScore("kept", score);
        canvas = Host.start().canvas;
        assertEquals("kept", canvas.mainMenu.scores.names[0]);
        assertEquals(score, canvas.mainMenu.scores.scores[0]);
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("DRmagicmine2"));
    }

    @Test
    public void multiTapStepsThroughAKeysLettersAndWraps() throws Exception
    {
        openEntry();
        // Key 2 steps through a, b, c, A, B, C and 2 before wrapping to a; key 9 through w, x, y,
        // z, W, X, Y, Z and 9.
        type("2", " a");
        type("2", " b");
        type("2", " c");
        type("2", " A");
        type("222", " 2");
        type("2", " a");
        type("9", " aw");
        type("999", " az");
        type("9", " aW");
        type("9999", " a9");
        type("9", " aw");
        // After a pause key 0 alternates between a space and 0, and key 1 gives a period that four
        // further presses bring back round.
        pause();
        type("0", " aw ");
        type("0", " aw0");
        type("0", " aw ");
        pause();
        type("1", " aw .");
        type("1111", " aw .");
    }

    @Test
    public void theNameStopsAtTenAndErasesDownToTheFirstCharacter() throws Exception
    {
        openEntry();
        // The leading space counts, so the text stops at ten characters and a further key adds
        // nothing; twelve erases leave that first character, which is never removed.
        type("232323232", " adadadada");
        type("3", " adadadada");
        for (int i = 0; i < 12; i++)
            key(-3);
        assertEquals(" ", entry.text);
    }

    @Test
    public void theRightSoftKeySavesNoName() throws Exception
    {
        openEntry();
        ScoreTable table = canvas.mainMenu.scores;
        canvas.data.board.score = table.scores[0] + 100;
        type("22", " b");
        // -7 saves the score under NO NAME whatever was typed.
        key(-7);
        assertEquals("NO NAME", table.names[0]);
        assertSame(canvas.mainMenu, canvas.screen);
    }

    @Test
    public void aScoreTakesItsRankAndShiftsTheLowerOnesDown() throws Exception
    {
        Host.start();
        ScoreTable table = new ScoreTable();
        table.addScore("x", 10);
        assertArrayEquals(new String[] { "x", "2.", "3.", "4.", "5." }, table.names);
        for (int i = 0; i < 5; i++)
        {
            table.names[i] = "n" + i;
            table.scores[i] = 500 - 100 * i;
        }
        // 350 goes between 400 and 300, the rows below move down one and 100 drops off; 200, equal
        // to the lowest, leaves the table unchanged.
        table.addScore("new", 350);
        assertArrayEquals(new String[] { "n0", "n1", "new", "n2", "n3" }, table.names);
        assertArrayEquals(new int[] { 500, 400, 350, 300, 200 }, table.scores);
        table.addScore("low", 200);
        assertArrayEquals(new String[] { "n0", "n1", "new", "n2", "n3" }, table.names);
        assertArrayEquals(new int[] { 500, 400, 350, 300, 200 }, table.scores);
    }

    @Test
    public void aSavedTableLoadsAgainAndAnEmptyOrMissingStoreGivesTheDefault() throws Exception
    {
        Host.start();
        ScoreTable table = new ScoreTable();
        table.addScore("one", 70);
        table.addScore("two", 90);
        ScoreTable loaded = new ScoreTable();
        loaded.load();
        assertArrayEquals(table.names, loaded.names);
        assertArrayEquals(table.scores, loaded.scores);
        ScoreTable fresh = new ScoreTable();
        // A deleted store and an empty one both load as the default table of a fresh ScoreTable.
        RecordStore.deleteRecordStore("DRmagicmine2");
        loaded = new ScoreTable();
        loaded.load();
        assertArrayEquals(fresh.names, loaded.names);
        assertArrayEquals(fresh.scores, loaded.scores);
        RecordStore.deleteRecordStore("DRmagicmine2");
        RecordStore.openRecordStore("DRmagicmine2", true).closeRecordStore();
        loaded = new ScoreTable();
        loaded.load();
        assertArrayEquals(fresh.names, loaded.names);
        assertArrayEquals(fresh.scores, loaded.scores);
        // the store holds the table again
        table.addScore("three", 80);
        loaded = new ScoreTable();
        loaded.load();
        assertArrayEquals(table.names, loaded.names);
    }
}
