import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Runs the in-game dialog: a portrait, two randomly timed overlay bubbles and a two-line text box
 * that types itself out. onEvent with event 1 calls showStep, which sets text, portrait and side
 * effects for a step index and restarts the cycle. update then moves through phase 0 (opening
 * bar), 1 (typing), 2 (closing bar) and 3 (finish), while advance pages or closes the text. On
 * finish a step with canAdvance fires event 2 with its index, and one without chains into the next
 * index. A step must be shown before phase 1 is reached, because that phase reads wrappedText.
 */
public class TutorialScreen implements Notifiable {
	private GameContext game;
	private GameData state;
	private GameScreen controller;
	/**
	 * Milliseconds not yet spent on typing; each full 50 ms reveals one character.
	 */
	private int scrollOffset;
	private TextWrapper wrappedText;
	/**
	 * Lines firstLine up to lastLine, exclusive, are drawn in full, and line lastLine is drawn up
	 * to charIndex while typing; a page holds two lines.
	 */
	private int firstLine;
	private int lastLine;
	private int charIndex;

	// General elements.
	
	private Image arrowImage;
	private Image doneImage;
	private Image panelImage;
	
	// Hero Dialog.
	
	private Image portrait0;
	private Image portrait1;
	private Image portrait2;
	
	private Image speechBubble0;
    private Image cueBubble0;
    private Image speechBubble1;
    private Image cueBubble1;
    private Image speechBubble2;
    private Image cueBubble2;
    
    // Intro/Outro Timers.
    
    private Accumulator blinkTimer;
    private Accumulator introTimer;
    private Accumulator outroTimer;
    private Accumulator endTimer;
    
    private Accumulator bubbleTimerA;
    private Accumulator bubbleTimerB;
    private Accumulator cueTimerA;
    private Accumulator cueTimerB;
	
	/**
	 * Starts true per step and page but only toggles, and only matters, once the page is full.
	 */
	private boolean cursorVisible;
	
	/**
	 * 0 opening bar, 1 typing text, 2 closing bar, 3 finished; showStep sets it back to 0.
	 */
	private int phase;
	
	private int stepIndex;
	private int portraitIndex;
	
	/**
	 * Chosen per step: true fires event 2 when the dialog ends, false shows stepIndex + 1 instead.
	 */
	private boolean canAdvance;
	
	/**
	 * Bubble A appears at random intervals throughout phase 1, bubble B only while text is still
	 * typing; each hides after its own timer.
	 */
	private boolean bubbleAShown;
	private boolean bubbleBShown;
	
	private String currentText = null;
		
	public TutorialScreen(final GameContext game, final GameData state, final GameScreen controller) {
		this.controller = controller;

		this.game = game;
		this.state = state;		

		// A failed load is only printed, leaving that image null.
		try {
			arrowImage = Image.createImage("/za.png");
			doneImage = Image.createImage("/zb.png");
			
			panelImage = Image.createImage("/zc.png");
		}
		catch (Throwable t) {
			t.printStackTrace();
		}

		// Portraits and bubbles come from the shared image cache instead of being created here.
		portrait0 = this.game.images.get("/i.png");
		portrait1 = this.game.images.get("/j.png");
		portrait2 = this.game.images.get("/k.png");

		speechBubble0 = this.game.images.get("/zt.png");
	    cueBubble0 = this.game.images.get("/zu.png");
	    speechBubble1 = this.game.images.get("/zv.png");
	    cueBubble1 = this.game.images.get("/zw.png");
	    speechBubble2 = this.game.images.get("/zx.png");
	    cueBubble2 = this.game.images.get("/zy.png");
		
		// Cursor blinks every 300 ms, the opening, closing and finish steps last 100 ms each, and
		// bubbles A and B stay up 100 and 150 ms.
		blinkTimer = new Accumulator(300);
		introTimer = new Accumulator(100);
		outroTimer = new Accumulator(100);
		endTimer = new Accumulator(100);
		
		bubbleTimerA = new Accumulator(100);
		bubbleTimerB = new Accumulator(150);

		// The two cue timers get random limits in showStep and again after each cue.
		cueTimerA = new Accumulator();
		cueTimerB = new Accumulator();
		
		wrappedText = null;
	}
	
	public void update(int milli) {
		// Bubble timers run only while their bubble is shown and hide it when they fire, in every
		// phase.
		if (bubbleAShown && bubbleTimerA.accumulate(milli)) {
			bubbleTimerA.reset();
			
			bubbleAShown = false;
		}

		if (bubbleBShown && bubbleTimerB.accumulate(milli)) {
			bubbleTimerB.reset();
			
			bubbleBShown = false;
		}

		switch (phase) {
			case 0: // Intro
				if (introTimer.accumulate(milli)) {
					phase = 1;
				}
				
				break;
			case 1: // Main				
				if (!bubbleAShown && cueTimerA.accumulate(milli)) {
					// Next cue A interval is 1000 ms plus the random value modulo 1000, so 1000 to
					// 1999 ms for a non-negative value; this timer only counts while bubble A is
					// hidden.
					cueTimerA.setLimit((1 * 1000) + game.random.nextRandom() % (1 * 1000));
					cueTimerA.reset();
					
					bubbleAShown = true;
					bubbleTimerA.reset();
				}

				// A full page stops typing and blinks the cursor until advance is called.
				if (isPageFull()) {
					if (blinkTimer.accumulate(milli)) {
						blinkTimer.reset();
						
						cursorVisible = !cursorVisible;
					}
				}
				else {
					if (!bubbleBShown && cueTimerB.accumulate(milli)) {
						// Cue B interval is 150 ms plus the random value modulo 400, so 150 to 549
						// ms for a non-negative value.
						cueTimerB.setLimit(150 + game.random.nextRandom() % 400);
						cueTimerB.reset();
						
						bubbleBShown = true;
						bubbleTimerB.reset();
					}
					
					scrollOffset += milli;

					// Strictly above 50: 120 ms reveals two characters and keeps 20, while exactly
					// 50 waits for the next update; filling the page stops the loop and keeps the
					// remainder.
					while (scrollOffset > 50 && !isPageFull()) {
						scrollOffset -= 50;
						
						charIndex++;
						
						// A line finishes one tick after its last character, when charIndex passes
						// its length; resetting to 0 here keeps charIndex within the line for the
						// substring in render. Example: a 5-character line moves on at the sixth
						// tick.
						if (charIndex > ((String)wrappedText.getLines().elementAt(lastLine)).length()) {
							charIndex = 0;
							
							lastLine++;
						}
					}
				}
	
				break;
			case 2: // Outro
				if (outroTimer.accumulate(milli)) {
					phase = 3;
					
					// endTimer restarts here, so the finish delay counts from the end of the
					// closing bar.
					endTimer.reset();
					
					state.redraw = true;
				}
				
				break;
			case 3: // Cleanup
				if (endTimer.accumulate(milli)) {
					// Example: steps 4 and 5 have canAdvance false and step 6 true, so finishing
					// step 4 shows 5, finishing 5 shows 6, and finishing 6 fires event 2 with 6.
					if (canAdvance) {
						game.events.fire(2, stepIndex);
					}
					else {
						showStep(stepIndex + 1);
					}
				}
				
				break;
		}
	}

	/**
	 * Draws the portrait, then the bubbles, then the window for the current phase, so later items
	 * cover earlier ones; all three portraits share one position and each bubble set is offset to
	 * suit its portrait.
	 */
	public void render(GraphicsContext g, boolean draw) {
		// Draw portraits.

		switch (portraitIndex) {
			case 0:
				g.drawImage(portrait0, 5, 162);
				break;
			case 1:
				g.drawImage(portrait1, 5, 162);
				break;
			case 2:
				g.drawImage(portrait2, 5, 162);
				break;
		}

		// Draw speech bubbles.
		
		if (bubbleAShown) {
			switch (portraitIndex) {
				case 0:
					g.drawImage(speechBubble0, 12, 177);
					break;
				case 1:
					g.drawImage(speechBubble1, 12, 182);
					break;
				case 2:
					g.drawImage(speechBubble2, 15, 183);
					break;
			}
		}

		if (bubbleBShown) {
			switch (portraitIndex) {
				case 0:
					g.drawImage(cueBubble0, 12, 184);
					break;
				case 1:
					g.drawImage(cueBubble1, 10, 187);
					break;
				case 2:
					g.drawImage(cueBubble2, 12, 186);
					break;
			}
		}

		// Draw the dialog window.
		
		switch (phase) {
			case 0: // Intro					
			case 2: // Outro
				// Opening and closing phases draw only a thin white bar with a black outline, 127
				// by 3 pixels.
				final int introX = 44;
				final int introY = 179;
				
				final int introWidth = 128;
				final int introHeight = 4;
				final int introArc = 12;

				g.setColor(0xffffff);
				g.fillRoundRect(introX, introY, introWidth - 1, introHeight - 1, introArc, introArc);
				
				g.setColor(0x000000);
				g.drawRoundRect(introX, introY, introWidth - 1, introHeight - 1, introArc, introArc);
				
				break;
			case 1: // Main			
				final int dialogueX = 44;
				final int dialogueY = 163;
				
				final int dialogueWidth = 127;
				final int dialogueHeight = 37;				
				final int dialogueArc = 12;

				g.setColor(0xffffff);
				g.fillRoundRect(dialogueX, dialogueY, dialogueWidth, dialogueHeight, dialogueArc, dialogueArc);
				
				g.setColor(0x000000);
				g.drawRoundRect(dialogueX, dialogueY, dialogueWidth, dialogueHeight, dialogueArc, dialogueArc);

				// Draw panel.

				g.drawImage(panelImage, 36, 176);
				
				// The main box, its panel image and the text below are drawn only in phase 1.
				final Vector lines = wrappedText.getLines();
				
				final int textX = 48;
				int textY = 167;
								
				// Print scrolling text.
				
				g.setFont(game.bodyFont);

				// Each finished line sits one font height below the previous one.
				for (int i = firstLine; i < lastLine; i++) {
					g.drawString((String)lines.elementAt(i), textX, textY);
										
					textY += g.getFont().getHeight();
				}

				// Until the page is full, the line being typed is drawn under them, cut at
				// charIndex.
				if (!isPageFull()) {
					g.drawString(((String)lines.elementAt(lastLine)).substring(0, charIndex), textX, textY);
				}

				// Blink cursor.
				
				if (cursorVisible) {
					// Once the last line is shown the done image replaces the next-page arrow;
					// while typing neither is drawn.
					if (isAllTextShown()) {
						final int doneX = 161;
						final int doneY = 191;
						
						g.drawImage(doneImage, doneX, doneY);
					}
					else if (isPageFull()) {
						final int arrowX = 164;
						final int arrowY = 193;
						
						g.drawImage(arrowImage, arrowX, arrowY);
					}
				}
				
				break;
		}
	}
	
	/**
	 * Acts only in phase 1: closes the dialog once all text is shown, turns to the next two lines
	 * when the page is full, and otherwise completes the current page at once.
	 */
	public void advance(int param) {
		if (phase == 1) {
			if (isAllTextShown()) {
				phase = 2;
				
				outroTimer.reset();

				state.redraw = true;
			}
			else {
				if (isPageFull()) {
					// Next page starts typing from the line after the two just shown.
					firstLine += 2;
					lastLine = firstLine;
					
					charIndex = 0;
					scrollOffset = 0;
	
					blinkTimer.reset();
					cursorVisible = true;
				}
				else {
					// Skips typing by completing the page, capped at the line count; with 5 lines
					// and firstLine 4 this gives 6, capped to 5, which marks all text as shown.
					lastLine = firstLine + 2;
					
					if (lastLine > wrappedText.getLines().size()) {
						lastLine = wrappedText.getLines().size();
					}
					
					charIndex = 0;
				}
			}
		}
	}

	public void onEvent(int event, int value, Object source) {
		switch (event) {
			case 1:
				showStep(value);
				
				break;
		}
	}

	public void onIdle(int milli) {
	}	

	/*
	 * Private Methods.
	 */

	private boolean isPageFull() {
		// Once every line is shown the page counts as full even with fewer than two lines, which
		// stops typing and enables the done image.
		if (isAllTextShown()) {
			return true;
		}
		
		if (lastLine - firstLine >= 2) {
			return true;
		}
		else {
			return false;
		}		
	}

	private boolean isAllTextShown() {
		return lastLine >= wrappedText.getLines().size();
	}

	private void showStep(int index) {
		stepIndex = index;
		
		// Each case sets portrait, text and canAdvance; some also switch character, start the boss
		// fight, start looping music or change partnerPlayable. An index with no case keeps the
		// previous step's portrait, text and canAdvance.
		switch (stepIndex) {
			case 0:

				portraitIndex = 0;

				currentText = "It's showtime!";
				canAdvance = true;

				break;
			case 1:
				portraitIndex = 0;

				currentText = "I can bash right through this wall.  (Press 3 or 7 to bash.)";
				canAdvance = true;

				break;
			case 2:
				portraitIndex = 0;

				currentText = "If I pick up this rock, I could throw it down at the turret.  (Press 3 or 7 to pick up the rock and press 3 or 7 again to throw it.)";
				canAdvance = true;

				break;
			case 3:
				portraitIndex = 0;

				currentText = "If that guard spots me before I punch him, I'll have to duck under his fire.  (Press 3 or 7 to punch and down or 8 to duck.)";
				canAdvance = true;

				break;
			case 4:
				portraitIndex = 0;

				currentText = "I can easily set rocks down on top of each other by ducking while holding a rock...  (Press down while holding a rock to set it down.)";
				canAdvance = false;

				break;
			case 5:
				portraitIndex = 1;

				currentText = "And I can push rocks off cliffs by ducking and stretching my arm.  (Press 3 or 7 to stretch.)  Let me take over for a bit.";
				
				// Step 5 makes the partner playable, and step 20 withdraws it again.
				state.partnerPlayable = true;
				controller.switchCharacter(true);
				
				canAdvance = false;

				break;
			case 6:
				portraitIndex = 0;

				currentText = "Press 0 or 2 to switch between characters.";

				controller.switchCharacter(true);				

				canAdvance = true;

				break;
			case 7:
				portraitIndex = 0;

				currentText = "I can't quite see the bottom of the valley. If I duck, I can see more below me.";
				canAdvance = true;

				break;
			case 8:
				portraitIndex = 0;

				currentText = "That platform is too high for me to jump to, but if I put you on my shoulders...  (Press 3 or 7 to pick up Mrs. Incredible.)";
				
				// Calls switchCharacter only when GameData.activeCharacter isn't 0; the
				// unconditional calls in other steps run whoever is active.
				if (GameData.activeCharacter != 0) {
					controller.switchCharacter(true);				
				}

				canAdvance = false;

				break;
			case 9:
				portraitIndex = 1;

				currentText = "I could jump up and grab that Health Powerup.";

				controller.switchCharacter(true);				

				canAdvance = true;

				break;
			case 10:
				portraitIndex = 1;

				currentText = "I wonder if I could push that rock down from here?";
				canAdvance = true;

				break;
			case 11:
				portraitIndex = 1;

				currentText = "Ah, there's a handhold I can grab. Now to stretch over and help out Bob!";
				canAdvance = true;

				break;
			case 12:
				portraitIndex = 1;

				currentText = "A weight sensitive switch...";

				if (GameData.activeCharacter != 1) {
					controller.switchCharacter(true);				
				}

				canAdvance = false;

				break;
			case 13:
				portraitIndex = 0;

				currentText = "...";

				controller.switchCharacter(true);				

				canAdvance = false;

				break;
			case 14:
				portraitIndex = 1;

				currentText = "Don't you say a word!";

				controller.switchCharacter(true);				

				canAdvance = false;

				break;
			case 15:
				portraitIndex = 0;

				currentText = "What? I was thinking anything set down on the switch should keep it activated.";

				controller.switchCharacter(true);				

				canAdvance = true;

				break;
			case 16:
				portraitIndex = 0;

				currentText = "Those crawlers look dangerous... no punching those guys.  And I have to watch out for that lava, one step and I'm cooked.";

				if (GameData.activeCharacter != 0) {
					controller.switchCharacter(true);				
				}

				canAdvance = false;

				break;
			case 17:
				portraitIndex = 1;

				currentText = "If I could only stretch to that console pad.";

				controller.switchCharacter(true);				

				canAdvance = true;

				break;
			case 18:
				portraitIndex = 0;

				currentText = "I bet I could use that rock to crush that crawler.";
				canAdvance = true;

				break;
			case 19:
				portraitIndex = 0;

				currentText = "I'll take over from here. The Omnidroid is too dangerous for you. Wait here.";

				if (GameData.activeCharacter != 0) {
					controller.switchCharacter(true);				
				}

				canAdvance = false;

				// Steps 19 and 303 begin the boss fight, and steps 19 and 302 start the same
				// looping music.
				controller.startBossFight();
				
				game.sounds.playLooping("/c.mid");
				
				break;
			case 20:
				portraitIndex = 1;

				currentText = "Too dangerous for me? What about you?";
				state.partnerPlayable = false;

				canAdvance = true;

				break;
			case 21:
				portraitIndex = 0;

				currentText = "I'll need to jump to get to that platform.  (Press up, 1, 5 or 9 to jump.)";
				canAdvance = true;

				break;
			case 22:
				portraitIndex = 0;

				currentText = "Aha! Syndrome's Omnidroid. Laser eye... deadly claws... no problem. I'll just time my attacks at its weak points and turn this overgrown toaster into scrap!";
				canAdvance = true;

				break;
			case 23:
				portraitIndex = 0;

				currentText = "Well... that wasn't... too tough... Just gotta... catch my breath...";
				canAdvance = true;

				break;
			case 24:
				portraitIndex = 0;

				currentText = "Ah, Mrs. Incredible!";
				canAdvance = true;

				break;
			case 100:
				portraitIndex = 1;

				currentText = "Are you okay?";
				canAdvance = false;

				break;
			case 101:
				portraitIndex = 0;

				currentText = "Okay? I feel great! it's like I'm 20 again...";
				canAdvance = false;

				break;
			case 102:
				portraitIndex = 1;

				currentText = "...";
				canAdvance = false;

				break;
			case 103:
				portraitIndex = 0;

				currentText = "...30?";
				canAdvance = false;

				break;
			case 104:
				portraitIndex = 1;

				currentText = "...";
				canAdvance = false;

				break;
			case 105:
				portraitIndex = 0;

				currentText = "Anyways, let's get moving.";
				canAdvance = true;

				break;
			case 106:
				portraitIndex = 0;

				currentText = "No way to jump across. We'll have to activate that hoverlift.";
				canAdvance = true;

				break;
			case 107:
				portraitIndex = 0;

				currentText = "Keep the lift activated. I'll go up and have a look around.";

				if (GameData.activeCharacter != 0) {
					controller.switchCharacter(true);				
				}

				canAdvance = false;

				break;
			case 108:
				portraitIndex = 1;

				currentText = "Fine. I didn't want to go up there anyway.";

				controller.switchCharacter(true);				

				canAdvance = true;

				break;
			case 109:
				portraitIndex = 0;

				currentText = "That did it. We'll have to keep the switch activated until you can get across.";

				if (GameData.activeCharacter != 0) {
					controller.switchCharacter(true);				
				}

				canAdvance = false;

				break;
			case 110:
				portraitIndex = 1;

				currentText = "Okay, I'll hop to it.";

				// Steps 110, 208, 209 and 210 pass false to switchCharacter; all other calls pass
				// true.
				controller.switchCharacter(false);				

				canAdvance = true;

				break;
			case 111:
				portraitIndex = 1;

				currentText = "It's a teleporter. Step on another teleport pad and I'll beam you over.";
				canAdvance = true;

				break;
			case 112:
				portraitIndex = 0;

				currentText = "We've discovered Syndrome's underground lair.";
				canAdvance = false;

				break;
			case 113:
				portraitIndex = 1;

				currentText = "Ladies first...";
				canAdvance = false;

				break;
			case 114:
				portraitIndex = 0;

				currentText = "Wait for me!";
				canAdvance = true;

				break;
			case 200:
				portraitIndex = 0;

				currentText = "Well, did you find anything?";
				canAdvance = false;

				break;
			case 201:
				portraitIndex = 1;

				currentText = "Syndrome has a sense of humor. I can turn off the gate but can't get by myself.";
				canAdvance = true;

				break;
			case 202:
				portraitIndex = 1;

				currentText = "Let's split up. See what you can find through this teleporter and I'll look around up here.";
				canAdvance = true;

				break;
			case 203:
				portraitIndex = 0;

				currentText = "Got it.";
				canAdvance = false;

				break;
			case 204:
				portraitIndex = 0;

				currentText = "That tram rail runs on high voltage, better keep off of it.";
				canAdvance = true;

				break;
			case 205:
				portraitIndex = 1;

				currentText = "I'll work the teleporter controls. Get to Syndrome as quickly as possible.";
				canAdvance = false;

				break;
			case 206:
				portraitIndex = 0;

				currentText = "I'll try not to get lost.";
				canAdvance = false;

				break;
			case 207:
				portraitIndex = 1;

				currentText = "...";
				canAdvance = true;

				break;
			case 208:
				portraitIndex = 2;

				currentText = "So, you've made it to my secret control room.";
				
				if (GameData.activeCharacter != 0) {
					controller.switchCharacter(false);				
				}

				canAdvance = false;

				break;
			case 209:
				portraitIndex = 1;

				currentText = "He's getting away.. catch him before he enters that teleporter.";
				controller.switchCharacter(false);				

				canAdvance = false;

				break;
			case 210:
				portraitIndex = 2;

				currentText = "You're too late, I'm off to become the world's only remaining hero!";
				controller.switchCharacter(false);				

				canAdvance = true;

				break;
			case 211:
				portraitIndex = 1;

				currentText = "We've got to get to an escape rocket and stop Syndrome before he destroys the city.";
				canAdvance = true;

				break;
			case 300:
				portraitIndex = 0;

				currentText = "I never knew you could pilot a rocket like that. Of course, the landing was a little rough.";
				canAdvance = false;

				break;
			case 301:
				portraitIndex = 1;

				currentText = "Let\u2019s discuss how great I am later \u2013 the Omnidroid has been set loose on the city!";
				canAdvance = true;

				break;
			case 302:
				portraitIndex = 1;

				currentText = "The Omnidroid is out of control. I've got to get to Syndrome's Control Device!";
				
				game.sounds.playLooping("/c.mid");

				canAdvance = true;

				break;
			case 303:
				portraitIndex = 1;

				currentText = "I've found its weak points. I'll show you where to hit it.";

				controller.startBossFight();

				canAdvance = true;

				break;
			case 304:
				portraitIndex = 0;

				currentText = "Got it. Show me the next one!";
				canAdvance = true;

				break;
			case 305:
				portraitIndex = 0;

				currentText = "Does this mean we can come out of retirement?";
				canAdvance = false;

				break;
			case 306:
				portraitIndex = 1;

				currentText = "Yes, dear. The Incredibles are back.";
				canAdvance = true;

				break;
		}

		// The text is rewrapped to a width of 117 with the body font, and the whole cycle restarts
		// from phase 0 with nothing revealed.
		wrappedText = new TextWrapper(currentText, game.bodyFont, 117);

		firstLine = 0;
		lastLine = 0;
		charIndex = 0;
		
		scrollOffset = 0;
		
		// Blink timer and cursor restart with the cycle, and the intro and outro timers are reset
		// because phase returns to 0.
		blinkTimer.reset();
		cursorVisible = true;
		
		phase = 0;
		
		introTimer.reset();
		outroTimer.reset();
		
		bubbleAShown = false;
		bubbleBShown = false;
		
		// Fresh random cue intervals, so both bubbles wait anew for each step.
		cueTimerA.setLimit((1 * 1000) + game.random.nextRandom() % (1 * 1000));
		cueTimerA.reset();
		
		cueTimerB.setLimit(150 + game.random.nextRandom() % 400);
		cueTimerB.reset();
	}	
}
