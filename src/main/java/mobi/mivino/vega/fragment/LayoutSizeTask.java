/*
 * Runs after a grid resize: it keeps the first visible entry, recomputes columns and item height,
 * redraws, then reselects that entry.
 */
package mobi.mivino.vega.fragment;

class LayoutSizeTask implements Runnable {
  final ImageGridLayout layout;
  final int width;
  final int height;

  LayoutSizeTask(ImageGridLayout layout, int width, int height) {
    this.layout = layout;
    this.width = width;
    this.height = height;
  }

  @Override
  public void run() {
    // Read before the columns change, since a new column count shifts the first visible position.
    String selectPath = layout.owner.getFirstVisiblePath();
    layout.owner.updateGridColumns(width, height);
    layout.owner.adapter.notifyDataSetChanged();
    layout.owner.selectItem(selectPath);
  }
}
