/*
 * Runs the rules and animation of a match-three board, an 8 by 8 grid of tile kinds kept row-major
 * in tiles at index y * boardSize + x. A caller starts with startGame, begins moves with startSwap
 * and calls update once per frame. update dispatches on state to a phase method, and the phases
 * hand over to each other by setting state: fall, swap, match pause, scatter and refill. Matching
 * takes two steps: markMatches writes kind + 1 into markers for every triple, then countMatches
 * scores the runs it finds there and dropTiles collapses the marked cells. Score, time, level and
 * floating score effects are shared fields that the getters expose.
 */
package brisavo;

import java.util.Random;

class Board {
  Random random;
  
  /**
   * Pixel size of one cell; fall offsets, swap slides, effect positions and scatter positions are
   * all measured in it.
   */
  int tileSize;
  
  int fallSpeed;
  
  /**
   * Pixels per swap step; since tileSize / slideSpeed is 1, a swap commits at step 2, and effects
   * rise at twice this speed.
   */
  int slideSpeed;
  
  /**
   * A level is gained each time score / levelScoreBase passes levelsPassed, and the progress goal
   * is (level + 1) times this.
   */
  int levelScoreBase;
  
  int hintPenalty;
  
  int bonusBase;
  
  int comboBonus;
  
  /**
   * Divisor for the time percentage; scoreRun caps timeLeft at 4200, so the percentage can reach
   * 116.
   */
  int timeLimit;
  
  int timeDrain;
  
  /**
   * Points for a minimal run at level 1; scoreRun adds half of this per level past the first,
   * using integer division.
   */
  int basePoints;
  
  int minMatch;
  
  /**
   * The per-cell arrays are allocated with 64 entries, which equals boardSize squared only while
   * this stays 8.
   */
  int boardSize;
  
  int tileKinds;
  
  /**
   * Effects keep rising while their y plus tileSize is at least -tileSize * floorLimit.
   */
  int floorLimit;
  
  int minLevel;
  
  /**
   * State codes; update switches on the literals 1 to 6, so states 0 and 7 run no phase method.
   */
  final int modeIdle;
  
  final int modeFall;
  
  final int modeSwap;
  
  final int modeMatch;
  
  /**
   * Swap directions; getStartOffset and getEndOffset switch on the literals 0 to 3 in this order.
   */
  final int dirUp;
  
  final int dirDown;
  
  final int dirLeft;
  
  final int dirRight;
  
  final int modeScroll;
  
  final int modeRefill;
  
  final int modeBonus;
  
  final int modeEnd;
  
  int effectCapacity;
  
  /**
   * Per-phase frame counter: it speeds up falls and times the three-frame match pause, and each
   * phase resets it when leaving.
   */
  int frameCount;
  
  int direction;
  
  Point selectedStart;
  
  Point selectedEnd;
  
  int level;
  
  /**
   * Remaining time in update ticks, drained by applyTimePenalty and refilled by scoreRun.
   */
  int timeLeft;
  
  /**
   * Runs scored since the board last settled; each run multiplies its points and time bonus by it,
   * so cascades pay more.
   */
  int comboCount;
  
  int effectCount;
  
  Cursor2[] effects;
  
  boolean hintActive;
  
  /**
   * When set, the current fall, wait, scatter or refill phase ends on its next update, and that
   * phase clears it.
   */
  boolean skipRequested;
  
  int score;
  
  int levelsPassed;
  
  int progress;
  
  int state;
  
  int matchLength;
  
  int lastRunLength;
  
  int progressGoal;
  
  /**
   * Per cell: 0 when unmatched, otherwise tile kind plus one, so a kind-0 tile still counts as
   * marked.
   */
  int[] markers;
  
  int[] tiles;
  
  /**
   * Per cell: how many pixels above its resting cell the tile is still drawn; updateFalling counts
   * these down to 0.
   */
  int[] fallOffsets;
  
  boolean swappingBack;
  
  boolean scoreMode;
  
  boolean gameOver;
  
  /**
   * Makes generateBoard reset progress and timeLeft; startGame sets it.
   */
  boolean pendingInit;
  
  int animStep;
  
  boolean leveledUp;
  
  /**
   * Pixel positions and velocities per cell for the scatter and refill animations; startGame
   * creates these Points.
   */
  Point[] tilePos;
  
  Point[] tileVel;
  
  Point hintCell;
  
  Point lastFrom;
  
  Point lastTo;
  
  /**
   * Sets the tuning constants only; effects, tilePos and tileVel stay unfilled until startGame
   * runs.
   */
  Board() {
    this.random = new Random();
    this.tileSize = 15;
    this.fallSpeed = 15;
    this.slideSpeed = 8;
    this.levelScoreBase = 300;
    this.hintPenalty = 50;
    this.bonusBase = 50;
    this.comboBonus = 80;
    this.timeLimit = 3600;
    this.timeDrain = 2;
    this.basePoints = 10;
    this.minMatch = 3;
    this.boardSize = 8;
    this.tileKinds = 7;
    this.floorLimit = 5;
    this.minLevel = 1;
    this.modeIdle = 0;
    this.modeFall = 1;
    this.modeSwap = 2;
    this.modeMatch = 3;
    this.dirUp = 0;
    this.dirDown = 1;
    this.dirLeft = 2;
    this.dirRight = 3;
    this.modeScroll = 4;
    this.modeRefill = 5;
    this.modeBonus = 6;
    this.modeEnd = 7;
    this.effectCapacity = 32;
    this.selectedStart = new Point(0, 0);
    this.selectedEnd = new Point(0, 0);
    this.effects = new Cursor2[this.effectCapacity];
    this.markers = new int[64];
    this.tiles = new int[64];
    this.fallOffsets = new int[64];
    this.tilePos = new Point[64];
    this.tileVel = new Point[64];
    this.hintCell = new Point(0, 0);
    this.lastFrom = new Point(0, 0);
    this.lastTo = new Point(0, 0);
  }
  
  boolean isSwappingBack() {
    return this.swappingBack;
  }
  
  boolean isGameOver() {
    return this.gameOver;
  }
  
  boolean isScoreMode() {
    return this.scoreMode;
  }
  
  boolean isMarked(int x, int y) {
    return (this.markers[y * this.boardSize + x] > 0);
  }
  
  boolean isPendingInit() {
    return this.pendingInit;
  }
  
  int getFrameCount() {
    return this.frameCount;
  }
  
  int getLevel() {
    return this.level;
  }
  
  int getScore() {
    return this.score;
  }
  
  int getState() {
    return this.state;
  }
  
  int getEffectCount() {
    return this.effectCount;
  }
  
  /**
   * An index out of range falls back to slot 0 instead of throwing.
   */
  Cursor2 getEffect(int i) {
    if (i >= 0 && i < this.effectCount)
      return this.effects[i]; 
    return this.effects[0];
  }
  
  int abs(int value) {
    if (value < 0)
      return -1 * value; 
    return value;
  }
  
  int min(int a, int b) {
    if (a > b)
      return b; 
    return a;
  }
  
  /**
   * Builds a fresh board and enters the falling phase, so tiles drop in from above before play
   * starts.
   */
  void generateBoard() {
    this.matchLength = 0;
    this.lastRunLength = this.boardSize - 1;
    this.hintActive = false;
    this.swappingBack = false;
    this.scoreMode = (this.level >= this.minLevel);
    this.frameCount = 0;
    this.state = this.modeFall;
    this.gameOver = false;
    this.comboCount = 0;
    this.effectCount = 0;
    this.leveledUp = false;
    if (this.pendingInit) {
      this.progress = 0;
      this.timeLeft = this.scoreMode ? getTimeLimit(this.level) : 0;
    } 
    this.animStep = 0;
    this.direction = 0;
    // Example: level 1 needs 600 progress, level 2 needs 900.
    this.progressGoal = (this.level + 1) * this.levelScoreBase;
    for (int x = 0; x < this.boardSize; x++) {
      for (int y = 0; y < this.boardSize; y++) {
        this.tiles[y * this.boardSize + x] = randomTile();
        // Re-rolls while isMatchAt finds a triple through this cell, judged against the neighbours
        // as they stand at that moment.
        while (isMatchAt(x, y))
          this.tiles[y * this.boardSize + x] = randomTile(); 
      } 
    } 
    // Each column starts above the board and each higher row starts further up, so the bottom row
    // lands first. Example: the bottom tile starts 120 + 0..60 + 15..60 pixels up, and each row
    // above adds another 15..60.
    for (int x = 0; x < this.boardSize; x++) {
      int pos = this.tileSize * this.boardSize + randomInt(0, this.tileSize * 4);
      for (int y = this.boardSize - 1, i = (this.boardSize - 1) * this.boardSize + x; y >= 0; y--, i -= this.boardSize) {
        pos += randomInt(this.tileSize, this.tileSize * 4);
        this.fallOffsets[i] = pos;
      } 
    } 
  }
  
  /**
   * Resets score, level and counters and builds the first board; it also creates the effect
   * objects and per-cell Points, so it must run before update or addEffect.
   */
  void startGame() {
    this.skipRequested = false;
    this.pendingInit = true;
    this.scoreMode = false;
    this.score = 0;
    this.level = 1;
    this.timeLeft = 0;
    this.levelsPassed = 0;
    this.leveledUp = false;
    for (int i = 0; i < this.effectCapacity; i++)
      this.effects[i] = new Cursor2(); 
    for (int i = 0; i < 64; i++) {
      this.tilePos[i] = new Point(0, 0);
      this.tileVel[i] = new Point(0, 0);
    } 
    generateBoard();
  }
  
  /**
   * Example in score mode: timeLeft 1800 gives 50; outside score mode progress is reported
   * instead.
   */
  int getTimePercent() {
    if (this.scoreMode)
      return this.timeLeft * 100 / this.timeLimit; 
    return getProgressPercent();
  }
  
  int randomTile() {
    // randomInt(0, 100) yields 101 values, so kinds 0 to 2 each come up 15 times in 101 and kinds
    // 3 to 6 each 14 times.
    return randomInt(0, 100) % this.tileKinds;
  }
  
  boolean isMatchAt(int x, int y) {
    return (hasVerticalMatch(x, y) || hasHorizontalMatch(x, y));
  }
  
  /**
   * Tests the up to three column triples that include row y, over rows y - 2 to y + 2 clamped to
   * the board; for y = 0 only rows 0 to 2 form one triple.
   */
  boolean hasVerticalMatch(int x, int y) {
    int top = y + 2, bottom = y - 2;
    if (bottom < 0)
      bottom = 0; 
    if (top > this.boardSize - 1)
      top = this.boardSize - 1; 
    int pos = bottom * this.boardSize + x;
    for (int i = bottom; i <= top - 2; i++) {
      if (this.tiles[pos] == this.tiles[pos + this.boardSize] && this.tiles[pos] == this.tiles[pos + this.boardSize * 2])
        return true; 
      pos += this.boardSize;
    } 
    return false;
  }
  
  boolean hasHorizontalMatch(int x, int y) {
    int right = x + 2, left = x - 2;
    if (left < 0)
      left = 0; 
    if (right > this.boardSize - 1)
      right = this.boardSize - 1; 
    int pos = y * this.boardSize + left;
    for (int i = left; i <= right - 2; i++) {
      if (this.tiles[pos] == this.tiles[pos + 1] && this.tiles[pos] == this.tiles[pos + 2])
        return true; 
      pos++;
    } 
    return false;
  }
  
  int getTile(int x, int y) {
    return this.tiles[y * this.boardSize + x];
  }
  
  /**
   * Rebuilds markers from scratch, horizontal triples first, then vertical. Overlapping triples
   * mark the same cells again, so runs longer than three end up fully marked.
   */
  boolean markMatches() {
    for (int i = 0; i < 64; i++)
      this.markers[i] = 0; 
    for (int x = 0; x < this.boardSize - 2; x++) {
      for (int y = 0; y < this.boardSize; y++) {
        if (getTile(x, y) == getTile(x + 1, y) && getTile(x, y) == getTile(x + 2, y)) {
          int pos = y * this.boardSize + x;
          this.markers[pos] = 1 + getTile(x, y);
          this.markers[pos + 1] = 1 + getTile(x, y);
          this.markers[pos + 2] = 1 + getTile(x, y);
        } 
      } 
    } 
    for (int x = 0; x < this.boardSize; x++) {
      for (int y = 0; y < this.boardSize - 2; y++) {
        if (getTile(x, y) == getTile(x, y + 1) && getTile(x, y) == getTile(x, y + 2)) {
          int pos = y * this.boardSize + x;
          this.markers[pos] = 1 + getTile(x, y);
          this.markers[pos + this.boardSize] = 1 + getTile(x, y);
          this.markers[pos + 2 * this.boardSize] = 1 + getTile(x, y);
        } 
      } 
    } 
    return true;
  }
  
  int countMatches() {
    // Scores each run through scoreRun as a side effect, so calling this twice on the same markers
    // scores twice.
    this.matchLength = 0;
    return countHorizontal() + countVertical();
  }
  
  /**
   * Collapses each column from the bottom up: dstPos visits every row while srcPos skips marked
   * cells, so the tiles above slide into the gaps and the top gaps get new random tiles. Needs
   * markers from markMatches on the current tiles.
   */
  void dropTiles() {
    this.state = this.modeFall;
    int baseY = this.boardSize - 1;
    for (int x = 0; x < this.boardSize; x++) {
      int srcPos = baseY * this.boardSize + x;
      int dstPos = srcPos;
      int y = baseY;
      while (y >= 0) {
        int fall = 0;
        // srcPos below x means the source has passed row 0 of this column; the check comes first,
        // so markers is never read at a negative index.
        while (srcPos >= x && this.markers[srcPos] > 0) {
          srcPos -= this.boardSize;
          fall += this.tileSize;
        } 
        // Example: two marked cells under dst add 30 pixels to dst and to every cell above it.
        if (fall > 0) {
          int fallPos = dstPos;
          for (int i = y; i >= 0; i--) {
            this.fallOffsets[fallPos] = this.fallOffsets[fallPos] + fall;
            fallPos -= this.boardSize;
          } 
        } 
        // No source tile is left: roll a new one, re-rolling while it makes a run at (x, y), and
        // lift it and the cells above by one more tile height.
        if (srcPos < x) {
          do {
            this.tiles[dstPos] = randomTile();
          } while (isMatchAt(x, y));
          int fallPos = dstPos;
          for (int i = y; i >= 0; i--) {
            this.fallOffsets[fallPos] = this.fallOffsets[fallPos] + this.tileSize;
            fallPos -= this.boardSize;
          } 
        } else if (this.markers[srcPos] <= 0) {
          this.tiles[dstPos] = this.tiles[srcPos];
          srcPos -= this.boardSize;
        } 
        y--;
        dstPos -= this.boardSize;
      } 
    } 
  }
  
  /**
   * Returns a value from min to max inclusive; randomInt(-8, 4) has 13 possible results.
   */
  public int randomInt(int min, int max) {
    int n;
    if ((n = this.random.nextInt()) < 0)
      n = -n; 
    return n % (max + 1 - min) + min;
  }
  
  void update() {
    switch (this.state) {
      case 1:
        updateFalling();
        break;
      case 2:
        updateSwap();
        break;
      case 3:
        updateWait();
        break;
      case 4:
        updateSlide();
        break;
      case 5:
        updateRefill();
        break;
      case 6:
        updateEnd();
        break;
    } 
    updateEffects();
    // Time drains only in score mode and stops once the game is over.
    if (this.scoreMode && !this.gameOver)
      applyTimePenalty(); 
  }
  
  int getFall(int x, int y) {
    return this.fallOffsets[y * this.boardSize + x];
  }
  
  /**
   * Lowers every positive fall offset, faster each frame: 15, 18 and 21 pixels on frames 0, 1 and
   * 2. Once nothing moves, runs lead to the match pause so cascades keep comboCount growing; no
   * runs return to idle, reset the combo and check for moves and a level-up.
   */
  void updateFalling() {
    boolean moving = false;
    for (int y = 0; y < this.boardSize; y++) {
      for (int x = 0; x < this.boardSize; x++) {
        // Indexed as x * boardSize + y; on a square board the two loops still visit every cell
        // once.
        if (this.fallOffsets[x * this.boardSize + y] > 0) {
          this.fallOffsets[x * this.boardSize + y] = this.fallOffsets[x * this.boardSize + y] - (this.fallSpeed + this.frameCount * 3);
          if (this.fallOffsets[x * this.boardSize + y] <= 0)
            this.fallOffsets[y + x * this.boardSize] = 0; 
          moving = true;
        } 
      } 
    } 
    this.frameCount++;
    if (!moving || this.skipRequested) {
      this.skipRequested = false;
      this.hintActive = false;
      this.frameCount = 0;
      markMatches();
      if (countMatches() > 0) {
        this.swappingBack = false;
        this.animStep = 0;
        this.state = this.modeMatch;
      } else {
        this.state = this.modeIdle;
        this.comboCount = 0;
        checkNoMoves();
      } 
    } 
    // Runs after checkNoMoves, so pendingInit is always false when this method returns.
    this.pendingInit = false;
  }
  
  void updateSwap() {
    if (this.swappingBack) {
      updateSwapBack();
    } else {
      updateSwapForward();
    } 
  }
  
  /**
   * Only starts the slide; the tiles are exchanged in updateSwapForward. When both dx and dy are
   * nonzero the vertical direction wins because it is set last, and with no difference direction
   * stays 0, which is up.
   */
  void startSwap(Point start, Point end) {
    this.state = this.modeSwap;
    this.selectedStart.x = start.x;
    this.selectedStart.y = start.y;
    this.selectedEnd.x = end.x;
    this.selectedEnd.y = end.y;
    this.animStep = 0;
    this.direction = 0;
    int dx = end.x - start.x;
    if (dx > 0) {
      this.direction = this.dirRight;
    } else if (dx < 0) {
      this.direction = this.dirLeft;
    } 
    int dy = end.y - start.y;
    if (dy > 0) {
      this.direction = this.dirDown;
    } else if (dy < 0) {
      this.direction = this.dirUp;
    } 
    this.selectedStart.x = start.x;
    this.selectedStart.y = start.y;
    this.selectedEnd.x = end.x;
    this.selectedEnd.y = end.y;
  }
  
  /**
   * Example: start cell (2, 3), direction right, step 1 gives pixel point (38, 45).
   */
  Point getStartOffset() {
    Point pos = new Point(this.selectedStart.x * this.tileSize, this.selectedStart.y * this.tileSize);
    int offset = this.animStep * this.slideSpeed;
    switch (this.direction) {
      case 0:
        pos.y -= offset;
        break;
      case 1:
        pos.y += offset;
        break;
      case 2:
        pos.x -= offset;
        break;
      case 3:
        pos.x += offset;
        break;
    } 
    return pos;
  }
  
  Point getEndOffset() {
    Point pos = new Point(this.selectedEnd.x * this.tileSize, this.selectedEnd.y * this.tileSize);
    // Negated so the end tile slides toward the start cell.
    int offset = -this.animStep * this.slideSpeed;
    switch (this.direction) {
      case 0:
        pos.y -= offset;
        break;
      case 1:
        pos.y += offset;
        break;
      case 2:
        pos.x -= offset;
        break;
      case 3:
        pos.x += offset;
        break;
    } 
    return pos;
  }
  
  void setTile(int x, int y, int value) {
    this.tiles[y * this.boardSize + x] = value;
  }
  
  /**
   * Starts from the animStep left by updateSwapForward, so a rejected swap slides back over two
   * frames.
   */
  void updateSwapBack() {
    this.animStep--;
    if (this.animStep <= 0) {
      this.state = this.modeIdle;
      this.swappingBack = false;
    } 
  }
  
  void updateSwapForward() {
    this.animStep++;
    // Commits at step 2; countMatches has already scored when a run exists, and with no run the
    // tiles are put back and the slide reverses.
    if (this.animStep > this.tileSize / this.slideSpeed) {
      int temp1 = getTile(this.selectedStart.x, this.selectedStart.y);
      int temp2 = getTile(this.selectedEnd.x, this.selectedEnd.y);
      setTile(this.selectedStart.x, this.selectedStart.y, temp2);
      setTile(this.selectedEnd.x, this.selectedEnd.y, temp1);
      markMatches();
      if (countMatches() <= 0) {
        setTile(this.selectedStart.x, this.selectedStart.y, temp1);
        setTile(this.selectedEnd.x, this.selectedEnd.y, temp2);
        this.swappingBack = true;
      } else {
        this.swappingBack = false;
        this.animStep = 0;
        this.state = this.modeMatch;
        this.frameCount = 0;
      } 
    } 
  }
  
  /**
   * Keeps the runs marked for three frames, then collapses them and starts the fall.
   */
  void updateWait() {
    this.frameCount++;
    if (this.frameCount >= 3 || this.skipRequested) {
      this.skipRequested = false;
      this.frameCount = 0;
      this.state = this.modeFall;
      dropTiles();
    } 
  }
  
  /**
   * Tries swaps with the cell above, below, left and right, in that order, and stores the first
   * cell that makes a run in hint and in hintCell; on failure hintCell copies hint's incoming
   * value.
   */
  boolean findHint(Point hint) {
    for (int x = 0; x < this.boardSize; x++) {
      for (int y = 1; y < this.boardSize; y++) {
        Point a = new Point(x, y);
        Point b = new Point(x, y - 1);
        boolean result = wouldMatch(a, b);
        if (result) {
          hint.x = x;
          hint.y = y;
          this.hintCell.x = hint.x;
          this.hintCell.y = hint.y;
          return true;
        } 
      } 
    } 
    for (int x = 0; x < this.boardSize; x++) {
      for (int y = 0; y < this.boardSize - 1; y++) {
        Point a = new Point(x, y);
        Point b = new Point(x, y + 1);
        boolean result = wouldMatch(a, b);
        if (result) {
          hint.x = x;
          hint.y = y;
          this.hintCell.x = hint.x;
          this.hintCell.y = hint.y;
          return true;
        } 
      } 
    } 
    for (int x = 1; x < this.boardSize; x++) {
      for (int y = 0; y < this.boardSize; y++) {
        Point a = new Point(x, y);
        Point b = new Point(x - 1, y);
        boolean result = wouldMatch(a, b);
        if (result) {
          hint.x = x;
          hint.y = y;
          this.hintCell.x = hint.x;
          this.hintCell.y = hint.y;
          return true;
        } 
      } 
    } 
    for (int x = 0; x < this.boardSize - 1; x++) {
      for (int y = 0; y < this.boardSize; y++) {
        Point a = new Point(x, y);
        Point b = new Point(x + 1, y);
        boolean result = wouldMatch(a, b);
        if (result) {
          hint.x = x;
          hint.y = y;
          this.hintCell.x = hint.x;
          this.hintCell.y = hint.y;
          return true;
        } 
      } 
    } 
    this.hintCell.x = hint.x;
    this.hintCell.y = hint.y;
    return false;
  }
  
  // Temporarily swaps two cells and checks whether either one then forms a run.
  boolean wouldMatch(Point a, Point b) {
    int posA = a.y * this.boardSize + a.x;
    int posB = b.y * this.boardSize + b.x;
    int tempA = this.tiles[posA];
    int tempB = this.tiles[posB];
    this.tiles[posA] = tempB;
    this.tiles[posB] = tempA;
    boolean result = false;
    if (isMatchAt(a.x, a.y) || isMatchAt(b.x, b.y))
      result = true; 
    // Puts both tiles back, so the board is unchanged; lastFrom and lastTo keep the last pair
    // tested.
    this.tiles[posA] = tempA;
    this.tiles[posB] = tempB;
    this.lastFrom.x = a.x;
    this.lastFrom.y = a.y;
    this.lastTo.x = b.x;
    this.lastTo.y = b.y;
    return result;
  }
  
  /**
   * Stores value in the next ring slot at the middle of the cell's x and its bottom edge, e.g.
   * cell (4, 2) gives (67, 45). At effectCapacity the count wraps to 0, hiding the older effects
   * from getEffectCount and updateEffects.
   */
  void addEffect(int value, int x, int y) {
    this.effects[this.effectCount].frame = value;
    this.effects[this.effectCount].position.x = x * this.tileSize + this.tileSize / 2;
    this.effects[this.effectCount].position.y = y * this.tileSize + this.tileSize;
    this.effectCount++;
    if (this.effectCount >= this.effectCapacity)
      this.effectCount = 0; 
  }
  
  void updateEffects() {
    if (this.effectCount <= 0)
      return; 
    for (int i = 0; i < this.effectCount; i++) {
      // Moves up 16 pixels a frame until y drops below -90.
      if (this.effects[i].position.y + this.tileSize >= -this.tileSize * this.floorLimit)
        this.effects[i].position.y -= this.slideSpeed * 2; 
    } 
  }
  
  /**
   * Scores a run as points * (length - 2) * comboCount, where points is 10 at level 1 and 20 at
   * level 3. Example: level 1, length 4, second run of a cascade gives 10 * 2 * 2 = 40. In score
   * mode the same factors applied to comboBonus add time, capped at 4200.
   */
  int scoreRun(int length) {
    this.comboCount++;
    int points = this.basePoints + this.basePoints * (this.level - 1) / 2;
    int total = (points + (length - this.minMatch) * points) * this.comboCount;
    this.score += total;
    this.progress += total;
    if (this.scoreMode) {
      int bonus = (this.comboBonus + (length - this.minMatch) * this.comboBonus) * this.comboCount;
      this.timeLeft += bonus;
      if (this.timeLeft > 4200)
        this.timeLeft = 4200; 
    } 
    return total;
  }
  
  /**
   * Scans rows from the bottom for stretches of marked cells of one kind, including cells marked
   * by vertical triples. Each stretch of at least minMatch scores and places its effect at the
   * middle column, e.g. 2 + 5 / 2 = 4 for five cells from column 2.
   */
  int countHorizontal() {
    int count = 0;
    for (int y = this.boardSize - 1; y >= 0; y--) {
      int startX = 0;
      int pos = y * this.boardSize;
      int x = 0;
      while (x < this.boardSize) {
        if (this.markers[pos] < 1) {
          x++;
          pos++;
          continue;
        } 
        int value = this.markers[pos] - 1;
        startX = x;
        while (++x < this.boardSize && this.markers[++pos] - 1 == value);
        int length = x - startX;
        if (length >= this.minMatch) {
          addEffect(scoreRun(length), startX + length / 2, y);
          count++;
          this.lastRunLength = 1;
          this.matchLength = length;
        } 
      } 
    } 
    return count;
  }
  
  /**
   * The same scan up each column from the bottom row, with the effect at row startY - length / 2.
   */
  int countVertical() {
    int count = 0;
    for (int x = 0; x < this.boardSize; x++) {
      int startY = 0;
      int pos = (this.boardSize - 1) * this.boardSize + x;
      int y = this.boardSize - 1;
      while (y >= 0) {
        if (this.markers[pos] < 1) {
          y--;
          pos -= this.boardSize;
          continue;
        } 
        int value = this.markers[pos] - 1;
        startY = y;
        while (--y >= 0 && this.markers[pos -= this.boardSize] - 1 == value);
        int length = startY - y;
        if (length >= this.minMatch) {
          addEffect(scoreRun(length), x, startY - length / 2);
          count++;
          this.lastRunLength = length;
          this.matchLength = length;
        } 
      } 
    } 
    return count;
  }
  
  /**
   * In score mode a hint costs (level + 1) * hintPenalty time, e.g. 100 at level 1, never going
   * below 0. The result says whether a move exists, and hint gets hintCell either way.
   */
  boolean requestHint(Point hint) {
    if (this.scoreMode) {
      this.timeLeft -= (this.level + 1) * this.hintPenalty;
      if (this.timeLeft < 0)
        this.timeLeft = 0; 
    } else if (this.progress < 0) {
      this.progress = 0;
    } 
    if (this.score < 0)
      this.score = 0; 
    boolean result = findHint(hint);
    hint.x = this.hintCell.x;
    hint.y = this.hintCell.y;
    return result;
  }
  
  /**
   * Runs when a fall settles with no runs. With no move possible the board is scattered and
   * rebuilt; otherwise a level is gained when score / levelScoreBase exceeds levelsPassed, e.g.
   * score 650 with one level passed gives 2 > 1.
   */
  void checkNoMoves() {
    Point hint = new Point(0, 0);
    boolean hasMoves = findHint(hint);
    if (!hasMoves) {
      shuffleBoard();
      this.pendingInit = false;
    } else if (this.score / this.levelScoreBase > this.levelsPassed) {
      this.level++;
      onLevelUp();
      this.pendingInit = true;
      this.levelsPassed++;
      this.leveledUp = true;
    } 
  }
  
  /**
   * Each tile starts at its pixel cell with a push of -2..2 sideways and -8..4 vertically;
   * updateSlide then runs the animation.
   */
  void shuffleBoard() {
    this.state = this.modeScroll;
    for (int x = 0; x < this.boardSize; x++) {
      for (int y = 0; y < this.boardSize; y++) {
        int pos = y * this.boardSize + x;
        this.tilePos[pos].x = x * this.tileSize;
        this.tilePos[pos].y = y * this.tileSize;
        this.tileVel[pos].x = randomInt(-2, 2);
        this.tileVel[pos].y = randomInt(-8, 4);
      } 
    } 
  }
  
  /**
   * Each column gets its own random speed, and every lower row starts faster by another 1..5.
   */
  void startRefill() {
    this.state = this.modeRefill;
    for (int x = 0; x < this.boardSize; x++) {
      int velY = randomInt(1, 5);
      for (int y = 0; y < this.boardSize; y++) {
        int pos = y * this.boardSize + x;
        this.tilePos[pos].x = x * this.tileSize;
        this.tilePos[pos].y = y * this.tileSize;
        this.tileVel[pos].x = 0;
        this.tileVel[pos].y = velY;
        velY += randomInt(1, 5);
      } 
    } 
  }
  
  /**
   * Doubles the vertical speed each frame, e.g. 3, 6, 12, 24, and stops moving a tile once it is
   * past the board's pixel height; with none left, or on a skip, a new board is built.
   */
  void updateRefill() {
    boolean moving = false;
    int limit = this.boardSize * this.tileSize;
    for (int x = 0; x < this.boardSize; x++) {
      for (int y = 0; y < this.boardSize; y++) {
        int pos = y * this.boardSize + x;
        Point p = this.tilePos[pos];
        if (p.y <= limit) {
          Point v = this.tileVel[pos];
          p.x += v.x;
          p.y += v.y;
          v.y += v.y;
          moving = true;
        } 
      } 
    } 
    if (!moving || this.skipRequested) {
      this.skipRequested = false;
      generateBoard();
    } 
  }
  
  /**
   * Gravity adds 3 per frame, so a tile thrown at -8 moves -8, -5, -2, then falls faster. When
   * none remain on the board, a new board is built, or modeEnd is entered if time ran out.
   */
  void updateSlide() {
    boolean moving = false;
    int limit = this.boardSize * this.tileSize;
    for (int x = 0; x < this.boardSize; x++) {
      for (int y = 0; y < this.boardSize; y++) {
        int pos = y * this.boardSize + x;
        if (this.tilePos[pos].y <= limit) {
          this.tilePos[pos].x += this.tileVel[pos].x;
          this.tilePos[pos].y += this.tileVel[pos].y;
          this.tileVel[pos].y += 3;
          moving = true;
        } 
      } 
    } 
    if (!moving || this.skipRequested) {
      this.skipRequested = false;
      if (!this.gameOver) {
        generateBoard();
      } else {
        this.state = this.modeEnd;
      } 
    } 
  }
  
  /**
   * Does nothing; update calls it for state 6.
   */
  void updateEnd() {}
  
  /**
   * Does nothing; checkNoMoves calls it after raising the level.
   */
  void onLevelUp() {}
  
  /**
   * Ignores level and returns the fixed timeLimit.
   */
  int getTimeLimit(int level) {
    return this.timeLimit;
  }
  
  /**
   * Drains level * timeDrain per update up to level 4, then 8 plus one per level above 4 (level 6
   * drains 10). At zero it scatters the board and ends the game, unless state is already
   * modeScroll.
   */
  void applyTimePenalty() {
    if (this.level > 4) {
      this.timeLeft -= 4 * this.timeDrain + this.level - 4;
    } else {
      this.timeLeft -= this.level * this.timeDrain;
    } 
    if (this.timeLeft <= 0 && this.state != this.modeScroll) {
      shuffleBoard();
      this.gameOver = true;
    } 
  }
  
  /**
   * Example at level 1: progress 300 of the 600 goal gives 50.
   */
  int getProgressPercent() {
    return min(100, this.progress * 100 / this.progressGoal);
  }
  
  void onIdle() {}
}
