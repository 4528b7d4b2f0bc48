package brisavo;

public class MainMenu
  extends Screen
{
  public GameCanvas canvas;
  private Sprite coverImage;
  private Sprite coverTextImage;
  private Sprite topImage;
  GameData data;
  ScoreTable scores;
  int selected;
  int spare;
  boolean ready;
  boolean scoresLoaded;
  boolean showingScores;
  
  public void setGame(GameCanvas canvas)
  {
    this.canvas = canvas;
    // Sprites, selection, score-table and timer setup run only on the first call, detected by
    // coverImage still being null; later calls only rebind canvas and data, so the selected entry
    // and the loaded scores carry over.
    this.data = this.canvas.data;
    if (this.coverImage == null)
    {
      this.scoresLoaded = false;
      this.coverImage = new Sprite("/brisavo/cover.png");
      this.coverTextImage = new Sprite("/brisavo/covertext.png");
      this.topImage = new Sprite("/brisavo/top.png");
      this.selected = 0;
      this.ready = false;
      this.showingScores = false;
      this.scores = new ScoreTable();
      if (!this.scoresLoaded)
      {
        this.scores.load();
        this.scoresLoaded = true;
      }
      if (this.canvas != null) {
        this.canvas.startTimer(50);
      }
    }
  }
  
  public void hide()
  {
    // Stops the timer that the first setGame call started.
    this.canvas.stopTimer();
  }
  
  public void keyPressed(int keyCode)
  {
    // Any key closes the score table
    if (this.showingScores)
    {
      this.showingScores = false;
      return;
    }
    // -1 moves up, -2 moves down, -6 confirms the selected entry
    switch (keyCode)
    {
    case -1: 
      // The selection wraps within 0 to 2, so moving up from 0 gives -1, which is reset to 2.
      this.selected -= 1;
      if (this.selected < 0) {
        this.selected = 2;
      }
      break;
    case -2: 
      // Likewise, moving down from 2 wraps back to 0.
      this.selected += 1;
      if (this.selected > 2) {
        this.selected = 0;
      }
      break;
    case -6: 
      switch (this.selected)
      {
      case 0: 
        startNewGame();
        break;
      case 1: 
        this.showingScores = true;
        break;
      case 2: 
        exitGame();
        break;
      }
      break;
    }
  }
  
  public void keyReleased(int keyCode) {}
  
  public void render()
  {
    // The cover is drawn first on every frame, so the score table or the highlighted entry is
    // painted over it.
    this.canvas.drawSprite(0, 0, this.coverImage.getWidth(), this.coverImage.getHeight(), 0, 0, this.coverImage);
    if (this.showingScores)
    {
      this.canvas.drawSprite(0, 0, this.topImage.getWidth(), this.topImage.getHeight(), 0, 0, this.topImage);
      drawScores();
    }
    else
    {
      // The cover text image holds one highlighted strip per menu entry
      switch (this.selected)
      {
      case 0: 
        // The second, fourth and sixth arguments differ per entry (60/13/0, 73/12/13, 85/11/25);
        // each y plus its height gives the next entry's y, as 60+13=73 and 73+12=85.
        this.canvas.drawSprite(26, 60, this.coverTextImage.getWidth(), 13, 0, 0, this.coverTextImage);
        break;
      case 1: 
        this.canvas.drawSprite(26, 73, this.coverTextImage.getWidth(), 12, 0, 13, this.coverTextImage);
        break;
      case 2: 
        this.canvas.drawSprite(26, 85, this.coverTextImage.getWidth(), 11, 0, 25, this.coverTextImage);
      }
    }
  }
  
  public void onPointerDown(int x, int y) {}
  
  public void onPointerUp(int x, int y) {}
  
  public void onHide() {}
  
  public void startNewGame()
  {
    // The menu timer is stopped and the canvas switched to data before the score table is passed
    // in and data's own setGame runs.
    this.canvas.stopTimer();
    this.canvas.screen = this.data;
    this.data.setHighScores(this.scores);
    this.data.setGame(this.canvas);
  }
  
  public void onPause() {}
  
  public void exitGame()
  {
    // Exits by asking the application to be destroyed.
    this.canvas.app.notifyDestroyed();
  }
  
  public void drawBackground()
  {
    this.canvas.graphics.setColor(0, 0, 0);
    // Outlines a frame from (1,48) sized by the canvas: a 176x208 canvas gives a 173x158
    // rectangle.
    this.canvas.graphics.drawRect(1, 48, this.canvas.getWidth() - 3, this.canvas.getHeight() - 50);
  }
  
  public void drawScores()
  {
    // Each row is drawn twice: a grey shadow offset by one pixel, then the text
    for (int i = 0; i < this.scores.size; i++)
    {
      String s = String.valueOf(this.scores.scores[i]);
      this.canvas.graphics.setColor(128, 128, 128);
      this.canvas.graphics.drawString(this.scores.names[i], 19, 20 + i * 18 - 1, 0);
      this.canvas.graphics.drawString(s, this.canvas.width - 45 + 1, 20 + i * 18 - 1, 0);
      this.canvas.graphics.setColor(242, 249, 41);
      this.canvas.graphics.drawString(this.scores.names[i], 18, 20 + i * 18, 0);
      this.canvas.graphics.drawString(s, this.canvas.width - 45, 20 + i * 18, 0);
    }
  }
}
