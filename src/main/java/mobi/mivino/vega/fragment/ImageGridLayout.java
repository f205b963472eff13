/*
 * Hosts the grid and reacts to size changes: it plays the transition animation on the grid and
 * posts a LayoutSizeTask, so columns are recomputed later on the UI thread instead of inside
 * onSizeChanged.
 */
package mobi.mivino.vega.fragment;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import mobi.mivino.vega.AnimRes;

class ImageGridLayout extends FrameLayout {
  final ImageGridFragment owner;

  ImageGridLayout(ImageGridFragment owner, Context context) {
    super(context);
    this.owner = owner;
  }

  @Override
  protected void onSizeChanged (int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // gridView stays null until onCreateView has inflated the grid into this frame.
    if (owner.gridView != null) {
      owner.gridView.startAnimation(AnimationUtils.loadAnimation(owner.getActivity(), AnimRes.transition_in));
    } 
    post(new LayoutSizeTask(this, w, h));
  }
}
