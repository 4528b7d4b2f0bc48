/*
 * Tracks and draws a selection cursor that moves one cell at a time inside a rectangle of grid
 * cells. The move methods change position directly by moveSpeed, while draw first wraps position
 * across the rectangle's edges and then paints half of the cursor sprite at the matching pixel
 * spot. loadImage must run before draw, which reads cursorImage.
 */
package brisavo;

class Cursor {
  Rect bounds;
  
  Point position;
  
  Point velocity;
  
  int moveSpeed;
  
  int offset;
  
  int stepCount;
  
  Sprite cursorImage;
  
  Sprite highlightImage;
  
  boolean pressed;
  
  int originY;
  
  int originX;
  
  int cellSize;
  
  public GameCanvas renderer;
  
  Cursor(GameCanvas renderer) {
    this.bounds = new Rect(0, 0, 0, 0);
    this.position = new Point(0, 0);
    this.velocity = new Point(0, 0);
    this.originY = 10;
    this.originX = 0;
    this.cellSize = 15;
    this.renderer = renderer;
  }
  
  void loadImage() {
    this.cursorImage = new Sprite("/brisavo/Cursor.png");
  }
  
  /**
   * Starts position at topLeft plus the bounds' width and height; draw pulls a position at or past
   * bottomRight back by those sizes.
   */
  void reset(Rect bounds, int offset) {
    this.moveSpeed = 1;
    this.offset = offset;
    this.stepCount = 0;
    this.velocity.set(0, 0);
    this.bounds.copyFrom(bounds);
    this.position.x = this.bounds.topLeft.x + this.bounds.getWidth();
    this.position.y = this.bounds.topLeft.y + this.bounds.getHeight();
    this.pressed = false;
  }
  
  Point getPosition() {
    return this.position;
  }
  
  /**
   * Copies the coordinates, so the caller's Point is not kept.
   */
  void setPosition(Point p) {
    this.position.x = p.x;
    this.position.y = p.y;
  }
  
  void moveUp() {
    this.position.y -= this.moveSpeed;
  }
  
  void moveDown() {
    this.position.y += this.moveSpeed;
  }
  
  void moveLeft() {
    this.position.x -= this.moveSpeed;
  }
  
  void moveRight() {
    this.position.x += this.moveSpeed;
  }
  
  /**
   * velocity is only ever zeroed; position changes come from the move methods.
   */
  void stopVertical() {
    this.velocity.y = 0;
  }
  
  void clearVerticalVelocity() {
    this.velocity.y = 0;
  }
  
  void stopHorizontal() {
    this.velocity.x = 0;
  }
  
  void clearHorizontalVelocity() {
    this.velocity.x = 0;
  }
  
  void stopMoving() {
    this.velocity.x = 0;
    this.velocity.y = 0;
  }
  
  void lock() {
    this.pressed = true;
  }
  
  void unlock() {
    this.pressed = false;
  }
  
  void draw() {
    // Wrap the cursor around the board edges.
    if (this.position.x < this.bounds.topLeft.x)
      this.position.x += this.bounds.getWidth(); 
    if (this.position.x >= this.bounds.bottomRight.x)
      this.position.x -= this.bounds.getWidth(); 
    if (this.position.y < this.bounds.topLeft.y)
      this.position.y += this.bounds.getHeight(); 
    if (this.position.y >= this.bounds.bottomRight.y)
      this.position.y -= this.bounds.getHeight(); 
    // Example with cellSize 15 and originY 10: cell row 2 is drawn at 40 plus a fifth of the
    // sprite height.
    int x = this.originX + this.position.x * this.cellSize + this.cursorImage.getWidth() / 4;
    int y = this.originY + this.position.y * this.cellSize + this.cursorImage.getHeight() / 5;
    // When pressed, the source starts at half the image height instead of at 0.
    if (this.pressed) {
      this.renderer.drawSprite(x, y, this.cursorImage.getWidth(), this.cursorImage.getHeight() / 2, 0, this.cursorImage.getHeight() / 2, this.cursorImage);
    } else {
      this.renderer.drawSprite(x, y, this.cursorImage.getWidth(), this.cursorImage.getHeight() / 2, 0, 0, this.cursorImage);
    } 
  }
}
