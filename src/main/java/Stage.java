/*
 * Runs one item effect placed relative to the camera; kind chooses both the animation from
 * effectAnims and the behaviour. The constructor computes power from itemStats row kind + 10, then
 * picks a start position, aiming at the first unit found for kinds 2, 4 and 6. render is called
 * once per tick. Its first switch applies the kind's effect on particular animation frames or on
 * contact, then the animations are drawn and advanced. A final switch sets finished when the main
 * animation ends for most kinds. Kind 8 adds hp instead of dealing damage.
 */
import javax.microedition.lcdui.Graphics;

public class Stage 
{
    private int kind;
    private int x, y;
    private int power;
    
    boolean finished = false;
    private AnimationPlayer animation;
    private AnimationPlayer secondaryAnimation;
    
    public Stage (int kind, int itemLevel)
    {
        this.kind = kind;
        
        x = GameCanvas.cameraX + 10;
        y = GameCanvas.cameraY - 20;
        
        // Column 2 is the base and column 3 the increase per level above 1. For example, base 10,
        // increase 3 and itemLevel 4 give 10 + 3 * 3 = 19.
        power = GameData.itemStats [kind + 10][2] + GameData.itemStats [kind + 10][3] * (itemLevel - 1);
        
        System.out.println (power);
        
        animation = new AnimationPlayer ();
        animation.animation = GameCanvas.effectAnims [kind];
        
        // The position defaults to 10 pixels right of and 20 above the camera; the cases below
        // replace it.
        switch (kind)
        {
            case 2:
                y = GameCanvas.cameraY;
                
                Unit [] enemies;
                
                // The search window runs 48 to 160 pixels ahead of the camera. If no unit is
                // found, the strike lands 100 pixels ahead.
                if ((enemies = GameCanvas.pickUnitsInRange (0, GameCanvas.cameraX + 48, GameCanvas.cameraX + 160, 0)) != null)
                {
                    x = enemies [0].posX;
                }
                else
                {
                    x = GameCanvas.cameraX + 100;
                }
                break;
            case 3:
                x = GameCanvas.cameraX + 20;
                y = GameCanvas.cameraY;
                break;
            case 4:
                y = GameCanvas.cameraY;
                
                // This aims like kind 2, but over a window from 72 to 168 pixels ahead.
                if ((enemies = GameCanvas.pickUnitsInRange (0, GameCanvas.cameraX + 72, GameCanvas.cameraX + 168, 0)) != null)
                {
                    x = enemies [0].posX;
                }
                else
                {
                    x = GameCanvas.cameraX + 100;
                }
                break;
            case 5:
                x = GameCanvas.cameraX + 60;
                break;
            case 6:
                y = GameCanvas.cameraY;
                
                // This uses the same aiming window and fallback as kind 4.
                if ((enemies = GameCanvas.pickUnitsInRange (0, GameCanvas.cameraX + 72, GameCanvas.cameraX + 168, 0)) != null)
                {
                    x = enemies [0].posX;
                }
                else
                {
                    x = GameCanvas.cameraX + 100;
                }
                break;
            case 7:
                x = GameCanvas.cameraX;
                y = GameCanvas.cameraY - 50;
                break;
            case 8:
                x = GameCanvas.cameraX;
                y = GameCanvas.cameraY - 95;
                break;
        }
    }
    
    public final void render (Graphics g)
    {
        switch (kind)
        {
            // Kind 0 moves 8 pixels per tick and tests the 8 pixels it has reached, so the windows
            // of consecutive ticks meet end to end. Only the first unit found is hurt, and then
            // the effect is removed.
            case 0:
                if (animation != null)
                {
                    x += 8;
                    
                    Unit [] enemies;
                    
                    if ((enemies = GameCanvas.pickUnitsInRange (0, x, x + 8, 0)) != null)
                    {
                        enemies [0].setState (3);
                        enemies [0].takeDamage (power);
                        
                        enemies [0].addEffect (enemies [0].posX, enemies [0].posY - 20, 0);
                        
                        animation = null;
                        finished = true;
                    }
                }
                break;
            case 1:
                if (animation != null)
                {
                    x += 4;
                    
                    Unit [] enemies;
                    
                    // Kind 1 moves 4 pixels per tick and sets poisonDamage rather than dealing
                    // damage. If the first unit found has kind 99, nothing happens and it keeps
                    // moving.
                    if ((enemies = GameCanvas.pickUnitsInRange (0, x, x + 4, 0)) != null && enemies [0].kind != 99)
                    {
                        enemies [0].setState (3);
                        enemies [0].poisonDamage = power;
                        
                        enemies [0].addEffect (enemies [0].posX, enemies [0].posY - 20, 3);
                        
                        animation = null;
                        finished = true;
                    }
                }
                break;
            case 2:
                // This runs on every tick that frame 5 is shown, so damage and startShake may
                // repeat while it lasts.
                if (animation.getFrame () == 5)
                {
                    Unit [] enemies;
                    
                    // Every unit found around x ± 10 with spread 64 takes damage.
                    if ((enemies = GameCanvas.pickUnitsInRange (0, x - 10, x + 10, 64)) != null)
                    {
                        for (int i = 0; i < enemies.length; i++)
                        {
                            enemies [i].setState (3);
                            enemies [i].takeDamage (power);
                        
                            enemies [i].addEffect (enemies [i].posX, enemies [i].posY - 20, 0);
                        }
                    }
                    
                    GameCanvas.startShake (4);
                }
                
                if (animation.isAtEnd ())
                {
                    finished = true;
                }
                
                break;
            case 3:
                if (animation != null)
                {
                    // Kind 3 tests for a hit only on frame 2 of action 0. On a hit it switches to
                    // action 1 and sets that action's final frame to 2.
                    if ((animation.getFrame () == 2) && (animation.getAction () == 0))
                    {
                        Unit [] enemies;
                            
                        if ((enemies = GameCanvas.pickUnitsInRange (0, x - 15, x + 15, 0)) != null)
                        {
                            animation.start (1);
                            animation.setFinalFrame (2);
                            
                            enemies [0].setState (3);
                            enemies [0].takeDamage (power);

                            enemies [0].addEffect (enemies [0].posX, enemies [0].posY - 20, 2);
                            
                            // Only units whose hp is not below 0 can be stunned. A roll of 0..9
                            // below 4 gives a 40% chance of an 80-tick stun.
                            if (enemies [0].hp >= 0 && (((GameCanvas.random.nextInt () >>> 1) % 10) < 4))
                                enemies [0].stunTimer = 80;
                        }
                    }
                    
                    // Reaching frame 7 of action 0 means no hit happened. The current animation
                    // carries on as secondaryAnimation, and a fresh one starts 24 pixels further
                    // right, so the effect hops forward until it hits.
                    if ((animation.getAction () == 0) && (animation.getFrame () == 7))
                    {
                        secondaryAnimation = animation;
                        secondaryAnimation.stopLooping (false);
                        
                        animation = new AnimationPlayer ();
                        animation.animation = GameCanvas.effectAnims [kind];
                        
                        x += 24;
                    }
                    
                    // finished is set only after the hit animation, action 1, ends.
                    if ((animation.getAction () == 1) && animation.isAtEnd ())
                    {
                        animation = null;
                        finished = true;
                    }
                }
                break;
            case 4:
                // Every unit in range, with spread 48, is hit on each tick that frame 2 is shown.
                if (animation.getFrame () == 2)
                {
                    Unit [] enemies;
                    
                    if ((enemies = GameCanvas.pickUnitsInRange (0, x - 10, x + 10, 48)) != null)
                    {
                        for (int i = 0; i < enemies.length; i++)
                        {
                            enemies [i].setState (3);
                            enemies [i].takeDamage (power);
                        
                            enemies [i].addEffect (enemies [i].posX, enemies [i].posY - 20, 2);
                        }
                    }
                }
                
                if (animation.isAtEnd ())
                {
                    finished = true;
                }
                
                break;
            case 5:
                if (animation != null)
                {
                    if (animation.getFrame () == 3)
                    {
                        Unit [] enemies;
                        
                        // Kind 5 uses collectUnitsInRange over the 80 pixels ahead of the camera
                        // and hits all of them on frame 3.
                        if ((enemies = GameCanvas.collectUnitsInRange (0, GameCanvas.cameraX, GameCanvas.cameraX + 80)) != null)
                        {
                            for (int i = 0; i < enemies.length; i++)
                            {
                                enemies [i].setState (3);
                                enemies [i].takeDamage (power);

                                enemies [i].addEffect (enemies [i].posX, enemies [i].posY - 20, 0);
                            }
                        }
                    }
                    
                    if (animation.isAtEnd ())
                    {
                        finished = true;
                        animation = null;
                    }
                }
                break;
            case 6:
                // The shake starts on frame 6, one frame before the hit test on frame 7.
                if (animation.getFrame () == 6)
                {
                    GameCanvas.startShake (4);
                }
                
                if (animation.getFrame () == 7)
                {
                    Unit [] enemies;
                    
                    if ((enemies = GameCanvas.pickUnitsInRange (0, x - 10, x + 10, 48)) != null)
                    {
                        for (int i = 0; i < enemies.length; i++)
                        {
                            enemies [i].setState (3);
                            
                            // Each unit in range gets a 20% roll (0 or 1 out of 0..9). On success,
                            // units of kind below 9 have hp set to 0 and the others take power
                            // damage; on failure only the state change and the effect apply.
                            if (((GameCanvas.random.nextInt () >>> 1) % 10) < 2)
                            {
                                if (enemies [i].kind < 9)
                                    enemies [i].hp = 0;
                                else
                                    enemies [i].takeDamage (power);
                            }
                        
                            enemies [i].addEffect (enemies [i].posX, enemies [i].posY - 20, 2);
                        }
                    }
                }
                
                if (animation.isAtEnd ())
                {
                    finished = true;
                }
                
                break;
            case 7:
                if (animation != null)
                {
                    if (animation.getFrame () == 1)
                    {
                        // power * 20 * 20 / 100 equals 4 * power, so power 7 adds 28 on each tick
                        // that frame 1 is shown.
                        GameCanvas.summonEnergyRaw += (power * 20 * 20 / 100);
                    }
                     
                    if (animation.isAtEnd ())
                    {
                        animation = null;
                        finished = true;
                    }
                }
                break;
            case 8:
                if (animation != null)
                {
                    if (animation.getFrame () == 5)
                    {
                        Unit [] enemies;
                        
                        // The first argument is 1 here, where the damaging kinds pass 0, and the
                        // window is centred on the camera, 40 pixels each way.
                        if ((enemies = GameCanvas.collectUnitsInRange (1, GameCanvas.cameraX - 40, GameCanvas.cameraX + 40)) != null)
                        {
                            for (int i = 0; i < enemies.length; i++)
                            {
                                enemies [i].hp += power;
                                
                                // Units of kind 99 still gain hp but get no visual effect.
                                if (enemies [i].kind != 99)
                                    enemies [i].addEffect (enemies [i].posX, enemies [i].posY, 4);
                            }
                        }
                    }
                    
                    if (animation.isAtEnd ())
                    {
                        finished = true;
                        animation = null;
                    }
                }
                break;
        }
        
        // Only kind 3 creates secondaryAnimation. It is drawn 24 pixels left of x because x moved
        // 24 to the right when it was split off.
        if (secondaryAnimation != null)
        {
            secondaryAnimation.draw (g, x - 24 - GameCanvas.scrollX, y + GameCanvas.groundY, false, false);
            secondaryAnimation.advance ();
            
            if (secondaryAnimation.isAtEnd ()) 
                secondaryAnimation = null;
        }
        
        if (animation != null)
        {
            animation.draw (g, x - GameCanvas.scrollX, y + GameCanvas.groundY, false, false);
            animation.advance ();
        }
        
        // Kinds 0, 1 and 3 set finished themselves. For the listed kinds, this also catches the
        // end of the main animation reached by this tick's advance.
        switch (kind)
        {
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (animation != null && animation.isAtEnd ())
                    finished = true;
                break;
        }
    }
}
