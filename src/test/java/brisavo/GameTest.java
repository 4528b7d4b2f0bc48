/*
 * Plays the game through its canvas. Keys go in through Host.key as a press and a release, and
 * once Host.startGame has stopped the canvas timer the test draws each frame itself with
 * screen.render or Host.frames, so board state, cursor, time and level advance only when the test
 * steps them. Checks read board and canvas fields directly and compare pixels of the last drawn
 * frame with the sprite expected there through Host.shows. The two fields hold the current test's
 * canvas and board, filled by newGame or by the test itself.
 */
package brisavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The game's jobs, with keys sent to the GameCanvas and the frames stepped by the test.
public class GameTest
{
    GameCanvas canvas;
    Board board;

    // Starts the MIDlet, chooses New game on the title and lets the board fall in.
    void newGame() throws Exception
    {
        canvas = Host.startGame();
        board = canvas.data.board;
        // newGame ends with the board at rest in state 0, so keys act on a settled grid.
        Host.frames(canvas, c -> board.getState() == 0);
    }

    void key(int code)
    {
        Host.key(canvas, code);
    }

    @Test
    public void aNewBoardFallsInWithNoRunAndShowsCursorTimeAndScore() throws Exception
    {
        canvas = Host.startGame();
        board = canvas.data.board;
        // Right after New game the board is still falling in, state 1, and the bottom-left gem has
        // a positive fall offset.
        assertEquals(1, board.getState());
        assertTrue(board.getFall(0, 7) > 0);
        Host.frames(canvas, c -> board.getState() == 0);
        canvas.screen.render();
        for (int y = 0; y < 8; y++)
            for (int x = 0; x < 8; x++)
            {
                assertFalse(board.isMatchAt(x, y));
                // Gems are drawn 15 pixels apart from 8 pixels down; the pixel one in from each
                // gem's top-left corner must match its sprite, except at (5,5), which lies under
                // the cursor.
                assertTrue(Host.shows(canvas, canvas.data.gemImages[board.getTile(x, y)], 15 * x, 8 + 15 * y, 15 * x + 1, 8 + 15 * y + 1) || x == 5 && y == 5);
            }
        // the cursor lies over (4,4) and the gems around its bottom right corner
        assertEquals(4, canvas.cursor.getPosition().x);
        assertEquals(4, canvas.cursor.getPosition().y);
        assertFalse(Host.shows(canvas, canvas.data.gemImages[board.getTile(4, 5)], 60, 83, 70, 84));
        assertTrue(board.getTimePercent() > 90);
        // timeScrollImage is drawn with its top at 125 minus timeBarHeight, so (123,124) lies in
        // its bottom row; the score digits are checked at column 86 of the top rows.
        assertTrue(Host.shows(canvas, canvas.data.timeScrollImage, 121, 125 - canvas.data.timeBarHeight, 123, 124));
        assertTrue(Host.shows(canvas, canvas.data.digitsImage, 64 + 24 - 3, 0, 86, 2));
    }

    @Test
    public void theCursorMovesWithArrowsAndDigitsAndWraps() throws Exception
    {
        newGame();
        Cursor cursor = canvas.cursor;
        // Arrow codes -3, -4, -1 and -2 move left, right, up and down, as do the digit keys 4, 6,
        // 2 and 8 (codes 52, 54, 50, 56); moving past an edge wraps, as from (0,4) left to (7,4).
        int[] keys = { -3, -3, -3, -3, -3, 54, -1, 50, 50, 50, 50, 56, -2, 52, -4 };
        int[][] expected = { { 3, 4 }, { 2, 4 }, { 1, 4 }, { 0, 4 }, { 7, 4 }, { 0, 4 }, { 0, 3 }, { 0, 2 }, { 0, 1 }, { 0, 0 },
            { 0, 7 }, { 0, 0 }, { 0, 1 }, { 7, 1 }, { 0, 1 } };
        for (int i = 0; i < keys.length; i++)
        {
            key(keys[i]);
            canvas.screen.render();
            assertEquals(expected[i][0], cursor.getPosition().x);
            assertEquals(expected[i][1], cursor.getPosition().y);
        }
    }

    @Test
    public void aSwapThatMakesARunScoresAndRefills() throws Exception
    {
        newGame();
        Host.place(board, Host.ONE_MOVE);
        int time = board.timeLeft;
        // Key 53, digit 5, picks the gem under the cursor at (4,4), right moves to (5,4), and 53
        // again swaps them, taking the board to state 2.
        key(53);
        key(-4);
        key(53);
        assertEquals(2, board.getState());
        // By state 3 the swap stands: kinds 3 and 2 have changed places and column 4 rows 2 to 4
        // are marked, giving 10 points and more time.
        Host.frames(canvas, c -> board.getState() == 3);
        assertEquals(3, board.getTile(4, 4));
        assertEquals(2, board.getTile(5, 4));
        assertTrue(board.isMarked(4, 2) && board.isMarked(4, 3) && board.isMarked(4, 4));
        assertEquals(10, board.getScore());
        assertTrue(board.timeLeft > time);
        // The test waits for rest or for the no-move state as well, since the new gems are random.
        Host.frames(canvas, c -> board.getState() == 0 || board.getState() == 4);
        // what stood above the run has dropped three rows
        assertEquals(Host.tile(Host.ONE_MOVE, 4, 1), board.getTile(4, 4));
        assertEquals(Host.tile(Host.ONE_MOVE, 4, 0), board.getTile(4, 3));
        assertEquals(Host.tile(Host.ONE_MOVE, 4, 5), board.getTile(4, 5));
    }

    @Test
    public void aHintCostsTimeFlashesAGemAndMovesTheCursorOntoIt() throws Exception
    {
        newGame();
        Host.place(board, Host.ONE_MOVE);
        int time = board.timeLeft;
        key(49);
        // Key 49, digit 1, asks for a hint at a cost of 100 and starts an animation; when it ends
        // the cursor sits on the hinted gem (5,4).
        assertEquals(time - 100, board.timeLeft);
        assertTrue(canvas.data.animating);
        Host.frames(canvas, c -> !c.data.animating);
        assertEquals(5, canvas.cursor.getPosition().x);
        assertEquals(4, canvas.cursor.getPosition().y);
    }

    @Test
    public void theTimeDrainsAndWhenSpentTheGemsFlyOffAndTheGameIsOver() throws Exception
    {
        newGame();
        int time = board.timeLeft;
        canvas.screen.render();
        assertEquals(time - 2, board.timeLeft);
        board.timeLeft = 3;
        // From 3, two frames at 2 each bring the time to zero or below and end the game.
        canvas.screen.render();
        canvas.screen.render();
        assertTrue(board.isGameOver());
        assertEquals(4, board.getState());
        Host.frames(canvas, c -> board.getState() == 7);
        canvas.screen.render();
        Sprite picture = canvas.data.gameOverImage;
        // The game-over picture is drawn at (24,49), 40 left of and 15 above the point (64,64).
        assertTrue(Host.shows(canvas, picture, 64 - 40, 64 - 15, 30, 55));
    }

    @Test
    public void atEachFurther300PointsTheLevelRisesAndTheBannerShows() throws Exception
    {
        newGame();
        Host.place(board, Host.ONE_MOVE);
        // 295 plus the run's 10 points crosses 300, so level 2 comes once the swap settles.
        board.score = 295;
        key(53);
        key(-4);
        key(53);
        Host.frames(canvas, c -> board.getLevel() == 2);
        assertTrue(board.leveledUp);
        canvas.screen.render();
        assertTrue(Host.shows(canvas, canvas.data.levelUpImage, 64 - 40, 64, 30, 70));
        Host.frames(canvas, c -> !board.leveledUp);
        assertEquals(2, board.getLevel());
    }

    @Test
    public void withNoMoveLeftTheGemsFlyOffAndANewBoardFallsIn() throws Exception
    {
        newGame();
        Host.place(board, Host.NO_MOVE);
        // as when the last gems have fallen into place
        board.state = 1;
        canvas.screen.render();
        assertEquals(4, board.getState());
        Host.frames(canvas, c -> board.getState() == 1);
        Host.frames(canvas, c -> board.getState() == 0);
        assertTrue(board.findHint(new Point(0, 0)));
        assertFalse(board.isGameOver());
    }

    @Test
    public void theRightSoftKeyTogglesTheExitBarAndTheLeftSoftKeyOnItReturnsToTheTitle() throws Exception
    {
        newGame();
        // -7 toggles the exit bar, drawn white near the bottom; with the bar shown, -6 goes to the
        // title instead of acting on the board.
        key(-7);
        assertTrue(canvas.data.showExitMenu);
        canvas.screen.render();
        assertEquals(0xFFFFFFFF, Host.pixel(canvas, 60, 120));
        key(-7);
        assertFalse(canvas.data.showExitMenu);
        key(-7);
        key(-6);
        assertSame(canvas.mainMenu, canvas.screen);
    }

    @Test
    public void afterAGameOverBelowTheTableAKeyReturnsToTheTitle() throws Exception
    {
        newGame();
        // The game ends with score 0, below the table, so no name entry opens: the first key
        // leaves the game screen in place and the second returns to the title.
        board.timeLeft = 1;
        Host.frames(canvas, c -> board.getState() == 7);
        key(53);
        assertSame(canvas.data, canvas.screen);
        key(53);
        assertSame(canvas.mainMenu, canvas.screen);
        assertFalse(canvas.nameEntry.active);
    }

    @Test
    public void rectanglesCollideWhenOneHoldsTheOtherOrTheyCrossButNotWhenApart() throws Exception
    {
        canvas = Host.start().canvas;
        Rect outer = new Rect(0, 0, 30, 30);
        // Containment collides either way round and two crossing strips collide though neither
        // holds the other; moving the small one to 31 on either axis gives no collision.
        assertTrue(canvas.collides(outer, new Rect(10, 10, 5, 5)));
        assertTrue(canvas.collides(new Rect(10, 10, 5, 5), outer));
        assertTrue(canvas.collides(new Rect(10, 0, 5, 30), new Rect(0, 10, 30, 5)));
        assertFalse(canvas.collides(outer, new Rect(31, 0, 5, 5)));
        assertFalse(canvas.collides(outer, new Rect(0, 31, 5, 5)));
    }

    @Test
    public void hidingTheCanvasStopsTheGameTimerAndShowingItStartsItAgain() throws Exception
    {
        canvas = Host.start().canvas;
        key(-6);
        board = canvas.data.board;
        assertNotNull(canvas.timer);
        // hideNotify drops the timer and showNotify makes a new one; the time falling afterwards
        // shows that the new timer drives frames again.
        canvas.hideNotify();
        assertNull(canvas.timer);
        canvas.showNotify();
        assertNotNull(canvas.timer);
        final int time = board.timeLeft;
        Host.waitFor(canvas, c -> board.timeLeft < time);
    }
}
