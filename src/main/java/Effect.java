public class Effect
{
    int x;
    int y;
    AnimationPlayer animation;
    
    /**
     * type selects which action of the shared hitEffectAnim sprite plays.
     */
    public Effect (int x, int y, int type)
    {
        this.x = x;
        this.y = y;
        
        animation = new AnimationPlayer ();
        animation.animation = GameCanvas.hitEffectAnim;
        animation.start (type);
    }
}
