/* One tile on the board: its face type and where it lies */
class Tile {

    /* face type, 0..41 */
    public int type;

    public int col;
    public int row;
    public int layer;

    public Tile(int type, int col, int row, int layer) {
        this.type = type;
        this.col = col;
        this.row = row;
        this.layer = layer;
    }
}
