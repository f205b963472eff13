/*
 * Implements interface c with a method that ignores its Drawable.
 */
package android.support.v4.b.a;

import android.graphics.drawable.Drawable;

class b implements c {
    @Override
    public void a(Drawable drawable) {
    }
}
