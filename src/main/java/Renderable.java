// ═══════════════════════════════════════════════════════════════════════════
//  Renderable — common base of Sprite and SpriteFrame
// ═══════════════════════════════════════════════════════════════════════════

public abstract class Renderable {
}
