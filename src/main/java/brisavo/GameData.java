/*
 * Runs one match-gem game screen on top of a Board object that holds the grid, score, timer and
 * animation state. setGame wires in the canvas, cursor, name-entry popup and menu, and on a fresh
 * start resets the board and starts the canvas timer. Each frame, render draws the checkerboard,
 * then lets updateGame draw the tiles for the board's current state and advance the board one
 * step. It then draws the score, the level-up banner, the exit bar and the popup on top. Key
 * presses and releases move the cursor, pick two adjacent cells to swap, request hints, or leave
 * for the title menu.
 */
package brisavo;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class GameData extends Screen
{
    boolean showExitMenu;
    NameEntry popup;
    Random random = new Random();
    /**
     * keyPressed, keyReleased and render switch only on values 0 to 3; modeSwap and modeOver have
     * no case in those switches.
     */
    final int modeIdle = 0;
    final int modePlay = 1;
    final int modePause = 2;
    final int modeGameOver = 3;
    final int modeSwap = 4;
    final int modeOver = 5;

    final int noSelection = -1;

    final int phaseStart = 0;
    final int phaseSelect = 1;
    final int phaseSwap = 2;
    final int phaseMatch = 3;
    final int phaseFall = 4;
    final int phaseRefill = 5;
    final int phaseEnd = 6;

    final int dirNone = 0;
    final int dirRight = 1;
    final int dirLeft = 2;
    final int dirUp = 3;
    final int dirDown = 4;
    final int dirStop = 5;

    final int sideNone = 0;
    final int sideLeft = 1;
    final int sideRight = 2;
    final int sideBoth = 3;

    final int stateNone = 0;
    final int stateOne = 1;
    final int stateTwo = 2;
    final int stateThree = 3;
    final int stateFour = 4;
    final int stateFive = 5;
    final int stateSix = 6;
    final int stateSeven = 7;

    /**
     * turnCount is set to turnA in resetBoard.
     */
    final int turnA = 0;
    final int turnB = 1;
    final int turnC = 2;
    final int turnD = 3;

    /**
     * Holds the game logic; this class reads tiles, state, score, offsets and effects from it, and
     * calls update once per rendered frame.
     */
    Board board = new Board();

    Sprite gameOverImage;
    Sprite levelUpImage;
    Sprite background1Image;
    Sprite background2Image;
    /**
     * Indexed by the tile value from board.getTile, so tile values must be 0 to 6; each image
     * holds animation frames of cellSize width side by side, which drawGemAt selects with
     * cellSize*frame.
     */
    Sprite[] gemImages = new Sprite[7];
    Sprite mouseSelectImage;
    Sprite mouseMoveImage;
    Sprite digitsImage;
    Sprite timeScrollImage;
    Sprite expScrollImage;
    Sprite unusedA;

    int moveCount;
    int lastMove;
    Cursor cursor;
    /**
     * While true, updateGame draws animateHint instead of drawByState until the six hint steps
     * finish.
     */
    boolean animating;
    boolean ready;
    /**
     * Board coordinates of the first and second cell of a swap, filled by updateCursor and
     * excluded from the normal tile pass in drawSelection.
     */
    Point selectedStart = new Point(0, 0);
    Point selectedEnd = new Point(0, 0);
    int extraCounter;
    /**
     * Step of the hint animation, 0 to 5, reset to 0 when it reaches 6.
     */
    int animStep;
    
    int gameState;
    
    /**
     * True once a first cell has been picked and not yet dropped; drawStaticGrid also clears it.
     */
    boolean dragging;
    int turnCount;
    /**
     * Filled by board.requestHint, then used as the animated cell and the final cursor position.
     */
    Point hintCell = new Point(0, 0);
    String statusText;
    /**
     * Height actually drawn for the time bar; it eases toward timePercent by at most 2 per frame.
     */
    int timeBarHeight;
    int timePercent;

    /**
     * Layout in pixels: scoreX works out to 128/2+24 = 88 and scoreY to 0; timerX is 121; the
     * board is 8 by 8 cells of 15 pixels, so 120 pixels square, placed at (0, 8).
     */
    int widthHint = 128;
    int heightHint = 128;
    int originY = 8;
    int originX = 0;
    int scoreX = widthHint/2 + 24;
    int scoreY = heightHint - heightHint;
    int unusedB = 0;
    int cellSize = 15;
    int gemMargin = 3;
    int unusedD = 11;
    int lineHeight = cellSize + 1;
    int timerX = widthHint - 7;
    int boardPixels = widthHint;
    int matchLength = 3;
    int startLevel = 2;
    int boardSize = 8;
    public GameCanvas mainCanvas;
    MainMenu menuScene;
    /**
     * drawItems only draws an effect while its y + cellSize is at least -cellSize*cullRows, which
     * is -75 pixels.
     */
    int cullRows = 5;
    int unusedC;
    /**
     * Frames the level-up banner has been shown; drawTimer also uses its parity to blink the time
     * bar.
     */
    int levelUpTimer;
    ScoreTable highScores;
    int screenState = 0;

    /**
     * Small integer helpers used by the clipping in drawGemAt and drawBoardNumber, the fall offset
     * in drawGrid, the easing in updateTimeBar and the adjacency test in updateCursor.
     */
    int max(int a, int b)
    {
        if(a > b)return a;
        return b;
    }

    int min(int a, int b)
    {
        if(a < b)return a;
        return b;
    }

    int abs(int a)
    {
        if(a > 0)return a;
        return -a;
    }

    public GameData()
    {
    }

    /**
     * The canvas must already hold nameEntry, cursor and mainMenu, since they are copied here. A
     * fresh start limits the cursor to the 8 by 8 board, resets the game and starts the timer with
     * 10 rather than the menu's 50. A return after hide only restarts the timer and keeps the game
     * as it was.
     */
    public void setGame(GameCanvas appCanvas)
    {
        mainCanvas = appCanvas;
        popup = mainCanvas.nameEntry;
        this.cursor = mainCanvas.cursor;
        menuScene = mainCanvas.mainMenu;
        // 0: fresh start, 2: returning after hide()
        if(screenState == 0) {
            Rect bounds = new Rect(0, 0, boardSize, boardSize);
            this.cursor.reset(bounds, 0);
            resetBoard();
            canAcceptInput();
            mainCanvas.startTimer(10);
        }
        if(screenState == 2) {
            mainCanvas.startTimer(10);
        }
    }

    // returns a value from min to max inclusive
    int randomRange(int min, int max) {
        // Example for min 1 and max 6: the span is 6, so rand % 6 gives 0 to 5 and adding 1 gives
        // 1 to 6.
        int rand = this.random.nextInt();
        if(rand < 0) {
            rand = -rand;
        }
        return (rand % (max+1-min)) + min;
    }

    /**
     * Setting screenState to 2 makes the next setGame resume this game instead of starting a new
     * board.
     */
    public void hide() {
        screenState = 2;
        mainCanvas.stopTimer();
        onResume();
    }

    /**
     * Unlike resetToTitle, screenState is left unchanged, so a paused game that was hidden can
     * still be resumed by setGame.
     */
    void returnToTitle() {
        mainCanvas.stopTimer();
        menuScene = mainCanvas.mainMenu;
        mainCanvas.screen = menuScene;
        mainCanvas.startTimer(50);
    }

    /**
     * Restores every per-game field to its starting value and centres the cursor at (4, 4) on the
     * 8 by 8 board.
     */
    void resetBoard() {
        this.board.startGame();
        this.gameState = modePlay;
        this.animStep = 0;
        this.animating = false;
        this.ready = true;
        this.showExitMenu = false;
        this.dragging = false;
        this.turnCount = turnA;
        this.timeBarHeight = 0;
        this.timePercent = 0;
        this.moveCount = 0;
        this.lastMove = -1;
        Point newPos = new Point(boardSize/2, boardSize/2);
        this.cursor.setPosition(newPos);
    }

    /**
     * While the name-entry popup is active it receives every key, and the game ignores them.
     */
    public void keyPressed(int key) {
        if(this.popup.active) {
            this.popup.keyPressed(key);
            return;
        }
        switch(this.gameState) {
            case modeIdle:
                handleIntroKey(key);
                break;
            case modePlay:
                handlePlayKey(key);
                break;
            case modePause:
                handlePauseKey(key);
                break;
            case modeGameOver:
                handleOverKey(key);
                break;
        }
    }

    void handleIntroKey(int key) {
        
    }

    void handlePauseKey(int key) {
        
    }

    void handleOverKey(int key) {
        resetToTitle();
    }

    /**
     * Setting screenState to 0 makes the next setGame start a new board.
     */
    void resetToTitle() {
        mainCanvas.stopTimer();
        screenState = 0;
        menuScene = mainCanvas.mainMenu;
        mainCanvas.screen = menuScene;
        mainCanvas.startTimer(50);
    }

    void handlePlayKey(int key) {
        // While the board is not idle, any key press goes to board.onIdle and does not move the
        // cursor.
        if(this.board.getState() != this.board.modeIdle) {
            this.board.onIdle();
            return;
        }

        // Each case pairs a negative device key code with a MIDP digit code: 50, 52, 54 and 56 are
        // KEY_NUM2, 4, 6 and 8 for up, left, right and down, and 53 is KEY_NUM5.
        switch(key) {
            case -7:
                showExitMenu = !showExitMenu;
                break;
            case -6:
            case 53:
                // The cursor is locked on press and unlocked on release in handlePlayKeyUp, which
                // then picks or swaps cells through updateCursor.
                cursor.lock();
                // When the exit bar is showing, the confirm key leaves for the title and the next
                // setGame starts a new game.
                if(showExitMenu) {
                    resetToTitle();
                }
                break;
            case -4:
            case 54:
                cursor.moveRight();
                break;
            case -3:
            case 52:
                cursor.moveLeft();
                break;
            case -2:
            case 56:
                cursor.moveDown();
                break;
            case -1:
            case 50:
                cursor.moveUp();
                break;
        }
        afterKey();
    }

    public void keyReleased(int key) {
        if(this.popup.active) {
            this.popup.keyReleased(key);
        }
        else {
            switch(this.gameState) {
                case modeIdle:
                    handleIntroKeyUp(key);
                    break;
                case modePlay:
                    handlePlayKeyUp(key);
                    break;
                case modePause:
                    handlePauseKeyUp(key);
                    break;
                case modeGameOver:
                    handleOverKeyUp(key);
                    break;
            }
        }
    }

    void handleIntroKeyUp(int key) {
        
    }

    /**
     * Key -7 resumes play, and -6 returns to the title while keeping screenState.
     */
    void handlePauseKeyUp(int key) {

        switch(key) {
            case -7:
                onSelectStart();
                gameState = modePlay;
                break;

            case -6:
                onSelectStart();
                returnToTitle();
                break;
        }
    }

    void handleOverKeyUp(int key) {
        
    }

    void handlePlayKeyUp(int key) {
        // Releases are ignored while the board is busy, except at the board's end state. There
        // gameState becomes modeGameOver, after which any key press goes through handleOverKey
        // back to the title.
        if(this.board.getState() != this.board.modeIdle) {
            // state 7 is the game-over state
            if(this.board.getState() == this.board.modeEnd) {
                startGameOver();
            }
            return;
        }

        // Releasing confirm picks or swaps cells, and releasing a direction key stops cursor
        // motion on that axis. KEY_NUM0, 1, 3, 7 and 9 ask for a hint.
        switch(key) {
            case -6:
            case 53:
                cursor.unlock();
                updateCursor();
                break;
            case -4:
            case 54:
                cursor.clearHorizontalVelocity();
                break;
            case -3:
            case 52:
                cursor.stopHorizontal();
                break;
            case -2:
            case 56:
                cursor.clearVerticalVelocity();
                break;
            case -1:
            case 50:
                cursor.stopVertical();
                break;
            case 48:
            case 49:
            case 51:
            case 55:
            case 57:
                requestHint();
                break;
        }
    }

    void updateSwap() {
        
    }

    /**
     * Everything is drawn before board.update, so each frame shows the board as it stood before
     * this step. ready is set again once the board reports a pending init.
     */
    void updateGame()
    {
        updateTimeBar();
        if(this.animating) {
            animateHint();
        }
        else {
            drawByState();
        }
        drawItems();
        this.board.update();
        if(this.board.isPendingInit()) {
            this.ready = true;
        }
    }

    /**
     * Draws the two background sprites and then an 8 by 8 checkerboard, where cells with an even
     * i+j get the lighter red. Game-state drawing and the board step follow, then the score,
     * banner and exit bar. The popup is drawn last so it sits on top.
     */
    public void render()
    {
        mainCanvas.drawSprite(0, 0, background1Image.getWidth(), background1Image.getHeight(), 0, 0, background1Image);
        mainCanvas.drawSprite(120, 0, background2Image.getWidth(), background2Image.getHeight(), 0, 0, background2Image);

        // draw background
        int yPos = originY;
        for(int j = 0; j < boardSize; j++)
        {
            int xPos = originX;
            for(int i = 0; i < boardSize; i++)
            {
                if((i+j)%2 == 0)mainCanvas.graphics.setColor(253, 131, 131);
                else mainCanvas.graphics.setColor(227, 69, 69);
                mainCanvas.graphics.fillRect(xPos, yPos, cellSize, cellSize);
                xPos += cellSize;
            }
            yPos += cellSize;
        }
        // Idle and play share one path; pause adds updateSwap and game over adds updateOver after
        // the normal frame.
        switch(this.gameState) {
            case modeIdle:
            case modePlay:
                updateGame();
                break;
            case modePause:
                updateGame();
                updateSwap();
                break;
            case modeGameOver:
                updateGame();
                updateOver();
                break;
        }
        drawScore();
        if(this.board.leveledUp)
        {
            drawLevelUpBanner();
        }
        if(this.showExitMenu) {
            mainCanvas.graphics.setColor(255, 255, 255);
            // A 15 pixel white bar along the bottom, with Exit at the left and Continue
            // right-aligned.
            mainCanvas.graphics.fillRect(0, mainCanvas.height-15, mainCanvas.width, 15);
            mainCanvas.graphics.setColor(0, 0, 0);
            mainCanvas.graphics.drawString("Exit", 0, mainCanvas.height-15, 0);
            mainCanvas.graphics.drawString("Continue", mainCanvas.width, mainCanvas.height-15, Graphics.TOP | Graphics.RIGHT);
        }
        this.popup.render();
    }

    void drawScore() {
        drawScoreDigits(scoreX, scoreY, this.board.getScore());
    }

    /**
     * Draws num centred on xPos from a digit sheet of 10 equal frames, clipped to the board's rows
     * 0 to 120. For yPos -4 and a 10 pixel sheet: y2temp is 0 and yPosStart is 4, so rows 4 to 9
     * of each digit are drawn at y 0 with height 6.
     */
    void drawBoardNumber(int xPos, int yPos, int num)
    {
        final int startDrawY = 0;
        final int maxDrawEndY = boardSize*cellSize;
        final int height = digitsImage.getHeight();
        int y2 = yPos+height;
        int y2temp = max(yPos, startDrawY);
        int yPosStart = height-(y2-y2temp);
        int endDrawY = min(yPos+height, maxDrawEndY);
        String str = String.valueOf(num);
        int frameWidth = digitsImage.getWidth()/10;
        int xPos2 = xPos;
        xPos2 -= (frameWidth*str.length()/2);

        int numDigits = str.length();
        // Takes digits from the left. For 305 the place values are 100, 10 and 1, giving 3, 0 and
        // 5, and num drops to 5 and then 0.
        while(numDigits > 0)
        {
            int place = 1;
            for(int i = 0; i < numDigits-1; i++)
            {
                place *= 10;
            }
            int number = num / place;
            num -= (number * place);
            mainCanvas.drawSprite(xPos2+originX, originY+y2temp, frameWidth, endDrawY-y2temp, number*frameWidth, yPosStart, this.digitsImage);
            numDigits--;
            xPos2 += frameWidth;
        }
    }

    /**
     * Draws the select marker over the first picked cell.
     */
    void drawDragged()
    {
        int xPos = originX + (selectedStart.x * cellSize);
        int yPos = originY + (selectedStart.y * cellSize);
        mainCanvas.drawSprite(xPos, yPos, mouseSelectImage.getWidth(), mouseSelectImage.getHeight(), 0, 0, mouseSelectImage);
    }

    /**
     * xPos and yPos are pixel offsets inside the board, as returned by the board's start and end
     * offsets. The gem's first frame is drawn before the marker sprite.
     */
    void drawGemOverlay(int xPos, int yPos, int gemType, Sprite overlay)
    {
        mainCanvas.drawSprite(xPos+originX, yPos+originY, cellSize, cellSize, 0, 0, this.gemImages[gemType]);
        mainCanvas.drawSprite(xPos+originX, yPos+originY, overlay.getWidth(), overlay.getHeight(), 0, 0, overlay);
    }

    // draws the part of a gem frame that lies inside the board
    void drawGemAt(int xPos, int yPos, int gemType, int frame)
    {
        final int startDrawX = 0;
        final int startDrawY = 0;
        final int maxDrawEndX = boardSize*cellSize;
        final int maxDrawEndY = boardSize*cellSize;
        int endDrawX = xPos+cellSize;
        int endDrawY = yPos+cellSize;

        if((xPos >= maxDrawEndX) || (endDrawX <= startDrawX))
        {
            return;
        }
        if((yPos >= maxDrawEndY) || (endDrawY <= startDrawY))
        {
            return;
        }
        int xPos2 = max(xPos, startDrawX);
        int yPos2 = max(yPos, startDrawY);
        int xPosStart2 = cellSize - (endDrawX - xPos2) + (cellSize*frame);
        int yPosStart2 = cellSize - (endDrawY - yPos2);
        endDrawX = min(endDrawX, maxDrawEndX);
        endDrawY = min(endDrawY, maxDrawEndY);
        mainCanvas.drawSprite(xPos2+originX, yPos2+originY, endDrawX-xPos2, endDrawY-yPos2, xPosStart2, yPosStart2, this.gemImages[gemType]);
    }

    void setHighScores(ScoreTable scoreTable)
    {
        this.highScores = scoreTable;
    }

    /**
     * Draws every tile except the two being swapped at their grid cells, then draws the two moving
     * gems at the board's pixel offsets. The gem drawn second appears on top: the end gem while
     * swapping back, otherwise the start gem.
     */
    void drawSelection()
    {
        for(int i = 0; i < boardSize; i++)
        {
            for(int j = 0; j < boardSize; j++)
            {
                if((i != selectedStart.x || j != selectedStart.y) && (i != selectedEnd.x || j != selectedEnd.y))
                {
                    int xPos = i*cellSize;
                    int yPos = j*cellSize;
                    int gemType = this.board.getTile(i, j);
                    int xPos2 = originX + xPos;
                    int yPos2 = originY + yPos;
                    mainCanvas.drawSprite(xPos2, yPos2, cellSize, gemImages[gemType].getHeight(), 0, 0, this.gemImages[gemType]);
                }
            }
        }
        Point start = board.getStartOffset();
        Point end = board.getEndOffset();
        if(this.board.isSwappingBack())
        {
            drawGemOverlay(start.x, start.y, this.board.getTile(selectedStart.x, selectedStart.y), this.mouseSelectImage);
            drawGemOverlay(end.x, end.y, this.board.getTile(selectedEnd.x, selectedEnd.y), this.mouseMoveImage);
        }
        else
        {
            drawGemOverlay(end.x, end.y, this.board.getTile(selectedEnd.x, selectedEnd.y), this.mouseMoveImage);
            drawGemOverlay(start.x, start.y, this.board.getTile(selectedStart.x, selectedStart.y), this.mouseSelectImage);
        }
    }

    /**
     * Marked tiles use the frame at index getFrameCount, at source x frames*cellSize, and all
     * others use frame 0. Clearing dragging here drops any pending pick.
     */
    void drawStaticGrid()
    {
        int frames = this.board.getFrameCount();
        int frameWidth = cellSize;
        int frameHeight = cellSize;
        for(int i = 0; i < boardSize; i++)
        {
            for(int j = 0; j < boardSize; j++)
            {
                int xPos = i*cellSize;
                int yPos = j*cellSize;
                int gemType = this.board.getTile(i, j);
                int xPos2 = originX + xPos;
                int yPos2 = originY + yPos;
                int moveSprite = this.board.isMarked(i, j) ? (frames*cellSize) : 0;
                mainCanvas.drawSprite(xPos2, yPos2, frameWidth, frameHeight, moveSprite, 0, this.gemImages[gemType]);
            }
        }
        this.dragging = false;
    }

    void animateHint()
    {
        // For steps 0 to 5 this gives frames 0, 1, 2, 3, 2, 1, so the hinted gem animates forward
        // and back.
        int animFrame = this.animStep < 3 ? this.animStep : 6 - this.animStep;
        for(int i = 0; i < boardSize; i++)
        {
            for(int j = 0; j < boardSize; j++)
            {
                int xPos = i*cellSize;
                int yPos = j*cellSize;
                int gemType = this.board.getTile(i, j);
                int xPos2 = originX + xPos;
                int yPos2 = originY + yPos;
                int moveSprite = ((hintCell.x == i) && (hintCell.y == j)) ? (animFrame*cellSize) : 0;
                mainCanvas.drawSprite(xPos2, yPos2, cellSize, cellSize, moveSprite, 0, this.gemImages[gemType]);
            }
        }
        this.animStep++;
        if(this.animStep >= 6)
        {
            this.animating = false;
            this.animStep = 0;
            // After the sixth step the cursor jumps to the hinted cell.
            cursor.setPosition(hintCell);
        }
    }

    /**
     * Starts the animation only when the board returned true and filled hintCell.
     */
    void requestHint() {
        if(this.board.requestHint(hintCell))
        {
            this.animating = true;
            this.animStep = 0;
        }
    }

    /**
     * Each effect shows its frame value as a number at its position, with y clamped to 0, until it
     * has risen more than cullRows cells above the board.
     */
    void drawItems() {
        for(int i = 0; i < this.board.getEffectCount(); i++)
        {
            Cursor2 effect = this.board.getEffect(i);
            if(effect.position.y + cellSize >= -cellSize*cullRows)
            {
                drawBoardNumber(effect.position.x, max(0, effect.position.y), effect.frame);
            }
        }
    }

    /**
     * Same digit loop as drawBoardNumber, but with no clipping and no board origin, so xPos and
     * yPos are screen coordinates.
     */
    void drawScoreDigits(int xPos, int yPos, int num)
    {
        String str = String.valueOf(num);
        int frameWidth = digitsImage.getWidth() / 10;
        int xPos2 = xPos;
        xPos2 -= (frameWidth*str.length()/2);

        int numDigits = str.length();
        while (numDigits > 0)
        {
            int place = 1;
            for(int i = 0; i < numDigits-1; i++)
            {
                place *= 10;
            }
            int number = num / place;
            num -= (number * place);
            mainCanvas.drawSprite(xPos2, yPos, frameWidth, digitsImage.getHeight(), number * frameWidth, 0, digitsImage);
            numDigits--;
            xPos2 += frameWidth;
        }
    }

    void onLevelUp() {
        
    }

    /**
     * tilePos is read row-major as j*boardSize+i, with j the row. Tiles with y above 120 are
     * skipped, and drawGemAt clips the rest to the board.
     */
    void drawFalling()
    {
        int fromBottom = boardSize * cellSize;
        for(int i = 0; i < boardSize; i++)
        {
            for(int j = 0; j < boardSize; j++)
            {
                Point tilePos = board.tilePos[j*boardSize+i];
                if(tilePos.y <= fromBottom)
                {
                    drawGemAt(tilePos.x, tilePos.y, this.board.getTile(i, j), 0);
                }
            }
        }
    }

    void drawBonus() {
        
    }

    /**
     * Example: target 50 and bar 45 give change 5, so the bar goes to 47 and then 49. Change is
     * then 1, which is below 2, so it lands on 50. A change of -5 gives step*(-1) = -2.
     */
    void updateTimeBar()
    {
        this.timePercent = this.board.getTimePercent();
        int change = this.timePercent - this.timeBarHeight;
        if(change != 0)
        {
            // move towards the target by at most two steps per frame
            int step = 2;
            int adjust = step > this.abs(change) ? change : step*(change/this.abs(change));
            this.timeBarHeight += adjust;
        }
        drawTimer(this.timeBarHeight);
    }

    /**
     * The destination top is 125-barHeight, and the source starts barHeight rows above the image's
     * bottom, so a larger barHeight reveals more of the image upward. During level-up the bar sits
     * 3 pixels lower and is drawn only on even levelUpTimer frames.
     */
    void drawTimer(int barHeight)
    {
        if(this.board.leveledUp)
        {
            final int xPos = timerX;
            final int yPos = 125+3;
            // blinks while the level-up banner is shown
            if(levelUpTimer%2 == 0) mainCanvas.drawSprite(xPos, yPos - barHeight, timeScrollImage.getWidth(), timeScrollImage.getHeight(), 0, timeScrollImage.getHeight()-barHeight, timeScrollImage);
        }
        else
        {
            final int xPos = timerX;
            final int yPos = 125;
            mainCanvas.drawSprite(xPos, yPos - barHeight, timeScrollImage.getWidth(), timeScrollImage.getHeight(), 0, timeScrollImage.getHeight()-barHeight, timeScrollImage);
        }
    }

    void startGameOver() {
        this.gameState = modeGameOver;
    }

    void drawEnd() {
        
    }

    /**
     * Centred horizontally, with its top 15 pixels above the vertical centre.
     */
    void drawGameOver()
    {
        mainCanvas.drawSprite(mainCanvas.width/2-(gameOverImage.getWidth()/2), mainCanvas.height/2-15, gameOverImage.getWidth(), gameOverImage.getHeight(), 0, 0, gameOverImage);
    }

    void onGameEnd() {
        drawEnd();
    }

    /**
     * Maps the board's numeric states to drawing: 1 falling grid, 2 swap, 3 marked tiles, 4 and 5
     * falling tiles, 6 bonus and 7 game over. Any other state draws static tiles, the pick marker
     * and the cursor.
     */
    void drawByState()
    {
        switch(this.board.getState())
        {
            case 1:
                drawGrid();
                break;
            case 2:
                drawSelection();
                break;
            case 3:
                drawStaticGrid();
                break;
            case 4:
            case 5:
                drawFalling();
                break;
            case 6:
                drawBonus();
                break;
            case 7:
                drawGameOver();
                // highScores must be set through setHighScores first. A score above the fifth-best
                // entry opens the name-entry popup.
                if(this.highScores.scores[4] < this.board.score)
                {
                    openPopup();
                    return;
                }
                break;
            default:
                for(int i = 0; i < boardSize; i++)
                {
                    for(int j = 0; j < boardSize; j++)
                    {
                        int xPos = i*cellSize;
                        int yPos = j*cellSize;
                        int gemType = this.board.getTile(i, j);
                        int xPos2 = originX + xPos;
                        int yPos2 = originY + yPos;
                        mainCanvas.drawSprite(xPos2, yPos2, cellSize, gemImages[gemType].getHeight(), 0, 0, this.gemImages[gemType]);
                    }
                }
                if(dragging)
                {
                    drawDragged();
                }
                drawCursor();
                break;
        }
    }

    /**
     * Draws the banner while levelUpTimer goes from 0 to 7, so for 8 frames. On the next call it
     * resets the timer and clears the board's leveledUp flag, which stops both the banner and the
     * timer blink.
     */
    void drawLevelUpBanner()
    {
        if(levelUpTimer < 8)
        {
            levelUpTimer++;
            mainCanvas.drawSprite(mainCanvas.width/2-(levelUpImage.getWidth()/2), mainCanvas.height/2, levelUpImage.getWidth(), levelUpImage.getHeight(), 0, 0, levelUpImage);
        }
        else
        {
            levelUpTimer = 0;
            this.board.leveledUp = false;
        }
    }

    void openPopup() {
        this.popup.start(this);
    }

    void onSelectEnd(int key) {
        
    }

    /**
     * The first confirm release takes the cursor cell as the start. A later release on a cell at
     * Manhattan distance 1 sets the end and starts the board swap; for example, start (3,4) and
     * cursor (3,5) give 0+1 = 1. Any other cell becomes the new start, and releasing on the start
     * cell again drops the pick.
     */
    void updateCursor() {
        if(this.dragging == false)
        {
            selectedStart.x = this.cursor.getPosition().x;
            selectedStart.y = this.cursor.getPosition().y;
            this.dragging = true;
        }
        else if((this.cursor.getPosition().x != selectedStart.x) || (this.cursor.getPosition().y != selectedStart.y))
        {
            if(abs(this.cursor.getPosition().x - selectedStart.x) + abs(this.cursor.getPosition().y - selectedStart.y) == 1)
            {
                selectedEnd.x = this.cursor.getPosition().x;
                selectedEnd.y = this.cursor.getPosition().y;
                this.board.startSwap(selectedStart, selectedEnd);
            }
            else
            {
                selectedStart.x = this.cursor.getPosition().x;
                selectedStart.y = this.cursor.getPosition().y;
            }
        }
        else
        {
            this.dragging = false;
        }
    }

    void updateOver() {
        
    }

    void onPause() {
        
    }

    void onSelectStart() {
        
    }

    void afterKey() {
        
    }

    void drawCursor() {
        cursor.draw();
    }

    void drawGrid()
    {
        for(int i = 0; i < boardSize; i++)
        {
            for(int j = 0; j < boardSize; j++)
            {
                int xPos = i*cellSize;
                int yPos = j*cellSize;
                // min keeps the tile at or above its row: a fall of 10 draws it 10 pixels higher,
                // and drawGemAt clips what lies above the board.
                drawGemAt(xPos, min(yPos-this.board.getFall(i, j), yPos), this.board.getTile(i, j), 0);
            }
        }
    }

    void drawHints() {
        
    }

    void onResume() {
        
    }

    void onShow() {
        
    }

    void onHide() {
        
    }

    boolean canAcceptInput() {
        return true;
    }
    
    /**
     * Must run before render, since the drawing code reads every one of these sprites; gem image k
     * is drawn for tile value k.
     */
    void loadImages() {
        gemImages[0] = new Sprite("/brisavo/diamond1.png");
        gemImages[1] = new Sprite("/brisavo/diamond2.png");
        gemImages[2] = new Sprite("/brisavo/diamond3.png");
        gemImages[3] = new Sprite("/brisavo/diamond4.png");
        gemImages[4] = new Sprite("/brisavo/diamond5.png");
        gemImages[5] = new Sprite("/brisavo/diamond6.png");
        gemImages[6] = new Sprite("/brisavo/diamond7.png");
        expScrollImage = new Sprite("/brisavo/expscroll.png");
        timeScrollImage = new Sprite("/brisavo/timescroll.png");
        digitsImage = new Sprite("/brisavo/digits.png");
        levelUpImage = new Sprite("/brisavo/levelup.png");
        mouseSelectImage = new Sprite("/brisavo/MouseSeled.png");
        mouseMoveImage = new Sprite("/brisavo/MouseMoveto.png");
        background1Image = new Sprite("/brisavo/background1.png");
        background2Image = new Sprite("/brisavo/background2.png");
        gameOverImage = new Sprite("/brisavo/gameover.png");
    }
}
