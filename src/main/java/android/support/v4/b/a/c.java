/*
 * Declares one Drawable-taking method, which class b implements as a no-op.
 */
package android.support.v4.b.a;

import android.graphics.drawable.Drawable;

interface c {
    public void a(Drawable drawable);
}
