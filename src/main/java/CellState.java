// ═══════════════════════════════════════════════════════════════════════════
//  CellState — plain state record held by a Zone
// ═══════════════════════════════════════════════════════════════════════════

public final class CellState {

    public byte    type;
    public boolean visible;
    public boolean solid;
    public boolean locked;
    /**
     * Nothing is initialised here, so visited stays null until assigned.
     */
    public boolean[] visited;
}
