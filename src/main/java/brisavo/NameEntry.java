/*
 * Collects a player's name for the high-score table with phone-keypad multi-tap entry, drawn as a
 * box along the bottom of the canvas. start makes it the canvas's current screen, keyReleased
 * edits the text, and render draws the box and advances the blink counter once per frame. That
 * counter links the two: each digit key resets it to 0, and while it is below 9 another digit
 * press changes the last character instead of adding one. The OK or CANCEL key records the score
 * and returns to the main menu with scores showing.
 */
package brisavo;

import javax.microedition.lcdui.Graphics;

/**
 * Extends Screen, so the canvas calls render, hide and the key methods on it while it is the
 * current screen.
 */
public class NameEntry extends Screen
{
	private GameCanvas game;
	/**
	 * Counts rendered frames since the last digit key, from 0 up to 9; 9 means the multi-tap
	 * window has closed and the underscore cursor may show.
	 */
	int blink;//blinking display
	boolean active;
	
	 /**
	  * Only its y, the top of the entry box, and its x of 0 are used, as the origin for drawing
	  * the text.
	  */
	 Point cursor;			//current position of cursor

     /**
      * Counts the leading space too, so at most 9 characters can be typed after it.
      */
     int maxLength;		//how many characters can be entered

     /**
      * Starts as a single space that backspace never removes, so it is never empty and charAt(len
      * - 1) in keyReleased stays valid.
      */
     String text;			//the input name

     /**
      * One-element array refilled on each release with the final character of text; the digit keys
      * compare it to decide whether to cycle or append.
      */
     char[] lastChar;	//last character entered


     GameData model;
     Board board;
     MainMenu mainMenu;
     
     
	public NameEntry() {
		active = false;
	}
	
	/**
	 * Reinitialises cursor, text and maxLength only when a different canvas is given, so calling
	 * it again with the same canvas keeps any text already typed.
	 */
	public void setGame( GameCanvas game )
	{
		if ( this.game != game )		//we have changed game instance
        {
            this.game = game;
            cursor = new Point(0, 0);
            cursor.x = 0;
            // 45 matches the height of the box render draws at the bottom of the canvas.
            cursor.y = this.game.height - 45;
            text = " ";
            lastChar = new char[1];
            maxLength = 10;
        }
	}
	
	public void start( GameData data )
    {
        // A second start while entry is open is ignored, keeping the model and text already in
        // use.
        if ( active )
        	return;
        model = data;
        board = model.board;		
        // Starting at 9 closes the multi-tap window, so the first digit pressed appends a new
        // character.
        blink = 9;
        active = true;		//activate input name screen
        // Routes later key events and rendering from the canvas to this screen.
        game.screen = this;
    }
	
	public void hide()
    {
        // Drops the sprite reference and stops the canvas timer, which returns at once if none is
        // running.
        image = null;
        game.stopTimer();
    }
	
	public Sprite image;
	
	
	 /**
	  * A press only passes the active check; all editing is done on release.
	  */
	 public void keyPressed( int key )
     {
         if ( !active )
             return;
     }
	 
	 
	 public void keyReleased( int key )
     {
         if ( !active )
             return;
         // len and lastChar are taken before the switch, so every branch below compares and trims
         // against the text as it was when the key came up.
         int len = text.length();
         lastChar[0] = text.charAt(len - 1);
         switch (key)
         {
             // Saves the text as typed, leading space included, with the board's score; clearing
             // active before leaving makes later keys and frames do nothing until start runs
             // again.
             case -6:		//OK (player wants to save score)
                 model.highScores.addScore(text, board.score);
                 active = false;
                 returnToMenu();
                 break;
             // The score is still recorded, under a fixed name instead of the typed text.
             case -7:		//CANCEL (player does not want to save score)
                 model.highScores.addScore("NO NAME", board.score);
                 active = false;
                 returnToMenu();
                 break;
             // Key code -3 deletes the last character but never the leading space; resetting blink
             // to 9 closes the multi-tap window so the next digit appends.
             case -3:        //backspace
                 if (text.length() > 1)
                     text = text.substring(0, text.length() - 1);
                 blink = 9;
                 break;
             // Key 0 toggles between a space and the digit: a first press appends a space, and a
             // press within the window turns a trailing space into 0 and a trailing 0 back into a
             // space.
             case '0':
            	 if (blink < 9)
	             {
	                 // Cycling replaces the last character in place, so the length never changes
	                 // and needs no maxLength check.
	                 switch (lastChar[0])
	                 {
	                     case ' ':
	                         text = text.substring(0, len - 1);
	                         text += "0";
	                         break;
	                     case '0':
	                         text = text.substring(0, len - 1);
	                         text += " ";
	                         break;
	                     // The last character came from another key, so a new space is appended,
	                     // if there is room, even inside the window.
	                     default:
	                         if (len < maxLength)
	                             text += " ";
	                         break;
	                 }
	             }
	             else
	             {
	                 // Window closed: the press always starts a new character, but only while the
	                 // text is shorter than maxLength.
	                 if (text.length() < maxLength)
	                     text += " ";
	             }
            	 // Opens the window, so a further press within 9 rendered frames cycles this
            	 // character.
            	 blink = 0;
            	 break;
             // Key 1 cycles . to @ to & to 1 and back to .; three quick presses append '.', then
             // turn it into '@' and then '&'.
             case '1':
                 if (blink < 9)
                 {
                     switch (lastChar[0])
                     {
                         case '@':
                             text = text.substring(0, len - 1);
                             text += "&";
                             break;
                         case '.':
                             text = text.substring(0, len - 1);
                             text += "@";
                             break;
                         case '1':
                             text = text.substring(0, len - 1);
                             text += ".";
                             break;
                         case '&':
                             text = text.substring(0, len - 1);
                             text += "1";
                             break;
                         default:
                             if (text.length() < maxLength)
                                 text += ".";
                             break;
                     }
                 }
                 else
                 {
                     if (text.length() < maxLength)
                         text += ".";
                 }
                 blink = 0;
                 break;
             // Key 2 runs a, b, c, A, B, C, 2 and back to a: a press after the window appends 'a',
             // and each quick press moves the last character one step on, so four quick presses in
             // all leave 'A'.
             case '2':
                 if (blink < 9)
                 {
                     switch (lastChar[0])
                     {
                         case 'A':
                             text = text.substring(0, len - 1);
                             text += "B";
                             break;
                         case 'B':
                             text = text.substring(0, len - 1);
                             text += "C";
                             break;
                         case 'C':
                             text = text.substring(0, len - 1);
                             text += "2";
                             break;
                         case '2':
                             text = text.substring(0, len - 1);
                             text += "a";
                             break;
                         case 'a':
                             text = text.substring(0, len - 1);
                             text += "b";
                             break;
                         case 'b':
                             text = text.substring(0, len - 1);
                             text += "c";
                             break;
                         case 'c':
                             text = text.substring(0, len - 1);
                             text += "A";
                             break;
                         // A last character outside this key's cycle, such as a 'd' typed just
                         // before, starts a new character instead of being replaced.
                         default:
                             if (text.length() < maxLength)
                                 text += "a";
                             break;
                     }
                 }
                 else
                 {
                     if (text.length() < maxLength)
                         text += "a";
                 }
                 blink = 0;
                 break;
             // Key 3 follows the same scheme with d, e, f, D, E, F, 3.
             case '3':
                 if (blink < 9)
                 {
                     switch (lastChar[0])
                     {
                         case 'D':
                             text = text.substring(0, len - 1);
                             text += "E";
                             break;
                         case 'E':
                             text = text.substring(0, len - 1);
                             text += "F";
                             break;
                         case 'F':
                             text = text.substring(0, len - 1);
                             text += "3";
                             break;
                         case '3':
                             text = text.substring(0, len - 1);
                             text += "d";
                             break;
                         case 'd':
                             text = text.substring(0, len - 1);
                             text += "e";
                             break;
                         case 'e':
                             text = text.substring(0, len - 1);
                             text += "f";
                             break;
                         case 'f':
                             text = text.substring(0, len - 1);
                             text += "D";
                             break;
                         default:
                             if (text.length() < maxLength)
                                 text += "d";
                             break;
                     }
                }
                 else
                 {
                     if (text.length() < maxLength)
                         text += "d";
                 }
                 blink = 0;
                 break;
             // Key 4 cycles g, h, i, G, H, I, 4.
             case '4':
                 if (blink < 9)
                 {
                     switch (lastChar[0])
                     {
                         case 'G':
                             text = text.substring(0, len - 1);
                             text += "H";
                             break;
                         case 'H':
                             text = text.substring(0, len - 1);
                             text += "I";
                             break;
                         case 'I':
                             text = text.substring(0, len - 1);
                             text += "4";
                             break;
                         case '4':
                             text = text.substring(0, len - 1);
                             text += "g";
                             break;
                         case 'g':
                             text = text.substring(0, len - 1);
                             text += "h";
                             break;
                         case 'h':
                             text = text.substring(0, len - 1);
                             text += "i";
                             break;
                         case 'i':
                             text = text.substring(0, len - 1);
                             text += "G";
                             break;
                         default:
                             if (text.length() < maxLength)
                                 text += "g";
                             break;
                     }
                 }
                 else
                 {
                     if (text.length() < maxLength)
                         text += "g";
                 }
                 blink = 0;
                 break;
             // Key 5 cycles j, k, l, J, K, L, 5.
             case '5':
                 if (blink < 9)
                 {
                     switch (lastChar[0])
                     {
                         case 'J':
                             text = text.substring(0, len - 1);
                             text += "K";
                             break;
                         case 'K':
                             text = text.substring(0, len - 1);
                             text += "L";
                             break;
                         case 'L':
                             text = text.substring(0, len - 1);
                             text += "5";
                             break;
                         case '5':
                             text = text.substring(0, len - 1);
                             text += "j";
                             break;
                         case 'j':
                             text = text.substring(0, len - 1);
                             text += "k";
                             break;
                         case 'k':
                             text = text.substring(0, len - 1);
                             text += "l";
                             break;
                         case 'l':
                             text = text.substring(0, len - 1);
                             text += "J";
                             break;
                         default:
                             if (text.length() < maxLength)
                                 text += "j";
                             break;
                     }
                 }
                 else
                 {
                     if (text.length() < maxLength)
                         text += "j";
                 }
                 blink = 0;
                 break;
             // Key 6 cycles m, n, o, M, N, O, 6.
             case '6':
                 if (blink < 9)
                 {
                     switch (lastChar[0])
                     {
                         case 'M':
                             text = text.substring(0, len - 1);
                             text += "N";
                             break;
                         case 'N':
                             text = text.substring(0, len - 1);
                             text += "O";
                             break;
                         case 'O':
                             text = text.substring(0, len - 1);
                             text += "6";
                             break;
                         case '6':
                             text = text.substring(0, len - 1);
                             text += "m";
                             break;
                         case 'm':
                             text = text.substring(0, len - 1);
                             text += "n";
                             break;
                         case 'n':
                             text = text.substring(0, len - 1);
                             text += "o";
                             break;
                         case 'o':
                             text = text.substring(0, len - 1);
                             text += "M";
                             break;
                         default:
                             if (text.length() < maxLength)
                                 text += "m";
                             break;
                     }
                 }
                 else
                 {
                     if (text.length() < maxLength)
                         text += "m";
                 }
                 blink = 0;
                 break;
             // Key 7 has four letters, so its cycle is p, q, r, s, P, Q, R, S, 7 before wrapping
             // to p.
             case '7':
                 if (blink < 9)
                 {
                     switch (lastChar[0])
                     {
                         case 'P':
                             text = text.substring(0, len - 1);
                             text += "Q";
                             break;
                         case 'Q':
                             text = text.substring(0, len - 1);
                             text += "R";
                             break;
                         case 'R':
                             text = text.substring(0, len - 1);
                             text += "S";
                             break;
                         case 'S':
                             text = text.substring(0, len - 1);
                             text += "7";
                             break;
                         case '7':
                             text = text.substring(0, len - 1);
                             text += "p";
                             break;
                         case 'p':
                             text = text.substring(0, len - 1);
                             text += "q";
                             break;
                         case 'q':
                             text = text.substring(0, len - 1);
                             text += "r";
                             break;
                         case 'r':
                             text = text.substring(0, len - 1);
                             text += "s";
                             break;
                         case 's':
                             text = text.substring(0, len - 1);
                             text += "P";
                             break;
                         default:
                             if (text.length() < maxLength)
                                 text += "p";
                             break;
                     }
                 }
                 else
                 {
                     if (text.length() < maxLength)
                         text += "p";
                 }
                 blink = 0;
                 break;
             // Key 8 cycles t, u, v, T, U, V, 8.
             case '8':
                 if (blink < 9)
                 {
                     switch (lastChar[0])
                     {
                         case 'T':
                             text = text.substring(0, len - 1);
                             text += "U";
                             break;
                         case 'U':
                             text = text.substring(0, len - 1);
                             text += "V";
                             break;
                         case 'V':
                             text = text.substring(0, len - 1);
                             text += "8";
                             break;
                         case '8':
                             text = text.substring(0, len - 1);
                             text += "t";
                             break;
                         case 't':
                             text = text.substring(0, len - 1);
                             text += "u";
                             break;
                         case 'u':
                             text = text.substring(0, len - 1);
                             text += "v";
                             break;
                         case 'v':
                             text = text.substring(0, len - 1);
                             text += "T";
                             break;
                         default:
                             if (text.length() < maxLength)
                                 text += "t";
                             break;
                     }
                 }
                 else
                 {
                     if (text.length() < maxLength)
                         text += "t";
                 }
                 blink = 0;
                 break;
             // Key 9 also has four letters: w, x, y, z, W, X, Y, Z, 9, then back to w.
             case '9':
                 if (blink < 9)
                 {
                     switch (lastChar[0])
                     {
                         case 'W':
                             text = text.substring(0, len - 1);
                             text += "X";
                             break;
                         case 'X':
                             text = text.substring(0, len - 1);
                             text += "Y";
                             break;
                         case 'Y':
                             text = text.substring(0, len - 1);
                             text += "Z";
                             break;
                         case 'Z':
                             text = text.substring(0, len - 1);
                             text += "9";
                             break;
                         case '9':
                             text = text.substring(0, len - 1);
                             text += "w";
                             break;
                         case 'w':
                             text = text.substring(0, len - 1);
                             text += "x";
                             break;
                         case 'x':
                             text = text.substring(0, len - 1);
                             text += "y";
                             break;
                         case 'y':
                             text = text.substring(0, len - 1);
                             text += "z";
                             break;
                         case 'z':
                             text = text.substring(0, len - 1);
                             text += "W";
                             break;
                         default:
                             if (text.length() < maxLength)
                                 text += "w";
                             break;
                     }
                 }
                 else
                 {
                     if (text.length() < maxLength)
                         text += "w";
                 }
                 blink = 0;
                 break;
             // Any other key leaves text and blink unchanged.
             default:
                 break;
         }

     }
     
	public void render()
    {
        if ( active )
        {
            // draws box where name will be entered
            game.graphics.setColor( 199, 189, 186 );
            // The box is a light border with a grey panel inset 2 pixels; on a 128 by 128 canvas
            // the border covers x 2 to 125 and y 83 to 127, and the text starts at (20, 101).
            game.graphics.fillRect( 2, game.height - 45, game.width - 4, 45 );
            game.graphics.setColor( 128, 128, 128 );
            game.graphics.fillRect( 4, game.height - 43, game.width - 8, 43 );

            game.graphics.setColor( 255, 255, 255 );
            game.graphics.drawString("INPUT NAME:", 10, (game.height - 43), Graphics.TOP | Graphics.LEFT);
            // The labels sit at the bottom left and right, marking the keys that keyReleased
            // handles as -6 and -7.
            game.graphics.drawString("OK", 4, (game.height - 14), Graphics.TOP | Graphics.LEFT);
            game.graphics.drawString("CANCEL", (game.width - 50), (game.height - 14), Graphics.TOP | Graphics.LEFT);
            
            game.graphics.setColor( 255, 255, 255 );
            // The underscore shows only where the next digit would append, with room left and the
            // window closed; it is added and stripped again so text itself is unchanged.
            if (text.length() < maxLength && blink == 9)
            {
                text += "_";
                game.graphics.drawString(text, cursor.x + 20, cursor.y + 18, Graphics.TOP | Graphics.LEFT);
                text = text.substring(0, text.length() - 1);
            }
            else
            {
                game.graphics.drawString(text, cursor.x + 20, cursor.y + 18, Graphics.TOP | Graphics.LEFT);
            }

            // Advances once per rendered frame, so the window's length in time depends on how
            // often the canvas refreshes; nine frames after a digit key it reaches 9 and stays
            // there.
            if (blink < 9)
                blink++;
        }
    }
	
	/**
	 * Hands control back to the canvas's main menu and has it show scores; both callers add the
	 * score before calling this.
	 */
	public void returnToMenu() {
		mainMenu = this.game.mainMenu;
		this.game.screen = mainMenu;
		mainMenu.showingScores = true;
	}

}
