/*
 * Moves and resolves one shot fired by a Unit, and is updated and drawn once per call to render.
 * The constructor takes damage from the owner, direction from the owner's team, and range and
 * start offsets from kind. Each render either steps the shot forward by range pixels or damages
 * the units returned by GameCanvas's range queries. On a hit it switches the animation to action 1
 * and sets finished once that action ends. When exactly one unit is hit, the shot moves from the
 * owner's bullets vector to that unit's, and owner is cleared.
 */
import javax.microedition.lcdui.Graphics;

public class Projectile
{
    private int direction;
    private int x;
    private int y;
    
    private int kind;
    private Unit owner;
    private AnimationPlayer animation;
    
    private int range;
    private int damage;
    private int spread;
    boolean finished;
    
    public Projectile (Unit owner, int kind, int x, int y)
    {
        this.owner = owner;
        // The team number doubles as the travel direction: 0 moves right (x grows) and any other
        // value moves left.
        direction = owner.team;
        this.kind = kind;
        this.x = x;
        this.y = y;
        
        animation = new AnimationPlayer ();
        animation.animation = GameCanvas.bulletAnims [kind];
        
        // These are the defaults before the kind switch: 4 pixels per tick, the owner's damage and
        // spread 0. The cases below override them.
        range = 4;
        damage = owner.damage;
        spread = 0;
        
        switch (this.kind)
        {
            case 0:
                range = 8;
                break;
            case 1:
                range = 4;
                this.x += 10;
                range = 5;
                break;
            // Kinds 1 and 2 start 10 pixels ahead of the given x and travel 5 pixels per tick.
            case 2:
                this.x += 10;
                range = 5;
                break;
            // With range 0, kind 3 never moves; render instead detonates it where it stands once
            // its first action ends.
            case 3:
                range = 0;
                break;
            case 4:
                this.y -= 5;
                this.x -= 30;
                range = 15;
                break;
            // Spread is passed to pickUnitsInRange as its last argument; only kind 5 sets a
            // non-zero value.
            case 5:
                range = 5;
                this.x -= 10;
                spread = 30;
                break;
        };
    }
    
    public final void render (Graphics g)
    {
        // Leaving the span from -10 to 10 plus fieldWidth ends the shot regardless of hits.
        if (x > 10 + GameCanvas.fieldWidth || x < -10) finished = true;
        
        // Kind 3 hits every unit within 30 pixels on either side, once, when action 0 finishes.
        // Starting action 1 stops it from triggering again.
        if (kind == 3)
        {
            if ((animation.getAction () == 0) && animation.isAtEnd ())
            {
                Unit [] enemies = GameCanvas.collectUnitsInRange (direction, x - 30 , x + 30);
                animation.start (1);
                if (enemies != null)
                {
                    for (int i = 0; i < enemies.length; i++)
                    {
                        enemies [i].setState (3);
                        enemies [i].takeDamage (damage);
                        
                        // The >>> 1 clears the sign bit, so % 2 gives 0 or 1, making the effect
                        // type 1 or 2 at random.
                        enemies [i].addEffect (enemies [i].posX, enemies [i].posY - 20, (((GameCanvas.random.nextInt () >>> 1) % 2) + 1));
                        
                        /**
                         * A single hit unit takes over this projectile from its owner
                         */
                        if (enemies.length == 1)
                        {
                            enemies [0].bullets.addElement (this);
                            owner.bullets.removeElement (this);
                            
                            owner = null;
                        }
                    }
                }
            }
        }
        else
        {
            if (animation.getAction () == 0)
            {
                // The hit window covers range pixels ahead of x in the travel direction. For
                // example, with x = 100 and range 8 it is 100..108 moving right and 92..100 moving
                // left.
                int rangeXStart = (direction == 0 ? x : x - range);
                int rangeXEnd = (direction == 0 ? x + range: x);
                
                Unit [] enemies;
                
                // The shot only advances when nothing is in the window, so a hit leaves it where
                // it is while action 1 plays.
                if ((enemies = GameCanvas.pickUnitsInRange (direction, rangeXStart, rangeXEnd, spread)) != null)
                {
                    for (int i = 0; i < enemies.length; i++)
                    {
                        enemies [i].setState (3);
                        enemies [i].takeDamage (damage);
                        
                        switch (kind)
                        {
                            case 0:
                                enemies [i].addEffect (enemies [i].posX, enemies [i].posY - 20, 1);
                                break;
                            case 1:
                                enemies [i].addEffect (enemies [i].posX, enemies [i].posY - 20, (((GameCanvas.random.nextInt () >>> 1) % 2) + 1));
                                break;
                            case 2:
                                enemies [i].addEffect (enemies [i].posX, enemies [i].posY - 20, 0);
                                break;
                            case 3:
                                enemies [i].addEffect (enemies [i].posX, enemies [i].posY - 20, 0);
                                break;
                            case 4:
                                enemies [i].addEffect (enemies [i].posX, enemies [i].posY - 20, 1);
                                break;
                            case 5:
                                // Four effects ring each hit unit, 10 pixels up, down, left and
                                // right.
                                enemies [i].addEffect (enemies [i].posX + 10, enemies [i].posY - 20, 0);
                                enemies [i].addEffect (enemies [i].posX - 10, enemies [i].posY - 20, 0);
                                
                                enemies [i].addEffect (enemies [i].posX, enemies [i].posY - 20 + 10, 0);
                                enemies [i].addEffect (enemies [i].posX, enemies [i].posY - 20 - 10, 0);
                                break;
                        }
                        
                        // Action 1 marks the shot as spent: later renders skip the hit test
                        // because the action is no longer 0.
                        animation.start (1);
                        
                        if (enemies.length == 1)
                        {
                            enemies [0].bullets.addElement (this);
                            owner.bullets.removeElement (this);
                            
                            owner = null;
                        }
                    }
                }
                else
                {
                    x += (direction == 0 ? range : -range);
                }
            }
        }
        
        // Kind 3 is drawn at ground level and the other kinds 20 pixels higher. Both convert world
        // x to screen x by subtracting scrollX.
        if (kind == 3)
            animation.draw (g, x - GameCanvas.scrollX, y + GameCanvas.groundY, false, false);
        else
            animation.draw (g, x - GameCanvas.scrollX, y + GameCanvas.groundY - 20, false, false);
        
        animation.advance ();
        
        // Ending waits for the hit animation to run out, so the impact is shown in full before
        // finished is set.
        if ((animation.getAction () == 1) && animation.isAtEnd ())
        {
            finished = true;
        }
    }
}
