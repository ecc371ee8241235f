/*
 * Groups the five views of one carousel card (container, image, text, rating and status) so they
 * can be passed and compared as one value. Equality uses each view's own equals. For views that do
 * not override it, that means the same instances.
 */
package app.player;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class NativeCarouselCard {
    public final TextView rating;
    public final LinearLayout root;
    public final TextView status;
    public final TextView text;
    public final ImageView image;

    public NativeCarouselCard(LinearLayout linearLayout, ImageView imageView, TextView textView, TextView textView2, TextView textView3) {
        this.root = linearLayout;
        this.image = imageView;
        this.text = textView;
        this.rating = textView2;
        this.status = textView3;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NativeCarouselCard)) {
            return false;
        }
        NativeCarouselCard nativeCarouselCard = (NativeCarouselCard) obj;
        return Intrinsics.areEqual(this.root, nativeCarouselCard.root) && Intrinsics.areEqual(this.image, nativeCarouselCard.image) && Intrinsics.areEqual(this.text, nativeCarouselCard.text) && Intrinsics.areEqual(this.rating, nativeCarouselCard.rating) && Intrinsics.areEqual(this.status, nativeCarouselCard.status);
    }

    public final int hashCode() {
        // Folds root, image, text, rating and status in that order as h * 31 + next. Any null view
        // throws here, although equals accepts nulls through areEqual.
        return this.status.hashCode() + ((this.rating.hashCode() + ((this.text.hashCode() + ((this.image.hashCode() + (this.root.hashCode() * 31)) * 31)) * 31)) * 31);
    }

    public final String toString() {
        return "NativeCarouselCard(root=" + this.root + ", image=" + this.image + ", text=" + this.text + ", rating=" + this.rating + ", status=" + this.status + ")";
    }
}
