public abstract class Entity extends Drawable implements Notifiable {

	private GameContext	game;
	
	protected EventQueue	events;
	
	protected AnimatedSprite	movement;

	
	protected GameData state;

	// Position and velocity (sub-pixel coordinates):
	protected int	posX, posY;
	protected int	velX, velY;
	protected int	pendingDx,		// Value to be added to posX
						pendingDy;		// Value to be added to posY

	// Vertical acceleration:
	protected int	gravity;
	
	protected int	mode;				// Current state
	protected boolean	moving;		// Is the entity moving?
	protected boolean	frozen;

	protected boolean	hitWall,			// TRUE if last movement hits a wall
			collided;		// TRUE if last vertical movement was stopped
	
	Accumulator timer;
	boolean	stuck;			// True if stuck to a lift tile	
	boolean blocked;

	boolean	collisionsDisabled;
	
	protected byte	kind;
	public Entity(
			GameContext game, GameData state,
			AnimationData lib, byte kind
	) {
		this.game = game;
		events = game.events;
		this.state=state;
		this.kind = kind;
		posX = 0;
		posY = 0;
		velX = 0;
		velY = 0;
		pendingDx = 0;
		pendingDy = 0;
		gravity = 800;
		mode = -1;
		moving = false;
		frozen = false;
		timer = new Accumulator(1500);
		
		// Initialises the animated sprites:
		movement = new AnimatedSprite();
		movement.load(lib);
		movement.setListener(this);		
		collisionsDisabled = false;
	}

	/**
	 * Executes horizontal movement
	 **/
	private void moveHorizontal (
			int delta,
			TileMap map, Entity[] others, int otherCount, Entity[] fixed, boolean hits[], int fixedCount) {
		
		// Moves horizontally:
		int dx = FixedPoint.mul(velX,delta) + pendingDx;
		boolean left=dx<0;
		pendingDx = 0; // Pending move has been absorbed
		
		
		if (dx == 0) return;
			
		// Pixel dimensions:
		int w = FixedPoint.toFixed(getWidth());
		int h = FixedPoint.toFixed(getHeight());
		int pixelY = posY - h;

		// Check for horizontal collision (both margins):
		int pixelX;
		if(left) {
			dx=-dx;
			pixelX = posX-w/2-dx;
		} else {
			pixelX = posX+w/2;
		}
		
		int col0 = FixedPoint.toInt(pixelX) / map.getTileWidth();
		int row0 = FixedPoint.toInt(pixelY) / map.getTileHeight();
		int col1 = FixedPoint.toInt(pixelX + dx - 1) / map.getTileWidth();
		int row1 = FixedPoint.toInt(pixelY + h -1) / map.getTileHeight();
		
		// Prevents the Player from walking around at the level's limits:
		if (col0 < 0) col0 = 0;
		if (row0 < 0) row0 = 0;
		if (col1 >= map.getColumns()) col1 = map.getColumns() - 1;
		if (row1 >= map.getRows()) row1 = map.getRows() - 1;
		
		if (!collisionsDisabled)
		{
			if(left) {
				posX = pixelX + w/2;
				
				// Precise collision detection:
				for (int y = row0; y <= row1; ++y) {
					for (int x = col0; x <= col1; ++x) {
						switch (map.getTile(x, y)) {
						// Bricks stop any horizontal movement:
						case 1:
						case 3:
						    int ap = FixedPoint.toFixed((x + 1) * map.getTileWidth()) +
								w/2 + 1;
							if (posX < ap) {
								posX = ap;
								hitWall = true;
								velX = 0;
							}
							break;
						}
					}
				}
			} else {
				posX = pixelX + dx - w/2;
				
				// Precise collision detection:
				for (int y = row0; y <= row1; ++y) {
					for (int x = col0; x <= col1; ++x) {
						switch (map.getTile(x, y)) {
						// Bricks stop any horizontal movement:
						case 1:
						case 3:
						    int ap = FixedPoint.toFixed(x * map.getTileWidth()) -
								w/2 - 1;
							if (posX >= ap) {
								posX = ap;
								hitWall = true;
								velX = 0;
							}
							break;
						}
					}
				}
			}

			if(left) {
				// Test collisions with entities:
				for (int i = 0; i < otherCount; ++i) {
					Entity entity = others[i];
				
					// Check for collision with the Entity:
					int ax = entity.getX() + FixedPoint.toFixed(entity.getWidth() / 2);
					int ay = entity.getY() - FixedPoint.toFixed(entity.getHeight());
					if (Entity.overlaps(
							ax, ay, 1, FixedPoint.toFixed(entity.getHeight()),pixelX, pixelY, dx, h) ) {
						int ap = ax + 1 + w/2;
						if (posX < ap) {
							posX = ap;
							hitWall = true;
							velX = 0;
						}
					}
				}
			} else {
				// Test collisions with entities:
				for (int i = 0; i < otherCount; ++i) {
					Entity entity = others[i];
				
				// Check for collision with the Entity:
				int ax = entity.getX() - FixedPoint.toFixed(entity.getWidth() / 2);
				int ay = entity.getY() - FixedPoint.toFixed(entity.getHeight());
				if (Entity.overlaps(
					ax, ay, 1, FixedPoint.toFixed(entity.getHeight()), pixelX, pixelY, dx, h) ) {
					int aw = ax - 1 - w/2;
					if (posX > aw) {
						posX = aw;
						hitWall = true;
						velX = 0;
					}
				}
				}
			}
			
			// Test for collisions with fixed entities:
			
			for (int f = 0; f < fixedCount; ++f) {
				Entity entity = fixed[f];
				int ax = entity.getX() - FixedPoint.toFixed(entity.getWidth() / 2);
				int ay = entity.getY() - FixedPoint.toFixed(entity.getHeight());
				if (Entity.overlaps(
					ax, ay, FixedPoint.toFixed(entity.getWidth()),
					FixedPoint.toFixed(entity.getHeight()), pixelX, pixelY, dx, h)) {
	
					onEvent(0, -1, entity);
					entity.onEvent(0, -1, this);
					hits[f] = true;
				} else {
					hits[f] = false;
				}
			}
		} else {
			if(left) {
				posX = pixelX + w/2;
			} else {
				posX = pixelX + dx - w/2;
			}
		}
	}
	
	/**
	 * Executes vertical movement/falling
	 **/
	
	private void moveVertical (
			int delta,
			TileMap map,
			Entity[] others,
			int otherCount,
			Entity[] solids,
			int solidCount,
			Entity[] fixed,
			boolean hits[],
			int fixedCount) {

		boolean stopped = false;
		
		// Moves vertically:
		boolean hadPending = false;
		int dy;
		if (pendingDy != 0) {
			hadPending = true;
			dy = pendingDy;
			if ( gravity == 500 ) {
				dy += FixedPoint.mul(128 * gravity, FixedPoint.square(delta)) +
					FixedPoint.mul(velY + pendingDy, delta);
				velY += gravity * delta;
			}
		} else {
			dy = FixedPoint.mul(128 * gravity, FixedPoint.square(delta)) +
				FixedPoint.mul(velY + pendingDy, delta);
			velY += gravity * delta;
			pendingDy = 0; // Pending move has been absorbed
		}
		
		if ( dy == 0 ) {
			pendingDy = 0;
			return;
		}
		
		int oldY = posY;
		
		// Pixel dimensions:
		final int w = FixedPoint.toFixed(getWidth());
		final int h = FixedPoint.toFixed(getHeight());
		
		final int adx = dy>0?dy:-dy;
		final int left = posX - w / 2;
		final int top = dy>0?posY:posY - h - adx;
		
		int pixelY;

		int col0 = FixedPoint.toInt(left) / map.getTileWidth();
		int row0 = FixedPoint.toInt(top) / map.getTileHeight();
		int col1 = FixedPoint.toInt(left + w - 1) / map.getTileWidth();
		int row1 = FixedPoint.toInt(top + adx - 1) / map.getTileHeight();
		if(dy>0) row0+=1; else row1-=1;
			
		// Prevents the Player from walking around at the level's limits:
		if (col0 < 0) col0 = 0;
		if (row0 < 0) row0 = 0;
		if (col1 >= map.getColumns()) col1 = map.getColumns() - 1;
		if (row1 >= map.getRows()) row1 = map.getRows() - 1;
		
		if(dy>0) {
			pixelY = top + adx;
			
			// Moving down: test the bottom margin.
			// Precise collision detection:
			for (int y = row0; y <= row1; ++y) {
				for (int x = col0; x <= col1; ++x) {
					
					switch (map.getTile(x, y)) {
						// One-way bricks stop downward movement:
						case 2:
							// The Player must be directly above the brick:
					    int py = FixedPoint.toFixed(y * map.getTileHeight()) - 1;
							// Now check for intersection:
							if (pixelY > py) {
								pixelY = py;
								velY = 0;
								collided = true;
								if (moving) {
									moving = false;
									stopped = true;
									onStop();
								}
							}
							break;
						// Bricks stop downward movement:
						case 1:
							// The Player must be directly above the
							// brick:
						int py2 = FixedPoint.toFixed(y * map.getTileHeight()) - 1;
							// Now check for intersection:
							if (pixelY > py2) {
								pixelY = py2;
								velY = 0;
								collided = true;
								if (moving) {
									moving = false;
									stopped = true;
									onStop();
								}
							}
							break;
							// Hazard tiles: characters are moved to the respawn point
						case 3:
							int py3 = FixedPoint.toFixed(y * map.getTileHeight()) - 1;
							// Now check for intersection:
							if (pixelY > py3) {		
								if ( kind == 0 || kind == 1) {
								if ( !blocked ) {
								
									pixelY = map.getRespawnY(posX,posY,state.respawnPoint);
									posX = map.getRespawnX(posX,posY,state.respawnPoint);
															   
									stuck = true;
									blocked = true;
									state.counter = 0;
									
									if ( !state.finished ) {
									if ( kind == 0 ) 
										state.playerLives--;
									else 
										state.partnerLives--;						
									
									state.hudChanged = true;
									}															       
							        if ( isMirrored() ) {
									map.scrollTo(getX()-
										FixedPoint.toFixed(game.screenWidth-Tuning.scrollOffsetX),
										getY()-FixedPoint.toFixed(Tuning.scrollOffsetY));
									} else {
									map.scrollTo(getX()-
										FixedPoint.toFixed(Tuning.scrollOffsetX),
										getY()-FixedPoint.toFixed(Tuning.scrollOffsetY));
									}
								}
							}
							if ( kind == 4 ) {
								blocked = true;
							}
							}
						break;
							
					}
				}
			}
		} else {
			pixelY = top;
			// Moving up: test the top margin.
			// Only consider nonempty tiles for collisions:
			for (int y = row0; y <= row1; ++y) {
				for (int x = col0; x <= col1; ++x) {					
					switch (map.getTile(x, y)) {						// Bricks stop upward movement:
						case 1:						    
						int py3 = FixedPoint.toFixed((y+1) * map.getTileHeight())+1;
							// Now check for intersection:
							if (pixelY < py3) {
								pixelY = py3;
								velY = 0;
								collided = true;
							}
							break;
					}
				}
			}
		}


		boolean collide = true;
		
		// No entity collisions when a downward move was already stopped at the start position
		if(dy>0 && pixelY==posY)
			collide = false;
		
		if ( collide ) {
			if(dy>0) {

				// Moving down: test the bottom margin:
				for (int i = 0; i < otherCount; ++i) {
					Entity entity = others[i];
					int ex = entity.getX()-FixedPoint.toFixed(entity.getWidth() / 2);
					int ey = entity.getY()-FixedPoint.toFixed(entity.getHeight());
					if ( Entity.overlaps(ex, ey, FixedPoint.toFixed(entity.getWidth()),
						1, left, top, w, adx) && pixelY > ey - 1 ) {				
							pixelY = ey - 1;							
							velY = 0;
							collided = true;
							if (moving) {
								moving = false;
								stopped = true;
								onStop();
							}
					}
				}
				
				for (int i = 0; i < solidCount; ++i) {
					Entity entity = solids[i];
					int ex = entity.getX() - FixedPoint.toFixed(entity.getWidth() / 2);
					int ey = entity.getY() - FixedPoint.toFixed(entity.getHeight());
					if (Entity.overlaps(ex,ey,FixedPoint.toFixed(entity.getWidth()),1,left,top,w,adx) && pixelY > ey - 1 ) {
						pixelY = ey - 1;
						velY = 0;
						collided = true;
						if (moving) {
							moving = false;
							stopped = true;
							onStop();
						}
					}
				}
										
			} else if(!hadPending) {

				// Moving up: test the top margin:
				for (int i = 0; i < otherCount; ++i) {
					Entity entity = others[i];
					int ex = entity.getX() - FixedPoint.toFixed(entity.getWidth() / 2);
					int ey = entity.getY();
					if (Entity.overlaps(
							ex, ey, FixedPoint.toFixed(entity.getWidth()), 1,
							left, top, w, adx) && pixelY < ey + 1) {
						pixelY = ey + 1;
						velY = 0;
						collided = true;
					}
				}

			}
		}				
		
		for (int i = 0; i < fixedCount; ++i ) {
			if (!hits[i]) {					    
				Entity entity = fixed[i];
				
				int ex = entity.getX() - FixedPoint.toFixed(entity.getWidth() / 2);
				int ey = entity.getY() - FixedPoint.toFixed(entity.getHeight());
				if (Entity.overlaps(ex,ey,FixedPoint.toFixed(entity.getWidth()),
						FixedPoint.toFixed(entity.getHeight()),left,top,w,adx)) {
					onEvent(0, -1, entity);
					entity.onEvent(0, -1, this);
				}
			}
		}

		// Repositions the Player, so he's standing on the brick:
		if(dy>0) {
			posY = pixelY;
		} else {
			posY = pixelY + h;
		}
		
		// Starts the movement if the entity left its position:
		if (posY != oldY && !stopped && !moving && pendingDy == 0) {
			moving = true;
			onMoveStart();
		}
		
		pendingDy = 0;
	}
	
	/**
	 * Checks if the Player is standing on top of a brick.
	 **/
	
	public boolean isStandingOn(TileMap map) {
		// Current position of the Player:
		int pixelX = posX; // X position in the map, in pixels
		int pixelY = posY; // Y position in the map, in pixels
		
		// The tile just below the feet:
		final int col = FixedPoint.toInt(pixelX) / map.getTileWidth();
		final int row = (FixedPoint.toInt(pixelY) + 1) / map.getTileHeight();
		
		// Checks if there's a brick under the Player:
		switch (map.getTile(col, row)) {
			// Bricks stop downward movement:
			case 1:
				return true;
		}
		
		// No floor found:
		return false;
	}
	
	/*
	 * Pushes entities standing on top of this one along with its movement
	 */
	private void pushEntities(Entity[] others,int otherCount, int oldX, int oldY) {
		for (int i = 0; i < otherCount; ++i) {
			Entity entity = others[i];

			if (entity.getX() >= oldX-FixedPoint.toFixed(getWidth() / 2) &&
					entity.getX() <= oldX+FixedPoint.toFixed(getWidth() / 2) &&
					entity.getY() <= oldY-FixedPoint.toFixed(getHeight()) &&
					entity.getY() >= oldY-FixedPoint.toFixed(getHeight())-256 &&
					!entity.isMoving()) {
				entity.setPendingMove(posX-oldX,posY-oldY);
			}		
		}
	}

	/**
	 * Executes "playing" events, such as the player moving.
	 **/
	public void update(
			int elapsed,
			TileMap map,
			Entity[] others,
			int otherCount,
			Entity[] solids,
			int solidCount,
			Entity[] fixed,
			int fixedCount,
			Entity[] riders,
			int riderCount
        ) {
		// Default hitWall value is false (no collision with walls):
		hitWall = collided = false;

		if (frozen) {
			// Just processes the animation:
			movement.update(elapsed);
			return;
		}

		int dt = FixedPoint.toFixed(elapsed) / 1000;
		boolean hits[] = new boolean[fixedCount];
		
		int oldX = posX;
		int oldY = posY;

		moveHorizontal( dt,	map, others, otherCount, fixed, hits, fixedCount);
		moveVertical( dt, map, others, otherCount, solids, solidCount, fixed, hits, fixedCount);

		pushEntities(riders,riderCount,oldX,oldY);

		// Animates the movement:
		movement.update(elapsed);
	}
		
		public void render(GraphicsContext gfx, TileMap map) {
		// Pixel coordinates of the Player relative to the whole map:
		int pixelX = FixedPoint.toInt( FixedPoint.add(posX, -map.getScrollX())) +
			map.getViewX(); // X position on screen
		int pixelY = FixedPoint.toInt( FixedPoint.add(posY, -map.getScrollY())) +
			map.getViewY(); // Y position on screen
		
		int BORDER = 32;
	  int VBORDER = 64;
		
		if (pixelX >= -BORDER && pixelX <= gfx.getWidth() + BORDER &&
		    pixelY >= map.getViewY() - VBORDER &&
		    pixelY <= map.getViewY() + map.getViewHeight() + VBORDER) {
			// Draws the Player at its right coordinates:			
			movement.draw(gfx, pixelX, pixelY);

			map.markDirty(
					movement.getScreenX(pixelX) +
				    FixedPoint.toInt(map.getScrollX()) - map.getViewX(),
					movement.getScreenY(pixelY) +
				    FixedPoint.toInt(map.getScrollY()) - map.getViewY(),
					movement.getFrameWidth(),
					movement.getFrameHeight());
		}
	}	

	public boolean isMoving() {
		return moving;
	}

	public boolean isMirrored() {
		return movement.isMirrored();
	}
	
	/**
	 * Every state has a set of states it can go to, this method
	 * returns true if a transition to the state given as a parameter
	 * is permitted
	 */
	protected abstract boolean canChangeState(int from, int to);
	
	protected void setState(int state) {
		if(canChangeState(mode,state)) {
			mode=state;
		}
	}

	public void setMirrored(boolean mirrored) {
		movement.setMirrored(mirrored);
	}
	
	public static boolean overlaps(
		int x, int y, int w, int h,
		int x2, int y2, int w2, int h2
	) {
	    return x <= x2 + w2 && x + w >= x2
				&& y <= y2 + h2 && y + h >= y2;
	}

	/**
	 * Returns the horizontal position of the Player's character.
	 **/
	
	public int getX() {
		return posX;
	}
	
	/**
	 * Returns the vertical position of the Player's character.
	 **/
	
	public int getY() {
		return posY;
	}

	/**
	 * Returns the X position of the Player on the screen.
	 **/
	public int getScreenX() {
		return movement.getScreenX(FixedPoint.toInt(posX));
	}
	
	/**
	 * Returns the Y position of the Player on the screen.
	 **/
	
	public int getScreenY() {
		return movement.getScreenY(FixedPoint.toInt(posY));
	}			
	
	public int getFacing() {
		return velX;
	}
	
	public void setPosition(int x,int y) {
		posX = x;
		posY = y;
	}
	
	public void setVelocity(int x,int y) {
		velX = x;
		velY = y;
	}

	/**
	 * Sets a move to be applied during the next update.
	 **/
	
	public void setPendingMove(int dx, int dy) {
		pendingDx = dx;
		pendingDy = dy;
		
	}
	
	/**
	 * Freezes the entity: only its animation is updated.
	 **/
	
	public void setFrozen(boolean isFrozen) {
		frozen = isFrozen;
	}
	
	public byte getKind() {
		return kind;
	}	

		// Movement callbacks
	protected abstract void onMoveStart();
	
	protected abstract void onStop();
	
	// Entity characteristics
	public abstract int getWidth();
	
	public abstract int getHeight();
	
	public abstract void reset();

	public abstract boolean isActive();

	public abstract void onEvent(int event, int param, Object source);
	
}
