/*
 * Drives Board directly, without the canvas. Each test builds a board with the board helper, which
 * deals a real game and then overwrites every tile from one of Host's fixed grids. Fields such as
 * level, timeLeft and score are set straight, and the board's steps are called in the order the
 * game uses them: markMatches before countMatches, and countMatches before dropTiles. Frame-driven
 * behaviour is stepped with update until the awaited state number comes up, with a bound on the
 * loop so a stuck board fails instead of hanging.
 */
package brisavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The rules of the board, on boards placed tile by tile.
public class BoardTest
{
    /**
     * startGame comes first so the board is dealt and set up; the grid is then replaced, and state
     * is forced to 0 so the test starts from a board at rest rather than one whose gems are still
     * falling in.
     */
    static Board board(String[] rows)
    {
        Board board = new Board();
        board.startGame();
        Host.place(board, rows);
        board.state = 0;
        return board;
    }

    @Test
    public void aNewBoardHoldsNoRunOfThree()
    {
        // Two hundred deals, since each is random; every tile must be one of seven kinds, and no
        // three may match in a line, checked rightward and downward only where two neighbours
        // exist (x or y below 6).
        for (int n = 0; n < 200; n++)
        {
            Board board = new Board();
            board.startGame();
            for (int y = 0; y < 8; y++)
                for (int x = 0; x < 8; x++)
                {
                    int kind = board.getTile(x, y);
                    assertTrue(kind >= 0 && kind < 7);
                    assertFalse(x < 6 && kind == board.getTile(x + 1, y) && kind == board.getTile(x + 2, y));
                    assertFalse(y < 6 && kind == board.getTile(x, y + 1) && kind == board.getTile(x, y + 2));
                }
        }
    }

    @Test
    public void runsOfThreeFourAndFiveAcrossAndDownScoreByLength()
    {
        for (int length = 3; length <= 5; length++)
        {
            Board across = board(Host.NO_MOVE);
            Board down = board(Host.NO_MOVE);
            for (int i = 0; i < length; i++)
            {
                // Both runs start at the bottom right or left: across fills row 7 from column 0,
                // down fills column 7 upward from row 7, so a run of 4 covers rows 4 to 7.
                across.setTile(i, 7, 6);
                down.setTile(7, 7 - i, 0);
            }
            across.markMatches();
            down.markMatches();
            assertEquals(1, across.countMatches());
            assertEquals(1, down.countMatches());
            // Points grow by ten per gem past two, giving 10, 20 and 30 for runs of 3, 4 and 5.
            assertEquals(10 * (length - 2), across.getScore());
            assertEquals(10 * (length - 2), down.getScore());
        }
    }

    @Test
    public void aClearedRunIsFilledByTheGemsAbove()
    {
        Board board = board(Host.NO_MOVE);
        for (int i = 0; i < 3; i++)
        {
            board.setTile(i, 7, 6);
            board.setTile(7, 7 - i, 0);
        }
        board.markMatches();
        board.countMatches();
        board.dropTiles();
        // Columns 0 to 2 each lost one gem, so every gem there moved down one row; column 7 lost
        // three, so its gems moved down three; column 3 held no run and keeps its tile.
        for (int y = 1; y < 8; y++)
            for (int x = 0; x < 3; x++)
                assertEquals(Host.tile(Host.NO_MOVE, x, y - 1), board.getTile(x, y));
        for (int y = 3; y < 8; y++)
            assertEquals(Host.tile(Host.NO_MOVE, 7, y - 3), board.getTile(7, y));
        assertEquals(Host.tile(Host.NO_MOVE, 3, 7), board.getTile(3, 7));
    }

    @Test
    public void pointsGrowWithLevelAndCascadesRaiseTheComboAndAddTimeUpToTheCap()
    {
        // At level 3 a run of three gives 20 points, where the runs test gets 10 for it, and adds
        // 80 to timeLeft.
        Board board = board(Host.NO_MOVE);
        board.level = 3;
        board.timeLeft = 1000;
        for (int i = 0; i < 3; i++)
            board.setTile(i, 7, 6);
        board.markMatches();
        board.countMatches();
        assertEquals(20, board.getScore());
        assertEquals(1080, board.timeLeft);
        // a further run before the board rests is a cascade: the combo stays and counts twice
        board.timeLeft = 4100;
        board.markMatches();
        board.countMatches();
        assertEquals(20 + 40, board.getScore());
        assertEquals(4200, board.timeLeft);
    }

    @Test
    public void aSwapThatMakesNoRunIsUndone()
    {
        Board board = board(Host.ONE_MOVE);
        // The scoring partner of (4,4) is (5,4), not (3,4), so this swap must go back and leave
        // score and grid unchanged.
        board.startSwap(new Point(4, 4), new Point(3, 4));
        for (int i = 0; i < 20 && board.getState() != 0; i++)
            board.update();
        assertEquals(0, board.getState());
        assertEquals(0, board.getScore());
        for (int y = 0; y < 8; y++)
            for (int x = 0; x < 8; x++)
                assertEquals(Host.tile(Host.ONE_MOVE, x, y), board.getTile(x, y));
    }

    @Test
    public void theHintFindsTheSwapThatScoresAndCostsTime()
    {
        Board board = board(Host.ONE_MOVE);
        board.timeLeft = 1000;
        Point hint = new Point(0, 0);
        // The hint reports (5,4); it costs 100 at level 1 and 200 at level 3, and with only 30
        // left the time stops at 0 rather than going below.
        assertTrue(board.requestHint(hint));
        assertEquals(5, hint.x);
        assertEquals(4, hint.y);
        assertEquals(900, board.timeLeft);
        board.level = 3;
        board.requestHint(hint);
        assertEquals(700, board.timeLeft);
        board.timeLeft = 30;
        board.requestHint(hint);
        assertEquals(0, board.timeLeft);
        assertFalse(board(Host.NO_MOVE).requestHint(hint));
    }

    @Test
    public void theTimeDrainsFasterAtHigherLevelsAndTheGameEndsWhenItIsSpent()
    {
        Board board = board(Host.NO_MOVE);
        // Per update, levels 1, 2, 4, 5 and 7 drain 2, 4, 8, 9 and 11.
        int[] levels = { 1, 2, 4, 5, 7 };
        int[] drains = { 2, 4, 8, 9, 11 };
        for (int i = 0; i < levels.length; i++)
        {
            board.level = levels[i];
            board.timeLeft = 1000;
            board.update();
            assertEquals(1000 - drains[i], board.timeLeft);
        }
        assertFalse(board.isGameOver());
        board.level = 1;
        // At level 1 one update drains the last 2, so the board goes to state 4 at once and
        // reaches state 7 within 100 updates.
        board.timeLeft = 2;
        board.update();
        assertTrue(board.isGameOver());
        assertEquals(4, board.getState());
        for (int i = 0; i < 100 && board.getState() != 7; i++)
            board.update();
        assertEquals(7, board.getState());
    }

    @Test
    public void aRefillDropsTheGemsOffAndANewBoardFallsIn()
    {
        Board board = board(Host.NO_MOVE);
        board.startRefill();
        for (int i = 0; i < 20 && board.getState() == 5; i++)
            board.update();
        assertEquals(1, board.getState());
    }

    @Test
    public void theLevelRisesAtEachFurther300PointsWhileAMoveIsLeft()
    {
        Board board = board(Host.ONE_MOVE);
        // 299 stays at level 1, 300 gives 2, 599 stays at 2, 650 gives 3 and 900 gives 4;
        // leveledUp is reset before each check and comes back true only where the level changed,
        // so 599 leaves it false.
        int[] scores = { 299, 300, 599, 650, 900 };
        int[] levels = { 1, 2, 2, 3, 4 };
        for (int i = 0; i < scores.length; i++)
        {
            board.score = scores[i];
            board.leveledUp = false;
            board.checkNoMoves();
            assertEquals(levels[i], board.getLevel());
            assertEquals(i != 0 && i != 2, board.leveledUp);
        }
        // With no move left checkNoMoves sends the board to state 4 and does not raise the level,
        // even at 300 points.
        Board stuck = board(Host.NO_MOVE);
        stuck.score = 300;
        stuck.checkNoMoves();
        assertEquals(1, stuck.getLevel());
        assertEquals(4, stuck.getState());
    }
}
