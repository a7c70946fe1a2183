package unnamed;

/**
 * Hears which cell of a grid was tapped.
 */
public interface GridItemClickListener {
    void onGridItemClick(int position);
}
