/*
 * Models one combatant on the field: a team 0 army unit, a team 1 enemy, or a kind 99 entry. A
 * team 0 kind 99 entry follows the camera and mirrors playerHealth, and a team 1 kind 99 entry
 * mirrors baseHp. The constructor reads stats from the GameData tables, scaled by army level or
 * stage. Each call to draw first runs update, a state machine (0 waiting to strike, 1 walking, 2
 * attacking, 3 hit, 4 dying), and then renders the shadow, animation, health bar, poison bubbles,
 * projectiles and effects. Kind 99 entries skip update and copy their health from GameCanvas
 * instead.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Unit {
    int posX;
    int posY;
    /**
     * Position times 20. posX is derived as moveAccum / 20, so speed is measured in twentieths of
     * a pixel per update.
     */
    private int moveAccum;
    /**
     * leftX and rightX form the attack window, rebuilt on each update: posX..posX+range for team 0
     * and posX-range..posX for team 1.
     */
    private int leftX;
    private int rightX;
    private boolean ranged;
    int team;
    private int speed;
    private int attackPower;
    /**
     * Copied from attackPower on each update, and passed to takeDamage on hits.
     */
    int damage;
    private int range;
    private int attackLayer;
    int maxHp;
    int hp;
    int kind;
    private int attackInterval;
    private AnimationPlayer anim;
    Vector bullets = new Vector();
    /**
     * Counts down once per update. While it is positive, setState refuses every change except
     * death, and draw freezes the animation and shows stunImg.
     */
    int stunTimer = 0;
    int poisonDamage = 0;
    private int poisonTick = 0;
    private int chargeTicks = 0;
    private Vector effects = new Vector();
    private int state = 0;
    /**
     * Attack cooldown that grows by GameCanvas.frameDelay and is compared with attackInterval.
     */
    private int timer;
    boolean finished;
    /**
     * Counts updates spent in state 4 before the unit is marked finished.
     */
    private int idleTicks = 0;
    private boolean inRange = false;

    public Unit(int team, int kind) {
      this.finished = false;
      this.team = team;
      this.kind = kind;
      // Kind 99 entries get no AnimationPlayer and no stats, only a position.
      if (this.kind != 99) {
         this.anim = new AnimationPlayer();
         if (this.team == 0) {
            this.anim.animation = GameCanvas.armyAnims[this.kind];
            this.posX = 0;
         } else {
            this.anim.animation = GameCanvas.enemyAnims[this.kind];
            if (this.kind < 9) {
               // The >>> 1 makes the random value non-negative, so the offset is 0..99. With
               // fieldWidth 500, posX lands in 470..569.
               this.posX = GameCanvas.fieldWidth - 30 + (GameCanvas.random.nextInt() >>> 1) % 100;
            } else {
               this.posX = GameCanvas.fieldWidth;
            }

            // Only team 1 needs this sync. Team 0 starts at posX 0, which matches the default
            // moveAccum of 0.
            this.moveAccum = this.posX * 20;
         }

         // Without >>> the remainder keeps its sign, so posY falls in -24..24.
         this.posY = GameCanvas.random.nextInt() % 25;
         if (this.team == 0) {
            this.ranged = GameData.characterStats[this.kind][0] != 0;
            // Base value plus level times growth. For example, base 100, level 2 and growth 10
            // give 120.
            this.maxHp = GameData.characterStats[this.kind][1] + GameCanvas.armyLevels[this.kind] * GameData.characterStats[this.kind][10];
            this.hp = this.maxHp;
            this.attackPower = GameData.characterStats[this.kind][2] + GameCanvas.armyLevels[this.kind] * GameData.characterStats[this.kind][11];
            this.speed = GameData.characterStats[this.kind][3];
            this.attackInterval = GameData.characterStats[this.kind][4];
            // The remainder can be negative, so range varies by -4..4 around the table value.
            this.range = GameData.characterStats[this.kind][6] + GameCanvas.random.nextInt() % 5;
            this.attackLayer = GameData.characterStats[this.kind][7];
         } else {
            // selectedStage 13 gives scale 3. Only kinds below 9 are scaled.
            int scale = GameCanvas.selectedStage / 6 + 1;
            this.ranged = GameData.enemyStats[this.kind][0] != 0;
            this.maxHp = GameData.enemyStats[this.kind][1] * (this.kind < 9 ? scale : 1);
            this.hp = this.maxHp;
            this.attackPower = GameData.enemyStats[this.kind][2] * (this.kind < 9 ? scale : 1);
            this.speed = GameData.enemyStats[this.kind][3];
            this.attackInterval = GameData.enemyStats[this.kind][6];
            this.range = GameData.enemyStats[this.kind][7] + GameCanvas.random.nextInt() % 5;
         }

         // Starting full means the first target met in state 0 is struck on the very next update.
         this.timer = this.attackInterval;
      } else {
         if (team == 0) {
            this.posX = 40;
            // Building a team 0 kind 99 unit also resets GameCanvas.heroMoveAccum and cameraX.
            GameCanvas.heroMoveAccum = 800;
            GameCanvas.cameraX = 40;
            this.posY = GameCanvas.cameraY;
         } else {
            this.posX = GameCanvas.fieldWidth - 40;
            this.posY = GameCanvas.cameraY;
         }

      }
   }

   /**
    * Advances the unit by one tick. It is called only from draw, so drawing also drives the
    * simulation.
    */
   private void update() {
      // Only team 0 units within 64 pixels of cameraX receive the aura bonuses and the ghImg
      // marker.
      this.inRange = Math.abs(this.posX - GameCanvas.cameraX) < 64 && this.team == 0;
      if (this.team == 0) {
         // Recomputed every tick, so the interval shortens by auraIntervalCut only while inRange.
         this.attackInterval = GameData.characterStats[this.kind][4] - (this.inRange ? GameCanvas.auraIntervalCut : 0);
      }

      // Clamps any excess from outside healing back to maxHp.
      if (this.hp > this.maxHp) {
         this.hp = this.maxHp;
      }

      if (this.stunTimer > 0) {
         --this.stunTimer;
      }

      // Poison ticks every 20 updates but cannot kill. With hp 15 and poisonDamage 10, the first
      // tick leaves 5, and the next sets hp to 1 and clears the poison.
      if (this.poisonDamage > 0) {
         ++this.poisonTick;
         if (this.poisonTick >= 20) {
            this.poisonTick = 0;
            if (this.hp > this.poisonDamage) {
               this.hp -= this.poisonDamage;
            } else if (this.hp > 0) {
               this.hp = 1;
               this.poisonDamage = 0;
               this.poisonTick = 0;
            }
         }
      }

      // Kind 12 adds frameDelay to the shared GameCanvas.frameCounter, so several such units fill
      // it faster. Past 3000 it spawns four effects and drops the first unit picked within 30
      // pixels to 1 hp.
      if (this.kind == 12) {
         GameCanvas.frameCounter = (int)(GameCanvas.frameCounter + GameCanvas.frameDelay);
         if (GameCanvas.frameCounter > 3000) {
            GameCanvas.frameCounter = 0;
            this.addEffect(this.posX - 30, this.posY - 10, 3);
            this.addEffect(this.posX + 30, this.posY - 10, 3);
            this.addEffect(this.posX - 15, this.posY - 10, 3);
            this.addEffect(this.posX + 15, this.posY - 10, 3);
            Unit[] victims;
            if ((victims = GameCanvas.pickUnitsInRange(1, this.posX - 30, this.posX + 30, 0)) != null) {
               victims[0].hp = 1;
            }
         }
      }

      this.leftX = this.team == 0 ? this.posX : this.posX - this.range;
      this.rightX = this.team == 0 ? this.posX + this.range : this.posX;
      this.damage = this.attackPower;
      // The state check keeps the death animation from restarting on every later update.
      if (this.hp <= 0 && this.state != 4) {
         this.setState(4);
      }

      if (this.team == 0 && this.posX > GameCanvas.fieldWidth + 30) {
         this.finished = true;
      }

      // A team 1 unit that walks past x 0 reappears at fieldWidth. moveAccum is reset too,
      // otherwise the next step would rebuild the old posX.
      if (this.team == 1 && this.posX < 0) {
         this.posX = GameCanvas.fieldWidth;
         this.moveAccum = this.posX * 20;
      }

      Unit[] targets;
      int index;
      switch(this.state) {
      // Waits while a target is in the window and moves to state 2 once the cooldown fills. Losing
      // the target sends the unit back to walking.
      case 0:
         if (this.hasTarget()) {
            this.timer = (int)(this.timer + GameCanvas.frameDelay);
            if (this.timer >= this.attackInterval) {
               this.timer = 0;
               this.setState(2);
               return;
            }
            break;
         }

         this.setState(1);
         return;
      case 1:
         // The cooldown keeps charging while walking but stops adding once it reaches
         // attackInterval.
         if (this.timer < this.attackInterval) {
            this.timer = (int)(this.timer + GameCanvas.frameDelay);
         }

         // Within 20 of fieldWidth a unit keeps walking even with a target in range.
         if (this.hasTarget() && this.posX < GameCanvas.fieldWidth - 20) {
            this.setState(0);
            return;
         }

         // For example, speed 10 with an aura bonus of 5 moves 15/20 of a pixel per update, so
         // posX gains 3 pixels every 4 updates.
         int step = this.speed + (this.inRange ? GameCanvas.auraSpeedBonus : 0);
         this.moveAccum += this.team == 0 ? step : -step;
         this.posX = this.moveAccum / 20;
         return;
      case 2:
         // Team 1 kind 7 detonates instead of striking. After more than 40 updates in this state,
         // once its animation ends, it hides itself, sets its own hp to 0 (state 4 follows on the
         // next update), shakes the screen and damages every unit collected within 48 pixels.
         if (this.team == 1 && this.kind == 7) {
            this.chargeTicks++;
            if (this.chargeTicks > 40 && this.anim.isAtEnd()) {
               this.addEffect(this.posX - 10, this.posY - 40, 0);
               this.addEffect(this.posX + 10, this.posY - 40, 0);
               this.addEffect(this.posX, this.posY - 40 - 10, 0);
               this.addEffect(this.posX, this.posY - 40 + 10, 0);
               this.hp = 0;
               this.anim.finish((byte)1);
               GameCanvas.startShake(4);
               if ((targets = GameCanvas.collectUnitsInRange(1, this.posX - 48, this.posX + 48)) != null) {
                  for(index = 0; index < targets.length; ++index) {
                     targets[index].takeDamage(this.damage);
                     targets[index].addEffect(targets[index].posX, targets[index].posY - 20, 0);
                  }
               }
               break;
            }
         } else {
            // setState(0) succeeds here because the animation is at its end, and the cooldown
            // starts again from 0.
            if (this.anim.isAtEnd()) {
               this.setState(0);
               this.timer = 0;
            }

            // The hit lands when the frame position reaches frameCount - frameOffset. With 6
            // frames and the default offset of 2, that is position 4. Team 0 kind 8 strikes
            // earlier, at count - 4, and team 1 kind 11 at count - 5.
            int frameOffset = 2;
            if (this.kind == 8 && this.team == 0) {
               frameOffset = 4;
            }

            if (this.kind == 11 && this.team == 1) {
               frameOffset = 5;
            }

            if (this.anim.getFrame() == this.anim.getFrameCount() - frameOffset) {
               if (this.ranged) {
                  // Picks the Projectile type from team and kind. Kinds not listed keep type 0.
                  index = 0;
                  if (this.team == 0) {
                     if (this.kind == 1) {
                        index = 0;
                     } else if (this.kind == 5) {
                        index = 1;
                     } else if (this.kind == 7) {
                        index = 2;
                     }
                  } else if (this.kind == 3) {
                     index = 3;
                  } else if (this.kind == 5) {
                     index = 4;
                  } else if (this.kind == 9) {
                     index = 5;
                  }

                  // Kind 3 aims at the posX of the first unit picked up to 128 pixels to its left,
                  // and falls back to posX - 128 when there is none.
                  if (this.kind == 3) {
                     Unit[] nearest = GameCanvas.pickUnitsInRange(1, this.posX - 128, this.posX, 0);
                     this.bullets.addElement(new Projectile(this, index, nearest != null ? nearest[0].posX : this.posX - 128, this.posY));
                  } else {
                     this.bullets.addElement(new Projectile(this, index, this.posX, this.posY));
                  }
               } else {
                  if (this.kind == 8 && this.team == 0) {
                     GameCanvas.startShake(4);
                  }

                  // Melee strikes every unit picked in the attack window on attackLayer. Each
                  // target is put into its hit state, damaged, and given effect 1 or 2 at random.
                  if ((targets = GameCanvas.pickUnitsInRange(this.team, this.leftX, this.rightX, this.attackLayer)) != null) {
                     for(index = 0; index < targets.length; ++index) {
                        targets[index].setState(3);
                        targets[index].takeDamage(this.damage);
                        targets[index].addEffect(targets[index].posX, targets[index].posY - 20, (GameCanvas.random.nextInt() >>> 1) % 2 + 1);
                        if (this.team == 1 && this.kind == 11) {
                           // Knockback of 40 pixels. moveAccum moves by the same 40 * 20 so the
                           // next step does not undo it.
                           targets[index].posX -= 40;
                           targets[index].moveAccum -= 40 * 20;
                        }

                        if (targets[index].kind == 99 && targets[index].team == 1) {
                           // takeDamage has already lowered baseHp by the hit.
                           GameCanvas.startBlink();
                           if (targets[index].hp <= 0) {
                              targets[index].finished = true;
                           }
                        }
                     }
                  }
               }
            }
            break;
         }

         return;
      // Hit reaction. The cooldown keeps charging, and when the animation ends the unit strikes
      // again if it is ready and has a target, otherwise it waits in state 0.
      case 3:
         this.timer = (int)(this.timer + GameCanvas.frameDelay);
         if (this.anim.isAtEnd()) {
            if (this.timer >= this.attackInterval && this.hasTarget()) {
               this.setState(2);
            } else {
               this.setState(0);
            }

            return;
         }
         break;
      case 4:
         ++this.idleTicks;
         // The unit is removed only after more than 10 dying updates and once all its projectiles
         // are gone. Kind 99 entries are never finished here.
         if (this.idleTicks > 10 && this.bullets.size() == 0 && this.kind != 99) {
            this.finished = true;
         }
      }

   }

   /**
    * Death overrides stun and plays action 3, the same action as the hit state. Other changes wait
    * until the unit is unstunned and is either in state 0 or 1 or at the end of its animation, so
    * attack and hit animations play out fully.
    */
   public final void setState(int newState) {
      if (this.state != newState) {
         if (newState == 4) {
            this.state = 4;
            this.anim.start(3);
         } else if (this.stunTimer <= 0 && (this.state == 0 || this.state == 1 || this.anim.isAtEnd())) {
            this.state = newState;
            if (this.kind != 99) {
               this.anim.start(newState);
            }

         }
      }
   }

   public final void addEffect(int px, int py, int animId) {
      this.effects.addElement(new Effect(px, py, animId));
   }

   /**
    * Each effect is drawn and then advanced in world coordinates shifted by scrollX and groundY.
    * Finished effects are removed, and --i revisits the element that slid into the freed slot.
    */
   private void drawEffects(Graphics g) {
      for(int i = 0; i < this.effects.size(); ++i) {
         Effect e = (Effect)this.effects.elementAt(i);
         e.animation.draw(g, e.x - GameCanvas.scrollX, e.y + GameCanvas.groundY, false, false);
         e.animation.advance();
         if (e.animation.isAtEnd()) {
            this.effects.removeElement(e);
            --i;
         }
      }

   }

   private boolean hasTarget() {
      // Checks layer 0 only, while a melee strike picks targets on attackLayer.
      if (GameCanvas.pickUnitsInRange(this.team, this.leftX, this.rightX, 0) != null) {
         return true;
      } else {
    	  return false;
      }
   }

   public final void draw(Graphics g) {
	  System.out.println("kind" +this.kind);
      // Kind 99 entries take their position and health from GameCanvas on every draw, so hp set by
      // takeDamage is overwritten for these entries.
      if (this.kind == 99) {
         if (this.team == 0) {
            this.posX = GameCanvas.cameraX + 10;
            this.posY = GameCanvas.cameraY;
            this.hp = GameCanvas.playerHealth;
            this.maxHp = GameCanvas.maxPlayerHealth;
         } else {
            this.maxHp = GameCanvas.baseMaxHp;
            this.hp = GameCanvas.baseHp;
         }

         Projectile bullet;
         for(int i = 0; i < this.bullets.size(); ++i) {
            (bullet = (Projectile)this.bullets.elementAt(i)).render(g);
            if (bullet.finished) {
               this.bullets.removeElement(bullet);
               --i;
            }
         }

         this.drawEffects(g);
      } else if (this.anim != null) {
         this.update();
         // Units inside the aura get the ghImg marker in place of the ellipse shadow.
         if (this.inRange) {
            g.drawImage(GameCanvas.ghImg, this.posX - 31 - GameCanvas.scrollX, this.posY + GameCanvas.groundY - 15, 0);
         } else {
            g.setColor(2236962);
            g.fillArc(this.posX - 20 - GameCanvas.scrollX, this.posY + GameCanvas.groundY - 8, 40, 16, 0, 360);
         }

         this.anim.draw(g, this.posX - GameCanvas.scrollX, this.posY + GameCanvas.groundY, false, false);
         // Once the animation is finished, for example after a kind 7 detonation, the bars and
         // bubbles are no longer drawn.
         if (!this.anim.isFinished()) {
            // Kinds above 8 get the wide bar: 58 pixels at full hp, so hp 50 of 200 fills 14
            // pixels. The others get a bar 28 pixels wide, whose color changes while poisoned.
            if (this.kind > 8) {
               g.setColor(0);
               g.fillRect(this.posX - 30 - GameCanvas.scrollX, this.posY - 100 + GameCanvas.groundY, 60, 8);
               g.setColor(16724787);
               g.fillRect(this.posX - 29 - GameCanvas.scrollX, this.posY - 99 + GameCanvas.groundY, this.hp * 58 / this.maxHp, 3);
               g.setColor(16711680);
               g.fillRect(this.posX - 29 - GameCanvas.scrollX, this.posY - 96 + GameCanvas.groundY, this.hp * 58 / this.maxHp, 3);
            } else {
               g.setColor(0);
               g.fillRect(this.posX - 15 - GameCanvas.scrollX, this.posY - 80 + GameCanvas.groundY, 30, 6);
               g.setColor(this.poisonDamage > 0 ? 8003264 : 16724787);
               g.fillRect(this.posX - 14 - GameCanvas.scrollX, this.posY - 79 + GameCanvas.groundY, 28 * this.hp / this.maxHp, 2);
               g.setColor(this.poisonDamage > 0 ? 8003264 : 16711680);
               g.fillRect(this.posX - 14 - GameCanvas.scrollX, this.posY - 77 + GameCanvas.groundY, 28 * this.hp / this.maxHp, 2);
            }

            if (this.poisonDamage > 0) {
               g.setColor(8725188);
               // The bubble pattern cycles with poisonTick, which steps once per update while
               // poison is active.
               switch(this.poisonTick % 6) {
               case 0:
                  g.fillArc(this.posX - GameCanvas.scrollX, this.posY - 90 + GameCanvas.groundY, 8, 8, 0, 360);
                  g.fillArc(this.posX + 7 - GameCanvas.scrollX, this.posY - 110 + GameCanvas.groundY, 7, 7, 0, 360);
                  break;
               case 1:
                  g.fillArc(this.posX - 2 - GameCanvas.scrollX, this.posY - 95 + GameCanvas.groundY, 9, 9, 0, 360);
                  g.fillArc(this.posX + 5 - GameCanvas.scrollX, this.posY - 80 + GameCanvas.groundY, 6, 6, 0, 360);
                  break;
               case 2:
                  g.fillArc(this.posX - GameCanvas.scrollX, this.posY - 107 + GameCanvas.groundY, 7, 7, 0, 360);
                  break;
               case 3:
                  g.fillArc(this.posX + 2 - GameCanvas.scrollX, this.posY - 100 + GameCanvas.groundY, 7, 7, 0, 360);
                  break;
               case 4:
                  g.fillArc(this.posX - GameCanvas.scrollX, this.posY - 110 + GameCanvas.groundY, 6, 6, 0, 360);
                  break;
               case 5:
                  g.fillArc(this.posX - GameCanvas.scrollX, this.posY - 80 + GameCanvas.groundY, 4, 4, 0, 360);
                  g.fillArc(this.posX + 7 - GameCanvas.scrollX, this.posY - 95 + GameCanvas.groundY, 7, 7, 0, 360);
               }
            }
         }

         // While stunned the animation is not advanced, so the pose freezes under the stun image.
         if (this.stunTimer <= 0) {
            this.anim.advance();
         } else {
            g.drawImage(GameCanvas.stunImg, this.posX - 22 - GameCanvas.scrollX, this.posY - 10 + GameCanvas.groundY, 0);
         }

         int i;
         Projectile bullet;
         for(i = 0; i < this.bullets.size(); ++i) {
            (bullet = (Projectile)this.bullets.elementAt(i)).render(g);
            if (bullet.finished) {
               this.bullets.removeElement(bullet);
               --i;
            }
         }

         this.drawEffects(g);
      }
   }

   /**
    * Lowers this unit's hp on every call. For kind 99 entries it also updates the GameCanvas
    * totals. The team 0 entry applies damageReduction and plays hero action 3, and the team 1
    * entry loses the full amount from baseHp and blinks.
    */
   public final void takeDamage(int amount) {
      this.hp -= amount;
      if (this.kind == 99) {
         if (this.team == 0) {
            // damageReduction is a percentage taken off the health loss. Amount 50 with damageReduction 20 costs 40.
            // Integer division rounds the saving down, so amount 7 costs 6.
            GameCanvas.playerHealth -= amount - amount * GameCanvas.damageReduction / 100;
            GameCanvas.setHeroAction(3);
         } else {
            GameCanvas.baseHp -= amount;
            GameCanvas.startBlink();
         }
      }

   }
}
